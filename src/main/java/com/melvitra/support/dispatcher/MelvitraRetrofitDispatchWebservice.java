/*
 * Queries a dispatcher webservice over HTTP with Retrofit. dispatch sends the client id and
 * platform to a base URL; a successful answer names a server URL, which is then passed to system
 * to fetch that server's system info, and the caller is told of success whether or not that second
 * request works. Both requests time themselves from OkHttp's send and receive timestamps, and the
 * durations are summed into the Check. Failures are mapped onto the negative ErrorCode values.
 */
package com.melvitra.support.dispatcher;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implementation of {@link DispatchWebservice} using Retrofit to query the dispatcher.
 */
final class MelvitraRetrofitDispatchWebservice implements DispatchWebservice {
	private static final String TAG = "MelvitraRetrofitWS";

	/**
	 * Sent as the platform argument of every dispatch request.
	 */
	private static final Integer PLATFORM_ANDROID = 3;

	private final Connectivity connectivity;
	private final Integer clientId;

	MelvitraRetrofitDispatchWebservice(Context context, Integer clientId) {
		this.connectivity = ConnectivityOverwatch.getOverwatch(context);
		this.clientId = clientId;
	}

	@Override
	public void dispatch(final String baseUrl, final Callback callback) {

		if (DebugMode.enabled) {
			Log.d(TAG, "[dispatch] baseUrl " + baseUrl);
		}

		// While offline the error is reported synchronously on the calling thread and no request
		// is made.
		if (connectivity.isOffline()) {
			notifyError(callback, ErrorCode.NO_CONNECTION, "No connection to " + baseUrl);
			return;

		}

		// A new Gson, OkHttpClient and Retrofit are built for every request.
		final MelvitraRetrofitApiInterface api = createApiForBaseUrl(baseUrl);
		api.dispatch(clientId, getPlatformId()).enqueue(new retrofit2.Callback<DispatchApiResponse>() {

			@Override
			public void onResponse(Call<DispatchApiResponse> call, Response<DispatchApiResponse> response) {

				if (DebugMode.enabled) {
					Log.v(TAG, "[dispatch.onResponse]");
				}

				// Milliseconds between sending the request and receiving the response headers,
				// from OkHttp's raw response timestamps.
				final long dispatchRequestDuration = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
				// Retrofit also leaves the body null for non-successful HTTP statuses, so those
				// land here too.
				if (response.body() == null) {
					notifyError(callback, ErrorCode.RESPONSE_NULL, "Response body null! " + response);
				} else {
					final DispatchApiResponse dispatchApiResponse = response.body();
					if (dispatchApiResponse.success()) {
						// Follow-up request to the server the dispatcher named; its outcome never
						// turns the dispatch into an error.
						system(dispatchApiResponse.serverUrl(), new SystemCallback() {
							@Override
							public void onSystemSuccess(System info, long duration) {
								// Example: 120 ms for dispatch plus 80 ms for system gives a Check
								// of 200 ms.
								notifySuccess(callback, dispatchApiResponse, info, Checks.from(true, dispatchRequestDuration + duration));
							}

							@Override
							public void onSystemError(int errorCode, String reason) {
								// Without system info the Check holds only the dispatch time and
								// the system passed on is null.
								notifySuccess(callback, dispatchApiResponse, null, Checks.from(true, dispatchRequestDuration));
							}
						});
					} else {
						notifyError(callback, ErrorCode.RESPONSE_ERROR, "Response dispatch no success! " + dispatchApiResponse);
					}
				}

			}

			@Override
			public void onFailure(Call<DispatchApiResponse> call, Throwable t) {
				if (DebugMode.enabled) {
					Log.v(TAG, "[dispatch.onFailure]");
				}
				notifyError(callback, ErrorCode.CALL_FAILURE, "Response on failure! " + t.getMessage());
			}

		});

	}

	@Override
	public void system(String baseUrl, final SystemCallback callback) {

		if (DebugMode.enabled) {
			Log.d(TAG, "[system] baseUrl " + baseUrl);
		}

		// A null base URL, as when the dispatch answer has no server URL, is reported as
		// NO_CONNECTION before any request is built.
		if (baseUrl == null || connectivity.isOffline()) {
			callback.onSystemError(ErrorCode.NO_CONNECTION, "No connection to load system for " + baseUrl);
			return;
		}

		final MelvitraRetrofitApiInterface api = createApiForBaseUrl(baseUrl);

		api.system().enqueue(new retrofit2.Callback<SystemApiResponse>() {

			@Override
			public void onResponse(Call<SystemApiResponse> call, Response<SystemApiResponse> response) {
				if (DebugMode.enabled) {
					Log.v(TAG, "[system.onResponse]");
				}

				final long requestDuration = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
				if (response.body() == null) {
					callback.onSystemError(ErrorCode.RESPONSE_NULL, "Response body null! " + response);
				} else {
					callback.onSystemSuccess(response.body(), requestDuration);
				}

			}

			@Override
			public void onFailure(Call<SystemApiResponse> call, Throwable t) {
				if (DebugMode.enabled) {
					Log.v(TAG, "[system.onFailure]");
				}
				callback.onSystemError(ErrorCode.CALL_FAILURE, "Response on failure! " + t.getMessage());
			}

		});

	}

	/**
	 * Exceptions thrown by the caller's callback are logged and not rethrown.
	 */
	private void notifySuccess(Callback callback, Dispatch dispatch, System system, Check check) {
		try {
			if (DebugMode.enabled) {
				Log.d(TAG, "[notifySuccess] dispatch " + dispatch + ", system " + system + ", check " + check);
			}
			callback.onDispatchSuccess(dispatch, system, check);
		} catch (Exception e) {
			Log.e(TAG, "[notifySuccess]", e);
		}
	}

	private void notifyError(Callback callback, int errorCode, String reason) {
		try {
			callback.onDispatchError(errorCode, reason);
		} catch (Exception e) {
			Log.e(TAG, "[notifyError]", e);
		}
	}

	private Integer getPlatformId() {
		return PLATFORM_ANDROID;
	}


	/**
	 * Registers MelvitraApiDeserializer for DispatchApiResponse so dispatch bodies are parsed by
	 * it; other types use Gson's default mapping.
	 */
	private static MelvitraRetrofitApiInterface createApiForBaseUrl(String baseUrl) {

		final Gson gson = new GsonBuilder()
				.registerTypeAdapter(DispatchApiResponse.class, new MelvitraApiDeserializer())
				.create();

		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.build();

		final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(normalizedBaseUrl(baseUrl))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(okHttpClient)
				.build();

		return retrofit.create(MelvitraRetrofitApiInterface.class);
	}

	private static String normalizedBaseUrl(String baseUrl) {
		// Adds the trailing slash Retrofit needs, so "api" becomes "api/"; null passes through
		// unchanged.
		return baseUrl == null || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

}
