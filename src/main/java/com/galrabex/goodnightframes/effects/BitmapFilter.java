/*
 * changeStyle reads every pixel into an int array in ARGB order. For the styles built on a kernel,
 * it runs convolve to get a second array, k. Each output pixel is then computed from the source
 * pixel (or from oil's neighbourhood result, or from the pixelate block's corner), its gray value,
 * its distance from the centre and k. The per-channel styles go through channel. Alpha always
 * comes from the source pixel, and each channel is clamped to 0 to 255.
 */
package com.galrabex.goodnightframes.effects;

import android.graphics.Bitmap;

/**
 * The picture effects behind AddText's filter buttons. changeStyle returns a new bitmap of the
 * same size with the effect of the given style, and leaves the source as it was.
 */
public class BitmapFilter {

	/**
	 * Each kernel is 3x3 in row-major order, with index j = row * 3 + column, which matches
	 * convolve's j / 3 and j % 3.
	 */
	private static final int[] RELIEF = { -1, -1, 0, -1, 0, 1, 0, 1, 1 };
	private static final int[] EDGES = { -1, -1, -1, -1, 8, -1, -1, -1, -1 };
	private static final int[] SHARPEN = { 0, -1, 0, -1, 5, -1, 0, -1, 0 };
	/**
	 * BLUR's weights sum to 16, which is why it is divided by 16. RELIEF sums to 0 and gets 128
	 * added, so flat areas come out mid-gray.
	 */
	private static final int[] BLUR = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };

	/**
	 * Styles: 1 gray, 2 relief, 4 oil painting, 5 neon, 6 pixelate, 7 TV, 8 invert, 9 block,
	 * 10 old photo, 11 sharpen, 12 light, 13 lomo, 14 HDR, 15 gaussian blur, 16 soft glow,
	 * 17 sketch. Any other number gives the source back.
	 */
	public static Bitmap changeStyle(Bitmap bitmap, int style) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = new int[w * h];
		bitmap.getPixels(p, 0, w, 0, 0, w, h);

		// k holds the kernel's result for the styles built on one.
		int[] k;
		switch (style) {
		case 2:
			k = convolve(p, w, h, RELIEF, 1, 128);
			break;
		case 5:
		case 17:
			k = convolve(p, w, h, EDGES, 1, 0);
			break;
		case 11:
			k = convolve(p, w, h, SHARPEN, 1, 0);
			break;
		case 14:
		case 15:
		case 16:
			k = convolve(p, w, h, BLUR, 16, 0);
			break;
		case 1:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 12:
		case 13:
			// These styles need no kernel, so k is simply the source array.
			k = p;
			break;
		default:
			// An unknown style returns the same bitmap object, not a copy.
			return bitmap;
		}

		// The pixelate block side is 1/30 of the smaller side and at least 2 px. For 160x120 that
		// gives 4, so pixel (5, 6) takes its colour from (4, 4).
		int block = Math.max(2, Math.min(w, h) / 30);
		int[] out = new int[p.length];
		for (int i = 0; i < p.length; i++) {
			int x = i % w, y = i / w;
			int c = style == 4 ? oil(p, w, h, x, y)
					: style == 6 ? p[y / block * block * w + x / block * block] : p[i];
			int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
			// This is a weighted gray; pure green (0, 255, 0) gives 255 * 59 / 100 = 150.
			int gray = (r * 30 + g * 59 + b * 11) / 100;
			// Distance from the centre: 0 there, 1 at the corners.
			double d = Math.hypot(x - w / 2.0, y - h / 2.0) / Math.hypot(w / 2.0, h / 2.0);
			if (style == 1) {
				r = g = b = gray;
			} else if (style == 9) {
				r = g = b = gray < 128 ? 0 : 255;
			} else if (style == 10) {
				int sr = (r * 393 + g * 769 + b * 189) / 1000;
				int sg = (r * 349 + g * 686 + b * 168) / 1000;
				b = (r * 272 + g * 534 + b * 131) / 1000;
				r = sr;
				g = sg;
			} else if (style == 17) {
				int e = k[i];
				// Sketch inverts the gray of the edge image, so flat areas, where the edge value
				// is 0, become white and strong edges become dark.
				r = g = b = 255 - ((e >> 16 & 255) * 30 + (e >> 8 & 255) * 59 + (e & 255) * 11) / 100;
			} else if (style != 4 && style != 6) {
				// For relief, neon, sharpen and gaussian blur, channel's default returns the
				// kernel's value unchanged.
				r = channel(style, r, k[i] >> 16 & 255, y, d);
				g = channel(style, g, k[i] >> 8 & 255, y, d);
				b = channel(style, b, k[i] & 255, y, d);
			}
			out[i] = c & 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	/** One colour channel c of a pixel in row y at distance d, with kernel result k. */
	private static int channel(int style, int c, int k, int y, double d) {
		switch (style) {
		case 7:
			return y % 2 == 0 ? c : c / 3;
		case 8:
			return 255 - c;
		case 12:
			// Light adds 160 at the centre, fading to nothing at d = 0.5 and beyond.
			return c + (int) (160 * Math.max(0, 1 - 2 * d));
		case 13:
			// Lomo keeps 20% of the channel at the corners, where d = 1.
			return (int) (c * (1 - 0.8 * d * d));
		case 14:
			// HDR pushes the channel away from the blur by twice their difference: c = 100 and k =
			// 80 give 140.
			return c + 2 * (c - k);
		case 16:
			// Soft glow screens the pixel with its blur: c = k = 128 gives 255 - 127 * 127 / 255 =
			// 192.
			return 255 - (255 - c) * (255 - k) / 255;
		default:
			return k;
		}
	}

	/** The most common brightness among the 5x5 neighbours, as their average colour. */
	private static int oil(int[] p, int w, int h, int x, int y) {
		int[] count = new int[8], r = new int[8], g = new int[8], b = new int[8];
		int best = 0;
		for (int j = 0; j < 25; j++) {
			int c = p[clamp(y + j / 5 - 2, h) * w + clamp(x + j % 5 - 2, w)];
			// The sum of the three channels runs from 0 to 765, and dividing by 96 gives levels 0
			// to 7, one for each of the eight bins.
			int level = ((c >> 16 & 255) + (c >> 8 & 255) + (c & 255)) / 96;
			count[level]++;
			r[level] += c >> 16 & 255;
			g[level] += c >> 8 & 255;
			b[level] += c & 255;
			// The comparison is strict, so a tie keeps the level that reached the count first.
			if (count[level] > count[best]) {
				best = level;
			}
		}
		// count[best] is at least 1 after the first neighbour is read, so these divisions never
		// divide by zero.
		return p[y * w + x] & 0xff000000 | r[best] / count[best] << 16
				| g[best] / count[best] << 8 | b[best] / count[best];
	}

	/** A 3x3 kernel over each colour channel, edges repeated, divided and offset. */
	private static int[] convolve(int[] p, int w, int h, int[] kernel, int divisor, int offset) {
		int[] out = new int[p.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0;
				for (int j = 0; j < 9; j++) {
					int c = p[clamp(y + j / 3 - 1, h) * w + clamp(x + j % 3 - 1, w)];
					r += (c >> 16 & 255) * kernel[j];
					g += (c >> 8 & 255) * kernel[j];
					b += (c & 255) * kernel[j];
				}
				// Alpha is left at 0 here; changeStyle takes alpha from the source pixel, not from
				// k.
				out[y * w + x] = clamp(r / divisor + offset) << 16
						| clamp(g / divisor + offset) << 8 | clamp(b / divisor + offset);
			}
		}
		return out;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	private static int clamp(int i, int size) {
		// Out-of-range neighbours repeat the edge: -1 maps to 0, and size maps to size - 1.
		return Math.max(0, Math.min(size - 1, i));
	}
}
