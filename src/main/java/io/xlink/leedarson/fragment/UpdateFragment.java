/*
 * Shows the firmware version of the gateway selected in the current home and lets the user upgrade
 * it through HttpManage, using the gateway's device id. The check button calls checkUpdate, which
 * compares the server's current and newest version numbers. When a newer one exists, it stores
 * that version and shows its description in the tips layout. The upgrade request later uses the
 * stored version in the completion dialog, whose confirm button closes the screen. Both requests
 * return early when no home, selected gateway or device is present.
 */
package io.xlink.leedarson.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.leedarson.MyApp;
import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.http.HttpManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;

import java.util.Map;

import org.apache.http.Header;

/*
 *    固件升级
 */
public class UpdateFragment extends BaseFragment implements View.OnClickListener {

    private TextView current_version_txt;
    private TextView version_what;
    private TextView upgrade_tips;
    private View upgrade_tips_layout;
    private String newVersion;
    private String currentVersion = "1.0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, null);
        return view;
    }

    @Override
    protected void initData() {

    }

    /**
     * Shared by the progress dialogs and the completion dialog, so the confirm button dismisses
     * whichever one is current.
     */
    Dialog dialog;
    View check_upgrade_btn;

    /**
     * 此方法是否为了获取版本记录
     * @param getVer
     */
    private void checkUpdate(final boolean getVer) {

        // getVer true runs the check silently: no progress dialog is created or dismissed, and the
        // check button stays visible when the firmware is already up to date.
        if (!getVer) {
            dialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.get_version));
        }

        // The request needs the selected home's selected gateway and its XDevice; if any of them
        // is missing, the method closes its dialog and returns.
        if (MyApp.getApp().getSelectHome() ==null || MyApp.getApp().getSelectHome().getSelectGw()==null || MyApp.getApp().getSelectHome().getSelectGw().getXDevice()==null){
            if (!getVer) {
                dialog.dismiss();
            }
            return;
        }
        HttpManage.getInstance().checkUpdate(MyApp.getApp().getSelectHome().getSelectGw().getXDevice().getDeviceId() + "", new HttpManage.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Header[] responseHeaders, HttpManage.Error error) {
                current_version_txt.setText("--");
                if (!getVer) {
                    dialog.dismiss();
                }
                XlinkUtils.shortTips(error.getMsg());
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> decodedResponse) {
                if (!getVer) {
                    dialog.dismiss();
                }
                String currentVer = decodedResponse.get("current"); //当前版本
                String newVer = decodedResponse.get("newest");      //新版本
                // If either field is missing or empty, the version shows as -- and nothing else
                // changes.
                if (TextUtils.isEmpty(currentVer) || TextUtils.isEmpty(newVer)) {
                    current_version_txt.setText("--");
                } else {
                    // Versions are compared as integers, so both must be numeric strings or
                    // parseInt throws NumberFormatException. For example, current 3 and newest 5
                    // show 3, keep 5 in newVersion and reveal the tips.
                    int lastVer = Integer.parseInt(newVer);
                    int oldVer = Integer.parseInt(currentVer);
                    if (lastVer > oldVer) {

                        String desc = decodedResponse.get("description");
                        newVersion = newVer;
                        current_version_txt.setText(currentVer);
                        upgrade_tips_layout.setVisibility(View.VISIBLE);
                        check_upgrade_btn.setVisibility(View.GONE);

                        version_what.setText(R.string.last_version_text);
                        upgrade_tips.setText(desc);
                    } else {
                        // When newest is not greater than current, newest is displayed as the
                        // current version; current 5 and newest 5, for example, show 5.
                        XlinkUtils.shortTips(getString(R.string.is_last_version_text));
                        if (!getVer) {
                            check_upgrade_btn.setVisibility(View.GONE);
                        }
                        current_version_txt.setText(newVer);
                    }
                }
            }

        });
    }

    private void upgrade() {
        // The progress dialog is created before the guard so that the guard path can dismiss it.
        dialog = CustomDialog.createProgressDialog(getAct(), getString(R.string.upgrading));
        if (MyApp.getApp().getSelectHome() ==null || MyApp.getApp().getSelectHome().getSelectGw()==null || MyApp.getApp().getSelectHome().getSelectGw().getXDevice()==null){
            dialog.dismiss();
            return;
        }
        HttpManage.getInstance().upgrade(MyApp.getApp().getSelectHome().getSelectGw().getXDevice().getDeviceId() + "", new HttpManage.ResultCallback<Map<String, String>>() {

            @Override
            public void onError(Header[] responseHeaders, HttpManage.Error error) {
                dialog.dismiss();
                if (error != null) {
                    String msg = error.getMsg();
                    // 404 and 401 replace the server message with local strings, while 403 and
                    // every other code keep the server text.
                    if (404 == error.getCode()) {
                        msg = getString(R.string.device_not_exist);
                    } else if (403 == error.getCode()) {
                        // 403 keeps the server message
                    } else if (401 == error.getCode()) {
                        msg = getString(R.string.device_offline);
                    }
                    XlinkUtils.shortTips(msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> decodedResponse) {
                dialog.dismiss();
                // newVersion is set only by a checkUpdate that found a newer version; otherwise
                // the dialog receives null.
                upgradeNow(newVersion);
            }
        });
    }

    @Override
    protected void findView(View arg0) {
        // Listeners are attached here, and the host must be a CommonActivity because getAct casts
        // to it.
        check_upgrade_btn = arg0.findViewById(R.id.check_upgrade_btn);
        check_upgrade_btn.setOnClickListener(this);
        current_version_txt = (TextView) arg0.findViewById(R.id.current_version_txt);
        version_what = (TextView) arg0.findViewById(R.id.version_what);
        upgrade_tips = (TextView) arg0.findViewById(R.id.upgrade_tips);
        upgrade_tips_layout = arg0.findViewById(R.id.upgrade_tips_layout);
        findViewById(R.id.upgrade_now).setOnClickListener(this);
        getAct().getRightBtnView().setVisibility(View.GONE);
        getAct().setTitle(R.string.upgrade_device);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upgrade_now:
                upgrade();
                break;
            // confirm_btn belongs to the completion dialog built by upgradeNow, which registers
            // this fragment as its listener.
            case R.id.confirm_btn: //升级完成
                if (dialog != null) {
                    dialog.dismiss();
                }
                version_what.setText(R.string.last_version_text);
                getAct().finish();
                break;
            case R.id.check_upgrade_btn: //检查固件按钮
                checkUpdate(false);
                break;
        }
    }

    @Override
    public boolean back() {
        // Finishes the host before letting the base class handle the back press.
        getActivity().finish();
        return super.back();
    }

    private CommonActivity getAct() {
        return (CommonActivity) getActivity();
    }

    /**
     * 立即升级
     *
     * @param newVer 新版本
     */
    private void upgradeNow(String newVer) {
        // Replacing the dialog field with the completion dialog lets the confirm handler dismiss
        // this one.
        dialog = CustomDialog.createStandardDialog2(getActivity(), R.layout.dialog_upgrade_succ);
        TextView textView = (TextView) dialog.findViewById(R.id.upgrade_complete_ver);
        textView.setText(getString(R.string.new_version_code, newVer));
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(this);
        dialog.show();
    }

    /**
     * 等待固件下载
     */
    private void checkUpgrade() {
        // Shows the tips area with an empty description and hides the check button.
        upgrade_tips_layout.setVisibility(View.VISIBLE);
        check_upgrade_btn.setVisibility(View.GONE);
        version_what.setText( R.string.last_version_text);
        upgrade_tips.setText("");
    }

}
