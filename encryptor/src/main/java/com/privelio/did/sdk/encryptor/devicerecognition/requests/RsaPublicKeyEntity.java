/*
 * Gson model of an RSA public key whose modulus and exponent are strings, null until set.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RsaPublicKeyEntity {
    @SerializedName("modulus")
    @Expose
    public String modulus;
    @SerializedName("exponent")
    @Expose
    public String exponent;
}
