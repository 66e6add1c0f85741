package com.melvitra.support.webservices;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope carrying one model.
 */
public class ApiDetailResponse<T extends ApiModel> extends ApiResponse {
    /**
     * Gson fills this from "detailresponse" or, in V2 envelopes, "detail"; detail() returns it,
     * null when neither key is present.
     */
    @SerializedName(value = "detailresponse", alternate = {"detail"})
    @Expose
    private T detailresponse;

    public T detail() {
        return detailresponse;
    }
}
