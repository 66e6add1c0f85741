package com.melvitra.customerportal;

/**
 * Gives the raw id of this device; the library hashes it before sending.
 */
public interface DeviceIdProvider {
  String deviceId();
}
