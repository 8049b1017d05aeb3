/*
 * Builds 48-column receipt text for one stored voucher or report and prints it through
 * SunmiPrintHelper. onCreate reads the TYPE, ID and other intent extras and the print settings. A
 * tap on the print button, or an immediate call when COUNTER2 is set, runs PrintMposData. That
 * method opens the company header cursor in crCompany and picks one builder by Type. Each builder
 * empties the shared forcheck buffer, queries the local database, lays out fixed-width lines and
 * appends them to forcheck; on an exception it writes the message to tvMessage and returns false.
 * PrintMposData then passes forcheck to onPrintData, which adds the logo, the text, any QR codes
 * and IRN saved by the sales builders, the tear feed, the cash drawer and the cut.
 */
package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.List;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;
import com.velletec.pos.sale.printers.printerUtils.SunmiPrintHelper;
import java.io.File;

/**
 * The activity holds two kinds of state: per-voucher values read from the intent, and the buffers
 * that the builders and onPrintData share. The builders use db, dbUtils, permissions, seperator
 * and currencyNOD, which onCreate sets, so they only give correct output after onCreate has run.
 * Most layouts are 48 characters wide, built from String.format widths whose sum is 48 on each
 * row.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the shared output buffer. Every builder empties it first, builds its text in a local
     * StringBuilder and appends that text here as its last step inside the try. An exception part
     * way through therefore leaves this buffer empty rather than half filled. PrintMposData reads
     * it with toString() and sends it to onPrintData.
     */
    StringBuilder forcheck = new StringBuilder();
    /**
     * tvMessage receives the text of any exception from a builder or from onPrintData.
     * tvPrintCount shows the count and limit for voucher types that are under a print limit.
     */
    private TextView tvMessage, tvPrintCount, tvPrinter;
    private View btnPrint, btnCancel, vw_PrintCount;
    /**
     * onCreate sets this to a 48-dash rule. It stays an empty string until then. Builders append
     * it between sections, so every builder depends on onCreate having run first.
     */
    private String seperator = "";
    /**
     * isEstimate comes from the ISESTIMATE extra. It sends SALES to the estimate layout, and it
     * makes receipts and petty expenses print only CompanyName2 in place of the full company
     * header. isCounter2 makes onCreate print at once and then return a result. isBold and
     * isUnderLine are passed unchanged to printText.
     */
    private boolean isEstimate = false, isCounter2 = false, isUnderLine = false, isBold = false;
    /**
     * This is the print limit from the no-argument dbUtils.getPrintCount(). A value of 0 means no
     * limit: the copy marker test and the onClick test both need it above 0, and updatePrintCount
     * shows 0 as NA.
     */
    private int printMaxLimit = 0;
    private final String[] mStrings = {"CP437","CP850","CP860","CP863","CP865","CP857","CP737","CP928","Windows-1252","CP866","CP852","CP858","CP874","Windows-775","CP855","CP862","CP864","GB18030","BIG5","KSC5601","utf-8",};
    /**
     * ID is the voucher's _id from the intent, and it binds nearly every single-voucher query as
     * _id or MID. currencyNOD sets the decimals in every money format, built as "%." + currencyNOD
     * + "f". With 2 decimals, 1234.5 prints as 1234.50. The field starts at 2, and onCreate
     * replaces it with the stored currency setting.
     */
    private int ID, record, currencyNOD = 2;
    /**
     * Type picks the builder in PrintMposData. It is also passed to the dbUtils print-count and
     * outstanding-balance calls, so those results are kept separately for each voucher type.
     * testFont is passed to printText as its font argument.
     */
    private String FROM, Type, testFont;
    /**
     * These are the feed lines printed before and after each job. onCreate raises a negative top
     * gap to 0 and replaces a bottom gap of 0 or less with 4.
     */
    private int topTear, bottomTear;
    private ApplicationPermissions permissions;
    /**
     * This is the company header cursor, opened by PrintMposData. Builders move it to row 0 and
     * read columns by position. In the godown query the positions are: 3 display name, 4 to 6
     * address lines, 7 PIN, 8 phone, 9 mobile, 10 email, 12 tax number, 16 country, 18 state and
     * 39 excise number.
     */
    private Cursor crCompany = null;
    /**
     * These seven fields hold the data for the QR codes and IRN blocks. The two sales builders
     * fill SAQRString and the three INDEI fields from SalesMaster. The sales-return builder fills
     * the three RT fields. onPrintData reads all of them after the main text has been sent. The
     * defaults "No" and empty keep those blocks from printing when no builder has set them.
     */
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Loads the company header data, builds the text for the current Type and sends it to the printer.
    private void PrintMposData() {
        // The cursor from any earlier print is closed before a new one is opened, so pressing
        // Print again on the same screen does not leave the old header cursor open.
        if (crCompany != null) crCompany.close();
        // By default the header comes from the CompanyMaster row of the current company, and every
        // builder reads it by column position.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // When the godown-address setting is on, the plain company row is replaced by a join. In
        // it, each ifnull takes the godown's value and falls back to the company's. For example, a
        // godown with Address1 set and Phone NULL prints its own Address1 and the company's Phone.
        // The select list keeps the positions the builders read, for example 3 DisplayName, 12
        // GSTIN and 39 ExciseNo.
        if (dbUtils.isPrintGodownAddress()) {
            crCompany.close();
            // The join starts from GodownMaster and matches the session godown name without regard
            // to case. If no godown row matches, the cursor is empty. The builders'
            // moveToPosition(0) then returns false, the next getString throws, and the builder
            // reports the error through its catch.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }
        // built stays true for every type whose builder result is not stored, so report output is
        // always handed on. Only a voucher builder that returns false can stop the send.
        boolean built = true;
        // Calling equals on Type needs the TYPE extra to be present. A Type that matches no branch
        // skips every builder and goes straight to the send at the end.
        if (Type.equals("RECEIPT")) {
            built = creatReceiptData();
            // The count rises only after a successful build and before onPrintData runs. A print
            // that then fails inside the printer helper has still been counted.
            if (built)
                updatePrintCount(false);
        }
        else if (Type.equals("SALES")) {
            // A non-zero SRR permission stops both sales layouts and shows a toast. built stays
            // true in that case.
            if (permissions.SRR != 0) {
                Utils.showToast("Single Entry Print Not Configure Please Contact Support Team", 1);
            } else if (!isEstimate) {
                // isUaeBtPrintFormat chooses the layout with barcode, gross amount and tax amount
                // columns. Otherwise the layout with HSN, tax rate and discount columns is used.
                if (!dbUtils.isUaeBtPrintFormat())
                    built = creatSalesData();
                else
                    built = creatSalesDataUAEFormat();
                // creatSalesData reads the count for its (Copy) marker while it builds, and the
                // count is bumped only here, afterwards. So the first print of a voucher has no
                // marker and the second has one.
                if (built)
                    updatePrintCount(false);
            } else {
                // Estimates are built in their own layout, and the print count is not touched.
                built = creatEstimateSalesData();
            }
        } else if (Type.equals("ORDER")) {
            // isPrintODetailsOnly prints the bare item list. Like estimates, this path leaves the
            // count unchanged.
            if (dbUtils.isPrintODetailsOnly()) {
                built = creatSalesOrderDetailsData();
            } else {
                // The same layout switch as for sales picks the order layout with barcode columns
                // or the one with HSN columns.
                if (!dbUtils.isUaeBtPrintFormat())
                    built = creatSalesOrderData();
                else
                    built = creatSalesOrderDataUAEFormat();
                if (built)
                    updatePrintCount(false);
            }

        } else if (Type.equals("SALESREPORT")) {
            // The report builders from here on return a flag that is not stored. A report that
            // fails still reaches onPrintData, and forcheck is then empty because the builder
            // cleared it before the error.
            creatSalesReportData();
        } else if (Type.equals("STOCKITEM")) {
            creatStockItemData();
        } else if (Type.equals("RECEIPTREPORT")) {
            creatReceiptReportData();
        } else if (Type.equals("ORDERREPORT")) {
            creatOrderReportData();
        } else if (Type.equals("SALESRETURN")) {
            // Sales returns are counted like sales, receipts and orders, after a successful build.
            built = creatSalesReturnData();
            if (built)
                updatePrintCount(false);
        } else if (Type.equals("LSREPORT")) {
            // The ledger statement report takes its balances and dates from the intent and its
            // lines from LedgerStatementMaster.
            creatLSReportData();
        } else if (Type.equals("PHYSICALSTOCK")) {
            creatPhysicalStockData();
        } else if (Type.equals("STOCKTRANSFER")) {
            creatStockTransferData();
        } else if (Type.equals("PETTYEXPENSEREPORT")) {
            creatPettyExpenseReportData();
        } else if (Type.equals("LSDETAILS")) {
            // The single ledger-statement voucher comes from the DATA extra, with its item and
            // ledger lines looked up through SERVERID.
            creatLSDetailsData();
        } else if (Type.equals("GRN/GRV"))
            creatGRNGRVData();
        else if (Type.equals("PETTYEXPENSE"))
            creatPettyExpenseData();
        else if (Type.equals("STOCKREQUEST"))
            creatStockRequestData();
        else if (Type.equals("DAILYACTIVITYSUMMARY")) {
            // The daily summary reads its totals from the SUMMARYDATA extra, not from the
            // database.
            creatDailyActiveSummaryData();
        }else if (Type.equals("PRODUCTION")) {
            creatProductionData();
        }
        // Whatever forcheck holds is sent even when no branch above appended anything. A print
        // error is shown in tvMessage. Nothing is printed after a voucher builder failed.
        if (!built)
            return;
        // onPrintData drives the printer helper. Any exception it throws is shown in tvMessage,
        // and the screen stays open.
        try {
            onPrintData(forcheck.toString());
        }catch (Exception e){
            tvMessage.setText(e.toString());
        }
    }

    /**
     * Prints the day's totals passed in through the SUMMARYDATA and DATADATE extras. The sales,
     * order, receipt, payment and sales-return blocks each appear only when the matching
     * permission flag is 1. When SUMMARYDATA is absent, only an empty string reaches forcheck and
     * the method still returns true.
     */
    private boolean creatDailyActiveSummaryData() {
        // This underscore rule is 43 characters wide. Printed after a 5-space indent it ends at
        // column 48, under the amount column, and marks off each block's total.
        String seperatorline = Utils.getSeperatorline("_", 43);
        StringBuilder stringBuilder = new StringBuilder();
        String DATA_DATE = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData LD = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        forcheck.delete(0, forcheck.length());
        try {
            if (LD != null) {
                stringBuilder.delete(0, stringBuilder.length());
                // The header is read from row 0. An empty company cursor throws on the first
                // getString, and the catch returns false.
                crCompany.moveToPosition(0);
                // The display name at position 3 is printed without a blank check. The address
                // lines at 4 to 6 and the PIN at 7 print only when they are not blank after
                // trimming.
                stringBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                if (crCompany.getString(7).trim().length() > 0)
                    stringBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                // This first joined line takes positions 16 and 18. They are joined with a comma
                // when both are set, either one prints alone, and the line is skipped when both
                // are blank. For example, "India" and "Kerala" give "India,Kerala", centred in 48
                // columns.
                String phones = "";
                if (crCompany.getString(16).trim().length() > 0)
                    phones = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (phones.trim().length() > 0)
                        phones = phones + "," + crCompany.getString(18).trim();
                    else
                        phones = crCompany.getString(18).trim();
                }
                if (phones.trim().length() > 0)
                    stringBuilder.append(StringUtils.center(phones, 48) + "\n");

                // The same variable is reset and reused for positions 8 and 9, which are joined by
                // the same rule into a second centred line.
                phones = "";
                if (crCompany.getString(8).trim().length() > 0)
                    phones = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (phones.trim().length() > 0)
                        phones = phones + "," + crCompany.getString(9).trim();
                    else
                        phones = crCompany.getString(9).trim();
                }
                if (phones.trim().length() > 0)
                    stringBuilder.append(StringUtils.center(phones, 48) + "\n");
                if (crCompany.getString(10).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                // A gstTax of exactly 1 labels the number GSTIN. Any other value, including 1000,
                // labels it TRN.
                if (crCompany.getString(12).trim().length() > 0)
                    stringBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                // The excise line needs both EXCS set to 1 and a non-blank value at position 39.
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    stringBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                stringBuilder.append("\n");
                stringBuilder.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 48) + "\n");
                stringBuilder.append(seperator);
                // User and godown come from the current dbUtils session, not from the summary
                // object. DATA_DATE is printed exactly as it came in the extra.
                stringBuilder.append("User : " + dbUtils.getUserName() + "\n");
                stringBuilder.append("Godown : " + dbUtils.getGodown() + "\n");
                stringBuilder.append("Date : " + DATA_DATE + "\n");
                stringBuilder.append(seperator);
                // Each row has a 5-space indent, a left-aligned 31-wide label and a right-aligned
                // 12-wide amount, 48 in all. For example, salesCashTotAMT 1500 with 2 decimals
                // prints "1500.00", padded on the left to 12 characters.
                if (permissions.sales == 1) {
                    stringBuilder.append("SALES\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Credit Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesCreditTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cash Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesCashTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "UPI Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesUPITotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Card Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesCardTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(seperatorline);
                    // Total Sales AMT is printed from salesTotAMT as supplied. It is not added up
                    // from the four rows above, so the printed total matches those rows only when
                    // the summary object does.
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesTotAMT))).append("\n");

                }
                // The order block has a single line with the sales-order total.
                if (permissions.salesOrder == 1) {
                    stringBuilder.append("ORDER\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Sales Order AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.orderTotAMT))).append("\n");
                }
                if (permissions.receipt == 1) {
                    stringBuilder.append("RECEIPT\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cash Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.CashTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cheque Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.ChequeTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "UPI Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.UPITotAMT))).append("\n");

                    // The discount row appears only when dbUtils.isAddDiscInReceipt() is true. The receipt total is
                    // printed as given and is not recomputed from the rows above.
                    if (dbUtils.isAddDiscInReceipt()) {
                        stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Disc AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.receiptTotDiscAMT))).append("\n");
                    }
                    stringBuilder.append(String.format("%5s", "")).append(seperatorline);
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.receiptTotAMT))).append("\n");
                }

                // The payment block shows cash and cheque amounts and the payment total given in
                // the summary, under the same underscore rule.
                if (permissions.payment == 1) {
                    stringBuilder.append("PAYMENT\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cash Payment AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.payCashTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cheque Payment AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.payChequeTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(seperatorline);
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Payment AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.payTotAMT))).append("\n");

                }
                if (permissions.salesReturn == 1) {
                    stringBuilder.append("SALES RETURN\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Sales Return AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.srTotAMT))).append("\n");
                }
                // The expenses block has no permission test, so it prints whenever SUMMARYDATA is
                // present.
                stringBuilder.append("EXPENSES\n");
                stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Exp.AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.pettyExpToT))).append("\n");
                stringBuilder.append(seperator);
            }
            // forcheck was cleared at the start, so it holds only this summary.
            forcheck.append(stringBuilder);
            // The local builder is emptied after its contents have been copied into forcheck.
            stringBuilder.delete(0, stringBuilder.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Builds the estimate layout for a sales voucher. It has an optional CompanyName2 line and an
     * estimate label in place of the company header, and each of number, date and customer is
     * printed only if its setting is on. Item rows show inclusive rates. Only Discount ledger
     * lines are printed, followed by a derived round-off line.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder result = new StringBuilder();

        forcheck.delete(0, forcheck.length());
        // When isEstHideKeyWord is on, the item name is selected as replace(upper(name), KEYWORD,
        // ''). The keyword is removed and the rest of the name comes out in upper case. For
        // example, keyword "est" and item "Rice est pack" print as "RICE  PACK", with both spaces
        // kept.
        boolean replace = dbUtils.isEstHideKeyWord();
        // The keyword is upper-cased so that it can match the upper-cased item name inside the SQL
        // replace.
        String compName0 = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);

        Cursor cursor_SalesMaster, cursor_SalesDetails, cursor_SalesDetails2, cursor_SalesTotals;
        try {
            String field = "sd.ItemName";
            if (replace) {
                // Quotes are doubled so the text stays a valid SQL string literal
                field = "replace(upper(sd.ItemName),'" + compName0.replace("'", "''") + "','')";
            }
            // The master positions used are 0 number, 1 date, 2 time, 3 VoucherAmount, 5 party
            // (MailingName when set), 6 to 8 address lines, 11 GSTIN and 14 EnteredName.
            cursor_SalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // IncRate is the entered rate as it is when CommonSettings.InclusiveRate is 'Yes'.
            // Otherwise it is the rate plus IGST and CESS percent. For example, rate 100, IGST 18
            // and CESS 0 give 118.00 with 2 decimals. The tiny 0.00000000000009 added before round
            // lifts values stored just under a half so that they round up.
            cursor_SalesDetails = db.rawQuery("Select sd.ItemID," + field + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty," +
                    "sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD +
                    ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                    "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0)," +
                    "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId " +
                    "where MID=?", new String[]{String.valueOf(ID)});

            // A taxSeprate of 1 reads the ledger lines from the second table. Every sales-type
            // builder makes the same switch.
            String taxTable = "SalesLedgerDetails";

            if (permissions.taxSeprate == 1) {
                taxTable = "SalesLedgerDetails2";
            }
            // Only ledger lines named exactly Discount with a non-zero amount are read. Any gap
            // between the voucher amount and the item sum plus these lines is shown as the
            // round-off line.
            cursor_SalesDetails2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + taxTable + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});

            // This is the sum over all item rows, including tax, cess and excise. It is printed as
            // Sub Total and is also the starting figure for the round-off calculation.
            cursor_SalesTotals = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (cursor_SalesMaster != null) {
                if (cursor_SalesMaster.getCount() > 0) {
                    result.delete(0, result.length());
                    //Header
                    int headerDup1 = 0;
                    crCompany.moveToPosition(0);
                    cursor_SalesMaster.moveToPosition(0);
                    cursor_SalesMaster.getString(13).trim();

                    // A blank CompanyName2 prints no company line at all. The label from
                    // getEstPrintLabel follows in every case.
                    if (dbUtils.getCompanyName2().length() > 0) {
                        result.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                    }
                    result.append(StringUtils.center(dbUtils.getEstPrintLabel(), 48) + "\n");
                    result.append(seperator);
                    // headerDup1 records whether the number or the date printed, so the rule under
                    // them is drawn only when at least one of them did.
                    if (dbUtils.isEstBillNo()) {
                        result.append("NO." + cursor_SalesMaster.getString(0) + "\n");
                        headerDup1 = 1;
                    }
                    if (dbUtils.isEstBillDate()) {
                        // The date fills the left 24 columns and the time the right 24, so "DATE
                        // dd-mm-yyyy" and "TIME hh:mm" sit at the two edges of the 48-column line.
                        result.append(String.format("%-24s", new Object[]{"DATE " + cursor_SalesMaster.getString(1)}));
                        result.append(String.format(new StringBuilder().append("%").append(24).append("s").toString(), new Object[]{"TIME " + cursor_SalesMaster.getString(2)}) + "\n");
                        headerDup1 = 1;
                    }
                    if (headerDup1 == 1) {
                        result.append(seperator);
                    }
                    if (dbUtils.isEstPrintWithCustDetails()) {
                        // The label "Customer : " is 11 characters, so the 10-wide pad adds
                        // nothing. Continuation lines use 10 spaces and start one column to the
                        // left of the name.
                        result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{"Customer : "}));
                        // For the party named Cash, a non-blank EnteredName is printed in place of
                        // the party name. Every other party prints as stored.
                        result.append(new StringBuilder()
                                .append(cursor_SalesMaster.getString(5).trim().equals("Cash") && cursor_SalesMaster.getString(14).trim().length() > 0 ? cursor_SalesMaster.getString(14).trim() : cursor_SalesMaster.getString(5)).append("\n").toString());
                        if (cursor_SalesMaster.getString(6).trim().length() > 0) {
                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{""}));
                            result.append(cursor_SalesMaster.getString(6) + "\n");
                        }
                        if (cursor_SalesMaster.getString(7).trim().length() > 0) {
                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{""}));
                            result.append(cursor_SalesMaster.getString(7) + "\n");
                        }
                        if (cursor_SalesMaster.getString(8).trim().length() > 0) {
                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{""}));

                            result.append(cursor_SalesMaster.getString(8) + "\n");
                        }
                        // The customer's tax number uses the same GSTIN or TRN label rule as the
                        // company header.
                        if (cursor_SalesMaster.getString(11).trim().length() > 0) {
                            String taxType = permissions.gstTax == 1 ? "GSTIN " : "TRN ";

                            result.append(String.format(new StringBuilder().append("%-").append(10).append("s").toString(), new Object[]{taxType}));
                            result.append(cursor_SalesMaster.getString(11) + "\n");
                        }

                        result.append(seperator);
                    }

                    // The header takes two lines: serial and name in 5 + 43, then quantity, unit,
                    // rate, discount and amount.
                    result.append(String.format(new StringBuilder().append("%-").append(5).append("s").toString(), new Object[]{"Sln"}));
                    result.append(String.format(new StringBuilder().append("%-").append(43).append("s").toString(), new Object[]{"ItemName"}) + "\n");
                    // When X-field printing is on, an extra header line names the XQty and XCount
                    // columns that can follow each item.
                    if (BaseActivity.dbUtils.isXFieldInPrint()) {

                        result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{BaseActivity.dbUtils.getXField1Label()}));
                        result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{"Count"}) + "\n");

                    }
                    // The column widths 7, 6, 13, 5 and 17 add up to 48, and every item row uses
                    // the same widths.
                    result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{"Qty"}));
                    result.append(String.format(new StringBuilder().append("%").append(6).append("s").toString(), new Object[]{"Unit"}));
                    result.append(String.format(new StringBuilder().append("%").append(13).append("s").toString(), new Object[]{"Rate"}));
                    result.append(String.format("%5s", new Object[]{"Disc"}));
                    result.append(String.format(new StringBuilder().append("%").append(17).append("s").toString(), new Object[]{"Amount"}) + "\n");
                    result.append(seperator);

                    boolean isLPrinted = false;
                    int x = 0;
                    // The serial x counts only rows with Qty above 0. A row that has only a free
                    // quantity takes no number and is listed later under *Free Items.
                    for (int iCounter = 0; iCounter < cursor_SalesDetails.getCount(); iCounter++) {
                        cursor_SalesDetails.moveToPosition(iCounter);

                        // isLPrinted notes whether any row has a free quantity, so the second pass
                        // runs only when there is something to list.
                        if (cursor_SalesDetails.getDouble(4) > 0) {
                            isLPrinted = true;
                        }
                        if (cursor_SalesDetails.getDouble(3) > 0) {
                            x++;
                            String qty;

                            result.append(String.format(new StringBuilder().append("%").append(-5).append("s").toString(), new Object[]{"" + x}));
                            result.append(String.format(new StringBuilder().append("%").append(-43).append("s").toString(), new Object[]{cursor_SalesDetails.getString(1)}) + "\n");
                            // The local item name at position 24 prints on its own indented line
                            // when that setting is on and the name is not blank.
                            if (BaseActivity.dbUtils.isLocNameInBtPrint() && cursor_SalesDetails.getString(24).trim().length() > 0) {
                                result.append(String.format("%-5s", new Object[]{""}));
                                result.append(String.format("%-43s", new Object[]{cursor_SalesDetails.getString(24).trim()}) + "\n");
                            }
                            if (BaseActivity.dbUtils.isXFieldInPrint() && cursor_SalesDetails.getString(26).trim().length() > 0) {
                                // XQty and XCount print only when they are positive. A zero XQty
                                // adds no padding, so a lone XCount starts at the left margin.
                                if (cursor_SalesDetails.getDouble(27) > 0) {

                                    result.append(String.format("%7s", new Object[]{cursor_SalesDetails.getDouble(27)}));

                                } else {

                                    result.append("");

                                }
                                if (cursor_SalesDetails.getDouble(28) > 0) {
                                    result.append(String.format("%7s", new Object[]{cursor_SalesDetails.getDouble(28)}) + "\n");

                                } else {
                                    result.append("\n");
                                }

                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the row's
                            // unit equals the item's SecondUnit. For example, MUNOD 3, ALTUNOD 0,
                            // a unit matching SecondUnit and Qty 5 print "5" rather than "5.000".
                            qty = String.format("%." + cursor_SalesDetails.getInt(22) + "f", new Object[]{cursor_SalesDetails.getDouble(3)});
                            if (cursor_SalesDetails.getString(5).trim().equals(cursor_SalesDetails.getString(21))) {
                                qty = String.format("%." + cursor_SalesDetails.getInt(23) + "f", new Object[]{cursor_SalesDetails.getDouble(3)});
                            }
                            result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{qty}));
                            result.append(String.format(new StringBuilder().append("%").append(6).append("s").toString(), new Object[]{cursor_SalesDetails.getString(5)}));
                            // The rate column shows IncRate and the amount column shows
                            // InTotalAmt, so estimate lines include tax. The discount column shows
                            // the row's disc value through MRApplication.decimal.
                            result.append(String.format("%13s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesDetails.getDouble(18))})}));
                            result.append(String.format("%5s", new Object[]{MRApplication.decimal.format(cursor_SalesDetails.getDouble(10))}));
                            result.append(String.format("%17s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesDetails.getDouble(19))})}) + "\n");
                        }

                    }
                    if (isLPrinted) {
                        result.append("*Free Items\n");
                        // This second pass over the same cursor lists the free quantities, marked
                        // **. It prints only the quantity, and the rate, discount and amount
                        // columns are blank padding so each row stays 48 wide.
                        for (int iCounter = 0; iCounter < cursor_SalesDetails.getCount(); iCounter++) {
                            cursor_SalesDetails.moveToPosition(iCounter);
                            if (cursor_SalesDetails.getDouble(4) > 0) {
                                result.append(String.format(new StringBuilder().append("%").append(-5).append("s").toString(), new Object[]{"**"}));
                                result.append(String.format(new StringBuilder().append("%").append(-43).append("s").toString(), new Object[]{cursor_SalesDetails.getString(1)}) + "\n");
                                if (BaseActivity.dbUtils.isLocNameInBtPrint() && cursor_SalesDetails.getString(24).trim().length() > 0) {
                                    result.append(String.format("%-5s", new Object[]{""}));
                                    result.append(String.format("%-43s", new Object[]{cursor_SalesDetails.getString(24).trim()}) + "\n");
                                }
                                // Free quantities follow the same rule for choosing decimals as
                                // paid quantities.
                                String qty = String.format("%." + cursor_SalesDetails.getInt(22) + "f", new Object[]{cursor_SalesDetails.getDouble(4)});
                                if (cursor_SalesDetails.getString(5).trim().equals(cursor_SalesDetails.getString(21))) {
                                    qty = String.format("%." + cursor_SalesDetails.getInt(23) + "f", new Object[]{cursor_SalesDetails.getDouble(4)});
                                }
                                result.append(String.format(new StringBuilder().append("%").append(7).append("s").toString(), new Object[]{qty}));
                                result.append(String.format(new StringBuilder().append("%").append(6).append("s").toString(), new Object[]{""}));

                                result.append(String.format("%13s", new Object[]{""}));
                                result.append(String.format("%5s", new Object[]{""}));
                                result.append(String.format(new StringBuilder().append("%").append(17).append("s").toString(), new Object[]{""}) + "\n");
                            }
                        }
                    }


                    result.append(seperator);
                    // The item cursor is closed only after both passes have finished with it.
                    cursor_SalesDetails.close();
                    cursor_SalesTotals.moveToPosition(0);
                    // Each totals row has a 6-space indent, a 12-wide label, a colon padded to 8
                    // and a 22-wide amount, 48 in all.
                    result.append(String.format("%-6s", new Object[]{""}));
                    result.append(String.format("%-12s", new Object[]{"Sub Total"}));
                    result.append(String.format("%8s", new Object[]{":"}));

                    result.append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesTotals.getDouble(0))})}) + "\n");
                    // beforeroundoff starts at the item sum, and each Discount amount is added
                    // with its stored sign, so a negative discount lowers it.
                    double beforeroundoff = cursor_SalesTotals.getDouble(0);
                    cursor_SalesTotals.close();

                    for (int k = 0; k < cursor_SalesDetails2.getCount(); k++) {
                        cursor_SalesDetails2.moveToPosition(k);
                        result.append(String.format("%-6s", new Object[]{""}));
                        result.append(String.format("%-12s", new Object[]{cursor_SalesDetails2.getString(0).trim()}));
                        result.append(String.format("%8s", new Object[]{":"}));
                        result.append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesDetails2.getDouble(2))})}) + "\n");
                        beforeroundoff += cursor_SalesDetails2.getDouble(2);
                    }
                    // Round off is the voucher amount minus that running figure. For example,
                    // VoucherAmount 100.00, an item sum of 99.60 and a Discount of -0.50 give
                    // 99.10 and a round off of 0.90.
                    double round = cursor_SalesMaster.getDouble(3) - beforeroundoff;
                    // The test is exact, so only a difference of exactly zero leaves out the
                    // round-off line.
                    if (round != 0.0d) {
                        result.append(String.format("%-6s", new Object[]{""}));
                        result.append(String.format("%-12s", new Object[]{"Round off"}));
                        result.append(String.format("%8s", new Object[]{":"}));
                        result.append(String.format("%22s", new Object[]{String.format(new StringBuilder().append("%.").append(currencyNOD).append("f").toString(), new Object[]{Double.valueOf(round)})}) + "\n");
                    }

                    cursor_SalesDetails2.close();
                    result.append(String.format("%-6s", new Object[]{""}));
                    result.append(String.format("%-12s", new Object[]{"Total"}));
                    // Total is VoucherAmount from the master row, not a sum worked out here, so it
                    // matches the saved voucher.
                    result.append(String.format("%30s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{Double.valueOf(cursor_SalesMaster.getDouble(3))})}) + "\n");
                }
                cursor_SalesMaster.close();
            }


            forcheck.append(result);
            result.delete(0, result.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Goods receive note layout: full company header, number, date and time, the party, the item
     * count, a two-line entry for each item, and then the optional narration and print time. It
     * does not change the print count.
     */
    private boolean creatGRNGRVData() {
        StringBuilder formBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // An empty MailingName falls back to Party in SQL, so position 3 always holds a name
            // to print after "Customer : ".
            Cursor crInvoice = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName=''" +
                    " THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // The item positions printed are 1 name, 2 Qty and 4 Unit.
            Cursor crItem = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crInvoice != null) {
                if (crInvoice.getCount() > 0) {
                    formBuilder.delete(0, formBuilder.length());
                    crCompany.moveToPosition(0);
                    crInvoice.moveToPosition(0);



                    formBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        formBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }
                    String arr = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        arr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(18).trim();
                        } else {
                            arr = crCompany.getString(18).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }

                    arr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        arr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(9).trim();
                        } else {
                            arr = crCompany.getString(9).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        formBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            formBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    formBuilder.append("\n");

                    formBuilder.append(StringUtils.center("GRN/GRV", 48) + "\n");

                    formBuilder.append(seperator);
                    formBuilder.append("NO." + crInvoice.getString(0) + "\n");
                    formBuilder.append(String.format("%-24s", "DATE " + crInvoice.getString(1)));
                    formBuilder.append(String.format("%24s", "TIME " + crInvoice.getString(2)) + "\n");
                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-10s", "Customer : "));
                    formBuilder.append(crInvoice.getString(3) + "\n");

                    formBuilder.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows for this note, whatever their
                    // quantities.
                    formBuilder.append(crItem.getCount() + "\n");

                    formBuilder.append(String.format("%-4s", "Sln"));
                    formBuilder.append(String.format("%-30s", "ItemName"));
                    formBuilder.append(String.format("%7s", "Qty"));
                    formBuilder.append(String.format("%7s", "Unit") + "\n");

                    formBuilder.append(seperator);

                    // Each item takes two lines. The first has the serial in 4 and the name in 44.
                    // The second has 34 spaces, a 7-wide quantity and a 7-wide unit. Both lines
                    // are 48 wide.
                    for (int i = 0; i < crItem.getCount(); i++) {

                        crItem.moveToPosition(i);

                        formBuilder.append(String.format("%-4s", (i + 1) + ""));
                        formBuilder.append(String.format("%-44s", crItem.getString(1)) + "\n");
                        formBuilder.append(String.format("%34s", ""));
                        // The quantity is formatted through MRApplication.decimal, not with the
                        // item's own decimal setting.
                        formBuilder.append(String.format("%7s", MRApplication.decimal.format(crItem.getDouble(2))));
                        formBuilder.append(String.format("%7s", crItem.getString(4).trim()) + "\n");
                    }

                    formBuilder.append(seperator);

                    crItem.close();

                    // Narration prints only when the setting is on and the text is not blank. No
                    // newline follows it, so the next block starts with its own "\n".
                    if (dbUtils.isNarrationInPrint() == true) {
                        if (crInvoice.getString(4).trim().length() > 0) {
                            formBuilder.append("\n");
                            formBuilder.append("Narration : " + crInvoice.getString(4).trim());
                        }
                    }


                    if (dbUtils.isPrintDateInBtPrinter() == true) {
                        formBuilder.append("\n");
                        // The print time uses the device clock, formatted with
                        // MRApplication.dateFormat.
                        formBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }



                }
                crInvoice.close();
            }

            forcheck.append(formBuilder);
            formBuilder.delete(0, formBuilder.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints one ledger statement voucher taken from the intent extras. Like the other builders
     * it clears forcheck first. With no DATA extra nothing is added, and the method still returns
     * true.
     */
    private boolean creatLSDetailsData() {
        StringBuilder formBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crItem = null, crLedger = null;

            // SERVERID links this statement to its item and ledger rows through ServerMID. Without
            // the extra it defaults to 0, and both queries then look for ServerMID 0.
            int pid = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData rowItem = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            // LNAME must be present whenever DATA is, because trim() is called on it.
            String LName = getIntent().getStringExtra("LNAME");


            crItem = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(pid)});
            crLedger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(pid)});

            if (rowItem != null) {

                formBuilder.delete(0, formBuilder.length());
                crCompany.moveToPosition(0);



                formBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    formBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                }
                String arr = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    arr = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (arr.trim().length() > 0) {
                        arr = arr + "," + crCompany.getString(18).trim();
                    } else {
                        arr = crCompany.getString(18).trim();
                    }
                }
                if (arr.trim().length() > 0) {
                    formBuilder.append(StringUtils.center(arr, 48) + "\n");
                }

                arr = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    arr = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (arr.trim().length() > 0) {
                        arr = arr + "," + crCompany.getString(9).trim();
                    } else {
                        arr = crCompany.getString(9).trim();
                    }
                }
                if (arr.trim().length() > 0) {
                    formBuilder.append(StringUtils.center(arr, 48) + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    formBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    formBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        formBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                }

                formBuilder.append("\n");
                // The heading carries the voucher's main type in brackets, for example LEDGER
                // STATEMENT(Sales).
                formBuilder.append("LEDGER STATEMENT(" + rowItem.VchTypeMain + ")\n");
                formBuilder.append(seperator);
                formBuilder.append(String.format("%-42s", "VCH.NO : " + rowItem.VchNo) + "\n");
                formBuilder.append(String.format("%-42s", "DATE : " + rowItem.VchDate) + "\n");

                // The customer line appears only when LNAME is not blank after trimming.
                if (LName.trim().length() > 0) {
                    formBuilder.append(String.format("%-42s", "Customer : " + LName) + "\n");
                }


                formBuilder.append(seperator);

                // Receipt, Payment and Journal vouchers print as ledger postings with Dr and Cr
                // columns. Any other type prints as an item list followed by totals. The same
                // three-way test picks the body further on, and the two must stay in step.
                if (rowItem.VchTypeMain.equals("Receipt") || rowItem.VchTypeMain.equals("Payment") || rowItem.VchTypeMain.equals("Journal")) {
                    formBuilder.append(String.format("%-20s", "Ledger"));
                    formBuilder.append(String.format("%14s", "Dr"));
                    formBuilder.append(String.format("%14s", "Cr") + "\n");
                } else {
                    formBuilder.append(String.format("%-48s", "ItemName") + "\n");
                    formBuilder.append(String.format("%-12s", "Qty"));
                    formBuilder.append(String.format("%14s", "RATE"));
                    formBuilder.append(String.format("%8s", "DISC%"));
                    formBuilder.append(String.format("%14s", "TOTAL") + "\n");
                }

                formBuilder.append(seperator);

                double subTotal = 0;

                if (rowItem.VchTypeMain.equals("Receipt") || rowItem.VchTypeMain.equals("Payment") || rowItem.VchTypeMain.equals("Journal")) {
                    for (int j = 0; j < crLedger.getCount(); j++) {

                        crLedger.moveToPosition(j);

                        // A ledger row has a 20-wide name, Dr from DrAmount at position 2, then Cr
                        // from CrAmount at position 1, which makes 20 + 14 + 14 = 48.
                        formBuilder.append(String.format("%-20s", crLedger.getString(0).trim()));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1))) + "\n");

                    }

                    crLedger.close();

                    formBuilder.append(seperator);
                } else {
                    for (int j = 0; j < crItem.getCount(); j++) {

                        crItem.moveToPosition(j);

                        formBuilder.append(String.format("%-48s", crItem.getString(1)) + "\n");
                        // The quantity is the raw double followed directly by the unit, so 2.0 and
                        // "KG" give "2.0KG". The rate gets RateUnit appended in the same way, for
                        // example "12.50KG". The discount percent is the raw double, for example
                        // "5.0".
                        formBuilder.append(String.format("%-12s", crItem.getDouble(2) + crItem.getString(3)));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItem.getDouble(4)) + crItem.getString(5)));
                        formBuilder.append(String.format("%8s", crItem.getDouble(6)));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItem.getDouble(7))) + "\n");

                        // subTotal adds up each item's Amount and is printed as Sub Total. It is
                        // not checked against the statement total.
                        subTotal = subTotal + (crItem.getDouble(7));

                    }

                    crItem.close();

                    formBuilder.append(seperator);


                    formBuilder.append(String.format("%-20s", "Sub Total"));
                    formBuilder.append(String.format("%10s", ":"));
                    formBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", subTotal)) + "\n");

                    for (int j = 0; j < crLedger.getCount(); j++) {

                        crLedger.moveToPosition(j);

                        formBuilder.append(String.format("%-20s", crLedger.getString(0)));
                        formBuilder.append(String.format("%10s", ":"));
                        // Each ledger line prints its credit amount, or the debit amount when the
                        // credit is exactly 0. For example, Cr 0 and Dr 12.5 print 12.50, and Cr 3
                        // with any Dr prints 3.00.
                        formBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(1) == 0) ? crLedger.getDouble(2) : crLedger.getDouble(1))) + "\n");

                    }

                    formBuilder.append(String.format("%-20s", "Total"));
                    formBuilder.append(String.format("%10s", ":"));
                    // Total uses the statement row's CrAmount, or its DrAmount when CrAmount is 0,
                    // following the same rule as the ledger lines.
                    formBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", (rowItem.CrAmount == 0) ? rowItem.DrAmount : rowItem.CrAmount)) + "\n");

                    crLedger.close();
                }

                // Narration must not be null, because trim() is called on it before the length
                // test.
                if (rowItem.Narration.trim().length() > 0) {
                    formBuilder.append("\n");
                    formBuilder.append("Narration : " + rowItem.Narration.trim() + "\n");
                }
            }
            forcheck.append(formBuilder);
            formBuilder.delete(0, formBuilder.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Ledger statement report: company header, date range and ledger name, one two-line entry for
     * each statement line, then opening, current and closing figures in Dr and Cr columns. All
     * balances come ready-made from the intent.
     */
    private boolean creatLSReportData() {
        StringBuilder formBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crLedger = null, crLedStat = null;

            // FILTER is wrapped in % for the LIKE tests on VchNo and VchType. An empty filter
            // therefore matches every non-null value.
            String FILTR = getIntent().getStringExtra("FILTER");
            String LEDGERNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            // Opening and closing balances and the debit and credit totals are taken from the
            // intent as they are. Only the voucher lines are queried.
            double OPENINGBALANCE = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CLOSINGBALANCE = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double TOTALCREDIT = getIntent().getDoubleExtra("CRTOTAL", 0);
            double TOTALDEBIT = getIntent().getDoubleExtra("DRTOTAL", 0);

            // This select only returns its three bound values as one row. crLedger always has
            // exactly one row, and its only role is to let the header block run. It reads no
            // table.
            crLedger = db.rawQuery("Select ?,?,?", new String[]{LEDGERNAME, FROMDATE, TODATE});
            // Statement lines are chosen by date range, company and FILTER, and ordered by
            // VchDate. date() on VchDate compares only the date part, so entries with a time on
            // the last day are still included.
            crLedStat = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,"
                    + "PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FROMDATE, TODATE,dbUtils.getCompanyId(), "%" + FILTR + "%", "%" + FILTR + "%"});
            if (crLedger != null) {
                if (crLedger.getCount() > 0) {
                    formBuilder.delete(0, formBuilder.length());
                    crCompany.moveToPosition(0);
                    crLedger.moveToPosition(0);

                    formBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        formBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }
                    String arr = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        arr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(18).trim();
                        } else {
                            arr = crCompany.getString(18).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }

                    arr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        arr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (arr.trim().length() > 0) {
                            arr = arr + "," + crCompany.getString(9).trim();
                        } else {
                            arr = crCompany.getString(9).trim();
                        }
                    }
                    if (arr.trim().length() > 0) {
                        formBuilder.append(StringUtils.center(arr, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        formBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        formBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            formBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    formBuilder.append("\n");
                    formBuilder.append(StringUtils.center("LEDGER STATEMENT", 48) + "\n");
                    formBuilder.append(seperator);
                    // The date line prints FROMDATE and TODATE exactly as they came in the intent.
                    formBuilder.append(String.format("%-48s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");

                    if (LEDGERNAME.trim().length() > 0) {
                        formBuilder.append(String.format("%-48s", "LNAME : " + LEDGERNAME) + "\n");
                    }

                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-4s", "Sln"));
                    formBuilder.append(String.format("%-12s", "Vch.Date"));
                    formBuilder.append(String.format("%-12s", "Vch.Type"));
                    formBuilder.append(String.format("%-20s", "Vch.No") + "\n");

                    // Each entry takes two lines. The first has serial, date, type and number in 4
                    // + 12 + 12 + 20 = 48. The second has a 4-space indent, Dr and Cr in 14 each
                    // and the running balance in 16.
                    formBuilder.append(String.format("%-4s", ""));
                    formBuilder.append(String.format("%14s", "Dr"));
                    formBuilder.append(String.format("%14s", "Cr"));
                    formBuilder.append(String.format("%16s", "CL.Bal") + "\n");

                    formBuilder.append(seperator);

                    for (int i = 0; i < crLedStat.getCount(); i++) {

                        crLedStat.moveToPosition(i);

                        formBuilder.append(String.format("%-4s", (i + 1) + ""));
                        // Only the text before the first space of VchDate is kept, which drops any
                        // time part.
                        formBuilder.append(String.format("%-12s", crLedStat.getString(4).split(" ")[0]));
                        formBuilder.append(String.format("%-12s", crLedStat.getString(5)));
                        formBuilder.append(String.format("%-20s", crLedStat.getString(6)) + "\n");

                        formBuilder.append(String.format("%-4s", ""));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedStat.getDouble(7))));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedStat.getDouble(8))));
                        // CL.Bal prints RunningBalance at position 13 exactly as stored, sign
                        // included.
                        formBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crLedStat.getDouble(13))) + "\n");

                    }

                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-20s", "Total"));
                    formBuilder.append(String.format("%14s", "Dr"));
                    formBuilder.append(String.format("%14s", "Cr") + "\n");

                    formBuilder.append(seperator);

                    formBuilder.append(String.format("%-20s", "Opening Balance"));

                    // A negative opening balance goes in the Dr column with its sign kept, and
                    // zero or positive goes in Cr. For example, -250 prints "-250.00" under Dr.
                    if (OPENINGBALANCE < 0) {
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", OPENINGBALANCE)));
                        formBuilder.append(String.format("%14s", "") + "\n");
                    } else {
                        formBuilder.append(String.format("%14s", ""));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", OPENINGBALANCE)) + "\n");
                    }

                    // The current totals print debit first and then credit, matching the column
                    // headings above them.
                    formBuilder.append(String.format("%-20s", "Current Total"));
                    formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", TOTALDEBIT)));
                    formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", TOTALCREDIT)) + "\n");


                    formBuilder.append(String.format("%-20s", "Closing Balance"));

                    // A negative closing balance goes in the Dr column with its sign kept. Zero
                    // or positive is printed in the Cr column.
                    if (CLOSINGBALANCE < 0) {
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", CLOSINGBALANCE)));
                        formBuilder.append(String.format("%14s", "") + "\n");
                    } else {
                        formBuilder.append(String.format("%14s", ""));
                        formBuilder.append(String.format("%14s", String.format("%." + currencyNOD + "f", CLOSINGBALANCE)) + "\n");
                    }


                }
                crLedger.close();
            }
            crLedStat.close();
            forcheck.append(formBuilder);
            formBuilder.delete(0, formBuilder.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Order report for FROMDATE to TODATE and the current app user: company header, the filters
     * used, a count and amount total, and then two lines for each order, newest first.
     */
    private boolean creatOrderReportData() {
        StringBuilder forPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            String mode, party;
            String status;
            String filter = getIntent().getStringExtra("FILTER");
            int request = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            // An XREQUEST of 1 narrows the report to one party: by PartyID when LID is positive,
            // otherwise by name. Any other value keeps all parties. The like '%%' tests match any
            // non-null VoucherNo or Party.
            if (request == 1) {
                if (lid > 0) {
                    party = " AND PartyID=" + lid + " ";

                } else {
                    // quotes are doubled so the name stays inside the SQL literal
                    party = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                party = " AND (VoucherNo like '%%' OR Party like '%%') ";
            }
            String godown = " ";
            // A GSW of 1 limits rows to the session godown, compared without regard to case.
            // Otherwise a single space is spliced into the SQL in its place.
            if (permissions.GSW == 1) {
                godown = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }

            switch (filter) {
                case "CASH":
                    mode = "CASH";
                    status = "";
                    break;
                case "CREDIT":
                    mode = "CREDIT";
                    status = "";
                    break;
                default:
                    mode = "";
                    status = "";
                    break;
            }
            // This local cursor named crCompany holds the order rows and hides the field of the
            // same name, so the header is read through this.crCompany. Column 7 is the literal '',
            // so the Mode cells print blank.
            Cursor crCompany = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + party + godown + " ORDER BY _id desc", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // SUM(1) counts the matching orders, and both sums use the same filters as the row
            // query.
            Cursor cramt = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + party + godown + " ORDER BY _id desc", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            Cursor details = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + party + godown + " ORDER BY _id desc) GROUP BY Unit", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (crCompany != null) {
                if (crCompany.getCount() > 0) {
                    forPrint.delete(0, forPrint.length());
                    this.crCompany.moveToPosition(0);
                        forPrint.append(StringUtils.center(this.crCompany.getString(3), 48) + "\n");
                        if (this.crCompany.getString(4).trim().length() > 0)
                            forPrint.append(StringUtils.center(this.crCompany.getString(4), 48) + "\n");
                        if (this.crCompany.getString(5).trim().length() > 0)
                            forPrint.append(StringUtils.center(this.crCompany.getString(5), 48) + "\n");
                        if (this.crCompany.getString(6).trim().length() > 0)
                            forPrint.append(StringUtils.center(this.crCompany.getString(6), 48) + "\n");
                        if (this.crCompany.getString(7).trim().length() > 0)
                            forPrint.append(StringUtils.center("PIN " + this.crCompany.getString(7), 48) + "\n");
                        String e = "";
                        if (this.crCompany.getString(16).trim().length() > 0)
                            e = this.crCompany.getString(16).trim();
                        if (this.crCompany.getString(18).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + this.crCompany.getString(18).trim();
                            else
                                e = this.crCompany.getString(18).trim();
                        }
                        if (e.trim().length() > 0)
                            forPrint.append(StringUtils.center(e, 48) + "\n");
                        e = "";
                        if (this.crCompany.getString(8).trim().length() > 0) {
                            e = this.crCompany.getString(8).trim();
                        }
                        if (this.crCompany.getString(9).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + this.crCompany.getString(9).trim();
                            else e = this.crCompany.getString(9).trim();
                        }
                        if (e.trim().length() > 0) {
                            forPrint.append(StringUtils.center(e, 48) + "\n");
                        }
                        if (this.crCompany.getString(10).trim().length() > 0) {
                            forPrint.append(StringUtils.center(this.crCompany.getString(10).trim(), 48) + "\n");
                        }
                        if (this.crCompany.getString(12).trim().length() > 0) {
                            forPrint.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12).trim(), 48)) + "\n");
                        }
                        if (this.permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                            forPrint.append(StringUtils.center("EXCISE NO: " + this.crCompany.getString(39).trim(), 48) + "\n");
                        }
                        forPrint.append("\n");
                        forPrint.append(StringUtils.center("ORDER REPORT", 48) + "\n");
                        forPrint.append(seperator);
                        forPrint.append("Godown : " + dbUtils.getGodown() + "\n");
                        forPrint.append("MODE : " + filter + "\n");
                        forPrint.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                        // LNAME must be present, because trim() is called on it.
                        if (lname.trim().length() > 0) {
                            forPrint.append(String.format("%-42s", "LNAME : " + lname) + "\n");
                        }

                        // The summary heading and totals line use 6 + 15 + 10 + 17 = 48 columns.
                        forPrint.append(String.format("%-6s", ""));
                        forPrint.append(String.format("%-15s", "Particulars"));
                        forPrint.append(String.format("%10s", "Count"));
                        forPrint.append(String.format("%17s", "Amount") + "\n");

                    // The totals line shows the count from SUM(1), read as text, and the summed
                    // amount formatted with currencyNOD.
                    cramt.moveToPosition(0);
                    forPrint.append(String.format("%-6s", ""));
                    forPrint.append(String.format("%-15s", "Total"));
                    forPrint.append(String.format("%10s", cramt.getString(1)));
                    forPrint.append(String.format("%17s", String.format("%." + currencyNOD + "f", cramt.getDouble(0))) + "\n");
                    cramt.moveToPosition(1);
                    forPrint.append(seperator);

                    // With a party filter only the Mode column is shown. Otherwise the party name
                    // takes 40 columns and the mode 8.
                    if (request == 1) {
                        forPrint.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        forPrint.append(String.format("%-40s", "Party"));
                        forPrint.append(String.format("%8s", "Mode") + "\n");
                    }

                    forPrint.append(String.format("%-12s", "DATE"));
                    forPrint.append(String.format("%-21s", "VchNo"));
                    forPrint.append(String.format("%15s", "Amount") + "\n");
                    forPrint.append(seperator);

                    for (int i = 0; i < crCompany.getCount(); i++) {
                        crCompany.moveToPosition(i);
                        if (request == 1) {
                            forPrint.append(String.format("%-42s", crCompany.getString(7).trim()) + "\n");
                        } else {
                            forPrint.append(String.format("%-40s", crCompany.getString(4).trim()));
                            forPrint.append(String.format("%8s", crCompany.getString(7).trim()) + "\n");
                        }
                        // The second line of each order has the date in 12, the voucher number in
                        // 21 and the amount in 15.
                        forPrint.append(String.format("%-12s", crCompany.getString(2).trim()));
                        forPrint.append(String.format("%-21s", crCompany.getString(3).trim()));
                        forPrint.append(String.format("%15s", String.format("%." + currencyNOD + "f", crCompany.getDouble(5))) + "\n");

                    }


                    forPrint.append(seperator);
                }
                // This closes the local order cursor, not the header cursor that the field holds.
                crCompany.close();
            }
            forcheck.append(forPrint);
            forPrint.delete(0, forPrint.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Single petty expense voucher: header, number, date and time, one line for each detail with
     * fuel quantity, meter reading and amount, then the voucher total and optional print time. It
     * does not change the print count.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder forPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // The master positions are 0 number, 1 date, 2 time and 3 ExpenseAmount. The details
            // are matched on VchID.
            Cursor rma = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor rmad = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});
            if (rma != null) {
                if (rma.getCount() > 0) {
                    forPrint.delete(0, forPrint.length());
                    crCompany.moveToPosition(0);
                    rma.moveToPosition(0);


                    // Estimates print only CompanyName2, when it is set. All other vouchers print
                    // the full company header, with the same joined lines and labels as the other
                    // builders.
                    if (!isEstimate) {
                        forPrint.append((StringUtils.center(crCompany.getString(3), 48)) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(4), 48)) + "\n");

                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(5), 48)) + "\n");

                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(6), 48)) + "\n");

                        }
                        if (crCompany.getString(7).trim().length() > 0)
                            forPrint.append((StringUtils.center("PIN " + crCompany.getString(7), 48)) + "\n");

                        String e = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            e = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + crCompany.getString(18).trim();
                            else e = crCompany.getString(18).trim();
                        }
                        if (e.trim().length() > 0)
                            forPrint.append((StringUtils.center(e, 48)) + "\n");

                        e = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            e = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (e.trim().length() > 0)
                                e = e + "," + crCompany.getString(9).trim();
                            else e = crCompany.getString(9).trim();
                        }
                        if (e.trim().length() > 0) {
                            forPrint.append((StringUtils.center(e, 48)) + "\n");

                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            forPrint.append((StringUtils.center(crCompany.getString(10).trim(), 48)) + "\n");

                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            forPrint.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48)) + "\n");

                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            forPrint.append((StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48)) + "\n");

                        }
                        forPrint.append("\n");
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            forPrint.append((StringUtils.center(dbUtils.getCompanyName2(), 48)) + "\n");

                        }
                    }
                    forPrint.append((StringUtils.center("PETTY EXPENSE", 48)) + "\n");
                    forPrint.append(seperator);
                    forPrint.append("NO." + rma.getString(0) + "\n");
                    forPrint.append(String.format("%-24s", "DATE " + rma.getString(1)));
                    forPrint.append(String.format("%24s", "TIME " + rma.getString(2)) + "\n");
                    forPrint.append(seperator);
                    // The columns are 24 + 8 + 8 + 8 = 40 wide, so these lines stop short of the
                    // 48-column rules around them.
                    forPrint.append(String.format("%-24s", "Particulars"));
                    forPrint.append(String.format("%8s", "F.Qty"));
                    forPrint.append(String.format("%8s", "Mtr.Read"));
                    forPrint.append(String.format("%8s", "Amount") + "\n");

                    forPrint.append(seperator);
                    if (rmad != null) {
                        for (int i1 = 0; i1 < rmad.getCount(); i1++) {
                            rmad.moveToPosition(i1);
                            forPrint.append(String.format("%-24s", rmad.getString(0)));
                            // FuelQty at position 3 and MeterReading at position 2 print as raw
                            // doubles, so 12.5 prints as "12.5". The amount uses currencyNOD.
                            forPrint.append(String.format("%8s", rmad.getDouble(3)));
                            forPrint.append(String.format("%8s", rmad.getDouble(2)));
                            forPrint.append(String.format("%8s", String.format("%." + currencyNOD + "f", rmad.getDouble(1))) + "\n");
                        }
                        rmad.close();
                        forPrint.append(seperator);
                    }
                    // The total is ExpenseAmount from the master row, not a sum of the detail
                    // lines printed above.
                    forPrint.append((String.format("%-12s", "Amount")));
                    forPrint.append(String.format("%36s", String.format("%." + currencyNOD + "f", rma.getDouble(3))) + "\n");
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        forPrint.append("\n");
                        forPrint.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                rma.close();
            }
            // forcheck was cleared at the start, so it holds only this voucher.
            forcheck.append(forPrint);
            forPrint.delete(0, forPrint.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Petty expense report for the date range and app user. Each voucher is followed by its detail
     * lines, taken from a JSON array built in SQL, and the report ends with a count and the total
     * amount.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder forPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int request = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");

            String godown = " ";
            if (permissions.GSW == 1) {
                godown = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            // The subquery turns each voucher's details into JSON array text in column 6. Each row
            // becomes an object with Particulars, Amount, MeterReading and FuelQty. Backslashes
            // are doubled and double quotes escaped with a backslash in Particulars, so the string
            // stays valid JSON. The numbers are inserted as their SQL text. A voucher with no
            // details gets NULL from the LEFT JOIN.
            Cursor rma = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details" +
                            " FROM PettyExpenseMaster pm" +
                            " LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details" +
                            " FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
                            "FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + godown + " ORDER BY _id desc",
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // The totals row gives the summed ExpenseAmount and, through SUM(1), the number of
            // vouchers, which is read with getInt.
            Cursor cramt = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + godown,
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (rma != null) {
                if (rma.getCount() > 0) {
                    forPrint.delete(0, forPrint.length());
                    crCompany.moveToPosition(0);
                    forPrint.append((StringUtils.center(crCompany.getString(3), 48)) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        forPrint.append((StringUtils.center(crCompany.getString(4), 48)) + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        forPrint.append((StringUtils.center(crCompany.getString(5), 48)) + "\n");

                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        forPrint.append((StringUtils.center(crCompany.getString(6), 48)) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0)
                        forPrint.append((StringUtils.center("PIN " + crCompany.getString(7), 48)) + "\n");
                    String e = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        e = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (e.trim().length() > 0)
                            e = e + "," + crCompany.getString(18).trim();
                        else e = crCompany.getString(18).trim();
                    }
                    if (e.trim().length() > 0)
                        forPrint.append((StringUtils.center(e, 48)) + "\n");
                    e = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        e = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (e.trim().length() > 0)
                            e = e + "," + crCompany.getString(9).trim();
                        else e = crCompany.getString(9).trim();
                    }
                    if (e.trim().length() > 0)
                        forPrint.append((StringUtils.center(e, 48)) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        forPrint.append((StringUtils.center(crCompany.getString(10).trim(), 48)) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        forPrint.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48)) + "\n");

                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        forPrint.append((StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48)) + "\n");

                    }
                    forPrint.append("\n");
                    forPrint.append((StringUtils.center("PETTY EXPENSE REPORT", 48)) + "\n");
                    forPrint.append(seperator);
                    forPrint.append("Godown : " + dbUtils.getGodown() + "\n");
                    // FILTER is printed as MODE, but no part of the queries depends on it.
                    forPrint.append("MODE : " + filter + "\n");
                    forPrint.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    forPrint.append(seperator);
                    forPrint.append(String.format("%-16s", "DATE"));
                    forPrint.append(String.format("%-16s", "VchNo"));
                    forPrint.append(String.format("%16s", "Amount") + "\n");
                    forPrint.append(seperator);
                    for (int i = 0; i < rma.getCount(); i++) {
                        rma.moveToPosition(i);
                        // column 6 holds the voucher's detail lines as a JSON array
                        java.lang.reflect.Type type = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType();
                        // Gson returns null for a NULL column, and the loop guard then treats the
                        // voucher as having no detail lines.
                        List<PettyExpenseData.PettyExpenseDetails> pettyExpenseDetails = new Gson().fromJson(rma.getString(6), type);
                        // The voucher line has the date in 16 and the number in 16. Each detail
                        // follows, indented 16, with particulars in 16 and amount in 16.
                        forPrint.append(String.format("%-16s", rma.getString(2).trim()));
                        forPrint.append(String.format("%-16s", rma.getString(3).trim()) + "\n");
                        for (int j = 0; pettyExpenseDetails != null && j < pettyExpenseDetails.size(); j++) {
                            forPrint.append(String.format("%-16s", ""));
                            forPrint.append(String.format("%-16s", pettyExpenseDetails.get(j).Particulars.trim()));
                            forPrint.append(String.format("%16s", String.format("%." + currencyNOD + "f", pettyExpenseDetails.get(j).Amount)) + "\n");
                        }
                        // A 10-character '=' rule, right-aligned to 48 columns, comes before the
                        // voucher's ExpenseAmount under the amount column.
                        forPrint.append(String.format("%48s", Utils.getSeperatorline("=", 10)));
                        forPrint.append(String.format("%-32s", ""));
                        forPrint.append(String.format("%16s", String.format("%." + currencyNOD + "f", rma.getDouble(4))) + "\n");
                        forPrint.append(seperator);
                    }
                    // The totals cursor has one row. Its count and amount print as plain labelled
                    // text, not in columns.
                    if (cramt != null) {
                        for (int i = 0; i < cramt.getCount(); i++) {
                            cramt.moveToPosition(i);
                            forPrint.append("Total Expense =" + cramt.getInt(1) + "\n");
                            forPrint.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", cramt.getDouble(0)) + "\n");
                        }
                        cramt.close();
                        forPrint.append(seperator);
                    }

                }
                rma.close();
            }
            // As with the single voucher, forcheck was cleared at the start.
            forcheck.append(forPrint);
            forPrint.delete(0, forPrint.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Physical stock voucher: company header, number, date and time, the godown, the item count
     * and a two-line entry for each item, then the optional narration and print time.
     */
    private boolean creatPhysicalStockData() {

        StringBuilder stringBuilder = new StringBuilder();

        forcheck.delete(0, forcheck.length());

        try {
            // The master positions are 0 number, 1 date, 2 time, 3 fromGodown and 4 Narration.
            Cursor crMainData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            if (crMainData != null) {
                if (crMainData.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());

                    crCompany.moveToPosition(0);
                    crMainData.moveToPosition(0);
                    stringBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String csz = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        csz = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(18).trim();
                        else
                            csz = crCompany.getString(18).trim();
                    }

                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");

                    csz = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        csz = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(9).trim();
                        else
                            csz = crCompany.getString(9).trim();
                    }
                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(permissions.gstTax == 1 ? ("GSTIN " + crCompany.getString(12).trim()) : ("TRN " + crCompany.getString(12).trim()), 48) + "\n");
                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            stringBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");


                    stringBuilder.append("\n");
                    stringBuilder.append(StringUtils.center("PHYSICAL STOCK", 48) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append("NO." + crMainData.getString(0) + "\n");
                    stringBuilder.append(String.format("%-24s", "DATE " + crMainData.getString(1)));
                    stringBuilder.append(String.format("%24s", "TIME " + crMainData.getString(2)) + "\n");
                    stringBuilder.append(seperator);

                    // Position 3, fromGodown, prints after the godown label.
                    stringBuilder.append(String.format("%-10s", "Godwon : "));
                    stringBuilder.append(crMainData.getString(3) + "\n");

                    stringBuilder.append(String.format("%-15s", "No Of Items : "));
                    stringBuilder.append(crDetails.getCount() + "\n");

                    stringBuilder.append(String.format("%-4s", "Sln"));
                    stringBuilder.append(String.format("%-30s", "ItemName"));
                    stringBuilder.append(String.format("%7s", "Qty"));
                    stringBuilder.append(String.format("%7s", "Unit") + "\n");
                    stringBuilder.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Each item takes two lines: serial in 4 and name in 44, then 34 spaces,
                        // the quantity at position 2 through MRApplication.decimal, and the unit
                        // at position 4.
                        stringBuilder.append(String.format("%-4s", "" + (i + 1)));
                        stringBuilder.append(String.format("%-44s", crDetails.getString(1)) + "\n");
                        stringBuilder.append(String.format("%34s", ""));
                        stringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        stringBuilder.append(String.format("%7s", crDetails.getString(4).trim()) + "\n");
                    }
                    stringBuilder.append(seperator);

                    crDetails.close();

                    // Narration prints only when dbUtils.isNarrationInPrint() is true and the text is not blank.
                    if (dbUtils.isNarrationInPrint())
                        if (crMainData.getString(4).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + crMainData.getString(4).trim());
                        }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                crMainData.close();
            }

            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Like the physical-stock builder, this one clears forcheck first, so only this voucher
     * ends up in it.
     */
    private boolean creatProductionData() {
        StringBuilder stringBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // The master positions used are 3 Godown, 5 item name, 8 PRDQty, 9 PRDUnit, 10 BOM
            // name, 13 to 15 the three unit names, 16 to 18 their decimals, 19 EffectiveCost, 20
            // AdditionalCost, 21 TotalProductionCost and 22 Narration.
            Cursor crMainData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit," +
                    "MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail rows are split by BOMItemType. Rows with exactly 'Component' go to the first
            // list, and every other type goes to By_Products/Scraps.
            Cursor crDetailsComponent = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            // NOT BOMItemType='Component' evaluates to NULL when the type is NULL, so rows with a
            // NULL type appear in neither list.
            Cursor crDetailsByProduct = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails " +
                    " where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});

            if (crMainData != null) {
                if (crMainData.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());

                    crCompany.moveToPosition(0);
                    crMainData.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    stringBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String csz = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        csz = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(18).trim();
                        else
                            csz = crCompany.getString(18).trim();
                    }
                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");

                    csz = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        csz = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (csz.trim().length() > 0)
                            csz = csz + "," + crCompany.getString(9).trim();
                        else
                            csz = crCompany.getString(9).trim();
                    }
                    if (csz.trim().length() > 0) stringBuilder.append(StringUtils.center(csz, 48) + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        stringBuilder.append(StringUtils.center(permissions.gstTax == 1 ? ("GSTIN " + crCompany.getString(12).trim()) : ("TRN " + crCompany.getString(12).trim()), 48) + "\n");
                    if (permissions.EXCS == 1)
                        if (crCompany.getString(39).trim().length() > 0)
                            stringBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    stringBuilder.append("\n");
                    stringBuilder.append(StringUtils.center("PRODUCTION", 48) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append("NO." + crMainData.getString(0) + "\n");
                    stringBuilder.append(String.format("%-24s", "DATE " + crMainData.getString(1)));
                    stringBuilder.append(String.format("%24s", "TIME " + crMainData.getString(2)) + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append(String.format("%-10s", "Godown : "));
                    stringBuilder.append(crMainData.getString(3) + "\n");

                    // The 12-character label is longer than the 10-wide pad, so the pad adds
                    // nothing and the item name follows directly.
                    stringBuilder.append(String.format("%-10s", "Item Name : "));
                    stringBuilder.append(crMainData.getString(5) + "\n");

                    stringBuilder.append(String.format("%-10s", "BOM : "));
                    stringBuilder.append(crMainData.getString(10) + "\n");

                    stringBuilder.append(String.format("%-10s", "PRD QTY : "));

                    // Decimal places follow the unit the quantity was produced in
                    int units = crMainData.getString(9).trim().equals(crMainData.getString(13)) ? crMainData.getInt(16) :
                            crMainData.getString(9).trim().equals(crMainData.getString(14)) ? crMainData.getInt(17) : crMainData.getInt(18);
                    // For example, a PRDUnit equal to SecondUnit with ALTUNOD 0 prints a PRDQty of
                    // 12.0 as "12". A unit that matches neither FirstUnit nor SecondUnit uses
                    // TUNOD.
                    stringBuilder.append(String.format("%." + units + "f", crMainData.getDouble(8)) + "\n");
                    stringBuilder.append(seperator);

                    // The header widths are 10 + 7 + 9 + 9 + 13 = 48. The %Cost column is filled
                    // only for by-products.
                    stringBuilder.append(String.format("%-10s", "Item Name"));
                    stringBuilder.append(String.format("%-7s", "%Cost"));
                    stringBuilder.append(String.format("%9s", "Qty"));
                    stringBuilder.append(String.format("%9s", "Rate"));
                    stringBuilder.append(String.format("%13s", "Total") + "\n");
                    stringBuilder.append(seperator);

                    stringBuilder.append("Components" + "\n");
                    stringBuilder.append(seperator);

                    for (int i = 0; i < crDetailsComponent.getCount(); i++) {
                        crDetailsComponent.moveToPosition(i);
                        // A component entry has its name on its own 48-wide line, then 17 spaces,
                        // quantity, rate and total. The quantity decimals compare BOMItemUnit with
                        // the item's first and second units, as for the produced quantity.
                        stringBuilder.append(String.format("%-48s", crDetailsComponent.getString(0)) + "\n");
                        stringBuilder.append(String.format("%-17s", ""));
                        int unitQ = crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(6)) ? crDetailsComponent.getInt(9) :
                                crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(7)) ? crDetailsComponent.getInt(10) : crDetailsComponent.getInt(11);
                        stringBuilder.append(String.format("%9s", String.format("%." + unitQ + "f", crDetailsComponent.getDouble(1))));
                        stringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crDetailsComponent.getDouble(3))));
                        stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetailsComponent.getDouble(5))) + "\n");

                    }
                    stringBuilder.append(seperator);
                    stringBuilder.append("By_Products/Scraps" + "\n");
                    stringBuilder.append(seperator);
                    for (int i = 0; i < crDetailsByProduct.getCount(); i++) {
                        crDetailsByProduct.moveToPosition(i);
                        stringBuilder.append(String.format("%-48s", crDetailsByProduct.getString(0)) + "\n");
                        stringBuilder.append(String.format("%-10s", ""));
                        // By-products fill the %Cost column with UnitRate at position 12 through
                        // MRApplication.decimal. The 10 spaces plus 7 keep the later columns in
                        // line with the component rows.
                        stringBuilder.append(String.format("%-7s", MRApplication.decimal.format(crDetailsByProduct.getDouble(12))));
                        int unitQ = crDetailsByProduct.getString(2).trim().equals(crDetailsByProduct.getString(6)) ? crDetailsByProduct.getInt(9) :
                                crDetailsByProduct.getString(2).trim().equals(crDetailsByProduct.getString(7)) ? crDetailsByProduct.getInt(10) : crDetailsByProduct.getInt(11);
                        stringBuilder.append(String.format("%9s", String.format("%." + unitQ + "f", crDetailsByProduct.getDouble(1))));
                        stringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crDetailsByProduct.getDouble(3))));
                        stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetailsByProduct.getDouble(5))) + "\n");

                    }

                    stringBuilder.append(seperator);
                    stringBuilder.append(String.format("%-20s", "Total Add.Cost"));
                    // Additional cost prints before effective cost. Both come from the master row
                    // and use 20 + 27 = 47 columns.
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMainData.getDouble(20))) + "\n");
                    stringBuilder.append(String.format("%-20s", "Total Eff.Cost"));
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMainData.getDouble(19))) + "\n");
                    stringBuilder.append("\n");
                    stringBuilder.append(String.format("%-20s", "Total Production Cost"));
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMainData.getDouble(21))) + "\n");
                    stringBuilder.append(String.format("%-20s", "Rate.Item"));
                    // The rate per unit is TotalProductionCost divided by PRDQty, rounded by
                    // dbUtils.roundValue to currencyNOD places, with PRDUnit added after a slash.
                    // For example, 250.00 over 8 with unit KG gives "31.25/KG".
                    stringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", dbUtils.roundValue(crMainData.getDouble(21) / crMainData.getDouble(8), currencyNOD)) + "/" + crMainData.getString(9).trim()) + "\n");
                    stringBuilder.append(seperator);


                    crDetailsComponent.close();
                    crDetailsByProduct.close();

                    // Narration comes from column 22 and prints only when dbUtils.isNarrationInPrint() is true and
                    // the text is not blank.
                    if (dbUtils.isNarrationInPrint())
                        if (crMainData.getString(22).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + crMainData.getString(22).trim() + "\n");
                        }
                    // The print timestamp is added only when dbUtils.isPrintDateInBtPrinter() is true.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMainData.close();
            }

            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Receipt voucher: header (full, or CompanyName2 for estimates), party block, payment mode
     * with cheque details, amount, optional discount, optional bill references, balances,
     * narration, signature lines and print time.
     */
    private boolean creatReceiptData() {
        String trnLabel="TRN ";
        StringBuilder sb=new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {

            // Mode at position 13 is 'Cash' for cash receipts and the Account name otherwise.
            // Positions 15 to 18 hold the cheque date, cheque number, bank and branch, 19
            // Narration, 20 Discount and 21 ReceivedAmt.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                            "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname," +
                            "Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0,sb.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);



                    if(isEstimate==false) {
                        sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                        String Address="";
                        if(crCompany.getString(16).trim().length()>0)
                            Address=crCompany.getString(16).trim();
                        if(crCompany.getString(18).trim().length()>0) {
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(18).trim();
                            else
                                Address = crCompany.getString(18).trim();
                        }
                        if (Address.trim().length() > 0)
                            sb.append(StringUtils.center(Address, 48) + "\n");

                        Address="";
                        if(crCompany.getString(8).trim().length()>0)
                            Address=crCompany.getString(8).trim();
                        if(crCompany.getString(9).trim().length()>0) {
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(9).trim();
                            else
                                Address = crCompany.getString(9).trim();
                        }
                        if (Address.trim().length() > 0)
                            sb.append(StringUtils.center(Address, 48) + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                        if (crCompany.getString(12).trim().length() > 0)
                            sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0)
                                sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                        sb.append("\n");
                    }
                    else {
                        if (dbUtils.getCompanyName2().length() > 0)
                            sb.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                    }



                    sb.append(StringUtils.center("RECEIPT", 48) + "\n");
                    sb.append(seperator);

                    sb.append("NO." + cr.getString(0) + "\n");

                    sb.append(String.format("%-24s", "DATE " + cr.getString(1)) );
                    sb.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");

                    sb.append(seperator);

                    sb.append(String.format("%-10s","Customer : "));
                    sb.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s",permissions.gstTax == 1 ? "GSTIN " : trnLabel));
                        sb.append(cr.getString(11) + "\n");
                    }

                    sb.append(seperator);
                    sb.append("Received By : " + cr.getString(13) + "\n");
                    // The cheque lines are left out only when the mode text is exactly Cash or UPI
                    // after trimming. Any other account name prints all four, with whatever the
                    // cheque columns hold.
                    if(!(cr.getString(13).trim().equals("Cash") || cr.getString(13).trim().equals("UPI"))) {
                        sb.append(" Cheque No     : " + cr.getString(16) + "\n");
                        sb.append(" Cheque Date   : " + cr.getString(15) + "\n");
                        sb.append(" Bank Name     : " + cr.getString(17) + "\n");
                        sb.append(" Branch Name   : " + cr.getString(18) + "\n");
                    }
                    sb.append(seperator);

                    sb.append(String.format("%-12s","Amount"));
                    // Amount is VoucherAmount at position 3, right-aligned so that the label and
                    // value fill 12 + 36 = 48 columns.
                    sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", cr.getDouble(3))) + "\n");

                    // The discount lines appear only when the setting is on and the stored
                    // discount is not zero, and the discount is shown negated. For example,
                    // Discount 10 and ReceivedAmt 490 print -10.00 and 490.00 under Amount.
                    if(dbUtils.isAddDiscInReceipt() && cr.getDouble(20)!=0)
                    {
                        sb.append(String.format("%-12s","Discount"));
                        sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", (cr.getDouble(20)*-1))) + "\n");
                        sb.append(String.format("%-12s","Coll.Amt"));
                        sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", cr.getDouble(21))) + "\n");
                    }


                    // Bill references need both the BWR permission and the reference setting. The
                    // references are read from ReceiptDetails for this receipt.
                    if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {

                        Cursor crItems = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(ID)});
                        if (crItems != null) {
                            if (crItems.getCount() > 0) {

                                sb.append("\n" + String.format("%-12s","References") + "\n");
                                // The reference columns are 16 + 12 + 10 + 10 = 48, for bill
                                // number, bill amount, pending amount and collection.
                                sb.append(String.format("%-16s","Bill-No"));
                                sb.append(String.format("%12s","B-Amt"));
                                sb.append(String.format("%10s","Pending"));

                                sb.append(String.format("%10s","Collection") + "\n");
                                sb.append(seperator);
                                for (int i = 0; i < crItems.getCount(); i++) {
                                    crItems.moveToPosition(i);

                                    sb.append(String.format("%-16s", crItems.getString(3).trim()));

                                    // Each amount is shown without a sign. A negative value gets
                                    // the CR short name in front of its absolute value, a positive
                                    // one gets the DR short name, and zero prints plain. For
                                    // example, -500 prints the CR label followed by 500.00.
                                    if (crItems.getDouble(4) < 0)
                                        sb.append(String.format("%12s", getResources().getString(R.string.shortnameCR) + String.format("%."+currencyNOD+"f", (crItems.getDouble(4) * -1))));
                                    else if (crItems.getDouble(4) > 0)
                                        sb.append(String.format("%12s", getResources().getString(R.string.shortnameDR) + String.format("%."+currencyNOD+"f", crItems.getDouble(4))));
                                    else
                                        sb.append(String.format("%12s", String.format("%."+currencyNOD+"f", crItems.getDouble(4))));

                                    if (crItems.getDouble(5) < 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.shortnameCR) + String.format("%."+currencyNOD+"f", (crItems.getDouble(5) * -1))));
                                    else if (crItems.getDouble(5) > 0)
                                        sb.append(String.format("%10s",getResources().getString(R.string.shortnameDR) + String.format("%."+currencyNOD+"f", crItems.getDouble(5))));
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crItems.getDouble(5))));

                                    if (crItems.getDouble(6) < 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.shortnameCR) + String.format("%."+currencyNOD+"f", (crItems.getDouble(6) * -1))) + "\n");
                                    else if (crItems.getDouble(6) > 0)
                                        sb.append(String.format("%10s",getResources().getString(R.string.shortnameDR) + String.format("%."+currencyNOD+"f", crItems.getDouble(6))) + "\n");
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crItems.getDouble(6))) + "\n");
                                }

                                sb.append(seperator);
                            }
                            crItems.close();
                        }
                    }

                    if(dbUtils.isOutstandingInPrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        // Both balances come from dbUtils for this party, Type and voucher: the
                        // balance before this bill and the balance including it.
                        double tBalance = dbUtils.getOutstandingBeforeBill(cr.getInt(4), Type, ID);
                        double tfBalance = dbUtils.getOutstandingThroughBill(cr.getInt(4), Type, ID);
                        // Here the CR or DR short name follows the amount after a space, with the
                        // same sign rule as the references. For example, -1200 prints "1200.00", a
                        // space and the CR label.
                        if (tBalance < 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tBalance * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        else if (tBalance > 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tBalance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tBalance)) + "\n");

                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (tfBalance < 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tfBalance * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        else if (tfBalance > 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tfBalance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tfBalance)) + "\n");
                    }


                    if(dbUtils.isNarrationInPrint()) {
                        if(cr.getString(19).trim().length()>0){
                            sb.append("\n");
                            sb.append("Narration : " + cr.getString(19).trim());
                        }
                    }

                    // The signature block has two 24-wide columns. The left one is filled with the
                    // session salesman and mobile, and the right one is left for the other party
                    // to fill in.
                    if (dbUtils.isSalesmanNamePrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-24s", "Recvd By:" + dbUtils.getSalesman()) );
                        sb.append(String.format("%-24s", "Issued By:") + "\n");

                        sb.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()) );
                        sb.append(String.format("%-24s", "Mob:") + "\n");

                        sb.append(String.format("%-24s", "SIGN:"));
                        sb.append(String.format("%-24s", "SIGN:") + "\n");
                    }

                    if(dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cr.close();
            }

            forcheck.append(sb);
            sb.delete(0,sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /*
     * Builds the printable receipt report text from the intent extras and the
     * receipt queries into forcheck.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // FILTER must not be null: it drives the mode switch and is printed as MODE in the
            // heading.
            String strPMode = getIntent().getStringExtra("FILTER");
            int PartyFilterType = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String PartyName = getIntent().getStringExtra("LNAME");
            String strFilter1, strFilter2;
            // An XREQUEST of 1 narrows the report to one party, by PartyID when LID is positive,
            // otherwise by name. The like '%%' pieces accept any non-null VoucherNo or Party.
            if (PartyFilterType == 1) {
                if (LID > 0)
                    strFilter1 = " AND PartyID=" + LID + " ";
                else
                    strFilter1 = " AND Party='" + String.valueOf(PartyName).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            } else {
                strFilter1 = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            if (permissions.GSW == 1) {
                // With GSW equal to 1, rows are limited to the godown from dbUtils.getGodown(), compared
                // without regard to case.
                strFilter2 = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            } else {
                strFilter2 = " ";
            }

            String strPModeWhere;
            // UPI, CASH and CHEQUE map to the stored RMode values UPI, Cash and Cheque. Any other
            // filter text keeps all modes.
            switch (strPMode) {
                case "UPI":
                    strPModeWhere = " AND RMode='UPI' ";
                    break;
                case "CASH":
                    strPModeWhere = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    strPModeWhere = " AND RMode='Cheque' ";
                    break;
                default:
                    strPModeWhere = " ";
                    break;
            }

            String FromD = getIntent().getStringExtra("FROMDATE");
            String ToD = getIntent().getStringExtra("TODATE");

            // The row columns used are 2 date, 3 number, 4 party, 5 amount, 7 RMode, 8 discount
            // and 9 received amount. NULL discount and received amounts read as 0.
            Cursor crdata = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode," +
                    "ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and " +
                    "date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strFilter1 + strPModeWhere + strFilter2 + " ORDER BY pm._id desc", new String[]{FromD, ToD, dbUtils.getCompanyId(), dbUtils.getAppUser()});


            // This query returns one totals row with the amount, the count from SUM(1), the
            // discount and the collected amount.
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strFilter1 + strPModeWhere + strFilter2, new String[]{FromD, ToD, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // This query returns one row for each RMode, in RMode order, with the same four sums.
            // Its rows print under the overall total.
            Cursor crTGroup = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strFilter1 + strPModeWhere + strFilter2 + " GROUP BY RMode ORDER BY RMode", new String[]{FromD, ToD, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (crdata != null) {
                if (crdata.getCount() > 0) {
                    strData.delete(0, strData.length());


                    crCompany.moveToPosition(0);
                    strData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        strData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String strAd = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAd = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if (strAd.trim().length() > 0)
                            strAd = strAd + "," + crCompany.getString(18).trim();
                        else
                            strAd = crCompany.getString(18).trim();
                    if (strAd.trim().length() > 0)
                        strData.append(StringUtils.center(strAd, 48) + "\n");
                    strAd = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAd = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (strAd.trim().length() > 0)
                            strAd = strAd + "," + crCompany.getString(9).trim();
                        else
                            strAd = crCompany.getString(9).trim();
                    if (strAd.trim().length() > 0)
                        strData.append(StringUtils.center(strAd, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        strData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        strData.append(StringUtils.center(((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()), 48) + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        strData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    strData.append("\n");

                    strData.append(StringUtils.center("RECEIPT REPORT", 48) + "\n");

                    strData.append(seperator);
                    strData.append("Godown : " + dbUtils.getGodown() + "\n");
                    strData.append("MODE : " + strPMode + "\n");
                    strData.append(String.format(("%-42s"), "DATE : " + FromD + " to " + ToD) + "\n");
                    if (PartyName.trim().length() > 0)
                        strData.append(String.format(("%-42s"), "LNAME : " + PartyName) + "\n");
                    strData.append(String.format(("%-6s"), ""));
                    strData.append(String.format(("%-15s"), "Particulars"));
                    strData.append(String.format(("%10s"), "Count"));
                    strData.append(String.format(("%17s"), "Amount") + "\n");
                    // With discounts on, each amount line is followed by a discount and
                    // collected-amount line under the Count and Amount columns.
                    if (dbUtils.isAddDiscInReceipt()) {
                        strData.append(String.format(("%-6s"), ""));
                        strData.append(String.format(("%-15s"), ""));
                        strData.append(String.format(("%10s"), "Discount"));
                        strData.append(String.format(("%17s"), "Col.Amount") + "\n");
                    }

                    crTotal.moveToPosition(0);
                    strData.append(String.format(("%-6s"), ""));
                    strData.append(String.format(("%-15s"), "Total"));
                    // The count is read as text, so it prints the way SQLite returns the sum, for
                    // example 7.
                    strData.append(String.format(("%10s"), crTotal.getString(1)));
                    strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strData.append(String.format(("%-21s"), ""));
                        strData.append(String.format(("%10s"), String.format("%." + currencyNOD + "f", crTotal.getDouble(2))));
                        strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTotal.getDouble(3))) + "\n");
                    }

                    crTotal.moveToPosition(1);
                    if (crTGroup != null) {
                        for (int i = 0; i < crTGroup.getCount(); i++) {
                            crTGroup.moveToPosition(i);
                            strData.append(String.format(("%-6s"), ""));
                            strData.append(String.format(("%-15s"), crTGroup.getString(0)));
                            strData.append(String.format(("%10s"), crTGroup.getString(2)));
                            strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTGroup.getDouble(1))) + "\n");
                            if (dbUtils.isAddDiscInReceipt()) {
                                strData.append(String.format(("%-21s"), ""));
                                strData.append(String.format(("%10s"), String.format("%." + currencyNOD + "f", crTGroup.getDouble(3))));
                                strData.append(String.format(("%17s"), String.format("%." + currencyNOD + "f", crTGroup.getDouble(4))) + "\n");
                            }
                        }
                        crTGroup.close();
                    }


                    strData.append(seperator);

                    if (PartyFilterType == 1) {
                        strData.append(String.format(("%-42s"), "Mode") + "\n");
                    } else {
                        strData.append(String.format(("%-40s"), "Party"));
                        strData.append(String.format(("%8s"), "Mode") + "\n");
                    }
                    strData.append(String.format(("%-12s"), "DATE"));
                    strData.append(String.format(("%-21s"), "VchNo"));
                    strData.append(String.format(("%15s"), "Amount") + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strData.append(String.format(("%-12s"), ""));
                        strData.append(String.format(("%15s"), "Discount"));
                        strData.append(String.format(("%21s"), "Col.Amount") + "\n");
                    }
                    strData.append(seperator);
                    for (int i = 0; i < crdata.getCount(); i++) {
                        crdata.moveToPosition(i);

                        // With a party filter the first line shows only the mode. Otherwise it
                        // shows the party in 40 and the mode in 8. The second line has the date,
                        // number and amount in 12 + 21 + 15.
                        if (PartyFilterType == 1) {
                            strData.append(String.format(("%-42s"), crdata.getString(7).trim()) + "\n");
                        } else {
                            strData.append(String.format(("%-40s"), crdata.getString(4).trim()));
                            strData.append(String.format(("%8s"), crdata.getString(7).trim()) + "\n");
                        }
                        strData.append(String.format(("%-12s"), crdata.getString(2).trim()));
                        strData.append(String.format(("%-21s"), crdata.getString(3).trim()));
                        strData.append(String.format(("%15s"), String.format("%." + currencyNOD + "f", crdata.getDouble(5))) + "\n");
                        if (dbUtils.isAddDiscInReceipt()) {
                            strData.append(String.format(("%-12s"), ""));
                            strData.append(String.format(("%15s"), String.format("%." + currencyNOD + "f", crdata.getDouble(8))));
                            strData.append(String.format(("%21s"), String.format("%." + currencyNOD + "f", crdata.getDouble(9))) + "\n");
                        }
                    }
                    strData.append(seperator);
                }
                crdata.close();
            }
            crTotal.close();
            if (crTGroup != null) crTGroup.close();
            forcheck.append(strData);
            strData.delete(0, strData.length());

            return true;
        } catch (Exception ex) {

            tvMessage.setText(ex.toString());
            return false;
        }
    }

    // Lays out the sales receipt text for the 48-column printer and stores it in forcheck.
    private boolean creatSalesData()
    {
        // The cursors are declared outside the try so that each can be closed and set to null as
        // soon as it is no longer needed.
        Cursor crSales = null, crItemsDetails = null, crLedgerDetails = null, crTotal = null;
        StringBuilder wlines = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try
        {
            // The master positions used are 3 VoucherAmount, 4 PartyID, 5 party (MailingName when
            // set), 6 to 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType and 16 Narration.
            // Other values are read by column name. RecAMT is the linked receipt's amount through
            // the LEFT JOIN, and 0 when there is none.
            crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as " +
                            "VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address," +
                            "ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // The item columns are in the same order as in the estimate query: 3 Qty, 4 free qty,
            // 8 IGST, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 31
            // ConvQty, 33 AConvQty and 35 RateUnit.
            crItemsDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            String LedgerType = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1)
                LedgerType = "SalesLedgerDetails2";
            crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerType + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Position 0 is the pre-tax sum, printed as Taxable Amt or Sub Total. Position 1 is
            // the sum including tax, which is printed when inclusive rates are on.
            crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
             int i, cnt = 0, havefreeItem = 0, j;
            String strAmountInWords = "";
            int tmpDecCount = 0;
            double ItemRate = 0, incrate = 0, ItemAmt = 0;
            if (crSales != null)
            {
                if (crSales.getCount() > 0)
                {
                    wlines.delete(0, wlines.length());
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    // An empty SalesMode is treated as Credit, which then decides the sale label,
                    // the payment block and the balance lines.
                    String SalesMode = "Credit";
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SalesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    int RecId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double ReceivedAMT = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                    // These four fields are kept for onPrintData, which prints the QR codes and
                    // the IRN after the text. They are set only when the voucher row exists.
                    SAQRString=crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    String addreess_1st_line = crCompany.getString(16).trim();
                    String addreess_2nd_line = crCompany.getString(18).trim();
                    wlines.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        wlines.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String strAddress = "";
                    if (addreess_1st_line.trim().length() > 0)
                        strAddress = addreess_1st_line;
                    if (addreess_2nd_line.trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress += "," + addreess_2nd_line;
                        else
                            strAddress = addreess_2nd_line;
                    if (strAddress.trim().length() > 0)
                        wlines.append(StringUtils.center(strAddress, 48) + "\n");
                    addreess_1st_line = crCompany.getString(8).trim();
                    addreess_2nd_line = crCompany.getString(9).trim();
                    strAddress = "";
                    if (addreess_1st_line.trim().length() > 0)
                        strAddress = addreess_1st_line;
                    if (addreess_2nd_line.trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress += "," + addreess_2nd_line;
                        else
                            strAddress = addreess_2nd_line;
                    if (strAddress.trim().length() > 0)
                        wlines.append(StringUtils.center(strAddress, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        wlines.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        wlines.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        wlines.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    wlines.append("\n");
                    // INVOICE is checked first. Only when neither branch applies does hasTaxSales(ID)
                    // choose between TAX INVOICE and BILL OF SUPPLY for this voucher.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                    {
                        wlines.append(StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        if (dbUtils.isCompositionCompany())
                        {
                                wlines.append(StringUtils.center("INVOICE", 48) + "\n");
                        } else {
                            if (dbUtils.hasTaxSales(ID))
                                wlines.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                            else
                                wlines.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }
                    }
                    // The sale label appears only in Credit mode. A linked receipt that covers at
                    // least the voucher amount makes it a cash sale. For example, amount 500 with
                    // RecId 12 and RecAMT 500 prints (cash sale), and RecAMT 450 prints (credit
                    // sale).
                    if (dbUtils.isSalesLblPrint() && SalesMode.equals("Credit"))
                    {
                        if (RecId > 0 && crSales.getDouble(3) <= ReceivedAMT)
                            wlines.append(StringUtils.center("(cash sale)", 48) + "\n");

                        else
                            wlines.append(StringUtils.center("(credit sale)", 48) + "\n");
                    }

                    // The count read here has not yet been raised for this print, so the first
                    // print has no (Copy) and later ones do. The marker is right-aligned to 48
                    // columns.
                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0)
                        wlines.append(String.format("%48s", "(Copy)")+"\n");
                    wlines.append(seperator);
                    wlines.append("NO." + crSales.getString(0) + "\n");
                    wlines.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    wlines.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                    wlines.append(seperator);
                    wlines.append(String.format("%-10s", "Customer : "));
                    // For the party named Cash, a non-blank EnteredName is printed in place of the
                    // party name.
                    wlines.append((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0 ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        wlines.append(String.format("%-10s", ""));
                        wlines.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        wlines.append(String.format("%-10s", ""));
                        wlines.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        wlines.append(String.format("%-10s", ""));
                        wlines.append(crSales.getString(8) + "\n");
                    }

                    if (crSales.getString(11).trim().length() > 0) {
                        wlines.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        wlines.append(crSales.getString(11) + "\n");
                    }
                    wlines.append(seperator);
                    // The consignee text from CustomisedUtils is appended exactly as returned,
                    // with the 10-column indent and the separator passed in.
                    wlines.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,10,seperator));
                    wlines.append(String.format("%-5s", "Sln"));
                    // Unregistered layouts, where gstTax is 1000 or the company is unregistered,
                    // show Unit and a plain Rate. Registered ones show the IGST rate under Tax and
                    // add the HSN after the item name.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        wlines.append(String.format("%-43s", "ItemName") + "\n");
                    else
                        wlines.append(String.format("%-43s", "ItemName-HSN") + "\n");

                    if (dbUtils.hasXQtyEntry()) {
                        wlines.append(String.format("%7s", dbUtils.getXField1Label()));
                        wlines.append(String.format("%7s", "Count") + "\n");
                    }
                    wlines.append(String.format("%7s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        wlines.append(String.format("%6s", "Unit"));
                    else
                        wlines.append(String.format("%6s", "Tax"));

                    // Inc.Rate heads the rate column only for a registered company with
                    // inclusive-rate printing on.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || !dbUtils.isIncRateInPrint())
                        wlines.append(String.format("%13s", "Rate"));
                    else
                        wlines.append(String.format("%13s", "Inc.Rate"));
                    wlines.append(String.format("%5s", "Disc"));
                    wlines.append(String.format("%17s", "Amount") + "\n");
                    // When both rates are printed, a second header line names the inclusive rate
                    // and amount that follow each item.
                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        wlines.append(String.format("%7s", ""));
                        wlines.append(String.format("%6s", ""));
                        wlines.append(String.format("%13s", "Inc.Rate"));
                        wlines.append(String.format("%5s", ""));
                        wlines.append(String.format("%17s", "Inc.Amount") + "\n");
                    }
                    wlines.append(seperator);

                    for (i = 0; i < crItemsDetails.getCount(); i++) {
                        crItemsDetails.moveToPosition(i);
                        if (crItemsDetails.getDouble(4) > 0)
                            havefreeItem = 1;
                        // Only rows with a positive Qty are numbered and priced in this pass, and
                        // cnt counts them.
                        if (crItemsDetails.getDouble(3) > 0) {
                            cnt++;
                            wlines.append(String.format("%-5s", "" + cnt));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                wlines.append(String.format("%-43s",crItemsDetails.getString(1) ) + "\n");
                            else
                                wlines.append(String.format("%-43s", crItemsDetails.getString(1) + "-" + crItemsDetails.getString(2)) + "\n");
                            if (dbUtils.isLocNameInBtPrint() && crItemsDetails.getString(24).trim().length() > 0) {
                                wlines.append(String.format("%-5s", ""));
                                wlines.append(String.format("%-43s", crItemsDetails.getString(24).trim()) + "\n");
                            }
                            if (dbUtils.isXFieldInPrint() && crItemsDetails.getString(26).trim().length() > 0) {
                                wlines.append((crItemsDetails.getDouble(27) > 0 ? String.format("%7s", crItemsDetails.getDouble(27)) : ""));
                                wlines.append((crItemsDetails.getDouble(28) > 0 ? String.format("%7s", crItemsDetails.getDouble(28)) : "") + "\n");
                            }

                            tmpDecCount = crItemsDetails.getInt(22);
                            if (crItemsDetails.getString(5).trim().equals(crItemsDetails.getString(21)))
                                tmpDecCount = crItemsDetails.getInt(23);
                            wlines.append(String.format("%7s", String.format("%." + tmpDecCount + "f", crItemsDetails.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                wlines.append(String.format("%6s", crItemsDetails.getString(5)));
                            else
                                wlines.append(String.format("%6s", MRApplication.decimal.format(crItemsDetails.getDouble(8))));

                            ItemRate = crItemsDetails.getDouble(6);
                            ItemAmt = crItemsDetails.getDouble(17);
                            // With inclusive rates, the rate is IncRate. The amount is InTotalAmt
                            // when an entered discount exists, and otherwise Qty times IncRate.
                            // For example, Qty 3, IncRate 118.00 and no discount give 354.00.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint()) {
                                ItemRate = crItemsDetails.getDouble(18);
                                ItemAmt = (crItemsDetails.getDouble(14) > 0 ? crItemsDetails.getDouble(19) : crItemsDetails.getDouble(3) * ItemRate);
                            }

                            wlines.append(String.format("%13s", String.format("%." + currencyNOD + "f", ItemRate)));

                            wlines.append(String.format("%5s", MRApplication.decimal.format(crItemsDetails.getDouble(10))));
                            wlines.append(String.format("%17s", String.format("%." + currencyNOD + "f", ItemAmt)) + "\n");

                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                incrate = 0;
                                double toQty = 0;
                                // The divisor is ConvQty when RateUnit is the item's first unit,
                                // and AConvQty otherwise. A zero divisor leaves the inclusive rate
                                // at 0. For example, InTotalAmt 236.00 over a ConvQty of 2 gives
                                // 118.00.
                                if (crItemsDetails.getString(35).equals(crItemsDetails.getString(20)))
                                    toQty = crItemsDetails.getDouble(31);
                                else
                                    toQty = crItemsDetails.getDouble(33);

                                if (toQty > 0)
                                    incrate = dbUtils.roundValue(crItemsDetails.getDouble(19) / toQty, currencyNOD);

                                wlines.append(String.format("%7s", ""));
                                wlines.append(String.format("%6s", ""));

                                wlines.append(String.format("%13s", String.format("%." + currencyNOD + "f", incrate)));

                                wlines.append(String.format("%5s", ""));
                                wlines.append(String.format("%17s", String.format("%." + currencyNOD + "f", crItemsDetails.getDouble(19))) + "\n");
                            }
                        }
                    }
                    if (havefreeItem == 1) {
                        wlines.append("*Free Items\n");
                        // The free pass reprints every row with a free quantity under **, showing
                        // only the quantity, with the decimals chosen by the same unit rule.
                        for (i = 0; i < crItemsDetails.getCount(); i++) {
                            crItemsDetails.moveToPosition(i);
                            if (crItemsDetails.getDouble(4) > 0) {
                                wlines.append(String.format("%-5s", "**"));
                                wlines.append(String.format("%-43s", crItemsDetails.getString(1)) + "\n");
                                if (dbUtils.isLocNameInBtPrint() && crItemsDetails.getString(24).trim().length() > 0) {
                                    wlines.append(String.format("%-5s", ""));
                                    wlines.append(String.format("%-43s", crItemsDetails.getString(24).trim()) + "\n");
                                }
                                tmpDecCount = crItemsDetails.getInt(22);
                                if (crItemsDetails.getString(5).trim().equals(crItemsDetails.getString(21)))
                                    tmpDecCount = crItemsDetails.getInt(23);
                                wlines.append(String.format("%7s", String.format("%." + tmpDecCount + "f", crItemsDetails.getDouble(4))));
                                wlines.append(String.format("%6s", ""));

                                wlines.append(String.format("%13s", ""));

                                wlines.append(String.format("%5s", ""));
                                wlines.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }
                    wlines.append(seperator);

                    if (crItemsDetails != null)
                        crItemsDetails.close();
                    crItemsDetails = null;
                    // crTotal is a single aggregate row, present even for a voucher with no items,
                    // and NULL sums read as 0.
                    if (crTotal != null && crTotal.getCount() > 0)
                        crTotal.moveToPosition(0);

                    // With inclusive rates, a Sub Total of the sum including tax comes before the
                    // taxable figure.
                    if (dbUtils.isIncRateInPrint()) {
                        wlines.append(String.format("%-6s", ""));
                        wlines.append(String.format("%-12s", "Sub Total"));
                        wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        wlines.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        wlines.append(String.format("%-6s", ""));
                        wlines.append(String.format("%-12s", "Sub Total"));
                    } else {
                        wlines.append(String.format("%-6s", ""));
                        wlines.append(String.format("%-12s", "Taxable Amt"));
                    }
                    wlines.append(String.format("%8s", ":"));
                    wlines.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    if (crTotal != null)
                        crTotal.close();
                    crTotal = null;

                    // Each non-zero ledger amount prints with its stored sign. For example, a
                    // discount stored as -20 prints -20.00.
                    if (crLedgerDetails != null)
                        for (i = 0; i < crLedgerDetails.getCount(); i++) {
                            crLedgerDetails.moveToPosition(i);
                            wlines.append(String.format("%-6s", ""));
                            wlines.append(String.format("%-12s", crLedgerDetails.getString(0).trim()));
                            wlines.append(String.format("%8s", ":"));
                            wlines.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
                        }

                    if (crLedgerDetails != null)
                        crLedgerDetails.close();
                    crLedgerDetails = null;

                    wlines.append(String.format("%-6s", ""));
                    wlines.append(String.format("%-12s", "Total"));
                    // Total is VoucherAmount from the master row.
                    wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");

                    if (dbUtils.isAmtInWordsPrint()) {
                        // The amount in words is prefixed with the main currency name from
                        // dbUtils.
                        strAmountInWords = EnglishNumberToWords.convert(crSales.getDouble(3));
                        wlines.append(seperator);
                        wlines.append("Amount(in words) : " + dbUtils.getMainCurrency()+" "+strAmountInWords + "\n");
                    }

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
                        // The tax summary groups item rows with IGST above 0 by their CGST, SGST
                        // and IGST rates. Each row's tax is rounded before the sum, so a slab
                        // total can differ slightly from rounding the sum. For example, a total of
                        // 100.05 at CGST 9 gives 9.0045, which rounds to 9.00.
                        Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                        if (crTax != null) {
                            if (crTax.getCount() > 0) {

                                wlines.append(String.format(seperator));
                                wlines.append(String.format("%-16s", "TAX SUMMARY")+"\n");
                                wlines.append(String.format("%-10s", "Tax.Par"));
                                wlines.append(String.format("%19s", "Value"));
                                wlines.append(String.format("%19s", "Amount") + "\n");
                                for (int k = 0; k < crTax.getCount(); k++) {
                                    crTax.moveToPosition(k);
                                    if (permissions.gstTax == 1) {

                                        // Per slab, isPartyStateValid chooses between a CGST plus SGST pair and a
                                        // single IGST row. Both use the same taxable value from
                                        // column 0.
                                        if (dbUtils.isPartyStateValid(crSales.getInt(4),crSales.getString(5), SalesMode))
                                        {
                                            wlines.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                            wlines.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                        } else
                                        {
                                            wlines.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    } else
                                    {
                                        // Outside GST, the summary prints one VAT line for each
                                        // slab, using the IGST rate and amount columns.
                                        wlines.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                        wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                        wlines.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                    }
                                }

                            }
                            crTax.close();
                            crTax = null;
                        }
                    }

                    // Payment mode lines print only for non-credit sales with a non-empty RMode,
                    // and Account is shown as Card.
                    if (!SalesMode.equals("Credit"))
                    {
                        String RMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            wlines.append(String.format(seperator));
                            wlines.append(String.format("%-16s", "Payment Mode"));
                            wlines.append(String.format("%-32s", (RMode.equals("Account") ? "Card" : RMode)) + "\n");
                            // POS sales list each payment part from SalesPaymentModeDetails, with
                            // the mode in 16 columns and the amount in 16.
                            if (RMode.equals("POS"))
                            {
                                Cursor crPayments = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPayments != null)
                                {
                                    for (j = 0; j < crPayments.getCount(); j++)
                                    {
                                        crPayments.moveToPosition(j);
                                        wlines.append(String.format("%-16s", crPayments.getString(0).trim()));
                                        wlines.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPayments.getDouble(1))) + "\n");
                                    }
                                    crPayments.close();
                                }
                                crPayments = null;
                            }
                        }
                    }

                    // LPO details print only when the setting is on and the LPO number is not
                    // blank. The date is printed as stored.
                    if (dbUtils.isLpoDetailsInPrint() && crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        wlines.append(String.format(seperator));
                        wlines.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        wlines.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }

                    if (dbUtils.isOutstandingInPrint())
                    {
                        double paidamt = 0, pendingamt = 0;
                        wlines.append("\n");
                        wlines.append(String.format("%-12s", "Prev.Balance"));
                        wlines.append(String.format("%6s", ":"));
                        // paidamt receives the balance before this bill and pendingamt the balance
                        // including it. Negative values print with the CR label and positive ones
                        // with DR.
                        paidamt = dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
                        pendingamt = dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
                        if (paidamt < 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", (paidamt * -1)) + " " + getResources().getString(R.string.shortnameCR) + "") + "\n");
                        else if (paidamt > 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", paidamt) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        else
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", paidamt) + "") + "\n");
                        if (SalesMode.equals("Credit"))
                        {
                            wlines.append(String.format("%-12s", "Sales AMT"));
                            wlines.append(String.format("%6s", ":"));
                            // For credit sales, the sale amount is shown with the CR label and the
                            // linked receipt with DR, and the receipt is added back into the
                            // closing figure. For example, a balance of 300 including the bill and
                            // a receipt of 200 print Balance 500 DR.
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.shortnameCR) + "") + "\n");
                            if (RecId > 0)
                            {
                                wlines.append(String.format("%-12s", "Rec.AMT"));
                                wlines.append(String.format("%6s", ":"));
                                wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", ReceivedAMT) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                                pendingamt = pendingamt + ReceivedAMT;
                            }
                        }
                        wlines.append(String.format("%-12s", "Balance"));
                        wlines.append(String.format("%6s", ":"));
                        if (pendingamt < 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", (pendingamt * -1)) + " " + getResources().getString(R.string.shortnameCR) + "") + "\n");
                        else if (pendingamt > 0)
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", pendingamt) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        else
                            wlines.append(String.format("%30s", String.format("%." + currencyNOD + "f", pendingamt) + "") + "\n");
                    }
                    if (dbUtils.isNarrationInPrint() && crSales.getString(16).trim().length() > 0) {
                        wlines.append("\n");
                        wlines.append("Narration : " + crSales.getString(16).trim());
                    }
                    // getVoucherDeclaration is passed SALES and the voucher's VchType. An empty
                    // result adds nothing.
                    String invTitle = dbUtils.getVoucherDeclaration("SALES",crSales.getString(15));
                    if(invTitle.length()>0) {
                        wlines.append("\n");
                        wlines.append(invTitle);
                    }
                    if (dbUtils.isSalesmanNamePrint()) {
                        wlines.append("\n");
                        // The salesman block prints S.MAN and mobile on the left and blank R.NAME,
                        // Mob and SIGN fields on the right, 24 columns each.
                        wlines.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                        wlines.append(String.format("%-24s", "R.NAME:") + "\n");
                        wlines.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        wlines.append(String.format("%-24s", "Mob:") + "\n");
                        wlines.append(String.format("%-24s", "SIGN:"));
                        wlines.append(String.format("%-24s", "SIGN:") + "\n");
                    }


                    if (dbUtils.isPrintDateInBtPrinter()) {
                        Calendar c = Calendar.getInstance();
                        String strDate = MRApplication.dateFormat.format(c.getTime());
                        wlines.append("\n");
                        wlines.append("Printed on " + strDate + "\n");
                    }
                }
                crSales.close();
                crSales = null;
            }
            forcheck.append(wlines);
            wlines.delete(0, wlines.length());
            wlines = null;
            return true;
        }
        catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }

    }


    /*
     * Builds the printable sales receipt text (company header, customer block,
     * item table, totals, tax summary and payment details) into forcheck.
     */
    private boolean creatSalesDataUAEFormat() {
        StringBuilder itemsList = new StringBuilder();

        forcheck.delete(0, forcheck.length());
        try {
            // This query has the same master columns in the same order as the other sales layout,
            // so the position-based reads of party, address and tax number match.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," + "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," + "sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," + "ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3," + "sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData," + "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as " + "INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData, ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId" + " where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Position 25 is the line's XBarcode when isMultipleBarcode is on, and the item code
            // otherwise. It prints after the item name.
            String salesQuery = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate," + "sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE " + "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName," + (dbUtils.isMultipleBarcode() ? "sd.XBarcode" : "im.ItemCode") + ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                    + " ifnull(ConvQty,Qty) as ConvQty, ifnull(FConvQty,fQty) as FConvQty, ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," + "ifnull(RateUnit,sd.Unit) as RateUnit " + " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " + " LEFT JOIN ItemMaster im ON " + "sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";

            Cursor crSalesItems = db.rawQuery(salesQuery, new String[]{String.valueOf(ID)});

            Cursor crSalesLedger;
            String tableName = "SalesLedgerDetails";

            if (permissions.taxSeprate == 1) {
                tableName = "SalesLedgerDetails2";
            }

            crSalesLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tableName + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Position 0 is the pre-tax sum and position 1 the sum including tax, as in the other
            // sales layout.
            Cursor crSalesItemTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal "
                    + " from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    int recid;
                    String salesmode;
                    double amountReceived;
                    itemsList.delete(0, itemsList.length());
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        salesmode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        salesmode = "Credit";
                    }

                    recid = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    amountReceived = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));

                    SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    itemsList.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        itemsList.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }
                    String strAddr = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        strAddr = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAddr.trim().length() > 0) {
                            strAddr = strAddr + "," + crCompany.getString(18).trim();
                        } else {
                            strAddr = crCompany.getString(18).trim();
                        }
                    }

                    if (strAddr.trim().length() > 0) {
                        itemsList.append(StringUtils.center(strAddr, 48) + "\n");
                    }

                    strAddr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strAddr = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAddr.trim().length() > 0) {
                            strAddr = strAddr + "," + crCompany.getString(9).trim();
                        } else {
                            strAddr = crCompany.getString(9).trim();
                        }
                    }
                    if (strAddr.trim().length() > 0) {
                        itemsList.append(StringUtils.center(strAddr, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        itemsList.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        itemsList.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            itemsList.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    itemsList.append("\n");

                    // The same gstTax == 1000 / isUnregisteredCompany() test also chooses "Sub Total" over "Taxable
                    // Amt" and suppresses the tax summary. Keep the three places consistent.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        itemsList.append(StringUtils.center("INVOICE", 48) + "\n");

                    } else if (!dbUtils.isCompositionCompany()) {

                        if (dbUtils.hasTaxSales(ID)) {
                            itemsList.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                        } else {
                            itemsList.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }
                    } else {
                        itemsList.append(StringUtils.center("INVOICE", 48) + "\n");
                    }

                    // The sale label follows the same rule as the other layout: in Credit mode, a
                    // linked receipt covering the full amount prints (cash sale).
                    if (dbUtils.isSalesLblPrint()) {
                        if (salesmode.equals("Credit")) {

                            if (recid > 0 && crSales.getDouble(3) <= amountReceived) {
                                itemsList.append(StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                itemsList.append(StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }

                    if (dbUtils.isLimitPrintCount()) {
                        if(printMaxLimit>0) {
                            // The copy marker appears only when a print limit is set and getPrintCount
                            // reports an earlier print of this voucher.
                            if (dbUtils.getPrintCount(Type, ID) > 0) {
                                itemsList.append(String.format("%48s", "(Copy)") + "\n");
                            }
                        }
                    }

                    itemsList.append(seperator);

                    itemsList.append("NO." + crSales.getString(0) + "\n");
                    itemsList.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    itemsList.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");


                    itemsList.append(seperator);

                    itemsList.append(String.format("%-10s", "Customer : "));
                    // For the party named Cash, a non-blank EnteredName is printed in place of the
                    // party name.
                    itemsList.append((crSales.getString(5).trim().equals("Cash")) && crSales.getString(14).trim().length() > 0 ? crSales.getString(14).trim() : crSales.getString(5));
                    itemsList.append("\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", ""));
                        itemsList.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", ""));
                        itemsList.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", ""));
                        itemsList.append(crSales.getString(8) + "\n");
                    }

                    if (crSales.getString(11).trim().length() > 0) {
                        itemsList.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        itemsList.append(crSales.getString(11) + "\n");
                    }
                    itemsList.append(seperator);
                    itemsList.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,10,seperator));
                    itemsList.append(String.format("%-5s", "Sln"));
                    itemsList.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        itemsList.append(String.format("%10s", dbUtils.getXField1Label()));
                        itemsList.append(String.format("%10s", "Count") + "\n");
                    }
                    // Qty with unit in 10, Rate in 11, Gross AMT in 13, Tax% in 5 and TaxAMT in 9
                    // make 48. A second line carries the line total, right-aligned.
                    itemsList.append(String.format("%10s", "Qty"));
                    itemsList.append(String.format("%11s", "Rate"));

                    itemsList.append(String.format("%13s", "Gross AMT"));
                    itemsList.append(String.format("%5s", "Tax%"));
                    itemsList.append(String.format("%9s", "TaxAMT") + "\n");

                    itemsList.append(String.format("%48s", "Total") + "\n");

                    itemsList.append(seperator);
                    int fCount = 0;

                    boolean isFreeAvailable = false;

                    for (int i = 0; i < crSalesItems.getCount(); i++) {
                        crSalesItems.moveToPosition(i);
                        if (crSalesItems.getDouble(4) > 0) {
                            isFreeAvailable = true;
                        }
                        if (crSalesItems.getDouble(3) > 0) {
                            fCount = fCount + 1;
                            double taxAmt;
                            // taxAmt is VatAmt at position 11, exactly as stored on the row.
                            taxAmt = crSalesItems.getDouble(11);

                            itemsList.append(String.format("%-5s", "" + fCount));
                            itemsList.append(String.format("%-43s", crSalesItems.getString(1) + "-" + crSalesItems.getString(25)) + "\n");
                            if (dbUtils.isLocNameInBtPrint() && crSalesItems.getString(24).trim().length() > 0) {
                                itemsList.append(String.format("%-5s", ""));
                                itemsList.append(String.format("%-43s", crSalesItems.getString(24).trim()) + "\n");
                            }
                            if (dbUtils.isXFieldInPrint()) {
                                if (crSalesItems.getString(26).trim().length() > 0) {
                                    // XQty and XCount fill the two 10-wide columns under the hasXQtyEntry()
                                    // header. The row is printed only when XField is non-empty.
                                    itemsList.append(crSalesItems.getDouble(27) > 0 ? String.format("%10s", crSalesItems.getDouble(27)) : "");
                                    itemsList.append(crSalesItems.getDouble(28) > 0 ? String.format("%10s", crSalesItems.getDouble(28)) + "\n" : "\n");
                                }
                            }

                            // Quantity and unit share the 10-wide column, for example "2 PCS", and
                            // the quantity goes through MRApplication.decimal.
                            itemsList.append(String.format("%10s", MRApplication.decimal.format(crSalesItems.getDouble(3)) + " " + crSalesItems.getString(5)));
                            double rate = 0;
                            double totalamount = 0;


                            rate = crSalesItems.getDouble(6);
                            // Gross is the row's total at position 17, Tax% is the Vat rate at 7,
                            // and the line total InTotalAmt at 19 prints on its own line.
                            totalamount = crSalesItems.getDouble(17);

                            itemsList.append(String.format("%11s", String.format("%." + currencyNOD + "f", rate)));
                            itemsList.append(String.format("%13s", String.format("%." + currencyNOD + "f", totalamount)));
                            itemsList.append(String.format("%5s", MRApplication.decimal.format(crSalesItems.getDouble(7))));
                            itemsList.append(String.format("%9s", String.format("%." + currencyNOD + "f", taxAmt)) + "\n");
                            itemsList.append(String.format("%48s", String.format("%." + currencyNOD + "f", crSalesItems.getDouble(19))) + "\n");
                        }
                    }
                    if (isFreeAvailable) {
                        itemsList.append("*Free Items\n");
                        for (int i = 0; i < crSalesItems.getCount(); i++) {
                            crSalesItems.moveToPosition(i);
                            if (crSalesItems.getDouble(4) > 0) {
                                itemsList.append(String.format("%-5s", "**"));
                                itemsList.append(String.format("%-43s", crSalesItems.getString(1)) + "\n");
                                if (dbUtils.isLocNameInBtPrint() && crSalesItems.getString(24).trim().length() > 0) {
                                    itemsList.append(String.format("%-5s", ""));
                                    itemsList.append(String.format("%-43s", crSalesItems.getString(24).trim()) + "\n");
                                }
                                // Free rows show only quantity and unit, padded so that the row
                                // stays 48 wide.
                                itemsList.append(String.format("%10s", MRApplication.decimal.format(crSalesItems.getDouble(4)) + " " + crSalesItems.getString(5)));

                                itemsList.append(String.format("%11s", ""));
                                itemsList.append(String.format("%13s", ""));
                                itemsList.append(String.format("%5s", ""));
                                itemsList.append(String.format("%9s", "") + "\n");

                            }

                        }

                    }

                    itemsList.append(seperator);
                    crSalesItems.close();

                    crSalesItemTotal.moveToPosition(0);

                    // With inclusive-rate printing on, the Sub Total of the sum including tax
                    // comes first, followed by a rule.
                    if (dbUtils.isIncRateInPrint()) {
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", "Sub Total"));
                        itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSalesItemTotal.getDouble(1))) + "\n");
                        itemsList.append(seperator);
                    }
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", "Sub Total"));
                    }
                    itemsList.append(String.format("%8s", ":"));
                    itemsList.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesItemTotal.getDouble(0))) + "\n");
                    crSalesItemTotal.close();

                    // Non-zero ledger amounts from the chosen ledger table print with their stored
                    // signs before the Total.
                    for (int i = 0; i < crSalesLedger.getCount(); i++) {
                        crSalesLedger.moveToPosition(i);
                        itemsList.append(String.format("%-6s", ""));
                        itemsList.append(String.format("%-12s", crSalesLedger.getString(0).trim()));
                        itemsList.append(String.format("%8s", ":"));
                        itemsList.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedger.getDouble(2))) + "\n");
                    }
                    crSalesLedger.close();
                    itemsList.append(String.format("%-6s", ""));
                    itemsList.append(String.format("%-12s", "Total"));
                    itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");

                    if (dbUtils.isAmtInWordsPrint()) {
                        itemsList.append(seperator);
                        itemsList.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                    }
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {

                        Cursor taCr = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
                                + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST"
                                + " from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                        if (taCr != null) {
                            if (taCr.getCount() > 0) {

                                itemsList.append(String.format(seperator));
                                itemsList.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                itemsList.append(String.format("%-10s", "Tax.Par"));
                                itemsList.append(String.format("%19s", "Value"));
                                itemsList.append(String.format("%19s", "Amount") + "\n");

                                for (int i = 0; i < taCr.getCount(); i++) {
                                    taCr.moveToPosition(i);
                                    if (permissions.gstTax == 1) {
                                        // isPartyStateValid picks a CGST/SGST split or a single IGST line. In the
                                        // split case, both lines repeat the full taxable value in
                                        // the Value column.
                                        if (dbUtils.isPartyStateValid(crSales.getInt(4), crSales.getString(5), salesmode)) {
                                            itemsList.append(String.format("%-10s", "CGST@" + taCr.getDouble(1) + "%"));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(3))) + "\n");

                                            itemsList.append(String.format("%-10s", "SGST@" + taCr.getDouble(2) + "%"));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(4))) + "\n");
                                        } else {
                                            itemsList.append(String.format("%-10s", "IGST@" + taCr.getDouble(6) + "%"));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                            itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(5))) + "\n");
                                        }
                                    } else {
                                        itemsList.append(String.format("%-10s", "VAT@" + taCr.getDouble(6) + "%"));
                                        itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(0))));
                                        itemsList.append(String.format("%19s", String.format("%." + currencyNOD + "f", taCr.getDouble(5))) + "\n");
                                    }
                                }
                            }
                            taCr.close();
                        }
                    }

                    if (!salesmode.equals("Credit")) {
                        String paymodeStr;
                        paymodeStr = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));

                        if (paymodeStr.length() > 0) {
                            itemsList.append(String.format(seperator));
                            itemsList.append(String.format("%-16s", "Payment Mode"));
                            itemsList.append(String.format("%-32s", paymodeStr.equals("Account") ? "Card" : paymodeStr) + "\n");

                            if (paymodeStr.equals("POS")) {
                                Cursor crPaymodes = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails " + "WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPaymodes != null) {
                                    for (int j = 0; j < crPaymodes.getCount(); j++) {
                                        crPaymodes.moveToPosition(j);
                                        itemsList.append(String.format("%-16s", crPaymodes.getString(0).trim()));
                                        itemsList.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPaymodes.getDouble(1))) + "\n");

                                    }
                                    crPaymodes.close();
                                }

                            }
                        }
                    }
                    if (dbUtils.isLpoDetailsInPrint()) {
                        if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                            itemsList.append(String.format(seperator));
                            itemsList.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            itemsList.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }
                    if (dbUtils.isOutstandingInPrint()) {
                        double prevOutstanding = 0, currentOutstanding = 0;

                        itemsList.append("\n");
                        itemsList.append(String.format("%-12s", "Prev.Balance"));
                        itemsList.append(String.format("%6s", ":"));
                        prevOutstanding = dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
                        currentOutstanding = dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
                        // This layout labels a negative balance with the Outstanding string and a
                        // positive one with Advance, each placed after the absolute amount.
                        if (prevOutstanding < 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevOutstanding * (-1)) + " " + getResources().getString(R.string.Outstanding)) + "\n");

                        } else if (prevOutstanding > 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevOutstanding) + " " + getResources().getString(R.string.Advance)) + "\n");

                        } else {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevOutstanding)) + "\n");
                        }
                        if (salesmode.equals("Credit")) {

                            itemsList.append(String.format("%-12s", "Sales AMT"));
                            itemsList.append(String.format("%6s", ":"));
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.Outstanding)) + "\n");
                            if (recid > 0) {
                                itemsList.append(String.format("%-12s", "Rec.AMT"));
                                itemsList.append(String.format("%6s", ":"));
                                itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", amountReceived) + " " + getResources().getString(R.string.Advance)) + "\n");
                                // Credit sales add the linked receipt back into the closing
                                // balance, as in the other sales layout.
                                currentOutstanding = currentOutstanding + amountReceived;

                            }
                        }

                        itemsList.append(String.format("%-12s", "Balance"));
                        itemsList.append(String.format("%6s", ":"));
                        if (currentOutstanding < 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", currentOutstanding * (-1)) + " " + getResources().getString(R.string.Outstanding)) + "\n");

                        } else if (currentOutstanding > 0) {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", currentOutstanding) + " " + getResources().getString(R.string.Advance)) + "\n");

                        } else {
                            itemsList.append(String.format("%30s", String.format("%." + currencyNOD + "f", currentOutstanding)) + "\n");
                        }

                    }

                    if (dbUtils.isNarrationInPrint()) {
                        if (crSales.getString(16).trim().length() > 0) {
                            itemsList.append("\n");
                            itemsList.append("Narration : " + crSales.getString(16).trim());
                        }
                    }
                    // The declaration text for SALES and the voucher's VchType is appended as
                    // returned. An empty result adds nothing.
                    String taxmessage = dbUtils.getVoucherDeclaration("SALES", crSales.getString(15));
                    if (taxmessage.length() > 0) {
                        itemsList.append("\n");
                        itemsList.append(taxmessage);
                    }
                    if (dbUtils.isSalesmanNamePrint()) {
                        itemsList.append("\n");
                        itemsList.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                        itemsList.append(String.format("%-24s", "R.NAME:") + "\n");
                        itemsList.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        itemsList.append(String.format("%-24s", "Mob:") + "\n");
                        itemsList.append(String.format("%-24s", "SIGN:"));
                        itemsList.append(String.format("%-24s", "SIGN:") + "\n");
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        itemsList.append("\n");
                        itemsList.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crSales.close();
            }

            forcheck.append(itemsList);
            itemsList.delete(0, itemsList.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

	/**
	 * Builds the printable sales order text into forcheck; on error the message is shown in tvMessage.
	 */
	private boolean creatSalesOrderData()
	{
		// Sales order layout with HSN, tax rate and discount columns. It reads the SalesOrder
		// tables and prints the estimated delivery date when one is set.
		StringBuilder itemdetails = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		Cursor crSales;
		Cursor crItems;
		Cursor crAmountDetails;
		Cursor crTotal;
		try{

			// The master positions used are 3 VoucherAmount, 5 party, 6 to 8 address lines, 11
			// GSTIN, 13 VchType, 14 Narration and 15 DeliveryDate.
			crSales=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			// The item columns are in the same order as the sales item query, so the same
			// positions give quantity, unit, rate, total and the inclusive figures.
			crItems=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",new String[]{String.valueOf(ID)});
			String table = "SalesOrderLedgerDetails";
			if(permissions.taxSeprate==1) {
				// Appending "2" selects SalesOrderLedgerDetails2 when taxSeprate is 1.
				table +="2";
			}
			crAmountDetails=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+table+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
			crTotal=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});
			if(crSales!=null)
			{
				if(crSales.getCount()>0)
				{
					itemdetails.delete(0, itemdetails.length());
					boolean hasFreeItems=false;
					crCompany.moveToPosition(0);
					crSales.moveToPosition(0);

					itemdetails.append(StringUtils.center(crCompany.getString(3),48)+"\n");
					if(crCompany.getString(4).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(4),48)+"\n");
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(5),48)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(6),48)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						itemdetails.append(StringUtils.center("PIN "+crCompany.getString(7),48)+"\n");
					}
					StringBuilder sbld = new StringBuilder();
					if(crCompany.getString(16).trim().length()>0)
					{
						sbld.append(crCompany.getString(16).trim());
					}
					if(crCompany.getString(18).trim().length()>0)
					{
						if(sbld.toString().trim().length()>0)
						{
							sbld.append(","+crCompany.getString(18).trim());
						}
						else
						{
							sbld.append(crCompany.getString(18).trim());
						}

					}
					if(sbld.toString().trim().length()>0)
					{
						itemdetails.append(StringUtils.center(sbld.toString(),48)+"\n");
					}
					sbld = new StringBuilder();
					if(crCompany.getString(8).trim().length()>0)
					{
						sbld.append(crCompany.getString(8).trim());
					}
					if(crCompany.getString(9).trim().length()>0)
					{
						if(sbld.toString().trim().length()>0)
						{
							sbld.append(","+crCompany.getString(9).trim());
						}
						else
						{
							sbld.append(crCompany.getString(9).trim());
						}

					}
					if(sbld.toString().trim().length()>0)
					{
						itemdetails.append(StringUtils.center(sbld.toString(),48)+"\n");
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(crCompany.getString(10).trim(),48)+"\n");
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						itemdetails.append(StringUtils.center(((permissions.gstTax==1)?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),48)+"\n");
					}
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0 )
					{
						itemdetails.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+"\n");
					}
					itemdetails.append("\n");
					itemdetails.append(StringUtils.center("SALES ORDER",48)+"\n");
					itemdetails.append(seperator);

					itemdetails.append("NO."+crSales.getString(0)+"\n");

					itemdetails.append(String.format("%-24s","DATE "+crSales.getString(1)));
					itemdetails.append(String.format("%24s","TIME "+crSales.getString(2))+"\n");

					itemdetails.append(seperator);

					itemdetails.append(String.format("%-10s","Customer : "));
					// Customer prints the party, or the MailingName when set, without the
					// EnteredName swap used for sales.
					itemdetails.append(crSales.getString(5)+"\n");
					if(crSales.getString(6).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",""));
						itemdetails.append(crSales.getString(6)+"\n");
					}
					if(crSales.getString(7).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",""));
						itemdetails.append(crSales.getString(7)+"\n");
					}
					if(crSales.getString(8).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",""));
						itemdetails.append(crSales.getString(8)+"\n");
					}
					if(crSales.getString(11).trim().length()>0)
					{
						itemdetails.append(String.format("%-10s",(permissions.gstTax==1)?"GSTIN ":"TRN "));
						itemdetails.append(crSales.getString(11)+"\n");
					}

					itemdetails.append(seperator);
					itemdetails.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSales,ID,10,seperator));

					itemdetails.append(String.format("%-5s","Sln"));

					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
					{
						itemdetails.append(String.format("%-43s","ItemName")+"\n");
					}
					else
					{
						itemdetails.append(String.format("%-43s","ItemName-HSN")+"\n");
					}
					if(dbUtils.hasXQtyEntry())
					{
						itemdetails.append(String.format("%7s",dbUtils.getXField1Label()));
						itemdetails.append(String.format("%7s","Count")+"\n");

					}
					itemdetails.append(String.format("%7s","Qty"));

					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
					{
						itemdetails.append(String.format("%6s","Unit"));
					}
					else
					{
						itemdetails.append(String.format("%6s","Tax"));
					}

					itemdetails.append(String.format("%13s","Rate"));

					itemdetails.append(String.format("%5s","Disc"));
					itemdetails.append(String.format("%17s","Amount")+"\n");
					if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
					{
						itemdetails.append(String.format("%7s",""));

						itemdetails.append(String.format("%6s",""));

						itemdetails.append(String.format("%13s","Inc.Rate"));

						itemdetails.append(String.format("%5s",""));
						itemdetails.append(String.format("%17s","Inc.Amount")+"\n");
					}

					itemdetails.append(seperator);
					for(int i=0;i<crItems.getCount();i++)
					{
						crItems.moveToPosition(i);
						if(crItems.getDouble(4)>0)
						{
							hasFreeItems=true;
						}
						if(crItems.getDouble(3)>0)
						{

							// The serial is the row position plus one, so free-only rows use up
							// numbers too. For example, rows that are paid, free-only and paid
							// print as 1 and 3.
							itemdetails.append(String.format("%-5s",i+1+""));
							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
							{
								itemdetails.append(String.format("%-43s",crItems.getString(1))+"\n");
							}
							else
							{
								itemdetails.append(String.format("%-43s",crItems.getString(1)+"-"+crItems.getString(2))+"\n");
							}

							if(dbUtils.isLocNameInBtPrint() && crItems.getString(24).trim().length()>0)
							{
								itemdetails.append(String.format("%-5s",""));
								itemdetails.append(String.format("%-43s",crItems.getString(24).trim())+"\n");

							}
							if(dbUtils.isXFieldInPrint() && crItems.getString(26).trim().length()>0)
							{
								itemdetails.append((crItems.getDouble(27)>0)?String.format("%7s",crItems.getDouble(27)):"");
								itemdetails.append(((crItems.getDouble(28)>0)?String.format("%7s",crItems.getDouble(28)):"")+"\n");
							}
							int NOD = crItems.getInt(22);
							if(crItems.getString(5).trim().equals(crItems.getString(21)))
							{
								NOD = crItems.getInt(23);
							}
							itemdetails.append(String.format("%7s",String.format("%."+NOD+"f", crItems.getDouble(3))));

							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
							{
								itemdetails.append(String.format("%6s",crItems.getString(5)));
							}
							else
							{
								itemdetails.append(String.format("%6s",MRApplication.decimal.format(crItems.getDouble(8))));
							}

							// The rate and amount here are always the exclusive Rate and total.
							// Inclusive figures appear only on the extra line.
							itemdetails.append(String.format("%13s",String.format("%."+currencyNOD+"f",crItems.getDouble(6))));

							itemdetails.append(String.format("%5s",MRApplication.decimal.format(crItems.getDouble(10))));

							itemdetails.append(String.format("%17s",String.format("%."+currencyNOD+"f",crItems.getDouble(17)))+"\n");

							if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
							{
								double InclusiveRate = 0;
								double convQty;
								// The divisor is ConvQty when RateUnit equals FirstUnit, and
								// AConvQty otherwise. A zero divisor leaves the inclusive rate at
								// 0.
								if(crItems.getString(35).equals(crItems.getString(20)))
								{
									convQty = crItems.getDouble(31);
								}
								else
								{
									convQty = crItems.getDouble(33);
								}
								if(convQty>0)
								{
									InclusiveRate = dbUtils.roundValue(crItems.getDouble(19)/convQty,currencyNOD);
								}

								itemdetails.append(String.format("%7s",""));

								itemdetails.append(String.format("%6s",""));

								itemdetails.append(String.format("%13s",String.format("%."+currencyNOD+"f",InclusiveRate)));

								itemdetails.append(String.format("%5s",""));
								itemdetails.append(String.format("%17s",String.format("%."+currencyNOD+"f",crItems.getDouble(19)))+"\n");
							}


						}


					}
					if(hasFreeItems)
					{
						itemdetails.append("*Free Items\n");
						for(int i=0;i<crItems.getCount();i++)
						{
							crItems.moveToPosition(i);
							if(crItems.getDouble(4)>0)
							{

								itemdetails.append(String.format("%-5s","**"));
								itemdetails.append(String.format("%-43s",crItems.getString(1))+"\n");

								if(dbUtils.isLocNameInBtPrint() && crItems.getString(24).trim().length()>0)
								{
									itemdetails.append(String.format("%-5s",""));
									itemdetails.append(String.format("%-43s",crItems.getString(24).trim())+"\n");

								}
								int NOD = crItems.getInt(22);
								if(crItems.getString(5).trim().equals(crItems.getString(21)))
								{
									NOD = crItems.getInt(23);
								}

								itemdetails.append(String.format("%7s",String.format("%."+NOD+"f", crItems.getDouble(4))));
								itemdetails.append(String.format("%6s",""));

								itemdetails.append(String.format("%13s",""));

								itemdetails.append(String.format("%5s",""));

								itemdetails.append(String.format("%17s","")+"\n");


							}


						}



					}


					itemdetails.append(seperator);
					crItems.close();

					// The totals cursor has one aggregate row. Position 0, the pre-tax sum, prints
					// as Sub Total or Taxable Amt.
					crTotal.moveToPosition(0);
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
					{
						itemdetails.append(String.format("%-6s",""));
						itemdetails.append(String.format("%-12s","Sub Total"));
					}
					else
					{
						itemdetails.append(String.format("%-6s",""));
						itemdetails.append(String.format("%-12s","Taxable Amt"));
					}
					itemdetails.append(String.format("%8s",":"));

					itemdetails.append(String.format("%22s",String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))+"\n");

					crTotal.close();

					for(int i=0;i<crAmountDetails.getCount();i++)
					{
						crAmountDetails.moveToPosition(i);
						itemdetails.append(String.format("%-6s",""));


						itemdetails.append(String.format("%-12s",crAmountDetails.getString(0).trim()));
						itemdetails.append(String.format("%8s",":"));
						itemdetails.append(String.format("%22s",String.format("%."+currencyNOD+"f",crAmountDetails.getDouble(2)))+"\n");

					}
					crAmountDetails.close();

					itemdetails.append(String.format("%-6s",""));
					itemdetails.append(String.format("%-12s","Total"));
					itemdetails.append(String.format("%30s",String.format("%."+currencyNOD+"f",crSales.getDouble(3)))+"\n");

					if(dbUtils.isNarrationInPrint() && crSales.getString(14).trim().length()>0)
					{
						itemdetails.append("\n");
						itemdetails.append("Narration : "+crSales.getString(14).trim());
					}
					// DeliveryDate at position 15 prints when it is not blank. A NULL value throws
					// on trim, and the method then reports the error through its catch.
					if(crSales.getString(15).trim().length()>0)
					{
						itemdetails.append("\n");
						itemdetails.append("Est Delivery Date : "+crSales.getString(15).trim());
					}
					// The declaration uses ORDER and the order's VchType at position 13.
					String  ExtraQueryFormat = dbUtils.getVoucherDeclaration("ORDER",crSales.getString(13));
					if(ExtraQueryFormat.length()>0)
					{
						itemdetails.append("\n");
						itemdetails.append(ExtraQueryFormat);
					}
					if(dbUtils.isPrintDateInBtPrinter())
					{
						itemdetails.append("\n");
						itemdetails.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}


				}
				crSales.close();
			}


			forcheck.append(itemdetails);
			itemdetails.delete(0, itemdetails.length());
			return true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());

			return false;
		}
	}

/**
 * Sunmi 80mm printing of sales orders. The receipt text is built into {@link #forcheck}.
 */

    private boolean creatSalesOrderDataUAEFormat() {
        StringBuilder sb = new StringBuilder();
        String strFooter;
        int CSL=0;
        forcheck.delete(0, forcheck.length());
        try{
            // Read by position too: 3 VoucherAmount, 5 Party, 6-8 address lines, 11 GSTIN, 13
            // VchType, 14 Narration, 15 DeliveryDate. An empty MailingName falls back to Party. A
            // null HasConsigneeDetails becomes 'No'.
            Cursor crVoucherMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,"
                    + "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,"
                    + "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails"
                    +" from SalesOrderMaster  where _id =? and CompanyId=?",new String[] {String.valueOf(ID),dbUtils.getCompanyId()});
            // The item columns are in the same order as the other order query: 1 name, 3 Qty, 4
            // free qty, 5 unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 21 to 23 unit
            // decimals and 25 ItemCode.
            Cursor crDetails=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,"
                    + "sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
                    + "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,"
                    + "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
                    + "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"
                    + "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
                    + "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
                    +" from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId "
                    + " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +" where MID=?",new String[] {String.valueOf(ID)});
            // A taxSeprate of 1 reads the ledger lines from the second table.
            String ledgertable=permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
            Cursor crLedgers=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgertable+" where MID=? and (Amount>0 OR Amount<0)",new String[] {String.valueOf(ID)});
            Cursor crAmount=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal "+" from SalesOrderDetails where MID=?",new String[] {String.valueOf(ID)});
            if (crVoucherMaster != null) {
                if (crVoucherMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crVoucherMaster.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7), 48) + "\n");
                    strFooter="";
                    if (crCompany.getString(16).trim().length()>0)
                        strFooter=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0)
                    {
                        if (strFooter.trim().length()>0)
                            strFooter=strFooter+","+crCompany.getString(18).trim();
                        else
                            strFooter=crCompany.getString(18).trim();
                    }
                    if (strFooter.trim().length()>0)
                        sb.append(StringUtils.center(strFooter, 48) + "\n");
                    strFooter="";
                    if (crCompany.getString(8).trim().length()>0)
                        strFooter=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0)
                    {
                        if (strFooter.trim().length()>0)
                            strFooter=strFooter+","+crCompany.getString(9).trim();
                        else
                            strFooter=crCompany.getString(9).trim();
                    }
                    if (strFooter.trim().length()>0)
                        sb.append(StringUtils.center(strFooter, 48) + "\n");
                    if (crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),48) + "\n");
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(), 48) + "\n");
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 48) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crVoucherMaster.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crVoucherMaster.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crVoucherMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crVoucherMaster.getString(5) + "\n");
                    if(crVoucherMaster.getString(6).trim().length()>0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crVoucherMaster.getString(6) + "\n");
                    }
                    if(crVoucherMaster.getString(7).trim().length()>0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crVoucherMaster.getString(7) + "\n");
                    }
                    if(crVoucherMaster.getString(8).trim().length()>0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crVoucherMaster.getString(8) + "\n");
                    }
                    if(crVoucherMaster.getString(11).trim().length()>0)
                    {
                        sb.append(String.format("%-10s",permissions.gstTax==1?"GSTIN ":"TRN "));
                        sb.append(crVoucherMaster.getString(11) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crVoucherMaster,ID,10,seperator));
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode")+"\n");
                    if(dbUtils.hasXQtyEntry()) {
                        sb.append(String.format("%10s", dbUtils.getXField1Label()));
                        sb.append(String.format("%10s", "Count")+"\n");
                    }
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT")+"\n");
                    sb.append(String.format("%48s", "Total")+"\n");
                    sb.append(seperator);
                    boolean isFreeItems=false;
                    // A first pass only records whether any free quantity exists, before the
                    // numbered rows are printed.
                    for(int c = 0; c< crDetails.getCount(); c++) {
                        crDetails.moveToPosition(c);
                        if(crDetails.getDouble(4)>0)
                        {
                            isFreeItems=true;
                        }
                    }
                    int sno=0;
                    for(int c = 0; c< crDetails.getCount(); c++) {
                        crDetails.moveToPosition(c);
                        if(crDetails.getDouble(3)>0) {
                            sno++;
                            //Row 1
                            sb.append(String.format("%-5s", ""+sno));
                            // The name is joined to ItemCode at position 25 with a hyphen and
                            // left-aligned in 43 columns.
                            sb.append(String.format("%-43s", crDetails.getString(1) + "-" + crDetails.getString(25))+"\n");
                            //Row 2
                            if(dbUtils.isLocNameInBtPrint()) {
                                if(crDetails.getString(24).trim().length()>0)
                                {
                                    sb.append(String.format("%-5s",""));
                                    sb.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                                }
                            }
                            if(dbUtils.isXFieldInPrint()) {
                                if(crDetails.getString(26).trim().length()>0)
                                {
                                    sb.append(crDetails.getDouble(27)>0?String.format("%10s",crDetails.getDouble(27)):"");
                                    sb.append((crDetails.getDouble(28)>0?String.format("%10s",crDetails.getDouble(28)):"")+"\n");
                                }
                            }
                            //Row 3
                            sb.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(3))+" "+crDetails.getString(5)));
                            double rate=crDetails.getDouble(6);
                            double gross=crDetails.getDouble(17);
                            sb.append(String.format("%11s", String.format("%."+currencyNOD+"f",rate)));
                            sb.append(String.format("%13s", String.format("%."+currencyNOD+"f",gross)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(7))));
                            // TaxAMT is VatAmt at position 11, and the line under it shows
                            // InTotalAmt at position 19 right-aligned to 48.
                            sb.append(String.format("%9s", String.format("%."+currencyNOD+"f",crDetails.getDouble(11)))+"\n");
                            sb.append(String.format("%48s", String.format("%."+currencyNOD+"f",crDetails.getDouble(19)))+"\n");
                        }
                    }
                    if(isFreeItems) {
                        sb.append("*Free Items" + "\n");
                        for(int c = 0; c< crDetails.getCount(); c++) {
                            crDetails.moveToPosition(c);
                            if(crDetails.getDouble(4)>0) {
                                //Row 1
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", crDetails.getString(1))+ "\n");
                                //Row 2
                                if(dbUtils.isLocNameInBtPrint()) {
                                    if(crDetails.getString(24).trim().length()>0)
                                    {
                                        sb.append(String.format("%-5s",""));
                                        sb.append(String.format("%-43s", crDetails.getString(24).trim())+"\n");
                                    }
                                }
                                // Quantity decimals: main unit by default, alternate unit when the row uses the second unit
                                CSL=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                    CSL=crDetails.getInt(23);
                                sb.append(String.format("%10s",String.format("%."+CSL+"f",crDetails.getDouble(4))+" "+crDetails.getString(5)));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%9s","")+"\n");
                            }
                        }
                    }
                    sb.append(seperator);
                    crDetails.close();
                    crAmount.moveToPosition(0);
                    // gstTax 1000 or an unregistered company labels the pre-tax sum Sub Total.
                    // Otherwise it is labelled Taxable Amt.
                    if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s","Sub Total"));
                    }
                    else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s","Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crAmount.getDouble(0)))+"\n");
                    crAmount.close();
                    for (int c=0;c<crLedgers.getCount();c++){
                        crLedgers.moveToPosition(c);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s",crLedgers.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s",String.format("%."+currencyNOD+"f", crLedgers.getDouble(2)))+"\n");
                    }
                    crLedgers.close();
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s","Total"));
                    sb.append(String.format("%30s",String.format("%."+currencyNOD+"f", crVoucherMaster.getDouble(3)))+"\n");
                    if(dbUtils.isNarrationInPrint()){
                        if(crVoucherMaster.getString(14).trim().length()>0){
                            sb.append("\n");
                            sb.append("Narration : "+crVoucherMaster.getString(14).trim());}}
                    if(crVoucherMaster.getString(15).trim().length()>0){
                        sb.append("\n");
                        sb.append("Est Delivery Date : "+crVoucherMaster.getString(15).trim());}
                    strFooter=dbUtils.getVoucherDeclaration("ORDER",crVoucherMaster.getString(13));
                    if(strFooter.length()>0)
                    {
                        sb.append("\n");
                        sb.append(strFooter);
                    }
                    if(dbUtils.isPrintDateInBtPrinter())
                    {
                        sb.append("\n");
                        sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crVoucherMaster.close();
            }

            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch(Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Bare order list with no company header, prices or totals: serial, name and combined
     * quantity. It is used when isPrintODetailsOnly is set and leaves the print count unchanged.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try{
            Cursor crVoucherMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,"
                    + "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate"
                    +" from SalesOrderMaster  where _id =? and CompanyId=?",new String[] {String.valueOf(ID),dbUtils.getCompanyId()});
            Cursor crDetails=db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total"
                    +" from SalesOrderDetails  where MID=?",new String[] {String.valueOf(ID)});
            if (crVoucherMaster != null)
            {
                if (crVoucherMaster.getCount() > 0)
                {
                    sb.delete(0, sb.length());
                    crVoucherMaster.moveToPosition(0);
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 48) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crVoucherMaster.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crVoucherMaster.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crVoucherMaster.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crVoucherMaster.getString(5) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    // The widths are 5 + 36 + 7 = 48.
                    sb.append(String.format("%-36s", "ItemName"));
                    sb.append(String.format("%7s", "Qty") + "\n");
                    sb.append(seperator);
                    for (int c = 0; c < crDetails.getCount(); c++)
                    {
                        crDetails.moveToPosition(c);
                        // Every row is listed and numbered by position, with Qty plus fQty as a
                        // single figure. For example, 4 plus 1 free prints 5.
                        sb.append(String.format("%-5s", "" + (c + 1)));
                        sb.append(String.format("%-36s", crDetails.getString(1)));
                        sb.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3) + crDetails.getDouble(4))) + "\n");
                    }
                    sb.append(seperator);
                    crDetails.close();
                }
                crVoucherMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch(Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Sales report for the date range and app user: company header, filters, a count and amount
     * total, a breakdown by sales mode, then two lines for each voucher, newest first.
     */
    private boolean creatSalesReportData() {
        StringBuilder s = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int xrequest = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fromdate = getIntent().getStringExtra("FROMDATE");
            String todate = getIntent().getStringExtra("TODATE");

            String qry = "";
            String tmpf = "";
            String tmpt = "";

            String tmplnamequery = " ";
            // An XREQUEST of 1 narrows the report to one party, by PartyID when LID is positive,
            // otherwise by name. The like '%%' pieces accept any non-null VoucherNo or Party.
            if (xrequest == 1) {
                if (lid > 0) {
                    tmplnamequery = " AND PartyID=" + lid + " ";
                } else {
                    tmpf = "";
                    tmpt = "";
                    // quotes doubled so the party name stays a single SQL literal
                    tmplnamequery = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%" + tmpt + "%' OR Party like '%" + tmpf + "%') ";
                }
            } else {
                tmpf = "";
                tmpt = "";
                tmplnamequery = " AND (VoucherNo like '%" + tmpt + "%' OR Party like '%" + tmpf + "%') ";
            }


            String gNameQuery = " ";
            if (permissions.GSW == 1) {
                gNameQuery = " AND Godown='" + String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }

            // CASH and CREDIT map to SalesMode values. Any other FILTER text adds no mode filter,
            // but switch still needs FILTER not to be null.
            String cashCredit = " ";
            switch (filter) {
                case "CASH":
                    cashCredit = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    cashCredit = " AND SalesMode='Credit' ";
                    break;
            }


            // For the Cash party, a non-empty EnteredName is shown in place of the party name.
            qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " ORDER BY _id desc";


            Cursor cr = db.rawQuery(qry, new String[]{fromdate, todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            String selectquery = "SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " ORDER BY _id desc";
            Cursor crsum = db.rawQuery(selectquery, new String[]{fromdate, todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});


            String selectquery2 = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " ORDER BY _id desc) GROUP BY Unit";
            db.rawQuery(selectquery2, new String[]{fromdate, todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()}).close();

            // By default there is one summary row per SalesMode, each marked child 0 so that it
            // prints with its count.
            String selectquery3 = "SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv FROM SalesMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                    + " GROUP BY SalesMode ORDER BY SalesMode";
            Cursor crsummode = db.rawQuery(selectquery3, new String[]{fromdate, todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            // When CD2 is 1 or POS collection is on, the summary is rebuilt as a union of parent
            // rows per SalesMode and child rows that split Cash sales by payment mode. A cash sale
            // with no payment rows counts under Cash at its full amount. For example, Cash 900
            // from three sales, one split Card 400 and Cash 100, prints children Card 400.00 and
            // Cash 500.00. The four filter values are bound twice.
            if (Utils.getUserSettings().CD2 == 1 || BaseActivity.dbUtils.isPosCollection()) {
                crsummode.close();
                selectquery3 = "SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM SalesMaster WHERE " +
                        " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + tmplnamequery + cashCredit + gNameQuery
                        + " GROUP BY SalesMode UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE " +
                        " date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' "
                        + tmplnamequery + cashCredit + gNameQuery + ") GROUP BY SalesMode) ORder By orderv,child";
                // The ordering puts rows whose mode is Credit last and, for the same orderv,
                // parent rows before child rows.
                crsummode = db.rawQuery(selectquery3, new String[]{fromdate, todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser(), fromdate, todate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});
            }


            if (cr != null) {

                if (cr.getCount() > 0) {
                    s.delete(0, s.length());
                    crCompany.moveToPosition(0);
                    s.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        s.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    String adr = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        adr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (adr.trim().length() > 0) {
                            adr = adr + "," + crCompany.getString(18).trim();
                        } else {
                            adr = crCompany.getString(18).trim();
                        }
                    }
                    if (adr.trim().length() > 0) {
                        s.append(StringUtils.center(adr, 48) + "\n");
                    }

                    adr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        adr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (adr.trim().length() > 0) {
                            adr = adr + "," + crCompany.getString(9).trim();
                        } else {
                            adr = crCompany.getString(9).trim();
                        }
                    }
                    if (adr.trim().length() > 0) {
                        s.append(StringUtils.center(adr, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        s.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        s.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            s.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }
                    s.append("\n");

                    s.append(StringUtils.center("SALES REPORT", 48) + "\n");
                    s.append(seperator);

                    s.append("Godown : " + BaseActivity.dbUtils.getGodown() + "\n");
                    s.append("MODE : " + filter + "\n");
                    s.append(String.format("%-48s", ("DATE : " + fromdate + " to " + todate)) + "\n");
                    if (lname.trim().length() > 0)
                        s.append(String.format("%-48s", ("LNAME : " + lname)) + "\n");
                    s.append(String.format("%-6s", ""));
                    s.append(String.format("%-15s", ("Particulars")));
                    s.append(String.format("%10s", ("Count")));
                    s.append(String.format("%17s", ("Amount")) + "\n");

                    crsum.moveToPosition(0);
                    s.append(String.format("%-6s", ""));
                    s.append(String.format("%-15s", ("Total")));
                    s.append(String.format("%10s", crsum.getString(1)));
                    s.append(String.format("%17s", String.format("%." + currencyNOD + "f", crsum.getDouble(0))) + "\n");

                    crsum.moveToPosition(1);
                    if (crsummode != null) {
                        for (int i = 0; i < crsummode.getCount(); i++) {
                            crsummode.moveToPosition(i);
                            s.append(String.format("%-6s", ""));
                            // Child rows are indented by two spaces and show no count.
                            if (crsummode.getInt(3) == 0) {
                                s.append(String.format("%-15s", crsummode.getString(0)));
                                s.append(String.format("%10s", crsummode.getString(2)));
                                s.append(String.format("%17s", String.format("%." + currencyNOD + "f", crsummode.getDouble(1))) + "\n");
                            } else {
                                s.append(String.format("%-15s", "  " + crsummode.getString(0)));
                                s.append(String.format("%10s", ""));
                                s.append(String.format("%17s", String.format("%." + currencyNOD + "f", crsummode.getDouble(1))) + "\n");
                            }
                        }

                        crsummode.close();
                    }

                    s.append(seperator);
                    if (xrequest == 1) {
                        s.append(String.format("%-42s", ("Mode")) + "\n");
                    } else {
                        s.append(String.format("%-40s", ("Party")));
                        s.append(String.format("%8s", ("Mode")) + "\n");
                    }

                    s.append(String.format("%-12s", ("DATE")));
                    s.append(String.format("%-21s", ("VchNo")));
                    s.append(String.format("%15s", ("Amount")) + "\n");
                    s.append(seperator);

                    // Each voucher takes two lines. The first has the mode, or the party and mode.
                    // The second has the date, number and amount in 12 + 21 + 15.
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        if (xrequest == 1) {
                            s.append(String.format("%-42s", (cr.getString(7).trim())) + "\n");
                        } else {
                            s.append(String.format("%-40s", (cr.getString(4).trim())));
                            s.append(String.format("%8s", (cr.getString(7).trim())) + "\n");
                        }
                        s.append(String.format("%-12s", (cr.getString(2).trim())));
                        s.append(String.format("%-21s", (cr.getString(3).trim())));
                        s.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
                    }
                    s.append(seperator);

                }
                cr.close();
            }
            crsum.close();
            forcheck.append(s);

            s.delete(0, s.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Builds the printable sales return receipt text from the database and stores it in the forcheck buffer.
     */
    private boolean creatSalesReturnData() {
        String label = "TRN ";
        Cursor crMaster, crLedgers, crTax, crTaxDynamic, crBalanceHead;
        StringBuilder temp = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            // The master positions used are 3 amount, 4 PartyID, 5 party, 6 to 8 address lines, 11
            // GSTIN and 13 Narration. A NULL ReturnMode reads as Credit.
            crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // The item positions are 1 name, 3 Qty plus DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total
            // and 22 local name.
            crLedgers = db.rawQuery(
                    "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            crTax = db.rawQuery(
                    "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
                    new String[]{String.valueOf(ID)});
            crTax.close();
            String ledgertable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
            crTaxDynamic = db.rawQuery(
                    "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgertable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});
            crBalanceHead = db.rawQuery(
                    "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    temp.delete(0, temp.length());
                    String prefix = "";
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // These values are kept for onPrintData's sales-return IRN and QR block.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    //Print Company Header
                    temp.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {

                        temp.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        temp.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        temp.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        temp.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                    }
                    prefix = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        prefix = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (prefix.trim().length() > 0) {
                            prefix = prefix + "," + crCompany.getString(18).trim();
                        } else {
                            prefix = crCompany.getString(18).trim();
                        }
                    }
                    if (prefix.trim().length() > 0) {
                        temp.append(StringUtils.center(prefix, 48) + "\n");
                    }
                    prefix = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        prefix = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (prefix.trim().length() > 0) {
                            prefix = prefix + "," + crCompany.getString(9).trim();
                        } else {
                            prefix = crCompany.getString(9).trim();
                        }

                    }

                    if (prefix.trim().length() > 0) {
                        temp.append(StringUtils.center(prefix, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        temp.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        temp.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : label) + crCompany.getString(12).trim(), 48) + "\n");

                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        temp.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    temp.append("\n");

                    temp.append(StringUtils.center("SALES RETURN", 48) + "\n");

                    temp.append(seperator);

                    temp.append("NO." + crMaster.getString(0) + "\n");
                    temp.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    temp.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");

                    // With isCashSaleReturn on, the return mode prints under the date line.
                    if (dbUtils.isCashSaleReturn()) {
                        temp.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }

                    temp.append(seperator);
                    temp.append(String.format("%-10s", "Customer : "));
                    temp.append(crMaster.getString(5) + "\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        temp.append(String.format("%-10s", ""));
                        temp.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        temp.append(String.format("%-10s", ""));
                        temp.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        temp.append(String.format("%-10s", ""));
                        temp.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        temp.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : label));
                        temp.append(crMaster.getString(11) + "\n");
                    }

                    //ITEMS
                    temp.append(seperator);

                    {
                        temp.append(String.format("%-5s", "Sln"));
                        temp.append(String.format("%-43s", "ItemName") + "\n");

                        // With isRpQty the two quantity columns show return qty and RP qty. Otherwise
                        // the first is left blank so RTQty keeps the second slot.
                        if (dbUtils.isRpQty()) {
                            temp.append(String.format("%9s", "RTQty"));
                            temp.append(String.format("%9s", "RP.Qty"));
                        } else {
                            temp.append(String.format("%9s", ""));
                            temp.append(String.format("%9s", "RTQty"));
                        }
                        temp.append(String.format("%6s", "Unit"));
                        temp.append(String.format("%10s", "Rate"));
                        temp.append(String.format("%14s", "Amount") + "\n");

                    }


                    temp.append(seperator);
                    int i = 0;
                    // i is increased before it is used, so serials start at 1 and every row is
                    // listed, whatever its quantity.
                    while (i < crLedgers.getCount()) {
                        crLedgers.moveToPosition(i);
                        i = i + 1;
                        temp.append(String.format("%-5s", "" + i));
                        temp.append(String.format("%-43s", crLedgers.getString(1)) + "\n");
                        if (dbUtils.isLocNameInBtPrint()) {
                            if (!crLedgers.getString(22).trim().isEmpty()) {
                                temp.append(String.format("%-5s", ""));
                                temp.append(String.format("%-43s", crLedgers.getString(22).trim()) + "\n");
                            }
                        }
                        if (dbUtils.isRpQty()) {
                            // The layout is 9 + 9 + 6 + 10 + 14 = 48, and the amount is the
                            // pre-tax total at position 17.
                            temp.append(String.format("%9s", MRApplication.decimal.format(crLedgers.getDouble(3))));
                            temp.append(String.format("%9s", MRApplication.decimal.format(crLedgers.getDouble(4))));
                        } else {

                            temp.append(String.format("%9s", ""));
                            temp.append(String.format("%9s", MRApplication.decimal.format(crLedgers.getDouble(3))));
                        }
                        temp.append(String.format("%6s", crLedgers.getString(5)));
                        temp.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(6))));
                        temp.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(17))) + "\n");
                    }


                    temp.append(seperator);

                    crLedgers.close();
                    //Total
                    crBalanceHead.moveToPosition(0);

                    // gstTax == 1000 or isUnregisteredCompany labels the pre-tax sum "Sub Total". Otherwise it is
                    // labelled "Taxable Amt".
                    if (permissions.gstTax == 1000||dbUtils.isUnregisteredCompany()) {
                        temp.append(String.format("%-6s", ""));
                        temp.append(String.format("%-12s", "Sub Total"));

                    } else {
                        temp.append(String.format("%-6s", ""));
                        temp.append(String.format("%-12s", "Taxable Amt"));

                    }
                    temp.append(String.format("%8s", ":"));
                    // Position 0 of the totals cursor is the sum of the item totals before tax.
                    temp.append(String.format("%22s", String.format("%." + currencyNOD + "f", crBalanceHead.getDouble(0))) + "\n");

                    crBalanceHead.close();

                    //Ledger lines
                    for (i = 0; i < crTaxDynamic.getCount(); i++) {

                        crTaxDynamic.moveToPosition(i);

                        temp.append(String.format("%-6s", ""));
                        temp.append(String.format("%-12s", crTaxDynamic.getString(0).trim()));

                        temp.append(String.format("%8s", ":"));
                        temp.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTaxDynamic.getDouble(2))) + "\n");
                    }
                    crTaxDynamic.close();

                    temp.append(String.format("%-6s", ""));
                    temp.append(String.format("%-12s", "Total"));
                    temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    //Balance
                    if (dbUtils.isOutstandingInPrint()) {
                        temp.append("\n");
                        temp.append(String.format("%-12s", "Prev.Balance"));
                        temp.append(String.format("%6s", ":"));

                        // Both balances come from dbUtils for this party, Type and voucher. The CR
                        // or DR label follows the absolute amount.
                        double InvoiceBal = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double Balace = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);

                        if (InvoiceBal < 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", InvoiceBal * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (InvoiceBal > 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", InvoiceBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", InvoiceBal)) + "\n");
                        }


                        temp.append(String.format("%-12s", "Balance"));
                        temp.append(String.format("%6s", ":"));

                        if (Balace < 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balace * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (Balace > 0) {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balace) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            temp.append(String.format("%30s", String.format("%." + currencyNOD + "f", Balace)) + "\n");
                        }

                    }


                    if (dbUtils.isNarrationInPrint() && crMaster.getString(13).trim().length() > 0) {
                        temp.append("\n");
                        temp.append("Narration : " + crMaster.getString(13).trim());

                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        temp.append("\n");
                        temp.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                crMaster.close();
            }

            forcheck.append(temp);
            temp.delete(0, temp.length());
            return true;

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

    }


    /**
     * Item stock report for the session godown or the main location, filtered by FILTER in name or
     * code, with optional movement columns and stock value.
     */
    private boolean creatStockItemData() {
        Cursor crItemReport;
        Cursor crFooter;
        StringBuilder printTxt = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // ISGODOWN and ISGODOWNSUMMARY default to true and AVAILABLESTOCK to false. The
            // movement columns need a godown report that is not a summary.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean availableStock = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String filter = getIntent().getStringExtra("FILTER");
            String clStock;
            // The LEFT JOIN gives NULL stock for items with no stock row in this godown, and NULL
            // fails CLQty>0. Such items appear only when this filter is dropped.
            String where = " and ims.CLQty>0 ";
            String rate = "ifnull(im.ClosingRate,0)";
            // Zero-stock items are only listed when the setting allows it and "available stock" is off
            if (dbUtils.isNegativeStock()) {
                clStock = "ifnull(ims.CLQty,0)";
                if (!availableStock)
                    where = "";
            } else {
                clStock = "ifnull(ims.CLQty,0)";
            }
            // The main-location report reads MLSTKQty. Only MLSTKQty > 0 rows are kept unless isOrderNegStk()
            // is true and availableStock is false.
            if (!isGodown) {
                clStock = "ifnull(ims.MLSTKQty,0)";
                if (!dbUtils.isOrderNegStk() || availableStock)
                    where = " and ims.MLSTKQty>0 ";
            }
            // When isSalesRate() is true, a positive LocalLed wins over SalesRate. A zero or NULL LocalLed
            // falls back to SalesRate.
            if (dbUtils.isSalesRate()) {
                rate = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // The positions are 2 name, 3 unit, 4 opening, 5 stock in, 6 sales, 7 sales return, 8
            // stock out, 9 closing (clStock), 10 DQty, 11 decimals (3 when missing) and 12 rate.
            crItemReport = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),"
                    + "ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
                    + clStock + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + rate +
                    " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId" +
                    " AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + where + "  ORDER BY im.ItemName",
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),
                            "%" + filter + "%", "%" + filter + "%"});
            // This uses the same join and filter, summing closing stock times rate, and the result
            // is the figure printed as Total.
            crFooter = MRApplication.db.rawQuery("SELECT SUM(" + clStock + "*" + rate + ")" +
                    " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId" +
                    " AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + where + "  ORDER BY im.ItemName",
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),
                            "%" + filter + "%", "%" + filter + "%"});
            if (crItemReport != null) {
                if (crItemReport.getCount() > 0) {
                    printTxt.delete(0, printTxt.length());
                    crCompany.moveToPosition(0);
                    printTxt.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printTxt.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String city = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        city = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (city.trim().length() > 0)
                            city += "," + crCompany.getString(18).trim();
                        else
                            city = crCompany.getString(18).trim();
                    }
                    if (city.trim().length() > 0)
                        printTxt.append(StringUtils.center(city, 48) + "\n");
                    String phoneMobile = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        phoneMobile = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phoneMobile.trim().length() > 0)
                            phoneMobile += "," + crCompany.getString(9).trim();
                        else
                            phoneMobile = crCompany.getString(9).trim();
                    }
                    if (phoneMobile.trim().length() > 0)
                        printTxt.append(StringUtils.center(phoneMobile, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printTxt.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printTxt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    printTxt.append("\n");
                    printTxt.append(StringUtils.center("ITEM REPORT", 48) + "\n");
                    printTxt.append(seperator);
                    // The heading shows the session godown name, or Main Location when ISGODOWN is
                    // false.
                    printTxt.append("Godown : " + (isGodown == true ? dbUtils.getGodown() : "Main Location") + "\n");
                    // The time comes from dbUtils.getDatabaseNow(), not from the device clock.
                    printTxt.append(String.format("%-48s", "DATE TIME : " + dbUtils.getDatabaseNow()) + "\n");
                    if (filter.trim().length() > 0)
                        printTxt.append("Contains : " + filter + "\n");
                    printTxt.append(seperator);
                    printTxt.append(String.format("%-5s", "Sln"));
                    printTxt.append(String.format("%-35s", "ItemName"));
                    printTxt.append(String.format("%8s", "Unit") + "\n");
                    if (isGodown && !isGodownSummary) {
                        // Six 8-wide columns fill 48. S.OUT reads STOUT at position 8 and SALES
                        // reads SQty at position 6, so they are not in position order.
                        printTxt.append(String.format("%8s", "O.STK"));
                        printTxt.append(String.format("%8s", "S.IN"));
                        printTxt.append(String.format("%8s", "S.OUT"));
                        printTxt.append(String.format("%8s", "SALES"));
                        printTxt.append(String.format("%8s", "S.RT"));
                        printTxt.append(String.format("%8s", "D.STK") + "\n");
                        if (dbUtils.isItemStockWithValue()) {
                            printTxt.append(String.format("%8s", ""));
                            printTxt.append(String.format("%12s", "C.STK"));
                            printTxt.append(String.format("%12s", "RATE"));
                            printTxt.append(String.format("%16s", "C.VALUE") + "\n");
                        } else {
                            printTxt.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        printTxt.append(String.format("%48s", "C.STK") + "\n");
                    }
                    printTxt.append(seperator);
                    int sln = 0;
                    while (sln < crItemReport.getCount()) {
                        crItemReport.moveToPosition(sln);
                        sln++;
                        printTxt.append(String.format("%-5s", "" + sln));
                        printTxt.append(String.format("%-35s", crItemReport.getString(2)));
                        printTxt.append(String.format("%8s", crItemReport.getString(3)) + "\n");
                        if (isGodown && !isGodownSummary) {
                            // Every quantity uses the item's decimals from position 11, and money
                            // uses currencyNOD.
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(4))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(5))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(8))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(6))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(7))));
                            printTxt.append(String.format("%8s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(10))) + "\n");
                            if (dbUtils.isItemStockWithValue()) {
                                printTxt.append(String.format("%8s", ""));
                                printTxt.append(String.format("%12s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(9))));
                                printTxt.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItemReport.getDouble(12))));
                                // The value is closing stock times rate. For example, 12.5 at
                                // 40.00 gives 500.00.
                                printTxt.append(String.format("%16s", String.format("%." + currencyNOD + "f", (crItemReport.getDouble(9) * crItemReport.getDouble(12)))) + "\n");
                                printTxt.append(seperator);
                            } else {
                                printTxt.append(String.format("%48s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(9))) + "\n");
                                printTxt.append(seperator);
                            }
                        } else {
                            printTxt.append(String.format("%48s", String.format("%." + crItemReport.getInt(11) + "f", crItemReport.getDouble(9))) + "\n");
                            printTxt.append(seperator);
                        }
                    }
                    // The total uses the same isItemStockWithValue() test as the value column, so it never appears
                    // without rates. Its width is 10 + 32 = 42 columns.
                    if (dbUtils.isItemStockWithValue()) {
                        crFooter.moveToPosition(0);
                        printTxt.append(String.format("%-10s", "Total"));
                        printTxt.append(String.format("%32s", String.format("%." + currencyNOD + "f", crFooter.getDouble(0))) + "\n");
                    }
                }
                crItemReport.close();
            }
            forcheck.append(printTxt);
            printTxt.delete(0, printTxt.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Stock request voucher, laid out like the physical stock print, with the quantity from
     * position 2 and the unit from position 4.
     */
    private boolean creatStockRequestData() {
        Cursor crItemReport, crHeader;
        StringBuilder printTxt = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            crHeader = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster "
                    + " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            crItemReport = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crHeader != null) {
                if (crHeader.getCount() > 0) {
                    printTxt.delete(0, printTxt.length());
                    crCompany.moveToPosition(0);
                    crHeader.moveToPosition(0);
                    printTxt.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printTxt.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String city = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        city = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (city.trim().length() > 0)
                            city += "," + crCompany.getString(18).trim();
                        else
                            city = crCompany.getString(18).trim();
                    }
                    if (city.trim().length() > 0)
                        printTxt.append(StringUtils.center(city, 48) + "\n");
                    String phoneMobile = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        phoneMobile = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phoneMobile.trim().length() > 0)
                            phoneMobile += "," + crCompany.getString(9).trim();
                        else
                            phoneMobile = crCompany.getString(9).trim();
                    }
                    if (phoneMobile.trim().length() > 0)
                        printTxt.append(StringUtils.center(phoneMobile, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printTxt.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printTxt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    printTxt.append("\n");
                    printTxt.append(StringUtils.center("STOCK REQUEST", 48) + "\n");
                    printTxt.append(seperator);
                    printTxt.append("NO." + crHeader.getString(0) + "\n");
                    printTxt.append(String.format("%-24s", "DATE " + crHeader.getString(1)));
                    printTxt.append(String.format("%24s", "TIME " + crHeader.getString(2)) + "\n");
                    printTxt.append(seperator);
                    printTxt.append(String.format("%-10s", "Godwon : "));
                    printTxt.append(crHeader.getString(3) + "\n");
                    printTxt.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows for this request.
                    printTxt.append(crItemReport.getCount() + "\n");
                    printTxt.append(String.format("%-4s", "Sln"));
                    printTxt.append(String.format("%-30s", "ItemName"));
                    printTxt.append(String.format("%7s", "Qty"));
                    printTxt.append(String.format("%7s", "Unit") + "\n");
                    printTxt.append(seperator);
                    int sln = 0;
                    while (sln < crItemReport.getCount()) {
                        crItemReport.moveToPosition(sln);
                        sln++;
                        printTxt.append(String.format("%-4s", "" + sln));
                        printTxt.append(String.format("%-44s", crItemReport.getString(1)) + "\n");
                        printTxt.append(String.format("%34s", ""));
                        printTxt.append(String.format("%7s", MRApplication.decimal.format(crItemReport.getDouble(2))));
                        printTxt.append(String.format("%7s", crItemReport.getString(4).trim()) + "\n");
                    }
                    printTxt.append(seperator);
                    crItemReport.close();
                    if (dbUtils.isNarrationInPrint() && crHeader.getString(4).trim().length() > 0) {
                        printTxt.append("\n");
                        printTxt.append("Narration : " + crHeader.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printTxt.append("\n");
                        printTxt.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crHeader.close();
            }
            forcheck.append(printTxt);
            printTxt.delete(0, printTxt.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Stock transfer voucher. Its title and destination line depend on TransferType at position 5,
     * and damage-type transfers print the damaged quantity.
     */
    private boolean creatStockTransferData() {
        Cursor crItemReport, crHeader;
        StringBuilder printTxt = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            crHeader = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                            + "fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            crItemReport = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit  from StockTransferDetails where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crHeader != null) {
                if (crHeader.getCount() > 0) {
                    printTxt.delete(0, printTxt.length());
                    crCompany.moveToPosition(0);
                    crHeader.moveToPosition(0);
                    printTxt.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printTxt.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String city = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        city = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (city.trim().length() > 0)
                            city += "," + crCompany.getString(18).trim();
                        else
                            city = crCompany.getString(18).trim();
                    }
                    if (city.trim().length() > 0)
                        printTxt.append(StringUtils.center(city, 48) + "\n");
                    String phoneMobile = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        phoneMobile = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (phoneMobile.trim().length() > 0)
                            phoneMobile += "," + crCompany.getString(9).trim();
                        else
                            phoneMobile = crCompany.getString(9).trim();
                    }
                    if (phoneMobile.trim().length() > 0)
                        printTxt.append(StringUtils.center(phoneMobile, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        printTxt.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printTxt.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printTxt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    printTxt.append("\n");
                    // The title is STOCK followed by the transfer type, for example STOCK UNLOAD.
                    printTxt.append(StringUtils.center("STOCK " + crHeader.getString(5).trim(), 48) + "\n");
                    printTxt.append(seperator);
                    printTxt.append("NO." + crHeader.getString(0) + "\n");
                    printTxt.append(String.format("%-24s", "DATE " + crHeader.getString(1)));
                    printTxt.append(String.format("%24s", "TIME " + crHeader.getString(2)) + "\n");
                    printTxt.append(seperator);
                    printTxt.append(String.format("%-10s", "Godwon : "));
                    printTxt.append(crHeader.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE print no destination line. Other types
                    // print Godown at position 6 as To Godown.
                    if (!crHeader.getString(5).trim().equals("UNLOAD")
                            && !crHeader.getString(5).trim().equals("DAMAGETRANSFER")
                            && !crHeader.getString(5).trim().equals("REPLACE")) {
                        printTxt.append(String.format("%-10s", "To Godown : "));
                        printTxt.append(crHeader.getString(6) + "\n");
                    }
                    printTxt.append(String.format("%-15s", "No Of Items : "));
                    printTxt.append(crItemReport.getCount() + "\n");
                    printTxt.append(String.format("%-4s", "Sln"));
                    printTxt.append(String.format("%-30s", "ItemName"));
                    printTxt.append(String.format("%7s", "Qty"));
                    printTxt.append(String.format("%7s", "Unit") + "\n");
                    printTxt.append(seperator);
                    int sln = 0;
                    while (sln < crItemReport.getCount()) {
                        crItemReport.moveToPosition(sln);
                        sln++;
                        printTxt.append(String.format("%-4s", "" + sln));
                        printTxt.append(String.format("%-44s", crItemReport.getString(1)) + "\n");
                        printTxt.append(String.format("%34s", ""));
                        // Damage transfers and replacements print the damaged quantity and unit
                        if (crHeader.getString(5).trim().equals("DAMAGETRANSFER")
                                || crHeader.getString(5).trim().equals("REPLACE")) {
                            printTxt.append(String.format("%7s", MRApplication.decimal.format(crItemReport.getDouble(5))));
                            printTxt.append(String.format("%7s", crItemReport.getString(7).trim()) + "\n");
                        } else {
                            printTxt.append(String.format("%7s", MRApplication.decimal.format(crItemReport.getDouble(2))));
                            printTxt.append(String.format("%7s", crItemReport.getString(4).trim()) + "\n");
                        }
                    }
                    printTxt.append(seperator);
                    crItemReport.close();
                    if (dbUtils.isNarrationInPrint() && crHeader.getString(4).trim().length() > 0) {
                        printTxt.append("\n");
                        printTxt.append("Narration : " + crHeader.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printTxt.append("\n");
                        printTxt.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crHeader.close();
            }
            forcheck.append(printTxt);
            printTxt.delete(0, printTxt.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


	/**
	 * When init is false, dbUtils.incrementPrintCount runs before the count is read, so the label shows the value
	 * after it. A limit of 0 shows as "NA", e.g. "3/NA"; otherwise it shows e.g. "3/5". Runs on
	 * the UI thread because it updates a view.
	 */
	private void updatePrintCount(boolean init) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// onCreate passes true, so opening the screen only shows the count and does not
				// raise it.
				if (!init)
					dbUtils.incrementPrintCount(Type, ID);

				tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
			}
		});
	}

	@Override
	public void onClick(View view) {

		if (view == btnCancel) {
			finish();
		} else if (view == btnPrint) {

			// A limited type is refused once the stored count reaches the limit. For example, with
			// a limit of 2 and 2 prints recorded the toast shows, and with 1 recorded it prints
			// and the count becomes 2.
			if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
				Utils.showToast("Print Limit Exceeded", 1);
				return;
			}
			PrintMposData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);

		// db and dbUtils are shared through MRApplication and must be set before any builder or
		// count call.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		permissions = Utils.getApplicationFeatures();

		// This is the 48-dash rule used by every builder. Setting it here is what makes builder
		// output correct only after onCreate.
		seperator = Utils.getSeperatorline("-", 48);
		currencyNOD = dbUtils.getCurrencyDecimals();

		// The no-argument getPrintCount() result is stored as the limit. It is separate from the
		// per-voucher count that is read with Type and ID.
		printMaxLimit = dbUtils.getPrintCount();

		topTear = dbUtils.getTearGapTop();
		bottomTear = dbUtils.getTearGapBottom();
		// For example, a stored top gap of -1 becomes 0, and a bottom gap of 0 becomes 4.
		topTear = Math.max(topTear, 0);
		bottomTear = bottomTear <= 0 ? 4 : bottomTear;

		btnPrint = findViewById(R.id.btn_print);
		btnCancel = findViewById(R.id.btn_cancel);
		tvPrinter = (TextView) findViewById(R.id.tv_printer);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		vw_PrintCount = findViewById(R.id.vw_printcount);
		tvPrintCount = (TextView) findViewById(R.id.tv_printcount);

		tvMessage.setText("");
		// The printer label adds the model in brackets only when a model is set.
		tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
		btnPrint.setEnabled(true);

		// TYPE and ID must be read before the print-count view is set up, because that setup uses
		// both.
		Type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
		isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);

		// The count view is shown only when limiting is on and Type is one of the listed voucher
		// types.
		if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
			updatePrintCount(true);
			vw_PrintCount.setVisibility(View.VISIBLE);
		} else
			vw_PrintCount.setVisibility(View.GONE);

		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);

		// Counter mode swaps the layout for an empty view and prints at once. It then returns
		// RESULT_OK with FILTER COUNTERPRINT and the voucher ID and finishes.
		if (isCounter2) {

			setContentView(new View(PrintSOSunmi80Activity.this));
			PrintMposData();

			if (isCounter2) {
				Intent intent = new Intent();
				intent.putExtra("FILTER", "COUNTERPRINT");
				intent.putExtra("ID", ID);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Sends one print job: top feed, optional logo, the text at size 24, the e-invoice QR and IRN
	 * for sales or sales returns, an extra QR for sales, bottom feed, the cash drawer for sales,
	 * then a paper cut.
	 */
	public void onPrintData(String data) {

		SunmiPrintHelper.getInstance().printLine(topTear);
		if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {
			// On API level R and above the public Documents directory is used. Below it the path
			// is built under external storage. Both end in the company's Logo folder.
			File logopath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/") :
					new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			// The folder is created if it is missing, so the decode that follows simply finds no
			// file the first time.
			if (!logopath.exists()) {
				logopath.mkdirs();
			}

			File logofile = new File(logopath, dbUtils.getCompanyId() + ".jpg");
			// decodeFile returns null when the file is missing or cannot be read, and the logo is
			// then skipped.
			Bitmap bitmap = BitmapFactory.decodeFile(logofile.getAbsolutePath());

			if (dbUtils.isLogoInPrint() && bitmap != null && dbUtils.getLogoUrl().length() > 0) {

				try {

					// ESC ! 0 resets the print mode before and after the image. The raster bytes
					// from BytesUtil.decodeBitmap are sent with centre alignment.
					byte[] command = new byte[]{0x1B, 0x21, 0x0};
					SunmiPrintHelper.getInstance().sendRawData(command);
					SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_CENTER);
					SunmiPrintHelper.getInstance().sendRawData(BytesUtil.decodeBitmap(bitmap));
					SunmiPrintHelper.getInstance().sendRawData(command);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Text is left-aligned again whether or not a logo was printed.
		SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
		SunmiPrintHelper.getInstance().printText(data, 24, isBold, isUnderLine, testFont);

		// The sales e-invoice block needs IEI set to 1, INDEIDetails equal to Yes and an IRN, all
		// saved by the last sales build.
		if (Type.equals("SALES") && permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {

			StringBuilder irn = new StringBuilder();
			irn.delete(0, irn.length());

			Bitmap qrcode = Utils.getQrCode(INDEIQREncryptedData);

			try {
				// A failure while printing the QR is only logged, and the IRN text is still
				// printed.
				SunmiPrintHelper.getInstance().printBitmap(qrcode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			irn.append("IRN NUMBER (Sales)\n");
			irn.append(INDEIIRNNumber);

			SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
			SunmiPrintHelper.getInstance().printText(irn.toString().trim(), 24, isBold, isUnderLine, testFont);

			irn.delete(0, irn.length());
		}

		// The sales-return block uses the RT fields set by creatSalesReturnData under the same
		// conditions.
		if (Type.equals("SALESRETURN") && permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {

			StringBuilder irn = new StringBuilder();
			irn.delete(0, irn.length());

			Bitmap qrcode = Utils.getQrCode(RTINDEIQREncryptedData);

			try {
				SunmiPrintHelper.getInstance().printBitmap(qrcode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			irn.append("IRN NUMBER (Sales Return)\n");
			irn.append(RTINDEIIRNNumber);

			SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
			SunmiPrintHelper.getInstance().printText(irn.toString().trim(), 24, isBold, isUnderLine, testFont);

			irn.delete(0, irn.length());
		}

		// A second QR for sales is built from SAQREncryptedData when the setting is on and the
		// text is not empty.
		if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {

			Bitmap qrcode = Utils.getQrCode(SAQRString);

			try {
				SunmiPrintHelper.getInstance().printBitmap(qrcode, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SunmiPrintHelper.getInstance().printLine(bottomTear);

		// The drawer opens only for sales, and only when the setting reads exactly Yes.
		if (Type.equals("SALES") && dbUtils.getCashDrawer().equals("Yes")) {
			SunmiPrintHelper.getInstance().openCashBox();
		}

		SunmiPrintHelper.getInstance().cutpaper();

	}

	/**
	 * Maps a font setting number to a byte. Values 17 to 19 become 0 to 2 by subtracting 17, 20
	 * becomes -1, the listed values map as in the table, and any other value returns 0.
	 */
	private byte codeParse(int fontType) {
		byte font = 0;

		switch (fontType) {
			case 20:
				font = -1;
				break;
			case 12:
				font = 21;
				break;
			case 13:
				font = 33;
				break;
			case 14:
				font = 34;
				break;
			case 15:
				font = 36;
				break;
			case 16:
				font = 37;
				break;
			case 1:
				font = 2;
				break;
			case 2:
				font = 3;
				break;
			case 3:
				font = 4;
				break;
			case 4:
				font = 5;
				break;
			case 5:
				font = 13;
				break;
			case 6:
				font = 14;
				break;
			case 7:
				font = 15;
				break;
			case 8:
				font = 16;
				break;
			case 9:
				font = 17;
				break;
			case 10:
				font = 18;
				break;
			case 11:
				font = 19;
				break;
			case 17:
			case 18:
			case 19:
				// The byte cast keeps the result in range. For example, 17 gives 0 and 19 gives 2.
				font = (byte) (fontType - 17);
				break;
		}
		return font;
	}
}
