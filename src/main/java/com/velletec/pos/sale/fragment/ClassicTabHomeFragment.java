/*
 * Hosts the sectioned home screen as tabs over a ViewPager. SectionsPagerAdapter supplies the
 * pages, and TabLayout mirrors them as tabs. The fragment listens for page changes so that each
 * selected index is passed to Utils.setTabPosition.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.main.SectionsPagerAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

public class ClassicTabHomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {



    private AppDataStore dbUtils;
    private ApplicationPermissions permission;
    private UserMenuSettings userSettings;
    private TabLayout tabs;
    private ViewPager viewPager;
    private SectionsPagerAdapter sectionsPagerAdapter;

    public static ClassicTabHomeFragment newInstance() {
        ClassicTabHomeFragment fragment = new ClassicTabHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // These fields are loaded on every create but are not read anywhere in the code shown
        // here.
        dbUtils = MRApplication.dbUtils;
        permission = Utils.getApplicationFeatures();
        userSettings = Utils.getUserSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classic_tab_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        sectionsPagerAdapter = new SectionsPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        // Builds the tabs from the adapter's pages and keeps the tab selection and the pager in
        // step in both directions.
        tabs.setupWithViewPager(viewPager);
        // Without this registration, onPageSelected would never run and the tab position would not
        // be recorded.
        viewPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Stores the zero-based index of the newly selected page, for example 2 for the third tab.
        Utils.setTabPosition(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
