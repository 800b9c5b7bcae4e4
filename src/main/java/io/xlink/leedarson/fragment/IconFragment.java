/*
 * Shows every icon from IconManage in a grid and hands the tapped icon to the host activity.
 * findView loads the icon list, builds the grid adapter over that same list and wires item clicks
 * to onclick. Because the adapter and onclick share the list, a grid position indexes the icon
 * that was shown. What happens next depends on the host: room and scene screens receive the icon
 * through setIcon, while device-control and remote-setting screens store it in their imageName
 * field and then open their next screen.
 */
package io.xlink.leedarson.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddRoomActivity;
import io.xlink.leedarson.activity.AddSceneActivity;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.activity.RemoteSettingActivity;
import io.xlink.leedarson.adapter.IconGridAdapter;
import io.xlink.leedarson.bean.Icon;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.IconManage;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class IconFragment extends BaseFragment {

	private IconGridAdapter adapter;
	private GridView icon_gridview;
	private ArrayList<Icon> icons;

	public static String DATA = "data";
	
	private int type;

	@SuppressLint("ValidFragment")
	public IconFragment(int type) {
		super();
		this.type = type;
	}

	/**
	 * Android recreates fragments through the public no-argument constructor, so this one sets the
	 * type to ROOM_ICON.
	 */
	public IconFragment() {
		super();
		this.type = IconManage.ROOM_ICON;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_icon_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Receives the grid position of the tapped icon. The position is a direct index into icons. A
	 * host activity that is none of the four checked types leaves the click with no effect. In the
	 * last two branches, imageName is assigned before the next screen is opened.
	 */
	private void onclick(int pos) {

		if (getActivity() instanceof AddRoomActivity) {
			((AddRoomActivity) getActivity()).setIcon(icons.get(pos));
		}
		else if (getActivity() instanceof AddSceneActivity) {
			((AddSceneActivity) getActivity()).setIcon(icons.get(pos));
		}
		else if (getActivity() instanceof ControlDeviceActivity) {
			((ControlDeviceActivity) getActivity()).imageName = (icons.get(pos));
			((ControlDeviceActivity) getActivity()).openDeviceSetting();
		}
		else if (getActivity() instanceof RemoteSettingActivity) {
			((RemoteSettingActivity) getActivity()).imageName = (icons.get(pos));
			((RemoteSettingActivity) getActivity()).openRemoteGroup1Fg();
		}
	}

	@Override
	protected void findView(View view) {
		// The list must be loaded before the adapter is built, because onclick later reads
		// positions from this same list.
		icons = IconManage.getInstance().getAllIcon();

		icon_gridview = (GridView) view.findViewById(R.id.icon_gridview);
		adapter = new IconGridAdapter(getActivity(), icons);
		icon_gridview.setAdapter(adapter);
		icon_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onclick(position);
			}
		});

	}

	@Override
	protected void initData() {

	}
}
