/*
 * Gson model that holds the SDK version under "version", null until assigned.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sdk {
    @SerializedName("version")
    @Expose
    public String version;
}
