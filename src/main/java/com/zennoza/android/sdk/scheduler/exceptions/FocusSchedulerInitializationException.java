package com.zennoza.android.sdk.scheduler.exceptions;

/**
 * Exception {@link FocusSchedulerInitializationException} is thrown when the schedulers cannot be
 * started or stopped.
 */
public class FocusSchedulerInitializationException extends Exception {
    private static final long serialVersionUID = -3305740521684392219L;

    /**
     * Creates a {@link FocusSchedulerInitializationException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public FocusSchedulerInitializationException(Throwable throwable) {
        // The cause is kept, so the original failure stays reachable through getCause().
        super(throwable);
    }
}
