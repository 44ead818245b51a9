/*
 * Unchecked exception that passes its message to RuntimeException unchanged.
 */
package com.privelio.did.sdk.encryptor.legacy;

public class SaveRsaKeyEncryption extends RuntimeException {
    public SaveRsaKeyEncryption(final String msg) {
        super(msg);
    }
}
