/*
 * Turns a Retrofit reply that carries only status fields into one PlainLoadedCallback onLoaded
 * call with a PlainResponseInfo of HTTP code, Melvitra code and message. In Melvitra mode, which
 * is the default, onResponse uses consideredSuccessful to choose between notifySuccess and
 * notifyFailure. With the mode off, it reads the body or the parsed error body inline. onFailure
 * takes the notifyFailure route in both modes. Unlike the list and detail callbacks, no route
 * checks the listener for null, so one must be supplied.
 */
package com.melvitra.support.webservices.v2.data;

import com.google.gson.Gson;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.PlainLoadedCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlainResponseCallback
        extends MelvitraResponseCallback
        implements Callback<ApiResponse> {

    private final PlainLoadedCallback plainLoadedCallback;

    public PlainResponseCallback(PlainLoadedCallback plainLoadedCallback) {
        this(true, plainLoadedCallback);
    }

    public PlainResponseCallback(final boolean useMelvitraStatusCode, PlainLoadedCallback plainLoadedCallback) {
        super(useMelvitraStatusCode);
        this.plainLoadedCallback = plainLoadedCallback;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (useMelvitraStatusCode()) {
            if (consideredSuccessful(response)) {
                processSuccess(call, response);
            } else {
                processFailure(call, response, null);
            }
        } else {
            // With the mode off, this reports whatever codes it finds and leaves the verdict to
            // the info's isSuccessful.
            int httpStatusCode = response.code();

            if (response.isSuccessful()) {
                ApiResponse successResponse = null;
                int melvitraStatusCode = 0;
                String errorMessage = "";
                try {
                    successResponse = response.body();
                    if (successResponse != null) {
                        errorMessage = successResponse.message();
                        melvitraStatusCode = successResponse.code();
                    }
                } catch (Exception e) {
                    errorMessage = "Unable to parse response body " + e.getMessage();
                }
                plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
            } else {
                ApiResponse errorResponse = null;
                String errorMessage = "";
                // Starts at -1 rather than 0, so a failing reply without a readable error body
                // makes status() report -1.
                int melvitraStatusCode = -1;
                try {
                    if (response.errorBody() != null) {
                        errorResponse = new Gson().fromJson(response.errorBody().charStream(), ApiResponse.class);
                    }
                    if (errorResponse != null) {
                        errorMessage = errorResponse.message();
                        melvitraStatusCode = errorResponse.code();
                    }
                } catch (Exception e) {
                    errorMessage = "Unable to parse response body " + e.getMessage();
                }
                plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        // Runs in both modes; with no response, notifyFailure reports HTTP -1 and the throwable's
        // message.
        processFailure(call, null, t);
    }

    /**
     * In Melvitra mode the body must exist and its code must pass
     * consideredSuccessfulResponseCode; otherwise HTTP success alone counts.
     */
    protected boolean consideredSuccessful(Response<ApiResponse> response) {
        if (useMelvitraStatusCode()) {
            return (response.isSuccessful()
                    && response.body() != null
                    && consideredSuccessfulResponseCode(response.body().code()));
        } else {
            return response.isSuccessful();
        }
    }

    private void processSuccess(Call<ApiResponse> call, Response<ApiResponse> response) {
        notifySuccess(plainLoadedCallback, response);
    }

    private void processFailure(Call<ApiResponse> call, Response<ApiResponse> response, Throwable t) {
        notifyFailure(plainLoadedCallback, response, t);
    }

    /**
     * Tolerates a null response or body: the codes fall back to HTTP -1 and Melvitra 0, with an
     * empty message.
     */
    protected void notifySuccess(PlainLoadedCallback plainLoadedCallback, Response<ApiResponse> response) {
        ApiResponse apiStatusResponse = null;
        int httpStatusCode = -1;
        if (response != null) {
            apiStatusResponse = response.body();
            httpStatusCode = response.code();
        }

        int melvitraStatusCode = 0;
        String errorMessage = "";
        if (apiStatusResponse != null) {
            melvitraStatusCode = apiStatusResponse.code();
            errorMessage = apiStatusResponse.message();
        }

        plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
    }

    /**
     * The message comes from the body when there is one, else from the throwable; the error body
     * is not read. So HTTP 500 without a body in Melvitra mode yields codes 500 and 0 and an empty
     * message.
     */
    protected void notifyFailure(PlainLoadedCallback plainLoadedCallback, Response<ApiResponse> response, Throwable t) {
        int httpStatusCode = -1;
        ApiResponse apiStatusResponse = null;
        if (response != null) {
            httpStatusCode = response.code();
            apiStatusResponse = response.body();
        }

        String throwableMessage = t != null ? t.getMessage() : "";
        int melvitraStatusCode = 0;
        String errorMessage = "";
        if (apiStatusResponse != null) {
            melvitraStatusCode = apiStatusResponse.code();
            errorMessage = apiStatusResponse.message();
        } else {
            errorMessage = throwableMessage;
        }

        plainLoadedCallback.onLoaded(createResponseInfo(httpStatusCode, melvitraStatusCode, errorMessage));
    }

    private PlainLoadedCallback.PlainResponseInfo createResponseInfo(final int httpStatusCode, final int melvitraStatusCode, final String errorMessage) {
        return new PlainLoadedCallback.PlainResponseInfo() {
            @Override
            public int httpStatusCode() {
                return httpStatusCode;
            }

            @Override
            public int melvitraStatusCode() {
                // With the mode off this mirrors the HTTP code, while status() below always
                // returns the server's own code.
                return useMelvitraStatusCode() ? melvitraStatusCode : httpStatusCode;
            }

            public Integer status() {
                return melvitraStatusCode;
            }

            @Override
            public String errorMessage() {
                // A null message, e.g. from a throwable without one, reads as an empty string
                // here, while toString prints the raw value.
                return errorMessage == null ? "" : errorMessage;
            }

            @Override
            public boolean isSuccessful() {
                // Melvitra mode needs both codes to be exactly 200, so HTTP 200 with Melvitra code
                // 0 fails; with the mode off, any HTTP code from 200 to 299 counts.
                if (useMelvitraStatusCode()) {
                    return httpStatusCode == 200 && melvitraStatusCode == 200;
                } else {
                    return httpStatusCode < 300 && httpStatusCode >= 200;
                }
            }

            @Override
            public boolean failed() {
                return !isSuccessful();
            }

            @Override
            public String toString() {
                if (useMelvitraStatusCode()) {
                    return "Response meta information" +
                            "\n -> http " + httpStatusCode +
                            "\n -> melvitra " + melvitraStatusCode +
                            "\n -> message " + errorMessage;
                } else {
                    StringBuilder stringBuilder = new StringBuilder("StatusResponse");
                    stringBuilder.append("\n -> http: ").append(httpStatusCode);
                    if (errorMessage != null) {
                        stringBuilder.append("\n -> message: ").append(errorMessage);
                    }
                    return stringBuilder.toString();
                }
            }
        };
    }
}
