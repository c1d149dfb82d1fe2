/*
 * Shows the user's saved items on three swipeable pages (articles, chefs and courses), each a
 * fragment in a ViewPager, with three tab labels above them. Tapping a label switches the page,
 * and swiping a page calls changeSelect through the page listener, so the label and underline
 * colours follow the page either way. Index 0, 1 and 2 must refer to the same section in the
 * fragment list and in both view arrays. The left navigation button closes the screen, and the
 * right one opens MainAvtivity and then closes it.
 */
package com.lanletec.cestlavie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.adapter.CollectionPagerAdapter;
import com.lanletec.cestlavie.fragment.ArticleListFragment;
import com.lanletec.cestlavie.fragment.ChefListFragment;
import com.lanletec.cestlavie.fragment.CourseListFragment;

import java.util.ArrayList;

import totem.app.BaseFragmentActivity;

public class CollectionActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private Button navigationLeftBtn, navigationRightBtn;
	private CollectionPagerAdapter pagerAdapter;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	private TextView articalView, chefView, courseView;
	private ImageView articleImg, chefImg, courseImg;
	private TextView[] navigationTextTitle = null;
	private ImageView[] titleUnderlineBg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initViews();
		setOnclick();
	}

	private void setOnclick() {
		navigationLeftBtn.setOnClickListener(this);
		navigationRightBtn.setOnClickListener(this);
		articalView.setOnClickListener(this);
		chefView.setOnClickListener(this);
		courseView.setOnClickListener(this);
	}

	private void initViews() {
		TextView titleView = (TextView) findView(R.id.navigation_title);
		titleView.setText(getResources().getString(R.string.shoucang));
		navigationLeftBtn = (Button) findView(R.id.navigation_left);
		navigationRightBtn = (Button) findView(R.id.navigation_right);
		articalView = (TextView) findView(R.id.artical);
		chefView = (TextView) findView(R.id.chef);
		courseView = (TextView) findView(R.id.course);
		articleImg = (ImageView) findView(R.id.artical_img);
		chefImg = (ImageView) findView(R.id.chef_img);
		courseImg = (ImageView) findView(R.id.course_img);
		
		// This order sets the page index of each section and has to match the order of the label
		// and underline arrays below.
		fragments = new ArrayList<Fragment>();
		fragments.add(new ArticleListFragment());
		fragments.add(new ChefListFragment());
		fragments.add(new CourseListFragment());
		pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager(), fragments);
		pager = (ViewPager) findView(R.id.collection_viewpager);
		// changeListener is a field initializer, so it already exists when onCreate adds it here.
		pager.addOnPageChangeListener(changeListener);
		pager.setAdapter(pagerAdapter);
		
		// The arrays let changeSelect treat the three tabs by index; their length bounds its loop.
		navigationTextTitle = new TextView[3];
		navigationTextTitle[0] = articalView;
		navigationTextTitle[1] = chefView;
		navigationTextTitle[2] = courseView;
		
		titleUnderlineBg = new ImageView[3];
		titleUnderlineBg[0] = articleImg;
		titleUnderlineBg[1] = chefImg;
		titleUnderlineBg[2] = courseImg;
		
	}
	
	/**
	 * Only onPageSelected is needed, to recolour the tabs after a swipe; the scroll callbacks stay
	 * empty on purpose.
	 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			changeSelect(index);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.artical:
			pager.setCurrentItem(0);
			// Called directly as well, because the pager fires onPageSelected only when the page
			// actually changes, and tapping the current tab would otherwise skip the recolour.
			changeSelect(0);
			break;
		case R.id.chef:
			pager.setCurrentItem(1);
			changeSelect(1);
			break;
		case R.id.course:
			pager.setCurrentItem(2);
			changeSelect(2);
			break;

		case R.id.navigation_left:
			finish();
			break;
		case R.id.navigation_right:
			Intent intent = new Intent(this, MainAvtivity.class);
			startActivity(intent);
			// Closing this screen after starting MainAvtivity keeps it off the back stack.
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gives the label and underline at the selected index the navigation colour, and resets the
	 * other two to the plain text colour and a white underline. An index outside 0 to 2 matches
	 * nothing and leaves all three tabs unhighlighted.
	 */
	private void changeSelect(int index) {
		for (int i = 0; i < navigationTextTitle.length; i++) {
			if (index == i) {
				navigationTextTitle[i].setTextColor(getResources().getColor(R.color.daohang_background));
				titleUnderlineBg[i].setBackgroundResource(R.color.daohang_background);
			} else {
				navigationTextTitle[i].setTextColor(getResources().getColor(R.color.txt_color));
				titleUnderlineBg[i].setBackgroundResource(R.color.white);
			}
		}
	}

}
