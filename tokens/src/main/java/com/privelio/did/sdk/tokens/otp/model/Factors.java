/*
 * Gson binding for the "factors" object of a soft OTP update response, holding its "mobileTokens"
 * entry.
 */
package com.privelio.did.sdk.tokens.otp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Factors {

    @SerializedName("mobileTokens")
    @Expose
    private MobileTokens mobileTokens;

    public MobileTokens getMobileTokens() {
        return mobileTokens;
    }

    public void setMobileTokens(MobileTokens mobileTokens) {
        this.mobileTokens = mobileTokens;
    }

}
