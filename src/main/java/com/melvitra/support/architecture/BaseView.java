/*
 * Marker interface for a view typed by its presenter P.
 */
package com.melvitra.support.architecture;

public interface BaseView<P> {
}
