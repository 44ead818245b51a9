package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Phone id and model stay null until DeviceRecognition.setDeviceHardwareData fills them.
 */
public class DeviceInfoLegacy {
    @SerializedName("phoneId")
    @Expose
    public String phoneId;
    @SerializedName("model")
    @Expose
    public String model;
}
