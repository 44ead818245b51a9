package com.privelio.did.sdk.data.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the DID server's request and of its answer: the message AES-encrypted, the AES key
 * RSA-encrypted for the receiver, and the sender's signature over the plain message.
 */
public class DIDRequestBody {

    @SerializedName("signature")
    @Expose
    private String signature;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("key")
    @Expose
    private String key;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
