package com.valmetra.flower.dreamframes;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
