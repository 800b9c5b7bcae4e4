package io.xlink.leedarson.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;

import java.io.Serializable;

/**
 * Controls the curtains of one room as a group. The room comes from the "ROOM" argument, and the
 * room's curtain-open device from DeviceManage. Its open flag drives the image, the slider and the
 * tip. Stop, close, open and move commands go through CmdManage.RoomCtrlCurmainDevice with the
 * room id. Per-room preference keys hold the last slider value ("progress-" plus the room name)
 * and the open state ("curmain_open-" plus the room name). clickTip records which control acted
 * last, so deviceUpdateView shows 100% after an image tap and keeps the slider value otherwise.
 */
public class RoomCtrlCurmainFragment extends BaseFragment {

	/**
	 * Device whose open flag represents the room's curtain state on this screen.
	 */
	private Device curmain_open;
	private Room room;
	/**
	 * Either "image" or "seekbar" once a control is used; deviceUpdateView reads it.
	 */
	private String clickTip = "";

	private ImageView imageView;
	private TextView tv_tip;
	private TextView tv_value;

	private SeekBar seekBar;
	/**
	 * Last stored slider value; a stored 0 is shown as 100 when the curtain is open.
	 */
	private int progress = 0;
	private int clickDevType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		Serializable data = getArguments().getSerializable("ROOM");
		// With no room, a tip is shown and the host finishes; the return leaves room and
		// curmain_open unset.
		if(data == null){
			XlinkUtils.shortTips(getString(R.string.error_room));
			getActivity().finish();
			return ;
		}
		else {
			room = (Room)data;

			// The key is built from the room name, e.g. "progress-Bedroom", so two rooms with the
			// same name share one stored value.
			progress = SharedPreferencesUtil.queryIntValue("progress-"+room.getName());

			curmain_open = DeviceManage.getInstance().getRoomCurmainOpenDevice(room);
			// The open state comes from the EXTRA_DATA argument and defaults to false when that
			// argument is absent.
			curmain_open.getDeviceCtrl().setOpen(getArguments().getBoolean(Constant.EXTRA_DATA, false));

			((CommonActivity)getActivity()).setTitle(room.getName());
			((CommonActivity)getActivity()).getRightBtnView().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_curmain_fragment, container, false);
	}
		
	@Override
	protected void findView(View view) {
		tv_value = (TextView)findViewById(R.id.tv_value);
		tv_tip = (TextView)findViewById(R.id.tv_tip);

		findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 8: stop
				CmdManage.getInstance().RoomCtrlCurmainDevice(room.getRoomId(), (byte) 8,
						0, null);
			}
		});
		imageView = (ImageView)findViewById(R.id.curmain_curmain_state);
		imageView.setImageResource(curmain_open.getShowImage());
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickTip = "image";
				clickDevType = curmain_open.getpType();
				// The tap toggles the curtain. The local open flag and its preference change as
				// soon as the command is sent, without waiting for a device report.
				if(curmain_open.isOpen()){
					// 9: close
					CmdManage.getInstance().RoomCtrlCurmainDevice(room.getRoomId(), (byte) 9,
							0, null);
					curmain_open.getDeviceCtrl().setOpen(false);
					SharedPreferencesUtil.keepShared("curmain_open-"+room.getName(), false);
				}
				else{
					// 10: open
					CmdManage.getInstance().RoomCtrlCurmainDevice(room.getRoomId(), (byte) 10,
							100, null);
					curmain_open.getDeviceCtrl().setOpen(true);
					SharedPreferencesUtil.keepShared("curmain_open-"+room.getName(), true);
				}

				deviceUpdateView();
			}
		});
		// Only a selected gateway without admin rights hides the delete button; with no gateway
		// selected, the button stays.
		if(HomeManage.getInstance().getSelectHome().getSelectGw()!=null&&
				!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
			findViewById(R.id.delect_scene_btn).setVisibility(View.GONE);
		}

		seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setMax(100);

		// Initial display: open with a stored 40 shows 40%; open with a stored 0 shows 100%. A
		// closed curtain shows 0%, a disabled slider and the tip.
		if(curmain_open.isOpen()) {
			if(progress==0)
				progress = 100;

			tv_value.setText(progress + "%");
			seekBar.setProgress(progress);
			seekBar.setEnabled(true);
			tv_tip.setVisibility(View.GONE);
		}
		else{
			tv_value.setText("0%");
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			tv_tip.setVisibility(View.VISIBLE);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				clickTip = "seekbar";
				// The command is sent only when the finger lifts, and the value is saved first.
				int val = seekBar.getProgress();
				SharedPreferencesUtil.keepShared("progress-"+room.getName(), val);
				// 11: move to position
				CmdManage.getInstance().RoomCtrlCurmainDevice(room.getRoomId(), (byte) 11,
						val, null);
				if(curmain_open.isOpen()){
					// The label never shows below 1%. Releasing at 0 sends 0 but shows "1%".
					val =val<1?1:val;
					tv_value.setText(val + "%");
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
											
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				
			}
		});

	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// This runs only once a view exists; before that, the widgets are not yet found.
		if(getView()!=null){

			int val = seekBar.getProgress();
			imageView.setImageResource(curmain_open.getShowImage());
			if(curmain_open.isOpen()){
				// After an image tap, an open curtain shows 100%. After a slider move it keeps the
				// slider value, raised to at least 1, e.g. 0 becomes 1%.
				if("image".equals(clickTip))
					val = 100;
				else
					val = val<1?1:val;
				tv_value.setText(val + "%");
				seekBar.setProgress(val);
				seekBar.setEnabled(true);
				tv_tip.setVisibility(View.GONE);
			}
			else{
				tv_value.setText("0%");
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				tv_tip.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	@Override
	public boolean back() {
		// Closes the host activity before running the base back handling.
		getActivity().finish();
		return super.back();
	}
}
