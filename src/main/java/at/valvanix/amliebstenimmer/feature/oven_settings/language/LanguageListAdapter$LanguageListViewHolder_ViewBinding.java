/*
 * Connects a language row holder to its layout. The constructor looks up the text view and the row
 * container and routes container clicks to the holder's click method; unbind reverses both.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class LanguageListAdapter$LanguageListViewHolder_ViewBinding implements Unbinder {
    private LanguageListAdapter.LanguageListViewHolder target;

    private View containerLanguageView;

    @UiThread
    public LanguageListAdapter$LanguageListViewHolder_ViewBinding(
            final LanguageListAdapter.LanguageListViewHolder target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing or of the wrong type; the quoted text names
        // the member in that error.
        target.languageOut = Utils.findRequiredViewAsType(source, R.id.out_language, "field 'languageOut'", TextView.class);
        view = Utils.findRequiredView(source, R.id.container_language, "method 'onClickedLanguage'");
        containerLanguageView = view;
        // The debouncing listener ignores repeat clicks until the main thread's next pass, so a
        // double tap fires once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedLanguage();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LanguageListAdapter.LanguageListViewHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.languageOut = null;

        // Removing the listener drops the container's reference to the holder.
        containerLanguageView.setOnClickListener(null);
        containerLanguageView = null;
    }
}
