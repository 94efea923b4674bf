/*
 * Builds the ApiService2 client: an OkHttp client with HttpInterceptor and fixed timeouts feeds a
 * Retrofit instance rooted at CommonUrls.BASE_URL that returns RxJava2 types and parses bodies
 * with Gson.
 */
package lorrevio.di.module;

import apinew.rest.HttpInterceptor;
import apinew.rest.service.ApiService2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import utils.CommonUrls;

public class Retrofit2Module {
    public ApiService2 provideApiService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(15 * 60 * 1000, TimeUnit.MILLISECONDS).build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(CommonUrls.BASE_URL);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(client);
        builder.addConverterFactory(GsonConverterFactory.create());


        return builder.build().create(ApiService2.class);
    }
}
