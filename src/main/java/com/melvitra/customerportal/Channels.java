/*
 * Loads notification channels asynchronously through a listener and sends back name and enabled
 * settings.
 */
package com.melvitra.customerportal;

import java.util.List;

public interface Channels {

  interface Channel {
    String name();
    Boolean enabled();
  }

  interface OnLoadedListener {
    void onLoaded(List<Channel> channels);
  }

  void getChannels(OnLoadedListener listener);

  void setChannelSettings(List<Channel> channelSettings);

}
