package com.galrabex.goodnightframes;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
