/*
 * Encrypts and decrypts fingerprint strings with a key from the Android key store and hands the
 * cipher work to a general encryptor. Each call builds a new key provider and fetches the key
 * under one fixed alias. On devices older than KitKat, both methods return the input unchanged.
 */
package com.privelio.did.sdk.encryptor.legacy;

import android.content.Context;
import android.os.Build;

import com.privelio.did.sdk.encryptor.keystore.KeyStoreKeyProvider;
import com.privelio.did.sdk.encryptor.legacy.api.FingerprintEncryptor;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;

import java.security.Key;

public class FingerprintEncryptorHelper implements FingerprintEncryptor {

    private Context context;
    private GeneralEncryptor encryptor;

    private FingerprintEncryptorHelper() {
    }


    /**
     * Keeps the context, which each call needs to open the key store, and builds the delegate
     * encryptor once for all later calls.
     */
    public FingerprintEncryptorHelper(Context context) {
        this.context = context;
        this.encryptor = new EncryptHelper(this.context, "","");

    }

    @Override
    public String encryptFingerprint(String fingerprint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KeyStoreKeyProvider keyStoreKeyProvider = new KeyStoreKeyProvider(context);
            // This passes true, and decryption passes false; both directions must use the same
            // alias to reach the same key.
            Key key = keyStoreKeyProvider.getKey("detectIdAlias", true);
            final byte[] encryptedData = this.encryptor
                    .encryptData(fingerprint.getBytes(), key);
            fingerprint = new String(encryptedData);
        }
        return fingerprint;
    }

    @Override
    public String decryptFingerprint(String fingerprint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            KeyStoreKeyProvider keyStoreKeyProvider = new KeyStoreKeyProvider(context);
            Key key = keyStoreKeyProvider.getKey("detectIdAlias", false);
            final byte[] decryptData = encryptor.decryptData(fingerprint.getBytes(), key);
            fingerprint = new String(decryptData);
        }
        return fingerprint;
    }
}
