/*
 * Declares the backend calls, each of which reports through a listener instead of a return value.
 * Token and channel-setting calls report success plus a message, list calls hand over the loaded
 * items, and tracking reports only success.
 */
package com.melvitra.customerportal;

import java.util.List;

public interface CustomerPortalWebservice {

  interface OnCompletionListener {
    void onComplete(boolean success, String message);
  }

  interface OnListLoadedListener<T> {
    void onComplete(List<T> value);
  }

  interface OnCompleteListener {
    void onComplete(boolean success);
  }

  void register(
      final String token,
      final CustomerPortal.MetaInfo info,
      final OnCompletionListener listener);

  void update(
      final String token,
      final CustomerPortal.MetaInfo info,
      final OnCompletionListener listener);

  void unregister(final OnCompletionListener listener);

  void track(final List<TrackingEvent> trackingEventList, final OnCompleteListener listener);

  void channels(final OnListLoadedListener<ChannelBody> listener);

  /**
   * The supervisor calls this with offset 0 and limit 1000.
   */
  void content(
      final String aliasId,
      final Integer offset,
      final Integer limit,
      OnListLoadedListener<ContentModel> listener);

  void setChannels(final List<ChannelBody> channelSettingList, final OnCompletionListener listener);

}
