package com.privelio.did.sdk.tokens.totp;

import java.util.Locale;

public class TokenTOPT {

    private String seed;
    private int tokenLength;

    public TokenTOPT(String seed, int tokenLength){
        this.seed = seed;
        this.tokenLength = tokenLength;
    }

    /**
     * Generates a TOTP for the given time step
     * @param stepTime time step value, passed to the generator in upper-case hex
     * @return String with a TOTP
     */
    public String generateTOPT(long stepTime) {
        // The hex is unpadded, so 26 becomes "1A". A negative step gives sixteen two's-complement
        // digits.
        String timeHex = Long.toHexString(stepTime).toUpperCase(Locale.getDefault());
        return TotpOath.generateTOTP(seed, timeHex, String.valueOf(tokenLength));
    }
}
