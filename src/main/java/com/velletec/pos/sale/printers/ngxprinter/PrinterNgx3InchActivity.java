/*
 * Renders sales, order, receipt, return, petty expense, stock and ledger documents, plus several
 * period reports, as monospaced text for a 72 mm Bluetooth printer from a single Android activity.
 * onCreate reads the document type and record ID from the intent, loads settings through dbUtils
 * and binds the shared BluetoothPrinter, and the Print button runs PrintMposData. PrintMposData
 * checks the connection, reloads the company header cursor and dispatches on the type string to
 * one creat method, then flushes the printer buffer and feeds the tear gap. Each creat method
 * queries SQLite, pads rows into fixed-width columns (mostly 42 characters) in a StringBuilder and
 * hands blocks to mBtp.addText or mBtp.printLine. The fields crCompany, tf, seperator,
 * currencyNOD, permissions, Type and ID are shared by every layout and must be set before any of
 * them runs.
 */
package com.velletec.pos.sale.printers.ngxprinter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import java.util.ArrayList;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.List;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import app.printer.bluetooth.PrintWidth;
import java.io.File;

/**
 * The activity is its own click listener, so onClick tells the two buttons apart by comparing the
 * clicked view with btnPrint and btnCancel, which onCreate looks up and wires.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * tvMessage receives the exception text from the catch block of each creat method, so a layout
     * that fails part-way leaves its error on screen instead of ending the activity; onCreate
     * clears it at start.
     */
    private TextView	tvPrinter, tvMessage, tvPrintCount;
    /**
     * vw_PrintCount is made visible only for the counted document types when print limits are
     * enabled, and tvPrintCount inside it shows "printed/limit".
     */
    private View btnPrint, btnCancel, vw_PrintCount;
    /**
     * A single static BluetoothPrinter instance, so this activity and any other code that reaches
     * it through PrinterNgx3InchActivity.mBtp share one connection and one text buffer; onDestroy
     * closes it, which affects every user of the instance.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    /**
     * tf is loaded from the DroidSansMono asset in onCreate; a monospaced face is what lets the
     * space padding from String.format line columns up on paper, and each layout derives bold and
     * normal variants from it.
     */
    private Typeface tf;
    private Context mContext = null;

    /**
     * Static so it outlives the activity; onCreate points it at the default shared preferences.
     */
    public static SharedPreferences mSp = null;

    /**
     * Empty until onCreate replaces it with Utils.getSeperatorline("-", 32); the layouts append it
     * between the voucher header, customer block, item table and totals.
     */
    private String seperator = "";

    /**
     * crCompany holds the company or godown header row read by column position in the layouts;
     * PrintMposData closes and reopens it on each print, and onDestroy closes the last one.
     */
    private Cursor crCompany = null;
    /**
     * Number of decimals for money, replaced in onCreate by dbUtils.getCurrencyDecimals(). It is
     * spliced into "%.Nf" patterns and into SQL round() calls, so with 3 the value 12.5 prints as
     * "12.500".
     */
    private int currencyNOD = 2;
    /**
     * Maximum number of prints allowed per counted document, read in onCreate. Zero turns the
     * limit off: onClick skips the check and the counter label shows "NA" in place of a number.
     */
    private int printMaxLimit=0;

    /**
     * Intent extra TYPE; selects the layout in PrintMposData and is passed to dbUtils for print
     * counts and outstanding balances.
     */
    private String Type;
    /**
     * Intent extra ID, the _id of the master row the single-document layouts load; the report
     * layouts ignore it.
     */
    private int ID;
    private String FROM;
    /**
     * Also read by the receipt and both petty expense layouts, which then replace the full company
     * header with the second company name, or with nothing when that name is empty.
     */
    private boolean isEstimate;//For Estimate Sales applicable in Sale
    /**
     * Feature flags from Utils.getApplicationFeatures(); gstTax picks GSTIN or TRN labels and the
     * tax layout, EXCS adds the excise number, GSW adds a godown filter to reports and taxSeprate
     * picks the ledger tables.
     */
    private ApplicationPermissions permissions;

    /**
     * Blank lines fed before and after each document; onCreate reads both from dbUtils and clamps
     * them.
     */
    private int topTear;
    private int bottomTear;

    /**
     * Decoded in onCreate from the company logo file when logo printing is enabled;
     * BitmapFactory.decodeFile leaves it null when the file is absent or cannot be decoded.
     */
    private Bitmap logoimg=null;

    /**
     * These three hold "No" and empty strings until creatSalesData copies the INDEI columns of the
     * printed sale into them.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    /**
     * Counterparts of the sale fields above, filled by creatSalesReturnData from the return's
     * master row.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    /**
     * The anonymous Handler keeps a reference to the activity; the annotation silences the lint
     * warning about that, and mBtp.initWithHandler in onCreate registers it to receive the
     * printer's status messages.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // printer status update
                    switch (msg.arg1) {
                        case 3: // disconnected
                            // Re-enabling Print lets the user start another attempt once the link
                            // has dropped; other status codes in arg1 are ignored.
                            btnPrint.setEnabled(true);
                            break;
                        case 2: // connecting
                            Toast.makeText(PrinterNgx3InchActivity.this,"Connecting",Toast.LENGTH_SHORT).show();
                            break;
                    }

                    break;
            }
        }

    };

    /**
     * Runs one print job in a fixed order: connection check, top feed, header query, one layout
     * chosen by Type, flush, bottom feed and, for counted documents, a print-count update. Nothing
     * is queued or counted when the printer is not connected.
     */
    private void PrintMposData() {

        // state 3 means the printer is connected
        if(PrinterNgx3InchActivity.mBtp.getConnectionState()!=3){
            Toast.makeText(this,"Printer is not connected",Toast.LENGTH_SHORT).show();
            return;
        }

        // topTear is at least 0 after onCreate's clamp, so this adds zero or more blank lines
        // ahead of the document.
        PrinterNgx3InchActivity.mBtp.feedLines(topTear);
        // Closing the cursor from the previous press before reassigning keeps only one header
        // cursor open however many times Print is pressed.
        if (crCompany != null) crCompany.close();
        // Default header row. The layouts read it by position (3 display name, 4-6 address lines,
        // 7 PIN, 8-9 phones, 10 email, 12 GSTIN, 16 country, 18 state, 39 excise number), so the
        // table's column order must match the godown query below.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",
                new String[]{dbUtils.getCompanyId()});

        // With godown addresses enabled the header comes from the current godown instead, matched
        // on GodownName without regard to case; each ifnull takes the godown's value and falls
        // back to the company's, so a godown with a null Address1 prints the company's Address1.
        if(dbUtils.isPrintGodownAddress()) {
            // The first cursor is closed before the field is overwritten so it is not left open.
            crCompany.close();
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName," +
                            "ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode," +
                            "ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
                            "Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID," +
                            "pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear," +
                            "IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo " +
                            "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  " +
                            "WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                  new String[]{dbUtils.getCompanyId(),dbUtils.getGodown()});
        }

        // Only the RECEIPT, non-estimate SALES, full ORDER and SALESRETURN branches assign this,
        // so every other layout prints without changing the stored print count.
        boolean counted = false;
        switch (Type){
            case "RECEIPT":
                counted = creatReceiptData(); break;
            case "PETTYEXPENSE":creatPettyExpenseData(); break;
            case "SALES":
                // A nonzero SRR flag blocks sale printing and only shows the toast; printBuffered
                // and the bottom feed below still run on an empty buffer.
                if(permissions.SRR==0){
                    if(!isEstimate){
                        counted = creatSalesData();
                    }else
                        creatEstimateSalesData();
                }else{
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",Toast.LENGTH_LONG);
                }
                break;
            case "ORDER":
                // With the details-only setting the order prints as a bare quantity list from
                // creatSalesOrderDetailsData, whose result is not counted.
                if(dbUtils.isPrintODetailsOnly())
                    creatSalesOrderDetailsData();
                else {
                    counted = creatSalesOrderData();
                }break;
            case "ORDERREPORT":creatOrderReportData(); break;
            case "RECEIPTREPORT":creatReceiptReportData(); break;
            case "PETTYEXPENSEREPORT":creatPettyExpenseReportData(); break;
            case "SALESREPORT":creatSalesReportData(); break;
            case "SALESRETURN":counted = creatSalesReturnData(); break;
            case "STOCKREQUEST":creatStockRequestData(); break;
            case "STOCKTRANSFER":creatStockTransferData(); break;
            case "STOCKITEM":creatStockItemData(); break;
            case "DAILYACTIVITYSUMMARY":creatDailyActiveSummaryData(); break;
            case "LSREPORT":creatLSReportData(); break;
            case "LSDETAILS":creatLSDetailsData(); break;
            case "GRN/GRV":creatGRNGRVData(); break;
            case "PHYSICALSTOCK":creatPhysicalStockData(); break;
        }
        // printBuffered() runs after every type, including an unmatched one or a blocked sale.
        PrinterNgx3InchActivity.mBtp.printBuffered();
        // bottomTear is at least 1 after onCreate sets 4 in place of zero or negative values, so
        // the paper always advances past the last line.
        PrinterNgx3InchActivity.mBtp.feedLines(bottomTear);
        // A failed write drops the connection, so a receipt still connected after it went out is counted.
        if (counted && PrinterNgx3InchActivity.mBtp.getConnectionState() == 3) updatePrintCount(false);
    }

    /**
     * Prints the day's totals from a DailyAcitveTransactionSummaryData passed in the intent rather
     * than from the database; when SUMMARYDATA is missing the whole block is skipped and the
     * method still returns true.
     */
    private boolean creatDailyActiveSummaryData(){
        // Requested 37 wide so that, behind the 5-space indent added before it, the rule spans the
        // same 42 columns as a 5 + 25 + 12 amount row.
        String seperator1 = Utils.getSeperatorline("_",37);
        StringBuilder strBuilder = new StringBuilder();
        // DATADATE is printed exactly as received; nothing here parses or validates it.
        String Date = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData SummaryData =
                (DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");

        if(SummaryData!=null)
        try {
            strBuilder.delete(0, strBuilder.length());
            // The header cursor has at most one row; an empty cursor makes the getString calls
            // below throw, and the catch turns that into a message.
            crCompany.moveToPosition(0);

            // The company name is printed on its own at 24 px bold; the paint is then switched to
            // 20 px normal for the address block and the body.
            TextPaint paintCompName = new TextPaint();
            paintCompName.setTypeface(Typeface.create(tf, Typeface.BOLD));
            paintCompName.setTextSize(24);
            paintCompName.setColor(Color.BLACK);

            mBtp.printLine("\n");
            mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paintCompName);
            mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paintCompName);
            strBuilder.delete(0, strBuilder.length());

            /* Show Company Address details */
            if (crCompany.getString(4).trim().length() > 0) //AddLine1
                strBuilder.append(crCompany.getString(4) + "\n");
            if (crCompany.getString(5).trim().length() > 0) //AddLine2
                strBuilder.append(crCompany.getString(5) + "\n");
            if (crCompany.getString(6).trim().length() > 0) //AddLine3
                strBuilder.append(crCompany.getString(6) + "\n");
            if (crCompany.getString(7).trim().length() > 0) //PinCode
                strBuilder.append("PIN " + crCompany.getString(7) + "\n");
            // Country (16) and state (18) are joined on one line with a comma; with both set, "A"
            // and "B" give "A,B", and with only one set that value stands alone.
            String place = "";
            if (crCompany.getString(16).trim().length() > 0) //Country
                place = crCompany.getString(16).trim();
            if (crCompany.getString(18).trim().length() > 0) { //State
                if (place.trim().length() > 0)
                    place += ("," + crCompany.getString(18).trim());
                else
                    place = crCompany.getString(18).trim();
            }
            if (place.trim().length() > 0)
                strBuilder.append(place + "\n");
            place = "";

            // Phone (8) and mobile (9) are joined the same way as country and state, so two
            // numbers share one line separated by a comma.
            if (crCompany.getString(8).trim().length() > 0) //Phone
                place = crCompany.getString(8).trim();
            if (crCompany.getString(9).trim().length() > 0) { //Mobile
                if (place.trim().length() > 0)
                    place += ("," + crCompany.getString(9).trim());
                else
                    place = crCompany.getString(9).trim();
            }
            if (place.trim().length() > 0)
                strBuilder.append(place + "\n");

            if (crCompany.getString(10).trim().length() > 0) { //Email
                strBuilder.append(crCompany.getString(10).trim() + "\n");
            }

            // Column 12 is labelled GSTIN when gstTax is 1 and TRN for any other value.
            if (crCompany.getString(12).trim().length() > 0) {//GSTN
                strBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                        + crCompany.getString(12).trim() + "\n");
            }
            // The excise number at position 39 appears only when the EXCS flag is 1 and the value
            // is non-blank.
            if(permissions.EXCS==1){ //Excise No
                if(crCompany.getString(39).trim().length() > 0) {
                    strBuilder.append("EXCISE NO: " +
                            crCompany.getString(39).trim() + "\n");
                }
            }
            /* After Company Address details... */
            strBuilder.append("DAILY ACTIVITY SUMMARY REPORT\n");

            paintCompName.setTextSize(20);
            paintCompName.setTypeface(Typeface.create(tf, Typeface.NORMAL));

            mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_CENTER, paintCompName);
            strBuilder.delete(0,strBuilder.length());

            // The user, godown and date lines are framed by the dash separator before the
            // per-module sections start.
            strBuilder.append(seperator);
            strBuilder.append("User : " + dbUtils.getUserName()+"\n");
            strBuilder.append("Godown : " + dbUtils.getGodown()+"\n");
            strBuilder.append("Date : " + Date +"\n");
            strBuilder.append(seperator);

            // Each section prints only when its permission flag is 1. A row is 5 spaces, a 25-wide
            // left label and a 12-wide right amount; with currencyNOD 2, an amount of 1234.5
            // appears as "1234.50" at the right edge of 42 columns.
            if(permissions.sales==1){
                strBuilder.append("SALES"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s", "Credit Sales AMT"));
                // The inner format rounds to currencyNOD places and the outer %12s right-aligns
                // the result; an amount longer than 12 characters widens the row past 42.
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesCreditTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cash Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesCashTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","UPI Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesUPITotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Card Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesCardTotAMT))+"\n");

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(seperator1);

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Total Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesTotAMT))+"\n");
            }
            if(permissions.salesOrder==1){
                strBuilder.append("ORDER" + "\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s", "Sales Order AMT"));
                strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", SummaryData.orderTotAMT)) + "\n");
            }
            if(permissions.receipt==1){
                strBuilder.append("RECEIPT"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cash Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.CashTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cheque Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.ChequeTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","UPI Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.UPITotAMT))+"\n");
                // The discount row appears only when discounts are recorded in receipts, matching
                // the discount handling in creatReceiptData.
                if(dbUtils.isAddDiscInReceipt()){
                    strBuilder.append(String.format("%5s", ""));
                    strBuilder.append(String.format("%-25s","Total Disc AMT"));
                    strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.receiptTotDiscAMT))+"\n");
                }

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(seperator1);

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Total Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.receiptTotAMT))+"\n");
            }
            if(permissions.payment==1){
                strBuilder.append("PAYMENT"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cash Payment AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.payCashTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cheque Payment AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.payChequeTotAMT))+"\n");

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(seperator1);

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Total Payment AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.payTotAMT))+"\n");
            }
            if(permissions.salesReturn==1){
                strBuilder.append("SALES RETURN"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s", "Sales Return AMT"));
                strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", SummaryData.srTotAMT)) + "\n");
            }
            // The expenses block is printed whatever the permission flags say, so even a summary
            // with every module disabled shows the expense total.
            strBuilder.append("EXPENSES"+"\n");
            strBuilder.append(String.format("%5s", ""));
            strBuilder.append(String.format("%-25s", "Total Exp.AMT"));
            strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", SummaryData.pettyExpToT)) + "\n");
            strBuilder.append(seperator);

            mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paintCompName);
            strBuilder.delete(0, strBuilder.length());
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints an estimate form of a sale: a short header from the second company name and the
     * estimate label, optional number, date and customer blocks, items at inclusive rates, the
     * discount ledger, a round-off line and the total. The finally block closes the three detail
     * cursors on every path.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder sb = new StringBuilder();
        // inclusive comes from isEstHideKeyWord and currency from the estimate keyword setting,
        // trimmed and upper-cased with Locale.ROOT so the result does not depend on the device
        // language.
        boolean inclusive = dbUtils.isEstHideKeyWord();
        String currency = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        Cursor crDetails = null, crOtherTaxes = null, crTaxableAmount = null;
        try {
            // MailingName replaces Party unless it is an empty string, and the address columns are
            // wrapped in ifnull so the trim calls below receive non-null text.
            Cursor crPrint = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN " +
                            "MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,SalesMode,EnteredName " +
                            "from SalesMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            String column1 = "sd.ItemName";
            // When set, the keyword is removed from the item name inside SQL. SQLite replace() is
            // case-sensitive, so the name is upper-cased first: keyword "est" becomes "EST", and
            // "Est Rice" becomes "EST RICE" and then " RICE". Names therefore print in upper case
            // in this mode.
            if (inclusive) {
                // Single quotes in the keyword are doubled so it stays one SQL string literal
                // inside the statement.
                column1 = "replace(upper(sd.ItemName),'" + currency.replace("'", "''") + "','')";
            }

            // Result positions used below: 1 name, 3 Qty, 4 free qty, 5 Unit, 10 disc, 18 IncRate,
            // 19 inclusive total, 21 second unit, 22-23 decimal counts, 26-28 extra field. IncRate
            // keeps enteredRate when the settings say rates are inclusive and otherwise adds IGST
            // and CESS: 100 at 18 % gives 118.00. The tiny constant lifts values sitting just
            // under a half before round() so they round up.
            crDetails = db.rawQuery("Select sd.ItemID," + column1 + ",sd.HSN,sd.Qty,sd.fQty," +
                            "sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate," +
                            "sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                            "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD," +
                            "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,'')," +
                            "ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                            "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty," +
                            "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                            "ifnull(RateUnit,sd.Unit) as RateUnit " +
                            " from SalesDetails sd " +
                            "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            String ledgerTable = "SalesLedgerDetails";
            // With taxSeprate set the ledger amounts come from the second ledger table; the choice
            // must match how the sale was saved.
            if (permissions.taxSeprate == 1) {
                ledgerTable = "SalesLedgerDetails2";
            }
            // Only the Discount ledger is read, and the Amount>0 OR Amount<0 test drops rows whose
            // amount is zero or NULL.
            crOtherTaxes = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " " +
                            "where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",
                    new String[]{String.valueOf(ID)});
            // The sum includes tax, cess and excise, so the estimate's Sub Total is an inclusive
            // figure and not the taxable amount a tax invoice shows.
            crTaxableAmount = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crPrint != null) {
                if (crPrint.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crPrint.moveToPosition(0);
                    crPrint.getString(13).trim();
                    // printing header Information
                    TextPaint textPaint = new TextPaint();
                    // Unlike the other documents, the estimate has no company address block: only
                    // the second company name when set, then the configured estimate label.
                    if (dbUtils.getCompanyName2().length() > 0) {
                        sb.append(dbUtils.getCompanyName2() + "\n");
                    }
                    sb.append(dbUtils.getEstPrintLabel() + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());

                    sb.append(seperator);


                    // printSep records whether the number or date lines were printed, so the
                    // closing separator is added only when there is something above it and no two
                    // separators stack up.
                    boolean printSep = false;
                    if (dbUtils.isEstBillNo()) {

                        printSep = true;
                        sb.append("NO." + crPrint.getString(0) + "\n");
                    }

                    if (dbUtils.isEstBillDate()) {

                        printSep = true;
                        // A 21-wide left date field plus a 21-wide right time field fills the
                        // 42-column line.
                        sb.append(String.format("%-21s", "DATE " + crPrint.getString(1)));

                        sb.append(String.format("%21s", "TIME " + crPrint.getString(2)) + "\n");
                    }
                    if (printSep) {
                        sb.append(seperator);
                    }


                    if (dbUtils.isEstPrintWithCustDetails()) {

                        sb.append(String.format("%-10s", "Customer : "));

                        // When the party is the generic "Cash" ledger and a name was typed at
                        // billing (column 14), that typed name is printed instead.
                        sb.append(((crPrint.getString(5).trim().equals("Cash") && crPrint.getString(14).trim().length() > 0) ? crPrint.getString(14).trim() : crPrint.getString(5)) + "\n");

                        if (crPrint.getString(6).trim().length() > 0) {
                            sb.append(String.format("%-10s", ""));
                            sb.append(crPrint.getString(6) + "\n");
                        }
                        if (crPrint.getString(7).trim().length() > 0) {
                            sb.append(String.format("%-10s", ""));
                            sb.append(crPrint.getString(7) + "\n");
                        }
                        if (crPrint.getString(8).trim().length() > 0) {
                            sb.append(String.format("%-10s", ""));
                            sb.append(crPrint.getString(8) + "\n");
                        }
                        if (crPrint.getString(11).trim().length() > 0) {
                            String label = "TRN ";
                            if (permissions.gstTax == 1) {
                                label = "GSTIN ";
                            }
                            sb.append(String.format("%-10s", label));
                            sb.append(crPrint.getString(11) + "\n");
                        }
                        sb.append(seperator);
                    }


                    // Header widths repeat the row layout: 4 + 38 for the name line, then 7 Qty, 5
                    // Unit, 11 Rate, 5 Disc and 14 Amount for 42 columns.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-38s", "ItemName") + "\n");
                    if (dbUtils.isXFieldInPrint()) {
                        sb.append(String.format("%7s", dbUtils.getXField1Label()));
                        sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%5s", "Disc"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);

                    // sln counts only rows with a positive billed quantity, so an item with only
                    // free quantity gets no number in the main list and appears only in the free
                    // section.
                    int sln = 0;
                    boolean containfreeItems = false;
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0) {

                            containfreeItems = true;
                        }
                        if (crDetails.getDouble(3) > 0) {
                            sln += 1;

                            sb.append(String.format("%-4s", "" + sln));
                            sb.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                            if (dbUtils.isXFieldInPrint()) {
                                if (crDetails.getString(26).trim().length() > 0) {
                                    sb.append(crDetails.getDouble(27) > 0 ? String.format("%7s", crDetails.getDouble(27)) : "");
                                    sb.append((crDetails.getDouble(28) > 0 ? String.format("%7s", crDetails.getDouble(28)) : "") + "\n");
                                }

                            }

                            // Quantity decimals come from MUNOD (22), or from ALTUNOD (23) when
                            // the line's unit equals the item's second unit (21); both default to
                            // 3 in the query. With MUNOD 3 a quantity of 2 prints "2.000"; with
                            // ALTUNOD 0 on the second unit it prints "2".
                            int ponod = crDetails.getInt(22);
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                ponod = crDetails.getInt(23);
                            }


                            // The rate shown is IncRate (18) and the amount the inclusive total
                            // (19), so every estimate line already contains its tax.
                            sb.append(String.format("%7s", String.format("%." + ponod + "f", crDetails.getDouble(3))));
                            sb.append(String.format("%5s", crDetails.getString(5)));
                            sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(18))));
                            // MRApplication.decimal formats the discount percentage; its pattern
                            // is defined outside this class.
                            sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                        }
                    }
                    // free items

                    if (containfreeItems) {
                        // A second pass over the same cursor lists only the free quantities,
                        // marked "**" and with the rate and amount columns left blank.
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {

                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                sb.append(String.format("%-4s", "**"));
                                sb.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                int ponod = crDetails.getInt(22);
                                if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                    ponod = crDetails.getInt(23);
                                }
                                sb.append(String.format("%7s", String.format("%." + ponod + "f", crDetails.getDouble(4))));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%14s", "") + "\n");
                            }
                        }

                    }

                    sb.append(seperator);
                    crDetails.close();


                    // totalTaxableRate starts from the inclusive subtotal and adds each discount
                    // ledger amount, giving the figure the voucher amount is compared with.
                    crTaxableAmount.moveToPosition(0);
                    double totalTaxableRate = 0;

                    // print sub total
                    sb.append(String.format("%-12s", "Sub Total"));
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTaxableAmount.getDouble(0))) + "\n");
                    totalTaxableRate += crTaxableAmount.getDouble(0);
                    crTaxableAmount.close();

                    // print other ledger amounts
                    for (int x = 0; x < crOtherTaxes.getCount(); x++) {
                        crOtherTaxes.moveToPosition(x);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crOtherTaxes.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crOtherTaxes.getDouble(2))) + "\n");
                        totalTaxableRate += crOtherTaxes.getDouble(2);
                    }

                    // Round off is the voucher amount minus that computed total: voucher 100.00,
                    // subtotal 102.40 and discount -2.50 give 99.90, so the line shows 0.10.
                    double roundoff = ((crPrint.getDouble(3)) - (totalTaxableRate));
                    if (roundoff != 0) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Round off"));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", roundoff)) + "\n");
                    }


                    crOtherTaxes.close();

                    // The body goes out at normal weight; only the Total line after it is switched
                    // to bold.
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());

                    sb.append(String.format("%-12s", "Total"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crPrint.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                }

                crPrint.close();
            }

            return true;

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        } finally {
            if (crDetails != null) crDetails.close();
            if (crOtherTaxes != null) crOtherTaxes.close();
            if (crTaxableAmount != null) crTaxableAmount.close();
        }

        return false;
    }


    /**
     * Prints a goods receive note: company header, the GRN/GRV title, voucher number and time, the
     * party, the item count and one two-line entry per item, then optional narration and print
     * date.
     */
    private boolean creatGRNGRVData(){
        StringBuilder strBuilder = new StringBuilder();
        Cursor crItems = null, crMaster = null;
        try {
            // The party name uses MailingName unless it is empty, as in the sales layouts.
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party " +
                    "ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit " +
                    "from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});

            // When the master row is missing nothing is printed and the method still returns true,
            // which PrintMposData does not distinguish from a full print.
            if (crMaster != null) {

                if (crMaster.getCount() > 0) {
                    strBuilder.delete(0,strBuilder.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24f);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER,paint);
                    mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_CENTER,paint);

                    strBuilder.delete(0,strBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        strBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String phNo = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        phNo = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phNo.trim().length() > 0) {
                            phNo = phNo + "," + crCompany.getString(18).trim();
                        } else {
                            phNo = crCompany.getString(18).trim();
                        }
                    }
                    if (phNo.trim().length() > 0){
                        strBuilder.append(phNo + "\n");
                    }

                    phNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        phNo = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0){
                        if (phNo.trim().length()>0){
                            phNo = phNo + "," + crCompany.getString(9).trim();
                        }else{
                            phNo = crCompany.getString(9).trim();
                        }
                    }

                    if (phNo.trim().length() > 0){
                        strBuilder.append(phNo + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1)
                            strBuilder.append("GSTIN " + crCompany.getString(12).trim() + "\n");
                        else
                            strBuilder.append("TRN " + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS ==1 ){
                        if (crCompany.getString(39).trim().length() > 0) {
                            strBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    strBuilder.append("\n");
                    strBuilder.append("GRN/GRV" + "\n");
                    paint.setTextSize(20f);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_CENTER,paint);

                    strBuilder.delete(0,strBuilder.length());

                    strBuilder.append(seperator);
                    strBuilder.append("NO." + crMaster.getString(0) + "\n");
                    strBuilder.append(String.format("%-21s","DATE " + crMaster.getString(1)));
                    strBuilder.append(String.format("%21s","TIME " + crMaster.getString(2))+"\n");
                    strBuilder.append(seperator);
                    strBuilder.append("NO." + crMaster.getString(0) + "\n");
                    strBuilder.append(String.format("%-21s","DATE " + crMaster.getString(1)));
                    strBuilder.append(String.format("%21s","TIME " + crMaster.getString(2))+"\n");
                    strBuilder.append(seperator);
                    strBuilder.append(String.format("%-10s","Customer : "));
                    strBuilder.append(crMaster.getString(3) + "\n");
                    strBuilder.append(String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows, taken before the loop; every
                    // row is printed, whatever its quantity.
                    strBuilder.append(crItems.getCount()+"\n");
                    strBuilder.append(String.format("%-4s","Sln"));
                    strBuilder.append(String.format("%-26s","ItemName"));
                    strBuilder.append(String.format("%7s","Qty"));
                    strBuilder.append(String.format("%5s","Unit") + "\n");
                    strBuilder.append(seperator);

                    // Each item takes two lines: serial and name (4 + 38), then 30 blank columns,
                    // a 7-wide quantity and a 5-wide unit, which again totals 42.
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        strBuilder.append(String.format("%-4s", "" + (i + 1)));
                        strBuilder.append(String.format("%-38s",crItems.getString(1)) + "\n");
                        strBuilder.append(String.format("%30s",""));
                        strBuilder.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        strBuilder.append(String.format("%5s",crItems.getString(4).trim()) + "\n");
                    }
                    strBuilder.append(seperator);
                    crItems.close();
                    mBtp.addText(strBuilder.toString(),Layout.Alignment.ALIGN_NORMAL,paint);
                    strBuilder.delete(0,strBuilder.length());
                    // The narration is printed as separate lines after the main block. It appears
                    // only when dbUtils.isNarrationInPrint() is true and the narration is not blank.
                    if (dbUtils.isNarrationInPrint()){
                        if (crMaster.getString(4).trim().length()>0){
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crMaster.getString(4).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints one voucher from a server ledger statement, using a LedgerStatementData passed in the
     * intent for the header and totals and local tables keyed by the server ID for items and
     * ledger rows.
     */
    private boolean creatLSDetailsData(){
        StringBuilder strBuilder = new StringBuilder();
        Cursor crItems = null, crMaster = null;
        try {
            // This local ID hides the activity's ID field; the queries below use the SERVERID
            // extra and never the record ID from TYPE/ID.
            int ID = getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData LedgerData = (LedgerStatementData)getIntent().getSerializableExtra("DATA");
            String ledgerName =  getIntent().getStringExtra("LNAME");

            crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount," +
                    "ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE " +
                    "ServerMID=? ", new String[]{String.valueOf(ID)});

            crMaster = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE " +
                    "ServerMID=? ", new String[]{String.valueOf(ID)});

            // Without the DATA extra nothing is printed and true is still returned; the cursors
            // opened above stay unread.
            if (LedgerData != null) {

                    strBuilder.delete(0,strBuilder.length());
                    crCompany.moveToPosition(0);

                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24f);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    strBuilder.delete(0, strBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        strBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String phNo = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        phNo = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phNo.trim().length() > 0) {
                            phNo = phNo + "," + crCompany.getString(18).trim();
                        } else {
                            phNo = crCompany.getString(18).trim();
                        }
                    }
                    if (phNo.trim().length() > 0) {
                        strBuilder.append(phNo + "\n");
                    }

                    phNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        phNo = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phNo.trim().length() > 0) {
                            phNo = phNo + "," + crCompany.getString(9).trim();
                        } else {
                            phNo = crCompany.getString(9).trim();
                        }
                    }

                    if (phNo.trim().length() > 0) {
                        strBuilder.append(phNo + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        strBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1)
                            strBuilder.append("GSTIN " + crCompany.getString(12).trim() + "\n");
                        else
                            strBuilder.append("TRN " + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            strBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }


                    strBuilder.append("LEDGER STATEMENT(" + LedgerData.VchTypeMain + ")\n");
                    paint.setTextSize(20f);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    strBuilder.delete(0, strBuilder.length());
                    strBuilder.append(seperator);
                    strBuilder.append(String.format("%-42s", "VCH.NO : " + LedgerData.VchNo) + "\n");
                    strBuilder.append(String.format("%-42s", "DATE : " + LedgerData.VchDate) + "\n");
                    // An LNAME extra that is missing makes trim() throw, which the catch reports
                    // in tvMessage.
                    if (ledgerName.trim().length() > 0) {
                        strBuilder.append(String.format("%-42s", "Customer : " + ledgerName) + "\n");
                    }
                    strBuilder.append(seperator);
                    // Receipt, Payment and Journal vouchers print ledger rows with Dr and Cr
                    // columns; every other voucher type prints the item table followed by ledger
                    // lines and a total.
                    if (LedgerData.VchTypeMain.equals("Receipt") || LedgerData.VchTypeMain.equals("Payment") || LedgerData.VchTypeMain.equals("Journal")) {
                        strBuilder.append(String.format("%-20s", "Ledger"));
                        strBuilder.append(String.format("%11s", "Dr"));
                        strBuilder.append(String.format("%11s", "Cr") + "\n");
                    } else {
                        strBuilder.append(String.format("%-42s", "ItemName") + "\n");
                        strBuilder.append(String.format("%-10s", "Qty"));
                        strBuilder.append(String.format("%12s", "RATE"));
                        strBuilder.append(String.format("%8s", "DISC%"));
                        strBuilder.append(String.format("%12s", "TOTAL") + "\n");
                    }
                    strBuilder.append(seperator);

                    if (LedgerData.VchTypeMain.equals("Receipt") || LedgerData.VchTypeMain.equals("Payment") || LedgerData.VchTypeMain.equals("Journal")) {
                        for (int i = 0; i < crMaster.getCount(); i++) {
                            crMaster.moveToPosition(i);
                            // The Dr column reads DrAmount (position 2) and the Cr column CrAmount
                            // (position 1), the reverse of their order in the query.
                            strBuilder.append(String.format("%-20s", crMaster.getString(0).trim()));
                            strBuilder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crMaster.getDouble(2))));
                            strBuilder.append((String.format("%11s", String.format("%." + currencyNOD + "f", crMaster.getDouble(1)))) + "\n");
                        }
                        crMaster.close();
                        strBuilder.append(seperator);
                    } else {
                        double SubTotal = 0;
                        for (int i = 0; i < crItems.getCount(); i++) {
                            crItems.moveToPosition(i);
                            strBuilder.append(String.format("%-42s", crItems.getString(1)) + "\n");
                            // Quantity and unit are concatenated without a space, and a double
                            // prints in Java's default form, so 2 and "KG" give "2.0KG".
                            strBuilder.append(String.format("%-10s", (crItems.getDouble(2) + crItems.getString(3))));
                            strBuilder.append(String.format("%12s", (String.format("%." + currencyNOD + "f", crItems.getDouble(4))) + crItems.getString(5)));
                            // The discount percentage is printed as a raw double, for example
                            // "5.0", with no currencyNOD rounding.
                            strBuilder.append(String.format("%8s", crItems.getDouble(6)));
                            strBuilder.append((String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(7)))) + "\n");
                            // The Sub Total is summed here from the item Amount values instead of
                            // being read from a stored field.
                            SubTotal += crItems.getDouble(7);
                        }
                        crItems.close();
                        strBuilder.append(seperator);
                        strBuilder.append(String.format("%-14s", "Sub Total"));
                        strBuilder.append(String.format("%10s", ":"));
                        strBuilder.append((String.format("%18s", String.format("%." + currencyNOD + "f", SubTotal))) + "\n");

                        for (int i = 0; i < crMaster.getCount(); i++) {
                            crMaster.moveToPosition(i);
                            strBuilder.append(String.format("%-14s", crMaster.getString(0)));
                            strBuilder.append(String.format("%10s", ":"));
                            // Each ledger line shows its credit amount unless that is exactly
                            // zero, in which case it shows the debit amount.
                            strBuilder.append((String.format("%18s", String.format("%." + currencyNOD + "f", crMaster.getDouble(1) == 0 ? crMaster.getDouble(2) : crMaster.getDouble(1)))) + "\n");
                        }
                        strBuilder.append(String.format("%-14s", "Total"));
                        strBuilder.append(String.format("%10s", ":"));
                        // The grand total follows the same rule using the totals in LedgerData, so
                        // a voucher with a credit of 0 and a debit of 450 prints 450.00.
                        strBuilder.append((String.format("%18s", String.format("%." + currencyNOD + "f", LedgerData.CrAmount == 0 ? LedgerData.DrAmount : LedgerData.CrAmount))) + "\n");

                        crMaster.close();
                    }
                // The narration is appended to the same text block, not sent with printLine like
                // the other layouts.
                if (LedgerData.Narration.trim().length()>0) {
                    strBuilder.append("\n");
                    strBuilder.append("Narration : " + LedgerData.Narration.trim() + "\n");
                }
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    strBuilder.delete(0, strBuilder.length());
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

	/**
	 * Prints a ledger statement for a date range: header, one two-line entry per voucher with
	 * running balance, then opening, period and closing balances. Names, dates, totals and
	 * balances all come from intent extras; only the voucher rows come from the database.
	 */
	private boolean creatLSReportData() {
		StringBuilder lrn = new StringBuilder();
		try {
			String Filter = getIntent().getStringExtra("FILTER"),
					LName = getIntent().getStringExtra("LNAME"),
					FromDate = getIntent().getStringExtra("FROMDATE"),
					ToDate = getIntent().getStringExtra("TODATE");
			double OBalance = getIntent().getDoubleExtra("OPENINGBAL", 0),
					CBalance = getIntent().getDoubleExtra("CURRENTBAL", 0),
					RBalance = getIntent().getDoubleExtra("CLOSINGBAL", 0),
					CRTotal = getIntent().getDoubleExtra("CRTOTAL", 0),
					DRTotal = getIntent().getDoubleExtra("DRTOTAL", 0);
			// Selecting three bound parameters yields a cursor with exactly one row, so the header
			// block below runs even when no voucher matches; the row's values are never read.
			String sql = "Select ?,?,?";
			Cursor crHeader = db.rawQuery(sql, new String[]{String.valueOf(LName), String.valueOf(FromDate), String.valueOf(ToDate)});

			sql = "SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,"
					+ "VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  "
					+ "WHERE date(VchDate)>=? and date(VchDate)<=? "
					+ "and CompanyId=? "
					+ "and ( VchNo like? OR VchType like?  ) ORDER BY VchDate";
			// Matches the filter text anywhere in VchNo or VchType; an empty filter gives "%%",
			// which matches every non-null value, and rows are ordered by voucher date.
			Cursor crLS = db.rawQuery(sql, new String[]{FromDate, ToDate, dbUtils.getCompanyId(), "%" + Filter + "%", "%" + Filter + "%"});
			if (crHeader != null) {
				if (crHeader.getCount() > 0) {
					lrn.delete(0, lrn.length());
					crCompany.moveToPosition(0);
					crHeader.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					if (crCompany.getString(4).trim().length() > 0) {
						lrn.append(crCompany.getString(4) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						lrn.append(crCompany.getString(5) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						lrn.append(crCompany.getString(6) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						lrn.append("PIN " + crCompany.getString(7) + "\n");
					}
					String prem = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
					prem = crCompany.getString(18).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}
					prem = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
					prem = crCompany.getString(9).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						lrn.append(crCompany.getString(10).trim() + "\n");
					}

					if (crCompany.getString(12).trim().length() > 0) {
						lrn.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					}
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							lrn.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
						}
					}
					lrn.append("\n");
					lrn.append("LEDGER STATEMENT\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					lrn.append(seperator);
					lrn.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "\n");
					if (LName.trim().length() > 0) {
						lrn.append(String.format("%-42s", "LNAME : " + LName) + "\n");
					}
					lrn.append(seperator);
					lrn.append(String.format("%-4s", "Sln"));
					lrn.append(String.format("%-12s", "Vch.Date"));
					lrn.append(String.format("%-10s", "Vch.Type"));
					lrn.append(String.format("%-16s", "Vch.No") + "\n");
					lrn.append(String.format("%-4s", ""));
					lrn.append(String.format("%12s", "Dr"));
					lrn.append(String.format("%12s", "Cr"));
					lrn.append(String.format("%14s", "CL.Bal") + "\n");
					lrn.append(seperator);
					for (int cnt = 0; cnt < crLS.getCount(); cnt++) {
						crLS.moveToPosition(cnt);
						lrn.append(String.format("%-4s", cnt + 1));
						// Only the part of VchDate before the first space is printed, so a stored
						// time of day is dropped.
						lrn.append(String.format("%-12s", crLS.getString(4).split(" ")[0]));
						lrn.append(String.format("%-10s", crLS.getString(5)));
						lrn.append(String.format("%-16s", crLS.getString(6)) + "\n");
						lrn.append(String.format("%-4s", ""));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", crLS.getDouble(7))));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", crLS.getDouble(8))));
						// CL.Bal prints the stored RunningBalance of each row; nothing in this
						// method recomputes it.
						lrn.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLS.getDouble(13))) + "\n");
					}
					lrn.append(seperator);
					lrn.append(String.format("%-18s", "Total"));
					lrn.append(String.format("%12s", "Dr"));
					lrn.append(String.format("%12s", "Cr") + "\n");
					lrn.append(seperator);
					lrn.append(String.format("%-18s", "Opening Balance"));
					// The sign chooses the column: a negative opening balance prints, minus sign
					// included, under Dr, while zero or a positive balance prints under Cr. -150
					// gives "-150.00" in the first amount column.
					if (OBalance < 0) {
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", OBalance)));
						lrn.append(String.format("%12s", "") + "\n");
					} else {
						lrn.append(String.format("%12s", ""));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", OBalance)) + "\n");
					}
					// The period's debit and credit totals come straight from the DRTOTAL and
					// CRTOTAL extras.
					lrn.append(String.format("%-18s", "Current Total"));
					lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", DRTotal)));
					lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", CRTotal)) + "\n");

					lrn.append(String.format("%-18s", "Closing Balance"));
					// The closing balance uses the CLOSINGBAL extra with the same sign rule as the
					// opening balance; CURRENTBAL is read above but not printed.
					if (RBalance < 0) {
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", RBalance)));
						lrn.append(String.format("%12s", "") + "\n");
					} else {
						lrn.append(String.format("%12s", ""));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", RBalance)) + "\n");
					}
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					lrn.delete(0, lrn.length());
				}
				crHeader.close();
			}
			crLS.close();
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Prints the current user's sales orders in a date range, optionally for one party and one
	 * godown, with a total count and amount and one two-line entry per order.
	 */
	private boolean creatOrderReportData() {
		StringBuilder lrn = new StringBuilder();
		try {
			String sql = "";
			String Filter = getIntent().getStringExtra("FILTER"),
					LName = getIntent().getStringExtra("LNAME"),
					FromDate = getIntent().getStringExtra("FROMDATE"),
					ToDate = getIntent().getStringExtra("TODATE");
			// XREQUEST 1 restricts the report to one party: by PartyID when LID is positive,
			// otherwise by the LNAME text.
			int xRequest = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String MID = "";
			// Party and godown names are bound as parameters after the date, company and user arguments
			ArrayList<String> midArgs = new ArrayList<>();
			// MID is still empty when it is spliced into the LIKE patterns, so they read '%%' and
			// only drop rows where VoucherNo or Party is NULL.
			MID = (xRequest == 1) ? LID > 0 ? MID + " AND PartyID=" + LID + " " : MID + " AND Party=? AND (VoucherNo like '%" + MID + "%' OR Party like '%" + MID + "%') " : MID + " AND (VoucherNo like '%" + MID + "%' OR Party like '%" + MID + "%') ";
			if (xRequest == 1 && LID <= 0) {
				midArgs.add(String.valueOf(LName));
			}
			MID += (permissions.GSW == 1) ? " AND Godown=? COLLATE NOCASE" : " ";
			if (permissions.GSW == 1) {
				midArgs.add(String.valueOf(dbUtils.getGodown()));
			}
			switch (Filter){
				case "CASH":
				case "CREDIT":
					break;
			}
			// Argument order must follow the placeholders: date range, company and user for the
			// fixed clause, then the party name and godown only when their clauses were added
			// above.
			ArrayList<String> queryArgs = new ArrayList<>();
			queryArgs.add(FromDate);
			queryArgs.add(ToDate);
			queryArgs.add(dbUtils.getCompanyId());
			queryArgs.add(dbUtils.getAppUser());
			queryArgs.addAll(midArgs);
			String[] args = queryArgs.toArray(new String[0]);
			// Mode is selected as an empty string, so the mode column of this report always prints
			// blank.
			sql = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
					"FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? " + MID + " ORDER BY _id desc";
			Cursor crMaster = db.rawQuery(sql, args);
			// SUM(1) counts the matching orders, giving the Count column next to the summed
			// amount.
			sql = "SELECT SUM(VoucherAmount),SUM(1) " +
					"FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? " + MID + " ORDER BY _id desc";
			Cursor crBillSum = db.rawQuery(sql, args);
			sql = "SELECT SUM(Qty+fQty) Qty,Unit " +
					"FROM SalesOrderDetails " +
					"WHERE MID in (SELECT _id " +
					"FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? " + MID + " ORDER BY _id desc) GROUP BY Unit";
			db.rawQuery(sql, args).close();
			if (crMaster != null) {
				// The report prints only when at least one order matches; otherwise nothing is
				// queued and true is returned.
				if (crMaster.getCount() > 0) {
					lrn.delete(0, lrn.length());
					crCompany.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					if (crCompany.getString(4).trim().length() > 0) {
						lrn.append(crCompany.getString(4) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						lrn.append(crCompany.getString(5) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						lrn.append(crCompany.getString(6) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						lrn.append("PIN " + crCompany.getString(7) + "\n");
					}
					String prem = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
					prem = crCompany.getString(18).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}
					prem = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
					prem = crCompany.getString(9).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						lrn.append(crCompany.getString(10).trim() + "\n");
					}

					if (crCompany.getString(12).trim().length() > 0) {
						lrn.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					}
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							lrn.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
						}
					}
					lrn.append("\n");
					lrn.append("ORDER REPORT\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					lrn.append(seperator);
					lrn.append("Godown : " + dbUtils.getGodown() + "\n");
					// MODE echoes the FILTER extra as received.
					lrn.append("MODE : " + Filter + "\n");
					lrn.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "\n");
					if (LName.trim().length() > 0) {
						lrn.append(String.format("%-42s", "LNAME : " + LName) + "\n");
					}
					lrn.append(String.format("%-15s", "Particulars"));
					lrn.append(String.format("%10s", "Count"));
					lrn.append(String.format("%17s", "Amount") + "\n");
					crBillSum.moveToPosition(0);
					lrn.append(String.format("%-15s", "Total"));
					lrn.append(String.format("%10s", crBillSum.getString(1)));
					lrn.append(String.format("%17s", String.format("%." + currencyNOD + "f", crBillSum.getDouble(0))) + "\n");
					crBillSum.moveToPosition(1);

					lrn.append(seperator);
					// With a single party selected the party column is dropped and the Mode field
					// takes the whole first line.
					if (xRequest == 1) {
						lrn.append(String.format("%-34s", "Mode") + "\n");
					} else {
						lrn.append(String.format("%-34s", "Party"));
						lrn.append(String.format("%8s", "Mode") + "\n");
					}
					lrn.append(String.format("%-12s", "DATE"));
					lrn.append(String.format("%-18s", "VchNo"));
					lrn.append(String.format("%12s", "Amount") + "\n");
					lrn.append(seperator);

					for (int cnt = 0; cnt < crMaster.getCount(); cnt++) {
						crMaster.moveToPosition(cnt);

						if (xRequest == 1) {
							lrn.append(String.format("%-34s", crMaster.getString(7).trim()) + "\n");
						} else {
							lrn.append(String.format("%-34s", crMaster.getString(4).trim()));
							lrn.append(String.format("%8s", crMaster.getString(7).trim()) + "\n");
						}
						lrn.append(String.format("%-12s", crMaster.getString(2).trim()));
						lrn.append(String.format("%-18s", crMaster.getString(3).trim()));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", crMaster.getDouble(5))) + "\n");
					}
					lrn.append(seperator);
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					lrn.delete(0, lrn.length());
				}
				crMaster.close();
			}
			crBillSum.close();
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}


    /**
     * Prints one petty expense voucher: header, number and time, a row per expense detail and the
     * bold voucher amount.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder sb = new StringBuilder();
        try {
            TextPaint textPaint;
            // The master row is found by _id alone, without the company filter the sales layouts
            // use.
            Cursor crRM = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor cr = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (crRM != null) {
                if (crRM.getCount() > 0) {
                    sb.delete(0, sb.length());
                    String info;
                    crCompany.moveToPosition(0);
                    crRM.moveToPosition(0);
                    textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    // Estimates get no company block; the second company name is printed in its
                    // place only when it is non-empty.
                    if (!isEstimate) {
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());

                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(crCompany.getString(4) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(crCompany.getString(5) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(crCompany.getString(6) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append("PIN " + crCompany.getString(7) + "\n");
                        info = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            info = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(18).trim();
                            else
                                info = crCompany.getString(18).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");
                        info = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            info = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(9).trim();
                            else
                                info = crCompany.getString(9).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(crCompany.getString(10).trim() + "\n");
                        if (crCompany.getString(12).trim().length() > 0) {
                            sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");

                    } else if (dbUtils.getCompanyName2().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.addText(dbUtils.getCompanyName2() + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());
                    }

                    sb.append("\n");

                    sb.append("PETTY EXPENSE\n");

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO." + crRM.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crRM.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crRM.getString(2)) + "\n");
                    sb.append(seperator);
                    // Column widths 18 + 8 + 8 + 8 make 42; a header longer than its width, such
                    // as "Metr.Read", pushes the rest of the line right.
                    sb.append(String.format("%-18s", "Particulars"));
                    sb.append(String.format("%8s", "Fuel Qty"));
                    sb.append(String.format("%8s", "Metr.Read"));
                    sb.append(String.format("%8s", "Amount") + "\n");
                    sb.append(seperator);
                    if (cr != null) {
                        for (int i = 0; i < cr.getCount(); i++) {
                            cr.moveToPosition(i);
                            sb.append(String.format("%-18s", cr.getString(0)));
                            // Fuel quantity and meter reading print as raw doubles ("12.5"), while
                            // the amount is rounded to currencyNOD places.
                            sb.append(String.format("%8s", cr.getDouble(3)));
                            sb.append(String.format("%8s", cr.getDouble(2)));
                            sb.append(String.format("%8s", String.format("%." + currencyNOD + "f", cr.getDouble(1))) + "\n");
                        }
                        cr.close();
                        sb.append(seperator);
                    }

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());


                    // The amount line is 8 + 24 = 32 columns wide, narrower than the 42-column
                    // rows above it.
                    sb.append(String.format("%-8s", "Amount"));
                    sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", crRM.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crRM.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }

    /**
     * Prints the user's petty expense vouchers in a date range with each voucher's detail lines,
     * then the count and sum; the detail lines reach Java as JSON text built inside the query.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder sb = new StringBuilder();
        try {
            TextPaint textPaint;
            String mode = getIntent().getStringExtra("FILTER");
            int lID = getIntent().getIntExtra("XREQUEST", 0);
            int Lid = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");

            String gfilter = "";
            String[] args;
            if (permissions.GSW == 1) {
                // godown is bound as a parameter, not written into the SQL
                gfilter = " AND Godown=? COLLATE NOCASE";
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser(), String.valueOf(dbUtils.getGodown())};
            } else {
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()};
            }

            // The inner query builds one JSON object per detail row and group_concat joins them,
            // so a voucher with two details yields "[{...},{...}]". Backslashes in Particulars are
            // doubled before quotes are escaped, so the escapes just added are not doubled again:
            // Tea "Hot" becomes Tea \"Hot\".
            String query = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details "
                    + "FROM PettyExpenseMaster pm "
                    + "LEFT JOIN ("
                    + "SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM "
                    + "(SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj "
                    + "FROM PettyExpenseDetails "
                    + "GROUP By VchID) a GROUP BY a.VchID"
                    + ") pd ON pm._id=pd.vchID "
                    + "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + gfilter
                    + " ORDER BY _id desc";

            Cursor cr = db.rawQuery(query, args);

            // Count and sum use the same date, company, user and godown filters, and the same
            // argument array, as the row query.
            Cursor crRM = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + gfilter, args);

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    String info;
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    if (!isEstimate) {
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());

                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(crCompany.getString(4) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(crCompany.getString(5) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(crCompany.getString(6) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append("PIN " + crCompany.getString(7) + "\n");
                        info = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            info = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(18).trim();
                            else
                                info = crCompany.getString(18).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");
                        info = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            info = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (info.trim().length() > 0)
                                info = info + "," + crCompany.getString(9).trim();
                            else
                                info = crCompany.getString(9).trim();
                        }
                        if (info.trim().length() > 0)
                            sb.append(info + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(crCompany.getString(10).trim() + "\n");
                        if (crCompany.getString(12).trim().length() > 0) {
                            sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    } else if (dbUtils.getCompanyName2().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.addText(dbUtils.getCompanyName2() + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                        sb.delete(0, sb.length());
                    }
                    sb.append("\n");
                    sb.append("PETTY EXPENSE REPORT\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("Godown : " + dbUtils.getGodown() + "\n");
                    sb.append("MODE : " + mode + "\n");
                    sb.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-14s", "DATE"));
                    sb.append(String.format("%-14s", "VchNo"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        // The TypeToken carries the generic List type that Gson needs to build
                        // PettyExpenseDetails objects from the JSON.
                        Type typeDetail = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType();
                        ArrayList<PettyExpenseData.PettyExpenseDetails> arPettyExpenseDetails =
                                (ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson().fromJson(cr.getString(6), typeDetail);
                        sb.append(String.format("%-14s", cr.getString(2).trim()));
                        sb.append(String.format("%-14s", cr.getString(3).trim()) + "\n");

                        for (int j = 0; arPettyExpenseDetails != null && j < arPettyExpenseDetails.size(); j++) {
                            sb.append(String.format("%-14s", ""));
                            sb.append(String.format("%-14s", arPettyExpenseDetails.get(j).Particulars.trim()));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", arPettyExpenseDetails.get(j).Amount)) + "\n");
                        }
                        // A 10-character "=" rule is right-aligned over the amount column, then
                        // the voucher's total is printed under it.
                        sb.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
                        sb.append(String.format("%-28s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", cr.getDouble(4))) + "\n");
                        sb.append(seperator);
                    }
                    if (crRM != null) {
                        // The aggregate query returns one row, so this prints the count and total
                        // once.
                        for (int i = 0; i < crRM.getCount(); i++) {
                            crRM.moveToPosition(i);
                            sb.append("Total Expense =" + crRM.getInt(1) + "\n");
                            sb.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", crRM.getDouble(0)) + "\n");
                        }
                        crRM.close();
                        sb.append(seperator);
                    }

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                }
                cr.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }


    /**
     * Prints a physical stock voucher in the same shape as the GRN layout, with the counting
     * godown in place of the party.
     */
    private boolean creatPhysicalStockData() {
        StringBuilder sb = new StringBuilder();
        Cursor crMas, crDet;

        try {

            crMas = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            crDet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMas != null) {
                if (crMas.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMas.moveToPosition(0);


                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sb.delete(0, sb.length());

                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    String sAddress = "";

                    if (crCompany.getString(16).trim().length() > 0)
                        sAddress = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (sAddress.trim().length() > 0)
                            sAddress = sAddress + "," + crCompany.getString(18).trim();
                        else
                            sAddress = crCompany.getString(18).trim();
                    }

                    if (sAddress.trim().length() > 0)
                        sb.append(sAddress + "\n");


                    sAddress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        sAddress = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (sAddress.trim().length() > 0)
                            sAddress = sAddress + "," + crCompany.getString(9).trim();
                        else
                            sAddress = crCompany.getString(9).trim();
                    }

                    if (sAddress.trim().length() > 0)
                        sb.append(sAddress + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    sb.append("PHYSICAL STOCK\n");

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + crMas.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crMas.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crMas.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append("NO." + crMas.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crMas.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crMas.getString(2)) + "\n");
                    sb.append(seperator);

                    // The godown line prints fromGodown from the master row.
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crMas.getString(3) + "\n");

                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crDet.getCount() + "\n");

                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "\n");

                    sb.append(seperator);

                    for (int iCount = 0; iCount < crDet.getCount(); iCount++) {
                        crDet.moveToPosition(iCount);

                        sb.append(String.format("%-4s", "" + (iCount + 1)));
                        sb.append(String.format("%-38s", crDet.getString(1)) + "\n");

                        sb.append(String.format("%30s", "")); // for blank
                        // The quantity uses the Qty column; the entered quantity read by the query
                        // is not shown.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crDet.getDouble(2))));
                        sb.append(String.format("%5s", crDet.getString(4).trim()) + "\n");
                    }

                    sb.append(seperator);
                    crDet.close();

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    sb.delete(0, sb.length());

                    if (dbUtils.isNarrationInPrint()) {
                        if (crMas.getString(4).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crMas.getString(4).trim());
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMas.close();
            }

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints one receipt: header, number and time, customer block, payment mode with cheque
     * details when relevant, the amount with optional discount, optional bill references and
     * balances, narration, signature block and print date.
     */
    private boolean creatReceiptData() {
        Cursor crMas, crDet;
        StringBuilder sb = new StringBuilder();
        String sAddress;
        double pBalance, cBalance;

        try {
            // Positions read below: 3 amount, 4 party ID, 5 party, 11 GSTIN, 13 mode ("Cash" for
            // cash receipts, otherwise the Account name), 15-18 cheque date, number, bank and
            // branch, 19 narration, 20 discount, 21 received amount.
            crMas = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                            "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                            "Case When RMode='Cash' then 'Cash' Else Account End as Mode," +
                            "Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if (crMas != null) {
                if (crMas.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMas.moveToPosition(0);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    if (!isEstimate) {
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                        sb.delete(0, sb.length());

                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(crCompany.getString(4) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(crCompany.getString(5) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(crCompany.getString(6) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append("PIN " + crCompany.getString(7) + "\n");

                        sAddress = "";

                        if (crCompany.getString(16).trim().length() > 0)
                            sAddress = crCompany.getString(16).trim();

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (sAddress.trim().length() > 0)
                                sAddress = sAddress + "," + crCompany.getString(18).trim();
                            else
                                sAddress = crCompany.getString(18).trim();
                        }

                        if (sAddress.trim().length() > 0)
                            sb.append(sAddress + "\n");

                        sAddress = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            sAddress = crCompany.getString(8).trim();

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (sAddress.trim().length() > 0)
                                sAddress = sAddress + "," + crCompany.getString(9).trim();
                            else
                                sAddress = crCompany.getString(9).trim();
                        }

                        if (sAddress.trim().length() > 0)
                            sb.append(sAddress + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(crCompany.getString(10).trim() + "\n");

                        if (crCompany.getString(12).trim().length() > 0)
                            sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0)
                                sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.addText(dbUtils.getCompanyName2() + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                            mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                            sb.delete(0, sb.length());
                        }
                    }
                    sb.append("\n");
                    sb.append("RECEIPT\n");

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sb.delete(0, sb.length());
                    sb.append(seperator);

                    sb.append("NO." + crMas.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + crMas.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crMas.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMas.getString(5) + "\n");

                    if (crMas.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMas.getString(6) + "\n");
                    }

                    if (crMas.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMas.getString(7) + "\n");
                    }

                    if (crMas.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMas.getString(8) + "\n");
                    }

                    if (crMas.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        sb.append(crMas.getString(11) + "\n");
                    }

                    sb.append(seperator);

                    sb.append("Received By : " + crMas.getString(13) + "\n");

                    // Cheque lines are printed for any mode text other than "Cash" or "UPI";
                    // because non-cash modes show the Account name, an account called "UPI" also
                    // skips them.
                    if (!crMas.getString(13).trim().equals("Cash") && !crMas.getString(13).trim().equals("UPI")) {
                        sb.append(" Cheque No     : " + crMas.getString(16) + "\n");
                        sb.append(" Cheque Date   : " + crMas.getString(15) + "\n");
                        sb.append(" Bank Name     : " + crMas.getString(17) + "\n");
                        sb.append(" Branch Name   : " + crMas.getString(18) + "\n");
                    }

                    sb.append(seperator);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    sb.delete(0, sb.length());

                    // Amount and total lines use a 12-wide label and a 30-wide right-aligned value
                    // for 42 columns, printed in bold.
                    sb.append(String.format("%-12s", "Amount"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMas.getDouble(3))) + "\n");

                    if (dbUtils.isAddDiscInReceipt()) {
                        // With discounts enabled and a nonzero discount, the discount prints
                        // negated and the collected amount follows: a discount of 50 shows as
                        // -50.00 under Discount, then ReceivedAmt under Coll.Amount.
                        if (crMas.getDouble(20) != 0) {
                            sb.append(String.format("%-12s", "Discount"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMas.getDouble(20) * -1)) + "\n");

                            sb.append(String.format("%-12s", "Coll.Amount"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMas.getDouble(21))) + "\n");
                        }
                    }


                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    sb.delete(0, sb.length());

                    // Bill references need both the BWR feature and the references-in-print
                    // setting; they list each settled bill with bill amount, pending amount and
                    // collected amount.
                    if (permissions.BWR == 1) {
                        if (dbUtils.isRefInRecPrint()) {
                            crDet = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});

                            if (crDet != null) {
                                if (crDet.getCount() > 0) {
                                    sb.append("\n" + String.format("%-12s", "References") + "\n");
                                    sb.append(String.format("%-42s", "Bill-No") + "\n");

                                    sb.append(String.format("%16s", "B-Amt"));
                                    sb.append(String.format("%13s", "Pending"));
                                    sb.append(String.format("%13s", "Collection") + "\n");

                                    sb.append(seperator);

                                    for (int iCount = 0; iCount < crDet.getCount(); iCount++) {
                                        crDet.moveToPosition(iCount);
                                        sb.append(String.format("%-42s", crDet.getString(3).trim()) + "\n");

                                        // A negative value prints as the Cr resource text followed
                                        // by its absolute value and a positive one with the Dr
                                        // text, so -250 becomes the Cr text then "250.00"; zero
                                        // prints bare.
                                        if (crDet.getDouble(4) < 0)
                                            sb.append(String.format("%16s", getResources().getString(R.string.Cr) + String.format("%." + currencyNOD + "f", crDet.getDouble(4) * -1)));
                                        else if (crDet.getDouble(4) > 0)
                                            sb.append(String.format("%16s", getResources().getString(R.string.Dr) + String.format("%." + currencyNOD + "f", crDet.getDouble(4))));
                                        else
                                            sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crDet.getDouble(4))));

                                        if (crDet.getDouble(5) < 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Cr) + String.format("%." + currencyNOD + "f", crDet.getDouble(5) * -1)));
                                        else if (crDet.getDouble(5) > 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Dr) + String.format("%." + currencyNOD + "f", crDet.getDouble(5))));
                                        else
                                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDet.getDouble(5))));

                                        if (crDet.getDouble(6) < 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Cr) + String.format("%." + currencyNOD + "f", crDet.getDouble(6) * -1)) + "\n");
                                        else if (crDet.getDouble(6) > 0)
                                            sb.append(String.format("%13s", getResources().getString(R.string.Dr) + String.format("%." + currencyNOD + "f", crDet.getDouble(6))) + "\n");
                                        else
                                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDet.getDouble(6))) + "\n");

                                    }
                                    sb.append(seperator);

                                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                                    sb.delete(0, sb.length());
                                }
                                crDet.close();
                            }
                        }
                    }


                    //Previous balance
                    if (dbUtils.isOutstandingInPrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));

                        // Both balances come from dbUtils for the receipt's party ID, Type and ID:
                        // one up to this receipt and one including it.
                        pBalance = dbUtils.getOutstandingBeforeBill(crMas.getInt(4), Type, ID);
                        cBalance = dbUtils.getOutstandingThroughBill(crMas.getInt(4), Type, ID);


                        // Balances take their label as a suffix after a space: -350 prints
                        // "350.00" then the Cr resource text, 350 prints with the Dr text, zero
                        // prints bare.
                        if (pBalance < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBalance * -1) + " " + getResources().getString(R.string.Cr)) + "\n");
                        else if (pBalance > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBalance) + " " + getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBalance)) + "\n");


                        //Closing Balance
                        sb.append(String.format("%-12s", "Balance"));

                        if (cBalance < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalance * -1) + " " + getResources().getString(R.string.Cr)) + "\n");
                        else if (cBalance > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalance) + " " + getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cBalance)) + "\n");


                        mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                        sb.delete(0, sb.length());
                    }

                    if (dbUtils.isNarrationInPrint()) {
                        if (crMas.getString(19).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crMas.getString(19).trim());
                        }
                    }
                    // Two 21-wide columns give the receiving salesman's name and mobile on the
                    // left and blank "Issued By", mobile and signature fields on the right.
                    if (dbUtils.isSalesmanNamePrint()) {
                        sb.append("\n");

                        sb.append(String.format("%-21s", "Revd By:" + dbUtils.getSalesman()));
                        sb.append(String.format("%-21s", "Issued By:") + "\n");

                        sb.append(String.format("%-21s", "Mob:" + dbUtils.getSalesmanMobile()));
                        sb.append(String.format("%-21s", "Mob:") + "\n");

                        sb.append(String.format("%-21s", "SIGN:"));
                        sb.append(String.format("%-21s", "SIGN:") + "\n");

                        mBtp.printLine(sb.toString());

                        sb.delete(0, sb.length());
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMas.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

	/**
	 * Prints the user's receipts in a date range: totals, one line per receipt mode and one entry
	 * per receipt, with discount and collected amounts added when receipt discounts are enabled.
	 */
	private boolean creatReceiptReportData(){
		StringBuilder strHeader0=new StringBuilder();
		try {
			String strFilter=getIntent().getStringExtra("FILTER");
			int xRequest=getIntent().getIntExtra("XREQUEST",0);
			int lid=getIntent().getIntExtra("LID", 0);
			String strPName=getIntent().getStringExtra("LNAME");
			String strFromDate=getIntent().getStringExtra("FROMDATE");
			String strToDate=getIntent().getStringExtra("TODATE");
			
			String vFilter="";
			// XREQUEST 1 narrows to one party, by PartyID when LID is positive and otherwise by
			// name; the LIKE patterns are built from empty strings and so read '%%'.
			if(xRequest==1){
				if(lid>0){
					vFilter=" AND PartyID="+lid+" ";
				}else{
					// quotes doubled so the name stays a single SQL string literal
					vFilter=" AND Party='"+String.valueOf(strPName).replace("'", "''")+"' AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
				}
			}else{
				vFilter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}
			
			// A single space leaves the WHERE clause unchanged when godown restriction is off.
			String gFilter=" ";
			
			if(permissions.GSW==1){
				// The godown name is doubled on single quotes and compared without regard to case.
				gFilter=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
			}
			
			// CASH, CHEQUE and UPI add an RMode condition; any other filter value lists every
			// mode.
			switch(strFilter){
			case "CASH": vFilter=vFilter+" AND RMode='Cash' "; 
							break;
			case "CHEQUE": vFilter=vFilter+" AND RMode='Cheque' ";
							break;
			case "UPI": vFilter=vFilter+" AND RMode='UPI' ";
							break;
			}

			//================ LOAD DATA FROM RECEIPT MASTER ===========
			String qry="";
			qry="SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
				+"Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount"
				+",ifnull(ReceivedAmt,0.0) as RecCAmt"
				+" FROM ReceiptMaster pm "
				+" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "
				+vFilter+gFilter+" ORDER BY pm._id desc";
			// All three queries inline the party, godown and mode filters, so they bind only the
			// same four values: date range, company and user.
			Cursor crSales=db.rawQuery(qry,new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			
			//====== CALCULATE TOTALS =========
			String cQry="SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot"
							+",SUM(ifnull(ReceivedAmt,0.0)) as colAmt"
							+" FROM ReceiptMaster pm "
							+" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "
							+vFilter+gFilter;
			Cursor crTot=db.rawQuery(cQry,new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			
			//========= FOR AMOUNT MODE CALCULATION ======
			Cursor crModeAmt=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot"
					+",SUM(ifnull(ReceivedAmt,0.0)) as colAmt"
					+" FROM ReceiptMaster pm "
					+" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "
					+vFilter+gFilter
					+" GROUP BY RMode ORDER BY RMode"
					,new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			
			if(crSales!=null){
				if(crSales.getCount()>0){
					  strHeader0.delete(0, strHeader0.length());
					  	
					  crCompany.moveToPosition(0);
					  TextPaint tp ;
					    tp = new TextPaint();
					    tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					    tp.setTextSize(24);
					    tp.setColor(Color.BLACK); 
					    mBtp.printLine("\n");
					    mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER, tp);
				        mBtp.addText(strHeader0.toString(), Layout.Alignment.ALIGN_CENTER, tp);
					  strHeader0.delete(0, strHeader0.length());
					  
					  //============== ADD COMPANY ADDRESS ===========
					  if(crCompany.getString(4).trim().length()>0){
						  strHeader0.append(crCompany.getString(4)+"\n");
					  }
					  if(crCompany.getString(5).trim().length()>0){
						  strHeader0.append(crCompany.getString(5)+"\n");
					  }
					  if(crCompany.getString(6).trim().length()>0){
						  strHeader0.append(crCompany.getString(6)+"\n");
					  }
					  if(crCompany.getString(7).trim().length()>0){
						  strHeader0.append("PIN "+crCompany.getString(7)+"\n");
					  }
					  String strCityState="";
					  if(crCompany.getString(16).trim().length()>0){
						  strCityState=crCompany.getString(16).trim();
					  }
					  if(crCompany.getString(18).trim().length()>0){
						  if(strCityState.trim().length()>0){
							  strCityState=strCityState+","+crCompany.getString(18).trim();
						  }else{
							  strCityState=crCompany.getString(18).trim();
						  }
					  }
					  if(strCityState.trim().length()>0){
						  strHeader0.append(strCityState+"\n");
					  }
					  String strCityPin="";
					  if(crCompany.getString(8).trim().length()>0){
						  strCityPin=crCompany.getString(8).trim();
					  }
					  if(crCompany.getString(9).trim().length()>0){
						  if(strCityPin.trim().length()>0){
							  strCityPin=strCityPin+","+crCompany.getString(9).trim();
						  }else{
							  strCityPin=crCompany.getString(9).trim();
						  }
					  }
					  if(strCityPin.trim().length()>0){
						  strHeader0.append(strCityPin+"\n");
					  }
					  
					  
					  if(crCompany.getString(10).trim().length()>0){
						  strHeader0.append(crCompany.getString(10).trim()+"\n");
					  }
					  if(crCompany.getString(12).trim().length()>0){
						  strHeader0.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
					  }
					  
					if(permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){
							strHeader0.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
						}
					}
				    strHeader0.append("\n");
					strHeader0.append("RECEIPT REPORT\n");
					tp.setTextSize(20);
				    tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
				    mBtp.addText(strHeader0.toString(), Layout.Alignment.ALIGN_CENTER, tp);
				    
				    strHeader0.delete(0, strHeader0.length());
					
					strHeader0.append(seperator);
					strHeader0.append("Godown : "+dbUtils.getGodown()+"\n");
					strHeader0.append("MODE : "+strFilter+"\n");
					strHeader0.append(String.format("%-42s", "DATE : "+strFromDate+" to "+strToDate)+"\n");
					if(strPName.trim().length()>0){
						strHeader0.append(String.format("%-42s", "LNAME : "+strPName)+"\n");
					}
					strHeader0.append(String.format("%-15s", "Particulars"));
					strHeader0.append(String.format("%10s", "Count"));
					strHeader0.append(String.format("%17s", "Amount")+"\n");
					if(dbUtils.isAddDiscInReceipt()){
						strHeader0.append(String.format("%-10s", ""));
						strHeader0.append(String.format("%16s", "Discount"));
						strHeader0.append(String.format("%16s", "C.Amount")+"\n");
					}
					// The Total row reads SUM(1) as a string for the count and, with discounts on,
					// the summed discount (2) and collected amount (3) on a second line.
					crTot.moveToPosition(0);
					strHeader0.append(String.format("%-15s", "Total"));
					strHeader0.append(String.format("%10s", crTot.getString(1)));
					strHeader0.append(String.format("%17s", String.format("%."+currencyNOD+"f", crTot.getDouble(0)))+"\n");

					if(dbUtils.isAddDiscInReceipt()){
						strHeader0.append(String.format("%-10s", ""));
						strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTot.getDouble(2))));
						strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTot.getDouble(3)))+"\n");
					}
					crTot.moveToPosition(1);
					
					//======= PRINT MODE WISE ROWS =======
					if(crModeAmt!=null){
						for(int r=0;r<crModeAmt.getCount();r++){
							crModeAmt.moveToPosition(r);
							strHeader0.append(String.format("%-15s", crModeAmt.getString(0)));
							strHeader0.append(String.format("%10s", crModeAmt.getString(2)));
							strHeader0.append(String.format("%17s", String.format("%."+currencyNOD+"f", crModeAmt.getDouble(1)))+"\n");
							
							if(dbUtils.isAddDiscInReceipt()){
								strHeader0.append(String.format("%-10s", ""));
								strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crModeAmt.getDouble(3))));
								strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crModeAmt.getDouble(4)))+"\n");
							}

						}
						crModeAmt.close();
					}
					
					strHeader0.append(seperator);
					
					if(xRequest==1){
						strHeader0.append(String.format("%-34s", "Mode")+"\n");
					}else{
						strHeader0.append(String.format("%-34s", "Party"));
						strHeader0.append(String.format("%8s", "Mode")+"\n");
					}
					strHeader0.append(String.format("%-12s", "DATE"));
					strHeader0.append(String.format("%-18s", "VchNo"));
					strHeader0.append(String.format("%12s", "Amount")+"\n");

					if(dbUtils.isAddDiscInReceipt()){
						strHeader0.append(String.format("%-18s", ""));
						strHeader0.append(String.format("%12s","Disc."));
						strHeader0.append(String.format("%12s", "C.Amt")+"\n");
					}
					strHeader0.append(seperator);
					
					// Per receipt: party (4) and mode (7) on the first line, date (2), number (3)
					// and amount (5) on the second, and discount (8) and collected amount (9) on a
					// third when enabled.
					for(int r=0;r<crSales.getCount();r++){
						crSales.moveToPosition(r);
						if(xRequest==1){
							strHeader0.append(String.format("%-34s", crSales.getString(7).trim())+"\n");
						}else{
							strHeader0.append(String.format("%-34s", crSales.getString(4).trim()));
							strHeader0.append(String.format("%8s", crSales.getString(7).trim())+"\n");
						}
						strHeader0.append(String.format("%-12s", crSales.getString(2).trim()));
						strHeader0.append(String.format("%-18s", crSales.getString(3).trim()));
						strHeader0.append(String.format("%12s", String.format("%."+currencyNOD+"f", crSales.getDouble(5)))+"\n");
						
						if(dbUtils.isAddDiscInReceipt()){
							strHeader0.append(String.format("%-18s", ""));
							strHeader0.append(String.format("%12s", String.format("%."+currencyNOD+"f", crSales.getDouble(8))));
							strHeader0.append(String.format("%12s", String.format("%."+currencyNOD+"f", crSales.getDouble(9)))+"\n");
						}
					}
					
					strHeader0.append(seperator);
					
					mBtp.addText(strHeader0.toString(), Layout.Alignment.ALIGN_NORMAL, tp);
					strHeader0.delete(0, strHeader0.length());


				}
				crSales.close();
			}
			crTot.close();

			return true;
			
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		} 
	}


	/**
	 * Prints a sales invoice: header and document title, copy marker, customer and consignee
	 * blocks, items with optional inclusive lines, free items, totals and ledgers, then optional
	 * tax summary, payment mode, LPO, balances, narration, declaration, signatures and print date.
	 * It also stores the sale's INDEI values in the fields.
	 */
	private boolean creatSalesData()
	{
		boolean returnStatus = true;
		String itemName="";

		StringBuilder sbPrntTxt = new StringBuilder();
		try {
			// Positions read below: 3 amount, 4 party ID, 5 party, 6-8 address, 11 GSTIN, 14
			// entered name, 15 voucher type, 16 narration; the rest are read by name. The LEFT
			// JOIN brings in the linked receipt's amount as RecAMT, or 0 when there is no receipt.
			Cursor crMaster = db.rawQuery(
					"Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,"
							+ "CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,"
							+ "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,"
							+ "ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,"
							+ "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster "
							+ " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
					new String[]{String.valueOf(ID),
							dbUtils.getCompanyId()});

			// Same column list as the estimate detail query, so the positions used below mean the
			// same: 17 taxable total, 18 IncRate, 19 inclusive total, 20 first unit, 31 and 33
			// converted quantities, 35 rate unit.
			Cursor crDetail = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,"
									+ "sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,"
									+ "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
									+ "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
									+ "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from "
									+ " SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
							new String[]{String.valueOf(ID)});
			String tblName;
			if(permissions.taxSeprate==1)
			{
				tblName="SalesLedgerDetails2";
			}
			else{
				tblName="SalesLedgerDetails";
			}
			Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+tblName+" where MID=? and (Amount>0 OR Amount<0)",
					new String[]{String.valueOf(ID)});
			// Column 0 is the taxable sum and column 1 the sum including tax, cess and excise.
			Cursor crTotal = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
							new String[]{String.valueOf(ID)});


			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					sbPrntTxt.delete(0, sbPrntTxt.length());
					String salesMode;
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					// An empty SalesMode is treated as "Credit", so the sale label and balance
					// section follow the credit path.
					if(crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length()>0)
					{
						salesMode=crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
					}
					else{
						salesMode="Credit";
					}

					// A receipt linked through RecId lets a credit sale that was fully paid be
					// labelled and balanced as a cash sale below.
					int recId=crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
					double recAmount=crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));

					// The INDEI values are copied into fields so they outlive this cursor.
					INDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
					INDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					INDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

					// Company Details

					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);

					mBtp.printLine("\n");

					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);

					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());


					if (crCompany.getString(4).trim().length() > 0) {

						sbPrntTxt.append(crCompany.getString(4) + "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						sbPrntTxt.append(crCompany.getString(5) + "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						sbPrntTxt.append(crCompany.getString(6) + "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						sbPrntTxt.append("PIN "+crCompany.getString(7) + "\n");
					}
					String address="";
					if(crCompany.getString(16).trim().length()>0)
					{
						address=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0)
					{
						if(address.trim().length()>0)
						{
							address=address+","+crCompany.getString(18).trim();
						}
						else{
							address=crCompany.getString(18).trim();
						}
					}
					if(address.trim().length()>0) {
						sbPrntTxt.append(address + "\n");
					}
					address="";
					if(crCompany.getString(8).trim().length()>0)
					{
						address=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0)
					{
						if(address.trim().length()>0)
						{
							address=address+","+crCompany.getString(9).trim();
						}
						else{
							address=crCompany.getString(9).trim();
						}
					}
					if(address.trim().length()>0) {
						sbPrntTxt.append(address + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						sbPrntTxt.append(crCompany.getString(10).trim() + "\n");
					}



					if (crCompany.getString(12).trim().length() > 0) {
						if(permissions.gstTax==1) {
							sbPrntTxt.append("GSTIN " + crCompany.getString(12).trim() + "\n");
						}
						else {
							sbPrntTxt.append("TRN " + crCompany.getString(12).trim() + "\n");
						}
					}

					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							sbPrntTxt.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
						}
					}
					sbPrntTxt.append("\n");



					// The title is "INVOICE" when gstTax is 1000 or the company is unregistered;
					// otherwise a composition company gets "INVOICE", and other companies get "TAX
					// INVOICE" when the sale has taxable lines and "BILL OF SUPPLY" when it has
					// none.
					if(permissions.gstTax==1000|| dbUtils.isUnregisteredCompany())
					{
						sbPrntTxt.append("INVOICE" + "\n");
					}
					else {
						if (!dbUtils.isCompositionCompany()) {
							if (dbUtils.hasTaxSales(ID)) {
								sbPrntTxt.append("TAX INVOICE" + "\n");
							} else {
								sbPrntTxt.append("BILL OF SUPPLY" + "\n");
							}
						}
						else {
							sbPrntTxt.append("INVOICE" + "\n");
						}

					}

					if(dbUtils.isSalesLblPrint())
					{
						// Only credit-mode sales get a label: a linked receipt at least equal to
						// the voucher amount gives "(cash sale)". A 500.00 sale with a 500.00
						// receipt is cash; with a 300.00 receipt it is "(credit sale)".
						if(salesMode.equals("Credit")) {
							if (recId > 0 && crMaster.getDouble(3)<=recAmount) {
								sbPrntTxt.append("(cash sale)" + "\n");
							} else {
								sbPrntTxt.append("(credit sale)" + "\n");
							}

						}

					}
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());

					// The stored count is incremented only after a successful print, so the first
					// print has count 0 and no marker; later prints carry "(Copy)" right-aligned
					// in 42 columns.
					if(dbUtils.isLimitPrintCount() && printMaxLimit>0)
					{
						if(dbUtils.getPrintCount(Type,ID)>0)
						{
							sbPrntTxt.append(String.format("%42s","(Copy)")+"\n");
						}
					}

					// Voucher Details
					sbPrntTxt.append(this.seperator);
					sbPrntTxt.append("NO." + crMaster.getString(0) + "\n");
					sbPrntTxt.append(String.format("%-21s","DATE "
									+ crMaster.getString(1)));

					sbPrntTxt.append(String.format("%21s","TIME "
									+ crMaster.getString(2)) + "\n");

					sbPrntTxt.append(this.seperator);


					sbPrntTxt.append(String.format("%-10s","Customer : "));
					sbPrntTxt.append((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length()>0?crMaster.getString(14).trim():crMaster.getString(5)) + "\n");
					if (crMaster.getString(6).trim().length() > 0) {
						sbPrntTxt.append(String.format("%-10s",""));
						sbPrntTxt.append(crMaster.getString(6) + "\n");
					}
					if (crMaster.getString(7).trim().length() > 0) {
						sbPrntTxt.append(String.format("%-10s",""));
						sbPrntTxt.append(crMaster.getString(7) + "\n");
					}

					if (crMaster.getString(8).trim().length() > 0) {
						sbPrntTxt.append(String.format("%-10s",""));
						sbPrntTxt.append(crMaster.getString(8) + "\n");
					}

					if (crMaster.getString(11).trim().length() > 0) {
						if(permissions.gstTax==1) {
							sbPrntTxt.append(String.format("%-10s","GSTIN " ));
							sbPrntTxt.append(crMaster.getString(11) + "\n");
						}
						else {
							sbPrntTxt.append(String.format("%-10s","TRN "));
							sbPrntTxt.append(crMaster.getString(11) + "\n");
						}
					}

					sbPrntTxt.append(this.seperator);




					// The consignee block comes from CustomisedUtils using the master cursor on
					// its row, indented 10 and framed with the same separator; its text is added
					// as returned.
					String header=CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster,ID,10, seperator);
					sbPrntTxt.append(header);

					sbPrntTxt.append(String.format("%-4s","Sln"));
					// With gstTax 1000 or an unregistered company the item line shows only the
					// name and the second column is Unit; otherwise HSN is appended to the name
					// and the column shows the tax rate.
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
						sbPrntTxt.append(String.format("%-38s", "ItemName") + "\n");
					}
					else {
						sbPrntTxt.append(String.format("%-38s", "ItemName-HSN") + "\n");
					}
					if(dbUtils.isXFieldInPrint())
					{
						sbPrntTxt.append(String.format("%7s",dbUtils.getXField1Label()));
						sbPrntTxt.append(String.format("%7s",dbUtils.getXField2Label())+ "\n");
					}

					sbPrntTxt.append(String.format("%7s","Qty"));
					String rate="Rate";
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
						sbPrntTxt.append(String.format("%5s","Unit"));
					}
					else {
						sbPrntTxt.append(String.format("%5s","Tax"));
						if(dbUtils.isIncRateInPrint() && !dbUtils.isIncRateInPrint())
						{
							rate="Inc.Rate";
						}

					}


					sbPrntTxt.append(String.format("%11s",rate));
					sbPrntTxt.append(String.format("%5s","Disc"));
					sbPrntTxt.append(String.format("%14s","Amount") + "\n");
					// The inclusive header line appears only when tax columns are shown, matching
					// the per-item condition below.
					if(dbUtils.isIncRateInPrint()) {
						if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
							sbPrntTxt.append(String.format("%7s", ""));
							sbPrntTxt.append(String.format("%5s", ""));
							sbPrntTxt.append(String.format("%11s", "Inc.Rate"));
							sbPrntTxt.append(String.format("%5s", ""));
							sbPrntTxt.append(String.format("%14s", "Inc.Amount") + "\n");
						}
					}

					sbPrntTxt.append(this.seperator);

					boolean isFreeitems=false;
					int slno=0;
					// Serial numbers advance only for rows with a positive billed quantity; any
					// row with free quantity sets isFreeitems for the second pass.
					for (int rCnt = 0; rCnt < crDetail.getCount(); rCnt++) {

						crDetail.moveToPosition(rCnt);
						if(crDetail.getDouble(4)>0)
						{
							isFreeitems=true;
						}

						if(crDetail.getDouble(3)>0) {
							slno++;
							sbPrntTxt.append(String.format("%-4s",""+slno));

							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
								itemName=String.format("%-38s", crDetail.getString(1))+"\n";
							}
							else {
								// Name and HSN are joined with a hyphen and padded to 38, so
								// "Soap" with HSN "1234" prints as "Soap-1234".
								itemName=String.format("%-38s", crDetail.getString(1)+"-"+crDetail.getString(2)) + "\n";
							}
							sbPrntTxt.append(itemName);
							// The extra-field line needs both the print setting and a non-blank
							// XField on the row; XQty and XCount print only when positive and as
							// raw doubles.
							if(dbUtils.isXFieldInPrint() && crDetail.getString(26).trim().length()>0)
							{
								sbPrntTxt.append(crDetail.getDouble(27)>0?String.format("%7s",crDetail.getDouble(27)):"");
								sbPrntTxt.append((crDetail.getDouble(28)>0?String.format("%7s",crDetail.getDouble(28)):"")+ "\n");
							}
							int numberofDecimals=crDetail.getInt(22);
							if(crDetail.getString(5).trim().equals(crDetail.getString(21))) {
								numberofDecimals=crDetail.getInt(23);
							}

							sbPrntTxt.append(String.format("%7s",String.format("%."+numberofDecimals+"f", crDetail.getDouble(3))));

							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
								sbPrntTxt.append(String.format("%5s",crDetail.getString(5)));
							}
							else {
								// In tax mode the second column shows the line's IGST percentage
								// through MRApplication.decimal.
								sbPrntTxt.append(String.format("%5s", MRApplication.decimal.format(crDetail.getDouble(8))));
							}

							// By default the rate column shows Rate (6) and the amount column the
							// taxable total (17).
							double taxRate = crDetail.getDouble(6);
							double Total = crDetail.getDouble(17);
							if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
								if (dbUtils.isIncRateInPrint() && !dbUtils.isIncRateInPrint()) {
									taxRate = crDetail.getDouble(18);
									if (crDetail.getDouble(14) > 0) {
										Total = crDetail.getDouble(19);
									} else {
										Total = crDetail.getDouble(3) * taxRate;
									}
								}
							}
							// Rate and amount use currencyNOD decimals in 11- and 14-wide
							// right-aligned fields after the 7-wide quantity and 5-wide unit or
							// tax columns.
							sbPrntTxt.append(String.format("%11s",String.format("%."+currencyNOD+"f", taxRate)));

							sbPrntTxt.append(String.format("%5s",MRApplication.decimal.format(crDetail.getDouble(10))));
							sbPrntTxt.append(String.format("%14s",String.format("%."+currencyNOD+"f", Total)) + "\n");

							if(dbUtils.isIncRateInPrint()) {
								if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
									double convertedQty = 0;
									// The inclusive rate is per rate unit: ConvQty (31) when the
									// rate unit equals the first unit (20), otherwise AConvQty
									// (33).
									if (crDetail.getString(35).equals(crDetail.getString(20))) {
										convertedQty = crDetail.getDouble(31);
									} else {
										convertedQty = crDetail.getDouble(33);
									}
									// A zero converted quantity leaves the rate at 0 instead of
									// dividing by zero; otherwise an inclusive total of 236 over 2
									// units gives 118.00.
									if (convertedQty > 0) {
										taxRate = dbUtils.roundValue(crDetail.getDouble(19) / convertedQty, currencyNOD);

									} else {
										taxRate = 0;
									}
									sbPrntTxt.append(String.format("%7s", ""));
									sbPrntTxt.append(String.format("%5s", ""));
									sbPrntTxt.append(String.format("%11s", String.format("%." + currencyNOD + "f", taxRate)));

									sbPrntTxt.append(String.format("%5s", ""));
									sbPrntTxt.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetail.getDouble(19))) + "\n");
								}
							}

						}
					}
					if(isFreeitems)
					{
						sbPrntTxt.append("*Free Items\n");
						// The free pass prints name and free quantity only, with the quantity
						// decimals chosen as for billed items.
						for (int rCnt = 0; rCnt < crDetail.getCount(); rCnt++) {
							crDetail.moveToPosition(rCnt);
							if(crDetail.getDouble(4)>0)
							{
								sbPrntTxt.append(String.format("%-4s", "**"));
								sbPrntTxt.append(String.format("%-38s",crDetail.getString(1)) + "\n");

								int numberofDecimals=crDetail.getInt(22);
								if(crDetail.getString(5).trim().equals(crDetail.getString(21))) {
									numberofDecimals=crDetail.getInt(23);
								}

								sbPrntTxt.append(String.format("%7s",String.format("%."+numberofDecimals+"f", crDetail.getDouble(4))));
								sbPrntTxt.append(String.format("%5s", ""));
								sbPrntTxt.append(String.format("%11s", ""));
								sbPrntTxt.append(String.format("%5s", ""));
								sbPrntTxt.append(String.format("%14s", "") + "\n");
							}
						}
					}

					sbPrntTxt.append(this.seperator);
					crDetail.close();

					crTotal.moveToPosition(0);
					// With inclusive rates printed, a Sub Total of the inclusive sum is shown
					// first, so the reader sees both the inclusive and taxable figures.
					if(dbUtils.isIncRateInPrint()) {
						sbPrntTxt.append(String.format("%-12s","Sub Total"));
						sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f", crTotal.getDouble(1))) + "\n");
						sbPrntTxt.append(this.seperator);
					}

					// Tax companies label the taxable sum "Taxable Amt"; without tax it is "Sub
					// Total".
					if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
						sbPrntTxt.append(String.format("%-12s", "Taxable Amt"));
					}
					else
					{
						sbPrntTxt.append(String.format("%-12s","Sub Total"));
					}
					sbPrntTxt.append(String.format("%8s", ":"));
					sbPrntTxt.append(String.format("%22s",String.format("%."+currencyNOD+"f", crTotal.getDouble(0)))+ "\n");
					crTotal.close();

					// Each nonzero ledger (tax heads, discounts and other charges in the chosen
					// ledger table) prints under the subtotal with its name padded to 12.
					for (int i = 0; i < crLedgers.getCount(); i++) {

						crLedgers.moveToPosition(i);

						sbPrntTxt.append(String.format("%-12s", crLedgers.getString(0).trim()));
						sbPrntTxt.append(String.format("%8s", ":"));
						sbPrntTxt.append(String.format("%22s",String.format("%."+currencyNOD+"f", crLedgers.getDouble(2))) + "\n");
					}
					crLedgers.close();

					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());


					// The bold Total is the stored voucher amount, not a sum of the lines printed
					// above.
					sbPrntTxt.append(String.format("%-12s","Total"));
					sbPrntTxt.append(String.format("%30s",
							String.format("%."+currencyNOD+"f", crMaster.getDouble(3)))+ "\n");

					if(dbUtils.isAmtInWordsPrint())
					{
						sbPrntTxt.append(this.seperator);
						// The amount in words is the main currency name followed by
						// EnglishNumberToWords.convert of the voucher amount.
						sbPrntTxt.append("Amount(in words) : "+dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(crMaster.getDouble(3))+ "\n");
						sbPrntTxt.append(this.seperator);

					}

					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());

					if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
						Cursor crTaxSummary = db
								.rawQuery(
										"Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
										new String[]{String.valueOf(ID),
												dbUtils.getCompanyId()});

						if (crTaxSummary != null) {
							if (crTaxSummary.getCount() > 0) {
								sbPrntTxt.append(String.format(this.seperator));
								sbPrntTxt.append(String.format("%-16s", "TAX SUMMARY") + "\n");
								sbPrntTxt.append(String.format("%-10s", "Tax.Par"));
								sbPrntTxt.append(String.format("%16s", "Value"));
								sbPrntTxt.append(String.format("%16s", "Amount") + "\n");


								for (int aCnt = 0; aCnt < crTaxSummary.getCount(); aCnt++) {
									crTaxSummary.moveToPosition(aCnt);
									// With gstTax 1 a party that isPartyStateValid accepts gets
									// split CGST and SGST lines; other parties get one IGST line.
									// Other tax modes print a single VAT line at the IGST rate.
									if (permissions.gstTax == 1) {
										if (dbUtils.isPartyStateValid(crMaster.getInt(4),
												crMaster.getString(5), salesMode)) {
											sbPrntTxt.append(String.format("%-10s", "CGST@" + crTaxSummary.getDouble(1) + "%"));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(3))) + "\n");

											sbPrntTxt.append(String.format("%-10s", "SGST@" + crTaxSummary.getDouble(2) + "%"));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(4))) + "\n");
										} else {
											sbPrntTxt.append(String.format("%-10s", "IGST@" + crTaxSummary.getDouble(6) + "%"));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(5))) + "\n");
										}
									} else {
										sbPrntTxt.append(String.format("%-10s", "VAT@" + crTaxSummary.getDouble(6) + "%"));
										sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
										sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(5))) + "\n");
									}
								}

								mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
								sbPrntTxt.delete(0, sbPrntTxt.length());
							}
							crTaxSummary.close();
						}
					}
					// The payment mode block appears only for non-credit sales that have an RMode;
					// "Account" is printed as "Card".
					if (salesMode.equals("Credit") == false)
					{
						String ReceiptMode = crMaster.getString(crMaster
								.getColumnIndexOrThrow("RMode"));
						if (ReceiptMode.length() > 0) {
							sbPrntTxt.append(String.format(this.seperator));
							sbPrntTxt.append(String.format("%-16s","Payment Mode"));
							sbPrntTxt.append(String.format("%-26s", (ReceiptMode.equals("Account") ? "Card" : ReceiptMode)) + "\n");
							paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
							mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
							sbPrntTxt.delete(0, sbPrntTxt.length());
						}
					}

					// LPO number and date print only when enabled and the LPO number is non-blank;
					// the date prints even if empty.
					if(dbUtils.isLpoDetailsInPrint() && crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0)
					{
						sbPrntTxt.append(String.format(this.seperator));
						sbPrntTxt.append("LPO NO :"+ crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim()+ "\n");
						sbPrntTxt.append("LPO DATE :"+ crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim()+ "\n");
						paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
						mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
						sbPrntTxt.delete(0, sbPrntTxt.length());
					}


					// Balances come from dbUtils for the sale's party ID, Type and ID, and show
					// the Crdit or Debt resource text after the absolute value.
					if(dbUtils.isOutstandingInPrint()) {
						sbPrntTxt.append("\n");
						sbPrntTxt.append(String.format("%-10s", "Prev.Bal"));
						sbPrntTxt.append(String.format("%2s", ":"));



						double prevBalance = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type,
								ID);

						double balance = dbUtils.getOutstandingThroughBill(crMaster
										.getInt(4),
								Type, ID);
						if (prevBalance < 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(prevBalance * -1))+ " "
											+ getResources().getString(
									R.string.Crdit)) + "\n");
						} else if (prevBalance > 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(prevBalance))+ " "
											+ getResources().getString(R.string.Debt)) + "\n");
						} else {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance)) + "\n");
						}
						// Credit-mode sales also list the sale amount and, when a receipt is
						// linked, the received amount.
						if(salesMode.equals("Credit")) {
							sbPrntTxt.append(String.format("%-10s", "Sales AMT"));
							sbPrntTxt.append(String.format("%2s", ":"));
							sbPrntTxt.append(String.format("%30s",String.format("%."+currencyNOD+"f",(crMaster.getDouble(3)))) + "\n");
							if(recId>0) {
								sbPrntTxt.append(String.format("%-10s", "Rec.AMT"));
								sbPrntTxt.append(String.format("%2s", ":"));
								sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(recAmount))) + "\n");
								// The received amount is added back to the through-bill balance
								// before printing: a balance of 200 with a 500 receipt prints
								// 700.00 followed by the Debt text.
								balance=balance+recAmount;
							}
						}
						sbPrntTxt.append(String.format("%-10s", "Balance"));
						sbPrntTxt.append(String.format("%2s", ":"));
						if (balance < 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(balance * -1))
											+ " "
											+ getResources().getString(R.string.Crdit)) + "\n");
						} else if (balance > 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(balance))
											+ " "
											+ getResources().getString(R.string.Debt)) + "\n");
						} else {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(balance))) + "\n");
						}
						mBtp.printLine(sbPrntTxt.toString());
						sbPrntTxt.delete(0, sbPrntTxt.length());
					}

					if (dbUtils.isNarrationInPrint()) {
						if (crMaster.getString(16).trim().length() > 0) {
							mBtp.printLine("\n");
							mBtp.printLine("Narration : "
									+ crMaster.getString(16).trim());
						}
					}
					// The declaration text is looked up by the "SALES" document kind and the
					// voucher type in column 15; an empty result prints nothing.
					String message=dbUtils.getVoucherDeclaration("SALES",crMaster.getString(15));
					if (message.length() > 0)
					{
						mBtp.printLine("\n");
						mBtp.printLine(message);
					}
					// The signature block pairs the salesman's name and mobile with blank receiver
					// fields in two 21-wide columns.
					if(dbUtils.isSalesmanNamePrint())
					{
						sbPrntTxt.append("\n");
						sbPrntTxt.append(String.format("%-21s","Sales Man:"+dbUtils.getSalesman()));
						sbPrntTxt.append(String.format("%-21s","Receiver:") + "\n");
						sbPrntTxt.append(String.format("%-21s","Mob:"+dbUtils.getSalesmanMobile()));
						sbPrntTxt.append(String.format("%-21s","Mob:") + "\n");
						sbPrntTxt.append(String.format("%-21s","SIGN:"));
						sbPrntTxt.append(String.format("%-21s","SIGN:") + "\n");
						mBtp.printLine(sbPrntTxt.toString());
						sbPrntTxt.delete(0, sbPrntTxt.length());
					}
					if(dbUtils.isPrintDateInBtPrinter())
					{
						mBtp.printLine("\n");
						mBtp.printLine("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}

				}
				crMaster.close();

			}
			// returnStatus becomes false only in the catch, so a missing sale row still reports
			// success.
			return returnStatus;
		} catch (Exception ex) {
			returnStatus = false;
			tvMessage.setText(ex.toString());
		}
		return returnStatus;
	}


	/**
	 * Prints a full sales order in the sales invoice shape, with delivery date and an order
	 * declaration; it has no copy marker, tax summary, payment mode or balances.
	 */
	private boolean creatSalesOrderData() {
		StringBuilder sb = new StringBuilder();
		
		try {
			// Positions read below: 3 amount, 5 party, 6-8 address, 11 GSTIN, 13 voucher type, 14
			// narration, 15 delivery date.
			Cursor crSalesOrder = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[] { String.valueOf(ID),dbUtils.getCompanyId()});
			String sqlItems = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
					+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," 
			        + "(total+VatAmt+CESSAmt) InTotalAmt," 
					+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
					+ "ifnull(sd.LItemName,'') as LItemName," + "im.ItemCode," + "ifnull(XField,'')," + "ifnull(XQty,0),"
					+ "ifnull(XCount,0)," + "ifnull(sd.Excise,0),"+"ifnull(sd.ExciseAmt,0)," + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd "; 
			// Same joins as the sale detail query, so columns 0-35 keep the positions the item
			// loop reads.
			sqlItems += "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId ";
			sqlItems += " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId ";
			sqlItems += " where MID=?";
			Cursor crSalesOrderDetails = db.rawQuery(sqlItems, new String[] { String.valueOf(ID)});
			// taxSeprate selects the second order ledger table, as for sales.
			String taxTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
			Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxTable+" where MID=? and (Amount>0 OR Amount<0)", new String[] { String.valueOf(ID)});
			Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[] { String.valueOf(ID)});

			if (crSalesOrder != null) {
				if (crSalesOrder.getCount() > 0) {
					int sl = 0;
					int freeexist=0;
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					crSalesOrder.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sb.delete(0, sb.length());
					String address = "";
					if (crCompany.getString(4).trim().length() > 0)
						sb.append(crCompany.getString(4) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						sb.append(crCompany.getString(5) + "\n");

					if (crCompany.getString(6).trim().length() > 0)
						sb.append(crCompany.getString(6) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						sb.append("PIN " + crCompany.getString(7) + "\n");
					if (crCompany.getString(16).trim().length() > 0)
						address += crCompany.getString(16).trim();

					if (crCompany.getString(18).trim().length() > 0) {
						if (address.trim().length() > 0)
							address += "," + crCompany.getString(18).trim();
						else
							address = crCompany.getString(18).trim();
					}

					if (address.trim().length() > 0)
						sb.append(address + "\n");

					address = "";

					if (crCompany.getString(8).trim().length() > 0)
						address = crCompany.getString(8).trim();

					if (crCompany.getString(9).trim().length() > 0) {
						if (address.trim().length() > 0)
							address += "," + crCompany.getString(9).trim();
						else
							address = crCompany.getString(9).trim();
					}

					if (address.trim().length() > 0)
						sb.append(address + "\n");

					if (crCompany.getString(10).trim().length() > 0)
						sb.append(crCompany.getString(10).trim() + "\n");

					if (crCompany.getString(12).trim().length() > 0)
						sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0)
							sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					}
					sb.append("\n");
					sb.append("SALES ORDER\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sb.delete(0, sb.length());
					sb.append(seperator);
					sb.append("NO." + crSalesOrder.getString(0) + "\n");
					sb.append(String.format("%-21s", "DATE " + crSalesOrder.getString(1)));
					sb.append(String.format("%21s", "TIME " + crSalesOrder.getString(2)) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crSalesOrder.getString(5) + "\n");
					if (crSalesOrder.getString(6).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crSalesOrder.getString(6) + "\n");

					}
					if (crSalesOrder.getString(7).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crSalesOrder.getString(7) + "\n");

					}
					if (crSalesOrder.getString(8).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crSalesOrder.getString(8) + "\n");

					}
					if (crSalesOrder.getString(11).trim().length() > 0) {
						sb.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
						sb.append(crSalesOrder.getString(11) + "\n");
					}
					
					sb.append(seperator);
					sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSalesOrder,ID,10,seperator));
					
					sb.append(String.format("%-4s", "Sln"));
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						sb.append(String.format("%-38s", "ItemName") + "\n");
					else
						sb.append(String.format("%-38s", "ItemName-HSN") + "\n");
					
					if (dbUtils.isXFieldInPrint()) {
						sb.append(String.format("%7s", dbUtils.getXField1Label()));
						sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
					}
					sb.append(String.format("%7s", "Qty"));
					

					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						sb.append(String.format("%5s", "Unit"));
					else
						sb.append(String.format("%5s", "Tax"));
					sb.append(String.format("%11s", "Rate"));
					sb.append(String.format("%5s", "Disc"));
					sb.append(String.format("%14s", "Amount") + "\n");

					// The inclusive line appears only when isIncRateInPrint is on and tax columns
					// are shown. The same test guards each item's inclusive line.
					if (dbUtils.isIncRateInPrint()) {
						if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
							sb.append(String.format("%7s", ""));
							sb.append(String.format("%5s", ""));
							sb.append(String.format("%11s", "Inc.Rate"));
							sb.append(String.format("%5s", ""));
							sb.append(String.format("%14s", "Inc.Amount") + "\n");
						}
					}

					
					sb.append(seperator);

					// Numbering counts only rows with billed quantity; free-only rows go to the
					// free section below.
					for (int i = 0; i < crSalesOrderDetails.getCount(); i++) {
						crSalesOrderDetails.moveToPosition(i);
						if (crSalesOrderDetails.getDouble(4) > 0) {
							freeexist = 1;
						}
						if (crSalesOrderDetails.getDouble(3) > 0) {
							sl = sl + 1;
							sb.append(String.format("%-4s", "" + sl));
							if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
								sb.append(String.format("%-38s", crSalesOrderDetails.getString(1)) + "\n");
							} else {
								sb.append(String.format("%-38s", crSalesOrderDetails.getString(1) + "-" + crSalesOrderDetails.getString(2)) + "\n");
							}
							
							if (dbUtils.isXFieldInPrint()) {
								if (crSalesOrderDetails.getString(26).trim().length() > 0) {
									sb.append((crSalesOrderDetails.getDouble(27) > 0 ? String.format("%7s", crSalesOrderDetails.getDouble(27)) : ""));
									sb.append((crSalesOrderDetails.getDouble(28) > 0 ? String.format("%7s", crSalesOrderDetails.getDouble(28)) : "") + "\n");
								}
							}
							int unitnod=crSalesOrderDetails.getInt(22);
							if(crSalesOrderDetails.getString(5).trim().equals(crSalesOrderDetails.getString(21)))
								unitnod=crSalesOrderDetails.getInt(23);
							sb.append(String.format("%7s", String.format("%." + unitnod + "f", crSalesOrderDetails.getDouble(3))));
							if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
								sb.append(String.format("%5s", crSalesOrderDetails.getString(5)));
							} else {
								sb.append(String.format("%5s", MRApplication.decimal.format(crSalesOrderDetails.getDouble(8))));
							}
							
							sb.append(String.format("%11s", String.format("%."+currencyNOD+"f", crSalesOrderDetails.getDouble(6))));
							sb.append(String.format("%5s", MRApplication.decimal.format(crSalesOrderDetails.getDouble(10))));
							sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", +crSalesOrderDetails.getDouble(17))) + "\n");
							if (dbUtils.isIncRateInPrint()) {
								if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
									double NItemQty=0,IncRate=0;
									// quantity in the unit the rate was entered in
									if(crSalesOrderDetails.getString(35).equals(crSalesOrderDetails.getString(20)))
										NItemQty=crSalesOrderDetails.getDouble(31);
									else
										NItemQty=crSalesOrderDetails.getDouble(33);
									
									if(NItemQty>0)
										IncRate=dbUtils.roundValue(crSalesOrderDetails.getDouble(19)/NItemQty,currencyNOD);
									sb.append(String.format("%7s", ""));
									sb.append(String.format("%5s", ""));
									sb.append(String.format("%11s",String.format("%."+currencyNOD+"f",IncRate)));
									sb.append(String.format("%5s", ""));
									sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", +crSalesOrderDetails.getDouble(19))) + "\n");
								}
							}
							

						}
					}
					if (freeexist == 1) {
						sb.append("*Free Items\n");
						for (int i = 0; i < crSalesOrderDetails.getCount(); i++) {
							crSalesOrderDetails.moveToPosition(i);
							if (crSalesOrderDetails.getDouble(4) > 0) {
								sb.append(String.format("%-4s", "**"));
								sb.append(String.format("%-38s", crSalesOrderDetails.getString(1)) + "\n");
								int unitnod=crSalesOrderDetails.getInt(22);
								if(crSalesOrderDetails.getString(5).trim().equals(crSalesOrderDetails.getString(21)))
									unitnod=crSalesOrderDetails.getInt(23);
								sb.append(String.format("%7s", String.format("%." + unitnod + "f", crSalesOrderDetails.getDouble(4))));
								sb.append(String.format("%5s", ""));
								sb.append(String.format("%11s", ""));
								sb.append(String.format("%5s", ""));
								sb.append(String.format("%14s", "") + "\n");
							
							}
						}
					}
					sb.append(seperator);
					crSalesOrderDetails.close();
					crTotal.moveToPosition(0);
					// Tax companies label the taxable sum "Taxable Amt", others "Sub Total",
					// before the nonzero ledger lines.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						sb.append(String.format("%-12s", "Sub Total"));
					} else {
						sb.append(String.format("%-12s", "Taxable Amt"));
					}
					sb.append(String.format("%8s", ":"));
					sb.append(String.format("%22s", String.format("%."+currencyNOD+"f", crTotal.getDouble(0))) + "\n");
					crTotal.close();
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						sb.append(String.format("%-12s", crLedger.getString(0).trim()));
						sb.append(String.format("%8s", ":"));
						sb.append(String.format("%22s", String.format("%."+currencyNOD+"f", crLedger.getDouble(2))) + "\n");
					}
					crLedger.close();
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sb.delete(0, sb.length());
					sb.append(String.format("%-12s", "Total"));
					// The bold total is the stored order amount.
					sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSalesOrder.getDouble(3)))  + "\n");
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL,paint);

                     // Narration, delivery date, declaration and print date are sent with
                     // printLine after the bold total, in that order.
                     if(dbUtils.isNarrationInPrint()&&crSalesOrder.getString(14).trim().length() > 0){
					mBtp.printLine("\n");
					mBtp.printLine("Narration : "+crSalesOrder.getString(14).trim());
				}
					// The delivery date prints as stored whenever it is non-blank.
					if(crSalesOrder.getString(15).trim().length() > 0){
						mBtp.printLine("\n");
						mBtp.printLine("Est Delivery Date : "+crSalesOrder.getString(15).trim());
					}
					// The declaration is looked up by "ORDER" and the order's voucher type in
					// column 13.
					String orderNote = dbUtils.getVoucherDeclaration("ORDER", crSalesOrder.getString(13));
					if(orderNote.length() > 0){
				mBtp.printLine("\n");
				mBtp.printLine(orderNote);
                     }
				if(dbUtils.isPrintDateInBtPrinter()){
					mBtp.printLine("\n");
					mBtp.printLine("Printed on " +MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
				}
				sb.delete(0, sb.length());

				}
				crSalesOrder.close();

			}

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;

		}
		return true;
	}

	/**
	 * Prints a short quantity list for an order: title, number and time, customer and one line per
	 * item with billed plus free quantity. It shows no company header, rates or totals.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder sb = new StringBuilder();

		try {
			Cursor crSalesOrder = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[] { String.valueOf(ID),dbUtils.getCompanyId()});
			// Only the plain detail columns are read, with no item-master join.
			Cursor crSalesOrderDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[] { String.valueOf(ID)});


			if (crSalesOrder != null) {
				if (crSalesOrder.getCount() > 0) {
					int sl = 0;
					sb.delete(0, sb.length());
					crSalesOrder.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					// The title goes out at 20 px normal; the 24 px bold setting just above is
					// overwritten before use.
					sb.append("\n");
					sb.append("SALES ORDER\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf,Typeface.NORMAL));
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sb.delete(0, sb.length());
					sb.append(seperator);
					sb.append("NO." + crSalesOrder.getString(0) + "\n");
					sb.append(String.format("%-21s", "DATE " + crSalesOrder.getString(1)));
					sb.append(String.format("%21s", "TIME " + crSalesOrder.getString(2)) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crSalesOrder.getString(5) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-4s", "Sln"));
					sb.append(String.format("%-31s", "ItemName") + "\n");
					sb.append(String.format("%7s", "Qty"));
					sb.append(seperator);
					// Every detail row is printed and numbered in cursor order, with Qty plus fQty
					// in one column: 4 + 31 + 7 = 42.
					for (int i = 0; i < crSalesOrderDetails.getCount(); i++) {
						crSalesOrderDetails.moveToPosition(i);
						sl = sl + 1;
						sb.append(String.format("%-4s", "" + sl));
						sb.append(String.format("%-31s", crSalesOrderDetails.getString(1)));						
						sb.append(String.format("%7s", MRApplication.decimal.format(crSalesOrderDetails.getDouble(3)+crSalesOrderDetails.getDouble(4))) + "\n");

						}
					sb.append(seperator);
					crSalesOrderDetails.close();
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sb.delete(0, sb.length());

					sb.delete(0, sb.length());

				}
				crSalesOrder.close();

			}

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;

		}
		return true;
	}	

    /**
     * Builds the sales report text from the intent extras and the database and sends it to the printer.
     */
    private boolean creatSalesReportData() {
        try {

            StringBuilder sb = new StringBuilder();
            String lname, fromdate, todate, sql, filter, mode, stockSql, lpar = "";
            int xreq = 0, lid = 0;

            // FILTER is used in a switch below, so a missing extra throws a NullPointerException
            // that the catch reports.
            filter = this.getIntent().getStringExtra("FILTER");//CASH/CREDIT
            xreq = this.getIntent().getIntExtra("XREQUEST", 0);
            lid = this.getIntent().getIntExtra("LID", 0);
            lname = this.getIntent().getStringExtra("LNAME");
            fromdate = this.getIntent().getStringExtra("FROMDATE");
            todate = this.getIntent().getStringExtra("TODATE");

            // XREQUEST 1 narrows to one party, by PartyID when LID is positive or by name with
            // quotes doubled; lpar is still empty inside the LIKE patterns, so they read '%%'.
            lpar = (xreq == 1) ? ((lid > 0) ? " AND PartyID=" + lid + " " : " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%" + lpar + "%' OR Party like '%" + lpar + "%') ") : " AND (VoucherNo like '%" + lpar + "%' OR Party like '%" + lpar + "%') ";
            // With GSW enabled the current godown is matched without regard to case; otherwise a
            // single space is added.
            sql = (permissions.GSW == 1) ? " AND Godown='" + String.valueOf(this.dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE" : " ";

            // CASH and CREDIT filter on SalesMode; any other value lists every mode.
            switch (filter) {
                case "CASH":
                    mode = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    mode = " AND SalesMode='Credit' ";
                    break;
                default:
                    mode = " ";
            }

            // For the generic "Cash" party the name typed at billing is shown when there is one;
            // other parties print as stored.
            Cursor crData = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " ORDER BY _id desc",
                    new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getAppUser()});

            // Totals and counts use the same inlined filters, so they cover exactly the listed
            // sales.
            Cursor crAmount = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " ORDER BY _id desc",
                    new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getAppUser()});

            stockSql = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " ORDER BY _id desc) GROUP BY Unit";
            db.rawQuery(stockSql,new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getAppUser()}).close();

            // One row per SalesMode with its amount and count for the mode breakdown under Total.
            Cursor crGroup = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lpar + mode + sql + " GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{fromdate, todate, this.dbUtils.getCompanyId(), this.dbUtils.getAppUser()});

            if (crData != null) {
                if ((crData.getCount() > 0)) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);

                    TextPaint mRight = new TextPaint();
                    mRight.setTypeface(Typeface.create(this.tf, Typeface.BOLD));
                    mRight.setTextSize(24);
                    mRight.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, mRight);
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, mRight);

                    sb.delete(0, sb.length());

                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    // sql is reused here only as scratch text for the joined country/state and
                    // phone lines; the queries above have already run.
                    sql = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        sql = crCompany.getString(16).trim();

                    if (crCompany.getString(18).trim().length() > 0)
                        sql = (sql.trim().length() > 0) ? sql + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();

                    if (sql.trim().length() > 0)
                        sb.append(sql + "\n");

                    sql = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        sql = crCompany.getString(8).trim();

                    if (crCompany.getString(9).trim().length() > 0)
                        sql = (sql.trim().length() > 0) ? sql + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();

                    if (sql.trim().length() > 0)
                        sb.append(sql + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(permissions.gstTax == 1 ? "GSTIN " + crCompany.getString(12).trim() + "\n" : "TRN " + crCompany.getString(12).trim() + "\n");

                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");

                    sb.append("\n");

                    sb.append("SALES REPORT\n");
                    mRight.setTextSize(20);
                    mRight.setTypeface(Typeface.create(this.tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, mRight);

                    sb.delete(0, sb.length());
                    sb.append(this.seperator);
                    sb.append("Godown : " + this.dbUtils.getGodown() + "\n");
                    sb.append("MODE : " + filter + "\n");
                    sb.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                    if (lname.trim().length() > 0)
                        sb.append(String.format("%-42s", "LNAME : " + lname) + "\n");
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%10s", "Count"));
                    sb.append(String.format("%17s", "Amount") + "\n");

                    // The Total row prints the count (SUM(1)) as a string and the summed amount.
                    crAmount.moveToPosition(0);//Total
                    sb.append(String.format("%-15s", "Total"));
                    sb.append(String.format("%10s", crAmount.getString(1)));
                    sb.append(String.format("%17s", String.format("%." + this.currencyNOD + "f", crAmount.getDouble(0))) + "\n");

                    crAmount.moveToPosition(1);

                    if (crGroup != null) {
                        for (int i = 0; i < crGroup.getCount(); i++) {
                            crGroup.moveToPosition(i);
                            sb.append(String.format("%-15s", crGroup.getString(0)));
                            sb.append(String.format("%10s", crGroup.getString(2)));
                            sb.append(String.format("%17s", String.format("%." + this.currencyNOD + "f", crGroup.getDouble(1))) + "\n");
                        }
                        crGroup.close();
                    }

                    sb.append(this.seperator);
                    if (xreq == 1)
                        sb.append(String.format("%-34s", "Mode") + "\n");
                    else {
                        sb.append(String.format("%-34s", "Party"));
                        sb.append(String.format("%8s", "Mode") + "\n");
                    }
                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-18s", "VchNo"));
                    sb.append(String.format("%12s", "Amount") + "\n");
                    sb.append(this.seperator);

                    // Each sale takes two lines: party and mode, or mode alone for a single-party
                    // report, then date, number and amount.
                    for (int i = 0; i < crData.getCount(); i++) {
                        crData.moveToPosition(i);
                        if (xreq == 1)
                            sb.append(String.format("%-34s", crData.getString(7).trim()) + "\n");
                        else {
                            sb.append(String.format("%-34s", crData.getString(4).trim()));
                            sb.append(String.format("%8s", crData.getString(7).trim()) + "\n");
                        }
                        sb.append(String.format("%-12s", crData.getString(2).trim()));
                        sb.append(String.format("%-18s", crData.getString(3).trim()));
                        sb.append(String.format("%12s", String.format("%." + this.currencyNOD + "f", crData.getDouble(5))) + "\n");
                    }
                    sb.append(this.seperator);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, mRight);
                    sb.delete(0, sb.length());
                }
                crData.close();
            }
            crAmount.close();
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }

    // Builds the sales return receipt and sends it to the printer.
    private boolean creatSalesReturnData() {
        StringBuilder stringContentBuilder = new StringBuilder();

        try {
            // Positions read below: 3 amount, 4 party ID, 5 party, 6-8 address, 11 GSTIN, 13
            // narration; the INDEI and return mode columns are read by name, and ReturnMode falls
            // back to "Credit".
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Column 3 is returned plus damaged quantity, 4 the replacement quantity, 5 unit, 6
            // rate and 17 taxable total; every row is printed with a serial number from its
            // position.
            Cursor crList = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});

            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)}).close();
            String GroupTable = "SalesReturnLedgerDetails";
            if (permissions.taxSeprate == 1){
                GroupTable = "SalesReturnLedgerDetails2";
            }
            // Only ledgers with a nonzero amount are listed, from the table chosen by taxSeprate.
            Cursor crgroup = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + GroupTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor crTaxable = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // The return's INDEI values are copied into the RT fields, separate from the
                    // sale fields.
                    RTINDEIDetails = cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        stringContentBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String str = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        str = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (str.trim().length() > 0) {
                            str = str + "," + crCompany.getString(18).trim();
                        } else {
                            str = crCompany.getString(18).trim();
                        }
                    }
                    if (str.trim().length() > 0) {
                        stringContentBuilder.append(str + "\n");
                    }
                    str = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        str = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (str.trim().length() > 0) {
                            str = str + "," + crCompany.getString(9).trim();
                        } else {
                            str = crCompany.getString(9).trim();
                        }
                    }
                    if (str.trim().length() > 0) {
                        stringContentBuilder.append(str + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        stringContentBuilder.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            stringContentBuilder.append("GSTIN ");
                        } else {
                            stringContentBuilder.append("TRN ");
                        }
                        stringContentBuilder.append(crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            stringContentBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    stringContentBuilder.append("\n");
                    stringContentBuilder.append("SALES RETURN\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    stringContentBuilder.append(seperator);
                    stringContentBuilder.append("NO." + cr.getString(0) + "\n");
                    stringContentBuilder.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    stringContentBuilder.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    // The return mode line is shown only when cash sale returns are enabled.
                    if (dbUtils.isCashSaleReturn()) {
                        stringContentBuilder.append("MODE :" + cr.getString(cr.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }
                    stringContentBuilder.append(seperator);
                    stringContentBuilder.append(String.format("%-10s", "Customer : "));
                    stringContentBuilder.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        stringContentBuilder.append(String.format("%-10s", ""));
                        stringContentBuilder.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        stringContentBuilder.append(String.format("%-10s", ""));
                        stringContentBuilder.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        stringContentBuilder.append(String.format("%-10s", ""));
                        stringContentBuilder.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            stringContentBuilder.append(String.format("%-10s", "GSTIN "));
                        } else {
                            stringContentBuilder.append(String.format("%-10s", "TRN "));
                        }
                        stringContentBuilder.append(cr.getString(11) + "\n");
                    }
                    stringContentBuilder.append(seperator);
                    stringContentBuilder.append(String.format("%-4s", "Sln"));
                    stringContentBuilder.append(String.format("%-38s", "ItemName") + "\n");
                    // With replacement quantities enabled both RTQty and RP.Qty are shown;
                    // otherwise the first 7 columns are blank and RTQty moves to the second, so
                    // rates and amounts keep their positions.
                    if (dbUtils.isRpQty()) {
                        stringContentBuilder.append(String.format("%7s", "RTQty"));
                        stringContentBuilder.append(String.format("%7s", "RP.Qty"));
                    } else {
                        stringContentBuilder.append(String.format("%7s", ""));
                        stringContentBuilder.append(String.format("%7s", "RTQty"));
                    }
                    stringContentBuilder.append(String.format("%5s", "Unit"));
                    stringContentBuilder.append(String.format("%10s", "Rate"));
                    stringContentBuilder.append(String.format("%13s", "Amount") + "\n");
                    stringContentBuilder.append(seperator);
                    for (int i = 0; i < crList.getCount(); i++) {
                        crList.moveToPosition(i);
                        stringContentBuilder.append(String.format("%-4s", "" + (i + 1)));
                        stringContentBuilder.append(String.format("%-38s", crList.getString(1)) + "\n");
                        if (dbUtils.isRpQty()) {
                            stringContentBuilder.append(String.format("%7s", MRApplication.decimal.format(crList.getDouble(3))));
                            stringContentBuilder.append(String.format("%7s", MRApplication.decimal.format(crList.getDouble(4))));
                        } else {
                            stringContentBuilder.append(String.format("%7s", ""));
                            stringContentBuilder.append(String.format("%7s", MRApplication.decimal.format(crList.getDouble(3))));
                        }
                        stringContentBuilder.append(String.format("%5s", crList.getString(5)));
                        stringContentBuilder.append(String.format("%10s", String.format("%." + currencyNOD + "f", crList.getDouble(6))));
                        stringContentBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crList.getDouble(17))) + "\n");
                    }
                    stringContentBuilder.append(seperator);
                    crList.close();

                    crTaxable.moveToPosition(0);
                    // The return prints Sub Total or Taxable Amt like the sale, then the nonzero
                    // ledger lines and the bold total.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        stringContentBuilder.append(String.format("%-12s", "Sub Total"));
                    } else {
                        stringContentBuilder.append(String.format("%-12s", "Taxable Amt"));
                    }
                    stringContentBuilder.append(String.format("%8s", ":"));
                    stringContentBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTaxable.getDouble(0))) + "\n");
                    crTaxable.close();
                    for (int i = 0; i < crgroup.getCount(); i++) {
                        crgroup.moveToPosition(i);
                        stringContentBuilder.append(String.format("%-12s", crgroup.getString(0).trim()));
                        stringContentBuilder.append(String.format("%8s", ":"));
                        stringContentBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crgroup.getDouble(2))) + "\n");
                    }
                    crgroup.close();
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    stringContentBuilder.append(String.format("%-12s", "Total"));
                    stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    stringContentBuilder.delete(0, stringContentBuilder.length());
                    // Balances come from the same dbUtils calls as sales, labelled with the
                    // shortnameCR and shortnameDR resource texts after the absolute value.
                    if (dbUtils.isOutstandingInPrint()) {
                        stringContentBuilder.append("\n");
                        stringContentBuilder.append(String.format("%-12s", "Prev.Balance"));
                        double d = dbUtils.getOutstandingBeforeBill(cr.getInt(4), Type, ID);
                        double b = dbUtils.getOutstandingThroughBill(cr.getInt(4), Type, ID);
                        if (d < 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", d * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (d > 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", d) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", d)) + "\n");
                        }

                        stringContentBuilder.append(String.format("%-12s", "Balance"));
                        if (b < 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", b * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (b > 0) {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", b) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            stringContentBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", b)) + "\n");
                        }
                        mBtp.addText(stringContentBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                        stringContentBuilder.delete(0, stringContentBuilder.length());
                    }


                    if (dbUtils.isNarrationInPrint()) {
                        if (cr.getString(13).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + cr.getString(13).trim());
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

// Activity that prints reports on a 3-inch printer.
    private boolean creatStockItemData(){
        // Prints the item stock report for the current godown or the main location, optionally
        // with per-movement columns and stock value; the flags come from intent extras and dbUtils
        // settings.
        StringBuilder sb=new StringBuilder();
        try {
            Cursor cr;
            Cursor crVal;
            // With the default extras (godown true, summary true) only the closing-stock column is
            // printed; movement columns need ISGODOWNSUMMARY false.
            boolean isGodown=getIntent().getBooleanExtra("ISGODOWN",true);
            boolean godownSummary=getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean availableStock=getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String contains = getIntent().getStringExtra("FILTER");
            String clRate="ifnull(im.ClosingRate,0)";
            // Rows with no stock are listed only when negative stock is allowed and AVAILABLESTOCK
            // was not requested; otherwise CLQty must be positive.
            String where=dbUtils.isNegativeStock() && ! availableStock ?"":" and ims.CLQty>0 ";
            String stk="ifnull(ims.CLQty,0)";
            if (!isGodown){
                // Otherwise the godown filter above stays in place
                if (!dbUtils.isOrderNegStk() || availableStock)
                    where=" and ims.MLSTKQty>0 ";
                // For the main location the stock column switches to MLSTKQty, both for the listed
                // quantity and for the value sum.
                stk="ifnull(ims.MLSTKQty,0)";

            }
            // With sales-rate valuation the rate is LocalLed when positive, otherwise SalesRate;
            // by default it is ClosingRate.
            if (dbUtils.isSalesRate()){
                clRate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }

            // Result positions: 2 name, 3 unit, 4 opening, 5 stock in, 6 sales, 7 sales return, 8
            // stock out, 9 chosen stock, 10 damage, 11 decimals, 12 rate. The godown condition
            // sits in the join, so the filter in where decides whether items without a stock row
            // appear.
            cr = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0)," +
                    "ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+stk+"" +
                    ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+clRate+" FROM ItemMaster im" +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+where+"" +
                    "  ORDER BY im.ItemName",new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+contains+"%","%"+contains+"%"});
            // The value total is SUM(stock × rate) over the same rows as the list.
            crVal = MRApplication.db.rawQuery("SELECT SUM("+stk+"*"+clRate+") FROM ItemMaster im" +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+where+"" +
                    "  ORDER BY im.ItemName",new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+contains+"%","%"+contains+"%"});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String loc = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        loc = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(18).trim();
                        else
                            loc = crCompany.getString(18).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");
                    loc = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        loc = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(9).trim();
                        else
                            loc = crCompany.getString(9).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("ITEM REPORT" + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    // The godown line names the current godown, or "Main Location" when the report
                    // is not per godown.
                    sb.append(isGodown ? "Godown : " + dbUtils.getGodown() + "\n" : "Godown : Main Location" + "\n");
                    sb.append(String.format("%-42s", "DATE TIME : " + dbUtils.getDatabaseNow()) + "\n");
                    if (contains.trim().length()>0)
                        sb.append("Contains : "+ contains + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-30s", "ItemName"));
                    sb.append(String.format("%8s", "Unit") + "\n");
                    if (isGodown && !godownSummary) {
                        sb.append(String.format("%7s", "O.STK"));
                        sb.append(String.format("%7s", "S.IN"));
                        sb.append(String.format("%7s", "S.OUT"));
                        sb.append(String.format("%7s", "SALES"));
                        sb.append(String.format("%7s", "S.RT"));
                        sb.append(String.format("%7s", "D.STK") + "\n");
                        if (dbUtils.isItemStockWithValue()) {
                            sb.append(String.format("%8s", ""));
                            sb.append(String.format("%10s", "C.STK"));
                            sb.append(String.format("%10s", "RATE"));
                            sb.append(String.format("%14s", "CL.Value") + "\n");
                        } else
                            sb.append(String.format("%42s", "C.STK") + "\n");

                    }else {
                        sb.append(String.format("%42s", "C.STK") + "\n");
                    }

                    sb.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1)+""));
                        sb.append(String.format("%-30s", cr.getString(2)));
                        sb.append(String.format("%8s", cr.getString(3)) + "\n");
                        if (isGodown && !godownSummary) {
                            // Quantities use the item's MUNOD decimals; the six 7-wide columns
                            // (opening, in, out, sales, return, damage) make 42.
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(4))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(5))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(8))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(6))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(7))));
                            sb.append(String.format("%7s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(10))) + "\n");

                            if (dbUtils.isItemStockWithValue()) {
                                sb.append(String.format("%8s", ""));
                                sb.append(String.format("%10s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(9))));
                                sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", cr.getDouble(12))));
                                // Closing value is stock times rate: 12.5 at 40.00 prints 500.00
                                // in the 14-wide column after 8 + 10 + 10 columns.
                                sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", cr.getDouble(9) * cr.getDouble(12))) + "\n");
                                sb.append(seperator);
                            } else {
                                sb.append(String.format("%42s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(9))) + "\n");
                                sb.append(seperator);
                            }
                        }else {
                            sb.append(String.format("%42s", String.format("%."+cr.getInt(11)+"f", cr.getDouble(9))) + "\n");
                            sb.append(seperator);
                        }
                    }
                    // The grand value total comes from crVal, not from adding the printed values.
                    if (dbUtils.isItemStockWithValue()){
                        crVal.moveToPosition(0);
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%32s", String.format("%."+currencyNOD+"f", crVal.getDouble(0))) + "\n");
                    }
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                }
                cr.close();

            }
            crVal.close();

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
    /**
     * Prints a stock request voucher like the physical stock layout: header, title, number and
     * time, source godown, item count and two-line item entries.
     */
    private boolean creatStockRequestData(){
        StringBuilder sb=new StringBuilder();
        try {
            Cursor cr;
            Cursor crItems;
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                    " where MID=?",new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String loc = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        loc = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(18).trim();
                        else
                            loc = crCompany.getString(18).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");
                    loc = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        loc = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (loc.trim().length() > 0)
                            loc += "," + crCompany.getString(9).trim();
                        else
                            loc = crCompany.getString(9).trim();
                    }
                    if (loc.trim().length() > 0)
                        sb.append(loc + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("STOCk REQUEST" + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO."+cr.getString(0)+ "\n");
                    sb.append(String.format("%-21s", "DATE "+cr.getString(1)));
                    sb.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append("NO."+cr.getString(0)+ "\n");
                    sb.append(String.format("%-21s", "DATE "+cr.getString(1)));
                    sb.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(cr.getString(3)+ "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount()+ "\n");
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit")+"\n");
                    sb.append(seperator);
                    for (int i=0;i<crItems.getCount();i++){
                        crItems.moveToPosition(i);
                        sb.append(String.format("%-4s", (i+1)+""));
                        sb.append(String.format("%-38s", crItems.getString(1))+"\n");
                        sb.append(String.format("%30s",""));
                        sb.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%5s",crItems.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);
                    crItems.close();

                    mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sb.delete(0, sb.length());
                    if (dbUtils.isNarrationInPrint()){
                        if (cr.getString(4).trim().length()>0){
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : "+cr.getString(4).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                cr.close();
            }

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }


	/**
	 * Prints a stock transfer whose title, destination line and quantity columns depend on the
	 * TransferType in column 5.
	 */
	private boolean creatStockTransferData() {
		Cursor crTran = null, crTrans = null;
		StringBuilder sbEnter = new StringBuilder();
		try {
			crTran = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			crTrans = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
			if (crTran != null) {
				if (crTran.getCount() > 0) {
					sbEnter.delete(0, sbEnter.length());
					crCompany.moveToPosition(0);
					crTran.moveToPosition(0);

					TextPaint txtPaint = new TextPaint();
					txtPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));

					txtPaint.setTextSize(24);
					txtPaint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, txtPaint);
					mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_CENTER, txtPaint);
					sbEnter.delete(0, sbEnter.length());

					if (crCompany.getString(4).trim().length() > 0) sbEnter.append(crCompany.getString(4) + "\n");
					if (crCompany.getString(5).trim().length() > 0) sbEnter.append(crCompany.getString(5) + "\n");
					if (crCompany.getString(6).trim().length() > 0) sbEnter.append(crCompany.getString(6) + "\n");
					if (crCompany.getString(7).trim().length() > 0) sbEnter.append("PIN " + crCompany.getString(7) + "\n");

					String area_city = "";
					if (crCompany.getString(16).trim().length() > 0) area_city = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (area_city.trim().length() > 0)
							area_city = area_city + "," + crCompany.getString(18).trim();
						else area_city = crCompany.getString(18).trim();
					if (area_city.trim().length() > 0) sbEnter.append(area_city + "\n");

					String country_state = "";
					if (crCompany.getString(8).trim().length() > 0) country_state = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (country_state.trim().length() > 0)
							country_state = country_state + "," + crCompany.getString(9).trim();
						else country_state = crCompany.getString(9).trim();
					if (country_state.trim().length() > 0) sbEnter.append(country_state + "\n");
					if (crCompany.getString(10).trim().length() > 0)
						sbEnter.append(crCompany.getString(10).trim() + "\n");
					if (crCompany.getString(12).trim().length() > 0)
						sbEnter.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						sbEnter.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					sbEnter.append("\n");
					// The title is "STOCK " followed by the trimmed transfer type.
					sbEnter.append("STOCK " + crTran.getString(5).trim() + "\n");

					txtPaint.setTextSize(20);
					txtPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_CENTER, txtPaint);
					sbEnter.delete(0, sbEnter.length());


					sbEnter.append(seperator);

					sbEnter.append("NO." + crTran.getString(0) + "\n");

					sbEnter.append(String.format("%-21s", "DATE " + crTran.getString(1)));
					sbEnter.append(String.format("%21s", "TIME " + crTran.getString(2)) + "\n");

					sbEnter.append(seperator);

					sbEnter.append("NO." + crTran.getString(0) + "\n");
					sbEnter.append(String.format("%-21s", "DATE " + crTran.getString(1)));
					sbEnter.append(String.format("%21s", "TIME " + crTran.getString(2)) + "\n");
					sbEnter.append(seperator);

					sbEnter.append(String.format("%-10s", "Godwon : "));
					sbEnter.append(crTran.getString(3) + "\n");

					// The destination godown (column 6) is omitted for UNLOAD, DAMAGETRANSFER and
					// REPLACE transfers.
					if (!crTran.getString(5).trim().equals("UNLOAD") && !crTran.getString(5).trim().equals("DAMAGETRANSFER") && !crTran.getString(5).trim().equals("REPLACE")) {
						sbEnter.append(String.format("%-10s", "To Godown : "));
						sbEnter.append(crTran.getString(6) + "\n");
					}

					sbEnter.append(String.format("%-15s", "No Of Items : "));
					sbEnter.append(crTrans.getCount() + "\n");
					sbEnter.append(String.format("%-4s", "Sln"));
					sbEnter.append(String.format("%-26s", "ItemName"));
					sbEnter.append(String.format("%7s", "Qty"));
					sbEnter.append(String.format("%5s", "Unit") + "\n");

					sbEnter.append(seperator);

					int sln = 0;
					for (int i = 0; i < crTrans.getCount(); i++) {
						crTrans.moveToPosition(i);
						sln++;
						sbEnter.append(String.format("%-4s", sln + ""));
						sbEnter.append(String.format("%-38s", crTrans.getString(1)) + "\n");
						sbEnter.append(String.format("%30s", ""));

						// DAMAGETRANSFER and REPLACE print the damaged quantity and unit (5 and
						// 7); all other types print Qty and Unit.
						if (!crTran.getString(5).trim().equals("DAMAGETRANSFER") && !crTran.getString(5).trim().equals("REPLACE")) {
							sbEnter.append(String.format("%7s", MRApplication.decimal.format(crTrans.getDouble(2))));
							sbEnter.append(String.format("%5s", crTrans.getString(4).trim()) + "\n");
						} else {

							sbEnter.append(String.format("%7s", MRApplication.decimal.format(crTrans.getDouble(5))));
							sbEnter.append(String.format("%5s", crTrans.getString(7).trim()) + "\n");
						}
					}
					sbEnter.append(seperator);
					crTrans.close();


					mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);
					sbEnter.delete(0, sbEnter.length());


					if(dbUtils.isNarrationInPrint() && crTran.getString(4).trim().length()>0) {
						mBtp.printLine("\n");
						mBtp.printLine("Narration : " + crTran.getString(4).trim());
					}

					if(dbUtils.isPrintDateInBtPrinter()) {
						mBtp.printLine("\n");
						mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}
				crTran.close();
			}

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}
	/**
	 * Prints a fixed sample bill whose content is written into the method: a 30 px bold title, a
	 * 20 px body, a 25 px bold net amount and a payment line. It flushes with printBuffered itself
	 * and adds no tear feeds.
	 */
	private void printEnglishBill(){
		try {
				int connState = mBtp.getConnectionState();
				if (connState != 3) {
					Toast.makeText(this, "Printer is not connected", Toast.LENGTH_SHORT).show();
					return;
				}

			// This loads its own copy of the monospaced font instead of using tf.
			Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");

			TextPaint txtPaint=new TextPaint();
			txtPaint.setTypeface(Typeface.create(tfBold, Typeface.BOLD));
			txtPaint.setTextSize(30);
			txtPaint.setColor(Color.BLACK);
			mBtp.addText("Cash Bill", Layout.Alignment.ALIGN_CENTER, txtPaint);
			StringBuilder sbEnter = new StringBuilder();
			sbEnter.append("Date: 31-05-2017  Bill No: 001\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Name: Kiran\n");
			sbEnter.append("Place: Bangalore\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Particulars    Qty   Rate    Amt\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Reynolds Pen     2     10     20\n");
			sbEnter.append("Nataraj Eraser  10      5     50\n");
			sbEnter.append("--------------------------------");
			sbEnter.append("\n");
			sbEnter.append("Tot Items: 2      Amount: 66.50\n");
			sbEnter.append("Tot Qty  :12     Vat Amt:  3.50\n");
			sbEnter.append("                  -------------");

			txtPaint.setTextSize(20);
			txtPaint.setTypeface(tfBold);
			mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);

			sbEnter.setLength(0);
			sbEnter.append("           Net Amt: 70.00");

			txtPaint.setTextSize(25);
			txtPaint.setTypeface(Typeface.create(tfBold, Typeface.BOLD));
			mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);

			sbEnter.setLength(0);
			sbEnter.append("Payment Mode: CASH\n\n\n");

			txtPaint.setTextSize(20);
			txtPaint.setTypeface(tfBold);
			mBtp.addText(sbEnter.toString(), Layout.Alignment.ALIGN_NORMAL, txtPaint);

			mBtp.printBuffered();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread because it updates tvPrintCount. With init false it first increments
	 * the stored count for Type and ID, then shows "count/limit", or "count/NA" when printMaxLimit
	 * is 0: after two prints with limit 3 the label reads "2/3".
	 */
	private void updatePrintCount(final boolean init) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!init) dbUtils.incrementPrintCount(Type,ID);
				tvPrintCount.setText(dbUtils.getPrintCount(Type,ID)+ "/"+ (printMaxLimit==0?"NA":printMaxLimit));
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Cancel closes the activity; Print either refuses with a toast or starts PrintMposData.
		if (view == btnCancel) finish();
		else if (view == btnPrint) {
			// Printing is refused for SALES, RECEIPT, ORDER, SALESRETURN and PAYMENT when the
			// limit is on and the stored count has reached it: with limit 3 and count 3 the toast
			// shows and nothing prints.
			if(dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") ||Type.equals("PAYMENT")) && printMaxLimit>0 && printMaxLimit<=dbUtils.getPrintCount(Type,ID)) {
				Utils.showToast("Print Limit Exceeded", 1);
			}else PrintMposData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Prepares fields and the printer connection; nothing is printed until the user presses
		// Print.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bt_ngx_3inch);

		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
		// db and dbUtils are inherited fields, pointed here at the application-wide database and
		// helper used by every query in this class.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();
		currencyNOD = dbUtils.getCurrencyDecimals();
		// The no-argument getPrintCount supplies the limit, while the two-argument overload
		// elsewhere returns how often a document was printed.
		printMaxLimit = dbUtils.getPrintCount();
		seperator = Utils.getSeperatorline("-", 32);
		tf = Typeface.createFromAsset(getAssets(), "fonts/DroidSansMono.ttf");

		topTear = dbUtils.getTearGapTop();
		bottomTear = dbUtils.getTearGapBottom();
		topTear =Math.max(topTear, 0);
		// The top gap is clamped at 0 and the bottom gap defaults to 4 when zero or negative:
		// settings of -2 and 0 give 0 and 4 lines.
		bottomTear = bottomTear <= 0 ? 4 : bottomTear;

		btnPrint = findViewById(R.id.btnPrint);
		btnCancel = findViewById(R.id.btnCancel);
		tvPrinter = findViewById(R.id.tvTitle);
		tvMessage = findViewById(R.id.tvMessage);
		vw_PrintCount=findViewById(R.id.vw_PrintCount);
		tvPrintCount = findViewById(R.id.tvPrintCount);
		tvMessage.setText("");
		tvPrinter.setText(dbUtils.getPrinter()+ (dbUtils.getPrinterModel().trim().length()>0?" ("+dbUtils.getPrinterModel().trim()+") ":""));

		// Type and ID must be present before the print-count check below, which calls Type.equals.
		Type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

		// The logo is loaded only when logo printing is on and a logo URL is stored.
		if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {
			File logoFile;
			// From API 30 the path is built from the public Documents directory; earlier versions
			// join the external storage root with the Documents folder name.
			if (android.os.Build.VERSION.SDK_INT >= 30) {
				logoFile = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			} else {
				logoFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
						Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			}
			// The directory is created when missing, so the folder exists even if no logo has been
			// stored in it.
			if (!logoFile.exists()) logoFile.mkdirs();

			// The file name is the company ID with a .jpg extension inside the company's Logo
			// folder.
			File logo_file = new File(logoFile, dbUtils.getCompanyId() + ".jpg");
			logoimg = BitmapFactory.decodeFile(logo_file.getAbsolutePath());
		}

		// Counted types show the counter, and updatePrintCount(true) fills it without
		// incrementing.
		if (dbUtils.isLimitPrintCount() &&  (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") ||Type.equals("PAYMENT"))) {
			 updatePrintCount(true);vw_PrintCount.setVisibility(View.VISIBLE);
			}else vw_PrintCount.setVisibility(View.GONE);

		try {
			// A failure to register the handler is only logged; setup continues and the printer
			// calls below still run.
			mBtp.initWithHandler(this, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The printer is set to 72 mm paper, the width the 42-column layouts are padded for.
		mBtp.applyPrintWidth(PrintWidth.PRINT_WIDTH_72MM);
		// The device address stored in settings tells the shared printer which Bluetooth device to
		// use.
		mBtp.setDeviceAddress(dbUtils.getPrinterAddress(), this);

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
	}

	/**
	 * Closes the header cursor and the shared printer connection before the activity is torn down.
	 */
	@Override
	public void onDestroy()
	{  if (crCompany != null) crCompany.close(); mBtp.close(); super.onDestroy();
	}
}
