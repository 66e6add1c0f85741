/*
 * Builds an activity intent that replays a server-side history entry the way an opened
 * notification would. The target activity comes from the configured parser when it is an
 * AbstractCloudMessageParser, and otherwise from the caller's class. The first interaction's
 * action, the entry's title and text, and that interaction's data map are then attached as extras.
 */
package com.melvitra.customerportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class IntentBuilder {

    /**
     * @param context is needed to create the default intent handlers
     * @param history from server to build intent.
     * @param clazz for instantiation of target activity
     */
    public final Intent fromHistory(Context context, Content.History history, Class<? extends Activity> clazz) {
        Intent intent;

        final CloudMessageParser<RemoteMessage> parser = CustomerPortalBuilder.internal().getCloudMessageParser();
       // Only an AbstractCloudMessageParser supplies the receiver intent, so any other parser type
       // needs clazz, and a null clazz there throws.
       if(parser instanceof AbstractCloudMessageParser) {
           intent = ((AbstractCloudMessageParser)parser).getReceiverActivityIntent(context);
       } else {
           if(clazz == null) {
               throw new IllegalArgumentException("Clazz required for custom CloudMessageParsers");
           }

           intent = new Intent(context, clazz);
       }

        final List<Content.Interaction> interactions = history.interactions();

        // Only the first interaction is used, so a history with an empty interaction list makes
        // get(0) throw IndexOutOfBoundsException; NotificationHandler and NotificationProxy read
        // this action extra.
        intent.putExtra("com.melvitra.customerportal.notification.ACTION", interactions.get(0).action());

        final Bundle bundle = new Bundle();
        bundle.putString("com.melvitra.customerportal.notification.TITLE", history.title());
        bundle.putString("com.melvitra.customerportal.notification.MESSAGE", history.text());

        // default additional data
        for (String key : interactions.get(0).data().keySet()) {
            // These keys are written after title and message, so a data key equal to either one
            // replaces it.
            String value = interactions.get(0).data().get(key);
            bundle.putString(key, value);
        }

        intent.putExtras(bundle);

        return intent;
    }



}
