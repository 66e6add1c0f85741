/*
 * Presenter contract for a view type V: takeView and dropView.
 */
package com.melvitra.support.architecture;

public interface BasePresenter<V> {

    void takeView(V view);

    void dropView();
}
