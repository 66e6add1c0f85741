package com.melvitra.support.data.webservice.interceptors;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that inserts in every web-service request authentication data according to some requirements.
 * <ul>
 * <li> If user is not logged does not pass any value. </li>
 * </ul>
 */
public final class UserHeaderInterceptor implements Interceptor {

    private static final String TAG = "UserHeaderInterceptor";

    private final AuthenticationCallback authenticationCallback;

    /**
     * These hold the values fetched by the latest isLoggedIn call and are overwritten on every
     * request.
     */
    private String accessId;
    private String accessToken;

    private boolean showWarningForUnsafeNonAscii = true;
    private boolean allowUnsafeNonAsciiCharacters = false;

    public UserHeaderInterceptor(final AuthenticationCallback authenticationCallback) {
        this.authenticationCallback = authenticationCallback;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        // This error is logged on every request until disableWarningForUnsafeNonAscii is called,
        // with either argument.
        if (showWarningForUnsafeNonAscii) {
            Log.e(TAG, "To disable this warning use disableWarningForUnsafeNonAscii(allowUnsafeNonAsciiCharacters) and read about the side-effects!");
        }

        Request original = chain.request();

        Headers headers = addDefaultHeaders(original.headers());

        Request.Builder requestBuilder = original.newBuilder().headers(headers);

        return chain.proceed(requestBuilder.build());
    }

    // synchronized: id and token are checked and used in one go, whatever other requests do
    private synchronized Headers addDefaultHeaders(final Headers headers) {
        final Headers.Builder headersBuilder = headers.newBuilder();

        // Both headers are added only when id and token are both non-empty. Otherwise the request
        // is still sent, just without credentials.
        if (isLoggedIn()) {
            if (allowUnsafeNonAsciiCharacters) {
                // addUnsafeNonAscii skips OkHttp's character check on values. add would throw
                // IllegalArgumentException for a value containing non-ASCII characters.
                headersBuilder.addUnsafeNonAscii("melvitra-Access-Id", accessId);
                headersBuilder.addUnsafeNonAscii("melvitra-Access-Token", accessToken);
                Log.w(TAG, "[addDefaultHeaders] Possible use of unsafe characters in header.");
            } else {
                headersBuilder.add("melvitra-Access-Id", accessId);
                headersBuilder.add("melvitra-Access-Token", accessToken);
            }
        } else {
            Log.w(TAG, "[addDefaultHeaders] user not logged in, skipping header fields.");
        }
        return headersBuilder.build();
    }

    /**
     * Checks if user is logged by verifying/checking if access id and access token is available.
     *
     * @return true if user is logged in, false otherwise.
     */
    private boolean isLoggedIn() {

        // The callback is queried on every request, so a login or logout takes effect on the next
        // call. An exception from either method counts as logged out.
        try {
            accessId = authenticationCallback.accessId();
        } catch (Exception e) {
            Log.w(TAG, "[isLoggedIn] error in accessId()", e);
            accessId = null;
            return false;
        }

        try {
            accessToken = authenticationCallback.accessToken();
        } catch (Exception e) {
            Log.w(TAG, "[isLoggedIn] error in accessToken()", e);
            accessToken = null;
            return false;
        }

        // TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(accessId) && !TextUtils.isEmpty(accessToken);
    }

    /**
     * Disable warning for unsafe use of <code>addUnsafeNonAscii(String, String)</code>, and decide if use <code>add(String, String)</code> or <code>addUnsafeNonAscii(String, String)</code>
     *
     * @param allowUnsafeNonAsciiCharacters <code>true</code> if allow unsafe character
     */
    public final void disableWarningForUnsafeNonAscii(boolean allowUnsafeNonAsciiCharacters) {
        // Any call, with true or false, silences the per-request error log.
        showWarningForUnsafeNonAscii = false;
        this.allowUnsafeNonAsciiCharacters = allowUnsafeNonAsciiCharacters;
    }

    public interface AuthenticationCallback {
        String accessId();

        String accessToken();
    }
}
