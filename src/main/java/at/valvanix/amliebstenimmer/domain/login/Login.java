/*
 * Use case that signs a user in with email and password and reports the outcome through the use
 * case callback. A missing password fails at once without contacting the repository. Otherwise the
 * repository's login result is mapped: success stores the returned token, and failure copies the
 * response code and message.
 */
package at.valvanix.amliebstenimmer.domain.login;

import android.text.TextUtils;

import at.valvanix.amliebstenimmer.application.ReschApplication;

import com.melvitra.support.domain.UseCase;

public class Login extends UseCase<Login.RequestValues, Login.ResponseValues> {

    private static final String TAG = "Login";

    /**
     * Execute the use case.
     *
     * @param requestValues - The request values for this {@link UseCase}
     */
    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        final String password = requestValues.password;

        // TextUtils.isEmpty is true for both null and a zero-length string. In either case onError
        // receives a response with token null, responseCode 0 and message null.
        if (TextUtils.isEmpty(password)) {
            getUseCaseCallback().onError(new ResponseValues());
            // Returning here skips the repository call, so each execution triggers exactly one
            // callback.
            return;
        }

        ReschApplication.get().repository().login(requestValues.email, password, result -> {
            final ResponseValues responseValues = new ResponseValues();

            if (result.success()) {
                // The repository result on success is the token string, and the error fields stay
                // at their defaults.
                responseValues.token = result.result();
                getUseCaseCallback().onSuccess(responseValues);
            } else {
                responseValues.responseCode = result.responseCode();
                responseValues.message = result.errorMessage();
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public final static class RequestValues implements UseCase.RequestValues {

        /**
         * Only the password is checked before the call, and the email goes through unchecked.
         */
        private final String email;
        private final String password;

        public RequestValues(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public final static class ResponseValues implements UseCase.ResponseValues {

        private String token;

        private int responseCode;
        private String message;

        public String token() {
            return token;
        }

        public int responseCode() {
            return responseCode;
        }

        public String message() {
            return message;
        }
    }
}
