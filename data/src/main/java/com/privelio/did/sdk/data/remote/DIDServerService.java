/*
 * Retrofit description of one POST to the global config path, which sends a DIDRequestBody and
 * reads one back, with a versioned JSON Accept header.
 */
package com.privelio.did.sdk.data.remote;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface DIDServerService {

    @Headers("Accept: application/vnd.detectid.v7+json")
    @POST("/detect/public/rest/mobile/global/config")
    Call<DIDRequestBody> recoverSoftOTPLifetime(@Body DIDRequestBody body);
}
