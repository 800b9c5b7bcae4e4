/*
 * Shows one thermostat's home or away state, HVAC mode and target temperatures, and offers a
 * settings panel whose delete button unbinds it. While the fragment is resumed, a Handler message
 * runs GetNestListTask; its listener queues the next run after TIME ms and redraws through
 * deviceUpdateView and initData. initData reads the current record from NestManage by device id,
 * so each fetch shows up on screen. onPause removes the queued message. A successful unbind clears
 * the stored entries, returns RESULT_OK and finishes the activity.
 */
package io.xlink.leedarson.fragment.nest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.NestInfo;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.http.HttpAgent;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.NestManage;
import io.xlink.leedarson.task.GetNestListTask;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NestHomeAwayFragment extends BaseFragment implements View.OnClickListener{

	private ImageView nest_home_away_home;
	private ImageView nest_home_away_heat_cool;
	private TextView nest_home_away_name;
	private TextView nest_home_away_heat_cool_text;
	private TextView nest_home_away_temp_cool;
	private TextView nest_home_away_temp_heat;
	
	
	private View settingBtn;
	private View detailView;
	private View settingView;
	
	/**
	 * Set only after the server confirms the unbind, so that back() finishes the activity instead
	 * of switching from the settings panel back to the detail panel.
	 */
	private boolean isDeletedSucceed;
	private Dialog dialog;
	
	private TextView detail_nest_detail_setting_name;
	
	/**
	 * Comes from the "NESTINFO" argument, and only its device id is used after that. initData
	 * swaps it for the matching NestManage record. If no record matches it becomes null, and every
	 * later redraw then does nothing.
	 */
	private NestInfo nestInfo;
	
	/**
	 * TIME is the delay in milliseconds between the end of one fetch and the start of the next.
	 * QUEUE_NO is the message code used both to queue refreshes and to cancel them.
	 */
	private final int TIME = 3000;
	private final int QUEUE_NO = 666;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments nestInfo stays null, and initData leaves the views as the layout
		// defines them.
		if(getArguments() != null){
			if(getArguments().get("NESTINFO") != null)
			nestInfo = (NestInfo) getArguments().get("NESTINFO");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nest_home_away,null);
	}
	
	/**
	 * Each call starts a new task, and its completion arrives in the listener below.
	 */
	private void loadData(){
		GetNestListTask task = new GetNestListTask();
		task.loadData(listener);
	}
	
	/**
	 * The message content is ignored, and any message delivered here starts a fetch.
	 */
	Handler mGetNestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadData();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// An immediate message on resume starts the polling cycle, since the listener only
		// requeues after a fetch has finished.
		mGetNestHandler.sendEmptyMessage(QUEUE_NO);
	}
	@Override
	public void onPause() {
		super.onPause();
		// A fetch already running still reaches onFinished, but isResumed() is then false, so no
		// new message is queued.
		mGetNestHandler.removeMessages(QUEUE_NO);
	}
	private GetNestListTask.LoadDataListener listener = new GetNestListTask.LoadDataListener() {
		@Override
		public void onFinished() {
			// The next refresh is queued before the view update, so the cycle keeps running even
			// if the update returns early. Not while paused (onResume starts the cycle again), nor
			// when one is queued already.
			if (isResumed() && !mGetNestHandler.hasMessages(QUEUE_NO))
				mGetNestHandler.sendEmptyMessageDelayed(QUEUE_NO, TIME);
			deviceUpdateView();
		}
	};
	@Override
	protected void findView(View view) {
		settingBtn = view.findViewById(R.id.detail_nest_setting_btn);
		settingBtn.setOnClickListener(this);
		// The settings button is hidden only for a selected gateway that is not admin. With no
		// home or gateway selected it stays visible.
		if(HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null){
			if(!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
				settingBtn.setVisibility(View.GONE);
			}
		}
		
		view.findViewById(R.id.title_back).setOnClickListener(this);
		
		detailView = view.findViewById(R.id.detail_nest_detail_layout);
		settingView = view.findViewById(R.id.detail_nest_detail_setting_layout);
		
		view.findViewById(R.id.detail_nest_detail_setting_delete).setOnClickListener(this);
		
		nest_home_away_home = (ImageView)view.findViewById(R.id.nest_home_away_home);
		nest_home_away_heat_cool = (ImageView)view.findViewById(R.id.nest_home_away_heat_cool);
		nest_home_away_name = (TextView)view.findViewById(R.id.nest_home_away_name);
		nest_home_away_heat_cool_text = (TextView)view.findViewById(R.id.nest_home_away_heat_cool_text);
		nest_home_away_temp_cool = (TextView)view.findViewById(R.id.nest_home_away_temp_cool);
		nest_home_away_temp_heat = (TextView)view.findViewById(R.id.nest_home_away_temp_heat);
		detail_nest_detail_setting_name = (TextView)view.findViewById(R.id.detail_nest_detail_setting_name);
	}

	@Override
	protected void initData() {
		if(nestInfo != null){
			// Re-reads the record so that values refreshed by GetNestListTask are shown rather
			// than the copy passed in.
			nestInfo = NestManage.getInstance().getNestInfoByDeviceId(nestInfo.getDevice_id());
			if(nestInfo == null)
				return;
			
			nest_home_away_temp_cool.setText(nestInfo.getTarget_temperature_low_c()+"");
			nest_home_away_temp_heat.setText(nestInfo.getTarget_temperature_high_c()+"");
			
			// A mode other than these three leaves the icon and label as they were last drawn.
			if(nestInfo.getHvac_mode().equals("heat")){
				nest_home_away_heat_cool.setImageResource(R.drawable.nest_heat);
				nest_home_away_heat_cool_text.setText("HEAT");
			}else if(nestInfo.getHvac_mode().equals("cool")){
				nest_home_away_heat_cool.setImageResource(R.drawable.nest_cool);
				nest_home_away_heat_cool_text.setText("COOL");
			}else if(nestInfo.getHvac_mode().equals("heat-cool")){
				nest_home_away_heat_cool.setImageResource(R.drawable.nest_cool_heat);
				nest_home_away_heat_cool_text.setText("COOL.HEAT");
			}
			
			// The check ignores case, and any other value, for example "auto-away", shows AWAY.
			if(nestInfo.getAway_state().equalsIgnoreCase("home")){
				nest_home_away_home.setImageResource(R.drawable.nest_home);
				nest_home_away_name.setText("HOME");
			}else{
				nest_home_away_home.setImageResource(R.drawable.nest_away);
				nest_home_away_name.setText("AWAY");
			}
			detail_nest_detail_setting_name.setText(nestInfo.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			back();
			break;
		case R.id.detail_nest_setting_btn:
			// INVISIBLE hides the button but keeps its space in the title bar. back() makes it
			// visible again.
			settingBtn.setVisibility(View.INVISIBLE);
			detailView.setVisibility(View.GONE);
			settingView.setVisibility(View.VISIBLE);
			break;
		case R.id.detail_nest_detail_setting_delete:
			deleteNest();
			break;
		}
	}

	

	@Override
	public boolean back() {
		// The first back press from the settings panel returns to the detail panel, and the next
		// one finishes the activity. After a successful delete it always finishes. It returns true
		// in every case.
		if(!isDeletedSucceed && settingView.getVisibility() == View.VISIBLE){
			detailView.setVisibility(View.VISIBLE);
			settingView.setVisibility(View.GONE);
			settingBtn.setVisibility(View.VISIBLE);
		}else{
			getActivity().finish();
		}
		return true;
	}
	
	private void deleteNest(){
		
		// Kept in a field so that both response callbacks can dismiss it.
		dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.wait_text),  getString(R.string.loading));
		dialog.show();
		// The request carries only the app id, not this device's id, and on success every stored
		// entry is cleared, not just this one.
		String url = "http://gateway.service.example:8082/nest/unbind?appId="
				+ MyApp.getApp().getAppid();
		HttpAgent.getInstance().getAsyncHttpClient().get(url,new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Success is decided by the "status" field in the body, not by the
							// HTTP code. A missing field or body that isn't JSON throws
							// JSONException, which is printed, and no tip is shown.
							if(json.getInt("status")==200){
								XlinkUtils.shortTips(getString(R.string.delete_succ));
								NestManage.getInstance().removeAllNestInfo();
								DeviceManage.getInstance().deleteAllNest();
								isDeletedSucceed = true;
								// NestListFragment waits for RESULT_OK on its request code before
								// finishing itself.
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}else{
								XlinkUtils.shortTips(getString(R.string.delete_fail));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs on every outcome of the parse, so the progress dialog never
							// stays open after a reply.
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
						// A network or HTTP failure only closes the dialog, with no message, and
						// leaves the settings panel open.
						dialog.dismiss();
					}
				});
	}
	
	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		initData();
	}
	
}
