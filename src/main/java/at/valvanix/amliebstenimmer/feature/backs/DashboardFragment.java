/*
 * Renders the oven dashboard: connect, connecting and disconnect buttons, a connection image and a
 * two-row horizontal grid of programs. User actions go to a presenter obtained from
 * DashboardPresenter.get(), and the presenter pushes state back through the DashboardContract.View
 * methods while the fragment is resumed. A connect tap first passes the permission dispatcher,
 * which picks Bluetooth permissions on API 31 and later and location permissions before that. Once
 * those permissions are held, the fragment shows the connecting button and asks the presenter to
 * connect. The oven connection itself is opened in updateDevice through the application object.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.BaseBluetoothFragment;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.domain.interfaces.ProgramItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.List;

public class DashboardFragment extends BaseBluetoothFragment implements DashboardContract.View
{
    private final static String TAG = "DashboardFragment";

    @BindView(R.id.action_bluetooth_connect)
    protected Button connectAction;

    @BindView(R.id.action_bluetooth_connecting)
    protected Button connectingAction;

    @BindView(R.id.action_bluetooth_disconnect)
    protected Button disconnectAction;

    @BindView(R.id.img_connection)
    protected ImageView connectionImage;

    @BindView(R.id.list_programs)
    protected RecyclerView programsList;


    /**
     * Assigned in the constructor so that newInstance can use it before any view exists.
     */
    private final DashboardContract.Presenter presenter;

    private ProgramAdapter adapter;

    private AlertDialog selectProgramNotPossibleDialog;

    public static DashboardFragment newInstance()
    {
        DashboardFragment fragment = new DashboardFragment();
        // Auto-connect is requested only here, so a fragment recreated by the system through the
        // no-argument constructor does not ask for it.
        fragment.presenter.shouldAutoConnect();
        return fragment;
    }

    public DashboardFragment()
    {
        presenter = DashboardPresenter.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Binding must come before setupList, because setupList uses the injected programsList.
        ButterKnife.bind(this, view);

        setupList();

        // Built once per view and reused, so showSelectProgramNotPossible can check isShowing and
        // never stacks two copies.
        selectProgramNotPossibleDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dashboard_dialog_title_select_program_not_possible))
                .setMessage(getString(R.string.dashboard_dialog_message_select_program_not_possible))
                .setPositiveButton(getString(R.string.dashboard_dialog_positive_select_program_not_possible), null)
                .create();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ReschApplication.get().firebaseAnalytics().screen(getActivity(), "Oven-Dashboard");
        // The presenter sees this view only between onResume and onPause.
        presenter.takeView(this);
    }

    @Override
    public void onPause()
    {
        presenter.dropView();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        presenter.dropView();
        super.onDestroy();
    }

    private void setupList()
    {
        adapter = new ProgramAdapter(program -> {
            presenter.onProgramSelected(program);
        });
        // A span count of 2 with horizontal orientation gives two rows that scroll sideways.
        GridLayoutManager programsLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        programsList.setLayoutManager(programsLayoutManager);
        programsList.setAdapter(adapter);
    }

    @Override
    public void updateConnection(boolean connected)
    {
        // Any finished attempt hides the connecting button; after that, exactly one of connect or
        // disconnect is shown.
        connectingAction.setVisibility(View.GONE);

        if (connected)
        {
            connectAction.setVisibility(View.GONE);
            disconnectAction.setVisibility(View.VISIBLE);

            Picasso.get().load(R.drawable.oven_pic_active).into(connectionImage);
        }
        else
        {
            connectAction.setVisibility(View.VISIBLE);
            disconnectAction.setVisibility(View.GONE);

            Picasso.get().load(R.drawable.oven_pic).into(connectionImage);
        }
    }

    @Override
    public void updateProgramList(List<ProgramItem> program)
    {
        // The adapter exists only after onCreateView, which runs before onResume attaches the view
        // to the presenter.
        adapter.setData(program);
    }

    @Override
    public void updateDevice(String device)
    {
        // The analytics event is sent before the attempt, whatever its outcome.
        ReschApplication.get().firebaseAnalytics().event("Oven", "connect", null);

        boolean result = ReschApplication.get().connectToOven(device);
        // The boolean from connectToOven is only logged and is not shown to the user.
        Log.v(TAG, "[updateDevice] connect result: " + result);
    }

    @Override
    public void showConnectionFailed()
    {
        Context context = getContext();
        // When the fragment is not attached, getContext returns null and no dialog is shown.
        if (context != null)
        {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.bluetooth_dialog_title_connection_failed))
                    .setMessage(getString(R.string.bluetooth_dialog_message_connection_failed))
                    .setPositiveButton(getString(R.string.bluetooth_dialog_positive_connection_failed), null)
                    .show();
        }
    }

    @Override
    public void showSelectProgramNotPossible()
    {
        if (!selectProgramNotPossibleDialog.isShowing())
        {
            selectProgramNotPossibleDialog.show();
        }
    }

    @Override
    public void showOvenConnecting(boolean connecting)
    {
        // Connect and disconnect are hidden either way, so with false all three buttons stay
        // hidden until updateConnection runs.
        connectAction.setVisibility(View.GONE);
        disconnectAction.setVisibility(View.GONE);
        connectingAction.setVisibility(connecting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code to decide between starting the search and
        // showing the denial dialog.
        DashboardFragmentPermissionsDispatcher.onRequestPermissionsResult(DashboardFragment.this, requestCode, grantResults);
    }

    @OnClick(R.id.action_bluetooth_connect)
    void onClickedConnect()
    {
        // VERSION_CODES.S is API 31, where scanning needs the Bluetooth scan and connect
        // permissions instead of location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            DashboardFragmentPermissionsDispatcher.searchForOvensSdk31WithPermissionCheck(this);
        } else {
            DashboardFragmentPermissionsDispatcher.searchForOvensWithPermissionCheck(this);
        }
    }

    void searchForOvens()
    {
        connectAction.setVisibility(View.GONE);
        disconnectAction.setVisibility(View.GONE);
        connectingAction.setVisibility(View.VISIBLE);

        presenter.connectToOven(true);
    }

    void searchForOvensSdk31() {
        // Only this path calls enableBluetooth, and it does so before the buttons switch to the
        // connecting state.
        enableBluetooth();
        connectAction.setVisibility(View.GONE);
        disconnectAction.setVisibility(View.GONE);
        connectingAction.setVisibility(View.VISIBLE);

        presenter.connectToOven(true);
    }

    void locationPermissionDenied()
    {
        // The positive button reruns the permission check, which asks for the permissions again if
        // they are still missing.
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dashboard_dialog_title_location_permission))
                .setMessage(getString(R.string.dashboard_dialog_message_location_permission))
                .setPositiveButton(getString(R.string.dashboard_dialog_positive_location_permission), (dialog, which) -> {
                    DashboardFragmentPermissionsDispatcher.searchForOvensWithPermissionCheck(DashboardFragment.this);
                })
                .setNegativeButton(getString(R.string.dashboard_dialog_negative_location_permission), null)
                .show();
    }

    void locationPermissionDeniedSdk31() {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.dashboard_dialog_title_location_permission))
                .setMessage(getString(R.string.dashboard_dialog_message_location_permission))
                .setPositiveButton(getString(R.string.dashboard_dialog_positive_location_permission), (dialog, which) -> {
                    // Same retry as the location dialog, but it goes through the API 31 permission
                    // set.
                    DashboardFragmentPermissionsDispatcher.searchForOvensSdk31WithPermissionCheck(DashboardFragment.this);
                })
                .setNegativeButton(getString(R.string.dashboard_dialog_negative_location_permission), null)
                .show();
    }

    @OnClick(R.id.action_bluetooth_disconnect)
    void onClickedDisconnect()
    {
        presenter.disconnectFromOven();
    }


}
