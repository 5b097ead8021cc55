/*
 * Serves pages from two parallel lists filled by addFragment, one fragment and one title per
 * position.
 */
package com.velrotia.musicrapbeatmaker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the edit screen's effect pager, in the order they were added.
 */
public class NITYASWARUP_ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public NITYASWARUP_ViewPagerAdapter(FragmentManager fm) {
        // With this behavior only the page on screen reaches the resumed state; the others stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the very instance that was added; the pager calls this only for positions it
        // holds no fragment for yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
