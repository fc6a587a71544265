package com.norteto.auto3gPro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
