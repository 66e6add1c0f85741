/*
 * Shows the home screen: a greeting, a progress bar, the next delivery date and a baking panel
 * whose time text and stop/reconnect buttons the presenter drives through the HomeContract.View
 * methods. ButterKnife binds the widgets in onCreateView. Clicks either switch screens through
 * MainActivity or go to the presenter, and the presenter is attached only between onResume and
 * onPause. Failures to stop or reconnect appear as alert dialogs.
 */
package at.valvanix.amliebstenimmer.feature.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.valvanix.amliebstenimmer.MainActivity;
import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.BaseBluetoothFragment;
import at.valvanix.amliebstenimmer.application.ReschApplication;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;

public class HomeFragment extends BaseBluetoothFragment implements HomeContract.View {

    @BindView(R.id.out_home_greeting)
    protected TextView homeGreetingOut;
    @BindView(R.id.progress_home)
    protected ProgressBar homeProgress;
    @BindView(R.id.container_baking)
    protected ConstraintLayout bakingContainer;
    @BindView(R.id.out_baking_time)
    protected TextView bakingTimeOutput;
    @BindView(R.id.action_reconnect)
    MaterialButton actionReconnect;
    @BindView(R.id.action_stop)
    MaterialButton actionStop;
    @BindView(R.id.out_next_delivery)
    TextView nextDeliveryOut;

    /**
     * Built once per fragment instance from the application's navigator and preference storage, so
     * the same presenter serves every takeView/dropView cycle of this fragment.
     */
    private final HomeContract.Presenter presenter = new HomePresenter(ReschApplication.get().navigator(), ReschApplication.get().preferenceStorage());
    /**
     * Holds the last stop-failure dialog, so a second failure while it is still showing does not
     * open another dialog on top of it.
     */
    private AlertDialog infoErrorDialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills the @BindView fields and wires the @OnClick methods; the view methods below use
        // these fields, so they need the view to have been created.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReschApplication.get().firebaseAnalytics().screen(getActivity(), "Home-Screen");
        // Attached after super.onResume, so the presenter's immediate greeting, connection and
        // status calls reach a resumed fragment; paired with dropView in onPause.
        presenter.takeView(this);
    }

    @Override
    public void onPause() {
        // Detached before super.onPause; from here on the presenter's pending callbacks see a null
        // view and skip their UI updates.
        presenter.dropView();
        super.onPause();
    }

    @OnClick(R.id.action_my_oven)
    void onClickedMyOven() {
        // instanceof is also false when getActivity() is null, so clicks while detached do
        // nothing; this button passes false to goToDashboard while the baking container passes
        // true.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goToDashboard(false);
        }
    }

    @OnClick({R.id.action_order_now, R.id.container_my_shop})
    void onClickedMyShop() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goToShop();
        }
    }

    @OnClick(R.id.action_faq)
    void onClickedFaq() {
        // The FAQ link comes from string resources and is opened directly through the navigator.
        ReschApplication.get().navigator().showCustomTab(getString(R.string.more_faq_link));
    }

    @Override
    public void showLoggedIn(String firstName) {
        homeGreetingOut.setText(getString(R.string.home_logged_in, firstName));
    }

    @Override
    public void showProgress(boolean show) {
        homeProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNotLoggedIn() {
        homeGreetingOut.setText(getString(R.string.home_not_logged_in));
    }

    @OnClick(R.id.action_stop)
    void onClickedStop() {
        presenter.stopBaking();
    }

    @OnClick(R.id.container_baking)
    void onClickedBakingContainer() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goToDashboard(true);
        }
    }

    @Override
    public void setBakingCurrently(int remainingTime) {
        if (remainingTime < 0) {
            bakingTimeOutput.setText(getString(R.string.baking_paused));
            return;
        }
        if (remainingTime == 0) {
            bakingTimeOutput.setText(getString(R.string.baking_done));
            return;
        }

        // Example: 135 seconds give min 2 and sec 15 for the baking_min format.
        int min = remainingTime / 60;
        int sec = remainingTime % 60;
        bakingTimeOutput.setText(getString(R.string.baking_min, min, sec));
    }

    @Override
    public void showBakingView(boolean show, boolean isOffline) {
        // Container visibility follows show, while the stop and reconnect buttons follow isOffline
        // on their own, and exactly one of the two is visible: offline shows reconnect, online
        // shows stop.
        bakingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        actionStop.setVisibility(isOffline ? View.GONE : View.VISIBLE);
        actionReconnect.setVisibility(isOffline ? View.VISIBLE : View.GONE);
    }

    @Override
    public void stopBakingFailed() {
        // A new dialog is built when none exists yet or the previous one was dismissed; while one
        // is showing, further failures are ignored.
        if (infoErrorDialog == null || !infoErrorDialog.isShowing()) {
            infoErrorDialog = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.settings_dialog_title_error_stop_baking))
                    .setMessage(getString(R.string.settings_dialog_message_error_stop_baking))
                    .setPositiveButton(getString(R.string.settings_dialog_positive_error_stop_baking), null)
                    .create();

            infoErrorDialog.show();
        }
    }

    @Override
    public void showNextTourDate(String date) {
        nextDeliveryOut.setVisibility(View.VISIBLE);
        nextDeliveryOut.setText(getString(R.string.home_next_delivery, date));
    }

    @Override
    public void hideNextTourDate() {
        nextDeliveryOut.setVisibility(View.GONE);
    }

    @OnClick(R.id.action_reconnect)
    public void onClickedReconnect() {
        presenter.reconnectOven();
    }

    @Override
    public void reconnectFailed() {
        // Skipped when the fragment is detached and has no context; unlike stopBakingFailed, every
        // call opens a new dialog.
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
                    .setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
                    .setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
                    .show();
        }
    }
}
