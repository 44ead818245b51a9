/*
 * Drives the OTP data repository against a local MockWebServer and checks the request it sends,
 * the answer it hands back, the failure path, and the pooling of DID services by base URL.
 * Retrofit answers on another thread, so the callback drops each Response or Throwable into a
 * blocking queue and the tests wait on that queue with a time limit. Every call in the class goes
 * through the one shared callback and a repository built from OtpDataRepositoryRemote.
 */
package com.privelio.did.sdk.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.privelio.did.sdk.data.OtpDataRepository;
import com.privelio.did.sdk.data.OtpDataRepositoryImp;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class OtpDataRepositoryTest {

    /**
     * Holds either a Response or a Throwable; tests poll with a 10-second limit, so a callback
     * that never comes fails the test instead of hanging it.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final Callback<DIDRequestBody> callback = new Callback<DIDRequestBody>() {
        @Override
        public void onResponse(Call<DIDRequestBody> call, Response<DIDRequestBody> response) {
            results.add(response);
        }

        @Override
        public void onFailure(Call<DIDRequestBody> call, Throwable t) {
            results.add(t);
        }
    };
    private final OtpDataRepository repository =
            OtpDataRepositoryImp.createOtpDataRepositoryImp(new OtpDataRepositoryRemote());

    @Test
    public void postsTheBodyAndHandsTheAnswerToTheCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // The queued answer is what the callback must see decoded into the DIDRequestBody fields
        // s, m and k.
        server.enqueue(new MockResponse().setBody("{\"signature\":\"s\",\"message\":\"m\",\"key\":\"k\"}"));
        server.start();
        DIDRequestBody body = new DIDRequestBody();
        body.setSignature("sig");
        body.setMessage("msg");
        body.setKey("key");
        StringBuilder logged = new StringBuilder();
        // A handler on OkHttp's java.util.logging logger collects what the client logs during the
        // call, so the test can check that the request line is logged while the body fields are
        // not.
        Logger okHttpLogger = Logger.getLogger(OkHttpClient.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        okHttpLogger.addHandler(handler);

        // The URL carries a path, yet the request is expected at a fixed endpoint path on the
        // server's host and port, so only the base of the URL counts.
        repository.recoverSoftOTPLifetime(server.url("/ignored/path").url(), body, callback);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/detect/public/rest/mobile/global/config", request.getPath());
        assertEquals("application/vnd.detectid.v7+json", request.getHeader("Accept"));
        // The sent body is compared as parsed JSON, so field order and spacing do not matter.
        assertEquals(JsonParser.parseString("{\"signature\":\"sig\",\"message\":\"msg\",\"key\":\"key\"}"),
                JsonParser.parseString(request.getBody().readUtf8()));
        DIDRequestBody answer = ((Response<DIDRequestBody>) results.poll(10, TimeUnit.SECONDS)).body();
        assertEquals("s", answer.getSignature());
        assertEquals("m", answer.getMessage());
        assertEquals("k", answer.getKey());
        // The handler is detached once the call has finished so it does not keep collecting OkHttp
        // logs for other tests.
        okHttpLogger.removeHandler(handler);
        assertTrue(logged.toString().contains("--> POST"));
        assertFalse(logged.toString().contains("\"message\""));
        server.shutdown();
    }

    @Test
    public void aRefusedConnectionReachesOnFailure() throws Exception {
        // The server is started only to obtain a local port and is then shut down, so the
        // connection is refused and OkHttp reports an IOException through onFailure.
        MockWebServer server = new MockWebServer();
        server.start();
        URL url = server.url("/").url();
        server.shutdown();

        repository.recoverSoftOTPLifetime(url, new DIDRequestBody(), callback);

        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof IOException);
    }

    @Test
    public void urlsWithOneBaseShareOneService() throws Exception {
        DIDServerService service = DIDServerServicePool.createDIDServiceInstance(new URL("http://localhost:8080/a"));
        assertSame(service, DIDServerServicePool.createDIDServiceInstance(new URL("http://localhost:8080/b/c")));
        assertNotSame(service, DIDServerServicePool.createDIDServiceInstance(new URL("http://localhost:8081/a")));
        assertNotSame(service, DIDServerServicePool.createDIDServiceInstance(new URL("http://localhost/a")));
    }
}
