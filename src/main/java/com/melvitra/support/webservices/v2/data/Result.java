package com.melvitra.support.webservices.v2.data;

import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiListResponse;
import com.melvitra.support.webservices.v2.domain.Item;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * The item or items that a response callback hands its listener. The models that the envelopes
 * carry implement the listener's item type.
 */
public final class Result {

    private Result() {
        // prevent instances
    }

    public static final class SingleResult<T> {
        private final T result;

        private SingleResult(T result) {
            this.result = result;
        }

        public T result() {
            return result;
        }
    }

    public static final class ListResult<T> {
        private final List<T> result;

        private ListResult(List<T> result) {
            this.result = result;
        }

        public List<T> result() {
            return result;
        }
    }

    @SuppressWarnings("unchecked")
    public static final class Builder<T extends Item> {
        private T item;
        private List<T> list = Collections.emptyList();

        /**
         * Takes the model of a response with a body.
         */
        public Builder<T> withDetail(Response<? extends ApiDetailResponse<?>> response) {
            item = (T) response.body().detail();
            return this;
        }

        /**
         * Takes the models of a response with a body.
         */
        public Builder<T> withList(Response<? extends ApiListResponse<?>> response) {
            list = (List<T>) (List<?>) response.body().list();
            return this;
        }

        /**
         * An error result holds no item and an empty list; the code and message reach the
         * listener in the response info.
         */
        public Builder<T> withError(int errorCode, String errorMessage) {
            item = null;
            list = Collections.emptyList();
            return this;
        }

        public SingleResult<T> singleResult() {
            return new SingleResult<>(item);
        }

        public ListResult<T> listResult() {
            return new ListResult<>(list);
        }
    }
}
