/*
 * Pager adapter whose pages are the given View objects themselves, each serving as both page and
 * key. setData swaps in a new list and notifies the pager. Since getItemPosition always answers
 * POSITION_NONE, every page is then removed and instantiated again.
 */
package io.xlink.leedarson.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 传感器信息页的ViewPager适配器，每一页就是列表中的一个View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<View> views;

	public ViewPagerAdapter(Context context, ArrayList<View> views) {
		this.context = context;
		this.views = views;
	}

	public void setData(ArrayList<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view still in a parent is detached first, because addView throws for a child that
		// already has one; this happens when the same views come back after setData.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 页面列表重建后全部重新生成
		return POSITION_NONE;
	}
}
