/*
 * Gson model that wraps the client security definition, created eagerly so the JSON path down to
 * the key exists.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecurityDefinition {
    @SerializedName("clientSecurityDefinition")
    @Expose
    public ClientSecurityDefinition clientSecurityDefinition = new ClientSecurityDefinition();
}
