/*
 * Static holder of one CustomerPortalSupervisor: with() builds and stores it, and get() and
 * internal() return that same object as its public and its package-only interface.
 */
package com.melvitra.customerportal;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Creates and holds the one CustomerPortalSupervisor; get() and internal() hand it out.
 */
public final class CustomerPortalBuilder {

  /**
   * Null until with() runs, so get() and internal() return null before then; a second with()
   * replaces the stored supervisor.
   */
  private static CustomerPortalSupervisor supervisor;

  private CustomerPortalBuilder() {
  }

  public static CustomerPortal with(
      final Context context,
      final CustomerPortal.Config config,
      final CustomerPortal.OnRegistrationMetaProvider onRegistrationMetaProvider,
      final CloudMessageParser<RemoteMessage> cloudMessageParser,
      final boolean isDebugMode) {
    supervisor = new CustomerPortalSupervisor(context, null, onRegistrationMetaProvider, config, null, cloudMessageParser, isDebugMode);
    return supervisor;
  }

  public static CustomerPortal get() {
    return supervisor;
  }

  static Internal internal() {
    return supervisor;
  }
}
