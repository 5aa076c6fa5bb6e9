package com.zennoza.android.sdk.common.messaging;

import java.io.Serializable;

/**
 * The outcome of an SDK operation: a code and a message. Codes starting with "0" mean success
 * (for example "0" or "0.FALNF"); any other code, such as "1.SWW" or "2.NF.SU", is a failure.
 */
public class StatusCode implements Serializable {

    private static final long serialVersionUID = -3385276913456427812L;

    /**
     * This is a prefix rather than a whole code: isSuccessful uses startsWith, so "0.FALNF" also
     * counts as success.
     */
    private static final String SUCCESSFUL_CODE = "0";

    private final String code;
    private final String message;

    /**
     * Private, so instances come only from the two factories below.
     */
    private StatusCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Creates a status code.
     *
     * @param code    the code, e.g. "0" or "2.NF.SU"
     * @param message the message, may be null
     * @return the new status code
     */
    public static StatusCode newStatusCode(String code, String message) {
        return new StatusCode(code, message);
    }

    /**
     * @return a status code with code "0"
     */
    public static StatusCode successfulStatusCode() {
        // Each call returns a new instance.
        return new StatusCode(SUCCESSFUL_CODE, "Success");
    }

    /**
     * @return true when the code starts with "0"; a null code is not successful
     */
    public boolean isSuccessful() {
        // An empty code does not start with "0", so it counts as a failure.
        return code != null && code.startsWith(SUCCESSFUL_CODE);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "StatusCode{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
