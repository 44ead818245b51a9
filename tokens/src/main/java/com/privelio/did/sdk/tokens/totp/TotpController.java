package com.privelio.did.sdk.tokens.totp;

public class TotpController {

    /**
     * Gives the TOTP of the seed for the current time
     * @param seed the token's seed in hex
     * @param timeStep the length of one time step in milliseconds
     * @param tokenLength how many digits the TOTP has
     * @return String with the current TOTP
     */
    public String configureTOPT(String seed, long timeStep, int tokenLength) {
        return new TokenTOPT(seed, tokenLength).generateTOPT(System.currentTimeMillis() / timeStep);
    }
}
