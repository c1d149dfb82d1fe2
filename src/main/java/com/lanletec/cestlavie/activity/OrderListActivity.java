/*
 * Shows two pages of orders in a ViewPager, one OrderListFragment created with type 10 and one
 * with type 50, under two tab labels with cursor images. Tab clicks and swipes both end in
 * setTabTitleBackground, which highlights the label and cursor at the chosen index and clears the
 * other. initViews must run before initViewPager because it fills the tab arrays and sets the
 * first highlight.
 */
package com.lanletec.cestlavie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.fragment.OrderListFragment;

import java.util.ArrayList;

import totem.app.BaseFragmentActivity;

public class OrderListActivity extends BaseFragmentActivity implements OnClickListener {

	private Button navigationLeft;
	private Button navigationRight;

	private TextView serviceOrder;
	private TextView produceOrder;

	private ImageView cursorService;
	private ImageView cursorProduce;

	private ViewPager orderViewPager;
	private ArrayList<OrderListFragment> fragmentList;

	/**
	 * Parallel arrays indexed by page position. Index 0 is the service tab and index 1 is the
	 * produce tab, matching the fragment order in initViewPager.
	 */
	private TextView tvOrder[];
	private ImageView ivCursor[];

	/**
	 * Type codes passed to OrderListFragment.newInstance, one per page.
	 */
	private int SERVICETYPE = 10;
	private int PRODUCE = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initViews();
		initViewPager();
	}

	private void initViews() {
		TextView titleView = (TextView) findView(R.id.navigation_title);
		titleView.setText(getResources().getString(R.string.dingdan));
		navigationLeft = (Button) findView(R.id.navigation_left);
		navigationRight = (Button) findView(R.id.navigation_right);

		navigationLeft.setOnClickListener(this);
		navigationRight.setOnClickListener(this);

		serviceOrder = (TextView) findView(R.id.service_order);
		produceOrder = (TextView) findView(R.id.produce_order);
		serviceOrder.setOnClickListener(this);
		produceOrder.setOnClickListener(this);
		cursorService = (ImageView) findView(R.id.cursor_service);
		cursorProduce = (ImageView) findView(R.id.cursor_produce);

		tvOrder = new TextView[2];
		ivCursor = new ImageView[2];
		tvOrder[0] = serviceOrder;
		tvOrder[1] = produceOrder;
		ivCursor[0] = cursorService;
		ivCursor[1] = cursorProduce;
		setTabTitleBackground(0);
	}

	private void initViewPager() {
		orderViewPager = (ViewPager) findView(R.id.order_view_pager);
		fragmentList = new ArrayList<OrderListFragment>();
		OrderListFragment serviceFragment = OrderListFragment.newInstance(SERVICETYPE);
		OrderListFragment produceFragment = OrderListFragment.newInstance(PRODUCE);
		fragmentList.add(serviceFragment);
		fragmentList.add(produceFragment);
		orderViewPager.setAdapter(new OrderViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		orderViewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that first selection does not call
		// back. initViews has already highlighted tab 0.
		setPageChangeListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.service_order :
				orderViewPager.setCurrentItem(0);
				// onPageSelected also highlights the tab when the page actually changes. The
				// direct call keeps the highlight right when the tapped tab is already the current
				// page.
				setTabTitleBackground(0);
				break;
			case R.id.produce_order :
				orderViewPager.setCurrentItem(1);
				setTabTitleBackground(1);
				break;
			case R.id.navigation_left :
				finish();
				break;
			case R.id.navigation_right :
				startActivity(new Intent(OrderListActivity.this, MainAvtivity.class));
				finish();
				break;
		}
	}

	/**
	 * Serves a fixed two-fragment list. FragmentPagerAdapter calls getItem only when the fragment
	 * manager holds no fragment for that position yet.
	 */
	class OrderViewPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<OrderListFragment> list;

		public OrderViewPagerAdapter(FragmentManager fm, ArrayList<OrderListFragment> fragmentList) {
			super(fm);
			list = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	private void setPageChangeListener() {
		orderViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setTabTitleBackground(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * Walks every tab, highlighting the one at index and clearing the rest; an index outside 0 to
	 * 1 clears both.
	 */
	private void setTabTitleBackground(int index) {
		for (int i = 0; i < tvOrder.length; i++) {
			if (i == index) {
				ivCursor[i].setBackgroundResource(R.drawable.cursor_order_selected);
				tvOrder[i].setTextColor(getResources().getColor(R.color.text_style_color));
			} else {
				ivCursor[i].setBackgroundResource(0);
				tvOrder[i].setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}

}
