/*
 * Connects DashboardFragment's fields to the views in its inflated layout and wires the connect
 * and disconnect buttons to the fragment's click handlers; unbind undoes both. Every lookup is
 * required, so a layout missing any of the five ids fails with an exception naming the field.
 */
package at.valvanix.amliebstenimmer.feature.backs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DashboardFragment_ViewBinding implements Unbinder
{
    private DashboardFragment target;

    /**
     * The two clickable views are kept here so that unbind can remove their listeners after the
     * fragment's fields are cleared.
     */
    private View connectActionView;
    private View disconnectActionView;

    public DashboardFragment_ViewBinding(final DashboardFragment target, View source)
    {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.action_bluetooth_connect, "field 'connectAction' and method 'onClickedConnect'");
        target.connectAction = Utils.castView(view, R.id.action_bluetooth_connect, "field 'connectAction'", Button.class);
        connectActionView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one tap does not start two
        // permission checks or connection attempts.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClickedConnect();
            }
        });
        // The connecting button gets only a field and no click handler.
        target.connectingAction = Utils.findRequiredViewAsType(source, R.id.action_bluetooth_connecting, "field 'connectingAction'", Button.class);
        view = Utils.findRequiredView(source, R.id.action_bluetooth_disconnect, "field 'disconnectAction' and method 'onClickedDisconnect'");
        target.disconnectAction = Utils.castView(view, R.id.action_bluetooth_disconnect, "field 'disconnectAction'", Button.class);
        disconnectActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClickedDisconnect();
            }
        });
        target.connectionImage = Utils.findRequiredViewAsType(source, R.id.img_connection, "field 'connectionImage'", ImageView.class);
        target.programsList = Utils.findRequiredViewAsType(source, R.id.list_programs, "field 'programsList'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        DashboardFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.connectAction = null;
        target.connectingAction = null;
        target.disconnectAction = null;
        target.connectionImage = null;
        target.programsList = null;

        // Removing the listeners stops late clicks from reaching a fragment whose views are gone.
        connectActionView.setOnClickListener(null);
        connectActionView = null;
        disconnectActionView.setOnClickListener(null);
        disconnectActionView = null;
    }
}
