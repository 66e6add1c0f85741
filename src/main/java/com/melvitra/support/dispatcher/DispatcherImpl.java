/*
 * Picks a working server from a list of candidate base URLs. dispatch walks the candidates one at
 * a time, starting an asynchronous webservice request for each and sleeping until its callback
 * clears queryRunning. The callbacks record an InternalResult per candidate in internalResults and
 * set foundResult on success. After the loop, processResult ranks the stored results and reports
 * either the chosen server or a failure listing every candidate's outcome. The builder-style flags
 * must be set before dispatch, and the webservice version is fixed when the webservice is first
 * created.
 */
package com.melvitra.support.dispatcher;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class DispatcherImpl implements Dispatcher {
	private static final String TAG = "DispatcherImpl";

    private final Context context;
    private final Config config;
    private DispatchWebservice dispatchWebservice;
    /**
     * Copied from the config once at construction; its order decides the order of requests.
     */
    private final List<String> candidates = new LinkedList<>();
    /**
     * Keyed by candidate URL, so a repeated candidate keeps only its last outcome, and results are
     * iterated in sorted key order rather than request order.
     */
    private final Map<String, InternalResult> internalResults = new TreeMap<>();
    // set by the webservice callbacks on another thread than the one dispatch waits on
    private volatile boolean foundResult = false;
    /**
     * True from the moment a request starts until its callback finishes; dispatch polls it so
     * requests run one after another.
     */
    private volatile boolean queryRunning = false;
    private boolean tryAllCandidates = false;
    private boolean findFastestCandidate = false;
    private boolean useWebserviceVersion2 = false;


    DispatcherImpl(Context context, Config config) {
        this.context = context;
        this.config = config;
        if (config.candidates() != null && !config.candidates().isEmpty()) {
            candidates.addAll(config.candidates());
        }
    }

    @Override
    public Dispatcher tryAllCandidates() {
        this.tryAllCandidates = true;
        return this;
    }

    /**
     * Ranking by speed needs every candidate's timing, so this also turns on tryAllCandidates.
     */
    @Override
    public Dispatcher findFastestCandidate() {
        this.tryAllCandidates = true;
        this.findFastestCandidate = true;
        return this;
    }

    @Override
    public Dispatcher useWebserviceVersion2() {
        this.useWebserviceVersion2 = true;
        return this;
    }

    @Override
    public Dispatcher debug() {
        // Sets a shared static flag, so debug logging turns on for every dispatcher and webservice
        // instance.
        DebugMode.enabled = true;
        return this;
    }

    @Override
    public void dispatch(Callback callback) {
        // Polls every 200 ms until the callback runs. Retrofit delivers callbacks on the Android
        // main thread by default, so calling this from the main thread would wait forever.
        // A second dispatch starts afresh.
        foundResult = false;
        internalResults.clear();
        for (String candidate : candidates) {
            // Checked before each request, so by default the loop stops right after the first
            // candidate that succeeds; with tryAllCandidates every candidate is queried.
            if (foundResult && !tryAllCandidates) {
                break;
            }
            dispatch(candidate);
            // When the webservice answers without going to the network, for example while offline,
            // the callback has already cleared the flag and this loop does not sleep.
            while (queryRunning) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    // nothing to do here
                }
            }
        }
        // Runs once after all requests are done; with an empty candidate list it reports failure
        // with an empty results list.
        processResult(callback);
    }

    @Override
    public void systemInfo(String baseUrl, SystemInfoCallback systemInfoCallback) {
        // Errors of any kind reach the caller as a null SystemInfo, without the error code or
        // reason.
        dispatchWebservice().system(baseUrl, new DispatchWebservice.SystemCallback() {
            @Override
            public void onSystemSuccess(final System system, long duration) {
                systemInfoCallback.onSystemInfo(new SystemInfo() {
                    @Override
                    public String title() {
                        return system.title();
                    }
                    @Override
                    public String version() {
                        return system.version();
                    }
                    @Override
                    public String build() {
                        return system.build();
                    }
                    @Override
                    public String toString() {
                        // Title "X", version "2" and build "7" give "X, version 2, build 7".
                        return title() + ", version " + version() + ", build " + build();
                    }
                });
            }

            @Override
            public void onSystemError(int errorCode, String reason) {
                systemInfoCallback.onSystemInfo(null);
            }
        });
    }

    private void processResult(Callback callback) {

        if (DebugMode.enabled) {
            Log.v(TAG, "[dispatch] InternalResult found a working result " + foundResult);
        }

        ArrayList<Result> results = new ArrayList<>();
        // Also fills results with one entry per stored candidate, in key order, whatever its
        // outcome.
        InternalResult recommendedResult = findRecommendedResultUrl(internalResults.values(), results, findFastestCandidate);
        // Failure also covers a success whose dispatch carries no server URL; results is passed
        // either way.
        if (!foundResult || recommendedResult == null || recommendedResult.dispatch == null || recommendedResult.dispatch.serverUrl() == null) {
            callback.onDispatchFailure(results);
        } else {
            // system is null when the system lookup failed after a successful dispatch, so title,
            // version and build may be null here.
            callback.onDispatchSuccess(
                    recommendedResult.dispatch.serverUrl(),
                    recommendedResult.system == null ? null : recommendedResult.system.title(),
                    recommendedResult.system == null ? null : recommendedResult.system.version(),
                    recommendedResult.system == null ? null : recommendedResult.system.build(),
                    recommendedResult.check.duration(),
                    results
            );
        }
    }

    /**
     * The first successful entry in iteration order is taken; with useFastResponse a later success
     * replaces it only if its duration is strictly smaller. Example: successes with durations 300,
     * 150, 150 pick the second; without useFastResponse the first wins.
     */
    private static InternalResult findRecommendedResultUrl(Collection<InternalResult> internalResults, List<Result> results, boolean useFastResponse) {
        InternalResult recommendedResult = null;
        for (InternalResult ir : internalResults) {

            if (DebugMode.enabled) {
                Log.v("DispatcherImpl", "[findRecommendedResultUrl] checking " + ir.baseUrl);
            }

            if (ir.success) {
                if (recommendedResult == null) {
                    if (DebugMode.enabled) {
                        Log.d("DispatcherImpl", "[findRecommendedResultUrl] will use " + ir.dispatch.serverUrl() + " (first response)");
                    }
                    recommendedResult = ir;
                } else {
                    if (useFastResponse && recommendedResult.check.duration() > ir.check.duration()) {
                        if (DebugMode.enabled) {
                            Log.d("DispatcherImpl", "[findRecommendedResultUrl] will use " + ir.dispatch.serverUrl() + " (faster response)");
                        }
                        recommendedResult = ir;
                    }
                }
            } else {
                if (DebugMode.enabled) {
                    Log.v("DispatcherImpl", "[findRecommendedResultUrl] " + ir.baseUrl + " was not a success.");
                }
            }

            // Added for every entry, not only successes, so callers see each candidate's outcome.
            results.add(convertToExternalFormat(ir));

        }
        return recommendedResult;
    }

    /**
     * Reads the entry's fields on each call; missing system info reads as "-" and a missing
     * dispatch gives a null URL.
     */
    private static Result convertToExternalFormat(final InternalResult internal) {
        return new Result() {
            @Override
            public String candidate() {
                return internal.baseUrl;
            }

            @Override
            public String dispatchedUrl() {
                return internal.dispatch == null ? null : internal.dispatch.serverUrl();
            }

            @Override
            public int errorCode() {
                return internal.errorCode;
            }

            @Override
            public String reason() {
                return internal.reason;
            }

            @Override
            public String title() {
                return internal.system == null ? "-" : internal.system.title();
            }

            @Override
            public String version() {
                return internal.system == null ? "-" : internal.system.version();
            }

            @Override
            public String build() {
                return internal.system == null ? "-" : internal.system.build();
            }

            @Override
            public long responseDuration() {
                return internal.check.duration();
            }

            @Override
            public String toString() {
                return "Result " + candidate() + ", title " + title();
            }
        };
    }

    /**
     * Created on first use and then reused, so useWebserviceVersion2 only has effect if called
     * before the first dispatch or systemInfo.
     */
    private DispatchWebservice dispatchWebservice() {
        if (dispatchWebservice == null) {
            if (useWebserviceVersion2) {
                dispatchWebservice = new MelvitraRetrofitDispatchWebserviceV2(this.context, config.clientId());
            } else {
                dispatchWebservice = new MelvitraRetrofitDispatchWebservice(this.context, config.clientId());
            }
        }
        return dispatchWebservice;
    }

    private void dispatch(final String candidate) {
        // Set before the request starts so the wait loop in dispatch sees it even if the callback
        // has not run yet.
        queryRunning = true;

        dispatchWebservice().dispatch(candidate, new DispatchWebservice.Callback() {
            @Override
            public void onDispatchSuccess(Dispatch dispatch, System system, DispatchWebservice.Check check) {

                if (DebugMode.enabled) {
                    Log.v("DispatcherImpl", "[dispatch.onDispatchSuccess] " + dispatch);
                }

                InternalResult ir = new InternalResult();
                ir.baseUrl = candidate;
                ir.success = true;
                ir.dispatch = dispatch;
                ir.system = system;
                ir.check = check;
                // Replaces any earlier entry for the same candidate URL.
                internalResults.put(candidate, ir);
                foundResult = true;
                // Cleared last, after the entry is stored, so the waiting loop moves on only once
                // the result is recorded.
                queryRunning = false;
            }

            @Override
            public void onDispatchError(int errorCode, String reason) {

                if (DebugMode.enabled) {
                    Log.v("DispatcherImpl", "[dispatch.onDispatchError] " + reason);
                }

                InternalResult ir = new InternalResult();
                ir.baseUrl = candidate;
                ir.success = false;
                ir.dispatch = null;
                ir.system = new DispatchWebservice.NoSystem();
                // Failed entries get NoSystem and NoCheck so the result view and ranking can read
                // system and check without null tests.
                ir.check = new DispatchWebservice.NoCheck();
                ir.errorCode = errorCode;
                ir.reason = reason;
                internalResults.put(candidate, ir);
                queryRunning = false;
            }
        });
    }

    /**
     * One candidate's outcome; success fills dispatch, system and check, while only the error path
     * sets errorCode and reason.
     */
    private static class InternalResult {

        String baseUrl;
        Boolean success;
        Dispatch dispatch;
        System system;
        DispatchWebservice.Check check;
        int errorCode;
        String reason;

        @Override
        public String toString() {
            return "InternalResult{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", success=" + success +
                    ", dispatch=" + dispatch +
                    ", system=" + system +
                    ", check=" + check +
                    ", errorCode=" + errorCode +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }
}
