/*
 * Maps the four LoadingLayout states onto one inflated layout. The hint text changes in every
 * state, and refreshing swaps the arrow for a spinner until reset brings the arrow back.
 */
package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.xlink.camera.R;

/**
 * The pull-down header of the grids: the hint (pull, release, loading), the arrow or the
 * progress, and a line for the last refresh's result.
 */
public class PullToRefreshHeader extends LoadingLayout {

	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mHeaderTimeView;

	/**
	 * The layout is inflated with this as parent but not attached, so its root params apply.
	 * Gravity.BOTTOM keeps the content on the header's lower edge, so a header opened only part
	 * way shows the content's bottom first. The time and extra hint views start hidden, and reset
	 * sets the idle look.
	 */
	public PullToRefreshHeader(Context context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header,
				this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		addView(content, lp);
		mArrowImageView = (ImageView) content.findViewById(R.id.header_arrow);
		mProgressBar = (ProgressBar) content.findViewById(R.id.header_progress);
		mHintTextView = (TextView) content.findViewById(R.id.header_hint);
		mHeaderTimeView = (TextView) content.findViewById(R.id.header_time);
		content.findViewById(R.id.header_time_layout).setVisibility(View.GONE);
		content.findViewById(R.id.header_hint_more).setVisibility(View.GONE);
		mHeaderTimeView.setVisibility(View.GONE);
		reset();
	}

	/** Shows text under the hint, e.g. whether the last refresh worked. */
	public void setLastRefreshHint(String text) {
		// Once shown, the line stays visible, because reset does not hide it again.
		mHeaderTimeView.setText(text);
		mHeaderTimeView.setVisibility(View.VISIBLE);
	}

	@Override
	public void pullToRefresh() {
		// Only the text changes here; the arrow is left as it is.
		mHintTextView.setText(R.string.xlistview_header_hint_normal);
	}

	@Override
	public void releaseToRefresh() {
		mHintTextView.setText(R.string.xlistview_header_hint_ready);
	}

	@Override
	public void refreshing() {
		mHintTextView.setText(R.string.xlistview_header_hint_loading);
		mArrowImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void reset() {
		mHintTextView.setText(R.string.xlistview_header_hint_normal);
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
}
