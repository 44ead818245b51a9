/*
 * Wraps a DIDServerService so callers can start the soft OTP lifetime recovery request without
 * handling Retrofit calls themselves, with results going to the caller's callback.
 */
package com.privelio.did.sdk.data.remote;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DIDServerAdapter {

    private final DIDServerService didServerService;

    /**
     * The constructor is private, so this factory is the only way to get an adapter; the service
     * is stored as given.
     */
    public static DIDServerAdapter createDIDServerAdapter(DIDServerService didServerService) {
        return new DIDServerAdapter(didServerService);
    }

    private DIDServerAdapter(DIDServerService didServerService) {
        this.didServerService = didServerService;
    }

    /**
     * Runs asynchronously through enqueue. Both the response and the failure reach the caller's
     * callback unchanged.
     */
    public void recoverSoftOTPLifetime(DIDRequestBody body, final Callback callback) {
        // A new Call is built on each invocation because a Retrofit Call can be enqueued only
        // once.
        Call<DIDRequestBody> call = didServerService.recoverSoftOTPLifetime(body);

        call.enqueue(new Callback<DIDRequestBody>() {
            @Override
            public void onResponse(Call<DIDRequestBody> call, Response<DIDRequestBody> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<DIDRequestBody> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }
}
