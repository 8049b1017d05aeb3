package com.velletec.pos.sale.activity.production;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.production.fragments.ProductionByProdScrapFragment;
import com.velletec.pos.sale.activity.production.fragments.ProductionComponentFragment;
import com.velletec.pos.sale.datatypes.newmpos.ItemDataHolder;

/**
 * Two tabs of ProductionNewActivity: BOM components at position 0 and by-products/scrap at
 * position 1. getCount, TAB_TITLES and getItem must stay in step. Both tabs read the
 * ProductionBOMCart table themselves, so the item, BOM and item data passed in are not kept.
 */
public class ProductionSectionsPagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.production_tab_component, R.string.production_tab_byproduct_scrap};
    private final Context mContext;

    public ProductionSectionsPagerAdapter(Context context, FragmentManager fm, int itemId, String itemName, String bomName, ItemDataHolder itemData) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is passed as the section index, as SectionsPagerAdapter does.
        switch (position) {
            case 0: return ProductionComponentFragment.newInstance(position);
            case 1: return ProductionByProdScrapFragment.newInstance(position);
        }
        return null;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
