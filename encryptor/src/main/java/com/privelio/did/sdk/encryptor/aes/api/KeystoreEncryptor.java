/*
 * Declares a two-way contract that encrypts or decrypts a byte array under a caller-supplied
 * java.security.Key.
 */
package com.privelio.did.sdk.encryptor.aes.api;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;

public interface KeystoreEncryptor {

    byte[] encryptData(byte[] data, Key secretKey) throws InvalidAlgorithmParameterException;

    byte[] decryptData(byte[] data, Key secretKey) throws InvalidAlgorithmParameterException;
}
