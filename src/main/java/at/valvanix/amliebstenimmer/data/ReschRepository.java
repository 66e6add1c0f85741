/*
 * Defines the repository contract that merges the program, authentication, Magento version and
 * newsletter sources, plus the result and callback types they share. Callers pass an On*Result
 * callback and receive a ReschResult, SingleResult or ListResult instead of a return value.
 * ResultBuilder produces all three result kinds from one set of fields: set the payload with
 * with() and any failure with withError or withErrorItem, then call the matching factory method.
 */
package at.valvanix.amliebstenimmer.data;

import at.valvanix.amliebstenimmer.data.source.AuthenticationDataSource;
import at.valvanix.amliebstenimmer.data.source.MagentoVersionDataSource;
import at.valvanix.amliebstenimmer.data.source.ReschDataSource;
import at.valvanix.amliebstenimmer.data.source.SendInBlueDataSource;
import at.valvanix.amliebstenimmer.data.source.remote.RegisterErrorEntity;

import java.util.List;

public interface ReschRepository extends ReschDataSource, AuthenticationDataSource, MagentoVersionDataSource, SendInBlueDataSource {

    /**
     * success() holds only for exactly 200, while rangeSuccess() accepts any 2xx code, so a 204
     * reply gives success() false and rangeSuccess() true.
     */
    interface ReschResult {
        String errorMessage();
        int responseCode();
        boolean success();
        boolean rangeSuccess();
    }

    interface SingleResult<T> extends ReschResult {
        T result();
    }

    interface ListResult<T> extends ReschResult {
        List<T> result();
    }

    interface OnResult {
        void onResult(ReschResult result);
    }

    interface OnSingleResult<T> {
        void onResult(SingleResult<T> result);
    }

    interface OnListResult<T> {
        void onResult(ListResult<T> result);
    }

    /**
     * A fresh builder has code 200 and a placeholder message, so a result built without withError
     * reports success.
     */
    class ResultBuilder<T> {

        int responseCode = 200;
        private String errorMessage = "No error message.";
        private T item;
        private List<T> items;

        public ResultBuilder() {
        }

        /**
         * The anonymous result reads the builder's fields each time it is queried rather than
         * copying them, so a later with or withError on the same builder changes results already
         * handed out.
         */
        public ReschResult result() {
            return new ReschResult() {
                @Override
                public int responseCode() {
                    return responseCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public boolean success() {
                    return responseCode == 200;
                }

                @Override
                public boolean rangeSuccess() {
                    return responseCode >= 200 && responseCode < 300;
                }
            };
        }

        /**
         * Exposes only the single item; a list set through with(List) is ignored, and the result
         * is null if with(T) was never called.
         */
        public SingleResult<T> singleResult() {
            return new SingleResult<T>() {
                @Override
                public T result() {
                    return item;
                }

                @Override
                public int responseCode() {
                    return responseCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public boolean success() {
                    return responseCode == 200;
                }

                @Override
                public boolean rangeSuccess() {
                    return responseCode >= 200 && responseCode < 300;
                }
            };
        }

        /**
         * Exposes only the list; a single item is ignored, and the result is null if with(List)
         * was never called.
         */
        public ListResult<T> listResult() {
            return new ListResult<T>() {
                @Override
                public List<T> result() {
                    return items;
                }

                @Override
                public int responseCode() {
                    return responseCode;
                }

                @Override
                public String errorMessage() {
                    return errorMessage;
                }

                @Override
                public boolean success() {
                    return responseCode == 200;
                }

                @Override
                public boolean rangeSuccess() {
                    return responseCode >= 200 && responseCode < 300;
                }
            };
        }

        public ResultBuilder<T> with(T item) {
            this.item = item;
            return this;
        }

        public ResultBuilder<T> with(List<T> items) {
            this.items = items;
            return this;
        }

        /**
         * Passing 200 here keeps success() true, so a caller can set a message without marking a
         * failure.
         */
        public ResultBuilder<T> withError(int responseCode, String errorMessage) {
            this.responseCode = responseCode;
            this.errorMessage = errorMessage;
            return this;
        }

        /**
         * Only the entity's message is kept; a null registerError throws NullPointerException at
         * the getMessage call.
         */
        public ResultBuilder<T> withErrorItem(int responseCode, RegisterErrorEntity registerError) {
            this.responseCode = responseCode;
            this.errorMessage = registerError.getMessage();
            return this;
        }

    }
}
