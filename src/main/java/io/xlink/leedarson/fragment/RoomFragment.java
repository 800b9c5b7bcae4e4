/*
 * Shows the rooms of the selected gateway in a pull-to-refresh grid, or an empty pull-to-refresh
 * layout when there are none. onResume, the refresh callback and the room-update broadcast each do
 * the same reload: they read the list from RoomManage, toggle the views, sort the list and hand it
 * to the adapter. A pull on either view posts a 15-second timeout runnable, sets isRefreshing so
 * only one GetRoomListTask is pending, and starts the task. The task's result or the timeout ends
 * both pull animations. The grid cell after the last room acts as an add-room cell, and adding or
 * editing rooms is limited to admins of the selected home's gateway. onResume relies on the
 * adapter and views set up in findView.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.AddDeviceActivity;
import io.xlink.leedarson.activity.AddRoomActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.activity.RoomDetailsActivity;
import io.xlink.leedarson.activity.SortActivity;
import io.xlink.leedarson.adapter.RoomGridViewAdapter;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.bean.Room;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.dao.ClickListener;
import io.xlink.leedarson.listener.GetRoomListener;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.task.GetRoomListTask;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;
import io.xlink.widget.pulltorefresh.PullToRefreshLinearLayout;

import java.util.ArrayList;
import java.util.Collections;

public class RoomFragment extends BaseFragment implements View.OnClickListener {
	private RoomGridViewAdapter adapter;
	private Dialog menu_dialog;
	private PullToRefreshGridView room_gridview;
	private PullToRefreshLinearLayout mRefreshableView;
	/**
	 * Replaced on every reload; grid positions index into it, and the position equal to its size
	 * is the add-room cell.
	 */
	ArrayList<Room> rooms ;
	private Room selectRoom;
	/**
	 * Sent unchanged as the "menuPosition" extra when a room's details are opened; it is public so
	 * code outside the class can set it.
	 */
	public int menuPosition = 0;

	/**
	 * Assigned when the grid's loading-layout creator runs; it receives the success or failure
	 * hint after each refresh.
	 */
	private PullToRefreshHeader gridViewheader;
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_room,
				container, false);
		return view;
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the shared manager on every resume so changes made while the fragment was
		// away are shown. toggleView only looks at the size, so sorting after it is fine.
		rooms = RoomManage.getInstance().getRooms();
		toggleView();
		Collections.sort(rooms);
		adapter.setRooms(rooms);
		// Every resume also asks the gateway for a fresh list, without the isRefreshing guard or
		// the timeout runnable.
		getRoomList();
	}
	

	
	@Override
	protected void initData() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// When fragments are switched with show/hide transactions, onResume is not called, so
			// it is called by hand to reload.
			onResume();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	

	private void getRoomList() {
		// With no gateway, no task is started, so both pull views are finished here to stop their
		// spinners.
		if(MyApp.getApp().getSelectGw()== null){
			mRefreshableView.finishRefresh();
			room_gridview.onRefreshComplete();
			XlinkUtils.shortTips(getString(R.string.none_gw_device));
		}else{
			// 15*1000 gives a 15000 ms timeout. run() is called directly on the task object.
			GetRoomListTask getRoomListTask = new GetRoomListTask(15*1000, roomListener);
			getRoomListTask.run();
		}
	}

	/**
	 * Clears the flag and cancels the pending timeout runnable before anything else, so the
	 * timeout cannot fire after a reply. The UI work after that runs only while the activity is
	 * alive and the fragment is added, because getString needs an attached fragment.
	 */
	GetRoomListener roomListener = new GetRoomListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			isRefreshing = false;
			MyApp.mainHandler.removeCallbacks(runnable);
			mRefreshableView.finishRefresh();
			room_gridview.onRefreshComplete();
			if(getAct()!=null&&!getAct().isFinishing()&&isAdded()){
			// A code of 0 means success. Any other code shows a toast and a failure hint, and in
			// both cases the list is reloaded from RoomManage.
			if(parse.code!=0){
				XlinkUtils.shortTips(getString(R.string.room_refresh_fail));
				gridViewheader.setLastRefreshHint(getString(R.string.room_refresh_fail));
			}else{
				gridViewheader.setLastRefreshHint(getString(R.string.room_refresh_succ));
			}
			rooms = RoomManage.getInstance().getRooms();
			toggleView();
			Collections.sort(rooms);
			adapter.setRooms(rooms);
			}
		}
	};

	/**
	 * The dialog is built once on first use and then reused; its three buttons route to this
	 * fragment's onClick.
	 */
	private void showMenuDialog() {
		if (menu_dialog == null) {
			menu_dialog = CustomDialog.createMenuDialog(getActivity(), R.layout.room_menu_layout);
			menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(this);
			menu_dialog.findViewById(R.id.menu_sort).setOnClickListener(this);
			menu_dialog.findViewById(R.id.menu_edit).setOnClickListener(this);
		}
		menu_dialog.show();
	}
	
	/**
	 * Set when either pull view starts a refresh and cleared by the reply or the timeout, so
	 * repeated pulls do not start overlapping tasks.
	 */
	boolean isRefreshing =false;
	// Ends a refresh that has not finished within the timeout
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			isRefreshing = false;
			// Clears the static run flag on the task class when the timeout expires.
			GetRoomListTask.setRun(false);
			if(mRefreshableView!=null){
				mRefreshableView.finishRefresh();
				room_gridview.onRefreshComplete();
				toggleView();
			}
		}
	};
	
	/**
	 * For example, with 0 rooms refresh_root is shown and the grid is hidden, so the user can
	 * still pull to refresh; with 1 or more rooms it is the other way round.
	 */
	public void toggleView() {
		if(room_gridview!=null){
		if (rooms.size() == 0) {
			mRefreshableView.setVisibility(View.VISIBLE);
			room_gridview.setVisibility(View.GONE);
		} else {
			mRefreshableView.setVisibility(View.GONE);
			room_gridview.setVisibility(View.VISIBLE);
		}
		}
	}
	
	/**
	 * Shared by all three non-admin error dialogs; each dismiss handler reads this field, so it
	 * closes whichever dialog was created last.
	 */
	private Dialog dialog;
	@Override
	protected void findView(final View view) {
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		rooms = RoomManage.getInstance().getRooms();
		mRefreshableView = (PullToRefreshLinearLayout)view.findViewById(R.id.refresh_root);
		room_gridview = (PullToRefreshGridView) view
				.findViewById(R.id.room_gridview);
		adapter = new RoomGridViewAdapter(getActivity(), rooms, true);
		adapter.setName("");
		
		adapter.setClickListener(new ClickListener() {
			@Override
			public boolean onLongClicked(View v, int position) {
				boolean isAdmin = false;
				
				if(HomeManage.getInstance().getSelectHome()!= null && HomeManage.getInstance().getSelectHome().getSelectGw()!= null){
					isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
					}
					if(position>=rooms.size()){
						if(!isAdmin){
						  XlinkUtils.shortTips(getString(R.string.add_no_administrator));
								 
						dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator), new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
						   dialog.dismiss();
						   
						  }
						 });
						 dialog.show();
						}else{
							startActivity(new Intent(getActivity(), AddRoomActivity.class));
						}
					}else{
						if(isAdmin){
						showMenuDialog();
						selectRoom = rooms.get(position);
						}
					}
				return true;
			}
			@Override
			public void onClicked(View v, int position) {
				
				if(MyApp.getApp().getSelectGw() ==null){
					startActivity(new Intent(getActivity(), AddDeviceActivity.class).putExtra("from", "room"));
					XlinkUtils.shortTips(getString(R.string.add_gw_device));
				}else if (position == rooms.size()) {
					boolean isAdmin = true;
					
					if(HomeManage.getInstance().getSelectHome()!= null && HomeManage.getInstance().getSelectHome().getSelectGw()!= null){
					isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
					}
					if(!isAdmin){
						dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator), new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
						   dialog.dismiss();
						   
						  }
						 });
						 dialog.show();
						}else{
							startActivity(new Intent(getActivity(), AddRoomActivity.class));
						}
				} else {
					Intent intent = new Intent(getActivity(),RoomDetailsActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("menuPosition", menuPosition);
					intent.putExtra("ROOM", rooms.get(position));
					startActivity(intent);
				}
			}
		});

		
		view.findViewById(R.id.add_room_btn).setOnClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter(Constant.BROADCAST_ROOM_UPDATA);
		// Registered on the host activity here and unregistered in onDestroyView, so each created
		// view has one registration.
		getActivity().registerReceiver(receiver, intentFilter);
		toggleView();
		
		mRefreshableView.setRefreshListener(new PullToRefreshLinearLayout.RefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLinearLayout view) {
				if(!isRefreshing){
					// The timeout is posted before the request so that a missing reply still
					// resets the flag after 15 s; roomListener removes it when a reply arrives.
					MyApp.mainHandler.postDelayed(runnable, 15*1000);
					isRefreshing = true;
					getRoomList();
				}
			}
		});
		
		
		room_gridview
		.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
			@Override
			public LoadingLayout create(Context context,
					boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				// The creator stores each header it builds in the field. With PULL_FROM_START only
				// the start header is used.
				gridViewheader = new PullToRefreshHeader(context);
				return gridViewheader;
			}
		});
		room_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		room_gridview
				.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView,
							boolean headerOrFooter) {
						if(!isRefreshing){
							MyApp.mainHandler.postDelayed(runnable, 15*1000);
							isRefreshing = true;
							getRoomList();
						}
					}
				});
		room_gridview.setAdapter(adapter);
		view.findViewById(R.id.notify_image).setOnClickListener(this);
	}


	private MainActivity getAct(){
	// Throws ClassCastException if the fragment is hosted by anything other than MainActivity.
	return ((MainActivity) getActivity());
	}
	
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does the same reload as onResume but sends no network request.
			if (intent.getAction().equals(Constant.BROADCAST_ROOM_UPDATA)) {
				rooms = RoomManage.getInstance().getRooms();
				toggleView();
				Collections.sort(rooms);
				adapter.setRooms(rooms);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_menu:
			getAct().toggleMenu();
			break;
		case R.id.menu_cancel:
			menu_dialog.dismiss();
			break;
		case R.id.notify_image:
			getAct().notifyBtn("room");
			break;
		case R.id.menu_sort:
			menu_dialog.dismiss();
			Intent intent = new Intent(getActivity(), 
					SortActivity.class);
			intent.putExtra(Constant.INTENT_TYPE, SortActivity.TYPE_ROOM_LIST);
			getActivity().startActivity(intent);
			break;
		case R.id.menu_edit:
			menu_dialog.dismiss();
			Intent intent2 = new Intent(getActivity(),
					 AddRoomActivity.class);
			// selectRoom was set by the last long press on a room cell.
			intent2.putExtra("ROOM", selectRoom);
			startActivity(intent2);
			break;
		case R.id.add_room_btn:
			if(MyApp.getApp().getSelectGw() ==null){
				XlinkUtils.shortTips(getString(R.string.add_gw_device));
				startActivity(new Intent(getActivity(), AddDeviceActivity.class).putExtra("from", "room"));
				
			}else{
			// Unlike the grid tap, a missing home or gateway counts as non-admin here.
			boolean isAdmin = false;
			
			if(HomeManage.getInstance().getSelectHome()!= null && HomeManage.getInstance().getSelectHome().getSelectGw()!= null){
				isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
			}
			if(isAdmin){
			startActivity(new Intent(getActivity(),
					 AddRoomActivity.class));
			}else{
				dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.add_no_administrator), new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
				  dialog.dismiss();
				  
				 }
				});
				dialog.show();
				
			}
			}
			break;
		default:
			break;
		}
	}
}
