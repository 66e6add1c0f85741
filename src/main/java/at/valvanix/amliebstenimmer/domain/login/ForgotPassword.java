/*
 * Use case that sends an email address to the repository's forgot-password call and reports only
 * whether it succeeded. Both outcomes deliver an empty ResponseValues, so callers learn pass or
 * fail through which callback runs.
 */
package at.valvanix.amliebstenimmer.domain.login;

import at.valvanix.amliebstenimmer.application.ReschApplication;

import com.melvitra.support.domain.UseCase;

public class ForgotPassword extends UseCase<ForgotPassword.RequestValues, ForgotPassword.ResponseValues> {
    /**
     * Execute the use case.
     *
     * @param requestValues - The request values for this {@link UseCase}
     */
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        ReschApplication.get().repository().forgotPassword(requestValues.email, result -> {
            // The same empty object is used in both branches, and no error code or message reaches
            // the caller.
            final ResponseValues responseValues = new ResponseValues();

            if (result.success()) {
                getUseCaseCallback().onSuccess(responseValues);
            } else {
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public final static class RequestValues implements UseCase.RequestValues {

        /**
         * Passed to the repository as given, and the address is not checked for null or format
         * here.
         */
        private final String email;

        public RequestValues(String email) {
            this.email = email;
        }
    }

    public final static class ResponseValues implements UseCase.ResponseValues {
    }
}
