package com.melvitra.customerportal;

/**
 * Keeps the last registration state and push token across starts.
 */
interface RegistrationStateStore {

  @CustomerPortal.RegistrationObserver.RegistrationState
  String getState();

  void setState(@CustomerPortal.RegistrationObserver.RegistrationState String state);

  String getToken();

  void setToken(String token);
}
