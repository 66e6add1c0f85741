/*
 * Turns a Retrofit reply for a paged list into one ListLoadedCallback onList call. That call
 * passes a list Result and a ListResponseInfo with the status codes, the message and the paging
 * values limit, offset and overall size. In Melvitra mode, which is the default, onResponse and
 * onFailure go through consideredSuccessful, processSuccess and processFailure to the overridable
 * notifySuccess and notifyFailure. With the mode off, onCompletion handles every outcome and reads
 * failing replies' error bodies. Only successful replies carry paging data; every failure route in
 * this class reports 0 for limit, offset and overall size. A null listener silences every route.
 */
package com.melvitra.support.webservices.v2.data;

import com.google.gson.Gson;
import com.melvitra.support.webservices.ApiListResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.ListLoadedCallback;
import com.melvitra.support.webservices.v2.domain.Item;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListResponseCallback<ItemInterface extends Item, ApiModelType extends ApiModel>
        extends MelvitraResponseCallback
        implements Callback<ApiListResponse<ApiModelType>> {

    private final ListLoadedCallback<ItemInterface> listLoadedCallback;

    public ListResponseCallback(ListLoadedCallback<ItemInterface> listLoadedCallback) {
        this(true, listLoadedCallback);
    }


    public ListResponseCallback(final boolean useMelvitraStatusCode, ListLoadedCallback<ItemInterface> listLoadedCallback) {
        super(useMelvitraStatusCode);
        this.listLoadedCallback = listLoadedCallback;
    }

    @Override
    public final void onResponse(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response) {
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
    public final void onFailure(Call<ApiListResponse<ApiModelType>> call, Throwable t) {
        if (useMelvitraStatusCode()) {
            processFailure(call, null, t);
        } else {
            onCompletion(call, null, t);
        }
    }

    /**
     * Handling with the mode off: the HTTP status alone decides success, and paging values are
     * read from the body only on success.
     */
    private void onCompletion(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response, Throwable t) {
        if (listLoadedCallback != null) {
            // A missing response means the call failed before any reply arrived; both codes are -1
            // and all paging values 0.
            if (response == null) {
                listLoadedCallback.onList(new Result.Builder<ItemInterface>()
                                .withError(-1, t != null ? t.getMessage() : "")
                                .listResult().result(),
                        responseDetails(-1, -1, t != null ? t.getMessage() : "", 0, 0, 0));
            } else {
                if (response.isSuccessful() && response.body() != null) {
                    Result.Builder<ItemInterface> result = new Result.Builder<ItemInterface>()
                            .withList(response);
                    // Maps the body's limit, offset and overall size onto pageSize, pageIndex and
                    // overallSize; absent values arrive as 0, 0 and -1 from ApiListResponse's
                    // accessors.
                    ListLoadedCallback.ListResponseInfo responseInfo = responseDetails(response.code(),
                            response.body().code(),
                            response.body().message(),
                            response.body().limit(),
                            response.body().offset(),
                            response.body().size());

                    listLoadedCallback.onList(result.listResult().result(), responseInfo);
                } else {
                    // errorResponse stays null when there is no error body, which leaves an empty
                    // message and code 0.
                    ApiResponse errorResponse = null;
                    String errorMessage = "";
                    int melvitraStatusCode = 0;
                    try {
                        if (response.errorBody() != null) {
                            errorResponse = new Gson().fromJson(response.errorBody().charStream(), ApiResponse.class);
                        }
                        if (errorResponse != null) {
                            errorMessage = errorResponse.message();
                            melvitraStatusCode = errorResponse.code();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = "Unable to parse response body";

                        // Ensures the code is 0 whenever parsing the error body fails.
                        melvitraStatusCode = 0;
                    }
                    // The error result takes the HTTP code, e.g. 404, even when the error body
                    // supplied its own code, which appears only in the info.
                    listLoadedCallback.onList(new Result.Builder<ItemInterface>()
                                    .withError(response.code(), errorMessage)
                                    .listResult().result(),
                            responseDetails(response.code(), melvitraStatusCode, errorMessage, 0, 0, 0));
                }
            }
        }
    }

    /**
     * Overridable; any override must still reject a null body, because notifySuccess reads
     * response.body() without a check.
     */
    protected boolean consideredSuccessful(Response<ApiListResponse<ApiModelType>> response) {
        return (response.isSuccessful()
                && response.body() != null
                && consideredSuccessfulResponseCode(response.body().code()));
    }

    private void processSuccess(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response) {
        notifySuccess(listLoadedCallback, call, response);
    }

    private void processFailure(Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response, Throwable t) {
        int httpStatusCode = response != null ? response.code() : 0;
        // A null response, as from onFailure, gives codes 0 and an empty message; the throwable
        // goes to notifyFailure but is not read there.
        int melvitraStatusCode = response != null && response.body() != null ? response.body().code() : 0;
        // Message priority: the body's message, then the error body's text, then "No error".
        String errorMessage = response != null
                ? response.body() != null
                ? response.body().message()
                : response.errorBody() != null
                ? errorText(response.errorBody())
                : "No error"
                : "";

        notifyFailure(listLoadedCallback, httpStatusCode, melvitraStatusCode, errorMessage, call, response, t);
    }

    /**
     * Precondition: the body is non-null, as consideredSuccessful ensures before processSuccess
     * calls this.
     */
    protected void notifySuccess(ListLoadedCallback<ItemInterface> listLoadedCallback,
                                 Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response) {
        if (listLoadedCallback == null) return;

        Result.Builder result = new Result.Builder<ItemInterface>()
                .withList(response);
        ListLoadedCallback.ListResponseInfo responseInfo = responseDetails(response.code(),
                response.body().code(),
                response.body().message(),
                response.body().limit(),
                response.body().offset(),
                response.body().size());

        listLoadedCallback.onList(result.listResult().result(), responseInfo);
    }

    protected void notifyFailure(ListLoadedCallback<ItemInterface> listLoadedCallback,
                                 int httpStatusCode, int melvitraStatusCode, String errorMessage,
                                 Call<ApiListResponse<ApiModelType>> call, Response<ApiListResponse<ApiModelType>> response,
                                 Throwable t) {
        if (listLoadedCallback == null) return;
        // The Melvitra code wins when it is non-zero: HTTP 200 with body code 500 reports 500,
        // while HTTP 503 without a body reports 503.
        listLoadedCallback.onList(new Result.Builder<ItemInterface>()
                        .withError(melvitraStatusCode != 0 ? melvitraStatusCode : httpStatusCode, errorMessage)
                        .listResult().result(),
                responseDetails(httpStatusCode, melvitraStatusCode, errorMessage, 0, 0, 0));
    }

    /**
     * Builds a list result from the reply's items alone, using the same builder step as
     * notifySuccess, with no response info attached.
     */
    protected Result.ListResult<ItemInterface> getItemInterfaceListResult(Response<ApiListResponse<ApiModelType>> response) {
        return new Result.Builder<ItemInterface>()
                .withList(response)
                .listResult();
    }

    /**
     * Returns a fixed snapshot in which pageSize is the limit and pageIndex is the offset. As a
     * result, size() and limit() both give the limit, while overallSize() gives the server's
     * total.
     */
    protected ListLoadedCallback.ListResponseInfo responseDetails(final int httpStatusCode,
                                                                  final int melvitraStatusCode,
                                                                  final String errorMessage,
                                                                  final int pageSize, final int pageIndex,
                                                                  final int overallSize) {
        return new ListLoadedCallback.ListResponseInfo() {
            @Override
            public int size() {
                return pageSize;
            }

            @Override
            public int limit() {
                return pageSize;
            }

            @Override
            public int offset() {
                return pageIndex;
            }


            @Override
            public int pageIndex() {
                return pageIndex;
            }

            @Override
            public int pageSize() {
                return pageSize;
            }

            @Override
            public int overallSize() {
                return overallSize;
            }

            @Override
            public int httpStatusCode() {
                return httpStatusCode;
            }

            @Override
            public int melvitraStatusCode() {
                // With the mode off this mirrors the HTTP code; for example, a 404 reply whose
                // error body carried code 7 reports 404 here.
                return ListResponseCallback.this.useMelvitraStatusCode() ? melvitraStatusCode : httpStatusCode;
            }

            @Override
            public String errorMessage() {
                return errorMessage;
            }

            @Override
            public boolean isSuccessful() {
                // Melvitra mode needs both codes to be exactly 200; otherwise any HTTP code from
                // 200 to 299 counts, so 204 succeeds and 304 fails.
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
                    StringBuilder stringBuilder = new StringBuilder("ListResponse");
                    stringBuilder.append("\n -> http: ").append(httpStatusCode);
                    if (errorMessage != null) {
                        stringBuilder.append("\n -> message: ").append(errorMessage);
                    }
                    // Paging values of zero are left out; for example, offset 0, limit 20 and size
                    // 57 print only the limit and size lines.
                    if (pageIndex != 0)
                        stringBuilder.append("\n -> offset: ").append(pageIndex);
                    if (pageSize != 0)
                        stringBuilder.append("\n -> limit: ").append(pageSize);
                    if (overallSize != 0)
                        stringBuilder.append("\n -> size: ").append(overallSize);

                    return stringBuilder.toString();
                }
            }
        };
    }
}
