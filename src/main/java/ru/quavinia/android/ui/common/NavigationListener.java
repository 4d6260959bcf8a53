package ru.quavinia.android.ui.common;

/**
 * The tab host that NavigationFragments report to.
 */
public interface NavigationListener {

    void onFragmentAttached(NavigationFragment fragment);

    /**
     * Positions: 0 search, 1 guests, 2 messages, 4 menu.
     */
    void selectTab(int position);
}
