/*
 * Builds a signed, encrypted request that asks the server to recover the soft OTP lifetime for one
 * account, and passes it to the OTP repository. The constructor wires persistence, device
 * recognition and an encryptor keyed by the device fingerprint keys. recoverSoftOTPLifetime then
 * reads the client's stored RSA keys and serializes a fingerprint message with Gson. It signs and
 * AES-encrypts that message and hands it, with the parsed account URL, to the repository. The
 * outcome reaches the caller only through the Retrofit callback supplied at creation.
 */
package com.privelio.did.sdk.tokens.otp.boundaries;

import android.content.Context;

import androidx.annotation.NonNull;

import com.privelio.did.sdk.data.ConfApp;
import com.privelio.did.sdk.data.OtpDataRepository;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.privelio.did.sdk.data.remote.DIDRequestBody;
import com.privelio.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.privelio.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.privelio.did.sdk.encryptor.devicerecognition.api.DeviceRecognitionFactory;
import com.privelio.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.tokens.otp.SoftOTPUpdateRequestMessage;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import retrofit2.Callback;

public class DataBoundary {

    private final Context context;
    private final GeneralEncryptor encryptor;
    private final OtpDataRepository otpDataRepository;
    /**
     * Passed unchanged to the repository with each recovery request, so the response or failure of
     * that request is delivered here.
     */
    private final Callback<DIDRequestBody> recoverSoftOTPLifetimeCallback;
    private Persistence persistence;
    private final DeviceRecognition deviceRecognition;


    public static DataBoundary createInstance(Context context, Callback<DIDRequestBody> recoverSoftOTPLifetimeCallback, OtpDataRepository otpDataRepository) {
        return new DataBoundary(context, recoverSoftOTPLifetimeCallback, otpDataRepository);
    }

    DataBoundary(Context context, Callback<DIDRequestBody> recoverSoftOTPLifetimeCallback, OtpDataRepository otpDataRepository) {
        this.context = context;
        this.recoverSoftOTPLifetimeCallback = recoverSoftOTPLifetimeCallback;
        this.otpDataRepository = otpDataRepository;
        // Order matters: persistence must exist before device recognition is built from it, and
        // both fingerprint keys must be read before the encryptor is created with them.
        this.persistence = PersistenceFactory.getNewPersistenceInstance(context);
        this.deviceRecognition = DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context, persistence);
        String key = deviceRecognition.getDeviceFingerprintKey();
        String legacyKey = deviceRecognition.getLegacyFingerprintKey();
        this.encryptor = EncryptorFactory.getNewEncryptorInstance(context, key, legacyKey);
    }

    public void recoverSoftOTPLifetime(AccountParameters accountParameters) throws MalformedURLException {

        // The request body is built before the URL is parsed, so a malformed account URL throws
        // MalformedURLException after the keys are read but before anything reaches the
        // repository.
        DIDRequestBody requestBody = createEncryptedRequest(accountParameters.getClientId());
        URL url = getAccountURL(accountParameters.getAccountUrl());

        otpDataRepository.recoverSoftOTPLifetime(url, requestBody, this.recoverSoftOTPLifetimeCallback);
    }


    private URL getAccountURL(String accountUrl) throws MalformedURLException {
        return new URL(accountUrl);
    }

    @NonNull
    private DIDRequestBody createEncryptedRequest(String clientID) {
        RSAPrivateKey prvDeviceKey = encryptor.readRSAPrivateKeyFromFile(clientID, ConfApp.DEVICE_PRIVATE_KEY_NAME_SP);
        RSAPublicKey pblDIDKey = encryptor.readRSAPublicKeyFromFile(clientID, ConfApp.DID_PUBLIC_KEY_NAME_SP);
        String requestMessageString = getRequestMessageString(clientID);

        return createDidRequestBody(prvDeviceKey, pblDIDKey, requestMessageString);
    }

    private String getRequestMessageString(String clientID) {
        SoftOTPUpdateRequestMessage requestMessage = new SoftOTPUpdateRequestMessage(deviceRecognition.getDeviceFingerprintForServiceRequest(clientID));
        return new Gson().toJson(requestMessage);
    }

    @NonNull
    private DIDRequestBody createDidRequestBody(RSAPrivateKey prvDeviceKey, RSAPublicKey pblDIDKey, String requestMessageString) {
        // A new AES key is made for each request. The plaintext is signed with the device private
        // key and encrypted with this AES key, and the AES key itself is encrypted with the DID
        // public key. All three fields must therefore come from the same aesKey and message
        // string.
        String aesKey = encryptor.generateRandomAESkey();
        DIDRequestBody requestBody = new DIDRequestBody();
        requestBody.setSignature(encryptor.rsaSigning(requestMessageString, prvDeviceKey));
        requestBody.setMessage(encryptor.encryptAESData(requestMessageString, aesKey));
        requestBody.setKey(encryptor.rsaEncrypt(aesKey, pblDIDKey));
        return requestBody;
    }
}
