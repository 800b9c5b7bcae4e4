/*
 * Edits the host AddSceneActivity's notify_byte through four switches, each bound to one bit:
 * shake to bit 0, bells to bit 1, system to bit 2 and email to bit 3. findView reads each bit into
 * its switch, and the shared listener writes a switch's new state back into the same bit. The byte
 * lives on the activity, so it outlasts this fragment and holds the choice after the fragment's
 * view is gone.
 */
package io.xlink.leedarson.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.SwitchButton;

public class SceneNotifyActionFragment extends BaseFragment {
    private SwitchButton shake_switch;
    private SwitchButton bells_switch;
    private SwitchButton system_switch;
    private SwitchButton email_switch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_scene_notify, container, false);
    }


    /**
     * Casts without a check, so the fragment can only be hosted by AddSceneActivity; every read
     * and write of a switch's bit goes through it.
     */
    public AddSceneActivity getAct() {
        return ((AddSceneActivity) getActivity());
    }

    @Override
    protected void findView(View view) {
        shake_switch = (SwitchButton) view.findViewById(R.id.shake_switch);
        bells_switch = (SwitchButton) view.findViewById(R.id.bells_switch);
        system_switch = (SwitchButton) view.findViewById(R.id.system_switch);
        email_switch = (SwitchButton) view.findViewById(R.id.email_switch);
        // The listener is attached before the switches take their stored state. Any change event
        // fired by setChecked below therefore just writes the same bit back.
        shake_switch.setOnCheckedChangeListener(checkedChange);
        bells_switch.setOnCheckedChangeListener(checkedChange);
        system_switch.setOnCheckedChangeListener(checkedChange);
        email_switch.setOnCheckedChangeListener(checkedChange);

        // The bit index given to readFlagsBit for each switch must match the index the listener
        // passes to setByteBit for that switch.
        shake_switch.setChecked(XlinkUtils.readFlagsBit(getAct().notify_byte, 0));
        bells_switch.setChecked(XlinkUtils.readFlagsBit(getAct().notify_byte, 1));
        system_switch.setChecked(XlinkUtils.readFlagsBit(getAct().notify_byte, 2));
        email_switch.setChecked(XlinkUtils.readFlagsBit(getAct().notify_byte, 3));
    }

    @Override
    protected void initData() {

    }

    CompoundButton.OnCheckedChangeListener checkedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setByteBit returns the updated byte, which is stored back on the activity. Ids other
            // than the four switches leave the byte unchanged.
            switch (buttonView.getId()) {
                case R.id.shake_switch:
                    getAct().notify_byte = XlinkUtils.setByteBit(0, getAct().notify_byte, isChecked);
                    break;
                case R.id.bells_switch:
                    getAct().notify_byte = XlinkUtils.setByteBit(1, getAct().notify_byte, isChecked);
                    break;
                case R.id.system_switch:
                    getAct().notify_byte = XlinkUtils.setByteBit(2, getAct().notify_byte, isChecked);
                    break;
                case R.id.email_switch:
                    getAct().notify_byte = XlinkUtils.setByteBit(3, getAct().notify_byte, isChecked);
                    break;
            }
        }
    };
}
