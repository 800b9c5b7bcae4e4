/*
 * Lets the user choose between the system default, Chinese (China) and US English, then applies
 * the choice when the done button is pressed. The language field holds the pending choice.
 * findView sets the title and right button, wires the three rows, and preselects the row that
 * matches the current configuration locale by calling onClick directly. doneClick changes the app
 * language, then relaunches MainActivity in a fresh task and finishes this host.
 */
package io.xlink.leedarson.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.CommonActivity;
import io.xlink.leedarson.activity.MainActivity;
import io.xlink.leedarson.dao.BaseFragment;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.Locale;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pending choice; it is overwritten in findView from the current configuration and again by
     * each row click.
     */
    private Locale language = Locale.getDefault();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.language_fragment, container, false);
    }

    /**
     * Assumes the host is a CommonActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private CommonActivity getCommonActivity() {
        return ((CommonActivity) getActivity());
    }

    @Override
    protected void findView(View view) {
        getCommonActivity().setTitle(R.string.language_setting);
        getCommonActivity().getRightBtnView().setText(R.string.complete);
        getCommonActivity().getRightBtnView().setVisibility(View.VISIBLE);

        findViewById(R.id.language_default).setOnClickListener(this);
        findViewById(R.id.language_zh).setOnClickListener(this);
        findViewById(R.id.language_en).setOnClickListener(this);

        //设置默认语言
        language = getResources().getConfiguration().locale;
        // Locale.equals compares language and country. A configuration of zh_TW or en_GB matches
        // neither constant, so the default row is selected.
        if (language.equals(Locale.CHINA)) {
            // Reusing onClick keeps the checkmark and the language field in agreement from the
            // start.
            onClick(findViewById(R.id.language_zh));
        } else if (language.equals(Locale.US)) {
            onClick(findViewById(R.id.language_en));
        } else {
            onClick(findViewById(R.id.language_default));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Each row shows its own selected marker and hides the other two. An id outside the three
        // rows leaves language unchanged.
        switch (v.getId()) {
            case R.id.language_default:
                findViewById(R.id.language_default_selected).setVisibility(View.VISIBLE);
                findViewById(R.id.language_zh_selected).setVisibility(View.GONE);
                findViewById(R.id.language_en_selected).setVisibility(View.GONE);
                // The default choice takes whatever Locale.getDefault() returns at the moment of
                // the click.
                language = Locale.getDefault();
                break;
            case R.id.language_zh:
                findViewById(R.id.language_default_selected).setVisibility(View.GONE);
                findViewById(R.id.language_zh_selected).setVisibility(View.VISIBLE);
                findViewById(R.id.language_en_selected).setVisibility(View.GONE);
                language = Locale.CHINA;
                break;
            case R.id.language_en:
                findViewById(R.id.language_default_selected).setVisibility(View.GONE);
                findViewById(R.id.language_zh_selected).setVisibility(View.GONE);
                findViewById(R.id.language_en_selected).setVisibility(View.VISIBLE);
                language = Locale.US;
                break;
            default:
                break;
        }
    }

    @Override
    public void doneClick(View v) {
        super.doneClick(v);
        // The language is changed before MainActivity is started.
        XlinkUtils.changeAppLanguage(getActivity(), language, true);

        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The extra carries the settings_ll view id under the key "data".
        intent.putExtra("data", R.id.setting_ll);
        // CLEAR_TASK removes the activities already in the task and only takes effect together
        // with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public boolean back() {
        // Closes the host activity before running the base back handling.
        getActivity().finish();
        return super.back();
    }
}
