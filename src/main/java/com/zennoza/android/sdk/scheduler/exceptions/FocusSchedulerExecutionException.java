package com.zennoza.android.sdk.scheduler.exceptions;

/**
 * Exception {@link FocusSchedulerExecutionException} wraps a failure thrown while a scheduler
 * runs; it is handed to the scheduler's onFail.
 */
public class FocusSchedulerExecutionException extends Exception {
    private static final long serialVersionUID = 6120938476501236648L;

    /**
     * Creates a {@link FocusSchedulerExecutionException}
     *
     * @param throwable The throwable to pass to {@link Throwable#Throwable(Throwable)}
     */
    public FocusSchedulerExecutionException(Throwable throwable) {
        // The cause is kept, so onFail can reach the original failure through getCause().
        super(throwable);
    }
}
