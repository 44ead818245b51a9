/*
 * Checks ShaUtils against fixed expected digests and its hex helpers on edge cases. It uses no
 * Android classes, so it runs as a plain JUnit test without Robolectric.
 */
package com.privelio.did.sdk.encryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.privelio.did.sdk.encryptor.utils.ShaUtils;

import org.junit.Test;

public class ShaUtilsTest {

    @Test
    public void hashesMatchTheirPublishedVectors() throws Exception {
        // A known HMAC-SHA1 answer for that key and text, then SHA-1, SHA-256 and SHA-512 of "abc"
        // as lowercase hex.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", ShaUtils.toHexadecimal(
                ShaUtils.evaluateMAC("HmacSHA1", "Jefe".getBytes(), "what do ya want for nothing?".getBytes())));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ShaUtils.stringToSHA1("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ShaUtils.stringToSHA256("abc"));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", ShaUtils.stringToSHA512("abc"));
        // An empty MAC key is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ShaUtils.evaluateMAC("HmacSHA1", new byte[0], new byte[1]));
    }

    @Test
    public void hexConvertsBothWays() {
        assertArrayEquals(new byte[]{0x00, (byte) 0xff}, ShaUtils.hexadecimalStringToBytes("00ff"));
        // An odd-length string reads as if it had a leading zero, so "fff" gives 0x0f, 0xff; empty
        // input gives no bytes, and non-hex digits throw NumberFormatException.
        assertArrayEquals(new byte[]{0x0f, (byte) 0xff}, ShaUtils.hexadecimalStringToBytes("fff"));
        assertArrayEquals(new byte[0], ShaUtils.hexadecimalStringToBytes(""));
        assertThrows(NumberFormatException.class, () -> ShaUtils.hexadecimalStringToBytes("xy"));
        // toHexadecimal pads each byte to two lowercase digits; isHexadecimalString accepts either
        // case but rejects the empty string.
        assertEquals("000aff", ShaUtils.toHexadecimal(new byte[]{0x00, 0x0a, (byte) 0xff}));
        assertTrue(ShaUtils.isHexadecimalString("0aF"));
        assertFalse(ShaUtils.isHexadecimalString(""));
        assertFalse(ShaUtils.isHexadecimalString("0g"));
    }
}
