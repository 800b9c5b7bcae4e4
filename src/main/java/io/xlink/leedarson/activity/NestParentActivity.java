/*
 * Container screen for a device list and a device detail view, chosen by the int extra "NEST".
 * With 0 it starts a background list load and shows the list fragment; with 1 it shows the detail
 * fragment for the Device passed under "NESTINFO"; other values show nothing. When the load
 * finishes, whichever of the two fragments is current is refreshed. Activity results go to the
 * current fragment, and back uses the detail fragment's own handler while it is showing.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.NestInfo;
import io.xlink.leedarson.dao.BaseFragmentActivity;
import io.xlink.leedarson.fragment.nest.NestHomeAwayFragment;
import io.xlink.leedarson.fragment.nest.NestListFragment;
import io.xlink.leedarson.fragment.nest.NestTempFragment;
import io.xlink.leedarson.task.GetNestListTask;

/**
 * Nest设备相关页面的父容器
 */
public class NestParentActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** 列表页面 */
	private NestListFragment mNestListFg;
	/** 设备详细信息页面 */
	private NestHomeAwayFragment nestHomeAndAwayFg;
	private NestTempFragment nestTempFg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nest_home);
		int type=getIntent().getIntExtra("NEST",0);
		switch (type) {
		case 0:
			// 打开列表页面
			getNestData();
			// The load starts before the list fragment is created; the finish callback picks the
			// fragment to refresh from the type of currentViewFr.
			openNestListFg();
			break;
		case 1:
			openNestDetailFg(((Device) getIntent().getSerializableExtra("NESTINFO")).getNestInfo());
			break;
		default:
			break;
		}
	}
	
	
	/***
	 * 请求获取Nest设备
	 *
	 */
	private void getNestData() {
		GetNestListTask task=new GetNestListTask();
		task.loadData(new GetNestListTask.LoadDataListener() {
			
			@Override
			public void onFinished() {
				if(currentViewFr instanceof NestListFragment){
					mNestListFg.deviceUpdateView();
				} else if (currentViewFr instanceof NestHomeAwayFragment) {
					nestHomeAndAwayFg.deviceUpdateView();
				}
			}
		});
	}

	/**
	 * 显示设备列表
	 */
	public void openNestListFg() {
		isAnim = false;
		mNestListFg = new NestListFragment();
		replaceViewFragment(mNestListFg, "mNestListFg");
	}

	/**
	 * 显示单个设备信息
	 * 
	 * @param nest
	 *            Nest设备信息
	 */
	public void openNestDetailFg(NestInfo nest) {
		isAnim = false;
		nestHomeAndAwayFg = new NestHomeAwayFragment();
		// A null info leaves the fragment without an arguments bundle.
		if (nest != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("NESTINFO", nest);
			nestHomeAndAwayFg.setArguments(bundle);
		}
		replaceViewFragment(nestHomeAndAwayFg, "nestHomeAndAwayFg");
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check covers results that arrive before any fragment has been placed.
		if (currentViewFr != null) {
			currentViewFr.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void back() {
		if (currentViewFr instanceof NestHomeAwayFragment) {
			nestHomeAndAwayFg.back();
		} else {
			super.back();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
