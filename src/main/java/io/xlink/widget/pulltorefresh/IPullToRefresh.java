package io.xlink.widget.pulltorefresh;

import android.view.View;

/**
 * A view of type T that refreshes when pulled down from its start.
 */
public interface IPullToRefresh<T extends View> {

	enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pulling down from the top refreshes. */
		PULL_FROM_START
	}

	interface OnRefreshListener<V extends View> {
		/**
		 * @param headerOrFooter true when the pull came from the header (the start)
		 */
		void onRefresh(PullToRefreshBase<V> refreshView, boolean headerOrFooter);
	}

	void setMode(Mode mode);

	void setOnRefreshListener(OnRefreshListener<T> listener);

	/** Ends the refresh and hides the header again. */
	void onRefreshComplete();

	T getRefreshableView();
}
