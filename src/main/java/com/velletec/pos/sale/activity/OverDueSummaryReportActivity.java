/*
 * Lists unpaid bill balances for the current company, grouped by bill, together with each party
 * and its days overdue. The list is requeried from BillWiseDetails joined to PartyMaster whenever
 * the search text changes or an overdue-days filter is picked from a popup. One cursor adapter is
 * created on first load; later loads swap its cursor, and the last cursor is released in
 * onDestroy.
 */
package com.velletec.pos.sale.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.OverdueSummaryReportAdapter;

public class OverDueSummaryReportActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private OverdueSummaryReportAdapter adapter = null;
    private TextView btnFilter;
    private String FilterString = "";
    private EditText etSearch;
    /**
     * Starts at 2 and is replaced by the stored currency decimals in onCreate.
     */
    private int currencyNOD = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue_summary_report);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        getSupportActionBar().setTitle("Overdue Summary");
        listView = findViewById(R.id.listView);
        btnFilter = findViewById(R.id.btnDropDown);
        etSearch = findViewById(R.id.etSearch);
        setLedgerOutstandingDetails();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the full query with the new search text.
                setLedgerOutstandingDetails();
            }
        });
        btnFilter.setOnClickListener(this);
    }
    private void setLedgerOutstandingDetails(){
        // Rows are grouped by company and bill name with balances summed. Ageing counts days since
        // the bill date. overDueDays counts days since the bill date shifted by the party's
        // CrPeriod modifier: a bill dated 10 days ago, shifted by 7 days, gives 3. ifnull turns a
        // missing party or unusable modifier into 0, which drops the bill from every day bucket
        // but keeps it under All.
        String QUERY= "Select * FROM (SELECT _id,DATE(bwd.BDate),bwd.BName,SUM(BillBalance) as BillBalance,CASE WHEN bwd.RefInVoucher='TALLY' THEN 1 ELSE 0 END as tallyStatus,JULIANDAY(date())-JULIANDAY(bwd.BDate) as Ageing, CASE WHEN SUM(BillBalance)>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,bwd.RefInVoucher,ifnull(JULIANDAY(date())-JULIANDAY(date(date(bwd.BDate), '+'||pm.CrPeriod)),0) as overDueDays,pm.Party,bwd.CompanyId  From BillWiseDetails bwd  LEFT JOIN PartyMaster pm ON bwd.CompanyId=pm.CompanyId and bwd.PartyId=pm.ID GROUP BY bwd.companyId,bwd.BName ORDER BY bwd.BDate)";
        // One setting keeps every nonzero balance; otherwise only negative balances, labelled Dr
        // by TYPE, are kept.
        if (dbUtils.isCrDrRefInReceipt())
            QUERY = QUERY + " WHERE BillBalance!=0.0";
        else
            QUERY = QUERY + " WHERE BillBalance<0.0";


        // FilterString is raw SQL starting with " and", so it relies on the WHERE clause built
        // above.
        QUERY = QUERY + " AND CompanyId=? AND Party like? " + FilterString + " ORDER BY Party,CompanyId ";

        // Wrapping the search text in % matches it anywhere in the party name.
        Cursor cursor = db.rawQuery(QUERY, new String[]{dbUtils.getCompanyId(),"%"+etSearch.getText().toString().trim() + "%"});
        if (cursor != null) {

            if (adapter == null) {
                adapter = new OverdueSummaryReportAdapter(this, cursor, 0);
                listView.setAdapter(adapter);
            } else {
                // changeCursor closes the previous cursor, so only the newest query stays open.
                adapter.changeCursor(cursor);
                listView.invalidate();
            }
        } else {
            adapter = null;
            listView.setAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnFilter) {
            PopupMenu popupMenu = new PopupMenu(this, btnFilter);
            popupMenu.getMenuInflater().inflate(R.menu.summary_menu_option, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Although it is listed first, default runs only for item ids that match
                        // no case, and it resets the filter to All.
                        default:
                            FilterString = "";
                            btnFilter.setText("All");
                            break;
                        case R.id.menu_days_7:
                            // The buckets overlap: 5 days overdue matches both the 7-day and
                            // 14-day filters, while 20 days matches only 14–30.
                            FilterString = " and (overDueDays>0 and overDueDays<=7)";
                            btnFilter.setText("7 Days");
                            break;
                        case R.id.menu_days_14:
                            FilterString = " and (overDueDays>0 and overDueDays<=14)";
                            btnFilter.setText("14 Days");
                            break;

                        case R.id.menu_days_14_1_30:
                            FilterString = " and (overDueDays>14 and overDueDays<=30)";
                            btnFilter.setText("14 Days-30 Days");
                            break;
                        case R.id.menu_days_above:
                            FilterString = " and (overDueDays>30 )";
                            btnFilter.setText(">30 Days");
                            break;
                    }
                    setLedgerOutstandingDetails();
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Passing null closes the last open cursor before the activity is destroyed.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

}
