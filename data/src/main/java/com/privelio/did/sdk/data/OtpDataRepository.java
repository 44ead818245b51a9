/*
 * Contract for asking a server at a given URL for the soft OTP lifetime, with the result going to
 * a Retrofit callback.
 */
package com.privelio.did.sdk.data;

import com.privelio.did.sdk.data.remote.DIDRequestBody;

import java.net.URL;

import retrofit2.Callback;

public interface OtpDataRepository {

    void recoverSoftOTPLifetime(URL serverURL, DIDRequestBody body, Callback callback);
}
