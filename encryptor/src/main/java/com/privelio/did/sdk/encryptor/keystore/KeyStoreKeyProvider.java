package com.privelio.did.sdk.encryptor.keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.privelio.did.sdk.encryptor.legacy.EncryptionException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.KeyGenerator;
import javax.security.auth.x500.X500Principal;

/**
 * Gives the device key that EncryptHelper.encryptData and decryptData use, kept in the
 * AndroidKeyStore under the alias and made there the first time it is asked for.
 */
public class KeyStoreKeyProvider {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private final Context context;

    public KeyStoreKeyProvider(Context context) {
        this.context = context;
    }

    /**
     * From Android M on, one AES key for GCM serves both directions and the flag is not read.
     * Before M the key is an RSA pair: the public key when encrypting, the private one otherwise.
     */
    public Key getKey(String alias, boolean encrypting) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!keyStore.containsAlias(alias)) {
                    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                    generator.init(new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
                    generator.generateKey();
                }
                return keyStore.getKey(alias, null);
            }
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
                generator.generateKeyPair();
            }
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            return encrypting ? entry.getCertificate().getPublicKey() : entry.getPrivateKey();
        } catch (GeneralSecurityException | IOException e) {
            throw new EncryptionException(e.getMessage());
        }
    }
}
