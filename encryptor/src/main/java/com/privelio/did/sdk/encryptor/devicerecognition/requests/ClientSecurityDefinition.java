/*
 * Gson model that nests the RSA public key under "rsaPublicKeyEntity", created eagerly so it
 * starts non-null.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientSecurityDefinition {
    @SerializedName("rsaPublicKeyEntity")
    @Expose
    public RsaPublicKeyEntity rsaPublicKeyEntity = new RsaPublicKeyEntity();
}
