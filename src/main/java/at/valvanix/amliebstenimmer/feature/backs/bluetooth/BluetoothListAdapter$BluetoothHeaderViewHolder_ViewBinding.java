/*
 * Wires the header-row holder's titleOut field to the out_title view and clears it on unbind,
 * mirroring the EMPTY-row binding.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import at.valvanix.amliebstenimmer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BluetoothListAdapter$BluetoothHeaderViewHolder_ViewBinding implements Unbinder {
  private BluetoothListAdapter.BluetoothHeaderViewHolder target;

  @UiThread
  public BluetoothListAdapter$BluetoothHeaderViewHolder_ViewBinding(
      BluetoothListAdapter.BluetoothHeaderViewHolder target, View source) {
    this.target = target;

    // Fails with the quoted field name if the header layout lacks an out_title TextView.
    target.titleOut = Utils.findRequiredViewAsType(source, R.id.out_title, "field 'titleOut'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothListAdapter.BluetoothHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets a repeated unbind hit the IllegalStateException above.
    this.target = null;

    target.titleOut = null;
  }
}
