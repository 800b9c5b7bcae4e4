package io.xlink.widget.pulltorefresh;

import android.view.View;

/**
 * Keeps the public setEmptyView separate from setEmptyViewInternal, which goes straight to
 * AdapterView's own method.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the Empty View.
	 * 
	 * @param emptyView - View to set
	 */
	void setEmptyView(View emptyView);

	/**
	 * Calls the <strong>original</strong> Adapter Views {@link android.widget.AdapterView#setEmptyView(android.view.View)
	 * setEmptyView(View)} method.
	 * 
	 * @param emptyView - View to set
	 */
	void setEmptyViewInternal(View emptyView);

}
