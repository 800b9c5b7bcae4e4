/*
 * Control page for a wall controller device taken from ControlDeviceActivity: it shows the
 * device's name, its room and a list of slave scenes, and opens WallAddSceneActivity for a chosen
 * slave. initData chooses between showing the list for a configured device and sending a config
 * command while hiding the list. The config reply marks the device configured and runs initData
 * again. List clicks are ignored while a scene query is pending and refused with a dialog for a
 * non-admin gateway. Otherwise the scene page opens at once if the slave's data is initialized, or
 * after querySlaveDeviceListener confirms the query.
 */
package io.xlink.leedarson.fragment.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.activity.WallAddSceneActivity;
import io.xlink.leedarson.adapter.WallListAdapter;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.bean.WallDevice;
import io.xlink.leedarson.bean.WallSlaveScene;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

public class WallDeviceFragment extends BaseFragment implements View.OnClickListener {

	private EditText wall_edit_name;
	private ListView wall_listview;
	TextView wall_room_name;
	private WallListAdapter adapter;

	private WallSlaveScene wallSlaveScene;
	private View config_btn;
	private View unconfig_layout;
	Dialog configDialog;
	private Dialog dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with a null parent, so layout parameters on the XML root are not resolved
		// against a container.
		return inflater.inflate(R.layout.device_wall_layout, null);
	}

	public WallDevice getWallDevice(){
		// Throws ClassCastException unless the host is ControlDeviceActivity and its device is a
		// WallDevice.
		return (WallDevice) ((ControlDeviceActivity)getActivity()).getDevice();
	}

	@Override
	protected void findView(View view) {
		wall_room_name = (TextView) view.findViewById(R.id.wall_room_name);
		view.findViewById(R.id.edit_wall_room).setOnClickListener(this);
		wall_edit_name = (EditText) view.findViewById(R.id.wall_edit_name);
		wall_listview = (ListView) view.findViewById(R.id.wall_listview);
		unconfig_layout = view.findViewById(R.id.unconfig_layout);
		config_btn = view.findViewById(R.id.config_btn);
		config_btn.setOnClickListener(this);
		wall_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Drops clicks while a scene query is outstanding; querySlaveDeviceListener clears
				// the flag.
				if(isInitSlaveing){ //正在同步数据
					return;
				}

				// Blocks only when a home and its selected gateway both exist and that gateway is
				// not admin; with no home or gateway the click goes through.
				if(HomeManage.getInstance().getSelectHome()!=null&&HomeManage.getInstance().getSelectHome().getSelectGw()!=null&&!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
					dialog = CustomDialog.createErrorDialog(getActivity(),
							getString(R.string.notice),
							getString(R.string.set_no_administrator),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									dialog.dismiss();
								}
							});
					dialog.show();
				}else{
					// The click position indexes getSlaveScenes directly, so list rows must follow
					// that order.
					wallSlaveScene = getWallDevice().getSlaveScenes().get(position);
					//判断是否初始化
					isInitSlaveing = true;
					if(wallSlaveScene.isInitData()){
						isInitSlaveing = false;

						Intent intent = new Intent(getActivity(),WallAddSceneActivity.class);
						intent.putExtra("slaveid", wallSlaveScene.getSlaveId());
						intent.putExtra("device-ip", getWallDevice().getIp());
						getActivity().startActivity(intent);
					}else{
						// The reply reads the wallSlaveScene field, so the scene stored above is
						// the one opened.
						CmdManage.getInstance().queryWallScene(getWallDevice(), wallSlaveScene,querySlaveDeviceListener);
					}
				}

			}
		});
	}
	boolean isInitSlaveing = false;
	private LeedarsonPacketListener querySlaveDeviceListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			// Cleared before the detach check, so later clicks still work after any reply.
			isInitSlaveing = false;
			// No activity means the fragment is detached and nothing can be started.
			if(getActivity() == null){
				return;
			}
			if(receiveInfo.code == 0){
				Intent intent = new Intent(getActivity(),WallAddSceneActivity.class);
				intent.putExtra("slaveid", wallSlaveScene.getSlaveId());
				intent.putExtra("device-ip", getWallDevice().getIp());
				getActivity().startActivity(intent);
			}else{
				XlinkUtils.shortTips(getString(R.string.query_wall_ctrl_fail));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		deviceUpdateView();
	}


	@Override
	public void deviceUpdateView() {
		// Before the view exists, the fields bound in findView are unset.
		if(getView() == null) {
			return;
		}
		wall_edit_name.setText(""+getWallDevice().getName());
		Room room = RoomManage.getInstance().getRoom(getWallDevice().getRoomId());
		if(room == null) {
			wall_room_name.setText(R.string.no_belong);
		}else{
			wall_room_name.setText(""+room.getName());
		}
		// The adapter exists only after initData has taken the configured branch.
		if(adapter != null) {
			adapter.setData(getWallDevice());

		}
		XlinkUtils.setListViewHeightBasedOnChildren(wall_listview);
	}

	@Override
	protected void initData() {
		// A configured device shows its slave list; the adapter is built once and refreshed on
		// later calls.
		if(getWallDevice().isConfig()) {//有配置
			wall_listview.setVisibility(View.VISIBLE);

			if(adapter == null) {

				adapter = new WallListAdapter(getActivity(),getWallDevice());
				wall_listview.setAdapter(adapter);
			}else{
				adapter.setData(getWallDevice());
			}

		}else{

			//未配置
			CmdManage.getInstance().configWallDeviceInfo(getWallDevice(),configListenre);
			configDialog = CustomDialog.createProgressDialog(getActivity(),getString(R.string.config_wall_ctrl),getString(R.string.configing_wall_ctrl));
			// The list and the unconfigured layout stay hidden until configListenre marks the
			// device configured.
			unconfig_layout.setVisibility(View.GONE);
			wall_listview.setVisibility(View.GONE);
		}
		// Refreshes the name and room on both branches.
		deviceUpdateView();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Room editing is done on the activity's device settings page.
		case R.id.edit_wall_room:
			((ControlDeviceActivity)getActivity()).openDeviceSetting();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the config reply. The device is marked configured whatever the result code is, so
	 * the next initData takes the list branch and sends no new config command.
	 */
	private LeedarsonPacketListener configListenre = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo receiveInfo) {
			// Dismissed before the detach check, so the progress dialog closes even when the
			// fragment is gone.
			configDialog.dismiss();
			if(getActivity() == null){
				return;
			}
			getWallDevice().setConfig(true);
			initData();
			if(receiveInfo.code == 0) {
			}else if(receiveInfo.code == 23){
			}else{
			}
		}
	};
}
