/*
 * Use case that asks the application's repository for the list of program items and passes the
 * outcome to the use case callback. On success the returned list goes into ResponseValues and
 * onSuccess is called. On failure the response code and error message are copied instead and
 * onError is called. It needs no request data.
 */
package at.valvanix.amliebstenimmer.domain.backs;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import com.melvitra.support.domain.UseCase;

import java.util.ArrayList;
import java.util.List;

public class GetPrograms extends UseCase<GetPrograms.RequestValues, GetPrograms.ResponseValues> {


    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        ReschApplication.get().repository().loadProgramms(result -> {
            final ResponseValues responseValues = new ResponseValues();

            // Only one of onSuccess and onError is invoked per repository result.
            if (result.success()) {
                responseValues.programs = result.result();
                getUseCaseCallback().onSuccess(responseValues);
            } else {
                responseValues.errorCode = result.responseCode();
                responseValues.errorMessage = result.errorMessage();
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    /**
     * Empty because loading programs takes no parameters.
     */
    public static final class RequestValues implements UseCase.RequestValues {
    }

    public static final class ResponseValues implements UseCase.ResponseValues {

        /**
         * Starts as an empty list, so programs() does not return null when only the error fields
         * were filled.
         */
        private List<ProgramItem> programs = new ArrayList<>();

        /**
         * Left at 0 and null on success, and filled from the repository result only on failure.
         */
        private int errorCode;
        private String errorMessage;

        public List<ProgramItem> programs() {
            return programs;
        }

        public int errorCode() {
            return errorCode;
        }

        public String errorMessage() {
            return errorMessage;
        }
    }
}
