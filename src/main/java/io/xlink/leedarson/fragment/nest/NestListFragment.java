/*
 * Lists the devices of type 5 from DeviceManage in a pull-to-refresh grid. A pull runs
 * GetNestListTask, and the task's listener ends the spinner and reloads the adapter from
 * DeviceManage. A tap opens NestParentActivity with the chosen item under "NESTINFO". A RESULT_OK
 * with REQUEST_CODE finishes this screen as well.
 */
package io.xlink.leedarson.fragment.nest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.NestParentActivity;
import io.xlink.leedarson.adapter.NestListAdapter;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.task.GetNestListTask;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.util.ArrayList;

public class NestListFragment extends BaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private PullToRefreshGridView nest_list_gridview;
	private NestListAdapter adapter;
	ArrayList<Device> devices;
	/**
	 * True from the start of a fetch until its onFinished, so repeated pulls don't start
	 * overlapping tasks.
	 */
	private boolean isRefreshing;


	private GetNestListTask.LoadDataListener listener = new GetNestListTask.LoadDataListener() {
		@Override
		public void onFinished() {
			// The flag is cleared before the redraw so that a new pull can start a fetch again.
			isRefreshing = false;
			nest_list_gridview.onRefreshComplete();
			deviceUpdateView();
		}
	};

	private final int REQUEST_CODE = 99;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nest_list_layout, null);
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.title_back).setOnClickListener(this);
		nest_list_gridview = (PullToRefreshGridView) view
				.findViewById(R.id.nest_list_gridview);
		// 5 is the Nest device type
		devices = DeviceManage.getInstance().getPtyoeDevice(5, devices);
		adapter = new NestListAdapter(getActivity(), devices);
		nest_list_gridview.setAdapter(adapter);
		nest_list_gridview.setOnItemClickListener(this);
		
		// Every loading layout, header or footer, is a PullToRefreshHeader. Only the start is
		// used, because of PULL_FROM_START below.
		nest_list_gridview.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter,
					PullToRefreshBase.Orientation orientation) {
				return new PullToRefreshHeader(context);
			}
		});
		
		nest_list_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		nest_list_gridview.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView,
					boolean headerOrFooter) {
				
				// With no gateway selected, the spinner is stopped at once, because no fetch will
				// run to stop it.
				if(MyApp.getApp().getSelectGw() == null){
					nest_list_gridview.onRefreshComplete();
					XlinkUtils.shortTips(getString(R.string.none_gw_device));
					return;
				}
					
				// A pull during a running fetch is ignored, and that fetch's onFinished ends the
				// spinner.
				if(!isRefreshing){
					isRefreshing = true;
					GetNestListTask task = new GetNestListTask();
					task.loadData(listener);
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the data already stored, without fetching.
		deviceUpdateView();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			getActivity().finish();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen sets RESULT_OK after a successful unbind, and the list then closes
		// too.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			getActivity().finish();
		}
	}
	
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Re-reads the type 5 devices on each call, so removals made elsewhere show up here.
		adapter.setNestList(DeviceManage.getInstance().getPtyoeDevice(5, devices));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), NestParentActivity.class);
		intent.putExtra("NEST", 1);
		intent.putExtra("NESTINFO", adapter.getItem(position));
		// REQUEST_CODE is the value onActivityResult checks.
		getActivity().startActivityForResult(intent, REQUEST_CODE);
	}
}
