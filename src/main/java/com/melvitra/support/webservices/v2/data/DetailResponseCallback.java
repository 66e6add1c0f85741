/*
 * Adapts a Retrofit callback for a single-item request into a DetailLoadedCallback onItem call.
 * That call hands over a Result built with Result.Builder together with a DetailResponseInfo
 * holding the HTTP code, the Melvitra code and the message. A flag fixed at construction picks one
 * of two routes. In Melvitra mode, onResponse and onFailure go through consideredSuccessful,
 * processSuccess and processFailure to the overridable notifySuccess and notifyFailure. With the
 * mode off, both go to onCompletion, which also parses a failing reply's error body. Each route in
 * this class ends in one onItem call, unless the listener is null.
 */
package com.melvitra.support.webservices.v2.data;

import com.google.gson.Gson;
import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.DetailLoadedCallback;
import com.melvitra.support.webservices.v2.domain.Item;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailResponseCallback<ItemInterface extends Item, ApiModelType extends ApiModel>
        extends MelvitraResponseCallback
        implements Callback<ApiDetailResponse<ApiModelType>> {

    /**
     * Listener that receives the outcome; it may be null, in which case every route returns
     * without notifying.
     */
    private final DetailLoadedCallback<ItemInterface> detailLoadedCallback;

    /**
     * Defaults to Melvitra mode off, whereas the list and plain callbacks default to Melvitra mode
     * on.
     */
    public DetailResponseCallback(DetailLoadedCallback<ItemInterface> detailLoadedCallback) {
        this(false, detailLoadedCallback);
    }

    public DetailResponseCallback(final boolean useMelvitraStatusCode,
                                  DetailLoadedCallback<ItemInterface> detailLoadedCallback) {
        super(useMelvitraStatusCode);
        this.detailLoadedCallback = detailLoadedCallback;
    }

    @Override
    public void onResponse(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response) {
        // In Melvitra mode a reply counts as a success only when the HTTP call succeeded, the body
        // parsed and its code passes consideredSuccessfulResponseCode. For example, HTTP 200 with
        // a body code that check rejects goes to processFailure.
        if (useMelvitraStatusCode()) {
            if (consideredSuccessful(response)) {
                processSuccess(call, response);
            } else {
                processFailure(call, response, null);
            }
        } else {
            onCompletion(call, response, null);
        }
    }

    @Override
    public void onFailure(Call<ApiDetailResponse<ApiModelType>> call, Throwable t) {
        // Transport or conversion failures carry no response, so each route receives null and
        // builds its codes from defaults.
        if (useMelvitraStatusCode()) {
            processFailure(call, null, t);
        } else {
            onCompletion(call, null, t);
        }
    }

    /**
     * Handling with the mode off: the HTTP status alone decides success, and a failing reply's
     * error body is parsed as an ApiResponse to recover the server's message and code.
     */
    private void onCompletion(Call<ApiDetailResponse<ApiModelType>> call,
                              Response<ApiDetailResponse<ApiModelType>> response,
                              Throwable t) {
        if (detailLoadedCallback != null) {
            // No response means the call itself failed; both codes are reported as -1, and the
            // error is the throwable's message or an empty string.
            if (response == null) {
                detailLoadedCallback.onItem(new Result.Builder<ItemInterface>()
                                .withError(-1, t != null ? t.getMessage() : "")
                                .singleResult().result(),
                        responseDetails(-1, -1, t != null ? t.getMessage() : ""));
            } else {
                // A successful status with a parsed body yields a detail result, and its info
                // carries the HTTP code plus the body's own code and message.
                if (response.isSuccessful() && response.body() != null) {
                    Result.Builder<ItemInterface> result = new Result.Builder<ItemInterface>()
                            .withDetail(response);
                    DetailLoadedCallback.DetailResponseInfo responseInfo = responseDetails(response.code(),
                            response.body().code(),
                            response.body().message());

                    detailLoadedCallback.onItem(result.singleResult().result(), responseInfo);
                } else {
                    // Keeps the HTTP code with an empty message and Melvitra code 0 when there is
                    // no error body or it parses to null; a 2xx reply with a null body also lands
                    // here.
                    int httpStatusCode = response.code();
                    String errorMessage = "";
                    int melvitraStatusCode = 0;
                    try {
                        if (response.errorBody() != null) {
                            ApiResponse apiResponse = new Gson().fromJson(response.errorBody().charStream(), ApiResponse.class);
                            if (apiResponse != null) {
                                errorMessage = apiResponse.message();
                                melvitraStatusCode = apiResponse.code();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error keeps the HTTP code but replaces the message, so the
                        // listener still gets one error result.
                        e.printStackTrace();
                        errorMessage = "Unable to parse response body";
                    }

                    // The result's error code here is the HTTP code, unlike notifyFailure, which
                    // prefers a non-zero Melvitra code.
                    detailLoadedCallback.onItem(new Result.Builder<ItemInterface>()
                                    .withError(httpStatusCode, errorMessage)
                                    .singleResult().result(),
                            responseDetails(httpStatusCode, melvitraStatusCode, errorMessage));
                }
            }
        }
    }

    /**
     * Overridable; any override must still reject a null body, because notifySuccess reads
     * response.body() without a check.
     */
    protected boolean consideredSuccessful(Response<ApiDetailResponse<ApiModelType>> response) {
        return (response.isSuccessful()
                && response.body() != null
                && consideredSuccessfulResponseCode(response.body().code()));
    }

    private void processSuccess(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response) {
        notifySuccess(detailLoadedCallback, call, response);
    }

    private void processFailure(Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response, Throwable t) {
        // With a null response, as from onFailure, both codes are 0 and the message is empty; the
        // throwable is passed on but not read by notifyFailure in this class.
        int httpStatusCode = response != null ? response.code() : 0;
        int melvitraStatusCode = response != null && response.body() != null ? response.body().code() : 0;
        // Message priority: the body's message, then the error body's text, then "No error".
        String errorMessage = response != null
                ? response.body() != null
                ? response.body().message()
                : response.errorBody() != null
                ? errorText(response.errorBody())
                : "No error"
                : "";

        notifyFailure(detailLoadedCallback, httpStatusCode, melvitraStatusCode, errorMessage, call, response, t);
    }

    /**
     * Precondition: the response has a non-null body, as consideredSuccessful ensures before
     * processSuccess calls this.
     */
    protected void notifySuccess(DetailLoadedCallback<ItemInterface> detailLoadedCallback, Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response) {
        if (detailLoadedCallback == null) return;

        Result.Builder<ItemInterface> result = new Result.Builder<ItemInterface>()
                .withDetail(response);
        DetailLoadedCallback.DetailResponseInfo responseInfo = responseDetails(response.code(),
                response.body().code(),
                response.body().message());

        detailLoadedCallback.onItem(result.singleResult().result(), responseInfo);
    }


    protected void notifyFailure(DetailLoadedCallback<ItemInterface> detailLoadedCallback, int httpStatusCode, int melvitraStatusCode, String errorMessage, Call<ApiDetailResponse<ApiModelType>> call, Response<ApiDetailResponse<ApiModelType>> response, Throwable t) {
        if (detailLoadedCallback == null) return;

        // The error code prefers the Melvitra code when it is non-zero: HTTP 200 with body code
        // 404 gives 404, while HTTP 500 with no body gives 500.
        detailLoadedCallback.onItem(new Result.Builder<ItemInterface>()
                        .withError(melvitraStatusCode != 0 ? melvitraStatusCode : httpStatusCode, errorMessage)
                        .singleResult().result(),
                responseDetails(httpStatusCode, melvitraStatusCode, errorMessage));
    }

    private DetailLoadedCallback.DetailResponseInfo responseDetails(final int httpStatusCode, final int melvitraStatusCode, final String errorMessage) {
        // Captures the three values in a fixed snapshot; its success check and its text both
        // depend on the callback's mode.
        return new DetailLoadedCallback.DetailResponseInfo() {
            @Override
            public int httpStatusCode() {
                return httpStatusCode;
            }

            @Override
            public int melvitraStatusCode() {
                return melvitraStatusCode;
            }

            @Override
            public String errorMessage() {
                return errorMessage;
            }

            @Override
            public boolean isSuccessful() {
                // Melvitra mode needs both codes to be exactly 200, so HTTP 200 with code 201
                // fails; with the mode off, any HTTP code from 200 to 299 counts, e.g. 204.
                if (DetailResponseCallback.this.useMelvitraStatusCode()) {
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
                if (DetailResponseCallback.this.useMelvitraStatusCode()) {
                    // In Melvitra mode this falls back to Object's default text of class name and
                    // hash code.
                    return super.toString();
                } else {
                    StringBuilder stringBuilder = new StringBuilder("DetailResponse");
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
