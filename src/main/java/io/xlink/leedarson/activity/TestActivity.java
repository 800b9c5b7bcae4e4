/*
 * onCreate shows only a styled "26%" label built in code, while other methods act on layout views
 * and stored devices. initWidget2 picks a wall device and a light device from DeviceManage by type
 * code and wires buttons whose clicks send commands through CmdManage, reporting replies as short
 * tips. initWidget adds pre-draw listeners that, once views are measured, call initData to place a
 * thumb label along a three-part bar according to the size field.
 */
package io.xlink.leedarson.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Device;
import io.xlink.leedarson.bean.ReceiveInfo;
import io.xlink.leedarson.dao.BaseActivity;
import io.xlink.leedarson.listener.LeedarsonPacketListener;
import io.xlink.leedarson.manage.CmdManage;
import io.xlink.leedarson.manage.DeviceManage;
import io.xlink.leedarson.manage.RoomManage;
import io.xlink.leedarson.utils.XlinkUtils;
import io.xlink.leedarson.view.CustomDialog;
import io.xlink.leedarson.view.LightView;

import java.util.ArrayList;

public class TestActivity  extends BaseActivity {
    private LightView lightView;
    
    SeekBar seekBar;
    int seek_size = 70;
    float size = 500;
    int thumbsize;
    boolean isPre = false;
    
    
	ArrayList<Device> devices = new ArrayList<Device>();
    private View right_view;
    private View left_view;
    private View condition_less;
    private View condition_greater;
    private TextView scene_pm_count;

    /**
     * Builds "26%" in which the '%' (index 2 to 3, found with indexOf) is raised as a superscript.
     * That character is drawn at the absolute size XlinkUtils.applyDimension gives for 10.5 dip,
     * and the rest of the text uses 30 dip.
     */
    private View setStyleView(){
		SpannableString  spanString;
		String cubic2 = "26";
	    String cubic_Str3= "%";
		TextView text = new TextView(this);
		spanString = new SpannableString(cubic2+cubic_Str3);
		SuperscriptSpan superscriptSpan = new SuperscriptSpan();
		spanString.setSpan(superscriptSpan,(cubic2+cubic_Str3).indexOf(cubic_Str3),(cubic2+cubic_Str3).indexOf(cubic_Str3) + cubic_Str3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan((int)XlinkUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.5f));
		spanString.setSpan(span,(cubic2+cubic_Str3).indexOf(cubic_Str3),(cubic2+cubic_Str3).indexOf(cubic_Str3) + cubic_Str3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spanString);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);

		return text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setStyleView());
	}


	private Dialog dialog;
	/**
	 * The click listener reads the dialog field, which is assigned before show() makes a click
	 * possible.
	 */
	private void showDialog(){
		dialog = CustomDialog.createWallTipsDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private Device wallDevice,lightDevice;
    void initWidget2() {
		// Each loop keeps the last match, so with several devices of type 67 (or 3) the later one
		// wins. With no match, the field stays null.
		for(Device device : DeviceManage.getInstance().getDevices()){
			if(device.getType() == 67){
				wallDevice =device;
			}
		}
		for(Device device : DeviceManage.getInstance().getDevices()){
			if(device.getType() == 3){
				lightDevice =device;
			}
		}
        findViewById(R.id.query_wall).setOnClickListener(this);
		findViewById(R.id.set_key1).setOnClickListener(this);
		findViewById(R.id.set_key2).setOnClickListener(this);
		findViewById(R.id.test_ctrl).setOnClickListener(this);
		findViewById(R.id.wall_add).setOnClickListener(this);


    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
			case R.id.query_wall:
                    // A reply with code 22 sends getWallDeviceInfo with this same listener, so its
                    // reply also arrives here. Any other code is shown as a tip with the reply's
                    // text.
                    CmdManage.getInstance().configWallDeviceInfo(wallDevice, new LeedarsonPacketListener() {
                        @Override
                        public void onReceive(ReceiveInfo parse) {
                            if (parse.code == 22) {
                                CmdManage.getInstance().getWallDeviceInfo(wallDevice, this);
                            } else {
                                XlinkUtils.shortTips("获取墙控设备信息：" + parse);
                            }
                        }
                    });
				break;
			case R.id.set_key1:
				byte[] keyData1 = new byte[16];
				keyData1[0] = 1;
				break;
            case R.id.set_key2:
				byte[] keyData2 = new byte[16];
				keyData2[0] = 0;
                break;
			case R.id.wall_add:
				// Uses the first room in RoomManage, and get(0) throws IndexOutOfBoundsException
				// when there are none. The tip appears on any reply without checking its content.
				CmdManage.getInstance().delectRoomDevice (RoomManage.getInstance().getRooms().get(0), wallDevice, new LeedarsonPacketListener() {
					@Override
					public void onReceive(ReceiveInfo parse) {
						XlinkUtils.shortTips("墙控加入房间成功");
					}
				});
				break;
			default:
				break;
        }
    }



    void setWallDevice(byte[] devicestatu){
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
    
	View pm_progress_view;
    TextView pm_thumb;
	@Override
	public void initWidget() {
		pm_progress_view = findViewById(R.id.pm_progress_view);
		pm_thumb = (TextView) findViewById(R.id.pm_thumb);
		ViewTreeObserver vo = pm_progress_view.getViewTreeObserver();
		// Both listeners go on the progress view's observer and share isPre. A run that finds it
		// false only sets it, and later pre-draw passes call initData once the views have measured
		// widths. Returning true lets drawing proceed.
		vo.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            	if(isPre)
            		initData();
            	isPre = true;
                return true;
            }
        });
		
		pm_thumb.getViewTreeObserver();
		vo.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(isPre)
	        		initData();
	        	isPre = true;
				return true;
			}
		});
	}

	/**
	 * Maps size onto the bar split into three equal parts of width X: 0–70 fills the first, 70–150
	 * the second and 150–500 the third. Example with a 300 px bar, so X=100: size 110 gives
	 * (40/80)*100+100 = 150, and size 500 gives (350/350)*100+200 = 300.
	 */
	private void initData(){
		float width = pm_progress_view.getMeasuredWidth();
		RelativeLayout.LayoutParams pm_progress_view_lp = (RelativeLayout.LayoutParams) pm_progress_view.getLayoutParams();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pm_thumb.getLayoutParams();
		
		float X = width/3;
		float leftM = 0;
		if(size<=70){
			leftM = (size/70)*X ;
		}else if(size>70 && size<=150){
			leftM = ((size-70)/80)*X+X;
		}else if(size>150){
			// Sizes above 500 are clamped, and the field keeps the clamped value.
			if(size>500)
				size =500;
			leftM = ((size-150)/350)*X+X+X;
		}
		
		// Centres the thumb on the point: the bar's left margin minus 1, plus the offset, minus
		// half the thumb's measured width.
		lp.leftMargin = pm_progress_view_lp.leftMargin-1+(int)leftM-pm_thumb.getMeasuredWidth()/2;
		
		pm_thumb.setLayoutParams(lp);
		pm_thumb.setText(""+(int)size);
	}

}
