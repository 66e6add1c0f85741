/*
 * Keeps request values and a callback in mutable fields; UseCaseHandler sets both before its
 * executor calls run, which hands the stored values to executeUseCase.
 */
package com.melvitra.support.domain;

/**
 * A use case: runs with its request values and answers its callback with response values.
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValues> {

    private Q requestValues;
    private UseCaseCallback<P> useCaseCallback;

    public void setRequestValues(Q requestValues) {
        this.requestValues = requestValues;
    }

    /**
     * Subclasses answer through this getter; under UseCaseHandler it returns a wrapper that posts
     * each result to the main thread.
     */
    public UseCaseCallback<P> getUseCaseCallback() {
        return useCaseCallback;
    }

    public void setUseCaseCallback(UseCaseCallback<P> useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    void run() {
        executeUseCase(requestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    public interface RequestValues {
    }

    public interface ResponseValues {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(R response);
    }
}
