package com.melvitra.customerportal;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Library entry point. In CustomerPortalSupervisor, content(), channels() and registration() all
 * return the supervisor itself.
 */
public interface CustomerPortal {

  Content content();

  Channels channels();

  Registration registration();

  void registerObserver(CustomerPortal.RegistrationObserver registrationObserver);

  void unregisterObserver(CustomerPortal.RegistrationObserver registrationObserver);

  /**
   * The KEY_ constants name entries in the meta() map. A null or empty userIdentification() makes
   * registration device-only, while history loading refuses only null.
   */
  interface MetaInfo {

    String KEY_APPLICATION_ID = "applicationId";
    String KEY_VERSION_NAME = "versionName";
    String KEY_VERSION_CODE = "versionCode";
    String KEY_DEBUG = "debug";
    String KEY_DEVICE_TYPE = "deviceType";
    String KEY_DEVICE_NAME = "device";
    String KEY_DEVICE_MANUFACTURER = "manufacturer";
    String KEY_DEVICE_SDK = "sdk";
    String KEY_USER_GENDER = "gender";
    String KEY_USER_AGE_GROUP = "ageGroup";
    String KEY_USER_LOCATION = "location";
    String KEY_USER_REGION = "region";

    String language();

    String userIdentification();

    Map<String, String> meta(Map<String, String> custom);
  }

  interface Config {
    String baseUrl();
    String apiKey();
    String appVersion();
  }

  interface OnRegistrationMetaProvider {
    MetaInfo metaInfo();
  }

  /**
   * Every observer gets each state change; one that throws is logged and the others are still
   * called.
   */
  interface RegistrationObserver {
    void onStateChanged(@RegistrationState String state);

    /**
     * Source retention means only lint checks these values. Any String can reach onStateChanged at
     * runtime, e.g. whatever check() reads back from the store.
     */
    @StringDef({
        RegistrationState.REGISTERING_DEVICE,
        RegistrationState.REGISTERED_DEVICE,
        RegistrationState.REGISTERED_NEEDS_UPDATE,
        RegistrationState.REGISTERING_USER,
        RegistrationState.REGISTERED_USER,
        RegistrationState.UNREGISTERED,
        RegistrationState.ERROR
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface RegistrationState {

      /** Currently registering a device if no user is available, else user registering process runs. */
      String REGISTERING_DEVICE = "registering_device";
      /** A token has been registered successfully but no user is available. */
      String REGISTERED_DEVICE = "device_registered";
      /** Every time a token is updated, this value is set until the update was successfully transmitted. */
      String REGISTERED_NEEDS_UPDATE = "registered_updating";
      /** Currently registering a token and user. Both changes either succeed or fail. */
      String REGISTERING_USER = "registering_user";
      /** Token and user were successfully registered. */
      String REGISTERED_USER = "user_registered";
      /** Either you did not register to push or you called unregister. */
      String UNREGISTERED = "unregistered";
      /** If an error happened during the registering process, you might reset states smartly. */
      String ERROR = "error";

    }
  }
}
