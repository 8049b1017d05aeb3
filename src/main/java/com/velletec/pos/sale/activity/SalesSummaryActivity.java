/*
 * Shows a sales summary for a date range, with each item's quantity, fQty total and amount listed
 * under a total row for its parent group, and can share the same report as a PDF. Both dates start
 * as today. Picking a date in DatePickerFragment updates the shared date, the button text and the
 * list together. The list and the PDF run the same SQL, which can be narrowed to the current
 * godown. Because the fragment is a static nested class, the views, the dates and the
 * selected-date flag are static fields that it reads and writes directly.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.OrderSummaryReportAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.sharepdf.CreateSalesSummaryPDF;

import java.io.File;
import java.util.Calendar;

public class SalesSummaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so that the static search method and DatePickerFragment can reach them; they refer to
     * the views of the most recently created instance.
     */
    private static TextView btnOrderDate, btnOrderToDate;
    private static View btnPrint, tvgrpRate;
    private static String orderDate, orderToDate;
    /**
     * Set to 1 while the from-date dialog is open and 2 for the to-date; onDateSet uses it to
     * choose which date to change.
     */
    private static int selectedDateFlag;
    /**
     * Feature flags; GSW equal to 1 turns on godown filtering in both queries.
     */
    private static ApplicationPermissions permissions;
    private static ListView listView;
    private static  OrderSummaryReportAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_summary);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();

        btnOrderDate = findViewById(R.id.btn_order_date);
        btnOrderToDate = findViewById(R.id.btn_order_to_date);
        listView = findViewById(R.id.list_sales_summary);
        btnPrint = findViewById(R.id.btn_print);
        tvgrpRate = findViewById(R.id.tv_grp_rate);
        // The rate column header is shown only when the user setting SRRate is 1.
        if(Utils.getUserSettings().SRRate == 1){
            tvgrpRate.setVisibility(View.VISIBLE);
        }
        else{
            tvgrpRate.setVisibility(View.GONE);
        }

        // Running this here gives orderDate and orderToDate today's value before onResume runs the
        // first search and binds them.
        setDates();

        btnOrderDate.setOnClickListener(this);
        btnOrderToDate.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying again on each resume refreshes the list after returning from another screen.
        searchSalesSummary();
    }

    private static void searchSalesSummary() {
        // With godown filtering on, each SalesMaster subquery gets an extra placeholder that
        // matches the godown without regard to case.
        String gdFilter = permissions.GSW == 1 ? " AND Godown=? COLLATE NOCASE" : " ";
        // Detail rows of the company's vouchers dated inside the range (inclusive, compared on
        // Date(VoucherDate)) are joined to ItemMaster for their parent group, with 'Other NA' when
        // no item matches. The first branch totals each item with gStatus '1'. The second totals
        // each group with gStatus '0' and puts the group name in the ItemName column with a blank
        // unit. Ordering by Parent and then gStatus puts each group's total row just before its
        // items, and amounts are sums of Qty times Rate.
        String SQLSearch = "Select summary.* from (Select 1 as _id,a.ItemName,a.Parent,SUM(a.Qty) sumQty,a.Unit,SUM(a.Qty*a.Rate) sumRate,'1' as gStatus,SUM(a.fQty) sumfQty from (Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and  sd.MID in (Select _id From SalesMaster WHERE CompanyId=? " + gdFilter + " and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.ItemID,a.ItemName,a.Parent,a.Unit "
                + "Union "
                + "Select 1 as _id,a.Parent,a.Parent,SUM(a.Qty) sumQty,'',SUM(a.Qty* a.Rate) sumRate,'0' as gStatus,SUM(a.fQty) sumfQty from (Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and  sd.MID in (Select _id From SalesMaster WHERE CompanyId=? " + gdFilter + " and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.Parent"
                + ") summary Order by Parent,gStatus";

        // The godown is bound as a parameter after each company filter when godown-wise filtering is on
        String[] args = permissions.GSW == 1
                ? new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId(), dbUtils.getGodown(), orderDate, orderToDate, dbUtils.getCompanyId(), dbUtils.getCompanyId(), dbUtils.getGodown(), orderDate, orderToDate}
                : new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId(), orderDate, orderToDate, dbUtils.getCompanyId(), dbUtils.getCompanyId(), orderDate, orderToDate};
        // There are ten placeholders with filtering on and eight without, bound in the order they
        // appear in the SQL.
        Cursor cursor = db.rawQuery(SQLSearch, args);
        if (cursor != null && cursor.getCount() > 0) {
            // The adapter is created on the first non-empty result and reused afterwards by
            // swapping in the new cursor.
            if (adapter == null) {
                adapter = new  OrderSummaryReportAdapter(MRApplication.mContext, cursor);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        } else {
            // An empty or null result closes the cursor and removes the adapter, which leaves the
            // list empty; the next non-empty search builds a new adapter.
            if (cursor != null) {
                cursor.close();
            }
            if (adapter != null) {
                adapter.changeCursor(null);
            }
            adapter = null;
            listView.setAdapter(adapter);
        }
    }

    private void setDates() {
        int mYear = 0;
        int mMonth = 0;
        int mDay = 0;
        // Uses Calendar from API 24 and the older Time class below it; both count months from 0.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            mYear = calendar.get(java.util.Calendar.YEAR);
            mMonth = calendar.get(java.util.Calendar.MONTH);
            mDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        } else {
            Time now = new Time();
            now.setToNow();
            mYear = now.year;
            mMonth = now.month;
            mDay = now.monthDay;
        }
        // Builds a zero-padded yyyy-MM-dd string; for example, month index 2 and day 5 give
        // "-03-05". This is the shape SQLite's Date() returns, so the string comparisons in the
        // query order correctly.
        orderDate = orderToDate = mYear + "-" + (mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) + "-" + (mDay < 10 ? "0" + mDay : "" + mDay);
        btnOrderDate.setText(orderDate);
        btnOrderToDate.setText(orderToDate);
    }


    private void shareOrderSummary(){
        long mills = Calendar.getInstance().getTimeInMillis();
        // A millisecond timestamp in the name gives each export its own file.
        String PdfName = "SalesSummary_"+mills+".pdf";
        createPDFFile(PdfName);

        File directory;
        // The share folder is Documents/MPOS2.O/Share, reached through the public-directory call
        // from API 30 and through the storage root below it, and it is created if missing.
        if (Build.VERSION.SDK_INT >= 30) {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
        }
        else {
            directory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, PdfName);
        // Sharing happens only if the PDF is present there; otherwise the tap does nothing.
        if (file.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            share.putExtra(Intent.EXTRA_SUBJECT, "Sales Summary");
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            Uri attachment = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file);
            share.putExtra(Intent.EXTRA_STREAM, attachment);
            startActivity(Intent.createChooser(share, "Share Order Summary")); // show share with dialog
           }
    }

    private void createPDFFile(String orderPdf) {

        try{
            String gdFilter = permissions.GSW == 1 ? " AND Godown=? COLLATE NOCASE" : " ";
            // Company row passed to the PDF builder.
            Cursor CMIcursor = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            // A one-row cursor that carries the godown and a "from-to" date label, built by
            // selecting the bound values directly.
            Cursor parameters = db.rawQuery("Select ?,?", new String[]{dbUtils.getGodown(), orderDate + "-" + orderToDate});

            String SQLSearch = "Select summary.* from (Select 1 as _id,a.ItemName,a.Parent,SUM(a.Qty) sumQty,a.Unit,SUM(a.Qty*a.Rate) sumRate,'1' as gStatus,SUM(a.fQty) sumfQty from (Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and  sd.MID in (Select _id From SalesMaster WHERE CompanyId=? " + gdFilter + " and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.ItemID,a.ItemName,a.Parent,a.Unit "
                    + "Union "
                    + "Select 1 as _id,a.Parent,a.Parent,SUM(a.Qty) sumQty,'',SUM(a.Qty* a.Rate) sumRate,'0' as gStatus,SUM(a.fQty) sumfQty from (Select sd.ItemID,sd.ItemName,sd.Qty,sd.Unit,sd.Rate,sd.fQty,ifnull(im.Parent,'Other NA') Parent from SalesDetails sd Left Join ItemMaster im on sd.ItemID=im.ID Where sd.CompanyId=? and  sd.MID in (Select _id From SalesMaster WHERE CompanyId=? " + gdFilter + " and (Date(VoucherDate)>=? AND Date(VoucherDate)<=?))) a Group By a.Parent"
                    + ") summary Order by Parent,gStatus";

            // The godown is bound as a parameter after each company filter when godown-wise filtering is on
            String[] args = permissions.GSW == 1
                    ? new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId(), dbUtils.getGodown(), orderDate, orderToDate, dbUtils.getCompanyId(), dbUtils.getCompanyId(), dbUtils.getGodown(), orderDate, orderToDate}
                    : new String[]{dbUtils.getCompanyId(), dbUtils.getCompanyId(), orderDate, orderToDate, dbUtils.getCompanyId(), dbUtils.getCompanyId(), orderDate, orderToDate};
            // Same query and arguments as searchSalesSummary, so the PDF matches the list.
            Cursor cursor = db.rawQuery(SQLSearch, args);

            // CreateSalesSummaryPDF receives the three cursors and the file name; any exception in
            // this block is caught here rather than passed to shareOrderSummary.
            new CreateSalesSummaryPDF(this, CMIcursor, parameters, cursor, orderPdf);

        }
        catch (Exception ex){
            ex.toString();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnOrderDate) {
            // The flag is set before the dialog opens so onDateSet knows which date to update.
            selectedDateFlag = 1;
            DatePickerFragment orderDate = new DatePickerFragment();
            orderDate.show(getSupportFragmentManager(), "From Date");
        } else if (view == btnOrderToDate) {
            selectedDateFlag = 2;
            DatePickerFragment orderDate = new DatePickerFragment();
            orderDate.show(getSupportFragmentManager(), "To Date");
        } else if (view == btnPrint) {
            shareOrderSummary();
        }
    }

    /**
     * Date dialog shared by both date buttons; it writes through the outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int mYear = 0;
            int mMonth = 0;
            int mDay = 0;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                mYear = calendar.get(java.util.Calendar.YEAR);
                mMonth = calendar.get(java.util.Calendar.MONTH);
                mDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            } else {
                Time now = new Time();
                now.setToNow();
                mYear = now.year;
                mMonth = now.month;
                mDay = now.monthDay;
            }
            // The dialog always opens on today, not on the date already chosen.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
            // Future dates cannot be picked.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Each choice formats the date the same way as setDates and runs the search again at
            // once; a from-date later than the to-date matches no vouchers, so the list empties.
            switch (selectedDateFlag) {
                case 1:
                    orderDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : "" + day);
                    btnOrderDate.setText(orderDate);
                    searchSalesSummary();
                    break;
                case 2:
                    orderToDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : "" + day);
                    btnOrderToDate.setText(orderToDate);
                    searchSalesSummary();
                    break;
            }

        }
    }
}
