/*
 * Inflates a temperature screen and binds its text views, its seek bar and a button. It sets no
 * listeners and loads no data, because initData is empty.
 */
package io.xlink.leedarson.fragment.nest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import io.xlink.leedarson.R;
import io.xlink.leedarson.dao.BaseFragment;

public class NestTempFragment extends BaseFragment {

	private TextView nest_temp_greater;
	private TextView nest_temp_lesser;
	private TextView nest_temp_min;
	private TextView nest_temp_max;
	private SeekBar nest_temp_seekbar;

	private TextView add_device_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nest_temp_layout, null);
	}

	@Override
	protected void findView(View view) {
		add_device_btn = (TextView) view.findViewById(R.id.add_device_btn);
		nest_temp_greater = (TextView) view.findViewById(R.id.nest_temp_greater);
		nest_temp_lesser = (TextView) view.findViewById(R.id.nest_temp_lesser);
		nest_temp_min = (TextView) view.findViewById(R.id.nest_temp_min);
		nest_temp_max = (TextView) view.findViewById(R.id.nest_temp_max);
		nest_temp_seekbar = (SeekBar) view.findViewById(R.id.nest_temp_seekbar);
	}

	@Override
	protected void initData() {
		
	}

}
