/*
 * Pager adapter over a fixed list of prebuilt lock screen views. The password checker is page 0
 * and the center view page 1. The weather panel is page 2, but only when weather was enabled at
 * construction.
 */
package com.beldezo.ios.main.ui.notifications;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.ios.main.ui.view.CenterView;
import com.beldezo.ios.main.ui.view.PasswordChecker;
import com.beldezo.ios.main.ui.view.RightPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's pages: the unlock or PIN page, the main page, and the weather page when
 * weather is on.
 */
public class LockPagerAdapter extends PagerAdapter {
    /**
     * Filled once in the constructor. The same view instances are added and removed as the pager
     * scrolls; they are never recreated.
     */
    private final List<View> pages = new ArrayList<>();

    public LockPagerAdapter(CenterView centerView, PasswordChecker passwordChecker, RightPanelView weatherPanel, boolean weatherEnabled) {
        pages.add(passwordChecker);
        pages.add(centerView);
        // The weather choice is fixed when the adapter is built, giving 2 or 3 pages, so changing
        // it needs a new adapter.
        if (weatherEnabled) {
            pages.add(weatherPanel);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove a page before the pager
        // instantiates it again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
