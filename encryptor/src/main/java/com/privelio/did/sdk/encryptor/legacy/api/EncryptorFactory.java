/*
 * Static factory that hides the concrete class: each call returns a new EncryptHelper typed as
 * GeneralEncryptor.
 */
package com.privelio.did.sdk.encryptor.legacy.api;

import android.content.Context;

import com.privelio.did.sdk.encryptor.legacy.EncryptHelper;

public class EncryptorFactory {

    private EncryptorFactory() { }

    public static GeneralEncryptor getNewEncryptorInstance(Context context, String alias, String password) {
        return new EncryptHelper(context, alias, password);
    }
}
