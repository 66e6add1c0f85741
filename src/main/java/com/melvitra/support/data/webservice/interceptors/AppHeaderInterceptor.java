/*
 * OkHttp interceptor that rebuilds each outgoing request with extra headers naming the app and
 * device: language, device id, client id, a fixed platform id and, when they could be read, the
 * app's version name and version code. All values but the language are read once in the
 * constructor and reused for every request.
 */
package com.melvitra.support.data.webservice.interceptors;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AppHeaderInterceptor implements Interceptor {

    private static final String PLATFORM_ID = "3";
    private static final String TAG = "AppHeaderInterceptor";

    /**
     * The device's ANDROID_ID setting, read once at construction.
     */
    private final String deviceId;
    private final String clientId;
    private final String appVersion;
    private final String appBuild;

    public AppHeaderInterceptor(Context context, String clientId) {
        deviceId = findDeviceId(context);
        this.clientId = clientId;
        this.appVersion = getVersionName(context);
        this.appBuild = getVersionCode(context);
    }

    @Override public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // The original request's headers are kept and the new ones are appended after them.
        Headers headers = addDefaultHeaders(original.headers());

        Request.Builder requestBuilder = original.newBuilder().headers(headers);

        return chain.proceed(requestBuilder.build());
    }

    private Headers addDefaultHeaders(final Headers headers) {
        final Headers.Builder headersBuilder = headers.newBuilder();
        // Headers.Builder.add appends, so a header of the same name already on the request keeps
        // its value and gains a second one. The language is read on each request, so a change of
        // the default locale shows in later calls.
        headersBuilder.add("Accept-Language", getContentLanguage());
        headersBuilder.add("melvitra-Unique-Device-Id", getDeviceId());
        headersBuilder.add("melvitra-Client-Id", getClientId());
        headersBuilder.add("melvitra-Platform-Id", getPlatformId());
        // Null when the package lookup failed; the header is then left out instead of being sent
        // empty.
        if (appVersion != null) {
            headersBuilder.add("melvitra-App-Version", appVersion);
        }
        if (appBuild != null) {
            headersBuilder.add("melvitra-App-Build", appBuild);
        }
        return headersBuilder.build();
    }

    private String getPlatformId() {
        return PLATFORM_ID;
    }

    private String getClientId() {
        return clientId;
    }

    private String getDeviceId() {
        return deviceId;
    }

    private String findDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getContentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private String getVersionCode(Context context) {
        try {
            // The integer version code is turned into text, for example 42 becomes "42"; any
            // failure of the lookup yields null.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ignored) {
        }
        return null;
    }

    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return null;
    }
}
