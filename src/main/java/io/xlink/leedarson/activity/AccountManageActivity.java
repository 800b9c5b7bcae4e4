/*
 * Shows the account screen: an info list whose rows open CommonActivity, and a family list of the
 * people the selected gateway has been shared with, shown only to that gateway's admin. Each
 * resume reloads shares from the server. Accepted shares that this user sent for the selected
 * gateway fill the family list, and pending shares addressed to this user feed an accept-or-deny
 * dialog. Removing a family member runs cancelShare, then deleteShare, then a reload that reports
 * the result, while logging out wipes local state before the user is removed.
 */
package io.xlink.leedarson.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.adapter.AccountManageAdapter;
import io.xlink.leedarson.adapter.AccountManageFamilyAdapter;
import io.xlink.leedarson.bean.Gateway;
import io.xlink.leedarson.bean.Share;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.http.HttpManage.Error;
import io.xlink.leedarson.http.HttpManage.ResultCallback;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.NotifyManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AccountManageActivity extends BaseActivity {
	private ListView account_info_listview, account_family_listview;
	private AccountManageAdapter myInfoAdapter;
	private AccountManageFamilyAdapter myFamilyInfoAdapter;
	private Button account_logout_btn;
	private CustomDialog menu_dialog;
	CustomDialog dialog;
	/**
	 * Accepted shares of the selected gateway that this user sent, one per recipient; it backs the
	 * family list, and its indexes match that list's row positions.
	 */
	private List<Share> shareList = new ArrayList<Share>();
	/**
	 * Pending shares whose user id equals this user's app id; only the first one is offered in the
	 * dialog.
	 */
	private List<Share> shareMeList = new ArrayList<Share>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_account);
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myInfoAdapter != null) {
			myInfoAdapter.notifyDataSetChanged();
		}
		// An empty invite code makes this a plain refresh that cannot show the deletion tip.
		getShareList("");
	}

	@Override
	public void initWidget() {
		account_info_listview = (ListView) findViewById(R.id.account_info_listview);
		account_family_listview = (ListView) findViewById(R.id.account_family_listview);
		account_logout_btn = (Button) findViewById(R.id.account_logout_btn);
		account_logout_btn.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		myFamilyInfoAdapter = new AccountManageFamilyAdapter(this, null);
		myInfoAdapter = new AccountManageAdapter(this, null);
		account_info_listview.setAdapter(myInfoAdapter);
		account_family_listview.setAdapter(myFamilyInfoAdapter);
		// Sized here while the adapters are still empty; the family list is sized again each time
		// shares load.
		XlinkUtils.setListViewHeightBasedOnChildren(account_info_listview);
		XlinkUtils.setListViewHeightBasedOnChildren(account_family_listview);
		account_info_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows 2 and 1 open the same CommonActivity screen with code 100 and
						// differ only in a true or false EXTRA_DATA flag; other rows do nothing.
						if (position == 2) {
							startActivity(CommonActivity.initIntent(
									AccountManageActivity.this,
									100)
									.putExtra(Constant.EXTRA_DATA, true));
						} else if (position == 1) {
							startActivity(CommonActivity.initIntent(
									AccountManageActivity.this,
									100)
									.putExtra(Constant.EXTRA_DATA, false));
						}
					}
				});
		// The family section stays visible only when a home is selected, that home has a selected
		// gateway, and the gateway is admin; every other case hides it.
		if(HomeManage.getInstance().getSelectHome() != null){
			if(HomeManage.getInstance().getSelectHome().getSelectGw()!=null){
				if(!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
					findViewById(R.id.layout_family).setVisibility(View.GONE);
				}
			}
			else{
				findViewById(R.id.layout_family).setVisibility(View.GONE);
			}
		}
		else{
			findViewById(R.id.layout_family).setVisibility(View.GONE);
		}
		
		
		
		account_family_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A position at or past shareList's size has no share behind it, so it opens
				// ShareToActivity; lower positions open the remove menu for that share.
				if(position>=shareList.size()){
					openActivity(ShareToActivity.class);
				}else {
					showMenuDialog(position);
				}
			}
		});
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			// Restarts MainActivity on the setting tab in a new task, clearing the existing back
			// stack.
			Intent intent = new Intent(AccountManageActivity.this,
					MainActivity.class);
			intent.putExtra("data", R.id.setting_ll);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		case R.id.account_logout_btn:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes every activity MyApp tracks and empties that list, then clears stored homes,
	 * notifications, devices and queued commands, so all local wipes happen before removeUser.
	 */
	private void logout() {
		ArrayList<Activity> list = MyApp.getAllActivity();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}
		list.clear();
		HomeManage.getInstance().deleteDatabase();
		NotifyManage.getIns().deleteAll();
		GatewayManage.getInstance().clearAllDevice();
		MyApp.getApp().switchoverGW();
		CmdManage.getInstance().removeTasks();
		MyApp.getApp().removeUser(this);
		finish();
	}
	
	/**
	 * 显示菜单
	 * @param position
	 */
	private void showMenuDialog(final int position) {
		// The dialog is built once and reused: the sort entry is hidden and the edit button is
		// relabelled as delete share.
		if (menu_dialog == null) {
			menu_dialog = CustomDialog.createMenuDialog(this,
					R.layout.room_menu_layout);
			menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menu_dialog.dismiss();
						}
					});
			menu_dialog.findViewById(R.id.menu_sort).setVisibility(View.GONE);
			((Button)menu_dialog.findViewById(R.id.menu_edit)).setText(getString(R.string.account_delete_share));
		}
		// rebind each time so the listener targets the currently chosen item
		menu_dialog.findViewById(R.id.menu_edit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu_dialog.dismiss();
						// shareList is read at click time, so position must still point to the
						// share that was tapped when the menu opened.
						cancelShare(shareList.get(position).getInvite_code());
					}
				});
		menu_dialog.show();
	}
	
	/**
	 * Rebuilds both share lists from the server's reply. inviteCode is either a code that was just
	 * deleted or empty for a plain refresh, and an error leaves both lists as they were.
	 */
	private void getShareList(final String inviteCode){
		HttpManage.getInstance().getShareList(new ResultCallback<List<Share>>() {
			
			@Override
			public void onSuccess(int code, List<Share> response) {
				shareList.clear();
				shareMeList.clear();
				
				int count = 0;
				Gateway selectGw = MyApp.getApp().getSelectGw();
				
				for (int i = 0; i < response.size(); i++) {
					boolean isrepeat=false;
					Share share = response.get(i);
					Log.e("ShareDebug", "code"+code+"...."+share);
					// Only accepted shares of the selected gateway sent by this user are kept, and
					// a recipient already in shareList is skipped. For example, two accepted
					// shares to one user show as one row, and count tracks how many kept shares
					// still carry the deleted code.
					if(selectGw!=null && share.getDevice_id()==selectGw.getXDevice().getDeviceId()
							&& share.getFrom_id()==MyApp.getApp().getAppid()){
						String state= share.getState();
						if("accept".equals(state)){
							for ( Share share2:shareList) {
								if(share2.getTo_user().equals(share.getTo_user())){
									isrepeat = true;
								}
							}
							if(!isrepeat){
								shareList.add(share);
								if(share.getInvite_code().equals(inviteCode)){
									count++;
								}
							}
						}
					}
					
					// Pending shares addressed to this user are collected whatever gateway they
					// belong to.
					if(share.getUser_id()==MyApp.getApp().getAppid() && share.getState().equals("pending")){
						shareMeList.add(share);
					}
				}
				myFamilyInfoAdapter.setShowData(shareList);
				// onResume passes the literal "", which fails this test, so only a deletion
				// refresh can show the tip, and only when count stays 0 because the deleted code
				// no longer appears.
				if(inviteCode!=""&&count==0){
					XlinkUtils.shortTips(getString(R.string.account_delete_share_ok));
				}
				
				XlinkUtils.setListViewHeightBasedOnChildren(account_family_listview);
				
				//显示allow share dialog
				showShareMeDialg();
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
			}
		});
	}
	
	
	/**
	 * Builds the prompt for the first pending share only, naming its sender and offering deny or
	 * accept; nothing is built when none is pending.
	 */
	private void showShareMeDialg(){
		if(shareMeList.size()>0){
			final Share share = shareMeList.get(0);
			
			dialog = CustomDialog.createResetTipsDialog(AccountManageActivity.this,
					getString(R.string.account_share_me_tips, share.getFrom_user()), getString(R.string.account_deny_text),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							denyShare(share.getInvite_code());
						}
					}, getString(R.string.account_accept_text), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							acceptShare(share.getInvite_code(),share.getDevice_id());
						}
					});
		}
	}
	
	
	private void denyShare(String inviteCode){
		HttpManage.getInstance().denyShare(inviteCode, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(int code, String response) {
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
			}
		});
	}
	
	/**
	 * On success goes on to getDevice with the share's device id; an error shows the server's
	 * message.
	 */
	private void acceptShare(String inviteCode,final int deviceId){
		HttpManage.getInstance().acceptShare(inviteCode, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(int code, String response) {
				getDevice(deviceId);
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.shortTips(error.getMsg());
			}
		});
	}
	
	private void getDevice(int devcieid){
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(), 0, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(int code, String response) {
				Log.e("", response);
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
			}
		});
	}
	
	
	/**
	 * On success reloads the shares with this code so getShareList can confirm the removal; a
	 * failure shows the delete-error tip.
	 */
	private void deleteShare(final String inviteCode){
		HttpManage.getInstance().deleteShare(inviteCode, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(int code, String response) {
				getShareList(inviteCode);
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.shortTips(getString(R.string.account_delete_share_err));
			}
		});
	}
	
	
	
	/**
	 * First step of removal: the share is deleted only after the cancel succeeds, and a failure at
	 * either step shows the same delete-error tip.
	 */
	private void cancelShare(final String inviteCode){
		HttpManage.getInstance().cancelShare(inviteCode, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(int code, String response) {
				deleteShare(inviteCode);
			}
			
			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.shortTips(getString(R.string.account_delete_share_err));
			}
		});
	}
	
}
