package com.jaldara.jsaq;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
