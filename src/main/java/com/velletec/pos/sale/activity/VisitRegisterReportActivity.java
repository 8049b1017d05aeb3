/*
 * Screen that copies the shared db and dbUtils from MRApplication, then fills its container with a
 * new VisitFragment, replacing any fragment already placed there.
 */
package com.velletec.pos.sale.activity;

import android.os.Bundle;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.fragment.VisitFragment;

public class VisitRegisterReportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_register);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, VisitFragment.newInstance())
                .commit();
    }
}
