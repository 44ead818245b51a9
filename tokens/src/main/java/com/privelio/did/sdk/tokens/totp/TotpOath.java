package com.privelio.did.sdk.tokens.totp;

import com.privelio.did.sdk.encryptor.utils.ShaUtils;

import java.security.GeneralSecurityException;

/**
 * Time-based one-time passwords as RFC 6238 defines them, with HMAC-SHA1.
 */
public class TotpOath {

    private static final int TIME_STEP_HEX_LENGTH = 16;

    private TotpOath() {
    }

    /**
     * Makes the TOTP of a hex key for a hex time step
     * @param key the shared secret in hex
     * @param time the time step in hex, left-padded here to 8 bytes
     * @param returnDigits how many digits the TOTP has, in decimal
     * @return the TOTP, zero-padded to the digits asked for
     */
    public static String generateTOTP(String key, String time, String returnDigits) {
        String paddedTime = String.format("%" + TIME_STEP_HEX_LENGTH + "s", time).replace(' ', '0');
        try {
            byte[] hash = ShaUtils.evaluateMAC("HmacSHA1", ShaUtils.hexadecimalStringToBytes(key),
                    ShaUtils.hexadecimalStringToBytes(paddedTime));
            return truncate(hash, Integer.parseInt(returnDigits));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HOTP's dynamic truncation of an HMAC to a decimal code of the given digits, zero-padded.
     */
    public static String truncate(byte[] hash, int digits) {
        int offset = hash[hash.length - 1] & 0xf;
        long binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        long otp = binary % (long) Math.pow(10, digits);
        return String.format("%" + digits + "s", otp).replace(' ', '0');
    }
}
