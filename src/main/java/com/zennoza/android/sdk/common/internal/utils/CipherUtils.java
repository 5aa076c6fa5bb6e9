package com.zennoza.android.sdk.common.internal.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Digest helpers.
 */
public class CipherUtils {

    private static final String DIGEST_ALGORITHM = "SHA-256";

    private CipherUtils() {
    }

    /**
     * Lower-case hex SHA-256 digest of the input (64 characters). Should the algorithm be
     * unavailable, a 16-character hex hash of the input is returned instead. Deterministic either
     * way.
     */
    public static String hexStringDigest(byte[] input) {
        // A null input is hashed as an empty array, so null and an empty array give the same
        // result.
        byte[] data = input != null ? input : new byte[0];
        try {
            return StringUtils.bytesToHexString(MessageDigest.getInstance(DIGEST_ALGORITHM).digest(data));
        } catch (NoSuchAlgorithmException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
            // The length and Arrays.hashCode, 8 hex digits each. For example, a length of 3 starts
            // "00000003", and a hash of -1 prints as "ffffffff".
            return String.format("%08x%08x", data.length, Arrays.hashCode(data));
        }
    }
}
