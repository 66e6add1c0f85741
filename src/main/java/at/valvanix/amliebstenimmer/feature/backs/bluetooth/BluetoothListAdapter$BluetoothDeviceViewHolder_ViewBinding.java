/*
 * Wires the device-row holder's name and address fields to their text views and turns taps on the
 * row container into calls to onClickedItem; unbind undoes both.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BluetoothListAdapter$BluetoothDeviceViewHolder_ViewBinding implements Unbinder {
  private BluetoothListAdapter.BluetoothDeviceViewHolder target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View itemContainerView;

  @UiThread
  public BluetoothListAdapter$BluetoothDeviceViewHolder_ViewBinding(
      final BluetoothListAdapter.BluetoothDeviceViewHolder target, View source) {
    this.target = target;

    View view;
    target.nameOut = Utils.findRequiredViewAsType(source, R.id.out_name, "field 'nameOut'", TextView.class);
    target.addressOut = Utils.findRequiredViewAsType(source, R.id.out_mac_address, "field 'addressOut'", TextView.class);
    view = Utils.findRequiredView(source, R.id.container_item, "method 'onClickedItem'");
    itemContainerView = view;
    // ButterKnife's debouncing listener drops further taps until the main thread posts a
    // re-enable, so a rapid double tap yields one onClickedItem call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickedItem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothListAdapter.BluetoothDeviceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameOut = null;
    target.addressOut = null;

    // Detaching the listener drops the anonymous class's hold on target, so the row view no longer
    // reaches the holder.
    itemContainerView.setOnClickListener(null);
    itemContainerView = null;
  }
}
