/*
 * Shows paired and discovered Bluetooth devices as one scrolling list split by section headers.
 * Callers replace the paired list, replace the available list or append one available item; each
 * of these rebuilds a flat row list from both and refreshes every row. Each row's type code picks
 * its layout and holder, and device rows pass taps to the click listener with the device and its
 * current bond state.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;
import at.valvanix.amliebstenimmer.common.BluetoothUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothListAdapter extends RecyclerView.Adapter {

    /**
     * Flat row list the RecyclerView reads; only updateData writes it, rebuilding it from the two
     * lists below.
     */
    private final List<BluetoothAdapterItem> data = new ArrayList<>();
    /**
     * Paired and available items are kept apart so one group can be replaced alone.
     */
    private final List<BluetoothAdapterItem> pairedDevices = new ArrayList<>();
    private final List<BluetoothAdapterItem> availableDevices = new ArrayList<>();

    private final BluetoothClickListener clickListener;

    BluetoothListAdapter(BluetoothClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes double as view types, so onCreateViewHolder gets the row's HEADER, EMPTY or
        // DEVICE code.
        return data.get(position).type();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case BluetoothAdapterItem.Type.HEADER:
                return new BluetoothHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bluetooth_header, parent, false));
            case BluetoothAdapterItem.Type.EMPTY:
                return new BluetoothDeviceEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bluetooth_empty, parent, false));
            // DEVICE and any other code fall through to the device row, which needs a non-null
            // device when bound.
            default:
                return new BluetoothDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bluetooth, parent, false), clickListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter is untyped, so each holder is matched by class; a holder of another class is
        // left unbound.
        if (holder instanceof BluetoothHeaderViewHolder) {
            ((BluetoothHeaderViewHolder) holder).setData(data.get(position));
        } else if (holder instanceof BluetoothDeviceViewHolder) {
            ((BluetoothDeviceViewHolder) holder).setData(data.get(position));
        } else if (holder instanceof BluetoothDeviceEmptyViewHolder) {
            ((BluetoothDeviceEmptyViewHolder) holder).setData(data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies the items, so later changes to the caller's list do not reach the rows until the next
     * set call.
     */
    void setPairedDevices(List<BluetoothAdapterItem> pairedDevices) {
        this.pairedDevices.clear();
        this.pairedDevices.addAll(pairedDevices);

        updateData();
    }

    /**
     * An EMPTY item replaces any earlier EMPTY item, while other items are appended; for example
     * [A, EMPTY] plus a new EMPTY becomes [A, new EMPTY].
     */
    void addAvailableDevice(BluetoothAdapterItem availableDevice) {
        // Only one "empty" placeholder may exist at a time
        if (availableDevice.type() == BluetoothAdapterItem.Type.EMPTY) {
            // Removing through the iterator avoids the ConcurrentModificationException a direct
            // list remove would raise mid-loop.
            final Iterator<BluetoothAdapterItem> iterator = availableDevices.iterator();
            while (iterator.hasNext()) {
                final BluetoothAdapterItem item = iterator.next();
                if (item.type() == BluetoothAdapterItem.Type.EMPTY) {
                    iterator.remove();
                }
            }

        }

        availableDevices.add(availableDevice);
        updateData();
    }

    void setAvailableDevices(List<BluetoothAdapterItem> availableDevices) {
        this.availableDevices.clear();
        this.availableDevices.addAll(availableDevices);

        updateData();
    }

    /**
     * Adds the paired header and paired items only when some exist, then always the available
     * header and available items; for example paired [P] and available [] give [paired header, P,
     * available header].
     */
    private void updateData() {
        this.data.clear();

        if (!pairedDevices.isEmpty()) {
            // Header rows carry a null device and take their titles from the application's string
            // resources.
            BluetoothAdapterData header = new BluetoothAdapterData(null, BluetoothAdapterItem.Type.HEADER, ReschApplication.get().getString(R.string.bluetooth_paired_header), false);
            this.data.add(header);
            this.data.addAll(pairedDevices);
        }

        BluetoothAdapterData header = new BluetoothAdapterData(null, BluetoothAdapterItem.Type.HEADER, ReschApplication.get().getString(R.string.bluetooth_available_header), false);
        this.data.add(header);
        this.data.addAll(availableDevices);

        // Rebinds every row, since no finer change notification is computed.
        notifyDataSetChanged();
    }

    public interface BluetoothClickListener {
        void onDeviceClicked(BluetoothDevice device, boolean isPaired);
    }

    static class BluetoothDeviceViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.out_mac_address)
        protected TextView addressOut;

        @BindView(R.id.out_name)
        protected TextView nameOut;

        private final BluetoothClickListener clickListener;

        private BluetoothAdapterItem item;

        BluetoothDeviceViewHolder(View view, BluetoothClickListener clickListener) {
            super(view);
            ButterKnife.bind(this, view);

            this.clickListener = clickListener;
        }

        /**
         * The address comes straight from the device, but the name is read only when Bluetooth
         * permissions are granted, otherwise the literal "Unknown" is shown.
         */
        private void setData(BluetoothAdapterItem item) {
            this.item = item;

            if (BluetoothUtil.permissionsGranted()) {
                nameOut.setText(item.device().getName());
            } else {
                nameOut.setText("Unknown");
            }

            addressOut.setText(item.device().getAddress());
        }

        @OnClick(R.id.container_item)
        void onClickedItem() {
            if (BluetoothUtil.permissionsGranted()) {
                // Taps do nothing without permissions; the paired flag comes from the device's
                // bond state at tap time, not from the item's isPaired value.
                clickListener.onDeviceClicked(this.item.device(), this.item.device().getBondState() == BluetoothDevice.BOND_BONDED);
            }
        }
    }

    /**
     * Row for EMPTY items; it shows only the item's title.
     */
    static class BluetoothDeviceEmptyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.out_title)
        protected TextView titleOut;

        BluetoothDeviceEmptyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void setData(BluetoothAdapterItem item) {
            titleOut.setText(item.title());
        }
    }

    /**
     * Section header row; it shows only the title built in updateData.
     */
    static class BluetoothHeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.out_title)
        protected TextView titleOut;

        BluetoothHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void setData(BluetoothAdapterItem item) {
            titleOut.setText(item.title());
        }
    }
}
