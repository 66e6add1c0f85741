/*
 * Shows the "More" menu: a banner for a running bake plus links to inbox, settings, contact,
 * social media and legal pages. ButterKnife @OnClick bindings deliver button clicks. Some clicks
 * go to the presenter, while others open an intent or a custom tab directly. The presenter drives
 * the baking banner through setBakingCurrently and showBakingView and reports failures through the
 * two dialog methods. It is attached only between onResume and onPause.
 */
package at.valvanix.amliebstenimmer.feature.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MoreFragment extends BaseBluetoothFragment implements MoreContract.View {

	/**
	 * Created with the fragment instance, so it outlives any view recreation.
	 */
	private final MoreContract.Presenter presenter = new MorePresenter(ReschApplication.get().navigator());

	/**
	 * Kept so that a second stop failure while the dialog is still showing does not stack another
	 * dialog.
	 */
	private AlertDialog infoErrorDialog;

	@BindView(R.id.action_stop)
	MaterialButton actionStop;

	@BindView(R.id.action_reconnect)
	MaterialButton actionReconnect;

	@BindView(R.id.container_baking)
	protected ConstraintLayout bakingContainer;

	@BindView(R.id.out_baking_time)
	protected TextView bakingTimeOutput;

	public static MoreFragment newInstance() {
		return new MoreFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_more, container, false);
		// Binds fields and click handlers to this inflated view, so they exist only once
		// onCreateView has run.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		ReschApplication.get().firebaseAnalytics().screen(getActivity(), "More");
		// Each resume logs the screen to analytics before attaching the presenter, which may then
		// push baking state.
		presenter.takeView(this);
	}

	@Override
	public void onPause() {
		presenter.dropView();
		super.onPause();
	}

	@OnClick(R.id.action_stop)
	void onClickedStop() {
		presenter.stopBaking();
	}

	@OnClick(R.id.container_baking)
	void onClickedBakingContainer() {
		// Only a MainActivity host can switch to the dashboard; any other host, or a detached
		// fragment with a null activity, ignores the click.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).goToDashboard(true);
		}
	}

	@Override
	public void setBakingCurrently(int time) {

		// Time is in seconds: a negative value means paused, zero means done, and a positive value
		// is split into minutes and seconds, so 125 gives 2 and 5.
		if (time < 0) {
			bakingTimeOutput.setText(getString(R.string.baking_paused));
		} else if (time == 0) {
			bakingTimeOutput.setText(getString(R.string.baking_done));
		} else {
			int minutes = time / 60;
			int seconds = time % 60;
			bakingTimeOutput.setText(getString(R.string.baking_min, minutes, seconds));
		}
	}

	@Override
	public void showBakingView(boolean show, boolean isOffline) {
		// Stop and reconnect are mutually exclusive: offline shows only reconnect and online shows
		// only stop, and both are set even when the container is hidden.
		bakingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		actionStop.setVisibility(isOffline ? View.GONE : View.VISIBLE);
		actionReconnect.setVisibility(isOffline ? View.VISIBLE : View.GONE);
	}

	@Override
	public void stopBakingFailed() {
		// A new dialog is built only when none exists yet or the previous one has been dismissed.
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
	public void reconnectFailed() {
		// Skipped when the fragment is detached and has no context, so a late failure callback
		// shows nothing.
		if (getContext() != null) {
			new AlertDialog.Builder(getContext())
					.setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
					.setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
					.setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
					.show();
		}
	}

	@OnClick(R.id.action_settings_inbox)
	public void onActionInboxClicked() {
		presenter.openInbox();
	}

	@OnClick(R.id.action_settings_account)
	public void onActionSettingsAccountClicked() {
		presenter.openAccountSettings();
	}

	@OnClick(R.id.action_settings_oven)
	public void onActionSettingsOvenClicked() {
		presenter.openOvenSettings();
	}

	@OnClick(R.id.action_email)
	public void onActionEmailClicked() {
		// ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps, and the
		// recipient is the stored distribution address.
		Intent intent = new Intent(Intent.ACTION_SENDTO)
				.setData(Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_EMAIL, new String[]{ReschApplication.get().preferenceStorage().getDistributionMail()});
		startActivity(Intent.createChooser(intent, getString(R.string.more_email)));
	}

	@OnClick(R.id.action_phone)
	public void onActionPhoneClicked() {
		// ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
		// is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + ReschApplication.get().preferenceStorage().getDistributionPhone()));
		startActivity(intent);
	}

	@OnClick(R.id.action_faq)
	public void onActionFaqClicked() {
		// The FAQ, privacy and terms links open in a custom tab through the navigator, while the
		// social links go through the presenter.
		ReschApplication.get().navigator().showCustomTab(getString(R.string.more_faq_link));
	}

	@OnClick(R.id.action_facebook)
	public void onActionFacebookClicked() {
		presenter.openInBrowser(getString(R.string.more_facebook_link));
	}

	@OnClick(R.id.action_instagram)
	public void onActionInstagramClicked() {
		presenter.openInBrowser(getString(R.string.more_instagram_link));
	}

	@OnClick(R.id.action_pinterest)
	public void onActionPinterestClicked() {
		presenter.openInBrowser(getString(R.string.more_pinterest_link));
	}

	@OnClick(R.id.action_privacy)
	void onClickedPrivacy() {
		ReschApplication.get().navigator().showCustomTab(getString(R.string.more_privacy_url));
	}

	@OnClick(R.id.action_agb)
	void onClickedAgb() {
		ReschApplication.get().navigator().showCustomTab(getString(R.string.more_agb_url));
	}

	@OnClick(R.id.action_reconnect)
	public void onClickedReconnect() {
		presenter.reconnectOven();
	}
}
