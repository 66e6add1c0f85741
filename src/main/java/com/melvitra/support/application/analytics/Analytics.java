package com.melvitra.support.application.analytics;

/**
 * An analytics backend that the application sets up.
 */
public interface Analytics {
}
