/*
 * Runs the same dispatch-then-system sequence as MelvitraRetrofitDispatchWebservice, but against
 * an API whose dispatch answer is wrapped in an ApiDetailResponse with the server data in its
 * detail. A successful dispatch triggers a system request on the detail's server URL, and the
 * caller is told of success either way, with the durations of both requests added into the Check.
 * Offline, null-body and transport failures become the negative ErrorCode values, and exceptions
 * from the caller's callback are logged instead of rethrown.
 */
package com.melvitra.support.dispatcher;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvitra.support.connectivity.Connectivity;
import com.melvitra.support.connectivity.ConnectivityOverwatch;
import com.melvitra.support.webservices.ApiDetailResponse;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implementation of {@link DispatchWebservice} using Retrofit2 API of Melvitra Version 2.
 */
final class MelvitraRetrofitDispatchWebserviceV2 implements DispatchWebservice {

	private static final String TAG = "MogreeRetrofitWSV2";

	/**
	 * Passed with the client id as the platform of each dispatch request.
	 */
	private static final Integer PLATFORM_ANDROID = 3;

	private final Connectivity connectivity;
	private final Integer clientId;

	MelvitraRetrofitDispatchWebserviceV2(Context context, Integer clientId) {
		this.connectivity = ConnectivityOverwatch.getOverwatch(context);
		this.clientId = clientId;
	}

	@Override
	public void dispatch(final String baseUrl, final Callback callback) {

		if (DebugMode.enabled) {
			Log.d(TAG, "[dispatch] baseUrl " + baseUrl);
		}

		// Offline: the error callback runs synchronously and no request is sent.
		if (connectivity.isOffline()) {
			notifyError(callback, ErrorCode.NO_CONNECTION, "No connection to " + baseUrl);
			return;

		}

		final MelvitraRetrofitApiInterfaceV2 api = createApiForBaseUrl(baseUrl);
		api.dispatch(clientId, getPlatformId()).enqueue(new retrofit2.Callback<ApiDetailResponse<DispatchApiModel>>() {

			@Override
			public void onResponse(Call<ApiDetailResponse<DispatchApiModel>> call, Response<ApiDetailResponse<DispatchApiModel>> response) {

				if (DebugMode.enabled) {
					Log.v(TAG, "[dispatch.onResponse] " + response);
				}

				// Milliseconds from sending the request to receiving the response headers, taken
				// from OkHttp's raw response.
				final long dispatchRequestDuration = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
				// Retrofit also leaves the body null for non-successful HTTP statuses, so those
				// land here too.
				if (response.body() == null) {
					notifyError(callback, ErrorCode.RESPONSE_NULL, "Response body null! " + response);
				} else {
					final ApiDetailResponse<DispatchApiModel> dispatchApiResponse = response.body();
					// Only the wrapper's success flag decides; when it is true the detail is
					// passed on as the Dispatch.
					if (dispatchApiResponse.success()) {
						// If the detail has no server URL, system reports NO_CONNECTION and the
						// dispatch still succeeds without system info.
						system(dispatchApiResponse.detail().serverUrl(), new SystemCallback() {
							@Override
							public void onSystemSuccess(System info, long duration) {
								// Example: 90 ms for dispatch and 60 ms for system yield a Check
								// of 150 ms.
								notifySuccess(callback, dispatchApiResponse.detail(), info, Checks.from(true, dispatchRequestDuration + duration));
							}

							@Override
							public void onSystemError(int errorCode, String reason) {
								// System info failed: success is still reported, with a null
								// system and only the dispatch time.
								notifySuccess(callback, dispatchApiResponse.detail(), null, Checks.from(true, dispatchRequestDuration));
							}
						});
					} else {
						notifyError(callback, ErrorCode.RESPONSE_ERROR, "Response dispatch no success! " + dispatchApiResponse);
					}
				}

			}

			@Override
			public void onFailure(Call<ApiDetailResponse<DispatchApiModel>> call, Throwable t) {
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

		// Checked here because normalizedBaseUrl in this class calls endsWith on the URL directly.
		if (baseUrl == null || connectivity.isOffline()) {
			callback.onSystemError(ErrorCode.NO_CONNECTION, "No connection to load system for " + baseUrl);
			return;
		}

		MelvitraRetrofitApiInterfaceV2 api = createApiForBaseUrl(baseUrl);

		api.system().enqueue(new retrofit2.Callback<System2ApiResponse>() {

			@Override
			public void onResponse(Call<System2ApiResponse> call, Response<System2ApiResponse> response) {
				if (DebugMode.enabled) {
					Log.v(TAG, "[system.onResponse]");
				}

				final long requestDuration = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
				if (response.body() == null) {
					callback.onSystemError(ErrorCode.RESPONSE_NULL, "Response body null! " + response);
				} else {
					// The parsed body is handed on as the System.
					callback.onSystemSuccess(response.body(), requestDuration);
				}

			}

			@Override
			public void onFailure(Call<System2ApiResponse> call, Throwable t) {
				if (DebugMode.enabled) {
					Log.v(TAG, "[system.onFailure]");
				}
				callback.onSystemError(ErrorCode.CALL_FAILURE, "Response on failure! " + t.getMessage());
			}

		});

	}

	/**
	 * Logs and drops exceptions from the caller's callback so they do not escape into the Retrofit
	 * callback.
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
	 * One deserializer instance serves both DispatchApiResponse and DispatchApiModel; a new Gson,
	 * OkHttpClient and Retrofit are built per call.
	 */
	private static MelvitraRetrofitApiInterfaceV2 createApiForBaseUrl(String baseUrl) {

		final MelvitraApi2Deserializer melvitraApi2Deserializer = new MelvitraApi2Deserializer();

		final Gson gson = new GsonBuilder()
				.registerTypeAdapter(DispatchApiResponse.class, melvitraApi2Deserializer)
				.registerTypeAdapter(DispatchApiModel.class, melvitraApi2Deserializer)
				.create();

		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.build();

		final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(normalizedBaseUrl(baseUrl))
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(okHttpClient)
				.build();

		return retrofit.create(MelvitraRetrofitApiInterfaceV2.class);
	}


	/**
	 * For example "api" becomes "api/"; the URL must not be null here.
	 */
	private static String normalizedBaseUrl(String baseUrl) {
		// Retrofit requires a base URL ending in "/".
		return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
	}

}
