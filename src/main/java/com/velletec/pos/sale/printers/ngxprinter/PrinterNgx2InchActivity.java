/*
 * Turns stored vouchers, reports and summaries into fixed-width text and queues it on the shared
 * printer object mBtp, which onCreate sets to the 48 mm print width. onCreate reads the TYPE, ID
 * and ISESTIMATE extras, loads feature flags, money decimals, tear gaps and the print-count limit,
 * then registers this activity's handler and the saved printer address. A Print click passes the
 * limit check in onClick and runs PrintMposData. That method reloads the company cursor crCompany,
 * calls the creat…Data builder picked by TYPE, then calls printBuffered and feeds the bottom tear
 * gap.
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
import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import android.database.DatabaseUtils;
import android.text.Layout.Alignment;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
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
 * Both buttons register this activity as their listener in onCreate, so onClick tells them apart
 * by comparing view references. Every builder shares the same fields: crCompany for the header, tf
 * for the typeface, seperator for rule lines and currencyNOD for money decimals. Each builder
 * writes any exception text to tvMessage.
 */
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * One printer object is shared through this static field by every instance of the activity.
     * Each onCreate hands it this activity's handler, the 48 mm width and the saved device address
     * again, and onDestroy calls close on it, so a printer left from an earlier screen is
     * re-registered before use.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    /**
     * Default shared preferences, assigned in onCreate. Because the field is static, the reference
     * stays set after the activity is destroyed and is simply overwritten by the next onCreate.
     */
    public static SharedPreferences mSp;
    private String FROM;
    /**
     * Row _id of the voucher to print, taken from the ID extra with a default of 0. Voucher
     * builders bind it as the master _id and as the MID of detail and ledger rows. The print count
     * and the outstanding balance lookups are keyed on the pair Type and ID.
     */
    private int ID;
    /**
     * Print type from the TYPE extra. PrintMposData switches on it to pick a builder, and onCreate
     * and onClick call equals on it. It therefore has to be non-null before the first click,
     * because both calls and a switch on a null String throw NullPointerException.
     */
    private String Type;
    private View btnCancel;
    private View btnPrint;
    private ApplicationPermissions permissions;
    /**
     * Monospaced font loaded from assets in onCreate. Every column layout in the builders pads
     * with String.format widths, and those widths line up on paper only because each glyph of this
     * font has the same advance width.
     */
    private Typeface tf;
    /**
     * Status line that onCreate clears. Each builder's catch block writes the exception text here.
     * That text is the visible sign that a build stopped part way, because PrintMposData still
     * flushes the buffer and feeds the tear gap after a failed builder.
     */
    private TextView tvMessage;
    private TextView tvPrintCount;
    private TextView tvPrinter;
    private View vw_PrintCount;
    private Context mContext = null;
    /**
     * Rule line built once in onCreate by Utils.getSeperatorline with a dash and length 32.
     * Builders append it as returned, with no newline of their own after it, between the header,
     * item and total blocks.
     */
    private String seperator = "";
    /**
     * Company header cursor. PrintMposData closes the previous one and runs a fresh query before
     * every print, so edits to company or godown details show on the next click. onDestroy closes
     * whichever cursor is still open.
     */
    private Cursor crCompany = null;
    /**
     * Number of digits after the decimal point for money, replaced in onCreate by
     * getCurrencyDecimals. It is concatenated into format strings, so a value of 3 yields "%.3f"
     * and 12.5 prints as 12.500. It is also spliced into the SQL round() calls of the detail and
     * tax queries.
     */
    private int currencyNOD = 2;
    /**
     * Maximum prints per voucher, loaded in onCreate. A value of 0 turns the limit off: the
     * onClick check lets the print through, the count label shows NA, and creatSalesData does not
     * add the "(Copy)" marker.
     */
    private int printMaxLimit = 0;
    /**
     * Blank lines that PrintMposData feeds before and after each print. onCreate raises a negative
     * top gap to 0 and replaces a bottom gap of 0 or less with 4, so at least four lines follow
     * every print.
     */
    private int topTear,bottomTear;
    /**
     * Set from the ISESTIMATE extra, default false. It sends a SALES print to
     * creatEstimateSalesData instead of creatSalesData. It also makes the receipt and petty
     * expense builders print the second company name instead of the full company address block.
     */
    private boolean isEstimate;
    private Bitmap logoimg = null;
    /**
     * INDEI fields of the last sales voucher printed. creatSalesData overwrites all three with
     * trimmed values from columns whose SQL ifnull defaults match these initial values.
     */
    private String INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="";
    /**
     * The same three INDEI fields for sales returns. creatSalesReturnData overwrites them with
     * trimmed values whose SQL defaults are "No" and empty text.
     */
    private String RTINDEIDetails="No",RTINDEIQREncryptedData="",RTINDEIIRNNumber="";

    /**
     * Anonymous Handler subclass, so it holds a reference to this activity. onCreate hands it to
     * the shared printer through initWithHandler. Only messages whose what field is 1 are acted
     * on, and every other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
                    // Within what 1, arg1 2 shows a short "Connecting" toast and arg1 3 enables
                    // btnPrint again. Any other arg1 falls through with no effect. btnPrint is
                    // assigned in onCreate before the handler is given to the printer.
                    switch (msg.arg1){
                        case 2:
                            Toast.makeText(PrinterNgx2InchActivity.this, "Connecting", Toast.LENGTH_SHORT).show();
                            break;

                        case 3:
                            btnPrint.setEnabled(true);
                            break;
                    }
            }
        }
    };

    /**
     * Runs one complete print for the current Type and ID. It queues the top tear feed, reloads
     * crCompany, lets one builder queue the body, then calls printBuffered and feeds the bottom
     * tear. The print count rises only for builders that assign counted and return true, and only
     * if the connection state is still 3 after the flush.
     */
    private void PrintMposData() {
        // connection state 3 means the printer is connected
        if (mBtp.getConnectionState() != 3){
            // Without a connection only a toast appears: nothing is queued, crCompany is not
            // reloaded, and the print count is left untouched.
            Toast.makeText(PrinterNgx2InchActivity.this, "Printer is not connected", Toast.LENGTH_SHORT).show();
            return;
        }
        // topTear is at least 0 here because onCreate clamps it. It is fed before any builder
        // writes, so the header starts below the gap.
        mBtp.feedLines(topTear);
        // Closes the cursor left open by the previous click before opening a new one. Without this
        // step, each click would leave one more open cursor until onDestroy.
        if (crCompany != null) crCompany.close();
        // Default header source: the company row for the current company id. Builders read it by
        // column position, so the positions they use must match this table's own column order.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // With godown addresses on, the company cursor is replaced by this join. ifnull takes the
        // godown value unless it is NULL, so an empty string in GodownMaster still wins. Builders
        // read positions 3 display name, 4–7 address and PIN, 8–10 phone, mobile, email, 12 tax
        // number, 16 country, 18 state, 39 excise number. If no godown row matches the name
        // case-insensitively, the cursor is empty and a builder's first getString throws into its
        // catch.
        if(dbUtils.isPrintGodownAddress()){ crCompany.close(); crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(),dbUtils.getGodown()}); }

        // Only the SALES non-estimate, SALESRETURN, RECEIPT and full ORDER branches assign this
        // flag. Reports, estimates and order detail slips therefore never raise the print count.
        boolean counted = false;
        // Each case label must equal the TYPE extra exactly, including case. A value with no case
        // goes straight to the flush and tear feed below, so only the blank feed lines reach the
        // paper.
        switch (Type){
            case "LSREPORT":
                creatLSReportData();
                break;

            case "SALES":
                // Only an SRR permission of 0 allows a single voucher to print. Any other value
                // shows the toast, prints nothing but the tear feeds, and leaves counted false.
                if(permissions.SRR==0) {
                    if (!isEstimate) {
                        counted = creatSalesData();
                    }else {
                        creatEstimateSalesData();
                    }
                }else{Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",1);}
                break;

            case "SALESRETURN":
                counted = creatSalesReturnData();
                break;

            case "RECEIPT":
                counted = creatReceiptData();
                break;

            case "ORDER":
                // With the order-details-only setting on, the slip without company header, prices
                // or totals is printed and is not counted. Otherwise the full priced order is
                // printed and is counted when it succeeds.
                if(dbUtils.isPrintODetailsOnly()){
                    creatSalesOrderDetailsData();
                }else {
                    counted = creatSalesOrderData();
                }
                break;

            case "SALESREPORT":
                creatSalesReportData();
                break;

            case "LSDETAILS":
                creatLSDetailsData();
                break;

            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;

            case "ORDERREPORT":
                creatOrderReportData();
                break;

            case "STOCKREQUEST":
                creatStockRequestData();
                break;

            case "STOCKTRANSFER":
                creatStockTransferData();
                break;

            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;

            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;

            case "STOCKITEM":
                creatStockItemData();
                break;

            case "GRN/GRV":
                creatGRNGRVData();
                break;

            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;

            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;

        }
        // Runs whether or not the builder succeeded. A failed build still sends whatever it passed
        // to addText before the exception, followed by bottomTear blank lines.
        mBtp.printBuffered();
        mBtp.feedLines(bottomTear);
        // A failed write drops the connection, so a receipt still connected after it went out is counted.
        if (counted && mBtp.getConnectionState() == 3) updatePrintCount(false);
    }


    /**
     * Prints the day summary from the SUMMARYDATA extra: one section per permission set to 1, plus
     * an expenses section that is always present. A missing extra prints nothing and the method
     * still returns true. Amount rows are a 5-space indent, a 25-wide label and a 12-wide
     * right-aligned value, 42 characters in all.
     */
    private boolean creatDailyActiveSummaryData(){
        // Underline for each section total, appended after a 5-space indent. With length 37 it
        // spans the label and value columns, since 5 + 37 = 42.
        String esc = Utils.getSeperatorline("_",37);

        StringBuilder sb=new StringBuilder();
        // The date text is printed as received under the heading. It is never parsed, so any
        // format the caller sends appears unchanged.
        String summaryDate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summary = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        if(summary != null) {
            try {
                sb.delete(0, sb.length());
                // Every builder positions the company cursor on its first row before reading. If
                // the cursor is empty, the next getString throws and the build ends in the catch.
                crCompany.moveToPosition(0);
                TextPaint paint=new TextPaint();
                paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                paint.setTextSize(24);
                paint.setColor(Color.BLACK);
                mBtp.printLine("\n");
                // The company display name goes out alone in bold size 24, centred. The addText
                // that follows receives sb just after it was cleared, so it carries an empty
                // string.
                mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                sb.delete(0, sb.length());
                if (crCompany.getString(4).trim().length() > 0) {
                    sb.append(crCompany.getString(4) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    sb.append(crCompany.getString(5) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    sb.append(crCompany.getString(6) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    sb.append("PIN " + crCompany.getString(7) + "\n");
                }
                // Joins country (16) and state (18) on one line with a comma and skips either one
                // when blank. Country A and state B give "A,B", a blank country gives just "B",
                // and two blanks add no line.
                String p1 = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    p1 = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (p1.trim().length() > 0) {
                        p1 += "," + crCompany.getString(18).trim();
                    } else {
                        p1 = crCompany.getString(18).trim();
                    }
                }
                if (p1.trim().length() > 0) {
                    sb.append(p1 + "\n");
                }

                // The same join for phone (8) and mobile (9), so a company with both numbers gets
                // one comma-separated contact line.
                String p2 = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    p2 = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (p2.trim().length() > 0) {
                        p2 += "," + crCompany.getString(9).trim();
                    } else {
                        p2 = crCompany.getString(9).trim();
                    }
                }

                if (p2.trim().length() > 0) {
                    sb.append(p2 + "\n");
                }

                if (crCompany.getString(10).trim().length() > 0) {
                    sb.append(crCompany.getString(10).trim() + "\n");
                }
                // The label depends only on gstTax: 1 prints GSTIN and every other value prints
                // TRN, both in front of column 12.
                if (crCompany.getString(12).trim().length() > 0) {
                    sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                }
                // The excise number is added only when EXCS is 1 and column 39 is not blank after
                // trimming.
                if(permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                }
                // The report title joins the address block. The whole block then prints centred in
                // the normal size-20 face, because the shared paint is reset just before it is
                // queued.
                sb.append("DAILY ACTIVITY SUMMARY REPORT\n");
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                sb.delete(0, sb.length());
                sb.append(seperator);
                // User and godown come from dbUtils at print time, while the date comes from the
                // DATADATE extra. The two rule lines frame this block.
                sb.append("User : " + dbUtils.getUserName() + "\n");
                sb.append("Godown : " + dbUtils.getGodown() + "\n");
                sb.append("Date : " + summaryDate + "\n");
                sb.append(seperator);
                // In the sales section each value is formatted with currencyNOD decimals before
                // padding. With 2 decimals, 1234.5 becomes "1234.50", right-aligned in 12 columns
                // after the 5-space indent and the 25-wide label.
                if (permissions.sales == 1) {
                    sb.append("SALES\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Credit Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.salesCreditTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.salesCashTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "UPI Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.salesUPITotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Card Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.salesCardTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    // The rule is drawn before the total row, so the total sits below the
                    // underline with the same 5-column indent as the rows above.
                    sb.append(esc);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.salesTotAMT)) + "\n");
                }
                if (permissions.salesOrder == 1) {
                    sb.append("ORDER\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Sales Order AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.orderTotAMT)) + "\n");
                }
                if (permissions.receipt == 1) {
                    sb.append("RECEIPT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.CashTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cheque Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.ChequeTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "UPI Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.UPITotAMT)) + "\n");
                    // The discount row appears only when the add-discount-in-receipt setting is
                    // on. The receipt total printed after it comes straight from the summary
                    // object and is not recomputed here.
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%5s", ""));
                        sb.append(String.format("%-25s", "Total Disc AMT"));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.receiptTotDiscAMT)) + "\n");
                    }
                    sb.append(String.format("%5s", ""));
                    sb.append(esc);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.receiptTotAMT)) + "\n");
                }
                if (permissions.payment == 1) {
                    sb.append("PAYMENT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.payCashTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cheque Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.payChequeTotAMT)) + "\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(esc);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.payTotAMT)) + "\n");
                }
                if (permissions.salesReturn == 1) {
                    sb.append("SALES RETURN\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Sales Return AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.srTotAMT)) + "\n");
                }

                // The expenses section does not depend on any permission. It ends with the
                // separator, and then the whole left-aligned block is queued at once.
                sb.append("EXPENSES\n");
                sb.append(String.format("%5s", ""));
                sb.append(String.format("%-25s", "Total Exp.AMT"));
                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.pettyExpToT)) + "\n");
                sb.append(seperator);
                mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                sb.delete(0, sb.length());
            } catch (Exception e) {
                tvMessage.setText(e.toString());
                return false;
            }
        }
        // Also reached when the summary extra was missing, so a true result does not mean anything
        // was printed.
        return true;
    }



    /**
     * Prints an estimate with no company address or tax heading: the optional second company name
     * and the estimate label, then items with inclusive rates, a Discount-only ledger section and
     * a round-off line. PrintMposData ignores the return value, so an estimate is never counted.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder dta = new StringBuilder();
        // The keyword is upper-cased with Locale.ROOT so that it compares against the SQL upper()
        // of item names in the same way whatever the device language is.
        boolean flagreplaceItemName = dbUtils.isEstHideKeyWord();
        String replaceThis = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor crsalesdetails = null;
            Cursor crtotall;
            Cursor crsales = null;
            Cursor crledger;
            String fstitemName = null;
            // Optionally strip the configured text from the printed item names
            if (flagreplaceItemName) {
                // Builds an SQL expression that upper-cases the item name and removes every
                // occurrence of the keyword, with single quotes doubled to stay inside the
                // literal. Example: keyword EST and name "Pen est" give "PEN ". With this option
                // on, every name prints in upper case even when the keyword is absent.
                fstitemName = "replace(upper(sd.ItemName),'" + replaceThis.replace("'", "''") + "','')";
            } else {
                fstitemName = "sd.ItemName";
            }
            // Master columns read below: 0 number, 1 date, 2 time, 3 voucher amount, 4 party id, 5
            // party (the mailing name when it is not empty), 6 to 8 address lines, 11 tax number,
            // 13 SalesMode and 14 entered customer name.
            crsales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail columns used: 1 name, 3 quantity, 4 free quantity, 5 unit, 10 discount, 18
            // IncRate, 19 line total with VAT and cess, 21 second unit, 22 MUNOD, 23 ALTUNOD, 26
            // to 28 extra field and its values. IncRate adds IGST and cess unless InclusiveRate is
            // Yes, so 100 at 18 IGST gives 118.00. The tiny addend lifts values stored just below
            // a half, such as 2.675, so round gives 2.68.
            crsalesdetails = db.rawQuery("Select sd.ItemID," + fstitemName + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            // Companies with taxSeprate 1 keep ledger lines in the second table. Only rows named
            // Discount with a non-zero amount are fetched, so no other ledger row appears on an
            // estimate.
            final String ledTable = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
            crledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledTable + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});
            // Sum of line totals plus VAT, cess and excise. It prints as Sub Total and is the
            // starting point for the round-off difference.
            crtotall = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crsales != null) {
                if (crsales.getCount() > 0) {
                    int n = 0;
                    dta.delete(0, dta.length());
                    crCompany.moveToPosition(0);


                    crsales.moveToPosition(0);

                    crsales.getString(13).trim();
                    TextPaint textPaint = new TextPaint();
                    // The estimate header skips the company address and prints only the second
                    // company name, when set, and the configured estimate label, both centred.
                    if (dbUtils.getCompanyName2().length() > 0)
                        dta.append(dbUtils.getCompanyName2() + "\n");
                    dta.append(dbUtils.getEstPrintLabel() + "\n");
                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    dta.delete(0, dta.length());
                    dta.append(seperator);
                    // n records whether a number or date line was added. The separator after them
                    // appears only when at least one of the two was printed.
                    if (dbUtils.isEstBillNo()) {
                        dta.append("NO." + crsales.getString(0) + "\n");
                        n = 1;
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        dta.append(String.format("%-21s", "DATE " + crsales.getString(1)));
                        dta.append(String.format("%21s", "TIME " + crsales.getString(2)) + "\n");
                        n = 1;
                    }
                    if (n == 1) {
                        dta.append(seperator);
                    }
                    // With customer details on, a party named Cash is replaced by the entered name
                    // when one was typed. Address lines and the tax number are each skipped when
                    // blank.
                    if (dbUtils.isEstPrintWithCustDetails()) {
                        dta.append(String.format("%-10s", "Customer : "));
                        dta.append((crsales.getString(5).trim().equals("Cash") && crsales.getString(14).trim().length() > 0 ? crsales.getString(14).trim() : crsales.getString(5)) + "\n");
                        if (crsales.getString(6).trim().length() > 0) {
                            dta.append(String.format("%-10s", ""));
                            dta.append(crsales.getString(6) + "\n");
                        }
                        if (crsales.getString(7).trim().length() > 0) {
                            dta.append(String.format("%-10s", ""));
                            dta.append(crsales.getString(7) + "\n");
                        }
                        if (crsales.getString(8).trim().length() > 0) {
                            dta.append(String.format("%-10s", ""));
                            dta.append(crsales.getString(8) + "\n");
                        }

                        if (crsales.getString(11).trim().length() > 0) {
                            dta.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                            dta.append(crsales.getString(11) + "\n");
                        }
                        dta.append(seperator);
                    }

                    // Column header in two rows: 4 + 38 for serial and name, then 7 + 5 + 11 + 5 +
                    // 14 = 42 for quantity, unit, rate, discount and amount. These match the
                    // widths of each item row.
                    dta.append(String.format("%-4s", "Sln"));
                    dta.append(String.format("%-38s", "ItemName") + "\n");
                    if (dbUtils.isXFieldInPrint()) {
                        dta.append(String.format("%7s", dbUtils.getXField1Label()));
                        dta.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    dta.append(String.format("%7s", "Qty"));
                    dta.append(String.format("%5s", "Unit"));
                    dta.append(String.format("%11s", "Rate"));
                    dta.append(String.format("%5s", "Disc"));
                    dta.append(String.format("%14s", "Amount") + "\n");
                    dta.append(seperator);

                    boolean freebeProvied = false;
                    // Serial numbers come from the cursor position. A row with no billed quantity
                    // is skipped but still uses up its number, so rows 1, 2 and 3 where row 2 has
                    // only free quantity print as 1 and 3.
                    for (int i = 0; i < crsalesdetails.getCount(); i++) {
                        crsalesdetails.moveToPosition(i);
                        if (crsalesdetails.getDouble(4) > 0) {
                            freebeProvied = true;
                        }
                        // Only rows with billed quantity above zero get a priced line. Free
                        // quantities are printed in their own block after this loop.
                        if (crsalesdetails.getDouble(3) > 0) {
                            dta.append(String.format("%-4s", (i + 1) + ""));
                            dta.append(String.format("%-38s", crsalesdetails.getString(1)) + "\n");
                            if (dbUtils.isXFieldInPrint()) {
                                if (crsalesdetails.getString(26).trim().length() > 0) {
                                    // Each extra-field value prints 7 wide only when above zero,
                                    // and the line is added only when the extra-field text is not
                                    // blank.
                                    dta.append(crsalesdetails.getDouble(27) <= 0 ? "" : String.format("%7s", crsalesdetails.getDouble(27)));
                                    dta.append((crsalesdetails.getDouble(28) <= 0 ? "" : String.format("%7s", crsalesdetails.getDouble(28))) + "\n");
                                }

                            }
                            int Dec = crsalesdetails.getInt(22);

                            // Use the alternate unit's decimals when the line is in the second unit
                            if (crsalesdetails.getString(5).trim().equals(crsalesdetails.getString(21)))
                                Dec = crsalesdetails.getInt(23);

                            // Quantity uses the unit's decimals, so 2.5 with 3 decimals prints
                            // 2.500. The rate column then shows IncRate and the amount column
                            // shows the tax-inclusive line total, so estimate lines carry
                            // inclusive figures.
                            dta.append(String.format("%7s", String.format("%." + Dec + "f", crsalesdetails.getDouble(3))));
                            dta.append(String.format("%5s", crsalesdetails.getString(5)));
                            dta.append(String.format("%11s", String.format("%." + currencyNOD + "f", crsalesdetails.getDouble(18))));
                            dta.append(String.format("%5s", MRApplication.decimal.format(crsalesdetails.getDouble(10))));
                            dta.append(String.format("%14s", String.format("%." + currencyNOD + "f", crsalesdetails.getDouble(19))) + "\n");
                        }
                    }
                    // Second pass over the same cursor, run only when some row had free quantity.
                    // Those rows print with a ** marker, the free quantity and blank price
                    // columns, using the same decimals rule.
                    if (freebeProvied) {
                        dta.append("*Free Items\n");
                        for (int i = 0; i < crsalesdetails.getCount(); i++) {
                            crsalesdetails.moveToPosition(i);
                            if (crsalesdetails.getDouble(4) > 0) {
                                dta.append(String.format("%-4s", "**"));
                                dta.append(String.format("%-38s", crsalesdetails.getString(1)) + "\n");
                                int Dec = crsalesdetails.getInt(22);
                                if (crsalesdetails.getString(5).trim().equals(crsalesdetails.getString(21)))
                                    Dec = crsalesdetails.getInt(23);
                                dta.append(String.format("%7s", String.format("%." + Dec + "f", crsalesdetails.getDouble(4))));
                                dta.append(String.format("%5s", ""));
                                dta.append(String.format("%11s", ""));
                                dta.append(String.format("%5s", ""));
                                dta.append(String.format("%14s", "") + "\n");
                            }
                        }
                    }
                    dta.append(seperator);
                    crsalesdetails.close();
                    crtotall.moveToPosition(0);
                    // Unregistered companies get an extra Sub Total row in the 12 + 30 layout,
                    // with its own separator, ahead of the common 12 + 8 + 22 row. Both rows show
                    // the same sum.
                    if (dbUtils.isUnregisteredCompany()) {
                        dta.append(String.format("%-12s", "Sub Total"));
                        dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", crtotall.getDouble(0))) + "\n");
                        dta.append(seperator);
                    }
                    dta.append(String.format("%-12s", "Sub Total"));
                    dta.append(String.format("%8s", ":"));
                    dta.append(String.format("%22s", String.format("%." + currencyNOD + "f", crtotall.getDouble(0))) + "\n");
                    // total starts at the inclusive line sum, and the loop below adds each
                    // Discount ledger amount with its sign, so a negative discount lowers it.
                    double total = crtotall.getDouble(0);
                    crtotall.close();

                    for (int i = 0; i < crledger.getCount(); i++) {
                        crledger.moveToPosition(i);
                        dta.append(String.format("%-12s", crledger.getString(0).trim()));
                        dta.append(String.format("%8s", ":"));
                        dta.append(String.format("%22s", String.format("%." + currencyNOD + "f", crledger.getDouble(2))) + "\n");
                        total = total + crledger.getDouble(2);
                    }

                    // Difference between the voucher amount and the computed total
                    Double roundoff = crsales.getDouble(3) - total;
                    // Worked example: a voucher amount of 1000.00, a line sum of 1003.40 and a
                    // discount of -3.00 give a total of 1000.40, so Round off prints -0.40. A
                    // difference of exactly zero prints no line.
                    if (roundoff != 0) {
                        dta.append(String.format("%-12s", "Round off"));
                        dta.append(String.format("%8s", ":"));
                        dta.append(String.format("%22s", String.format("%." + currencyNOD + "f", roundoff)) + "\n");
                    }
                    crledger.close();


                    crtotall.close();
                    mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                    dta.delete(0, dta.length());
                    // The grand total is the stored voucher amount rather than the computed total.
                    // It prints in bold after the paint weight is switched.
                    dta.append(String.format("%-12s", "Total"));
                    dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", crsales.getDouble(3))) + "\n");
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    dta.delete(0, dta.length());
                    // Balances come from dbUtils for the party id in column 4, before this bill
                    // and through it. A negative value prints as its absolute value followed by
                    // strDNegative and a positive one by strDPositive, so -250 prints as 250.00
                    // plus that text.
                    if (dbUtils.isOutstandingInPrint()) {
                        dta.append("\n");
                        dta.append(String.format("%-12s", "Prev.Balance"));
                        double pBal = dbUtils.getOutstandingBeforeBill(crsales.getInt(4), Type, ID);
                        double Balance = dbUtils.getOutstandingThroughBill(crsales.getInt(4), Type, ID);
                        if (pBal < 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBal * -1) + " " + getResources().getString(R.string.strDNegative)) + "\n");
                        } else if (pBal > 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBal) + " " + getResources().getString(R.string.strDPositive)) + "\n");
                        } else {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", pBal)) + "\n");
                        }
                        dta.append(String.format("%-12s", "Balance"));

                        if (Balance < 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balance * -1) + " " + getResources().getString(R.string.strDNegative)) + "\n");
                        } else if (Balance > 0) {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balance) + " " + getResources().getString(R.string.strDPositive)) + "\n");
                        } else {
                            dta.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balance)) + "\n");
                        }
                        mBtp.addText(dta.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                        dta.delete(0, dta.length());
                    }
                }
                crsales.close();
            }
        } catch (Exception ex) {
            // Any exception leaves its text in tvMessage. The false return has no effect, because
            // the caller ignores the result.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

// Builds the printed text for goods receive notes and for ledger statements and sends it to the printer.

    private boolean creatGRNGRVData() {
        // Prints a goods receive note: company header, voucher number and time, party, item count
        // and quantity lines, then optional narration and print time. It returns true even when no
        // voucher row matches and false only after an exception. PrintMposData never counts this
        // type.
        StringBuilder sbData = new StringBuilder();

        try {

            // Master columns: 0 number, 1 date as day-month-year, 2 time, 3 party (the mailing
            // name when it is not empty), 4 narration. Both the id and the company id are bound.
            String query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?";
            Cursor crVoucher = db.rawQuery(query, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Detail rows carry no price. Only name (1), quantity (2) and unit (4) are printed.
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crVoucher != null) {
                if (crVoucher.getCount() > 0) {

                    sbData.delete(0, sbData.length());

                    crCompany.moveToPosition(0);
                    crVoucher.moveToPosition(0);
                    TextPaint mTextPaint = new TextPaint();
                    mTextPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mTextPaint.setTextSize(24);
                    mTextPaint.setColor(Color.BLACK);


                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, mTextPaint);
                    mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);

                    sbData.delete(0, sbData.length());
                    // The address block is built the same way as in the other builders: each line
                    // is skipped when blank, and country and state, then phone and mobile, are
                    // joined with commas.
                    if (crCompany.getString(4).trim().length() > 0) {

                        sbData.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbData.append(crCompany.getString(6) + "\n");
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        sbData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String crComtry = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        crComtry = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (crComtry.trim().length() > 0) {

                            crComtry = crComtry + "," + crCompany.getString(18).trim();
                        } else {
                            crComtry = crCompany.getString(18).trim();

                        }
                    }
                    if (crComtry.trim().length() > 0) {

                        sbData.append(crComtry + "\n");
                    }
                    crComtry = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        crComtry = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (crComtry.trim().length() > 0) {

                            crComtry = crComtry + "," + crCompany.getString(9).trim();
                        } else {
                            crComtry = crCompany.getString(9).trim();

                        }
                    }
                    if (crComtry.trim().length() > 0) {

                        sbData.append(crComtry + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        String trnLbl = permissions.gstTax == 1 ? "GSTIN " : "TRN ";
                        sbData.append(trnLbl + crCompany.getString(12).trim() + "\n");
                    }


                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sbData.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    sbData.append("\n");
                    // A blank line and the GRN/GRV title end the centred block. The block prints
                    // after the paint drops to the normal size-20 face.
                    sbData.append("GRN/GRV" + "\n");


                    mTextPaint.setTextSize(20);
                    mTextPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);
                    sbData.delete(0, sbData.length());

                    sbData.append(seperator);


                    sbData.append("NO." + crVoucher.getString(0) + "\n");
                    sbData.append(String.format("%-" + 21 + "s", "DATE " + crVoucher.getString(1)));
                    sbData.append(String.format("%" + 21 + "s", "TIME " + crVoucher.getString(2)) + "\n");
                    sbData.append(seperator);


                    sbData.append("NO." + crVoucher.getString(0) + "\n");
                    sbData.append(String.format("%-" + 21 + "s", "DATE " + crVoucher.getString(1)));
                    sbData.append(String.format("%" + 21 + "s", "TIME " + crVoucher.getString(2)) + "\n");
                    sbData.append(seperator);

                    // The party from column 3 follows the label. The label text is longer than 10
                    // characters, so the padding adds no spaces.
                    sbData.append(String.format("%-" + 10 + "s", "Customer : "));
                    sbData.append(crVoucher.getString(3) + "\n");

                    // The item count is the number of detail rows returned for this voucher id.
                    sbData.append(String.format("%-" + 15 + "s", "No Of Items : "));
                    sbData.append(crItems.getCount() + "\n");
                    sbData.append(String.format("%-" + 4 + "s", "Sln"));
                    sbData.append(String.format("%-" + 26 + "s", "ItemName"));


                    sbData.append(String.format("%" + 7 + "s", "Qty"));

                    sbData.append(String.format("%" + 5 + "s", "Unit") + "\n");


                    sbData.append(seperator);
                    // Each item takes two lines. The first holds the serial and name padded 4 +
                    // 38. The second holds 30 spaces, a 7-wide quantity and a 5-wide unit, so
                    // quantity and unit end at column 42.
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        sbData.append(String.format("%-" + 4 + "s", "" + (j + 1)));
                        sbData.append(String.format("%-" + 38 + "s", crItems.getString(1)) + "\n");
                        sbData.append(String.format("%" + 30 + "s", ""));


                        // Quantity goes through the application's shared decimal formatter, not a
                        // per-unit decimal count as on invoices.
                        sbData.append(String.format("%" + 7 + "s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sbData.append(String.format("%" + 5 + "s", crItems.getString(4).trim()) + "\n");


                    }


                    sbData.append(seperator);
                    crItems.close();
                    mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_NORMAL, mTextPaint);
                    sbData.delete(0, sbData.length());


                    // Narration is sent with printLine rather than addText. It prints only when
                    // the setting is on and the trimmed text is not empty.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crVoucher.getString(4).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crVoucher.getString(4).trim());
                        }
                    }
                    // The printed-on stamp uses the device clock at build time, formatted with the
                    // application's date format.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }


                }
                crVoucher.close();
            }
            // Reached whether or not a voucher row was found, so an unknown id prints only the
            // tear feeds.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());

        }
        return false;
    }

    /**
     * Prints one ledger statement entry. The voucher header comes from the DATA extra, while
     * ledger and item lines come from tables keyed on the SERVERID extra. Receipt, Payment and
     * Journal entries show a Dr/Cr ledger table, and other types show items with a subtotal,
     * ledger lines and a total. A missing DATA extra prints nothing and returns true.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sbData = new StringBuilder();

        try {
            // SERVERID defaults to 0. Both detail queries bind it as ServerMID, so without the
            // extra they look up rows stored under 0.
            Cursor crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{
                    String.valueOf(getIntent().getIntExtra("SERVERID", 0))});


            // Ledger columns: 0 name, 1 credit, 2 debit. The same cursor feeds either the Dr/Cr
            // table or the ledger lines under the subtotal, depending on the voucher type.
            Cursor crVoucher = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{
                    String.valueOf(getIntent().getIntExtra("SERVERID", 0))});
            LedgerStatementData ledgerStatementData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            // The customer name is printed only when non-blank. A missing LNAME extra makes the
            // later trim() throw, so the build ends in the catch.
            String sCustomer = getIntent().getStringExtra("LNAME");
            if (ledgerStatementData != null) {

                sbData.delete(0, sbData.length());
                crCompany.moveToPosition(0);
                TextPaint mTextPaint = new TextPaint();
                mTextPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                mTextPaint.setTextSize(24);
                mTextPaint.setColor(Color.BLACK);


                mBtp.printLine("\n");
                mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, mTextPaint);
                mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);

                sbData.delete(0, sbData.length());
                if (crCompany.getString(4).trim().length() > 0) {

                    sbData.append(crCompany.getString(4) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    sbData.append(crCompany.getString(5) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    sbData.append(crCompany.getString(6) + "\n");
                }


                if (crCompany.getString(7).trim().length() > 0) {
                    sbData.append("PIN " + crCompany.getString(7) + "\n");
                }

                String crComtry = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    crComtry = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (crComtry.trim().length() > 0) {

                        crComtry = crComtry + "," + crCompany.getString(18).trim();
                    } else {
                        crComtry = crCompany.getString(18).trim();

                    }
                }
                if (crComtry.trim().length() > 0) {

                    sbData.append(crComtry + "\n");
                }
                crComtry = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    crComtry = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (crComtry.trim().length() > 0) {

                        crComtry = crComtry + "," + crCompany.getString(9).trim();
                    } else {
                        crComtry = crCompany.getString(9).trim();

                    }
                }
                if (crComtry.trim().length() > 0) {

                    sbData.append(crComtry + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    sbData.append(crCompany.getString(10).trim() + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    String trnLbl = permissions.gstTax == 1 ? "GSTIN " : "TRN ";
                    sbData.append(trnLbl + crCompany.getString(12).trim() + "\n");
                }


                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        sbData.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                }

                // The heading carries the main voucher type from the statement object in brackets,
                // for example LEDGER STATEMENT(Receipt).
                sbData.append("LEDGER STATEMENT(" + ledgerStatementData.VchTypeMain + ")" + "\n");


                mTextPaint.setTextSize(20);
                mTextPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_CENTER, mTextPaint);
                sbData.delete(0, sbData.length());

                sbData.append(seperator);


                // Voucher number, date and the optional customer line are each padded to the full
                // 42-character width.
                sbData.append(String.format("%-" + 42 + "s", "VCH.NO : " + ledgerStatementData.VchNo) + "\n");
                sbData.append(String.format("%-" + 42 + "s", "DATE : " + ledgerStatementData.VchDate) + "\n");
                if (sCustomer.trim().length() > 0) {
                    sbData.append(String.format("%-" + 42 + "s", "Customer : " + sCustomer) + "\n");
                }

                sbData.append(seperator);
                // Only these three main types, compared case-sensitively, use the ledger layout.
                // Any other value uses the item layout.
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {

                    sbData.append(String.format("%-" + 20 + "s", "Ledger"));
                    sbData.append(String.format("%" + 11 + "s", "Dr"));
                    sbData.append(String.format("%" + 11 + "s", "Cr") + "\n");

                } else {
                    sbData.append(String.format("%-" + 42 + "s", "ItemName") + "\n");
                    sbData.append(String.format("%-" + 10 + "s", "Qty"));

                    sbData.append(String.format("%" + 12 + "s", "RATE"));
                    sbData.append(String.format("%" + 8 + "s", "DISC%"));
                    sbData.append(String.format("%" + 12 + "s", "TOTAL") + "\n");
                }
                sbData.append(seperator);
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {
                    // Ledger rows are a 20-wide name, then debit and credit 11 wide each, since 20
                    // + 11 + 11 = 42. Debit comes from column 2 and credit from column 1, in the
                    // header's order.
                    for (int j = 0; j < crVoucher.getCount(); j++) {
                        crVoucher.moveToPosition(j);
                        sbData.append(String.format("%-" + 20 + "s", crVoucher.getString(0).trim()));

                        sbData.append(String.format("%" + 11 + "s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(2))));
                        sbData.append(String.format("%" + 11 + "s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(1))) + "\n");


                    }
                    crVoucher.close();


                    sbData.append(seperator);
                } else {
                    double nAmount = 0d;
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);

                        sbData.append(String.format("%-" + 42 + "s", crItems.getString(1)) + "\n");
                        // Quantity and unit are joined without a space, and the double is not
                        // formatted, so 2 units of PCS print as 2.0PCS.
                        sbData.append(String.format("%-" + 10 + "s", crItems.getDouble(2) + crItems.getString(3)));


                        // The rate is formatted with currencyNOD and followed by its rate unit,
                        // right-aligned in 12. The discount percent prints as a raw double, such
                        // as 5.0.
                        sbData.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
                        sbData.append(String.format("%" + 8 + "s", crItems.getDouble(6)));

                        sbData.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItems.getDouble(7))) + "\n");
                        // nAmount sums the item amounts in column 7 and prints as Sub Total. It is
                        // not checked against the statement total printed later.
                        nAmount = nAmount + crItems.getDouble(7);

                    }
                    crItems.close();


                    sbData.append(seperator);
                    sbData.append(String.format("%-" + 14 + "s", "Sub Total"));
                    sbData.append(String.format("%" + 10 + "s", ":"));
                    sbData.append(String.format("%" + 18 + "s", String.format("%." + currencyNOD + "f", nAmount)) + "\n");


                    for (int j = 0; j < crVoucher.getCount(); j++) {
                        crVoucher.moveToPosition(j);

                        // Each ledger line shows its credit unless that is exactly 0, and then it
                        // shows the debit. A row with credit 50 prints 50.00, and one with credit
                        // 0 and debit 30 prints 30.00.
                        sbData.append(String.format("%-" + 14 + "s", crVoucher.getString(0)));
                        sbData.append(String.format("%" + 10 + "s", ":"));
                        sbData.append(String.format("%" + 18 + "s", String.format("%." + currencyNOD + "f", (crVoucher.getDouble(1) == 0) ? crVoucher.getDouble(2) : crVoucher.getDouble(1))) + "\n");


                    }
                    sbData.append(String.format("%-" + 14 + "s", "Total"));
                    sbData.append(String.format("%" + 10 + "s", ":"));

                    // The total applies the same rule to the statement object: its credit amount
                    // unless that is 0, otherwise its debit amount.
                    sbData.append(String.format("%" + 18 + "s", String.format("%." + currencyNOD + "f", (ledgerStatementData.CrAmount == 0) ? ledgerStatementData.DrAmount : ledgerStatementData.CrAmount)) + "\n");
                    crVoucher.close();

                }


                // Narration from the DATA object prints after a blank line when not blank. A null
                // Narration throws at trim() and ends in the catch.
                if (ledgerStatementData.Narration.trim().length() > 0) {
                    sbData.append("\n");
                    sbData.append("Narration : " + ledgerStatementData.Narration.trim() + "\n");

                }


                mBtp.addText(sbData.toString(), Layout.Alignment.ALIGN_NORMAL, mTextPaint);
                sbData.delete(0, sbData.length());

            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());

        }
        return false;
    }

    /**
     * Prints a ledger statement for the FROMDATE to TODATE range, followed by the opening, current
     * and closing balances passed in the intent. The one-row crDateSet cursor gates the header, so
     * the report prints even when no statement rows fall in the range.
     */
    private boolean creatLSReportData() {
        StringBuilder sb = new StringBuilder();
        try{
            String filter = getIntent().getStringExtra("FILTER");
            String ledger = getIntent().getStringExtra("LNAME");
            String fdate = getIntent().getStringExtra("FROMDATE");
            String tdate = getIntent().getStringExtra("TODATE");
            double openingBal = getIntent().getDoubleExtra("OPENINGBAL",0.0d);
            getIntent().getDoubleExtra("CURRENTBAL",0.0d);
            double closeingBal = getIntent().getDoubleExtra("CLOSINGBAL",0.0d);
            double crTotal = getIntent().getDoubleExtra("CRTOTAL",0.0d);
            double drTotal = getIntent().getDoubleExtra("DRTOTAL",0.0d);
            // A SELECT with placeholders and no FROM clause returns exactly one row holding the
            // three bound values. The count check below therefore passes unless the query throws.
            Cursor crDateSet = db.rawQuery("Select ?,?,?", new String[]{String.valueOf(ledger), String.valueOf(fdate), String.valueOf(tdate)});
            // Rows are filtered by the date part of VchDate between the two dates, by company, and
            // by a LIKE match of FILTER against the voucher number or type, then sorted by date.
            // FILTER is bound, so % or _ inside it act as wildcards, and a missing extra becomes
            // the pattern %null%.
            Cursor crStatement = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",new String[]{fdate,tdate,dbUtils.getCompanyId(),""+"%"+filter+"%",""+"%"+filter+"%"});
            if (crDateSet != null) {
                if (crDateSet.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crDateSet.moveToPosition(0);
                    //PRINT
                    TextPaint tp = new TextPaint();
                    tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    tp.setTextSize(24f);
                    tp.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, tp);
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    if(crCompany.getString(4).trim().length()>0){
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if(crCompany.getString(5).trim().length()>0){
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if(crCompany.getString(6).trim().length()>0){
                        sb.append(crCompany.getString(6) + "\n");
                    }
                    if(crCompany.getString(7).trim().length()>0){
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String strOther = "";
                    if(crCompany.getString(16).trim().length()>0){
                        strOther = crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(18).trim();
                        }else{
                            strOther = crCompany.getString(18).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    strOther = "";
                    if(crCompany.getString(8).trim().length()>0){
                        strOther = crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(9).trim();
                        }else{
                            strOther = crCompany.getString(9).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    if(crCompany.getString(10).trim().length()>0){
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    // EXCS and a non-blank column 39 are tested in one condition here. The other
                    // builders nest the same two tests.
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("LEDGER STATEMENT\n");
                    //PRINT
                    tp.setTextSize(20f);
                    tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    sb.append(seperator);
                    // The date range prints exactly as received in the extras. The LNAME line is
                    // added only when the name is non-blank, and a null name throws at trim().
                    sb.append(String.format( "%-42s" ,  "DATE : " + fdate + " to " + tdate) + "\n");
                    if(ledger.trim().length()>0){
                        sb.append(String.format( "%-42s" ,  "LNAME : " + ledger) + "\n");
                    }
                    sb.append(seperator);
                    // Each entry takes two lines. The first is 4 + 12 + 10 + 16 = 42 for serial,
                    // date, type and number. The second is a 4-space indent with Dr, Cr and
                    // running balance in 12 + 12 + 14 = 42.
                    sb.append(String.format( "%-4s" ,  "Sln"));
                    sb.append(String.format( "%-12s" ,  "Vch.Date"));
                    sb.append(String.format( "%-10s" ,  "Vch.Type"));
                    sb.append(String.format( "%-16s" ,  "Vch.No") + "\n");
                    sb.append(String.format( "%-4s" ,  ""));
                    sb.append(String.format( "%12s" ,  "Dr"));
                    sb.append(String.format( "%12s" ,  "Cr"));
                    sb.append(String.format( "%14s" ,  "CL.Bal") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crStatement.getCount(); i++) {
                        crStatement.moveToPosition(i);
                        sb.append(String.format( "%-4s" ,  (i + 1)));
                        // Keeps the text before the first space of the stored date, so a value
                        // with a time part prints the date alone.
                        sb.append(String.format( "%-12s" ,  crStatement.getString(4).split(" ")[0]));
                        sb.append(String.format( "%-10s" ,  crStatement.getString(5)));
                        sb.append(String.format( "%-16s" ,  crStatement.getString(6)) + "\n");
                        sb.append(String.format( "%-4s" ,  ""));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",crStatement.getDouble(7))));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",crStatement.getDouble(8))));
                        // The balance column shows the RunningBalance stored with each row.
                        // Nothing is accumulated in this loop.
                        sb.append(String.format( "%14s" ,  String.format("%."+ currencyNOD +"f",crStatement.getDouble(13))) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format( "%-18s" ,  "Total"));
                    sb.append(String.format( "%12s" ,  "Dr"));
                    sb.append(String.format( "%12s" ,  "Cr") + "\n");
                    sb.append(seperator);
                    sb.append(String.format( "%-18s" ,  "Opening Balance"));
                    // A negative opening balance prints under Dr with its minus sign, and any
                    // other value prints under Cr. So -250 shows -250.00 in the Dr column, and 0
                    // shows 0.00 under Cr.
                    if(openingBal<0){
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",openingBal)));
                        sb.append(String.format( "%12s" ,  "") + "\n");
                    }else{
                        sb.append(String.format( "%12s" ,  ""));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",openingBal)) + "\n");
                    }
                    // Current totals print Dr then Cr straight from the DRTOTAL and CRTOTAL
                    // extras, which default to 0.0, so missing extras print 0.00.
                    sb.append(String.format( "%-18s" ,  "Current Total"));
                    sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",drTotal)));
                    sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",crTotal)) + "\n");
                    sb.append(String.format( "%-18s" ,  "Closing Balance"));
                    // The closing balance uses the same sign rule as the opening balance: negative
                    // under Dr, zero or positive under Cr.
                    if(closeingBal<0){
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",closeingBal)));
                        sb.append(String.format( "%12s" ,  "") + "\n");
                    }else{
                        sb.append(String.format( "%12s" ,  ""));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",closeingBal)) + "\n");
                    }
                    //PRINT
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_NORMAL,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                }
                crDateSet.close();
            }
            return true;
        }catch (Exception eX){
            tvMessage.setText(eX.toString());
            return false;
        }
    }
    /**
     * Prints the current user's sales orders between two dates, with a count and amount total and
     * a two-line entry per order. The header and body print only when at least one order matches,
     * and the method returns true either way.
     */
    private boolean creatOrderReportData(){
        StringBuilder sb = new StringBuilder();
        try{
            String filter = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            int lid = getIntent().getIntExtra("LID",0);
            String ledger = getIntent().getStringExtra("LNAME");
            String fdate = getIntent().getStringExtra("FROMDATE");
            String tdate = getIntent().getStringExtra("TODATE");
            String where;
            String whereGodown = " ";
            // XREQUEST 1 narrows the report to one party: by PartyID when LID is positive,
            // otherwise by exact Party name escaped with sqlEscapeString. The LIKE '%%' terms
            // match any non-null voucher number or party.
            if(xRequest==1){
                if(lid>0) {
                    where = " AND PartyID=" + lid + " ";
                }else{
                    where = " AND Party="+DatabaseUtils.sqlEscapeString(String.valueOf(ledger))+" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
                }
            }else{
                where = " AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
            }
            // With GSW set to 1, orders are limited to the current godown, compared
            // case-insensitively, with single quotes doubled so the name stays inside the literal.
            if(permissions.GSW==1){
                whereGodown = " AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }
            String orderMode = "";
            // FILTER must be non-null here, because a switch on a null String throws and the catch
            // shows the exception. Its text is printed later on the MODE line.
            switch (filter){
                case "CASH":
                    orderMode = "";
                    break;
                case "CREDIT":
                    orderMode = "";
                    break;
            }

            // Orders are listed newest id first. The loop reads column 2 date, 3 number, 4 party,
            // 5 amount and 7 mode.
            Cursor crStatement = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ where +whereGodown+" ORDER BY _id desc",new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
            // SUM(1) counts the matching rows. It is read only after the order cursor proved
            // non-empty, so neither sum is NULL when printed.
            Cursor crExtra = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ where +whereGodown+" ORDER BY _id desc",new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ where +whereGodown+" ORDER BY _id desc) GROUP BY Unit",new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();
            if (crStatement != null) {
                if (crStatement.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    String strOther = "";
                    //PRINT
                    TextPaint tp = new TextPaint();
                    tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    tp.setTextSize(24f);
                    tp.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n",Layout.Alignment.ALIGN_CENTER,tp);
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    if(crCompany.getString(4).trim().length()>0){
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if(crCompany.getString(5).trim().length()>0){
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if(crCompany.getString(6).trim().length()>0){
                        sb.append(crCompany.getString(6) + "\n");
                    }
                    if(crCompany.getString(7).trim().length()>0){
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    if(crCompany.getString(16).trim().length()>0){
                        strOther = crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(18).trim();
                        }else{
                            strOther = crCompany.getString(18).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    strOther = "";
                    if(crCompany.getString(8).trim().length()>0){
                        strOther = crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(9).trim();
                        }else{
                            strOther = crCompany.getString(9).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    if(crCompany.getString(10).trim().length()>0){
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("ORDER REPORT\n");
                    //PRINT
                    tp.setTextSize(20f);
                    tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    sb.append(seperator);
                    sb.append("Godown : "+ dbUtils.getGodown() + "\n");
                    sb.append("MODE : "+ filter +"\n");
                    sb.append(String.format( "%-42s" ,  "DATE : " + fdate + " to " + tdate) + "\n");
                    if(ledger.trim().length()>0){
                        sb.append(String.format( "%-42s" ,  "LNAME : " + ledger) + "\n");
                    }
                    // Summary block: a 15-wide label, a 10-wide count and a 17-wide amount, 42 in
                    // all, with the count printed as the text SQLite returns.
                    sb.append(String.format( "%-15s" ,  "Particulars"));
                    sb.append(String.format( "%10s" ,  "Count"));
                    sb.append(String.format( "%17s" ,  "Amount") + "\n");
                    crExtra.moveToPosition(0);
                    sb.append(String.format( "%-15s" ,  "Total"));
                    sb.append(String.format( "%10s" ,  crExtra.getString(1)));
                    sb.append(String.format( "%17s" ,  String.format("%."+currencyNOD+"f" ,  crExtra.getDouble(0))) + "\n");
                    crExtra.moveToPosition(1);
                    sb.append(seperator);
                    // For a single-party report the first line of each entry holds only the mode.
                    // Otherwise it holds a 34-wide party and an 8-wide mode.
                    if(xRequest==1){
                        sb.append(String.format( "%-34s" ,  "Mode") + "\n");
                    }else{
                        sb.append(String.format( "%-34s" ,  "Party"));
                        sb.append(String.format( "%8s" ,  "Mode") + "\n");
                    }
                    sb.append(String.format( "%-12s" ,  "DATE"));
                    sb.append(String.format( "%-18s" ,  "VchNo"));
                    sb.append(String.format( "%12s" ,  "Amount") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crStatement.getCount(); i++) {
                        crStatement.moveToPosition(i);
                        if(xRequest==1){
                            sb.append(String.format( "%-34s" ,  crStatement.getString(7).trim()) + "\n");
                        }else{
                            sb.append(String.format( "%-34s" ,  crStatement.getString(4).trim()));
                            sb.append(String.format( "%8s" ,  crStatement.getString(7).trim())+ "\n");
                        }
                        // Second line of each entry: a 12-wide date, an 18-wide voucher number and
                        // a 12-wide amount formatted with currencyNOD.
                        sb.append(String.format( "%-12s" ,  crStatement.getString(2).trim()));
                        sb.append(String.format( "%-18s" , crStatement.getString(3).trim()));
                        sb.append(String.format( "%12s" ,  String.format("%."+currencyNOD+"f" , crStatement.getDouble(5)))+ "\n");
                    }
                    sb.append(seperator);
                    //PRINT
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_NORMAL,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                }
                crStatement.close();
            }
            return true;
        }catch (Exception eX){
            tvMessage.setText(eX.toString());
            return false;
        }
    }


	/**
	 * Prints one petty expense voucher: header, number and time, a line per expense detail, and
	 * the total in bold. For estimates the company address is replaced by the second company name,
	 * or by nothing when that name is empty.
	 */
	private boolean creatPettyExpenseData() {
		StringBuilder sb = new StringBuilder();
		Cursor m_cursor = null, drcursor = null;
		String val = "";

		try {
			m_cursor = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",
					new String[] { String.valueOf(ID) });

			// Detail columns read: 0 particulars, 1 amount, 2 meter reading, 3 fuel quantity.
			drcursor = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",
					new String[] { String.valueOf(ID) });

			if (m_cursor != null) {
				if (m_cursor.getCount() > 0) {
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					m_cursor.moveToPosition(0);
					TextPaint tp = new TextPaint();
					tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					tp.setTextSize(24);
					tp.setColor(Color.BLACK);
					// For estimates only the second company name is printed, and only if it is
					// set. The address, tax and excise lines are left out.
					if (!isEstimate) {

						mBtp.printLine("\n");
						mBtp.addText(crCompany.getString(3) + "\n",Alignment.ALIGN_CENTER, tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());

						if (crCompany.getString(4).trim().length() > 0)
							sb.append(crCompany.getString(4) + "\n");
						if (crCompany.getString(5).trim().length() > 0)
							sb.append(crCompany.getString(5) + "\n");
						if (crCompany.getString(6).trim().length() > 0)
							sb.append(crCompany.getString(6) + "\n");
						if (crCompany.getString(7).trim().length() > 0)
							sb.append("PIN " + crCompany.getString(7) + "\n");

						val = "";
						if (crCompany.getString(16).trim().length() > 0)
							val = crCompany.getString(16).trim();

						if (crCompany.getString(18).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(18).trim();
							else
								val = crCompany.getString(18).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						val = "";
						if (crCompany.getString(8).trim().length() > 0)
							val = crCompany.getString(8).trim();

						if (crCompany.getString(9).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(9).trim();
							else
								val = crCompany.getString(9).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						if (crCompany.getString(10).trim().length() > 0)
							sb.append(crCompany.getString(10).trim() + "\n");

						if (crCompany.getString(12).trim().length() > 0)
							sb.append(((permissions.gstTax == 1) ? "GSTIN "
									: "TRN ") + crCompany.getString(12).trim()
									+ "\n");
						if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
							sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					} else if (dbUtils.getCompanyName2().length() > 0) {
						mBtp.printLine("\n");
						mBtp.addText(dbUtils.getCompanyName2() + "\n", Alignment.ALIGN_CENTER,tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());
					}
					
					sb.append("\n");
					sb.append("PETTY EXPENSE\n");
		            tp.setTextSize(20);
					tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
					sb.delete(0, sb.length());
					
					sb.append(seperator);
					sb.append("NO." + m_cursor.getString(0) + "\n");
					sb.append(String.format("%-21s", "DATE "
							+ m_cursor.getString(1)));
					sb.append(String.format("%21s", "TIME "+ m_cursor.getString(2)) + "\n");
					
					sb.append(seperator);
					// Header columns: 18-wide particulars, then fuel quantity, meter reading and
					// amount 8 wide each. Rows print fuel quantity and meter reading as raw
					// doubles, such as 12.0.
					sb.append(String.format("%-18s", "Particulars"));
					sb.append(String.format("%8s", "Fuel Qty"));
					sb.append(String.format("%8s", "Metr.Read"));
					sb.append(String.format("%8s", "Amount") + "\n");
					sb.append(seperator);
					
					// Print deatils========
					if (drcursor != null) {
						// The detail rows and their closing separator print only when the cursor
						// exists, and the cursor is closed inside this check.
						for (int i = 0; i < drcursor.getCount(); i++) {
							drcursor.moveToPosition(i);
							sb.append(String.format("%-18s", drcursor.getString(0)));
							sb.append(String.format("%8s",  drcursor.getDouble(3)));
							sb.append(String.format("%8s",  drcursor.getDouble(2)));
							sb.append(String.format("%8s", String.format( "%." + currencyNOD + "f", drcursor.getDouble(1))) + "\n");
						}
						drcursor.close();
						sb.append(seperator);
					}
					mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
					sb.delete(0, sb.length());
					
					// The voucher amount from the master row prints in bold, 8 + 24 = 32
					// characters wide.
					sb.append(String.format("%-8s","Amount"));
					sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", m_cursor.getDouble(3))) + "\n");
					tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
					sb.delete(0, sb.length());
					
					if (dbUtils.isPrintDateInBtPrinter()) {
						sb.append("\n");
						sb.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar
										.getInstance().getTime()) + "\n");
						tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
						mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
						sb.delete(0, sb.length());
					}		
				}
				m_cursor.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Prints the current user's petty expenses for a date range. Each voucher is followed by its
	 * detail lines and total, and the report ends with a count and grand total. Details arrive as
	 * one JSON array per voucher built in SQL and parsed with Gson.
	 */
	private boolean creatPettyExpenseReportData() {
		StringBuilder sb = new StringBuilder();
		Cursor m_cursor = null, drcursor = null;
		String val = ""; 

		try {
			// FILTER prints as the MODE line. XREQUEST, LID and LNAME are read but their values
			// are not kept.
			String groupName = getIntent().getStringExtra("FILTER");
			getIntent().getIntExtra("XREQUEST", 0);
			getIntent().getIntExtra("LID", 0);
			getIntent().getStringExtra("LNAME");
			String fromDate = getIntent().getStringExtra("FROMDATE");
			String toDate = getIntent().getStringExtra("TODATE");
			String txtExp = "";
			boolean byGodown = permissions.GSW == 1;
			String godown = "";

			// Godown is bound as a query parameter
			if (byGodown) {
				godown = String.valueOf(dbUtils.getGodown());
				txtExp = " AND Godown=? COLLATE NOCASE";
			} else
				txtExp = " ";

			// The godown goes in as a fifth bound argument only when txtExp adds a fifth
			// placeholder. Both queries share this array, so argument and placeholder counts stay
			// equal.
			String[] queryArgs = byGodown
					? new String[] { fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser(), godown }
					: new String[] { fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser() };

			// The inner query turns each detail row into a JSON object and joins them per voucher
			// with commas, and the outer query wraps them in brackets. Backslashes and double
			// quotes in Particulars are escaped. In SQLite, || yields NULL when any part is NULL,
			// and group_concat skips NULLs, so such a row drops out of the list. Vouchers without
			// details get NULL through the LEFT JOIN.
			m_cursor = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "								
					+ txtExp + " ORDER BY _id desc", queryArgs);
			
			 // Totals use the same filters: the sum of expense amounts, and SUM(1) as the voucher
			 // count.
			 drcursor = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "	+ txtExp, 
						queryArgs);

			if (m_cursor != null) {
				if (m_cursor.getCount() > 0) {
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					m_cursor.moveToPosition(0);
					TextPaint tp = new TextPaint();
					tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					tp.setTextSize(24);
					tp.setColor(Color.BLACK);

					// The same estimate rule as the single voucher builder: with isEstimate set,
					// only a non-empty second company name is printed.
					if (!isEstimate) {

						mBtp.printLine("\n");
						mBtp.addText(crCompany.getString(3) + "\n",Alignment.ALIGN_CENTER, tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());

						if (crCompany.getString(4).trim().length() > 0)
							sb.append(crCompany.getString(4) + "\n");
						if (crCompany.getString(5).trim().length() > 0)
							sb.append(crCompany.getString(5) + "\n");
						if (crCompany.getString(6).trim().length() > 0)
							sb.append(crCompany.getString(6) + "\n");
						if (crCompany.getString(7).trim().length() > 0)
							sb.append("PIN " + crCompany.getString(7) + "\n");

						val = "";
						if (crCompany.getString(16).trim().length() > 0)
							val = crCompany.getString(16).trim();

						if (crCompany.getString(18).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(18).trim();
							else
								val = crCompany.getString(18).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						val = "";
						if (crCompany.getString(8).trim().length() > 0)
							val = crCompany.getString(8).trim();

						if (crCompany.getString(9).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(9).trim();
							else
								val = crCompany.getString(9).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						if (crCompany.getString(10).trim().length() > 0)
							sb.append(crCompany.getString(10).trim() + "\n");

						if (crCompany.getString(12).trim().length() > 0)
							sb.append(((permissions.gstTax == 1) ? "GSTIN "
									: "TRN ") + crCompany.getString(12).trim()	+ "\n");
						if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
							sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					} else if (dbUtils.getCompanyName2().length() > 0) {
						mBtp.printLine("\n");
						mBtp.addText(dbUtils.getCompanyName2() + "\n", Alignment.ALIGN_CENTER,tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());
					}
					sb.append("\n");
					sb.append("PETTY EXPENSE REPORT\n");
					tp.setTextSize(20);
					tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
					sb.delete(0, sb.length());
					
					sb.append(seperator);
					sb.append("Godown : " + dbUtils.getGodown() + "\n");
					sb.append("MODE : " + groupName + "\n");
					sb.append(String.format("%-42s", "DATE : " + fromDate + " to "+ toDate) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-14s", "DATE"));
					sb.append(String.format("%-14s", "VchNo"));
					sb.append(String.format("%14s", "Amount") + "\n");
					sb.append(seperator);

					// Print deatils========
					for (int i = 0; i < m_cursor.getCount(); i++) {
						m_cursor.moveToPosition(i);
						List<PettyExpenseData.PettyExpenseDetails> peArl;
						
						// A TypeToken keeps the generic element type, so Gson builds
						// PettyExpenseDetails objects instead of generic maps.
						Type type = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType();
						// Gson returns null for a NULL details column, and the loop condition
						// below guards against that.
						peArl = (ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson().fromJson(m_cursor.getString(6), type);
						sb.append(String.format("%-14s", m_cursor.getString(2).trim()));
						sb.append(String.format("%-14s", m_cursor.getString(3).trim()) + "\n");
						// Each detail prints its particulars and amount indented by 14 spaces
						// under the voucher's date and number line.
						for (int j = 0; peArl != null && j < peArl.size(); j++) {
							sb.append(String.format("%-14s", ""));
							sb.append(String.format("%-14s", peArl.get(j).Particulars.trim()));
							sb.append(String.format("%14s", String.format("%." + currencyNOD + "f",peArl.get(j).Amount)) + "\n");
						}
						// A 10-character rule right-aligned in 42 columns, then the voucher total
						// in the last 14, so the total sits under the detail amounts.
						sb.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
						sb.append(String.format("%-28s", ""));
						sb.append(String.format("%14s", String.format("%." + currencyNOD+ "f", m_cursor.getDouble(4))) + "\n");

						sb.append(seperator);
					}
					// Total
					if (drcursor != null) {
						for (int i = 0; i < drcursor.getCount(); i++) {
							drcursor.moveToPosition(i);
							// Count and amount print as plain text without column padding, after
							// any vouchers listed above.
							sb.append("Total Expense ="+drcursor.getInt(1)+"\n");
							sb.append("Total Expense AMT="+String.format("%." + currencyNOD + "f", drcursor.getDouble(0))+"\n");
						}
						drcursor.close();
						sb.append(seperator);
					}
					mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
					sb.delete(0, sb.length());
				}
				m_cursor.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

    /**
     * Prints a physical stock voucher: header, number and time, godown, item count and a two-line
     * entry per item, then optional narration and print time. PrintMposData does not count this
     * type.
     */
    private boolean creatPhysicalStockData(){
        String a1="";
        StringBuilder buffer = new StringBuilder();
        Cursor crMaster,crDetails;
        int Sln=0;
        try {
            // Master columns: 0 number, 1 date, 2 time, 3 fromGodown, 4 narration. The id and the
            // company id are both bound.
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Detail columns printed: 1 name, 2 quantity, 4 unit.
            crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});
            if(crMaster!=null) {
                if (crMaster.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    //TEXT FONT
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    buffer.delete(0,buffer.length());
                    if(crCompany.getString(4).trim().length()>0)
                        buffer.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        buffer.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        buffer.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        buffer.append("PIN "+crCompany.getString(7)+"\n");
                    a1 = "";
                    if(crCompany.getString(16).trim().length()>0)
                        a1 = crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if (a1.trim().length() > 0)
                            a1 = a1 + "," + crCompany.getString(18).trim();
                        else
                            a1 = crCompany.getString(18).trim();
                    }
                    if(a1.trim().length()>0)
                        buffer.append(a1+"\n");
                    a1 = "";
                    if(crCompany.getString(8).trim().length()>0)
                        a1 = crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if (a1.trim().length() > 0)
                            a1 = a1 + "," + crCompany.getString(9).trim();
                        else
                            a1 = crCompany.getString(9).trim();
                    }
                    if(a1.trim().length()>0)
                        buffer.append(a1+"\n");
                    if(crCompany.getString(10).trim().length()>0)
                        buffer.append(crCompany.getString(10).trim()+"\n");
                    if(crCompany.getString(12).trim().length()>0) {
                        buffer.append((permissions.gstTax==1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim() + "\n");
                    }
                    if(permissions.EXCS==1)
                        if(crCompany.getString(39).trim().length()>0)
                            buffer.append("EXCISE NO: "+crCompany.getString(39).trim() + "\n");
                    buffer.append("\n");
                    buffer.append("PHYSICAL STOCK\n");
                    // The same paint object is reused for every addText call, so the size and weight
                    // must change before the address block is passed on at 95.
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    buffer.delete(0, buffer.length());
                    buffer.append(seperator);
                    buffer.append("NO."+crMaster.getString(0)+"\n");
                    buffer.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    buffer.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    buffer.append(seperator);
                    buffer.append("NO."+crMaster.getString(0)+"\n");
                    buffer.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    buffer.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    buffer.append(seperator);
                    // Godown name from column 3. The label text is printed exactly as written.
                    buffer.append(String.format("%-10s","Godwon : "));
                    buffer.append(crMaster.getString(3)+"\n");
                    buffer.append(String.format("%-15s","No Of Items : "));
                    buffer.append(crDetails.getCount()+"\n");
                    buffer.append(String.format("%-4s","Sln"));
                    buffer.append(String.format("%-26s","ItemName"));
                    buffer.append(String.format("%7s","Qty"));
                    buffer.append(String.format("%5s","Unit")+"\n");
                    buffer.append(seperator);
                    // Sln is a separate counter that rises once per row, giving 1, 2, 3 in cursor
                    // order.
                    for(int i=0;i<crDetails.getCount();i++){
                        Sln=Sln+1;
                        crDetails.moveToPosition(i);
                        buffer.append(String.format("%-4s","" + Sln)); // SLno
                        buffer.append(String.format("%-38s",crDetails.getString(1))+"\n"); // Item-Name
                        buffer.append(String.format("%30s", ""));
                        buffer.append(String.format("%7s",MRApplication.decimal.format(crDetails.getDouble(2)))); // Qty
                        buffer.append(String.format("%5s",crDetails.getString(4).trim())+"\n");
                    }
                    buffer.append(seperator);
                    crDetails.close();
                    mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    buffer.delete(0, buffer.length());
                    if(dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : "+crMaster.getString(4).trim());
                        }
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
    /**
     * Prints one receipt: header or estimate title, number and time, customer block, payment
     * method with cheque details, amount with optional discount lines, optional bill references,
     * balances, narration, signature block and print time. It returns true on success, which lets
     * PrintMposData raise the print count.
     */
    private boolean creatReceiptData(){
        String a1="";
        StringBuilder buffer = new StringBuilder();
        Cursor crMaster, crDetails;
        try {
            // Columns read: 0 number, 1 date, 2 time, 3 amount, 4 party id, 5 party, 6 to 8
            // address, 11 tax number, 13 mode (Cash when RMode is Cash, otherwise Account), 15
            // cheque date, 16 cheque number, 17 bank, 18 branch, 19 narration, 20 discount, 21
            // received amount.
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
                    "PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno," +
                    "Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if(crMaster!=null) {
                if (crMaster.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    //TEXT FONT
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    // Estimates skip the company name and address. The title is printed only when
                    // getCompanyName2() is non-empty.
                    if(!isEstimate) {
                        //Top-Space
                        mBtp.printLine("\n");
                        mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                        mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                        buffer.delete(0,buffer.length());
                        if (crCompany.getString(4).trim().length() > 0)
                            buffer.append(crCompany.getString(4) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            buffer.append(crCompany.getString(5) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            buffer.append(crCompany.getString(6) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            buffer.append("PIN " + crCompany.getString(7) + "\n");
                        a1 = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            a1 = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (a1.trim().length() > 0)
                                a1 = a1 + "," + crCompany.getString(18).trim();
                            else
                                a1 = crCompany.getString(18).trim();
                        }
                        if (a1.trim().length() > 0)
                            buffer.append(a1 + "\n");
                        a1 = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            a1 = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (a1.trim().length() > 0)
                                a1 = a1 + "," + crCompany.getString(9).trim();
                            else
                                a1 = crCompany.getString(9).trim();
                        }
                        if (a1.trim().length() > 0)
                            buffer.append(a1 + "\n");
                        if (crCompany.getString(10).trim().length() > 0)
                            buffer.append(crCompany.getString(10).trim() + "\n");
                        if (crCompany.getString(12).trim().length() > 0) {
                            buffer.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                        }
                        if (permissions.EXCS == 1)
                            if (crCompany.getString(39).trim().length() > 0) {
                                buffer.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                            }
                    }else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.addText(dbUtils.getCompanyName2() + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                            mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                            buffer.delete(0, buffer.length());
                        }
                    }
                    //Receipt-No
                    buffer.append("\n");
                    buffer.append("RECEIPT\n");
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    buffer.delete(0, buffer.length());
                    buffer.append(seperator);
                    buffer.append("NO."+crMaster.getString(0)+"\n");
                    buffer.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    buffer.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    buffer.append(seperator);
                    buffer.append(String.format("%-10s","Customer : "));
                    buffer.append(crMaster.getString(5)+"\n");
                    if(crMaster.getString(6).trim().length()>0){
                        buffer.append(String.format("%-10s",""));
                        buffer.append(crMaster.getString(6)+"\n");
                    }
                    if(crMaster.getString(7).trim().length()>0){
                        buffer.append(String.format("%-10s",""));
                        buffer.append(crMaster.getString(7)+"\n");
                    }
                    if(crMaster.getString(8).trim().length()>0){
                        buffer.append(String.format("%-10s",""));
                        buffer.append(crMaster.getString(8)+"\n");
                    }
                    if(crMaster.getString(11).trim().length()>0) {
                        buffer.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        buffer.append(crMaster.getString(11) + "\n");
                    }
                    buffer.append(seperator);
                    // The mode in column 13 prints after Received By: Cash for cash receipts and
                    // the Account column for everything else.
                    buffer.append("Received By : "+crMaster.getString(13)+"\n");
                    // Cheque number, date, bank and branch follow whenever column 13, after
                    // trimming, is neither Cash nor UPI.
                    if (!crMaster.getString(13).trim().equals("Cash") && !crMaster.getString(13).trim().equals("UPI")) {
                        buffer.append(" Cheque No     : "+crMaster.getString(16)+"\n");
                        buffer.append(" Cheque Date   : "+crMaster.getString(15)+"\n");
                        buffer.append(" Bank Name     : "+crMaster.getString(17)+"\n");
                        buffer.append(" Branch Name   : "+crMaster.getString(18)+"\n");
                    }
                    buffer.append(seperator);
                    mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    buffer.delete(0, buffer.length());
                    buffer.append(String.format("%-12s", "Amount"));
                    buffer.append(String.format("%30s",String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))+"\n");
                    // Discount lines appear only with the setting on and a non-zero discount. The
                    // discount prints negated, so 50 shows as -50.00, and the received amount from
                    // column 21 follows.
                    if(dbUtils.isAddDiscInReceipt() && crMaster.getDouble(20)!=0) {
                        buffer.append(String.format("%-12s", "Discount"));
                        buffer.append(String.format("%30s",String.format("%." + currencyNOD + "f", crMaster.getDouble(20)*-1.0))+"\n");
                        buffer.append(String.format("%-12s", "Coll.Amount"));
                        buffer.append(String.format("%30s",String.format("%." + currencyNOD + "f", crMaster.getDouble(21)))+"\n");
                    }
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    buffer.delete(0, buffer.length());
                    // Bill references need both the BWR permission and the isRefInRecPrint
                    // setting.
                    if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {
                        // References need BWR 1 and the setting. Columns read: 3 bill name, 4 bill
                        // amount, 5 pending balance, 6 amount applied.
                        crDetails = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount," +
                                "CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if (crDetails != null) {
                            if (crDetails.getCount() > 0) {
                                // This block is 32 wide: the bill number on its own line, then 12
                                // + 10 + 10 for bill amount, pending and collection.
                                buffer.append("\n"+String.format("%-12s","References")+"\n");
                                buffer.append(String.format("%-32s","Bill-No")+"\n");
                                buffer.append(String.format("%12s","B-Amt"));
                                buffer.append(String.format("%10s","Pending"));
                                buffer.append(String.format("%10s","Collection")+"\n");
                                buffer.append(seperator);
                                for(int i=0;i<crDetails.getCount();i++){

                                    crDetails.moveToPosition(i);
                                    buffer.append(String.format("%-32s",crDetails.getString(3).trim())+"\n");
                                    // Negative values print as their absolute value prefixed with
                                    // sp_AmtDr, positive ones prefixed with sp_AmtCr, and zero
                                    // with no prefix. So -1200 in the 12-wide column shows the Dr
                                    // text followed by 1200.00.
                                    if(crDetails.getDouble(4)<0)
                                        buffer.append(String.format("%12s",getResources().getString(R.string.sp_AmtDr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(4)*-1.0)));
                                    else if(crDetails.getDouble(4)>0)
                                        buffer.append(String.format("%12s",getResources().getString(R.string.sp_AmtCr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(4))));
                                    else
                                        buffer.append(String.format("%12s",String.format("%." + currencyNOD + "f", crDetails.getDouble(4))));
                                    if(crDetails.getDouble(5)<0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtDr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(5)*-1.0)));
                                    else if(crDetails.getDouble(5)>0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtCr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(5))));
                                    else
                                        buffer.append(String.format("%10s",String.format("%." + currencyNOD + "f", crDetails.getDouble(5))));
                                    if(crDetails.getDouble(6)<0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtDr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(6)*-1.0))+"\n");
                                    else if(crDetails.getDouble(6)>0)
                                        buffer.append(String.format("%10s",getResources().getString(R.string.sp_AmtCr) + String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))+"\n");
                                    else
                                        buffer.append(String.format("%10s",String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))+"\n");
                                }
                                buffer.append(seperator);
                                paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                                mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                                buffer.delete(0, buffer.length());
                            }
                            crDetails.close();
                        }
                    }
                    // Balances before and through this receipt come from dbUtils for the party id.
                    // Here the sign text follows the value as a suffix: sp_AmtDr for negative,
                    // sp_AmtCr for positive.
                    if(dbUtils.isOutstandingInPrint()) {
                        buffer.append("\n");
                        buffer.append(String.format("%-12s", "Prev.Balance"));
                        double op = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double cl = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                        if (op < 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", op * -1.0) + " " + getResources().getString(R.string.sp_AmtDr)) + "\n");
                        } else if (op > 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", op) + " " + getResources().getString(R.string.sp_AmtCr)) + "\n");
                        } else {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", op)) + "\n");
                        }
                        buffer.append(String.format("%-12s", "Balance"));
                        if (cl < 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", -1 * cl) + " " + getResources().getString(R.string.sp_AmtDr)) + "\n");
                        } else if (cl > 0) {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cl) + " " + getResources().getString(R.string.sp_AmtCr)) + "\n");
                        } else {
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cl)) + "\n");
                        }
                        mBtp.addText(buffer.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                        buffer.delete(0, buffer.length());
                    }
                    if(dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(19).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : "+crMaster.getString(19).trim());
                        }
                    }
                    // The signature block puts the salesman name and mobile on the left and blank
                    // Issued By, Mob and SIGN fields on the right, each half 21 wide. It is sent
                    // with printLine.
                    if(dbUtils.isSalesmanNamePrint()){
                        buffer.append("\n");
                        buffer.append(String.format("%-21s", "Revd By:"+dbUtils.getSalesman()));
                        buffer.append(String.format("%-21s", "Issued By:")+"\n");
                        buffer.append(String.format("%-21s", "Mob:"+dbUtils.getSalesmanMobile()));
                        buffer.append(String.format("%-21s", "Mob:")+"\n");
                        buffer.append(String.format("%-21s", "SIGN:"));
                        buffer.append(String.format("%-21s", "SIGN:")+"\n");
                        mBtp.printLine(buffer.toString());
                        buffer.delete(0, buffer.length());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints the current user's receipts for a date range with an overall total, per-mode totals
     * and one entry per receipt. Discount and collected columns are added when the discount
     * setting is on.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strBuilder = new StringBuilder();

        // searchWord stays empty, so every LIKE built from it is '%%', which matches any non-null
        // voucher number or party.
        String searchWord = "";
        int XRequest, PartyID;
        String Party, FDate, TDate, StWise, mstWhere;
        try {
            String ModeF = getIntent().getStringExtra("FILTER");
            XRequest = getIntent().getIntExtra("XREQUEST", 0);

            PartyID = getIntent().getIntExtra("LID", 0);
            Party = getIntent().getStringExtra("LNAME");
            FDate = getIntent().getStringExtra("FROMDATE");
            TDate = getIntent().getStringExtra("TODATE");

            StWise = "";

            // Quotes are doubled so the values stay inside their SQL string literals
            if (XRequest == 1) {
                // A positive LID filters by party id. Otherwise LNAME is matched exactly, with
                // single quotes doubled.
                if (PartyID > 0)
                    StWise = " AND PartyID=" + PartyID + " ";
                else
                    StWise = " AND Party='" + String.valueOf(Party).replace("'", "''") + "'" + " AND (VoucherNo like '%" + searchWord + "%' OR Party like '%" + searchWord + "%') ";
            } else
                StWise = " AND (VoucherNo like '%" + searchWord + "%' OR Party like '%" + searchWord + "%') ";

            if (permissions.GSW == 1)
                mstWhere = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            else
                mstWhere = " ";

            String modeWhere;
            // FILTER picks the receipt mode: CASH, CHEQUE and UPI map to RMode values, and
            // anything else keeps all modes. A null FILTER throws here and ends in the catch.
            switch (ModeF) {
                case "CASH":
                    modeWhere = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    modeWhere = " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    modeWhere = " AND RMode='UPI' ";
                    break;
                default:
                    modeWhere = " ";
                    break;
            }

            // Columns read: 2 date, 3 number, 4 party, 5 amount, 7 mode, 8 discount and 9 received
            // amount. A NULL discount or received amount is read as 0.0.
            String Qry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount," +
                    "Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
                    StWise + modeWhere + mstWhere + " ORDER BY pm._id desc";

            Cursor crItemMaster = db.rawQuery(Qry, new String[]{FDate, TDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // Totals use the same filters: 0 amount sum, 1 count, 2 discount sum, 3 collected sum.
            Cursor crTotals = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
                    StWise + modeWhere + mstWhere, new String[]{FDate, TDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});


            // Per-mode totals are grouped by RMode and sorted by its name, and printed under the
            // overall total in the same columns.
            Cursor crModeTotals = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
                    StWise + modeWhere + mstWhere + " GROUP BY RMode ORDER BY RMode", new String[]{FDate, TDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (crItemMaster != null) {
                if (crItemMaster.getCount() > 0) {
                    //  Print Request
                    strBuilder.delete(0, strBuilder.length());//clear

                    crCompany.moveToPosition(0);

                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    strBuilder.delete(0, strBuilder.length());
                    if (crCompany.getString(4).trim().length() > 0)
                        strBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        strBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        strBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        strBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    String gstaddress = "";

                    if (crCompany.getString(16).trim().length() > 0)
                        gstaddress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (gstaddress.trim().length() > 0)
                            gstaddress += "," + crCompany.getString(18).trim();
                        else
                            gstaddress = crCompany.getString(18).trim();
                    if (gstaddress.trim().length() > 0)
                        strBuilder.append(gstaddress + "\n");

                    String state = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        state = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (state.trim().length() > 0)
                            state += "," + crCompany.getString(9).trim();
                        else
                            state = crCompany.getString(9).trim();
                    if (state.trim().length() > 0)
                        strBuilder.append(state + "\n");




                    if (crCompany.getString(10).trim().length() > 0)
                        strBuilder.append(crCompany.getString(10).trim() + "\n");

                    //  Tin No
                    if (crCompany.getString(12).trim().length() > 0)
                        strBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    //  Excise No
                    if ((permissions.EXCS == 1)) {
                        if ((crCompany.getString(39).trim().length() > 0))
                            strBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    //  print header
                    strBuilder.append("\n");
                    strBuilder.append("RECEIPT REPORT" + "\n");
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    strBuilder.delete(0, strBuilder.length());//clear
                    strBuilder.append(seperator);


                    strBuilder.append("Godown : " + dbUtils.getGodown() + "\n");
                    strBuilder.append("MODE : " + ModeF + "\n");
                    strBuilder.append(String.format("%-" + 42 + "s", "DATE : " + FDate + " to " + TDate) + "\n");
                    if (Party.trim().length() > 0)
                        strBuilder.append(String.format("%-" + 42 + "s", "LNAME : " + Party) + "\n");

                    strBuilder.append(String.format("%-" + 15 + "s", "Particulars"));
                    strBuilder.append(String.format("%" + 10 + "s", "Count"));
                    strBuilder.append(String.format("%" + 17 + "s", "Amount") + "\n");

                    // With discounts on, an extra header line labels the discount and collected
                    // columns, 10 + 16 + 16 = 42.
                    if (dbUtils.isAddDiscInReceipt()) {
                        strBuilder.append(String.format("%-" + 10 + "s", ""));
                        strBuilder.append(String.format("%16s", "Discount") + "");
                        strBuilder.append(String.format("%16s", "C.Amount") + "\n");
                    }

                    crTotals.moveToPosition(0);
                    strBuilder.append(String.format("%-" + 15 + "s", "Total"));
                    strBuilder.append(String.format("%" + 10 + "s", crTotals.getString(1)));
                    strBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");

                    if (dbUtils.isAddDiscInReceipt()) {
                        strBuilder.append(String.format("%-" + 10 + "s", ""));
                        strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTotals.getDouble(2))));
                        strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTotals.getDouble(3))) + "\n");
                    }

                    crTotals.moveToPosition(1);

                    if (crModeTotals != null) {
                        for (int i = 0; i < crModeTotals.getCount(); i++) {
                            crModeTotals.moveToPosition(i);

                            strBuilder.append(String.format("%-" + 15 + "s", crModeTotals.getString(0)));
                            strBuilder.append(String.format("%" + 10 + "s", crModeTotals.getString(2)));
                            strBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", crModeTotals.getDouble(1))) + "\n");

                            if (dbUtils.isAddDiscInReceipt()) {
                                strBuilder.append(String.format("%-" + 10 + "s", ""));
                                strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crModeTotals.getDouble(3))));
                                strBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crModeTotals.getDouble(4))) + "\n");
                            }
                        }
                        crModeTotals.close();
                    }



                    strBuilder.append(seperator);

                    if (XRequest == 1)
                        strBuilder.append(String.format("%-" + 34 + "s", "Mode") + "\n");
                    else {
                        strBuilder.append(String.format("%-" + 34 + "s", "Party"));
                        strBuilder.append(String.format("%" + 8 + "s", "Mode") + "\n");
                    }

                    strBuilder.append(String.format("%-" + 12 + "s", "DATE"));
                    strBuilder.append(String.format("%-" + 18 + "s", "VchNo"));
                    strBuilder.append(String.format("%" + 12 + "s", "Amount") + "\n");

                    if (dbUtils.isAddDiscInReceipt()) {
                        strBuilder.append(String.format("%-" + 18 + "s", ""));
                        strBuilder.append(String.format("%12s", "Disc."));
                        strBuilder.append(String.format("%12s", "C.Amt") + "\n");
                    }


                    strBuilder.append(seperator);
                    // Each receipt prints two lines, or three when discounts are on, with the
                    // discount and collected amount under the amount column (18 + 12 + 12).
                    for (int i = 0; i < crItemMaster.getCount(); i++) {
                        crItemMaster.moveToPosition(i);

                        if (XRequest == 1) {
                            strBuilder.append(String.format("%-" + 34 + "s", crItemMaster.getString(7).trim()) + "\n");
                        } else {
                            strBuilder.append(String.format("%-" + 34 + "s", crItemMaster.getString(4).trim()));
                            strBuilder.append(String.format("%" + 8 + "s", crItemMaster.getString(7).trim()) + "\n");
                        }

                        strBuilder.append(String.format("%-" + 12 + "s", crItemMaster.getString(2).trim()));
                        strBuilder.append(String.format("%-" + 18 + "s", crItemMaster.getString(3).trim()));
                        strBuilder.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItemMaster.getDouble(5))) + "\n");

                        if (dbUtils.isAddDiscInReceipt()) {
                            strBuilder.append(String.format("%-" + 18 + "s", ""));
                            strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItemMaster.getDouble(8))));
                            strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItemMaster.getDouble(9))) + "\n");
                        }
                    }

                    strBuilder.append(seperator);

                    mBtp.addText(strBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    strBuilder.delete(0, strBuilder.length());//clear
                }
                crItemMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Prints a sales invoice: header, a heading chosen from the tax settings, optional copy
     * marker, party and consignee, items, free items, taxable amount, ledger lines, bold total,
     * optional words, tax summary, payment mode, LPO, balances, narration, declaration, signatures
     * and print time. It returns true after a complete build and false after any exception, and
     * PrintMposData counts only true.
     */
    private boolean creatSalesData() {

        StringBuilder saleData = new StringBuilder();

        try {

            // Master columns read by position: 0 number, 1 date, 2 time, 3 amount, 4 party id, 5
            // party, 6 to 8 address, 11 tax number, 14 entered name, 15 voucher type, 16
            // narration. RecId and RecAMT from the joined receipt are 0 when the sale has none.
            Cursor crPrint = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +
                            "sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," +
                            "ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State," +
                            "SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId," +
                            "ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE," +
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                            " from SalesMaster " +
                            " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId " +
                            "where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Same detail columns as the estimate query: 3 quantity, 4 free quantity, 5 unit, 6
            // rate, 8 IGST, 10 discount, 14 entered discount, 17 total, 18 IncRate, 19 inclusive
            // total, 20 and 21 first and second units, 22 MUNOD, 23 ALTUNOD, 26 to 28 extra
            // fields, 31 and 33 converted quantities, 35 rate unit.
            Cursor crPrintDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                            "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total," +
                            "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                            "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                            "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0)," +
                            "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                            "ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});


            // Companies with taxSeprate 1 read ledger lines from the second table. Every non-zero
            // ledger amount is printed below the taxable amount.
            String ledgerTable = (permissions.taxSeprate == 1) ? "SalesLedgerDetails2" : "SalesLedgerDetails";

            Cursor crPrintLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            Cursor crPrintTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crPrint != null) {

                if (crPrint.getCount() > 0) {

                    saleData.delete(0, saleData.length());

                    crCompany.moveToPosition(0);
                    crPrint.moveToPosition(0);

                    // An empty SalesMode counts as Credit. A NULL one makes length() throw, so the
                    // build ends in the catch.
                    String salesMode = "Credit";

                    if (crPrint.getString(crPrint.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        salesMode = crPrint.getString(crPrint.getColumnIndexOrThrow("SalesMode"));
                    }

                    // The linked receipt id and amount decide the cash or credit label and adjust
                    // the balance of credit sales further down.
                    int recId = crPrint.getInt(crPrint.getColumnIndexOrThrow("RecId"));
                    double recAMT = crPrint.getDouble(crPrint.getColumnIndexOrThrow("RecAMT"));
                    INDEIDetails = crPrint.getString(crPrint.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crPrint.getString(crPrint.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crPrint.getString(crPrint.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    TextPaint paint = new TextPaint();
                    // Setting paint font face, color and size
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);

                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_CENTER, paint);

                    saleData.delete(0, saleData.length());

                    if (crCompany.getString(4).trim().length() > 0) {
                        saleData.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        saleData.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        saleData.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        saleData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String cityState = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        cityState = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {

                        if (cityState.trim().length() > 0) {
                            cityState = cityState + "," + crCompany.getString(18).trim();
                        } else {
                            cityState = crCompany.getString(18).trim();
                        }

                    }

                    if (cityState.trim().length() > 0) {
                        saleData.append(cityState + "\n");
                    }

                    cityState = "";

                    if (crCompany.getString(8).trim().length() > 0) {
                        cityState = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {

                        if (cityState.trim().length() > 0) {
                            cityState = cityState + "," + crCompany.getString(9).trim();
                        } else {
                            cityState = crCompany.getString(9).trim();
                        }

                    }

                    if (cityState.trim().length() > 0) {
                        saleData.append(cityState + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        saleData.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        saleData.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if ((permissions.EXCS == 1) && crCompany.getString(39).trim().length() > 0) {
                        saleData.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    saleData.append("\n");

                    // In this branch gstTax 1000 or isUnregisteredCompany prints a plain "INVOICE" heading. The same
                    // condition later swaps the Tax column for Unit.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        saleData.append("INVOICE\n");
                    } else {

                        // Registered companies print TAX INVOICE when hasTaxSales reports taxed
                        // lines for this id, and BILL OF SUPPLY otherwise. Composition companies
                        // print INVOICE.
                        if (!dbUtils.isCompositionCompany()) {
                            if (dbUtils.hasTaxSales(ID)) {
                                saleData.append("TAX INVOICE\n");
                            } else {
                                saleData.append("BILL OF SUPPLY\n");
                            }
                        } else {
                            saleData.append("INVOICE\n");
                        }

                    }

                    // For a credit sale with the label setting on, a linked receipt covering the
                    // whole amount marks it as cash. An amount of 500 with a receipt of 500 prints
                    // (cash sale), and a receipt of 300 prints (credit sale).
                    if (dbUtils.isSalesLblPrint() && salesMode.equals("Credit")) {

                        if (recId > 0 && crPrint.getDouble(3) <= recAMT) {
                            saleData.append("(cash sale)\n");
                        } else {
                            saleData.append("(credit sale)\n");
                        }

                    }

                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    saleData.delete(0, saleData.length());

                    // The right-aligned "(Copy)" marker requires a positive printMaxLimit as well
                    // as isLimitPrintCount and a positive getPrintCount result.
                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0) {
                        // The count rises after each counted print, so the first print has no
                        // marker and later ones carry (Copy) right-aligned in 42 columns.
                        saleData.append(String.format("%42s", "(Copy)") + "\n");
                    }

                    saleData.append(seperator);

                    saleData.append("NO." + crPrint.getString(0) + "\n");
                    saleData.append(String.format("%-21s", "DATE " + crPrint.getString(1)));
                    saleData.append(String.format("%21s", "TIME " + crPrint.getString(2)) + "\n");
                    saleData.append(seperator);

                    saleData.append(String.format("%-10s", "Customer : "));
                    // A party named Cash is replaced by the entered customer name when one was
                    // typed. Any other party prints as selected in the query.
                    saleData.append(((crPrint.getString(5).trim().equals("Cash") && crPrint.getString(14).trim().length() > 0) ? crPrint.getString(14).trim() : crPrint.getString(5)) + "\n");

                    if (crPrint.getString(6).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ""));
                        saleData.append(crPrint.getString(6) + "\n");
                    }

                    if (crPrint.getString(7).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ""));
                        saleData.append(crPrint.getString(7) + "\n");
                    }

                    if (crPrint.getString(8).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ""));
                        saleData.append(crPrint.getString(8) + "\n");
                    }

                    if (crPrint.getString(11).trim().length() > 0) {
                        saleData.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        saleData.append(crPrint.getString(11) + "\n");
                    }

                    saleData.append(seperator);

                    // The consignee text returned by CustomisedUtils is appended as it is. The
                    // call receives the master cursor, the voucher id, an indent of 10 and the
                    // separator.
                    saleData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crPrint, ID, 10, seperator));

                    saleData.append(String.format("%-4s", "Sln"));
                    saleData.append(String.format("%-38s", "ItemName") + "\n");

                    if (dbUtils.isXFieldInPrint()) {
                        saleData.append(String.format("%7s", dbUtils.getXField1Label()));
                        saleData.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }

                    // The second column is Unit when gstTax is 1000 or the company is
                    // unregistered, and the IGST rate headed Tax otherwise. Both are 5 wide.
                    saleData.append(String.format("%7s", "Qty"));

                    String rateName = "Rate";

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        saleData.append(String.format("%5s", "Unit"));
                    } else {

                        saleData.append(String.format("%5s", "Tax"));
                        // The rate column shows inclusive rates only when isIncRateInPrint holds and isPrintBothRate does
                        // not; with isPrintBothRate a separate inclusive row is printed under each line.
                        if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                            rateName = "Inc.Rate";
                        }

                    }

                    saleData.append(String.format("%11s", rateName));
                    saleData.append(String.format("%5s", "Disc"));
                    saleData.append(String.format("%14s", "Amount") + "\n");

                    // With both rates on, an extra header row names the inclusive rate and amount
                    // that each item then gets on a second line.
                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        saleData.append(String.format("%7s", ""));
                        saleData.append(String.format("%5s", ""));
                        saleData.append(String.format("%11s", "Inc.Rate"));
                        saleData.append(String.format("%5s", ""));
                        saleData.append(String.format("%14s", "Inc.Amount") + "\n");
                    }

                    saleData.append(seperator);

                    boolean freeItem = false;

                    // Serial numbers follow cursor positions, so a row with only free quantity is
                    // skipped but keeps its number.
                    for (int p = 0; p < crPrintDetails.getCount(); p++) {

                        crPrintDetails.moveToPosition(p);

                        if (crPrintDetails.getDouble(4) > 0) {
                            freeItem = true;
                        }

                        if (crPrintDetails.getDouble(3) > 0) {
                            saleData.append(String.format("%-4s", "" + (p + 1)));
                            saleData.append(String.format("%-38s", crPrintDetails.getString(1)) + "\n");


                            // Extra-field values print only when above zero, and the line is
                            // started only when the extra-field text is not blank. Once started,
                            // it always ends with a newline.
                            if (dbUtils.isXFieldInPrint() && crPrintDetails.getString(26).trim().length() > 0) {

                                String xQty = "";

                                if (crPrintDetails.getDouble(27) > 0) {
                                    xQty = String.format("%7s", crPrintDetails.getDouble(27));
                                }

                                saleData.append(xQty);

                                xQty = "";

                                if (crPrintDetails.getDouble(28) > 0) {
                                    xQty = String.format("%7s", crPrintDetails.getDouble(28));
                                }

                                saleData.append(xQty + "\n");

                            }

                            // Decimals follow the unit: MUNOD normally, and ALTUNOD when the
                            // line's unit equals the item's second unit. So 2.5 with 3 decimals
                            // prints 2.500.
                            int itemNOD = crPrintDetails.getInt(22);

                            if (crPrintDetails.getString(5).trim().equals(crPrintDetails.getString(21))) {
                                itemNOD = crPrintDetails.getInt(23);
                            }

                            saleData.append(String.format("%7s", String.format("%." + itemNOD + "f", crPrintDetails.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                saleData.append(String.format("%5s", crPrintDetails.getString(5)));
                            } else {
                                saleData.append(String.format("%5s", MRApplication.decimal.format(crPrintDetails.getDouble(8))));
                            }

                            // By default the rate and amount columns show the exclusive rate (6)
                            // and the line total (17).
                            double cRate = crPrintDetails.getDouble(6);
                            double cAmt = crPrintDetails.getDouble(17);

                            // Single inclusive mode swaps in IncRate. With an entered discount the
                            // stored inclusive total is used, because quantity times rate would
                            // leave the discount out. Without one, 3 × 118.00 prints 354.00.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                cRate = crPrintDetails.getDouble(18);
                                cAmt = (crPrintDetails.getDouble(14) > 0) ? crPrintDetails.getDouble(19) : (crPrintDetails.getDouble(3) * cRate);
                            }

                            saleData.append(String.format("%11s", String.format("%." + currencyNOD + "f", cRate)));
                            saleData.append(String.format("%5s", MRApplication.decimal.format(crPrintDetails.getDouble(10))));
                            saleData.append(String.format("%14s", String.format("%." + currencyNOD + "f", cAmt)) + "\n");

                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {

                                // The inclusive rate on the second line is per converted unit:
                                // ConvQty when the rate unit equals the first unit, otherwise
                                // AConvQty.
                                double balQty = 0;

                                if (crPrintDetails.getString(35).equals(crPrintDetails.getString(20))) {
                                    balQty = crPrintDetails.getDouble(31);
                                } else {
                                    balQty = crPrintDetails.getDouble(33);
                                }

                                double incRate = 0;

                                if (balQty > 0) {
                                    // Inclusive rate = inclusive line total ÷ quantity, rounded to
                                    // currency decimals. So 236.00 over 2 gives 118.00, and a zero
                                    // quantity leaves it at 0.
                                    incRate = dbUtils.roundValue(crPrintDetails.getDouble(19) / balQty, currencyNOD);
                                }

                                saleData.append(String.format("%7s", ""));
                                saleData.append(String.format("%6s", ""));
                                saleData.append(String.format("%13s", String.format("%." + currencyNOD + "f", incRate)));
                                saleData.append(String.format("%5s", ""));
                                saleData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crPrintDetails.getDouble(19))) + "\n");

                            }

                        }
                    }

                    // Free quantities print in a second pass with a ** marker and blank price
                    // columns, using the same decimals rule as the priced lines.
                    if (freeItem) {

                        saleData.append("*Free Items\n");

                        for (int p = 0; p < crPrintDetails.getCount(); p++) {

                            crPrintDetails.moveToPosition(p);

                            if (crPrintDetails.getDouble(4) > 0) {

                                saleData.append(String.format("%-4s", "**"));
                                saleData.append(String.format("%-38s", crPrintDetails.getString(1)) + "\n");

                                int fItemNOD = crPrintDetails.getInt(22);

                                if (crPrintDetails.getString(5).trim().equals(crPrintDetails.getString(21))) {
                                    fItemNOD = crPrintDetails.getInt(23);
                                }

                                saleData.append(String.format("%7s", String.format("%." + fItemNOD + "f", crPrintDetails.getDouble(4))));
                                saleData.append(String.format("%5s", ""));
                                saleData.append(String.format("%11s", ""));
                                saleData.append(String.format("%5s", ""));
                                saleData.append(String.format("%14s", "") + "\n");

                            }

                        }

                    }

                    saleData.append(seperator);

                    crPrintDetails.close();

                    crPrintTotal.moveToPosition(0);

                    // The label is Sub Total for gstTax 1000 or unregistered companies and Taxable
                    // Amt otherwise. The value is SUM(total) without tax in both cases.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        saleData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        saleData.append(String.format("%-12s", "Taxable Amt"));
                    }

                    saleData.append(String.format("%8s", ":"));
                    saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crPrintTotal.getDouble(0))) + "\n");

                    crPrintTotal.close();

                    // Each non-zero ledger row prints its trimmed name and its signed amount, 12 +
                    // 8 + 22 = 42.
                    for (int p = 0; p < crPrintLedger.getCount(); p++) {

                        crPrintLedger.moveToPosition(p);

                        saleData.append(String.format("%-12s", crPrintLedger.getString(0).trim()));
                        saleData.append(String.format("%8s", ":"));
                        saleData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crPrintLedger.getDouble(2))) + "\n");
                    }

                    crPrintLedger.close();

                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    saleData.delete(0, saleData.length());


                    // The total is the stored voucher amount and prints in bold. It is not
                    // recomputed from the lines above.
                    saleData.append(String.format("%-12s", "Total"));
                    saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crPrint.getDouble(3))) + "\n");

                    if (dbUtils.isAmtInWordsPrint()) {
                        saleData.append(seperator);
                        // The words come from EnglishNumberToWords applied to the voucher amount,
                        // preceded by the main currency name.
                        saleData.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crPrint.getDouble(3)) + "\n");
                        saleData.append(seperator);
                    }

                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));

                    mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    saleData.delete(0, saleData.length());

                    // The tax summary needs a taxed setup (gstTax not 1000 and a registered
                    // company) and the summary setting.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {

                        // Groups lines with IGST above zero by CGST, SGST and IGST: 0 taxable sum,
                        // 1 CGST, 2 SGST, 3 CGST amount, 4 SGST amount, 5 IGST amount, 6 IGST
                        // rate. Each line's tax is rounded before summing, so 1000 at 9 percent
                        // CGST gives 90.00.
                        Cursor crTaxValue = db.rawQuery("Select SUM(total) tot,CGST,SGST," +
                                        "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                                        "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                                        "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST " +
                                        "from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
                                new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                        if (crTaxValue != null) {

                            if (crTaxValue.getCount() > 0) {

                                saleData.append(String.format(seperator));
                                saleData.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                saleData.append(String.format("%-10s", "Tax.Par"));
                                saleData.append(String.format("%16s", "Value"));
                                saleData.append(String.format("%16s", "Amount") + "\n");

                                for (int Vi = 0; Vi < crTaxValue.getCount(); Vi++) {

                                    crTaxValue.moveToPosition(Vi);

                                    if (permissions.gstTax == 1) {

                                        // When isPartyStateValid holds, each group prints as a CGST line and an
                                        // SGST line, both against the same taxable value.
                                        // Otherwise one IGST line is printed.
                                        if (dbUtils.isPartyStateValid(crPrint.getInt(4), crPrint.getString(5), salesMode)) {

                                            saleData.append(String.format("%-10s", "CGST@" + crTaxValue.getDouble(1) + "%"));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(3))) + "\n");
                                            saleData.append(String.format("%-10s", "SGST@" + crTaxValue.getDouble(2) + "%"));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(4))) + "\n");

                                        } else {

                                            saleData.append(String.format("%-10s", "IGST@" + crTaxValue.getDouble(6) + "%"));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                            saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(5))) + "\n");

                                        }

                                    } else {

                                        // When gstTax is not 1, each group prints one VAT line
                                        // using the IGST rate and IGST amount.
                                        saleData.append(String.format("%-10s", "VAT@" + crTaxValue.getDouble(6) + "%"));
                                        saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(0))));
                                        saleData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxValue.getDouble(5))) + "\n");

                                    }

                                }

                                mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                                saleData.delete(0, saleData.length());

                            }

                            crTaxValue.close();

                        }

                    }

                    // The payment mode is shown only for non-credit sales, and only when RMode is
                    // not empty.
                    if (!salesMode.equals("Credit")) {

                        String rMode = crPrint.getString(crPrint.getColumnIndexOrThrow("RMode"));

                        if (rMode.length() > 0) {

                            saleData.append(String.format(seperator));
                            saleData.append(String.format("%-16s", "Payment Mode"));
                            // The stored value Account prints as Card, and every other mode prints
                            // as stored.
                            rMode = rMode.equals("Account") ? "Card" : rMode;
                            saleData.append(String.format("%-26s", rMode) + "\n");

                            paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                            mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                            saleData.delete(0, saleData.length());

                        }

                    }

                    // The LPO number and date print when the setting is on and the trimmed number
                    // is not blank.
                    if (dbUtils.isLpoDetailsInPrint() && crPrint.getString(crPrint.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                        saleData.append(String.format(seperator));
                        saleData.append("LPO NO :" + crPrint.getString(crPrint.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        saleData.append("LPO DATE :" + crPrint.getString(crPrint.getColumnIndexOrThrow("LPODATE")).trim() + "\n");

                        paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                        mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                        saleData.delete(0, saleData.length());

                    }

                    // Balances before and through this bill for the party. A negative value prints
                    // as its absolute value with the receipt string, and a positive one with the
                    // payment string.
                    if (dbUtils.isOutstandingInPrint()) {

                        saleData.append("\n");

                        saleData.append(String.format("%-10s", "Prev.Bal"));
                        saleData.append(String.format("%2s", ":"));

                        double prevBalance = dbUtils.getOutstandingBeforeBill(crPrint.getInt(4), Type, ID);

                        double NewCB = dbUtils.getOutstandingThroughBill(crPrint.getInt(4), Type, ID);

                        if (prevBalance < 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance * -1) + " " + getResources().getString(R.string.receipt)) + "\n");
                        } else if (prevBalance > 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().getString(R.string.payment)) + "\n");
                        } else {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                        }

                        // Credit sales add a sales amount line and, when a receipt is linked, a
                        // received amount line between the two balances.
                        if (salesMode.equals("Credit")) {

                            saleData.append(String.format("%-10s", "Sales AMT"));
                            saleData.append(String.format("%2s", ":"));

                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crPrint.getDouble(3)) + " " + getResources().getString(R.string.receipt)) + "\n");

                            if (recId > 0) {

                                saleData.append(String.format("%-10s", "Rec.AMT"));
                                saleData.append(String.format("%2s", ":"));

                                saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", recAMT) + " " + getResources().getString(R.string.payment)) + "\n");

                                // The linked receipt amount is added back onto the new balance
                                // returned by getOutstandingThroughBill().
                                NewCB += recAMT;
                            }

                        }

                        // Worked example: a through-bill balance of -700 and a linked receipt of
                        // 200 give NewCB -500, printed as 500.00 with the receipt string.
                        saleData.append(String.format("%-10s", "Balance"));
                        saleData.append(String.format("%2s", ":"));

                        if (NewCB < 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", NewCB * -1) + " " + getResources().getString(R.string.receipt)) + "\n");
                        } else if (NewCB > 0) {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", NewCB) + " " + getResources().getString(R.string.payment)) + "\n");
                        } else {
                            saleData.append(String.format("%30s", String.format("%." + currencyNOD + "f", NewCB)) + "\n");
                        }

                        // The balance block is sent with printLine, not addText.
                        mBtp.printLine(saleData.toString());
                        saleData.delete(0, saleData.length());

                    }

                    if (dbUtils.isNarrationInPrint() && crPrint.getString(16).trim().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Narration : " + crPrint.getString(16).trim());
                    }

                    // The declaration for the voucher type in column 15 is printed when the text
                    // is non-empty.
                    String salesNote = dbUtils.getVoucherDeclaration("SALES", crPrint.getString(15));

                    if (salesNote.length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.printLine(salesNote);
                    }

                    if (dbUtils.isSalesmanNamePrint()) {
                        saleData.append("\n");
                        saleData.append(String.format("%-21s", "Sales Man:" + dbUtils.getSalesman()));
                        saleData.append(String.format("%-21s", "Receiver:") + "\n");
                        saleData.append(String.format("%-21s", "Mob:" + dbUtils.getSalesmanMobile()));
                        saleData.append(String.format("%-21s", "Mob:") + "\n");
                        saleData.append(String.format("%-21s", "SIGN:"));
                        saleData.append(String.format("%-21s", "SIGN:") + "\n");

                        mBtp.printLine(saleData.toString());
                        saleData.delete(0, saleData.length());
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {

                        saleData.append("\n");

                        saleData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");

                        paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                        mBtp.addText(saleData.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                        saleData.delete(0, saleData.length());
                    }

                }
                crPrint.close();

            }

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        // Only the catch path reaches this line.
        return false;
    }

// Builds sales order printouts for the 2-inch Bluetooth printer.

	private boolean creatSalesOrderData() {
		// Prints a priced sales order: header, number and time, customer and consignee, items with
		// tax or unit, optional inclusive-rate lines, free items, taxable amount, ledger lines,
		// bold total, then narration, delivery date, declaration and print time. The TRN label is
		// used for any gstTax other than 1.
		final String vatname = "TRN ";
		StringBuilder strbuilder = new StringBuilder();
		Cursor aCursor = null, aCursor1 = null, aCursor2 = null, aCursor3 = null;
		String addrs;
		try {
			// Master columns: 0 number, 1 date, 2 time, 3 amount, 5 party, 6 to 8 address, 11 tax
			// number, 13 voucher type, 14 narration, 15 delivery date.
			aCursor = db.rawQuery("Select "
					+ "VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
					+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
					+ "Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails "
					+ "from SalesOrderMaster  where _id =? and CompanyId=?", new String[] {
					String.valueOf(ID), dbUtils.getCompanyId() });
			// Detail columns follow the sales layout: 3 quantity, 4 free quantity, 5 unit, 6 rate,
			// 8 IGST, 10 discount, 17 total, 19 inclusive total, 20 and 21 units, 22 MUNOD, 23
			// ALTUNOD, 26 to 28 extra fields, 31 and 33 converted quantities, 35 rate unit.
			aCursor1 = db.rawQuery(
					"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,"
							+ "enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
							+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
							+ currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
							+ "(total+VatAmt+CESSAmt) InTotalAmt,"
							+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
							+ "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"
							+ "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
							+ "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
							+ "from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId "
							+ " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
							+ " where MID=?", new String[] { String.valueOf(ID) });
			String tname = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1)
				tname = "SalesOrderLedgerDetails2";
			aCursor2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "
					+ tname + " where MID=? and (Amount>0 OR Amount<0)", new String[] { String.valueOf(ID) });
			aCursor3 = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
							new String[] { String.valueOf(ID) });
			if (aCursor != null) {
				if (aCursor.getCount() > 0) {
					strbuilder.delete(0, strbuilder.length());
					// isfirst records whether any line carries free quantity. It is reset before
					// the item loop and decides whether the free items block prints.
					boolean isfirst = false;
					crCompany.moveToPosition(0);
					aCursor.moveToPosition(0);
					final TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					strbuilder.delete(0, strbuilder.length());
					if (crCompany.getString(4).trim().length() > 0)
						strbuilder.append(crCompany.getString(4) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						strbuilder.append(crCompany.getString(5) + "\n");
					if (crCompany.getString(6).trim().length() > 0)
						strbuilder.append(crCompany.getString(6) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						strbuilder.append("PIN " + crCompany.getString(7) + "\n");
					addrs = "";
					if (crCompany.getString(16).trim().length() > 0)
						addrs = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (addrs.trim().length() > 0)
							addrs += "," + crCompany.getString(18).trim();
						else
							addrs = crCompany.getString(18).trim();
					if (addrs.trim().length() > 0)
						strbuilder.append(addrs + "\n");
					addrs = "";
					if (crCompany.getString(8).trim().length() > 0)
						addrs = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (addrs.trim().length() > 0)
							addrs += "," + crCompany.getString(9).trim();
						else
							addrs = crCompany.getString(9).trim();
					if (addrs.trim().length() > 0)
						strbuilder.append(addrs + "\n");
					if (crCompany.getString(10).trim().length() > 0)
						strbuilder.append(crCompany.getString(10).trim() + "\n");
					if (crCompany.getString(12).trim().length() > 0)
						strbuilder.append((permissions.gstTax == 1 ? "GSTIN " : vatname)
								+ crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0)
							strbuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					}
					strbuilder.append(("\n"));
					strbuilder.append("SALES ORDER\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					strbuilder.delete(0, strbuilder.length());
					strbuilder.append(seperator);
					strbuilder.append("NO." + aCursor.getString(0) + "\n");
					strbuilder.append(String.format("%-21s", "DATE " + aCursor.getString(1)));
					strbuilder
							.append(String.format("%21s", "TIME " + aCursor.getString(2)) + "\n");
					strbuilder.append(seperator);
					strbuilder.append(String.format("%-10s", "Customer : "));
					strbuilder.append(aCursor.getString(5) + "\n");
					if (aCursor.getString(6).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", ""));
						strbuilder.append(aCursor.getString(6) + "\n");
					}
					if (aCursor.getString(7).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", ""));
						strbuilder.append(aCursor.getString(7) + "\n");
					}
					if (aCursor.getString(8).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", ""));
						strbuilder.append(aCursor.getString(8) + "\n");
					}
					if (aCursor.getString(11).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : vatname)));
						strbuilder.append(aCursor.getString(11) + "\n");
					}
					strbuilder.append(seperator);
					strbuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,
							aCursor, ID, 10, seperator));
					strbuilder.append(String.format("%-4s", "Sln"));
					strbuilder.append(String.format("%-38s", "ItemName") + "\n");
					if (dbUtils.isXFieldInPrint()) {
						strbuilder.append(String.format("%7s", dbUtils.getXField1Label()));
						strbuilder.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
					}
					strbuilder.append(String.format("%7s", "Qty"));
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						strbuilder.append(String.format("%5s", "Unit"));
					else
						strbuilder.append(String.format("%5s", "Tax"));
					strbuilder.append(String.format("%11s", "Rate"));
					strbuilder.append(String.format("%5s", "Disc"));
					strbuilder.append(String.format("%14s", "Amount") + "\n");
					isfirst = false;
					double rate = 0;
					int nod = 2;
					// With the inclusive-rate setting on for a taxed company, each order line gets
					// both the exclusive row and an inclusive second row.
					if ((dbUtils.isIncRateInPrint()) && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
						strbuilder.append(String.format("%7s",  ""));
						strbuilder.append(String.format("%5s",  ""));
						strbuilder.append(String.format("%11s", "Inc.Rate"));
						strbuilder.append(String.format("%5s",  ""));
						strbuilder.append(String.format("%14s", "Inc.Amount") + "\n");
					}
					strbuilder.append(seperator);
					for (int i = 0; i < aCursor1.getCount(); i++) {
						aCursor1.moveToPosition(i);
						if (aCursor1.getDouble(4) > 0)
							isfirst = true;
						if (aCursor1.getDouble(3) > 0) {

							strbuilder.append(String.format("%-4s", "" + (i + 1)));
							strbuilder.append(String.format("%-38s", (aCursor1.getString(1))) + "\n");

								// The main row uses the exclusive rate from column 6 and the total
								// from column 17.
								rate = aCursor1.getDouble(6);

								if (dbUtils.isXFieldInPrint()) {
									if (aCursor1.getString(26).trim().length() > 0) {
										strbuilder.append((aCursor1.getDouble(27) > 0 ? String.format("%7s",
												aCursor1.getDouble(27)) : ""));
										strbuilder.append((aCursor1.getDouble(28) > 0 ? String.format("%7s",
												aCursor1.getDouble(28)) : "") + "\n");
									}
								}
								nod = aCursor1.getInt(22);
								if (aCursor1.getString(5).trim().equals(aCursor1.getString(21)))
									nod = aCursor1.getInt(23);

								strbuilder.append(String.format("%7s",
										String.format("%." + nod + "f", aCursor1.getDouble(3))));
								if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
									strbuilder.append(String.format("%5s", aCursor1.getString(5)));
								else
									strbuilder.append(String.format("%5s", MRApplication.decimal
											.format(aCursor1.getDouble(8))));
								strbuilder.append(String.format("%11s", String.format(
										"%." + currencyNOD + "f", rate)));
								strbuilder.append(String.format("%5s", MRApplication.decimal
										.format(aCursor1.getDouble(10))));
									strbuilder.append(String.format(
											"%14s",
											String.format("%." + currencyNOD + "f",
													(aCursor1.getDouble(17))))
													+ "\n");
							// Inclusive rate per converted unit uses ConvQty when the rate unit
							// equals the first unit, else AConvQty. An inclusive total of 236.00
							// over 2 gives 118.00, and a zero quantity gives 0.
							if ((dbUtils.isIncRateInPrint()) && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) { //InclusiveRate
								if (!aCursor1.getString(35).equals(aCursor1.getString(20)))
									rate = aCursor1.getDouble(33);
								else
									rate = aCursor1.getDouble(31);
								rate = rate>0?dbUtils.roundValue((aCursor1.getDouble(19))/rate,currencyNOD):0;
								strbuilder.append(String.format("%7s", ""));
								strbuilder.append(String.format("%6s", ""));
								strbuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", rate)));
								strbuilder.append(String.format("%5s",  ""));
								strbuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", (aCursor1.getDouble(19)))) + "\n");
							}
						}
					}
					if (isfirst) {
						strbuilder.append("*Free Items\n");
						for (int i = 0; i < aCursor1.getCount(); i++) {
							aCursor1.moveToPosition(i);
							if (aCursor1.getDouble(4) > 0) {
								strbuilder.append(String.format("%-4s", "**"));
								strbuilder.append(String.format("%-38s", (aCursor1.getString(1))) + "\n");
								nod = aCursor1.getInt(22);
								if (aCursor1.getString(5).trim().equals(aCursor1.getString(21)))
									nod = aCursor1.getInt(23);

								strbuilder.append(String.format("%7s", String.format("%." + nod + "f", aCursor1.getDouble(4))));
								strbuilder.append(String.format("%5s", ""));
								strbuilder.append(String.format("%11s", ""));
								strbuilder.append(String.format("%5s", ""));
								strbuilder.append(String.format("%14s", "") + "\n");
							}
						}
					}
					strbuilder.append(seperator);
					aCursor1.close();
					// The taxable amount is the first sum, SUM(total) over the order lines.
					aCursor3.moveToPosition(0);
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						strbuilder.append(String.format("%-12s", "Sub Total"));
					else
						strbuilder.append(String.format("%-12s", "Taxable Amt"));
					strbuilder.append(String.format("%8s", ":"));
					strbuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", aCursor3.getDouble(0))) + "\n");
					aCursor3.close();
					
					for (int i = 0; i < aCursor2.getCount(); i++) {
						aCursor2.moveToPosition(i);
						strbuilder.append(String.format("%-12s", aCursor2.getString(0).trim()));
						strbuilder.append(String.format("%8s", ":"));
						strbuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", aCursor2.getDouble(2))) + "\n");
					}
					aCursor2.close();
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					strbuilder.delete(0, strbuilder.length());
					strbuilder.append(String.format("%-12s", "Total"));
					strbuilder.append(String.format("%30s",
							String.format("%." + currencyNOD + "f", aCursor.getDouble(3))) + "\n");
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					strbuilder.delete(0, strbuilder.length());
					String temp;
					if (dbUtils.isNarrationInPrint() && aCursor.getString(14).trim().length() > 0) {
						mBtp.printLine(("\n"));
						mBtp.printLine(("Narration : "
								+ aCursor.getString(14).trim()));
					}
					// The estimated delivery date prints whenever the trimmed column is not blank,
					// with no setting involved.
					if (aCursor.getString(15).trim().length() > 0) {
						mBtp.printLine("\n");
						mBtp.printLine(("Est Delivery Date : "
								+ aCursor.getString(15).trim()));
					}
					// The declaration for the order voucher type in column 13.
					temp = dbUtils.getVoucherDeclaration("ORDER", aCursor.getString(13));
					if (temp.length() > 0) {
						mBtp.printLine(("\n"));
						mBtp.printLine((temp));
					}
					if (dbUtils.isPrintDateInBtPrinter()) {
						mBtp.printLine(("\n"));
						mBtp.printLine(("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
								.getTime())));
					}
				}
				aCursor.close();
			}
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
		}
		return false;
	}

	/**
	 * Prints a compact order slip with no company header, prices or totals: number, time, customer
	 * and one line per item with billed and free quantity added together. PrintMposData does not
	 * count it.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder strbuilder = new StringBuilder();
		Cursor aCursor = null, aCursor1 = null;
		try {
			aCursor = db.rawQuery("Select "
					+ "VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
					+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
					+ "Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate "
					+ "from SalesOrderMaster  where _id =? and CompanyId=?", new String[] {
					String.valueOf(ID), dbUtils.getCompanyId() });
			aCursor1 = db
					.rawQuery(
							"Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,"
									+ "enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			if (aCursor != null) {
				if (aCursor.getCount() > 0) {
					strbuilder.delete(0, strbuilder.length());
					aCursor.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					strbuilder.append("\n");
					strbuilder.append("SALES ORDER\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					strbuilder.delete(0, strbuilder.length());
					strbuilder.append(seperator);
					strbuilder.append("NO." + aCursor.getString(0) + "\n");
					strbuilder.append(String.format("%-21s",
							"DATE " + aCursor.getString(1) ));
					strbuilder
							.append(String.format("%21s", "TIME " + aCursor.getString(2)) + "\n");
					strbuilder.append(seperator);
					strbuilder.append(String.format("%-10s", "Customer : "));
					strbuilder.append(aCursor.getString(5) + "\n");

					strbuilder.append(seperator);
					strbuilder.append(String.format("%-4s", "Sln"));
					// Header and rows use 4 + 31 + 7 = 42 on one line. Padding does not cut long
					// names, so a name over 31 characters pushes the quantity right.
					strbuilder.append(String.format("%-31s", "ItemName"));
					strbuilder.append(String.format("%7s", "Qty") + "\n");

					strbuilder.append(seperator);
					for (int i = 0; i < aCursor1.getCount(); i++) {
						aCursor1.moveToPosition(i);
						strbuilder.append(String.format("%-4s", "" + (i + 1)));
						strbuilder.append(String.format("%-31s", (aCursor1.getString(1))));
						// Billed and free quantity print as one number, so 5 plus 1 shows 6 in the
						// shared decimal format.
						strbuilder.append(String.format("%7s", MRApplication.decimal
								.format(aCursor1.getDouble(3) + aCursor1.getDouble(4))) + "\n");
					}
					strbuilder.append(seperator);

					aCursor1.close();
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					strbuilder.delete(0, strbuilder.length());

				}
				aCursor.close();
			}
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
		}
		return false;
	}

    // Builds the sales report for the intent's filter and date range and sends it to the printer.
    private boolean creatSalesReportData()
    {
        // Reads the report extras and builds the filter fragments. It then runs a list query, a
        // totals query and a per-mode query with identical WHERE clauses, so the figures in the
        // three blocks come from the same rows.
        StringBuilder sb=new StringBuilder();

        try
        {
            String strFilter=getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            String strCondition=" ";
            int lid=getIntent().getIntExtra("LID",0);
            String strLname=getIntent().getStringExtra("LNAME");
            String strFdate=getIntent().getStringExtra("FROMDATE");
            String strTdate=getIntent().getStringExtra("TODATE");
            String strSearch=" ";

            if(xRequest==1)
            {
                // Single-party reports filter by party id when LID is positive, otherwise by exact
                // LNAME with quotes doubled. The '%%' LIKE terms match every non-null value.
                if(lid>0)
                    strSearch =" AND PartyID="+lid+" ";
                else
                    strSearch =" AND Party='"+ String.valueOf(strLname).replace("'", "''") +"' AND (VoucherNo like '%%' OR Party like '%%') ";
            }
            else
                strSearch =" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";

            String strGSW="";
            if(permissions.GSW==1)
                strGSW=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE";
            else
                strGSW=" ";

            // CASH and CREDIT restrict SalesMode, and any other filter keeps all modes. A null
            // FILTER throws in the switch.
            switch (strFilter)
            {
                case "CASH":
                    strCondition=" AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    strCondition=" AND SalesMode='Credit' ";
                    break;
            }
            // Party shows the entered name for Cash sales when one was typed. Mode is the sales
            // mode. Rows are listed newest id first.
            Cursor crSales=db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+strCondition+strGSW+" ORDER BY _id desc",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getAppUser()});


            Cursor crSummary=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+strCondition+strGSW+" ORDER BY _id desc",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+strCondition+strGSW+" ORDER BY _id desc) GROUP BY Unit",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();

            // Per-mode totals are grouped by SalesMode: 0 mode, 1 amount, 2 count.
            Cursor crMode=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+ strCondition +strGSW+" GROUP BY SalesMode ORDER BY SalesMode",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if(crSales!=null)
            {
                if(crSales.getCount()>0)
                {
                    sb.delete(0,sb.length());

                    crCompany.moveToPosition(0);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    this.mBtp.printLine("\n");

                    String strCompany=crCompany.getString(3)+"\n";

                    this.mBtp.addText(strCompany, Layout.Alignment.ALIGN_CENTER,textPaint);

                    this.mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER,textPaint);

                    sb.delete(0,sb.length());

//**************************************************************************************
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");

                    {
                        String strLandmarkCity="";
                        if(crCompany.getString(16).trim().length()>0)
                            strLandmarkCity=crCompany.getString(16).trim();

                        if(crCompany.getString(18).trim().length()>0)
                        {
                            if(strLandmarkCity.trim().length()>0)
                                strLandmarkCity=strLandmarkCity+","+crCompany.getString(18).trim();
                            else
                                strLandmarkCity=crCompany.getString(18).trim();
                        }

                        if(strLandmarkCity.trim().length()>0)
                            sb.append(strLandmarkCity+"\n");
                    }
                    {

                        String strEmail="";
                        if(crCompany.getString(8).trim().length()>0)
                            strEmail=crCompany.getString(8).trim();

                        if(crCompany.getString(9).trim().length()>0)
                        {
                            if(strEmail.trim().length()>0)
                                strEmail=strEmail+","+crCompany.getString(9).trim();
                            else
                                strEmail=crCompany.getString(9).trim();
                        }

                        if(strEmail.trim().length()>0)
                            sb.append(strEmail+"\n");
                    }

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                    {
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if(permissions.EXCS==1)
                    {
                        if(crCompany.getString(39).trim().length()>0)
                            sb.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                    }

                    sb.append("\n");
                    sb.append("SALES REPORT"+"\n");
//**************************************************************************************

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    this.mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER,textPaint);

                    sb.delete(0,sb.length());


                    sb.append(seperator);

                    sb.append("Godown : "+ dbUtils.getGodown() + "\n");
                    sb.append("MODE : "+strFilter + "\n");
                    sb.append(String.format("%-42s", "DATE : "+strFdate +" to "+strTdate )+"\n");
                    if(strLname.trim().length()>0)
                        sb.append(String.format("%-42s", "LNAME : "+strLname)+"\n");

                    //--------------------------------------------------------------------------
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%10s", "Count"));
                    sb.append(String.format("%17s", "Amount")+"\n");
                    //--------------------------------------------------------------------------
                    crSummary.moveToPosition(0);
                    // Count and amount come from the totals row. The header runs only when sales
                    // exist, so the sums are not NULL.
                    sb.append(String.format("%-15s", "Total"));
                    sb.append(String.format("%10s", crSummary.getString(1)));
                    sb.append(String.format("%17s", String.format("%."+this.currencyNOD+"f",crSummary.getDouble(0)))+"\n");
                    //--------------------------------------------------------------------------
                    crSummary.moveToPosition(1);
                    if(crMode!=null)
                    {
                        for(int i=0;i<crMode.getCount();i++)
                        {
                            crMode.moveToPosition(i);
                            sb.append(String.format("%-15s", crMode.getString(0)));
                            sb.append(String.format("%10s", crMode.getString(2)));
                            sb.append(String.format("%17s", String.format("%."+this.currencyNOD+"f",crMode.getDouble(1)))+"\n");
                        }
                        crMode.close();
                    }
                    //--------------------------------------------------------------------------
                    sb.append(seperator);
                    // Single-party reports show just the mode on the first line of each entry.
                    // Others show a 34-wide party and an 8-wide mode.
                    if(xRequest==1)
                    {
                        sb.append(String.format("%-34s", "Mode")+"\n");
                    }
                    else
                    {
                        sb.append(String.format("%-34s", "Party"));
                        sb.append(String.format("%8s","Mode") +"\n");
                    }

                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-18s", "VchNo"));
                    sb.append(String.format("%12s", "Amount")+"\n");
                    //--------------------------------------------------------------------------
                    sb.append(seperator);
                    for(int i=0;i<crSales.getCount();i++)
                    {
                        crSales.moveToPosition(i);

                        if(xRequest==1)
                        {
                            sb.append(String.format("%-34s",crSales.getString(7).trim())+"\n");

                        }
                        else
                        {
                            sb.append(String.format("%-34s", crSales.getString(4).trim()));
                            sb.append(String.format("%8s",crSales.getString(7).trim())+"\n");
                        }
                        sb.append(String.format("%-12s", crSales.getString(2).trim()));
                        sb.append(String.format("%-18s", crSales.getString(3).trim()));
                        sb.append(String.format("%12s", (String.format("%."+this.currencyNOD+"f",crSales.getDouble(5))))+"\n");
                    }
                    sb.append(seperator);

                    this.mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL,textPaint);

                    sb.delete(0,sb.length());

                    //**************************************************************************************
                }

                crSales.close();
            }
        }catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
        return  true;
    }

    /**
     * Prints one sales return: header, number and time, optional return mode, customer block,
     * items with quantities, taxable amount, ledger lines, bold total, balances, narration and
     * print time. It returns true on success, so the print is counted.
     */
    private boolean creatSalesReturnData(){
        StringBuilder StringBuilder=new StringBuilder();
        try{
            // Columns read by position: 0 number, 1 date, 2 time, 3 amount, 4 party id, 5 party, 6
            // to 8 address, 11 tax number, 13 narration. The INDEI fields and ReturnMode (default
            // Credit) are read by name.
            Cursor cr=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Column 3 adds Qty and DQty, column 4 is RPQty, 5 unit, 6 rate and 17 line total.
            Cursor crDetails=db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?",new String[]{String.valueOf(ID)});
            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",new String[]{String.valueOf(ID)}).close();
            // Separate tax ledgers are kept in their own table
            String LedgerTable=   "SalesReturnLedgerDetails";
            if(permissions.taxSeprate==1){
                LedgerTable=   "SalesReturnLedgerDetails2";
            }
            Cursor    crLeasher=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+LedgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
            Cursor  crEditLessher=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",new String[]{String.valueOf(ID)});
            if (cr!=null) {
                if (cr.getCount() > 0) {
                    StringBuilder.delete(0, StringBuilder.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    RTINDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    TextPaint tp=new TextPaint();
                    tp.setTypeface(Typeface.create(tf,Typeface.BOLD));
                    tp.setTextSize(24);
                    tp.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER,tp);
                    mBtp.addText(StringBuilder.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    StringBuilder.delete(0, StringBuilder.length());
                    if (crCompany.getString(4).trim().length()>0) {
                        StringBuilder.append(crCompany.getString(4)+"\n");
                    }
                    if (crCompany.getString(5).trim().length()>0) {
                        StringBuilder.append(crCompany.getString(5)+"\n");
                    }
                    if (crCompany.getString(6).trim().length()>0) {
                        StringBuilder.append(crCompany.getString(6)+"\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        StringBuilder.append("PIN "+crCompany.getString(7)+"\n");
                    }
                    String Address="";
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(Address.trim().length()>0){
                            Address=Address+","+crCompany.getString(18).trim();
                        }else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if(Address.trim().length()>0){
                        StringBuilder.append(Address+"\n");
                    }
                    Address="";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(Address.trim().length()>0){
                            Address=Address+","+crCompany.getString(9).trim();
                        }else {
                            Address = crCompany.getString(9).trim();
                        }
                    }
                    if(Address.trim().length()>0){
                        StringBuilder.append(Address+"\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        StringBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        StringBuilder.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        StringBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    StringBuilder.append("\n");
                    StringBuilder.append("SALES RETURN" + "\n");
                    tp.setTextSize(20);
                    tp.setTypeface(Typeface.create(tf,Typeface.NORMAL));
                    mBtp.addText(StringBuilder.toString(),Layout.Alignment.ALIGN_CENTER ,tp);
                    StringBuilder.delete(0, StringBuilder.length());
                    StringBuilder.append(seperator);
                    StringBuilder.append("NO."+cr.getString(0)+"\n");
                    StringBuilder.append(String.format("%-21s", "DATE "+cr.getString(1)));
                    StringBuilder.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
                    // The return mode line prints only when cash sales returns are enabled.
                    if(dbUtils.isCashSaleReturn()){
                        StringBuilder.append("MODE :"+cr.getString(cr.getColumnIndexOrThrow("ReturnMode"))+"\n");
                    }
                    StringBuilder.append(seperator);
                    StringBuilder.append(String.format("%-10s", "Customer : "));
                    StringBuilder.append(cr.getString(5)+"\n");
                    if (cr.getString(6).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", ""));
                        StringBuilder.append(cr.getString(6)+"\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", ""));
                        StringBuilder.append(cr.getString(7)+"\n");
                    }

                    if (cr.getString(8).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", ""));
                        StringBuilder.append(cr.getString(8)+"\n");
                    }

                    if (cr.getString(11).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":"TRN ")));
                        StringBuilder.append(cr.getString(11)+"\n");
                    }

                    StringBuilder.append(seperator);
                    StringBuilder.append(String.format("%-4s", "Sln"));
                    StringBuilder.append(String.format("%-38s", "ItemName")+"\n");
                    // With isRpQty() set, two quantity columns print. Otherwise the first column is
                    // left blank, so RTQty moves to the second slot and the row keeps the same
                    // width.
                    if(dbUtils.isRpQty()){
                        StringBuilder.append(String.format("%7s", "RTQty"));
                        StringBuilder.append(String.format("%7s", "RP.Qty"));
                    }else {
                        StringBuilder.append(String.format("%7s", ""));
                        StringBuilder.append(String.format("%7s", "RTQty"));
                    }
                        StringBuilder.append(String.format("%5s", "Unit"));
                        StringBuilder.append(String.format("%10s", "Rate"));
                    StringBuilder.append(String.format("%13s", "Amount")+"\n");

                    StringBuilder.append(seperator);

                    int i=0;
                    // i is advanced before it is printed, so serial numbers start at 1. Every
                    // detail row prints, including rows with zero quantity.
                    while (i < crDetails.getCount()) {
                        crDetails.moveToPosition(i);
                        i++;
                        StringBuilder.append(String.format("%-4s", ""+i));
                        StringBuilder.append(String.format("%-38s", crDetails.getString(1))+"\n");
                        if(dbUtils.isRpQty()){
                            StringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            StringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        }else {
                            StringBuilder.append(String.format("%7s", ""));
                            StringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }
                        StringBuilder.append(String.format("%5s", crDetails.getString(5)));
                        StringBuilder.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                        StringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17)))+"\n");

                    }
                    StringBuilder.append(seperator);
                    crDetails.close();
                    crEditLessher.moveToPosition(0);
                    // The label is "Sub Total" when gstTax is 1000 or isUnregisteredCompany() holds. Otherwise it is
                    // "Taxable Amt". Either way the value is SUM(total) from column 0.
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()){
                        StringBuilder.append(String.format("%-12s", "Sub Total"));
                    }else {
                        StringBuilder.append(String.format("%-12s", "Taxable Amt"));
                    }
                    StringBuilder.append(String.format("%8s", ":"));
                    StringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crEditLessher.getDouble(0)))+"\n");
                    crEditLessher.close();
                    for (i=0;i<crLeasher.getCount();i++){
                        crLeasher.moveToPosition(i);
                        StringBuilder.append(String.format("%-12s", crLeasher.getString(0).trim()));
                        StringBuilder.append(String.format("%8s", ":"));
                        StringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLeasher.getDouble(2)))+"\n");
                    }
                    crLeasher.close();
                    mBtp.addText(StringBuilder.toString(), Layout.Alignment.ALIGN_NORMAL,tp);
                    StringBuilder.delete(0, StringBuilder.length());
                    StringBuilder.append(String.format("%-12s", "Total"));
                    StringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(3)))+"\n");
                    tp.setTypeface(Typeface.create(tf,Typeface.BOLD));
                    mBtp.addText(StringBuilder.toString(), Layout.Alignment.ALIGN_NORMAL,tp);
                    StringBuilder.delete(0, StringBuilder.length());

                    // Balances for the party before and through this return, using the same
                    // dbUtils lookups as the other vouchers.
                    if(dbUtils.isOutstandingInPrint()){
                        StringBuilder.append("\n");
                        StringBuilder.append(String.format("%-12s","Prev.Balance"));
                        String balanceAmount="";
                        Double balance=dbUtils.getOutstandingBeforeBill(cr.getInt(4),Type,ID);
                        Double currBalance=dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);
                        // A negative balance prints as its absolute value with the togive text, a
                        // positive one with toget, and zero bare. So -300 prints 300.00 followed
                        // by togive.
                        if(balance<0){
                            balanceAmount=String.format("%." + currencyNOD + "f", balance*-1)+" "+getResources().getString(R.string.togive);
                        }else if(balance>0){
                            balanceAmount=String.format("%." + currencyNOD + "f",balance)+" "+getResources().getString(R.string.toget);
                        }else {
                            balanceAmount= String.format("%." + currencyNOD + "f", balance);
                        }
                        StringBuilder.append(String.format("%30s", balanceAmount)+"\n");
                        StringBuilder.append(String.format("%-12s","Balance"));
                        balanceAmount="";
                        if(currBalance<0){
                            balanceAmount=String.format("%." + currencyNOD + "f", currBalance*-1)+" "+getResources().getString(R.string.togive);
                        }else if(currBalance>0){
                            balanceAmount=String.format("%." + currencyNOD + "f",currBalance)+" "+getResources().getString(R.string.toget);
                        }else {
                            balanceAmount= String.format("%." + currencyNOD + "f", currBalance);
                        }
                        StringBuilder.append(String.format("%30s", balanceAmount)+"\n");
                        mBtp.addText(StringBuilder.toString(), Layout.Alignment.ALIGN_NORMAL,tp);
                        StringBuilder.delete(0, StringBuilder.length());
                    }

                    // Narration prints only when isNarrationInPrint() is set and the text is not blank.
                    if(dbUtils.isNarrationInPrint()  && cr.getString(13).trim().length()>0){
                        mBtp.printLine("\n");
                        mBtp.printLine("Narration : "+cr.getString(13).trim());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            return true;
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints the stock list for the current godown or the main location, filtered by FILTER
     * against item name or code. It offers a detailed movement view or a closing-stock-only view,
     * with optional valuation.
     */
    private boolean creatStockItemData() {
        StringBuilder sbReceipt = new StringBuilder();
        String SQL;
        try {
            // ISGODOWN and ISGODOWNSUMMARY default to true and AVAILABLESTOCK to false, so without
            // extras the godown summary view prints.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean isShowAvailableQty = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String searchkey = getIntent().getStringExtra("FILTER");

            String replaceCRateWithMaxMRate = "ifnull(im.ClosingRate,0)";

            // Closing quantity column and its filter: godown stock, or main location stock
            String qtyColumn = "ifnull(ims.CLQty,0)";
            // Godown stock lists only items with positive closing quantity, unless negative stock
            // is allowed and available-only was not requested. With negative stock allowed and
            // AVAILABLESTOCK false, items at zero or below are listed too.
            String qtyCondition = (dbUtils.isNegativeStock() && !isShowAvailableQty) ? "" : " and ims.CLQty>0 ";
            if (!isGodown) {
                qtyColumn = "ifnull(ims.MLSTKQty,0)";
                qtyCondition = "";
                // The main location view uses MLSTKQty and lists only positive quantities, unless
                // order negative stock is allowed and available-only is off.
                if (!dbUtils.isOrderNegStk() || isShowAvailableQty) {
                    qtyCondition = " and ims.MLSTKQty>0 ";
                }
            }
            // With sales-rate valuation the rate is LocalLed when it is positive, else SalesRate.
            // Otherwise the rate is ClosingRate. Missing values count as 0.
            if (dbUtils.isSalesRate()) {
                replaceCRateWithMaxMRate = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // The stock row is joined on the current godown even for the main location view, since
            // godown=? sits in the join. Columns: 2 name, 3 unit, 4 opening, 5 STINQty, 6 SQty, 7
            // SRQty, 8 STOUT, 9 chosen closing quantity, 10 DQty, 11 MUNOD (default 3), 12 rate.
            SQL = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0)," + qtyColumn + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + replaceCRateWithMaxMRate + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + qtyCondition + " " + " ORDER BY im.ItemName";

            Cursor crItems = MRApplication.db.rawQuery(SQL, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + searchkey + "%", "%" + searchkey + "%"});

            // Total value = SUM(quantity × rate) over the same filter, so it matches the per-item
            // values apart from their rounding on paper.
            Cursor crTotal = MRApplication.db.rawQuery("SELECT SUM(" + qtyColumn + "*" + replaceCRateWithMaxMRate + ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + qtyCondition + " " + " ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + searchkey + "%", "%" + searchkey + "%"});

            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    int i;
                    sbReceipt.delete(0, sbReceipt.length());

                    crCompany.moveToPosition(0);
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    if (crCompany.getString(4).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbReceipt.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String Address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(18).trim();
                        } else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    Address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(9).trim();
                        } else {
                            Address = crCompany.getString(9).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sbReceipt.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if ((permissions.EXCS == 1) && crCompany.getString(39).trim().length() > 0) {
                        sbReceipt.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sbReceipt.append("\n");
                    sbReceipt.append("ITEM REPORT" + "\n");
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    sbReceipt.append(this.seperator);
                    // Main Location replaces the godown name when ISGODOWN is false.
                    sbReceipt.append("Godown : " + ((isGodown) ? dbUtils.getGodown() : "Main Location") + "\n");

                    // The date and time come from the database clock through getDatabaseNow.
                    sbReceipt.append(String.format("%-42s", "DATE TIME : " + dbUtils.getDatabaseNow()) + "\n");
                    if (searchkey.trim().length() > 0) {
                        sbReceipt.append("Contains : " + searchkey + "\n");
                    }

                    sbReceipt.append(this.seperator);
                    sbReceipt.append(String.format("%-4s", "Sln"));
                    sbReceipt.append(String.format("%-30s", "ItemName"));
                    sbReceipt.append(String.format("%8s", "Unit") + "\n");
                    // The detailed view (godown, not summary) has a 6 × 7 = 42 movement row, then
                    // closing stock with optional rate and value (8 + 10 + 10 + 14 = 42). The
                    // other views show only closing stock, right-aligned in 42.
                    if (isGodown && !isGodownSummary) {
                        sbReceipt.append(String.format("%7s", "O.STK"));
                        sbReceipt.append(String.format("%7s", "S.IN"));
                        sbReceipt.append(String.format("%7s", "S.OUT"));
                        sbReceipt.append(String.format("%7s", "SALES"));
                        sbReceipt.append(String.format("%7s", "S.RT"));
                        sbReceipt.append(String.format("%7s", "D.STK") + "\n");
                        if (dbUtils.isItemStockWithValue()) {
                            sbReceipt.append(String.format("%8s", ""));
                            sbReceipt.append(String.format("%10s", "C.STK"));
                            sbReceipt.append(String.format("%10s", "RATE"));
                            sbReceipt.append(String.format("%14s", "CL.Value") + "\n");
                        } else {
                            sbReceipt.append(String.format("%42s", "C.STK") + "\n");
                        }
                    } else {
                        sbReceipt.append(String.format("%42s", "C.STK") + "\n");
                    }
                    sbReceipt.append(this.seperator);

                    String dQty = "", cQty = "";
                    for (i = 0; i < crItems.getCount(); ++i) {
                        crItems.moveToPosition(i);
                        sbReceipt.append(String.format("%-4s", "" + (i + 1)));
                        sbReceipt.append(String.format("%-30s", crItems.getString(2)));
                        sbReceipt.append(String.format("%8s", crItems.getString(3)) + "\n");

                        if (isGodown && !isGodownSummary) {
                            // Movement columns print in header order: opening (4), STINQty (5),
                            // STOUT (8), SQty (6), SRQty (7), DQty (10), each with the item's
                            // decimals.
                            dQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(4));
                            sbReceipt.append(String.format("%7s", dQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(5));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(8));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(6));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(7));
                            sbReceipt.append(String.format("%7s", cQty));
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(10));
                            sbReceipt.append(String.format("%7s", cQty) + "\n");

                            if (dbUtils.isItemStockWithValue()) {
                                sbReceipt.append(String.format("%8s", ""));
                                cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9));
                                sbReceipt.append(String.format("%10s", cQty));
                                //Rate
                                cQty = String.format("%." + currencyNOD + "f", crItems.getDouble(12));
                                sbReceipt.append(String.format("%10s", cQty));
                                //Closing value
                                cQty = String.format("%." + currencyNOD + "f", (crItems.getDouble(9) * crItems.getDouble(12)));
                                sbReceipt.append(String.format("%14s", cQty) + "\n");
                                sbReceipt.append(this.seperator);
                            } else {
                                cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9));
                                sbReceipt.append(String.format("%42s", cQty) + "\n");
                                sbReceipt.append(this.seperator);
                            }
                        } else {
                            cQty = String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9));
                            sbReceipt.append(String.format("%42s", cQty) + "\n");
                            sbReceipt.append(this.seperator);
                        }
                    }
                    // The total line depends only on the value setting, so it also prints in views
                    // that have no per-item value column.
                    if (dbUtils.isItemStockWithValue()) {
                        crTotal.moveToPosition(0);
                        sbReceipt.append(String.format("%-10s", "Total"));
                        sbReceipt.append(String.format("%32s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    }

                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    sbReceipt.delete(0, sbReceipt.length());
                    //End Print
                }
                crItems.close();
            }
            return true;
        } catch (Exception exp) {
            tvMessage.setText(exp.toString());
            return false;
        }
    }

    /**
     * Prints a stock request: header, number and time, godown, item count and a two-line entry per
     * item, then optional narration and print time.
     */
    private boolean creatStockRequestData() {
        StringBuilder sbReceipt = new StringBuilder();
        try {
            String SQL = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?";
            Cursor crStockRequest = db.rawQuery(SQL, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            SQL = "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?";

            Cursor crItems = db.rawQuery(SQL, new String[]{String.valueOf(ID)});

            if (crStockRequest != null) {
                if (crStockRequest.getCount() > 0) {
                    int i;
                    sbReceipt.delete(0, sbReceipt.length());

                    crCompany.moveToPosition(0);
                    crStockRequest.moveToPosition(0);
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    paint.setTextSize(24);
                    paint.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    //Company details
                    if (crCompany.getString(4).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbReceipt.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String Address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(18).trim();
                        } else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    Address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(9).trim();
                        } else {
                            Address = crCompany.getString(9).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        sbReceipt.append(Address + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbReceipt.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sbReceipt.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if ((permissions.EXCS == 1) && crCompany.getString(39).trim().length() > 0) {
                        sbReceipt.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    //End Company Details

                    sbReceipt.append("\n");
                    // The title prints exactly as written in the string literal.
                    sbReceipt.append("STOCk REQUEST" + "\n");
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                    sbReceipt.delete(0, sbReceipt.length());

                    sbReceipt.append(this.seperator);
                    sbReceipt.append("NO." + crStockRequest.getString(0) + "\n");
                    sbReceipt.append(String.format("%-21s", "DATE " + crStockRequest.getString(1)));
                    sbReceipt.append(String.format("%21s", "TIME " + crStockRequest.getString(2)) + "\n");

                    sbReceipt.append(this.seperator);

                    sbReceipt.append("NO." + crStockRequest.getString(0) + "\n");
                    sbReceipt.append(String.format("%-21s", "DATE " + crStockRequest.getString(1)));
                    sbReceipt.append(String.format("%21s", "TIME " + crStockRequest.getString(2)) + "\n");

                    sbReceipt.append(this.seperator);
                    sbReceipt.append(String.format("%-10s", "Godwon : "));
                    sbReceipt.append(crStockRequest.getString(3) + "\n");

                    sbReceipt.append(String.format("%-15s", "No Of Items : "));
                    sbReceipt.append(crItems.getCount() + "\n");

                    sbReceipt.append(String.format("%-4s", "Sln"));
                    sbReceipt.append(String.format("%-26s", "ItemName"));
                    sbReceipt.append(String.format("%7s", "Qty"));
                    sbReceipt.append(String.format("%5s", "Unit") + "\n");
                    sbReceipt.append(this.seperator);

                    String qty = "";
                    // Each item prints its name, then 30 spaces, the quantity in the shared
                    // decimal format and the unit, 30 + 7 + 5 = 42.
                    for (i = 0; i < crItems.getCount(); ++i) {
                        crItems.moveToPosition(i);
                        sbReceipt.append(String.format("%-4s", "" + (i + 1)));
                        sbReceipt.append(String.format("%-38s", crItems.getString(1)) + "\n");
                        sbReceipt.append(String.format("%30s", ""));

                        qty = MRApplication.decimal.format(crItems.getDouble(2));
                        sbReceipt.append(String.format("%7s", qty));
                        sbReceipt.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                    }
                    sbReceipt.append(this.seperator);
                    crItems.close();

                    mBtp.addText(sbReceipt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                    sbReceipt.delete(0, sbReceipt.length());
                    //Narration
                    if (dbUtils.isNarrationInPrint() && crStockRequest.getString(4).trim().length() > 0) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Narration : " + crStockRequest.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crStockRequest.close();
            }
            return true;
        } catch (Exception exp) {
            tvMessage.setText(exp.toString());
            return false;
        }
    }

    /**
     * Prints a stock transfer. The heading, the To Godown line and the quantity columns all depend
     * on TransferType.
     */
    private boolean creatStockTransferData() {
        StringBuilder sBuilder = new StringBuilder();
        try {

            // Master columns: 0 number, 1 date, 2 time, 3 fromGodown, 4 narration, 5 TransferType,
            // 6 Godown.
            Cursor crstp = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                            new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Details: 1 name, 2 quantity, 4 unit, 5 DQty, 7 DUnit.
            Cursor crsti = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?",
                            new String[]{String.valueOf(ID)});
            if (crstp != null) {
                if (crstp.getCount() > 0) {
                    sBuilder.delete(0, sBuilder.length());
                    crCompany.moveToPosition(0);
                    crstp.moveToPosition(0);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    mBtp.printLine("\n");

                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, textPaint);
                    mBtp.addText(sBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);
                    sBuilder.delete(0, sBuilder.length());

                    if (crCompany.getString(4).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(18).trim();
                        } else {
                            address = crCompany.getString(18).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        sBuilder.append(address + "\n");
                    }

                    String address2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address2.trim().length() > 0) {
                            address2 = address2 + "," + crCompany.getString(9).trim();
                        } else {
                            address2 = crCompany.getString(9).trim();
                        }
                    }
                    if (address2.trim().length() > 0) {
                        sBuilder.append(address2 + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        sBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    sBuilder.append("\n");
                    // The heading is STOCK followed by the trimmed transfer type, for example
                    // STOCK UNLOAD.
                    sBuilder.append("STOCK " + crstp.getString(5).trim() + "\n");

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sBuilder.toString(), Layout.Alignment.ALIGN_CENTER, textPaint);

                    sBuilder.delete(0, sBuilder.length());
                    sBuilder.append(seperator);
                    sBuilder.append("NO." + crstp.getString(0) + "\n");
                    sBuilder.append(String.format("%-21s", "DATE " + crstp.getString(1)));
                    sBuilder.append(String.format("%21s", "TIME " + crstp.getString(2)) + "\n");

                    sBuilder.append(seperator);
                    sBuilder.append("NO." + crstp.getString(0) + "\n");
                    sBuilder.append(String.format("%-21s", "DATE " + crstp.getString(1)));
                    sBuilder.append(String.format("%21s", "TIME " + crstp.getString(2)) + "\n");

                    sBuilder.append(seperator);
                    sBuilder.append(String.format("%-10s", "Godwon : "));
                    sBuilder.append(crstp.getString(3) + "\n");

                    // UNLOAD, DAMAGETRANSFER and REPLACE get no destination line. Every other type
                    // prints To Godown from column 6.
                    if (!crstp.getString(5).trim().equals("UNLOAD")
                            && !crstp.getString(5).trim().equals("DAMAGETRANSFER")
                            && !crstp.getString(5).trim().equals("REPLACE")) {
                        sBuilder.append(String.format("%-10s", "To Godown : "));
                        sBuilder.append(crstp.getString(6) + "\n");
                    }

                    sBuilder.append(String.format("%-15s", "No Of Items : "));
                    sBuilder.append(crsti.getCount() + "\n");

                    sBuilder.append(String.format("%-4s", "Sln"));
                    sBuilder.append(String.format("%-26s", "ItemName"));
                    sBuilder.append(String.format("%7s", "Qty"));
                    sBuilder.append(String.format("%5s", "Unit") + "\n");
                    sBuilder.append(seperator);

                    for (int po = 0; po < crsti.getCount(); po++) {
                        crsti.moveToPosition(po);
                        sBuilder.append(String.format("%-4s", "" + (po + 1)));
                        sBuilder.append(String.format("%-38s", crsti.getString(1)) + "\n");
                        sBuilder.append(String.format("%30s", ""));

                        // damage and replace transfers carry their quantity in the D columns
                        if (crstp.getString(5).trim().equals("DAMAGETRANSFER")
                                || crstp.getString(5).trim().equals("REPLACE")) {

                            sBuilder.append(String.format("%7s", MRApplication.decimal.format(crsti.getDouble(5))));
                            sBuilder.append(String.format("%5s", crsti.getString(7).trim()) + "\n");
                        } else {
                            sBuilder.append(String.format("%7s", MRApplication.decimal.format(crsti.getDouble(2))));
                            sBuilder.append(String.format("%5s", crsti.getString(4).trim()) + "\n");
                        }
                    }
                    sBuilder.append(seperator);
                    crsti.close();

                    mBtp.addText(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                    sBuilder.delete(0, sBuilder.length());

                    if (dbUtils.isNarrationInPrint()) {
                        if (crstp.getString(4).trim().length() > 0) {
                            mBtp.printLine("\n");
                            mBtp.printLine("Narration : " + crstp.getString(4).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                crstp.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * This prints fixed sample text only when mBtp.getConnectionState() returns 3. Any other value shows a toast
     * instead.
     */
    private void printEnglishBill() {
        try {
            if (mBtp.getConnectionState() == 3) {
                // This sample loads its own typeface instance and uses sizes 30, 20 and 25 instead
                // of the shared tf at 24 and 20.
                Typeface tfRobotoMono = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSansMono.ttf");
                TextPaint textPaint = new TextPaint();
                textPaint.setTypeface(Typeface.create(tfRobotoMono, Typeface.BOLD));
                textPaint.setTextSize(30);
                textPaint.setColor(Color.BLACK);
                mBtp.addText("Cash Bill", Layout.Alignment.ALIGN_CENTER, textPaint);
                StringBuilder sBuilder = new StringBuilder();
                sBuilder.append("Date: 31-05-2017  Bill No: 001\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Name: Ravi\n");
                sBuilder.append("Place: Bangalore\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Particulars    Qty   Rate    Amt\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Reynolds Pen     2     10     20\n");
                sBuilder.append("Nataraj Eraser  10      5     50\n");
                sBuilder.append("--------------------------------").append("\n");
                sBuilder.append("Tot Items: 2      Amount: 66.50\n");
                sBuilder.append("Tot Qty  :12     Vat Amt:  3.50\n");
                sBuilder.append("                  -------------");
                textPaint.setTextSize(20);
                textPaint.setTypeface(tfRobotoMono);
                mBtp.addText(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                sBuilder.setLength(0);
                sBuilder.append("           Net Amt: 70.00");
                textPaint.setTextSize(25);
                textPaint.setTypeface(Typeface.create(tfRobotoMono, Typeface.BOLD));
                mBtp.addText(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);
                sBuilder.setLength(0);
                sBuilder.append("Payment Mode: CASH\n\n\n");
                textPaint.setTextSize(20);
                textPaint.setTypeface(tfRobotoMono);
                mBtp.addText(sBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, textPaint);

                // It flushes by itself. Unlike PrintMposData, it feeds no tear gaps and does not
                // touch the print count.
                mBtp.printBuffered();
            } else {
                Toast.makeText(this, "Printer is not connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the count label on the UI thread. With init true it only shows the stored count, and
     * with false it first increments the count for this Type and ID. A count of 2 with limit 3
     * shows 2/3, and with limit 0 shows 2/NA.
     */
    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init) {
                    dbUtils.incrementPrintCount(Type, ID);
                }
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the activity. Print runs PrintMposData after the limit check.
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            // The limit applies only to these five types and only with limit print count enabled.
            // With limit 3, a count of 3 blocks the print with a toast, while a count of 2 allows
            // it and the successful print raises the count to 3.
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER")
                    || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
                if (printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
                    Utils.showToast("Print Limit Exceeded", 1);
                    return;
                }
            }
            PrintMposData();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dbUtils and permissions are set before anything reads them. The views are found before
        // updatePrintCount writes to tvPrintCount and before the handler can touch btnPrint.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngxprinter2inch);

        mSp = PreferenceManager.getDefaultSharedPreferences(this);

        mContext = this;
        // db and dbUtils are not declared in this class, so they are inherited fields, set here
        // from the application-wide instances.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        currencyNOD = dbUtils.getCurrencyDecimals();
        // The no-argument getPrintCount supplies the maximum prints per voucher. The two-argument
        // form returns the current count.
        printMaxLimit = dbUtils.getPrintCount();
        seperator = Utils.getSeperatorline("-", 32);
        tf = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSansMono.ttf");

        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();

        // A stored top gap of -2 becomes 0, and a stored bottom gap of 0 becomes 4.
        if (topTear < 0) {
            topTear = 0;
        }
        if (bottomTear <= 0) {
            bottomTear = 4;
        }

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);

        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0
                ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));


        // Type, ID, FROM and the estimate flag are read here, before the print count check below
        // compares Type.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        // The logo is loaded only when the setting is on and a logo URL is stored. The file is
        // named after the company id with .jpg.
        if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {
            File fSdCard;
            // Android R and later use the public documents directory, and older versions build the
            // same relative path under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fSdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            } else {
                fSdCard = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                        Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            }
            // The folder is created when it is missing, whether or not the image file is present.
            if (!fSdCard.exists()) {
                fSdCard.mkdirs();
            }

            File file = new File(fSdCard, dbUtils.getCompanyId() + ".jpg");
            // decodeFile returns null when the file is missing or cannot be decoded, which leaves
            // logoimg null.
            logoimg = BitmapFactory.decodeFile(file.getAbsolutePath());

        }

        // The count row is shown only for limited types. updatePrintCount(true) fills it without
        // incrementing.
        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER")
                || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // A failure from mBtp.initWithHandler is only logged, and setup still goes on to applyPrintWidth and setDeviceAddress.
        try {
            mBtp.initWithHandler(this, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Width and address are applied to the shared printer after the handler, every time the
        // activity is created.
        mBtp.applyPrintWidth(PrintWidth.PRINT_WIDTH_48MM);
        mBtp.setDeviceAddress(dbUtils.getPrinterAddress(), this);
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // mBtp.close is called before super.onDestroy, on the shared static instance.
        mBtp.close();
        // Closes the company cursor left open by the last print.
        if (crCompany != null) crCompany.close();
        super.onDestroy();
    }
}
