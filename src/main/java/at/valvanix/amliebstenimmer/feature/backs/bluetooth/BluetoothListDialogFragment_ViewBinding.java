/*
 * Wires the dialog's three views into its fields and its two buttons to onClickedStartDiscovery
 * and onClickedCancel, and unbind removes those links again.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BluetoothListDialogFragment_ViewBinding implements Unbinder {
  private BluetoothListDialogFragment target;

  private View startDiscoveryView;

  private View cancelView;

  public BluetoothListDialogFragment_ViewBinding(final BluetoothListDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has the wrong type, naming the field in the
    // message.
    target.bluetoothList = Utils.findRequiredViewAsType(source, R.id.list_bluetooth, "field 'bluetoothList'", RecyclerView.class);
    target.discoveryProgress = Utils.findRequiredViewAsType(source, R.id.progress_bluetooth_discovery, "field 'discoveryProgress'", ProgressBar.class);
    target.connectingProgressContainer = Utils.findRequiredView(source, R.id.container_progress_connecting, "field 'connectingProgressContainer'");
    view = Utils.findRequiredView(source, R.id.action_bluetooth_start_discovery, "method 'onClickedStartDiscovery'");
    startDiscoveryView = view;
    // A debouncing listener ignores extra taps that come right after the first, so discovery
    // starts once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickedStartDiscovery();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_bluetooth_cancel, "method 'onClickedCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickedCancel();
      }
    });
  }

  @Override
  public void unbind() {
    BluetoothListDialogFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bluetoothList = null;
    target.discoveryProgress = null;
    target.connectingProgressContainer = null;

    // Listeners are removed so the views no longer keep the fragment reachable.
    startDiscoveryView.setOnClickListener(null);
    startDiscoveryView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
