/*
 * Shows a QR code that invites another account to share the currently selected gateway. initWidget
 * asks HttpManage for a "qrcode" share of the gateway's device id. On success, the returned
 * invite_code is drawn as a QR code with the "leedarson-" prefix that ShareCaptureActivity
 * expects. Errors are shown as short tips, and showTopTips runs a banner that hides itself after a
 * delay through tipsRun on a shared handler.
 */
package io.xlink.leedarson.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.utils.XlinkUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToActivity extends BaseActivity {

    EditText edit_email;

    TextView forget_auth_tips;
    View forget_btn;
    TextView text_email;
    ImageView imageView1, qrcodeImageView;
    private View toast_layout;
    private TextView toast_text;
    /**
     * Handler that showTopTips uses to schedule tipsRun and to cancel a pending hide.
     */
    private final Handler handler = new Handler();

    TranslateAnimation mHiddenAction;
    TranslateAnimation mShowAction;
    final String TAG = this.getClass().getSimpleName();
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_retrieve_auth_layout);
        edit_email = (EditText) findViewById(R.id.edit_email);
        toast_layout = findViewById(R.id.toast_layout);
        toast_text = (TextView) findViewById(R.id.login_tips);
        tv_title = (TextView) findViewById(R.id.tv_title);
        toast_layout.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.account_invite_menber));
        qrcodeImageView = (ImageView) findViewById(R.id.qrcode_image);
        findViewById(R.id.forget_close).setOnClickListener(this);
        // Assumes a gateway is selected and has an XDevice, because its device id is read directly
        // here.
        share("qrcode", MyApp.getApp().getSelectGw().getXDevice().getDeviceId());
    }

    private String getShareCode() {
        return "";
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
        case R.id.forget_close:
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Hides the top tip banner with the hide animation. showTopTips schedules it 1200 ms after
     * each tip.
     */
    private final Runnable tipsRun = new Runnable() {
        @Override
        public void run() {
            toast_layout.startAnimation(mHiddenAction);
            toast_layout.setVisibility(View.GONE);
        }
    };

    public void share(String type, int deviceId) {
        HttpManage.getInstance().shareDevice(type, "", deviceId, new HttpManage.ResultCallback<String>() {

            @Override
            public void onError(Header[] headers, final HttpManage.Error error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null error produces no tip. The three access-token messages all map to
                        // the login timeout tip, and any other message is shown as is.
                        if (error != null) {
                            if ("Access-Token Refresh".equals(error.getMsg())
                                    || "Access-Token Failed".equals(error.getMsg()) || "Access-Token Expired".equals(error.getMsg())) {
                                XlinkUtils.shortTips(getString(R.string.login_timeout));
                            } else {
                                XlinkUtils.shortTips(error.getMsg());
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);

                    // When invite_code is missing or null, no image is set. Malformed JSON is only
                    // logged.
                    if (!jsonObject.isNull("invite_code")) {
                        String shareId = jsonObject.optString("invite_code");
                        // The QR side is 70% of the screen width, e.g. 756 px on a 1080 px wide
                        // display. The "leedarson-" prefix matches the one ShareCaptureActivity
                        // strips when scanning.
                        qrcodeImageView.setImageBitmap(XlinkUtils.createQRCode("leedarson-" + shareId, (int) (XlinkUtils.getDisplayMetrics(ShareToActivity.this).widthPixels * 0.7)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showTopTips(String tip) {
        Log.e(TAG, tip);
        // If the banner is already visible, only its text changes and the hide timer restarts.
        // Otherwise it is shown with the show animation before the timer is scheduled.
        if (toast_layout.getVisibility() == View.VISIBLE) {
            toast_text.setText(tip);
            handler.removeCallbacks(tipsRun);
            handler.postDelayed(tipsRun, 1200);
        } else {
            toast_text.setText(tip);
            toast_layout.setVisibility(View.VISIBLE);
            toast_layout.startAnimation(mShowAction);
            handler.postDelayed(tipsRun, 1200);
        }
    }

}
