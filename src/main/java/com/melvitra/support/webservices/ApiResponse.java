/*
 * Carries the status fields shared by every API reply, parsed by Gson, and is the base of
 * ApiListResponse. Its accessors replace missing values: the code and the type become 0, and
 * success holds only for a code of exactly 200.
 */
package com.melvitra.support.webservices;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.melvitra.support.webservices.v2.PlainResponse;

public class ApiResponse implements PlainResponse {
    @SerializedName(value = "statuscode", alternate = {"status"})
    @Since(1.0)
    @Expose
    private Integer statuscode;

    @SerializedName(value = "errormessage")
    @Since(1.0)
    @Expose
    private String errormessage;

    @SerializedName(value = "message")
    @Since(2.0)
    @Expose
    private String message;

    @SerializedName("response_type")
    @Since(1.0)
    @Expose
    private Integer type;

    public boolean success() {
        return code() == 200;
    }

    public int code() {
        return statuscode == null ? 0 : statuscode;
    }

    /**
     * Prefers the message field and falls back to errormessage when message is null or empty, e.g.
     * message "" with errormessage "Timeout" yields "Timeout".
     */
    public String message() {
        return TextUtils.isEmpty(message) ? errormessage : message;
    }

    public int type() {
        // A missing response type reads as 0.
        return type == null ? 0 : type;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "statuscode=" + statuscode +
                ", errormessage='" + errormessage + '\'' +
                ", type=" + type +
                '}';
    }
}
