/*
 * Fills a grid with one cell per Device, showing the device name, its image from getShowImage and
 * a status line. The status line's text and size are chosen from the device type and from the
 * value or bits of d20. The device image in each cell carries its position as a tag, and the
 * adapter handles click and long click on that image itself. It passes the view and that position
 * to the ClickListener given through setClickListener. setDevices swaps the backing list and
 * rebinds, while getItem and getItemId return null and 0 for every position, so callers work with
 * positions only.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Main 界面设备列表
 */
public class DeviceGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Held by reference, not copied; getCount and getView read it on every layout pass, so it must
     * be non-null and must not change size without a call to setDevices or notifyDataSetChanged.
     */
    private ArrayList<Device> devices;
    private Context mContext;
    /**
     * Stays null until setClickListener is called; while it is null, clicks are dropped and long
     * clicks report themselves as not handled.
     */
    private ClickListener listener;

    public DeviceGridAdapter(ArrayList<Device> devices, Context context) {
        this.devices = devices;
        this.mContext = context;
    }

    /**
     * Replaces the list reference and tells the grid to rebind every visible cell from the new
     * list.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    public int getCount() {
        return devices.size();
    }

    /**
     * Grid item lookups get no object back, so click handling has to map the position to the
     * device list itself.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Listeners are attached only when a cell is inflated, because recycled cells keep them;
        // the position they report comes from the tag set below, not from this call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_grid_item, parent,
                    false);
            View v = convertView.findViewById(R.id.device_image);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

        }
        Device device = devices.get(position);
        TextView textView = XlinkUtils.getAdapterView(convertView, R.id.device_name);
        ImageView device_image = XlinkUtils.getAdapterView(convertView, R.id.device_image);
        // Set on every bind, because a recycled cell may still carry the position of the device it
        // showed before.
        device_image.setTag(position);
        TextView device_text = XlinkUtils.getAdapterView(convertView, R.id.device_text);
        // The text is made visible again because the default branch and the 65/66/69 branch hide
        // it, and this view may be a recycled one that was hidden.
        device_text.setVisibility(View.VISIBLE);

        // The status text is derived from d20 for each device type. Types 65, 66 and 69, and any
        // type not listed here, hide the text.
        switch (device.getType()) {
            case 52:
            case 102:
                Log.e("DeviceGridAdapter","device  "+device);
                // Bit 0 (value 1) and bit 3 (0x8) of d20 are tested in order. Both clear gives the
                // closed text, and bit 0 set gives the open text even when bit 3 is also set.
                // Otherwise bit 3 gives low power. For example, d20 = 9 shows open, and d20 = 8
                // shows low power.
                if ((device.getD20()&1) == 0 && (device.getD20()&0x8) == 0) {
                    device_text.setText(R.string.waterLeak_state_closes);
                    device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                } else
                    if ((device.getD20()&1) == 1) {
                        device_text.setText(R.string.waterLeak_state_opens);
                        device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    } else
                        if ((device.getD20()&0x8) == 0x8) {
                            device_text.setText(R.string.waterLeak_low_power);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }else {
                            device_text.setText(R.string.waterLeak_state_closes);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }
                break;
            case 54:
                // d20 holds hundredths here: 2350 / 100.0 = 23.5, formatted with the "0.0"
                // pattern, gives "23.5" followed by the ℃ unit.
                device_text.setText(getSpan(
                        XlinkUtils.getDecimalFormatString("0.0", (device.getD20() / 100.0)), "℃"));
                device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                break;
            case 55:
                device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                // Uses the same hundredths scaling as type 54, with a percent unit; for example,
                // 4520 becomes "45.2%".
                device_text.setText(getSpan(
                        XlinkUtils.getDecimalFormatString("0.0", (device.getD20() / 100.0)), "%"));
                break;
            case 58:
                // Three bands on the raw d20 value: below 50, from 50 to 99, and 100 or more; for
                // example, 75 falls in the middle band.
                if (device.getD20() < 50) {
                    device_text.setText(R.string.well);
                } else if (device.getD20() < 100) {
                    device_text.setText(R.string.general);
                } else {
                    device_text.setText(R.string.worse);
                }
                break;
            case 61:
            case 103:
                // Uses the same bit 0 and bit 3 test order as types 52 and 102, so bit 0 outranks
                // low power, but with lock and unlock texts.
                if ((device.getD20()&1) == 0 && (device.getD20()&0x8) == 0) {
                    device_text.setText(R.string.lock);
                    device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                } else
                    if ((device.getD20()&1) == 1) {
                        device_text.setText(R.string.unlock);
                        device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    }else
                        if ((device.getD20()&0x8) == 0x8) {
                            device_text.setText(R.string.low_power);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        } else {
                            device_text.setText(R.string.lock);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }
                break;
            case 65:
            case 66:
            case 69:
                device.getImage();
                // These types show no status line, so the text is hidden just as it is for the
                // types that have no case.
                device_text.setVisibility(View.GONE);
                break;

            case 72:
                // Uses the same bit 0 and bit 3 test order as types 52 and 102, with triggered and
                // untriggered texts.
                if ((device.getD20()&1) == 0 && (device.getD20()&0x8) == 0) {
                    device_text.setText(R.string.waterLeak_un_trigger);
                    device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                } else
                    if ((device.getD20()&1) == 1) {
                        device_text.setText(R.string.waterLeak_trigger);
                        device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    } else
                        if ((device.getD20()&0x8) == 0x8) {
                            device_text.setText(R.string.waterLeak_low_power);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }else {
                            device_text.setText(R.string.waterLeak_un_trigger);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }
                break;

            case 100: {
                int val = device.getD20();
                // split the low 8 bits, most significant bit first
                byte[] array = new byte[8];
                for (int i = 7; i >= 0; i--) {
                    array[i] = (byte) (val & 1);
                    val = (byte) (val >> 1);
                }
                // After the loop, array[7] holds bit 0 and array[4] holds bit 3 of d20. For
                // example, d20 = 0x09 gives array[7] = 1 and array[4] = 1, which shows open.
                if (array[4] == 0 && array[7] == 0) {
                    device_text.setText(R.string.waterLeak_state_closes);
                    device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                } else
                    if (array[7] == 1) {
                        device_text.setText(R.string.waterLeak_state_opens);
                        device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                    } else
                        if (array[4] == 1) {
                            device_text.setText(R.string.low_power);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }else {
                            device_text.setText(R.string.waterLeak_state_closes);
                            device_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                        }
                break;
            }
            default:
                device_text.setVisibility(View.GONE);
                break;
        }
        // The image and name are set after the switch for every type, including those whose status
        // line is hidden.
        device_image.setImageResource(device.getShowImage());
        textView.setText(device.getName());

        return convertView;
    }

    /**
     * Builds value plus unit and enlarges only the value to 20 dip, since the true flag makes the
     * size density-independent. The unit keeps the TextView's own size; for "23.5℃", only the
     * first four characters get the span.
     */
    private SpannableString getSpan(String value, String unit) {
        SpannableString sp = new SpannableString(value + unit);
        AbsoluteSizeSpan assv = new AbsoluteSizeSpan(20, true);
        sp.setSpan(assv, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void onClick(View v) {
        // The tag check skips views that never got a position, and the cast unboxes the Integer
        // tag to an int.
        if (listener != null && v.getTag() != null) {
            listener.onClicked(v, (int)v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a listener or tag this returns false, so the long press is not consumed;
        // otherwise the listener's return value decides.
        return listener != null && v.getTag() != null ?
                listener.onLongClicked(v, (int) v.getTag()) :
                    false;
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }
}
