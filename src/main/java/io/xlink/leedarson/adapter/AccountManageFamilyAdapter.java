/*
 * Adapter for the family members list. It shows one row per share, giving the invited user and the
 * invitation state, and adds a final row that turns into the invite entry. setShowData swaps in a
 * new list and redraws.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.bean.Share;
import io.xlink.leedarson.utils.XlinkUtils;

import java.util.List;

/**
 * 家庭列表页 简单小适配器
 */
public class AccountManageFamilyAdapter extends BaseAdapter {

	private Context context;
	private List<Share> data;

	public AccountManageFamilyAdapter(Context context, List<Share> data) {
		this.context = context;
		this.data = data;
	}

	public void setShowData(List<Share> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One row per share plus a trailing invite row. For example, two shares give 3 rows, with
		// position 2 as the invite row. A null list gives only the invite row.
		return data != null ? data.size() + 1 : 1;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account_manage_family,
					null);
		}
		// The last position always shows the invite layout and hides the member layout and the
		// divider.
		if (position == getCount() - 1) {
			convertView.findViewById(R.id.manage_accountf_menber_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.manage_accountf_invite_layout).setVisibility(
					View.VISIBLE);

			convertView.findViewById(R.id.manage_accountf_line).setVisibility(View.GONE);
		} else {
			Share share = data.get(position);
			// A null share returns the view unchanged, so a recycled view keeps whatever it last
			// showed.
			if (share == null) {
				return convertView;
			}
			convertView.findViewById(R.id.manage_accountf_menber_layout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.manage_accountf_invite_layout).setVisibility(View.GONE);

			convertView.findViewById(R.id.manage_accountf_line).setVisibility(View.VISIBLE);

			TextView menberNameTxt = XlinkUtils.getAdapterView(convertView,
					R.id.manage_accountf_left_text);
			// A null or empty recipient shows as blank rather than leaving old text behind.
			if (TextUtils.isEmpty(share.getTo_user())) {
				menberNameTxt.setText("");
			} else {
				menberNameTxt.setText(share.getTo_user());
			}

			TextView menberStatus = XlinkUtils.getAdapterView(convertView,
					R.id.manage_accountf_right_text);
			// Each known state string gets its own label. "accept" is grey and the other states
			// are blue. A null or unrecognised state changes neither the text nor the colour, so a
			// recycled row keeps its previous status.
			if (share.getState() != null && share.getState().equals("pending")) {
				menberStatus.setText(R.string.account_pending);
				menberStatus.setTextColor(0xff4fa2e6);
			} else if (share.getState() != null && share.getState().equals("accept")) {
				menberStatus.setText(R.string.account_accept);
				menberStatus.setTextColor(0xffc0c0c0);
			} else if (share.getState() != null && share.getState().equals("deny")) {
				menberStatus.setText(R.string.account_deny);
				menberStatus.setTextColor(0xff4fa2e6);
			} else if (share.getState() != null && share.getState().equals("cancel")) {
				menberStatus.setText(R.string.account_cancel);
				menberStatus.setTextColor(0xff4fa2e6);
			} else if (share.getState() != null && share.getState().equals("overtime")) {
				menberStatus.setText(R.string.account_overtime);
				menberStatus.setTextColor(0xff4fa2e6);
			}

		}
		return convertView;
	}

}
