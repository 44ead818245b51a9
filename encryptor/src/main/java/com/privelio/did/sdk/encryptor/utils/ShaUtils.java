/*
 * Static helpers for bytes, hex and hashing: digests return lowercase hex built by toHexadecimal,
 * and hexadecimalStringToBytes turns hex back into bytes.
 */
package com.privelio.did.sdk.encryptor.utils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ShaUtils {
    private ShaUtils() {
    }

    /**
     * Keys the named MAC algorithm, such as HmacSHA256, with the raw secret bytes; an empty secret
     * makes SecretKeySpec throw IllegalArgumentException.
     */
    public static byte[] evaluateMAC(String algorithm, byte[] secret, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(secret, "RAW"));
        return mac.doFinal(data);
    }

    public static byte[] hexadecimalStringToBytes(String hexString) {
        // For example, "00ff" becomes 0x1000ff, whose bytes 10 00 ff lose the first byte to give
        // 00 ff; an empty string yields an empty array.
        BigInteger bigInt = new BigInteger("10" + hexString, 16);  // prefix to avoid problems with leading zeros
        byte[] bytes = bigInt.toByteArray();

        bytes = Arrays.copyOfRange(bytes, 1, bytes.length);  // strip the prefix byte

        return bytes;
    }

    public static String toHexadecimal(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            // Masking turns negative bytes into 0 to 255, so -1 gives "ff"; values below 16 get a
            // leading zero, so 10 gives "0a".
            int unsignedB = b & 0xFF;

            if (unsignedB < 0x10) {
                sb.append('0');
            }
            sb.append(Long.toString(unsignedB, 16));
        }

        return sb.toString();
    }

    public static boolean isHexadecimalString(String text) {
        // An empty string returns false, because the pattern needs at least one character.
        return text.matches("[0-9a-fA-F]+");
    }

    public static String stringToSHA1(String text) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        // getBytes uses the platform default charset, so for non-ASCII text the digest depends on
        // that charset.
        md.update(text.getBytes());

        return toHexadecimal(md.digest());
    }

    public static String stringToSHA256(String text) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes());

        return toHexadecimal(md.digest());
    }

    public static String stringToSHA512(String text) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(text.getBytes());

        return toHexadecimal(md.digest());
    }

}
