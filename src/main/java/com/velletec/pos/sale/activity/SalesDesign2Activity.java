/*
 * Shows a sales screen titled "Sales" with the LNAME extra as subtitle. It hosts a
 * CSDesign2Fragment built from LID and LNAME when UPID is 0, or from UPID and UPDATESTATUS
 * otherwise. The fragment reports back through OnFragmentListner: a saved sale closes this
 * activity, and a hold trigger does nothing.
 */
package com.velletec.pos.sale.activity;

import android.os.Bundle;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.fragment.CSDesign2Fragment;

public class SalesDesign2Activity extends BaseActivity implements CSDesign2Fragment.OnFragmentListner {
    private String LName;
    private int LID, UPID = 0, UPDATESTATUS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cs_design2);
        this.LID = getIntent().getIntExtra("LID", 0);
        this.LName = getIntent().getStringExtra("LNAME");
        this.UPID = getIntent().getIntExtra("UPID", 0);
        this.UPDATESTATUS = getIntent().getIntExtra("UPDATESTATUS", 0);
        getSupportActionBar().setTitle("Sales");
        getSupportActionBar().setSubtitle(LName);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, (UPID == 0) ? CSDesign2Fragment.newInstance(this.LID, this.LName) : CSDesign2Fragment.newInstance(this.UPID, this.UPDATESTATUS)).commit();
    }


    @Override
    public void onTrigerHold(int holdid) {
    }

    @Override
    public void onSalesSaved(int resCode) {
        // The activity closes whatever resCode the fragment reports.
        finish();
    }
}
