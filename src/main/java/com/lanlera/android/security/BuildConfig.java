package com.lanlera.android.security;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
