package com.talvevia.seven.tba;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
