/*
 * Hosts a three-page ViewPager under three title TextViews and keeps the highlighted title matched
 * to the page on screen. onCreateView inflates the layout, then initView puts the titles into
 * titlePager and sets the adapter, and then setListener wires the click and page-change listeners;
 * setListener must run after initView because it uses the views initView finds. Title taps and
 * swipes both end in setTextColor, which highlights titlePager[position]. The fragment shown at
 * each position depends on BuildConfig.APPLICATION_ID, while the order of the titles stays fixed.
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

import com.lanletec.cestlavie.BuildConfig;
import com.lanletec.cestlavie.R;
import com.lanletec.cestlavie.widget.ImageToast;

import totem.app.BaseFragment;

/**
 * 思 Fragment
 */
public class SiFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView xieHouTextView;
    private TextView wangLaiTextView;
    private TextView jingYanTextView;
    //标题
    private TextView[] titlePager;
    private ViewPager siViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_si_layout, null);
        initView();
        setListener();
        return rootView;
    }

    /**
     * Returns to the first page and highlights its title; siViewPager is only set in initView, so
     * this needs the view to exist.
     */
    public void setDefaultItem() {
        siViewPager.setCurrentItem(0);
        setTextColor(0);
    }

    private void initView() {
        xieHouTextView = (TextView) rootView.findViewById(R.id.xie_hou_textview);
        wangLaiTextView = (TextView) rootView.findViewById(R.id.wang_lai_textview);
        jingYanTextView = (TextView) rootView.findViewById(R.id.jing_yan_textview);

        // The title order xieHou, wangLai, jingYan fixes which title is highlighted for pager
        // positions 0, 1 and 2.
        titlePager = new TextView[3];
        titlePager[0] = xieHouTextView;
        titlePager[1] = wangLaiTextView;
        titlePager[2] = jingYanTextView;

        siViewPager = (ViewPager) rootView.findViewById(R.id.si_view_pager);
        // With three pages, a limit of 3 keeps all of them alive instead of recreating them on
        // swipe.
        siViewPager.setOffscreenPageLimit(3);
        siViewPager.setAdapter(new SiViewPagerAdapter(getChildFragmentManager()));
    }


    private void setListener() {
        xieHouTextView.setOnClickListener(this);
        wangLaiTextView.setOnClickListener(this);
        jingYanTextView.setOnClickListener(this);

        // onPageSelected keeps the highlight right when the user swipes rather than taps a title.
        siViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
     * Highlights only the title at position_pager and clears the background (resource 0) of the
     * others; a value outside 0..2 clears all three.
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
            case R.id.xie_hou_textview:
                // The direct setTextColor call covers a tap on the page already shown, where
                // setCurrentItem does not fire onPageSelected.
                siViewPager.setCurrentItem(0);
                setTextColor(0);
                break;
            case R.id.wang_lai_textview:
                siViewPager.setCurrentItem(1);
                setTextColor(1);
                break;
            case R.id.jing_yan_textview:
                siViewPager.setCurrentItem(2);
                setTextColor(2);
                break;
            default:
                break;
        }
    }

    /**
     * Pages are created lazily and cached in these fields, which both ordering branches of getItem
     * share.
     */
    class SiViewPagerAdapter extends FragmentPagerAdapter {
        private JingYanFragment jingYanFragment;
        private WangLaiFragment wangLaiFragment;
        private XieHouFragment xieHouFragment;

        public SiViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // 页面顺序随应用 ID 而定
            if (BuildConfig.APPLICATION_ID .equals("com.lanletec.cestlavie")) {
                // With this ID the pages follow the title order: position 0 is XieHouFragment, 1
                // is WangLaiFragment and 2 is JingYanFragment.
                switch (position) {
                case 0:
                    if (xieHouFragment == null) {
                        xieHouFragment = new XieHouFragment();
                    }
                    fragment = xieHouFragment;
                    break;
                case 1:
                    if (wangLaiFragment == null) {
                        wangLaiFragment = new WangLaiFragment();
                    }
                    fragment = wangLaiFragment;
                    break;
                case 2:
                    if (jingYanFragment == null) {
                        jingYanFragment = new JingYanFragment();
                    }
                    fragment = jingYanFragment;
                    break;
                    default:
                        break;
                }
            }else {
                // With any other ID the pages rotate: position 0 is JingYanFragment, 1 is
                // XieHouFragment and 2 is WangLaiFragment, while titlePager keeps its order, so
                // the first title sits over JingYanFragment.
                switch (position) {
                    case 0:
                        if (jingYanFragment == null) {
                            jingYanFragment = new JingYanFragment();
                        }
                        fragment = jingYanFragment;
                        break;
                    case 1:
                        if (xieHouFragment == null) {
                            xieHouFragment = new XieHouFragment();
                        }
                        fragment = xieHouFragment;
                        break;
                    case 2:
                        if (wangLaiFragment == null) {
                            wangLaiFragment = new WangLaiFragment();
                        }
                        fragment = wangLaiFragment;
                        break;
                    default:
                        break;
                }
            }
            // A position outside 0..2 returns null in both branches; getCount returning 3 keeps
            // the pager from asking for one.
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
