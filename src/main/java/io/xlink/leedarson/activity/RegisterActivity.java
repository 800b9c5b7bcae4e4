/*
 * Collects an email, a nickname and a password, checks them on the device, then registers the
 * account over HTTP. The checks stop at the first failure and report it in the top tip area, so
 * only input that passes every check reaches registerUserByMail. That method keeps its progress
 * dialog in a field, and whichever callback runs closes it. On success the credentials are saved
 * to shared preferences and the registration-success screen opens. Server error codes are turned
 * into local strings, and the server's own text is used when no mapping applies.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity {

	/** 邮箱 */
	private EditText register_edit_email;
	/** 用户名(昵称) */
	private EditText register_edit_user;
	/** 密码 */
	private EditText register_edit_password;

	/**
	 * Progress dialog for the registration request in flight; each new attempt replaces it.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlink_register_fragment);
		initWidget();
		initTopTips();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.register_login).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.edit_password_image).setOnClickListener(this);
		register_edit_email = (EditText) findViewById(R.id.register_edit_email);
		register_edit_user = (EditText) findViewById(R.id.register_edit_user);
		register_edit_password = (EditText) findViewById(R.id.register_edit_password);
		// Only warns, after each edit, when XlinkUtils.isChinese flags the whole text. Input is
		// not blocked here; submission rejects it later.
		register_edit_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (XlinkUtils.isChinese(str)) {
					XlinkUtils.shortTips(getString(R.string.illegal_input));
				}
			}
		});
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.register_login:// 已有账号
			startActivity(new Intent(RegisterActivity.this , LoginActivity.class));
			finish();
			break;
		case R.id.register_btn:
			// Values are trimmed first, so surrounding spaces neither count toward the length
			// checks nor get sent. For example, "  abc123 " becomes "abc123", which has 6
			// characters and passes.
			String email = register_edit_email.getEditableText().toString().trim();
			String username = register_edit_user.getEditableText().toString().trim();
			String password = register_edit_password.getEditableText().toString().trim();
			if (TextUtils.isEmpty(email)) {// 邮箱不能为空
				showTopTips(getString(R.string.enter_mail));
				break;
			}
			if (!XlinkUtils.checkEmail(email)) {// 邮箱格式判定
				showTopTips(getString(R.string.enter_correct_mail));
				break;
			}
			// After trimming, a nickname made only of spaces is empty and is rejected here.
			if (username.length() < 1) {// 用户名为空
				showTopTips(getString(R.string.user_hint));
				break;
			}
			if (TextUtils.isEmpty(password)) {// 密码不能为空
				showTopTips(getString(R.string.password_hint));
				break;
			}
			// For example, "12345" has length 5 and stops here.
			if (password.length() < 6) {// 密码过短
				showTopTips(getString(R.string.password_warn));
				break;
			}
            // Unlike the earlier checks, this one shows a short toast and moves focus back to the
            // password field.
            if(XlinkUtils.isChinese(password)) {
				XlinkUtils.shortTips(getString(R.string.password_un_chn));
				register_edit_password.requestFocus();
				break;
			}
			registerUserByMail(email, username, password);
			break;
		case R.id.edit_password_image:
			// Only the exact CLASS_TEXT | VARIATION_PASSWORD value counts as hidden; any other
			// input type takes the else branch and is set back to that hidden value. The icon's
			// selected state follows visibility.
			if(register_edit_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
				register_edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				v.setSelected(true);
			}else{
				v.setSelected(false);
				register_edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		}
	}

	/**
	 * uid is the email address; it and pwd are captured by the callbacks for saving and
	 * forwarding.
	 */
	public void registerUserByMail(final String uid, final String name, final String pwd) {
		dialog = CustomDialog.createProgressDialog(RegisterActivity.this, getString(R.string.register_hint));
		HttpManage.getInstance().registerUserByMail(uid, name, pwd, new HttpManage.ResultCallback<String>() {
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				// Dismissal errors are swallowed, so the code that maps the error message still
				// runs.
				try {
					dialog.dismiss();
				}catch (Exception e){}
				String msg = error.getMsg();
				int code = error.getCode();
				switch (code) {
					// A network failure replaces whatever message the server sent.
					case HttpManage.NETWORK_ERROR:
						msg = getString(R.string.internet_error);
						break;
					// For code 4001001 the message text decides the string by which field name it
					// contains; if none matches, the server text is kept.
					case 4001001:
						if(msg.contains("email")){
							msg = getString(R.string.enter_valid_email);
						}else if(msg.contains("password")) {
							msg = getString(R.string.password_too_long);
						}else if(msg.contains("nickname")) {
							msg = getString(R.string.username_too_long);
						}
						break;
					case 4001006:
						msg = getString(R.string.email_unuse);
						break;
				}
				// Codes not listed above show the server's message unchanged.
				showTopTips(msg);
			}

			@Override
			public void onSuccess(int code, String response) {
				try {
					dialog.dismiss();
				}catch (Exception e){}
				// The email, nickname and password are saved under the login keys before the next
				// screen opens.
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USERNAME, uid);
				SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, name);
				SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, pwd);
				XlinkUtils.shortTips(getString(R.string.register_succ));
				Intent intent = new Intent(RegisterActivity.this, RegisterSucceed.class);
				// RegisterSucceed reads these two extras in its initWidget.
				intent.putExtra("user", uid);
				intent.putExtra("pass", pwd);
				startActivity(intent);
				finish();
			}
		});
	}

}
