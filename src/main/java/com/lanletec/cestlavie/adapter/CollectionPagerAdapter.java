/*
 * Serves the favourites pager from a list of fragments the caller supplies. Page i is
 * fragments.get(i) and the count is the list size, so the list order sets the page order.
 */
package com.lanletec.cestlavie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 收藏页的三个列表（文章、厨师与私宴、课程）。
 */
public class CollectionPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public CollectionPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
