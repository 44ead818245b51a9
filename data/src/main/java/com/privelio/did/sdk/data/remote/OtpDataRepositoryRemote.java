/*
 * Sends the soft OTP lifetime request over the network: it takes the pooled service for the
 * server's base URL and passes the body and callback to an adapter built around that service.
 */
package com.privelio.did.sdk.data.remote;

import com.privelio.did.sdk.data.OtpDataRepository;

import java.net.URL;

import retrofit2.Callback;

public class OtpDataRepositoryRemote implements OtpDataRepository {

    @Override
    public void recoverSoftOTPLifetime(URL serverURL, DIDRequestBody body, Callback callback) {
        DIDServerService didServerService = DIDServerServicePool.createDIDServiceInstance(serverURL);
        DIDServerAdapter.createDIDServerAdapter(didServerService).recoverSoftOTPLifetime(body, callback);
    }
}
