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
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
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

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage, tvPrinter, tvPrintCount;
    private View btnPrint, btnCancel;
    private String FROM, Type;
    private int ID;
    private View vw_PrintCount;
    private final String[] mStrings = {"CP437", "CP850", "CP860", "CP863", "CP865", "CP857"
            , "CP737", "CP928", "Windows-1252", "CP866", "CP852", "CP858",
            "CP874", "Windows-775", "CP855", "CP862", "CP864", "GB18030", "BIG5", "KSC5601", "utf-8"};
    /**
     * Set in onCreate, after which topTear is never negative and bottomTear is at least 1.
     */
    private int topTear, bottomTear;
    private boolean isBold, isUnderLine;
    private String testFont;
    private boolean isEstimate = false;

    private ApplicationPermissions permissions;

    private int record;
    /**
     * Holds the text of the last built document. Each builder's output is appended here only after
     * it completes without an exception.
     */
	/**
	 * The order report and the two petty expense builders clear this buffer first.
	 */
	/**
	 * Holds the finished text. creatPhysicalStockData and creatProductionData clear it first.
	 */
    /**
     * Holds the text from the last build; each builder clears it first and only appends at the
     * very end, so after an exception or an empty result it is empty.
     */
    /**
     * Holds the text from the latest creatStockRequestData or creatStockTransferData run; each run
     * replaces it.
     */
    StringBuilder forcheck = new StringBuilder();
	/**
	 * Appended verbatim between sections. No newline is added after it, so any line break must be
	 * part of the value.
	 */
    /**
     * Appended verbatim between sections with no added line break, so any line break has to be
     * part of this value.
     */
    /**
     * Appended as-is between sections.
     */
    private String seperator = "";

    private Cursor crCompany = null;

    /**
     * Decimal places used for every money value printed.
     */
    /**
     * Decimal places for amounts, spliced into a format such as "%.2f". With 2, 1234.5 prints
     * "1234.50".
     */
	/**
	 * Decimal places for money columns (rate, totals, costs). Quantities take their decimals from
	 * the unit columns instead.
	 */
    /**
     * Decimal places for every money figure; it is spliced into format patterns and into the
     * rounding SQL, so it must stay a non-negative integer.
     */
    /**
     * Decimal places for money, used both in format strings and inside SQL round().
     */
    /**
     * Decimal places for money amounts. The value goes into both the SQL round() calls and the
     * %.Nf formats, so both stay in step.
     */
    private int currencyNOD = 2;
    /**
     * Zero turns off the "(Copy)" marker even when print-count limiting is enabled.
     */
    /**
     * A value of 0 suppresses the "(Copy)" mark.
     */
    private int printMaxLimit = 0;
    private String SAQRString = "";
    //IRN details
    /**
     * These sale e-invoice values are kept in fields for use after the text is built; they are
     * overwritten only when a sale row is found, so otherwise they keep their earlier values.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    //RTIRN details
    /**
     * Same as the sale fields, but filled from the sales return.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private void PrintMposData() {
        // Every builder reads this cursor by column position, not by name, so both queries must
        // keep the same column order. The godown query's ifnull picks the godown value and falls
        // back to the company value. Positions used here are 3 DisplayName, 4-6 Address1-3, 7
        // PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State and 39 ExciseNo.
        if (crCompany != null)
            crCompany.close();
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // When dbUtils.isPrintGodownAddress() is set, the godown query replaces the company cursor. GodownName is
        // matched case-insensitively. If no godown row matches, the cursor is empty and the
        // builders end in their catch.
        if (dbUtils.isPrintGodownAddress() && crCompany != null)
            crCompany.close();
        if (dbUtils.isPrintGodownAddress())
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        // Type must be non-null: a switch on a null String throws, and this happens outside the
        // try below. An unknown Type builds nothing and prints whatever forcheck already holds.
        boolean built = true;
        switch (Type) {
            case "SALESRETURN":
                built = creatSalesReturnData();
                if (built)
                    updatePrintCount(false);
                break;
            case "ORDER":
                // With dbUtils.isPrintODetailsOnly() the detailed order print is used, and it breaks before the
                // print count is updated.
                if (dbUtils.isPrintODetailsOnly()) {
                    built = creatSalesOrderDetailsData();
                    break;
                } else {
                    if (!dbUtils.isUaeBtPrintFormat())
                        built = creatSalesOrderData();
                    else
                        built = creatSalesOrderDataUAEFormat();
                    if (built)
                        updatePrintCount(false);
                }
                break;
            case "SALES":
                // The print count is only updated for SALESRETURN, ORDER without isPrintODetailsOnly, RECEIPT, and
                // non-estimate SALES when SRR is 0. Estimates and the SRR path never update it.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (!dbUtils.isUaeBtPrintFormat())
                            built = creatSalesData();
                        else
                            built = creatSalesDataUAEFormat();
                        if (built)
                            updatePrintCount(false);
                        break;
                    } else {
                        built = creatEstimateSalesData();
                        break;
                    }
                } else {
                    if (!isEstimate)
                        built = creatSRRData();
                    else
                        built = creatEstimateSalesData();
                }
                break;
            case "RECEIPT":
                built = creatReceiptData();
                if (built)
                    updatePrintCount(false);
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
        }

        // All builders append into forcheck, so this sends everything accumulated so far as one
        // job. Any printing exception is shown in tvMessage.
        if (!built)
            return;
        try {
            onPrintData(forcheck.toString());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
    }

    /**
     * Builds a 32-character-wide daily summary from the SUMMARYDATA extra. When that extra is
     * missing, nothing is appended and the method still returns true.
     */
    private boolean creatDailyActiveSummaryData() {
        forcheck.delete(0, forcheck.length());
        String line12 = Utils.getSeperatorline("_", 12);
        StringBuilder dataToPrint = new StringBuilder();
        String date = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData  summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            if(summaryData != null){
                dataToPrint.delete(0, dataToPrint.length());
                // An empty cursor makes this return false, and the getString below then throws
                // into the catch. A null column also throws there, because trim() is called on it.
                crCompany.moveToPosition(0);
                dataToPrint.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    dataToPrint.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    dataToPrint.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    dataToPrint.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                if (crCompany.getString(7).trim().length() > 0)
                    dataToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");
                // Country and state are joined with a comma, and an empty part is skipped, e.g.
                // "India,Kerala" or just "Kerala".
                StringBuilder dataString = new StringBuilder();
                dataString.delete(0, dataString.length());
                dataString.append("");
                if (crCompany.getString(16).trim().length() > 0)
                    dataString.append(crCompany.getString(16).trim());
                if (crCompany.getString(18).trim().length() > 0)
                    if (dataString.toString().trim().length() > 0)
                        dataString.append("," + crCompany.getString(18).trim());
                    else
                        dataString.append(crCompany.getString(18).trim());
                if (dataString.toString().trim().length() > 0)
                    dataToPrint.append(StringUtils.center(dataString.toString(), 32) + "\n");

                dataString.delete(0, dataString.length());
                dataString.append("");
                // Phone and mobile are joined the same way as country and state.
                if (crCompany.getString(8).trim().length() > 0)
                    dataString.append(crCompany.getString(8).trim());
                if (crCompany.getString(9).trim().length() > 0)
                    if (dataString.toString().trim().length() > 0)
                        dataString.append("," + crCompany.getString(9).trim());
                    else
                        dataString.append(crCompany.getString(9).trim());
                if (dataString.toString().trim().length() > 0)
                    dataToPrint.append(StringUtils.center(dataString.toString(), 32) + "\n");

                if (crCompany.getString(10).trim().length() > 0)
                    dataToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");
                // The same column is labelled GSTIN under GST taxing and TRN otherwise.
                if (crCompany.getString(12).trim().length() > 0)
                    dataToPrint.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        dataToPrint.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                }
                dataToPrint.append("\n");
                dataToPrint.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 32) + "\n");
                dataToPrint.append(seperator);
                dataToPrint.append("User : " + dbUtils.getUserName() + "\n");
                dataToPrint.append("Godown : " + dbUtils.getGodown() + "\n");
                dataToPrint.append("Date : " + date + "\n");
                dataToPrint.append(seperator);
                if (permissions.sales == 1) {
                    dataToPrint.append("SALES" + "\n");
                    // Each row is a 20-character left-aligned label plus a 12-character
                    // right-aligned amount, filling the 32-character line. With currencyNOD 2,
                    // 1234.5 prints as five spaces then "1234.50". The %12s width is only a
                    // minimum, so longer amounts push the row past 32 characters.
                    dataToPrint.append(String.format("%-20s", "Credit Sales AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.salesCreditTotAMT))) + "\n");
                    dataToPrint.append(String.format("%-20s", "Cash Sales AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.salesCashTotAMT))) + "\n");
                    dataToPrint.append(String.format("%-20s", "UPI Sales AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.salesUPITotAMT))) + "\n");
                    dataToPrint.append(String.format("%-20s", "Card Sales AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.salesCardTotAMT))) + "\n");
                    // Twenty spaces line up the 12-character rule under the amount column, above
                    // the total.
                    dataToPrint.append(String.format("%20s", ""));
                    dataToPrint.append(line12);
                    dataToPrint.append(String.format("%-20s", "Total Sales AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.salesTotAMT))) + "\n");
                }
                if (permissions.salesOrder == 1) {
                    dataToPrint.append("ORDER" + "\n");
                    dataToPrint.append(String.format("%-20s", "Sales Order AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.orderTotAMT))) + "\n");
                }
                if (permissions.receipt == 1) {
                    dataToPrint.append("RECEIPT" + "\n");
                    dataToPrint.append(String.format("%-20s", "Cash Receipt AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.CashTotAMT))) + "\n");
                    dataToPrint.append(String.format("%-20s", "Cheque Receipt AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.ChequeTotAMT))) + "\n");
                    dataToPrint.append(String.format("%-20s", "UPI Receipt AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.UPITotAMT))) + "\n");
                    // The receipt discount row is only printed when dbUtils.isAddDiscInReceipt() is set, and it
                    // sits above the total rule.
                    if (dbUtils.isAddDiscInReceipt()) {
                        dataToPrint.append(String.format("%-20s", "Total Disc AMT"));
                        dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.receiptTotDiscAMT))) + "\n");
                    }
                    dataToPrint.append(String.format("%20s", ""));
                    dataToPrint.append(line12);
                    dataToPrint.append(String.format("%-20s", "Total Receipt AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.receiptTotAMT))) + "\n");
                }
                if (permissions.payment == 1) {
                    dataToPrint.append("PAYMENT" + "\n");
                    dataToPrint.append(String.format("%-20s", "Cash Payment AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.payCashTotAMT))) + "\n");
                    dataToPrint.append(String.format("%-20s", "Cheque Payment AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.payChequeTotAMT))) + "\n");
                    dataToPrint.append(String.format("%20s", ""));
                    dataToPrint.append(line12);
                    dataToPrint.append(String.format("%-20s", "Total Payment AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.payTotAMT))) + "\n");
                }
                if (permissions.salesReturn == 1) {
                    dataToPrint.append("SALES RETURN" + "\n");
                    dataToPrint.append(String.format("%-20s", "Sales Return AMT"));
                    dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.srTotAMT))) + "\n");
                }
                // Expenses are printed for every user, unlike the other sections, which each
                // depend on a permission.
                dataToPrint.append("EXPENSES" + "\n");
                dataToPrint.append(String.format("%-20s", "Total Exp.AMT"));
                dataToPrint.append(String.format("%12s", (String.format("%." + (currencyNOD) + "f", summaryData.pettyExpToT))) + "\n");
                dataToPrint.append(seperator);
            }
            // Runs even when summaryData is null, and then appends nothing.
            forcheck.append(dataToPrint);
            dataToPrint.delete(0, dataToPrint.length());
            return true;
        } catch (Exception ex) {
            // On failure, the exception text is shown in place of the status message.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

    /**
     * Builds the estimate print text in 42 columns into forcheck and returns true on success.
     */
    private boolean creatEstimateSalesData() {
        final StringBuilder s = new StringBuilder();
        String tempstr = "";
        int SalesId = ID;
        // Clearing forcheck keeps text from an earlier call from leading the new output.
        forcheck.delete(0, forcheck.length());
        boolean HideKW = dbUtils.isEstHideKeyWord();
        String keyword = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        try {
            String query;
            int CRMID = 0;
            int RMID = 0;
            // With SRR on, ID is a CombinedEntryMaster id and is mapped to the sales, return and
            // receipt ids. If no row is found, SalesId stays equal to ID and the other two stay 0.
            if (permissions.SRR == 1) {
                query = "SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?";
                Cursor crData = db.rawQuery(query, new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
                if (crData != null) {
                    if (crData.getCount() > 0) {
                        crData.moveToPosition(0);
                        crData.getInt(0);
                        SalesId = crData.getInt(1);
                        RMID = crData.getInt(2);
                        CRMID = crData.getInt(3);
                    }
                    crData.close();
                }
            }
            double total = 0;
            String salemode = "Credit";
            int partyId = 0;
            // With no sales id the body is skipped. partyId stays 0, total stays 0 and salemode
            // stays "Credit" for the outstanding section.
            if (SalesId > 0) {
                String itemlabel = "sd.ItemName";
                if (HideKW) {
                    // The keyword is spliced into the SQL text, so single quotes are doubled. With
                    // HideKW on, item names come back upper-cased, because the match runs on
                    // upper(ItemName).
                    itemlabel = "replace(upper(sd.ItemName),'" + keyword.replace("'", "''") + "','')";
                }
                query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                        "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                        "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName " +
                        "from SalesMaster  where _id =? and CompanyId=?";
                Cursor crSales = db.rawQuery(query, new String[]{String.valueOf(SalesId), dbUtils.getCompanyId()});

                query =
                        "Select sd.ItemID," + itemlabel + "," +
                                "sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc," +
                                "sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty," +
                                "sd.total," +
                                "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE " +
                                "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                                "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                                "ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                                "ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                                "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                                "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                                "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                                " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                                " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
                Cursor crItem = db.rawQuery(query, new String[]{String.valueOf(SalesId)});

                String ledgerTable = "SalesLedgerDetails";
                if (permissions.taxSeprate == 1) {
                    ledgerTable = "SalesLedgerDetails2";
                }
                // Only non-zero Discount rows are read. The amount is signed, so it is added, not
                // subtracted, below.
                query = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ";
                Cursor crDisc = db.rawQuery(query, new String[]{String.valueOf(SalesId)});
                query = "Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?";
                Cursor crTotal = db.rawQuery(query, new String[]{String.valueOf(SalesId)});

                if (crSales != null) {
                    if (crSales.getCount() > 0) {
                        // crCompany must already be open here. A null cursor throws, and the catch
                        // shows that exception instead of printing.
                        crCompany.moveToPosition(0);
                        crSales.moveToPosition(0);

                        boolean available = false;

                        if (dbUtils.getCompanyName2().length() > 0) {
                            s.append(StringUtils.center(dbUtils.getCompanyName2(), 42) + "\n");
                        }
                        s.append(StringUtils.center(dbUtils.getEstPrintLabel(), 42) + "\n");
                        s.append(seperator);
                        if (dbUtils.isEstBillNo()) {
                            s.append("NO." + crSales.getString(0) + "\n");
                            available = true;
                        }
                        if (dbUtils.isEstBillDate()) {
                            // A left-padded 21 plus a right-padded 21 fill the 42-column line,
                            // putting the date left and the time right.
                            s.append(String.format("%-21s", ("DATE " + crSales.getString(1))));
                            s.append(String.format("%21s", ("TIME " + crSales.getString(2))) + "\n");
                            available = true;
                        }
                        if (available)
                            s.append(seperator);

                        if (dbUtils.isEstPrintWithCustDetails()) {
                            String PartyName = crSales.getString(5);
                            // For a Cash party with an entered name (column 14), the entered name
                            // is printed instead of the word Cash.
                            if (crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) {
                                PartyName = crSales.getString(14).trim();
                            }
                            s.append(String.format("%-10s", "Customer : "));
                            s.append(PartyName + "\n");
                            if (crSales.getString(6).trim().length() > 0) {
                                s.append(String.format("%-10s", ""));
                                s.append(crSales.getString(6) + "\n");
                            }
                            if (crSales.getString(7).trim().length() > 0) {
                                s.append(String.format("%-10s", ""));
                                s.append(crSales.getString(7) + "\n");
                            }
                            if (crSales.getString(8).trim().length() > 0) {
                                s.append(String.format("%-10s", ""));
                                s.append(crSales.getString(8) + "\n");
                            }
                            if (crSales.getString(11).trim().length() > 0) {
                                String taxlable = "TRN ";
                                if (permissions.gstTax == 1)
                                    taxlable = "GSTIN ";
                                s.append(String.format("%-10s", taxlable));
                                s.append(crSales.getString(11) + "\n");
                            }
                            s.append(seperator);
                        }

                        s.append(String.format("%-42s", "ItemName").toString() + "\n");

                        if (dbUtils.hasXQtyEntry()) {
                            String unit = dbUtils.getXFieldUnit();
                            s.append(String.format("%7s", unit));
                            s.append(String.format("%7s", "Count") + "\n");
                        }

                        // The header widths 11+5+10+5+11 add up to the 42 columns. The item rows
                        // below reuse these widths.
                        s.append(String.format("%11s", "Qty").toString());
                        s.append(String.format("%5s", "Unit").toString());
                        s.append(String.format("%10s", "Rate").toString());
                        s.append(String.format("%5s", "Disc").toString());
                        s.append(String.format("%11s", "Amount").toString() + "\n");
                        s.append(seperator);

                        boolean freeItems = false;
                        for (int p = 0; p < crItem.getCount(); p++) {
                            crItem.moveToPosition(p);
                            // Free quantity (fQty) and sold quantity are listed separately. A row
                            // with both appears in both sections, and a row with only fQty appears
                            // only under Free Items.
                            if (crItem.getDouble(4) > 0) {
                                freeItems = true;
                            }
                            if (crItem.getDouble(3) > 0) {
                                s.append(String.format("%-42s", crItem.getString(1)).toString() + "\n");
                                if (dbUtils.isXFieldInPrint()) {
                                    if (crItem.getString(26).trim().length() > 0) {
                                        tempstr = "";
                                        // XQty and XCount print only when positive, using the
                                        // default double text, for example "    2.0".
                                        if (crItem.getDouble(27) > 0)
                                            tempstr = String.format("%7s", crItem.getDouble(27)).toString();
                                        s.append(tempstr);
                                        tempstr = "";
                                        if (crItem.getDouble(28) > 0)
                                            tempstr = String.format("%7s", crItem.getDouble(28)).toString();
                                        s.append(tempstr + "\n");
                                    }
                                }

                                int nod = crItem.getInt(22);
                                String unitlabel = crItem.getString(5);

                                // Column 21 is SecondUnit. When the line was sold in that unit,
                                // ALTUNOD decimals are used instead of MUNOD, and both default to
                                // 3. For example, Qty 2.5 with 3 decimals prints 2.500.
                                if (crItem.getString(5).trim().equals(crItem.getString(21)))
                                {
                                    nod = crItem.getInt(23);
                                }
                                tempstr = "%." + nod + "f";
                                s.append(String.format("%11s", String.format(tempstr, crItem.getDouble(3))));
                                s.append(String.format("%5s", unitlabel));

                                tempstr = "%." + currencyNOD + "f";
                                s.append(String.format("%10s", String.format(tempstr, crItem.getDouble(18))));
                                // Format widths only pad and never cut, so a longer discount text
                                // pushes the amount column right.
                                s.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(10))));
                                s.append(String.format("%11s", String.format("%." + currencyNOD + "f", crItem.getDouble(19))).toString() + "\n");
                            }
                        }

                        if (freeItems) {
                            s.append("*Free Items" + "\n");
                            for (int p = 0; p < crItem.getCount(); p++) {
                                crItem.moveToPosition(p);
                                if (crItem.getDouble(4) > 0) {
                                    s.append(String.format("%-42s", crItem.getString(1)).toString() + "\n");
                                    int nod = crItem.getInt(22);

                                    if (crItem.getString(5).trim().equals(crItem.getString(21)))
                                    {
                                        nod = crItem.getInt(23);
                                    }
                                    tempstr = "%." + nod + "f";
                                    s.append(String.format("%11s", String.format(tempstr, crItem.getDouble(4))));
                                    s.append(String.format("%5s", ""));
                                    s.append(String.format("%10s", ""));
                                    s.append(String.format("%5s", "").toString() + "\n");
                                }
                            }
                        }
                        s.append(seperator);
                        crItem.close();

                        // SUM yields one row even with no details. A null sum reads as 0.
                        crTotal.moveToPosition(0);
                        s.append(String.format("%-20s", "S.Total"));
                        s.append(String.format("%1s", ":"));
                        // S.Total sums ExciseAmt as well, while each printed line amount is
                        // total+VatAmt+CESSAmt only. With excise present, S.Total can exceed the
                        // sum of the printed lines.
                        s.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                        total = crTotal.getDouble(0);
                        crTotal.close();
                        //=====Create ledger Details========
                        double roundOff = 0.0;
                        double total1 = total;
                        for (int k = 0; k < crDisc.getCount(); k++) {
                            crDisc.moveToPosition(k);
                            tempstr = crDisc.getString(0).trim();
                            s.append(String.format("%-20s", tempstr));
                            s.append(String.format("%1s", ":"));
                            s.append(String.format("%21s", String.format("%." + currencyNOD + "f", crDisc.getDouble(2))).toString() + "\n");
                            total1 = total1 + crDisc.getDouble(2);
                        }
                        // Round off is the voucher amount minus the subtotal plus the signed
                        // discount amounts. For example, a subtotal of 118.40, a discount of -5.00
                        // and a voucher amount of 113.00 give -0.40. The test below is exact, so a
                        // tiny floating remainder still prints a Round off line showing 0.00.
                        roundOff = crSales.getDouble(3) - total1;
                        if (roundOff != 0.0) {
                            s.append(String.format("%-20s", "Round off"));
                            s.append(String.format("%1s", ":"));
                            s.append(String.format("%21s", String.format("%." + currencyNOD + "f", roundOff)).toString() + "\n");
                        }
                        crDisc.close();
                        crTotal.close();
                        s.append(String.format("%-20s", "Total"));
                        // There is no colon column here, so 20+22 keeps the line at 42.
                        s.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                        total = crSales.getDouble(3);
                        salemode = crSales.getString(13).trim();
                        partyId = crSales.getInt(4);
                    }
                    crSales.close();
                }
            }

            double SRAmt = 0.0;
            if (RMID > 0) {
                query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster " +
                        " where _id =? and CompanyId=?";
                Cursor crSReturn = db.rawQuery(query, new String[]{String.valueOf(RMID), dbUtils.getCompanyId()});
                if (crSReturn != null) {
                    if (crSReturn.getCount() > 0) {
                        // A matching sales return row only supplies its amount for the outstanding
                        // section below.
                        crCompany.moveToPosition(0);
                        crSReturn.moveToPosition(0);
                        SRAmt = crSReturn.getDouble(3);
                    }
                    crSReturn.close();
                }
            }
            double RAmt = 0.0;
            if (CRMID > 0) {
                query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster" +
                        " where _id =? and CompanyId=?";
                Cursor crReceipt = db.rawQuery(query, new String[]{String.valueOf(CRMID), dbUtils.getCompanyId()});
                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {
                        // A matching receipt row likewise only supplies its amount for the
                        // outstanding section.
                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);
                        RAmt = crReceipt.getDouble(3);
                    }
                    crReceipt.close();
                }
            }
            if (dbUtils.isOutstandingInPrint()) {
                s.append(seperator);
                s.append(String.format("%-20s", "Prev.Balance"));
                s.append(String.format("%1s", ":"));
                double balance = dbUtils.getOutstandingBeforeBill(partyId, Type, SalesId);
                // A negative balance prints its absolute value followed by the cr string, and a
                // positive one is followed by the dr string. For example, -250 prints 250.00 plus
                // cr.
                if (balance < 0) {
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                } else if (balance > 0) {
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(R.string.dr)) + "\n");
                } else
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance)) + "\n");

                if (SalesId > 0)
                {
                    double salesBalance = 0.0;
                    s.append(String.format("%-20s", "Sales AMT"));
                    s.append(String.format("%1s", ":"));
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", total) + " " + getResources().getString(R.string.cr)) + "\n");
                    salesBalance = dbUtils.getOutstandingThroughBill(partyId, "SALES", SalesId);
                    // A non-Credit sale with no combined receipt also shows its mode amount, for
                    // example "Cash AMT", equal to the bill total.
                    if (!salemode.equals("Credit") && CRMID <= 0) {
                        s.append(String.format("%-20s", salemode + " AMT"));
                        s.append(String.format("%1s", ":"));
                        s.append(String.format("%21s", String.format("%." + currencyNOD + "f", total)) + "\n");
                    }
                    balance = salesBalance;
                } else {
                    balance = 0.0;
                }
                // Each later step overwrites balance, so the reported closing balance comes from
                // the return if present, else the receipt, else the sales bill.
                if (CRMID > 0) {
                    s.append(String.format("%-20s", "Receipt AMT"));
                    s.append(String.format("%1s", ":"));
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", RAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(partyId, "RECEIPT", CRMID);
                }
                if (RMID > 0) {
                    s.append(String.format("%-20s", "SReturn AMT"));
                    s.append(String.format("%1s", ":"));
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", SRAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(partyId, "SALESRETURN", RMID);
                }

                s.append(String.format("%-20s", "Balance"));
                s.append(String.format("%1s", ":"));

                if (balance < 0) {
                    // The closing balance puts the cr/dr string before the amount, the reverse of
                    // the previous balance line.
                    s.append(String.format("%21s", getResources().getString(R.string.cr) + " " + String.format("%." + currencyNOD + "f", balance * -1)) + "\n");
                } else if (balance > 0) {
                    s.append(String.format("%21s", getResources().getString(R.string.dr) + " " + String.format("%." + currencyNOD + "f", balance)) + "\n");
                } else
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                s.append(seperator);
            }
            // The finished text goes only to forcheck. s is emptied once it is copied.
            forcheck.append(s);
            s.delete(0, s.length());
            return true;
        } catch (Exception ex) {
            // Any failure shows the exception text and makes the method return false.
            tvMessage.setText(ex.toString());
        }
        return false;
    }

    /**
     * Builds the GRN/GRV slip for record ID within the current company. It returns false and shows
     * the exception text on failure. When no master row matches, forcheck is left empty but true
     * is still returned.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sb = new StringBuilder();
        // Cleared first so that only this document is held, even when building fails.
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crMaster = null;
            Cursor crDetails = null;

            // An empty MailingName falls back to Party. The date is formatted dd-mm-YYYY and the
            // time HH:MM.
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," + "STRFTIME('%H:%M',VoucherDate) as VoucherTime," + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," + "Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // Detail rows are matched on MID alone. The printed quantity is Qty (index 2), not
            // eneteredQty.
            crDetails = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});
            if (crMaster != null){
                if(crMaster.getCount()>0){
                    sb.delete(0,sb.length());
                    // crCompany must already hold at least one row. Its columns are read by
                    // position (3 name, 4-7 address and PIN, 8/9 and 16/18 joined pairs, 10, 12
                    // tax number, 39 excise), so the query that fills it must keep this column
                    // order.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(crCompany.getString(4).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    }
                    if(crCompany.getString(5).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    }
                    if(crCompany.getString(6).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    }
                    if(crCompany.getString(7).trim().length()>0){
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+"\n");
                    }
                    // Joins the two area fields with a comma and skips blank ones. "A" and "" give
                    // "A", while "A" and "B" give "A,B". The line is printed only when the result
                    // is non-blank.
                    String addrarea="";
                    if(crCompany.getString(16).trim().length()>0){
                        addrarea =crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(addrarea.trim().length()>0){
                            addrarea =addrarea+","+ crCompany.getString(18).trim();
                        }else{
                            addrarea =crCompany.getString(18).trim();
                        }
                    }
                    if(addrarea.trim().length()>0){
                        sb.append(StringUtils.center(addrarea,42)+"\n");
                    }

                    String addrstate="";
                    if(crCompany.getString(8).trim().length()>0){
                        addrstate =crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(addrstate.trim().length()>0){
                            addrstate =addrstate+","+ crCompany.getString(9).trim();
                        }else{
                            addrstate =crCompany.getString(9).trim();
                        }
                    }
                    if(addrstate.trim().length()>0){
                        sb.append(StringUtils.center(addrstate,42)+"\n");
                    }
                    if(crCompany.getString(10).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The label is GSTIN when gstTax is 1 and TRN for any other value.
                        sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),42)+"\n");
                    }
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

                        }
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("GRN/GRV",42)+"\n");
                    sb.append(seperator);
                    sb.append("NO."+ crMaster.getString(0)+"\n");
                    // The date is left-aligned in 21 columns and the time right-aligned in 21,
                    // filling the 42-column line.
                    sb.append(String.format("%-21s", "DATE "+crMaster.getString(1)));
                    sb.append(String.format("%21s","TIME "+ crMaster.getString(2))+"\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMaster.getString(3)+"\n");


                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crDetails.getCount()+"\n");
                    sb.append(seperator);
                    // Header widths 4+23+10+5 make 42 columns.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-23s","ItemName"));
                    sb.append(String.format("%10s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");
                    sb.append(seperator);
                    // Each item takes two lines. The first is the serial and name (4+38). The
                    // second is 27 blanks, then quantity (10) and unit (5), placing them under the
                    // Qty and Unit headings.
                    for (int i = 0; i < crDetails.getCount(); i++){
                        crDetails.moveToPosition(i);
                        sb.append(String.format("%-4s",""+(i+1)));
                        sb.append(String.format("%-38s",crDetails.getString(1))+"\n");
                        sb.append(String.format("%27s",""));
                        sb.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        sb.append(String.format("%5s",crDetails.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);
                    crDetails.close();

                    // The narration line appears only when isNarrationInPrint() returns true and the narration is
                    // non-blank.
                    if(dbUtils.isNarrationInPrint()){
                        if(crMaster.getString(4).trim().length()>0)
                        {
                            sb.append("\n");
                            sb.append("Narration : "+crMaster.getString(4).trim());
                        }}
                    if(dbUtils.isPrintDateInBtPrinter()){
                        sb.append("\n");
                        sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crMaster.close();

            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            // On failure the partly built text is dropped, because sb is never appended to
            // forcheck.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds one ledger-statement voucher from the SERVERID, DATA and LNAME extras. Like the other
     * builders it clears forcheck first.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {

            int serverId = getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData data = (LedgerStatementData)getIntent().getSerializableExtra("DATA");
            String PartyName = getIntent().getStringExtra("LNAME");
            // XQty and XCount default to 0 when null. Rows are selected by server master id, not
            // by company.
            Cursor crDetails = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverId)});
            Cursor crDetails2 = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverId)});


            // Without a DATA extra nothing is appended and the method still returns true.
            if (data != null){
                sb.delete(0,sb.length());
                crCompany.moveToPosition(0);
                sb.append(StringUtils.center(crCompany.getString(3), 42)+"\n");
                if(crCompany.getString(4).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                }
                if(crCompany.getString(5).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                }
                if(crCompany.getString(6).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                }
                if(crCompany.getString(7).trim().length()>0){
                    sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+"\n");
                }
                String addrarea="";
                if(crCompany.getString(16).trim().length()>0){
                    addrarea =crCompany.getString(16).trim();
                }
                if(crCompany.getString(18).trim().length()>0){
                    if(addrarea.trim().length()>0){
                        addrarea =addrarea+","+ crCompany.getString(18).trim();
                    }else{
                        addrarea =crCompany.getString(18).trim();
                    }
                }
                if(addrarea.trim().length()>0){
                    sb.append(StringUtils.center(addrarea,42)+"\n");
                }

                String addrstate="";
                if(crCompany.getString(8).trim().length()>0){
                    addrstate =crCompany.getString(8).trim();
                }
                if(crCompany.getString(9).trim().length()>0){
                    if(addrstate.trim().length()>0){
                        addrstate =addrstate+","+ crCompany.getString(9).trim();
                    }else{
                        addrstate =crCompany.getString(9).trim();
                    }
                }
                if(addrstate.trim().length()>0){
                    sb.append(StringUtils.center(addrstate,42)+"\n");
                }
                if(crCompany.getString(10).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                }
                if(crCompany.getString(12).trim().length()>0){
                    sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),42)+"\n");
                }
                if(permissions.EXCS==1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

                    }
                }
                sb.append("\n");
                sb.append(StringUtils.center("LEDGER STATEMENT("+data.VchTypeMain+")",42)+"\n");
                sb.append(seperator);
                sb.append(String.format("%-21s", "VCH.NO : "+ data.VchNo));
                sb.append(String.format("%-21s", "DATE : "+data.VchDate)+"\n");

                // A missing LNAME extra leaves PartyName null. trim() then throws, the catch below
                // reports it, and the method returns false.
                if(PartyName.trim().length()>0){
                    sb.append(String.format("%-42s","Customer : "+PartyName)+"\n");
                }
                sb.append(seperator);
                // Receipt, Payment and Journal vouchers, matched exactly and case-sensitively,
                // list ledger lines with Dr/Cr columns (22+10+10 = 42). All other types list
                // items.
                if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-22s", "Ledger"));
                    sb.append(String.format("%10s", "Dr"));
                    sb.append(String.format("%10s", "Cr") + "\n");
                }else {
                    // Item layout: the name takes a full line, then a second line of 8 blank + Qty
                    // 8 + rate 10 + discount 4 + total 12 = 42 columns.
                    sb.append(String.format("%-42s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", ""));
                    sb.append(String.format("%-8s", "Qty"));
                    sb.append(String.format("%10s", "RATE  "));
                    sb.append(String.format("%4s", "DIS%"));
                    sb.append(String.format("%12s", "TOTAL") + "\n");
                }
                sb.append(seperator);
                if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    for (int i = 0; i < crDetails2.getCount(); i++) {
                        crDetails2.moveToPosition(i);
                        sb.append(String.format("%-22s", crDetails2.getString(0).trim()));
                        // The cursor selects LedgerName, CrAmount, DrAmount, so the Dr column
                        // reads index 2 and the Cr column reads index 1. Swapping these prints
                        // debits as credits.
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails2.getDouble(2))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails2.getDouble(1)))+"\n");
                    }
                    crDetails2.close();
                    sb.append(seperator);
                }else {
                    double Total =0;
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);

                        sb.append(String.format("%-42s", crDetails.getString(1)) + "\n");
                        sb.append(String.format("%-8s", ""));
                        // Qty is printed as a raw double joined to the unit, so 2 with "KG" gives
                        // "2.0KG". Width 8 only pads and never truncates, so longer text shifts
                        // the rest of the line.
                        sb.append(String.format("%-8s", crDetails.getDouble(2)+crDetails.getString(3)));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f",crDetails.getDouble(4))+crDetails.getString(5)));
                        // The discount percent is also a raw double, so 5 prints "5.0". The
                        // 4-column slot is exceeded by values such as 12.5.
                        sb.append(String.format("%4s", crDetails.getDouble(6)));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crDetails.getDouble(7))) + "\n");
                        // S.Total is the sum of the printed item amounts only.
                        Total +=crDetails.getDouble(7);
                    }
                    crDetails.close();
                    sb.append(seperator);

                    // Summary rows use a 20-column label, a 2-column colon and a 20-column
                    // right-aligned value.
                    sb.append(String.format("%-20s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", Total))+ "\n");
                    for (int i = 0; i < crDetails2.getCount(); i++) {
                        crDetails2.moveToPosition(i);
                        sb.append(String.format("%-20s", crDetails2.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // A ledger row shows its Cr amount, or its Dr amount when Cr is exactly 0.
                        // No sign or side is printed, so Cr 0 with Dr 15.5 shows "15.50".
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", (crDetails2.getDouble(1)==0?crDetails2.getDouble(2):crDetails2.getDouble(1))))+ "\n");

                    }
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // The final Total comes from the voucher data, not from the summed lines:
                    // CrAmount, or DrAmount when CrAmount is 0. It need not equal S.Total plus the
                    // ledger rows.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", (data.CrAmount==0?data.DrAmount:data.CrAmount)))+ "\n");
                    crDetails2.close();
                }

                if(data.Narration.trim().length()>0){
                    sb.append("\n");
                    sb.append("Narration : "+data.Narration.trim()+"\n");
                }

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
     * Prints the statement for the date range and filter passed as extras. Opening balance,
     * closing balance and the Dr/Cr totals come from the extras, not from the listed rows.
     */
    private boolean creatLSReportData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String Filter = getIntent().getStringExtra("FILTER");
            String PartyName = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");
            double OBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            // CURRENTBAL is read but not used.
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CBalFinal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double TCR = getIntent().getDoubleExtra("CRTOTAL", 0);
            double TDR = getIntent().getDoubleExtra("DRTOTAL", 0);


            // single-row cursor carrying the header values
            Cursor crMaster = db.rawQuery("Select ?,?,?", new String[]{PartyName, FromDate, ToDate});
            Cursor crDetails = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " +
                    " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FromDate, ToDate, dbUtils.getCompanyId(), "%" + Filter + "%", "%" + Filter + "%"});
            // "Select ?,?,?" always yields one row, so the header is printed even when no voucher
            // matches.
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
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
                    String addrarea = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addrarea = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addrarea.trim().length() > 0) {
                            addrarea = addrarea + "," + crCompany.getString(18).trim();
                        } else {
                            addrarea = crCompany.getString(18).trim();
                        }
                    }
                    if (addrarea.trim().length() > 0) {
                        sb.append(StringUtils.center(addrarea, 42) + "\n");
                    }

                    String addrstate = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addrstate = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addrstate.trim().length() > 0) {
                            addrstate = addrstate + "," + crCompany.getString(9).trim();
                        } else {
                            addrstate = crCompany.getString(9).trim();
                        }
                    }
                    if (addrstate.trim().length() > 0) {
                        sb.append(StringUtils.center(addrstate, 42) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

                        }
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("LEDGER STATEMENT", 42) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "\n");
                    if (PartyName.trim().length() > 0) {
                        sb.append(String.format("%-42s", "LNAME : " + PartyName) + "\n");
                    }
                    sb.append(seperator);
                    // Each voucher takes two lines: date/type/number, then Dr/Cr/running balance,
                    // each 13+13+16 = 42 columns.
                    sb.append(String.format("%-13s", "Vch.Date"));
                    sb.append(String.format("%-13s", "Vch.Type"));
                    sb.append(String.format("%-16s", "Vch.No") + "\n");
                    sb.append(String.format("%13s", "Dr"));
                    sb.append(String.format("%13s", "Cr"));
                    sb.append(String.format("%16s", "CL.Bal") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Keeps only the text before the first space, dropping any time part of
                        // VchDate.
                        sb.append(String.format("%-13s", crDetails.getString(4).split(" ")[0]));
                        sb.append(String.format("%-13s", crDetails.getString(5)));
                        sb.append(String.format("%-16s", crDetails.getString(6)) + "\n");
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(7))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(8))));
                        // CL.Bal is the stored RunningBalance (index 13). It is not computed here.
                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crDetails.getDouble(13))) + "\n");

                    }
                    sb.append(seperator);
                    // The totals block uses three 14-column slots: label, Dr, Cr.
                    sb.append(String.format("%-14s", "Total"));
                    sb.append(String.format("%14s", "Dr"));
                    sb.append(String.format("%14s", "Cr") + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-14s", "O.Bal"));

                    // A negative opening balance goes in the Dr column and zero or positive goes
                    // in Cr. The sign is kept, so -250 prints "-250.00" under Dr.
                    if (OBal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)) + "\n");
                    }

                    sb.append(String.format("%-14s", "Cur.Tot"));
                    // Cur.Tot prints the Dr total before the Cr total, matching the column
                    // headings.
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", TDR)));
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", TCR)) + "\n");
                    sb.append(String.format("%-14s", "C.Bal"));

                    // The closing balance is placed by the same rule as the opening balance:
                    // negative under Dr, otherwise under Cr.
                    if (CBalFinal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBalFinal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBalFinal)) + "\n");
                    }

                }
                crMaster.close();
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
 * Builds plain-text printouts 42 characters wide for sales orders and petty expenses, and collects
 * the result in forcheck; crCompany and permissions must be set before any builder runs.
 */

	/**
	 * Reads FILTER, XREQUEST, LID, LNAME, FROMDATE and TODATE from the intent. Any exception goes
	 * to tvMessage and returns false; when no order matches, true is returned with nothing added.
	 */
	private boolean creatOrderReportData() {


		StringBuilder dataReport = new StringBuilder();
		forcheck.delete(0,forcheck.length());

		try {
			// FILTER must be present, because a switch on a null String throws and ends in the
			// catch.
			String filter=getIntent().getStringExtra("FILTER");
			int type=getIntent().getIntExtra("XREQUEST",0);
			int LID=getIntent().getIntExtra("LID",0);
			String LNAME=getIntent().getStringExtra("LNAME");
			String FROMDATE=getIntent().getStringExtra("FROMDATE");
			String TODATE=getIntent().getStringExtra("TODATE");


			String particular=" ";





			// With type 1, a positive LID filters by PartyID, otherwise by the exact party name.
			// The empty LIKE patterns match every non-null VoucherNo or Party.
			if(type==1)
			{
				if(LID>0){
					particular=" AND PartyID="+LID+" ";
				}
				else{

					// Single quotes are doubled so the name stays one SQL string literal.
					// String.valueOf turns a null name into the text "null".
					particular=" AND Party='"+String.valueOf(LNAME).replace("'","''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";
				}
			}

			else
			{
				particular=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";

			}


			String gwn;
			// With GSW set to 1, only rows for the current godown are kept, and the name match
			// ignores case.
			if(permissions.GSW==1) {
				gwn=" AND Godown='"+ String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'","''")+"' COLLATE NOCASE";
			}
			else
			{
				gwn=" ";
			}

			switch(filter) {
				case "CREDIT":
					break;
				case "CASH":
					break;
			}



			// date(VoucherDate) yields YYYY-MM-DD text and the comparison is textual, so FROMDATE
			// and TODATE must use that form. The columns are read by index below: 2 is the date, 3
			// the number, 4 the party, 5 the amount, 7 the mode.
			Cursor cc= BaseActivity.db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+particular+gwn+" ORDER BY _id desc",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

			// SUM(1) counts the rows. This query uses the same filters as the list, so the totals
			// always cover exactly the printed orders.
			Cursor cr= BaseActivity.db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+particular+gwn+" ORDER BY _id desc",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

			Cursor crItem= BaseActivity.db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+particular+gwn+" ORDER BY _id desc) GROUP BY Unit",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});


			if (cc != null) {
				if (cc.getCount() > 0) {
					dataReport.delete(0, dataReport.length());
					// The company block reads crCompany by fixed column index. Empty fields are
					// skipped, and address parts are joined with a comma, for example "Main Rd"
					// and "Town" give "Main Rd,Town".
					crCompany.moveToPosition(0);

					dataReport.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						dataReport.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
					}
					String com_address = "";
					if (crCompany.getString(16).trim().length() > 0) {
						com_address = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(18).trim();
						} else {
							com_address = crCompany.getString(18).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					com_address = "";
					if (crCompany.getString(8).trim().length() > 0) {
						com_address = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(9).trim();
						} else {
							com_address = crCompany.getString(9).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
					}
					if (crCompany.getString(12).trim().length() > 0) {
						dataReport.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
					}
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						// This line is centred on 32 columns, while the rest of the header uses
						// 42.
						dataReport.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
					}
					dataReport.append("\n");

					dataReport.append(StringUtils.center("ORDER REPORT", 42) + "\n");
					dataReport.append(seperator);

					dataReport.append("Godown : " + BaseActivity.dbUtils.getGodown() + "\n");
					dataReport.append("MODE : " + filter + "\n");
					dataReport.append(String.format("%-" + 42 + "s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
					// LNAME must be present in the intent; a null makes trim throw, and the report
					// ends in the catch.
					if(LNAME.trim().length()>0) {
						dataReport.append(String.format("%-" + 42 + "s", "LNAME : " + LNAME) + "\n");
					}


				// The header widths are 10 + 15 + 17 = 42, so Count and Amount end at the right
				// margin.
				dataReport.append(String.format("%-" + 10 + "s", "Part."));
				dataReport.append(String.format("%" + 15 + "s", "Count"));
				dataReport.append(String.format("%" + 17 + "s", "Amount") + "\n");


					cr.moveToPosition(0);

				dataReport.append(String.format("%-" + 10 + "s", "Total"));
				dataReport.append(String.format("%" + 15 + "s", cr.getString(1)));
				// currencyNOD sets the decimals, for example 2 builds "%.2f" and prints 1234.5 as
				// "1234.50".
				dataReport.append(String.format("%" + 17 + "s", String.format("%." + currencyNOD + "f", cr.getDouble(0))) + "\n");

				cr.moveToPosition(1);


				dataReport.append(seperator);

				if (type == 1) {
					// Mode is the constant '' from the query, so in this layout the line prints as
					// 42 spaces.
					dataReport.append(String.format("%-" + 42 + "s","Mode") + "\n");

				} else {
					dataReport.append(String.format("%-" + 34 + "s", "Party"));
					dataReport.append(String.format("%" + 8 + "s", "Mode") + "\n");

				}
				// These widths are 12 + 20 + 10 = 42. The row below uses 12 + 30, and the
				// dd-mm-yyyy date is 10 characters long.
				dataReport.append(String.format("%-" + 12 + "s", "DATE"));
				dataReport.append(String.format("%-" + 20 + "s", "VchNo"));
				dataReport.append(String.format("%" + 10 + "s", "Amount") + "\n");

				dataReport.append(seperator);


					for (int i = 0; i < cc.getCount(); i++) {
						cc.moveToPosition(i);
						if (type == 1) {
							dataReport.append(String.format("%-" + 42 + "s", cc.getString(7).trim()) + "\n");
						} else {
							dataReport.append(String.format("%-" + 34 + "s", cc.getString(4).trim()));
							dataReport.append(String.format("%" + 8 + "s", cc.getString(7).trim()) + "\n");
						}


						dataReport.append(String.format("%-" + 12 + "s", cc.getString(2).trim()));
						dataReport.append(String.format("%-" + 30 + "s", cc.getString(3).trim()) + "\n");
						// The amount gets its own line, right-aligned across all 42 columns.
						dataReport.append(String.format("%" + 42 + "s", String.format("%." + currencyNOD + "f", cc.getDouble(5))) + "\n");

					}
					dataReport.append(seperator);

				}
				cc.close();
			}
			cr.close();
			crItem.close();
			forcheck.append(dataReport);
			dataReport.delete(0, dataReport.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return  false;
		}

	}

	/**
	 * Prints one petty expense voucher, selected by ID. With isEstimate set, the estimate header
	 * replaces the company block.
	 */
	private boolean creatPettyExpenseData() {
		forcheck.delete(0,forcheck.length());

		String com_address="";
		StringBuilder dataReport = new StringBuilder();


		Cursor cr;
		try {

			// Columns: 0 is the number, 1 the date as dd-mm-yyyy, 2 the time as HH:MM, 3 the
			// total, 4 the status.
			cr= BaseActivity.db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",new String[]{String.valueOf(ID)});

			Cursor crItem= BaseActivity.db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});

			if (cr != null) {
				if (cr.getCount() > 0) {
					dataReport.delete(0, dataReport.length());
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);
					if (!isEstimate) {
						dataReport.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
						if (crCompany.getString(4).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
						}
						if (crCompany.getString(5).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
						}
						if (crCompany.getString(6).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
						}
						if (crCompany.getString(7).trim().length() > 0) {
							dataReport.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
						}
						com_address = "";
						if (crCompany.getString(16).trim().length() > 0) {
							com_address = crCompany.getString(16).trim();
						}
						if (crCompany.getString(18).trim().length() > 0) {
							if (com_address.trim().length() > 0) {
								com_address = com_address + "," + crCompany.getString(18).trim();
							} else {
								com_address = crCompany.getString(18).trim();
							}
						}
						if (com_address.trim().length() > 0) {
							dataReport.append(StringUtils.center(com_address, 42) + "\n");
						}
						com_address = "";
						if (crCompany.getString(8).trim().length() > 0) {
							com_address = crCompany.getString(8).trim();
						}
						if (crCompany.getString(9).trim().length() > 0) {
							if (com_address.trim().length() > 0) {
								com_address = com_address + "," + crCompany.getString(9).trim();
							} else {
								com_address = crCompany.getString(9).trim();
							}
						}
						if (com_address.trim().length() > 0) {
							dataReport.append(StringUtils.center(com_address, 42) + "\n");
						}
						if (crCompany.getString(10).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
						}
						if (crCompany.getString(12).trim().length() > 0) {
							dataReport.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
						}
						if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
							dataReport.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
						}

						dataReport.append("\n");
					} else {
						// The estimate header is printed only when it is not empty.
						if (BaseActivity.dbUtils.getCompanyName2().length() > 0) {
							dataReport.append(StringUtils.center(BaseActivity.dbUtils.getCompanyName2(), 42) + "\n");
						}
					}

					dataReport.append(StringUtils.center("PETTY EXPENSE", 42) + "\n");
					dataReport.append(seperator);
					dataReport.append("NO." + cr.getString(0) + "\n");

					// DATE and TIME each take half of the 42 columns, 21 + 21.
					dataReport.append(String.format("%-" + 21 + "s", "DATE " + cr.getString(1)));
					dataReport.append(String.format("%" + 21 + "s", "TIME " + cr.getString(2)) + "\n");

					dataReport.append(seperator);



						// The widths are 15 + 7 + 8 + 12 = 42. The particulars go on their own
						// line, and the numbers appear under a 15-space indent.
						dataReport.append(String.format("%-" + 15 + "s", "Particulars"));
						dataReport.append(String.format("%" + 7 + "s", "F.Qty "));
						dataReport.append(String.format("%" + 8 + "s", "Mtr.Read"));
						dataReport.append(String.format("%" + 12 + "s", "Amount ") + "\n");

						dataReport.append(seperator);

						if (crItem != null) {

							for (int i = 0; i < crItem.getCount(); i++) {
								crItem.moveToPosition(i);
								dataReport.append(String.format("%-" + 15 + "s", crItem.getString(0)) + "\n");

								dataReport.append(String.format("%-" + 15 + "s", ""));

								// FuelQty and MeterReading are printed with Double.toString, so
								// 12.5 shows as "12.5" without currency rounding.
								dataReport.append(String.format("%" + 7 + "s", crItem.getDouble(3)));
								dataReport.append(String.format("%" + 8 + "s", crItem.getDouble(2)));
								dataReport.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItem.getDouble(1))) + "\n");

							}
							crItem.close();
							dataReport.append(seperator);
						}


					dataReport.append(String.format("%-" + 22 + "s", "Amount"));
						dataReport.append(String.format("%" + 20 + "s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");



					// The print timestamp is added only when the company setting enables it.
					if (BaseActivity.dbUtils.isPrintDateInBtPrinter()) {
						dataReport.append("\n");
						dataReport.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
					}


				}

				cr.close();
			}
			forcheck.append(dataReport);
			dataReport.delete(0, dataReport.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return  false;
		}

	}

	/**
	 * Lists the petty expense vouchers in the intent's date range, each followed by its detail
	 * lines. The output ends with the voucher count and the total amount.
	 */
	private boolean creatPettyExpenseReportData() {
		forcheck.delete(0,forcheck.length());
		String com_address="";
		StringBuilder dataReport = new StringBuilder();

		Cursor cc;


		try {
			String filter=getIntent().getStringExtra("FILTER");
			int type=getIntent().getIntExtra("XREQUEST",0);
			int LID=getIntent().getIntExtra("LID",0);
			String LNAME=getIntent().getStringExtra("LNAME");
			String FROMDATE=getIntent().getStringExtra("FROMDATE");
			String TODATE=getIntent().getStringExtra("TODATE");


			String gwn;
			if(permissions.GSW==1) {
				gwn=" AND Godown='"+ String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'","''")+"' COLLATE NOCASE";
			}
			else
			{
				gwn=" ";
			}

			// Lines are folded into one JSON array per voucher in column 6. For example, two lines
			// give [{"Particulars":"Fuel","Amount":50,...},{"Particulars":"Tea","Amount":10,...}].
			// The LEFT JOIN keeps vouchers that have no lines.
			cc= BaseActivity.db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+gwn+" ORDER BY _id desc",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});
			        // An aggregate without GROUP BY always returns one row, so the totals loop
			        // below runs once.
			        Cursor cr= BaseActivity.db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "+gwn,new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});


			if (cc != null) {
				if (cc.getCount() > 0) {
					dataReport.delete(0, dataReport.length());
					crCompany.moveToPosition(0);

					dataReport.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						dataReport.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
					}
					com_address = "";
					if (crCompany.getString(16).trim().length() > 0) {
						com_address = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(18).trim();
						} else {
							com_address = crCompany.getString(18).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					com_address = "";
					if (crCompany.getString(8).trim().length() > 0) {
						com_address = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(9).trim();
						} else {
							com_address = crCompany.getString(9).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
					}
					if (crCompany.getString(12).trim().length() > 0) {
						dataReport.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
					}
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						dataReport.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
					}
					dataReport.append("\n");

					dataReport.append(StringUtils.center("PETTY EXPENSE REPORT", 42) + "\n");
					dataReport.append(seperator);

					dataReport.append("Godown : " + BaseActivity.dbUtils.getGodown() + "\n");
					dataReport.append("MODE : " + filter + "\n");
					// This line is right-aligned, unlike the left-aligned date line in the order
					// report.
					dataReport.append(String.format("%" + 42 + "s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
					dataReport.append(seperator);

				    // The widths are 15 + 15 + 12 = 42.
				    dataReport.append(String.format("%-" + 15 + "s", "DATE"));
				    dataReport.append(String.format("%-" + 15 + "s", "VchNo"));
				    dataReport.append(String.format("%" + 12 + "s", "Amount") + "\n");

				    dataReport.append(seperator);


					for (int i = 0; i < cc.getCount(); i++) {
						cc.moveToPosition(i);

						// details column holds the voucher's lines as a JSON array
						Type typeItem = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType();
						ArrayList<PettyExpenseData.PettyExpenseDetails> petty_Details =(ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson().fromJson(cc.getString(6), typeItem);


						dataReport.append(String.format("%-" + 15 + "s", cc.getString(2).trim()));
						dataReport.append(String.format("%-" + 15 + "s", cc.getString(3).trim()) + "\n");

						for(int i1=0;petty_Details!=null && i1<petty_Details.size();i1++){

							// A particular takes 27 columns and its amount 15, so 27 + 15 = 42.
							dataReport.append(String.format("%-" + 27 + "s", petty_Details.get(i1).Particulars.trim()));
							dataReport.append(String.format("%" + 15 + "s", String.format("%." + currencyNOD + "f", petty_Details.get(i1).Amount)) + "\n");
						}
						dataReport.append(String.format("%" + 42 + "s", Utils.getSeperatorline("=",10)));
						dataReport.append(String.format("%" + 42 + "s", String.format("%." + currencyNOD + "f", cc.getDouble(4))) + "\n");

						dataReport.append(seperator);

					}



					if(cr!=null){
						for (int i = 0; i < cr.getCount(); i++) {
							cr.moveToPosition(i);
							// SUM(1) is the number of vouchers in range, read here as an int.
							dataReport.append("Total Expense ="+cr.getInt(1)+"\n");
							dataReport.append("Total Expense AMT="+String.format("%." + currencyNOD + "f", cr.getDouble(0))+"\n");

						}

						cr.close();
						dataReport.append(seperator);
					}


				}
				cc.close();
			}
			forcheck.append(dataReport);
			dataReport.delete(0, dataReport.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return  false;
		}

	}

/**
 * Builds plain-text vouchers 42 characters wide into forcheck. Every centred line and column
 * layout below assumes that width.
 */

	/**
	 * Reads the master row by _id and company, and detail rows by MID. Returns true even when no
	 * master row matches, in which case nothing is appended. Any exception is shown in tvMessage
	 * and returns false.
	 */
	private boolean creatPhysicalStockData() {

		StringBuilder strToPrint = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {

			Cursor crVoucherData = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.getCompanyId() });

			Cursor crVoucherDetails = db
					.rawQuery(
							"Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			if (crVoucherData != null) {

				if (crVoucherData.getCount() > 0) {
					// create Header data

					strToPrint.delete(0, strToPrint.length());

					// crCompany must already hold at least one row. Its fields are read by fixed
					// column index, so the index order must match that query.
					crCompany.moveToPosition(0);
					crVoucherData.moveToPosition(0);

					String strTemp = "";

					strToPrint
							.append(StringUtils.center(
									crCompany.getString(3) , 42)
									+ "\n");

					if (crCompany.getString(4).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(4), 42)
								+ "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(5), 42)
								+ "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(6), 42)
								+ "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						strToPrint.append(StringUtils.center("PIN "
								+ crCompany.getString(7), 42)
								+ "\n");
					}

					strTemp = "";

					if (crCompany.getString(16).trim().length() > 0) {
						strTemp = crCompany.getString(16).trim();
					}

					// Joins columns 16 and 18 with a comma only when both are non-blank, e.g. "A"
					// and "B" give "A,B", and "" and "B" give "B".
					if (crCompany.getString(18).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(18).trim();
						} else {
							strTemp = crCompany.getString(18).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp ,42)+"\n");
					}

					strTemp = "";

					if (crCompany.getString(8).trim().length() > 0) {
						strTemp = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(9).trim();
						} else {
							strTemp = crCompany.getString(9).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp	, 42)	+ "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						strToPrint.append(StringUtils.center(crCompany.getString(10).trim()	, 42)	+ "\n");
					}


					if (crCompany.getString(12).trim().length() > 0) {
						// The label depends on the tax mode: GSTIN when gstTax is 1, TRN
						// otherwise.
						strToPrint.append(StringUtils.center((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()	, 42)
								+ "\n");
					}

					if (permissions.EXCS == 1&& crCompany.getString(39).trim().length() > 0) {
						strToPrint
								.append(StringUtils.center("EXCISE NO: "
										+ crCompany.getString(39).trim(),32)
										+ "\n");

					}

					strToPrint.append("\n");
					strToPrint
							.append(StringUtils.center("PHYSICAL STOCK"	, 42)
									+ "\n");
					strToPrint.append(seperator);



					strToPrint.append("NO."+crVoucherData.getString(0)+"\n");
					// DATE is left-aligned in 21 columns and TIME right-aligned in 21, filling one
					// 42-column line.
					strToPrint.append(String.format("%-21s", "DATE "+crVoucherData.getString(1)));
					strToPrint.append(String.format("%21s", "TIME "+crVoucherData.getString(2))+"\n");

					strToPrint.append(seperator);

					strToPrint.append(String.format("%-10s", "Godwon : "));
					strToPrint.append(crVoucherData.getString(3)+"\n");

					strToPrint.append(String.format("%-15s", "No Of Items : "));
					// Prints the number of detail rows, not the sum of quantities.
					strToPrint.append(+crVoucherDetails.getCount()+"\n");

					strToPrint.append(seperator);

					// Header widths are 4+23+10+5 = 42. Item rows put the name on one line, then
					// indent 27 (4+23) so Qty and Unit sit under their headings.
					strToPrint.append(String.format("%-4s", "Sln"));
					strToPrint.append(String.format("%-23s", "ItemName"));
					strToPrint.append(String.format("%10s", "Qty"));
					strToPrint.append(String.format("%5s", "Unit")+"\n");

					strToPrint.append(seperator);

					for(int i=0;i< crVoucherDetails.getCount();i++)
					{
						crVoucherDetails.moveToPosition(i);

						strToPrint.append(String.format("%-4s", ""+(i+1)));
						// %-38s pads but does not cut, so a name longer than 38 characters runs
						// past the line width.
						strToPrint.append(String.format("%-38s", crVoucherDetails.getString(1))+"\n");

						strToPrint.append(String.format("%27s", ""));
						strToPrint.append(String.format("%10s", MRApplication.decimal.format(crVoucherDetails.getDouble(2))));
						strToPrint.append(String.format("%5s", crVoucherDetails.getString(4).trim())+"\n");

					}

					strToPrint.append(seperator);
					crVoucherDetails.close();

					// print narration
					if (dbUtils.isNarrationInPrint()&& crVoucherData.getString(4).trim().length() > 0) {

						strToPrint.append("\n");
						strToPrint.append("Narration : "
								+ crVoucherData.getString(4).trim());

					}

					// print date stamp
					if (dbUtils.isPrintDateInBtPrinter()) {
						strToPrint.append("\n");
						strToPrint.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
										.getTime()) + "\n");
					}
				}

				crVoucherData.close();

			}

			// When no master row was found, strToPrint is still empty here, so forcheck gains
			// nothing.
			forcheck.append(strToPrint);
			strToPrint.delete(0, strToPrint.length());

			return true;
		} catch (Exception e) {

			tvMessage.setText(e.toString());
			return false;
		}
	}
	/**
	 * Components are rows whose BOMItemType is 'Component'; all other types go under
	 * By_Products/Scraps. Rows with a NULL BOMItemType fail both SQL filters and print in neither
	 * section.
	 */
	private boolean creatProductionData() {
		forcheck.delete(0, forcheck.length());

		StringBuilder strToPrint = new StringBuilder();

		try {

			Cursor crVoucherData = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.getCompanyId() });

			Cursor crComponentDetails = db
					.rawQuery(
							"Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'",
							new String[] { String.valueOf(ID) });

			Cursor crBypodustDetails = db
					.rawQuery(
							"Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'",
							new String[] { String.valueOf(ID) });


			if (crVoucherData != null) {

				if (crVoucherData.getCount() > 0) {
					// create Header data

					strToPrint.delete(0, strToPrint.length());

					crCompany.moveToPosition(0);
					crVoucherData.moveToPosition(0);

					crCompany.moveToPosition(0);

					String strTemp = "";

					strToPrint
							.append(StringUtils.center(
									crCompany.getString(3) , 42)
									+ "\n");

					if (crCompany.getString(4).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(4), 42)
								+ "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(5), 42)
								+ "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						strToPrint.append(StringUtils.center(
								crCompany.getString(6), 42)
								+ "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						strToPrint.append(StringUtils.center("PIN "
								+ crCompany.getString(7), 42)
								+ "\n");
					}

					strTemp = "";

					if (crCompany.getString(16).trim().length() > 0) {
						strTemp = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(18).trim();
						} else {
							strTemp = crCompany.getString(18).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp ,42)+"\n");
					}

					strTemp = "";

					if (crCompany.getString(8).trim().length() > 0) {
						strTemp = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (strTemp.trim().length() > 0) {
							strTemp = strTemp + ","
									+ crCompany.getString(9).trim();
						} else {
							strTemp = crCompany.getString(9).trim();
						}
					}

					if (strTemp.trim().length() > 0) {
						strToPrint.append(StringUtils.center(strTemp	, 42)	+ "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						strToPrint.append(StringUtils.center(crCompany.getString(10).trim()	, 42)	+ "\n");
					}


					if (crCompany.getString(12).trim().length() > 0) {
						strToPrint.append(StringUtils.center((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()	, 42)
								+ "\n");
					}

					if (permissions.EXCS == 1&& crCompany.getString(39).trim().length() > 0) {
						strToPrint
								.append(StringUtils.center("EXCISE NO: "
										+ crCompany.getString(39).trim(),32)
										+ "\n");

					}

					strToPrint.append("\n");
					strToPrint
							.append(StringUtils.center("PRODUCTION",42)
									+ "\n");
					strToPrint.append(seperator);

					strToPrint.append("NO."+crVoucherData.getString(0)+"\n");
					strToPrint.append(String.format("%-21s", "DATE "+crVoucherData.getString(1)));
					strToPrint.append(String.format("%21s", "TIME "+crVoucherData.getString(2))+"\n");

					strToPrint.append(seperator);

					strToPrint.append(String.format("%-10s", "Godown : "));
					strToPrint.append(crVoucherData.getString(3)+"\n");

					strToPrint.append(String.format("%-10s", "Item Name : "));
					strToPrint.append(crVoucherData.getString(5)+"\n");

					strToPrint.append(String.format("%-10s", "BOM : "));
					strToPrint.append(crVoucherData.getString(10)+"\n");

					strToPrint.append(String.format("%-10s", "PRD QTY : "));
					// Decimals for the produced quantity come from PRDUnit: MUNOD if it equals
					// FirstUnit, ALTUNOD if it equals SecondUnit, otherwise TUNOD. Only PRDUnit is
					// trimmed before comparing. For example, PRDUnit equal to SecondUnit with
					// ALTUNOD 3 prints 2.5 as "2.500".
					strToPrint.append(
							String.format("%." +(crVoucherData.getString(9).trim().equals(crVoucherData.getString(13))?crVoucherData.getInt(16):
									(crVoucherData.getString(9).trim().equals(crVoucherData.getString(14))?
											crVoucherData.getInt(17):crVoucherData.getInt(18))) + "f",
									crVoucherData.getDouble(8))+"\n");

					strToPrint.append(seperator);

					// Header widths are 4+7+9+9+13 = 42. Component rows leave the Item and %Cost
					// columns blank with an 11-space pad.
					strToPrint.append(String.format("%-4s", "Item"));

					strToPrint.append(String.format("%-7s", " %Cost"));

					strToPrint.append(String.format("%9s", "Qty"));
					strToPrint.append(String.format("%9s", "Rate"));
					strToPrint.append(String.format("%13s", "Total")+"\n");

					strToPrint.append(seperator);

					strToPrint.append("Components\n");

					strToPrint.append(seperator);

					for(int i=0;i< crComponentDetails.getCount();i++)
					{
						crComponentDetails.moveToPosition(i);

						strToPrint.append(String.format("%-42s", crComponentDetails.getString(0))+"\n");

						strToPrint.append(String.format("%-11s", ""));

						// Same unit-to-decimals rule as the produced quantity, using BOMItemUnit
						// against FirstUnit/SecondUnit, with the third unit as the fallback.
						strToPrint.append(String.format("%9s",String.format("%." +(crComponentDetails.getString(2).trim().equals(crComponentDetails.getString(6))?crComponentDetails.getInt(9):
										(crComponentDetails.getString(2).trim().equals(crComponentDetails.getString(7))?
												crComponentDetails.getInt(10):crComponentDetails.getInt(11))) + "f",
								crComponentDetails.getDouble(1))));//Qty

						// Rate and total are right-aligned in 9 and 13 columns with currencyNOD
						// decimals, e.g. 12.5 with 2 decimals gives "    12.50".
						strToPrint.append(String.format("%9s",String.format("%." + currencyNOD + "f",crComponentDetails.getDouble(3))));//Rate

						strToPrint.append(String.format("%13s",String.format("%." + currencyNOD + "f",crComponentDetails.getDouble(5)))+"\n");//Total

					}

					strToPrint.append(seperator);

					strToPrint.append("By_Products/Scraps\n");

					strToPrint.append(seperator);

					for(int i=0;i< crBypodustDetails.getCount();i++)
					{
						crBypodustDetails.moveToPosition(i);

						strToPrint.append(String.format("%-42s", crBypodustDetails.getString(0))+"\n");

						strToPrint.append(String.format("%-4s", ""));

						// %Cost is taken from UnitRate and left-aligned in 7 columns. It is not
						// cut if the value is longer.
						strToPrint.append(String.format("%-7s",MRApplication.decimal.format(crBypodustDetails.getDouble(12))));//% Cost

						strToPrint.append(String.format("%9s",String.format("%." +(crBypodustDetails.getString(2).trim().equals(crBypodustDetails.getString(6))?crBypodustDetails.getInt(9):
										(crBypodustDetails.getString(2).trim().equals(crBypodustDetails.getString(7))?
												crBypodustDetails.getInt(10):crBypodustDetails.getInt(11))) + "f",
								crBypodustDetails.getDouble(1))));//Qty

						strToPrint.append(String.format("%9s",String.format("%." + currencyNOD + "f",crBypodustDetails.getDouble(3))));//Rate

						strToPrint.append(String.format("%13s",String.format("%." + currencyNOD + "f",crBypodustDetails.getDouble(5)))+"\n");//Total

					}


					strToPrint.append(seperator);

					strToPrint.append(String.format("%-20s", "Add.Cost"));
					// Each label is 20 columns wide with its value right-aligned in 22. A blank
					// line separates Eff.Cost from Total.Cost.
					strToPrint.append(String.format("%22s",String.format("%." + currencyNOD + "f",crVoucherData.getDouble(20)))+"\n");

					strToPrint.append(String.format("%-20s", "Eff.Cost"));
					strToPrint.append(String.format("%22s",String.format("%." + currencyNOD + "f",crVoucherData.getDouble(19)))+"\n\n");

					strToPrint.append(String.format("%-20s", "Total.Cost"));
					strToPrint.append(String.format("%22s",String.format("%." + currencyNOD + "f",crVoucherData.getDouble(21)))+"\n");//Total

					strToPrint.append(String.format("%-20s", "Rate.Item"));
					// Cost per produced unit is total production cost divided by PRDQty, rounded
					// through roundValue, then followed by "/" and the unit. For example, 150.00 / 4 gives
					// "37.50/KG". A zero PRDQty does not throw in this double division.
					strToPrint.append(
							String.format("%22s",
									String.format("%." + currencyNOD + "f",dbUtils.roundValue(crVoucherData.getDouble(21)/crVoucherData.getDouble(8), currencyNOD))+
											"/"+crVoucherData.getString(9).trim())+"\n");//Rate

					strToPrint.append(seperator);
					crComponentDetails.close();
					crBypodustDetails.close();
					// print narration
					if (dbUtils.isNarrationInPrint()&& crVoucherData.getString(22).trim().length() > 0) {

						strToPrint.append("\n");
						strToPrint.append("Narration : "
								+ crVoucherData.getString(22).trim()+"\n");

					}

					// print date stamp
					if (dbUtils.isPrintDateInBtPrinter()) {
						strToPrint.append("\n");
						strToPrint.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
								.getTime()) + "\n");
					}
				}

				crVoucherData.close();

			}

			forcheck.append(strToPrint);
			strToPrint.delete(0, strToPrint.length());

			return true;
		} catch (Exception e) {

			tvMessage.setText(e.toString());
			return false;
		}
	}

    /**
     * Builds the plain-text receipt for receipt ID into forcheck. forcheck is cleared first and
     * filled only after the whole text is built, so any exception leaves it empty. In that case
     * the message goes to tvMessage and false is returned. If no receipt row matches, it returns
     * true with forcheck empty.
     */
    private boolean creatReceiptData() {
        StringBuilder builder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String vTRN ="TRN ";
            // Later reads use column positions, so this select list must keep its order. 0 is
            // VoucherNo, 4 is PartyID, 5 is Party, 6 to 8 are the addresses, 11 is GSTIN, 13 is
            // Mode, 15 to 18 are the cheque fields, 19 is Narration, 20 is Discount and 21 is
            // ReceivedAmt.
            Cursor crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already be open with at least one row. Its fields are also
                    // read by fixed column index.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    if (!isEstimate) {
                        builder.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                        if (crCompany.getString(4).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            builder.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                        }
                        String vData = "";
                        // Columns 16 and 18 share one centred line, joined by a comma, and an
                        // empty one is skipped. For example, "A" and "" give "A", while "A" and
                        // "B" give "A,B".
                        if (crCompany.getString(16).trim().length() > 0) {
                            vData = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (vData.trim().length() > 0) {
                                vData = vData + "," + crCompany.getString(18).trim();
                            } else {
                                vData = crCompany.getString(18).trim();
                            }
                        }
                        if (vData.trim().length() > 0) {
                            builder.append(StringUtils.center(vData, 42) + "\n");
                        }
                        vData = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            vData = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (vData.trim().length() > 0) {
                                vData = vData + "," + crCompany.getString(9).trim();
                            } else {
                                vData = crCompany.getString(9).trim();
                            }
                        }
                        if (vData.trim().length() > 0) {
                            builder.append(StringUtils.center(vData, 42) + "\n");
                        }
                        if (crCompany.getString(10).trim().length() > 0) {
                            builder.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : vTRN) + crCompany.getString(12).trim(), 42) + "\n");
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            builder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }
                        builder.append("\n");
                    } else {
                        // An estimate prints only this single heading in place of the company
                        // block.
                        if (dbUtils.getCompanyName2().length() > 0) {
                            builder.append(StringUtils.center(dbUtils.getCompanyName2(), 42) + "\n");
                        }
                    }
                    builder.append(StringUtils.center("RECEIPT", 42) + "\n");
                    // seperator is appended as-is, so whatever it holds must carry its own line
                    // break.
                    builder.append(seperator);
                    builder.append("NO." + crSales.getString(0) + "\n");
                    // The 21-wide left field plus the 21-wide right field fill the 42-character
                    // line.
                    builder.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                    builder.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s", "Customer : "));
                    builder.append(crSales.getString(5) + "\n");
                    // The address columns come through ifnull, so trim() on them sees "" rather
                    // than null.
                    if (crSales.getString(6).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        builder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : vTRN)));
                        builder.append(crSales.getString(11) + "\n");
                    }
                    builder.append(seperator);
                    builder.append("Received By : " + crSales.getString(13) + "\n");
                    // Mode is the literal 'Cash' for cash receipts and otherwise the account name.
                    // Cheque details print for every mode except "Cash" and "UPI".
                    if(!crSales.getString(13).trim().equals("Cash")&&!crSales.getString(13).trim().equals("UPI")){
                        builder.append(" Cheque No     : " + crSales.getString(16) + "\n");
                        builder.append(" Cheque Date   : " + crSales.getString(15) + "\n");
                        builder.append(" Bank Name     : " + crSales.getString(17) + "\n");
                        builder.append(" Branch Name   : " + crSales.getString(18)+ "\n");

                    }
                    builder.append(seperator);
                    builder.append(String.format("%-12s", "Amount"));
                    // The 12-wide label plus the 30-wide value make 42 characters. With
                    // currencyNOD 2, the format is "%.2f", so 1500 prints as "1500.00".
                    builder.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSales.getDouble(3))) + "\n");
                    if(dbUtils.isAddDiscInReceipt()){
                        if(crSales.getDouble(20)!=0){
                            builder.append(String.format("%-12s", "Discount"));
                            // The discount is printed negated, so 50 shows as "-50.00" above the
                            // collected amount.
                            builder.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSales.getDouble(20)*-1)) + "\n");
                            builder.append(String.format("%-12s", "Coll.Amt"));
                            builder.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSales.getDouble(21))) + "\n");

                        }
                    }
                    if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {
                        Cursor crData = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if (crData != null) {
							if (crData.getCount() > 0) {
								builder.append("\n"+String.format("%-12s", "References") + "\n");
								builder.append(String.format("%-42s", "Bill-No")+"\n");
								// The three columns, 16 + 13 + 13, make 42 characters and line up
								// with the value widths in the loop below.
								builder.append(String.format("%16s", "B-Amt"));
								builder.append(String.format("%13s", "Pending"));
								builder.append(String.format("%13s", "Collection")+"\n");
								builder.append(seperator);
                                for (int i = 0; i < crData.getCount(); i++) {
                                    crData.moveToPosition(i);
									builder.append(String.format("%-42s", crData.getString(3).trim()) + "\n");
                                    // The sign becomes a label rather than a minus. A negative
                                    // amount prints the debit string before its absolute value, a
                                    // positive one prints the credit string, and zero prints bare.
                                    // For example, -250.5 becomes the debit string followed by
                                    // "250.50".
                                    if (crData.getDouble(4) < 0) {
										builder.append(String.format("%16s", (getResources().getString(R.string.debit) + String.format("%." + currencyNOD + "f", crData.getDouble(4) * -1))));
                                    } else if (crData.getDouble(4) > 0) {
										builder.append(String.format("%16s", (getResources().getString(R.string.credit )+ String.format("%." + currencyNOD + "f", crData.getDouble(4)))));
                                    } else {
										builder.append(String.format("%16s", (String.format("%." + currencyNOD + "f", crData.getDouble(4)))));
                                    }
                                    if (crData.getDouble(5) < 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.debit) + String.format("%." + currencyNOD + "f", crData.getDouble(5) * -1))));
                                    } else if (crData.getDouble(5) > 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.credit) + String.format("%." + currencyNOD + "f", crData.getDouble(5)))));
                                    } else {
										builder.append(String.format("%13s", (String.format("%." + currencyNOD + "f", crData.getDouble(5)))));
                                    }
                                    if (crData.getDouble(6) < 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.debit )+ String.format("%." + currencyNOD + "f", crData.getDouble(6) * -1))) + "\n");
                                    } else if (crData.getDouble(6) > 0) {
										builder.append(String.format("%13s", (getResources().getString(R.string.credit) + String.format("%." + currencyNOD + "f", crData.getDouble(6)))) + "\n");
                                    } else {
										builder.append(String.format("%13s", (String.format("%." + currencyNOD + "f", crData.getDouble(6)))) + "\n");
                                    }
                                }
								builder.append(seperator);
                            }
                            // crData is closed only after the loop has finished reading it.
                            crData.close();
                        }
                    }
                    if(dbUtils.isOutstandingInPrint()){
                        builder.append("\n");
                        builder.append(String.format("%-15s", "Prev.Balance"));
                        builder.append(String.format("%1s", ":"));
                        // Both balances are looked up by PartyID (column 4) together with Type and
                        // ID.
                        double vBAL=dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
                        double vAMT=dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
                        // Here the label follows the number after a space, unlike the reference
                        // lines above. For example, -80 gives "80.00 " followed by the debit
                        // string, right-aligned in 26 characters. 15 + 1 + 26 = 42.
                        if (vBAL < 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vBAL * -1) + " ") + getResources().getString(R.string.debit))) + "\n");
                        } else if (vBAL > 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vBAL) + " ") + getResources().getString(R.string.credit))) + "\n");
                        } else {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vBAL)))) + "\n");
                        }
                        builder.append(String.format("%-15s", "Balance"));
                        builder.append(String.format("%1s", ":"));
                        if (vAMT < 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vAMT * -1) + " ") + getResources().getString(R.string.debit))) + "\n");
                        } else if (vAMT > 0) {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vAMT) + " ") + getResources().getString(R.string.credit))) + "\n");
                        } else {
                            builder.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", vAMT)))) + "\n");
                        }
                    }
                    if(dbUtils.isNarrationInPrint()&&crSales.getString(19).trim().length()>0){
                        builder.append("\n");
                        builder.append("Narration : " + crSales.getString(19).trim());
                    }
                    if(dbUtils.isSalesmanNamePrint()){
                        builder.append("\n");
                        // The two signature columns are 21 characters each, for 42 in total.
                        builder.append(String.format("%-21s",("Issuded By:" + dbUtils.getSalesman())));
                        builder.append(String.format("%-21s",("Recvd By:")) + "\n");
                        builder.append(String.format("%-21s",("Mob:" + dbUtils.getSalesmanMobile())));
                        builder.append(String.format("%-21s",("Mob:")) + "\n");
                        builder.append(String.format("%-21s",("SIGN:")));
                        builder.append(String.format("%-21s",("SIGN:")) + "\n");
                    }
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        builder.append("\n");
                        // The timestamp is the time of printing, not the voucher time.
                        builder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crSales.close();
            }
            // Copying into forcheck only at this point keeps a failed build from leaving partial
            // text behind.
            forcheck.append(builder);
            builder.delete(0, builder.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the receipt report as 42-column text into forcheck. Any exception, including a
     * missing extra or company row, is shown in tvMessage and returns false.
     */
    private boolean creatReceiptReportData() {
        StringBuilder line1 = new StringBuilder();
        // Cleared first so a repeated call does not append to the previous report.
        forcheck.delete(0, forcheck.length());
        try {
            final String filter = getIntent().getStringExtra("FILTER");
            final int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            final int xLedger = getIntent().getIntExtra("LID", 0);
            final String xLedgerName = getIntent().getStringExtra("LNAME");

            final String pFromDate = getIntent().getStringExtra("FROMDATE");
            final String pToDate = getIntent().getStringExtra("TODATE");
            String selLedger = "", filterKey = "";

            // With XREQUEST 1 the report covers one party: by PartyID when LID is positive,
            // otherwise by name. The name is passed through sqlEscapeString so quotes in it cannot
            // break the literal.
            if (xRequest == 1) {
                if (xLedger > 0) {
                    selLedger = " AND PartyID=" + xLedger + " ";
                } else
                    selLedger = " AND Party=" + DatabaseUtils.sqlEscapeString(String.valueOf(xLedgerName)) + " AND (VoucherNo like '%%' OR Party like '%%') ";
            } else
                selLedger = " AND (VoucherNo like '%" + filterKey + "%' OR Party like '%" + filterKey + "%') ";

            String seldept = "";
            // Restricts rows to the current godown. COLLATE NOCASE makes that comparison ignore
            // case.
            if (permissions.GSW == 1)
                seldept = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            else
                seldept = " ";

            String where = "";
            // A missing FILTER extra makes this switch throw, which the catch below reports.
            // Unknown values add no mode condition.
            switch (filter) {
                case "UPI":
                    where = " AND RMode='UPI' ";
                    break;
                case "CASH":
                    where = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    where = " AND RMode='Cheque' ";
                    break;

                default:
                    where = " ";
                    break;
            }
            // The list, total and per-mode queries must share the same condition fragments and the
            // same four bind values in the same order. Otherwise the totals stop matching the
            // listed rows.
            String query = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt " +
                    "FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + selLedger + where + seldept + " ORDER BY pm._id desc";
            // SUM(1) is the row count, read below as the Count column.
            String queryTotal = "SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + selLedger + where + seldept;
            String queryByMode = "SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + selLedger + where + seldept + " GROUP BY RMode ORDER BY RMode";

            SQLiteDatabase database = db;
            Cursor userCursor = database.rawQuery(query, new String[]{pFromDate, pToDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            Cursor crTotal = db.rawQuery(queryTotal, new String[]{pFromDate, pToDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            Cursor crByModeTotal = db.rawQuery(queryByMode, new String[]{pFromDate, pToDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (userCursor != null) {
                // The header, totals and rows are written only when at least one receipt matches.
                // With none, forcheck stays empty but the method still returns true.
                if (userCursor.getCount() > 0) {

                    line1.delete(0, line1.length());
                    // Company fields are read by column position. A null in any checked column
                    // makes trim() throw.
                    crCompany.moveToPosition(0);

                    // 42 is the line width used throughout the report.
                    line1.append((StringUtils.center(crCompany.getString(3), 42)) + '\n');
                    if (crCompany.getString(4).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(4), 42)) + '\n');
                    if (crCompany.getString(5).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(5), 42)) + '\n');
                    if (crCompany.getString(6).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(6), 42)) + '\n');
                    if (crCompany.getString(7).trim().length() > 0)
                        line1.append((StringUtils.center("PIN " + crCompany.getString(7), 42)) + '\n');
                    String msgStr = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        msgStr = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (msgStr.trim().length() > 0)
                            msgStr = msgStr + "," + crCompany.getString(18).trim();
                        else
                            msgStr = crCompany.getString(18).trim();
                    }
                    if (msgStr.trim().length() > 0)
                        line1.append((StringUtils.center(msgStr, 42)) + '\n');

                    msgStr = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        msgStr = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (msgStr.trim().length() > 0)
                            msgStr = msgStr + "," + crCompany.getString(9).trim();
                        else
                            msgStr = crCompany.getString(9).trim();
                    }
                    if (msgStr.trim().length() > 0)
                        line1.append((StringUtils.center(msgStr, 42)) + '\n');

                    if (crCompany.getString(10).trim().length() > 0)
                        line1.append((StringUtils.center(crCompany.getString(10).trim(), 42)) + '\n');

                    if (crCompany.getString(12).trim().length() > 0)
                        line1.append((StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42)) + '\n');
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        line1.append((StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32)) + '\n');
                    line1.append("\n");
                    line1.append(StringUtils.center("RECEIPT REPORT",42)+"\n");
                    line1.append(seperator);
                    line1.append("Godown : "+dbUtils.getGodown()+"\n");
                    line1.append("MODE : "+filter+"\n");
                    line1.append(String.format("%-42s", "DATE : " + pFromDate + " to " + pToDate)+"\n");
                    if(xLedgerName.trim().length()>0)
                        line1.append(String.format("%-42s", "LNAME : " + xLedgerName)+"\n");
                    // Columns are 10 + 15 + 17 = 42 wide.
                    line1.append(String.format("%-10s", "Part."));
                    line1.append(String.format("%15s", "Count"));
                    line1.append(String.format("%17s", "Amount")+"\n");
                    if(dbUtils.isAddDiscInReceipt()){
                        // Blank 15 + 10 + 17 = 42, so discount and collected amount sit under
                        // Count and Amount.
                        line1.append(String.format("%-15s", ""));
                        line1.append(String.format("%10s", "Discount"));
                        line1.append(String.format("%17s", "Col.Amount")+"\n");
                    }
                    crTotal.moveToPosition(0);
                    line1.append(String.format("%-10s", "Total"));
                    line1.append(String.format("%15s",  crTotal.getString(1)));
                    // The inner format fixes the decimals. For example, with currencyNOD 2, 1234.5
                    // becomes "1234.50", then is right-aligned in 17 columns.
                    line1.append(String.format("%17s",String.format("%."+currencyNOD+"f", crTotal.getDouble(0)))+"\n");
                    if(dbUtils.isAddDiscInReceipt()) {
                        line1.append(String.format("%-15s", ""));
                        line1.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTotal.getDouble(2))));
                        line1.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(3))) + "\n");
                    }
                    crTotal.moveToPosition(1);
                    if (crByModeTotal != null) {
                        // One line group per RMode, in RMode order, using the same column layout
                        // as the Total row.
                        for (int i = 0; i < crByModeTotal.getCount(); i++) {
                            crByModeTotal.moveToPosition(i);
                            line1.append(String.format("%-10s", crByModeTotal.getString(0)));
                            line1.append(String.format("%15s", crByModeTotal.getString(2)));
                            line1.append(String.format("%17s",String.format("%."+currencyNOD+"f", crByModeTotal.getDouble(1)))+"\n");
                            if(dbUtils.isAddDiscInReceipt()){
                                line1.append(String.format("%-15s", ""));
                                line1.append(String.format("%10s", String.format("%." + currencyNOD + "f", crByModeTotal.getDouble(3))));
                                line1.append(String.format("%17s", String.format("%." + currencyNOD + "f", crByModeTotal.getDouble(4))) + "\n");
                            }

                        }
                        crByModeTotal.close();
                    }
                    line1.append(seperator);
                    // With one party selected, the party name is already in the header, so only
                    // the mode is shown per receipt.
                    if (xRequest == 1)
                        line1.append(String.format("%-42s", "Mode") + "\n");
                    else{
                        line1.append(String.format("%-34s", "Party"));
                        line1.append(String.format("%8s", "Mode")+"\n");
                    }
                    // 12 + 20 + 10 = 42. With the extra amounts it is 12 + 20 plus 10 blanks, then
                    // 18 + 12 + 12 = 42 on a second line.
                    line1.append(String.format("%-12s", "DATE"));
                    line1.append(String.format("%-20s", "VchNo"));
                    if(dbUtils.isAddDiscInReceipt()){
                        line1.append(String.format("%10s", "")+ "\n");
                        line1.append(String.format("%-18s", "Amount"));
                        line1.append(String.format("%12s", "Discount"));
                        line1.append(String.format("%12s", "Col.Amount")+ "\n");
                    }
                    else
                        line1.append(String.format("%10s", "Amount")+ "\n");

                    line1.append(seperator);

                    // Uses the query's column order: 2 formatted date, 3 voucher number, 4 party,
                    // 5 amount, 7 mode, 8 discount, 9 collected amount.
                    for (int i = 0; i < userCursor.getCount(); i++) {
                        userCursor.moveToPosition(i);
                        if (xRequest == 1)
                            line1.append(String.format("%-42s", userCursor.getString(7).trim()) + "\n");
                        else {
                            line1.append(String.format("%-34s", userCursor.getString(4).trim()));
                            line1.append(String.format("%8s",userCursor.getString(7).trim())+"\n");
                        }
                        line1.append(String.format("%-12s", userCursor.getString(2).trim()));
                        // Padding widths never truncate, so a voucher number longer than 30
                        // characters runs past 42 columns.
                        line1.append(String.format("%-30s",userCursor.getString(3).trim()) + "\n");
                        if(dbUtils.isAddDiscInReceipt()) {
                            line1.append(String.format("%-18s", String.format("%." + currencyNOD + "f", userCursor.getDouble(5))));
                            line1.append(String.format("%12s", String.format("%." + currencyNOD + "f", userCursor.getDouble(8))));
                            line1.append(String.format("%12s",String.format("%." + currencyNOD + "f", userCursor.getDouble(9))) + "\n");
                        }
                        else
                            line1.append(String.format("%42s",String.format("%."+currencyNOD+"f", userCursor.getDouble(5))) + "\n");
                    }
                    line1.append(seperator);
                }
                userCursor.close();
            }
            crTotal.close();
            if (crByModeTotal != null) crByModeTotal.close();
            // The finished text is copied into forcheck before line1 is cleared.
            forcheck.append(line1);

            line1.delete(0, line1.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Activity that lays out entries as 42-column plain text; every fixed-width row below adds up to
 * 42 characters, e.g. 11+5+10+5+11 for the item header and 20+1+21 for total rows.
 */

    // Builds the printable text of a combined entry (sale, sales return and receipt) into forcheck.
    private boolean creatSRRData() {
        StringBuilder sb = new StringBuilder();
        // Cleared first so repeated calls never pile up text; if anything throws, forcheck stays
        // empty and the method returns false.
        forcheck.delete(0, forcheck.length());
        try {
            // Only the first matching row is used. With no row all three ids stay 0, so no voucher
            // section prints, but the outstanding, declaration and printed-on parts can still
            // appear, with partyId 0.
            Cursor crCombinedEntry = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            if (crCombinedEntry != null) {
                int combinedEntryid = 0, SMID = 0, RTMID = 0, RECMID = 0;
                if (crCombinedEntry.getCount() > 0) {
                    crCombinedEntry.moveToPosition(0);
                    combinedEntryid = crCombinedEntry.getInt(0);
                    SMID = crCombinedEntry.getInt(1);
                    RTMID = crCombinedEntry.getInt(2);
                    RECMID = crCombinedEntry.getInt(3);
                }
                // Each of these stays 0 when its section is absent or its master row is not found,
                // and the outstanding block prints that 0.
                double Total = 0;
                double returnTotal = 0;
                double receiptAmount = 0;
                int partyId = 0;
                String narration = "", voucherDeclaration = "";
                if (SMID > 0) {

                    Cursor cSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.getCompanyId()});

                    // The tiny addend pushes values stored just below a half-step over it before
                    // SQLite rounds, e.g. 2.675 is held as 2.67499999..., which would round to
                    // 2.67 without it and to 2.68 with it. When rates are not inclusive, IncRate
                    // adds IGST and CESS, e.g. rate 100, IGST 5, CESS 1 gives 106.00. Unit
                    // decimals fall back to 3 when the item has none.
                    Cursor cSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(SMID)});

                    // The taxSeprate permission selects which ledger table feeds the charge lines
                    // under the totals.
                    String ledgerTableAccess = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
                    // Lines with zero Amount are left out; both positive and negative amounts
                    // print.
                    Cursor cSalesLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTableAccess + " where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(SMID)});

                    Cursor cITotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(SMID)});
                    if (cSales != null) {
                        if (cSales.getCount() > 0) {
                            // crCompany must already be open with at least one row; otherwise this
                            // throws and the whole build fails through the catch.
                            crCompany.moveToPosition(0);
                            cSales.moveToPosition(0);

                            SAQRString = cSales.getString(cSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                            INDEIDetails=cSales.getString(cSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                            INDEIQREncryptedData=cSales.getString(cSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            INDEIIRNNumber=cSales.getString(cSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                            if (!crCompany.getString(4).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                            }

                            if (!crCompany.getString(5).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                            }

                            if (!crCompany.getString(6).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                            }

                            if (!crCompany.getString(7).trim().equals("")) {
                                sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                            }

                            // Joins company columns 16 and 18 with a comma and skips blank parts,
                            // e.g. "A" and "B" give "A,B" and a blank 16 gives just "B".
                            String address = "";
                            if (!crCompany.getString(16).trim().equals("")) {
                                address = crCompany.getString(16).trim();
                            }

                            if (!crCompany.getString(18).trim().equals("")) {
                                if (address.trim().length() > 0) {
                                    address = address + "," + crCompany.getString(18).trim();
                                } else {
                                    address = crCompany.getString(18).trim();
                                }
                            }

                            if (address.trim().length() > 0) {
                                sb.append(StringUtils.center(address, 42) + "\n");
                            }

                            String fullAddress = "";

                            if (!crCompany.getString(8).trim().equals("")) {

                                fullAddress = crCompany.getString(8).trim();
                            }

                            if (!crCompany.getString(9).trim().equals("")) {
                                if (fullAddress.trim().length() > 0) {
                                    fullAddress = fullAddress + "," + crCompany.getString(9).trim();
                                } else {
                                    fullAddress = crCompany.getString(9).trim();
                                }
                            }

                            if (fullAddress.trim().length() > 0) {
                                sb.append(StringUtils.center(fullAddress, 42) + "\n");
                            }

                            if (!crCompany.getString(10).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                            }

                            if (!crCompany.getString(12).trim().equals("")) {
                                sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                            }

                            if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                                sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                            }

                            sb.append("\n");

                            // A gstTax of 1000, an unregistered company or a composition company
                            // always print "INVOICE". Otherwise the title depends on hasTaxSales,
                            // which is given the sales id.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                sb.append(StringUtils.center("INVOICE", 42) + "\n");
                            } else if (dbUtils.isCompositionCompany()) {
                                sb.append(StringUtils.center("INVOICE", 42) + "\n");
                            } else {
                                if (dbUtils.hasTaxSales(SMID)) {
                                    sb.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                                } else {
                                    sb.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                                }
                            }

                            // "(Copy)" is right-aligned and appears only when limiting is on,
                            // printMaxLimit is positive and this entry has already been printed at
                            // least once.
                            if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                                if (dbUtils.getPrintCount(Type, ID) > 0) {
                                    sb.append(String.format("%42s", "(Copy)") + "\n");
                                }
                            }
                            sb.append(seperator);

                            sb.append("NO." + cSales.getString(0) + "\n");
                            sb.append(String.format("%-21s", "DATE " + cSales.getString(1)));
                            sb.append(String.format("%21s", "TIME " + cSales.getString(2)) + "\n");
                            sb.append(seperator);
                            sb.append(String.format("%-10s", "Customer : "));
                            // A sale to the party "Cash" prints the entered name instead when one
                            // was typed. Party is already MailingName unless that is blank.
                            sb.append((cSales.getString(5).trim().equals("Cash") && cSales.getString(14).trim().length() > 0 ? cSales.getString(14).trim() : cSales.getString(5)) + "\n");
                            if (cSales.getString(6).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(cSales.getString(6) + "\n");
                            }
                            if (cSales.getString(7).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(cSales.getString(7) + "\n");
                            }
                            if (cSales.getString(8).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(cSales.getString(8) + "\n");
                            }

                            if (cSales.getString(11).trim().length() > 0) {
                                sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                                sb.append(cSales.getString(11) + "\n");
                            }

                            sb.append(seperator);

                            sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cSales, SMID, 10, seperator));

                            int hasItemFree = 0;
                            sb.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                            sb.append(String.format("%11s", "Qty"));


                            // For a gstTax of 1000 or an unregistered company the unit replaces
                            // the tax column; the same test picks the rate heading and the totals
                            // label further down.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%5s", "Unit"));
                            } else {
                                sb.append(String.format("%5s", "Tax"));
                            }

                            if ((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                sb.append(String.format("%10s", "Rate"));
                            } else {
                                sb.append(String.format("%10s", (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) ? "InRate" : "Rate"));
                            }

                            sb.append(String.format("%5s", "Disc"));

                            sb.append(String.format("%11s", "Amount") + "\n");

                            // The second header row appears only together with the per-item
                            // inclusive row at the loop below; both use the same condition.
                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%11s",""));
                                sb.append(String.format("%5s",""));
                                sb.append(String.format("%10s","Inc.Rate"));
                                sb.append(String.format("%5s",""));
                                sb.append(String.format("%11s","Inc.Amount")+"\n");
                            }

                            sb.append(seperator);

                            for (int d = 0; d < cSalesDetails.getCount(); d++) {
                                cSalesDetails.moveToPosition(d);
                                // The free flag is set by any row with free quantity, including
                                // rows left out of the main list because their Qty is 0.
                                if (cSalesDetails.getDouble(4) > 0) {
                                    hasItemFree = 1;
                                }

                                // Rows with no billed Qty are skipped here, so items given only
                                // free show up only under "*Free Items".
                                if (cSalesDetails.getDouble(3) > 0) {
                                    sb.append(String.format("%-42s", cSalesDetails.getString(1) +
                                            (cSalesDetails.getString(2).length() > 0 ? "(" + cSalesDetails.getString(2) + ")" : "")
                                    ) + "\n");
                                    // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                    // line's unit is the item's second unit.
                                    int decimal1 = cSalesDetails.getInt(22);
                                    if(cSalesDetails.getString(5).trim().equals(cSalesDetails.getString(21))){
                                        decimal1 = cSalesDetails.getInt(23);
                                    }
                                    sb.append(String.format("%11s", String.format("%." + decimal1 + "f", cSalesDetails.getDouble(3))));

                                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                        sb.append(String.format("%5s", cSalesDetails.getString(5)));
                                    } else {
                                        // Column 8 is IGST, printed as the line's tax percentage.
                                        sb.append(String.format("%5s", MRApplication.decimal.format(cSalesDetails.getDouble(8)) + "%"));
                                    }

                                    double tmpRate = cSalesDetails.getDouble(6);//RATE
                                    double tmpAmt = cSalesDetails.getDouble(17);

                                    // With inclusive-rate printing on its own, the rate becomes
                                    // IncRate. The amount is InTotalAmt when a discount was
                                    // entered and Qty × IncRate otherwise, e.g. 2 × 106.00 =
                                    // 212.00.
                                    if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {

                                        tmpRate = cSalesDetails.getDouble(18);

                                        tmpAmt = cSalesDetails.getDouble(14) > 0 ? cSalesDetails.getDouble(19) : cSalesDetails.getDouble(3) * tmpRate;
                                    }


                                    sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", tmpRate)));

                                    // Column 10 is the discount percentage.
                                    sb.append(String.format("%5s", MRApplication.decimal.format(cSalesDetails.getDouble(10)) + "%"));
                                    sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", tmpAmt)) + "\n");

                                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                        // Divides the inclusive line total by the converted
                                        // quantity that matches the rate unit: ConvQty when it is
                                        // the first unit, AConvQty otherwise. For example 212.00
                                        // over 2 gives 106.00. A zero quantity prints 0 and does
                                        // not divide.
                                        double incBase= cSalesDetails.getDouble(cSalesDetails.getString(35).equals(cSalesDetails.getString(20)) ? 31 : 33);
                                        double iRate = incBase>0 ?  dbUtils.roundValue(cSalesDetails.getDouble(19)/incBase, currencyNOD) : 0 ;
                                        sb.append(String.format("%11s",""));
                                        sb.append(String.format("%5s",""));
                                        sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",iRate)));
                                        sb.append(String.format("%5s",""));
                                        sb.append(String.format("%11s", String.format("%."+currencyNOD+"f",cSalesDetails.getDouble(19)))+"\n");
                                    }
                                }

                            }
                            if (hasItemFree == 1) {
                                sb.append("*Free Items\n");
                                for (int d = 0; d < cSalesDetails.getCount(); d++) {
                                    cSalesDetails.moveToPosition(d);
                                    if (cSalesDetails.getDouble(4) > 0) {
                                        sb.append(String.format("%-42s", cSalesDetails.getString(1) + (cSalesDetails.getString(2).length() > 0 ? "(" + cSalesDetails.getString(2) + ")" : "")
                                        ) + "\n");
                                        int decimal2 = cSalesDetails.getInt(22);
                                        if(cSalesDetails.getString(5).trim().equals(cSalesDetails.getString(21))){
                                            decimal2 = cSalesDetails.getInt(23);
                                        }
                                        sb.append(String.format("%11s", String.format("%." + decimal2 + "f", cSalesDetails.getDouble(4))));
                                        sb.append(String.format("%5s", ""));
                                        sb.append(String.format("%11s", ""));
                                        sb.append(String.format("%5s", "") + "\n");
                                    }
                                }
                            }
                            sb.append(seperator);

                            cSalesDetails.close();

                            cITotal.moveToPosition(0);
                            // With inclusive rates, a first subtotal shows IncTotal, which also
                            // includes cess and excise; the taxable total from column 0 always
                            // follows.
                            if (dbUtils.isIncRateInPrint()) {

                                sb.append(String.format("%-20s", "S.Total"));
                                sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cITotal.getDouble(1))) + "\n");
                                sb.append(seperator);

                            }

                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%-20s", "Taxl.Amt"));
                            } else {
                                sb.append(String.format("%-20s", "S.Total"));
                            }
                            sb.append(String.format("%1s", ":"));
                            sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cITotal.getDouble(0))) + "\n");

                            cITotal.close();


                            for (int d = 0; d < cSalesLedger.getCount(); d++) {
                                cSalesLedger.moveToPosition(d);
                                sb.append(String.format("%-20s", cSalesLedger.getString(0).trim()));
                                sb.append(String.format("%1s", ":"));
                                sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cSalesLedger.getDouble(2))) + "\n");
                            }

                            cSalesLedger.close();

                            sb.append(String.format("%-20s", "Total"));
                            // The grand total is the stored voucher amount, not a sum of the lines
                            // above.
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cSales.getDouble(3))) + "\n");

                            Total = cSales.getDouble(3);
                            partyId = cSales.getInt(4);

                            // Column 15 is VchType; the declaration lookup is keyed by sales and
                            // that type.
                            voucherDeclaration = dbUtils.getVoucherDeclaration("SALES", cSales.getString(15));

                            if (dbUtils.isLpoDetailsInPrint() && cSales.getString(cSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                                sb.append(String.format(seperator));
                                sb.append("LPO NO :" + cSales.getString(cSales.getColumnIndexOrThrow("LPONO")).trim()+ "\n");
                                sb.append("LPO DATE :" + cSales.getString(cSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            }

                            if (dbUtils.isNarrationInPrint() && cSales.getString(16).trim().length() > 0) {
                                narration = "Narration : " + cSales.getString(16).trim();
                            }

                        }
                        cSales.close();
                    }
                }


                // The return section runs independently of the sale section; an entry may hold a
                // return alone.
                int returnMID = RTMID;
                if (returnMID > 0) {

                    // When replacements are not printed, a return flagged ReplaceOnly matches no
                    // row, so its section is skipped and returnTotal stays 0. returnMID is still
                    // positive, so the outstanding block still lists a 0 return amount.
                    String repl = ((!dbUtils.isRplInPrint()) ? "and ifnull(ReplaceOnly,'No')='No'" : " ");
                    Cursor cSalesReturn = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?"  + repl, new String[]{String.valueOf(returnMID), dbUtils.getCompanyId()});

                    // RTQty is Qty+DQty, column 3; RP.Qty is the RPQty column at index 4; column
                    // 17 is the line total.
                    Cursor cSalesReturnDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(returnMID)});
                    String ledgerTable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
                    Cursor cSalesReturnLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(returnMID)});

                    Cursor cITotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(returnMID)});
                    if (cSalesReturn != null) {
                        if (cSalesReturn.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            cSalesReturn.moveToPosition(0);


                            RTINDEIDetails=cSalesReturn.getString(cSalesReturn.getColumnIndexOrThrow("INDEIDetails")).trim();
                            RTINDEIQREncryptedData=cSalesReturn.getString(cSalesReturn.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            RTINDEIIRNNumber=cSalesReturn.getString(cSalesReturn.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            sb.append(StringUtils.center("SALES RETURN", 42) + "\n");

                            sb.append(seperator);

                            sb.append("NO." + cSalesReturn.getString(0) + "\n");
                            sb.append(seperator);

                            sb.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                            // Both branches fill two 7-character columns so that Rate and Amount
                            // stay aligned; without replacements RTQty moves to the second column.
                            if (dbUtils.isRplInPrint()) {
                                sb.append(String.format("%7s", "RTQty"));
                                sb.append(String.format("%7s", "RP.Qty"));
                            } else {
                                sb.append(String.format("%7s", ""));
                                sb.append(String.format("%7s", "RTQty"));
                            }
                            sb.append(String.format("%11s", "Rate"));

                            sb.append(String.format("%17s", "Amount") + "\n");

                            sb.append(seperator);
                            for (int d = 0; d < cSalesReturnDetails.getCount(); d++) {
                                cSalesReturnDetails.moveToPosition(d);
                                // HSN is always wrapped in parentheses here, so a blank HSN prints
                                // as "()"; the 12-character width pads but never cuts long names.
                                sb.append(String.format("%-12s", cSalesReturnDetails.getString(1) + "(" + cSalesReturnDetails.getString(2) + ")" ) + "\n");

                                if (dbUtils.isRplInPrint()) {
                                    sb.append(String.format("%7s", MRApplication.decimal.format(cSalesReturnDetails.getDouble(3))));
                                    sb.append(String.format("%7s", MRApplication.decimal.format(cSalesReturnDetails.getDouble(4))));
                                } else {
                                    sb.append(String.format("%7s",""));
                                    sb.append(String.format("%7s", MRApplication.decimal.format(cSalesReturnDetails.getDouble(3))));
                                }

                                sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", cSalesReturnDetails.getDouble(6))));

                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", cSalesReturnDetails.getDouble(17))) + "\n");
                            }

                            sb.append(seperator);

                            cSalesReturnDetails.close();

                            cITotal.moveToPosition(0);

                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%-20s", "Taxle.Amt"));
                            } else {
                                sb.append(String.format("%-20s", "S.Total"));
                            }
                            sb.append(String.format("%1s", ":"));
                            sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cITotal.getDouble(0))) + "\n");

                            cITotal.close();


                            for (int d = 0; d < cSalesReturnLedger.getCount(); d++) {
                                cSalesReturnLedger.moveToPosition(d);
                                sb.append(String.format("%-20s", cSalesReturnLedger.getString(0).trim()));
                                sb.append(String.format("%1s", ":"));
                                sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cSalesReturnLedger.getDouble(2))) + "\n");
                            }

                            cSalesReturnLedger.close();

                            sb.append(String.format("%-20s", "Total"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cSalesReturn.getDouble(3))) + "\n");

                            returnTotal = cSalesReturn.getDouble(3);

                        }
                        cSalesReturn.close();
                    }
                }


                if (RECMID > 0) {
                    // Column 13 is "Cash" when RMode is Cash and the account name otherwise;
                    // columns 15 to 18 hold the cheque date, cheque number, bank and branch.
                    Cursor cReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECMID), dbUtils.getCompanyId()});
                    if (cReceipt != null) {
                        if (cReceipt.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            cReceipt.moveToPosition(0);
                            sb.append(seperator);
                            sb.append("NO." + cReceipt.getString(0) + "\n");
                            sb.append(seperator);
                            sb.append("Received By : " + cReceipt.getString(13) + "\n");
                            // The cheque block is printed for any mode other than the literal
                            // values "Cash" and "UPI".
                            if (!cReceipt.getString(13).trim().equals("Cash") && !cReceipt.getString(13).trim().equals("UPI")) {
                                sb.append(" Cheque No     : " + cReceipt.getString(16) + "\n");
                                sb.append(" Cheque Date   : " + cReceipt.getString(15) + "\n");
                                sb.append(" Bank Name     : " + cReceipt.getString(17) + "\n");
                                sb.append(" Branch Name   : " + cReceipt.getString(18) + "\n");
                            }
                            sb.append(seperator);

                            sb.append(String.format("%-20s", "Amount"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cReceipt.getDouble(3))) + "\n");
                            receiptAmount = cReceipt.getDouble(3);

                        }
                        cReceipt.close();
                    }
                }

                if (dbUtils.isOutstandingInPrint()) {
                    sb.append(seperator);

                    sb.append(String.format("%-20s", "Prev.Balance"));
                    sb.append(String.format("%1s", ":"));

                    // The opening balance is always looked up by Type and SMID, even when the
                    // entry has no sale and SMID is 0.
                    double beforeAmount = dbUtils.getOutstandingBeforeBill(partyId, Type, SMID);
                    // Negative means credit and is printed without its sign plus the credit label;
                    // positive gets the debit label; zero prints bare.
                    if (beforeAmount < 0) {
                        sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (beforeAmount * -1))) + " " + getResources().getString(R.string.crBalance)) + "\n");
                    } else {
                        if (beforeAmount > 0) {
                            sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (beforeAmount))) + " " + getResources().getString(R.string.drBalance)) + "\n");
                        } else {
                            sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (beforeAmount))) + "") + "\n");
                        }
                    }

                    double balance = 0;
                    // Each later section replaces balance, so the closing figure comes from the
                    // return if present, else the receipt, else the sale, and is 0 when none is
                    // present.
                    if (SMID > 0) {
                        sb.append(String.format("%-20s", "Sales AMT"));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", Total) + " " + getResources().getString(R.string.crBalance)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyId, "SALES", SMID);
                    }

                    if (RECMID > 0) {
                        sb.append(String.format("%-20s", "Receipt AMT"));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", receiptAmount) + " " + getResources().getString(R.string.drBalance)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyId, "RECEIPT", RECMID);
                    }

                    if (returnMID > 0) {
                        sb.append(String.format("%-20s", "SReturn AMT"));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", returnTotal) + " " + getResources().getString(R.string.drBalance)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyId, "SALESRETURN", returnMID);
                    }

                    sb.append(String.format("%-20s", "Balance"));
                    sb.append(String.format("%1s", ":"));
                    // Same sign rule as the previous balance, but here the label comes before the
                    // amount.
                    if (balance < 0) {
                        sb.append(String.format("%21s", (getResources().getString(R.string.crBalance) + " " + String.format("%." + currencyNOD + "f", (balance * -1)))) + "\n");
                    } else {
                        if (balance > 0) {
                            sb.append(String.format("%21s", (getResources().getString(R.string.drBalance) + " " + String.format("%." + currencyNOD + "f", (balance)))) + "\n");
                        } else {
                            sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (balance))) + "") + "\n");
                        }
                    }

                    sb.append(seperator);
                }

                if (narration.trim().length() > 0) {
                    sb.append("\n" + narration + "\n");
                }

                if (voucherDeclaration.length() > 0) {
                    // The declaration is printed in pieces of 48 characters each, one per line.
                    List<String> list = Utils.splitEqually(voucherDeclaration.trim(), 48);
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i) + "\n");
                    }
                }

                if (dbUtils.isPrintDateInBtPrinter()) {
                    sb.append("\n");
                    sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }

                crCombinedEntry.close();
            }
            // The text reaches forcheck only after every section has built without throwing.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception ex) {
            // The exception text is shown in place of a printout, and false tells the caller not
            // to print.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Lays out a sales voucher as plain text for a 42-column receipt printer. Every fixed width in the
 * method adds up to 42 per line.
 */

    /**
     * Builds the receipt for voucher ID into forcheck. Returns false and shows the exception text
     * in tvMessage when any step throws.
     */
    private boolean creatSalesData() {
        StringBuilder builder = new StringBuilder();
        // Cleared first so text from an earlier call is not printed again. If the voucher row is
        // not found, forcheck stays empty and the method still returns true.
        forcheck.delete(0, forcheck.length());
        try {
            // Columns are read by position below: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4
            // PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16
            // Narration. The ifnull defaults keep those text columns non-null for the trim()
            // calls. RecId and RecAMT fall back to 0 when no receipt is linked. MailingName
            // replaces Party unless it is exactly ''.
            Cursor cr = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster " +
                            " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Columns are read by position below, so the select order is fixed: 3 Qty, 4 fQty, 5
            // Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt,
            // 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 24 LItemName, 26-28
            // XField/XQty/XCount, 31 ConvQty, 33 AConvQty, 35 RateUnit. The tiny 0.00000000000009
            // added before round() lifts values stored just under a half, so 2.675 held as
            // 2.67499... becomes 2.68 rather than 2.67. When InclusiveRate is not 'Yes',
            // enteredRate 100 with IGST+CESS 18 gives IncRate 118.00.
            Cursor cursor = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,"
                    + "sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,"
                    + "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd "
                    + " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                    + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            // A taxSeprate of 1 reads ledgers from SalesLedgerDetails2 instead.
            String TableName = (permissions.taxSeprate == 1) ? "SalesLedgerDetails2" : "SalesLedgerDetails";

            // Only non-zero amounts are listed, and the comparison also drops NULL amounts. Rate
            // is selected but not printed.
            Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TableName + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable sum printed as S.Total. Column 1 adds VAT, CESS and excise,
            // and is printed as Sub Total.
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already be open with at least one row. Its columns are read
                    // by fixed index: 3 is always the first header line, and 7 gets a "PIN "
                    // prefix.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    String mode = "";
                    // An empty SalesMode is treated as Credit everywhere below.
                    if (cr.getString(cr.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        mode = cr.getString(cr.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        mode = "Credit";
                    }

                    int recID=cr.getInt(cr.getColumnIndexOrThrow("RecId"));
                    double recAmt=cr.getDouble(cr.getColumnIndexOrThrow("RecAMT"));

                    // Kept in fields rather than printed here.
                    SAQRString = cr.getString(cr.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // Format Company Address For Header
                    builder.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        builder.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }
                    String Address = "";
                    // Columns 16 and 18 join into one centred line, so "A" and "B" give "A,B". The
                    // comma appears only when both are non-empty, and columns 8 and 9 below follow
                    // the same rule.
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
                        builder.append(StringUtils.center(Address, 42) + "\n");
                    }

                    String Address1 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address1 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address1.trim().length() > 0) {
                            Address1 = Address1 + "," + crCompany.getString(9).trim();
                        } else {
                            Address1 = crCompany.getString(9).trim();
                        }
                    }
                    if (Address1.trim().length() > 0) {
                        builder.append(StringUtils.center(Address1, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // A gstTax of 1 labels the tax number GSTIN; any other value labels it
                        // TRN. The customer block uses the same rule.
                        builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if(permissions.EXCS==1){
                        if (crCompany.getString(39).trim().length() > 0) {
                            builder.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32) + "\n");
                        }
                    }
                    builder.append("\n");

                    // gstTax 1000 or isUnregisteredCompany always gives plain INVOICE. Otherwise, unless isCompositionCompany holds,
                    // hasTaxSales(ID) chooses between TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        builder.append(StringUtils.center("INVOICE", 42) + "\n");
                    }else if(!dbUtils.isCompositionCompany()){
                        if(dbUtils.hasTaxSales(ID)){
                            builder.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                        }else{
                            builder.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                        }
                    }else {
                        builder.append(StringUtils.center("INVOICE", 42) + "\n");
                    }

                    if(dbUtils.isSalesLblPrint()){
                        if(mode.equals("Credit")){
                            // A credit sale prints as "(cash sale)" only when a linked receipt
                            // covers the whole voucher. For a voucher of 500, a receipt of 500
                            // gives cash sale and a receipt of 300 gives credit sale.
                            if(recID>0 && cr.getDouble(3)<=recAmt){
                                builder.append(StringUtils.center("(cash sale)", 42) + "\n");
                            }else{
                                builder.append(StringUtils.center("(credit sale)", 42) + "\n");
                            }
                        }
                    }

                    // "(Copy)" is right-aligned to column 42. It needs isLimitPrintCount, a positive
                    // printMaxLimit and getPrintCount above 0.
                    if(dbUtils.isLimitPrintCount()){
                        if(printMaxLimit>0){
                            if(dbUtils.getPrintCount(Type,ID)>0) {
                                builder.append(String.format("%42s", "(Copy)") + "\n");
                            }
                        }
                    }
                    builder.append(seperator);
                    builder.append("NO." + cr.getString(0) + "\n");
                    // The date left-aligned and the time right-aligned in 21 columns each fill one
                    // 42-column line.
                    builder.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    builder.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    builder.append(seperator);

                    // "Customer : " is 11 characters, so the width of 10 pads nothing. The
                    // continuation lines below are indented 10.
                    builder.append(String.format("%-10s", "Customer : "));
                    // A party named "Cash" is replaced by EnteredName when that is non-empty.
                    builder.append((!cr.getString(5).trim().equals("Cash") ? cr.getString(5) : (cr.getString(14).trim().length() > 0 ? cr.getString(14).trim() : cr.getString(5))) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        builder.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        builder.append(cr.getString(11) + "\n");
                    }

                    builder.append(seperator);
                    builder.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));

                    builder.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                    if(dbUtils.isXFieldInPrint()){
                        builder.append(String.format("%7s", dbUtils.getXField1Label()));
                        builder.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    // Item columns are 11 + 5 + 10 + 5 + 11 = 42. Each item line uses the same
                    // widths, so they must change together.
                    builder.append(String.format("%11s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        builder.append(String.format("%5s", "Unit"));
                    } else {
                        builder.append(String.format("%5s", "Tax"));
                    }
                    if ((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                        builder.append(String.format("%10s", "Rate"));
                    } else {
                        // With isPrintBothRate the inclusive figures get their own second line instead of
                        // replacing Rate.
                        builder.append(String.format("%10s", ((dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) ? "Inc.Rate" : "Rate")));
                    }

                    builder.append(String.format("%5s", "Disc"));
                    builder.append(String.format("%11s", "Amount") + "\n");
                    if ((dbUtils.isPrintBothRate()) && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                        builder.append(String.format("%11s", ""));
                        builder.append(String.format("%5s", ""));
                        builder.append(String.format("%10s", "Inc.Rate"));
                        builder.append(String.format("%5s", ""));
                        builder.append(String.format("%11s", "Inc.Amount") + "\n");
                    }
                    builder.append(seperator);
                    boolean isFree = false;
                    double rate = 0, total = 0;
                    // Only lines with paid quantity are listed here. Any line with free quantity
                    // also sets isFree and is listed again under "*Free Items", so a line with
                    // both appears twice.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        if (cursor.getDouble(4) > 0) {
                            isFree = true;
                        }
                        if (cursor.getDouble(3) > 0) {
                            builder.append(String.format("%-42s", cursor.getString(1) + ((cursor.getString(2).length() > 0) ? "(" + cursor.getString(2) + ")" : "")) + "\n");
                            if(dbUtils.isLocNameInBtPrint()){
                                if(cursor.getString(24).trim().length()>0){
                                    builder.append(String.format("%-42s", cursor.getString(24).trim()) + "\n");
                                }
                            }

                            if(dbUtils.isXFieldInPrint()){
                                if(cursor.getString(26).trim().length()>0){
                                    builder.append(String.format("%7s", cursor.getDouble(27)));
                                    builder.append(String.format("%7s", cursor.getDouble(28)) + "\n");
                                }
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit is the item's second unit. Both default to 3, so a quantity of
                            // 2.5 prints as "2.500".
                            int NOD;
                            NOD = cursor.getInt(22);
                            if (cursor.getString(5).trim().equals(cursor.getString(21))) {
                                NOD = cursor.getInt(23);
                            }
                            builder.append(String.format("%11s", String.format("%." + NOD + "f", cursor.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                builder.append(String.format("%5s", cursor.getString(5)));
                            } else {
                                // The tax column shows the IGST percentage.
                                builder.append(String.format("%5s", MRApplication.decimal.format(cursor.getDouble(8)) + "%"));
                            }
                            rate = cursor.getDouble(6);
                            total = cursor.getDouble(17);
                            // In inclusive-rate mode a line with an entered discount uses the
                            // stored inclusive total, since Qty × IncRate ignores the discount.
                            // Without a discount, 2 × 118.00 prints 236.00. This condition must
                            // match the one that picks the "Inc.Rate" header.
                            if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                rate = cursor.getDouble(18);
                                if (cursor.getDouble(14) > 0) {
                                    total = cursor.getDouble(19);
                                } else {
                                    total = cursor.getDouble(3) * rate;
                                }
                            }
                            builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", rate)));
                            // Disc is the discount percentage, not the amount.
                            builder.append(String.format("%5s", MRApplication.decimal.format(cursor.getDouble(10)) + "%"));
                            builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", total)) + "\n");
                            if ((dbUtils.isPrintBothRate()) && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                double MRate=0,Rqty=0;
                                // The inclusive rate is taken per rate unit: ConvQty when the rate
                                // unit is the item's first unit, else AConvQty. InTotalAmt 236
                                // over Rqty 2 gives 118 before roundValue. A zero quantity leaves MRate at
                                // 0 instead of dividing by zero.
                                if(cursor.getString(35).equals(cursor.getString(20))){
                                    Rqty=cursor.getDouble(31);
                                }else{
                                    Rqty=cursor.getDouble(33);
                                }
                                if(Rqty>0){
                                    MRate=dbUtils.roundValue((cursor.getDouble(19) / Rqty),currencyNOD);
                                }
                                builder.append(String.format("%11s", ""));
                                builder.append(String.format("%5s", ""));
                                builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", MRate)));
                                builder.append(String.format("%5s", ""));
                                builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", cursor.getDouble(19))) + "\n");
                            }
                        }
                    }
                    if (isFree) {
                        builder.append("*Free Items\n");
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            if (cursor.getDouble(4) > 0) {
                                builder.append(String.format("%-42s", cursor.getString(1) + ((cursor.getString(2).length() > 0) ? "(" + cursor.getString(2) + ")" : "")) + "\n");
                                if(dbUtils.isLocNameInBtPrint()){
                                    if(cursor.getString(24).trim().length()>0){
                                        builder.append(String.format("%-42s", cursor.getString(24).trim()) + "\n");
                                    }
                                }
                                int NOD;
                                NOD = cursor.getInt(22);
                                if (cursor.getString(5).trim().equals(cursor.getString(21))) {
                                    NOD = cursor.getInt(23);
                                }
                                // Free lines show only the quantity.
                                builder.append(String.format("%11s", String.format("%." + NOD + "f", cursor.getDouble(4))));
                                builder.append(String.format("%5s", ""));
                                builder.append(String.format("%11s", ""));
                                builder.append(String.format("%5s", "") + "\n");
                            }
                        }
                    }
                    builder.append(seperator);
                    // Closed only after the free-item pass, which re-reads the same rows.
                    cursor.close();
                    crTotals.moveToPosition(0);

                    // With isIncRateInPrint, Sub Total shows the tax-inclusive sum ahead of the taxable S.Total.
                    if (dbUtils.isIncRateInPrint()) {
                        builder.append(String.format("%-20s", "Sub Total"));
                        builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotals.getDouble(1))) + "\n");
                        builder.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        builder.append(String.format("%-20s", "S.Total"));
                    } else {
                        builder.append(String.format("%-20s", "S.Total"));
                    }
                    // 20 + 1 + 21 keeps each total line at 42 columns.
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");
                    crTotals.close();

                    for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                        crLedgerDetails.moveToPosition(i);
                        builder.append(String.format("%-20s", crLedgerDetails.getString(0).trim()));
                        builder.append(String.format("%1s", ":"));
                        builder.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
                    }
                    crLedgerDetails.close();

                    builder.append(String.format("%-20s", "Total"));
                    // Total is the stored voucher amount, not a sum of the printed lines.
                    builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.isAmtInWordsPrint()) {
                        builder.append(seperator);
                        builder.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(cr.getDouble(3)) + "\n");
                    }

                    if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // Columns used below: 0 taxable total, 1 CGST, 2 SGST, 3 CGST amount,
                            // 4 SGST amount, 5 IGST amount, 6 IGST rate. Lines with IGST 0 are
                            // left out. Tax is rounded per line before summing, so three lines of
                            // 0.10 at 5% each round 0.005 up to 0.01, giving 0.03 where the
                            // combined 0.015 would give 0.02.
                            Cursor tax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (tax != null) {
                                if (tax.getCount() > 0) {
                                    builder.append(String.format(seperator));
                                    builder.append(String.format("%-12s", "TAX SUMMARY") + "\n");
                                    builder.append(String.format("%-12s", "Tax.Par"));
                                    builder.append(String.format("%15s", "Value"));
                                    builder.append(String.format("%15s", "Amount") + "\n");
                                    for (int i = 0; i < tax.getCount(); i++) {
                                        tax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When isPartyStateValid returns true the group prints as separate
                                            // CGST and SGST lines; otherwise it prints as one IGST
                                            // line.
                                            if (dbUtils.isPartyStateValid(cr.getInt(4), cr.getString(5), mode)) {
                                                builder.append(String.format("%-12s", "CGST@" + tax.getDouble(1) + "%"));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(3))) + "\n");
                                                builder.append(String.format("%-12s", "SGST@" + tax.getDouble(2) + "%"));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(4))) + "\n");
                                            } else {
                                                builder.append(String.format("%-12s", "IGST@" + tax.getDouble(6) + "%"));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            // Outside GST the IGST rate and amount columns are
                                            // labelled VAT.
                                            builder.append(String.format("%-12s", "VAT@" + tax.getDouble(6) + "%"));
                                            builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                            builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                tax.close();
                            }
                        }
                    }

                    // Payment mode is printed only for non-credit sales, and "Account" is printed
                    // as "Card".
                    if (!mode.equals("Credit")) {
                        String payMode = cr.getString(cr.getColumnIndexOrThrow("RMode"));
                        if (payMode.length() > 0) {
                            builder.append(String.format(seperator));
                            builder.append(String.format("%-20s", "Pay. Mode"));
                            builder.append(String.format("%-22s", (payMode.equals("Account") ? "Card" : payMode)) + "\n");
                        }
                    }
                    if(dbUtils.isLpoDetailsInPrint()){
                        if(cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            builder.append(String.format(seperator));
                            builder.append("LPO NO :"+cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            // The LPO date is printed whenever an LPO number exists, even if the
                            // date is empty.
                            builder.append("LPO DATE :"+cr.getString(cr.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }
                    if (dbUtils.isOutstandingInPrint()) {
                        builder.append("\n");
                        // 15 + 1 + 26 keeps each balance line at 42 columns.
                        builder.append(String.format("%-15s", "Prev.Balance"));
                        builder.append(String.format("%1s", ":"));
                        double prevBalance=dbUtils.getOutstandingBeforeBill(cr.getInt(4),Type,ID);
                        double balance =dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);

                        // Negative values print as their absolute value with R.string.cr, and
                        // positive ones with R.string.dr, so -300 prints "300.00" plus the cr
                        // text. Zero has no suffix.
                        if (prevBalance < 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBalance * -1)) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (prevBalance > 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBalance)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            builder.append(String.format("%26s",  String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                        }

                        if(mode.equals("Credit")){
                            builder.append(String.format("%-15s","Sales AMT"));
                            builder.append(String.format("%1s", ":"));
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", cr.getDouble(3)) + " " + getResources().getString(R.string.cr)) + "\n");
                            if(recID>0){
                                builder.append(String.format("%-15s", "Rec.AMT"));
                                builder.append(String.format("%1s", ":"));
                                builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                                // Added only after Rec.AMT is printed, so a balance of -500 with a
                                // receipt of 300 prints as 200.00 cr.
                                balance=balance+recAmt;
                            }
                        }

                        builder.append(String.format("%-15s", "Balance"));
                        builder.append(String.format("%1s", ":"));
                        if (balance < 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance * -1)) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (balance > 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            builder.append(String.format("%26s",  String.format("%." + currencyNOD + "f", balance)) + "\n");
                        }

                    }

                    if(dbUtils.isNarrationInPrint()) {
                        if (cr.getString(16).trim().length() > 0) {
                            builder.append("\n");
                            // No newline follows the narration; each later block starts with its
                            // own.
                            builder.append("Narration : " + cr.getString(16).trim());
                        }
                    }

                    String desc=dbUtils.getVoucherDeclaration("SALES",cr.getString(15));
                    if(desc.length()>0){
                        builder.append("\n");
                        builder.append(desc);
                    }
                    if(dbUtils.isSalesmanNamePrint()){
                        builder.append("\n");
                        // Two 21-column signature columns: the left one is filled and the right
                        // one is left blank.
                        builder.append(String.format("%-21s", "S.MAN :"+dbUtils.getSalesman()));
                        builder.append(String.format("%-21s", "R.NAME:")+ "\n");
                        builder.append(String.format("%-21s", "Mob:"+dbUtils.getSalesmanMobile()));
                        builder.append(String.format("%-21s", "Mob:")+ "\n");
                        builder.append(String.format("%-21s", "SIGN:"));
                        builder.append(String.format("%-21s", "SIGN:")+ "\n");
                    }

                    if(dbUtils.isPrintDateInBtPrinter()){
                        builder.append("\n");
                        builder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            forcheck.append(builder);
            builder.delete(0, builder.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds the whole 42-column receipt text for sale ID into forcheck and returns true. On any
     * exception it shows the message in tvMessage and returns false. If no sale row matches, it
     * still returns true, but forcheck stays empty.
     */
    private boolean creatSalesDataUAEFormat() {
        final StringBuilder data = new StringBuilder();
        // Cleared first so text from an earlier call never survives into this one, even when this
        // call fails.
        forcheck.delete(0, forcheck.length());
        try {
            // Positions read later: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4 PartyID, 5
            // Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration. The
            // ifnull defaults keep trim() on those columns off null. The LEFT JOIN keeps sales
            // with no receipt, giving RecId 0 and RecAMT 0.
            Cursor crSales = db.rawQuery(
                    "Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode," +
                            "EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData" +
                            ",ifnull(LPONO,'') as LPONO," +
                            "ifnull(LPODATE,'') as LPODATE,"+
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                            " from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Later reads are by position (1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11
            // VatAmt, 17 total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26 to 28
            // XField/XQty/XCount), so the select list order must not change. The 0.00000000000009
            // nudge makes halves stored just below in binary round up, so 2.675 gives 2.68 rather
            // than 2.67. currencyNOD is concatenated into the SQL, so it must stay an int.
            Cursor crSalesItems = db.rawQuery(
                    "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
                            "sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                            "round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE " +
                            "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                            "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                            "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode" +
                            ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                            "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty," +
                            "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty" +
                            ",ifnull(RateUnit,sd.Unit) as RateUnit" +
                            " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});
            Cursor crLedgerDetails;
            // taxSeprate == 1 reads SalesLedgerDetails2 instead. "Amount>0 OR Amount<0" leaves out
            // zero and null amounts, so empty ledgers never print.
            if (permissions.taxSeprate == 1)
                crLedgerDetails = db.rawQuery(
                        "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails2 where MID=? and (Amount>0 OR Amount<0)",
                        new String[]{String.valueOf(ID)});
            else
                crLedgerDetails = db.rawQuery(
                        "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails where MID=? and (Amount>0 OR Amount<0)",
                        new String[]{String.valueOf(ID)});
            Cursor crTotal = db.rawQuery(
                    "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    data.delete(0, data.length());
                    // crCompany must already be loaded with at least one row before this runs. Its
                    // columns are read by index (3 to 10, 12, 16, 18, 39).
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit", which drives the cash/credit
                    // label, the payment mode and the balance block.
                    String salesMode = "Credit";
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        salesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    int recId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double recAmt = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                    // These four values are kept in fields and are not printed by this method.
                    SAQRString=crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    data.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(4),42) + "\n");
                    if (crCompany.getString(5).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length()>0)
                        data.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    // Joins columns 16 and 18 with a comma, skipping blanks: "A" and "B" give
                    // "A,B", "A" and "" give "A", and two blanks print no line.
                    String addrs="";
                    if (crCompany.getString(16).trim().length()>0)
                        addrs=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0) {
                        if (addrs.trim().length()>0)
                            addrs=addrs+","+crCompany.getString(18).trim();
                        else
                            addrs=crCompany.getString(18).trim();
                    }
                    if (addrs.trim().length()>0)
                        data.append(StringUtils.center(addrs, 42) + "\n");
                    addrs="";
                    if (crCompany.getString(8).trim().length()>0)
                        addrs=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0) {
                        if (addrs.trim().length()>0)
                            addrs=addrs+","+crCompany.getString(9).trim();
                        else
                            addrs=crCompany.getString(9).trim();
                    }
                    if (addrs.trim().length()>0)
                        data.append(StringUtils.center(addrs, 42) + "\n");
                    if (crCompany.getString(10).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        data.append(StringUtils.center(
                                ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()
                                , 42) + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            data.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    data.append("\n");
                    // INVOICE when gstTax is 1000, isUnregisteredCompany() or isCompositionCompany(). Otherwise hasTaxSales(ID) chooses between
                    // TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        data.append(StringUtils.center("INVOICE", 42) + "\n");
                    else if (dbUtils.isCompositionCompany())
                        data.append(StringUtils.center("INVOICE", 42) + "\n");
                    else {
                        if (dbUtils.hasTaxSales(ID))
                            data.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                        else
                            data.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                    }
                    // A credit-mode sale prints as a cash sale when its linked receipt covers the
                    // voucher amount. Amount 500 with receipt 500 gives "(cash sale)", and receipt
                    // 300 gives "(credit sale)".
                    if (dbUtils.isSalesLblPrint() && salesMode.equals("Credit")) {
                        if (recId > 0 && crSales.getDouble(3) <= recAmt)
                            data.append(StringUtils.center("(cash sale)", 42) + "\n");
                        else
                            data.append(StringUtils.center("(credit sale)", 42) + "\n");
                    }
                    // "(Copy)" is right-aligned and added only when printMaxLimit > 0 and getPrintCount
                    // returns more than zero.
                    if (dbUtils.isLimitPrintCount()) {
                        if (printMaxLimit > 0) {
                            if (dbUtils.getPrintCount(Type, ID) > 0)
                                data.append(String.format("%42s", "(Copy)") + "\n");
                        }
                    }
                    data.append(seperator);
                    data.append("NO." + crSales.getString(0) + "\n");
                    // Date left-aligned in 21 columns and time right-aligned in 21 together fill
                    // the 42-column line.
                    data.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                    data.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    // A sale to the party "Cash" prints the entered name instead when one was
                    // typed.
                    data.append(((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        data.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        data.append(crSales.getString(11) + "\n");
                    }
                    data.append(seperator);
                    data.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,crSales,ID,10,seperator));
                    // The header widths match the item rows: 12+12+18 and 6+13+23, each 42.
                    data.append(String.format("%-42s", "ItemName-Barcode") + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        data.append(String.format("%7s",dbUtils.getXField1Label()));
                        data.append(String.format("%7s","Count") + "\n");
                    }
                    data.append(String.format("%12s", "Qty"));
                    data.append(String.format("%12s", "Rate"));
                    data.append(String.format("%18s", "Gross AMT") + "\n");
                    data.append(String.format("%6s", "Tax%"));
                    data.append(String.format("%13s", "TaxAMT"));
                    data.append(String.format("%23s", "Total") + "\n");
                    data.append(seperator);
                    boolean freeItemFound=false;
                    // The first pass prints only rows with Qty > 0 and only flags rows with free
                    // quantity. A row with both appears in both sections, and a row with both
                    // quantities at zero is never printed.
                    for (int i = 0; i < crSalesItems.getCount(); i++) {
                        crSalesItems.moveToPosition(i);
                        if (crSalesItems.getDouble(4)>0)
                            freeItemFound=true;
                        if (crSalesItems.getDouble(3)>0) {
                            data.append(String.format("%-42s", (crSalesItems.getString(1) + "-" + crSalesItems.getString(25))) + "\n");
                            if (dbUtils.isLocNameInBtPrint() && crSalesItems.getString(24).trim().length() > 0)
                                data.append(String.format("%-42s", crSalesItems.getString(24).trim()) + "\n");
                            if (dbUtils.isXFieldInPrint() && crSalesItems.getString(26).trim().length()>0){
                                // Doubles go through %s unformatted, so 2 prints as "2.0".
                                data.append(String.format("%7s", crSalesItems.getDouble(27)));
                                data.append(String.format("%7s", crSalesItems.getDouble(28)) + "\n");
                            }
                            data.append(String.format("%12s", (MRApplication.decimal.format(crSalesItems.getDouble(3)) + " " + crSalesItems.getString(5))));
                            double rate=crSalesItems.getDouble(6);
                            double total=crSalesItems.getDouble(17);
                            // The format string is built from currencyNOD. With 2, a rate of 12.5
                            // prints as "12.50".
                            data.append(String.format("%12s", (String.format("%." + currencyNOD + "f",rate))));
                            data.append(String.format("%18s", (String.format("%." + currencyNOD + "f", total))) + "\n");
                            data.append(String.format("%6s", ( MRApplication.decimal.format(crSalesItems.getDouble(7)))));
                            data.append(String.format("%13s", (String.format("%." + currencyNOD + "f", crSalesItems.getDouble(11)))));
                            data.append(String.format("%23s", (String.format("%." + currencyNOD + "f", crSalesItems.getDouble(19)))) + "\n");
                        }
                    }
                    // Free rows print quantity and unit only, with the rate and gross columns left
                    // blank.
                    if (freeItemFound == true){
                        data.append("*Free Items\n");
                        for (int i = 0; i < crSalesItems.getCount(); i++) {
                            crSalesItems.moveToPosition(i);
                            if (crSalesItems.getDouble(4)>0){
                                data.append(String.format("%-42s", (crSalesItems.getString(1))) + "\n");
                                if (dbUtils.isLocNameInBtPrint() && crSalesItems.getString(24).trim().length() > 0)
                                    data.append(String.format("%-42s", crSalesItems.getString(24).trim()) + "\n");
                                data.append(String.format("%12s", (MRApplication.decimal.format(crSalesItems.getDouble(4)) + " " + crSalesItems.getString(5))));
                                data.append(String.format("%12s", ""));
                                data.append(String.format("%18s", "") + "\n");
                            }
                        }
                    }
                    data.append(seperator);
                    // Closed only after the free-items pass, because that pass walks the same
                    // cursor again.
                    crSalesItems.close();
                    crTotal.moveToPosition(0);
                    // Sub Total uses crTotal column 1, which includes VatAmt, CESSAmt and
                    // ExciseAmt. S.Total below uses column 0, the sum of total alone.
                    if (dbUtils.isIncRateInPrint()) {
                        data.append(String.format("%-20s", "Sub Total"));
                        data.append(String.format("%22s", (String.format("%." + currencyNOD + "f",crTotal.getDouble(1)))) + "\n");
                        data.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        data.append(String.format("%-20s", "S.Total"));
                    else
                        data.append(String.format("%-20s", "S.Total"));
                    // 20 label + 1 colon + 21 value = 42. Sub Total and Total use 20+22 without
                    // the colon.
                    data.append(String.format("%1s", ":"));
                    data.append(String.format("%21s", (String.format("%." + currencyNOD + "f",crTotal.getDouble(0)))) + "\n");
                    crTotal.close();
                    for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                        crLedgerDetails.moveToPosition(i);
                        data.append(String.format("%-20s", (crLedgerDetails.getString(0).trim())));
                        data.append(String.format("%1s", ":"));
                        data.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (crLedgerDetails.getDouble(2))))) + "\n");
                    }
                    crLedgerDetails.close();
                    data.append(String.format("%-20s", "Total"));
                    // The grand total is VoucherAmount as stored on the sale, not a sum of the
                    // lines above.
                    data.append(String.format("%22s", (String.format("%." + currencyNOD + "f", crSales.getDouble(3)))) + "\n");
                    if (dbUtils.isAmtInWordsPrint()) {
                        data.append(seperator);
                        data.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                    }
                    // Same condition as the INVOICE title, so those invoices never get a tax
                    // summary.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // Each row's tax is rounded before summing, so a group can differ from
                            // rounding its total once. For example, two 10.05 rows at 5% give 0.50
                            // + 0.50 = 1.00, while 20.10 at 5% gives 1.01. Columns: 0 tot, 1 CGST,
                            // 2 SGST, 3 cgstTot, 4 sgstTot, 5 igstTot, 6 IGST.
                            Cursor crTaxDetSales = db
                                    .rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+"
                                                    + "0.00000000000009," + currencyNOD + ")) cgstTot,"
                                                    + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,"
                                                    + "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails "
                                                    + "where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
                                            new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (crTaxDetSales != null) {
                                if (crTaxDetSales.getCount() > 0) {
                                    // seperator is passed to String.format as the format string,
                                    // so it must not contain a % sign.
                                    data.append(String.format(seperator));
                                    data.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    data.append(String.format("%-12s", "Tax.Par"));
                                    data.append(String.format("%15s", "Value"));
                                    data.append(String.format("%15s", "Amount") + "\n");
                                    for (int i = 0; i < crTaxDetSales.getCount(); i++) {
                                        crTaxDetSales.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When isPartyStateValid is true each rate group prints as a CGST and
                                            // an SGST line, both showing the same taxable value.
                                            // Otherwise it prints as one IGST line.
                                            if (dbUtils.isPartyStateValid(crSales.getInt(4), crSales.getString(5),salesMode)) {
                                                data.append(String.format("%-12s", ("CGST@" + crTaxDetSales.getDouble(1)) + "%"));
                                                data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                                data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(3))))) + "\n"));
                                                data.append(String.format("%-12s", ("SGST@" + crTaxDetSales.getDouble(2)) + "%"));
                                                data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                                data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(4))))) + "\n"));
                                            } else {
                                                data.append(String.format("%-12s", ("IGST@" + crTaxDetSales.getDouble(6)) + "%"));
                                                data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                                data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(5))))) + "\n"));
                                            }
                                        } else {
                                            // Without GST the IGST rate and amount are labelled
                                            // VAT.
                                            data.append(String.format("%-12s", ("VAT@" + crTaxDetSales.getDouble(6)) + "%"));
                                            data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                            data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(5))))) + "\n"));
                                        }
                                    }
                                }
                                crTaxDetSales.close();
                            }
                        }
                    }
                    // Payment mode is printed only for non-credit sales, and "Account" is shown as
                    // "Card".
                    if (!salesMode.equals("Credit")) {
                        String rMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (rMode.length() > 0) {
                            data.append(String.format(seperator));
                            data.append(String.format("%-20s", "Pay. Mode"));
                            data.append(String.format("%-22s", ((rMode.equals("Account")) ? "Card" : rMode)) + "\n");
                        }
                    }
                    if (dbUtils.isLpoDetailsInPrint()){
                        // The LPO date is printed only when an LPO number is present.
                        if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            data.append(String.format(seperator));
                            data.append("LPO NO :"+crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim()+"\n");
                            data.append("LPO DATE :"+crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim()+"\n");
                        }
                    }
                    if (dbUtils.isOutstandingInPrint()) {
                        data.append("\n");
                        data.append(String.format("%-15s", "Prev.Balance"));
                        data.append(String.format("%1s", ":"));
                        double prevAmt = dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
                        double balAmt=dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
                        // Negative amounts print as their absolute value with balanceTXTType2,
                        // positive ones with balanceTXTType1, and zero with no suffix. Widths are
                        // 15+1+26 = 42.
                        if (prevAmt < 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (prevAmt * -1)) + " " + getResources().getString(R.string.balanceTXTType2))) + "\n");
                        } else if (prevAmt > 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (prevAmt)) + " " + getResources().getString(R.string.balanceTXTType1))) + "\n");
                        } else {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (prevAmt)))) + "\n");
                        }

                        if (salesMode.equals("Credit")) {
                            data.append(String.format("%-15s", "Sales AMT"));
                            data.append(String.format("%1s", ":"));
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.balanceTXTType2))) + "\n");
                            if (recId>0){
                                data.append(String.format("%-15s", "Rec.AMT"));
                                data.append(String.format("%1s", ":"));
                                data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.balanceTXTType1))) + "\n");
                                // A receipt on a credit sale is added back into the closing
                                // balance. For example, getOutstandingThroughBill() returning -800 with a 300 receipt
                                // prints 500.00 followed by balanceTXTType2.
                                balAmt = balAmt + recAmt;
                            }
                        }

                        data.append(String.format("%-15s", "Balance"));
                        data.append(String.format("%1s", ":"));
                        if (balAmt < 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (balAmt * -1)) + " " + getResources().getString(R.string.balanceTXTType2))) + "\n");
                        } else if (balAmt > 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (balAmt)) + " " + getResources().getString(R.string.balanceTXTType1))) + "\n");
                        } else {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (balAmt)))) + "\n");
                        }

                    }
                    if (dbUtils.isNarrationInPrint()) {
                        if (crSales.getString(16).trim().length() > 0) {
                            data.append("\n");
                            data.append("Narration : " + crSales.getString(16).trim());
                        }
                    }
                    // Looked up with the voucher type (column 15) and appended only when
                    // non-empty.
                    String qReceiptInfo=dbUtils.getVoucherDeclaration("SALES",crSales.getString(15));
                    if (qReceiptInfo.length()>0){
                        data.append("\n");
                        data.append(qReceiptInfo);
                    }
                    // Two 21-column signature columns side by side.
                    if (dbUtils.isSalesmanNamePrint()){
                        data.append("\n");
                        data.append(String.format("%-21s", "S.MAN :"+dbUtils.getSalesman()));
                        data.append(String.format("%-21s", "R.NAME:")+"\n");
                        data.append(String.format("%-21s", "Mob:"+dbUtils.getSalesmanMobile()));
                        data.append(String.format("%-21s", "Mob:")+"\n");
                        data.append(String.format("%-21s", "SIGN:"));
                        data.append(String.format("%-21s", "SIGN:")+"\n");
                    }
                    // Uses the device's current time, not the voucher date.
                    if (dbUtils.isPrintDateInBtPrinter())
                        data.append("\n" + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                crSales.close();
            }
            // forcheck is filled only here, after every section has been built, so a failure part
            // way through leaves forcheck empty rather than half-filled.
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
        return false;
    }

    /**
     * Builds the sales-order receipt as plain text, 42 columns wide, into forcheck. It returns
     * false and shows the exception text in tvMessage if anything throws. It returns true
     * otherwise, even when no order matches and forcheck stays empty. crCompany must already be
     * open with at least one row.
     */
    private boolean creatSalesOrderData() {
        StringBuilder allstring = new StringBuilder();
        // Cleared first so a second call does not append a second receipt to the first.
        forcheck.delete(0, forcheck.length());
        try {
            // Address columns are wrapped in ifnull so the trim() calls below get a string. Party
            // falls back to the party name when MailingName is an empty string.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // The tiny 0.00000000000009 is added before round() so a value stored just below a
            // half, such as 2.67499999, still rounds to 2.68. For a non-inclusive rate of 100 with
            // IGST 18 and CESS 1, IncRate is 119.00.
            Cursor crDetail = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?", new String[]{String.valueOf(ID)});
            String ledgerTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            // The test on Amount drops zero-amount rows (and NULL amounts), so only ledgers that
            // change the total are printed. taxSeprate picks which ledger table is read.
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // An aggregate with no GROUP BY always returns one row, so moveToPosition(0) below
            // works even when the order has no detail rows.
            Cursor crSUMInc = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

            // When no order matches, nothing is appended and the method still returns true.
            if (cr != null) {
                if (cr.getCount() > 0) {
                    int detailCount = 0;
                    int ledgerCount = 0;
                    allstring.delete(0, allstring.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    allstring.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        allstring.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }
                    String headingAddress = "";
                    // Company columns 16 and 18 share one centred line, joined by a comma and
                    // skipping any blank part. For example, "A" and "B" print as "A,B".
                    if (crCompany.getString(16).trim().length() > 0) {
                        headingAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (headingAddress.trim().length() > 0) {
                            headingAddress += "," + crCompany.getString(18).trim();
                        } else {
                            headingAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (headingAddress.trim().length() > 0) {
                        allstring.append(StringUtils.center(headingAddress, 42) + "\n");
                    }
                    headingAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        headingAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (headingAddress.trim().length() > 0) {
                            headingAddress += "," + crCompany.getString(9).trim();
                        } else {
                            headingAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (headingAddress.trim().length() > 0) {
                        allstring.append(StringUtils.center(headingAddress, 42) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        allstring.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        allstring.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            allstring.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }
                    }

                    allstring.append("\n");
                    allstring.append((StringUtils.center("SALES ORDER", 42)) + "\n");
                    allstring.append(seperator);
                    allstring.append("NO." + cr.getString(0) + "\n");
                    // Date is left-aligned in 21 columns and time right-aligned in 21, filling the
                    // 42-column width.
                    allstring.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    allstring.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    allstring.append(seperator);
                    String Party = "";
                    Party = cr.getString(5);
                    allstring.append(String.format("%-" + 10 + "s", "Customer : "));
                    allstring.append(Party + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", ""));
                        allstring.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", ""));
                        allstring.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", ""));
                        allstring.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        allstring.append(String.format("%-" + 10 + "s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        allstring.append(cr.getString(11) + "\n");
                    }
                    allstring.append(seperator);
                    //consignee details
                    allstring.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));
                    allstring.append(String.format("%-42s", "ItemName") + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        allstring.append(String.format("%7s", dbUtils.getXField1Label()));
                        allstring.append(String.format("%7s", "Count") + "\n");
                    }
                    // Column widths 11+5+10+5+11 add up to 42. The item rows and the
                    // inclusive-rate line must keep the same widths to stay under these headings.
                    allstring.append(String.format("%11s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        allstring.append(String.format("%5s", "Unit"));
                    } else {
                        allstring.append(String.format("%5s", "Tax"));
                    }

                    allstring.append(String.format("%10s", "Rate"));
                    allstring.append(String.format("%5s", "Disc"));
                    allstring.append(String.format("%11s", "Amount"));
                    allstring.append("\n");
                    if (dbUtils.isPrintBothRate()) {
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            allstring.append(String.format("%11s", ""));
                            allstring.append(String.format("%5s", ""));
                            allstring.append(String.format("%10s", "Inc.Rate"));
                            allstring.append(String.format("%5s", ""));
                            allstring.append(String.format("%11s", "Inc.Amount"));
                            allstring.append("\n");
                        }
                    }
                    allstring.append(seperator);
                    int freeCount = 0;
                    // First pass prints only lines with a paid Qty above zero. Lines with only a
                    // free quantity are skipped here and listed in the second pass.
                    for (detailCount = 0; detailCount < crDetail.getCount(); detailCount++) {
                        crDetail.moveToPosition(detailCount);
                        // Any free quantity on any line turns on the "*Free Items" section below.
                        if (crDetail.getDouble(4) > 0) {
                            freeCount = 1;
                        }

                        if (crDetail.getDouble(3) > 0) {
                            allstring.append(String.format("%-42s", crDetail.getString(1)) + "\n");
                            //sub item name
                            if (dbUtils.isLocNameInBtPrint()) {
                                if (crDetail.getString(24).trim().length() > 0) {
                                    allstring.append(String.format("%-42s", crDetail.getString(24).trim()) + "\n");
                                }
                            }

                            if (dbUtils.isXFieldInPrint()) {
                                if (crDetail.getString(26).trim().length() > 0) {
                                    allstring.append(crDetail.getDouble(27) > 0 ? String.format("%7s", (crDetail.getDouble(27))) : "");
                                    allstring.append((crDetail.getDouble(28) > 0 ? String.format("%7s", (crDetail.getDouble(28))) : "") + "\n");
                                }
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit equals the item's second unit. Both default to 3 when
                            // ItemMaster has no value.
                            int digit = crDetail.getInt(22);
                            if (crDetail.getString(5).trim().equals(crDetail.getString(21))) {
                                digit = crDetail.getInt(23);
                            }
                            allstring.append(String.format("%11s", String.format("%." + digit + "f", crDetail.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                allstring.append(String.format("%5s", crDetail.getString(5)));
                            } else {
                                allstring.append(String.format("%5s", MRApplication.decimal.format(crDetail.getDouble(8))));
                            }
                            allstring.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetail.getDouble(6))));
                            allstring.append(String.format("%5s", MRApplication.decimal.format(crDetail.getDouble(10))));
                            allstring.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetail.getDouble(17))) + "\n");
                            if (dbUtils.isPrintBothRate()) {
                                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                    double sqty = 0;
                                    // The divisor follows the rate unit. ConvQty is used when the
                                    // rate is in the first unit, AConvQty otherwise.
                                    if (crDetail.getString(35).equals(crDetail.getString(20))) {
                                        sqty = crDetail.getDouble(31);
                                    } else {
                                        sqty = crDetail.getDouble(33);
                                    }
                                    double rate = 0;
                                    // A zero quantity leaves the rate at 0 and avoids dividing by
                                    // zero. For example, InTotalAmt 118 over quantity 2 gives
                                    // 59.00.
                                    if (sqty > 0) {
                                        rate = dbUtils.roundValue(crDetail.getDouble(19) / sqty, currencyNOD);
                                    }
                                    allstring.append(String.format("%11s", ""));
                                    allstring.append(String.format("%5s", ""));
                                    allstring.append(String.format("%10s", String.format("%." + currencyNOD + "f", rate)));
                                    allstring.append(String.format("%5s", ""));
                                    allstring.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetail.getDouble(19))));
                                    allstring.append("\n");
                                }
                            }
                        }

                    }
                    if (freeCount != 0) {
                        allstring.append("*Free Items\n");
                        for (detailCount = 0; detailCount < crDetail.getCount(); detailCount++) {
                            crDetail.moveToPosition(detailCount);
                            if (crDetail.getDouble(4) > 0) {
                                allstring.append(String.format("%-42s", crDetail.getString(1)) + "\n");
                                //sub item name
                                if (dbUtils.isLocNameInBtPrint()) {
                                    if (crDetail.getString(24).trim().length() > 0) {
                                        allstring.append(String.format("%-42s", crDetail.getString(24).trim()) + "\n");
                                    }
                                }

                                int digit = crDetail.getInt(22);
                                if (crDetail.getString(5).trim().equals(crDetail.getString(21))) {
                                    digit = crDetail.getInt(23);
                                }
                                // Free lines print only the free quantity, using the same
                                // unit-based decimals as the paid pass.
                                allstring.append(String.format("%11s", String.format("%." + digit + "f", crDetail.getDouble(4))));
                                allstring.append(String.format("%5s", ""));
                                allstring.append("\n");
                            }
                        }
                    }
                    allstring.append(seperator);
                    // Closed only after both passes, because the free-items pass reads the cursor
                    // again.
                    crDetail.close();
                    crSUMInc.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        allstring.append(String.format("%-20s", "S.Total"));
                    } else {
                        allstring.append(String.format("%-20s", "S.Total"));
                    }
                    // 20 + 1 + 21 columns make up the 42-column line.
                    allstring.append(String.format("%" + 1 + "s", ":"));
                    allstring.append(String.format("%21s", String.format("%." + currencyNOD + "f", crSUMInc.getDouble(0))) + "\n");
                    crSUMInc.close();

                    for (ledgerCount = 0; ledgerCount < crLedger.getCount(); ledgerCount++) {
                        crLedger.moveToPosition(ledgerCount);
                        allstring.append(String.format("%-20s", crLedger.getString(0).trim()));
                        allstring.append(String.format("%" + 1 + "s", ":"));
                        allstring.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();

                    allstring.append(String.format("%-20s", "Total"));
                    allstring.append(String.format("%22s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.isNarrationInPrint()) {
                        if (cr.getString(14).trim().length() > 0) {
                            allstring.append("\n");
                            allstring.append("Narration : " + cr.getString(14).trim());
                        }
                    }
                    if (cr.getString(15).trim().length() > 0) {
                        allstring.append("\n");
                        allstring.append("Est Delivery Date : " + cr.getString(15).trim());
                    }

                    String ChallanDetails = dbUtils.getVoucherDeclaration("ORDER", cr.getString(13));
                    if (ChallanDetails.length() > 0) {
                        allstring.append("\n");
                        allstring.append(ChallanDetails);
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        allstring.append("\n");
                        allstring.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            // Copied only after the text is complete. If an exception occurs, forcheck stays empty
            // from the clear at the start.
            forcheck.append(allstring);
            allstring.delete(0, allstring.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

/**
 * Print text is built into forcheck. currencyNOD sets the decimal places for both SQL rounding and
 * printed amounts.
 */

    /**
     * Builds the full sales-order receipt, with company header, customer, items, free items,
     * ledger charges and totals, into forcheck for a 42-column line.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        String vatLabel = "TRN ";
        StringBuilder strbuild = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // Party falls back to the party name only when MailingName is empty. NULL addresses
            // come back as '', so the trim checks below see a string there.
            Cursor crInvoice = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Rows are read by position below (1 name, 3 Qty, 4 fQty, 17 total, 19 InTotalAmt, 24
            // LItemName, 25 ItemCode, 26 to 28 XField, XQty, XCount), so adding or reordering a
            // column here shifts those indexes. IncRate adds IGST and CESS only when the rate is
            // not inclusive: 100 at IGST 5 and CESS 0 gives 105.00. The tiny constant lifts halves
            // stored just below .5, so 2.675 rounds to 2.68, not 2.67. currencyNOD is spliced into
            // the SQL as the number of rounding digits.
            Cursor crItems = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?", new String[]{String.valueOf(ID)});
            String LedgerTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            // Only rows with a nonzero amount come back; Amount 0 or NULL fails both comparisons.
            // A taxSeprate of 1 reads SalesOrderLedgerDetails2 instead.
            Cursor crLeatherCharges = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // S.Total is SUM(total) over every detail line, including lines with Qty 0 that the
            // item list skips.
            Cursor crFreeQty = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crInvoice != null) {
                if (crInvoice.getCount() > 0) {
                    strbuild.delete(0, strbuild.length());
                    // crCompany must already hold a row. Its column numbers follow the company
                    // cursor's own select. If it is null or empty, the exception ends the build
                    // with false.
                    crCompany.moveToPosition(0);
                    crInvoice.moveToPosition(0);
                    strbuild.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        strbuild.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    // Columns 16 and 18 are joined with a comma and blanks are dropped: "A" and
                    // "B" give "A,B", "" and "B" give "B". Columns 8 and 9 are joined the same way
                    // below.
                    String addr1 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addr1 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addr1.trim().length() > 0) {
                            addr1 = addr1 + "," + crCompany.getString(18).trim();
                        } else {
                            addr1 = crCompany.getString(18).trim();
                        }
                    }
                    if (addr1.trim().length() > 0)
                        strbuild.append(StringUtils.center(addr1, 42) + "\n");
                    String addr2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addr2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addr2.trim().length() > 0) {
                            addr2 = addr2 + "," + crCompany.getString(9).trim();
                        } else {
                            addr2 = crCompany.getString(9).trim();
                        }
                    }
                    if (addr2.trim().length() > 0)
                        strbuild.append(StringUtils.center(addr2, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        strbuild.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        strbuild.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        strbuild.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    strbuild.append("\n");
                    strbuild.append(StringUtils.center("SALES ORDER", 42) + "\n");
                    strbuild.append(seperator);
                    strbuild.append("NO." + crInvoice.getString(0) + "\n");
                    // Format widths are minimums: a longer value is not cut, so the row runs past
                    // 42 characters and wraps on paper. DATE and TIME each take 21 of the 42
                    // columns.
                    strbuild.append(String.format("%-21s", "DATE " + crInvoice.getString(1)));
                    strbuild.append(String.format("%21s", "TIME " + crInvoice.getString(2)) + "\n");
                    strbuild.append(seperator);
                    strbuild.append(String.format("%-10s", "Customer : "));
                    strbuild.append(crInvoice.getString(5) + "\n");
                    if (crInvoice.getString(6).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(crInvoice.getString(6) + "\n");
                    }
                    if (crInvoice.getString(7).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(crInvoice.getString(7) + "\n");
                    }
                    if (crInvoice.getString(8).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", ""));
                        strbuild.append(crInvoice.getString(8) + "\n");
                    }
                    if (crInvoice.getString(11).trim().length() > 0) {
                        strbuild.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : vatLabel));
                        strbuild.append(crInvoice.getString(11) + "\n");
                    }
                    strbuild.append(seperator);
                    strbuild.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crInvoice, ID, 10, seperator));
                    strbuild.append(String.format("%-42s", "ItemName-Barcode") + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        strbuild.append(String.format("%7s", dbUtils.getXField1Label()));
                        strbuild.append(String.format("%7s", "Count") + "\n");
                    }
                    // Each header row adds up to 42 columns, 12+12+18 and 6+13+23, matching the
                    // two rows printed per item.
                    strbuild.append(String.format("%12s", "Qty"));
                    strbuild.append(String.format("%12s", "Rate"));
                    strbuild.append(String.format("%18s", "Gross AMT") + "\n");
                    strbuild.append(String.format("%6s", "Tax%"));
                    strbuild.append(String.format("%13s", "TaxAMT"));
                    strbuild.append(String.format("%23s", "Total") + "\n");
                    strbuild.append(seperator);
                    boolean IsFreeQty = false;

                    // An item is listed here only when Qty is above 0, so a line with only free
                    // quantity appears just in the free section. IsFreeQty is set from fQty alone,
                    // before that test.
                    for (int length = 0; length < crItems.getCount(); length++) {
                        crItems.moveToPosition(length);
                        if (crItems.getDouble(4) > 0)
                            IsFreeQty = true;
                        if (crItems.getDouble(3) > 0) {
                            strbuild.append(String.format("%-42s", crItems.getString(1) + "-" + crItems.getString(25)) + "\n");
                            if (dbUtils.isLocNameInBtPrint() && crItems.getString(24).trim().length() > 0) {
                                strbuild.append(String.format("%-42s", crItems.getString(24).trim()) + "\n");
                            }
                            // Extra field quantity and count, when enabled and the field is set
                            if (dbUtils.isXFieldInPrint() && crItems.getString(26).trim().length() > 0) {
                                strbuild.append((crItems.getDouble(27) > 0) ? String.format("%7s", crItems.getDouble(27)) : "");
                                strbuild.append(((crItems.getDouble(28) > 0) ? String.format("%7s", crItems.getDouble(28)) : "") + "\n");
                            }
                            // Gross AMT is total (column 17) and the last column is InTotalAmt,
                            // total plus VatAmt and CESSAmt. Decimals follow currencyNOD: "%.2f"
                            // turns 12.5 into "12.50".
                            strbuild.append(String.format("%12s", MRApplication.decimal.format(crItems.getDouble(3)) + " " + crItems.getString(5)));
                            double re1 = crItems.getDouble(6);
                            double re2 = crItems.getDouble(17);
                            strbuild.append(String.format("%12s", String.format("%." + currencyNOD + "f", re1)));
                            strbuild.append(String.format("%18s", String.format("%." + currencyNOD + "f", re2)) + "\n");

                            strbuild.append(String.format("%6s", MRApplication.decimal.format(crItems.getDouble(7))));
                            strbuild.append(String.format("%13s", String.format("%." + currencyNOD + "f", crItems.getDouble(11))));
                            strbuild.append(String.format("%23s", String.format("%." + currencyNOD + "f", crItems.getDouble(19))) + "\n");
                        }
                    }

                    if (IsFreeQty) {
                        strbuild.append("*Free Items\n");
                        for (int length = 0; length < crItems.getCount(); length++) {
                            crItems.moveToPosition(length);
                            if (crItems.getDouble(4) > 0) {
                                strbuild.append(String.format("%-42s", crItems.getString(1)) + "\n");
                                if (dbUtils.isLocNameInBtPrint() && crItems.getString(24).trim().length() > 0) {
                                    strbuild.append(String.format("%-42s", crItems.getString(24).trim()) + "\n");
                                }
                                // Rate and gross fields are padded blank so free rows keep the
                                // same 12+12+18 layout.
                                strbuild.append(String.format("%12s", MRApplication.decimal.format(crItems.getDouble(4)) + " " + crItems.getString(5)));
                                strbuild.append(String.format("%12s", ""));
                                strbuild.append(String.format("%18s", "") + "\n");
                            }
                        }
                    }

                    strbuild.append(seperator);
                    crItems.close();
                    crFreeQty.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        strbuild.append(String.format("%-20s", "S.Total"));
                    } else {
                        strbuild.append(String.format("%-20s", "S.Total"));
                    }
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", crFreeQty.getDouble(0))) + "\n");
                    crFreeQty.close();

                    // Each ledger line prints its name (column 0) and Amount (column 2) in 20+1+21
                    // characters. Negative amounts keep their sign.
                    for (int row = 0; row < crLeatherCharges.getCount(); row++) {
                        crLeatherCharges.moveToPosition(row);
                        strbuild.append(String.format("%-20s", crLeatherCharges.getString(0).trim()));
                        strbuild.append(String.format("%1s", ":"));
                        strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLeatherCharges.getDouble(2))) + "\n");
                    }
                    crLeatherCharges.close();
                    // Total prints the stored VoucherAmount, not S.Total plus the ledger lines, so
                    // the printed figures differ if the stored values do. Widths 20 and 22 keep
                    // the row at 42 characters without the colon.
                    strbuild.append(String.format("%-20s", "Total"));
                    strbuild.append(String.format("%22s", String.format("%." + currencyNOD + "f", crInvoice.getDouble(3))) + "\n");
                    // Narration (if enabled), delivery date, terms and print time
                    if (dbUtils.isNarrationInPrint()) {
                        if (crInvoice.getString(14).trim().length() > 0) {
                            strbuild.append("\n");
                            strbuild.append("Narration : " + crInvoice.getString(14).trim());
                        }
                    }
                    if (crInvoice.getString(15).trim().length() > 0) {
                        strbuild.append("\n");
                        strbuild.append("Est Delivery Date : " + crInvoice.getString(15).trim());
                    }
                    String returnterms = dbUtils.getVoucherDeclaration("ORDER", crInvoice.getString(13));
                    // Terms print only when the returned text is non-empty.
                    if (returnterms.length() > 0) {
                        strbuild.append("\n");
                        strbuild.append(returnterms);
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        strbuild.append("\n");
                        strbuild.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crInvoice.close();
            }
            // forcheck is cleared on entry and filled only here, after the whole text is built, so
            // a failure leaves it empty. When no order matches, it also stays empty, yet the
            // method still returns true.
            forcheck.append(strbuild);
            strbuild.delete(0, strbuild.length());
            return true;
        } catch (Exception ignored) {
            tvMessage.setText(ignored.toString());
            return false;
        }
    }

    /**
     * Builds a short quantity-only slip: number, date, customer, then each item name over its
     * quantity. It has no company header, prices or totals. It clears forcheck and fails the same
     * way as the UAE format.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder strbuild = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crInvoice = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crInvoice != null) {
                if (crInvoice.getCount() > 0) {
                    strbuild.delete(0, strbuild.length());
                    crInvoice.moveToPosition(0);
                    strbuild.append("\n");
                    strbuild.append(StringUtils.center("SALES ORDER", 42) + "\n");
                    strbuild.append(seperator);
                    strbuild.append("NO." + crInvoice.getString(0) + "\n");
                    strbuild.append(String.format("%-21s", "DATE " + crInvoice.getString(1)));
                    strbuild.append(String.format("%21s", "TIME " + crInvoice.getString(2)) + "\n");
                    strbuild.append(seperator);
                    strbuild.append(String.format("%-10s", "Customer : "));
                    strbuild.append(crInvoice.getString(5) + "\n");
                    strbuild.append(seperator);
                    strbuild.append(String.format("%-35s", "ItemName"));
                    strbuild.append(String.format("%7s", "Qty") + "\n");
                    strbuild.append(seperator);

                    for (int col1 = 0; col1 < crItems.getCount(); col1++) {
                        crItems.moveToPosition(col1);
                        strbuild.append(String.format("%-42s", crItems.getString(1)) + "\n");
                        // Quantity is billed plus free: Qty 2 and fQty 1 print as 3. Every detail
                        // line is listed, including zero quantities.
                        strbuild.append(String.format("%42s", MRApplication.decimal.format(crItems.getDouble(3) + crItems.getDouble(4))) + "\n");
                    }
                    strbuild.append(seperator);
                    crItems.close();
                }
                crInvoice.close();
            }
            forcheck.append(strbuild);
            strbuild.delete(0, strbuild.length());
            return true;
        } catch (Exception ignored) {
            tvMessage.setText(ignored.toString());
            return false;
        }
    }

/**
 * Formats a sales report for a 42-character-wide printer line.
 */

    /**
     * Builds the 42-column sales report text into forcheck from the filters passed in the intent.
     * Returns false only when an exception occurs.
     */
    private boolean creatSalesReportData() {
        StringBuilder PrintSOHeader = new StringBuilder();
        // Clearing the buffer keeps a repeated call from appending a second report.
        forcheck.delete(0,forcheck.length());
        try {
            String Filter = getIntent().getStringExtra("FILTER");
            int X = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            // The filters default to a single space so that concatenating an unused filter still
            // leaves a valid WHERE clause.
            String FilterPartyEx = " ";
            String FilterMode = " ";
            String GSW = " ";
            // When X is 1, rows are limited to one party: by PartyID when LID is positive,
            // otherwise by the party name.
            if (X == 1) {
                if (LID > 0)
                    FilterPartyEx = " AND PartyID=" + LID + " ";
                else
                    // quotes in the party name are escaped for the SQL literal
                    FilterPartyEx = " AND Party='" + (LNAME == null ? null : LNAME.replace("'", "''")) + "' " + "AND (VoucherNo like '%%' OR Party like '%%') ";
            } else
                FilterPartyEx = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

            if (permissions.GSW == 1) {
                GSW = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            // A null FILTER makes the switch throw, which the catch turns into a false return. Any
            // value other than CASH or CREDIT adds no mode filter.
            switch (Filter) {
                case "CASH":
                    FilterMode = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    FilterMode = " AND SalesMode='Credit' ";
                    break;
                default:
                    break;
            }
            // Every query reuses the same WHERE fragments, so totals, per-mode rows and detail
            // rows cover the same sales. The dates, company and user are bound as parameters, and
            // date() compares only the date part of VoucherDate.
            String query = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode" + " FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " ORDER BY _id desc";
            Cursor crSO = db.rawQuery(query, new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // SUM(1) yields the row count. This cursor is read only when crSO has rows, so its
            // sums are never NULL here.
            Cursor crSOTOTL = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            String queryTotalQty = "SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " ORDER BY _id desc)" + " GROUP BY Unit";
            db.rawQuery(queryTotalQty, new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();
            // This gives one row per SalesMode, in alphabetical order, printed under the Total
            // row.
            Cursor crSOLIST = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) " + "FROM SalesMaster WHERE " + " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + FilterPartyEx + FilterMode + GSW + " GROUP BY SalesMode ORDER BY SalesMode", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (crSO != null) {
                if (crSO.getCount() > 0) {
                    PrintSOHeader.delete(0, PrintSOHeader.length());
                    String Str = "";
                    // crCompany must already hold the company row. Its columns are read by fixed
                    // position, so they must match the query that loaded it.
                    crCompany.moveToPosition(0);
                    PrintSOHeader.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    if (crCompany.getString(16).trim().length() > 0)
                        Str = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Str.trim().length() > 0)
                            Str = Str + "," + crCompany.getString(18).trim();
                        else
                            Str = crCompany.getString(18).trim();
                    }
                    if (Str.trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(Str, 42) + "\n");
                    Str = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Str = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Str.trim().length() > 0)
                            Str = Str + "," + crCompany.getString(9).trim();
                        else
                            Str = crCompany.getString(9).trim();
                    }
                    if (Str.trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(Str, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    // The tax number is labelled GSTIN or TRN depending on permissions.gstTax.
                    if (crCompany.getString(12).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");//Gstin No.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        PrintSOHeader.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");//Excise No
                    PrintSOHeader.append("\n");
                    PrintSOHeader.append(StringUtils.center("SALES REPORT", 42) + "\n");
                    PrintSOHeader.append(seperator);
                    PrintSOHeader.append("Godown : " + dbUtils.getGodown() + "\n");
                    PrintSOHeader.append("MODE : " + Filter + "\n");
                    PrintSOHeader.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    if (LNAME.trim().length() > 0)
                        PrintSOHeader.append(String.format("%-42s", "LNAME : " + LNAME) + "\n");
                    // The summary columns are 10+15+17 wide, filling the 42-character line.
                    PrintSOHeader.append(String.format("%-10s", "Part."));
                    PrintSOHeader.append(String.format("%15s", "Count"));
                    PrintSOHeader.append(String.format("%17s", "Amount") + "\n");
                    crSOTOTL.moveToPosition(0);
                    PrintSOHeader.append(String.format("%-10s", "Total"));
                    PrintSOHeader.append(String.format("%15s", crSOTOTL.getString(1)));
                    // The decimals follow currencyNOD. With 2 the format is "%.2f", so 1234.5
                    // prints as 1234.50.
                    PrintSOHeader.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSOTOTL.getDouble(0))) + "\n");
                    crSOTOTL.moveToPosition(1);
                    if (crSOLIST != null) {
                        for (int j = 0; j < crSOLIST.getCount(); j++) {
                            crSOLIST.moveToPosition(j);
                            PrintSOHeader.append(String.format("%-10s", crSOLIST.getString(0)));
                            PrintSOHeader.append(String.format("%15s", crSOLIST.getString(2)));
                            PrintSOHeader.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSOLIST.getDouble(1))) + "\n");
                        }
                        crSOLIST.close();
                    }
                    PrintSOHeader.append(seperator);
                    // With a single party selected, the party column is dropped and only Mode is
                    // printed.
                    if (X == 1)
                        PrintSOHeader.append(String.format("%-42s", "Mode") + "\n");
                    else {
                        // 34+8 columns make up one 42-character line.
                        PrintSOHeader.append(String.format("%-34s", "Party"));
                        PrintSOHeader.append(String.format("%8s", "Mode") + "\n");
                    }
                    PrintSOHeader.append(String.format("%-12s", "DATE"));
                    PrintSOHeader.append(String.format("%-20s", "VchNo"));
                    PrintSOHeader.append(String.format("%10s", "Amount") + "\n");
                    PrintSOHeader.append(seperator);
                    // Each sale prints three lines: party and mode, then date and voucher number,
                    // then the amount right-aligned to 42 columns.
                    for (int j = 0; j < crSO.getCount(); j++) {
                        crSO.moveToPosition(j);
                        if (X == 1)
                            PrintSOHeader.append(String.format("%-42s", crSO.getString(7).trim()) + "\n");
                        else {
                            // %-34s pads but never truncates, so a longer party name pushes Mode
                            // past column 42.
                            PrintSOHeader.append(String.format("%-34s", crSO.getString(4).trim()));
                            PrintSOHeader.append(String.format("%8s", crSO.getString(7).trim()) + "\n");
                        }
                        PrintSOHeader.append(String.format("%-12s", crSO.getString(2).trim()));
                        PrintSOHeader.append(String.format("%-30s", crSO.getString(3).trim()) + "\n");
                        PrintSOHeader.append(String.format("%42s", String.format("%." + currencyNOD + "f", crSO.getDouble(5))) + "\n");
                    }
                    PrintSOHeader.append(seperator);
                }
                crSO.close();
            }
            // When no sales match, forcheck stays empty, yet the method still returns true.
            forcheck.append(PrintSOHeader);
            PrintSOHeader.delete(0,PrintSOHeader.length());
        } catch (Exception ex) {
            // Any failure, including a missing intent extra or a NULL column, is shown as
            // exception text and reported as false.
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

/**
 * Builds plain-text printouts laid out for a 42-column line; each builder leaves its result in
 * forcheck.
 */

    /**
     * Builds the sales return slip for the record ID. Returns true even when no matching row
     * exists, with forcheck left empty. Returns false on any exception, after showing it in
     * tvMessage.
     */
    private boolean creatSalesReturnData() {
        StringBuilder sb = new StringBuilder();
        String str_trns_lbl_tax_no = "TRN ";
        forcheck.delete(0, forcheck.length());

        try {
            // Later code reads this cursor by position: 0 number, 1 date, 2 time, 3 amount, 4
            // party id, 5 party, 6-8 address lines, 11 GSTIN, 13 narration. Reordering the select
            // list shifts what gets printed. The address columns pass through ifnull, so the
            // trim() calls below always get a string.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Read by position below: 1 item name, 3 return qty including DQty, 4 RPQty, 6 rate,
            // 17 line total before tax, 22 local item name.
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});
            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)}).close();
            // The taxSeprate permission decides which ledger table supplies the extra lines under
            // the subtotal.
            String strLedgerDetails=(permissions.taxSeprate==1)?"SalesReturnLedgerDetails2":"SalesReturnLedgerDetails";
            // Keeps only rows with a non-zero amount; both zero and NULL amounts fail this test.
            Cursor crLedrs = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+strLedgerDetails+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the pre-tax subtotal printed as S.Total. The grand total printed later
            // comes from the master row instead.
            Cursor crAmt = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row here. It starts out null, and
                    // using it unset throws, which ends up in the catch below.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // The columns are ifnull-wrapped in the query, so trim() never sees null. The
                    // values stay in the fields after this method returns.
                    RTINDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    //PRINTING COMPANY SECTION START
                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    String strTmpCont = "";
                    // Joins the two company contact fields with a comma, skipping empty ones: "A"
                    // and "B" give "A,B"; only "B" gives "B".
                    if (crCompany.getString(16).trim().length() > 0)
                        strTmpCont = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        strTmpCont = (strTmpCont.trim().length() > 0) ? strTmpCont + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    if (strTmpCont.trim().length() > 0)
                        sb.append(StringUtils.center(strTmpCont, 42) + "\n");
                    strTmpCont = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strTmpCont = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        strTmpCont = (strTmpCont.trim().length() > 0) ? strTmpCont + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    if (strTmpCont.trim().length() > 0)
                        sb.append(StringUtils.center(strTmpCont, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : str_trns_lbl_tax_no) + crCompany.getString(12).trim(), 42) + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    //PRINTING COMPANY SECTION END
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES RETURN", 42) + "\n");
                    sb.append(seperator);
                    sb.append("NO." + cr.getString(0) + "\n");
                    // 21 left-aligned columns plus 21 right-aligned columns fill the 42-column
                    // line.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    if(dbUtils.isCashSaleReturn()){
                        sb.append( "MODE :" + cr.getString(cr.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }
                    sb.append(seperator);
                    // The label is 11 characters, so the width of 10 adds no padding. The
                    // continuation lines below are indented by 10 spaces.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(5) + "\n");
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
                    if (cr.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : str_trns_lbl_tax_no));
                        sb.append(cr.getString(11) + "\n");
                    }
                    sb.append(seperator);



                    sb.append(String.format("%-42s","ItemName")+"\n");
                    // The four header widths 9+9+10+14 add up to 42. When the RP.Qty column is
                    // off, the first 9 columns stay blank so the return quantity keeps its
                    // position.
                    if(dbUtils.isRpQty()){
                        sb.append(String.format("%9s","RTQty"));
                        sb.append(String.format("%9s","RP.Qty"));
                    }else{
                        sb.append(String.format("%9s",""));
                        sb.append(String.format("%9s","RTQty"));
                    }
                    sb.append(String.format("%10s", "Rate"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        sb.append(String.format("%-42s", crDetails.getString(1))+"\n");
                        // A second name line appears only when the local item name is not blank.
                        if (dbUtils.isLocNameInBtPrint()) {
                            if(!crDetails.getString(22).trim().isEmpty())
                                sb.append(String.format("%-42s", crDetails.getString(22).trim())+"\n");
                        }
                        if(dbUtils.isRpQty()){
                            sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        }else{
                            sb.append(String.format("%9s", ""));
                            sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }
                        // The pattern is built at run time: with currencyNOD=2 it becomes "%.2f",
                        // so 12.5 prints as "12.50".
                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crDetails.getDouble(6))));
                        sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", crDetails.getDouble(17)))+"\n");
                    }
                    sb.append(seperator);
                    crDetails.close();

                    crAmt.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-20s", "S.Total"));
                    } else {
                        sb.append(String.format("%-20s", "S.Total"));
                    }
                    // 20 columns of label plus a 1-column colon plus 21 columns of value give 42.
                    sb.append(String.format("%1s", ":"));
                    sb.append(String.format("%21s", String.format("%."+currencyNOD+"f", crAmt.getDouble(0))) + "\n");
                    crAmt.close();
                    for (int i = 0; i < crLedrs.getCount(); i++) {
                        crLedrs.moveToPosition(i);
                        sb.append(String.format("%-20s", crLedrs.getString(0).trim()));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%."+currencyNOD+"f", crLedrs.getDouble(2))) + "\n");
                    }
                    crLedrs.close();

                    sb.append(String.format("%-20s", "Total"));
                    // The grand total is the stored voucher amount, not the sum of the lines
                    // above.
                    sb.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(3))) + "\n");



                    // The sign sets the suffix: a negative balance prints as its absolute value
                    // with the Cr string, a positive one with the Dr string, and zero without a
                    // suffix. For example, -150 with 2 decimals prints "150.00" followed by the Cr
                    // string.
                    if (dbUtils.isOutstandingInPrint()) {
                        sb.append("\n");
                        sb.append(String.format("%-15s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));
                        double dbBal=dbUtils.getOutstandingBeforeBill(cr.getInt(4),Type,ID);
                        double dbCBal=dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);
                        if (dbBal < 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (dbBal * -1))+" "+getResources().getString(R.string.Cr)) + "\n");
                        else if (dbBal > 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (dbBal))+" "+getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", dbBal)) + "\n");
                        sb.append(String.format("%-15s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (dbCBal < 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (-1 * dbCBal))+" "+getResources().getString(R.string.Cr)) + "\n");
                        else if (dbCBal > 0)
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", (dbCBal))+" "+getResources().getString(R.string.Dr)) + "\n");
                        else
                            sb.append(String.format("%26s", String.format("%."+currencyNOD+"f", dbCBal)) + "\n");
                    }
                    if (dbUtils.isNarrationInPrint()) {
                        if (cr.getString(13).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + cr.getString(13).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()){
                        sb.append("\n");
                        sb.append( "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                cr.close();
            }
            // Empty when no sales return row matched.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds the item stock report. Its filters and options come from the intent extras; its
     * success and failure handling is the same as for the sales return slip.
     */
    private boolean creatStockItemData() {
        StringBuilder sb=new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try{
            // Defaults when an extra is absent: godown stock and summary layout are on,
            // available-stock-only is off.
            boolean isGodown = (getIntent().hasExtra("ISGODOWN"))
                    ? getIntent().getBooleanExtra("ISGODOWN", true) : true;
            boolean isGodownSummary = (getIntent().hasExtra("ISGODOWNSUMMARY"))
                    ? getIntent().getBooleanExtra("ISGODOWNSUMMARY", true) : true;
            boolean isAvailableStock = (getIntent().hasExtra("AVAILABLESTOCK"))
                    ? getIntent().getBooleanExtra("AVAILABLESTOCK", false) : false;
            String searchText = getIntent().getStringExtra("FILTER");

            String strQty="ifnull(ims.CLQty,0)",strRate="ifnull(im.ClosingRate,0)";
            // With isNegativeStock on and available-stock-only off, items with zero or negative stock are
            // listed as well. Otherwise only items with positive godown stock are listed. Because
            // this filter sits in WHERE, it also drops items that have no stock row.
            String strCondition=(dbUtils.isNegativeStock() && !isAvailableStock)?"":" and ims.CLQty>0 ";
            // Main location mode reads the main-stock quantity column in place of the godown
            // closing quantity.
            if(!isGodown){
                strQty="ifnull(ims.MLSTKQty,0)";
                // otherwise the condition built for the godown stock is kept
                if(!dbUtils.isOrderNegStk() || isAvailableStock)
                    strCondition=" and ims.MLSTKQty>0 ";
            }
            // Uses the item's LocalLed value when it is positive, otherwise the sales rate.
            if(dbUtils.isSalesRate())
                strRate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            // The godown is matched case-insensitively inside the join, so an item with no stock
            // row for this godown still appears, with zero quantities, unless strCondition removes
            // it. The filter is wrapped in % wildcards and matches anywhere in the name or the
            // code. Column 11 holds the item's decimal places, 3 when unset.
            Cursor crItem = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+strRate+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCondition+" "
                    +" ORDER BY im.ItemName",new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+searchText+"%","%"+searchText+"%"});
            // Uses the same joins and filters as crItem, so the total covers exactly the listed
            // items. The ORDER BY has no effect on a single aggregate row.
            Cursor crTotal = MRApplication.db.rawQuery("SELECT SUM("+strQty+"*"+strRate+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON "
                    +"im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    +" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCondition+" "
                    +" ORDER BY im.ItemName",new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+searchText+"%","%"+searchText+"%"});
            if (crItem != null) {
                if (crItem.getCount() > 0) {
                    sb.delete(0,sb.length());
                    crCompany.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 42) +"\n");
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");

                    String strTmpCont="";
                    if(crCompany.getString(16).trim().length()>0)
                        strTmpCont=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0)
                        strTmpCont=(strTmpCont.trim().length()>0)?strTmpCont+","+crCompany.getString(18).trim():crCompany.getString(18).trim();
                    if(strTmpCont.trim().length()>0)
                        sb.append(StringUtils.center(strTmpCont,42)+"\n");

                    strTmpCont="";
                    if(crCompany.getString(8).trim().length()>0)
                        strTmpCont=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0)
                        strTmpCont=(strTmpCont.trim().length()>0)?strTmpCont+","+crCompany.getString(9).trim():crCompany.getString(9).trim();
                    if(strTmpCont.trim().length()>0)
                        sb.append(StringUtils.center(strTmpCont,42)+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center(((permissions.gstTax==1)?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),42)+"\n");
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                    }

                    sb.append("\n");
                    sb.append(StringUtils.center("ITEM REPORT",42)+"\n");
                    sb.append(seperator);
                    sb.append("Godown : "+((isGodown)?dbUtils.getGodown():"Main Location") +"\n");
                    sb.append(String.format("%-42s" ,"DATE TIME : "+dbUtils.getDatabaseNow())+"\n");
                    if(searchText.trim().length()>0)
                        sb.append("Contains : " + searchText+ "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-5s","Sln"));
                    sb.append(String.format("%-37s","ItemName")+"\n");
                    // The detailed layout uses two lines per item and applies only to godown stock
                    // outside summary mode. Every other case prints just the closing quantity.
                    if(isGodown && !isGodownSummary){
                        sb.append(String.format("%12s", "O.STK"));
                        sb.append(String.format("%10s", "S.IN"));
                        sb.append(String.format("%10s", "S.OUT"));
                        sb.append(String.format("%10s", "SALES")+"\n");
                        sb.append(String.format("%10s",""));
                        sb.append(String.format("%10s", "S.RT"));
                        sb.append(String.format("%10s", "D.RT"));
                        sb.append(String.format("%12s", "C.STK") +"\n");
                    }else {
                        sb.append(String.format("%42s", "C.STK")+"\n");
                    }
                    sb.append(seperator);

                    for (int i = 0; i < crItem.getCount(); i++) {
                        crItem.moveToPosition(i);
                        sb.append(String.format("%-5s" ,""+(i+1)));
                        sb.append(String.format("%-37s" ,crItem.getString(2))+"\n");
                        if(isGodown && !isGodownSummary){
                            // Each item uses its own decimal places: with 3, the pattern is "%.3f"
                            // and 2.5 prints as "2.500".
                            sb.append(String.format("%12s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(4))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(5))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(8))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(6)))+"\n");
                            sb.append(String.format("%10s",""));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(7))));
                            sb.append(String.format("%10s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(10))));
                            sb.append(String.format("%12s", String.format("%."+crItem.getInt(11)+"f", crItem.getDouble(9)))+"\n");
                            sb.append(seperator);
                        }else{
                            sb.append(String.format("%42s", String .format("%."+crItem.getInt(11)+"f", crItem.getDouble(9)))+"\n");
                            sb.append(seperator);
                        }
                    }
                    // The stock value total is printed only when isItemStockWithValue is on. It is formatted with
                    // the currency decimals, not the item decimals.
                    if(dbUtils.isItemStockWithValue()) {
                        crTotal.moveToPosition(0);
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%32s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    }
                }
                crItem.close();
            }
            // Empty when no item matched the filter.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

/**
 * Builds 42-column stock request and stock transfer slips and sends text, an optional logo and QR
 * codes through SunmiPrintHelper. For five document types the print button is checked against a
 * per-document print limit.
 */

    private boolean creatStockRequestData() {
        StringBuilder pValue = new StringBuilder();
        // forcheck is shared by both builders, so it is cleared first; otherwise a second build
        // would append to the previous slip.
        forcheck.delete(0, forcheck.length());


        try {
            Cursor cur = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?",
                            new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Detail rows are matched on MID against the master _id, and their count is printed as
            // "No Of Items".
            Cursor tblDet = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?",
                            new String[]{String.valueOf(ID)});


            // If no master row matches, the method still returns true with forcheck left empty;
            // only an exception returns false. A null in any column that is trimmed below throws
            // and ends up in that catch.
            if (cur != null) {
                if (cur.getCount() > 0) {
                    pValue.delete(0, pValue.length());
                    crCompany.moveToPosition(0);
                    cur.moveToPosition(0);
                    pValue.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        pValue.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    String strTmp = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        strTmp = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(18).trim();
                        } else {
                            strTmp = crCompany.getString(18).trim();
                        }
                    }

                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    strTmp = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strTmp = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(9).trim();
                        } else {
                            strTmp = crCompany.getString(9).trim();
                        }
                    }
                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        pValue.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        pValue.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    pValue.append("\n");
                    pValue.append(StringUtils.center("STOCK REQUEST", 42) + "\n");
                    pValue.append(seperator);

                    pValue.append("NO." + cur.getString(0) + "\n");
                    // DATE and TIME split the line into two 21-wide halves, one left- and one
                    // right-aligned: 21 + 21 = 42. STRFTIME gives dd-mm-YYYY and 24-hour HH:MM. If
                    // SQLite cannot parse VoucherDate it returns null and the line reads "DATE
                    // null".
                    pValue.append(String.format("%-21s", "DATE " + cur.getString(1)));
                    pValue.append(String.format("%21s", "TIME " + cur.getString(2)) + "\n");
                    pValue.append(seperator);

                    pValue.append(String.format("%-10s", "Godwon : "));
                    pValue.append(cur.getString(3) + "\n");

                    pValue.append(String.format("%-15s", "No Of Items : "));
                    pValue.append(tblDet.getCount() + "\n");
                    pValue.append(seperator);

                    // The header widths add up to the 42-column paper width: 4 + 23 + 10 + 5 = 42.
                    // Each item takes two lines. The first holds the serial and name (4 + 38); the
                    // second has 27 blanks before quantity and unit (27 + 10 + 5), so quantities
                    // line up under "Qty".
                    pValue.append(String.format("%-4s", "Sln"));
                    pValue.append(String.format("%-23s", "ItemName"));
                    pValue.append(String.format("%10s", "Qty"));
                    pValue.append(String.format("%5s", "Unit") + "\n");
                    pValue.append(seperator);

                    for (int yy = 0; yy < tblDet.getCount(); yy++) {
                        tblDet.moveToPosition(yy);
                        pValue.append(String.format("%-4s", "" + (yy + 1)));
                        // String.format widths are minimums and never truncate. An item name
                        // longer than 38 characters, or a unit longer than 5, runs past the
                        // 42-column line instead of being cut.
                        pValue.append(String.format("%-38s", tblDet.getString(1)) + "\n");
                        pValue.append(String.format("%27s", ""));
                        pValue.append(String.format("%10s",
                                MRApplication.decimal.format(tblDet.getDouble(2))));
                        pValue.append(String.format("%5s", tblDet.getString(4).trim()) + "\n");
                    }
                    pValue.append(seperator);

                    tblDet.close();

                    // Narration is appended without a trailing newline; the "Printed on" block
                    // starts with its own line break.
                    if (dbUtils.isNarrationInPrint() && cur.getString(4).trim().length() > 0) {
                        pValue.append("\n");
                        pValue.append("Narration : " + cur.getString(4).trim());
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        pValue.append("\n");
                        pValue.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cur.close();
            }

            forcheck.append(pValue);
            pValue.delete(0, pValue.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatStockTransferData() {
        StringBuilder pValue = new StringBuilder();
        forcheck.delete(0, forcheck.length());


        try {
            Cursor cur = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                            new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor tblDet = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?",
                            new String[]{String.valueOf(ID)});


            if (cur != null) {
                if (cur.getCount() > 0) {
                    pValue.delete(0, pValue.length());
                    crCompany.moveToPosition(0);
                    cur.moveToPosition(0);
                    pValue.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        pValue.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    String strTmp = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        strTmp = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(18).trim();
                        } else {
                            strTmp = crCompany.getString(18).trim();
                        }
                    }

                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    strTmp = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strTmp = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strTmp.trim().length() > 0) {
                            strTmp += "," + crCompany.getString(9).trim();
                        } else {
                            strTmp = crCompany.getString(9).trim();
                        }
                    }
                    if (strTmp.trim().length() > 0) {
                        pValue.append(StringUtils.center(strTmp, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                        pValue.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        pValue.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        pValue.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    pValue.append("\n");
                    // The title is "STOCK " plus the trimmed TransferType, so the type appears on
                    // the slip as stored.
                    pValue.append(StringUtils.center("STOCK " + cur.getString(5).trim(), 42) + "\n");
                    pValue.append(seperator);

                    pValue.append("NO." + cur.getString(0) + "\n");
                    pValue.append(String.format("%-21s", "DATE " + cur.getString(1)));
                    pValue.append(String.format("%21s", "TIME " + cur.getString(2)) + "\n");
                    pValue.append(seperator);

                    pValue.append(String.format("%-10s", "Godwon : "));
                    pValue.append(cur.getString(3) + "\n");

                    // UNLOAD, DAMAGETRANSFER and REPLACE get no destination line; all other types
                    // print Godown as "To Godown". The 12-character label is longer than its
                    // 10-wide field, so no padding is added.
                    if (!cur.getString(5).trim().equals("UNLOAD") && !cur.getString(5).trim().equals("DAMAGETRANSFER") && !cur.getString(5).trim().equals("REPLACE")) {
                        pValue.append(String.format("%-10s", "To Godown : "));
                        pValue.append(cur.getString(6) + "\n");
                    }

                    pValue.append(String.format("%-15s", "No Of Items : "));
                    pValue.append(tblDet.getCount() + "\n");
                    pValue.append(seperator);

                    pValue.append(String.format("%-4s", "Sln"));
                    pValue.append(String.format("%-23s", "ItemName"));
                    pValue.append(String.format("%10s", "Qty"));
                    pValue.append(String.format("%5s", "Unit") + "\n");
                    pValue.append(seperator);

                    for (int yy = 0; yy < tblDet.getCount(); yy++) {
                        tblDet.moveToPosition(yy);
                        pValue.append(String.format("%-4s", "" + (yy + 1)));
                        pValue.append(String.format("%-38s", tblDet.getString(1)) + "\n");
                        pValue.append(String.format("%27s", ""));

                        // DAMAGETRANSFER and REPLACE print DQty and DUnit (columns 5 and 7). Every
                        // other transfer type prints Qty and Unit (columns 2 and 4). The
                        // comparisons are exact and case-sensitive after trim.
                        if (cur.getString(5).trim().equals("DAMAGETRANSFER") || cur.getString(5).trim().equals("REPLACE")) {
                            pValue.append(String.format("%10s",
                                    MRApplication.decimal.format(tblDet.getDouble(5))));
                            pValue.append(String.format("%5s", tblDet.getString(7).trim()) + "\n");
                        } else {
                            pValue.append(String.format("%10s",
                                    MRApplication.decimal.format(tblDet.getDouble(2))));
                            pValue.append(String.format("%5s", tblDet.getString(4).trim()) + "\n");
                        }
                    }
                    pValue.append(seperator);

                    tblDet.close();

                    if (dbUtils.isNarrationInPrint() && cur.getString(4).trim().length() > 0) {
                        pValue.append("\n");
                        pValue.append("Narration : " + cur.getString(4).trim());
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        pValue.append("\n");
                        pValue.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cur.close();
            }

            forcheck.append(pValue);
            pValue.delete(0, pValue.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * With init true the count is only displayed. Otherwise dbUtils.incrementPrintCount runs first, so the text is
     * read after it. A limit of 0 is shown as "NA". The work is posted to the UI thread because it
     * touches tvPrintCount.
     */
    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
            public void run() {

                if (!init)
                    dbUtils.incrementPrintCount(Type, ID);
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            this.finish();
        } else if (v == btnPrint) {
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
                // A count equal to the limit already blocks printing; for example, limit 3 with
                // count 3 refuses the next print.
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

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_sosunmi);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 42);
        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();

        // A negative top feed is raised to 0, while a bottom feed of 0 or less falls back to 4.
        // For example, getTearGapTop() = -2 gives 0 and getTearGapBottom() = 0 gives 4.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinterNmae);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.printCountHolder);
        tvPrintCount = findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
        btnPrint.setEnabled(true);
        Intent intent = getIntent();
        // TYPE must be present, because Type.equals is called on it without a null check, always
        // in onPrintData. ID falls back to 0 when the extra is missing.
        Type = intent.getStringExtra("TYPE");
        ID = intent.getIntExtra("ID", 0);
        FROM = intent.getStringExtra("FROM");
        isEstimate = intent.getBooleanExtra("ISESTIMATE", false);

        // The print counter is shown only for these five types when dbUtils.isLimitPrintCount() is true. onClick
        // tests the same condition before enforcing printMaxLimit, so both lists must change
        // together.
        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    /**
     * Order matters: top feed, optional logo, receipt text, optional IRN QR blocks, optional
     * SAQRString QR, bottom feed, cash drawer, then the cut. Everything printed here comes before
     * cutpaper.
     */
    public void onPrintData(String result) {
        SunmiPrintHelper.getInstance().printLine(topTear);

        if (!isEstimate) {
            if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {
                File sdCard;
                // From API 30 (VERSION_CODES.R) the public Documents directory call is used. Older
                // builds assemble the same Documents/MPOS2.O/DownLoad/<getCompanyId>/Logo/ path under the
                // external storage root. Either way the file is named after dbUtils.getCompanyId() with a
                // .jpg extension.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sdCard = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS
                                    + "/MPOS2.O/DownLoad/"
                                    + dbUtils.getCompanyId() + "/Logo/");
                } else {
                    sdCard = new File(Environment.getExternalStorageDirectory()
                            .getAbsoluteFile()
                            + File.separator
                            + Environment.DIRECTORY_DOCUMENTS
                            + "/MPOS2.O/DownLoad/"
                            + dbUtils.getCompanyId()
                            + "/Logo/");
                }
                // Creating the folder does not create the image. When the file is absent or cannot
                // be decoded, BitmapFactory returns null and the logo is skipped.
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }
                File f = new File(sdCard, dbUtils.getCompanyId()
                        + ".jpg");
                Bitmap logo = BitmapFactory.decodeFile(f
                        .getAbsolutePath());

                if (!isEstimate) {
                    if (dbUtils.isLogoInPrint() && logo != null
                            && dbUtils.getLogoUrl().length() > 0) {
                        // A failed logo write is only logged, so the receipt text still prints.
                        try {
                            // ESC ! 0: reset the print mode around the logo
                            byte[] resetMode = new byte[]{0x1B, 0x21, 0x00};
                            SunmiPrintHelper.getInstance().sendRawData(resetMode);
                            SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_CENTER);
                            SunmiPrintHelper.getInstance().sendRawData(BytesUtil.decodeBitmap(logo));
                            SunmiPrintHelper.getInstance().sendRawData(resetMode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
        // Alignment is a persistent printer mode. Resetting to left here keeps the receipt text
        // from inheriting the centering set for the logo, and it runs whether or not a logo was
        // sent.
        SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
        SunmiPrintHelper.getInstance().printText(result, 18f, isBold, isUnderLine, testFont);
        // This block prints only for SALES with IEI set to 1, INDEIDetails exactly "Yes" and a
        // nonempty IRN; with the field defaults ("No" and "") it is skipped. If the QR print
        // throws, the IRN text is still printed.
        if (Type.equals("SALES") && permissions.IEI == 1
                && INDEIDetails.equals("Yes")
                && !INDEIIRNNumber.isEmpty()) {
            StringBuilder pValue = new StringBuilder();
            pValue.delete(0, pValue.length());
            Bitmap INDEIQrCodeImg = Utils.getQrCode(INDEIQREncryptedData);
            try {
                SunmiPrintHelper.getInstance().printBitmap(INDEIQrCodeImg , 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pValue.append("IRN NUMBER (Sales)" + "\n");
            pValue.append(INDEIIRNNumber);
            // Left alignment is sent again after the bitmap, so the IRN text does not depend on
            // the mode the bitmap call leaves.
            SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
            SunmiPrintHelper.getInstance().printText(pValue.toString().trim(), 18f, isBold, isUnderLine, testFont);
            pValue.delete(0, pValue.length());
        }

        // This follows the same rule as the sales IRN block for SALES or SALESRETURN, driven by
        // the RTINDEI fields. When both apply, the sales block prints first.
        if ((Type.equals("SALES") || Type.equals("SALESRETURN")) && permissions.IEI == 1
                && RTINDEIDetails.equals("Yes")
                && !RTINDEIIRNNumber.isEmpty()) {
            StringBuilder pValue = new StringBuilder();
            pValue.delete(0, pValue.length());
            Bitmap RTINDEIQrCodeImg = Utils.getQrCode(RTINDEIQREncryptedData);
            try {
                SunmiPrintHelper.getInstance().printBitmap(RTINDEIQrCodeImg , 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pValue.append("IRN NUMBER (Sales Return)" + "\n");
            pValue.append(RTINDEIIRNNumber);
            SunmiPrintHelper.getInstance().sendRawData(PrinterCommands.ESC_ALIGN_LEFT);
            SunmiPrintHelper.getInstance().printText(pValue.toString().trim(), 18f, isBold, isUnderLine, testFont);
            pValue.delete(0, pValue.length());
        }

        if (Type.equals("SALES")
                && dbUtils.isSaQrEnabled()) {
            // An empty SAQRString prints no QR even when dbUtils.isSaQrEnabled() is true.
            if (SAQRString.length() > 0) {
                Bitmap saSwiitchQr = Utils.getQrCode(SAQRString);
                try {
                    SunmiPrintHelper.getInstance().printBitmap(saSwiitchQr , 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SunmiPrintHelper.getInstance().printLine(bottomTear);

        // The cash drawer opens only for SALES when dbUtils.getCashDrawer() is exactly "Yes", and always
        // before the paper is cut.
        if (Type.equals("SALES") && dbUtils.getCashDrawer().equals("Yes")) {
            SunmiPrintHelper.getInstance().openCashBox();
        }

        SunmiPrintHelper.getInstance().cutpaper();
    }
}
