/*
 * Top-level request body that Gson writes as "securityDefinition" and "deviceInfo"; both are
 * created eagerly, so a new instance has neither null.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfoRequest {
    @SerializedName("securityDefinition")
    @Expose
    public SecurityDefinition securityDefinition = new SecurityDefinition();
    @SerializedName("deviceInfo")
    @Expose
    public DeviceInfo deviceInfo = new DeviceInfo();
}
