package at.valvanix.amliebstenimmer.data.source.remote;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Retrofit service for the shop's REST calls; paths are relative to the webservice base URL.
 */
interface ReschApi {

  /**
   * Answers the customer token as a JSON string.
   */
  @POST(ReschApiConstants.Methods.LOGIN)
  Call<String> loginUser(@Body LoginBodyEntity body);

  /**
   * The customer of the Bearer token that the client adds.
   */
  @GET(ReschApiConstants.Methods.USER)
  Call<UserEntity> getUser();

  @PUT(ReschApiConstants.Methods.RESET_PASSWORD)
  Call<ResponseBody> resetPassword(@Body ResetPasswordBody body);

  @POST(ReschApiConstants.Methods.REGISTER)
  Call<ResponseBody> register(@Body RegisterBodyEntity body);

  @GET
  Call<MagentoVersionEntity> getMagentoVersion(@Url String url);
}
