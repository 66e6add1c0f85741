/*
 * Declares the asynchronous contract a dispatcher backend implements. dispatch asks a base URL for
 * a server and reports it together with that server's system info and a timing Check, while system
 * fetches only the system info. Results arrive through the nested callbacks, and the helper
 * classes supply fixed values where no check or system info exists.
 */
package com.melvitra.support.dispatcher;

interface DispatchWebservice {

    void dispatch(String baseUrl, Callback callback);

    void system(String baseUrl, SystemCallback callback);


    interface Callback {

        void onDispatchSuccess(Dispatch dispatch, System system, Check check);

        void onDispatchError(int errorCode, String reason);

    }

    interface SystemCallback {

        void onSystemSuccess(System info, long duration);

        void onSystemError(int errorCode, String reason);

    }

    interface Check {

        boolean checked();

        long duration();
    }

    /**
     * Error codes handed to the error callbacks; all of them are negative.
     */
    final class ErrorCode {
        static final int NO_CONNECTION = -1;
        static final int RESPONSE_NULL = -2;
        static final int RESPONSE_ERROR = -3;
        static final int CALL_FAILURE = -4;

        private ErrorCode() {
            // prevent instances
        }
    }

    class Checks implements Check {
        private boolean tested;
        private long duration;

        static Check from(boolean tested, long duration) {
            Checks checks = new Checks();
            checks.tested = tested;
            checks.duration = duration;
            return checks;
        }

        @Override
        public boolean checked() {
            return tested;
        }

        @Override
        public long duration() {
            return duration;
        }
    }

    /**
     * Check attached to failed candidates: it reports not checked and a fixed duration of 100000.
     */
    class NoCheck implements Check {

        @Override
        public boolean checked() {
            return false;
        }

        @Override
        public long duration() {
            return 100000L;
        }
    }

    /**
     * System attached to failed candidates, where every field reads "Not available".
     */
    final class NoSystem implements System {
        @Override
        public String title() {
            return "Not available";
        }

        @Override
        public String version() {
            return "Not available";
        }

        @Override
        public String build() {
            return "Not available";
        }
    }


}
