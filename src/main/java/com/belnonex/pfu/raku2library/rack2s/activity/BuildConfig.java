package com.belnonex.pfu.raku2library.rack2s.activity;

/* to distinguish debug version and release version */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
