/*
 * Package-private access point to the configured cloud message parser, web service, debug flag and
 * message callback.
 */
package com.melvitra.customerportal;

import com.google.firebase.messaging.RemoteMessage;

interface Internal {
    CloudMessageParser<RemoteMessage> getCloudMessageParser();
    CustomerPortalWebservice webService();
    boolean isDebugMode();
    CloudMessagingApi.Callback<RemoteMessage> callback();
}
