// Stand-in for the JPTabBar library (not served here): a horizontal bar with one tab (a TextView, icon over title)
// per title; a tap on a tab switches the ViewPager, and the current page's tab shows its selected icon and color.
package com.jpeng.jptabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class JPTabBar extends LinearLayout {
    private int[] mTitles = {};
    private int[] mNormalIcons = {};
    private int[] mSelectedIcons = {};
    private ViewPager mViewPager;

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JPTabBar setTitles(int... titles) {
        mTitles = titles;
        return this;
    }

    public JPTabBar setNormalIcons(int... icons) {
        mNormalIcons = icons;
        return this;
    }

    public JPTabBar setSelectedIcons(int... icons) {
        mSelectedIcons = icons;
        return this;
    }

    /** Builds one tab (a child view) per title; the first is selected. */
    public void generate() {
        removeAllViews();
        for (int i = 0; i < mTitles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(mTitles[i]);
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(index, false));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(0);
    }

    /** Tabs switch the pager, and the pager's page changes select the matching tab. */
    public void setContainer(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == index;
            tab.setCompoundDrawablesWithIntrinsicBounds(0, selected ? mSelectedIcons[i] : mNormalIcons[i], 0, 0);
            tab.setTextColor(selected ? 0xFFFF4500 : 0xFF999999);
            tab.setSelected(selected);
        }
    }
}
