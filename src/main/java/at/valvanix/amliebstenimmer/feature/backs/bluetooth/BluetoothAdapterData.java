/*
 * Holds one list row's device, row type, title and paired flag, set in the constructor and only
 * read afterwards through the accessors.
 */
package at.valvanix.amliebstenimmer.feature.backs.bluetooth;

import android.bluetooth.BluetoothDevice;

class BluetoothAdapterData implements BluetoothAdapterItem {

    private boolean isPaired;
    private int type;
    private String title;
    /**
     * Null for the header rows that BluetoothListAdapter builds.
     */
    private BluetoothDevice device;

    public BluetoothAdapterData(BluetoothDevice device, int type, String title, boolean isPaired) {
        this.device = device;
        this.type = type;
        this.title = title;
        this.isPaired = isPaired;
    }

    @Override
    public BluetoothDevice device() {
        return device;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public boolean isPaired() {
        return isPaired;
    }
}
