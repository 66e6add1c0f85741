/*
 * Lazily created single handler that stores a use case's values, swaps its callback for one that
 * reposts results to the main looper, and runs the use case on a cached thread pool.
 */
package com.melvitra.support.domain;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs use cases off the main thread and hands their results to the caller's callback on the main
 * thread.
 */
public class UseCaseHandler {

    private static UseCaseHandler instance;

    /**
     * Starts a new thread when none is idle and reuses idle ones, so concurrent use cases do not
     * wait for each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UseCaseHandler getInstance() {
        if (instance == null) {
            instance = new UseCaseHandler();
        }
        return instance;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValues> Future<?> execute(
            final UseCase<T, R> useCase, T values, final UseCase.UseCaseCallback<R> callback) {
        useCase.setRequestValues(values);
        useCase.setUseCaseCallback(new UseCase.UseCaseCallback<R>() {
            @Override
            public void onSuccess(R response) {
                mainHandler.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onError(R response) {
                mainHandler.post(() -> callback.onError(response));
            }
        });
        // The returned Future lets the caller cancel the run or wait for it to end.
        return executor.submit(useCase::run);
    }
}
