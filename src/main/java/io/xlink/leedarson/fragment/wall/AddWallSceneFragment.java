/*
 * Edits a wall-panel scene held by WallAddSceneActivity, which owns the scene, its enabled flag
 * and the list of enabled slave devices; this fragment reads and writes them only through getAct.
 * findView wires up the name field, the switch and an action list with a trailing footer row.
 * initData then creates the adapter and calls updateUi, which refreshes the adapter, caps the list
 * height and syncs the switch. doneClick checks the name before handing it to the activity's done.
 */
package io.xlink.leedarson.fragment.wall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.WallAddSceneActivity;
import io.xlink.leedarson.adapter.SlaveSceneListAdapter;
import io.xlink.leedarson.bean.SlaveDevice;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.ToastHelper;
import io.xlink.leedarson.view.SwitchButton;

public class AddWallSceneFragment extends BaseFragment {
	private EditText scene_edit_name;
	private ListView scene_action_list;
	private SlaveSceneListAdapter slaveSceneListAdapter;
	private SwitchButton scene_switch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wall_add_scene, null);
	}

	@Override
	protected void findView(View view) {
		scene_edit_name = (EditText) view.findViewById(R.id.scene_edit_name);
		scene_action_list = (ListView) view.findViewById(R.id.scene_action_list);
		
		// The footer is added before initData sets the adapter, so the ListView wraps the adapter
		// in a HeaderViewListAdapter, the type the height method casts to.
		View scene_timer1_footerView = LayoutInflater.from(getAct()).inflate(R.layout.scene_listview_footerview, null);
		scene_action_list.addFooterView(scene_timer1_footerView);
		
		scene_edit_name.setText(getAct().slaveScene.getName());
		scene_switch = (SwitchButton) view.findViewById(R.id.scene_switch);
		scene_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The switch writes straight into the activity's flag, and updateUi reads that
				// flag back into the switch.
				getAct().isEnable = isChecked;
			}
		});
		scene_action_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the device count belong to the footer. With 3 devices,
				// positions 0 to 2 open that device and position 3 opens the action list.
				if (position >= getAct().getEnabledSlaveDevices().size()) {
					// 新增加动作
					getAct().openActionList();
				} else {
					getAct().openSceneDeviceFg(getAct().slaveScene,
							getAct().getEnabledSlaveDevices().get(position),
							null, false);
				}
			}
		});
	}

	private WallAddSceneActivity getAct() {
		return ((WallAddSceneActivity) getActivity());
	}

	public void updateUi() {
		// Nothing is refreshed while the fragment has no view, since the list, switch and adapter
		// exist only once the view is built.
		if (getView() != null) {
			slaveSceneListAdapter.setDevices(getAct().getEnabledSlaveDevices(),
					getAct().slaveScene);
			// Height is measured over at most 7 rows.
			setSceneListViewHeightBasedOnChildren(scene_action_list, 7);
			scene_switch.setChecked(getAct().isEnable);
		}
	}

	@Override
	public void doneClick(View v) {
		String name = scene_edit_name.getText().toString();
		// An empty name only shows a toast, and done is not called.
		if (TextUtils.isEmpty(name)) {
			ToastHelper.makeText(getAct(), getString(R.string.enter_key_name));
		} else {
			getAct().done(name);
		}
	}

	@Override
	protected void initData() {
		slaveSceneListAdapter = new SlaveSceneListAdapter(getAct(),
				getAct().getEnabledSlaveDevices(), getAct().slaveScene);
		scene_action_list.setAdapter(slaveSceneListAdapter);
		updateUi();
	}
	
	/**
	 * Sums the measured heights of the first size rows; getCount includes the footer. With 0 rows
	 * the height is 0. With 1 row the padding is cleared and only that row counts. Otherwise
	 * padding is added, plus the divider height times count + 1; e.g. 10 rows with size 7 sum
	 * seven row heights and eleven dividers.
	 */
	public void setSceneListViewHeightBasedOnChildren(ListView listView, int size) {
		// 获取ListView对应的Adapter
		HeaderViewListAdapter listAdapter = ((HeaderViewListAdapter)listView.getAdapter());
		if (listAdapter == null) {
			return;
		}
		
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			if(i >= size) {
				break;
			}
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		
		// The cast needs the ListView's parent to be a LinearLayout; any other parent throws
		// ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		if(listAdapter.getCount() == 0){
			totalHeight = 0;
		}else if(listAdapter.getCount() == 1){
			listView.setPadding(0, 0, 0, 0); // 设置ListView边框
		}else {
			totalHeight += listView.getPaddingTop() + listView.getPaddingBottom(); // listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			totalHeight += listView.getDividerHeight() * (listAdapter.getCount() + 1);
		}
		
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

}
