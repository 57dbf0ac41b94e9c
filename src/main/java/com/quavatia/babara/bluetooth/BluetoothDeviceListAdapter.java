/*
 * Backs a list view of Bluetooth devices, each row showing a name and, when unpairing is possible,
 * a delete icon. Rows are DeviceItem records in an ArrayList. add(name, address) refreshes the
 * list at once. add(name, address, device) only appends and relies on addComplete() afterwards to
 * decide whether delete icons show and to refresh. A tap on a delete icon reaches onClick(), which
 * removes that row, unpairs its device through removeBond found by reflection, refreshes, and
 * reports the remaining row count to the OnDeviceRemovedListener.
 */
package com.quavatia.babara.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.babara.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BluetoothDeviceListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * device stays null for rows added with the two-argument add(), and such rows are never
     * unpaired.
     */
    private class DeviceItem {
        private String name = null;
        private String address = null;
        private BluetoothDevice device = null;
    }

    /**
     * Cached child views of one row, kept as the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView nameText = null;
        private ImageView deleteButton = null;
    }

    public interface OnDeviceRemovedListener {
        /**
         * Receives the number of rows left after a deletion, e.g. 2 after deleting one of three
         * rows.
         */
        void onBluetoothDeviceListAdapterDeletePairedDevice(int numOfRemaining);
    }

    private LayoutInflater inflater = null;
    private ArrayList<DeviceItem> items = null;
    private boolean showDeleteButtons = false;
    private OnDeviceRemovedListener listener = null;

    public BluetoothDeviceListAdapter(Context context) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<DeviceItem>();
    }

    // removeBond is hidden API, so it is looked up by reflection
    private boolean supportsRemoveBond(BluetoothDevice device) {
        boolean ret = false;

        try {
            // getMethod with null parameter types looks up a public no-argument removeBond; if it
            // is missing the exception is caught and the result stays false.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            if (m != null) {
                ret = true;
            }
        } catch (Exception e) {}
        return ret;
    }

    /**
     * Invokes removeBond on the device; its return value and any failure are ignored, so the
     * caller cannot tell whether unpairing worked.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            if (m != null) {
                m.invoke(device, (Object[]) null);
            }
        } catch (Exception e) {}
    }

    public void add(String name, String address) {
        DeviceItem item = new DeviceItem();
        item.name = name;
        item.address = address;
        this.items.add(item);
        super.notifyDataSetChanged();
    }

    /**
     * Does not notify the list; addComplete() must follow the batch so the rows and the
     * delete-icon decision appear together.
     */
    public void add(String name, String address, BluetoothDevice device) {
        DeviceItem item = new DeviceItem();
        item.name = name;
        item.address = address;
        item.device = device;
        this.items.add(item);
    }

    /**
     * Only the first row is tested for removeBond support, and the answer applies to every row; an
     * empty list or a first row without a device leaves icons hidden.
     */
    public void addComplete() {
        this.showDeleteButtons = false;

        if (this.items.size() > 0) {
            DeviceItem item = this.items.get(0);
            if (item != null && item.device != null) {
                if (supportsRemoveBond(item.device)) {
                    this.showDeleteButtons = true;
                }
            }
        }

        super.notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        super.notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws from ArrayList.get, here and in getName() and getDevice();
     * null comes back only for a null entry.
     */
    public String getAddress(int position) {
        DeviceItem item = this.items.get(position);
        return item == null ? null : item.address;
    }

    public int getCount() {
        return this.items.size();
    }

    public BluetoothDevice getDevice(int position) {
        DeviceItem item = this.items.get(position);
        return item == null ? null : item.device;
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public String getName(int position) {
        DeviceItem item = this.items.get(position);
        return item == null ? null : item.name;
    }

    /**
     * Every bind resets the delete icon's tag, visibility and listener, so a recycled row never
     * keeps another row's position or icon state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View retView = convertView;

        if (retView == null) {
            // Inflated with a null parent, so the XML root's layout parameters are not applied.
            retView = this.inflater.inflate(R.layout.babaralib_bluetooth_device_name, null);

            holder = new ViewHolder();
            holder.nameText = (TextView) retView.findViewById(R.id.text_bt_name);
            holder.deleteButton = (ImageView) retView.findViewById(R.id.image_bt_del);

            retView.setTag(holder);
        } else {
            holder = (ViewHolder) retView.getTag();
        }

        DeviceItem item = this.items.get(position);
        if (item != null) {
            holder.nameText.setText(item.name);
            if (this.showDeleteButtons) {
                // The tag is the index onClick() will remove; it stays current because every
                // removal calls notifyDataSetChanged(), which rebinds rows with fresh positions.
                holder.deleteButton.setTag(Integer.valueOf(position));
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(this);
            } else {
                holder.deleteButton.setTag(null);
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
            }
        } else {
            holder.nameText.setText("");

            holder.deleteButton.setTag(null);
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }

        return retView;
    }

    public void onClick(View v) {
        ImageView iView = null;

        if (v != null && v instanceof ImageView) {
            iView = (ImageView) v;
        } else {
            return;
        }

        // Example: rows A, B, C and a tap on B's icon (tag 1) remove B and unpair it, leaving A, C
        // and reporting 2 to the listener.
        Integer position = (Integer) iView.getTag();
        if (position != null) {
            // The row is removed whether or not unpairing succeeds.
            DeviceItem item = this.items.remove(position.intValue());
            if (item != null && item.device != null) {
                unpairDevice(item.device);
            }

            super.notifyDataSetChanged();

            if (this.listener != null) {
                this.listener.onBluetoothDeviceListAdapterDeletePairedDevice(this.items.size());
            }
        }
    }

    public void setEventListener(OnDeviceRemovedListener listener) {
        this.listener = listener;
    }

}
