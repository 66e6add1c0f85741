/*
 * Implements every public facade of the library in one object: channels(), content(),
 * registration() and callback() all return this instance. register() or update() announces a state
 * and asks the cloud messaging API for a token. The API calls back into onNewToken, which calls
 * the web service and announces the final state. Each announced state is saved in the state store
 * before observers hear it. Incoming messages go to the parser; channel and history requests go to
 * the web service, and their results are mapped to the public types.
 */
package com.melvitra.customerportal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CustomerPortalSupervisor implements
    CustomerPortal,
    Internal,
    CloudMessagingApi.Callback<RemoteMessage>,
    Registration,
    Channels,
    Content {

  private static final String TAG = "PushSupervisor";
  private boolean isDebugMode;

  private final CustomerPortalWebservice webService;
  private final OnRegistrationMetaProvider onRegistrationMetaProvider;
  /**
   * Insertion-ordered and free of duplicates, so observers are told in the order they registered,
   * at most once each.
   */
  private final Set<RegistrationObserver> observerSet = new LinkedHashSet<>();
  private final CloudMessagingApi<RemoteMessage> cloudMessagingApi;
  private final CloudMessageParser<RemoteMessage> cloudMessageParser;
  private final RegistrationStateStore registrationStateStore;

  /**
   * A null webService or parser is replaced by a default, and a null observer is skipped.
   * onRegistrationMetaProvider and its metaInfo() must be non-null, because checkCurrentState
   * dereferences both here. The default parser is built with debug off, whatever isDebugMode is.
   */
  CustomerPortalSupervisor(
      final Context context,
      final CustomerPortalWebservice webService,
      final OnRegistrationMetaProvider onRegistrationMetaProvider,
      final Config config,
      final RegistrationObserver registrationObserver,
      final CloudMessageParser<RemoteMessage> cloudMessageParser,
      final boolean isDebugMode) {
    this.isDebugMode = isDebugMode;
    if (webService != null) {
      this.webService = webService;
    } else {
      this.webService = new CustomerPortalWebserviceImpl(
          context,
          config,
          new ClearTextDeviceIdProvider(context),
          isDebugMode);
    }
    this.onRegistrationMetaProvider = onRegistrationMetaProvider;
    if (registrationObserver != null) {
      observerSet.add(registrationObserver);
    }
    // A fresh instance used only to request and drop tokens; its results reach this object through
    // onNewToken.
    this.cloudMessagingApi = new DefaultFirebaseMessagingService();
    this.cloudMessageParser = cloudMessageParser != null ? cloudMessageParser : new DefaultCloudMessageParser(context, false);
    this.registrationStateStore = new SharedPreferencesRegistrationStateStore(context);
    // A failed or null Firebase initialization is only logged, so construction still completes.
    try {
      final FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
      if (firebaseApp == null) {
        Log.w(TAG, "FirebaseApp could not be initialized, check Play Services!");
      }
    } catch (Exception e) {
      Log.e(TAG, "Firebase initialization failed", e);
    }
    checkCurrentState();
  }

  /**
   * Only logs the stored state beside whether the app currently has a user; nothing is changed or
   * announced.
   */
  private void checkCurrentState() {
    final String libraryState = registrationStateStore.getState();
    Log.i(TAG, "last-handled-state (library) " + libraryState);
    final String actualUserState = (onRegistrationMetaProvider.metaInfo().userIdentification() == null ? "device" : "user");
    Log.i(TAG, "actual-application-state (app) " + actualUserState);
  }

  private void notifyObservers(@RegistrationObserver.RegistrationState String registrationState) {
    // Saved before observers run, so check() and later reads see the new state even if an observer
    // throws.
    registrationStateStore.setState(registrationState);
    // a copy, so an observer may unregister itself from its callback
    for (RegistrationObserver observer : new ArrayList<>(observerSet)) {
      try {
        observer.onStateChanged(registrationState);
      } catch (Exception e) {
        Log.w(TAG, "[notifyObservers] onStateChanged for " + observer + " failed.", e);
      }
    }
  }

  @Override
  public CustomerPortalWebservice webService() {
    return webService;
  }

  @Override
  public CloudMessageParser<RemoteMessage> getCloudMessageParser() {
    return cloudMessageParser;
  }

  @Override
  public void register() {
    // A null or empty user id counts as a device-only registration.
    if (TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
      notifyObservers(RegistrationObserver.RegistrationState.REGISTERING_DEVICE);
    } else {
      notifyObservers(RegistrationObserver.RegistrationState.REGISTERING_USER);
    }
    cloudMessagingApi.register(false);
  }

  @Override
  public void update() {
    notifyObservers(RegistrationObserver.RegistrationState.REGISTERED_NEEDS_UPDATE);
    cloudMessagingApi.register(true);
  }

  @Override
  public void unregister() {
    // Announces nothing itself; the API reports a null token to onNewToken, which unregisters at
    // the web service and announces UNREGISTERED or ERROR.
    cloudMessagingApi.unregister();
  }

  @Override
  public void check() {
    // Re-announces the last saved state to all observers and saves it again.
    notifyObservers(registrationStateStore.getState());
  }

  @Override
  public boolean isDebugMode() {
    return isDebugMode;
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Log.w(TAG, "[onMessageReceived] message " + message);
    cloudMessageParser.onCloudMessage(message);
  }

  @Override
  public void onNewToken(final String token, final boolean update) {
    Log.i(TAG, "[onNewToken] token " + token + ", update " + update);
    // The new token is stored before the request, so the store holds it even when the request
    // fails; the old token is kept only for the log.
    final String oldToken = registrationStateStore.getToken();
    registrationStateStore.setToken(token);
    // A null or empty token means unregister; otherwise update chooses between updating and
    // registering the token with the current meta info. Example: Firebase rotating the token calls
    // this with update true, so the web service's update runs.
    if (TextUtils.isEmpty(token)) {
      webService().unregister((success, message) -> {
        Log.i(TAG, "[onNewToken.unregister.onComplete] oldToken " + oldToken);
        if (!success) {
          notifyObservers(RegistrationObserver.RegistrationState.ERROR);
        } else {
          // hasUser is only logged; a successful call always ends in UNREGISTERED.
          final boolean hasUser = !TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification());
          Log.v(TAG, "[onNewToken] with user " + hasUser);
          notifyObservers(RegistrationObserver.RegistrationState.UNREGISTERED);
        }
      });
    } else if (update) {
      webService().update(token, onRegistrationMetaProvider.metaInfo(), (success, message) -> {
        Log.i(TAG, "[onNewToken.update.onComplete] token " + token);
        if (!success) {
          notifyObservers(RegistrationObserver.RegistrationState.ERROR);
        } else {
          // The user check runs at completion time, so a user set during the request yields
          // REGISTERED_USER.
          if (!TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
            notifyObservers(RegistrationObserver.RegistrationState.REGISTERED_USER);
          } else {
            notifyObservers(RegistrationObserver.RegistrationState.REGISTERED_DEVICE);
          }
        }
      });
    } else {
      webService().register(token, onRegistrationMetaProvider.metaInfo(), (success, message) -> {
        Log.i(TAG, "[onNewToken.register.onComplete] token " + token);
        if (!success) {
          notifyObservers(RegistrationObserver.RegistrationState.ERROR);
        } else {
          if (!TextUtils.isEmpty(onRegistrationMetaProvider.metaInfo().userIdentification())) {
            notifyObservers(RegistrationObserver.RegistrationState.REGISTERED_USER);
          } else {
            notifyObservers(RegistrationObserver.RegistrationState.REGISTERED_DEVICE);
          }
        }
      });
    }
  }

  @Override
  public void registerObserver(RegistrationObserver observer) {
    try {
      observerSet.add(observer);
    } catch (Exception e) {
      Log.e(TAG, "[registerObserver]", e);
    }
  }

  @Override
  public void unregisterObserver(RegistrationObserver observer) {
    try {
      observerSet.remove(observer);
    } catch (Exception e) {
      Log.e(TAG, "[unregisterObserver]", e);
    }
  }

  @Override
  public void getChannels(Channels.OnLoadedListener listener) {
    webService().channels((list) -> listener.onLoaded(new Mappers.ChannelMapper().map(list)));
  }

  @Override
  public void getNotificationHistory(Content.OnLoadedListener listener) {
    // Without a provider, meta info or user id, the listener is called at once with an empty list
    // and the code -1 with a reason; after a successful load the message is null.
    if (onRegistrationMetaProvider == null ||
        onRegistrationMetaProvider.metaInfo() == null ||
        onRegistrationMetaProvider.metaInfo().userIdentification() == null) {
      Log.w(TAG, "[getNotificationHistory] onRegistrationMetaProvider not properly set");
      listener.onLoaded(new ArrayList<>(), new Pair<>(-1, "Can not load history, userIdentification() not set."));
    } else {
      // Requests up to 1000 entries starting at offset 0; the results are converted with
      // Mappers.HistoryMapper.
      webService().content(
          onRegistrationMetaProvider.metaInfo().userIdentification(),
          0,
          1000,
          (list) -> listener.onLoaded(new Mappers.HistoryMapper().map(list), null));
    }
  }

  @Override
  public void setChannelSettings(List<Channel> channelSettings) {
    // Null entries are skipped with a warning; the rest are sent as name and enabled pairs, and
    // the outcome is only logged.
    List<ChannelBody> channelData = new ArrayList<>();
    for (Channel item : channelSettings) {
      if (item != null) {
        channelData.add(new ChannelBody(item.name(), item.enabled()));
      } else {
        Log.w(TAG, "Channel info null, channel " + item);
      }
    }
    webService().setChannels(channelData, (success, message) -> Log.v(TAG, success ? "Channel settings saved." : "Channel settings not saved: " + message));
  }

  @Override
  public CloudMessagingApi.Callback<RemoteMessage> callback() {
    return this;
  }

  @Override
  public Channels channels() {
    return this;
  }

  @Override
  public Content content() {
    return this;
  }

  @Override
  public Registration registration() {
    return this;
  }

}
