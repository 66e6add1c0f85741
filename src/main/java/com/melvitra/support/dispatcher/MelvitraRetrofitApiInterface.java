package com.melvitra.support.dispatcher;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The V1 dispatch call on a dispatch server, and the system call on a server.
 */
interface MelvitraRetrofitApiInterface {

    @GET("dispatch")
    Call<DispatchApiResponse> dispatch(@Query("client") Integer clientId, @Query("platform") Integer platformId);

    @GET("system")
    Call<SystemApiResponse> system();
}
