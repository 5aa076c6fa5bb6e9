package com.zennoza.android.sdk.common.internal.operations;

import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;

/**
 * Base of the service's operations: {@link #operate()} runs {@link #onOperate()} and swallows what
 * it throws.
 */
public abstract class AbstractServiceOperationExecutor implements IServiceOperationExecutor {

    /**
     * The work of the operation.
     *
     * @throws Exception any failure; {@link #operate()} swallows it
     */
    protected abstract void onOperate() throws Exception;

    @Override
    public void operate() {
        try {
            onOperate();
        } catch (Exception e) {
            // Failures are printed only in debuggable builds and otherwise dropped, so an
            // Exception does not reach the service; Errors still propagate.
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }
}
