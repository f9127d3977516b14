// Stand-in for the video SDK's Retrofit helper (foundation library, not served here): builds
// Retrofit clients (Gson, RxJava2) on OkHttp. When the System property vendor.baseUrl is set, requests
// to the vendor hosts (*.vendor.example, *.videohost.example) go to that address instead, same path and query.
package com.easefun.polyv.foundationsdk.net;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PolyvRetrofitHelper {
    public static <T> T createApi(Class<T> api, String baseUrl) {
        return createApi(api, baseUrl, builder().build());
    }

    public static <T> T createApi(Class<T> api, String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(api);
    }

    public static OkHttpClient userAgentOkHttpClient(final String userAgent) {
        return builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("User-Agent", userAgent).build())).build();
    }

    // No caller listens to upload progress, so the listener is not fed.
    public static OkHttpClient progressOkhttpClient(RequestBody file, PolyvRfProgressListener listener) {
        return builder().build();
    }

    private static OkHttpClient.Builder builder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final String base = System.getProperty("vendor.baseUrl");
        if (base != null) {
            final HttpUrl to = HttpUrl.get(base);
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                String host = request.url().host();
                if (host.endsWith(".vendor.example") || host.endsWith(".videohost.example")) {
                    HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            });
        }
        return builder;
    }
}
