/*
 * Lets the user pick one of four water-leak alarm modes, 0 to 3, for the host activity's device.
 * It reuses SelectRoomAdapter, with Room objects whose ids are the mode numbers. onResume reads
 * the current mode from D19 into roomId and rebuilds the list with that mode selected. Item clicks
 * only move the adapter's selection. doneClick writes a changed selection into the device
 * control's D19 and sends it. If nothing changed, it opens device settings instead.
 * alarmInfoListener keeps the new mode on success, restores D19 on failure, then opens settings.
 */
package io.xlink.leedarson.fragment.device;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.adapter.SelectRoomAdapter;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class WarnModelFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView lv_model;
	private SelectRoomAdapter adapter;
	/**
	 * Last confirmed mode; it stays 2 until onResume reads D19.
	 */
	private int roomId = 2;
	private ArrayList<Room> rooms = new ArrayList<>();
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setSelectRoom(int roomId) {
		this.roomId = roomId;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_warn_model, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is bound here because findView is empty.
		lv_model = (ListView) view.findViewById(R.id.lv_model);
	}

	@Override
	public void onResume() {
		super.onResume();
		int val =  getAct().getDevice().getD19();
		setSelectRoom(val);
		//初始化数据
		rooms.clear();
		// Room ids 0 to 3 double as the mode values that doneClick writes to D19.
		Room rom0 = new Room();
		rom0.setRoomId(0);
		rom0.setName(""+getString(R.string.waterLeak_alarm_model_0));
		rooms.add(rom0);
		Room rom1 = new Room();
		rom1.setRoomId(1);
		rom1.setName(""+getString(R.string.waterLeak_alarm_model_1));
		rooms.add(rom1);
		Room rom2 = new Room();
		rom2.setRoomId(2);
		rom2.setName(""+getString(R.string.waterLeak_alarm_model_2));
		rooms.add(rom2);
		Room rom3 = new Room();
		rom3.setRoomId(3);
		rom3.setName(""+getString(R.string.waterLeak_alarm_model_3));
		rooms.add(rom3);
		// A fresh adapter is built on each resume from the four rebuilt items.
		adapter = new SelectRoomAdapter(rooms,getActivity());


		lv_model.setAdapter(adapter);
		lv_model.setOnItemClickListener(this);
		adapter.setSelectRoomid(roomId);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			// Showing the fragment again restores the confirmed mode and discards any unsaved
			// click selection.
			adapter.setSelectRoomid(roomId);
		}
	}

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		// For example, with roomId 2 and mode 0 tapped, curRoomId 0 differs, so D19 is set to 0
		// and the command is sent; with no tap they match and settings open.
		int curRoomId = adapter.getRoomId();
		if(curRoomId!=roomId) {
			dialog = ((ControlDeviceActivity)getActivity()).createProgressDialog(getString(R.string.setting),getString(R.string.setting));
			dialog.show();
			//设置模式
			if(curRoomId == 0) {
				getAct().getDevice().getDeviceCtrl().setD19((byte) 0);

			}else if(curRoomId == 1) {
				getAct().getDevice().getDeviceCtrl().setD19((byte) 1);

			}else if(curRoomId == 2) {
				getAct().getDevice().getDeviceCtrl().setD19((byte) 2);

			}else if(curRoomId == 3) {
				getAct().getDevice().getDeviceCtrl().setD19((byte) 3);

			}
			// Sent after D19 has been set on the device control above.
			CmdManage.getInstance().setWaterLeakAlarmInfo(getAct().getDevice(),alarmInfoListener);
		}else {
			((ControlDeviceActivity)getActivity()).openDeviceSetting();
		}
	}

	LeedarsonPacketListener alarmInfoListener = new LeedarsonPacketListener() {


		@Override
		public void onReceive(ReceiveInfo parse) {
			// Replies that arrive after the fragment is detached are ignored.
			if (isAdded()) {
				if(dialog != null) {
					dialog.dismiss();
				}
				if(parse.code == 0) {
					// Only a confirmed change becomes the current mode.
					roomId = adapter.getRoomId();
					if (isAdded()) {
						XlinkUtils.shortTips(getString(R.string.waterleak_info_change_suc));
					}
				}else {
					// On failure the control copy of D19 goes back to the confirmed mode, so the
					// next send does not carry the rejected value.
					getAct().getDevice().getDeviceCtrl().setD19((byte) roomId);
					if (isAdded()) {
						XlinkUtils.shortTips(getString(R.string.waterleak_info_change_fail)+parse.codeStr);
					}
				}
				((ControlDeviceActivity)getActivity()).openDeviceSetting();
			}
		}
	};
	public ControlDeviceActivity getAct() {
		return ((ControlDeviceActivity)getActivity());
	}

	@Override
	protected void findView(View view) {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Moves the selection only; nothing is sent until doneClick.
		adapter.setSelectRoomid(rooms.get(position).getRoomId());

	}
}
