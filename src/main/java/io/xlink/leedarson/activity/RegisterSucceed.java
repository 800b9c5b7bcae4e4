/*
 * Confirmation screen shown after registration. Its button adds a welcome notification, stamped
 * with the current time, through NotifyManage, then opens the login screen with EXTRA_DATA set to
 * true and closes itself. getAppid logs in with the given credentials and saves the returned user
 * id, authorize key and access token both to shared preferences and to the app object. It then
 * opens the guide screen or the main screen, depending on whether a home is selected.
 */
package io.xlink.leedarson.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.NotifyMsg;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.manage.NotifyManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;

import java.util.Map;

import org.apache.http.Header;

public class RegisterSucceed extends BaseActivity {

	private String user;
	private String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_succeed_layout);
		initWidget();
	}

	@Override
	public void initWidget() {
		Intent intent = getIntent();
		// Both extras come from RegisterActivity and are null if they are absent.
		user = intent.getStringExtra("user");
		pass = intent.getStringExtra("pass");
		findViewById(R.id.register_succeed_btn).setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		// The handler does not check the view id; in this class only register_succeed_btn is given
		// this listener.
		NotifyMsg notifyMsg = new NotifyMsg();
		notifyMsg.setMsg(getString(R.string.welcome_lds));
		notifyMsg.setTime(System.currentTimeMillis());
		NotifyManage.getIns().addNotifyMsg(notifyMsg);
		startActivity(new Intent(RegisterSucceed.this, LoginActivity.class).putExtra(Constant.EXTRA_DATA, true));
		finish();
	}

	public void getAppid(final String user, final String pwd) {
		HttpManage.getInstance().login(user, pwd, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {

			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				// Integer.parseInt throws NumberFormatException if "user_id" is missing or is not
				// numeric.
				int appid = Integer.parseInt(response.get("user_id"));
				String authKey = response.get("authorize");
				String accessToken = response.get("access_token");
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, user);
				SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, pwd);
				SharedPreferencesUtil.keepShared("access_token", accessToken);
				SharedPreferencesUtil.keepShared("appid", appid);
				SharedPreferencesUtil.keepShared("appkey", authKey);
				MyApp.getApp().setAccessToken(accessToken);
				MyApp.getApp().setAppid(appid);
				MyApp.getApp().setAuth(authKey);
				// With no home selected yet the guide screen opens; otherwise the main screen
				// opens.
				if (MyApp.getApp().getSelectHome() == null) {
					Intent intent = new Intent(RegisterSucceed.this, GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(RegisterSucceed.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
