package com.zennoza.android.sdk.common.internal.utils;

import java.security.SecureRandom;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Thirty-six characters, so each id character carries about 5.17 bits and an id of length 10
     * has 36^10 possible values.
     */
    private static final char[] ID_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * One shared generator for all calls; SecureRandom can be used from several threads at once.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtils() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return a random id of length characters from [0-9a-z]
     */
    public static String getUuid(int length) {
        // Math.max keeps the capacity at zero for a negative length, which would otherwise throw;
        // the loop then never runs and the result is "".
        StringBuilder id = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            id.append(ID_CHARACTERS[RANDOM.nextInt(ID_CHARACTERS.length)]);
        }
        return id.toString();
    }

    /**
     * @return two lower-case hex digits per byte, or null for null
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Two characters per byte: 3 bytes give a 6-character string, and an empty array gives "".
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits of the shift: (byte) 0xAB >> 4 is -6, and -6 & 0x0f is
            // 10, the 'a' of "ab".
            hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(hex);
    }
}
