/*
 * Unchecked exception that carries its message as given, with no prefix.
 */
package com.privelio.did.sdk.encryptor.legacy;

public class HashingException extends RuntimeException {
    public HashingException(final String msg) { super(msg); }
}
