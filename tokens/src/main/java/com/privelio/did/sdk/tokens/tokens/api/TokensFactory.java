package com.privelio.did.sdk.tokens.tokens.api;

import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.tokens.tokens.TokenController;

public class TokensFactory {

    /**
     * The private constructor blocks instantiation, so callers use only the static factory method.
     */
    private TokensFactory(){}

    /**
     * Returns a new tokens controller instance based on given persistence and encryptor objects
     * @param persistence Persistence object used by the Tokens implementation
     * @param encryptor Encryptor object used by the Tokens implementation
     * @return A new TokenController instance
     */
    public static Tokens getNewTokensInstance(Persistence persistence, GeneralEncryptor encryptor) {
        // Each call builds a fresh controller, and no instance is cached or reused.
        return new TokenController(persistence, encryptor);
    }
}
