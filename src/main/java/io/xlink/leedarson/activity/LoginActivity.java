/*
 * Login screen that either skips ahead when a user id is already held or lets the user sign in
 * with email and password. A successful login stores the returned id, auth key and token in
 * preferences and on the app object. It then starts the local and cloud links, fetches the
 * subscribed devices, and passes them to a user-table query that builds the homes before routing
 * to the guide or main screen. The one dialog field is reused by each step, so every callback
 * dismisses whichever dialog the latest step created. A text watcher keeps the login button
 * disabled until both fields are long enough.
 */
package io.xlink.leedarson.activity;

import android.text.InputType;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.NotifyMsg;
import io.xlink.leedarson.bean.SubscribeDevice;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpAgent2;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.GatewayManage;
import io.xlink.leedarson.manage.HomeManage;
import io.xlink.leedarson.manage.NotifyManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements TextWatcher {
	/**
	 * When true, onCreate opens the test screen instead of building the widgets, so none of the
	 * login setup below runs.
	 */
	boolean isDegbug = false;
	Dialog dialog;
	/** 用户名 **/
	private EditText edit_user;
	/** 密码 **/
	private EditText edit_password;
	/** 显示/隐藏密码 **/
	private ImageView edit_password_image;
	/** 登录 **/
	private Button login_btn;
	/**
	 * Launch extra; the value "logout" shows a notice dialog as soon as the screen opens.
	 */
	private String flag;
	private Dialog logoutDialog;

	/**
	 * Read from the Constant.EXTRA_DATA boolean extra, default false; true offers to resend the
	 * activation mail on arrival.
	 */
	private boolean isFromRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Log.e("ybblog", "LoginActivity : onCreate");
		flag= getIntent().getStringExtra("flag");
		if("logout".equals(flag)){
			logoutDialog = CustomDialog.createLogoutDialog(this, getString(R.string.notice), getString(R.string.where_login), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logoutDialog.dismiss();
				}
			});
			logoutDialog.show();
		}
		if(isDegbug){
			startActivity(new Intent(this, TestActivity.class));
		}else{
			initWidget();
			// A non-zero app id means a session is already held, so the form is skipped: with no
			// selected home the guide opens, otherwise main opens with tag "login". finish() does
			// not end this method, so getToken still runs and refreshes the token in the
			// background.
			if(MyApp.getApp().getAppid()!=0){
				if(MyApp.getApp().getSelectHome()==null){
					Intent intent = new Intent(LoginActivity.this,GuideActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(LoginActivity.this,MainActivity.class).putExtra("tag", "login");
					startActivity(intent);
					finish();
				}
				getToken();//刷新access_token
			}

			isFromRegister = getIntent().getBooleanExtra(Constant.EXTRA_DATA, false);
			//  展示激活邮件
			if (isFromRegister) {
				// The resend button reads the email, nickname and password saved at registration
				// and submits them again; the other button only closes the dialog.
				dialog = CustomDialog.createCustomDialog(this,
						getString(R.string.notice),
						getString(R.string.resend_password_tip),
						getString(R.string.resend_password), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								String email = SharedPreferencesUtil.queryValue
										(Constant.LOGIN_USERNAME);
								String nickName = SharedPreferencesUtil.queryValue(Constant
										.LOGIN_USER_NICK_NAME);
								String pwd = SharedPreferencesUtil.queryValue(Constant
										.LOGIN_PASSWORD);
								registerUserByMail(email, nickName, pwd);
							}
						}, getString(R.string.ok_text), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared every time this screen comes to the front, including when returning to it from
		// another screen.
		MyApp.getApp().isLoginApp =false;
		Log.e("ybblog", "LoginActivity : onResume");
	}

	/**
	 * Each link is started only when it is not already connected: the local side through the
	 * agent's start, the cloud side through the app's login.
	 */
	private void initUdp() {
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
		    XlinkAgent.getInstance().start();
		}
		if(!XlinkAgent.getInstance().isConnectedOuterNet()){
			MyApp.getApp().login(false);
		}
	}

	@Override
	public void initWidget() {
		// 登录操作
		login_btn = (Button) findViewById(R.id.login_btn);
		// The button starts disabled and greyed out; onTextChanged is what enables it.
		login_btn.setOnClickListener(this);
		login_btn.setClickable(false);
		login_btn.setBackgroundResource(R.drawable.login_btn_bg_corner_no_select);

		// 新用户注册
		findViewById(R.id.add_user_btn).setOnClickListener(this);

		edit_user = (EditText) findViewById(R.id.edit_user);
		edit_password = (EditText) findViewById(R.id.edit_password);

		edit_user.addTextChangedListener(this);
		edit_password.addTextChangedListener(this);

		// Prefilling the saved username fires onTextChanged, but with an empty password the button
		// stays disabled.
		edit_user.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
		edit_password_image = (ImageView) findViewById(R.id.edit_password_image);
		edit_password_image.setOnClickListener(this);
		edit_password_image.setVisibility(View.INVISIBLE);

		// 用户可点击 忘记了密码进行找回密码操作
		findViewById(R.id.forget_password).setOnClickListener(this);

		initTopTips();
	}

	/**
	 * 删除之前保存的离线数据
	 */
	private void removeofflineData() {
		// Clears cached homes, notifications, gateway devices and pending command tasks, and
		// switches the app's gateway, so nothing from a previous account remains.
		HomeManage.getInstance().deleteDatabase();
		NotifyManage.getIns().deleteAll();
		GatewayManage.getInstance().clearAllDevice();
		MyApp.getApp().switchoverGW();
		CmdManage.getInstance().removeTasks();
	}


	/**
	 * 获取用户的 appid
	 *
	 * @param user
	 *            用户账号
	 * @param pwd
	 *            用户密码
	 */
	private void getAppid(final String user, final String pwd) {
		HttpManage.getInstance().login(user, pwd, new HttpManage.ResultCallback<Map<String, String>>() {
			public void onError(Header[] headers, HttpManage.Error error) {
				// Dismisses the "logging in" progress dialog that the click handler stored in the
				// field before calling this method.
				dialog.dismiss();
				// By default the tip is the server message followed by the code. Listed codes swap
				// in localised text, and 4001001 does so only when the message mentions
				// "password". A network error shows its own tip and returns early.
				String tips=error.getMsg()+" "+error.getCode();
				switch (error.getCode()){
					case HttpManage.NETWORK_ERROR:
						showTopTips(getString(R.string.internet_error));
						return;
					case 4001001:
						if(tips.contains("password")) tips=getString(R.string.password_too_long);
						break;
					case 4001007:
					case 4001008:
						tips=getString(R.string.user_pw_error);
						break;
					case 4001011:
					case 4041011:
						tips=getString(R.string.account_no_re);
						break;
					case 4001061:
						tips=getString(R.string.error_times);
						break;
					case 4031001:
					case 4031002:
					case 4031003:
						tips=getString(R.string.illegal_visit_error);
						break;
					case 4041020:
						tips=getString(R.string.app_error);
						break;
					case 5031001:
						tips=getString(R.string.server_error);
						break;
				}
				showTopTips(tips);
			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				dialog.dismiss();
				// parseInt throws if user_id is missing or not numeric.
				int appid =Integer.parseInt(response.get("user_id"));
				String authKey = response.get("authorize");
				String accessToken = response.get("access_token");
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME,user);
				SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD,pwd);
				SharedPreferencesUtil.keepShared("access_token", accessToken);
				SharedPreferencesUtil.keepShared("appid", appid);
				SharedPreferencesUtil.keepShared("appkey", authKey);

				// The nickname is first set to the login email; getUserInfo overwrites it with the
				// server nickname only if that request succeeds.
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, user);


				MyApp.getApp().setAccessToken(accessToken);
				// setAppid must run before getSubscribeDevice, which reads the id from the app
				// object rather than from its parameter.
				MyApp.getApp().setAppid(appid);
				MyApp.getApp().setAuth(authKey);

				initUdp();
				getSubscribeDevice(appid, authKey);
				getUserInfo(appid);
				SharedPreferencesUtil.keepShared(Constant.OFFLINE, false);
			}
		});
	}

	/**
	 * Errors are ignored, so after a failed request the stored nickname stays equal to the email.
	 */
	public void getUserInfo(int userId) {
		HttpManage.getInstance().getUserInfo(userId, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {

			}

			@Override
			public void onSuccess(int code, Map<String, String> response) {
				String loginUserNickName = response.get("nickname");
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME,loginUserNickName);

			}
		});
	}


	/**
	 * Silent re-login using the stored credentials; it does nothing if either value is empty.
	 * Failures are ignored. On HTTP 200 the raw body is parsed with Gson into a string map, and
	 * the id, auth key and token are updated in preferences and on the app object.
	 */
	public void getToken(){
		String user=SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME,"");
		String pwd=SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD,"");
		if(!"".equals(user)&&!"".equals(pwd)){
			HttpManage.getInstance().login(user, pwd, new HttpManage.ResultCallback<String>() {
				@Override
				public void onError(Header[] headers, HttpManage.Error error) {

				}

				@Override
				public void onSuccess(int code, String response) {
					if (code == 200) {
						Gson gson = new Gson();

						Map<String,String > map = gson.fromJson(response,new TypeToken<Map<String,String>>(){}.getType());

						int appid =Integer.parseInt(map.get("user_id"));
						String authKey = map.get("authorize");
						String accessToken = map.get("access_token");
						SharedPreferencesUtil.keepShared("access_token", accessToken);
						SharedPreferencesUtil.keepShared("appid", appid);
						SharedPreferencesUtil.keepShared("appkey", authKey);

						MyApp.getApp().setAppid(appid);
						MyApp.getApp().setAuth(authKey);
						MyApp.getApp().setAccessToken(accessToken);
					}
				}
			});
		}
	}

	public void getSubscribeDevice(final int appid,final String auth){
		// Replaces the dialog field with a loading dialog and clears cached gateway devices before
		// asking for the subscription list, with 0 as the second argument. On success the list and
		// credentials go to openDeviceList; on failure the server message goes to longTips.
		dialog = CustomDialog.createProgressDialog(this, getString(R.string.loading_data));
		GatewayManage.getInstance().clearAllDevice();
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(),0,new HttpManage.ResultCallback<List<SubscribeDevice>>() {

			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				dialog.dismiss();
				XlinkUtils.longTips(error.getMsg());
			}

			@Override
			public void onSuccess(int code, List<SubscribeDevice> response) {
				dialog.dismiss();
				openDeviceList(appid, auth,response);
			}
		});
	}


	/**
	 * 获取用户信息
	 *
	 * @param appid
	 * @param auth
	 *            用户密钥
	 */
	public void openDeviceList(final int appid,String auth,final List<SubscribeDevice> response) {
		// A second loading dialog is created and gateway devices are cleared again. The user-table
		// query is keyed by the id as a decimal string, so 1234 becomes "1234".
		dialog = CustomDialog.createProgressDialog(this, getString(R.string.loading_data));
		GatewayManage.getInstance().clearAllDevice();
		HttpAgent2.getInstance().queryData(Constant.TABLE_USER, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				dialog.dismiss();
				Log.e("devlog", "Login openDeviceList onSuccess = " + responseBody);
					try {
						JSONObject jb = new JSONObject(responseBody);
						int status = jb.getInt("status");
						// The status inside the JSON body decides the outcome, not the HTTP code.
						if (status == 200) {
							if (!jb.isNull("results")) {
								try {
									// A null subscription list is replaced by an empty one. Any
									// parse exception is swallowed, so routing still goes ahead
									// with whatever homes were built.
									HomeManage.getInstance().parseHome(jb.getJSONObject("results").toString(),response==null ?new ArrayList<SubscribeDevice>():response);
								} catch (Exception e) {
								}
							}
							NotifyMsg notify = new NotifyMsg();
							notify.setMsg(getString(R.string.welcome_lds));
							notify.setTime(System.currentTimeMillis());
							NotifyManage.getIns().addNotifyMsg(notify);
							XlinkAgent.getInstance().start();
							// Routing uses the home selected after parsing: with none the guide
							// opens, otherwise main.
							if(MyApp.getApp().getSelectHome()==null){
								Intent intent = new Intent(LoginActivity.this,GuideActivity.class);
								startActivity(intent);
								finish();
							}else{
								Intent intent = new Intent(LoginActivity.this,MainActivity.class);
								startActivity(intent);
								finish();
							}
						}else{
							// getString("msg") throws JSONException if the key is absent, which
							// falls to the parse-error tip below; the listed statuses swap in
							// localised text.
							String tips=jb.getString("msg");
							switch(status){
								case 404:
									tips=getString(R.string.user_pw_error);
									break;
								case 403:
									tips=getString(R.string.illegal_visit_error);
									break;
								case 400:
									tips=getString(R.string.app_error);
									break;
								case 500:
									tips=getString(R.string.server_error);
									break;
							}
							showTopTips(tips);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, responseBody);
						showTopTips("Data error，json parser error");
					}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,Throwable throwable) {
				dialog.dismiss();
				showTopTips("Error");
			}
		}, appid + "");
	}

	//邮件激活
	public void registerUserByMail(String uid,String name, String pwd) {
		// Resends the activation mail by registering again with the given email, name and
		// password, showing a progress dialog meanwhile.
		dialog = CustomDialog.createProgressDialog(LoginActivity.this, getString(R.string.register_hint));
		HttpManage.getInstance().registerUserByMail(uid,name, pwd,new HttpManage.ResultCallback<String>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				// The dismiss is wrapped so that an exception there cannot stop the error tip from
				// being shown.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				String tips = error.getMsg();
				switch (error.getCode()) {
					case HttpManage.NETWORK_ERROR:
						tips = getString(R.string.internet_error);
						break;
					case 4001006:
						tips = getString(R.string.email_unuse);
						break;
					default:
						break;
				}
				showTopTips(tips);
			}

			@Override
			public void onSuccess(int code, String response) {
				try {
					dialog.dismiss();
					// An empty left label with a null listener leaves OK as the only action; the
					// message is filled with the stored username.
					dialog = CustomDialog.createCustomDialog(LoginActivity.this,
							getString(R.string.resend_succ_title),
							getString(R.string.resend_succ_content,
									SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME)),
							"", null,
							getString(R.string.ok_text), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
				} catch (Exception e) {
				}
			}
		});
	}


	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.edit_password_image:
			// The hidden state is exactly CLASS_TEXT|VARIATION_PASSWORD. Any other type, including
			// the visible type set here, counts as shown, so the next tap hides the password
			// again.
			if(edit_password.getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
				edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				edit_password_image.setSelected(true);
			}else{
				edit_password_image.setSelected(false);
				edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.login_btn:
			String str_user = edit_user.getText().toString();
			String str_password = edit_password.getText().toString();
			// Checks run in order: empty email, empty password, email format, connectivity. The
			// first failure shows a tip and stops.
			if (TextUtils.isEmpty(str_user)) {
				showTopTips(getString(R.string.enter_mail));
				break;
			}
			if (TextUtils.isEmpty(str_password)) {
				showTopTips(getString(R.string.enter_password));
				break;
			}
			if (!XlinkUtils.checkEmail(str_user)) {
				showTopTips(getString(R.string.enter_correct_mail));
				break;
			}
			if (!XlinkUtils.isConnected()) {
				showTopTips(getString(R.string.no_wifi));
				break;
			}
			// The progress dialog goes in the shared field so that getAppid's callbacks can
			// dismiss it.
			dialog =  CustomDialog.createProgressDialog(LoginActivity.this, getString(R.string.logining));
			getAppid(str_user, str_password);
			break;
			// 忘记密码
		case R.id.forget_password:
			startActivity(new Intent(LoginActivity.this,ForgetAuthActivity.class));
			break;
			// 注册页面
		case R.id.add_user_btn:
			startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
			// The register screen replaces this one rather than stacking on top of it.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 断网登陆
	 */
	private void offlineLogin() {
		// Proceeds only when stored credentials exist and exactly match the typed ones, then
		// starts the links and routes like a normal login. A mismatch shows the network-error tip,
		// and with nothing stored it does nothing.
		String user = SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME, "");
		String pwd = SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD, "");
		if (!"".equals(user) && !"".equals(pwd)) {
			if (edit_user.getText().toString().equals(user)
				&& edit_password.getText().toString().equals(pwd)) {
				initUdp();
				XlinkAgent.getInstance().start();
				if (MyApp.getApp().getSelectHome() == null) {
					Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				SharedPreferencesUtil.keepShared(Constant.OFFLINE, false);
			} else {
				showTopTips(getString(R.string.internet_error));
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enabled only when the trimmed username exceeds 1 character and the trimmed password
			// exceeds 5. For example, "ab" with "abcdef" enables the button, while "ab" with
			// "abcde" disables it.
			if(edit_user.getText().toString().trim().length()>1&&edit_password.getText().toString().trim().length()>5){
				login_btn.setClickable(true);
				login_btn.setBackgroundResource(R.drawable.login_btn_select);
				return;
			}
			login_btn.setClickable(false);
			login_btn.setBackgroundResource(R.drawable.login_btn_bg_corner_no_select);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts, not auto-repeats, and returning true stops the default
		// back from closing the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so tapping outside or pressing back cannot dismiss it; the user must
		// pick a button.
		builder.setCancelable(false);
		builder.setMessage(R.string.exit_app_tip);
		builder.setTitle(R.string.notice);
		// The negative button carries the "sure" label: it stops the agent, finishes this screen
		// and exits the app. The neutral button has a null listener and only closes the dialog.
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				XlinkAgent.getInstance().stop();
				finish();
				MyApp.getApp().exit();
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}

}
