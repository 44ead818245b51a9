package com.privelio.did.sdk.tokens.otp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the soft OTP update request: the fingerprint that the DID server knows the device
 * by.
 */
public class SoftOTPUpdateRequestMessage {

    @SerializedName("deviceFingerprint")
    @Expose
    private String deviceFingerprint;

    public SoftOTPUpdateRequestMessage(String deviceFingerprint) {
        this.deviceFingerprint = deviceFingerprint;
    }
}
