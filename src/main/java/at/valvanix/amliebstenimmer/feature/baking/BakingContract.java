/*
 * Declares the two sides of the baking screen: a presenter that the view drives with user actions
 * such as start, stop and reconnect, and a view that the presenter feeds with oven state, time,
 * progress and error prompts. The BakingState codes are the int values the presenter hands to
 * setBakeState.
 */
package at.valvanix.amliebstenimmer.feature.baking;

import androidx.annotation.IntDef;

import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BakingContract {

	interface Presenter extends BasePresenter<View> {
		void loadStatus(boolean startService);

		void onBakingActionClicked();

		void onDestroy();

		void reconnectOven();

		void setChosenProgram(ProgramItem chosenProgram);

		void startBaking();

		void stopBaking();
	}

	interface View extends BaseView<Presenter> {
		void hideDisconnectedIfNecessary();

		void readStatusFailed();

		void reconnectFailed();

		/**
		 * Takes one of the BakingState codes below; BakingFragment treats any other value as
		 * READY.
		 */
		void setBakeState(@BakingState int state);

		void setDescriptionText(String description);

		void setProgress(int progress);

		void setProgressMax(int max);

		void setTemperature(int temperature);

		void setToolbarTitle(String title);

		void showDisconnected();

		void showTime(int seconds);

		void startBakingFailed();

		void stopBakingFailed();
	}

	/**
	 * Source retention means these codes exist only as plain ints at run time; IntDef lets lint
	 * flag any other int passed where a BakingState is expected.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef(
		{
			BakingState.READY, BakingState.STARTING, BakingState.HEATING, BakingState.BAKING,
			BakingState.DOOR_OPENED, BakingState.DOOR_OPEN_BLOCKED, BakingState.DOOR_OPEN_PAUSED,
			BakingState.COOLING_DOWN, BakingState.BAKING_DONE, BakingState.BAKING_PAUSED,
			BakingState.DOOR_OPEN_NOT_RUNNING, BakingState.POST_BAKING
		}
	)
	@interface BakingState {
		int READY = 0;
		int STARTING = 1;
		int HEATING = 2;
		int BAKING = 3;
		int DOOR_OPENED = 4;
		int DOOR_OPEN_BLOCKED = 5;
		int DOOR_OPEN_PAUSED = 6;
		int COOLING_DOWN = 7;
		int BAKING_DONE = 8;
		int BAKING_PAUSED = 9;
		int DOOR_OPEN_NOT_RUNNING = 10;
		int POST_BAKING = 11;
	}
}
