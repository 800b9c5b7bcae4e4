/*
 * List adapter for an account page with three fixed rows: account name, nickname and change
 * password. The values shown are read from shared preferences each time a row is drawn, so setData
 * only needs to trigger a redraw.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.leedarson.Constant;
import io.xlink.leedarson.R;
import io.xlink.leedarson.utils.SharedPreferencesUtil;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.ArrayList;

public class AccountManageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<?> data;

	public AccountManageAdapter(Context context, ArrayList<?> data) {
		this.mContext = context;
		this.data = data;
	}

	/**
	 * Only redraws. The rows pick up changed values because getView reads preferences on each
	 * call.
	 */
	public void setData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is fixed at three, and getView chooses each row's content by its position.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_manage, null);
		}
		TextView leftTxtview = XlinkUtils.getAdapterView(convertView,
				R.id.manage_account_left_text);
		TextView rightTxtview = XlinkUtils.getAdapterView(
				convertView, R.id.manage_account_right_text);
		View arrowView = XlinkUtils.getAdapterView(convertView, R.id.manage_account_rightview);
		View divView = XlinkUtils.getAdapterView(
				convertView, R.id.manage_account_line);
		// Row 0 is read-only (no arrow, grey value). Row 1 is the nickname (arrow, blue value).
		// Row 2 is change password (arrow, no divider).
		if (position == 0) {
			arrowView.setVisibility(View.GONE);
			divView.setVisibility(View.VISIBLE);
			leftTxtview.setText(R.string.account_account);
			
			rightTxtview.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USERNAME));
			// ARGB colour literals: grey here, blue for the editable nickname.
			rightTxtview.setTextColor(0xffc0c0c0);
		} else if (position == 1) {
			arrowView.setVisibility(View.VISIBLE);
			divView.setVisibility(View.VISIBLE);
			leftTxtview.setText(R.string.account_name);
			
			rightTxtview.setText(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
			rightTxtview.setTextColor(0xff4fa2e6);
		} else if (position == 2) {
			arrowView.setVisibility(View.VISIBLE);
			divView.setVisibility(View.GONE);
			// Clears the right text, because a recycled row may still hold a value from row 0 or
			// 1.
			rightTxtview.setText("");
			leftTxtview.setText(R.string.account_change_password);
		}
		return convertView;
	}

}
