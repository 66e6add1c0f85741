package com.melvitra.support.webservices.v2.data;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Base of the Retrofit response callbacks. In status-code mode a response succeeds when its HTTP
 * call did and the envelope's status code is considered successful; in plain HTTP mode the HTTP
 * status alone decides.
 */
public abstract class MelvitraResponseCallback {

    private final boolean useMelvitraStatusCode;

    protected MelvitraResponseCallback(boolean useMelvitraStatusCode) {
        this.useMelvitraStatusCode = useMelvitraStatusCode;
    }

    protected boolean useMelvitraStatusCode() {
        return useMelvitraStatusCode;
    }

    /**
     * The envelope status codes that count as success in status-code mode: 200.
     */
    protected boolean consideredSuccessfulResponseCode(int code) {
        return code == 200;
    }

    /**
     * The text of an error body, as the server sent it.
     */
    protected static String errorText(ResponseBody errorBody) {
        try {
            return errorBody.string();
        } catch (IOException e) {
            return e.getMessage();
        }
    }
}
