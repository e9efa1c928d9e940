/*
 * Feeds a ViewPager with a fixed array of fragments and their tab titles. setup wires the adapter,
 * the pager and the TabLayout of activity_tabs in one call.
 */
package com.example.ops.ui.main;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.ops.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The tabs of the tabbed screens (item, document, sheet, sheet position): one fragment a tab.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final String[] tytuly;
    private final Fragment[] fragmenty;

    public SectionsPagerAdapter(FragmentManager fm, String[] tytuly, Fragment... fragmenty) {
        // With this behaviour, only the visible tab's fragment reaches resumed; the others stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tytuly = tytuly;
        this.fragmenty = fragmenty;
    }

    /**
     * Shows R.layout.activity_tabs in the activity with these tabs and returns its TabLayout.
     */
    public static TabLayout setup(AppCompatActivity a, String[] tytuly, Fragment... fragmenty) {
        // setContentView replaces the activity's view, so callers must look up their views after
        // setup.
        a.setContentView(R.layout.activity_tabs);
        ViewPager viewPager = a.findViewById(R.id.view_pager);
        viewPager.setAdapter(new SectionsPagerAdapter(a.getSupportFragmentManager(), tytuly, fragmenty));
        TabLayout tabs = a.findViewById(R.id.tabs);
        // The tabs take their labels from getPageTitle.
        tabs.setupWithViewPager(viewPager);
        return tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instances passed to setup. FragmentPagerAdapter asks for them only when the
        // FragmentManager has no fragment for that position yet.
        return fragmenty[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // tytuly needs at least as many entries as fragmenty, because getCount counts fragments.
        return tytuly[position];
    }

    @Override
    public int getCount() {
        return fragmenty.length;
    }
}
