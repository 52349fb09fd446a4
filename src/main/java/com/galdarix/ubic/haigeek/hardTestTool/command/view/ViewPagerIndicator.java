/*
 * Builds a row of equal-width text tabs and keeps it in step with a ViewPager. Tapping a tab sets
 * the pager's current item. The pager's selection callback recolours the tabs and is passed on to
 * an optional listener. Tabs and pages match only by index. The row must hold nothing but these
 * TextViews, because highlighting casts every child.
 */
package com.galdarix.ubic.haigeek.hardTestTool.command.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tab titles above a ViewPager. Tapping a title turns to its page, and the title of the
 * current page is highlighted.
 */
public class ViewPagerIndicator extends LinearLayout {
    private static final int COLOR_TEXT_NORMAL = Color.GRAY;
    private static final int COLOR_TEXT_HIGHLIGHT = 0xFF1E88E5;

    private ViewPager mViewPager;
    private OnPageChangeListener onPageChangeListener;

    /**
     * Page change events of the pager; the indicator hands on the page selections.
     */
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One tab per title, sharing the width equally. Titles pair with pages by index.
     */
    public void setTabItemTitles(List<String> titles) {
        // Each call appends tabs after any that are already there.
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(COLOR_TEXT_NORMAL);
            tv.setText(titles.get(i));
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mViewPager is set only in setViewPager, which must have run before a tab can
                    // be tapped.
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tv);
        }
    }

    /**
     * Follows the pager from now on and shows the given page. Call after the pager has its
     * adapter.
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        // Every call adds one more listener to the pager.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightTextView(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }
        });
        mViewPager.setCurrentItem(pos);
        // Highlighted directly because setCurrentItem on the page already shown need not report a
        // selection.
        highlightTextView(pos);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    private void highlightTextView(int pos) {
        // A pos outside the tabs leaves every tab in the normal colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_TEXT_HIGHLIGHT : COLOR_TEXT_NORMAL);
        }
    }
}
