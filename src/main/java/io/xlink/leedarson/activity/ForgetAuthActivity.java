/*
 * Lets a user request a password reset by email and reports the outcome in a sliding top banner.
 * Send checks that the typed address is not empty, then checks its format with
 * XlinkUtils.checkEmail, then calls HttpManage.forgetPasswd. Error codes from the server are
 * turned into messages for the banner. Success swaps the form for a confirmation showing the
 * address. The banner shares one Handler and the tipsRun task, which hides it 1200 ms after the
 * latest tip.
 */
package io.xlink.leedarson.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.utils.XlinkUtils;

import org.apache.http.Header;

public class ForgetAuthActivity extends BaseActivity {
    private EditText edit_email;
    private View toast_layout;
    private TextView toast_text;

    private View forget_auth_tips;
    TranslateAnimation mHiddenAction;
    TranslateAnimation mShowAction;
    private View forget_btn;
    private TextView text_email;
    private ImageView imageView1;
    private final Handler handler = new Handler();
    /**
     * Set at construction from the runtime class name and used as the log tag for every tip shown.
     */
    final String TAG = getClass().getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        // The layout is set inside initWidget, so it has to come before each findViewById call
        // below.
        setContentView(R.layout.activity_retrive_anth_layout);
        edit_email = (EditText) findViewById(R.id.edit_email);
        toast_layout = findViewById(R.id.toast_layout);
        toast_text = (TextView) findViewById(R.id.login_tips);
        toast_layout.setVisibility(View.GONE);
        // Slide-out animation: it moves from the banner's own position up by one full banner
        // height (-1.0 relative to self) over 500 ms.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAction.setDuration(500);
        // Slide-in animation: it starts one banner height above its place and moves down into
        // place over 100 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(100);
        findViewById(R.id.forget_auth_send).setOnClickListener(this);
        forget_auth_tips = findViewById(R.id.forget_auth_tips);
        findViewById(R.id.forget_close).setOnClickListener(this);
        text_email = (TextView) findViewById(R.id.text_email);
        forget_btn = findViewById(R.id.forget_btn);
        forget_btn.setOnClickListener(this);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.forget_auth_send:
                hideKeyboard(v);
                String email = edit_email.getText().toString();
                // The empty check comes first so that a blank field gets its own prompt rather
                // than the bad-format message.
                if (TextUtils.isEmpty(email)) {
                    showTopTips(getString(R.string.enter_register_email));
                } else if (XlinkUtils.checkEmail(email)) {
                    forgetPasswd(email);
                } else {
                    showTopTips(getString(R.string.error_email));
                }
                break;
            case R.id.forget_close:
                finish();
                break;
            case R.id.forget_btn:
                finish();
                break;
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void forgetPasswd(final String user) {
        HttpManage.getInstance().forgetPasswd(user, new HttpManage.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, HttpManage.Error error) {
                // Server codes not listed here fall through to the same message as a network
                // error.
                switch (error.getCode()) {
                    case HttpManage.NETWORK_ERROR:
                        showTopTips(getString(R.string.internet_error));
                        break;
                    case 4041011:
                        showTopTips(getString(R.string.no_register));
                        break;
                    case 4001001:
                        showTopTips(getString(R.string.enter_valid_email));
                        break;
                    case 4001008:
                        showTopTips(getString(R.string.error_email));
                        break;
                    default:
                        showTopTips(getString(R.string.internet_error));
                        break;
                }
            }

            @Override
            public void onSuccess(int code, String response) {
                // The form fields and the close button are hidden and the address is shown in
                // their place. forget_btn ends up visible, and its click finishes the activity.
                forget_auth_tips.setVisibility(View.VISIBLE);
                forget_btn.setVisibility(View.GONE);
                edit_email.setVisibility(View.GONE);
                findViewById(R.id.forget_close).setVisibility(View.GONE);
                text_email.setText(user);
                text_email.setVisibility(View.VISIBLE);
                forget_btn.setVisibility(View.VISIBLE);

                imageView1.setImageResource(R.drawable.email_blue);
            }
        });
    }

    private Runnable tipsRun = new Runnable() {

        @Override
        public void run() {
            // The view is set to GONE right after its slide-out animation starts, so the banner
            // stays hidden until showTopTips shows it again.
            toast_layout.startAnimation(mHiddenAction);
            toast_layout.setVisibility(View.GONE);
        }
    };

    @Override
    public void showTopTips(String tips) {
        Log.e(TAG, tips);
        // When the banner is already showing, only the text changes and the pending hide is
        // rescheduled, so it stays 1200 ms after the newest tip. Otherwise it is made visible and
        // slides in.
        if (toast_layout.getVisibility() == View.VISIBLE) {
            toast_text.setText(tips);
            handler.removeCallbacks(tipsRun);
            handler.postDelayed(tipsRun, 1200);
        } else {
            toast_text.setText(tips);
            toast_layout.setVisibility(View.VISIBLE);
            toast_layout.startAnimation(mShowAction);
            handler.postDelayed(tipsRun, 1200);
        }
    }
}
