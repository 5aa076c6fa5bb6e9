package com.zennoza.android.sdk.common.internal.operations;

/**
 * One unit of work run by the SDK's service.
 */
public interface IServiceOperationExecutor {

    /**
     * Runs the operation; failures are handled inside.
     */
    void operate();
}
