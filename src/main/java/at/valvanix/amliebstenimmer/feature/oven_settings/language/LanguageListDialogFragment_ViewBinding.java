/*
 * Binds the language dialog's layout to its fragment. The constructor finds the required list view
 * and the Done and Cancel buttons and routes their clicks to the fragment's handlers. Unbind
 * clears the list field and both listeners.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LanguageListDialogFragment_ViewBinding implements Unbinder {

    private LanguageListDialogFragment target;

    private View actionDoneView;

    private View actionCancelView;

    @UiThread
    public LanguageListDialogFragment_ViewBinding(final LanguageListDialogFragment target, View source) {
        this.target = target;

        View view;

        // Each lookup throws if its id is missing; the quoted text names the field or method in
        // that error.
        target.languageList = Utils.findRequiredViewAsType(source, R.id.list_language, "field 'languageList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.action_language_done, "method 'onClickedDone'");
        actionDoneView = view;
        // Debouncing listeners drop repeat taps until the main thread's next pass, so a double tap
        // cannot fire Done twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedDone();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_language_cancel, "method 'onClickedCancel'");
        actionCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickedCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LanguageListDialogFragment target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.languageList = null;

        // Listeners are removed so the buttons no longer reference the fragment.
        actionDoneView.setOnClickListener(null);
        actionDoneView = null;
        actionCancelView.setOnClickListener(null);
        actionCancelView = null;
    }
}
