/*
 * Use case that registers a new account by passing the user's details to the repository and
 * relaying the result. RequestValues holds the six inputs as immutable fields. executeUseCase
 * hands them to registerUser in that method's own parameter order. A success carries no data,
 * while a failure copies the repository's response code and message into ResponseValues before
 * onError.
 */
package at.valvanix.amliebstenimmer.domain.register;

import at.valvanix.amliebstenimmer.application.ReschApplication;

import com.melvitra.support.domain.UseCase;

public class Register extends UseCase<Register.RequestValues, Register.ResponseValues> {
    /**
     * Execute the use case.
     *
     * @param requestValues - The request values for this {@link UseCase}
     */
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // The argument order here is email, gender, firstName, lastName, password, dob, which
        // differs from the constructor's order of email, firstName, lastName, password, dob,
        // gender. Any change to either list must keep the fields matched by name.
        ReschApplication.get().repository().registerUser(
                requestValues.email,
                requestValues.gender,
                requestValues.firstName,
                requestValues.lastName,
                requestValues.password,
                requestValues.dob,
                result -> {
                    // On success the response carries nothing, so errorCode() is 0 and
                    // errorMessage() is null.
                    final ResponseValues responseValues = new ResponseValues();

                    if (result.success()) {
                        getUseCaseCallback().onSuccess(responseValues);
                    } else {
                        responseValues.errorCode = result.responseCode();
                        responseValues.errorMessage = result.errorMessage();
                        getUseCaseCallback().onError(responseValues);
                    }
                });
    }

    public final static class RequestValues implements UseCase.RequestValues {

        private final String email;
        private final String firstName;
        private final String lastName;
        private final String password;
        /**
         * Boxed Integer, so a null gender can be passed through to the repository.
         */
        private final Integer gender;
        private final String dob;

        /**
         * Gender comes last here although it is the second field stored and the second argument to
         * registerUser.
         */
        public RequestValues(String email,
                             String firstName,
                             String lastName,
                             String password,
                             String dob,
                             Integer gender) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
            this.gender = gender;
            this.dob = dob;
        }
    }

    public final static class ResponseValues implements UseCase.ResponseValues {

        private int errorCode;
        private String errorMessage;

        public int errorCode() {
            return errorCode;
        }

        public String errorMessage() {
            return errorMessage;
        }
    }
}
