package com.melvitra.support.dispatcher;

import com.melvitra.support.webservices.ApiDetailResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The V2 dispatch call on a dispatch server, and the system call on a server.
 */
interface MelvitraRetrofitApiInterfaceV2 {

    @GET("v2/dispatch")
    Call<ApiDetailResponse<DispatchApiModel>> dispatch(@Query("client") Integer clientId, @Query("platform") Integer platformId);

    @GET("v2/system")
    Call<System2ApiResponse> system();
}
