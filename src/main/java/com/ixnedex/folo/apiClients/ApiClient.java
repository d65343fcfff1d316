/*
 * Builds Retrofit instances for the v1 and v2 server APIs. Each is backed by a new OkHttpClient
 * that logs request and response lines at BASIC level, and by a Gson converter for JSON bodies.
 * Neither method caches its result, so every call creates a separate client.
 */
package com.ixnedex.folo.apiClients;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public final static String PRODUCTION_BASE_URL = "https://203.0.113.10/api/v1/";
    public final static String PRODUCTION_BASE_URL_V2 = "https://203.0.113.10/api/v2/";
    public final static String TEST_SERVER_BASE_URL = "https://test-server.example/api/v1/";
    public final static String TEST_SERVER_BASE_URL_V2 = "https://test-server.example/api/v2/";

    public static Retrofit getClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(System.getProperty("folo.server") == null ? PRODUCTION_BASE_URL : System.getProperty("folo.server") + "api/v1/")
                        .addConverterFactory(GsonConverterFactory.create());
        return builder.client(httpClient.addInterceptor(logging).build()).build();
    }

    public static Retrofit getClientV2() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .baseUrl(System.getProperty("folo.server") == null ? PRODUCTION_BASE_URL_V2 : System.getProperty("folo.server") + "api/v2/")
                        .addConverterFactory(GsonConverterFactory.create());
        return builder.client(httpClient.addInterceptor(logging).build()).build();
    }

}
