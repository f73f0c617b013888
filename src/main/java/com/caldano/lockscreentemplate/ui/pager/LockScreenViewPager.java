/*
 * A ViewPager that opens on page 1 and can refuse swipes between pages. Call initialize once after
 * inflation. showPasswordPage animates to page 0. lockPaging and unlockPaging set a flag that both
 * touch overrides read, so while it is set no drag can start or continue.
 */
package com.caldano.lockscreentemplate.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The lock screen's pages: the unlock or PIN page first, the main page second, then any others.
 * Paging can be locked, for example while a panel is open.
 */
public class LockScreenViewPager extends ViewPager {
    private static final int PASSWORD_PAGE = 0;
    private static final int MAIN_PAGE = 1;
    private boolean pagingLocked;

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps every page and shows the main one. */
    public void initialize() {
        // Keeps two pages on each side of the current one attached, so from page 1 the pages 0 to
        // 3 stay built while paging.
        setOffscreenPageLimit(2);
        resetPage();
    }

    public void resetPage() {
        // false jumps straight to the page without the scroll animation, so a reset is not seen as
        // a swipe.
        setCurrentItem(MAIN_PAGE, false);
    }

    public void showPasswordPage() {
        setCurrentItem(PASSWORD_PAGE, true);
    }

    public void lockPaging() {
        pagingLocked = true;
    }

    public void unlockPaging() {
        pagingLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && skips the super call while locked, so the pager never takes a drag away from its
        // children.
        return !pagingLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !pagingLocked && super.onTouchEvent(event);
    }
}
