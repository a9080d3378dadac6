package net.galletor.protectord_t;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
