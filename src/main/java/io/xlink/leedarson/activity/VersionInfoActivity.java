/*
 * Shows the installed version name and checks a remote service for a newer one. onCreate builds
 * the views, then getAppUpgradeInfo sends an HTTP GET carrying the app id, device language and
 * current version. Its JSON reply fills the code, content and version fields, and marks the
 * version text with a red dot when code is "1". Tapping the version row reads those fields: with
 * code "1" an upgrade dialog links to the store page through launchAppDetail, otherwise an
 * up-to-date tip appears. Back returns to MainActivity in a fresh task.
 */
package io.xlink.leedarson.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.otautil.HTTPUtils;
import io.xlink.otautil.VolleyListener;

import java.util.Locale;

import org.json.JSONObject;

public class VersionInfoActivity extends BaseActivity {

    private TextView version_text;
    private String code;
    private String content;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWidget must run first, since the reply handler writes to version_text.
        initWidget();
        getAppUpgradeInfo();
    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_versioninfo);
        version_text = (TextView) findViewById(R.id.version_text);
        version_text.setText("" + MyApp.getApp().versionName);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.rl_version).setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                // NEW_TASK with CLEAR_TASK removes the other activities in the task, so
                // MainActivity starts alone. The "data" extra carries the setting_ll view id.
                Intent intent = new Intent(VersionInfoActivity.this, MainActivity.class);
                intent.putExtra("data", R.id.setting_ll);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.rl_version:
                // A newer version ("1") is offered in the upgrade dialog; otherwise the app is up
                // to date.
                if ("1".equals(code)) {
                    showAppUpgradeDialog(content, version);
                } else {
                    XlinkUtils.shortTips(getString(R.string.is_last_version_text));
                }
                break;
        }
    }

    private void getAppUpgradeInfo() {
        String appId = "YOUR_APP_ID";
        String curVersion = getVersionName();
        String curLanguage = Locale.getDefault().getLanguage();
        // For an English locale the query ends with curLanguage=en, and a null version from
        // getVersionName is appended as the text "null".
        String LDSUrl = "http://update.example/app_version_manage/api/checkAppVersion?" +
                "appId=" + appId + "&curLanguage=" + curLanguage + "&curVersion=" + curVersion;
        HTTPUtils.get(this, LDSUrl, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("getAppUpgradeInfo ", "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when a key is missing, and the catch below ignores it.
                    // Fields read before the missing key keep their new values, and the rest are
                    // unchanged. Example: a reply with code and content but no version updates
                    // both, keeps the old version and leaves the drawable as it was.
                    code = jsonObject.getString("code");
                    content = jsonObject.getString("content");
                    version = jsonObject.getString("version");
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow);
                    if ("1".equals(code)){
                        drawable = getResources().getDrawable(R.drawable.design_red_point);
                        version_text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable ,null);
                    }else {
                        version_text.setCompoundDrawablesWithIntrinsicBounds(null, null, null ,null);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void showAppUpgradeDialog(String content, String version) {
        String pkName = getPackageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.checkNewVersion_title)
                .setMessage(getResources().getString(R.string.serch_version) + ":v" + version + "\n" + content);
        builder.setPositiveButton(R.string.checkNewVersion_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Aims the store link at the com.android.vending package, which launchAppDetail
                // drops when no activity there resolves it.
                launchAppDetail(pkName, "com.android.vending");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.checkNewVersion_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Opens the store page for appPkg in the marketPkg app, or in any app that can show the page
     * when that app is not installed. An empty package name does nothing.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {

        try {
            if (!TextUtils.isEmpty(appPkg)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
                if (!TextUtils.isEmpty(marketPkg)) {
                    browserIntent.setPackage(marketPkg);
                }
                if (browserIntent.resolveActivity(getPackageManager()) == null) {
                    browserIntent.setPackage(null);
                }
                // setFlags replaces all flags with NEW_TASK. If nothing can handle the link,
                // startActivity throws and the catch prints the trace.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the package info cannot be read, because the exception is swallowed.
     */
    private String getVersionName() {
        String version2 = null;
        try {
            String pkName = this.getPackageName();
            version2 = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
        }
        return version2;
    }
}
