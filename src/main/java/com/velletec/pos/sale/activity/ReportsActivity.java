/*
 * Hosts a ReportsFragment in fl_main, passing the FROM report type and the XFROM flag; the LID and
 * LNAME extras are read and passed only when XFROM is 1.
 */
package com.velletec.pos.sale.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.main.sencondTab.ReportsFragment;

public class ReportsActivity extends AppCompatActivity {
    /**
     * These fields are static and last for the process, so when XFROM is not 1, LID and LNAME keep
     * their values from an earlier launch, or 0 and "".
     */
    private static String Request = "SALES";
    private static int XRequest = 0;
    private static String LNAME = "";
    private static int LID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_book);
        Request = getIntent().getStringExtra("FROM");
        XRequest = getIntent().getIntExtra("XFROM", 0);
        if (XRequest == 1) {
            LID = getIntent().getIntExtra("LID", 0);
            LNAME = getIntent().getStringExtra("LNAME");
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, ReportsFragment.newInstance(0, Request, XRequest, LID, LNAME)).commit();
    }
}
