/*
 * Builds a Retrofit proxy of VelratoEndpoints on an OkHttp client with a 10 MiB disk cache, fixed
 * timeouts and an interceptor that rewrites Cache-Control depending on connectivity. The two
 * constructors differ in how online requests are authenticated: one adds a fixed access_token
 * header, the other reads the stored login token and provider before each request. The context and
 * cache age are static fields, so the most recently constructed client sets the values that the
 * interceptors of every client read. Callers construct a client and then take the endpoints from
 * getVelratoEndpoints.
 */
package com.velrato.server.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrato.BuildConfig;
import com.velrato.app.AppController;
import com.velrato.server.VelratoEndpoints;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VelratoRestClient {
    private static final String BASE_URL = com.velrato.server.ServerUrls.BASE_URL;
    private VelratoEndpoints velratoEndpoints;
    /**
     * Static, so a later constructor call replaces the context used by isOnline in every existing
     * client.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Static and read at request time, so a later constructor also changes the max-age sent by
     * clients built earlier.
     */
    private static int cacheMaxAgeSeconds;

    /**
     * Uses a fixed 20-second cache age and sends earlyAccessToken as the access_token header on
     * online requests.
     */
    public VelratoRestClient(final Context context, final String earlyAccessToken) {

        mContext = context;
        cacheMaxAgeSeconds = 20;
        // Both constructors use the same folder under the app's files directory, so all clients
        // share one response cache.
        File myCacheFolder = new File(mContext.getFilesDir().getAbsolutePath(), "CacheFileLollipop");
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most the disk cache may hold before OkHttp
        // evicts entries.
        Cache lCacheFolder = new Cache(myCacheFolder, 10 * 1024 * 1024);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (isOnline()) {
                    // When online, a cached response counts as fresh for cacheMaxAgeSeconds. This
                    // constructor sets it to 20.
                    String lCacheControl = "public, max-age=" + cacheMaxAgeSeconds;
                    request = request.newBuilder().removeHeader("Pragma").header("Cache-Control", lCacheControl).build();
                    // The token is added only when online; offline requests are served from cache
                    // and go out without it.
                    request = request.newBuilder().addHeader("access_token", earlyAccessToken).build();
                } else {
                    // 60 * 60 * 24 * 7 = 604,800 seconds, so offline a cached response up to seven
                    // days past expiry is accepted; only-if-cached keeps the request off the
                    // network, and OkHttp answers 504 when nothing suitable is cached.
                    String lCacheControl = "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7;
                    request = request.newBuilder().removeHeader("Pragma").header("Cache-Control", lCacheControl).build();
                }
                return chain.proceed(request);
            }
        };

        // The instance built here is discarded; getRetrofit builds its own client from the same
        // builder. Application interceptors run in the order added, and the session interceptor,
        // being a network interceptor, runs only for requests that reach the network.
        httpClient.addInterceptor(httpLoggingInterceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new SessionRequestInterceptor())
                .addInterceptor(cacheInterceptor)
                .cache(lCacheFolder).build();

        velratoEndpoints = getRetrofit(httpClient).create(VelratoEndpoints.class);
    }

    /**
     * Uses the caller's cache age and authenticates each online request from the stored login
     * preferences.
     */
    public VelratoRestClient(final Context context, int maxAgeSeconds) {
        mContext = context;
        cacheMaxAgeSeconds = maxAgeSeconds;
        File myCacheFolder = new File(mContext.getFilesDir().getAbsolutePath(), "CacheFileLollipop");
        Cache lCacheFolder = new Cache(myCacheFolder, 10 * 1024 * 1024);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (isOnline()) {
                    // Read on every request, so a token saved after login applies without
                    // rebuilding the client; if nothing is stored, the empty default is sent in
                    // all four headers.
                    String token = AppController.getStringPreference
                            ("login_user_access_token", "");
                    String bearerToken = "Bearer " + token;
                    String mAuthProvider = AppController.getStringPreference
                            ("provider_name", "");
                    String cacheControl = "public, max-age=" + cacheMaxAgeSeconds;
                    request = request.newBuilder().removeHeader("Pragma").header("Cache-Control",
                            cacheControl).build();
                    // addHeader appends, so a header of the same name already on the request is
                    // kept alongside this one.
                    request = request.newBuilder().addHeader("Authorization", bearerToken).build();
                    request = request.newBuilder().addHeader("token", token).build();
                    request = request.newBuilder().addHeader("authenticationToken", token).build();
                    request = request.newBuilder().addHeader("authProvider", mAuthProvider).build();
                } else {
                    String cacheControl = "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7;
                    request = request.newBuilder().removeHeader("Pragma").header("Cache-Control",
                            cacheControl).build();
                }
                return chain.proceed(request);
            }
        };
        // Only for debug builds: accepts any host name
        if (BuildConfig.BUILD_TYPE.equals("debug")) {
            httpClient.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        }

        // Same chain as the other constructor, plus the debug-only host name rule set above.
        httpClient.addInterceptor(httpLoggingInterceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new SessionRequestInterceptor())
                .addInterceptor(cacheInterceptor)
                .cache(lCacheFolder).build();

        velratoEndpoints = getRetrofit(httpClient).create(VelratoEndpoints.class);

    }


    /**
     * Retrofit resolves endpoint paths against BASE_URL and converts bodies with Gson; the build
     * call here creates the OkHttpClient actually used.
     */
    private static Retrofit getRetrofit(OkHttpClient.Builder httpClient) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * A network that is still connecting counts as online; requireNonNull throws
     * NullPointerException if the system returns no ConnectivityManager.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = Objects.requireNonNull(cm).getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns the proxy created in the constructor, set by both constructors.
     */
    public VelratoEndpoints getVelratoEndpoints() {
        return velratoEndpoints;
    }

}
