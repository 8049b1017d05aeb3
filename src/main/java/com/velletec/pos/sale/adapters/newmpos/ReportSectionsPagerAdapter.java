/*
 * Supplies a two-page fragment pager: page 0 is a new banner sales report fragment and page 1 a
 * new banner home fragment. Every page title is empty.
 */
package com.velletec.pos.sale.adapters.newmpos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velletec.pos.sale.fragment.BannerHomeFragment;
import com.velletec.pos.sale.fragment.BannerSalesReportFragment;

public class ReportSectionsPagerAdapter extends FragmentPagerAdapter {

    public ReportSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0 and 1; any other position returns null.
        switch (position) {
            case 0:
                return BannerSalesReportFragment.newInstance();
            case 1:
                return BannerHomeFragment.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }

    // Always report the item position as changed so pages are recreated
    @Override
    public int getItemPosition(Object object) {
        // Pages are therefore rebuilt through getItem after each data change, instead of being
        // kept.
        return -2;
    }
}
