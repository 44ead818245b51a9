/*
 * Unchecked exception that hands its message straight to RuntimeException.
 */
package com.privelio.did.sdk.encryptor.legacy;

public class EncryptionException extends RuntimeException {
    public EncryptionException(final String msg){
        super(msg);
    }
}
