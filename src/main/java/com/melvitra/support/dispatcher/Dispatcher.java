package com.melvitra.support.dispatcher;

import android.content.Context;

import java.util.List;

/**
 * Asks dispatch servers, the candidates, which server a client is to use, and looks up that
 * server's system info. dispatch blocks its caller until every answer is in, so call it off the
 * main thread; systemInfo returns at once and calls back when its answer is in.
 */
public interface Dispatcher {

    static Dispatcher create(Context context, Config config) {
        return new DispatcherImpl(context, config);
    }

    Dispatcher tryAllCandidates();

    Dispatcher findFastestCandidate();

    Dispatcher useWebserviceVersion2();

    Dispatcher debug();

    void dispatch(Callback callback);

    void systemInfo(String baseUrl, SystemInfoCallback systemInfoCallback);

    interface Config {
        Integer clientId();

        /**
         * Base URLs of the dispatch servers, in the order they are asked.
         */
        List<String> candidates();
    }

    interface Callback {
        /**
         * duration is the chosen candidate's dispatch and system round trips in milliseconds.
         */
        void onDispatchSuccess(String serverUrl, String title, String version, String build, long duration, List<Result> results);

        void onDispatchFailure(List<Result> results);
    }

    /**
     * The outcome of asking one candidate.
     */
    interface Result {
        String candidate();

        String dispatchedUrl();

        int errorCode();

        String reason();

        String title();

        String version();

        String build();

        long responseDuration();
    }

    interface SystemInfo {
        String title();

        String version();

        String build();
    }

    interface SystemInfoCallback {
        /**
         * systemInfo is null when the lookup failed.
         */
        void onSystemInfo(SystemInfo systemInfo);
    }
}
