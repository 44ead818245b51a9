/*
 * Declares the operations a general encryptor offers: AES encryption and decryption with or
 * without a key argument, creating, storing, reading and removing RSA and DSA keys, RSA
 * encryption, signing and signature checks, MD5 and hex helpers, and raw encrypt and decrypt with
 * any Key.
 */
package com.privelio.did.sdk.encryptor.legacy.api;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.encryptor.model.AccountPairKey;

import java.security.Key;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public interface GeneralEncryptor {

    /**
     * Returns the key as a String, the same type that the aesKey parameters below accept.
     */
    String generateRandomAESkey();

    String encryptAESData(String data, String aesKey);

    byte[] encryptAESData(byte[] data, String aesKey);

    /**
     * Unlike the overloads above, this takes no key argument, as does the one-argument
     * decryptAESData.
     */
    String encryptAESData(String data);

    AccountPairKey getRSAPairKey(int requiredKeyLength);

    AccountPairKey getAccountPairKey(Key publicKey, Key privateKey);

    /**
     * Accepts a prebuilt pair; the overload below takes the two keys separately. Both name the
     * folder and the two key files.
     */
    void createRSAPairKey(boolean protectKeys, AccountPairKey pair, String folder, String privateKeyFile, String publicKeyFile);

    void createRSAPairKey(boolean protectKeys, RSAPrivateKey privateKey, RSAPublicKey publicKey, String folder, String privateKeyFile, String publicKeyFile);

    /**
     * The key parts arrive as strings, like the modulus and exponent fields of RsaPublicKeyEntity.
     */
    void saveRSAKey(String folder, String fileName, String exponent, String modulus);

    RSAPublicKey readRSAPublicKeyFromFile(String folder, String fileName);

    RSAPublicKey readRSAPublicKeyFromFile(String folder, String fileName, String aesKey);

    RSAPrivateKey readRSAPrivateKeyFromFile(String folder, String fileName);

    RSAPrivateKey readRSAPrivateKeyFromFile(String folder, String fileName, String aesKey);

    String rsaEncrypt(String dataToEncrypt, Key key);

    String rsaSigning(String dataToSign, RSAPrivateKey key);

    byte[] rsaSigning(byte[] dataToSign, RSAPrivateKey key);

    boolean rsaValidateSigning(String signature, String dataToValidate, RSAPublicKey key);

    DSAPublicKey readDSAPublicKeyFromFile(String folder, String fileName);

    boolean removeKey(String folder, String fileName);

    void saveDSAKey(String folder, String fileName, String p, String q, String g, String y);

    String getHashMD5(String data);

    String convertToHex(byte[] bytes);

    /**
     * Works on raw bytes with any java.security Key, as FingerprintEncryptorHelper does with a
     * key-store key.
     */
    byte[] encryptData(byte[] data, Key key);

    byte[] decryptData(byte[] data, Key key);

    /**
     * The only method here that declares a checked exception, so callers must catch or rethrow
     * RsaException.
     */
    String rsaDecrypt(String dataToDecrypt, Key key) throws RsaException;

    String decryptAESData(String dataToDecrypt);

    String decryptAESData(String data, String aesKey);

    /**
     * Takes the device's key pair and the DID server's public key, and stores all three again
     * under the folder, protected with the current key.
     */
    void decryptAndEncryptKeysFromFiles(String folder, RSAPublicKey devicePublicKey, RSAPrivateKey devicePrivateKey, RSAPublicKey didPublicKey);

    void setPersistence(Persistence persistenceApi);
}
