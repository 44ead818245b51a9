package com.privelio.did.sdk.encryptor.model;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * An account's RSA pair as key specs; both stay null when the pair could not be made.
 */
public class AccountPairKey {
    public RSAPublicKeySpec pblKey;
    public RSAPrivateKeySpec prvKey;
}
