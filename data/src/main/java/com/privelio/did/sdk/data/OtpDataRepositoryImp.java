/*
 * Forwards soft OTP lifetime requests unchanged to a remote repository supplied at creation.
 * Callers depend only on the OtpDataRepository contract, while the network work stays in
 * OtpDataRepositoryRemote.
 */
package com.privelio.did.sdk.data;

import com.privelio.did.sdk.data.remote.DIDRequestBody;
import com.privelio.did.sdk.data.remote.OtpDataRepositoryRemote;

import java.net.URL;

import retrofit2.Callback;

public class OtpDataRepositoryImp implements OtpDataRepository {

    /**
     * Set once at construction and never null-checked, so a null here fails at the first request.
     */
    private final OtpDataRepositoryRemote repositoryRemote;

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static OtpDataRepositoryImp createOtpDataRepositoryImp(OtpDataRepositoryRemote repositoryRemote) {
        return new OtpDataRepositoryImp(repositoryRemote);
    }

    private OtpDataRepositoryImp(OtpDataRepositoryRemote repositoryRemote) {
        this.repositoryRemote = repositoryRemote;
    }

    @Override
    public void recoverSoftOTPLifetime(URL serverURL, DIDRequestBody body, Callback callback) {
        repositoryRemote.recoverSoftOTPLifetime(serverURL, body, callback);
    }
}
