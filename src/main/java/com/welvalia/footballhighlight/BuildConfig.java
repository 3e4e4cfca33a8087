package com.welvalia.footballhighlight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
