/*
 * Pairs the dashboard view and its presenter. The presenter receives connect, disconnect,
 * auto-connect and program-selection requests, and it pushes device, connection, program list and
 * dialog states back through the view.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

public interface DashboardContract
{
    interface View extends BaseView<Presenter>
    {
        void updateDevice(String device);

        void updateConnection(boolean connected);
        void updateProgramList(List<ProgramItem> program);

        void showConnectionFailed();
        void showSelectProgramNotPossible();

        /**
         * The fragment uses this to toggle its connecting button; it hides the connect and
         * disconnect buttons in both cases.
         */
        void showOvenConnecting(boolean connecting);
    }

    interface Presenter extends BasePresenter<View>
    {
        void shouldAutoConnect();

        void connectToOven(boolean tryToConnect);

        void disconnectFromOven();

        void onProgramSelected(ProgramItem program);
    }

}
