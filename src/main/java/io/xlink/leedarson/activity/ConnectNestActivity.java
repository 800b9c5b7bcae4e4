/*
 * Runs an OAuth2 login in a WebView and links the resulting authorization code to this app's id.
 * The login URL carries the app id as the state parameter, and the WebViewClient keeps every
 * navigation inside the WebView. When a finished page's URL contains "/nest/auth_redirect",
 * bindNest sends the code and the app id to the gateway. A 200 status swaps the login layout for
 * the success layout and calls MyApp.loadNestData. One progress dialog covers page loading and the
 * HTTP request; the next-step button returns RESULT_OK.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.http.HttpAgent;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectNestActivity extends BaseActivity {
    private WebView connect_nest_webview;
    /**
     * %s is filled with the app id, which serves as the OAuth2 state value.
     */
    private String NEST_URL = "https://home.nest.com/login/oauth2?client_id=YOUR_NEST_CLIENT_ID&state=%s";
    private View connect_account_layout;
    private View connect_account_succceed_layout;
    /**
     * Blocks a second bind request while one is in flight; both HTTP callbacks clear it.
     */
    private boolean isRunning = false;
    private Dialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_nest);
        initWidget();
    }

    @Override
    public void initWidget() {
        connect_account_layout = findViewById(R.id.connect_account_layout);
        connect_account_succceed_layout = findViewById(R.id.connect_account_succceed_layout);
        connect_nest_webview = (WebView) findViewById(R.id.connect_nest_webview);
        findViewById(R.id.next_step).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        WebSettings setting = connect_nest_webview.getSettings();
        setting.setJavaScriptEnabled(true);
        connect_nest_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) { // 页面载完成执行
                boolean isShow = true;
                // On the redirect page the dialog is left showing, because bindNest shows it and
                // the HTTP callbacks dismiss it.
                if (url.contains("/nest/auth_redirect")) {
                    isShow = false;
                    bindNest(MyApp.getApp().getAppid(),
                            url.substring(url.indexOf("code=") + 5));
                }
                if (isShow && mProgressDialog != null
                        && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });

        connect_nest_webview.loadUrl(String.format(NEST_URL,
                MyApp.getApp().getAppid()));
        // The dialog is created right after loading starts and stays up until the first
        // non-redirect page finishes.
        mProgressDialog = CustomDialog.createProgressDialog(this, getString(R.string.wait_text), getString(R.string.loading));
        mProgressDialog.show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.next_step:
			this.setResult(RESULT_OK);
			this.finish();
			break;
		}
	}
	
	private void bindNest(int appid, String code) {
        if (isRunning)
            return;
        // The app id and the code go into the query string exactly as received, with no encoding.
        String url = String.format(
                "http://gateway.example:8082/nest/auth?appId=%s&code=%s",
                appid, code);
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        isRunning = true;
        HttpAgent.getInstance().getAsyncHttpClient()
                .get(url, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, String arg2,
                            Throwable arg3) {
                        // Clearing the flag on failure lets a later redirect page try the bind
                        // again.
                        isRunning = false;
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                        try {
                            JSONObject obj = new JSONObject(arg2);
                            // An HTTP success still counts as failure unless the JSON body has
                            // status 200; other values show a failure tip.
                            if (obj.getInt("status") == 200) {
                                // The layout swap and the data reload are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        connect_account_succceed_layout
                                                .setVisibility(View.VISIBLE);
                                        connect_account_layout
                                                .setVisibility(View.GONE);
                                        MyApp.getApp().loadNestData();
                                    }
                                });

                            } else {
                                XlinkUtils.shortTips("绑定失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            isRunning = false;
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }
}
