/*
 * Shows the welcome screen's three buttons and forwards each tap to a StartPresenter it creates
 * for itself. Butter Knife binds the click handlers to the inflated layout. The presenter holds
 * this view only between onResume and onPause, and the analytics helper is called with the screen
 * name on every resume.
 */
package at.valvanix.amliebstenimmer.feature.startscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.EdgeToEdgeHelper;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Implementation for Start Screen
 */

public class StartFragment extends Fragment implements StartContract.View {

    /**
     * One presenter per fragment instance, created when the fragment is constructed, so a
     * recreated fragment gets a fresh presenter.
     */
    private final StartContract.Presenter presenter = StartPresenter.newInstance();

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_start, container, false);
        ButterKnife.bind(this, root);

        // apply bottom system window insets (edge-to-edge)
        EdgeToEdgeHelper.applyBottomSystemWindowInsets(root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        ReschApplication.get().firebaseAnalytics().screen(getActivity(), "Welcome-Screen");

        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the view reference so the presenter does not keep this fragment between onPause
        // and the next onResume.
        presenter.dropView();
    }

    @OnClick(R.id.action_login)
    protected void onClickedLogin() {
        presenter.openLogin();
    }

    @OnClick(R.id.action_social_login)
    protected void onClickedSocialLogin() {
        presenter.openSocialLogin();
    }

    @OnClick(R.id.action_register)
    protected void onClickedRegistration() {
        presenter.openRegistration();
    }
}
