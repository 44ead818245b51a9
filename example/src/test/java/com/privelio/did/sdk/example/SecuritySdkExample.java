/*
 * Walks through a whole app flow in one test: build persistence and device recognition, make an
 * encryptor keyed by the device fingerprint keys, register a TOTP token, write the account's RSA
 * key files, enroll the device with a local DID server and ask it to renew the soft OTP lifetime.
 * The answer arrives on a Retrofit callback that completes a future the test waits on. Its key
 * field is RSA-decrypted with the device private key written earlier, and the resulting AES key
 * opens the message, so the key files and enrollment come before the request.
 */
package com.privelio.did.sdk.example;

import android.content.Context;

import com.google.gson.Gson;
import com.privelio.did.sdk.data.OtpDataRepositoryImp;
import com.privelio.did.sdk.data.local.persistence.api.Persistence;
import com.privelio.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.privelio.did.sdk.data.remote.DIDRequestBody;
import com.privelio.did.sdk.data.remote.OtpDataRepositoryRemote;
import com.privelio.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.privelio.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.privelio.did.sdk.encryptor.devicerecognition.api.DeviceRecognitionFactory;
import com.privelio.did.sdk.encryptor.legacy.api.EncryptorFactory;
import com.privelio.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.privelio.did.sdk.stubs.AndroidKeyStoreProvider;
import com.privelio.did.sdk.stubs.DidServerStub;
import com.privelio.did.sdk.tokens.otp.boundaries.DataBoundary;
import com.privelio.did.sdk.tokens.otp.model.SoftOTPUpdateResponseMessage;
import com.privelio.did.sdk.tokens.tokens.api.Token;
import com.privelio.did.sdk.tokens.tokens.api.Tokens;
import com.privelio.did.sdk.tokens.tokens.api.TokensFactory;

import java.security.Security;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An app's use of the SDK, run under Robolectric with the key-store and DID server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySdkExample {

    @Test
    public void run() throws Exception {
        // Registered before DeviceRecognition is made, so its key-store use finds a provider
        // inside the JVM.
        Security.addProvider(new AndroidKeyStoreProvider());
        Context context = RuntimeEnvironment.getApplication();
        Persistence persistence = PersistenceFactory.getNewPersistenceInstance(context);
        DeviceRecognition recognition = DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context, persistence);
        // The main key is the current device fingerprint key and the fallback is the legacy key,
        // so data encrypted under either one can still be decrypted.
        GeneralEncryptor encryptor = EncryptorFactory.getNewEncryptorInstance(context,
                recognition.getDeviceFingerprintKey(), recognition.getLegacyFingerprintKey());

        // try-with-resources closes the server whether the flow ends normally or throws.
        try (DidServerStub server = new DidServerStub()) {
            // The account's URL is the server's base with "mobile" appended.
            AccountParameters account = new AccountParameters("bank", server.getUrl() + "mobile", "Bank", 1700000000L);

            Tokens tokens = TokensFactory.getNewTokensInstance(persistence, encryptor);
            Token token = new Token();
            token.setAuthenticationType("TOTP");
            token.setClientName("Bank");
            token.setSerial("0001");
            // The seed is given in hex; the token yields 6 digits over 30-second steps.
            token.setSeed("3132333435363738393031323334353637383930");
            token.setSize(6);
            token.setTimeStepSize(30);
            tokens.registerToken(token, account);
            // The printed value depends on the current time, so it changes from one 30-second step
            // to the next.
            System.out.println("Token value: " + tokens.getTokenValueByAccount(account));

            // The account's key files: the device's pair and the DID server's public key.
            encryptor.createRSAPairKey(true, encryptor.getRSAPairKey(2048), "bank", "DevicePrivateKeyFileName",
                    "DevicePublicKeyFileName");
            // The server's public exponent and modulus are stored as AES-encrypted decimal text
            // under DIDPublicKeyFileName, the name the account's key files use for the DID key.
            encryptor.saveRSAKey("bank", "DIDPublicKeyFileName",
                    encryptor.encryptAESData(server.getPublicKey().getPublicExponent().toString()),
                    encryptor.encryptAESData(server.getPublicKey().getModulus().toString()));
            // The server is given the fingerprint the request will carry and the device public
            // key, read back from the file written above.
            server.enroll(recognition.getDeviceFingerprintForServiceRequest("bank"),
                    encryptor.readRSAPublicKeyFromFile("bank", "DevicePublicKeyFileName"), 60);

            // The callback runs off the test thread; the future carries either the body or the
            // failure, and get rethrows a failure wrapped in ExecutionException.
            CompletableFuture<DIDRequestBody> answer = new CompletableFuture<>();
            DataBoundary.createInstance(context, new Callback<DIDRequestBody>() {
                @Override
                public void onResponse(Call<DIDRequestBody> call, Response<DIDRequestBody> response) {
                    answer.complete(response.body());
                }

                @Override
                public void onFailure(Call<DIDRequestBody> call, Throwable t) {
                    answer.completeExceptionally(t);
                }
            }, OtpDataRepositoryImp.createOtpDataRepositoryImp(new OtpDataRepositoryRemote()))
                    .recoverSoftOTPLifetime(account);

            // Waits at most 20 seconds; a timeout throws TimeoutException and fails the test.
            DIDRequestBody body = answer.get(20, TimeUnit.SECONDS);
            // The body's key field is the AES key RSA-encrypted for the device, so the stored
            // device private key opens it, and that AES key then decrypts the message into JSON
            // for SoftOTPUpdateResponseMessage.
            String aesKey = encryptor.rsaDecrypt(body.getKey(),
                    encryptor.readRSAPrivateKeyFromFile("bank", "DevicePrivateKeyFileName"));
            SoftOTPUpdateResponseMessage message = new Gson().fromJson(
                    encryptor.decryptAESData(body.getMessage(), aesKey), SoftOTPUpdateResponseMessage.class);
            // The renewed step size is read from the decoded factors' mobile token settings.
            System.out.println("Renewed time step: " + message.getFactors().getMobileTokens().getTimeStepSize() + " s");
        }
    }
}
