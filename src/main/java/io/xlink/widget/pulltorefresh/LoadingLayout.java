package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The header shown above a PullToRefreshBase's view while it is pulled and while it refreshes.
 */
public abstract class LoadingLayout extends FrameLayout {

	public LoadingLayout(Context context) {
		super(context);
	}

	/** Pulled, not yet far enough to refresh. */
	public abstract void pullToRefresh();

	/** Pulled far enough: letting go refreshes. */
	public abstract void releaseToRefresh();

	public abstract void refreshing();

	/** Back to the hidden, idle state. */
	public abstract void reset();

	/** The height the header needs; a pull beyond it refreshes. */
	public int getContentSize() {
		View content = getChildAt(0);
		if (content == null) {
			return 0;
		}
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return content.getMeasuredHeight();
	}
}
