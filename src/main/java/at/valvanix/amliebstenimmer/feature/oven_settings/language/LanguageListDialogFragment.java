/*
 * Shows the oven language choice as a dialog backed by LanguageListPresenter and an adapter over
 * the presenter's list. Row taps go to the presenter, which toggles the selection and asks for a
 * redraw. Done asks the presenter for the selected code, which is passed to the caller's listener
 * before the dialog closes. The list is set up in onCreateView before the presenter is attached in
 * onViewCreated, so the adapter exists when the rows arrive.
 */
package at.valvanix.amliebstenimmer.feature.oven_settings.language;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

public class LanguageListDialogFragment extends DialogFragment implements LanguageListAdapter.LanguageInteractionListener, LanguageListContract.View {

    private static final String TAG = "LanguageListDialogFragment";

    @BindView(R.id.list_language)
    protected RecyclerView languageList;

    private LanguageListAdapter adapter;

    private final LanguageListContract.Presenter presenter = new LanguageListPresenter();

    private LanguageListDialogInteractionListener interactionListener;

    /**
     * The presenter builds its list here, before any view exists; takeView in onViewCreated later
     * hands that list to the adapter. The listener is kept only in a field, so a dialog that the
     * system recreates closes itself in onCreate.
     */
    public static LanguageListDialogFragment newInstance(int currentLanguage,
                                                         LanguageListDialogInteractionListener interactionListener) {
        LanguageListDialogFragment fragment = new LanguageListDialogFragment();
        fragment.presenter.setCurrentLanguage(currentLanguage);
        fragment.interactionListener = interactionListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has neither the
        // listener nor the current language, so it closes; the settings screen opens it anew.
        if (interactionListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_language_list, container, false);
        ButterKnife.bind(this, view);
        // Must run before onViewCreated: takeView calls setListData, which uses the adapter
        // created here.
        setupList();
        return view;
    }

    private void setupList() {
        adapter = new LanguageListAdapter(this);

        languageList.setLayoutManager(new LinearLayoutManager(getContext()));
        languageList.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.takeView(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The view is dropped first, so the presenter ignores clicks that arrive while the dialog
        // closes.
        presenter.dropView();
        super.onDismiss(dialog);
    }

    @OnClick(R.id.action_language_done)
    void onClickedDone() {
        // With no row selected the presenter does nothing and the dialog stays open.
        presenter.checkLanguageSelection();
    }

    @OnClick(R.id.action_language_cancel)
    void onClickedCancel() {
        // Closes without notifying the listener, so the caller's language stays unchanged.
        dismiss();
    }

    @Override
    public void onLanguageClicked(LanguageAdapterItem languageAdapterItem) {
        // The presenter changes the item's selection in place and then calls updateList.
        presenter.languageSelectionChanged(languageAdapterItem);
    }

    @Override
    public void setListData(List<LanguageAdapterItem> items) {
        adapter.setData(items);
    }

    @Override
    public void updateList() {
        adapter.updateData();
    }

    @Override
    public void languageSelected(int code) {
        // The caller is told before the dialog is dismissed; dismissal does not wait for any work
        // the listener starts.
        interactionListener.onLanguageSelected(code);
        dismiss();
    }

    public interface LanguageListDialogInteractionListener {

        void onLanguageSelected(int code);

    }

}
