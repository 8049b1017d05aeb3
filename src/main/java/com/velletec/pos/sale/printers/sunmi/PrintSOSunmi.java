/*
 * Formats sales invoices, estimates, receipts, orders, returns, stock and production vouchers,
 * petty expenses and several reports as fixed-width plain text, and sends the text to a paired
 * Bluetooth device. onCreate reads the intent extras (TYPE, ID, ISESTIMATE and others) and the
 * print settings. A Print click passes the print-limit check and calls PrintMposData, which loads
 * the company header into crCompany and picks one builder by Type. Each builder clears the shared
 * forcheck buffer, queries the local SQLite tables through db and appends its text there.
 * PrintMposData then starts a thread that finds the device, opens an RFCOMM socket, streams
 * forcheck through sendData with an optional logo and QR bitmap, increments the stored print count
 * for counted types and closes the socket.
 */
package com.velletec.pos.sale.printers.sunmi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import java.io.InputStream;
import java.io.OutputStream;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import android.database.sqlite.SQLiteDatabase;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.List;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.ESCUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;
import java.io.File;

/**
 * Activity that both builds the text and drives the printer connection. It is also its own click
 * listener, so onClick tells the Print and Cancel buttons apart by comparing the clicked view with
 * the two stored button fields.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {
    /**
     * Row id of the voucher to print, from the ID extra (0 when the extra is absent). Builders
     * bind it as _id of a master table and as MID or VchID of its detail table, and print counts
     * and outstanding balances are looked up by Type together with this id.
     */
    private int ID;
    /**
     * Type chooses the builder in PrintMposData and is passed to the print-count and
     * outstanding-balance lookups; FROM is read from the intent in onCreate and stored here.
     */
    private String FROM,Type;

    /**
     * Set by findBT (adapter and device) and by openBT (socket and its two streams) on the print
     * thread, then used by sendData, beginListenForData and closeBT. closeBT closes the streams
     * and the socket but leaves these references assigned.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    /**
     * Reader thread started by beginListenForData; it keeps polling the input stream until
     * stopWorker is set or the thread is interrupted.
     */
    private Thread workerThread;
    /**
     * Bytes of the incoming line not yet ended by a newline, filled by the reader thread; the
     * array is 1024 bytes, created fresh for each connection.
     */
    byte[] readBuffer;
    /**
     * Next free index in readBuffer; it goes back to 0 at each newline byte and when a new
     * connection starts listening.
     */
    int readBufferPosition;
    /**
     * Written by closeBT on the print thread and read in the reader thread's loop condition, which
     * is why it is volatile: the reader must see the change without other synchronisation.
     */
    volatile boolean stopWorker;

    /**
     * Print is disabled while a job runs and enabled again when the print thread ends; Cancel
     * finishes the activity.
     */
    private View btnPrint,btnCancel;
    private EditText bname;
    /**
     * tvMessage shows builder and connection errors as exception text. tvPrintCount shows
     * "count/limit" for the types that have a print limit, and vw_PrintCount wraps it and is
     * hidden for the other types.
     */
    private TextView tvPrinter,tvPrintCount,tvMessage;
    private View vw_PrintCount;
    /**
     * Rule appended between sections. onCreate builds it with Utils.getSeperatorline from "-" and
     * 32, and the same rule is also used in the 42-column layouts.
     */
    private String seperator="";
    /**
     * From the ISESTIMATE extra. For SALES it selects the estimate builder, and in the receipt and
     * petty-expense slips it replaces the full company block with the single CompanyName2 line.
     */
    private boolean isEstimate;

    /**
     * Feature switches from Utils.getApplicationFeatures, read as ints. gstTax 1 prints GSTIN
     * labels and CGST/SGST/IGST splits, and gstTax 1000 selects the plain INVOICE layout. EXCS,
     * GSW, taxSeprate, SRR, BWR and the per-module flags read in the daily summary each turn one
     * part on when equal to 1.
     */
    private ApplicationPermissions permissions;

    /**
     * Shared output buffer. Each builder clears it and appends its finished text, and sendData
     * sends its contents plus one trailing newline. The builders write it on the UI thread before
     * the print thread starts, and the print thread only reads it.
     */
    StringBuilder forcheck=new StringBuilder();

    /**
     * Company header cursor, reopened on each PrintMposData call. Builders read it by column
     * position after moveToPosition(0), so an empty cursor makes the first header read throw
     * inside the builder's catch.
     */
    private Cursor crCompany=null;
    /**
     * currencyNOD is the number of decimals used in every money pattern such as "%.2f" (2 until
     * onCreate loads the setting). A printMaxLimit of 0 means no limit. topTear and bottomTear are
     * the numbers of line feeds sent before and after the text.
     */
    private int currencyNOD=2,printMaxLimit=0,topTear,bottomTear;
    /**
     * SAQRString holds the QR payload set by the two sales-invoice builders; sendData turns it
     * into a QR bitmap after the text. The INDEI fields keep their initial values in this class,
     * while the RT-prefixed ones are filled by creatSalesReturnData.
     */
    private String  SAQRString="",INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="",RTINDEIDetails="No",RTINDEIQREncryptedData="",RTINDEIIRNNumber="";

    /** Loads the company header, builds the document for the current Type and sends it to the Bluetooth printer. */
    private void PrintMposData() {

        // Closing the cursor from the previous click first keeps repeated Print clicks from
        // leaving older header cursors open.
        if (crCompany != null) crCompany.close();
        // Default header source: the CompanyMaster row whose CompanyId matches the current company
        // id.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});

        // With godown-address printing on, the plain header is swapped for a join in which each
        // godown field that is not null overrides the matching company field.
        if(dbUtils.isPrintGodownAddress()){
            crCompany.close();
            // Builders read crCompany by position, and this list puts DisplayName at 3, Address1–3
            // at 4–6, PinCode at 7, Phone at 8, mobile at 9, Email at 10, GSTIN at 12, Country at
            // 16, State at 18 and ExciseNo at 39, so inserting or removing a column shifts those
            // indices. The godown name is matched case-insensitively, and when no godown row
            // matches, the cursor is empty and every header read fails inside the builder.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }


        // built ends the job before any connection when a voucher builder returns false; counted
        // marks the types whose successful send increments the stored print count. Report, stock
        // and daily-summary builders are called without storing their result, so built stays true
        // for them.
        boolean built = true, counted = false;
        switch (Type) {
           // Receipts are counted whether or not they are estimates; the estimate flag only
           // changes the header inside creatReceiptData.
           case "RECEIPT":
                built = creatReceiptData();
                // The print count is updated only once the document went out to the printer, and
                // only for RECEIPT, non-estimate SALES, SALESRETURN and non-detail ORDER prints.
                // Reports and estimates leave it unchanged.
                counted = true;
                break;
            // Report types read their range, filter and party from intent extras rather than from
            // ID, and are never counted.
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "SALES":
                // SRR must be 0 for a SALES slip to be built; any other value shows the support
                // toast instead of building text.
                if(permissions.SRR==0) {
                    if (!isEstimate) {
                        // isUaeBtPrintFormat picks the layout where each item takes a name line, a
                        // Qty/Rate/Gross line and a Tax%/TaxAMT/Total line; otherwise the standard
                        // 42-column invoice with Qty/Tax/Rate/Disc/Amount is used.
                        if (!dbUtils.isUaeBtPrintFormat()) {
                            built = creatSalesData();
                        } else {
                            built = creatSalesDataUAEFormat();
                        }
                        // Both invoice layouts count toward the limit checked in onClick.
                        counted = true;
                    } else {
                        // Estimates are built without setting counted, so printing one never
                        // changes the stored count or the label.
                        built = creatEstimateSalesData();
                    }
                }else{
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",1);
                }
                break;
            // Sales report over a date range; like the other reports, its return value is not
            // stored in built.
            case "SALESREPORT":
                creatSalesReportData();
                break;
            // Sales returns are counted like invoices and use the same print-limit check.
            case "SALESRETURN":
                built = creatSalesReturnData();
                counted = true;
                break;
            case "ORDER":
                // With the order-details-only option, the order prints names and quantities only
                // and leaves the case before counted is set, so these prints are not counted.
                if(dbUtils.isPrintODetailsOnly()){
                    built = creatSalesOrderDetailsData();
                    break;
                }
                // Same layout switch as for SALES, applied to orders; both branches are counted.
                if(!dbUtils.isUaeBtPrintFormat()) {
                    built = creatSalesOrderData();
                }else{
                    built = creatSalesOrderDataUAEFormat();
                }
                counted = true;
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            // A single petty expense voucher is printed by id, yet it is not among the counted
            // types.
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            // Physical stock, stock transfer, stock request, production and item reports build
            // from their own tables and are not counted.
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            // LSREPORT and LSDETAILS both print ledger statements: the first a list over a date
            // range, the second one voucher from the DATA extra.
            case "LSREPORT":
                creatLSReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            // The daily summary takes its totals from the SUMMARYDATA extra instead of querying
            // them.
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
            // The type string contains a slash and is matched exactly as "GRN/GRV".
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            default:
                break;
        }

        // The steps run in this order, and the first exception ends the sequence and shows its
        // text. This block runs for every Type, including the default case and the SALES branch
        // that only shows a toast, but not after a voucher builder failed. It runs on a thread of
        // its own, as connect waits for the printer to answer; Print stays disabled until it ends.
        if (!built)
            return;
        // Copied into a final local so the lambda below can read it; counted itself is reassigned
        // inside the switch.
        final boolean count = counted;
        // Disabled on the UI thread before the job starts, so a second click cannot start another
        // thread that would use the same socket fields at the same time.
        btnPrint.setEnabled(false);
        new Thread(() -> {
        try {
            // The printer is looked up by the stored address-or-name setting. findBT, openBT and
            // closeBT catch and log their own exceptions, so a device that is not found or fails
            // to connect shows up later as an error from sendData.
            findBT(dbUtils.getPrinterAddress());
            openBT();
            // The count is incremented only when sendData reports success and the type is counted;
            // updatePrintCount posts both the increment and the label refresh to the UI thread.
            if (sendData() && count)
                updatePrintCount(false);
            // closeBT also sets stopWorker, which ends the reader thread that openBT started.
            closeBT();
        } catch (Exception e) {
            // Catches whatever the helpers do not handle themselves; the text is posted because
            // views may only be changed on the UI thread.
            runOnUiThread(() -> tvMessage.setText(e.toString()));
        }
        // Runs after both the success and the failure path, so Print always becomes usable again.
        runOnUiThread(() -> btnPrint.setEnabled(true));
        }).start();
    }

    /**
     * Daily activity summary from the SUMMARYDATA extra: company header, user, godown and date,
     * then a block per module whose permission flag is 1, each amount right-aligned in 12 columns
     * after a 20-column label. The amounts arrive precomputed in the extra; nothing is queried
     * here.
     */
    private boolean creatDailyActiveSummaryData() {

        String dataDate;
        // Character repeated to draw the underline placed above each block's total.
        char REPEATSTRING='_';

        int repeatcount = 12;
        // Built once with 12 characters and reused under the sales, receipt and payment rows, each
        // time after 20 spaces so it sits under the amount column.
        String repeatedString = Utils.getSeperatorline(REPEATSTRING + "", repeatcount);

        StringBuilder builder = new StringBuilder();
        // DATADATE is printed as given in the Date line; it is not parsed or reformatted.
        dataDate=getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData=(DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            // Without the extra nothing is appended, forcheck is still cleared below and true is
            // returned, so an empty text is sent.
            if(summaryData!=null) {
                builder.delete(0, builder.length());

                // crCompany must have a row; on an empty header cursor this read throws and the
                // catch shows the error.
                crCompany.moveToPosition(0);
                // Each header line goes through StringUtils.center at width 32; blank optional
                // fields are skipped rather than printed as empty lines.
                builder.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    builder.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    builder.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    builder.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    builder.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                }
                // Country (16) and State (18) are joined with a comma into one line, e.g. "X" and
                // "Y" give "X,Y"; when only one is set it is printed alone, and when both are
                // blank the line is left out.
                String loc = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    loc = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (loc.trim().length() > 0) {
                        loc = loc + "," + crCompany.getString(18).trim();
                    } else {
                        loc = crCompany.getString(18).trim();
                    }
                }
                if (loc.trim().length() > 0) {
                    builder.append(StringUtils.center(loc, 32) + "\n");
                }

                // Phone (8) and mobile (9) are combined the same way into one line.
                String mob = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    mob = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (mob.trim().length() > 0) {
                        mob = mob + "," + crCompany.getString(9).trim();
                    } else {
                        mob = crCompany.getString(9).trim();
                    }
                }
                if (mob.trim().length() > 0) {
                    builder.append(StringUtils.center(mob, 32) + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    builder.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    // gstTax 1 labels the company tax number GSTIN; any other value labels it TRN.
                    builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                }
                // The excise line needs both the EXCS feature and a non-blank column 39.
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        builder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                }
                builder.append("\n");
                // Title separated from the company block by one empty line and followed by the
                // rule.
                builder.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 32) + "\n");
                builder.append(seperator);
                builder.append("User : " + dbUtils.getUserName() + "\n");
                builder.append("Godown : " + dbUtils.getGodown() + "\n");
                builder.append("Date : " + dataDate + "\n");
                builder.append(seperator);
                // Each module block is printed only when its permission flag equals 1; the
                // EXPENSES block further down has no such check.
                if (permissions.sales == 1) {
                    builder.append("SALES\n");
                    // A 20-column left-aligned label and a 12-column right-aligned amount fill the
                    // 32-column line; e.g. 1234.5 with currencyNOD 2 becomes "1234.50" with five
                    // leading spaces.
                    builder.append(String.format("%-20s", "Credit Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Cash Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "UPI Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Card Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");
                    // Twenty spaces move the underline under the 12-wide amount column.
                    builder.append(String.format("%20s", ""));
                    builder.append(repeatedString);
                    // Total Sales AMT is salesTotAMT as supplied in the extra, not the sum of the
                    // four rows above it.
                    builder.append(String.format("%-20s", "Total Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
                }
                // The order block has a single amount and no underline or total.
                if (permissions.salesOrder == 1) {
                    builder.append("ORDER\n");
                    builder.append(String.format("%-20s", "Sales Order AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");
                }
                // Receipt block: cash, cheque and UPI amounts, an optional discount row, then the
                // underline and receipt total.
                if (permissions.receipt == 1) {
                    builder.append("RECEIPT\n");
                    builder.append(String.format("%-20s", "Cash Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Cheque Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "UPI Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");
                    // The discount row is included only when dbUtils.isAddDiscInReceipt() holds. The underline and
                    // the receipt total follow either way.
                    if (dbUtils.isAddDiscInReceipt()) {
                        builder.append(String.format("%-20s", "Total Disc AMT"));
                        builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                    }
                    builder.append(String.format("%20s", ""));
                    builder.append(repeatedString);
                    builder.append(String.format("%-20s", "Total Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");
                }
                // Payment block lists cash and cheque only, then the underline and payment total.
                if (permissions.payment == 1) {
                    builder.append("PAYMENT\n");
                    builder.append(String.format("%-20s", "Cash Payment AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Cheque Payment AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");

                    builder.append(String.format("%20s", ""));
                    builder.append(repeatedString);

                    builder.append(String.format("%-20s", "Total Payment AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");
                }
                // Sales returns show one amount without underline.
                if (permissions.salesReturn == 1) {
                    builder.append("SALES RETURN\n");
                    builder.append(String.format("%-20s", "Sales Return AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");
                }
                // EXPENSES has no permission check, so every summary ends with the petty expense
                // total.
                builder.append("EXPENSES\n");
                builder.append(String.format("%-20s", "Total Exp.AMT"));
                builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");


                builder.append(seperator);
            }
                // forcheck is cleared first, so repeated builds replace the earlier text.
                forcheck.delete(0, forcheck.length());
                // append copies the characters, so clearing builder afterwards leaves forcheck
                // intact.
                forcheck.append(builder);
            builder.delete(0,builder.length());
            return true;
        } catch (Exception e) {
            // The exception text is shown and false returned, but PrintMposData does not store
            // this result, so the print step still follows.
            tvMessage.setText(e.toString());
        }
        return false;
    }


    /**
     * Builds the printable text of a sales order (header, customer block, item lines and totals)
     * and stores it in forcheck.
     */
    private boolean creatEstimateSalesData(){
        // Estimate slip for a sales voucher: no company block, only CompanyName2 and the estimate
        // label, optional number, date and customer lines, item rows, S.Total, the Discount
        // ledger, a round-off and the total, all within 32 columns.
        StringBuilder st = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        // When the estimate keyword option is on, the keyword is removed from item names inside
        // the SQL before they reach the slip.
        boolean replaceitemname = dbUtils.isEstHideKeyWord();
        // Upper-cased with the root locale because the SQL replace runs on upper(ItemName);
        // matching is then case-insensitive in effect.
        String itemname = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        Cursor crsmaster, cruir, cradaledger, crtotaldetails;

        try {
            String itemcodename = "sd.ItemName";
            if(replaceitemname)
                itemcodename = "replace(upper(sd.ItemName),'"+itemname.replace("'", "''")+"','')";

            // Master row by id and company. Party is MailingName when that is not empty; positions
            // read below are 3 VoucherAmount, 5 Party, 6–8 address, 11 GSTIN and 14 EnteredName.
            crsmaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Detail rows with IncRate (18) and InTotalAmt (19) computed in SQL. IncRate is the
            // entered rate when CommonSettings marks rates as inclusive, otherwise the rate plus
            // IGST and CESS: 100 at IGST 5 and CESS 0 gives 105.00. The tiny constant added before
            // round lifts values stored just under a half so they round up.
            cruir = db.rawQuery("Select sd.ItemID,"+itemcodename+",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate 1 reads ledger lines from SalesLedgerDetails2; both tables are queried
            // with the same columns.
            String taxcalulation = "SalesLedgerDetails";
            if(permissions.taxSeprate == 1)
                taxcalulation = "SalesLedgerDetails2";

            // Only the Discount ledger with a nonzero amount is listed. Other ledger lines are not
            // printed, so their amounts end up inside the Round off line below.
            cradaledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxcalulation+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});
            // Sum of line totals with VAT, CESS and excise; printed as S.Total and used as the
            // base of the round-off.
            crtotaldetails = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            /*** Start - Header ***/
            if(crsmaster != null){
                // An id with no master row leaves forcheck empty while the method still returns
                // true.
                if(crsmaster.getCount()>0){

                    st.delete(0, st.length());
                    String headersp="", hdspc;

                    crCompany.moveToPosition(0);
                    // Both cursors are positioned on their single row before any column is read.
                    crsmaster.moveToPosition(0);

                    crsmaster.getString(13).trim();

                    // CompanyName2 is the only company line on estimates, printed only when not
                    // empty.
                    if(dbUtils.getCompanyName2().length()>0)
                        st.append(StringUtils.center(dbUtils.getCompanyName2(), 32)+"\n");

                    // The estimate label stands in the place the INVOICE title takes on a real
                    // sale.
                    st.append(StringUtils.center(dbUtils.getEstPrintLabel(), 32)+"\n");

                    st.append(seperator);

                    // headersp is set when the number or the date line is printed, so the rule
                    // after them appears only if at least one of them did.
                    if(dbUtils.isEstBillNo()){
                        String voucherNo = "NO." + crsmaster.getString(0)+"\n";
                        st.append(voucherNo);
                        headersp = "1";
                    }

                    if(dbUtils.isEstBillDate()){
                        String Date ="DATE "+crsmaster.getString(1);
                        // DATE left-aligned in 16 and TIME right-aligned in 16 share one 32-column
                        // line.
                        st.append(String.format("%-16s",Date));

                        Date ="TIME "+crsmaster.getString(2);
                        st.append(String.format("%16s",Date)+"\n");
                        headersp="1";
                    }

                    if(headersp.length()>0)
                        st.append(seperator);

                    /*** Customer details ***/
                    if(dbUtils.isEstPrintWithCustDetails()){
                        // The label is 11 characters, so it overflows its 10-column slot by one
                        // and the name starts at column 12.
                        st.append(String.format("%-10s","Customer : "));
                        String PartyName = crsmaster.getString(5);

                        //for cash sales the entered name replaces the party name
                        if(  ( crsmaster.getString(5).trim().equals("Cash")  && crsmaster.getString(14).trim().length()>0)  )
                            PartyName =crsmaster.getString(14).trim();

                        st.append(PartyName+"\n");

                        // Address lines are indented by 10 spaces to sit under the customer name;
                        // blank ones are skipped.
                        if(crsmaster.getString(6).trim().length()>0){
                            st.append(String.format("%-10s",""));
                            st.append(crsmaster.getString(6)+"\n");
                        }

                        if(crsmaster.getString(7).trim().length()>0){
                            st.append(String.format("%-10s",""));
                            st.append(crsmaster.getString(7)+"\n");
                        }

                        if(crsmaster.getString(8).trim().length()>0){
                            st.append(String.format("%-10s",""));
                            st.append(crsmaster.getString(8)+"\n");
                        }

                        // The party tax number is labelled GSTIN or TRN by the same gstTax rule as
                        // the company header.
                        if(crsmaster.getString(11).trim().length()>0){
                            hdspc = "TRN ";
                            if(permissions.gstTax == 1)
                                hdspc = "GSTIN ";

                            st.append(String.format("%-10s",hdspc ));
                            st.append(crsmaster.getString(11)+"\n");
                        }

                        st.append(seperator);
                    }
                    /*** Customer details ***/

                    String itemname2 = "ItemName";
                    // Column headings span several lines: the name alone, optional X-field labels,
                    // then Qty 7 + Unit 6 + Rate 14 + Disc 5 = 32, and Amount right-aligned on its
                    // own line.
                    st.append(String.format("%-32s", itemname2) + "\n");

                    if(dbUtils.isXFieldInPrint()){
                        String headres = dbUtils.getXField1Label();
                        st.append(String.format("%7s",headres));

                        headres = dbUtils.getXField2Label();
                        st.append(String.format("%7s",headres)+"\n");
                    }

                    String qty = "Qty";
                    st.append(String.format("%7s",qty));

                    String unit = "Unit";
                    st.append(String.format("%6s",unit));

                    String rate = "Rate";
                    st.append(String.format("%14s",rate));

                    String disc = "Disc";
                    st.append(String.format("%5s",disc)+"\n");

                    String amount = "Amount";
                    st.append(String.format("%32s",amount)+"\n");

                    st.append(seperator);

                    // Set when any row has a free quantity; those rows are listed again under
                    // "*Free Items" after the billed rows.
                    boolean freeitem = false;

                    /*** Item Details ***/
                    for (int i = 0; i < cruir.getCount(); i++) {
                        // Positions read per row: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18
                        // IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26–28
                        // XField, XQty, XCount.
                        cruir.moveToPosition(i);
                        if(cruir.getDouble(4) > 0)
                            freeitem = true;

                        // Rows with no billed quantity, such as pure free lines, are skipped here
                        // and appear only in the free list.
                        if(cruir.getDouble(3) <= 0)
                            continue;

                        // itemname held the keyword until now; the SQL has already used it, so it
                        // is reused for the row's name.
                        itemname = cruir.getString(1);
                        st.append(String.format("%-32s",itemname)+"\n");

                        // X values print only when the row has an X-field; a zero value leaves its
                        // 7-column slot out entirely, so a nonzero XCount then starts at the left.
                        if (dbUtils.isXFieldInPrint() && cruir.getString(26).trim().length() > 0) {
                            qty = "";

                            if (cruir.getDouble(27) > 0)
                                qty = String.format("%7s", cruir.getDouble(27));
                            st.append(qty);

                            qty = "";
                            if (cruir.getDouble(28) > 0)
                                qty = String.format("%7s", cruir.getDouble(28));

                            st.append(qty + "\n");
                        }

                        // Quantity decimals come from MUNOD, switched to ALTUNOD when the row's
                        // Unit equals the item's SecondUnit; the SQL defaults both to 3 when the
                        // item master lacks them.
                        int munod = cruir.getInt(22);

                        if (cruir.getString(5).trim().equals(cruir.getString(21)))
                            munod = cruir.getInt(23);

                        String qtytext = "%."+munod+"f";
                        qty = String.format(qtytext, cruir.getDouble(3));
                        st.append(String.format("%7s",qty));

                        // The unit fills a 6-column slot; longer unit names push the rest of the
                        // line right.
                        unit = cruir.getString(5);
                        st.append(String.format("%6s",unit));

                        rate = "%."+currencyNOD+"f";
                        // The Rate column prints IncRate, so estimates always show the
                        // tax-inclusive rate.
                        rate = String.format(rate,cruir.getDouble(18));
                        st.append(String.format("%14s",rate));

                        // Disc prints the disc percentage through MRApplication.decimal without a
                        // "%" sign.
                        disc = MRApplication.decimal.format((cruir.getDouble(10)));
                        st.append(String.format("%5s",disc)+"\n");

                        amount = "%."+currencyNOD+"f";
                        // Amount is InTotalAmt, line total plus VAT and CESS; excise is not part
                        // of this per-row value but is included in the S.Total sum.
                        amount = String.format(amount,cruir.getDouble(19));
                        st.append(String.format("%32s",amount)+"\n");
                    }
                    /*** Item Details ***/

                    /*** Free Item start ***/
                    if(freeitem){
                        // Second pass over the same cursor; only the free quantity is printed,
                        // with empty Unit, Rate and Disc slots keeping the columns aligned.
                        st.append("*Free Items\n");
                        for (int i=0;i<cruir.getCount();i++)	{
                            cruir.moveToPosition(i);
                            if(cruir.getDouble(4)> 0){
                                st.append(String.format("%-32s", cruir.getString(1)) + "\n");
                                int munod = cruir.getInt(22);
                                if (cruir.getString(5).trim().equals(cruir.getString(21)))
                                    munod = cruir.getInt(23);
                                st.append(String.format("%7s", String.format("%." + munod + "f", cruir.getDouble(4))));
                                st.append(String.format("%6s", ""));
                                st.append(String.format("%14s", ""));
                                st.append(String.format("%5s","")+"\n");
                            }
                        }
                    }
                    /*** Free Item end ***/

                    st.append(seperator);
                    cruir.close();

                    // The sum query returns one row even when there are no detail rows.
                    crtotaldetails.moveToPosition(0);

                    String staticfield = "S.Total" ;
                    st.append(String.format("%-10s",  staticfield));
                    st.append(String.format("%1s", ":" ));
                    // S.Total uses a 10-column label, a 1-column colon and a 21-column amount: 32
                    // in all.
                    st.append(String.format("%21s", String.format("%."+currencyNOD+"f",crtotaldetails.getDouble(0)))+"\n");

                    // totalct starts from the line sum and collects the discount amounts printed
                    // below.
                    double totalct = crtotaldetails.getDouble(0);
                    crtotaldetails.close();

                    // Each Discount amount is added to totalct so the round-off compares the
                    // voucher amount with what has been printed.
                    for(int i=0;i<cradaledger.getCount();i++){
                        cradaledger.moveToPosition(i);
                        st.append(String.format("%-10s", cradaledger.getString(0).trim()));
                        st.append(String.format("%1s", ":"));
                        st.append(String.format("%21s", String.format("%."+currencyNOD+"f",cradaledger.getDouble(2)))+"\n");
                        totalct = totalct + cradaledger.getDouble(2);
                    }

                    // Example: S.Total 105.40, Discount -5.00 and a voucher amount of 100.00 give
                    // 100.00 - 100.40 = -0.40, printed as Round off.
                    double totalroundoff = crsmaster.getDouble(3) -totalct;

                    // A zero difference omits the line; any nonzero difference prints it.
                    if(totalroundoff !=0){
                        staticfield = "Round off" ;
                        st.append(String.format("%-10s",  staticfield));
                        st.append(String.format("%1s", ":" ));
                        st.append(String.format("%21s", String.format("%."+currencyNOD+"f",totalroundoff))+"\n");
                    }

                    cradaledger.close();
                    crtotaldetails.close();

                    // Total uses a 10-column label and a 22-column amount with no colon, taken
                    // from the master VoucherAmount.
                    staticfield = "Total";
                    st.append(String.format("%-10s",  staticfield));


                    st.append(String.format("%22s", String.format("%."+currencyNOD+"f",crsmaster.getDouble(3)))+"\n");

                }
                crsmaster.close();
            }

            forcheck.append(st);
            st.delete(0, st.length());

            return true;
        } catch (Exception ex) {
            // The error is shown in tvMessage, and the false return stops PrintMposData before it
            // connects.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

    /**
     * GRN/GRV slip from GoodsReceiveNoteMaster and its details: company header, number, date and
     * time, party, item count, serial-numbered rows with quantity and unit, then optional
     * narration and print time. It returns false only when a query or read throws.
     */
    private boolean creatGRNGRVData() {
        StringBuilder slnToPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor cr, crItems;
        try {
            // Position 3 is the party, replaced by MailingName when that is not empty; position 4
            // is Narration.
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration " +
                            "from GoodsReceiveNoteMaster " +
                            " where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail positions used: 1 ItemName, 2 Qty, 4 Unit.
            crItems = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails " +
                                    " where MID=?",
                            new String[]{String.valueOf(ID)});

            // No matching master row leaves forcheck empty and still returns true.
            if (cr != null) {
                if (cr.getCount() > 0) {
                    slnToPrint.delete(0, slnToPrint.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    //Company Details
                    //--------------------Company Start-------------------------
                    slnToPrint.append(StringUtils.center(crCompany.getString(3), 32)
                            + "\n");
                    // Same header rules as the other builders: blank address lines skipped, each
                    // line through StringUtils.center at 32.
                    if (crCompany.getString(4).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(4), 32)
                                + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(5), 32)
                                + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(6), 32)
                                + "\n");
                    //Pin
                    if (crCompany.getString(7).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32)
                                + "\n");
                    // Country and State joined with a comma, then phone and mobile the same way,
                    // each only when not blank.
                    String addressData = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressData = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(18).trim();
                        else
                            addressData = crCompany.getString(18).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    addressData = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        addressData = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(9).trim();
                        else
                            addressData = crCompany.getString(9).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32)
                                + "\n");
                    //Tax number
                    if (crCompany.getString(12).trim().length() > 0)
                        slnToPrint.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 32)
                                + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("EXCISE NO: "
                                + crCompany.getString(39).trim(), 32)
                                + "\n");
                    //--------------------Company end-------------------------
                    //body of the bill
                    slnToPrint.append("\n");
                    // Title, rule, voucher number and a date/time line split 16/16.
                    slnToPrint.append(StringUtils.center("GRN/GRV", 32) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    slnToPrint.append("NO." + cr.getString(0) + "\n");
                    slnToPrint.append(String.format("%-16s", "DATE " + cr.getString(1)));
                    slnToPrint.append(String.format("%16s", "TIME " + cr.getString(2)) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    // Party follows an 11-character label, so no address lines are printed on this
                    // slip.
                    slnToPrint.append(String.format("%-10s", "Customer : "));
                    slnToPrint.append(cr.getString(3) + "\n");
                    slnToPrint.append(String.format("%-15s", "No Of Items : "));
                    // Count of detail rows, printed before the list so it covers both billed and
                    // zero-quantity rows.
                    slnToPrint.append(crItems.getCount() + "\n");
                    // Heading widths 4 + 18 + 5 + 5 = 32.
                    slnToPrint.append(String.format("%-4s", "Sln"));
                    slnToPrint.append(String.format("%-18s", "ItemName"));
                    slnToPrint.append(String.format("%5s", "Qty"));
                    slnToPrint.append(String.format("%5s", "Unit") + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    //Items
                    int n;
                    // One two-line entry per detail row in query order.
                    for (n = 0; n < crItems.getCount(); n++) {
                        crItems.moveToPosition(n);
                        // Serial numbers start at 1; the name takes the remaining 28 columns of
                        // the first line.
                        slnToPrint.append(String.format("%-4s", "" + (n + 1)));
                        slnToPrint.append(String.format("%-28s", crItems
                                .getString(1)) + "\n");
                        // Quantity and unit sit at the right end of the second line: 22 spaces, 5
                        // for quantity, 5 for unit; longer values push past 32 columns.
                        slnToPrint.append(String.format("%22s", ""));
                        slnToPrint.append(String.format("%5s", MRApplication.decimal.format(crItems
                                .getDouble(2))));
                        // The unit is trimmed so stored padding does not shift the column.
                        slnToPrint.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                    }
                    //Seperator
                    slnToPrint.append(seperator);
                    crItems.close();
                    //Narration
                    if (dbUtils.isNarrationInPrint() && cr.getString(4).trim().length() > 0) {
                        slnToPrint.append("\n");
                        slnToPrint
                                .append("Narration : "
                                        + cr.getString(4).trim());
                    }
                    // The printed-on stamp uses the current device time through
                    // MRApplication.dateFormat.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        slnToPrint.append("\n");
                        slnToPrint.append("Printed on "
                                + MRApplication.dateFormat
                                .format(Calendar.getInstance().getTime())
                                + "\n");
                    }
                }
                cr.close();
            }
            // The text is copied into forcheck even when no master row matched, in which case it
            // is empty.
            forcheck.append(slnToPrint);
            slnToPrint.delete(0, slnToPrint.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
    /**
     * Builds a single ledger-statement voucher from the DATA, SERVERID and LNAME intent extras.
     * forcheck is cleared first, so the text replaces whatever it held.
     */
    private boolean creatLSDetailsData() {
        // Ledger-statement voucher text built here is copied into forcheck at the end.
        StringBuilder slnToPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor crItems, crLedgers;
        try {
            // SERVERID selects detail rows by ServerMID (0 when missing), and DATA supplies the
            // voucher type, number, date, amounts and narration.
            int serverId = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData ledgerData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String lname = getIntent().getStringExtra("LNAME");
            // Item positions: 1 ItemName, 2 Qty, 3 Unit, 4 Rate, 5 RateUnit, 6 DiscPer, 7 Amount.
            crItems = db
                    .rawQuery(
                            "select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0) " +
                                    " from LedgerStatementItemDetails a " +
                                    "WHERE ServerMID=? ",
                            new String[]{String.valueOf(serverId)});
            // Ledger positions: 0 LedgerName, 1 CrAmount, 2 DrAmount.
            crLedgers = db
                    .rawQuery(
                            "select LedgerName,CrAmount,DrAmount " +
                                    " from LedgerStatementLedgerDetails a " +
                                    "WHERE ServerMID=? ",
                            new String[]{String.valueOf(serverId)});
            // With no DATA extra, nothing is built and true is still returned. forcheck is left
            // empty.
            if (ledgerData != null) {
                slnToPrint.delete(0, slnToPrint.length());
                // The company header is built even though no voucher master query runs here.
                crCompany.moveToPosition(0);
                //Company Details
                //--------------------Company Start-------------------------
                slnToPrint.append(StringUtils.center(crCompany.getString(3), 32)
                        + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(4), 32)
                            + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(5), 32)
                            + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(6), 32)
                            + "\n");
                //Pin
                if (crCompany.getString(7).trim().length() > 0)
                    slnToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32)
                            + "\n");
                String addressData = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    addressData = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0)
                    if (addressData.trim().length() > 0)
                        addressData = addressData + "," + crCompany.getString(18).trim();
                    else
                        addressData = crCompany.getString(18).trim();
                if (addressData.trim().length() > 0)
                    slnToPrint.append(StringUtils.center(addressData, 32)
                            + "\n");
                addressData = "";
                if (crCompany.getString(8).trim().length() > 0)
                    addressData = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0)
                    if (addressData.trim().length() > 0)
                        addressData = addressData + "," + crCompany.getString(9).trim();
                    else
                        addressData = crCompany.getString(9).trim();
                if (addressData.trim().length() > 0)
                    slnToPrint.append(StringUtils.center(addressData, 32)
                            + "\n");
                if (crCompany.getString(10).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32)
                            + "\n");
                //Tax number
                if (crCompany.getString(12).trim().length() > 0)
                    slnToPrint.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                            + crCompany.getString(12).trim(), 32)
                            + "\n");
                //EXCISE No
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    slnToPrint.append(StringUtils.center("EXCISE NO: "
                            + crCompany.getString(39).trim(), 32)
                            + "\n");
                //--------------------Company end-------------------------
                //body of the bill
                slnToPrint.append("\n");
                // The heading names the voucher's main type in parentheses, e.g. "LEDGER
                // STATEMENT(Sales)".
                slnToPrint.append("LEDGER STATEMENT(" + ledgerData.VchTypeMain + ")" + "\n");
                //Seperator
                slnToPrint.append(seperator);
                // Number and date come from the DATA extra as stored strings.
                slnToPrint.append(String.format("%-32s", "VCH.NO : " + ledgerData.VchNo) + "\n");
                slnToPrint.append(String.format("%-32s", "DATE : " + ledgerData.VchDate) + "\n");
                // A blank LNAME drops the customer line.
                if (lname.trim().length() > 0)
                    slnToPrint.append(String.format("%-32s", "Customer : " + lname) + "\n");
                //Seperator
                slnToPrint.append(seperator);
                // Receipt, Payment and Journal vouchers print a ledger table (12 + 10 + 10); every
                // other type prints item rows followed by ledger charges.
                if (ledgerData.VchTypeMain.equals("Receipt") || ledgerData.VchTypeMain.equals("Payment") ||
                        ledgerData.VchTypeMain.equals("Journal")) {
                    slnToPrint.append(String.format("%-12s", "Ledger"));
                    slnToPrint.append(String.format("%10s", "Dr"));
                    slnToPrint.append(String.format("%10s", "Cr") + "\n");
                } else {
                    // Item heading: name on its own line, then Qty 8 + RATE 10 + DIS% 4 + TOTAL 10
                    // = 32.
                    slnToPrint.append(String.format("%-32s", "ItemName") + "\n");
                    slnToPrint.append(String.format("%-8s", "Qty"));
                    slnToPrint.append(String.format("%10s", "RATE  "));
                    slnToPrint.append(String.format("%4s", "DIS%"));
                    slnToPrint.append(String.format("%10s", "TOTAL") + "\n");
                }
                //Seperator
                slnToPrint.append(seperator);
                if (ledgerData.VchTypeMain.equals("Receipt") || ledgerData.VchTypeMain.equals("Payment") ||
                        ledgerData.VchTypeMain.equals("Journal")) {
                    int k;
                    // Rows come in cursor order with no totals for this voucher kind.
                    for (k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);
                        // Dr takes DrAmount (2) and Cr takes CrAmount (1), each right-aligned to
                        // 10 with currencyNOD decimals.
                        slnToPrint.append(String.format("%-12s", crLedgers.getString(0).trim()));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crLedgers.getDouble(2))));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crLedgers.getDouble(1))) + "\n");
                    }
                    crLedgers.close();
                    slnToPrint.append(seperator);
                } else {
                    // Running sum of item amounts printed as S.Total.
                    double subTotal = 0;
                    //Items
                    int k;
                    for (k = 0; k < crItems.getCount(); k++) {
                        crItems.moveToPosition(k);
                        slnToPrint.append(String.format("%-32s", crItems.getString(1)) + "\n");
                        // The quantity is Java's default double text joined to the unit, e.g. 2.0
                        // and "KG" give "2.0KG", left-aligned in 8.
                        slnToPrint.append(String.format("%-8s", crItems.getDouble(2) + crItems.getString(3)));//Qty
                        // Rate with currencyNOD decimals followed directly by RateUnit, e.g.
                        // "12.50PCS", right-aligned in 10.
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crItems.getDouble(4)) + crItems.getString(5)));
                        // DiscPer is default double text in a 4-column slot, so 10.0 fills it and
                        // 12.5 overflows by one.
                        slnToPrint.append(String.format("%4s", crItems.getDouble(6)));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crItems.getDouble(7))) + "\n");
                        // Only the amount column feeds the subtotal; quantities and rates are not
                        // recomputed.
                        subTotal = subTotal + crItems.getDouble(7);
                    }
                    crItems.close();
                    //Seperator
                    slnToPrint.append(seperator);
                    // S.Total row: 10 + 2 + 20 = 32 columns.
                    slnToPrint.append(String.format("%-10s", "S.Total"));
                    slnToPrint.append(String.format("%2s", ":"));
                    slnToPrint.append(String.format("%20s", String.format(
                            "%." + currencyNOD + "f",
                            subTotal)) + "\n");
                    //Ledgers
                    for (k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);
                        slnToPrint.append(String.format("%-10s", crLedgers.getString(0)));
                        slnToPrint.append(String.format("%2s", ":"));
                        slnToPrint.append(String.format("%20s", String.format(
                                "%." + currencyNOD + "f",
                                crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }
                    // Total is the voucher's CrAmount when nonzero, otherwise its DrAmount, taken
                    // from DATA rather than summed.
                    slnToPrint.append(String.format("%-10s", "Total"));
                    slnToPrint.append(String.format("%2s", ":"));
                    slnToPrint.append(String.format("%20s", String.format(
                            "%." + currencyNOD + "f",
                            ledgerData.CrAmount == 0 ? ledgerData.DrAmount : ledgerData.CrAmount)) + "\n");
                    crLedgers.close();
                }
                //Narration
                if (ledgerData.Narration.trim().length() > 0) {
                    slnToPrint.append("\n");
                    slnToPrint
                            .append("Narration : "
                                    + ledgerData.Narration.trim() + "\n");
                }
            }
            // Without DATA the builder is empty, so forcheck stays empty.
            forcheck.append(slnToPrint);
            slnToPrint.delete(0, slnToPrint.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
    /**
     * Ledger statement report for a date range: company header, range and ledger name, one
     * two-line row per voucher with date, type, number, debit, credit and running balance, then
     * opening, current and closing totals passed in the intent.
     */
    private boolean creatLSReportData() {
        StringBuilder slnToPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor crFilter, crData;
        try {
            String filterName = getIntent().getStringExtra("FILTER");
            String lname = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            // Balances and totals arrive precomputed as doubles, 0 when missing.
            double openingBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double closingBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double totalCR = getIntent().getDoubleExtra("CRTOTAL", 0);
            double totalDR = getIntent().getDoubleExtra("DRTOTAL", 0);
            // A SELECT without FROM returns exactly one row holding the three bound values, so
            // this cursor always has one row and the report body is always built.
            crFilter = db.rawQuery("Select ?,?,?", new String[]{lname, fromDate, toDate});
            // VchNo or VchType must contain FILTER; the date(VchDate) bounds are inclusive at both
            // ends and rows come out in date order.
            crData = db
                    .rawQuery(
                            "SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance " +
                                    " FROM LedgerStatementMaster  " +
                                    "WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
                            new String[]{fromDate, toDate,
                                    dbUtils.getCompanyId(), "%"
                                    + filterName + "%", "%"
                                    + filterName + "%"});
            if (crFilter != null) {
                if (crFilter.getCount() > 0) {
                    slnToPrint.delete(0, slnToPrint.length());
                    crCompany.moveToPosition(0);
                    crFilter.moveToPosition(0);
                    //Company Details
                    //--------------------Company Start-------------------------
                    slnToPrint.append(StringUtils.center(crCompany.getString(3), 32)
                            + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(4), 32)
                                + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(5), 32)
                                + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(6), 32)
                                + "\n");
                    //Pin
                    if (crCompany.getString(7).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32)
                                + "\n");
                    String addressData = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressData = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(18).trim();
                        else
                            addressData = crCompany.getString(18).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    addressData = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        addressData = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(9).trim();
                        else
                            addressData = crCompany.getString(9).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32)
                                + "\n");
                    //Tax number
                    if (crCompany.getString(12).trim().length() > 0)
                        slnToPrint.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 32)
                                + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("EXCISE NO: "
                                + crCompany.getString(39).trim(), 32)
                                + "\n");
                    //--------------------Company end-------------------------
                    //body of the bill
                    slnToPrint.append("\n");
                    // Title, then the range and optional ledger name between rules.
                    slnToPrint.append(StringUtils.center("LEDGER STATEMENT", 32) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    slnToPrint.append(String.format("%-32s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    // A blank LNAME drops the LNAME line.
                    if (lname.trim().length() > 0)
                        slnToPrint.append(String.format("%-32s", "LNAME : " + lname) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    // Row heading has two lines: 10 + 10 + 12 for date, type and number, then 10 +
                    // 10 + 12 for Dr, Cr and closing balance.
                    slnToPrint.append(String.format("%-10s", "Vch.Date"));
                    slnToPrint.append(String.format("%-10s", "Vch.Type"));
                    slnToPrint.append(String.format("%-12s", "Vch.No") + "\n");
                    slnToPrint.append(String.format("%10s", "Dr"));
                    slnToPrint.append(String.format("%10s", "Cr"));
                    slnToPrint.append(String.format("%12s", "CL.Bal") + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    // One two-line entry per voucher in date order.
                    for (int n = 0; n < crData.getCount(); n++) {
                        crData.moveToPosition(n);
                        // Only the text before the first space is printed, which drops any time
                        // part of VchDate.
                        slnToPrint.append(String.format("%-10s", crData.getString(4).split(" ")[0]));
                        slnToPrint.append(String.format("%-10s", crData.getString(5)));
                        slnToPrint.append(String.format("%-12s", crData.getString(6)) + "\n");
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crData.getDouble(7))));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crData.getDouble(8))));
                        // Position 13 is the stored RunningBalance; no balance is computed here.
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                crData.getDouble(13))) + "\n");
                    }
                    //Seperator
                    slnToPrint.append(seperator);
                    // The summary heading uses an 8-column label and two 12-column amount slots.
                    slnToPrint.append(String.format("%-8s", "Total"));
                    slnToPrint.append(String.format("%12s", "Dr"));
                    slnToPrint.append(String.format("%12s", "Cr") + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    slnToPrint.append(String.format("%-8s", "O.Bal"));
                    // A negative opening balance goes in the Dr slot with its minus sign; zero or
                    // positive goes in the Cr slot. Example: -150 prints "-150.00" under Dr and a
                    // blank Cr slot.
                    if (openingBal < 0) {
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                openingBal)));
                        slnToPrint.append(String.format("%12s", "") + "\n");
                    } else {
                        slnToPrint.append(String.format("%12s", ""));
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                openingBal)) + "\n");
                    }
                    // Cur.Tot puts the DRTOTAL extra under Dr and the CRTOTAL extra under Cr.
                    slnToPrint.append(String.format("%-8s", "Cur.Tot"));
                    slnToPrint.append(String.format("%12s", String.format(
                            "%." + currencyNOD + "f",
                            totalDR)));
                    slnToPrint.append(String.format("%12s", String.format(
                            "%." + currencyNOD + "f",
                            totalCR)) + "\n");
                    slnToPrint.append(String.format("%-8s", "C.Bal"));
                    // The closing balance is placed by sign just like the opening one.
                    if (closingBal < 0) {
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                closingBal)));
                        slnToPrint.append(String.format("%12s", "") + "\n");
                    } else {
                        slnToPrint.append(String.format("%12s", ""));
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                closingBal)) + "\n");
                    }
                }
                crFilter.close();
            }
            // crData stays open after the report; only crFilter is closed in this method.
            forcheck.append(slnToPrint);
            slnToPrint.delete(0, slnToPrint.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Petty expense report for a date range and the current app user: company header, godown, mode
     * and range, then each voucher with date, number, particulars and total, and finally the
     * voucher count and amount sum.
     */
    private boolean creatPettyExpenseReportData() {

        StringBuilder printData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // FILTER is only printed as the MODE line; it does not change the query.
            String filterName = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);

            int iid = getIntent().getIntExtra("LID", 0);
            String partyName = getIntent().getStringExtra("LNAME");
            String SdateTime = getIntent().getStringExtra("FROMDATE");
            String EdateTime = getIntent().getStringExtra("TODATE");

            String whr = "";
            // With the GSW feature only the current godown's vouchers are listed; quotes in the
            // name are doubled and the comparison is case-insensitive.
            if (permissions.GSW == 1) {
                whr = whr + " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }

            // Each voucher's details are packed into a JSON array in SQL: quotes and backslashes
            // in Particulars are escaped, while Amount, MeterReading and FuelQty go in as raw
            // numbers. Vouchers without details get a null details column through the left join.
            String query = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details" +
                    " FROM PettyExpenseMaster pm LEFT JOIN (SELECT " +
                    " vchID,'['||group_Concat(jsonObj)||']' as details " +
                    " FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
                    " FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + whr + " ORDER BY _id desc";

            // Newest vouchers first by _id; columns used are 2 date, 3 number, 4 ExpenseAmount and
            // 6 details.
            Cursor dr = db.rawQuery(query, new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // SUM(1) counts the matching vouchers; both sums cover the same filters as the list.
            Cursor dsum = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + whr,
                    new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // Header, rows and totals are built only when at least one voucher matches.
            if (dr != null) {
                if (dr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    //Company
                    crCompany.moveToPosition(0);
                    printData.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printData.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    }

                    String cAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        cAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(18).trim();
                        } else {
                            cAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    cAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(9).trim();
                        } else {
                            cAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    printData.append("\n");

                    //Title
                    printData.append(StringUtils.center("PETTY EXPENSE REPORT", 32) + "\n");
                    printData.append(seperator);

                    // Godown, mode and range lines follow the title.
                    printData.append("Godown : " + dbUtils.getGodown() + "\n");
                    printData.append("MODE : " + filterName + "\n");
                    printData.append(String.format("%-32s", "DATE : " + SdateTime + " to " + EdateTime) + "\n");

                    //Heading
                    printData.append(seperator);

                    // Entry heading: DATE and VchNo 16/16, then Amount right-aligned on its own
                    // line.
                    printData.append(String.format("%-16s", "DATE"));
                    printData.append(String.format("%-16s", "VchNo") + "\n");
                    printData.append(String.format("%32s", "Amount") + "\n");
                    printData.append(seperator);

                    //Single Row
                    for (int i = 0; i < dr.getCount(); i++) {
                        dr.moveToPosition(i);
                        // Gson turns the details JSON into the list; a null column gives a null
                        // list, which the loop guard below skips.
                        List<PettyExpenseData.PettyExpenseDetails> prodData = new Gson().fromJson(dr.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType());

                        // Date and voucher number share the first line of each entry.
                        printData.append(String.format("%-16s", dr.getString(2).trim()));
                        printData.append(String.format("%-16s", dr.getString(3).trim()) + "\n");

                        for (int i1 = 0; prodData != null && i1 < prodData.size(); i1++) {
                            // Particulars left in 16 columns, amount right in 16.
                            printData.append(String.format("%-16s", prodData.get(i1).Particulars.trim()));
                            printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", prodData.get(i1).Amount)) + "\n");
                        }

                        printData.append(String.format("%32s", Utils.getSeperatorline("=", 10)));
                        // The voucher total is the master ExpenseAmount, not the sum of the lines.
                        printData.append(String.format("%32s", String.format("%." + currencyNOD + "f", dr.getDouble(4))) + "\n");

                        printData.append(seperator);

                    }

                    if (dsum != null) {
                        // The sum query yields one row, printed as the count and the amount total.
                        for (int i = 0; i < dsum.getCount(); i++) {
                            dsum.moveToPosition(i);
                            printData.append("Total Expense =" + dsum.getInt(1) + "\n");
                            printData.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", dsum.getDouble(0)) + "\n");
                        }
                        dsum.close();
                        printData.append(seperator);
                    }
                }
                dr.close();
            }

            // Rows and totals are copied into forcheck; an empty result leaves it empty.
            forcheck.append(printData);
            printData.delete(0, printData.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Sales order report for a date range and the current user: company header, filter lines, a
     * total row from a sum query and one three-line entry per order.
     */
    private boolean creatOrderReportData() {

        StringBuilder printData = new StringBuilder();
        // This report clears forcheck first, so it replaces any earlier output.
        forcheck.delete(0, forcheck.length());
        try {
            // FILTER is printed as the MODE line and tested in the switch below; it adds no
            // condition to the queries.
            String filterName = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);

            int iid = getIntent().getIntExtra("LID", 0);
            String partyName = getIntent().getStringExtra("LNAME");
            String SdateTime = getIntent().getStringExtra("FROMDATE");
            String EdateTime = getIntent().getStringExtra("TODATE");

            String whr = "";
            // XREQUEST 1 limits the report to one party: by PartyID when LID is positive, else by
            // the quoted Party name. The like patterns contain no text, so they only require
            // VoucherNo or Party to be non-null.
            if (xrequest == 1) {
                if (iid > 0) {
                    whr = " AND PartyID=" + iid + " ";
                } else {
                    whr = " AND Party='" + String.valueOf(partyName).replace("'", "''") + "' AND (VoucherNo like '%" + "%' OR Party like '%" + "%') ";
                }

            } else {
                whr = whr + " AND (VoucherNo like '%" + "%' OR Party like '%" + "%') ";
            }

            // With GSW only the current godown's orders are counted, compared case-insensitively.
            if (permissions.GSW == 1) {
                whr = whr + " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }

            // No extra condition for either mode; a missing filter fails here
            switch (filterName) {
                // Both known modes add nothing; every order in range is listed whatever the mode.
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }

            // Mode is an empty literal, so the mode text in each entry is blank.
            String query = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode" +
                    " FROM SalesOrderMaster" +
                    " WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + whr + " ORDER BY _id desc";

            // Newest orders first; columns used are 2 date, 3 number, 4 party, 5 amount and 7
            // mode.
            Cursor dr = db.rawQuery(query, new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            Cursor dsum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + whr + " ORDER BY _id desc",
                    new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + whr + " ORDER BY _id desc) GROUP BY Unit", new String[]{SdateTime, EdateTime, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();
            // Everything below needs at least one matching order; otherwise forcheck stays empty.
            if (dr != null) {
                if (dr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    //Company
                    crCompany.moveToPosition(0);
                    printData.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printData.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    }

                    String cAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        cAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(18).trim();
                        } else {
                            cAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    cAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (cAddress.trim().length() > 0) {
                            cAddress = cAddress + "," + crCompany.getString(9).trim();
                        } else {
                            cAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (cAddress.trim().length() > 0) {
                        printData.append(StringUtils.center(cAddress, 32) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        printData.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    printData.append("\n");

                    //Title
                    printData.append(StringUtils.center("ORDER REPORT", 32) + "\n");

                    printData.append(seperator);

                    //Header
                    printData.append("Godown : " + dbUtils.getGodown() + "\n");
                    // A null FILTER would already have failed in the switch above, so this line
                    // always has text.
                    printData.append("MODE : " + filterName + "\n");
                    printData.append(String.format("%-32s", "DATE : " + SdateTime + " to " + EdateTime) + "\n");
                    // A blank LNAME drops the party line.
                    if (partyName.trim().length() > 0) {
                        printData.append(String.format("%-32s", "LNAME : " + partyName) + "\n");
                    }

                    //Heading
                    printData.append(String.format("%-7s", "Part."));
                    printData.append(String.format("%10s", "Count"));
                    printData.append(String.format("%15s", "Amount") + "\n");


                    // The aggregate query yields one row; its count is read as text and its amount
                    // formatted.
                    dsum.moveToPosition(0);
                    //Row1-col
                    printData.append(String.format("%-7s", "Total"));
                    printData.append(String.format("%10s", dsum.getString(1)));
                    printData.append(String.format("%15s", String.format("%." + currencyNOD + "f", dsum.getDouble(0))) + "\n");

                    dsum.moveToPosition(1);
                    printData.append(seperator);

                    // With XREQUEST 1 the party is already known, so each entry's first line shows
                    // only the mode; otherwise party in 24 and mode in 8.
                    if (xrequest == 1) {
                        printData.append(String.format("%-32s", "Mode") + "\n");
                    } else {
                        printData.append(String.format("%-24s", "Party"));
                        printData.append(String.format("%8s", "Mode") + "\n");
                    }

                    printData.append(String.format("%-12s", "DATE"));
                    printData.append(String.format("%-20s", "VchNo") + "\n");
                    printData.append(String.format("%32s", "Amount") + "\n");
                    printData.append(seperator);

                    //Single Row
                    for (int i = 0; i < dr.getCount(); i++) {
                        dr.moveToPosition(i);

                        if (xrequest == 1) {
                            printData.append(String.format("%-32s", dr.getString(7).trim()) + "\n");
                        } else {
                            printData.append(String.format("%-24s", dr.getString(4).trim()));
                            printData.append(String.format("%8s", dr.getString(7).trim()) + "\n");
                        }

                        // Date left in 12 and voucher number in 20, then the amount alone
                        // right-aligned in 32.
                        printData.append(String.format("%-12s", dr.getString(2).trim()));
                        printData.append(String.format("%-20s", dr.getString(3).trim()) + "\n");
                        printData.append(String.format("%32s", String.format("%." + currencyNOD + "f", dr.getDouble(5))) + "\n");

                    }

                    printData.append(seperator);
                }
                dr.close();
            }
            // The sum cursor is closed whether or not the list had rows.
            dsum.close();

            forcheck.append(printData);
            printData.delete(0, printData.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Single petty expense voucher: full company block, or only CompanyName2 for estimates, then
     * number, date and time, each particular with fuel quantity, meter reading and amount, and the
     * voucher total.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder printData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Looked up by _id alone, without a company check.
            String query = "SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?";
            Cursor dr = db.rawQuery(query, new String[]{String.valueOf(ID)});

            // Detail positions: 0 Particulars, 1 Amount, 2 MeterReading, 3 FuelQty.
            Cursor drDetails = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            // Everything is built only when the voucher exists; otherwise forcheck stays empty and
            // true is returned.
            if (dr != null) {
                if (dr.getCount() > 0) {
                    printData.delete(0, printData.length());

                    //Company
                    crCompany.moveToPosition(0);

                    dr.moveToPosition(0);

                    // Estimates print only CompanyName2 in place of the company block and skip the
                    // empty line after it.
                    if (!isEstimate) {
                        printData.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            printData.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                        }

                        String cAddress = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            cAddress = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (cAddress.trim().length() > 0) {
                                cAddress = cAddress + "," + crCompany.getString(18).trim();
                            } else {
                                cAddress = crCompany.getString(18).trim();
                            }
                        }
                        if (cAddress.trim().length() > 0) {
                            printData.append(StringUtils.center(cAddress, 32) + "\n");
                        }
                        cAddress = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            cAddress = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (cAddress.trim().length() > 0) {
                                cAddress = cAddress + "," + crCompany.getString(9).trim();
                            } else {
                                cAddress = crCompany.getString(9).trim();
                            }
                        }
                        if (cAddress.trim().length() > 0) {
                            printData.append(StringUtils.center(cAddress, 32) + "\n");
                        }
                        if (crCompany.getString(10).trim().length() > 0) {
                            printData.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                        }

                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }

                        printData.append("\n");
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            printData.append(StringUtils.center(dbUtils.getCompanyName2(), 32) + "\n");
                        }
                    }

                    //Title
                    printData.append(StringUtils.center("PETTY EXPENSE", 32) + "\n");
                    printData.append(seperator);
                    //Header
                    printData.append("NO." + dr.getString(0) + "\n");
                    // Date and time split 16/16 on one line.
                    printData.append(String.format("%-16s", "DATE " + dr.getString(1)));
                    printData.append(String.format("%16s", "TIME " + dr.getString(2)) + "\n");
                    printData.append(seperator);
                    // Heading: Particulars alone, then F.Qty 10 + Mtr.Read 10 + Amount 12 = 32.
                    printData.append(String.format("%-32s", "Particulars") + "\n");
                    printData.append(String.format("%10s", "F.Qty "));
                    printData.append(String.format("%10s", "Mtr.Read"));
                    printData.append(String.format("%12s", "Amount ") + "\n");

                    printData.append(seperator);

                    if (drDetails != null) {
                        for (int j = 0; j < drDetails.getCount(); j++) {
                            drDetails.moveToPosition(j);

                            // The particular takes its own line, left-aligned in 32.
                            printData.append(String.format("%-32s", drDetails.getString(0)) + "\n");
                            // Fuel quantity and meter reading print as default double text, e.g.
                            // 12.5 and 10450.0; only the amount uses currencyNOD decimals.
                            printData.append(String.format("%10s", drDetails.getDouble(3)));
                            printData.append(String.format("%10s", drDetails.getDouble(2)));
                            printData.append(String.format("%12s", String.format("%." + currencyNOD + "f", drDetails.getDouble(1))) + "\n");
                        }
                        drDetails.close();

                        printData.append(seperator);
                    }

                    //Total
                    printData.append(String.format("%-12s", "Amount"));
                    // The total is the master ExpenseAmount, not the sum of the lines above.
                    printData.append(String.format("%20s", String.format("%." + currencyNOD + "f", dr.getDouble(3))) + "\n");

                    // Printed-on stamp follows an empty line when the setting is on.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        //footer
                        printData.append("\n");
                        printData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                dr.close();
            }

            forcheck.append(printData);
            printData.delete(0, printData.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Physical stock count slip: company header, number, date and time, godown, item count and
     * serial-numbered rows of counted quantity and unit, then optional narration and print time.
     */
    private boolean creatPhysicalStockData() {
        StringBuilder sb = new StringBuilder("");
        boolean result;
        forcheck.delete(0,forcheck.length());
        try {
            // Master positions: 0 VoucherNo, 1 date, 2 time, 3 fromGodown, 4 Narration.
            Cursor crPhysicalStockMaster = db.rawQuery("Select " +
                    "VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "fromGodown," +
                    "Narration " +
                    " from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Detail positions used: 1 ItemName, 2 Qty, 4 Unit.
            Cursor crPhysicalStockDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});

            // An id with no master row leaves forcheck empty and result true.
            if (crPhysicalStockMaster != null) {
                if (crPhysicalStockMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crPhysicalStockMaster.moveToPosition(0);

                    //region Header
                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    // Header lines follow the shared rules: blank fields skipped, each line
                    // through StringUtils.center at 32.
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");

                    // Country (16) and State (18) joined with a comma on one line.
                    String contact_details = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        contact_details = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (contact_details.trim().length() > 0)
                            contact_details += "," + crCompany.getString(18).trim();
                        else
                            contact_details = crCompany.getString(18).trim();
                    }

                    if (contact_details.trim().length() > 0)
                        sb.append(StringUtils.center(contact_details, 32) + "\n");

                    // Phone (8) and mobile (9) joined with a comma on one line.
                    String emailWeb = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        emailWeb = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (emailWeb.trim().length() > 0)
                            emailWeb += "," + crCompany.getString(9).trim();
                        else
                            emailWeb = crCompany.getString(9).trim();
                    }
                    if (emailWeb.trim().length() > 0)
                        sb.append(StringUtils.center(emailWeb, 32) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        sb.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(), 32)  + "\n");

                    //endregion

                    //region Common Header
                    sb.append("\n");
                    // Title, rule, number and a 16/16 date-time line.
                    sb.append(StringUtils.center("PHYSICAL STOCK", 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crPhysicalStockMaster.getString(0) + "\n");
                    sb.append(String.format("%-16s", "DATE " + crPhysicalStockMaster.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crPhysicalStockMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    // The godown printed is the voucher's fromGodown.
                    sb.append(String.format("%-" + "10s", "Godwon : "));
                    sb.append(crPhysicalStockMaster.getString(3) + "\n");
                    sb.append(String.format("%-" + "15s", "No Of Items : "));
                    // Number of detail rows, printed before the list.
                    sb.append(crPhysicalStockDetails.getCount() + "\n");
                    //endregion

                    //region Details Header
                    sb.append(String.format("%-" + "4s", "Sln"));
                    // Heading widths 4 + 18 + 5 + 5 = 32.
                    sb.append(String.format("%-18s", "ItemName"));
                    sb.append(String.format("%5s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");
                    sb.append(seperator);
                    //endregion

                    //region Details
                    for (int i = 0; i < crPhysicalStockDetails.getCount(); i++) {
                        crPhysicalStockDetails.moveToPosition(i);

                        // Serial number from 1 in 4 columns, then the name in 28.
                        sb.append(String.format("%-" + "4s", "" + (i + 1)));
                        sb.append(String.format("%-28s", crPhysicalStockDetails.getString(1)) + "\n");
                        // Second line per item: 22 spaces, quantity in 5, unit in 5.
                        sb.append(String.format("%22s", ""));
                        sb.append(String.format("%5s", MRApplication.decimal.format(crPhysicalStockDetails.getDouble(2))));
                        sb.append(String.format("%5s", crPhysicalStockDetails.getString(4).trim() )+"\n");
                    }

                    sb.append(seperator);

                    crPhysicalStockDetails.close();
                    //endregion

                    //region Footer

                        if (dbUtils.isNarrationInPrint() && crPhysicalStockMaster.getString(4).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + crPhysicalStockMaster.getString(4).trim());
                        }

                        // Narration and print time are independent; either, both or neither may
                        // appear.
                        if (dbUtils.isPrintDateInBtPrinter()) {
                            sb.append("\n");
                            sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                        }

                    //endregion

                }
                crPhysicalStockMaster.close();
            }
            result = true;
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Production voucher: company header, number, date and time, godown, produced item, BOM and
     * produced quantity, then components and by-products/scraps as two lists, and the additional,
     * effective, total and per-unit cost lines.
     */
    private boolean creatProductionData() {
        StringBuilder sb = new StringBuilder("");
        forcheck.delete(0, forcheck.length());
        boolean result;
        try {
            // Positions used below: 3 Godown, 5 PRDItemName, 8 PRDQty, 9 PRDUnit, 10 BOMName,
            // 13–15 the item's three units, 16–18 their decimal counts, 19 EffectiveCost, 20
            // AdditionalCost, 21 TotalProductionCost, 22 Narration.
            Cursor crProductionMaster = db.rawQuery("Select " +
                    "VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "Godown," +
                    "PRDItemID," +
                    "PRDItemName," +
                    "EPRDQty," +
                    "SelectedUnit," +
                    "PRDQty," +
                    "PRDUnit," +
                    "BOMName," +
                    "BatchName," +
                    "ExpiryDate," +
                    "FirstUnit," +
                    "SecondUnit," +
                    "ThirdUnit," +
                    "MUNOD," +
                    "ALTUNOD," +
                    "TUNOD," +
                    "EffectiveCost," +
                    "AdditionalCost," +
                    "TotalProductionCost," +
                    "Narration" +
                    " from ProductionMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Rows whose BOMItemType is exactly "Component".
            Cursor crProductionComponentsDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate," +
                    "BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD," +
                    "ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=?" +
                    " and BOMItemType='Component'", new String[]{String.valueOf(ID)});

            // Every other non-null type is printed as by-products and scraps; a row with a null
            // type matches neither query.
            Cursor crProductionScrapsDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate," +
                    "BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD," +
                    "ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=?" +
                    " and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});

            // Everything below needs the voucher row; otherwise forcheck stays empty and result is
            // true.
            if (crProductionMaster != null) {
                if (crProductionMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crProductionMaster.moveToPosition(0);

                    crCompany.moveToPosition(0);

                    //region Header
                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");

                    String contact_details = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        contact_details = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (contact_details.trim().length() > 0)
                            contact_details += "," + crCompany.getString(18).trim();
                        else
                            contact_details = crCompany.getString(18).trim();
                    }

                    if (contact_details.trim().length() > 0)
                        sb.append(StringUtils.center(contact_details, 32) + "\n");

                    String emailWeb = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        emailWeb = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (emailWeb.trim().length() > 0)
                            emailWeb += "," + crCompany.getString(9).trim();
                        else
                            emailWeb = crCompany.getString(9).trim();
                    }
                    if (emailWeb.trim().length() > 0)
                        sb.append(StringUtils.center(emailWeb, 32) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                    }

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        sb.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(), 32)  + "\n");

                    //endregion

                    //region Common Header
                    sb.append("\n");
                    // Title, rule and number, with date and time on separate full lines rather
                    // than sharing one.
                    sb.append(StringUtils.center("PRODUCTION", 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crProductionMaster.getString(0) + "\n");
                    sb.append(String.format("%-" + "32s", "DATE " + crProductionMaster.getString(1)) + "\n");
                    sb.append(String.format("%" + "32s", "TIME " + crProductionMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    // Godown, produced item and BOM follow 10-column labels; longer labels simply
                    // run over.
                    sb.append(String.format("%-" + "10s", "Godown : "));
                    sb.append(crProductionMaster.getString(3) + "\n");
                    sb.append(String.format("%-" + "10s", "Item Name : "));
                    sb.append(crProductionMaster.getString(5) + "\n");
                    sb.append(String.format("%-" + "10s", "BOM : "));
                    sb.append(crProductionMaster.getString(10) + "\n");
                    // For the next line: PRDUnit equal to SecondUnit with ALTUNOD 2 prints 12.5 as
                    // 12.50, and a unit matching neither FirstUnit nor SecondUnit uses TUNOD.
                    sb.append(String.format("%-" + "10s", "PRD QTY : "));
                    // decimal places follow the unit (first, second or third) the quantity is kept in
                    sb.append(String.format("%." + ((crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(13))) ? crProductionMaster.getInt(16) : ((crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(14))) ? crProductionMaster.getInt(17) : crProductionMaster.getInt(18))) + "f", crProductionMaster.getDouble(8)) + "\n");

                    sb.append(seperator);
                    //endregion

                    //region Details Header
                    sb.append(String.format("%-"+"10s","Item Name") + "\n");
                    // Heading widths 6 + 7 + 7 + 12 = 32 under the name line.
                    sb.append(String.format("%-6s","%Cost"));
                    sb.append(String.format("%7s","Qty"));
                    sb.append(String.format("%7s","Rate"));
                    sb.append(String.format("%12s","Total")+"\n");
                    sb.append(seperator);
                    //endregion

                 //region Details - Components
                    sb.append("Components\n");
                    sb.append(seperator);
                    // One two-line entry per component, name on the first line.
                    for (int i = 0; i < crProductionComponentsDetails.getCount(); i++) {
                        crProductionComponentsDetails.moveToPosition(i);

                        sb.append(String.format("%-32s", crProductionComponentsDetails.getString(0)) + "\n");

                        // Components leave the %Cost slot blank.
                        sb.append(String.format("%-6s",""));
                        // Quantity decimals follow the same first/second/third unit rule as PRD
                        // QTY, using units 6–8 and decimals 9–11 of the row.
                        sb.append(String.format("%7s",String.format("%."+((crProductionComponentsDetails.getString(2).trim().equals(crProductionComponentsDetails.getString(6))) ? crProductionComponentsDetails.getInt(9) : ((crProductionComponentsDetails.getString(2).trim().equals(crProductionComponentsDetails.getString(7))) ? crProductionComponentsDetails.getInt(10) : crProductionComponentsDetails.getInt(11)))+"f", crProductionComponentsDetails.getDouble(1))));
                        // BOMItemRate in 7 and TotalAMT in 12, both with currencyNOD decimals.
                        sb.append(String.format("%7s",String.format("%."+currencyNOD+"f", crProductionComponentsDetails.getDouble(3))));
                        sb.append(String.format("%12s",String.format("%."+currencyNOD+"f", crProductionComponentsDetails.getDouble(5)))+"\n");
                    }
                    sb.append(seperator);
                    //endregion

                    //region Details - By-products and scraps
                    sb.append("By_Products/Scraps\n");
                    sb.append(seperator);
                    // By-products and scraps use the same two-line layout.
                    for (int i = 0; i < crProductionScrapsDetails.getCount(); i++) {
                        crProductionScrapsDetails.moveToPosition(i);

                        sb.append(String.format("%-32s", crProductionScrapsDetails.getString(0)) + "\n");

                        // For by-products the %Cost slot holds UnitRate (12), formatted by
                        // MRApplication.decimal.
                        sb.append(String.format("%-6s", MRApplication.decimal.format(crProductionScrapsDetails.getDouble(12))));
                        sb.append(String.format("%7s",String.format("%."+((crProductionScrapsDetails.getString(2).trim().equals(crProductionScrapsDetails.getString(6))) ? crProductionScrapsDetails.getInt(9) : ((crProductionScrapsDetails.getString(2).trim().equals(crProductionScrapsDetails.getString(7))) ? crProductionScrapsDetails.getInt(10) : crProductionScrapsDetails.getInt(11)))+"f", crProductionScrapsDetails.getDouble(1))));
                        sb.append(String.format("%7s",String.format("%."+currencyNOD+"f", crProductionScrapsDetails.getDouble(3))));
                        sb.append(String.format("%12s",String.format("%."+currencyNOD+"f", crProductionScrapsDetails.getDouble(5)))+"\n");
                    }
                    sb.append(seperator);
                    //endregion

                    //region Details - Footer
                    sb.append(String.format("%-10s", "Add.Cost"));
                    // Footer lines use a 10-column label and 22-column amount, in the order
                    // AdditionalCost, EffectiveCost, TotalProductionCost.
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crProductionMaster.getDouble(20)))+"\n");

                    sb.append(String.format("%-10s", "Eff.Cost"));
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crProductionMaster.getDouble(19)))+"\n\n");

                    sb.append(String.format("%-10s", "Total.Cost"));
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crProductionMaster.getDouble(21)))+"\n");

                    // Example for the rate line: a total cost of 250 over PRDQty 10 in "KG" prints
                    // "25.00/KG".
                    sb.append(String.format("%-10s", "Rate.Item"));
                    // TotalProductionCost is divided by PRDQty and passed through dbUtils.roundValue. The
                    // result is formatted to currencyNOD places and followed by "/" and the
                    // trimmed PRDUnit, all right-aligned in 22 columns.
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", dbUtils.roundValue(crProductionMaster.getDouble(21)/crProductionMaster.getDouble(8),currencyNOD))+"/"+crProductionMaster.getString(9).trim())+"\n");

                    sb.append(seperator);
                    crProductionComponentsDetails.close();
                    crProductionScrapsDetails.close();
                    //endregion


                    //region Footer

                    if (dbUtils.isNarrationInPrint() && crProductionMaster.getString(22).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crProductionMaster.getString(22).trim() + "\n");
                    }

                    // Print time after an empty line when the setting is on.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                    //endregion

                }
                crProductionMaster.close();
            }
            result = true;
            // forcheck was cleared at the start, so this replaces any earlier text.
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Receipt slip for one ReceiptMaster row: header, customer block, mode with cheque details,
     * amount with optional discount, optional bill references and outstanding balances, narration,
     * signature block and print time.
     */
    private boolean creatReceiptData(){
        StringBuilder sb=new StringBuilder();
        String qry="";
        forcheck.delete(0, forcheck.length());
        String companyadd1="",companyadd2="";
        // Tax-number label used whenever gstTax is not 1.
        String trn="TRN ";

        try {

            // Positions used: 3 VoucherAmount, 4 PartyID, 5 party, 6–8 address, 11 GSTIN, 13 mode
            // text, 15 chqdate, 16 chqno, 17 Bankname, 18 Brname, 19 Narration, 20 Discount, 21
            // ReceivedAmt. The mode text is "Cash" for cash receipts and the Account value for any
            // other RMode.
            qry=" Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) " +
                    "as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName=\'\' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,\'\') as Address,ifnull(Address2,\'\') as Address2,ifnull(Address3,\'\') as Address3,Email,Mob,GSTIN,State," +
                    "Case When RMode=\'Cash\' then \'Cash\' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster WHERE _id =? and CompanyId=?";
            // The receipt is matched by its _id and by dbUtils.getCompanyId() as CompanyId, so a row from
            // another company is never printed.
            Cursor cr=db.rawQuery(qry, new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // An unknown id leaves forcheck empty while true is still returned.
            if(cr != null){
                if(cr.getCount() >0){
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    // Estimates swap the whole company header for the single dbUtils.getCompanyName2() line,
                    // printed only when that line is not empty.
                    if(!isEstimate) {
                        //company
                        sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");

                        if(crCompany.getString(4).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                        if(crCompany.getString(5).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                        if(crCompany.getString(6).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                        if(crCompany.getString(7).trim().length()>0)
                            sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");

                        // Both joined lines are reset before use: companyadd1 for country and
                        // state, companyadd2 for phone and mobile.
                        companyadd1="";
                        companyadd2="";

                        if(crCompany.getString(16).trim().length()>0)
                            companyadd1=crCompany.getString(16).trim();
                        if(crCompany.getString(18).trim().length()>0){
                            if(companyadd1.trim().length()>0){
                                companyadd1=companyadd1 + "," + crCompany.getString(18).trim();
                            }else{
                                companyadd1=crCompany.getString(18).trim();
                            }
                        }
                        if(companyadd1.trim().length()>0)
                            sb.append(StringUtils.center(companyadd1, 32) + "\n");

                        if(crCompany.getString(8).trim().length()>0)
                            companyadd2=crCompany.getString(8).trim();
                        if(crCompany.getString(9).trim().length()>0){
                            if(companyadd2.trim().length()>0){
                                companyadd2=companyadd2 + "," + crCompany.getString(9).trim();
                            }else{
                                companyadd2=crCompany.getString(9).trim();
                            }
                        }
                        if(companyadd2.trim().length()>0)
                            sb.append(StringUtils.center(companyadd2, 32) + "\n");

                        if(crCompany.getString(10).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");

                        if(crCompany.getString(12).trim().length()>0)
                            sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":trn) + crCompany.getString(12).trim(), 32)+"\n");

                        if(permissions.EXCS==1){
                            if(crCompany.getString(39).trim().length()>0)
                                sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                        }
                        sb.append("\n");
                    }else{

                        if (dbUtils.getCompanyName2().length() > 0) sb.append(StringUtils.center(dbUtils.getCompanyName2(), 32) + "\n");

                    }
                    // Title after either header form, then the rule.
                    sb.append(StringUtils.center("RECEIPT",32)+"\n");
                    sb.append(seperator);

                    //Receipt No
                    sb.append("NO." + cr.getString(0) + "\n");
                    // Date and time split 16/16.
                    sb.append(String.format("%-16s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%16s", "TIME " + cr.getString(2)) + "\n");
                    sb.append(seperator);


                    //Party
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(5) + "\n");

                    //Address
                    if (cr.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(8) + "\n");
                    }

                    //TRN
                    if(cr.getString(11).trim().length()>0){
                        // The party tax number gets the same GSTIN/TRN label as the company
                        // header.
                        sb.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":trn)));
                        sb.append(cr.getString(11)+"\n");
                    }
                    sb.append(seperator);



                    //payment mode
                    sb.append("Received By : " + cr.getString(13) + "\n");
                    // The line above prints the mode text from position 13. Cheque lines are added
                    // unless that text, trimmed, is exactly "Cash" or "UPI".
                    if (!(cr.getString(13).trim().equals("Cash") || cr.getString(13).trim().equals("UPI"))) {
                        //cheque details
                        sb.append(" Cheque No     : " + cr.getString(16) + "\n");
                        sb.append(" Cheque Date   : " + cr.getString(15) + "\n");
                        sb.append(" Bank Name     : " + cr.getString(17) + "\n");
                        sb.append(" Branch Name   : " + cr.getString(18) + "\n");

                    }
                    sb.append(seperator);

                    //amount

                    sb.append(String.format("%-8s", "Amount"));
                    // Amount: 8-column label plus 24-column value = 32.
                    sb.append(String.format("%24s",String.format("%."+currencyNOD+"f",cr.getDouble(3)))+"\n");

                    // Discount and collected amount print only with the setting and a nonzero
                    // discount. The discount is shown negated, e.g. 10 prints -10.00, and Coll.Amt
                    // is ReceivedAmt.
                    if(dbUtils.isAddDiscInReceipt()) {
                        if (cr.getDouble(20) != 0) {
                            sb.append(String.format("%-8s", "Discount"));
                            sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", cr.getDouble(20) * -1)) + "\n");
                            sb.append(String.format("%-8s", "Coll.Amt"));
                            sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                        }
                    }


                    // Bill references need both the BWR feature and the setting; rows come from
                    // ReceiptDetails for this receipt.
                    if(permissions.BWR==1 && dbUtils.isRefInRecPrint()) {

                        Cursor crR = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if (crR != null) {
                            if (crR.getCount() > 0) {
                                // Reference heading: bill number alone, then B-Amt 12 + Pending 10
                                // + Collection 10.
                                sb.append("\n" + String.format("%-12s", "References") + "\n");
                                sb.append(String.format("%-32s", "Bill-No") + "\n");
                                sb.append(String.format("%12s", "B-Amt"));
                                sb.append(String.format("%10s", "Pending"));
                                sb.append(String.format("%10s", "Collection") + "\n");
                                sb.append(seperator);

                                // One two-line entry per referenced bill: name, then the three
                                // amounts.
                                for (int a = 0; a < crR.getCount(); a++) {
                                    crR.moveToPosition(a);
                                    sb.append(String.format("%-32s", crR.getString(3).trim()) + "\n");

                                    // Each amount loses its sign and gains a label string from
                                    // resources: negative takes bs_label_cr, positive bs_label_dr,
                                    // zero prints plain. Example: -250 prints the cr label
                                    // followed by 250.00.
                                    if (crR.getDouble(4) < 0)
                                        sb.append(String.format("%12s", getResources().getString(R.string.bs_label_cr) + String.format("%." + currencyNOD + "f", crR.getDouble(4) * -1)));
                                    else if (crR.getDouble(4) > 0)
                                        sb.append(String.format("%12s", getResources().getString(R.string.bs_label_dr) + String.format("%." + currencyNOD + "f", crR.getDouble(4))));
                                    else
                                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crR.getDouble(4))));


                                    // Pending balance, labelled by the same sign rule in a
                                    // 10-column slot.
                                    if (crR.getDouble(5) < 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_cr)+String.format("%."+currencyNOD+"f",crR.getDouble(5)*-1)));
                                    else if (crR.getDouble(5) > 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_dr)+String.format("%."+currencyNOD+"f",crR.getDouble(5))));
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crR.getDouble(5))));

                                    // Collected amount, same sign rule, closing the entry's second
                                    // line.
                                    if (crR.getDouble(6) < 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_cr)+String.format("%."+currencyNOD+"f",crR.getDouble(6)*-1)) + "\n");
                                    else if (crR.getDouble(6) > 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_dr)+String.format("%."+currencyNOD+"f",crR.getDouble(6))) + "\n");
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crR.getDouble(6))) + "\n");

                                }
                                sb.append(seperator);

                            }
                            crR.close();
                        }
                    }


                    //AR-BAL
                    if(dbUtils.isOutstandingInPrint()) {
                        // Both balances come from dbUtils for this party, keyed by Type and ID.
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));
                        double preBal=dbUtils.getOutstandingBeforeBill(cr.getInt(4),Type,ID);
                        double balance=dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);

                        // Here the label follows the amount after a space, right-aligned in 19;
                        // e.g. 500 prints "500.00" plus the dr label.
                        if (preBal < 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", preBal * -1)+" "+getResources().getString(R.string.bs_label_cr)) + "\n");
                        else if (preBal > 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", preBal)+" "+getResources().getString(R.string.bs_label_dr)) + "\n");
                        else
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", preBal)) + "\n");


                        // The balance after this receipt uses the same sign and label rule.
                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (balance < 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", balance * -1)+" "+getResources().getString(R.string.bs_label_cr)) + "\n");
                        else if (balance > 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", balance)+" "+getResources().getString(R.string.bs_label_dr)) + "\n");
                        else
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", balance)) + "\n");

                    }


                    // Narration needs the setting and a non-blank value.
                    if(dbUtils.isNarrationInPrint()) {
                        if (cr.getString(19).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + cr.getString(19).trim());
                        }
                    }
                    //for signature
                    if(dbUtils.isSalesmanNamePrint()){
                        // Two 16-column signature columns: salesman name and mobile on the left,
                        // blank issuer fields on the right.
                        sb.append("\n");
                        sb.append(String.format("%-16s","Revcd By:"+dbUtils.getSalesman()));
                        sb.append(String.format("%-16s","Issued By:")+"\n");
                        sb.append(String.format("%-16s","Mob:"+dbUtils.getSalesmanMobile()));
                        sb.append(String.format("%-16s","Mob:")+"\n");
                        sb.append(String.format("%-16s","SIGN:"));
                        sb.append(String.format("%-16s","SIGN:")+"\n");
                    }

                    // Print time follows an empty line when the setting is on.
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }




                }
                cr.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds the receipt report text for the date range, mode and party passed in the intent
     * and stores it in {@link #forcheck}.
     */
    private boolean creatReceiptReportData() {
        // tmp stays empty while the filters are built, so the like patterns are "%%"; afterwards
        // it is a scratch string for each formatted piece. pandt is the header width, 32.
        String tmp = "", sqry;
        int pandt;
        StringBuilder data = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Filter values come from the intent; FROM and TO dates are compared against
            // date(VoucherDate) inclusively.
            String filter = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String pFROM = "";
            String pTO = "";

            pFROM = getIntent().getStringExtra("FROMDATE");
            pTO = getIntent().getStringExtra("TODATE");

            String NameFilter = "";
            if (xrequest == 1) {
                if (LID > 0) {
                    // A positive LID filters by PartyID, so the name is not needed in that case.
                    NameFilter = " AND PartyID=" + LID + " ";
                } else {
                    // quotes in the party name are doubled so the SQL literal stays intact
                    NameFilter = " AND Party='" + (LNAME == null ? null : LNAME.replace("'", "''")) + "' AND (VoucherNo like '%" + tmp + "%' OR Party like '%" + tmp + "%') ";
                }
            } else {
                // Without XREQUEST 1 only the clause matching any non-null VoucherNo or Party is
                // added.
                NameFilter = " AND (VoucherNo like '%" + tmp + "%' OR Party like '%" + tmp + "%') ";
            }

            String GodownFilter = "";
            // GSW limits the report to the current godown, compared case-insensitively.
            if (permissions.GSW == 1) {
                GodownFilter = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            } else {
                GodownFilter = " ";
            }
            String pmode = "";
            // FILTER picks the receipt mode: UPI, CASH, CHEQUE, or no mode condition for any other
            // value. A null FILTER throws here and the error text is shown.
            switch (filter) {
                case "UPI":
                    pmode = " AND RMode='UPI' ";
                    break;
                case "CASH":
                    pmode = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    pmode = " AND RMode='Cheque' ";
                    break;
                default:
                    pmode = " ";
                    break;
            }

            // List query, newest first; positions used are 2 date, 3 number, 4 party, 5 amount, 7
            // mode, 8 discount and 9 collected.
            sqry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + NameFilter + pmode + GodownFilter + " ORDER BY pm._id desc";
            Cursor cr = db.rawQuery(sqry, new String[]{pFROM, pTO, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // Totals over the same filters: 0 amount sum, 1 count, 2 discount sum, 3 collected
            // sum.
            sqry = "SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + NameFilter + pmode + GodownFilter;
            Cursor cr1 = db.rawQuery(sqry, new String[]{pFROM, pTO, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // The same totals grouped by RMode, one row per mode in alphabetical order.
            sqry = "SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + NameFilter + pmode + GodownFilter + " GROUP BY RMode ORDER BY RMode";
            Cursor cr2 = db.rawQuery(sqry, new String[]{pFROM, pTO, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            pandt = 32;

            // Headers and totals print only when at least one receipt matches; otherwise forcheck
            // stays empty.
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    crCompany.moveToPosition(0);
                    tmp = crCompany.getString(3);
                    tmp = StringUtils.center(tmp, 32);
                    data.append(tmp + "\n");
                    tmp = "";
                    if (crCompany.getString(4).trim().length() > 0) {
                        tmp = crCompany.getString(4);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(5).trim().length() > 0) {
                        tmp = crCompany.getString(5);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(6).trim().length() > 0) {
                        tmp = crCompany.getString(6);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(7).trim().length() > 0) {
                        tmp = "PIN " + crCompany.getString(7);
                        tmp = StringUtils.center(tmp, pandt);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    String flAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        flAddress = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (flAddress.trim().length() > 0) {
                            flAddress += "," + crCompany.getString(18).trim();
                        } else {
                            flAddress = crCompany.getString(18).trim();
                        }
                    }

                    if (flAddress.trim().length() > 0) {
                        tmp = StringUtils.center(flAddress, 32);
                        data.append(tmp + "\n");
                    }

                    flAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        flAddress = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (flAddress.trim().length() > 0) {
                            flAddress += "," + crCompany.getString(9).trim();
                        } else {
                            flAddress = crCompany.getString(9).trim();
                        }
                    }

                    if (flAddress.trim().length() > 0) {
                        tmp = StringUtils.center(flAddress, 32);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    flAddress = "";
                    if (crCompany.getString(10).trim().length() > 0) {
                        flAddress = crCompany.getString(10).trim();
                        tmp = StringUtils.center(flAddress, 32);
                        data.append(tmp + "\n");
                    }
                    tmp = "";
                    if (crCompany.getString(12).trim().length() > 0) {
                        tmp = StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32);
                        data.append(tmp + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        tmp = "EXCISE NO: " + crCompany.getString(39).trim();
                        tmp = StringUtils.center(tmp, 32);
                        data.append(tmp + "\n");
                    }

                    data.append("\n");
                    // Title after the company block and an empty line.
                    tmp = "RECEIPT REPORT";
                    tmp = StringUtils.center(tmp, 32);
                    data.append(tmp + "\n");

                    data.append(seperator);

                    // Godown, mode and range lines; the range text is padded to 32.
                    data.append("Godown : " + dbUtils.getGodown() + "\n");
                    data.append("MODE : " + filter + "\n");
                    tmp = "DATE : " + pFROM + " to " + pTO;
                    tmp = String.format("%-32s", tmp);
                    data.append(tmp + "\n");
                    // A blank LNAME drops the party line.
                    if (LNAME.trim().length() > 0) {
                        tmp = "LNAME : " + LNAME;
                        tmp = String.format("%-32s", tmp);
                        data.append(tmp + "\n");
                    }

                    // Summary heading 7 + 10 + 15 = 32.
                    tmp = String.format("%-7s", "Part.");
                    data.append(tmp);
                    tmp = String.format("%10s", "Count");
                    data.append(tmp);
                    tmp = String.format("%15s", "Amount");
                    data.append(tmp + "\n");

                    // When dbUtils.isAddDiscInReceipt() is true, every amount line gets a second line holding
                    // discount and collected amount.
                    if (dbUtils.isAddDiscInReceipt()) {
                        tmp = String.format("%-7s", "");
                        data.append(tmp);
                        tmp = String.format("%10s", "Discount");
                        data.append(tmp);
                        tmp = String.format("%15s", "Col.Amount");
                        data.append(tmp + "\n");
                    }

                    // The totals query has a row here because the list had rows, so its count is
                    // at least 1.
                    cr1.moveToPosition(0);

                    tmp = String.format("%-7s", "Total");
                    data.append(tmp);
                    tmp = String.format("%10s", cr1.getString(1));
                    data.append(tmp);
                    tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr1.getDouble(0)));
                    data.append(tmp + "\n");

                    // With the discount setting each summary row gains a second line with the
                    // discount sum and collected sum.
                    if (dbUtils.isAddDiscInReceipt()) {
                        tmp = String.format("%-7s", "");
                        data.append(tmp);
                        tmp = String.format("%10s", String.format("%." + currencyNOD + "f", cr1.getDouble(2)));
                        data.append(tmp);
                        tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr1.getDouble(3)));
                        data.append(tmp + "\n");
                    }

                    cr1.moveToPosition(1);
                    if (cr2 != null) {
                        for (int i = 0; i < cr2.getCount(); i++) {
                            cr2.moveToPosition(i);
                            // Mode text left-aligned in 7; a longer mode name pushes the count and
                            // amount to the right.
                            tmp = String.format("%-7s", cr2.getString(0));
                            data.append(tmp);
                            tmp = String.format("%10s", cr2.getString(2));
                            data.append(tmp);
                            tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(1)));
                            data.append(tmp + "\n");

                            if (dbUtils.isAddDiscInReceipt()) {
                                tmp = String.format("%-7s", "");
                                data.append(tmp);
                                tmp = String.format("%10s", String.format("%." + currencyNOD + "f", cr2.getDouble(3)));
                                data.append(tmp);
                                tmp = String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(4)));
                                data.append(tmp + "\n");
                            }
                        }
                        cr2.close();
                    }

                    data.append(seperator);

                    // Entry heading mirrors the rows below: mode alone with XREQUEST 1, else party
                    // 24 + mode 8.
                    if (xrequest == 1) {
                        tmp = String.format("%-32s", "Mode");
                        data.append(tmp + "\n");
                    } else {
                        tmp = String.format("%-24s", "Party");
                        data.append(tmp);
                        tmp = String.format("%8s", "Mode");
                        data.append(tmp + "\n");
                    }

                    tmp = String.format("%-12s", "DATE");
                    data.append(tmp);
                    tmp = String.format("%-20s", "VchNo");
                    data.append(tmp + "\n");
                    // With the discount setting each entry's amount line is split 11 + 9 + 11 into
                    // amount, discount and collected amount.
                    if (dbUtils.isAddDiscInReceipt()) {
                        tmp = String.format("%-11s", "Amount");
                        data.append(tmp);
                        tmp = String.format("%9s", "Disc");
                        data.append(tmp);
                        tmp = String.format("%11s", "C.Amount");
                        data.append(tmp + "\n");
                    } else {
                        tmp = String.format("%32s", "Amount");
                        data.append(tmp + "\n");
                    }
                    data.append(seperator);

                    // One three-line entry per receipt, newest first.
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);

                        if (xrequest == 1) {
                            tmp = String.format("%-32s", cr.getString(7).trim());
                            data.append(tmp + "\n");
                        } else {
                            tmp = String.format("%-24s", cr.getString(4).trim());
                            data.append(tmp);
                            tmp = String.format("%8s", cr.getString(7).trim());
                            data.append(tmp + "\n");
                        }

                        tmp = String.format("%-12s", cr.getString(2).trim());
                        data.append(tmp);
                        tmp = String.format("%-20s", cr.getString(3).trim());
                        data.append(tmp + "\n");

                        // The discount and collected values come from the ifnull columns, so
                        // missing values print as zero.
                        if (dbUtils.isAddDiscInReceipt()) {
                            tmp = String.format("%-11s", String.format("%." + currencyNOD + "f", cr.getDouble(5)));
                            data.append(tmp);
                            tmp = String.format("%9s", String.format("%." + currencyNOD + "f", cr.getDouble(8)));
                            data.append(tmp);
                            tmp = String.format("%11s", String.format("%." + currencyNOD + "f", cr.getDouble(9)));
                            data.append(tmp + "\n");
                        } else {
                            // Without the discount setting only the voucher amount is printed,
                            // right-aligned in 32.
                            tmp = String.format("%32s", String.format("%." + currencyNOD + "f", cr.getDouble(5)));
                            data.append(tmp + "\n");
                        }
                    }
                    data.append(seperator);
                }
                cr.close();
            }
            cr1.close();
            if (cr2 != null) cr2.close();
            // Copied into forcheck whether or not receipts matched.
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    // Builds the printed sales receipt text for the current voucher from the sales master,
    // item, ledger and tax queries and stores it in the forcheck buffer.
    private boolean creatSalesData() {
        // Standard 42-column sales invoice. AF, 10, is the label width for customer lines and AF*2
        // = 20 the label width in the totals block. Queries load the master with its linked
        // receipt, the detail rows, nonzero ledgers and line sums, then the text is written top to
        // bottom from company block to print time.
        StringBuilder saleData = new StringBuilder();
        //area factor
        int AF = 10;


        forcheck.delete(0, forcheck.length());
        try {
            // The left join to ReceiptMaster supplies RecAMT, the linked receipt's amount, or 0
            // when there is none. Positions read below: 3 VoucherAmount, 4 PartyID, 5 Party
            // (MailingName when set), 6–8 address, 11 GSTIN, 14 EnteredName, 15 VchType, 16
            // Narration; the rest are read by name.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo," +
                            "STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +          //2
                            "sm.VoucherAmount," +
                            "sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE" +
                            " sm.MailingName END as Party,ifnull(sm.Address,'') as Address, " +
                            "ifnull(sm.Address2,'') as Address2," +
                            "ifnull(sm.Address3,'') as Address3," +
                            "sm.Email,sm.Mob,sm.GSTIN," +
                            "sm.State,SalesMode,EnteredName," +
                            "VchType,sm.Narration,ifnull(sm.RMode,'') as RMode," +
                            "ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0)" +
                            " as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                            "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE," +
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails  from " +
                            "SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id " +
                            "and sm.CompanyId=rm.CompanyId " +
                            "where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail positions: 1 ItemName, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc,
            // 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20–21 FirstUnit and SecondUnit,
            // 22–23 MUNOD and ALTUNOD, 24 LItemName, 26–28 XField, XQty, XCount, 31 ConvQty, 33
            // AConvQty, 35 RateUnit.
            Cursor crItem = db.rawQuery("Select sd.ItemID," +
                        "sd.ItemName,sd.HSN," + //2
                        "sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat," +
                        "sd.IGST,sd.CESS," +
                        "sd.disc,sd.VatAmt,sd.discval," +
                        "sd.enteredRate,sd.EnteredDisc," +
                        "sd.eneteredQty,sd.enteredfQty," +
                        "sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                        "round(sd.enteredRate+0.00000000000009," +
                        currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*" +
                        "(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                        "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt" +
                        ",ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit" +
                        ",ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD" +
                        ",ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,'')" +
                        ",ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)" +
                        ",ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty" +
                        ",ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty" +
                        ",ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd" +
                        " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                        " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId " +
                        "where MID=?", new String[]{String.valueOf(ID)});
            String table;
            if (permissions.taxSeprate==1){
                table="SalesLedgerDetails2";
            }else{
                table="SalesLedgerDetails";
            }
            // Every ledger line with a nonzero amount, printed after S.Total.
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate," +
                    "Amount from " + table + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Position 0 is the pre-tax line sum (S.Total); position 1 adds VAT, CESS and excise
            // (Sub Total).
            Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal " +
                    " from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            // An id with no master row leaves forcheck empty while true is returned.
            if (crSales != null) {
            if (crSales.getCount() > 0) {

                saleData.delete(0, saleData.length());
                crCompany.moveToPosition(0);
                crSales.moveToPosition(0);
                // An empty SalesMode is treated as Credit.
                String salesMode = "Credit";
                if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                    salesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                }

                // recId above 0 means a receipt is linked to this sale; RecAmt is its amount.
                int recId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                double RecAmt = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                // Stored in the field so sendData can print it as a QR code after the text.
                SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                // Header lines here go through StringUtils.center at 42.
                saleData.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    saleData.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                }

                String address1 = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    address1 = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address1.trim().length() > 0) {
                        address1 += "," + crCompany.getString(18).trim();
                    } else {
                        address1 = crCompany.getString(18).trim();
                    }
                }
                if (address1.trim().length() > 0) {
                    saleData.append(StringUtils.center(address1, 42) + "\n");
                }

                String address2 = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    address2 = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address2.trim().length() > 0) {
                        address2 += "," + crCompany.getString(9).trim();
                    } else {
                        address2 = crCompany.getString(9).trim();
                    }
                }
                if (address2.trim().length() > 0) {
                    saleData.append(StringUtils.center(address2, 42) + "\n");
                }

                if (crCompany.getString(10).trim().length() > 0) {
                    saleData.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    saleData.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                }
                // The excise line is centred at 32 while the rest of this header uses 42.
                if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) {
                    saleData.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(), 32) + "\n");
                }


                saleData.append("\n");

                // gstTax 1000 or isUnregisteredCompany switches to a plain invoice. The same test later shows Unit
                // instead of Tax and omits the tax summary.
                if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                    // Otherwise a composition company prints INVOICE, and hasTaxSales(ID) chooses
                    // between TAX INVOICE and BILL OF SUPPLY.
                    saleData.append(StringUtils.center("INVOICE", 42) + "\n");
                } else {
                    if (!dbUtils.isCompositionCompany()) {
                        if (dbUtils.hasTaxSales(ID)) {
                            saleData.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                        } else {
                            saleData.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                        }
                    } else {
                        saleData.append(StringUtils.center("INVOICE", 42) + "\n");
                    }
                }

                // The sale label appears only for Credit vouchers: a linked receipt covering the
                // whole amount, e.g. bill 500.00 and receipt 500.00, prints "(cash sale)"; a
                // receipt of 300.00, or none, prints "(credit sale)".
                if (dbUtils.isSalesLblPrint() && salesMode.equals("Credit")) {
                    if (recId > 0 && crSales.getDouble(3) <= RecAmt) {
                        saleData.append(StringUtils.center("(cash sale)", 42) + "\n");
                    } else {
                        saleData.append(StringUtils.center("(credit sale)", 42) + "\n");
                    }
                }

                // The copy marker needs a print limit and a nonzero getPrintCount count. It is right-aligned
                // to 42 columns.
                if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                    if (dbUtils.getPrintCount(Type, ID) > 0) {
                        saleData.append(String.format("%42s", "(Copy)") + "\n");
                    }
                }

                saleData.append(seperator);
                // Number on its own line, then date and time split 21/21.
                saleData.append("NO." + crSales.getString(0) + "\n");
                saleData.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                saleData.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                saleData.append(seperator);

                saleData.append(String.format("%-" + AF + "s", "Customer : "));
                // For the Cash party a non-blank EnteredName is printed instead of the party name.
                saleData.append((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0 ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                if (crSales.getString(6).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", ""));
                    saleData.append(crSales.getString(6) + "\n");
                }
                if (crSales.getString(7).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", ""));
                    saleData.append(crSales.getString(7) + "\n");
                }
                if (crSales.getString(8).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", ""));
                    saleData.append(crSales.getString(8) + "\n");
                }
                // The party tax number gets the GSTIN/TRN label by gstTax.
                if (crSales.getString(11).trim().length() > 0) {
                    saleData.append(String.format("%-" + AF + "s", (permissions.gstTax==1?"GSTIN ":"TRN ")));
                    saleData.append(crSales.getString(11) + "\n");
                }

                saleData.append(seperator);
                // Consignee text comes from CustomisedUtils, which gets the master cursor already
                // on its row and the same 10-column label width.
                saleData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,AF,seperator));

                // Item names carry the HSN code in parentheses when present.
                saleData.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                if (dbUtils.isXFieldInPrint()) {
                    saleData.append(String.format("%7s", dbUtils.getXField1Label()));
                    saleData.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                }
                // Heading widths 11 + 5 + 10 + 5 + 11 = 42: Qty, Tax or Unit, rate title, Disc,
                // Amount.
                saleData.append(String.format("%11s", "Qty"));
                String rateTitle;
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    saleData.append(String.format("%5s", "Tax"));
                    // Inc.Rate heads the rate column only when inclusive rates are printed without
                    // the second rate line.
                    if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                        rateTitle = "Inc.Rate";
                    } else {
                        rateTitle = "Rate";
                    }
                }else {
                    saleData.append(String.format("%5s", "Unit"));
                    rateTitle = "Rate";
                }
                saleData.append(String.format("%10s", rateTitle));
                saleData.append(String.format("%5s", "Disc"));
                saleData.append(String.format("%11s", "Amount") + "\n");

                // With both rates, a second heading line names the inclusive rate and inclusive
                // amount columns.
                if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    saleData.append(String.format("%11s", ""));
                    saleData.append(String.format("%5s", ""));
                    saleData.append(String.format("%10s", "Inc.Rate"));
                    saleData.append(String.format("%5s", ""));
                    saleData.append(String.format("%11s", "Inc.Amount") + "\n");
                }


                saleData.append(seperator);

                boolean FreeAvailable = false;
                double qty, incAmt, incRate;
                for (int i = 0; i < crItem.getCount(); i++) {
                    crItem.moveToPosition(i);
                    // Any free quantity marks the free list for printing after the billed rows.
                    if (crItem.getDouble(4) > 0) {
                        FreeAvailable = true;
                    }
                    // Only rows with billed quantity print here; free quantities wait for the free
                    // list.
                    if (crItem.getDouble(3) > 0) {
                        // The HSN code is added in parentheses when present, e.g. "Soap(3401)".
                        saleData.append(String.format("%-42s", crItem.getString(1) + (crItem.getString(2).length() > 0 ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                        // The local-language name, when enabled and present, gets its own line
                        // under the item name.
                        if (dbUtils.isLocNameInBtPrint() && crItem.getString(24).trim().length() > 0) {
                            saleData.append(String.format("%-42s", crItem.getString(24).trim()) + "\n");
                        }

                        if (dbUtils.isXFieldInPrint() && crItem.getString(26).trim().length() > 0) {
                            saleData.append(String.format("%7s", crItem.getDouble(27)));
                            saleData.append(String.format("%7s", crItem.getDouble(28)) + "\n");
                        }
                        // Quantity decimals: MUNOD, or ALTUNOD when the row's unit is the item's
                        // second unit.
                        int decP = crItem.getInt(22);
                        if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                            decP = crItem.getInt(23);
                        }

                        saleData.append(String.format("%11s", String.format("%." + decP + "f", crItem.getDouble(3))));
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            // The tax slot shows the IGST rate with "%"; in the plain layout it
                            // shows the unit instead.
                            saleData.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(8)) + "%"));
                        } else {
                            saleData.append(String.format("%5s", crItem.getString(5)));
                        }

                        // Defaults: the amount is the pre-tax line total and the rate the stored
                        // Rate.
                        incAmt = crItem.getDouble(17);
                        incRate = crItem.getDouble(6);

                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            // Inclusive display: the rate becomes IncRate, and the amount
                            // InTotalAmt when a discount was entered, otherwise qty × IncRate.
                            // Example: qty 2 at IncRate 105.00 with no discount prints 210.00.
                            if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                incRate = crItem.getDouble(18);
                                if (crItem.getDouble(14) > 0) {
                                    incAmt = crItem.getDouble(19);
                                } else {
                                    incAmt = crItem.getDouble(3) * incRate;
                                }
                            }
                        }
                        saleData.append(String.format("%10s", String.format("%." + currencyNOD + "f", (incRate))));
                        // The discount percentage is followed by "%" in a 5-column slot.
                        saleData.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(10)) + "%"));
                        saleData.append(String.format("%11s", String.format("%." + currencyNOD + "f", (incAmt))) + "\n");

                        if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
                        {
                            // Quantity for the second line is ConvQty when RateUnit equals
                            // FirstUnit, else AConvQty; the inclusive rate is InTotalAmt divided
                            // by it and rounded to currencyNOD. Example: 210.00 over 2 gives
                            // 105.00; a zero quantity prints 0.00 instead of dividing.
                            if (crItem.getString(35).equals(crItem.getString(20))) {
                                qty = crItem.getDouble(31);
                            } else {
                                qty = crItem.getDouble(33);
                            }
                            incRate = 0;
                            if (qty > 0) {
                                incRate = dbUtils.roundValue(crItem.getDouble(19) / qty, currencyNOD);
                            }

                            saleData.append(String.format("%11s", ""));
                            saleData.append(String.format("%5s", ""));
                            saleData.append(String.format("%10s", String.format("%." + currencyNOD + "f", (incRate))));
                            saleData.append(String.format("%5s", ""));
                            saleData.append(String.format("%11s", String.format("%." + currencyNOD + "f", (crItem.getDouble(19)))) + "\n");
                        }
                    }
                }
                //To display free items
                if (FreeAvailable) {
                    // Free items follow the billed rows under their own heading.
                    saleData.append("*Free Items\n");
                    for (int i = 0; i < crItem.getCount(); i++) {
                        crItem.moveToPosition(i);
                        if (crItem.getDouble(4) > 0) {
                            // Free rows repeat the name, HSN and optional local name of the item.
                            saleData.append(String.format("%-42s", crItem.getString(1) + (crItem.getString(2).length() > 0 ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                            if (dbUtils.isLocNameInBtPrint() && crItem.getString(24).trim().length() > 0) {
                                saleData.append(String.format("%-42s", crItem.getString(24).trim()) + "\n");
                            }
                            int decP = crItem.getInt(22);
                            if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                                decP = crItem.getInt(23);
                            }
                            // Only the free quantity is printed, followed by blank slots.
                            saleData.append(String.format("%11s", String.format("%." + decP + "f", (crItem.getDouble(4)))));
                            saleData.append(String.format("%5s", ""));
                            saleData.append(String.format("%11s", ""));
                            saleData.append(String.format("%5s", "") + "\n");
                        }
                    }
                }


                saleData.append(seperator);
                crItem.close();


                //Net Total
                crTotal.moveToPosition(0);
                // Sub Total, the tax-inclusive sum, appears only when inclusive rates are printed.
                if (dbUtils.isIncRateInPrint()) {
                    saleData.append(String.format("%-" + AF * 2 + "s", "Sub Total"));
                    saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(1)))) + "\n");
                    saleData.append(seperator);
                }
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    saleData.append(String.format("%-" + AF * 2 + "s", "S.Total"));
                } else {
                    saleData.append(String.format("%-" + AF * 2 + "s", "S.Total"));
                }

                // The S.Total row is 20 + 1 + 21 = 42 columns, from the pre-tax line sum.
                saleData.append(String.format("%1s", ":"));
                saleData.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))) + "\n");
                crTotal.close();

                //Keep Ledgers to display...
                for (int i = 0; i < crLedger.getCount(); i++) {
                    // Each ledger keeps the 20 + 1 + 21 layout with its stored Amount.
                    crLedger.moveToPosition(i);
                    saleData.append(String.format("%-" + AF * 2 + "s", crLedger.getString(0).trim()));
                    saleData.append(String.format("%1s", ":"));
                    saleData.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(2)))) + "\n");
                }
                crLedger.close();

                // Total is the master VoucherAmount, not recomputed from the lines above.
                saleData.append(String.format("%-" + AF * 2 + "s", "Total"));
                saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (crSales.getDouble(3)))) + "\n");

                if (dbUtils.isAmtInWordsPrint()) {
                    saleData.append(seperator);
                    // The words come from EnglishNumberToWords for the voucher amount, preceded by
                    // the main currency name.
                    saleData.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                }
                //if need *TaxSummary
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {


                    //generate Tax based on IGST Rates
                    if (dbUtils.isTaxSummaryInPrint()) {
                        // One row per CGST/SGST/IGST combination among lines with IGST above 0;
                        // each tax is rounded per line before summing. Example: lines of 100 and
                        // 200 at CGST 2.5, SGST 2.5 and IGST 5 give value 300.00, CGST 7.50, SGST
                        // 7.50 and IGST 15.00.
                        Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST," +
                                        "SGST," +
                                        "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                                        "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                                        "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                                        "IGST from SalesDetails where MID=? and CompanyId=? and IGST>0  group by CGST,SGST,IGST",
                                new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                        if (crTax != null) {
                            if (crTax.getCount() > 0) {
                                saleData.append(String.format(seperator));
                                // Tax summary heading 12 + 15 + 15 = 42.
                                saleData.append(String.format("%-12s", "TAX SUMMARY") + "\n");
                                saleData.append(String.format("%-12s", "Tax.Par"));
                                saleData.append(String.format("%15s", "Value"));
                                saleData.append(String.format("%15s", "Amount") + "\n");
                                for (int i = 0; i < crTax.getCount(); i++) {
                                    crTax.moveToPosition(i);
                                    // gstTax 1 splits into state and central tax or prints IGST;
                                    // other tax modes print one VAT line per group.
                                    if (permissions.gstTax == 1) {
                                        // isPartyStateValid picks how the rate is shown. When true it prints a
                                        // CGST and an SGST line with the same taxable value;
                                        // otherwise it prints one IGST line.
                                        if (dbUtils.isPartyStateValid(crSales.getInt(4), crSales.getString(5), salesMode)) {
                                            saleData.append(String.format("%-12s", "CGST@" + crTax.getDouble(1) + "%"));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(3)))) + "\n");
                                            saleData.append(String.format("%-12s", "SGST@" + crTax.getDouble(2) + "%"));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(4)))) + "\n");
                                        } else {
                                            // The IGST line uses the IGST rate (6) and igstTot (5)
                                            // with the same taxable value.
                                            saleData.append(String.format("%-12s", "IGST@" + crTax.getDouble(6) + "%"));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                            saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(5)))) + "\n");
                                        }
                                    } else {
                                        // The VAT line uses the IGST rate and amount columns of
                                        // the group.
                                        saleData.append(String.format("%-12s", "VAT@" + crTax.getDouble(6) + "%"));
                                        saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(0)))));
                                        saleData.append(String.format("%15s", String.format("%." + currencyNOD + "f", (crTax.getDouble(5)))) + "\n");

                                    }
                                }
                            }
                            crTax.close();
                        }
                    }

                }

                // Pay mode is printed for non-Credit sales with a non-empty RMode; "Account" is
                // shown as "Card".
                if (!salesMode.equals("Credit")) {
                    String payMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                    if (payMode.length() > 0) {
                        saleData.append(String.format(seperator));
                        saleData.append(String.format("%-20s", "Pay. Mode"));
                        saleData.append(String.format("%-22s", ((payMode.equals("Account") ? "Card" : payMode))) + "\n");
                    }
                }

                // LPO number and date print only when the number is non-blank.
                if (dbUtils.isLpoDetailsInPrint()) {
                    if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        saleData.append(String.format(seperator));
                        saleData.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        saleData.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }
                }

                if (dbUtils.isOutstandingInPrint()) {
                    double prevBal, balance, salesAMT;

                    saleData.append("\n");
                    saleData.append(String.format("%-15s", "Prev.Balance"));
                    saleData.append(String.format("%1s", ":"));
                    // Both balances are looked up for this party by Type and ID.
                    prevBal = dbUtils.getOutstandingBeforeBill(crSales.getInt(4),Type, ID);
                    balance = dbUtils.getOutstandingThroughBill(crSales.getInt(4),Type, ID);

                    // Negative prints the absolute value with the "by" resource string, positive
                    // with "to", zero plain; e.g. -200 prints 200.00 followed by the "by" string.
                    if (prevBal < 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBal * -1.00)) + " " + getResources().getString(R.string.by)) + "\n");
                    } else if (prevBal > 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBal)) + " " + getResources().getString(R.string.to)) + "\n");
                    } else {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBal))) + "\n");
                    }
                    // Credit sales also list the sale amount, always with the "by" string, and,
                    // when a receipt is linked, the received amount with "to".
                    if (salesMode.equals("Credit")) {
                        salesAMT = crSales.getDouble(3);
                        saleData.append(String.format("%-15s", "Sales AMT"));
                        saleData.append(String.format("%1s", ":"));
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (salesAMT)) + " " + getResources().getString(R.string.by)) + "\n");
                        if (recId > 0) {
                            saleData.append(String.format("%-15s", "Rec.AMT"));
                            saleData.append(String.format("%1s", ":"));
                            saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (RecAmt)) + " " + getResources().getString(R.string.to)) + "\n");
                            // For credit sales the linked receipt is added back to the balance
                            // from getOutstandingThroughBill(). Rec.AMT is also printed above it, so keep these two steps
                            // together.
                            balance = balance + RecAmt;
                        }
                    }
                    saleData.append(String.format("%-15s", "Balance"));
                    saleData.append(String.format("%1s", ":"));
                    // The balance is labelled by the same sign rule as the previous balance.
                    if (balance < 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance * -1.00)) + " " + getResources().getString(R.string.by)) + "\n");
                    } else if (balance > 0) {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance)) + " " + getResources().getString(R.string.to)) + "\n");
                    } else {
                        saleData.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance))) + "\n");
                    }
                }

                // Narration needs the setting and non-blank text, and has no trailing newline.
                if (dbUtils.isNarrationInPrint() && crSales.getString(16).trim().length() > 0) {
                    saleData.append("\n");
                    saleData.append("Narration : " + crSales.getString(16).trim());
                }

                // getVoucherDeclaration supplies extra footer text for this voucher type, and empty text adds
                // nothing.
                String none = dbUtils.getVoucherDeclaration("SALES", crSales.getString(15));
                // An empty declaration adds nothing.
                if (none.length() > 0) {
                    saleData.append("\n");
                    saleData.append(none);
                }

                if (dbUtils.isSalesmanNamePrint()) {
                    saleData.append("\n");
                    // Two 21-column signature columns: salesman and mobile on the left, blank
                    // receiver fields on the right.
                    saleData.append(String.format("%-21s", "S.MAN :" + dbUtils.getSalesman()));
                    saleData.append(String.format("%-21s", "R.NAME:") + "\n");
                    saleData.append(String.format("%-21s", "Mob:" + (dbUtils.getSalesmanMobile())));
                    saleData.append(String.format("%-21s", "Mob:") + "\n");
                    saleData.append(String.format("%-21s", "SIGN:") + "");
                    saleData.append(String.format("%-21s", "SIGN:") + "\n");
                }

                if (dbUtils.isPrintDateInBtPrinter()) {
                    saleData.append("\n");
                    saleData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
            }
            // crSales is closed after all its columns have been read, including those used for
            // balances and the declaration.
            crSales.close();
            }


            forcheck.append(saleData);
            saleData.delete(0, saleData.length());


            return true;

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Sales invoice in the alternate 42-column layout: each item takes a name-code line, a
     * Qty/Rate/Gross line and a Tax%/TaxAMT/Total line. Header, totals, tax summary, pay mode,
     * LPO, balances and footer follow the standard invoice, but balances are labelled with the dr
     * and cr resource strings.
     */
    private boolean creatSalesDataUAEFormat() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String query = "";
            // taxSeprate 1 reads ledger lines from SalesLedgerDetails2.
            if (permissions.taxSeprate == 1) {
                query = "SalesLedgerDetails2";
            } else {
                query = "SalesLedgerDetails";
            }
            Cursor crItems = null;
            // Despite its name, crItems here is the master row; its positions match the standard
            // invoice's master query.
            crItems = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crItemsRS = null;
            // Detail rows in the same column order as the standard invoice; position 25 is
            // ItemCode, printed after the name.
            crItemsRS = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            Cursor crLedger = null;
            crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + query + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            Cursor crTotal = null;
            crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});


            // Linked receipt id and amount, used for the sale label and the balance lines.
            double recamount = 0;
            int RecId = 0;


            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crItems.moveToPosition(0);
                    // An empty SalesMode counts as Credit, as in the standard layout.
                    String SMode = "Credit";
                    if (crItems.getString(crItems.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SMode = crItems.getString(crItems.getColumnIndexOrThrow("SalesMode"));
                    }
                    RecId = crItems.getInt(crItems.getColumnIndexOrThrow("RecId"));
                    recamount = crItems.getDouble(crItems.getColumnIndexOrThrow("RecAMT"));

                    // Stored in the field so sendData can print it as a QR code.
                    SAQRString = crItems.getString(crItems.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    // Header lines through StringUtils.center at 42.
                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }

                    String compAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        compAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (compAddress.trim().length() > 0) {
                            compAddress += "," + crCompany.getString(18).trim();
                        } else {
                            compAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (compAddress.trim().length() > 0) {
                        sb.append(StringUtils.center(compAddress, 42) + "\n");
                    }

                    compAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        compAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (compAddress.trim().length() > 0) {
                            compAddress += "," + crCompany.getString(9).trim();
                        } else {
                            compAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (compAddress.trim().length() > 0) {
                        sb.append(StringUtils.center(compAddress, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    sb.append("\n");


                    // The title is INVOICE when gstTax is 1000 or isUnregisteredCompany() is true, and also when isCompositionCompany()
                    // is true. Otherwise hasTaxSales(ID) chooses between TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (!dbUtils.isCompositionCompany()) {

                            if (dbUtils.hasTaxSales(ID)) {
                                sb.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                            } else {
                                sb.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                            }
                        } else {
                            sb.append(StringUtils.center("INVOICE", 42) + "\n");
                        }
                    } else {
                        sb.append(StringUtils.center("INVOICE", 42) + "\n");
                    }


                    // Credit sales fully covered by the linked receipt print "(cash sale)", others
                    // "(credit sale)".
                    if (dbUtils.isSalesLblPrint() && SMode.equals("Credit")) {
                        if (RecId > 0 && crItems.getDouble(3) <= recamount) {
                            sb.append(StringUtils.center("(cash sale)", 42) + "\n");
                        } else {
                            sb.append(StringUtils.center("(credit sale)", 42) + "\n");
                        }
                    }

                    // The copy marker needs isLimitPrintCount(), a positive printMaxLimit and a positive count
                    // from getPrintCount. "%42s" right-aligns it rather than centring it.
                    if (dbUtils.isLimitPrintCount()) {
                        if (printMaxLimit > 0) {
                            int cpy = dbUtils.getPrintCount(Type, ID);

                            if (cpy > 0) {
                                String center = String.format("%42s", "(Copy)");
                                sb.append(center + "\n");
                            }
                        }
                    }


                    // Number, then date and time split 21/21.
                    sb.append(seperator);
                    sb.append("NO." + crItems.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crItems.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crItems.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));

                    // For the Cash party a non-blank EnteredName replaces the party name.
                    String custName = crItems.getString(5);
                    if (crItems.getString(5).trim().equals("Cash") && crItems.getString(14).trim().length() > 0) {
                        custName = crItems.getString(14).trim();
                    }


                    sb.append(custName + "\n");
                    if (crItems.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crItems.getString(6) + "\n");
                    }
                    if (crItems.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crItems.getString(7) + "\n");
                    }
                    if (crItems.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crItems.getString(8) + "\n");
                    }
                    if (crItems.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        sb.append(crItems.getString(11) + "\n");
                    }

                    sb.append(seperator);
                    //Consignee details

                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crItems,ID,10,seperator));

                    // The heading names the item code instead of the HSN.
                    sb.append(String.format("%-42s", "ItemName-Barcode") + "\n");
                    // The X-field heading depends on hasXQtyEntry, while each row's X values
                    // depend on isXFieldInPrint and a non-blank XField.
                    if (dbUtils.hasXQtyEntry()) {
                        sb.append(String.format("%7s", dbUtils.getXField1Label()));
                        sb.append(String.format("%7s", "Count") + "\n");
                    }
                    // Two heading lines: 12 + 12 + 18 and 6 + 13 + 23, both 42.
                    sb.append(String.format("%12s", "Qty"));
                    sb.append(String.format("%12s", "Rate"));
                    sb.append(String.format("%18s", "Gross AMT") + "\n");
                    sb.append(String.format("%6s", "Tax%"));
                    sb.append(String.format("%13s", "TaxAMT"));
                    sb.append(String.format("%23s", "Total") + "\n");
                    sb.append(seperator);
                    boolean isFree = false;


                    for (int i = 0; i < crItemsRS.getCount(); i++) {
                        crItemsRS.moveToPosition(i);
                        // Any free quantity marks the free list for printing.
                        if (crItemsRS.getDouble(4) > 0) {
                            isFree = true;
                        }


                        if (crItemsRS.getDouble(3) > 0) {
                            // Name and item code are joined by "-", e.g. "Soap-8901".
                            sb.append(String.format("%-42s", crItemsRS.getString(1) + "-" + crItemsRS.getString(25)) + "\n");

                            if(dbUtils.isLocNameInBtPrint() && crItemsRS.getString(24).trim().length()>0){
                                sb.append(String.format("%-42s", crItemsRS.getString(24).trim()) + "\n");
                            }

                            // X values print as default double text in 7-column slots.
                            if (dbUtils.isXFieldInPrint() && crItemsRS.getString(26).trim().length() > 0) {
                                sb.append(String.format("%7s", crItemsRS.getDouble(27)));
                                sb.append(String.format("%7s", crItemsRS.getDouble(28)) + "\n");
                            }
                            // Quantity through MRApplication.decimal followed by a space and the
                            // unit, right-aligned in 12.
                            sb.append(String.format("%12s", MRApplication.decimal.format(crItemsRS.getDouble(3)) + " " + crItemsRS.getString(5)));

                            double Prate = crItemsRS.getDouble(6);
                            double GrossAmt = crItemsRS.getDouble(17);

                            // Rate is the stored Rate and Gross AMT the pre-tax line total.
                            sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", Prate)));
                            sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", GrossAmt)) + "\n");

                            // Tax% shows the Vat column (7), TaxAMT the VatAmt (11) and Total the
                            // InTotalAmt (19).
                            sb.append(String.format("%6s", MRApplication.decimal.format(crItemsRS.getDouble(7))));

                            double tax = crItemsRS.getDouble(11);

                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", tax)));

                            double TotalAmt = crItemsRS.getDouble(19);
                            sb.append(String.format("%23s", String.format("%." + currencyNOD + "f", TotalAmt)) + "\n");
                        }
                    }

                    // Free rows print only the name, optional local name and free quantity with
                    // unit.
                    if (isFree) {
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < crItemsRS.getCount(); i++) {
                            crItemsRS.moveToPosition(i);
                            if (crItemsRS.getDouble(4) > 0) {
                                sb.append(String.format("%-42s", crItemsRS.getString(1)) + "\n");
                                if(dbUtils.isLocNameInBtPrint() && crItemsRS.getString(24).trim().length()>0){
                                    sb.append(String.format("%-42s", crItemsRS.getString(24).trim()) + "\n");
                                }
                                sb.append(String.format("%12s", MRApplication.decimal.format(crItemsRS.getDouble(4)) + " " + crItemsRS.getString(5)));
                                sb.append(String.format("%12s", ""));
                                sb.append(String.format("%18s", "") + "\n");
                            }
                        }
                    }

                    sb.append(seperator);
                    crItemsRS.close();

                    crTotal.moveToPosition(0);
                    // Sub Total, the inclusive sum, appears only when inclusive rates are printed.
                    if (dbUtils.isIncRateInPrint()) {
                        sb.append(String.format("%-20s", "Sub Total"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        sb.append(seperator);

                    }
                    // Both branches print the same label, then the pre-tax sum on a 20 + 1 + 21
                    // line.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-20s", "S.Total"));


                    } else {
                        sb.append(String.format("%-20s", "S.Total"));
                    }
                    sb.append(String.format("%1s", ":"));
                    sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    // Nonzero ledger lines with their stored Amount.
                    for (int i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        sb.append(String.format("%-20s", crLedger.getString(0).trim()));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();


                    // Total is the master VoucherAmount.
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crItems.getDouble(3))) + "\n");

                    if (dbUtils.isAmtInWordsPrint()) {
                        sb.append(seperator);
                        sb.append("Amount(in words) : " + dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(crItems.getDouble(3)) + "\n");
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {

                    } else {
                        //Tax Summary
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // One row per tax-rate combination among lines with IGST above 0, each
                            // tax rounded per line before summing.
                            Cursor taxLines = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (taxLines != null) {
                                if (taxLines.getCount() > 0) {
                                    sb.append(String.format(seperator));
                                    sb.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    sb.append(String.format("%-12s", "Tax.Par"));
                                    sb.append(String.format("%15s", "Value"));
                                    sb.append(String.format("%15s", "Amount") + "\n");
                                    for (int i = 0; i < taxLines.getCount(); i++) {
                                        taxLines.moveToPosition(i);


                                        if (permissions.gstTax == 1) {
                                            // isPartyStateValid decides whether each rate is split into CGST and
                                            // SGST or printed as IGST. It is called with the same
                                            // arguments for every tax line.
                                            boolean st = dbUtils.isPartyStateValid(crItems.getInt(4), crItems.getString(5), SMode);
                                            // A valid party state prints CGST and SGST lines
                                            // sharing the same taxable value; otherwise one IGST
                                            // line.
                                            if (st) {

                                                sb.append(String.format("%-12s", "CGST@" + taxLines.getDouble(1) + "%"));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(3))) + "\n");
                                                sb.append(String.format("%-12s", "SGST@" + taxLines.getDouble(2) + "%"));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(4))) + "\n");
                                            } else {
                                                sb.append(String.format("%-12s", "IGST@" + taxLines.getDouble(6) + "%"));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(5))) + "\n");

                                            }
                                        } else {
                                            // Other tax modes print one VAT line per group.
                                            sb.append(String.format("%-12s", "VAT@" + taxLines.getDouble(6) + "%"));
                                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                taxLines.close();
                            }
                        }
                    }

                    //Sales Mode
                    if (!SMode.equals("Credit")) {
                        //SALES PAYMODE
                        String RMode = crItems.getString(crItems.getColumnIndexOrThrow("RMode"));
                        // Pay mode only for non-Credit sales with an RMode; "Account" shows as
                        // "Card".
                        if (RMode.length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append(String.format("%-20s", "Pay. Mode"));
                            sb.append(String.format("%-22s", (RMode.equals("Account") ? "Card" : RMode)) + "\n");
                        }
                    }

                    //LPO Details
                    if (dbUtils.isLpoDetailsInPrint()) {
                        // LPO lines need the setting and a non-blank number.
                        if (crItems.getString(crItems.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append("LPO NO :" + crItems.getString(crItems.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            sb.append("LPO DATE :" + crItems.getString(crItems.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }

                    //BALANCE STATUS
                    if (dbUtils.isOutstandingInPrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-15s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));

                        // Both balances are looked up for this party by Type and ID.
                        double TotalOBStatus = dbUtils.getOutstandingBeforeBill(crItems.getInt(4), Type, ID);
                        double TotalLBalance = dbUtils.getOutstandingThroughBill(crItems.getInt(4), Type, ID);
                        // A negative value prints its absolute value with the dr string, a
                        // positive one with cr, and zero plain.
                        if (TotalOBStatus < 0) {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalOBStatus * (-1))) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (TotalOBStatus > 0) {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalOBStatus)) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalOBStatus))) + "\n");
                        }

                        // Credit sales list the sale amount with dr and, when a receipt is linked,
                        // its amount with cr.
                        if (SMode.equals("Credit")) {
                            sb.append(String.format("%-15s", "Sales AMT"));
                            sb.append(String.format("%1s", ":"));
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", crItems.getDouble(3))) + " " + getResources().getString(R.string.dr)) + "\n");

                            if (RecId > 0) {
                                sb.append(String.format("%-15s", "Rec.AMT"));
                                sb.append(String.format("%1s", ":"));
                                sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", recamount)) + " " + getResources().getString(R.string.cr)) + "\n");
                                // As in the standard layout, the linked receipt is added back to
                                // the balance for credit sales.
                                TotalLBalance = (TotalLBalance + recamount);
                            }
                        }

                        sb.append(String.format("%-15s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (TotalLBalance < 0) {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalLBalance * (-1))) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (TotalLBalance > 0) {
                            sb.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", TotalLBalance) + " " + getResources().getString(R.string.cr)))) + "\n");
                        } else {
                            sb.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", TotalLBalance)))) + "\n");
                        }
                    }
                    // Narration, declaration, signature block and print time follow the standard
                    // invoice's rules.
                    if (dbUtils.isNarrationInPrint() && crItems.getString(16).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crItems.getString(16).trim());
                    }
                    String voucher = dbUtils.getVoucherDeclaration("SALES", crItems.getString(15));
                    if (voucher.length() > 0) {
                        sb.append("\n");
                        sb.append(voucher);
                    }

                    if (dbUtils.isSalesmanNamePrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-21s", "S.MAN :" + dbUtils.getSalesman()));
                        sb.append(String.format("%-21s", "R.NAME:") + "\n");
                        sb.append(String.format("%-21s", "Mob:" + dbUtils.getSalesmanMobile()));
                        sb.append(String.format("%-21s", "Mob:") + "\n");
                        sb.append(String.format("%-21s", "SIGN:"));
                        sb.append(String.format("%-21s", "SIGN:") + "\n");
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }


                }
                crItems.close();
            }

            // forcheck receives the text even when no master row matched, in which case it is
            // empty.
            forcheck.append(sb);
            sb.delete(0, sb.length());

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }


	/**
	 * Sales order in the standard 42-column layout: company block, SALES ORDER title, customer and
	 * consignee blocks, item rows with an optional inclusive-rate line, free items, S.Total,
	 * ledgers, total, narration, delivery date, declaration and print time.
	 */
	private boolean creatSalesOrderData() {
		// m is the tax-number label whenever gstTax is not 1.
		String m = "TRN ";
		Cursor crMaster, crDetails, crLedgers, cTotal;
		StringBuilder forSave = new StringBuilder();

		forcheck.delete(0, forcheck.length());

		try {

			// Master positions: 3 VoucherAmount, 5 party, 6–8 address, 11 GSTIN, 13 VchType, 14
			// Narration, 15 DeliveryDate.
			crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from "
					+ "SalesOrderMaster" + "  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID), dbUtils.getCompanyId() }

			);

			// The same detail column order as the sales invoice query, read from
			// SalesOrderDetails.
			crDetails = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"

									+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
									+ currencyNOD + ") ELSE " + "round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)"
									+ "+0.00000000000009," + currencyNOD + ") END as IncRate,"

									+ "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
									+ "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from "
									+ "SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId "
							+ " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " + " where MID=?",
							new String[] { String.valueOf(ID) }

					);

			// taxSeprate 1 reads ledgers from SalesOrderLedgerDetails2.
			String tableSrch = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1) {
				tableSrch = "SalesOrderLedgerDetails2";
			}

			crLedgers = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tableSrch + " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) }

					);

			// Position 0 is the pre-tax line sum printed as S.Total.
			cTotal = db.rawQuery(
					"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
					new String[] { String.valueOf(ID) }

			);

			// An unknown id leaves forcheck empty while true is returned.
			if (crMaster != null) {
				if (crMaster.getCount() > 0) {

					forSave.delete(0, forSave.length());
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					// Header lines through StringUtils.center at 42; blank fields skipped.
					forSave.append(StringUtils.center(crCompany.getString(3), 42) + "\n");

					if (crCompany.getString(4).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						forSave.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
					}

					String tmp = "";

					if (crCompany.getString(16).trim().length() > 0) {
						tmp = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if (tmp.trim().length() > 0) {
							tmp += "," + crCompany.getString(18).trim();
						} else {
							tmp = crCompany.getString(18).trim();
						}
					}

					if (tmp.trim().length() > 0) {
						forSave.append(StringUtils.center(tmp, 42) + "\n");
					}

					tmp = "";

					if (crCompany.getString(8).trim().length() > 0) {
						tmp = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (tmp.trim().length() > 0) {
							tmp += "," + crCompany.getString(9).trim();
						} else {
							tmp = crCompany.getString(9).trim();
						}
					}

					if (tmp.trim().length() > 0) {
						forSave.append(StringUtils.center(tmp, 42) + "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
					}

					if (crCompany.getString(12).trim().length() > 0) {
						forSave.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : m) + crCompany.getString(12).trim(), 42) + "\n");
					}

					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						forSave.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

					}

					forSave.append("\n");

					// Title, rule, number and a 21/21 date-time line.
					forSave.append(StringUtils.center("SALES ORDER", 42) + "\n");
					forSave.append(seperator);
					forSave.append("NO." + crMaster.getString(0) + "\n");
					forSave.append((String.format("%-21s", "DATE " + crMaster.getString(1))));
					forSave.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
					forSave.append(seperator);
					forSave.append(String.format("%-10s", "Customer : "));
					// The party name is printed as stored; no EnteredName substitution on orders.
					forSave.append(crMaster.getString(5) + "\n");

					if (crMaster.getString(6).trim().length() > 0) {
						forSave.append(String.format("%-10s", ""));
						forSave.append(crMaster.getString(6) + "\n");
					}

					if (crMaster.getString(7).trim().length() > 0) {
						forSave.append(String.format("%-10s", ""));
						forSave.append(crMaster.getString(7) + "\n");
					}

					if (crMaster.getString(8).trim().length() > 0) {
						forSave.append(String.format("%-10s", ""));
						forSave.append(crMaster.getString(8) + "\n");
					}

					if (crMaster.getString(11).trim().length() > 0) {
						forSave.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : m)));
						forSave.append(crMaster.getString(11) + "\n");
					}

					forSave.append(seperator);

					// Consignee block from CustomisedUtils with a 10-column label width.
					forSave.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));

					forSave.append((String.format("%-42s", "ItemName")) + "\n");

					// X-field heading when hasXQtyEntry is true.
					if (dbUtils.hasXQtyEntry()) {
						forSave.append((String.format("%7s", dbUtils.getXField1Label())));
						forSave.append((String.format("%7s", "Count")) + "\n");
					}

					// Heading widths 11 + 5 + 10 + 5 + 11 = 42.
					forSave.append((String.format("%11s", "Qty")));

					// The plain layout shows the unit in the 5-wide slot; otherwise the IGST rate,
					// without a "%" sign.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						forSave.append((String.format("%5s", "Unit")));
					} else {
						forSave.append((String.format("%5s", "Tax")));
					}

					forSave.append((String.format("%10s", "Rate")));
					forSave.append(String.format("%5s", "Disc"));
					forSave.append(((String.format("%11s", "Amount"))) + "\n");
					// With both rates, a second heading line names the inclusive columns.
					if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
						forSave.append(String.format("%11s", ""));
						forSave.append(String.format("%5s", ""));
						forSave.append((String.format("%10s", "Inc.Rate")));
						forSave.append(String.format("%5s", ""));
						forSave.append((String.format("%11s", "Inc.Amount")) + "\n");
					}
					forSave.append(seperator);

					boolean hasFrice = false;

					for (int i = 0; i < crDetails.getCount(); i++) {

						crDetails.moveToPosition(i);

						// Any free quantity marks the free list.
						if (crDetails.getDouble(4) > 0) {
							hasFrice = true;
						}

						// Only rows with billed quantity print in the main list.
						if (crDetails.getDouble(3) > 0) {

							forSave.append((String.format("%-42s", crDetails.getString(1))) + "\n");

							if (dbUtils.isLocNameInBtPrint() && crDetails.getString(24).trim().length() > 0) {
								forSave.append((String.format("%-42s", crDetails.getString(24).trim())) + "\n");
							}

							if (dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length() > 0) {

								// A zero X value is left out rather than printed as blank.
								forSave.append(
										((crDetails.getDouble(27) > 0) ? (String.format("%7s", crDetails.getDouble(27))) : ""));
								forSave.append((((crDetails.getDouble(28) > 0) ? (String.format("%7s", crDetails.getDouble(28))) : "") + "\n"));
							}

							// Quantity decimals: MUNOD, or ALTUNOD when the row's unit is the
							// item's second unit.
							int nod = crDetails.getInt(22);

							if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
								nod = crDetails.getInt(23);
							}

							forSave.append(String.format("%11s", (String.format("%." + nod + "f", crDetails.getDouble(3)))));

							if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
								forSave.append((String.format("%5s", crDetails.getString(5))));
							} else {
								forSave.append((String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8)))));
							}

							// Rate is the stored Rate and Amount the pre-tax total; orders have no
							// inclusive-only display.
							forSave.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))));
							forSave.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
							forSave.append((String.format("%11s", (String.format("%." + currencyNOD + "f", crDetails.getDouble(17)))) + "\n"));

							if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {

								double IncRate = 0;

								// Inclusive rate for the second line: InTotalAmt over ConvQty when
								// RateUnit equals FirstUnit, else over AConvQty, rounded to
								// currencyNOD; it stays 0 when that quantity is not positive.
								if (crDetails.getString(35).equals(crDetails.getString(20))) {

									if (crDetails.getDouble(31) > 0) {
										IncRate = dbUtils.roundValue(crDetails.getDouble(19) / (crDetails.getDouble(31)), currencyNOD);

									}

								} else {

									if (crDetails.getDouble(33) > 0) {
										IncRate = dbUtils.roundValue(crDetails.getDouble(19) / (crDetails.getDouble(33)), currencyNOD);
									}

								}

								forSave.append((String.format("%11s", "")));
								forSave.append(String.format("%5s", ""));
								forSave.append(String.format("%10s", (String.format("%." + currencyNOD + "f", IncRate))));
								forSave.append(String.format("%5s", ""));
								forSave.append((String.format("%11s", (String.format("%." + (currencyNOD) + "f", crDetails.getDouble(19)))) + "\n"));
							}

						}

					}

					// Free rows show name, optional local name and free quantity.
					if (hasFrice) {
						forSave.append("*Free Items" + "\n");
						for (int i = 0; i < crDetails.getCount(); i++) {

							crDetails.moveToPosition(i);

							if (crDetails.getDouble(4) > 0) {

								forSave.append((String.format("%-42s", crDetails.getString(1))) + "\n");

								if (dbUtils.isLocNameInBtPrint() && crDetails.getString(24).trim().length() > 0) {
									forSave.append((String.format("%-42s", crDetails.getString(24).trim())) + "\n");
								}

								int nod = crDetails.getInt(22);

								if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
									nod = crDetails.getInt(23);
								}
								forSave.append(String.format("%11s", (String.format("%." + nod + "f", crDetails.getDouble(4)))));

								forSave.append(String.format("%5s", "") + "\n");

							}
						}

					}

					forSave.append(seperator);

					crDetails.close();

					// The sum query returns one row even when the order has no lines.
					cTotal.moveToPosition(0);

					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						forSave.append((String.format("%-20s", "S.Total")));
					} else {
						forSave.append((String.format("%-20s", "S.Total")));
					}

					// S.Total row 20 + 1 + 21 = 42.
					forSave.append((String.format("%1s", ":")));
					forSave.append((String.format("%21s", (String.format("%." + currencyNOD + "f", cTotal.getDouble(0)))) + "\n"));

					cTotal.close();

					// Each nonzero ledger line in the same layout.
					for (int i = 0; i < crLedgers.getCount(); i++) {

						crLedgers.moveToPosition(i);

						forSave.append((String.format("%-20s", crLedgers.getString(0).trim())));
						forSave.append((String.format("%1s", ":")));
						forSave.append(
								(String.format("%21s", (String.format("%." + currencyNOD + "f", crLedgers.getDouble(2)))) + "\n"));
					}

					crLedgers.close();

					// Total is the master VoucherAmount.
					forSave.append((String.format("%-20s", "Total")));
					forSave.append((String.format("%22s", (String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))) + "\n"));

					// Narration needs the setting and non-blank text.
					if (dbUtils.isNarrationInPrint() && crMaster.getString(14).trim().length() > 0) {
						forSave.append("\n");
						forSave.append("Narration : " + crMaster.getString(14).trim());
					}

					// The delivery date line appears whenever DeliveryDate is non-blank; no
					// setting controls it.
					if (crMaster.getString(15).trim().length() > 0) {
						forSave.append("\n");
						forSave.append("Est Delivery Date : " + crMaster.getString(15).trim());
					}

					// Declaration looked up for ORDER with this voucher's VchType; empty text adds
					// nothing.
					String chNote = dbUtils.getVoucherDeclaration("ORDER", crMaster.getString(13));

					if (chNote.length() > 0) {
						forSave.append("\n");
						forSave.append(chNote);
					}

					if (dbUtils.isPrintDateInBtPrinter()) {
						forSave.append("\n");
						forSave.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
					}
				}

				crMaster.close();

			}

			forcheck.append(forSave);
			forSave.delete(0, forSave.length());

			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

	}


    /**
     * Sales order in the alternate layout, with item rows like creatSalesDataUAEFormat but without
     * tax summary, pay mode or balances.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        Cursor crSales, crSalesDetails;
        Cursor crSalesLedgerDetails, crGrossAmt;
        String TrnCaption = "TRN ";
        // SType and LNo are the customer and number prefixes used below.
        String SType = "Customer : ", LNo = "NO.";
        String tmpString;
        StringBuilder SData = new StringBuilder();
        try {
            forcheck.delete(0, forcheck.length());
            // Master positions as in the standard order query.
            crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()}
            );
            // Detail rows in the standard order column order; 25 is ItemCode.
            crSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc," +
                    "sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt," +
                    "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit" +
                    " from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate 1 reads ledgers from SalesOrderLedgerDetails2.
            String LedgerTable = "SalesOrderLedgerDetails";
            if (permissions.taxSeprate == 1) {
                LedgerTable = "SalesOrderLedgerDetails2";
            }

            crSalesLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            crGrossAmt = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            // An unknown id leaves forcheck empty while true is returned.
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    SData.delete(0, SData.length());
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    //Write company Name
                    SData.append(StringUtils.center(crCompany.getString(3), 42) + "" + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(4), 42) + "" + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(5), 42) + "" + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(6), 42) + "" + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        SData.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "" + "\n");
                    }
                    if (crCompany.getString(16).trim().length() > 0) {
                        tmpString = crCompany.getString(16).trim();
                    } else {
                        tmpString = "";
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tmpString.trim().length() > 0) {
                            tmpString = tmpString + "," + crCompany.getString(18).trim();
                        } else {
                            tmpString = crCompany.getString(18).trim();
                        }
                    }
                    if (tmpString.trim().length() > 0) {
                        SData.append(StringUtils.center(tmpString, 42) + "" + "\n");
                    }
                    if (crCompany.getString(8).trim().length() > 0) {
                        tmpString = crCompany.getString(8).trim();
                    } else {
                        tmpString = "";
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tmpString.trim().length() > 0) {
                            tmpString = tmpString + "," + crCompany.getString(9).trim();
                        } else {
                            tmpString = crCompany.getString(9).trim();
                        }
                    }
                    if (tmpString.trim().length() > 0) {
                        SData.append(StringUtils.center(tmpString, 42) + "" + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        SData.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "" + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // TrnCaption switches to GSTIN for the header and is set afresh before the
                        // customer line.
                        if (permissions.gstTax == 1) {
                            TrnCaption = "GSTIN ";
                        }
                        SData.append(StringUtils.center(TrnCaption + crCompany.getString(12).trim(), 42) + "" + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        SData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "" + "\n");
                    }
                    SData.append("" + "\n");
                    // The SALES ORDER title is centred at 32 while the rest of this header uses
                    // 42.
                    SData.append(StringUtils.center("SALES ORDER", 32) + "" + "\n");
                    SData.append(this.seperator);
                    SData.append(LNo + crSales.getString(0) + "" + "\n");
                    // Date and time split 21/21.
                    SData.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                    SData.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                    SData.append(this.seperator);
                    SData.append(String.format("%-10s", SType));
                    SData.append(crSales.getString(5) + "" + "\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        SData.append(String.format("%-10s", ""));
                        SData.append(crSales.getString(6) + "" + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        SData.append(String.format("%-10s", ""));
                        SData.append(crSales.getString(7) + "" + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        SData.append(String.format("%-10s", ""));
                        SData.append(crSales.getString(8) + "" + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        TrnCaption = "TRN ";
                        if (permissions.gstTax == 1) {
                            TrnCaption = "GSTIN ";
                        }
                        SData.append(String.format("%-10s", TrnCaption));
                        SData.append(crSales.getString(11) + "" + "\n");
                    }
                    SData.append(this.seperator);
                    // Consignee block from CustomisedUtils with a 10-column label.
                    SData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, ID, 10, this.seperator));
                    SData.append(String.format("%-42s", "ItemName-Barcode") + "" + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        SData.append(String.format("%7s", dbUtils.getXField1Label()));
                        SData.append(String.format("%7s", "Count") + "" + "\n");
                    }
                    // Two heading lines: 12 + 12 + 18 and 6 + 13 + 23.
                    SData.append(String.format("%12s", "Qty"));
                    SData.append(String.format("%12s", "Rate"));
                    SData.append(String.format("%18s", "Gross AMT") + "" + "\n");
                    SData.append(String.format("%6s", "Tax%"));
                    SData.append(String.format("%13s", "TaxAMT"));
                    SData.append(String.format("%23s", "Total") + "" + "\n");
                    SData.append(this.seperator);

                    double Rate, Total, TaxAmt;
                    Boolean FreeItemFound = false;
                    for (int a = 0; a < crSalesDetails.getCount(); a++) {
                        crSalesDetails.moveToPosition(a);
                        // Any free quantity marks the free list.
                        if (crSalesDetails.getDouble(4) > 0) {
                            FreeItemFound = true;
                        }
                        if (crSalesDetails.getDouble(3) > 0) {
                            // Name and item code joined by "-".
                            SData.append(String.format("%-42s", crSalesDetails.getString(1) + "-" + crSalesDetails.getString(25)) + "" + "\n");
                            if (dbUtils.isLocNameInBtPrint() && crSalesDetails.getString(24).trim().length() > 0) {
                                SData.append(String.format("%-42s", crSalesDetails.getString(24).trim()) + "" + "\n");
                            }
                            if (dbUtils.isXFieldInPrint() && crSalesDetails.getString(26).trim().length() > 0) {
                                // A zero X value is left out.
                                SData.append((crSalesDetails.getDouble(27) > 0) ? String.format("%7s", crSalesDetails.getDouble(27)) : "");
                                SData.append(((crSalesDetails.getDouble(28) > 0) ? String.format("%7s", crSalesDetails.getDouble(28)) : "") + "" + "\n");
                            }
                            // Quantity through MRApplication.decimal with a space and the unit,
                            // right-aligned in 12.
                            SData.append(String.format("%12s", MRApplication.decimal.format(crSalesDetails.getDouble(3)) + " " + crSalesDetails.getString(5)));
                            Rate = crSalesDetails.getDouble(6);
                            // Total first holds the pre-tax line total for Gross AMT, then
                            // InTotalAmt for the last column.
                            Total = crSalesDetails.getDouble(17);
                            SData.append(String.format("%12s", String.format("%." + currencyNOD + "f", Rate)));
                            SData.append(String.format("%18s", String.format("%." + currencyNOD + "f", Total)) + "" + "\n");
                            // Tax% is the Vat column, TaxAMT the VatAmt column.
                            SData.append(String.format("%6s", MRApplication.decimal.format(crSalesDetails.getDouble(7))));
                            TaxAmt = crSalesDetails.getDouble(11);
                            SData.append(String.format("%13s", String.format("%." + currencyNOD + "f", TaxAmt)));
                            Total = crSalesDetails.getDouble(19);
                            SData.append(String.format("%23s", String.format("%." + currencyNOD + "f", Total)) + "" + "\n");


                        }
                    }
                    // Free rows show name, optional local name and free quantity with unit.
                    if (FreeItemFound) {
                        SData.append("*Free Items" + "\n");
                        for (int a = 0; a < crSalesDetails.getCount(); a++) {
                            crSalesDetails.moveToPosition(a);
                            if (crSalesDetails.getDouble(4) > 0) {
                                SData.append(String.format("%-42s", crSalesDetails.getString(1)) + "" + "\n");
                                if (dbUtils.isLocNameInBtPrint() && crSalesDetails.getString(24).trim().length() > 0) {
                                    SData.append(String.format("%-42s", crSalesDetails.getString(24).trim()) + "" + "\n");
                                }
                                SData.append(String.format("%12s", MRApplication.decimal.format(crSalesDetails.getDouble(4)) + " " + crSalesDetails.getString(5)));
                                SData.append(String.format("%12s", ""));
                                SData.append(String.format("%18s", "") + "" + "\n");
                            }
                        }
                    }
                    SData.append(this.seperator);
                    crSalesDetails.close();
                    // S.Total from the pre-tax sum, 20 + 1 + 21.
                    crGrossAmt.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        SData.append(String.format("%-20s", "S.Total"));
                    } else {
                        SData.append(String.format("%-20s", "S.Total"));
                    }
                    SData.append(String.format("%1s", ":"));
                    SData.append(String.format("%21s", String.format("%." + currencyNOD + "f", crGrossAmt.getDouble(0))) + "\n");
                    crGrossAmt.close();
                    // Each nonzero ledger line in the same layout.
                    for (int a = 0; a < crSalesLedgerDetails.getCount(); a++) {
                        crSalesLedgerDetails.moveToPosition(a);
                        SData.append(String.format("%-20s", crSalesLedgerDetails.getString(0).trim()));
                        SData.append(String.format("%1s", ":"));
                        SData.append(String.format("%21s", String.format("%." + currencyNOD + "f", crSalesLedgerDetails.getDouble(2))) + "\n");
                    }
                    crSalesLedgerDetails.close();
                    // Total is the master VoucherAmount.
                    SData.append(String.format("%-20s", "Total"));
                    SData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                    if (dbUtils.isNarrationInPrint() && crSales.getString(14).trim().length() > 0) {
                        SData.append("" + "\n");
                        SData.append("Narration : " + crSales.getString(14).trim());
                    }
                    // The delivery date appears whenever it is non-blank.
                    if (crSales.getString(15).trim().length() > 0) {
                        SData.append("" + "\n");
                        SData.append("Est Delivery Date : " + crSales.getString(15).trim());
                    }
                    // Declaration for ORDER and this VchType; empty text adds nothing.
                    String BillPrintingPrefix = dbUtils.getVoucherDeclaration("ORDER", crSales.getString(13));
                    if (BillPrintingPrefix.length() > 0) {
                        SData.append("" + "\n");
                        SData.append(BillPrintingPrefix);
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        SData.append("" + "\n");
                        SData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "" + "\n");
                    }
                }
                crSales.close();
            }
            forcheck.append(SData);
            SData.delete(0, SData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Compact order slip without company header or prices: number, date and time, customer, and
     * each item's name with billed plus free quantity.
     */
    private boolean creatSalesOrderDetailsData() {
        Cursor crSales, crSalesDetails;
        String SType = "Customer : ", LNo = "NO.";
        StringBuilder SData = new StringBuilder();
        try {
            forcheck.delete(0, forcheck.length());
            crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()}
            );
            // Plain detail query without item-master joins; only ItemName, Qty and fQty are
            // printed.
            crSalesDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc," +
                    "VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            // An unknown id leaves forcheck empty while true is returned.
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    SData.delete(0, SData.length());
                    crSales.moveToPosition(0);
                    // An empty first line stands in for the company block.
                    SData.append("" + "\n");
                    SData.append(StringUtils.center("SALES ORDER", 32) + "" + "\n");
                    SData.append(this.seperator);
                    SData.append(LNo + crSales.getString(0) + "" + "\n");
                    // Date and time split 16/16.
                    SData.append(String.format("%-16s", "DATE " + crSales.getString(1)));
                    SData.append(String.format("%16s", "TIME " + crSales.getString(2)) + "\n");
                    SData.append(this.seperator);
                    SData.append(String.format("%-10s", SType));
                    SData.append(crSales.getString(5) + "" + "\n");
                    SData.append(this.seperator);
                    // Heading widths 25 + 7 = 32.
                    SData.append(String.format("%-25s", "ItemName"));
                    SData.append(String.format("%7s", "Qty") + "" + "\n");
                    SData.append(this.seperator);
                    // Each item takes two lines: name left in 32, quantity right in 32.
                    for (int a = 0; a < crSalesDetails.getCount(); a++) {
                        crSalesDetails.moveToPosition(a);
                        SData.append(String.format("%-32s", crSalesDetails.getString(1)) + "" + "\n");
                        // Qty and fQty are added, e.g. 10 billed and 2 free print as 12.
                        SData.append(String.format("%32s", MRApplication.decimal.format(crSalesDetails.getDouble(3) + crSalesDetails.getDouble(4))) + "" + "\n");
                    }
                    SData.append(this.seperator);
                    crSalesDetails.close();
                }
                crSales.close();
            }
            forcheck.append(SData);
            SData.delete(0, SData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Sales report for a date range and the current user: company header, filter lines, a total
     * row and one row per sales mode, then each voucher with party or mode, date, number and
     * amount.
     */
    private boolean creatSalesReportData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // FILTER is printed as MODE and also chooses the SalesMode condition below.
            String FilterType = getIntent().getStringExtra("FILTER");
            int xRequestCode = getIntent().getIntExtra("XREQUEST", 0);
            int xLID = getIntent().getIntExtra("LID", 0);
            String xLName = getIntent().getStringExtra("LNAME");

            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            String strfilter = " ";
            String strfilterredy = "";

            // XREQUEST 1 limits the report to one party, by PartyID when LID is positive, else by
            // quoted name.
            if (xRequestCode == 1) {
                if (xLID > 0)
                    strfilterredy = " AND PartyID=" + xLID + " ";
                else
                    // Quotes are doubled so the name stays a single SQL literal
                    strfilterredy = " AND Party='" + String.valueOf(xLName).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
            } else {
                // Otherwise only the clause matching any non-null VoucherNo or Party is added.
                strfilterredy = " AND (VoucherNo like '%" + "" + "%' OR Party like " + "'%" + "" + "%') ";
            }

            String strfilterredy2 = " ";
            // GSW limits to the current godown, case-insensitively.
            if (permissions.GSW == 1) {
                strfilterredy2 = " AND Godown=" + "'" + String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'", "''") + "'" + " COLLATE NOCASE";
            }

            // CASH and CREDIT add a SalesMode condition; any other FILTER lists all modes.
            switch (FilterType) {
                case "CASH":
                    strfilter = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    strfilter = " AND SalesMode='Credit' ";
                    break;
            }

            // For the Cash party a non-empty EnteredName is shown in place of "Cash". Positions
            // used: 2 date, 3 number, 4 party, 5 amount, 7 mode.
            Cursor crlist = BaseActivity.db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='" + "Cash" + "' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode " +
                            "FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 +
                            " ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            // Sum and count over the same filters.
            Cursor crLID = BaseActivity.db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 +
                            " ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            Cursor crQty = BaseActivity.db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 + " ORDER BY _id desc) GROUP BY Unit",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            // Count and amount per SalesMode for the mode rows under Total.
            Cursor crMode = BaseActivity.db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strfilterredy + strfilter + strfilterredy2 +
                            " GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{FROMDATE, TODATE, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            // Everything below needs at least one voucher; otherwise forcheck stays empty.
            if (crlist != null) {
                if (crlist.getCount() > 0) {

                    sb.delete(0,sb.length());

                    // Print Company Details
                    crCompany.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3),32)+"\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4),32)+"\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5),32)+"\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6),32)+"\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7),32)+"\n");
                    String strDetails = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strDetails = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strDetails.trim().length() > 0)
                            strDetails += "," + crCompany.getString(18).trim();
                        else
                            strDetails = crCompany.getString(18).trim();
                    }

                    if (strDetails.trim().length() > 0)
                        sb.append(StringUtils.center(strDetails,32)+"\n");

                    strDetails = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strDetails = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strDetails.trim().length() > 0)
                            strDetails += "," + crCompany.getString(9).trim();
                        else
                            strDetails = crCompany.getString(9).trim();
                    }

                    if (strDetails.trim().length() > 0)
                        sb.append(StringUtils.center(strDetails,32)+"\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),32)+"\n");

//                        GSTIN
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(),32)+"\n");

//                        Excise No
                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(),32)+"\n");

                    sb.append("\n");

                    // Title after the company block and an empty line.
                    sb.append(StringUtils.center("SALES REPORT",32)+"\n");

                    sb.append(seperator);

                    // Godown, mode and range lines.
                    sb.append("Godown : " + BaseActivity.dbUtils.getGodown() + "\n");
                    sb.append("MODE : " + FilterType + "\n");

                    sb.append(String.format("%-32s","DATE : " + FROMDATE + " to " + TODATE)+ "\n");


                    // A blank LNAME drops the party line.
                    if (xLName.trim().length() > 0)
                        sb.append(String.format("%-32s","LNAME : " + xLName) + "\n");

                    // Summary heading 7 + 10 + 15 = 32.
                    sb.append(String.format("%-7s","Part."));
                    sb.append(String.format("%10s","Count"));
                    sb.append(String.format("%15s","Amount")+"\n");

                    // The aggregate query yields one row: count as text and amount formatted.
                    crLID.moveToPosition(0);
                    sb.append(String.format("%-7s","Total"));
                    sb.append(String.format("%10s",crLID.getString(1)));
                    sb.append(String.format("%15s",String.format("%." + currencyNOD + "f", crLID.getDouble(0)))+ "\n");

                    crLID.moveToPosition(1);

                    // One row per sales mode with its count and amount.
                    if (crMode != null) {
                        for (int x = 0; x < crMode.getCount(); x++) {
                            crMode.moveToPosition(x);
                            sb.append(String.format("%-7s",crMode.getString(0)));
                            sb.append(String.format("%10s",crMode.getString(2)));
                            sb.append(String.format("%15s",String.format("%." + currencyNOD + "f",crMode.getDouble(1)))+"\n");

                        }
                        crMode.close();
                    }

                    sb.append(seperator);

                    // Entry heading mirrors the rows: mode alone with XREQUEST 1, else party 24 +
                    // mode 8.
                    if (xRequestCode == 1)
                        sb.append(String.format("%-32s", "Mode") + "\n");
                    else {
                        sb.append(String.format("%-24s", "Party"));
                        sb.append(String.format("%8s", "Mode")+"\n");
                    }

                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-20s", "VchNo")+"\n");

                    sb.append(String.format("%32s", "Amount")+"\n");

                    sb.append(seperator);


                    // Voucher list
                    for (int x = 0; x < crlist.getCount(); x++) {

                        // One three-line entry per voucher, newest first.
                        crlist.moveToPosition(x);

                        if (xRequestCode == 1)
                            sb.append(String.format("%-32s", crlist.getString(7).trim()) + "\n");
                        else {
                            sb.append(String.format("%-24s", crlist.getString(4).trim()));
                            sb.append(String.format("%8s", crlist.getString(7).trim()) + "\n");
                        }

                        sb.append(String.format("%-12s", crlist.getString(2).trim()));
                        // "%-2s" only sets a minimum width, so the full voucher number follows the
                        // 12-column date.
                        sb.append(String.format("%-2s", crlist.getString(3).trim()) + "\n");

                        // The amount alone, right-aligned in 32.
                        sb.append(String.format("%32s", String.format("%." + currencyNOD + "f", crlist.getDouble(5))) + "\n");

                    }


                    sb.append(seperator);

                }
                crlist.close();
            }

            forcheck.append(sb);
            sb.delete(0, sb.length());

            return true;
        } catch (Exception ce) {
            tvMessage.setText(ce.toString());
            return false;
        }
    }


	/**
	 * Sales return slip: company header, number, date, time and optional return mode, customer
	 * block, item rows with return and optional replacement quantities, S.Total, ledgers, total,
	 * optional balances, narration and print time.
	 */
	private boolean creatSalesReturnData() {

		Cursor crInv, crIP, crOtherCharge, crTPackSize;
		StringBuilder list = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			String trnHeading = "TRN ";
			// Positions used: 3 VoucherAmount, 4 PartyID, 5 party, 6–8 address, 11 GSTIN, 13
			// Narration; the INDEI fields and ReturnMode are read by name.
			crInv = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
									+ "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
									+ "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END"
									+ " as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,"
									+ "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,"
									+ "Narration,ifnull(INDEIDetails,'No') as INDEIDetails,"
									+ "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,"
									+ "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer"
									+ " from SalesReturnMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.getCompanyId() });
			// Position 3 is Qty plus DQty and 4 is RPQty; 6 is Rate and 17 total.
			crIP = db
					.rawQuery(
							"Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,"
									+ "discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			db
					.rawQuery(
							"Select HSN,SUM(total) tot,CGST,SGST,"
									+ "SUM(round(((total)*CGST/100)+0.00000000000009,"
									+ currencyNOD
									+ ")) cgstTot,"
									+ "SUM(round(((total)*SGST/100)+0.00000000000009,"
									+ currencyNOD
									+ ")) sgstTot,"
									+ "SUM(round(((total)*(IGST)/100)+0.00000000000009,"
									+ currencyNOD
									+ ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
							new String[] { String.valueOf(ID) });

			// taxSeprate 1 reads ledgers from SalesReturnLedgerDetails2.
			String tableName = "SalesReturnLedgerDetails";
			if (permissions.taxSeprate == 1) {
				tableName = "SalesReturnLedgerDetails2";
			}
			crOtherCharge = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ tableName
									+ " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });

			// Position 0 is the pre-tax sum printed as S.Total.
			crTPackSize = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",
							new String[] { String.valueOf(ID) });

			// An unknown id leaves forcheck empty while true is returned.
			if (crInv != null) {
				if (crInv.getCount() > 0) {
					list.delete(0, list.length());
					crCompany.moveToPosition(0);
					crInv.moveToPosition(0);
					// Copied into the RT-prefixed fields, trimmed, when the return row exists;
					// missing values come from the ifnull defaults.
					RTINDEIDetails = crInv.getString(
							crInv.getColumnIndexOrThrow("INDEIDetails")).trim();
					RTINDEIQREncryptedData = crInv
							.getString(
									crInv.getColumnIndexOrThrow("INDEIQREncryptedData"))
							.trim();
					RTINDEIIRNNumber = crInv.getString(
							crInv.getColumnIndexOrThrow("INDEIIRNNumber"))
							.trim();
					// Header lines through StringUtils.center at 32.
					list.append(StringUtils
							.center(crCompany.getString(3), 32)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(4), 32)
								+ "\n");
					if (crCompany.getString(5).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(5), 32)
								+ "\n");
					if (crCompany.getString(6).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(6), 32)
								+ "\n");
					if (crCompany.getString(7).trim().length() > 0)
						list.append(StringUtils
								.center("PIN " + crCompany.getString(7), 32)
								+ "\n");
					String place = "";
					if (crCompany.getString(16).trim().length() > 0)
						place = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(18).trim();
						else
							place = crCompany.getString(18).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					place = "";
					if (crCompany.getString(8).trim().length() > 0)
						place = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(9).trim();
						else
							place = crCompany.getString(9).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					if (crCompany.getString(10).trim().length() > 0)
						list.append(StringUtils.center(
								crCompany.getString(10).trim(), 32)
								+ "\n");
					// The company tax number gets the GSTIN/TRN label by gstTax.
					if (crCompany.getString(12).trim().length() > 0)
						list.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN "
								: trnHeading) + crCompany.getString(12).trim(),
								32)
								+ "\n");
					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0)
						list.append(StringUtils.center(
								"EXCISE NO: " + crCompany.getString(39).trim(),
								32) + "\n");
					// Title after an empty line, then number and a 16/16 date-time line.
					list.append("\n");
					list.append(StringUtils.center("SALES RETURN", 32)
							+ "\n");
					list.append(seperator);
					list.append("NO." + crInv.getString(0)
							+ "\n");
					list.append(String.format("%-16s", "DATE "
							+ crInv.getString(1)));
					list.append(String.format("%16s",
							"TIME " + crInv.getString(2))
							+ "\n");

					// The return mode line, "Credit" when null in the table, prints only with the
					// cash-return setting.
					if (dbUtils.isCashSaleReturn()) {
						list.append("MODE :"
								+ crInv.getString(crInv
										.getColumnIndexOrThrow("ReturnMode"))
								+ "\n");
					}

					list.append(seperator);
					// Party and address lines, with address indented by 10.
					list.append(String.format("%-10s", "Customer : "));
					list.append(crInv.getString(5) + "\n");
					if (crInv.getString(6).trim().length() > 0) {
						list.append(String.format("%-10s", ""));
						list.append(crInv.getString(6)
								+ "\n");
					}
					if (crInv.getString(7).trim().length() > 0) {
						list.append(String.format("%-10s", ""));
						list.append(crInv.getString(7)
								+ "\n");
					}
					if (crInv.getString(8).trim().length() > 0) {
						list.append(String.format("%-10s", ""));
						list.append(crInv.getString(8)
								+ "\n");
					}
					if (crInv.getString(11).trim().length() > 0) {
						list.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN "
								: trnHeading)));
						list.append(crInv.getString(11)
								+ "\n");
					}
					list.append(seperator);
					// Item heading: name alone, then two 9-column quantity slots and Rate 14.
					list.append(String.format("%-32s", "ItemName")
							+ "\n");

					// The two quantity columns are 9 wide and Rate is 14, so 9+9+14 = 32. Without
					// isRpQty the first column is blank, keeping the return quantity in the second
					// slot.
					if (dbUtils.isRpQty()) {
						// With replacement quantities: return quantity then replacement quantity.
						list.append(String.format("%9s", "RTQty"));
						list.append(String.format("%9s", "RP.Qty"));
					} else {
						list.append(String.format("%9s", ""));
						list.append(String.format("%9s", "RTQty"));
					}
					list.append(String.format("%14s", "Rate")
							+ "\n");
					list.append(String.format("%32s", "Amount")
							+ "\n");

					list.append(seperator);
					// One three-line entry per returned item.
					for (int i = 0; i < crIP.getCount(); i++) {
						crIP.moveToPosition(i);
						list.append(String.format("%-32s", crIP.getString(1))
								+ "\n");
						// The quantity layout follows the heading: with isRpQty both quantities,
						// else a blank slot and the return quantity.
						if (dbUtils.isRpQty()) {
							list.append(String.format("%9s", MRApplication.decimal.format(crIP
											.getDouble(3))));
							list.append(String.format("%9s", MRApplication.decimal.format(crIP
											.getDouble(4))));
						} else {
							list.append(String.format("%9s", ""));
							list.append(String.format("%9s", MRApplication.decimal.format(crIP
											.getDouble(3))));
						}
						// Rate in the last 14 columns, then the line total alone right-aligned in
						// 32.
						list.append(String.format(
								"%14s",
								String.format("%." + currencyNOD + "f",
										crIP.getDouble(6)))
								+ "\n");
						list.append(String.format(
								"%32s",
								String.format("%." + currencyNOD + "f",
										crIP.getDouble(17)))
								+ "\n");
					}
					list.append(seperator);
					crIP.close();
					// The sum query returns one row even without lines.
					crTPackSize.moveToPosition(0);
					if (permissions.gstTax == 1000
							|| dbUtils.isUnregisteredCompany())
						list.append(String.format("%-10s", "S.Total"));
					else
						list.append(String.format("%-10s", "S.Total"));
					list.append(String.format("%1s", ":"));
					// S.Total row 10 + 1 + 21 = 32.
					list.append(String.format(
							"%21s",
							String.format("%." + currencyNOD + "f",
									crTPackSize.getDouble(0)))
							+ "\n");
					crTPackSize.close();
					// Each nonzero ledger line in the same layout.
					for (int i = 0; i < crOtherCharge.getCount(); i++) {
						crOtherCharge.moveToPosition(i);
						list.append(String.format("%-10s",
								crOtherCharge.getString(0).trim()));
						list.append(String.format("%1s", ":"));
						list.append(String.format(
								"%21s",
								String.format("%." + currencyNOD + "f",
										crOtherCharge.getDouble(2)))
								+ "\n");
					}
					crOtherCharge.close();

					// Total uses the master VoucherAmount, 10 + 22 columns.
					list.append(String.format("%-10s", "Total"));
					list.append(String.format("%22s",
							String.format("%." + currencyNOD + "f",
									crInv.getDouble(3)))
							+ "\n");

					if (dbUtils.isOutstandingInPrint()) {
						list.append("\n");
						list.append(String.format("%-12s", "Prev.Balance"));
						list.append(String.format("%1s", ":"));
						// m and a are the balances before and through this return; negative values
						// take the shortnameCR string and positive the shortnameDR string, both
						// after the absolute value.
						double m = dbUtils.getOutstandingBeforeBill(crInv.getInt(4), Type, ID);
						double a = dbUtils.getOutstandingThroughBill(crInv.getInt(4), Type, ID);
						if (m < 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", m * -1)
													+ " "
													+ getResources().getString(R.string.shortnameCR))
									+ "\n");
						} else if (m > 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", m)
													+ " "
													+ getResources().getString(R.string.shortnameDR))
									+ "\n");
						} else {
							list.append(String.format("%19s",
									String.format("%." + currencyNOD + "f", m))
									+ "\n");
						}
						// The closing balance uses the same sign rule.
						list.append(String.format("%-12s", "Balance"));
						list.append(String.format("%1s", ":"));
						if (a < 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", a * -1)
													+ " "
													+ getResources().getString(R.string.shortnameCR))
									+ "\n");
						} else if (a > 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", a)
													+ " "
													+ getResources().getString(R.string.shortnameDR))
									+ "\n");
						} else {
							list.append(String.format("%19s",
									String.format("%." + currencyNOD + "f", a))
									+ "\n");
						}
					}

					// Narration needs the setting and non-blank text.
					if (dbUtils.isNarrationInPrint()
							&& crInv.getString(13).trim().length() > 0) {
						list.append("\n");
						list.append("Narration : " + crInv.getString(13).trim());
					}

					// Print time after an empty line.
					if (dbUtils.isPrintDateInBtPrinter()) {
						list.append("\n");
						list.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar
										.getInstance().getTime())
								+ "\n");
					}

				}
				crInv.close();
			}
			forcheck.append(list);
			list.delete(0, list.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Item stock report: lists items matching FILTER by name or code with their closing stock,
	 * either in one column or, for a godown detail view, with opening, stock in and out, sales,
	 * returns and damage. An optional total stock value follows.
	 */
	private boolean creatStockItemData() {

		StringBuilder list = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			Cursor crtemp, crIP;

			// ISGODOWN and ISGODOWNSUMMARY default to true and AVAILABLESTOCK to false when
			// absent.
			boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
			boolean isGodownSummary = getIntent().getBooleanExtra(
					"ISGODOWNSUMMARY", true);
			boolean isOpenStock = getIntent().getBooleanExtra("AVAILABLESTOCK",
					false);
			// FILTER is matched as a substring of ItemName or ItemCode.
			String filterParam = getIntent().getStringExtra("FILTER");

			// volField is the SQL expression for the item rate and voludField for the stock
			// quantity; both are inserted into the two queries.
			String volField = "ifnull(im.ClosingRate,0)";
			// Default quantity is the godown closing quantity.
			String voludField = "ifnull(ims.CLQty,0)";
			// When isNegativeStock is set and available stock was not requested, items with zero or negative
			// closing stock are listed too. Otherwise only positive stock is kept.
			String strOpening = dbUtils.isNegativeStock()
					&& !isOpenStock ? "" : " and ims.CLQty>0 ";

			// The main location uses MLSTKQty and the isOrderNegStk flag in place of the godown quantity and
			// isNegativeStock.
			if (!isGodown) {
				// Main location prints MLSTKQty as the stock quantity.
				voludField = "ifnull(ims.MLSTKQty,0)";
				// When isOrderNegStk holds and available stock was not asked for, the condition
				// chosen above is kept unchanged.
				if (!dbUtils.isOrderNegStk() || isOpenStock)
					strOpening = " and ims.MLSTKQty>0 ";
			}

			// With isSalesRate, a positive LocalLed is used as the rate, falling back to SalesRate
			// otherwise.
			if (dbUtils.isSalesRate())
				volField = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

			// Positions: 2 ItemName, 4 OpeningQty, 5 STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9 the
			// chosen stock quantity, 10 DQty, 11 MUNOD. The stock join is limited to the current
			// godown, compared case-insensitively, and items with UpdateStatus 0 are listed in
			// name order.
			crIP = MRApplication.db.rawQuery(
					"SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),"
							+ "ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
							+ voludField
							+ ","
							+ "ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + volField + ""
							+ " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID"
							+ " AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
							+ " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
							+ strOpening + " " + " ORDER BY im.ItemName",
					new String[] { dbUtils.getGodown(), dbUtils.getCompanyId(),
							"%" + filterParam + "%", "%" + filterParam + "%" });

			// Total value is the sum of quantity × rate over the same items; e.g. 10 units at 5.00
			// and 4 at 2.50 give 60.00.
			crtemp = MRApplication.db.rawQuery(
					"SELECT SUM("
							+ voludField
							+ "*"
							+ volField
							+ ""
							+ ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID"
							+ " AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
							+ " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
							+ strOpening + " " + " ORDER BY im.ItemName",
					new String[] { dbUtils.getGodown(), dbUtils.getCompanyId(),
							"%" + filterParam + "%", "%" + filterParam + "%" });

			// Header and rows need at least one item; otherwise forcheck stays empty.
			if (crIP != null) {
				if (crIP.getCount() > 0) {
					list.delete(0, list.length());
					crCompany.moveToPosition(0);
					list.append(StringUtils.center(crCompany.getString(3), 32)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(4), 32)
								+ "\n");
					if (crCompany.getString(5).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(5), 32)
								+ "\n");
					if (crCompany.getString(6).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(6), 32)
								+ "\n");
					if (crCompany.getString(7).trim().length() > 0)
						list.append(StringUtils
								.center("PIN " + crCompany.getString(7), 32)
								+ "\n");
					String place = "";
					if (crCompany.getString(16).trim().length() > 0)
						place = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(18).trim();
						else
							place = crCompany.getString(18).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					place = "";
					if (crCompany.getString(8).trim().length() > 0)
						place = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(9).trim();
						else
							place = crCompany.getString(9).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					if (crCompany.getString(10).trim().length() > 0)
						list.append(StringUtils.center(
								crCompany.getString(10).trim(), 32)
								+ "\n");
					if (crCompany.getString(12).trim().length() > 0)
						list.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN "
								: "TRN ") + crCompany.getString(12).trim(), 32)
								+ "\n");
					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0)
						list.append(StringUtils.center(
								"EXCISE NO: " + crCompany.getString(39).trim(),
								32) + "\n");
					list.append("\n");
					list.append(StringUtils.center("ITEM REPORT", 32)
							+ "\n");
					list.append(seperator);
					// The label shows "Main Location" when ISGODOWN is false.
					list.append("Godown : "
							+ (isGodown ? dbUtils.getGodown() : "Main Location")
							+ "\n");
					// The timestamp comes from dbUtils.getDatabaseNow rather than the device
					// clock.
					list.append(String.format("%-32s",
							"DATE TIME : " + dbUtils.getDatabaseNow())
							+ "\n");
					// The Contains line appears only for a non-blank filter.
					if (filterParam.trim().length() > 0)
						list.append("Contains : " + filterParam
								+ "\n");
					list.append(seperator);
					// Heading 5 + 27 = 32 for serial and name.
					list.append(String.format("%-5s", "Sln"));
					list.append(String.format("%-27s", "ItemName")
							+ "\n");
					// Detail columns only for a godown without the summary flag: 8 × 4 on the
					// first line, 8 + 8 + 16 on the second.
					if (isGodown && !isGodownSummary) {
						list.append(String.format("%8s", "O.STK"));
						list.append(String.format("%8s", "S.IN"));
						list.append(String.format("%8s", "S.OUT"));
						list.append(String.format("%8s", "SALES")
								+ "\n");
						list.append(String.format("%8s", "S.RT"));
						list.append(String.format("%8s", "D.RT"));
						list.append(String.format("%16s", "C.STK")
								+ "\n");
					} else {
						list.append(String.format("%32s", "C.STK")
								+ "\n");
					}
					list.append(seperator);
					for (int k = 0; k < crIP.getCount(); k++) {
						crIP.moveToPosition(k);
						// Serial numbers start at 1.
						list.append(String.format("%-5s", "" + (k + 1)));
						list.append(String.format("%-27s",
								crIP.getString(2)) + "\n");

						if (isGodown && !isGodownSummary) {
							// Every quantity uses the item's MUNOD decimals.
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(4))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(5))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(8))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(6)))
									+ "\n");
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(7))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(10))));
							list.append(String.format(
									"%16s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(9)))
									+ "\n");
							list.append(seperator);
						} else {
							// Summary view prints only the closing quantity, right-aligned in 32.
							list.append(String.format(
									"%32s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(9)))
									+ "\n");
							list.append(seperator);
						}

					}

					// The value total needs isItemStockWithValue.
					if (dbUtils.isItemStockWithValue()) {
						crtemp.moveToPosition(0);
						list.append(String.format("%-10s", "Total"));
						list.append(String
								.format("%22s",
										String.format("%." + currencyNOD + "f",
												crtemp.getDouble(0)))
								+ "\n");
					}

				}
				crIP.close();
			}
			forcheck.append(list);
			list.delete(0, list.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

/**
 * Screen that formats a 32-column slip for the document named by the TYPE and ID intent extras and
 * sends it over a Bluetooth serial socket. Print-count display and limit checks apply only to
 * SALES, RECEIPT, ORDER, SALESRETURN and PAYMENT when dbUtils.isLimitPrintCount() is true.
 */

    private boolean creatStockRequestData()
    {
        // Stock request slip: company header, number, date and time, godown, item count and
        // serial-numbered rows of quantity and unit. returnValue becomes true only after the text
        // reaches forcheck.
        boolean returnValue = false;
        StringBuilder sb = new StringBuilder();
        Cursor crItems, crMaster;
        forcheck.delete(0, forcheck.length());
        try
        {
            // Master positions: 0 number, 1 date, 2 time, 3 fromGodown, 4 Narration.
            crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  " +
                            "where _id =? and CompanyId=?", new String[]{
                            String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail positions used: 1 ItemName, 2 Qty, 4 Unit.
            crItems = db.rawQuery(
                    "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  " +
                            "where MID=?", new String[]{String.valueOf(ID)});

            // An unknown id leaves forcheck empty and returns true.
            if (crMaster != null)
            {
                if (crMaster.getCount() > 0)
                {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // Header lines through StringUtils.center at 32.
                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    String state = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        state = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                    {
                        if (state.trim().length() > 0)
                            state += "," + crCompany.getString(18).trim();
                        else
                            state = crCompany.getString(18).trim();
                    }
                    if (state.trim().length() > 0)
                        sb.append(StringUtils.center(state, 32) + "\n");

                    String country = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        country = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                    {
                        if (country.trim().length() > 0)
                            country += "," + crCompany.getString(9).trim();
                        else
                            country = crCompany.getString(9).trim();
                    }
                    if (country.trim().length() > 0)
                        sb.append(StringUtils.center(country, 32) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(
                                StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                        + crCompany.getString(12).trim(), 32)
                                        + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append(
                                StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    sb.append("\n");

                    // Title, rule, number and a 16/16 date-time line.
                    sb.append(StringUtils.center("STOCK REQUEST", 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-16s", "DATE " + crMaster.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    // The godown shown is the request's fromGodown.
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crMaster.getString(3) + "\n");

                    sb.append(String.format("%-15s", "No Of Items : "));
                    // Number of detail rows, printed before the list.
                    sb.append(crItems.getCount() + "\n");

                    // Heading widths 4 + 18 + 5 + 5 = 32.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-18s", "ItemName"));
                    sb.append(String.format("%5s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++)
                    {
                        crItems.moveToPosition(i);
                        // Serial from 1 in 4 columns, then the name in 28.
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-28s", crItems.getString(1)) + "\n");

                        // Second line per item: 22 blanks, quantity in 5 and unit in 5.
                        sb.append(String.format("%22s", ""));
                        sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);
                    crItems.close();

                    // The narration is printed only when dbUtils.isNarrationInPrint() is true and Narration is
                    // non-blank.
                    if (dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0)
                    {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    // Print time after an empty line.
                    if (dbUtils.isPrintDateInBtPrinter())
                    {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            returnValue = true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Stock transfer slip titled "STOCK " plus the transfer type, e.g. "STOCK UNLOAD"; laid out
     * like the stock request, with an optional destination godown.
     */
    private boolean creatStockTransferData()
    {
        boolean returnValue = false;
        StringBuilder sb = new StringBuilder();
        Cursor crItems, crMaster;
        forcheck.delete(0, forcheck.length());
        try
        {
            // Master positions: 3 fromGodown, 4 Narration, 5 TransferType, 6 destination Godown.
            crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown " +
                            "from StockTransferMaster  " +
                            "where _id =? and CompanyId=?", new String[]{
                            String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail positions: 1 ItemName, 2 Qty, 4 Unit, 5 DQty, 7 DUnit.
            crItems = db.rawQuery(
                    "Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  " +
                            "where MID=?", new String[]{String.valueOf(ID)});

            // An unknown id leaves forcheck empty and returns true.
            if (crMaster != null)
            {
                if (crMaster.getCount() > 0)
                {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                    if (crCompany.getString(7).trim().length() > 0) //  PIN
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                    String state = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        state = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                    {
                        if (state.trim().length() > 0)
                            state += "," + crCompany.getString(18).trim();
                        else
                            state = crCompany.getString(18).trim();
                    }
                    if (state.trim().length() > 0)
                        sb.append(StringUtils.center(state, 32) + "\n");

                    String country = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        country = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                    {
                        if (country.trim().length() > 0)
                            country += "," + crCompany.getString(9).trim();
                        else
                            country = crCompany.getString(9).trim();
                    }
                    if (country.trim().length() > 0)
                        sb.append(StringUtils.center(country, 32) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) //  GSTIN/TRN
                        sb.append(
                                StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                        + crCompany.getString(12).trim(), 32)
                                        + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) //  Excise
                        sb.append(
                                StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    sb.append("\n");

                    // The transfer type is trimmed before it joins the title.
                    sb.append(StringUtils.center("STOCK " + crMaster.getString(5).trim(), 32) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-16s", "DATE " + crMaster.getString(1)));
                    sb.append(String.format("%16s", "TIME " + crMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(
                            crMaster.getString(3) + "\n");

                    // The To Godown line is skipped for UNLOAD, DAMAGETRANSFER and REPLACE.
                    if (!crMaster.getString(5).trim().equals("UNLOAD") && !crMaster.getString(
                            5
                    ).trim().equals("DAMAGETRANSFER") && !crMaster.getString(5)
                            .trim()
                            .equals("REPLACE"))
                    {
                        sb.append(String.format("%-10s", "To Godown : "));
                        sb.append(crMaster.getString(6) + "\n");
                    }

                    // Number of detail rows.
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount() + "\n");

                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-18s", "ItemName"));
                    sb.append(String.format("%5s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++)
                    {
                        crItems.moveToPosition(i);
                        // Serial from 1, then the name in 28 columns.
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-28s", crItems.getString(1)) + "\n");

                        sb.append(String.format("%22s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty with DUnit; other types print Qty
                        // with Unit.
                        if (crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5)
                                .trim()
                                .equals("REPLACE"))
                        {
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(5))));
                            sb.append(String.format("%5s", crItems.getString(7).trim()) + "\n");
                        }
                        else
                        {
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(2))));
                            sb.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                        }
                    }
                    sb.append(seperator);
                    crItems.close();

                    // Narration needs the setting and non-blank text.
                    if (dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0)
                    {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter())
                    {
                        sb.append("\n");
                        sb.append(
                                "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            returnValue = true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Posts to the UI thread because it sets tvPrintCount, so callers on other threads can use it.
     * When init is false, dbUtils.incrementPrintCount runs before the count is read, so the label shows the value
     * after that call. A printMaxLimit of 0 is shown as "NA".
     */
    private void updatePrintCount(boolean init)
    {
        // Both the increment and the read run on the UI thread, so the label shows the stored
        // value after this print.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Example: a stored count of 1 with limit 3 becomes "2/3" after a print; with init
                // true it stays "1/3".
                if (!init)
                {
                    dbUtils.incrementPrintCount(Type, ID);
                }
                tvPrintCount.setText(
                        dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    /**
     * Keeps the first bonded device whose address or name equals name exactly; mmDevice is left
     * as it was when none matches.
     */
    void findBT(String name)
    {
        // Any exception here, including a device without Bluetooth, is only logged, and mmDevice
        // keeps its previous value.
        try
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // When Bluetooth is off the system enable prompt is started, but the method goes on at
            // once without waiting for the answer.
            if (!mBluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            // Only already-bonded devices are searched; no discovery is started.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0)
            {
                for (BluetoothDevice device : pairedDevices)
                {
                    // Address is tested before name, so the stored setting may hold either; the
                    // first matching bonded device wins.
                    if (device.getAddress().equals(name) || device.getName().equals(name))
                    {
                        mmDevice = device;
                        break;
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens an RFCOMM socket to mmDevice, keeps its streams and starts the reader thread. connect
     * blocks until the link is made or fails, which is why this runs on the print thread; failures
     * are only logged.
     */
    void openBT()
    {
        try
        {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            // A null mmDevice throws here and is caught below, leaving the stream fields as they
            // were.
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            // Both streams are taken after connect succeeds; sendData writes to the output one.
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            // The reader starts only after the streams exist.
            beginListenForData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that polls the input stream and splits incoming bytes into newline-ended
     * chunks; an IOException ends the loop.
     */
    void beginListenForData()
    {
        try
        {
            // The Handler posts to the UI thread's Looper; this method runs on the printing thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            final byte delimiter = 10; //This is the ASCII code for a newline character
            // Reset before the thread starts so a previous job's stop flag and position do not
            // carry over.
            stopWorker = false;
            readBufferPosition = 0;
            // A fresh 1024-byte buffer for each connection.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (!Thread.currentThread().isInterrupted() && !stopWorker)
                    {
                        try
                        {
                            // available() avoids a blocking read, so the loop can notice
                            // stopWorker; the loop keeps polling while no bytes arrive.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0)
                            {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++)
                                {
                                    byte b = packetBytes[i];
                                    // A newline ends a chunk: the bytes gathered so far are copied
                                    // out and the position reset; any other byte is appended.
                                    if (b == delimiter)
                                    {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        new String(encodedBytes, StandardCharsets.US_ASCII);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable()
                                        {
                                            public void run()
                                            {

                                            }
                                        });
                                    }
                                    else
                                    {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            // A read failure, such as a closed stream, sets the flag and ends the
                            // loop.
                            stopWorker = true;
                        }
                    }
                }
            });

            // The thread runs alongside sendData and ends after closeBT sets the flag.
            workerThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // close the connection to bluetooth printer.
    void closeBT()
    {
        // Errors while closing are only logged, so the print thread always goes on to re-enable
        // Print.
        try
        {
            // Set first so the reader's loop ends at its next check.
            stopWorker = true;
            // Each close is skipped for a field that was never assigned.
            if (mmOutputStream != null) mmOutputStream.close();
            if (mmInputStream != null) mmInputStream.close();
            if (mmSocket != null) mmSocket.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancel finishes the activity; Print checks the limit for the limited types and then calls
     * PrintMposData.
     */
    @Override
    public void onClick(View v)
    {
        if (v == btnCancel)
            finish();
        else if (v == btnPrint)
        {
            // Uses the same type list as onCreate; printing is refused once the getPrintCount count has
            // reached printMaxLimit, e.g. limit 3 and count 3 shows the toast.
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type
                    .equals("RECEIPT") || Type.equals("ORDER") || Type.equals(
                    "SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(
                    Type, ID))
            {
                // The toast replaces printing; no connection is made and the count does not
                // change.
                Utils.showToast("Print Limit Exceeded", 1);
            }
            else
            {
                // Building runs on the UI thread here; only the Bluetooth steps move to a
                // background thread.
                PrintMposData();
            }
        }
    }

    /**
     * Loads settings and views, reads the intent extras and shows the print count for the limited
     * types; the annotation marks the KITKAT API level.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_dialog);

        // db and dbUtils are the shared instances from MRApplication, used by every builder.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Feature flags are read once here and reused by every builder.
        permissions = Utils.getApplicationFeatures();
        // The rule is built once at 32 columns.
        seperator = Utils.getSeperatorline("-", 32);
        currencyNOD = dbUtils.getCurrencyDecimals();
        // The no-argument getPrintCount supplies the limit; the two-argument form used elsewhere
        // gives how often this voucher has printed.
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // A negative top gap becomes 0, and a bottom gap of 0 or less becomes 4: -2 and 0 give 0
        // and 4, while 3 and 6 stay 3 and 6.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        // Views from activity_printer_dialog; the builders and the print thread write errors into
        // tvMessage.
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        // The printer label shows the name, with the model in parentheses when one is set.
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim()
                .length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
        // Starts enabled; PrintMposData disables it for the duration of a job.
        btnPrint.setEnabled(true);

        // TYPE, ID, FROM and ISESTIMATE must be read before the print-count block below, which
        // tests Type.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type
                .equals("RECEIPT") || Type.equals("ORDER") || Type.equals(
                "SALESRETURN") || Type.equals("PAYMENT")))
        {
            // init true only reads and shows the count, without incrementing it.
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }
        else
        {
            // Types without a limit hide the count view.
            vw_PrintCount.setVisibility(View.GONE);
        }

        // Listeners are set last, after all fields they use are ready.
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);

    }

    /**
     * Writes the optional logo, the receipt text and the optional QR code to the printer stream;
     * true once all of it went out.
     */
    boolean sendData() {
        // Every write goes to mmOutputStream; a null or closed stream throws into the catch below.
        try {
            // Top gap line feeds go first, before any logo.
            mmOutputStream.write(ESCUtil.nextLine(topTear));
            // The logo needs the setting and a non-empty logo URL; the image itself is read from a
            // local file named after the company id.
            if (BaseActivity.dbUtils.isLogoInPrint() && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
                File mediaStorageDir;
                // API level 30 and above uses the public Documents directory; older levels build
                // the same path under the external storage root.
                if (Build.VERSION.SDK_INT>=30){
                    mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+ BaseActivity.dbUtils.getCompanyId()+"/" + "Logo/");
                }else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS +
                            File.separator + "MPOS2.O" +
                            File.separator + "DownLoad" +
                            File.separator + BaseActivity.dbUtils.getCompanyId() +
                            File.separator + "Logo" +File.separator);
                }
                // The folder is created when missing; a missing file then decodes to null and no
                // logo is sent.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                File file = new File(mediaStorageDir,  BaseActivity.dbUtils.getCompanyId() + ".jpg");
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                // Re-checks the setting together with the decoded bitmap, so only a readable image
                // is sent.
                if (BaseActivity.dbUtils.isLogoInPrint() && bmp != null && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
                    // ESC ! 0: reset the print mode
                    byte[] printLogoCmd = new byte[]{0x1B, 0x21, 0x00};
                    // The mode reset is sent before and after the image, which is centred with
                    // PrinterCommands.ESC_ALIGN_CENTER.
                    mmOutputStream.write(printLogoCmd);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    // BytesUtil.decodeBitmap turns the bitmap into printer bytes.
                    mmOutputStream.write(BytesUtil.decodeBitmap(bmp));
                    mmOutputStream.write(printLogoCmd);
                }
            }
            // Same reset bytes as around the logo, sent before the text.
            byte[] bold = {0x1B, 0x21, 0x00};
            mmOutputStream.write(bold);
            // A newline is added after the text so its last line is ended before the QR code or
            // the feeds.
            final String msg = forcheck.toString() + "\n";
            Log.e("msg", msg);
            // getBytes uses the platform default charset.
            mmOutputStream.write(msg.getBytes());
            // QR code only for SALES with the UPI QR setting and a payload set by a sales builder;
            // an error while printing it is caught on its own, so the text still counts as sent.
            if (Type.equals("SALES") && BaseActivity.dbUtils.isUpiQrInPrint() && SAQRString.length()>0) {
                // Utils.getQrCode builds the bitmap from SAQRString.
                Bitmap bmp2 = Utils.getQrCode(SAQRString);
                try {
                    byte[] printLogoCmd = new byte[]{0x1B, 0x21, 0x00};
                    mmOutputStream.write(printLogoCmd);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(BytesUtil.decodeBitmap(bmp2));
                    mmOutputStream.write(printLogoCmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mmOutputStream.write(bold);
            // Bottom gap line feeds finish the slip.
            mmOutputStream.write(ESCUtil.nextLine(bottomTear));
            // The drawer command is sent only for SALES when the setting equals "Yes".
            if (Type.equals("SALES") && BaseActivity.dbUtils.getCashDrawer().equals("Yes")) {
                mmOutputStream.write(ESCUtil.DrawerOpen());
            }
            // true lets PrintMposData increment the count for counted types.
            return true;
        } catch (Exception e) {
            // Any write error is shown on screen and false returned, so no print count is added.
            runOnUiThread(() -> tvMessage.setText(e.toString()));
            return false;
        }
    }
}
