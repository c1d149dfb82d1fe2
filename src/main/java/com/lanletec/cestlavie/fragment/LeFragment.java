/*
 * Hosts a three-page ViewPager under a row of three title TextViews and keeps the highlighted
 * title matched to the page on screen. onCreateView inflates the layout and calls initView, which
 * puts the titles into titlePager in page order, gives the pager its adapter and then wires the
 * listeners. A title tap moves the pager and highlights that title directly, while a swipe
 * highlights it through onPageSelected; both paths end in setTextColor, which relies on titlePager
 * index i matching pager position i. setDefaultItem uses leViewPager, so it only works after
 * onCreateView has run.
 */
package com.lanletec.cestlavie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.widget.ImageToast;

import totem.app.BaseFragment;

/**
 * 乐 Fragment
 */
public class LeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as a field so initView can look up the child views after inflation.
     */
    private View rootView;
    private TextView siXiangJiaTextView;
    private TextView tasteLifeTextView;
    private TextView xunWeiTextView;

    private int SI_XIANG_JIA = 10;
    private int TASTE_LIFE = 20;
    private int XUN_WEI = 30;

    private ViewPager leViewPager;
    //标题
    private TextView[] titlePager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent and is not attached here; the fragment manager
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_le_layout, null);
        initView();
        return rootView;
    }

    /**
     * Jumps back to the first page and highlights its title; leViewPager is only set in initView,
     * so calling this before the view exists fails.
     */
    public void setDefaultItem() {
        leViewPager.setCurrentItem(0);
        setTextColor(0);
    }

    private void initView() {
        siXiangJiaTextView = (TextView) rootView.findViewById(R.id.si_xiang_jia_textview);
        tasteLifeTextView = (TextView) rootView.findViewById(R.id.taste_life_textview);
        xunWeiTextView = (TextView) rootView.findViewById(R.id.xun_wei_textview);
        // The array order ties each title to a pager position (0, 1, 2), and both setTextColor and
        // onClick assume that mapping.
        titlePager = new TextView[3];
        titlePager[0] = siXiangJiaTextView;
        titlePager[1] = tasteLifeTextView;
        titlePager[2] = xunWeiTextView;

        leViewPager = (ViewPager) rootView.findViewById(R.id.le_view_pager);
        // A limit of 3 keeps up to three pages on each side of the current one, so with only three
        // pages none is destroyed and recreated when swiping.
        leViewPager.setOffscreenPageLimit(3);

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        leViewPager.setAdapter(new LeViewPagerAdapter(getChildFragmentManager()));
        setLisener();
    }

    private void setLisener() {
        siXiangJiaTextView.setOnClickListener(this);
        tasteLifeTextView.setOnClickListener(this);
        xunWeiTextView.setOnClickListener(this);
        leViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position_pager) {
                setTextColor(position_pager);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Gives the selected drawable to the title at position_pager and clears the background
     * (resource 0) of the rest; for position 1, titlePager[1] is highlighted and titlePager[0] and
     * titlePager[2] are cleared, and a value outside 0..2 clears all three.
     */
    private void setTextColor(int position_pager) {
        for (int i = 0; i < titlePager.length; i++) {
            if (i == position_pager) {
                titlePager[i].setBackgroundResource(R.drawable.si_le_page_selected);
            } else {
                titlePager[i].setBackgroundResource(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_textview://本地活动
                ImageToast.showToast(getActivity());
                break;
            case R.id.si_xiang_jia_textview:
                // setCurrentItem fires onPageSelected only when the page actually changes, so the
                // direct setTextColor call still sets the highlight when the tapped page is
                // already current.
                leViewPager.setCurrentItem(0);
                setTextColor(0);
                break;
            case R.id.taste_life_textview:
                leViewPager.setCurrentItem(1);
                setTextColor(1);
                break;
            case R.id.xun_wei_textview:
                leViewPager.setCurrentItem(2);
                setTextColor(2);
                break;
            default:
                break;
        }
    }

    /**
     * Creates each page lazily and caches it in a field; FragmentPagerAdapter calls getItem only
     * when the fragment for a position is not already in the manager.
     */
    class LeViewPagerAdapter extends FragmentPagerAdapter{
        private EnjoyYourLifeFragment siXiangJiaFragment;
        private TasteLifeFragment tasteLifeFragment;
        private FeedLineDownFragment xunWeiFragment;

        public LeViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0..2 fall to the default and return null; getCount returning 3
            // keeps the pager from asking for them.
            Fragment fragment = null;
            switch (position) {
            case 0:
                if (siXiangJiaFragment == null) {
                    siXiangJiaFragment = new EnjoyYourLifeFragment();
                }
                fragment = siXiangJiaFragment;
                break;
            case 1:
                if (tasteLifeFragment == null) {
                    tasteLifeFragment = new TasteLifeFragment();
                }
                fragment = tasteLifeFragment;
                break;
            case 2:
                if (xunWeiFragment == null) {
                    xunWeiFragment = new FeedLineDownFragment();
                }
                fragment = xunWeiFragment;
                break;
            default:
                break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
