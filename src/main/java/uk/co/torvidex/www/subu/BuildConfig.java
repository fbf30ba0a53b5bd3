package uk.co.torvidex.www.subu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
