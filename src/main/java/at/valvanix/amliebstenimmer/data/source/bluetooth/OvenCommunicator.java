/*
 * Declares the asynchronous operations available on a connected oven: reading status, settings and
 * time, writing settings, program control, setting the time and syncing. Each operation reports
 * through its own callback type, and every callback extends OvenCallback, so every operation
 * shares one onFailure path. handleData receives raw incoming bytes.
 */
package at.valvanix.amliebstenimmer.data.source.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OvenCommunicator {

    void readStatus(OvenStatusCallback callback);
    void readSettings(OvenSettingsCallback callback);
    void readTime(OvenTimeCallback callback);
    void writeSettings(@Language int language, int volume,
                       int brightness,
                       OvenSuccessCallback callback);

    void startSelectedProgram(OvenSuccessCallback callback);
    void stopRunningProgram(OvenSuccessCallback callback);
    void selectProgram(int programNumber, OvenSuccessCallback callback);
    void selectNextProgram(OvenSuccessCallback callback);
    void selectPreviousProgram(OvenSuccessCallback callback);

    void setTime(int timestamp, OvenSuccessCallback callback);
    void sync(OvenSyncCallback callback);
    void handleData(byte[] data);
    void restoreAfterSyncCommunication();

    /**
     * With SOURCE retention the annotation is gone after compilation and nothing checks it at
     * runtime; it only marks which int values are meant: GERMAN is 0 and ENGLISH is 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Language {
        int ENGLISH = 1;
        int GERMAN = 0;
    }

    /**
     * The shared failure hook for every operation; the subinterfaces add only the success path.
     */
    interface OvenCallback {
        void onFailure();
    }

    interface OvenSuccessCallback extends OvenCallback {

        void onSuccess();
    }

    interface OvenTimeCallback extends OvenCallback {
        void onTimeReceived(OvenDateTime dateTime);
    }

    interface OvenSettingsCallback extends OvenCallback {
        void onSettingsReceived(OvenSettings ovenSettings);
    }

    interface OvenSyncCallback extends OvenCallback {

        void onSyncSuccessful();
    }

    interface OvenStatusCallback extends OvenCallback {

        void onOvenStatus(OvenStatus ovenStatus);
    }
}
