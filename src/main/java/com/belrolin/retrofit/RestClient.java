/*
 * Builds the Retrofit client on first use and returns the same ApiInterface proxy after that; JSON
 * bodies are read and written with Gson.
 */
package com.belrolin.retrofit;

import com.belrolin.constant.AppConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client on AppConstant.BASE_URL.
 */
public final class RestClient {

    private static ApiInterface apiInterface;

    private RestClient() {
    }

    /**
     * synchronized keeps two first callers on different threads from building two clients.
     */
    public static synchronized ApiInterface getApiInterface() {
        if (apiInterface == null) {
            apiInterface = new Retrofit.Builder()
                    .baseUrl(AppConstant.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
        }
        return apiInterface;
    }
}
