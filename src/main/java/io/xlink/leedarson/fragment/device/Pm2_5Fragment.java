/*
 * Shows a PM2.5 reading taken from the device's D20: its number, a grade with matching colour and
 * background, and a thumb label placed over a three-part bar. Each third of the bar covers one
 * range: 0 to 70, 70 to 150, and 150 to 500. Placing the thumb needs measured widths, so findView
 * registers pre-draw listeners on the bar and the thumb, and these call initData on pre-draws once
 * isPre is set. Both listeners share isPre, and if the activity has no device, initData closes it.
 */
package io.xlink.leedarson.fragment.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ControlDeviceActivity;
import io.xlink.leedarson.dao.BaseFragment;

/**
 * PM2.5控制页面
 */
public class Pm2_5Fragment extends BaseFragment {

    View pm_progress_view;
    TextView pm_thumb;
    TextView pm_rank;
    private TextView pm_text;
    /**
     * Reading as a float. It is capped at 500 for the thumb's position and text, but not for
     * pm_text.
     */
    float size = 40;
    /**
     * The first pre-draw from either listener only sets this flag; later pre-draws from both
     * listeners run initData.
     */
    boolean isPre = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_pm_2_5_layout, container, false);
    }

    @Override
    public void findView(View view) {
        pm_progress_view = view.findViewById(R.id.pm_progress_view);
        pm_thumb = (TextView) view.findViewById(R.id.pm_thumb);
        pm_rank = (TextView) view.findViewById(R.id.pm_rank);
        pm_text = (TextView) view.findViewById(R.id.pm_text);
        final ViewTreeObserver vo = pm_progress_view.getViewTreeObserver();
        vo.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (isPre) {
                    initData();
                }
                isPre = true;
                // Returning true lets the frame draw.
                return true;
            }
        });
        final ViewTreeObserver vo2 = pm_thumb.getViewTreeObserver();
        vo2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (isPre) {
                    initData();
                }

                isPre = true;
                return true;
            }
        });
    }

    @Override
    public void initData() {
        if (getActivity() != null) {
            if (((ControlDeviceActivity) getActivity()).getDevice() == null) {
                getActivity().finish();
            } else {
                size = ((ControlDeviceActivity) getActivity()).getDevice().getD20();
                // Shows the reading before the cap at 500 is applied.
                pm_text.setText("" + (int)size);
                float width = pm_progress_view.getMeasuredWidth();
                RelativeLayout.LayoutParams pm_progress_view_lp = (RelativeLayout.LayoutParams) pm_progress_view
                        .getLayoutParams();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pm_thumb.getLayoutParams();
                // Each grade range takes one third of the bar's measured width.
                float w3 = width / 3f;
                float leftM = 0.0f;
                if (size <= 70) {
                    // For example, a reading of 35 on a 300-pixel bar gives w3 100 and leftM 50.
                    leftM = size / 70f * w3;
                    pm_text.setTextColor(Color.parseColor("#54CA37"));
                    pm_rank.setText(R.string.well);
                    pm_rank.setBackgroundResource(R.drawable.round_g_background);
                } else if (size > 70 && size <= 150) {
                    pm_text.setTextColor(Color.parseColor("#f6b029"));
                    pm_rank.setText(R.string.general);
                    pm_rank.setBackgroundResource(R.drawable.round_yellow_background);
                    // For example, 110 gives (40 / 80) * 100 + 100 = 150.
                    leftM = (size - 70) / 80f * w3 + w3;
                } else if (size > 150) {
                    pm_text.setTextColor(Color.parseColor("#B51832"));
                    pm_rank.setText(R.string.worse);
                    pm_rank.setBackgroundResource(R.drawable.round_pmred_background);
                    // The cap keeps the thumb on the bar; readings above 500 sit at the right end.
                    if(size > 500){
                        size = 500;
                    }
                    // For example, 325 gives (175 / 350) * 100 + 200 = 250.
                    leftM = (size - 150) / 350f * w3 + w3 + w3;
                }
                // Centres the thumb over the point: bar margin plus offset, minus half the thumb
                // width, minus 1. For example, margin 20, leftM 150 and thumb width 40 give 149.
                lp.leftMargin = -1 + pm_progress_view_lp.leftMargin + (int) leftM - pm_thumb.getMeasuredWidth()
                        / 2;
                pm_thumb.setLayoutParams(lp);
                pm_thumb.setText(""+(int)(size));
            }
        }
    }
}
