/*
 * Gson binding for "mobileTokens"; timeStepSize keeps its default of 0 when the field is absent
 * from the JSON.
 */
package com.privelio.did.sdk.tokens.otp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileTokens {

    @SerializedName("timeStepSize")
    @Expose
    private int timeStepSize;

    public int getTimeStepSize() {
        return timeStepSize;
    }

    public void setTimeStepSize(int timeStepSize) {
        this.timeStepSize = timeStepSize;
    }
}
