/*
 * Keeps slider page fragments in a list, in the order addFragment receives them; the pager reads
 * getCount and getItem from that list, so position 0 is the first page added.
 */
package com.mivanix.wp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The slider's pages, in the order they are added. */
public class SliderPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages = new ArrayList<>();

    public SliderPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment page) {
        pages.add(page);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to size-1 throws IndexOutOfBoundsException from the list.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
