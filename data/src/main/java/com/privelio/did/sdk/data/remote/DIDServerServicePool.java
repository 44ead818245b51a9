/*
 * Caches one Retrofit service per base URL in a static map, so repeated requests to the same
 * server reuse one client and service instead of rebuilding them. On a cache miss the chain is
 * built in order: a logging interceptor, an OkHttp client that uses it, then a Retrofit instance
 * with a Gson converter bound to the base URL.
 */
package com.privelio.did.sdk.data.remote;

import androidx.annotation.NonNull;

import com.privelio.did.sdk.data.URLUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DIDServerServicePool {

    /**
     * Keyed by URLUtils.getBaseURL, so URLs that reduce to the same base share one entry; entries
     * are never removed.
     */
    private static Map<String, DIDServerService> servicePool = new HashMap<>();

    DIDServerServicePool() {
    }

    public static DIDServerService createDIDServiceInstance(URL serverURL) {
        String baseURL = URLUtils.getBaseURL(serverURL);

        if (servicePool.get(baseURL) == null) {
            servicePool.put(baseURL, createDIDServerService(serverURL));
        }

        return servicePool.get(baseURL);
    }

    private static DIDServerService createDIDServerService(URL serverURL) {
        HttpLoggingInterceptor interceptor = getHttpLoggingInterceptor();
        OkHttpClient client = getOkHttpClient(interceptor);
        Retrofit retrofit = getRetrofit(client, serverURL);
        return retrofit.create(DIDServerService.class);
    }

    @NonNull
    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, without headers or bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    @NonNull
    private static OkHttpClient getOkHttpClient(HttpLoggingInterceptor interceptor) {
        return new OkHttpClient.Builder().addInterceptor(interceptor).build();
    }

    @NonNull
    private static Retrofit getRetrofit(OkHttpClient client, URL serverURL) {
        // Retrofit rejects a base URL whose path does not end in '/', so getBaseURL must return
        // one that does.
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(URLUtils.getBaseURL(serverURL)).client(client).build();
    }
}
