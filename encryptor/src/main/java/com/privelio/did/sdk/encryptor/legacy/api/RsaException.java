/*
 * Checked exception whose message always starts with "RsaException: ".
 */
package com.privelio.did.sdk.encryptor.legacy.api;

public class RsaException extends Exception {
        public RsaException(String msg) {
            super("RsaException: " + msg);
        }
    }
