/*
 * Serves two forms from one layout: a password change and, when the EXTRA_DATA argument is false,
 * a nickname change. onCreate reads the flag, findView reshapes the fields and title to match, and
 * doneClick dispatches to the matching validator. A valid form shows a progress dialog and sends
 * one HttpManage request. The callback dismisses the dialog and maps known error codes to local
 * messages; on success it updates local state and closes the activity.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import org.apache.http.Header;

/**
 * Implements TextWatcher only to warn about Chinese input in the three password fields.
 */
public class ChangePassWordFragment extends BaseFragment implements
		TextWatcher {
	private String TAG = "ChangePassWordFragment";
	private EditText change_password_old1, change_password_new,
			change_password_new2;
	/**
	 * Nickname read from preferences when the form opens; it is used to skip the request when the
	 * text has not changed.
	 */
	private String oldUsername;
	/**
	 * Stays false when no arguments are given, while arguments without an EXTRA_DATA entry make it
	 * true.
	 */
	private boolean isChangePw;
	/**
	 * Shared by both requests; each request replaces it before its callback dismisses it.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			isChangePw = b.getBoolean(Constant.EXTRA_DATA, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_password_layout, container,
				false);
	}

	private CommonActivity getAct() {
		return (CommonActivity) getActivity();
	}

	@Override
	protected void findView(View view) {
		change_password_old1 = view.findViewById(R.id.change_password_old);
		change_password_new = view.findViewById(R.id.change_password_new1);
		change_password_new2 = view.findViewById(R.id.change_password_new2);
		// Nickname mode reuses the old-password field as a plain text field prefilled with the
		// saved nickname and hides both new-password fields. Watchers are attached only in
		// password mode.
		if (!isChangePw) {
			change_password_old1.setHint(getResources().getString(
					R.string.enter_username_hint));

			change_password_old1.setInputType(InputType.TYPE_CLASS_TEXT);
			oldUsername = SharedPreferencesUtil
					.queryValue(Constant.LOGIN_USER_NICK_NAME);
			change_password_old1.setText(oldUsername);
			// Places the cursor after the prefilled nickname.
			change_password_old1.setSelection(oldUsername.length());

			change_password_new2.setVisibility(View.GONE);
			change_password_new.setVisibility(View.GONE);
			getAct().setTitle(
					getResources().getString(R.string.change_nickname));
		} else {
			change_password_old1.addTextChangedListener(this);
			change_password_new.addTextChangedListener(this);
			change_password_new2.addTextChangedListener(this);
			getAct().setTitle(
					getResources().getString(R.string.change_pw_title));
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public boolean back() {
		getActivity().finish();
		return super.back();
	}

	@Override
	public void doneClick(View v) {
		// One validator runs, and then the base doneClick is called whether or not validation
		// passed.
		if (isChangePw) {
			resetPassword();
		} else {
			resetUserName();
		}
		super.doneClick(v);
	}

	/**
	 * Checks stop at the first failure and show one tip, in this order: old password empty, new
	 * password blank after trim, new over 16, confirm empty, confirm over 16, mismatch, Chinese in
	 * the new password, new under 6. For example, "abc12" typed in both fields passes every check
	 * until the last, which rejects its 5 characters. Only when all checks pass is the request
	 * sent.
	 */
	private void resetPassword() {
		if (TextUtils.isEmpty(change_password_old1.getText())) {
			XlinkUtils.shortTips(getString(R.string.change_pw_old_t1));
			change_password_old1.requestFocus();
		} else if (TextUtils.isEmpty(change_password_new.getText().toString()
				.trim())) {
			XlinkUtils.shortTips(getString(R.string.pw_isnull));
			change_password_new.requestFocus();

		} else if (change_password_new.getText().length() > 16) {
			XlinkUtils.shortTips(getString(R.string.pwd_length_valid_error));
			change_password_new.requestFocus();

		} else if (TextUtils.isEmpty(change_password_new2.getText())) {
			XlinkUtils.shortTips(getString(R.string.change_pw_old_t2));
			change_password_new2.requestFocus();
		} else if (change_password_new2.getText().length() > 16) {
			XlinkUtils.shortTips(getString(R.string.pwd_length_valid_error));
			change_password_new2.requestFocus();
		} else if (!TextUtils.equals(change_password_new.getText(),
				change_password_new2.getText())) {
			XlinkUtils.shortTips(getString(R.string.comform_pw));

		} else if (XlinkUtils.isChinese(change_password_new.getText()
				.toString())) {
			XlinkUtils.shortTips(getString(R.string.password_un_chn));
			change_password_new.requestFocus();
		} else if (change_password_new.getText().length() < 6) {
			XlinkUtils.shortTips(getString(R.string.pw_isless));
			change_password_new.requestFocus();
		} else {
			resetPasswd(change_password_new.getText().toString(),
					change_password_old1.getText().toString());
		}
	}

	private void resetPasswd(String newPasswd, String oldPasswd) {
		// The dialog is created before the request starts, so either callback can dismiss it.
		dialog = CustomDialog.createProgressDialog(getActivity(),
				getString(R.string.change_pw_title),
				getString(R.string.change_pw_loading));
		HttpManage.getInstance().resetPassword(newPasswd, oldPasswd,
				new HttpManage.ResultCallback<String>() {
					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						dialog.dismiss();
						String tips = error.getMsg();
						// Codes not listed here keep the server's message from error.getMsg().
						switch (error.getCode()) {
							case 4001007 :
							case 4001008 :
								tips = getString(R.string.old_pw_err);
								break;
							case 4031001 :
							case 4031002 :
							case 4031003 :
								tips = getString(R.string.illegal_visit_error);
								break;
							case 5031001 :
								tips = getString(R.string.server_error);
								break;
							case 4041020 :
								tips = getString(R.string.app_error);
								break;
							case 1001001 :
								tips = getString(R.string.internet_error);
								break;
						}
						XlinkUtils.shortTips(tips);
					}

					@Override
					public void onSuccess(int code, String response) {
						dialog.dismiss();
						XlinkUtils.shortTips(getString(R.string.change_pw_succ));
						// After a successful change the current user is removed from the app and
						// the activity closes.
						MyApp.getApp().removeUser(getAct());
						getAct().finish();
					}
				});
	}

	/**
	 * A blank name shows a tip, and an unchanged name returns silently with no request. Over 16
	 * characters shows a length tip; otherwise the request is sent. The unchanged check compares
	 * untrimmed text, so adding a trailing space counts as a change.
	 */
	private void resetUserName() {
		String username = change_password_old1.getText().toString();
		if (TextUtils.isEmpty(username.trim())) {
			XlinkUtils.shortTips(getString(R.string.nickname_isnull));
		} else if (TextUtils.equals(oldUsername, username)) {
			// unchanged nickname, nothing to send
		} else if (change_password_old1.getText().length() > 16) {
			XlinkUtils.shortTips(getString(R.string.length_valid_error));
			change_password_old1.requestFocus();
		} else {
			modifyUser(username);
		}
	}

	private void modifyUser(final String nickname) {
		dialog = CustomDialog.createProgressDialog(getActivity(),
				getString(R.string.change_nickname),
				getString(R.string.change_nm_loading));
		HttpManage.getInstance().modifyUser(MyApp.getApp().getAppid(),
				nickname, new HttpManage.ResultCallback<String>() {
					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						dialog.dismiss();
						String tips = error.getMsg();
						// Same mapping as the password request, except that 4001007 and 4001008
						// show a different message and 4001001 adds a length message.
						switch (error.getCode()) {
							case 4001007:
							case 4001008:
								tips = getString(R.string.user_pw_error);
								break;
							case 4031001:
							case 4031002:
							case 4031003:
								tips = getString(R.string.illegal_visit_error);
								break;
							case 5031001:
								tips = getString(R.string.server_error);
								break;
							case 4041020:
								tips = getString(R.string.app_error);
								break;
							case 1001001:
								tips = getString(R.string.internet_error);
								break;
							case 4001001:
								tips = getString(R.string.length_valid_error);
								break;
						}
						XlinkUtils.shortTips(tips);
					}

					@Override
					public void onSuccess(int code, String response) {
						dialog.dismiss();
						// On success the nickname is saved to preferences and set as the app's
						// uid, which AddHomeFragment's greeting reads.
						SharedPreferencesUtil.keepShared(
								Constant.LOGIN_USER_NICK_NAME, nickname);
						MyApp.getApp().setUid(nickname);
						XlinkUtils.shortTips(getString(R.string.change_nm_succ));
						getAct().finish();
					}
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only shows a warning and keeps the text; resetPassword rejects Chinese in the new
		// password separately.
		if (XlinkUtils.isChinese(s.toString())) {
			XlinkUtils.shortTips(getString(R.string.illegal_input));
		}
	}
}
