/*
 * Callbacks for clicks and long clicks on a view at a given list position.
 */
package io.xlink.leedarson.dao;

import android.view.View;

public interface ClickListener {
	public void onClicked(View view, int position);

	public boolean onLongClicked(View vies, int position);
}
