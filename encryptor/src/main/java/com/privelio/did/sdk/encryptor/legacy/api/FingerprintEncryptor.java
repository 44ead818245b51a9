/*
 * Contract for turning a fingerprint string into encrypted form and back.
 */
package com.privelio.did.sdk.encryptor.legacy.api;

public interface FingerprintEncryptor {
    String encryptFingerprint(String fingerprint);

    String decryptFingerprint(String fingerprint);
}
