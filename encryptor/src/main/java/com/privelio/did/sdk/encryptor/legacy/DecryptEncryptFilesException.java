/*
 * Unchecked exception whose message is passed through unchanged.
 */
package com.privelio.did.sdk.encryptor.legacy;

public class DecryptEncryptFilesException extends RuntimeException {
    public DecryptEncryptFilesException(final String msg) {
        super(msg);
    }
}
