/*
 * Use case that fetches one program item by its index from the application's repository. The index
 * from RequestValues is passed on unchanged, and the repository result is split into success or
 * error. A successful result stores the item and calls onSuccess. Otherwise the response code and
 * message are copied and onError is called.
 */
package at.valvanix.amliebstenimmer.domain.baking;

import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import com.melvitra.support.domain.UseCase;

public class GetProgramByIndex extends UseCase<GetProgramByIndex.RequestValues, GetProgramByIndex.ResponseValues> {


    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        // The index is not range-checked here, so handling of unknown indexes is left to the
        // repository.
        ReschApplication.get().repository().getProgrammByIndex(requestValues.index, result -> {
            final ResponseValues responseValues = new ResponseValues();

            if (result.success()) {
                // Only set on success, so program() returns null in a response delivered through
                // onError.
                responseValues.program = result.result();
                getUseCaseCallback().onSuccess(responseValues);
            } else {
                responseValues.errorCode = result.responseCode();
                responseValues.errorMessage = result.errorMessage();
                getUseCaseCallback().onError(responseValues);
            }
        });
    }

    public final static class RequestValues implements UseCase.RequestValues {

        /**
         * Final and fixed at construction, so one RequestValues always asks for the same index.
         */
        private final int index;

        public RequestValues(int index) {
            this.index = index;
        }
    }

    public final static class ResponseValues implements UseCase.ResponseValues {

        private ProgramItem program;

        /**
         * Stays 0 and null when the call succeeds.
         */
        private int errorCode;
        private String errorMessage;

        public ProgramItem program() {
            return program;
        }

        public int errorCode() {
            return errorCode;
        }

        public String errorMessage() {
            return errorMessage;
        }
    }
}
