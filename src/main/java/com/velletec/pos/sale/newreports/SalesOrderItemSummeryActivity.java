/*
 * Shows, for one chosen order date, each item's total quantity and amount across the company's
 * sales orders, and lets the user print or share that summary. onCreate stores today's date
 * through setDates, then searchOrderItems asks whether to read from the device or the server. The
 * Device choice runs setListView, which queries SQLite into the cursor cur and binds it to
 * SalesOrderItemSummaryAdapter. It enables print and share only when rows come back. Picking a new
 * date normalizes dateofOrder and asks for the source again; printSummary and shareSummary then
 * work from the same date, mode and cursor.
 */
package com.velletec.pos.sale.newreports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.newreports.adapter.SalesOrderItemSummaryAdapter;
import com.velletec.pos.sale.newreports.dataType.SalesOrderItemReportData;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.iprintmarveldemo.BluetoothChat;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SalesOrderItemSummeryActivity extends BaseActivity implements
        View.OnClickListener {

    ListView listView;
    /**
     * Static, so this label and dateofOrder below are shared by every instance and by
     * DatePickerFragment; a newly created activity overwrites them.
     */
    static TextView btnDate;
    private View btnPrint, btnShare;

    /**
     * Order date as zero-padded yyyy-MM-dd, the form SQLite's date() returns, so setListView's
     * query can compare it directly; it also names the PDF file and goes to the printer activity.
     */
    static String dateofOrder;
    /**
     * Today's date from setDates, with the month counted from 0; the date dialog opened in onClick
     * starts here, and picking a date does not change these.
     */
    int year, month, day;
    private final ArrayList<SalesOrderItemReportData> data = null;

    SalesOrderItemSummaryAdapter adapter;
    /**
     * 0 reads from the device database and 1 from the server; set by the two buttons of the dialog
     * in searchOrderItems.
     */
    int selectDataMode;
    private final DatePickerDialog.OnDateSetListener pickerListenerfrom = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // DatePicker months run from 0, so 1 is added before the month is shown or used in the
            // date string.
            selectedMonth = selectedMonth + 1;
            btnDate.setText("Sales Order Date : " + selectedDay + "-"
                    + (selectedMonth) + "-" + selectedYear);
            // The joined string has no padding, so month 3 and day 5 appear as 3-5; parsing it and
            // formatting it again with yyyy-MM-dd yields 03-05, the form the query compares
            // against.
            dateofOrder = selectedYear + "-" + selectedMonth + "-"
                    + selectedDay;
            SimpleDateFormat sdfdateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");

            try {
                dateofOrder = sdfdateFormat.format(sdfdateFormat
                        .parse(dateofOrder));
            } catch (ParseException e) {
                // On a parse failure dateofOrder keeps the unpadded form built above.
                e.printStackTrace();
            }
            // Every new date asks for the data source again, which disables print and share until
            // Device reloads the list.
            searchOrderItems();

        }

    };
    /**
     * Result of setListView's query. The activity owns it, closes the previous one before each new
     * query and closes it in onDestroy. Its row count decides whether device-mode print and share
     * go ahead.
     */
    Cursor cur;
    /**
     * Set when building the PDF throws; shareSummary checks it so that a failed build is not
     * offered for sharing.
     */
    private boolean pdfFailed;

    /**
     * Date dialog fragment that opens on today, blocks future dates and, on selection, does the
     * same work as pickerListenerfrom.
     */
    @SuppressLint("ValidFragment")
    public class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int year, month, day;

            // Above Android M the date comes from Calendar, otherwise from the older Time class;
            // both give a month counted from 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

            } else {

                Time today = new Time();
                today.setToNow();
                year = today.year;
                month = today.month;
                day = today.monthDay;

            }

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                    year, month, day);
            // Using the current time as the maximum keeps any day after today out of reach.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dialog;
        }

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            selectedMonth = selectedMonth + 1;
            btnDate.setText("Sales Order Date : " + selectedDay + "-"
                    + (selectedMonth) + "-" + selectedYear);
            dateofOrder = selectedYear + "-" + selectedMonth + "-"
                    + selectedDay;
            SimpleDateFormat sdfdateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");

            try {
                dateofOrder = sdfdateFormat.format(sdfdateFormat
                        .parse(dateofOrder));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            searchOrderItems();

        }
    }

    /**
     * Any exception while building the PDF is printed and reported to the user. shareSummary then
     * does not share the file.
     */
    private void createsalesOrderSummaryemail() {
        // Cleared before each attempt so that an earlier failure does not block a later share.
        pdfFailed = false;
        try {
            // Only the constructor is called and the instance is not kept; any exception it throws
            // lands in the catch below.
            new CreatePDFOrderSummary(SalesOrderItemSummeryActivity.this, selectDataMode, dbUtils.getGodown(), dateofOrder, cur, data);

        } catch (Exception ex) {
            System.out.print("#### : " + ex);
            pdfFailed = true;
            Toast.makeText(SalesOrderItemSummeryActivity.this,
                    "Could not create the PDF", Toast.LENGTH_SHORT).show();
        }

    }

    //// printing
    private void printSummary() {
        // matches is a regular-expression test of the whole string, so the setting must be exactly
        // Yes.
        if (dbUtils.getPrinterEnabled().matches("Yes")) {

            Intent mainIntent = null;
            // Each brand has a default activity that getPrinterModel() can replace. For example, Epson uses
            // TMP20 unless getPrinterModel() is "TMP80".
            if (dbUtils.getPrinter().equals("Epson")) {
                mainIntent = new Intent(SalesOrderItemSummeryActivity.this, PrinterEpsonTMP20Activity.class);

                if (dbUtils.getPrinterModel().equals("TMP80")) {
                    mainIntent = new Intent(SalesOrderItemSummeryActivity.this, PrinterEpsonTMP80Activity.class);

                }
            } else if (dbUtils.getPrinter().equals("SoftLand")) {
                mainIntent = new Intent(SalesOrderItemSummeryActivity.this, BluetoothChat.class);

            } else if (dbUtils.getPrinter().equals("GPrinter")) {
                mainIntent = new Intent(SalesOrderItemSummeryActivity.this, GprinterActivity.class);


            } else if (dbUtils.getPrinter().equals("NGX")) {
                if (dbUtils.getPrinterModel().equals("NGX2INCH")) {
                    mainIntent = new Intent(SalesOrderItemSummeryActivity.this, PrinterNgx2InchActivity.class);

                } else {
                    mainIntent = new Intent(SalesOrderItemSummeryActivity.this, PrinterNgx3InchActivity.class);

                }

            } else if (dbUtils.getPrinter().equals("ESC/POS")) {
                mainIntent = new Intent(SalesOrderItemSummeryActivity.this, PrinterTVS58Activity.class);

                if (dbUtils.getPrinterModel().equals("ESC80")) {
                    mainIntent = new Intent(SalesOrderItemSummeryActivity.this, PrinterTVS58Activity.class);

                }

            }

            // TYPE goes straight onto the intent, while the other values go into this bundle,
            // which is attached only when there are rows to print.
            Bundle bn = new Bundle();
            mainIntent.putExtra("TYPE", "ORDERSUMMARY");
            bn.putInt("dataMode", selectDataMode);
            bn.putString("date", dateofOrder);
            bn.putString("godown", dbUtils.getGodown());
            bn.putString("companyId", dbUtils.getCompanyId());

            // 0 = data from device, otherwise data from server
            if (selectDataMode == 0) {
                // The printer activity starts only when the current date's query returned rows;
                // otherwise nothing happens and no message is shown.
                if (cur.getCount() > 0) {

                    mainIntent.putExtras(bn);

                    startActivity(mainIntent);

                }
            } else {
                if (data != null && data.size() > 0) {
                    // In server mode the list itself travels in the bundle under data, whereas
                    // device mode sends only the date, mode, godown and company id.
                    bn.putSerializable("data", data);
                    mainIntent.putExtras(bn);

                    startActivity(mainIntent);

                }
            }

        } else {
            Toast.makeText(SalesOrderItemSummeryActivity.this,
                    "No Printer is Added", Toast.LENGTH_SHORT).show();
        }


    }

    private void searchOrderItems() {

        // Print and share stay disabled until Device is chosen and setListView finds rows; with
        // Server they remain off.
        btnPrint.setEnabled(false);
        btnShare.setEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Sales Order Data From ");
        builder.setTitle("Message");

        builder.setPositiveButton("Server",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the mode; the list is not reloaded here.
                        selectDataMode = 1;

                    }
                });
        builder.setNegativeButton("Device",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectDataMode = 0;
                        setListView();

                    }
                });

        // Not cancelable, so the user has to pick one of the two sources.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    private void setDates() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        } else {
            Time today = new Time();
            today.setToNow();
            year = today.year;
            month = today.month;
            day = today.monthDay;
        }

        // The label shows day-month-year with the month plus 1, and dateofOrder is normalized to
        // yyyy-MM-dd just as in the date listener.
        btnDate.setText("Sales Order Date : " + day + "-" + (month + 1) + "-"
                + year);
        dateofOrder = year + "-" + (month + 1) + "-" + day;
        SimpleDateFormat sdfdateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            dateofOrder = sdfdateFormat.format(sdfdateFormat
                    .parse(dateofOrder));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void shareSummary() {
        // The PDF is built only when the current mode has rows; the file lookup below runs either
        // way.
        if (selectDataMode == 0) {
            if (cur.getCount() > 0) {

                createsalesOrderSummaryemail();
            }
        } else {
            if (data != null && data.size() > 0) {

                createsalesOrderSummaryemail();
            }
        }

        // The PDF is expected in a folder and a file both named MposSalesOrderSummary plus the
        // date, under external storage.
        String fullPath2 = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + "MposSalesOrderSummary" + dateofOrder
                + "";
        String pathtoFiles = fullPath2;
        File fileDir = new File(pathtoFiles);
        String file2 = "MposSalesOrderSummary" + dateofOrder
                + ".pdf";
        File file = new File(fileDir, file2);
        // Shared only if the file is present and the latest build did not throw.
        if (file.exists() && !pdfFailed) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("*/*");

            intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                    "Sales Invoice ");

            // FileProvider turns the file into a content URI that other apps can read; the
            // authority must match a provider the app declares.
            Uri contentUri = FileProvider.getUriForFile(SalesOrderItemSummeryActivity.this,
                    "com.velletec.pos.sale.nano.fileprovider", file);
            intentShareFile.putExtra(Intent.EXTRA_STREAM,
                    contentUri);


            startActivity(Intent.createChooser(intentShareFile,
                    "Send Sales Order Item Summary "));
        }


    }

    @Override
    public void onClick(View v) {

        if (v == btnDate) {
            // Calling datepicker dialog
            new DatePickerDialog(SalesOrderItemSummeryActivity.this, pickerListenerfrom, year, month, day).show();
        } else if (v == btnPrint) {

            printSummary();
        } else if (v == btnShare) {

            shareSummary();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_order_item_summary_report);
        // db and dbUtils are taken from MRApplication before anything below reads settings or
        // queries the database.
        db= MRApplication.db;
        dbUtils= MRApplication.dbUtils;

        listView = findViewById(R.id.lvSalesOrderItemSummary);

        // Views are looked up before setDates and searchOrderItems, which write to btnDate and to
        // the print and share buttons.
        btnDate = findViewById(R.id.txtDateSelect);
        btnPrint = findViewById(R.id.fab_print_sales_order_item_summary_report);
        btnShare = findViewById(R.id.fab_email_sales_order_item_summary_report);

        ////////////// set Date and load sales data which are done on the date and then search /////////////
        selectDataMode = 0;
        // setDates must come first so that searchOrderItems, and setListView after it, use today's
        // date.
        setDates();
        searchOrderItems();

        btnDate.setOnClickListener(SalesOrderItemSummeryActivity.this);
        btnShare.setOnClickListener(SalesOrderItemSummeryActivity.this);
        btnPrint.setOnClickListener(SalesOrderItemSummeryActivity.this);

    }

    public void setListView() {
        btnPrint.setEnabled(false);
        btnShare.setEnabled(false);


        // Sums quantity and total plus VAT and CESS per ItemID for the company's orders on the
        // chosen date, joins item names and codes, and sorts by ItemName. The ID is aliased _id
        // because CursorAdapter needs that column. The adapter reads columns by position, so
        // columns 1, 3, 4 and 5 must stay ItemName, qty, Unit and amt.
        String qry = "Select ID _id,ItemName,ItemCode,qty,Unit,amt From ItemMaster it Join (Select ItemID,SUM(Qty) qty,SUM(total+VatAmt+CESSAmt) amt from SalesOrderDetails sd,SalesOrderMaster sm where sm.SalesID=sd.OrderID and date(sm.ODate)=? and sm.CompanyId=? group by ItemID) item on it.ID=item.ItemID Order By ItemName";
        // The old cursor is closed before it is replaced, so only one stays open.
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        cur = MRApplication.db.rawQuery(qry, new String[]{dateofOrder, String.valueOf(dbUtils.getCompanyId())});
        int cnt = cur.getCount();
        // The buttons follow the row count, so a date with no orders leaves print and share off.
        if (cnt > 0) {
            btnPrint.setEnabled(true);
            btnShare.setEnabled(true);

        } else {
            btnPrint.setEnabled(false);
            btnShare.setEnabled(false);

        }

        // A new adapter is built for each query, reading the fresh cursor.
        adapter = new SalesOrderItemSummaryAdapter(this, cur,
                0);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last cursor that setListView opened.
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
    }

}
