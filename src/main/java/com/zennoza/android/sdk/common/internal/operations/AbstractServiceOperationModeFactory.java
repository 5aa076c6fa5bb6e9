package com.zennoza.android.sdk.common.internal.operations;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the operation mode code that {@link #putOperationalExtra(Intent, OperationMode)} put in an
 * intent and hands it to the subclass, which builds the matching executor.
 */
public abstract class AbstractServiceOperationModeFactory implements IServiceOperationModeFactory {

    /**
     * Intent extra (int) holding the {@link OperationMode} code.
     */
    private static final String OPERATION_MODE_EXTRA = "com.zennoza.android.sdk.OPERATION_MODE";

    /**
     * Code read when the intent carries no operation mode; it matches no {@link OperationMode}.
     */
    private static final int NO_OPERATION_MODE = -1;

    /**
     * The context passed to {@link #getOperationExecutor(Intent, Context)}, set before the
     * subclass is asked for an executor.
     */
    protected Context applicationContext;

    /**
     * The operation modes of the SDK's service. The codes travel in intents, also in pending
     * intents of repeating alarms, so they must never change.
     */
    public enum OperationMode {
        /**
         * The codes start at 1; -1 is what a missing extra reads as.
         */
        SDK_INIT(1),
        SYNC(2),
        SCHEDULERS(3),
        API_EXECUTION(4);

        private final int code;

        OperationMode(int code) {
            this.code = code;
        }

        /**
         * @return the mode with the given code, or null for an unknown code
         */
        public static OperationMode valueOf(int code) {
            // Unlike Enum.valueOf(String), an unknown code gives null rather than throwing.
            for (OperationMode operationMode : values()) {
                if (operationMode.code == code) {
                    return operationMode;
                }
            }
            return null;
        }
    }

    public AbstractServiceOperationModeFactory() {
    }

    /**
     * Builds the executor for the given operation mode code.
     *
     * @param operationalModeCode the code from the intent; it may match no {@link OperationMode}
     * @param intent              the intent received by the service
     * @return the executor, or null when there is nothing to run
     */
    protected abstract AbstractServiceOperationExecutor getOperationExecutor(int operationalModeCode, Intent intent);

    @Override
    public IServiceOperationExecutor getOperationExecutor(Intent intent, Context applicationContext) {
        // Stored before the null check, so even a null intent updates the context the subclass
        // sees.
        this.applicationContext = applicationContext;
        if (intent == null) {
            return null;
        }
        // A missing extra gives -1, which matches no mode; the subclass must handle codes that
        // valueOf maps to null.
        return getOperationExecutor(intent.getIntExtra(OPERATION_MODE_EXTRA, NO_OPERATION_MODE), intent);
    }

    /**
     * Puts the operation mode's code in the intent.
     */
    public static void putOperationalExtra(Intent intent, OperationMode operationMode) {
        // Only the code travels, not the name or ordinal, so constants may be renamed or reordered
        // but codes must stay.
        intent.putExtra(OPERATION_MODE_EXTRA, operationMode.code);
    }
}
