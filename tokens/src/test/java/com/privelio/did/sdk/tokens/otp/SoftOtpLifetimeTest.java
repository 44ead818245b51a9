/*
 * Tests soft OTP lifetime renewal against a local DID server stub under Robolectric. setUp gives
 * the device an RSA key pair and stores the stub's public key, both filed under CLIENT_ID. It then
 * builds a DataBoundary whose Retrofit callback pushes each response or failure onto a shared
 * queue. renew starts the request and waits on that queue, so each test reads the asynchronous
 * result on its own thread.
 */
package com.privelio.did.sdk.tokens.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.privelio.did.sdk.data.OtpDataRepositoryImp;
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

import java.net.MalformedURLException;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SoftOtpLifetimeTest {

    /**
     * Client id under which the device and server keys are filed and looked up.
     */
    private static final String CLIENT_ID = "client";

    /**
     * Carries callback results to the test thread; each item is either a Response or a Throwable.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private DidServerStub server;
    private DeviceRecognition recognition;
    private GeneralEncryptor encryptor;
    private DataBoundary boundary;

    @Before
    public void setUp() throws Exception {
        // The stub provider must be registered before the factories below build any key material.
        Security.addProvider(new AndroidKeyStoreProvider());
        server = new DidServerStub();
        Context context = RuntimeEnvironment.getApplication();
        recognition = DeviceRecognitionFactory.getNewDeviceRecognitionInstance(context,
                PersistenceFactory.getNewPersistenceInstance(context));
        encryptor = EncryptorFactory.getNewEncryptorInstance(context, recognition.getDeviceFingerprintKey(),
                recognition.getLegacyFingerprintKey());
        encryptor.createRSAPairKey(true, encryptor.getRSAPairKey(2048), CLIENT_ID, "DevicePrivateKeyFileName",
                "DevicePublicKeyFileName");
        RSAPublicKey didKey = server.getPublicKey();
        // The server key is saved as its exponent and modulus in decimal, each AES-encrypted, so
        // the SDK can read it back as the DID public key.
        encryptor.saveRSAKey(CLIENT_ID, "DIDPublicKeyFileName", encryptor.encryptAESData(didKey.getPublicExponent().toString()),
                encryptor.encryptAESData(didKey.getModulus().toString()));

        boundary = DataBoundary.createInstance(context, new Callback<DIDRequestBody>() {
            @Override
            public void onResponse(Call<DIDRequestBody> call, Response<DIDRequestBody> response) {
                results.add(response);
            }

            @Override
            public void onFailure(Call<DIDRequestBody> call, Throwable t) {
                results.add(t);
            }
        }, OtpDataRepositoryImp.createOtpDataRepositoryImp(new OtpDataRepositoryRemote()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Response<DIDRequestBody> renew(String clientId) throws Exception {
        boundary.recoverSoftOTPLifetime(new AccountParameters(clientId, server.getUrl() + "account", "Org", 1L));
        // Waits at most 20 seconds; poll gives null if nothing arrived, and the cast expects the
        // queued item to be a Response.
        return (Response<DIDRequestBody>) results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void theServerAnswersTheEnrolledTimeStep() throws Exception {
        // Enrolls this device's fingerprint and public key with a time step of 45, the value the
        // reply must carry back.
        server.enroll(recognition.getDeviceFingerprintForServiceRequest(CLIENT_ID),
                encryptor.readRSAPublicKeyFromFile(CLIENT_ID, "DevicePublicKeyFileName"), 45);
        DIDRequestBody answer = renew(CLIENT_ID).body();

        RSAPrivateKey deviceKey = encryptor.readRSAPrivateKeyFromFile(CLIENT_ID, "DevicePrivateKeyFileName");
        // The answer's key is RSA-encrypted for the device key; decrypting it yields the AES key
        // that opens the message.
        String message = encryptor.decryptAESData(answer.getMessage(), encryptor.rsaDecrypt(answer.getKey(), deviceKey));
        // The decrypted message must carry a valid signature made with the server's key.
        assertTrue(encryptor.rsaValidateSigning(answer.getSignature(), message, server.getPublicKey()));
        assertEquals(45, new Gson().fromJson(message, SoftOTPUpdateResponseMessage.class)
                .getFactors().getMobileTokens().getTimeStepSize());
    }

    @Test
    public void anUnknownDeviceIsRefused() throws Exception {
        // Nothing was enrolled, so the stub's answer is a Response with status 403, not a failure.
        assertEquals(403, renew(CLIENT_ID).code());
        // An account URL that cannot be parsed makes the call itself throw MalformedURLException.
        assertThrows(MalformedURLException.class,
                () -> boundary.recoverSoftOTPLifetime(new AccountParameters(CLIENT_ID, "no url", "Org", 1L)));
    }
}
