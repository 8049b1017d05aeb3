/*
 * Supplies the two pages of the main pager: position 0 builds an EntryFragment and position 1 a
 * ReportsFragment, each given its position as index. Titles come from TAB_TITLES by the same
 * position.
 */
package com.velletec.pos.sale.activity.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.main.sencondTab.ReportsFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1,R.string.tab_text_2};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch (position){
            // EntryFragment receives index 0 here instead of its default of 1.
            case 0: return EntryFragment.newInstance(position);
            case 1: return ReportsFragment.newInstance(position);

        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // getCount of 2 keeps positions within the two TAB_TITLES entries.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
