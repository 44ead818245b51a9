/*
 * Unchecked exception; each message gets the fixed "Cannot decrypt the data: " prefix.
 */
package com.privelio.did.sdk.encryptor.legacy;

public class DecryptionException extends RuntimeException {
    public DecryptionException(final String msg) {
        super("Cannot decrypt the data: " + msg);
    }
}
