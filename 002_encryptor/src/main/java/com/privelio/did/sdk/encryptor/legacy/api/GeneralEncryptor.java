package com.privelio.did.sdk.encryptor.legacy.api;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.encryptor.model.AccountPairKey;

import java.security.Key;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * One contract for AES, RSA, DSA, hashing and key files. Only rsaDecrypt declares a checked
 * exception, so callers must handle RsaException there.
 */
public interface GeneralEncryptor {

    String generateRandomAESkey();

    String encryptAESData(String data, String aesKey);

    byte[] encryptAESData(byte[] data, String aesKey);

    /**
     * This overload takes no key, so the key comes from the implementation's own state.
     */
    String encryptAESData(String data);

    AccountPairKey getRSAPairKey(int requiredKeyLength);

    AccountPairKey getAccountPairKey(Key privateKeyRSA, Key publicKeyRSA);

    /**
     * Accepts a prebuilt pair; the overload below takes the two keys separately. Both name the key
     * files and the keystore alias.
     */
    void createRSAPairKey(boolean override, AccountPairKey keys, String publicKeyfile, String privateKeyFile, String keyStoreAlias);

    void createRSAPairKey(boolean override, RSAPrivateKey privateKey, RSAPublicKey publicKey, String publicKeyfile, String privateKeyFile, String keyStoreAlias);

    void saveRSAKey(String keysFolderFileName, String alias, String keyStorePass, String pwdKey);

    RSAPublicKey readRSAPublicKeyFromFile(String publicKeyFile, String keyStoreAlias);

    RSAPublicKey readRSAPublicKeyFromFile(String publicKeyFile, String keyStoreAlias, String keystorePass);

    RSAPrivateKey readRSAPrivateKeyFromFile(String publicKeyFile, String keyStoreAlias);

    RSAPrivateKey readRSAPrivateKeyFromFile(String publicKeyFile, String keyStoreAlias, String pwdKey);

    String rsaEncrypt(String dataToEncrypt, Key key);

    String rsaSigning(String dataToSign, RSAPrivateKey key);

    byte[] rsaSigning(byte[] dataToSign, RSAPrivateKey key);

    boolean rsaValidateSigning(String dataToValidate, String signature, RSAPublicKey key);

    DSAPublicKey readDSAPublicKeyFromFile(String publicKeyFile, String keyStoreAlias);

    boolean removeKey(String keysFolderFileName, String keyStoreAlias);

    void saveDSAKey(String keysFolderFileName, String alias, String pin, String errorPassMessage, String aliasNotFound, String keyStorePass);

    String getHashMD5(String data);

    String convertToHex(byte[] bytes);

    byte[] encryptData(byte[] data, Key key);

    byte[] decryptData(byte[] data, Key key);

    String rsaDecrypt(String dataToDecrypt, Key key) throws RsaException;

    String decryptAESData(String dataToDecrypt);

    String decryptAESData(String data, String keyAlias);

    /**
     * Takes the old key pair but only the new public key.
     */
    void decryptAndEncryptKeysFromFiles(String keysFolderFileName, RSAPublicKey oldPublicKeyRSA, RSAPrivateKey oldPrivateKeyRSA, RSAPublicKey newPublicKeyRSA);

    void setPersistence(Persistence persistenceApi);
}
