/*
 * Builds the HTTP stack for CommonUrls.BASE_URL once per instance. There are two OkHttp clients
 * whose read timeouts differ (60 s and 15 min), each with its own dispatcher and pool. Each is
 * wrapped for a Retrofit 1 RestAdapter and exposed as an ApiService proxy. A Retrofit 2
 * ApiService2 proxy with RxJava2 call adapters reuses the long-timeout client. All of them share
 * one Gson carrying custom Field18 converters. Access and refresh tokens are kept as mutable
 * strings, and getAccessToken adds the "Bearer " prefix.
 */
package apinew.rest;

import apinew.model.Field18;
import apinew.rest.converter.F18Deserializer;
import apinew.rest.converter.F18Serializer;
import apinew.rest.service.ApiService;
import apinew.rest.service.ApiService2;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import retrofit2.Retrofit;

import utils.CommonUrls;
import utils.LogUtils;

public class RestClient {

    public static final String TAG = "RestClient";

    public static final String API_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String AUTH_HEADER = "Authorization";
    /**
     * All timeouts are in milliseconds and are passed with TimeUnit.MILLISECONDS: 30 000 ms to
     * connect, 60 000 ms to read and write.
     */
    public static final int TIMEOUT_CONNECTION = 30 * 1000;
    public static final int TIMEOUT_READ = 60 * 1000;
    public static final int TIMEOUT_WRITE = 60 * 1000;
    /**
     * 15 * 60 * 1000 = 900 000 ms, or 15 minutes; used only as the read timeout of the
     * long-operations client.
     */
    public static final int TIMEOUT_READ_LONG_OPERATIONS = 15 * 60 * 1000;
    public final ApiService apiServiceGeneral;
    public final ApiService apiServiceLongOperations;
    public final ApiService2 apiServiceGeneral2;
    public final Ok3Client clientGeneral;
    public final Ok3Client clientLongOperations;

    /**
     * Both tokens start empty and change only through their setters or direct writes to these
     * public fields.
     */
    public String accessToken = "";
    public String refreshToken = "";

    public RestClient() {
        // Build a Gson object
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Field18 gets a custom reader here and a custom writer on the next line; every other type
        // uses Gson's defaults.
        gsonBuilder.registerTypeAdapter(Field18.class, new F18Deserializer());
        gsonBuilder.registerTypeAdapter(Field18.class, new F18Serializer());
        Gson gson = gsonBuilder.create();

        // Lets this client run at most 128 calls at once and 32 to any one host; extra calls wait
        // in the dispatcher's queue.
        final Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequestsPerHost(32);
        dispatcher.setMaxRequests(128);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // The pool keeps up to 32 idle connections and evicts each after 5 idle minutes;
        // HttpInterceptor sees every call on this client.
        okHttpClientBuilder
                .connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES))
                .addInterceptor(new HttpInterceptor())
                .dispatcher(dispatcher)
                .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS);

        OkHttpClient.Builder okHttpClientBuilderLongOperations = new OkHttpClient.Builder();
        // A separate dispatcher and pool, so long-running calls do not use up the general client's
        // 128/32 concurrency slots.
        final Dispatcher dispatcherLongOperations = new Dispatcher();
        dispatcherLongOperations.setMaxRequestsPerHost(32);
        dispatcherLongOperations.setMaxRequests(128);
        okHttpClientBuilderLongOperations
                .connectionPool(new ConnectionPool(32, 5, TimeUnit.MINUTES))
                .dispatcher(dispatcherLongOperations)
                .addInterceptor(new HttpInterceptor())
                .connectTimeout(TIMEOUT_CONNECTION, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_READ_LONG_OPERATIONS, TimeUnit.MILLISECONDS);

        // Retrofit 1 logging is off unless the LogUtils flag switches it to FULL; the Retrofit 2
        // instance below gets no log level.
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

        if (LogUtils.LOG_RETROFIT_ENABLE) {
            logLevel = RestAdapter.LogLevel.FULL;
        }

        // Built once and shared: wrapped for Retrofit 1 and also handed to the Retrofit 2 builder,
        // so both use the same pool and dispatcher.
        OkHttpClient okHttpClientLongOperations = okHttpClientBuilderLongOperations.build();
        clientGeneral = new Ok3Client(okHttpClientBuilder.build());
        clientLongOperations = new Ok3Client(okHttpClientLongOperations);

        // Build a Rest Adapter that talks to the given URL
        RestAdapter adapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(CommonUrls.BASE_URL)
                .setClient(clientGeneral)
                .setConverter(new GsonConverter(gson))
                .build();

        // Same endpoint and converter as the general adapter; only the underlying client, with its
        // 15-minute read timeout, differs.
        RestAdapter adapterLongOperations = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(CommonUrls.BASE_URL)
                .setClient(clientLongOperations)
                .setConverter(new GsonConverter(gson))
                .build();

        apiServiceGeneral = adapter.create(ApiService.class);
        // Same ApiService interface as the general proxy, so any of its methods can be called
        // under either read timeout.
        apiServiceLongOperations = adapterLongOperations.create(ApiService.class);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(CommonUrls.BASE_URL);
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // ApiService2 calls run on the long-operations client and so inherit its 15-minute read
        // timeout.
        retrofitBuilder.client(okHttpClientLongOperations);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        Retrofit retrofit = retrofitBuilder.build();

        apiServiceGeneral2 = retrofit.create(ApiService2.class);
    }

    public ApiService getApiServiceGeneral() {
        return apiServiceGeneral;
    }

    public ApiService2 getApiService2() {
        return apiServiceGeneral2;
    }

    /**
     * Returns the ApiService backed by the client with the 15-minute read timeout.
     */
    public ApiService getAuthServiceLongOperations() {
        return apiServiceLongOperations;
    }

    public String getAccessToken() {
        // setAccessToken expects the bare token; storing an already prefixed value would make this
        // return "Bearer Bearer ...".
        return "Bearer " + accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

}
