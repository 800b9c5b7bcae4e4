package io.xlink.leedarson.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.leedarson.R;
import io.xlink.leedarson.activity.ConnectNestActivity;
import io.xlink.leedarson.activity.NestParentActivity;
import io.xlink.leedarson.dao.BaseFragment;

/**
 * Add-device step for Nest: the next button opens the Nest account sign-in (ConnectNestActivity).
 * When that screen reports the account bound, the Nest list opens and the add screen closes.
 */
public class AddNestFragment extends BaseFragment implements View.OnClickListener {
	private static final int REQUEST_CODE = 98;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_nest_step1_fragment, container, false);
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.next_step).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			// Started on the activity, which hands results on to the current step.
			getActivity().startActivityForResult(
					new Intent(getActivity(), ConnectNestActivity.class), REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ConnectNestActivity answers RESULT_OK (-1) once the account is bound.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			startActivity(new Intent(getActivity(), NestParentActivity.class));
			getActivity().finish();
		}
	}
}
