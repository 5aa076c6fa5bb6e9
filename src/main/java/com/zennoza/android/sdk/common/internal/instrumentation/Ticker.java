package com.zennoza.android.sdk.common.internal.instrumentation;

/**
 * Process-wide instrumentation point for performance testing; the SDK's service holds it.
 */
public class Ticker {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final Ticker INSTANCE = new Ticker();

    private Ticker() {
    }

    public static Ticker getInstance() {
        return INSTANCE;
    }
}
