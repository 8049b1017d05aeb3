/*
 * Lazily builds one shared Retrofit on the first getApiService call and reuses it afterwards. Each
 * call returns a new ApiService proxy backed by that same client.
 */
package com.velletec.pos.sale.networknew;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private static final String BASE_URL = "";
    private static Retrofit retrofit;
    private static OkHttpClient httpClient;

    public static ApiService getApiService() {
        if (retrofit == null) {
            Dispatcher dispatcher = new Dispatcher();
            // The limit of one means OkHttp runs only one enqueued call at a time on this client,
            // and the others wait in the dispatcher's queue. Synchronous execute calls are not
            // counted against this limit.
            dispatcher.setMaxRequests(1);
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient = new OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .build();
            // Retrofit requires the base URL to end with a slash, which this one does. Each
            // ApiService path, starting with fullUrl, is resolved against it.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://registration.example:85/tally/")
                    .client(httpClient)
                    // Callbacks run on the main thread, as Retrofit does by default on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(ApiService.class);
    }


}
