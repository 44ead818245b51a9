/*
 * Device data for Gson: it inherits the legacy fields and nests a second legacy object under
 * "dataToUpdate", which is non-null on a new instance but can be replaced through the setter.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo extends DeviceInfoLegacy {

    @SerializedName("dataToUpdate")
    @Expose
    public DeviceInfoLegacy dataToUpdate = new DeviceInfoLegacy();

    public DeviceInfoLegacy getDataToUpdate() {
        return dataToUpdate;
    }

    public void setDataToUpdate(DeviceInfoLegacy dataToUpdate) {
        this.dataToUpdate = dataToUpdate;
    }
}
