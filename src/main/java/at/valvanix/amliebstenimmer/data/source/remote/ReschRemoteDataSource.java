/*
 * Calls the shop's REST API through a Retrofit service backed by one shared OkHttp client, and
 * turns each outcome into a ResultBuilder result handed to the caller's callback. Construction
 * builds Gson and the HTTP client in field initializers, then wraps both in the Retrofit service
 * for the given base URL. Each public method enqueues one asynchronous call: a successful response
 * becomes a value or an empty result, an HTTP error becomes its status code and message, and a
 * transport failure becomes code -1 with the exception message. Callers never pass credentials;
 * interceptors add an Authorization header to each request based on the stored login state.
 */
package at.valvanix.amliebstenimmer.data.source.remote;

import android.text.TextUtils;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.data.ReschRepository.OnResult;
import at.valvanix.amliebstenimmer.data.ReschRepository.OnSingleResult;
import at.valvanix.amliebstenimmer.data.ReschRepository.ResultBuilder;
import at.valvanix.amliebstenimmer.data.source.AuthenticationDataSource;
import at.valvanix.amliebstenimmer.data.source.MagentoVersionDataSource;
import at.valvanix.amliebstenimmer.data.source.remote.ReschApiConstants.Values;
import at.valvanix.amliebstenimmer.domain.interfaces.MagentoVersionItem;
import at.valvanix.amliebstenimmer.domain.interfaces.UserItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReschRemoteDataSource implements AuthenticationDataSource, MagentoVersionDataSource {

  private static final String TAG = "ReschRemoteDataSource";

  private final ReschApi api;
  /**
   * Field initializers run before the constructor body, so setupRetrofit already sees both
   * objects. The client also reads ReschApplication.get(), so the application must be available
   * when this class is constructed.
   */
  private final Gson gson = configureGson();
  private final OkHttpClient okHttpClient = configureOkHttpClient();

  public ReschRemoteDataSource(String url) {
    api = setupRetrofit(url);
  }

  private Gson configureGson() {
    GsonBuilder builder = new GsonBuilder();
    // UserEntity parsing goes through its own deserializer, which yields null for JSON that is not
    // an object.
    builder.registerTypeAdapter(UserEntity.class, new UserEntity());
    // Fields declared final, transient or static are neither read nor written by this Gson, so a
    // final field keeps its initializer value.
    builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
    // Lenient mode accepts non-strict JSON rather than throwing on it.
    builder.setLenient();
    return builder.create();
  }

  private OkHttpClient configureOkHttpClient() {
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // With level NONE the interceptor is in the chain but logs nothing; raising the level here
    // turns on logging.
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);

    // HTTPS redirects are not followed, and connect, write and read each fail after 30 seconds.
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .followSslRedirects(false)
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS);

    final String basicAuthUsername = ReschApplication.get().getString(R.string.webservice_basic_auth_user);
    final String basicAuthPassword = ReschApplication.get().getString(R.string.webservice_basic_auth_pw);

    // Basic auth is set up only when both resource strings are non-empty; otherwise logged-out
    // requests go out with no Authorization header.
    if (!TextUtils.isEmpty(basicAuthPassword) && !TextUtils.isEmpty(basicAuthUsername)) {
      builder.addInterceptor(chain -> {
        Request original = chain.request();
        // The login state is read per request, so logging in or out takes effect without
        // rebuilding the client.
        if (!ReschApplication.get().preferenceStorage().isLoggedIn()) {
          Request request = original.newBuilder()
              .header("Authorization", Credentials.basic(basicAuthUsername, basicAuthPassword))
              .build();
          return chain.proceed(request);
        }
        return chain.proceed(original);
      });
    }

    // Interceptors run in the order added. Both test the same logged-in flag, so a request
    // normally gets Basic while logged out or Bearer while logged in, and header() replaces any
    // earlier Authorization value.
    builder.addInterceptor(chain -> {
      Request original = chain.request();
      if (ReschApplication.get().preferenceStorage().isLoggedIn()) {
        Request request = original.newBuilder()
            .header("Authorization", "Bearer " + ReschApplication.get().preferenceStorage().getUserToken())
            .build();
        return chain.proceed(request);
      }
      return chain.proceed(original);
    });

    // Logging is added last, so it sees the headers set by the interceptors before it.
    return builder
        .addInterceptor(logging)
        .build();
  }

  /**
   * Retrofit rejects a base URL whose path does not end in a slash, so a malformed url fails here
   * during construction.
   */
  private ReschApi setupRetrofit(String baseUrl) {
    Retrofit retrofit = new Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create(gson))
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .build();
    return retrofit.create(ReschApi.class);
  }

  @Override
  public void login(String email, String password, OnSingleResult<String> cb) {
    api.loginUser(new LoginBodyEntity(email, password)).enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        // Only status 200 with a body counts as success; another 2xx code, such as 201, is
        // reported as an error with that code.
        if (response.code() == 200 && response.body() != null) {
          cb.onResult(new ResultBuilder<String>().with(response.body()).singleResult());
        } else {
          cb.onResult(new ResultBuilder<String>().withError(response.code(), response.message()).singleResult());
        }
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        // Code -1 marks that no HTTP response arrived, as on a network error, timeout or
        // cancellation.
        cb.onResult(new ResultBuilder<String>().withError(-1, t.getMessage()).singleResult());
      }
    });
  }

  @Override
  public void getUser(String token, OnSingleResult<UserItem> cb) {
    // The request carries no token itself; the Bearer header comes from the stored token, which
    // the interceptor adds only while the stored state says logged in.
    api.getUser().enqueue(new Callback<UserEntity>() {
      @Override
      public void onResponse(Call<UserEntity> call, Response<UserEntity> response) {
        // Any 2xx counts, but a null body, as when UserEntity's deserializer returns null, is
        // still reported as an error with the response code.
        if (response.isSuccessful() && response.body() != null) {
          cb.onResult(new ResultBuilder<UserItem>().with(response.body()).singleResult());
        } else {
          cb.onResult(new ResultBuilder<UserItem>().withError(response.code(), response.message()).singleResult());
        }
      }

      @Override
      public void onFailure(Call<UserEntity> call, Throwable t) {
        cb.onResult(new ResultBuilder<UserItem>().withError(-1, t.getMessage()).singleResult());
      }
    });
  }

  @Override
  public void forgotPassword(String email, OnResult cb) {
    api.resetPassword(new ResetPasswordBody(email)).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The response body is ignored; any 2xx is success with no payload.
        if (response.isSuccessful()) {
          cb.onResult(new ResultBuilder<>().result());
        } else {
          cb.onResult(new ResultBuilder<>().withError(response.code(), response.message()).result());
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        cb.onResult(new ResultBuilder<>().withError(-1, t.getMessage()).result());
      }
    });
  }

  @Override
  public void registerUser(String email, Integer gender, String firstname, String lastname, String pw, String dob, OnSingleResult<Integer> cb) {
    // Website, store and customer group ids are fixed from Values as 1, 1 and 4.
    RegisterBodyEntity body = new RegisterBodyEntity(email, gender, firstname, lastname, pw, dob, Values.WEBSITE_ID, Values.STORE_ID, Values.CUSTOMER_GROUP_ID);
    api.register(body).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
          // Success carries no value; the caller only learns that registration was accepted.
          cb.onResult(new ResultBuilder<Integer>().singleResult());
        } else {
          try {
            // The error body is read into a string and parsed as RegisterErrorEntity, so the
            // caller gets a structured error rather than just the HTTP message.
            String responseStr = response.errorBody().string();
            RegisterErrorEntity error = gson.fromJson(responseStr, RegisterErrorEntity.class);
            // Gson returns null for an empty error body; the caller then gets the plain status
            // code and message instead.
            if (error != null) {
              cb.onResult(new ResultBuilder<Integer>().withErrorItem(response.code(), error).singleResult());
            } else {
              cb.onResult(new ResultBuilder<Integer>().withError(response.code(), response.message()).singleResult());
            }
          } catch (Exception e) {
            // Any failure while reading or parsing, such as malformed JSON or a missing error
            // body, also falls back to the status code and message.
            cb.onResult(new ResultBuilder<Integer>().withError(response.code(), response.message()).singleResult());
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        cb.onResult(new ResultBuilder<Integer>().withError(-1, t.getMessage()).singleResult());
      }
    });
  }

  @Override
  public void getMagentoVersion(OnSingleResult<MagentoVersionItem> cb) {
    // This request uses the full URL of the mage_version_url setting instead of a path under the base URL.
    api.getMagentoVersion(ReschApplication.get().getString(R.string.mage_version_url)).enqueue(new Callback<MagentoVersionEntity>() {
      @Override
      public void onResponse(Call<MagentoVersionEntity> call, Response<MagentoVersionEntity> response) {
        // Same mapping as getUser: any 2xx with a non-null body succeeds, and everything else
        // becomes an error.
        if (response.isSuccessful() && response.body() != null) {
          cb.onResult(new ResultBuilder<MagentoVersionItem>().with(response.body()).singleResult());
        } else {
          cb.onResult(new ResultBuilder<MagentoVersionItem>().withError(response.code(), response.message()).singleResult());
        }
      }

      @Override
      public void onFailure(Call<MagentoVersionEntity> call, Throwable t) {
        cb.onResult(new ResultBuilder<MagentoVersionItem>().withError(-1, t.getMessage()).singleResult());
      }
    });
  }
}
