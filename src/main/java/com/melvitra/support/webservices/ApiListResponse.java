/*
 * Holds a paged list reply parsed by Gson: the item array, the overall size, and the limit and
 * offset paging values, on top of the status fields inherited from ApiResponse. The accessors turn
 * missing values into defaults, so callers such as the list callback can read them without null
 * checks.
 */
package com.melvitra.support.webservices;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.melvitra.support.webservices.v2.ListResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ApiListResponse<T extends ApiModel>
        extends ApiResponse
        implements ListResponse<T> {
    @SerializedName(value = "listresponse", alternate = {"list"})
    @Expose
    private T[] listresponse;

    @SerializedName(value = "overallsize")
    @Expose
    private Integer size = -1;

    @SerializedName(value = "limit")
    @Since(2.1)
    private Integer limit = 0;

    @SerializedName(value = "offset")
    @Since(2.1)
    private Integer offset = 0;

    @Override
    public final List<T> list() {
        // Wraps the array without copying, so the returned list has a fixed size; a missing array
        // yields an empty list instead.
        return listresponse == null ? Collections.EMPTY_LIST : Arrays.asList(listresponse);
    }

    @Override
    public int size() {
        // A null overall size reads as -1, while limit and offset below read as 0.
        return size == null ? -1 : size;
    }

    @Override
    public int limit() {
        return limit == null ? 0 : limit;
    }

    @Override
    public int offset() {
        return offset == null ? 0 : offset;
    }

    @Override
    public String toString() {
        return "ApiListResponse{" +
                "type=" + type() +
                ", statuscode=" + code() +
                ", listresponse=" + list() +
                ", size=" + size +
                '}';
    }

    void testList(List<T> testList) {
        listresponse = (T[]) testList.toArray(new ApiModel[0]);
    }

    void testNullValues() {
        this.limit = null;
        this.offset = null;
    }

    void testZeroValues() {
        this.limit = 0;
        this.offset = 0;
    }
}
