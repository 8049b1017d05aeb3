/*
 * Prints one of many vouchers or reports on a thermal receipt printer. The TYPE extra picks which
 * one, and the record ID and report filters come from the launching intent. onCreate reads the
 * print settings, loads the company logo and opens the printer connection, and the connection's
 * status listener turns the Print button on and off. onClick checks the per-voucher print limit
 * and then calls PrintMposData, which wraps the connection in a new ThermalPrinter, reloads the
 * company header cursor and runs the one creat...Data builder that matches the type. Each builder
 * queries the local SQLite database, lays out fixed-width text that is mostly 48 columns wide, and
 * sends it block by block; on an exception it shows the text in tvMessage and returns false.
 * Sales, receipt, full order and sales return prints are counted with updatePrintCount when their
 * builder returns true.
 */
package com.velletec.pos.sale.printers.bpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import printersdk.PrinterConnection;
import printersdk.PrinterConnectStatusListener;
import printersdk.ThermalPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import java.io.File;
import printersdk.PrinterConnector;

/**
 * Holds the state that one print run shares between the builders: the open connection, the printer
 * wrapper, the company cursor and the settings read once in onCreate. Almost every builder reads
 * the same crCompany columns by index and appends the same separator strings, so changing either
 * one changes every layout in this class.
 */
public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Recreated on every PrintMposData call around curConnect, so each press of Print starts with
     * a new wrapper over the same open connection. All builders write through this field rather
     * than through a local printer.
     */
    private ThermalPrinter printer;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * tvMessage shows the text of any exception a builder catches and is cleared in onCreate.
     * tvPrintCount shows the stored print count over the limit, as set by updatePrintCount.
     */
    private TextView tvMessage, tvPrinter, tvPrintCount;
    private static final int REQUEST_PERMISSION=100;
    private Context mContext = null;
    private ApplicationPermissions permissions;
    /**
     * btnPrint is switched on and off by connectListener. btnCancel finishes the activity.
     * vw_PrintCount is made visible only for the voucher types that carry a print limit.
     */
    private View btnPrint, btnCancel, vw_PrintCount;
    /**
     * Type is the TYPE extra. It picks the builder in PrintMposData, and it is also the key passed
     * to the print-count and outstanding-balance lookups. FROM is read from the FROM extra in
     * onCreate.
     */
    private String Type, FROM;
    /**
     * ID is the ID extra, 0 when absent. Most builders look up the master row with it. In combined
     * mode (SRR 1) it is a CombinedEntryMaster id rather than a sales id.
     */
    private int ID;
    /**
     * From the ISESTIMATE extra, false by default. For SALES it routes to the estimate layout in
     * both modes. For RECEIPT it replaces the logo and full company header with the second company
     * name.
     */
    private boolean isEstimate;
    /**
     * Numbers of blank lines fed before and after every print. onCreate clamps topTear to at least
     * 0 and turns a bottomTear of 0 or less into 4.
     */
    private int topTear, bottomTear;

    /**
     * Opened in onCreate with the stored printer address and closed in onDestroy. Every
     * ThermalPrinter built in PrintMposData writes through this one connection.
     */
    private PrinterConnection curConnect = null;
    /**
     * Dash and underscore rule lines that onCreate builds 48 characters wide. Builders append them
     * between blocks, and balance blocks use the underscore one.
     */
    private String seperator = "", seperator_ = "";
    /**
     * Company header row. PrintMposData closes it and queries it again before each print. Builders
     * move it to row 0 and read fixed indexes, which the godown query lines up as 3 display name,
     * 4 to 6 address lines, 7 PIN, 8 and 9 phone and mobile, 10 email, 12 tax number, 16 and 18
     * country and state, and 39 excise number.
     */
    private Cursor crCompany = null;
    /**
     * Decimal places for money, put into patterns such as "%." + currencyNOD + "f". With 2, the
     * value 1234.5 prints as 1234.50. onCreate replaces the default of 2 with the company setting.
     */
    private int currencyNOD = 2;
    /**
     * Maximum number of prints per voucher, read from settings in onCreate. A value of 0 means no
     * limit: updatePrintCount then shows NA and onClick never blocks printing.
     */
    private int printMaxLimit = 0;
    /**
     * Logo decoded in onCreate when logo printing is on and a logo URL is set. It stays null if
     * the file is missing or cannot be decoded, and every builder then skips the image.
     */
    private Bitmap logoimg = null;
    /**
     * QR payload that creatSalesData reads from the SAQREncryptedData column. creatSRRData also
     * reads this field but does not set it.
     */
    private String SAQRString = "";

    /**
     * IRN details of the sale. creatSalesData and creatSRRData overwrite these fields from the
     * sales master. The QR code and IRN text print only when the flag is "Yes" and the IRN number
     * is not empty, so the defaults print nothing.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    /**
     * The same IRN fields for a sales return. creatSalesReturnData and creatSRRData set them from
     * the return master.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Enables printing while the printer is connected (1), disables it once disconnected (2)
    // Print button is enabled only while the printer is connected (1) and disabled on disconnect (2)
    PrinterConnectStatusListener connectListener = new PrinterConnectStatusListener() {
        @Override
        public void onStatus(int cnntStatus, String address) {
            // Any status code other than 1 or 2 leaves the button as it is.
            switch (cnntStatus) {
                case 1:
                    btnPrint.setEnabled(true);
                    break;

                case 2:
                    btnPrint.setEnabled(false);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs one print in a fixed order: build the printer wrapper, load the header cursor, feed the
     * top gap, run the builder for Type, feed the bottom gap. The header cursor has to be loaded
     * before the switch because every builder that prints a header reads it without reloading it.
     */
    private void PrintMposData() {
        printer = new ThermalPrinter(curConnect);

        // Closing the cursor left by the previous press before querying again keeps only one open
        // company cursor per activity. onDestroy closes the last one.
        if (crCompany != null) crCompany.close();
        crCompany = db.rawQuery(
                "Select * from CompanyMaster WHERE CompanyId=?",
                new String[]{dbUtils.getCompanyId()});
        // With godown addresses on, the company row is replaced by a join in which each godown
        // value wins over the company value through ifnull, so a godown without its own phone
        // still prints the company phone. The godown name matches regardless of case. If no godown
        // row matches, the cursor is empty and any builder that reads it fails into its catch
        // block.
        if (dbUtils.isPrintGodownAddress()) {
            // The plain company cursor opened just above is closed before it is replaced by the
            // godown join.
            crCompany.close();
            crCompany = db.rawQuery(
                    "Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
                            " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                            " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                    new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }
        // The top tear gap goes out before any builder output. The bottom gap at the end of the
        // method is fed whatever the builder returned, because the builders catch their own
        // exceptions.
        printer.feedLines(topTear);
        // A Type that matches no case prints only the two tear gaps.
        switch (Type) {
            case "ORDER":
                // With details-only printing the compact order layout prints, and its result is
                // not used, so the print count does not change.
                if(dbUtils.isPrintODetailsOnly())
                creatSalesOrderDetailsData();
                else {
                    // The stored count goes up only when the builder returns true. The builders
                    // return true in every case except a caught exception, including when the
                    // master row was not found.
                    if (creatSalesOrderData())
                        updatePrintCount(false);
                }
                break;
            case "SALES":
                // SRR set to 1 means ID names a combined entry that links a sale, a return and a
                // receipt, and creatSRRData prints it. Estimates take the estimate layout in both
                // modes and never change the print count.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (creatSalesData())
                            updatePrintCount(false);
                    }else{
                        creatEstimateSalesData();
                    }
                } else {
                    if (!isEstimate) {
                        if (creatSRRData())
                            updatePrintCount(false);
                    }else{
                        creatEstimateSalesData();
                    }
                }
                break;
            case "RECEIPT":
                // Receipts are counted like sales when their builder succeeds.
                if (creatReceiptData())
                    updatePrintCount(false);
                break;
            // This case and every case after it print stock vouchers, reports or expenses, apart
            // from SALESRETURN, which is counted. None of the others touch the print count.
            case "PRODUCTION":
                creatProductionData();
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "SALESRETURN":
                // Sales returns are counted like sales and receipts.
                if (creatSalesReturnData())
                    updatePrintCount(false);
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }
        printer.feedLines(bottomTear);
    }

    /**
     * Prints a daily summary from the amounts passed in the SUMMARYDATA extra, with the DATADATE
     * extra printed as given. When SUMMARYDATA is missing nothing is printed and the method still
     * returns true.
     */
    private boolean creatDailyActiveSummaryData() {

        // A 37-character rule. After the 5-space indent used by every row here it ends at column
        // 42, under the amount column.
        String seperatorline = Utils.getSeperatorline("_", 37);
        StringBuilder sb = new StringBuilder();
        // The date is printed exactly as the caller sent it. This builder does no date formatting
        // or database lookup for it.
        String dataDate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        if (summaryData != null) {

            try {
                sb.delete(0, sb.length());
                // Row 0 of the header cursor is selected before any getString call. A requeried
                // cursor starts before its first row, so reading without this move would fail.
                crCompany.moveToPosition(0);
                // The logo needs three things: the setting on, a decoded bitmap and a non-empty
                // logo URL. A failure while printing it is only logged, so the text below still
                // prints.
                if (dbUtils.isLogoInPrint()) {
                    if (logoimg != null) {
                        if(dbUtils.getLogoUrl().length()>0) {
                            try {
                                printer.printImage(logoimg, 1, 384)
                                        .flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The display name at index 3 goes out on its own line. The 8 and 16 arguments are
                // used only on this first header line; all other header lines pass 0 and 0.
                printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);

                // Each optional header line prints only when its trimmed value is not empty, so
                // blank address parts leave no empty lines behind.
                if (crCompany.getString(4).trim().length() > 0)
                    printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                if (crCompany.getString(5).trim().length() > 0)
                    printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                if (crCompany.getString(6).trim().length() > 0)
                    printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                if (crCompany.getString(7).trim().length() > 0)
                    printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                // Joins country and state (indexes 16 and 18) with a comma and drops whichever is
                // blank. "A" and "B" give "A,B", while "" and "B" give "B". When both are blank
                // the line is skipped.
                String Contact = "";
                if (crCompany.getString(16).trim().length() > 0)
                    Contact = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (Contact.trim().length() > 0)
                        Contact = Contact + "," + crCompany.getString(18).trim();
                    else
                        Contact = crCompany.getString(18).trim();
                }

                if (Contact.trim().length() > 0)
                    printer.printText(Contact, 1, 0, 0).feedLines(1);
                Contact = "";
                // The same join for phone and mobile, indexes 8 and 9.
                if (crCompany.getString(8).trim().length() > 0)
                    Contact = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (Contact.trim().length() > 0)
                        Contact = Contact + "," + crCompany.getString(9).trim();
                    else
                        Contact = crCompany.getString(9).trim();
                }

                if (Contact.trim().length() > 0)
                    printer.printText(Contact, 1, 0, 0).feedLines(1);

                if (crCompany.getString(10).trim().length() > 0)
                    printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                // The tax number label is GSTIN when gstTax is 1 and TRN for any other value.
                if (crCompany.getString(12).trim().length() > 0)
                    printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12), 1, 0, 0).feedLines(1);
                // The excise number prints only when the EXCS permission is 1 and index 39 is not
                // blank.
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        printer.printText("EXCISE NO:" +crCompany.getString(39), 1, 0, 0).feedLines(1);
                }
                sb.append("\n");
                printer.printText("DAILY ACTIVITY SUMMARY REPORT", 1, 0, 0).feedLines(1);

                sb.delete(0, sb.length());
                // User, godown and date form one block between two rule lines. The user and godown
                // come from the current settings, not from the summary data.
                sb.append(seperator);
                sb.append("User : " + dbUtils.getUserName() + "\n");
                sb.append("Godown : " + dbUtils.getGodown() + "\n");
                sb.append("Date : " + dataDate + "\n");
                sb.append(seperator);

                // Each section appears only when its permission flag is 1. Every row is 5 spaces,
                // a 25-wide label and a 12-wide right-aligned amount, 42 characters in all. With
                // currencyNOD 2 and an amount of 1234.5, the amount cell is five spaces followed
                // by 1234.50.
                if (permissions.sales == 1) {
                    sb.append("SALES\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Credit Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "UPI Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Card Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");

                    // The rule under the payment kinds is indented so it sits beneath the amounts.
                    // The total that follows is the stored summary total; it is not recomputed
                    // from the rows above.
                    sb.append(String.format("%5s", ""));
                    sb.append(seperatorline);

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");

                }

                // The order section has a single row with the order total.
                if (permissions.salesOrder == 1) {
                    sb.append("ORDER\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Sales Order AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");
                }

                // Receipt rows cover cash, cheque and UPI. The total row below prints
                // receiptTotAMT from the summary.
                if (permissions.receipt == 1) {
                    sb.append("RECEIPT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cheque Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "UPI Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");

                    // The discount row appears only when receipt discounts are enabled, the same
                    // setting that adds discount columns to the receipt printouts.
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%5s", ""));
                        sb.append(String.format("%-25s", "Total Disc AMT"));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                    }

                    sb.append(String.format("%5s", ""));
                    sb.append(seperatorline);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");

                }

                // The payment section lists cash and cheque, then a rule and the payment total.
                if (permissions.payment == 1) {
                    sb.append("PAYMENT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cheque Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(seperatorline);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");

                }

                // Sales returns have a single amount row.
                if (permissions.salesReturn == 1) {
                    sb.append("SALES RETURN\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Sales Return AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");

                }

                // Expenses have no permission check, so this section prints in every summary.
                sb.append("EXPENSES\n");
                sb.append(String.format("%5s", ""));
                sb.append(String.format("%-25s", "Total Exp.AMT"));
                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");



                sb.append(seperator);
                // The whole body goes out in one printText call. trim removes the trailing
                // newline, so the feed after it supplies the line end.
                printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                sb.delete(0, sb.length());

            } catch (Exception e) {
                // Any failure, including an empty header cursor, is reported in tvMessage and the
                // caller gets false.
                tvMessage.setText(e.toString());
                return false;
            }


        }
        return true;
    }




    /**
     * Prints an estimate for a sale without the full company header: the second company name, the
     * estimate label, items at the tax-inclusive rate, discounts, round-off and total, then the
     * party balance if enabled. In combined mode the linked return and receipt add only their
     * amounts to the balance block.
     */
    private boolean creatEstimateSalesData() {
        double dBalance = 0.0, dReturnAmt = 0.0;
        double dSalesAmt = 0.0, dSubTotal;
        // iSMID starts as ID and is replaced from the combined entry when SRR is 1. iRID and
        // iRecID stay 0 outside combined mode, so their blocks below are skipped.
        int iSMID = ID, iPartyID = 0, iRID = 0, iRecID = 0;
        StringBuilder sb = new StringBuilder();
        Cursor crSalesMaster = null, crSalesDetails = null, crSalesLedgerDetails = null, crTotal = null, crSalesReturnMaster = null, crReceipt = null;
        boolean isFreeItemExists = false;
        String SalesMode = "Credit";
        // Keyword removal is a setting; the keyword is trimmed and upper-cased so it can be
        // compared with the upper-cased item name in SQL.
        boolean isStartsRemove = dbUtils.isEstHideKeyWord();
        String StartsVal = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        String currentItemName = "";

        try {
            // A combined entry links the sale with its sales return and receipt
            if (permissions.SRR == 1) {
                // Looks the combined entry up by company and ID. When no row is found, the sales
                // id stays at ID and the return and receipt ids stay 0.
                crSalesReturnMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), ID + ""});
                if (crSalesReturnMaster != null) {
                    if (crSalesReturnMaster.getCount() > 0) {
                        crSalesReturnMaster.moveToPosition(0);
                        crSalesReturnMaster.getInt(0);
                        iSMID = crSalesReturnMaster.getInt(1);
                        iRID = crSalesReturnMaster.getInt(2);
                        iRecID = crSalesReturnMaster.getInt(3);
                    }
                    crSalesReturnMaster.close();
                    crSalesReturnMaster = null;
                }
            }
            // Everything about the sale itself needs a sale id. A combined entry without a sale
            // still reaches the return, receipt and balance parts.
            if (iSMID > 0) {
                // Optionally strip the configured text from item names
                if (isStartsRemove) {
                    // Builds SQL text rather than a bound parameter. replace(upper(ItemName),
                    // keyword, '') removes every occurrence of the keyword and leaves the name
                    // upper-cased, so with the keyword EST, "Est Rice" prints as " RICE". Quotes
                    // in the keyword are doubled to keep it inside the string literal.
                    currentItemName = "replace(upper(sd.ItemName),'" + StartsVal.replace("'", "''") + "','')";
                } else {
                    currentItemName = "sd.ItemName";
                }
                // Party is MailingName unless that is empty. Columns used later: 0 number, 1 and 2
                // date and time, 3 amount, 4 party id, 5 party, 6 to 8 address, 11 tax number, 13
                // sales mode and 14 entered name.
                crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{iSMID + "", dbUtils.getCompanyId()});
                // Item columns by index: 1 name, 3 quantity, 4 free quantity, 5 unit, 10 discount
                // percent, 18 IncRate, 19 InTotalAmt, 21 second unit, 22 and 23 unit decimals, 26
                // to 28 extra field. IncRate is the entered rate when rates are inclusive;
                // otherwise it is the rate plus IGST and CESS, so 100 at 18 percent gives 118.00.
                // The tiny constant added before round() makes a value such as 2.345 that is
                // stored just under the half round up.
                crSalesDetails = db.rawQuery("Select sd.ItemID," + currentItemName + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{iSMID + ""});
                String tableName = "";
                // taxSeprate picks the second ledger table. Both tables are read with the same
                // three columns.
                if (permissions.taxSeprate==1)
                    tableName = "SalesLedgerDetails2";
                else
                    tableName = "SalesLedgerDetails";

                // Only the Discount ledger is listed on an estimate, and only when its amount is
                // not zero.
                crSalesLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+tableName+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{iSMID + ""});
                // The sub total adds tax, CESS and excise per line, matching the tax-inclusive
                // amounts printed for each item.
                crTotal = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{iSMID + ""});
                if (crSalesMaster != null) {
                    if (crSalesMaster.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crSalesMaster.moveToPosition(0);

                        // On estimates the second company name stands in for the logo and full
                        // header. When it is empty, the estimate label is the first line printed.
                        if (dbUtils.getCompanyName2().length() > 0) {
                            String header = dbUtils.getCompanyName2();
                            printer.printText(header.trim(), 1, 8, 0).feedLines(1);
                        }
                        String title = dbUtils.getEstPrintLabel();
                        printer.printText(title, 1, 0, 0).feedLines(1);

                        sb.delete(0, sb.length());
                        sb.append(seperator);
                        // shown records whether a number or date line was added, so the rule below
                        // them appears only when something sits above it.
                        boolean shown = false;

                        if (dbUtils.isEstBillNo()) {
                            shown = true;
                            sb.append("NO." + crSalesMaster.getString(0) + "\n");
                        }

                        if (dbUtils.isPrintDateInBtPrinter()) {
                            shown = true;
                            sb.append(String.format("%-24s", "DATE" + " " + crSalesMaster.getString(1)));
                            sb.append(String.format("%24s", "TIME" + " " + crSalesMaster.getString(2)) + "\n");
                        }

                        if (shown)
                            sb.append(seperator);


                        // Customer details are a setting of their own. For a walk-in Cash party
                        // with an entered name, the entered name prints instead of "Cash".
                        if (dbUtils.isEstPrintWithCustDetails()) {
                            sb.append(String.format("%-10s", "Customer : "));
                            if (crSalesMaster.getString(5).trim().equals("Cash") && crSalesMaster.getString(14).trim().length() > 0) {
                                sb.append(crSalesMaster.getString(14).trim() + "\n");
                            } else
                                sb.append(crSalesMaster.getString(5) + "\n");

                            if (crSalesMaster.getString(6).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSalesMaster.getString(6) + "\n");
                            }
                            if (crSalesMaster.getString(7).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSalesMaster.getString(7) + "\n");
                            }
                            if (crSalesMaster.getString(8).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSalesMaster.getString(8) + "\n");
                            }
                            if (crSalesMaster.getString(11).trim().length() > 0) {
                                sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                                sb.append(crSalesMaster.getString(11) + "\n");
                            }
                            sb.append(seperator);
                        }

                        // Column widths 5+43 for the first line and 7+6+13+5+17 for the second
                        // both add up to 48.
                        sb.append(String.format("%-5s", "Sln"));
                        sb.append(String.format("%-43s", "ItemName") + "\n");
                        // Extra-field labels get their own header line, and each item with an
                        // extra field prints its values beneath them.
                        if (dbUtils.isXFieldInPrint()) {
                            sb.append(String.format("%7s", dbUtils.getXField1Label()));
                            sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");

                        }
                        sb.append(String.format("%7s", "Qty"));
                        sb.append(String.format("%6s", "Unit"));
                        sb.append(String.format("%13s", "Rate"));

                        sb.append(String.format("%5s", "Disc"));
                        sb.append(String.format("%17s", "Amount") + "\n");
                        sb.append(seperator);
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());
                        int iCount = 0;
                        // First pass: lines with a positive quantity get running numbers from
                        // iCount, so skipped zero-quantity lines leave no gaps. Any positive free
                        // quantity sets isFreeItemExists for the second pass.
                        for (int iIndex = 0; iIndex < crSalesDetails.getCount(); iIndex++) {
                            crSalesDetails.moveToPosition(iIndex);
                            if ((crSalesDetails.getDouble(4)) > 0)
                                isFreeItemExists = true;
                            if (crSalesDetails.getDouble(3) > 0) {
                                iCount++;
                                sb.append(String.format("%-5s", iCount + ""));
                                sb.append(String.format("%-43s", crSalesDetails.getString(1)) + "\n");
                                // Extra-field values print only for items whose extra field is
                                // set. A value of 0 prints as a dash, and other values print as
                                // raw doubles such as 2.0.
                                if (dbUtils.isXFieldInPrint() && (crSalesDetails.getString(26).trim().length() > 0)) {
                                    sb.append((crSalesDetails.getDouble(27) > 0) ? String.format("%7s", crSalesDetails.getDouble(27) + "") : "-");
                                    sb.append(((crSalesDetails.getDouble(28) > 0) ? String.format("%7s", crSalesDetails.getDouble(28) + "") : "-") + "\n");
                                }
                                // Decimals of the main unit, or of the alternate unit when that was used
                                int NOD = crSalesDetails.getInt(22);
                                if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21)))
                                    NOD = crSalesDetails.getInt(23);

                                // The quantity uses the unit's decimals. With MUNOD 0 and ALTUNOD
                                // 2, a line in the second unit shows 1.5 as 1.50, while in any
                                // other unit it shows 2, because Formatter rounds half up.
                                sb.append(String.format("%7s", String.format("%." + NOD + "f", crSalesDetails.getDouble(3))));
                                sb.append(String.format("%6s", crSalesDetails.getString(5)));
                                // The Rate cell shows IncRate and the Amount cell shows
                                // InTotalAmt, so estimate lines are tax-inclusive. The Disc cell
                                // shows the discount percent in MRApplication.decimal form.
                                sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(18))));
                                sb.append(String.format("%5s", MRApplication.decimal.format(crSalesDetails.getDouble(10))));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(19))) + "\n");
                            }
                        }
                        // The second pass lists free quantities under a "*Free Items" marker. Only
                        // the quantity is filled in and the rest of each row is blank padding.
                        if (isFreeItemExists) {
                            sb.append("*Free Items\n");
                            for (int iIndex = 0; iIndex < crSalesDetails.getCount(); iIndex++) {
                                crSalesDetails.moveToPosition(iIndex);
                                if (crSalesDetails.getDouble(4) > 0) {
                                    sb.append(String.format("%-5s", "**"));
                                    sb.append(String.format("%-43s", crSalesDetails.getString(1)) + "\n");
                                    int NOD = crSalesDetails.getInt(22);
                                    String QtyDisplay = String.format("%." + NOD + "f", crSalesDetails.getDouble(4));
                                    if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21)))
                                        QtyDisplay = String.format("%." + crSalesDetails.getInt(23) + "f", crSalesDetails.getDouble(4));

                                    sb.append(String.format("%7s", QtyDisplay));
                                    sb.append(String.format("%6s", ""));
                                    sb.append(String.format("%13s", ""));
                                    sb.append(String.format("%5s", ""));
                                    sb.append(String.format("%17s", "") + "\n");
                                }
                            }
                        }
                        sb.append(seperator);
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                        // The item cursor is closed once both passes are done. The total and
                        // ledger cursors are closed after their own use below.
                        crSalesDetails.close();

                        // crTotal has a single row. Its SUM is the starting value of dSubTotal,
                        // which the round-off check uses.
                        crTotal.moveToPosition(0);
                        sb.append(String.format("%-18s", "Sub Total"));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                        dSubTotal = crTotal.getDouble(0);

                        crTotal.close();

                        // Each discount row is also added to dSubTotal, so the round-off below
                        // compares items plus discounts against the voucher amount.
                        for (int iIndex = 0; iIndex < crSalesLedgerDetails.getCount(); iIndex++) {
                            crSalesLedgerDetails.moveToPosition(iIndex);
                            sb.append(String.format("%-18s", crSalesLedgerDetails.getString(0).trim()));
                            sb.append(String.format("%8s", ":"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedgerDetails.getDouble(2))) + "\n");
                            dSubTotal += crSalesLedgerDetails.getDouble(2);

                        }

                        // Round off is the amount by which the stored voucher amount differs from
                        // items plus discounts. Items 117.60, discount -2.00 and voucher 116.00
                        // give 0.40. The line prints only when the difference is not exactly zero.
                        double dDiff = crSalesMaster.getDouble(3) - dSubTotal;
                        if (dDiff != 0.0) {
                            sb.append(String.format("%-18s", "Round off"));
                            sb.append(String.format("%8s", ":"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", dDiff)) + "\n");

                        }

                        crSalesLedgerDetails.close();
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                        // Total is the stored voucher amount. It goes out as its own block after
                        // the sub total and ledger lines.
                        sb.append(String.format("%-18s", "Total"));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesMaster.getDouble(3))) + "\n");

                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                        // Amount, mode and party are kept for the balance block, which runs after
                        // this branch ends.
                        dSalesAmt = crSalesMaster.getDouble(3);
                        SalesMode = crSalesMaster.getString(13).trim();
                        iPartyID = crSalesMaster.getInt(4);
                    }

                }

            }

            // Only the return amount is needed. Nothing about the return itself prints in an
            // estimate.
            if (iRID > 0) {
                crSalesReturnMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{iRID + "", dbUtils.getCompanyId()});
                if (crSalesReturnMaster != null) {
                    if (crSalesReturnMaster.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crSalesReturnMaster.moveToPosition(0);
                        dReturnAmt = crSalesReturnMaster.getDouble(3);
                    }
                    crSalesReturnMaster.close();
                    crSalesReturnMaster = null;
                }
            }
            // Only the receipt amount is kept, for the balance block.
            if (iRecID > 0) {
                crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{iRecID + "", dbUtils.getCompanyId()});
                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);
                        dBalance = crReceipt.getDouble(3);

                    }
                    crReceipt.close();
                    crReceipt = null;
                }
            }
            // Balance block: the balance before this sale, then one line for each linked voucher,
            // then the balance after the last of them, all between underscore rules.
            if (dbUtils.isOutstandingInPrint()) {
                printer.feedLines(1);
                sb.append(seperator_);
                sb.append(String.format("%-16s", "Prev.Bal"));
                sb.append(String.format("%2s", ":"));

                // The previous balance is looked up with the sale id and Type. A negative value
                // prints as a positive number with the Cr label after it, a positive value with
                // the Dr label, and zero prints bare.
                double dPBalance = dbUtils.getOutstandingBeforeBill(iPartyID, Type, iSMID);

                if (dPBalance < 0)
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                else if (dPBalance > 0)
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance) + " " + getResources().getString(R.string.dr)) + "\n");
                else
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance)) + "\n");

                // dPBalance is overwritten by each voucher that is present, in the order sale,
                // receipt, return, so the last one present gives the closing balance.
                if (iSMID > 0) {
                    sb.append(String.format("%-16s", "Sales AMT"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dSalesAmt)) + "\n");
                    dPBalance = dbUtils.getOutstandingThroughBill(iPartyID, "SALES", iSMID);
                    // A non-credit sale with no linked receipt adds a line named after its mode
                    // that repeats the sale amount, for example "Cash AMT".
                    if (!SalesMode.equals("Credit") && iRecID <= 0) {
                        sb.append(String.format("%-16s", SalesMode + " AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dSalesAmt)) + "\n");
                    }
                } else {
                    // Without a sale the balance starts at 0, and a linked receipt or return
                    // replaces it below.
                    dPBalance = 0.0;
                }
                if (iRecID > 0) {
                    sb.append(String.format("%-16s", "Receipt AMT"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dBalance)) + "\n");
                    dPBalance = dbUtils.getOutstandingThroughBill(iPartyID, "RECEIPT", iRecID);

                }
                if (iRID > 0) {
                    sb.append(String.format("%-16s", "S.Return AMT"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dReturnAmt)) + "\n");
                    dPBalance = dbUtils.getOutstandingThroughBill(iPartyID, "SALESRETURN", iRID);

                }
                sb.append(String.format("%-16s", "Balance"));
                sb.append(String.format("%2s", ":"));
                // Here the Cr or Dr label comes before the amount, unlike in the previous-balance
                // line.
                if (dPBalance < 0)
                    sb.append(String.format("%30s", getResources().getString(R.string.cr) + " " + String.format("%." + currencyNOD + "f", dPBalance * -1)) + "\n");
                else if (dPBalance > 0)
                    sb.append(String.format("%30s", getResources().getString(R.string.dr) + " " + String.format("%." + currencyNOD + "f", dPBalance)) + "\n");
                else
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", dPBalance)) + "\n");

                sb.append(seperator_);
                printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                sb.delete(0, sb.length());

            }
            return true;
        } catch (Exception ex) {
            // On failure the message goes to tvMessage. Cursors still open at that point are not
            // closed here.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

	/**
	 * Prints a goods receive note: company header, number, date and time, party, item count and
	 * items with quantity and unit, then the narration and print time when those settings are on.
	 */
	private boolean creatGRNGRVData() {
		StringBuilder sb = new StringBuilder();
		try {
			// Master and detail cursors are both opened before the master is checked. The detail
			// cursor is closed only inside the found branch.
			Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(this.ID), dbUtils.getCompanyId()});
			Cursor crStock = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(this.ID)});
			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					sb.delete(0, sb.length());
					this.crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					if (dbUtils.isLogoInPrint()) {
						if (this.logoimg != null) {
							if (dbUtils.getLogoUrl().length() > 0) {
								try {
									// This builder finishes the logo with lineFeed; a failure is
									// logged and the header text still prints.
									this.printer.printImage(this.logoimg, 1, 384).lineFeed();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					this.printer.printText(this.crCompany.getString(3), 1, 8, 16).feedLines(1);
					if (this.crCompany.getString(4).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(4), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(5).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(5), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(6).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(6), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(7).trim().length() > 0) {
						this.printer.printText("PIN " + this.crCompany.getString(7), 1, 0, 0).feedLines(1);
					}
					String address = "";
					if (this.crCompany.getString(16).trim().length() > 0) {
						address = this.crCompany.getString(16).trim();
					} else {
						address = "";
					}
					if (this.crCompany.getString(18).trim().length() > 0){
						if(address.trim().length() > 0){
							address += "," + this.crCompany.getString(18).trim();
						}else{
							address = this.crCompany.getString(18).trim();
						}
					}
					if(address.trim().length() > 0) {
						this.printer.printText(address, 1, 0, 0).feedLines(1);
					}
					address = "";
					if (this.crCompany.getString(8).trim().length() > 0) {
						address = this.crCompany.getString(8).trim();
					} else {
						address = "";
					}
					if (this.crCompany.getString(9).trim().length() > 0){
						if(address.trim().length() > 0){
							address += "," + this.crCompany.getString(9).trim();
						}else{
							address = this.crCompany.getString(9).trim();
						}
					}
					if(address.trim().length() > 0) {
						this.printer.printText(address, 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(10).trim().length() > 0) {
						this.printer.printText(this.crCompany.getString(10), 1, 0, 0).feedLines(1);
					}
					if (this.crCompany.getString(12).trim().length() > 0) {
						this.printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12), 1, 0, 0).feedLines(1);
					}
					if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
						this.printer.printText("EXCISE NO:" + this.crCompany.getString(39), 1, 0, 0).feedLines(1);
					}
					sb.append("\n");
					this.printer.printText("GRN/GRV",1, 0, 0).feedLines(1);
					sb.delete(0, sb.length());
					sb.append(this.seperator);
					sb.append("NO." + crMaster.getString(0) + "\n");
					// The date is left-aligned in 24 columns and the time right-aligned in 24,
					// filling one 48-wide line.
					sb.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
					sb.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");
					sb.append(this.seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crMaster.getString(3) + "\n");
					sb.append(String.format("%-15s", "No Of Items : "));
					// The count is the number of detail rows, including any rows with zero
					// quantity.
					sb.append(crStock.getCount() + "\n");
					sb.append(String.format("%-4s", "Sln"));
					sb.append(String.format("%-30s", "ItemName"));
					sb.append(String.format("%7s", "Qty"));
					sb.append(String.format("%7s", "Unit") + "\n");
					sb.append(this.seperator);
					this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
					sb.delete(0, sb.length());
					for (int i = 0; i < crStock.getCount(); i++) {
						crStock.moveToPosition(i);
						// Each item takes two lines: the number and name (4+44), then 34 spaces
						// and the quantity and unit in 7 columns each, under the Qty and Unit
						// headings.
						sb.append(String.format("%-4s", "" + (i + 1)));
						sb.append(String.format("%-44s", crStock.getString(1)) + "\n");
						sb.append(String.format("%34s", ""));
						// Quantity formatting here is done by MRApplication.decimal, not by the
						// unit's decimal count.
						sb.append(String.format("%7s", MRApplication.decimal.format(crStock.getDouble(2))));
						sb.append(String.format("%7s", crStock.getString(4).trim()) + "\n");
					}
					sb.append(this.seperator);
					this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
					sb.delete(0, sb.length());
					crStock.close();
					// The narration prints with a blank line before it, only when the setting is
					// on and the narration is not blank.
					if (dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0) {
						this.printer.feedLines(1).printText("Narration : " + crMaster.getString(4).trim(), 0, 0, 0).feedLines(1);
					}
					// The timestamp is the device clock at print time, formatted by
					// MRApplication.dateFormat.
					if (dbUtils.isPrintDateInBtPrinter())
						this.printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
				}
				crMaster.close();
			}
			return true;
		} catch (Exception e) {
			this.tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Prints one ledger statement voucher passed in the DATA extra. Item and ledger rows come from
	 * tables keyed by the SERVERID extra. Receipt, Payment and Journal vouchers list ledgers with
	 * Dr and Cr; other types list items followed by a subtotal, the ledgers and the total.
	 */
	private boolean creatLSDetailsData() {
		StringBuilder sb = new StringBuilder();
		try {
			// SERVERID defaults to 0 when absent, and the detail queries then match whatever rows
			// are stored with ServerMID 0.
			int serverMId = this.getIntent().getIntExtra("SERVERID", 0);
			LedgerStatementData lData = (LedgerStatementData) this.getIntent().getSerializableExtra("DATA");
			String ledger = getIntent().getStringExtra("LNAME");
			Cursor crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverMId)});
			Cursor crLedger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverMId)});
			// Nothing prints when DATA is missing, and the method still returns true.
			if (lData != null) {
				sb.delete(0, sb.length());
				this.crCompany.moveToPosition(0);
				if (dbUtils.isLogoInPrint()) {
					if (this.logoimg != null) {
						if (dbUtils.getLogoUrl().length() > 0) {
							try {
								this.printer.printImage(this.logoimg, 1, 384).lineFeed();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				this.printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
				if (this.crCompany.getString(4).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(4), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(5).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(5), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(6).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(6), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(7).trim().length() > 0) {
					this.printer.printText("PIN " + this.crCompany.getString(7), 1, 0, 0).feedLines(1);
				}
				String address = "";
				if (this.crCompany.getString(16).trim().length() > 0) {
					address = this.crCompany.getString(16).trim();
				} else {
					address = "";
				}
				if (this.crCompany.getString(18).trim().length() > 0) {
					if (address.trim().length() > 0) {
						address += "," + this.crCompany.getString(18).trim();
					} else {
						address = this.crCompany.getString(18).trim();
					}
				}
				if (address.trim().length() > 0) {
					this.printer.printText(address, 1, 0, 0).feedLines(1);
				}
				address = "";
				if (this.crCompany.getString(8).trim().length() > 0) {
					address = this.crCompany.getString(8).trim();
				} else {
					address = "";
				}
				if (this.crCompany.getString(9).trim().length() > 0) {
					if (address.trim().length() > 0) {
						address += "," + this.crCompany.getString(9).trim();
					} else {
						address = this.crCompany.getString(9).trim();
					}
				}
				if (address.trim().length() > 0) {
					this.printer.printText(address, 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(10).trim().length() > 0) {
					this.printer.printText(this.crCompany.getString(10), 1, 0, 0).feedLines(1);
				}
				if (this.crCompany.getString(12).trim().length() > 0) {
					this.printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12), 1, 0, 0).feedLines(1);
				}
				if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
					this.printer.printText("EXCISE NO:" + this.crCompany.getString(39), 1, 0, 0).feedLines(1);
				}
				// The main voucher type from the statement data appears in brackets after the
				// title.
				sb.append("LEDGER STATEMENT(" + lData.VchTypeMain + ")\n");
				this.printer.printText(sb.toString(), 1, 0, 0).feedLines(1);
				sb.delete(0, sb.length());
				sb.delete(0, sb.length());
				sb.append(this.seperator);
				sb.append(String.format("%-42s", "VCH.NO : " + lData.VchNo) + "\n");
				sb.append(String.format("%-42s", "DATE : " + lData.VchDate) + "\n");
				// The customer line is left out when LNAME is blank.
				if (ledger.trim().length() > 0) {
					sb.append(String.format("%-42s", "Customer : " + ledger) + "\n");
				}
				sb.append(this.seperator);
				this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
				sb.delete(0, sb.length());
				// Receipt, payment and journal vouchers list ledgers; other vouchers list items
				if (lData.VchTypeMain.equals("Receipt") || lData.VchTypeMain.equals("Payment")
						|| lData.VchTypeMain.equals("Journal")) {
					sb.append(String.format("%-20s", "Ledger"));
					sb.append(String.format("%14s", "Dr"));
					sb.append(String.format("%14s", "Cr") + "\n");
				} else {
					sb.append(String.format("%-48s", "ItemName") + "\n");
					sb.append(String.format("%-12s", "Qty"));
					sb.append(String.format("%14s", "RATE"));
					sb.append(String.format("%8s", "DISC%"));
					sb.append(String.format("%14s", "TOTAL") + "\n");
				}
				sb.append(this.seperator);
				if (lData.VchTypeMain.equals("Receipt") || lData.VchTypeMain.equals("Payment")
						|| lData.VchTypeMain.equals("Journal")) {
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						// Dr comes from DrAmount (index 2) and Cr from CrAmount (index 1), the
						// reverse of their order in the query.
						sb.append(String.format("%-20s", crLedger.getString(0).trim()));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1))) + "\n");
					}
					crLedger.close();
					sb.append(this.seperator);
				} else {
					double subTotal = 0;
					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						sb.append(String.format("%-48s", crItems.getString(1)) + "\n");
						// Quantity and unit are joined without formatting, so 2.0 and KG print as
						// 2.0KG. The rate is joined to its rate unit the same way, after currency
						// formatting.
						sb.append(String.format("%-12s", "" + (crItems.getDouble(2)) + (crItems.getString(3))));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
						// The discount percent prints as a raw double such as 5.0, right-aligned
						// in 8 columns.
						sb.append(String.format("%8s", (crItems.getDouble(6))));
						sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(7)) + "") + "\n");
						// subTotal sums the item amounts as stored. It is printed but never
						// compared with the statement total.
						subTotal += crItems.getDouble(7);
					}
					crItems.close();
					sb.append(this.seperator);
					sb.append(String.format("%-20s", "Sub Total"));
					sb.append(String.format("%10s", ":"));
					sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (subTotal))) + "\n");
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						sb.append(String.format("%-20s", (crLedger.getString(0))));
						sb.append(String.format("%10s", ":"));
						// Each ledger shows its credit amount, or its debit amount when the credit
						// is 0, so Cr 0 and Dr 30 print 30.00.
						sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(1) == 0 ? crLedger.getDouble(2) : crLedger.getDouble(1)))) + "\n");
					}
					sb.append(String.format("%-20s", "Total"));
					sb.append(String.format("%10s", ":"));
					// Total follows the same rule using the statement's own amounts, so Cr 0 and
					// Dr 500 print 500.00.
					sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (lData.CrAmount == 0 ? lData.DrAmount : lData.CrAmount))) + "\n");
					crLedger.close();
				}
				// The narration is added after a blank line and goes out in the same block as the
				// rows above.
				if (lData.Narration.trim().length() > 0) {
					sb.append("\n");
					sb.append("Narration : " + lData.Narration.trim() + "\n");
				}
				this.printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
				sb.delete(0, sb.length());
			}
			return true;
		} catch (Exception e) {
			this.tvMessage.setText(e.toString());
			return false;
		}
	}

    /**
     * Prints a ledger statement for a date range. It lists the LedgerStatementMaster rows between
     * FROMDATE and TODATE that match FILTER, with Dr, Cr and running balance, then the opening,
     * current and closing figures passed in the intent extras.
     */
    private boolean creatLSReportData() {


        StringBuilder xx = new StringBuilder();

        try {


            String sMode = getIntent().getStringExtra("FILTER");
            String sLName = this.getIntent().getStringExtra("LNAME");
            String sFDate = this.getIntent().getStringExtra("FROMDATE");
            String sTDate = this.getIntent().getStringExtra("TODATE");
            // Balances and totals come from the caller, not from the rows printed below. Each
            // defaults to 0 when its extra is missing.
            double dOpening = this.getIntent().getDoubleExtra("OPENINGBAL", 0.0);
            double dCurrent = this.getIntent().getDoubleExtra("CURRENTBAL", 0.0);
            double dClosing = this.getIntent().getDoubleExtra("CLOSINGBAL", 0.0);
            double dCurrentCr = this.getIntent().getDoubleExtra("CRTOTAL", 0.0);
            double dCurrentDr = this.getIntent().getDoubleExtra("DRTOTAL", 0.0);

            // Selecting three bound parameters returns one row that echoes the name and dates.
            // Here that row serves only as the gate for printing.
            Cursor crLinfo = db.rawQuery("Select ?,?,?",
                    new String[]{String.valueOf(sLName), String.valueOf(sFDate), String.valueOf(sTDate)});


            // FILTER is matched as a substring of the voucher number or type; an empty filter
            // gives %% and matches every non-null value. Dates are compared through date(VchDate),
            // both ends are included, and rows come out in date order.
            Cursor crData = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and " +
                            "CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
                    new String[]{sFDate, sTDate, dbUtils.getCompanyId(), "%" + sMode + "%", "%" + sMode + "%"});


            if (crLinfo != null) {

                if (crLinfo.getCount() > 0) {


                    xx.delete(0, xx.length());


                    crCompany.moveToPosition(0);
                    crLinfo.moveToPosition(0);

                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                // The report builders finish the logo with print(); a failure is
                                // logged and the header continues.
                                printer.printImage(logoimg, 1, 384).print();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }


                    printer.printText(crCompany.getString(3), 1, 8, 16).feed(1);


                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.printText(crCompany.getString(4), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.printText(crCompany.getString(5), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.printText(crCompany.getString(6), 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feed(1);

                    }

                    String cmpAddr = "";

                    cmpAddr = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";

                    // Nested ternary: when a state is present, it is appended after a comma if a
                    // country is already there, or used alone if not. Without a state cmpAddr is
                    // kept as it is.
                    cmpAddr = (crCompany.getString(18).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ?
                            cmpAddr + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {

                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }

                    cmpAddr = "";

                    cmpAddr = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";

                    cmpAddr = (crCompany.getString(9).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ?
                            cmpAddr + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {
                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.printText(crCompany.getString(10), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feed(1);
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {

                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feed(1);

                    }


                    // The title is centred like the header lines, while the blocks that follow are
                    // sent with zeros.
                    xx.append("LEDGER STATEMENT\n");

                    printer.printText(xx.toString().trim(), 1, 0, 0).feed(1);

                    xx.delete(0, xx.length());


                    xx.append(seperator);
                    xx.append(String.format("%-42s", "DATE : " + sFDate + " to " + sTDate) + "\n");
                    // The ledger name line prints only when LNAME is not blank.
                    if (sLName.trim().length() > 0) {
                        xx.append(String.format("%-42s", "LNAME : " + sLName) + "\n");
                    }
                    xx.append(seperator);
                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);


                    xx.delete(0, xx.length());

                    // Each voucher takes two 42-wide lines: serial number, date, type and voucher
                    // number on the first, then Dr, Cr and the running balance under CL.Bal on the
                    // second.
                    xx.append(String.format("%-4s", "Sln"));
                    xx.append(String.format("%-12s", "Vch.Date"));
                    xx.append(String.format("%-10s", "Vch.Type"));
                    xx.append(String.format("%-16s", "Vch.No") + "\n");
                    xx.append(String.format("%-4s", ""));
                    xx.append(String.format("%12s", "Dr"));
                    xx.append(String.format("%12s", "Cr"));
                    xx.append(String.format("%14s", "CL.Bal") + "\n");
                    xx.append(seperator);
                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());


                    for (int i = 0; i < crData.getCount(); i++) {

                        crData.moveToPosition(i);


                        xx.append(String.format("%-4s", ((i + 1))));
                        // Only the text before the first space of VchDate is printed, which drops
                        // any time part.
                        xx.append(String.format("%-12s", crData.getString(4).split(" ")[0]));
                        xx.append(String.format("%-10s", crData.getString(5)));
                        xx.append(String.format("%-16s", crData.getString(6)) + "\n");

                        xx.append(String.format("%-4s", ""));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", crData.getDouble(7))));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", crData.getDouble(8))));
                        // Index 13 is RunningBalance as stored, printed with its sign.
                        xx.append(String.format("%14s", String.format("%." + currencyNOD + "f", crData.getDouble(13))) + "\n");

                    }
                    xx.append(seperator);
                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());

                    xx.append(String.format("%-18s", "Total"));
                    xx.append(String.format("%12s", "Dr"));
                    xx.append(String.format("%12s", "Cr") + "\n");
                    xx.append(seperator);

                    // The opening balance goes in the Dr column when it is negative, keeping its
                    // minus sign, and in the Cr column otherwise. So -250 prints as -250.00 under
                    // Dr and 0 prints as 0.00 under Cr.
                    xx.append(String.format("%-18s", "Opening Balance"));
                    if (dOpening < 0) {
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dOpening)));
                        xx.append(String.format("%12s", "") + "\n");
                    } else {
                        xx.append(String.format("%12s", ""));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dOpening)) + "\n");
                    }
                    // Current totals use the DRTOTAL and CRTOTAL extras directly, each in its own
                    // column.
                    xx.append(String.format("%-18s", "Current Total"));
                    xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dCurrentDr)));
                    xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dCurrentCr)) + "\n");

                    // The closing balance uses the same column rule as the opening balance.
                    xx.append(String.format("%-18s", "Closing Balance"));
                    if (dClosing < 0) {
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dClosing)));
                        xx.append(String.format("%12s", "") + "\n");
                    } else {
                        xx.append(String.format("%12s", ""));
                        xx.append(String.format("%12s", String.format("%." + currencyNOD + "f", dClosing)) + "\n");
                    }

                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());


                    crData.close();
                }

                crLinfo.close();
            }
            // Success returns true here. A caught exception falls through to the false below.
            return true;
        } catch (Exception e) {

            tvMessage.setText(e.toString());

        }
        return false;
    }

    /**
     * Prints an order report for a date range: header, godown, mode and range, the overall count
     * and amount, then one entry per order with party, date, number and amount, newest first.
     */
    private boolean creatOrderReportData() {


        StringBuilder xx = new StringBuilder();

        try {

            String sMode = getIntent().getStringExtra("FILTER");
            // XREQUEST, LID and LNAME together decide whether the report covers one party or all
            // parties.
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);

            int lid = getIntent().getIntExtra("LID", 0);
            String sLName = this.getIntent().getStringExtra("LNAME");

            String sFDate = this.getIntent().getStringExtra("FROMDATE");
            String sTDate = this.getIntent().getStringExtra("TODATE");

            String fLName = "";
            String gsw = " ";

            // XREQUEST 1 narrows the report to one party, by PartyID when LID is positive and by
            // exact name otherwise. The LIKE '%%' parts match any non-null voucher number or
            // party, so they narrow nothing further.
            if (xRequest == 1) {
                if (lid > 0) {
                    // lid is an int, so only its digits enter the SQL text here.
                    fLName = " AND PartyID=" + lid + " ";
                } else {
                    // single quotes are doubled so the name stays inside the SQL literal
                    fLName = " AND Party='" + String.valueOf(sLName).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }
            } else {
                fLName = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            // With godown-wise data on, only orders of the current godown are counted, and the
            // godown name is compared regardless of case.
            if (permissions.GSW == 1) {
                gsw = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }


            switch (sMode) {

                case ("CASH"):
                    break;

                case ("CREDIT"):
                    break;

            }


            // Mode is an empty string for every order, so the mode cells print blank. Only orders
            // of the current app user within the range are listed, highest _id first.
            Cursor crData = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + fLName + gsw + " ORDER BY _id desc", new String[]{sFDate, sTDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // SUM(1) counts the matched orders, and the count is read as text for the Count cell.
            // The date and user conditions are the same as in the list query.
            Cursor crTDATA = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE " +
                            " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + fLName + gsw + " ORDER BY _id desc",
                    new String[]{sFDate, sTDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            Cursor crTData = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails " +
                            "WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + fLName + gsw + " ORDER BY _id desc)" +
                            " GROUP BY Unit",
                    new String[]{sFDate, sTDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});


            if (crData != null) {
                // A range with no orders prints nothing, not even the header, and still returns
                // true.
                if (crData.getCount() > 0) {


                    xx.delete(0, xx.length());


                    crCompany.moveToPosition(0);

                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                printer.printImage(logoimg, 1, 384).print();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    printer.printText(crCompany.getString(3), 1, 8, 16).feed(1);

                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.printText(crCompany.getString(4), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.printText(crCompany.getString(5), 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.printText(crCompany.getString(6), 1, 0, 0).feed(1);
                    }


                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feed(1);
                    }

                    String cmpAddr = "";

                    cmpAddr = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";

                    cmpAddr = (crCompany.getString(18).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ?
                            cmpAddr + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {
                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }

                    cmpAddr = "";

                    cmpAddr = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";

                    cmpAddr = (crCompany.getString(9).trim().length() > 0) ? (cmpAddr.trim().length() > 0) ? cmpAddr + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : cmpAddr;

                    if (cmpAddr.trim().length() > 0) {
                        printer.printText(cmpAddr, 1, 0, 0).feed(1);
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.printText(crCompany.getString(10), 1, 0, 0).feed(1);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feed(1);
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {

                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feed(1);

                    }

                    xx.append("\n");

                    printer.printText("ORDER REPORT", 1, 0, 0).feed(1);


                    xx.append(seperator);

                    xx.append("Godown : " + dbUtils.getGodown() + "\n");
                    // The MODE line repeats the FILTER extra as given.
                    xx.append("MODE : " + sMode + "\n");

                    xx.append(String.format("%-42s", "DATE : " + sFDate + " to " + sTDate) + "\n");
                    if (sLName.trim().length() > 0) {
                        xx.append(String.format("%-42s", "LNAME : " + sLName) + "\n");
                    }
                    xx.append(String.format("%-6s", ""));
                    xx.append(String.format("%-15s", "Particulars"));
                    xx.append(String.format("%10s", "Count"));
                    xx.append(String.format("%17s", "Amount") + "\n");

                    crTDATA.moveToPosition(0);


                    // Count (10 columns) and amount (17) line up under the Particulars heading
                    // after a 6-space indent.
                    xx.append(String.format("%-6s", ""));
                    xx.append(String.format("%-15s", "Total"));
                    xx.append(String.format("%10s", crTDATA.getString(1)));
                    xx.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTDATA.getDouble(0))) + "\n");


                    crTDATA.moveToPosition(1);

                    xx.append(seperator);


                    // With one party selected the party column is dropped and only the mode heads
                    // the first line of each entry.
                    if (xRequest == 1) {
                        xx.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        xx.append(String.format("%-40s", "Party"));
                        xx.append(String.format("%8s", "Mode") + "\n");
                    }
                    xx.append(String.format("%-12s", "DATE"));
                    xx.append(String.format("%-21s", "VchNo"));
                    xx.append(String.format("%15s", "Amount") + "\n");


                    xx.append(seperator);

                    for (int i = 0; i < crData.getCount(); i++) {

                        crData.moveToPosition(i);


                        if (xRequest == 1) {

                            xx.append(String.format("%-42s", crData.getString(7).trim()) + "\n");
                        } else {

                            xx.append(String.format("%-40s", crData.getString(4).trim()));
                            xx.append(String.format("%8s", crData.getString(7).trim()) + "\n");
                        }

                        // The second line of each entry is the formatted date, the voucher number
                        // and the amount, 12+21+15 columns.
                        xx.append(String.format("%-12s", crData.getString(2).trim()));
                        xx.append(String.format("%-21s", crData.getString(3).trim()));
                        xx.append(String.format("%15s", String.format("%." + currencyNOD + "f", crData.getDouble(5))) + "\n");
                    }
                    xx.append(seperator);

                    printer.printText(xx.toString().trim(), 0, 0, 0).feed(1);

                    xx.delete(0, xx.length());
                }

                crData.close();
            }
            return true;
        } catch (Exception e) {

            tvMessage.setText(e.toString());

        }
        // This false is reached only after a caught exception, since the try block returns true.
        return false;
    }


	/**
	 * Prints one petty expense voucher: header, number, date and time, then the particulars, fuel
	 * quantity, meter reading and amount of each detail, and the voucher amount.
	 */
	private boolean creatPettyExpenseData(){
		StringBuilder sb=new StringBuilder();
		try {
			// The master is looked up by _id alone, without a company condition. Details are
			// linked through VchID.
			Cursor cr=BaseActivity.db.rawQuery("SELECT rm.VoucherNo,"+
							"STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"+
							"STRFTIME('%H:%M',VoucherDate) as VoucherTime"+
							",rm.ExpenseAmount,rm.Status"+
							" FROM PettyExpenseMaster rm "+
							" WHERE rm._id=?",
					new String[]{String.valueOf(ID)});

			Cursor crSub=BaseActivity.db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks"+
					" from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});
			if(cr!=null){

				if(cr.getCount()>0){
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					if(BaseActivity.dbUtils.isLogoInPrint()&&logoimg!=null&& BaseActivity.dbUtils.getLogoUrl().length()>0) {
						try {
							// This builder finishes the logo with newLine; failures are only
							// logged.
							printer.printImage(logoimg,1, 384).newLine();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
					if(crCompany.getString(4).trim().length()>0){
						printer.printText(crCompany.getString(4), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(5).trim().length()>0){
						printer.printText(crCompany.getString(5), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(6).trim().length()>0){
						printer.printText(crCompany.getString(6), 1, 0, 0) .feedLines(1);
					}

					if(crCompany.getString(7).trim().length()>0){
						printer.printText("PIN "+crCompany.getString(7), 1, 0, 0) .feedLines(1);
					}

					String Phone="";
					if(crCompany.getString(16).trim().length()>0){
						Phone=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(Phone.trim().length()>0){
							Phone+=","+crCompany.getString(18).trim();
						}else{
							Phone=crCompany.getString(18).trim();
						}
					}
					if(Phone.trim().length()>0){
						printer.printText(Phone, 1, 0, 0) .feedLines(1);
					}

					String EmailWeb="";
					if(crCompany.getString(8).trim().length()>0){
						EmailWeb=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(EmailWeb.trim().length()>0){
							EmailWeb+=","+crCompany.getString(9).trim();
						}else{
							EmailWeb=crCompany.getString(9).trim();
						}
					}
					if(EmailWeb.trim().length()>0){
						printer.printText(EmailWeb, 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(10).trim().length()>0){
						printer.printText(crCompany.getString(10), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(12).trim().length()>0){
						printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12), 1, 0, 0) .feedLines(1);
					}
					if(permissions.EXCS ==1){
						if(crCompany.getString(39).trim().length()>0){
							printer.printText("EXCISE NO:"+crCompany.getString(39), 1, 0, 0) .feedLines(1);
						}
					}
					printer.printText("PETTY EXPENSE", 1, 0, 0) .feedLines(1);
					sb.append(seperator);
					sb.append("NO."+cr.getString(0)+"\n");
					sb.append(String.format("%-24s","DATE "+ cr.getString(1)));
					sb.append(String.format("%24s", "TIME "+cr.getString(2))+"\n");
					sb.append(seperator);
					sb.append(String.format("%-24s", "Particulars"));
					sb.append(String.format("%8s", "F.Qty"));
					sb.append(String.format("%8s", "Mtr.Read"));
					sb.append(String.format("%8s", "Amount")+"\n");
					sb.append(seperator);

					// When the detail cursor exists its rows are listed and it is closed, followed
					// by a rule.
					if(crSub!=null){
						for(int i=0;i<crSub.getCount();i++)
						{
							crSub.moveToPosition(i);
							// Columns are 24+8+8+8. Fuel quantity and meter reading print as raw
							// doubles such as 12.5; only the amount uses currencyNOD.
							sb.append(String.format("%-24s", crSub.getString(0)));
							sb.append(String.format("%8s", crSub.getDouble(3)));
							sb.append(String.format("%8s", crSub.getDouble(2)));
							sb.append(String.format("%8s", String.format("%." + currencyNOD + "f",crSub.getDouble(1)))+"\n");
						}	
						crSub.close();
						sb.append(seperator);
					}
					printer.printText(sb.toString().trim(), 0, 0, 0) .feedLines(1);
					sb.delete(0, sb.length());

					// The amount line is the stored ExpenseAmount, not a sum of the detail lines
					// above.
					sb.append(String.format("%-12s", "Amount"));
					sb.append(String.format("%36s", String.format("%." + currencyNOD + "f",cr.getDouble(3)))+"\n");
					printer.printText(sb.toString().trim(), 0, 0, 0) .feedLines(1);
					sb.delete(0, sb.length());

					// The print time is added at the end, as in the other voucher builders.
					if(BaseActivity.dbUtils.isPrintDateInBtPrinter()){
						printer.feedLines(1).printText("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0) .feedLines(1);
					}
				}
				cr.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Prints a petty expense report for a date range: each voucher with its detail lines and
	 * total, then the count and sum of all vouchers for the current user.
	 */
	private boolean creatPettyExpenseReportData(){
		StringBuilder sb=new StringBuilder();
		try {
			String FilterName=getIntent().getStringExtra("FILTER");
			getIntent().getIntExtra("XREQUEST",0);
			getIntent().getIntExtra("LID",0);
			getIntent().getStringExtra("LNAME");
			String FDate=getIntent().getStringExtra("FROMDATE");
			String TDate=getIntent().getStringExtra("TODATE");

			// Godown starts as a single space so the query text stays valid when the godown filter
			// is off.
			String Godown=" ";
			if(permissions.GSW==1){
				// quotes doubled so the godown name stays a literal
				Godown =" AND Godown='"+ String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'","''")+"' COLLATE NOCASE";
			}
			// cr receives one row per voucher, and its details column holds a JSON array. The
			// inner query escapes backslashes, then double quotes, in Particulars and builds one
			// object per detail; the outer query wraps the objects in brackets. Two details give
			// [{"Particulars":"Fuel","Amount":100,...},{...}].
			Cursor cr=null;
			Cursor crmaster=null;
			// details of each voucher come as a JSON array built in SQL
			cr=BaseActivity.db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo"+
							",pm.ExpenseAmount,pm.Status"+
							",pd.details"+
							" FROM PettyExpenseMaster pm"+
							" LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM"+
							" (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\""+
							",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',"+
							"\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails"+
							" GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID"+
							" WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+
							Godown +
							" ORDER BY _id desc",
					new String[]{FDate,TDate,
							BaseActivity.dbUtils.getCompanyId(),
							BaseActivity.dbUtils.getAppUser()});

			// SUM(ExpenseAmount) and SUM(1) give the total and the voucher count under the same
			// filters as the list.
			crmaster=BaseActivity.db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1)"+
							" FROM PettyExpenseMaster pm "+
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "+
							Godown,
					new String[]{FDate,TDate,
							BaseActivity.dbUtils.getCompanyId(),
							BaseActivity.dbUtils.getAppUser()});


			if(cr!=null){
				// With no voucher in the range nothing prints, not even the header.
				if(cr.getCount()>0){

					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);

					if(BaseActivity.dbUtils.isLogoInPrint()&&logoimg!=null&& BaseActivity.dbUtils.getLogoUrl().length()>0) {
						try {
							printer.printImage(logoimg,1, 384).newLine();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
					if(crCompany.getString(4).trim().length()>0){
						printer.printText(crCompany.getString(4), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(5).trim().length()>0){
						printer.printText(crCompany.getString(5), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(6).trim().length()>0){
						printer.printText(crCompany.getString(6), 1, 0, 0) .feedLines(1);
					}

					if(crCompany.getString(7).trim().length()>0){
						printer.printText("PIN "+crCompany.getString(7), 1, 0, 0) .feedLines(1);
					}

					String Phone="";
					if(crCompany.getString(16).trim().length()>0){
						Phone=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(Phone.trim().length()>0){
							Phone+=","+crCompany.getString(18).trim();
						}else{
							Phone=crCompany.getString(18).trim();
						}
					}
					if(Phone.trim().length()>0){
						printer.printText(Phone, 1, 0, 0) .feedLines(1);
					}

					String EmailWeb="";
					if(crCompany.getString(8).trim().length()>0){
						EmailWeb=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(EmailWeb.trim().length()>0){
							EmailWeb+=","+crCompany.getString(9).trim();
						}else{
							EmailWeb=crCompany.getString(9).trim();
						}
					}
					if(EmailWeb.trim().length()>0){
						printer.printText(EmailWeb, 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(10).trim().length()>0){
						printer.printText(crCompany.getString(10), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(12).trim().length()>0){
						printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12), 1, 0, 0) .feedLines(1);
					}
					if(permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){
							printer.printText("EXCISE NO:"+crCompany.getString(39), 1, 0, 0) .feedLines(1);
						}
					}

					sb.append("\n");
					printer.printText("PETTY EXPENSE REPORT", 1, 0, 0) .feedLines(1);

					sb.delete(0, sb.length());

					sb.append(seperator);
					sb.append("Godown : "+ BaseActivity.dbUtils.getGodown()+"\n");
					// The MODE line repeats the FILTER extra, which is not used in any condition
					// of this report.
					sb.append("MODE : "+FilterName+"\n");
					sb.append(String.format("%-42s","DATE : "+FDate+" to "+TDate)+"\n");
					sb.append(seperator);
					sb.append(String.format("%-16s", "DATE"));
					sb.append(String.format("%-16s", "VchNo"));
					sb.append(String.format("%16s", "Amount")+"\n");
					sb.append(seperator);

					for(int i=0;i<cr.getCount();i++)
					{
						cr.moveToPosition(i);

						// Gson turns the details text into detail objects. A voucher without
						// details has a null details column, and the null check in the loop below
						// then skips its lines.
						ArrayList<PettyExpenseData.PettyExpenseDetails> listSub=(ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson().fromJson(cr.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType());
						// Each voucher opens with its date and number in two 16-wide columns.
						sb.append(String.format("%-16s",cr.getString(2).trim()));
						sb.append(String.format("%-16s",cr.getString(3).trim()+"")+"\n");

						// Detail lines are indented 16 columns and show only the particulars and
						// amount.
						for(int j=0;listSub!=null && j<listSub.size();j++){
							sb.append(String.format("%-16s",""));
							sb.append(String.format("%-16s",listSub.get(j).Particulars.trim()));
							sb.append(String.format("%16s",String.format("%."+currencyNOD+"f",listSub.get(j).Amount))+"\n");
						}
						// A short rule and the voucher total sit right-aligned at column 48 under
						// each voucher's details, followed by an underscore rule.
						sb.append(String.format("%48s",Utils.getSeperatorline("=",10)));
						sb.append(String.format("%-32s",""));
						sb.append(String.format("%16s",String.format("%."+currencyNOD+"f",cr.getDouble(4)))+"\n");
						sb.append(seperator_);
					}

					if(crmaster!=null){
						for(int i=0;i<crmaster.getCount();i++)
						{
							crmaster.moveToPosition(i);

							// Count and amount are the aggregate row from crmaster, printed as
							// "name=value" lines.
							sb.append("Total Expense    ="+crmaster.getInt(1)+"\n");
							sb.append("Total Expense AMT="+String.format("%."+currencyNOD+"f",crmaster.getDouble(0))+"\n");
						}
						crmaster.close();
						sb.append(seperator);
					}
					printer.printText(sb.toString().trim(), 0, 0, 0) .feedLines(1);
					sb.delete(0, sb.length());
				}
				cr.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

// Builds and prints the physical stock and production vouchers on the receipt printer.

    private boolean creatPhysicalStockData(){
        // Builds the text in receipt and sends it in two blocks: the header block, then the item
        // lines.
        StringBuilder receipt = new StringBuilder();
        Cursor crPhysicalMaster = null;
        Cursor crPhysicalDetails = null;

        try {
            // The master gives number, date, time, source godown (index 3) and narration (4). The
            // details give name (1), quantity (2) and unit (4).
            crPhysicalMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crPhysicalDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});

            if (crPhysicalMaster != null) {
                if (crPhysicalMaster.getCount() > 0) {
                    receipt.delete(0, receipt.length());
                    crCompany.moveToPosition(0);
                    crPhysicalMaster.moveToPosition(0);

                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0){
                        try {
                            printer.printImage(logoimg,1,384).newLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    printer.printText(crCompany.getString(3),1,8,16).feedLines(1);
                    if (crCompany.getString(4).trim().length()>0)printer.printText(crCompany.getString(4),1,0,0).feedLines(1);
                    if (crCompany.getString(5).trim().length()>0)printer.printText(crCompany.getString(5),1,0,0).feedLines(1);
                    if (crCompany.getString(6).trim().length()>0)printer.printText(crCompany.getString(6),1,0,0).feedLines(1);
                    if (crCompany.getString(7).trim().length()>0)printer.printText("PIN "+crCompany.getString(7),1,0,0).feedLines(1);
                    String location="";
                    if (crCompany.getString(16).trim().length()>0) location=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0) location=location.trim().length()>0?location+","+crCompany.getString(18).trim():crCompany.getString(18).trim();
                    if (location.trim().length()>0)printer.printText(location,1,0,0).feedLines(1);
                    String contact="";
                    if (crCompany.getString(8).trim().length()>0) contact=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0) contact=contact.trim().length()>0?contact+","+crCompany.getString(9).trim():crCompany.getString(9).trim();
                    if (contact.trim().length()>0)printer.printText(contact,1,0,0).feedLines(1);
                    if (crCompany.getString(10).trim().length()>0)printer.printText(crCompany.getString(10),1,0,0).feedLines(1);
                    if (crCompany.getString(12).trim().length()>0)printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12),1,0,0).feedLines(1);//GSTIN/TRN

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)printer.printText("EXCISE NO:"+crCompany.getString(39),1,0,0).feedLines(1);

//tittle
                    receipt.append("\n");
                    printer.printText("PHYSICAL STOCK",1,0,0).feedLines(1);

//Voucher No,Date,Time
                    receipt.delete(0, receipt.length());
                    receipt.append(seperator);
                    receipt.append("NO." +crPhysicalMaster.getString(0)+"\n");
                    receipt.append(String.format("%-24s",("DATE "+crPhysicalMaster.getString(1))));
                    receipt.append(String.format("%24s",("TIME "+crPhysicalMaster.getString(2)))+"\n");
                    receipt.append(seperator);
                    // The godown line shows fromGodown of the count.
                    receipt.append(String.format("%-10s","Godwon : "));
                    receipt.append(crPhysicalMaster.getString(3)+"\n");

                    receipt.append(String.format("%-15s","No Of Items : "));
                    // The count includes every detail row, whatever its quantity.
                    receipt.append(crPhysicalDetails.getCount()+"\n");


                    receipt.append(String.format("%-4s","Sln"));
                    receipt.append(String.format("%-30s","ItemName"));
                    receipt.append(String.format("%7s","Qty"));
                    receipt.append(String.format("%7s","Unit")+"\n");
                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);
                    receipt.delete(0, receipt.length());



                    // Each item takes two lines: number and name, then 34 spaces followed by
                    // quantity and unit in 7 columns each.
                    for (int pk1 = 0; pk1 < crPhysicalDetails.getCount(); pk1++) {
                        crPhysicalDetails.moveToPosition(pk1);

                        receipt.append(String.format("%-4s",""+(pk1+1)));
                        receipt.append(String.format("%-44s",crPhysicalDetails.getString(1))+"\n");
                        receipt.append(String.format("%34s",""));
                        receipt.append(String.format("%7s",MRApplication.decimal.format(crPhysicalDetails.getDouble(2))));
                        receipt.append(String.format("%7s",crPhysicalDetails.getString(4).trim())+"\n");
                    }

                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);

                    receipt.delete(0, receipt.length());

                    // Details are closed after printing. The master is closed after the found
                    // branch.
                    crPhysicalDetails.close();

                    if (dbUtils.isNarrationInPrint() && crPhysicalMaster.getString(4).trim().length()>0){
                        printer.feedLines(1).printText("Narration : "+crPhysicalMaster.getString(4).trim(),0,0,0).feedLines(1);
                    }
//Printed On
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printer.feedLines(1).printText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()),0,0,0).feedLines(1);
                    }

                }
                crPhysicalMaster.close();
            }
        }
        catch (Exception e) {
            tvMessage.setText(e.toString());
            return  false;
        }
        // true is returned both when the voucher printed and when no master row was found.
        return true;
    }

    /**
     * Prints a production voucher: header, produced item, BOM and quantity, component lines,
     * by-product lines, the three cost totals and the cost per unit of the produced item.
     */
    private boolean creatProductionData(){
        StringBuilder receipt = new StringBuilder();
        Cursor crPrdMaster = null;
        Cursor crPrdComponentDetails = null;
        Cursor crPrdByproductDetails = null;

        try {

            // Master columns: 3 godown, 5 item, 8 produced quantity, 9 its unit, 10 BOM, 13 to 15
            // the item's three units, 16 to 18 their decimals, 19 effective cost, 20 additional
            // cost, 21 total cost, 22 narration.
            crPrdMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Components and all other types are split by BOMItemType into two cursors with the
            // same columns: 1 quantity, 2 unit, 3 rate, 5 total, 6 to 8 the item's three units, 9
            // to 11 their decimals and 12 unit rate.
            crPrdComponentDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'",new String[]{String.valueOf(ID)});
            crPrdByproductDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'",new String[]{String.valueOf(ID)});

            if (crPrdMaster != null) {
                if (crPrdMaster.getCount() > 0) {
                    receipt.delete(0, receipt.length());
                    crCompany.moveToPosition(0);
                    crPrdMaster.moveToPosition(0);

                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0){
                        try {
                            printer.printImage(logoimg,1,384).newLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    printer.printText(crCompany.getString(3),1,8,16).feedLines(1);
                    if (crCompany.getString(4).trim().length()>0)printer.printText(crCompany.getString(4),1,0,0).feedLines(1);
                    if (crCompany.getString(5).trim().length()>0)printer.printText(crCompany.getString(5),1,0,0).feedLines(1);
                    if (crCompany.getString(6).trim().length()>0)printer.printText(crCompany.getString(6),1,0,0).feedLines(1);
                    if (crCompany.getString(7).trim().length()>0)printer.printText("PIN "+crCompany.getString(7),1,0,0).feedLines(1);
                    String location="";
                    if (crCompany.getString(16).trim().length()>0) location=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0) location=location.trim().length()>0?location+","+crCompany.getString(18).trim():crCompany.getString(18).trim();
                    if (location.trim().length()>0)printer.printText(location,1,0,0).feedLines(1);
                    String contact="";
                    if (crCompany.getString(8).trim().length()>0) contact=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0) contact=contact.trim().length()>0?contact+","+crCompany.getString(9).trim():crCompany.getString(9).trim();
                    if (contact.trim().length()>0)printer.printText(contact,1,0,0).feedLines(1);
                    if (crCompany.getString(10).trim().length()>0)printer.printText(crCompany.getString(10),1,0,0).feedLines(1);
                    if (crCompany.getString(12).trim().length()>0)printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12),1,0,0).feedLines(1);//GSTIN/TRN

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)printer.printText("EXCISE NO:"+crCompany.getString(39),1,0,0).feedLines(1);


                    //tittle
                    receipt.append("\n");
                    printer.printText("PRODUCTION",1,0,0).feedLines(1);

                    //Voucher No,Date,Time
                    receipt.delete(0, receipt.length());
                    receipt.append(seperator);
                    receipt.append("NO." +crPrdMaster.getString(0)+"\n");
                    receipt.append(String.format("%-24s",("DATE "+crPrdMaster.getString(1))));
                    receipt.append(String.format("%24s",("TIME "+crPrdMaster.getString(2)))+"\n");
                    receipt.append(seperator);
                    receipt.append(String.format("%-10s","Godown : "));
                    receipt.append(crPrdMaster.getString(3)+"\n");

                    receipt.append(String.format("%-10s","Item Name : "));
                    receipt.append(crPrdMaster.getString(5)+"\n");

                    receipt.append(String.format("%-10s","BOM : "));
                    receipt.append(crPrdMaster.getString(10)+"\n");

                    receipt.append(String.format("%-10s","PRD QTY : "));
                    // Quantity decimals follow the produced unit: MUNOD for the first unit,
                    // ALTUNOD for the second, TUNOD otherwise. A PRDUnit equal to SecondUnit with
                    // ALTUNOD 1 prints 12 as 12.0.
                    receipt.append(String.format("%."+(crPrdMaster.getString(9).trim().equals(crPrdMaster.getString(13))?crPrdMaster.getInt(16):(crPrdMaster.getString(9).trim().equals(crPrdMaster.getString(14))?crPrdMaster.getInt(17):crPrdMaster.getInt(18)))+"f",crPrdMaster.getDouble(8))+"\n");

                    receipt.append(seperator);

                    // The heading widths 10+7+9+9+13 add up to 47.
                    receipt.append(String.format("%-10s","Item Name"));
                    receipt.append(String.format("%-7s","%Cost"));
                    receipt.append(String.format("%9s","Qty"));
                    receipt.append(String.format("%9s","Rate"));
                    receipt.append(String.format("%13s","Total")+"\n");

                    receipt.append(seperator);
                    receipt.append("Components\n");
                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);
                    receipt.delete(0, receipt.length());


                    // Component rows leave the 17 columns under Item Name and %Cost blank and fill
                    // in quantity, rate and total.
                    for (int pk = 0; pk < crPrdComponentDetails.getCount(); pk++) {
                        crPrdComponentDetails.moveToPosition(pk);

                        receipt.append(String.format("%-48s",(crPrdComponentDetails.getString(0)))+"\n");
                        receipt.append(String.format("%-17s",""));

                        // Each component quantity uses the decimals of whichever of the item's
                        // three units its own unit matches, by the same rule as the produced
                        // quantity.
                        receipt.append(String.format("%9s",(String.format("%."+(crPrdComponentDetails.getString(2).trim().equals(crPrdComponentDetails.getString(6))?crPrdComponentDetails.getInt(9):(crPrdComponentDetails.getString(2).trim().equals(crPrdComponentDetails.getString(7))?crPrdComponentDetails.getInt(10):crPrdComponentDetails.getInt(11)))+"f",crPrdComponentDetails.getDouble(1)))));
                        receipt.append(String.format("%9s",String.format("%."+currencyNOD+"f",crPrdComponentDetails.getDouble(3))));
                        receipt.append(String.format("%13s",String.format("%."+currencyNOD+"f",crPrdComponentDetails.getDouble(5)))+"\n");
                    }
                    receipt.append(seperator);
                    receipt.append("By_Products/Scraps\n");
                    receipt.append(seperator);

                    for (int pk = 0; pk < crPrdByproductDetails.getCount(); pk++) {
                        crPrdByproductDetails.moveToPosition(pk);

                        receipt.append(String.format("%-48s",(crPrdByproductDetails.getString(0)))+"\n");
                        receipt.append(String.format("%-10s",""));

                        // By-product rows put UnitRate (index 12) in the %Cost column after a
                        // 10-space indent.
                        receipt.append(String.format("%7s",MRApplication.decimal.format(crPrdByproductDetails.getDouble(12))));
                        receipt.append(String.format("%9s",(String.format("%."+(crPrdByproductDetails.getString(2).trim().equals(crPrdByproductDetails.getString(6))?crPrdByproductDetails.getInt(9):(crPrdByproductDetails.getString(2).trim().equals(crPrdByproductDetails.getString(7))?crPrdByproductDetails.getInt(10):crPrdByproductDetails.getInt(11)))+"f",crPrdByproductDetails.getDouble(1)))));
                        receipt.append(String.format("%9s",String.format("%."+currencyNOD+"f",crPrdByproductDetails.getDouble(3))));
                        receipt.append(String.format("%13s",String.format("%."+currencyNOD+"f",crPrdByproductDetails.getDouble(5)))+"\n");
                    }

                    receipt.append(seperator);

                    // Additional and effective cost are stored master values, not sums of the
                    // lines above.
                    receipt.append(String.format("%-20s","Total Add.Cost"));
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",crPrdMaster.getDouble(20)))+"\n");

                    // The double newline leaves a blank line before the total production cost.
                    receipt.append(String.format("%-20s","Total Effective Cost"));
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",crPrdMaster.getDouble(19)))+"\n\n");

                    receipt.append(String.format("%-20s","Total Production Cost"));
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",crPrdMaster.getDouble(21)))+"\n");

                    receipt.append(String.format("%-20s","Rate of Primary Item"));
                    // The rate of the produced item is total production cost over produced
                    // quantity, rounded to currencyNOD and followed by the unit, so 1500 over 60
                    // KG gives 25.00/KG.
                    receipt.append(String.format("%27s",String.format("%."+currencyNOD+"f",dbUtils.roundValue((crPrdMaster.getDouble(21)/crPrdMaster.getDouble(8)),currencyNOD)) +"/"+crPrdMaster.getString(9).trim())+"\n");

                    receipt.append(seperator);
                    printer.printText(receipt.toString().trim(),0,0,0).feedLines(1);

                    receipt.delete(0, receipt.length());


                    // Both detail cursors are closed once the block is sent.
                    crPrdComponentDetails.close();
                    crPrdByproductDetails.close();

                    if (dbUtils.isNarrationInPrint() && crPrdMaster.getString(22).trim().length()>0){
                        printer.feedLines(1).printText("Narration : "+crPrdMaster.getString(22).trim(),0,0,0).feedLines(1);
                    }
//Printed On
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printer.feedLines(1).printText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()),0,0,0).feedLines(1);
                    }

                }
                crPrdMaster.close();
            }
        }
        catch (Exception e) {
            tvMessage.setText(e.toString());
            return  false;
        }
        return true;
    }

	/**
	 * Builds the text of a receipt from database rows and sends it to the thermal printer,
	 * including the company header, customer details, referenced bills, balances and the print timestamp.
	 */
	private boolean creatReceiptData() {
		StringBuilder sb = new StringBuilder();
		Cursor crData = null;
		try {
			// Columns: 3 amount, 4 party id, 5 party, 6 to 8 address, 11 tax number, 13 mode, 15
			// to 18 cheque date, number, bank and branch, 19 narration, 20 discount, 21 received
			// amount. Mode is "Cash" for cash receipts and the Account name otherwise.
			crData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
			if (crData != null) {
				if (crData.getCount() > 0) {
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					crData.moveToPosition(0);

					// Estimates print only the second company name, if it is set, instead of the
					// logo and full header.
					if(!isEstimate) {
						if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0){
							try {
								// This builder prints the logo with printBitmap, and a failure is
								// only logged.
								printer.printBitmap(logoimg, 1, 384).newLine();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						printer.printText(crCompany.getString(3), 1, 8, 16).feed(1);
						if(crCompany.getString(4).trim().length() > 0) {
							printer.printText(crCompany.getString(4), 1, 0, 0).feed(1);
						}
						if(crCompany.getString(5).trim().length() > 0) {
							printer.printText(crCompany.getString(5), 1, 0, 0).feed(1);
						}
						if(crCompany.getString(6).trim().length() > 0) {
							printer.printText(crCompany.getString(6), 1, 0, 0).feed(1);
						}
						if(crCompany.getString(7).trim().length() > 0) {
							printer.printText( "PIN "+crCompany.getString(7), 1, 0, 0).feed(1);
						}

						String city = "";

						if(crCompany.getString(16).trim().length() > 0){
							city = crCompany.getString(16).trim();
						}

						if(crCompany.getString(18).trim().length() > 0){
							if(city.trim().length() > 0){
								city = city+","+crCompany.getString(18).trim();
							}else{
								city = crCompany.getString(18).trim();
							}
						}

						if(city.trim().length() > 0){
							printer.printText(city, 1, 0, 0).feed(1);
						}

						String area = "";
						if(crCompany.getString(8).trim().length() > 0){
							area = crCompany.getString(8).trim();
						}
						if(crCompany.getString(9).trim().length() > 0){
							if(area.trim().length() > 0){
								area = area+","+crCompany.getString(9).trim();
							}else{
								area = crCompany.getString(9).trim();
							}
						}

						if(area.trim().length() > 0){
							printer.printText(area, 1, 0, 0).feed(1);
						}

						if(crCompany.getString(10).trim().length() > 0){
							printer.printText(crCompany.getString(10), 1, 0, 0).feed(1);
						}

						if(crCompany.getString(12).trim().length() > 0){
							printer.printText( (permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12), 1, 0, 0).feed(1);
						}

						if(permissions.EXCS == 1) {
							if (crCompany.getString(39).trim().length() > 0) {
								printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feed(1);
							}
						}

						sb.append("\n");
					}else{

						if(dbUtils.getCompanyName2().length() > 0){
							printer.printText(dbUtils.getCompanyName2().trim(), 1, 8, 0).feed(1);
						}
					}

					// The RECEIPT title prints in both the estimate and the normal layout.
					printer.printText("RECEIPT", 1, 0, 0).feed(1);
					sb.append(seperator);
					sb.append("NO."+crData.getString(0)+"\n");
					sb.append(String.format("%-24s", "DATE "+crData.getString(1)));
					sb.append(String.format("%24s", "TIME "+crData.getString(2))+"\n");
					sb.append(seperator);

					// Customer is the mailing name when set, else the party. Blank address lines
					// are skipped.
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crData.getString(5)+"\n");
					if(crData.getString(6).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crData.getString(6) + "\n");
					}

					if(crData.getString(7).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crData.getString(7) + "\n");
					}

					if(crData.getString(8).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crData.getString(8) + "\n");
					}

					if(crData.getString(11).trim().length() > 0) {
						sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
						sb.append(crData.getString(11) + "\n");
					}

					sb.append(seperator);
					sb.append("Received By : "+crData.getString(13)+"\n");

					// Cheque details print for any mode text other than "Cash" or "UPI". Since
					// Mode is "Cash" or the account name, "UPI" here can only come from the
					// account name.
					if(!(crData.getString(13).trim().equals("Cash") || crData.getString(13).trim().equals("UPI"))){
						sb.append(" Cheque No     : "+crData.getString(16)+"\n");
						sb.append(" Cheque Date   : "+crData.getString(15)+"\n");
						sb.append(" Bank Name     : "+crData.getString(17)+"\n");
						sb.append(" Branch Name   : "+crData.getString(18)+"\n");
					}

					sb.append(seperator);

					// Amount is the stored voucher amount, right-aligned to column 48.
					sb.append(String.format("%-12s", "Amount"));
					sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", crData.getDouble(3)))+"\n");
					// With discounts enabled and a non-zero discount, the discount prints negated
					// beside the collected amount: a discount of 10 prints as -10.00, followed by
					// ReceivedAmt.
					if (dbUtils.isAddDiscInReceipt() && crData.getDouble(20) != 0.00) {
						sb.append(String.format("%-12s", "Discount"));
						sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crData.getDouble(20)*-1.0)) + "\n");

						sb.append(String.format("%-12s", "Coll.Amount"));
						sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crData.getDouble(21))) + "\n");
					}

					printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);

					sb.delete(0, sb.length());

					//References
					if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {
						// The bill references read here print only with the BWR permission and the
						// reference-print setting.
						Cursor crRef = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
						if (crRef != null) {
							if (crRef.getCount() > 0) {
								sb.append("\n"+String.format("%-12s", "References")+"\n");
								sb.append(String.format("%-16s", "Bill-No"));
								sb.append(String.format("%12s", "B-Amt"));
								sb.append(String.format("%10s", "Pending"));
								sb.append(String.format("%10s", "Collection")+"\n");
								sb.append(seperator);

								for (int i = 0; i < crRef.getCount(); i++) {
									crRef.moveToPosition(i);


									// Each reference line is 16+12+10+10 = 48 columns: bill name,
									// bill amount, pending amount and collected amount.
									sb.append(String.format("%-16s", crRef.getString(3).trim()));

									// Signs become labels. A negative value prints the Cr label
									// before its absolute value and a positive one the DR label;
									// zero prints plain. So -250 prints as the Cr label followed
									// by 250.00.
									if(crRef.getDouble(4) < 0){
										sb.append(String.format("%12s", (getResources().getString(R.string.lblCr))+String.format("%."+currencyNOD+"f", crRef.getDouble(4)*-1)));
									}else if(crRef.getDouble(4) > 0){
										sb.append(String.format("%12s", (getResources().getString(R.string.lblDR))+String.format("%."+currencyNOD+"f", crRef.getDouble(4))));
									}else{
										sb.append(String.format("%12s", String.format("%."+currencyNOD+"f", crRef.getDouble(4))));
									}

									if(crRef.getDouble(5) < 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblCr))+String.format("%."+currencyNOD+"f", crRef.getDouble(5)*-1)));
									}else if(crRef.getDouble(5) > 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblDR))+String.format("%."+currencyNOD+"f", crRef.getDouble(5))));
									}else{
										sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crRef.getDouble(5))));
									}

									if(crRef.getDouble(6) < 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblCr))+String.format("%."+currencyNOD+"f", crRef.getDouble(6)*-1))+"\n");
									}else if(crRef.getDouble(6) > 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblDR))+String.format("%."+currencyNOD+"f", crRef.getDouble(6)))+"\n");
									}else{
										sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crRef.getDouble(6)))+"\n");
									}

								}

								sb.append(seperator);
								printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
								sb.delete(0, sb.length());
							}
							crRef.close();
						}
					}

					if(dbUtils.isOutstandingInPrint()) {
						printer.feed(1);

						sb.append(String.format("%-12s", "Prev.Balance"));
						sb.append(String.format("%6s", ":"));

						// Both balances use the receipt's party and Type with ID, and both are
						// fetched before any formatting.
						double previousBalance = dbUtils.getOutstandingBeforeBill(crData.getInt(4), Type, ID);
						double balance = dbUtils.getOutstandingThroughBill(crData.getInt(4), Type, ID);

						// Here the Cr or DR label follows the amount, for the previous balance and
						// the balance alike.
						if (previousBalance < 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", previousBalance * -1)) + " " + getResources().getString(R.string.lblCr)) + "\n");
						} else if (previousBalance > 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", previousBalance)) + " " + getResources().getString(R.string.lblDR)) + "\n");
						} else {
							sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", previousBalance)) + "\n");
						}

						sb.append(String.format("%-12s", "Balance"));
						sb.append(String.format("%6s", ":"));

						if (balance < 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", balance * -1)) + " " + getResources().getString(R.string.lblCr)) + "\n");
						} else if (balance > 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", balance)) + " " + getResources().getString(R.string.lblDR)) + "\n");
						} else {
							sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance)) + "\n");
						}
						printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
						sb.delete(0, sb.length());

					}

					// The narration prints after the balances, with a blank line before it.
					if(dbUtils.isNarrationInPrint() && crData.getString(19).trim().length() > 0) {
						printer.feed(1);
						printer.printText("Narration : "+crData.getString(19).trim(), 0, 0, 0).feed(1);
					}

					// Signature block: the left column is filled from the salesman settings and
					// the right column is left blank for the other signer.
					if(dbUtils.isSalesmanNamePrint()){
						printer.feed(1);

						sb.append(String.format("%-24s", "Received By:"+ dbUtils.getSalesman()));
						sb.append(String.format("%-24s", "Issued By:")+"\n");

						sb.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
						sb.append(String.format("%-24s","Mob:")+"\n");

						sb.append(String.format("%-24s", "SIGN:"));
						sb.append(String.format("%-24s", "SIGN:")+"\n");

						printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
						sb.delete(0, sb.length());
					}

					if(dbUtils.isPrintDateInBtPrinter()) {
						printer.feed(1).printText(("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())), 0, 0, 0).feed(1);
					}
				}
				// The receipt cursor is closed after the found branch, whether or not a row was
				// found.
				crData.close();
			}
		}catch (Exception ex){
			tvMessage.setText(ex.toString());
			return false;
		}

		return true;
	}

    /**
     * Prints a receipt report for a date range: header, godown, mode and range, the overall and
     * per-mode totals, then each receipt. When receipt discounts are on, discount and collected
     * amounts print on extra lines.
     */
    private boolean creatReceiptReportData() {
        String MODE;
        StringBuilder printPack = new StringBuilder();
        try {
            String pmode = getIntent().getStringExtra("FILTER");
            String LNAME = getIntent().getStringExtra("LNAME");
            int LID = getIntent().getIntExtra("LID", 0);
            int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
            String fDate = getIntent().getStringExtra("FROMDATE");
            String tDate = getIntent().getStringExtra("TODATE");
            String purthcondition = "";
            // XREQUEST 1 narrows the report to one party, by PartyID when LID is positive and by
            // exact name otherwise, with quotes in the name doubled. The '%%' LIKE parts match any
            // non-null value.
            if (XREQUEST == 1) {
                if (LID > 0) {
                    purthcondition = " AND PartyID=" + LID + " ";
                } else {
                    purthcondition = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                purthcondition = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String godownCon = " ";
            if (this.permissions.GSW == 1) {
                // The godown condition compares case-insensitively, and quotes in the name are
                // doubled.
                godownCon = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            // Map the payment-mode filter to an index: CASH = 0, CHEQUE = 1, UPI = 2
            int modeIndex = -1;
            // The case labels are hash codes of the filter text, and each match is confirmed with
            // equals. Any other value, or a hash clash, leaves modeIndex at -1, so no mode
            // condition is added.
            switch (pmode.hashCode()) {
                case 84238:
                    if (pmode.equals("UPI")) {
                        modeIndex = 2;
                    }
                    break;
                case 2061107:
                    if (pmode.equals("CASH")) {
                        modeIndex = 0;
                    }
                    break;
                case 1986782753:
                    if (pmode.equals("CHEQUE")) {
                        modeIndex = 1;
                    }
                    break;
            }
            String modeCon = " ";
            // A matched index adds an RMode condition with the capitalized mode name. Otherwise
            // MODE stays empty and all modes are listed.
            switch (modeIndex) {
                case 0:
                    MODE = "Cash";
                    modeCon = " AND RMode='" + MODE + "' ";
                    break;
                case 1:
                    MODE = "Cheque";
                    modeCon = " AND RMode='" + MODE + "' ";
                    break;
                case 2:
                    MODE = "UPI";
                    modeCon = " AND RMode='" + MODE + "' ";
                    break;
                default:
                    MODE = "";
                    break;
            }
            // List columns: 2 date, 3 number, 4 party, 5 amount, 7 mode, 8 discount and 9
            // collected amount, with ifnull turning missing discounts and collected amounts into
            // 0.
            Cursor crswdata = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + purthcondition + modeCon + godownCon + " ORDER BY pm._id desc", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // SUM(1) gives the count. ifnull turns missing discounts and collected amounts into 0
            // before summing, so a receipt without them still adds to the totals.
            String SUM = " SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt ";
            Cursor crtotaldata = db.rawQuery("SELECT " + SUM + " FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + purthcondition + modeCon + godownCon, new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // The same sums grouped by RMode in name order give one subtotal line per mode.
            Cursor crtotaldatamode = db.rawQuery("SELECT RMode, " + SUM + " FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + purthcondition + modeCon + godownCon + " GROUP BY RMode ORDER BY RMode", new String[]{fDate, tDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // Nothing prints unless at least one receipt matched.
            if (crswdata != null && crswdata.getCount() > 0) {
                printPack.delete(0, printPack.length());
                this.crCompany.moveToPosition(0);
                if (dbUtils.isLogoInPrint() && this.logoimg != null) {
                    if (dbUtils.getLogoUrl().length() > 0) {
                        try {
                            this.printer.printImage(this.logoimg, 1, 384).lineFeed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                this.printer.printText(this.crCompany.getString(3), 1, 8, 16).feedLines(1);
                if (this.crCompany.getString(4).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(4), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(5).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(5), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(6).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(6), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(7).trim().length() > 0) {
                    this.printer.printText("PIN " + this.crCompany.getString(7), 1, 0, 0).feedLines(1);
                }
                String address = "";
                if (this.crCompany.getString(16).trim().length() > 0) {
                    address = this.crCompany.getString(16).trim();
                }
                if (this.crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address = address + "," + this.crCompany.getString(18).trim();
                    } else {
                        address = this.crCompany.getString(18).trim();
                    }
                }
                if (address.trim().length() > 0) {
                    this.printer.printText(address, 1, 0, 0).feedLines(1);
                }
                address = "";
                if (this.crCompany.getString(8).trim().length() > 0) {
                    address = this.crCompany.getString(8).trim();
                }
                if (this.crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address = address + "," + this.crCompany.getString(9).trim();
                    } else {
                        address = this.crCompany.getString(9).trim();
                    }
                }
                if (address.trim().length() > 0) {
                    this.printer.printText(address, 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(10).trim().length() > 0) {
                    this.printer.printText(this.crCompany.getString(10), 1, 0, 0).feedLines(1);
                }
                if (this.crCompany.getString(12).trim().length() > 0) {
                    String str2;
                    // The tax label is built with a local StringBuilder here. The result is the
                    // same GSTIN or TRN line as in the other builders.
                    ThermalPrinter j = this.printer;
                    StringBuilder stringBuilder = new StringBuilder();
                    if (this.permissions.gstTax == 1) {
                        str2 = "GSTIN ";
                    } else {
                        str2 = "TRN ";
                    }
                    stringBuilder.append(str2);
                    stringBuilder.append(this.crCompany.getString(12));
                    j.printText(stringBuilder.toString(), 1, 0, 0).feedLines(1);
                }
                if (this.permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                    this.printer.printText("EXCISE NO:" + this.crCompany.getString(39), 1, 0, 0).feedLines(1);
                }
                printPack.append("\n");
                this.printer.printText("RECEIPT REPORT", 1, 0, 0).feedLines(1);
                printPack.append(this.seperator);
                printPack.append("Godown : " + dbUtils.getGodown() + "\n");
                // The MODE line shows the filter as passed, not the capitalized MODE value.
                printPack.append("MODE : " + pmode + "\n");
                printPack.append(String.format("%-42s", new Object[]{"DATE : " + fDate + " to " + tDate}) + "\n");
                if (LNAME.trim().length() > 0) {
                    printPack.append(String.format("%-42s", new Object[]{"LNAME : " + LNAME}) + "\n");
                }
                printPack.append(String.format("%-6s", new Object[]{""}));
                printPack.append(String.format("%-15s", new Object[]{"Particulars"}));
                printPack.append(String.format("%10s", new Object[]{"Count"}));
                printPack.append(String.format("%17s", new Object[]{"Amount"}) + "\n");
                // The discount headings add a second line under Count and Amount.
                if (dbUtils.isAddDiscInReceipt()) {
                    printPack.append(String.format("%-19s", new Object[]{""}));
                    printPack.append(String.format("%12s", new Object[]{"Discount"}));
                    printPack.append(String.format("%17s", new Object[]{"Col.Amount"}) + "\n");
                }
                // The grand-total row reads the count (1), amount (0), discount (2) and collected
                // amount (3).
                crtotaldata.moveToPosition(0);
                printPack.append(String.format("%-6s", new Object[]{""}));
                printPack.append(String.format("%-15s", new Object[]{"Total"}));
                printPack.append(String.format("%10s", new Object[]{crtotaldata.getString(1)}));
                printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldata.getDouble(0))})}) + "\n");
                if (dbUtils.isAddDiscInReceipt()) {
                    printPack.append(String.format("%-19s", new Object[]{""}));
                    printPack.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldata.getDouble(2))})}));
                    printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldata.getDouble(3))})}) + "\n");
                }
                crtotaldata.moveToPosition(1);
                if (crtotaldatamode != null) {
                    for (int i = 0; i < crtotaldatamode.getCount(); i++) {
                        crtotaldatamode.moveToPosition(i);
                        printPack.append(String.format("%-6s", new Object[]{""}));
                        // Per-mode lines read mode (0), count (2) and amount (1). The discount
                        // line reads 3 and 4.
                        printPack.append(String.format("%-15s", new Object[]{crtotaldatamode.getString(0)}));
                        printPack.append(String.format("%10s", new Object[]{crtotaldatamode.getString(2)}));
                        printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldatamode.getDouble(1))})}) + "\n");
                        if (dbUtils.isAddDiscInReceipt()) {
                            printPack.append(String.format("%-19s", new Object[]{""}));
                            printPack.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldatamode.getDouble(3))})}));
                            printPack.append(String.format("%17s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crtotaldatamode.getDouble(4))})}) + "\n");
                        }
                    }
                    crtotaldatamode.close();
                }
                printPack.append(this.seperator);
                // With one party selected the party column is dropped and only the mode heads each
                // entry.
                if (XREQUEST == 1) {
                    printPack.append(String.format("%-42s", new Object[]{"Mode"}) + "\n");
                } else {
                    printPack.append(String.format("%-40s", new Object[]{"Party"}));
                    printPack.append(String.format("%8s", new Object[]{"Mode"}) + "\n");
                }
                printPack.append(String.format("%-12s", new Object[]{"DATE"}));
                printPack.append(String.format("%-21s", new Object[]{"VchNo"}));
                printPack.append(String.format("%15s", new Object[]{"Amount"}) + "\n");
                if (dbUtils.isAddDiscInReceipt()) {
                    printPack.append(String.format("%-18s", new Object[]{""}));
                    printPack.append(String.format("%15s", new Object[]{"Discount"}));
                    printPack.append(String.format("%15s", new Object[]{"C.Amount"}) + "\n");
                }
                printPack.append(this.seperator);
                for (int j2 = 0; j2 < crswdata.getCount(); j2++) {
                    crswdata.moveToPosition(j2);
                    if (XREQUEST == 1) {
                        printPack.append(String.format("%-42s", new Object[]{crswdata.getString(7).trim()}) + "\n");
                    } else {
                        printPack.append(String.format("%-40s", new Object[]{crswdata.getString(4).trim()}));
                        printPack.append(String.format("%8s", new Object[]{crswdata.getString(7).trim()}) + "\n");
                    }
                    printPack.append(String.format("%-12s", new Object[]{crswdata.getString(2).trim()}));
                    printPack.append(String.format("%-21s", new Object[]{crswdata.getString(3).trim()}));
                    printPack.append(String.format("%15s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crswdata.getDouble(5))})}) + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        printPack.append(String.format("%-18s", new Object[]{""}));
                        printPack.append(String.format("%15s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crswdata.getDouble(8))})}));
                        printPack.append(String.format("%15s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crswdata.getDouble(9))})}) + "\n");
                    }
                }
                printPack.append(this.seperator);
                this.printer.printText(printPack.toString().trim(), 0, 0, 0).feedLines(1);
                printPack.delete(0, printPack.length());
            }
            // The list cursor is closed whether or not anything printed.
            if (crswdata != null) {
                crswdata.close();
            }
            return true;
        } catch (Exception e2) {
            this.tvMessage.setText(e2.toString());
            return false;
        }
    }


    /**
     * Prints a combined entry: the sale as an invoice, then its sales return and receipt when they
     * are linked. After them come a balance block over all three, narration, declaration,
     * signatures, IRN QR codes, a payment QR and the print time.
     */
    private boolean creatSRRData() {
        StringBuilder sbData = new StringBuilder();

        try {
            // The combined entry is looked up by company and ID. A missing row leaves all three
            // ids at 0, so only the footer parts print.
            Cursor crMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?",
                    new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            if (crMaster == null)
                return true;
            int smID = 0, rtmID = 0, recID = 0;
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                crMaster.getInt(0);
                smID = crMaster.getInt(1);
                rtmID = crMaster.getInt(2);
                recID = crMaster.getInt(3);
            }
            String PartyNarration = "", footerNote = "";
            int party = 0;
            double CSTotal = 0;
            double SRTotal = 0;
            double ReceiptAmount = 0;

            if (smID > 0) {

                //region Sales Master
                Cursor crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?",
                        new String[]{String.valueOf(smID), dbUtils.getCompanyId()});
                // Same item columns as the estimate query, without keyword removal: 1 name, 2 HSN,
                // 3 quantity, 4 free quantity, 5 unit, 6 rate, 8 IGST, 10 discount, 17 total, 18
                // IncRate, 19 InTotalAmt, 20 and 21 units, 22 and 23 decimals, 31 and 33 converted
                // quantities, 35 rate unit.
                Cursor crSalesProduct = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                        new String[]{String.valueOf(smID)});

                String ledgerTableName="SalesLedgerDetails";
                if (permissions.taxSeprate==1){
                    ledgerTableName="SalesLedgerDetails2";
                }
                // Every non-zero ledger row prints here, not only discounts.
                Cursor crSalesLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTableName+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(smID)});
                // Index 0 is the pre-tax sum shown as Taxable Amt. Index 1 also includes VAT, CESS
                // and excise and is shown as Sub Total only when inclusive rates are on.
                Cursor cr=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[] { String.valueOf(smID)});

                if (crSalesMaster != null) {
                    if (crSalesMaster.getCount() > 0) {

                        sbData.delete(0, sbData.length());
                        crCompany.moveToPosition(0);
                        crSalesMaster.moveToPosition(0);

                        // The IRN fields are stored in the shared fields so the IRN block after
                        // the balances can use them.
                        INDEIDetails=crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                        INDEIQREncryptedData=crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        INDEIIRNNumber=crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                        //-----comanyLogo----------------
                        if(dbUtils.isLogoInPrint()) {
                            if (logoimg != null) {
                                if (dbUtils.getLogoUrl().length() > 0) {
                                    try {
                                        // This builder prints the logo with printBitmap, and a
                                        // failure is only logged.
                                        printer.printBitmap(logoimg, 1, 384).lineFeed();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                        if (crCompany.getString(4).trim().length() > 0)
                            printer.printText(crCompany.getString(4),1,0,0).feedLines(1);
                        if (crCompany.getString(5).trim().length() > 0)
                            printer.printText(crCompany.getString(5),1,0,0).feedLines(1);
                        if (crCompany.getString(6).trim().length() > 0)
                            printer.printText(crCompany.getString(6),1,0,0).feedLines(1);
                        if (crCompany.getString(7).trim().length() > 0) //Pin
                            printer.printText("PIN " + crCompany.getString(7),1,0,0).feedLines(1);

                        String address = "";

                        if (crCompany.getString(16).trim().length() > 0)
                            address = crCompany.getString(16).trim();

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (address.trim().length() > 0)
                                address += "," + crCompany.getString(18).trim();
                            else
                                address = crCompany.getString(18).trim();
                        }
                        if (address.trim().length() > 0)
                            printer.printText(address, 1, 0, 0).feedLines(1);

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
                            printer.printText(address, 1, 0, 0).feedLines(1);

                        if (crCompany.getString(10).trim().length() > 0)
                            printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);

                        if (crCompany.getString(12).trim().length() > 0)
                            printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0)
                                printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                        }

                        sbData.append("\n");
                        sbData.delete(0, sbData.length());
                        // The title rules are checked in order. Non-tax mode (gstTax 1000 or
                        // isUnregisteredCompany) or the invoice-title setting gives INVOICE. Otherwise a
                        // sale with no taxable items gives BILL OF SUPPLY, and every other sale
                        // gives TAX INVOICE. hasTaxSales is queried only when the earlier
                        // rules do not apply.
                        String TN = "TAX INVOICE";
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                            TN = "INVOICE";
                        else if (dbUtils.isCompositionCompany())
                            TN = "INVOICE";
                        else if (!dbUtils.hasTaxSales(smID))
                            TN = "BILL OF SUPPLY";

                        // The chosen title is centred like the header lines.
                        printer.printText(TN.trim(), 1, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        // "(Copy)" prints right-aligned when a limit applies and this voucher was
                        // printed before. The count is read here, before the caller increments it.
                        if (dbUtils.isLimitPrintCount()&&printMaxLimit>0) {
                            if (dbUtils.getPrintCount(Type, ID) > 0) {
                                sbData.append(String.format("%48s", "(Copy)") + "\n");
                            }
                        }
                        sbData.append(seperator);

                        String NO =  crSalesMaster.getString(0);

                        sbData.append("NO." + NO + "\n");

                        String Date =  crSalesMaster.getString(1);
                        sbData.append(String.format("%-24s", "DATE " + Date));
                        String Time =  crSalesMaster.getString(2);

                        sbData.append(String.format("%24s", "TIME " + Time) + "\n");
                        sbData.append(seperator);
                        sbData.append(String.format("%-10s", "Customer : "));
                        String party8 = crSalesMaster.getString(5);
                        // A walk-in Cash party with an entered name prints the entered name
                        // instead.
                        if(party8.trim().equals("Cash") && crSalesMaster.getString(14).trim().length()>0)
                            party8 = crSalesMaster.getString(14).trim();

                        String partyAdd = crSalesMaster.getString(6);
                        String partyAdd1 = crSalesMaster.getString(7);
                        String partyAdd2 = crSalesMaster.getString(8);
                        String gstTIN =  crSalesMaster.getString(11);
                        sbData.append(party8 + "\n");
                        if (partyAdd.trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(partyAdd + "\n");
                        }
                        if (partyAdd1.trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(partyAdd1 + "\n");
                        }
                        if (partyAdd2.trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(partyAdd2 + "\n");
                        }

                        if (gstTIN.trim().length() > 0) {
                            sbData.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                            sbData.append(gstTIN + "\n");
                        }

                        sbData.append(seperator);

                        // Consignee lines come from CustomisedUtils with a 10-wide label and the
                        // same rule line. The helper receives the master cursor, whose
                        // HasConsigneeDetails column is part of the query.
                        sbData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesMaster, smID, 10, seperator));


                        sbData.append(String.format("%-5s", "Sln"));
                        // The HSN suffix on the item name appears only in tax mode.
                        String aoHSN=permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() ? "" : "-HSN";
                        sbData.append(String.format("%-43s", "ItemName"+aoHSN)+"\n");

                        sbData.append(String.format("%7s", "Qty"));

                        // In tax mode the second column is headed Tax and shows the IGST rate.
                        // Otherwise it shows the unit.
                        String sbdhead1= permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() ? "Unit" : "Tax";

                        sbData.append(String.format("%6s", sbdhead1));
                        String ratehead="Rate";
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            if (dbUtils.isIncRateInPrint() && !dbUtils.isIncRateInPrint())
                                ratehead = "Inc.Rate";
                        }
                        sbData.append(String.format("%13s", ratehead));

                        sbData.append(String.format("%5s", "Disc"));
                        sbData.append(String.format("%17s", "Amount")+"\n");

                        // Inclusive-rate mode adds a second header line, and a second line per
                        // item, with the tax-inclusive rate and amount.
                        if (dbUtils.isIncRateInPrint() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                            sbData.append(String.format("%7s", ""));

                            sbData.append(String.format("%6s", ""));
                            String ratehead2 = "Inc.Rate";
                            sbData.append(String.format("%13s", ratehead2));

                            sbData.append(String.format("%5s", ""));
                            sbData.append(String.format("%17s", "Inc.Amount")+"\n");
                        }

                        sbData.append(seperator);
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        String itemCode = "", itemName = "";
                        boolean hasFreeItem = false;
                        int sln = 0;
                        for (int j = 0; j < crSalesProduct.getCount(); j++) {
                            crSalesProduct.moveToPosition(j);

                            if (crSalesProduct.getDouble(4) > 0) {
                                hasFreeItem = true;
                            }
                            // Numbering uses ++sln only for lines with a positive quantity, so
                            // skipped lines leave no gaps.
                            if (crSalesProduct.getDouble(3) > 0) {

                                sbData.append(String.format("%-5s", "" + ++sln));

                                itemName = crSalesProduct.getString(1);
                                itemCode = crSalesProduct.getString(2);

                                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
                                    sbData.append(String.format("%-43s", itemName + "-" + itemCode) + "\n");
                                else
                                    sbData.append(String.format("%-43s", itemName) + "\n");

                                String unitName = crSalesProduct.getString(5);

                                // Decimals are MUNOD, or ALTUNOD when the line's unit is the
                                // item's second unit.
                                int nod1=crSalesProduct.getInt(22);
                                if (unitName.trim().equals(crSalesProduct.getString(21)))
                                    nod1=crSalesProduct.getInt(23);

                                sbData.append(String.format("%7s", String.format("%." + nod1 + "f", crSalesProduct.getDouble(3))));

                                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                    sbData.append(String.format("%6s", MRApplication.decimal.format(crSalesProduct.getDouble(8))));
                                } else
                                    sbData.append(String.format("%6s", unitName));

                                double price10 = crSalesProduct.getDouble(6);
                                double itotal = crSalesProduct.getDouble(17);
                                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                    if (dbUtils.isIncRateInPrint() && !dbUtils.isIncRateInPrint()) {
                                        price10 = crSalesProduct.getDouble(18);

                                        itotal = price10 * crSalesProduct.getDouble(3);
                                        if(crSalesProduct.getDouble(14)>0)
                                            itotal = crSalesProduct.getDouble(19);
                                    }
                                }

                                sbData.append(String.format("%13s", String.format("%." + currencyNOD + "f", price10)));

                                sbData.append(String.format("%5s", MRApplication.decimal.format(crSalesProduct.getDouble(10))));

                                sbData.append(String.format("%17s", String.format("%." + currencyNOD + "f", itotal)) + "\n");


                                if (dbUtils.isIncRateInPrint() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                    double incPrice = 0;
                                    double conversion;

                                    // The inclusive rate divides the inclusive amount by the
                                    // quantity in the rate unit: ConvQty when RateUnit equals
                                    // FirstUnit, otherwise AConvQty. InTotalAmt 236 over 2 gives
                                    // 118.00, and a zero quantity leaves 0.00.
                                    if(crSalesProduct.getString(35).equals(crSalesProduct.getString(20)))
                                        conversion = crSalesProduct.getDouble(31);
                                    else
                                        conversion = crSalesProduct.getDouble(33);

                                    if (conversion > 0) {
                                        incPrice = crSalesProduct.getDouble(19) / conversion;
                                        incPrice = dbUtils.roundValue(incPrice, currencyNOD);
                                    }

                                    sbData.append(String.format("%7s", ""));
                                    sbData.append(String.format("%6s", ""));
                                    sbData.append(String.format("%13s",String.format("%." + currencyNOD + "f", incPrice)));
                                    sbData.append(String.format("%5s", ""));
                                    sbData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSalesProduct.getDouble(19))) + "\n");
                                }
                            }
                        }
                        // Free quantities are listed after the numbered lines with only the
                        // quantity filled in.
                        if (hasFreeItem) {
                            sbData.append("*Free Items" + "\n");

                            for (int j = 0; j < crSalesProduct.getCount(); j++) {
                                crSalesProduct.moveToPosition(j);

                                if (crSalesProduct.getDouble(4) > 0) {

                                    sbData.append(String.format("%-5s", "" + "**"));

                                    itemName = crSalesProduct.getString(1);

                                    sbData.append(String.format("%-43s", itemName) + "\n");

                                    String unitName = crSalesProduct.getString(5);

                                    int nod1=crSalesProduct.getInt(22);
                                    if (unitName.trim().equals(crSalesProduct.getString(21)))
                                        nod1=crSalesProduct.getInt(23);

                                    sbData.append(String.format("%7s", String.format("%." + nod1 + "f", crSalesProduct.getDouble(4))));
                                    sbData.append(String.format("%6s", ""));
                                    sbData.append(String.format("%13s", ""));
                                    sbData.append(String.format("%5s", ""));
                                    sbData.append(String.format("%17s", "") + "\n");
                                }
                            }
                        }
                        sbData.append(seperator);
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        crSalesProduct.close();
                        //region Ledger Details
                        cr.moveToPosition(0);

                        // The inclusive sub total prints as its own block before the taxable
                        // amount.
                        if (dbUtils.isIncRateInPrint()) {

                            sbData.append(String.format("%-18s", "Sub Total"));
                            sbData.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(1))) + "\n");
                            sbData.append(seperator);
                            printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                            sbData.delete(0, sbData.length());
                        }
                        String taxHeadName="Sub Total";
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                            taxHeadName="Sub Total";
                        else
                            taxHeadName="Taxable Amt";
                        sbData.append(String.format("%-18s", taxHeadName));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", cr.getDouble(0)))+ "\n");
                        cr.close();
                        for (int i = 0; i < crSalesLedgerDetails.getCount(); i++) {
                            crSalesLedgerDetails.moveToPosition(i);
                            sbData.append(String.format("%-18s", crSalesLedgerDetails.getString(0).trim()));
                            sbData.append(String.format("%8s", ":"));
                            sbData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedgerDetails.getDouble(2))) + "\n");
                        }
                        crSalesLedgerDetails.close();
                        //endregion

                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());
                        sbData.append(String.format("%-18s", "Total"));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", crSalesMaster.getDouble(3))) + "\n");
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        CSTotal = crSalesMaster.getDouble(3);
                        party = crSalesMaster.getInt(4);

                        // The declaration is looked up by voucher type. It prints after the
                        // balance block, split into 48-character pieces.
                        footerNote = dbUtils.getVoucherDeclaration("SALES", crSalesMaster.getString(15));

                        if(dbUtils.isLpoDetailsInPrint() && crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            sbData.append(String.format(seperator));
                            sbData.append("LPO NO :" + crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            sbData.append("LPO DATE :"+ crSalesMaster.getString(crSalesMaster.getColumnIndexOrThrow("LPODATE")).trim()+"\n");
                            printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                            sbData.delete(0, sbData.length());
                        }

                        // The narration is kept here and printed later, after the balances.
                        if (dbUtils.isNarrationInPrint() && crSalesMaster.getString(16).trim().length() > 0)
                            PartyNarration = "Narration : " + crSalesMaster.getString(16).trim();
                    }
                }
                //endregion

            }//Sales section end

            if (rtmID > 0) {

                // Without the RP quantity setting, a return marked ReplaceOnly yields no master
                // row, so its block is skipped and SRTotal stays 0. rtmID still drives the balance
                // lines.
                String replaceOnlyFilter=" ";
                if (!dbUtils.isRpQty()) {
                    replaceOnlyFilter = "and ifnull(ReplaceOnly,'No')='No'";
                }

                Cursor crSalesReturnMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                                "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                                "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?"+replaceOnlyFilter,
                        new String[]{String.valueOf(rtmID), dbUtils.getCompanyId()});
                // The return quantity is Qty+DQty (index 3) and the replacement quantity is RPQty
                // (4). Rate is index 6 and total 17.
                Cursor cmSalesReturnProduct = db.rawQuery("Select ItemID,ItemName,HSN," +
                                "(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc," +
                                "(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?",
                        new String[]{String.valueOf(rtmID)});

                String SRLedgerTable="SalesReturnLedgerDetails";
                if(permissions.taxSeprate==1){
                    SRLedgerTable="SalesReturnLedgerDetails2";
                }
                Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+SRLedgerTable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(rtmID)});
                Cursor cr=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[] { String.valueOf(rtmID)});

                if (crSalesReturnMaster != null) {
                    if (crSalesReturnMaster.getCount() > 0) {

                        sbData.delete(0, sbData.length());
                        crCompany.moveToPosition(0);
                        crSalesReturnMaster.moveToPosition(0);

                        RTINDEIDetails=crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData=crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber=crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                        // The return section starts with its own title but no header, date or
                        // party, since those already printed with the sale.
                        printer.printText("SALES RETURN",1,0,0).feedLines(1);
                        sbData.append(seperator);

                        sbData.append("NO." + crSalesReturnMaster.getString(0) + "\n");

                        sbData.append(seperator);

                        sbData.append(String.format("%-5s", "Sln"));
                        String aoHSN=permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() ? "" : "-HSN";
                        sbData.append(String.format("%-43s", "ItemName"+aoHSN)+"\n");

                        // With RP quantity on, the return and replacement quantities fill both
                        // 9-wide columns. Otherwise the first column is blank and the return
                        // quantity sits under RTQty in the second.
                        if(dbUtils.isRpQty()) {
                            sbData.append(String.format("%9s", "RTQty"));
                            sbData.append(String.format("%9s", "RP.Qty"));
                        }
                        else {
                            sbData.append(String.format("%9s", ""));
                            sbData.append(String.format("%9s", "RTQty"));
                        }
                        sbData.append(String.format("%6s", "Unit"));
                        sbData.append(String.format("%10s", "Rate"));
                        sbData.append(String.format("%14s", "Amount")+"\n");
                        sbData.append(seperator);
                        String itemCode = "", itemName = "";
                        int j = 0;
                        for (int i = 0; i < cmSalesReturnProduct.getCount(); i++) {
                            cmSalesReturnProduct.moveToPosition(i);
                            j += 1;
                            sbData.append(String.format("%-5s", "" + j));

                            itemName = cmSalesReturnProduct.getString(1);
                            itemCode = cmSalesReturnProduct.getString(2);

                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
                                sbData.append(String.format("%-43s", itemName + "-" + itemCode) + "\n");
                            else
                                sbData.append(String.format("%-43s", itemName) + "\n");

                            if(dbUtils.isRpQty()) {
                                    sbData.append(String.format("%9s", MRApplication.decimal.format(cmSalesReturnProduct.getDouble(3))));
                                    sbData.append(String.format("%9s", MRApplication.decimal.format(cmSalesReturnProduct.getDouble(4))));
                            } else {
                                sbData.append(String.format("%9s", ""));
                                sbData.append(String.format("%9s", MRApplication.decimal.format(cmSalesReturnProduct.getDouble(3))));
                            }

                            String unitName = cmSalesReturnProduct.getString(5);
                            sbData.append(String.format("%6s", unitName));

                            double price10 = cmSalesReturnProduct.getDouble(6);

                            sbData.append(String.format("%10s", String.format("%." + currencyNOD + "f", price10)));

                            double itotal = cmSalesReturnProduct.getDouble(17);

                            sbData.append(String.format("%14s", String.format("%." + currencyNOD + "f", itotal)) + "\n");
                        }
                        sbData.append(seperator);
                        cmSalesReturnProduct.close();
                        // Taxable amount, then the non-zero return ledgers, then the stored return
                        // total, all in one block.
                        cr.moveToPosition(0);
                        String taxHeadName="Sub Total";

                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                            taxHeadName="Sub Total";
                        else
                            taxHeadName="Taxable Amt";
                        sbData.append(String.format("%-18s", taxHeadName));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", cr.getDouble(0)))+ "\n");
                        cr.close();
                        for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                            crLedgerDetails.moveToPosition(i);

                            sbData.append(String.format("%-18s", crLedgerDetails.getString(0).trim()));
                            sbData.append(String.format("%8s", ":"));
                            sbData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
                        }
                        crLedgerDetails.close();
                        sbData.append(String.format("%-18s", "Total"));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(String.format("%22s",String.format("%." + currencyNOD + "f", crSalesReturnMaster.getDouble(3)))+ "\n");
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        // SRTotal feeds the "S.Return AMT" line of the balance block.
                        SRTotal = crSalesReturnMaster.getDouble(3);

                    }
                    crSalesReturnMaster.close();
                }
            }//Sales Return Section End

            if (recID > 0) {

                Cursor crUCMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                                "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                                "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?",
                        new String[]{String.valueOf(recID), dbUtils.getCompanyId()});

                if (crUCMaster != null) {
                    if (crUCMaster.getCount() > 0) {

                        sbData.delete(0, sbData.length());
                        crCompany.moveToPosition(0);
                        crUCMaster.moveToPosition(0);
                        // The receipt section prints its own title, number, mode and amount only.
                        printer.printText("RECEIPT INVOICE",1,0,0).feedLines(1);

                        sbData.append(seperator);

                        String NO = crUCMaster.getString(0);
                        sbData.append("NO." + NO + "\n");

                        sbData.append(seperator);

                        sbData.append("Received By : "+crUCMaster.getString(13)+"\n");
                        // Cheque details print unless the mode text is "Cash" or "UPI".
                        if (!crUCMaster.getString(13).trim().equals("Cash") && !crUCMaster.getString(13).trim().equals("UPI")) {

                            sbData.append(" Cheque No     : "+crUCMaster.getString(16) + "\n");
                            sbData.append(" Cheque Date   : "+crUCMaster.getString(15) + "\n");
                            sbData.append(" Bank Name     : "+crUCMaster.getString(17) + "\n");
                            sbData.append(" Branch Name   : "+crUCMaster.getString(18) + "\n");
                        }
                        sbData.append(seperator);
                        sbData.append(String.format("%-12s","Amount"));
                        sbData.append(String.format("%36s",String.format("%." + currencyNOD + "f", crUCMaster.getDouble(3)))+ "\n");
                        printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                        sbData.delete(0, sbData.length());

                        // ReceiptAmount feeds the "Receipt AMT" line of the balance block.
                        ReceiptAmount = crUCMaster.getDouble(3);
                    }
                    crUCMaster.close();
                }

            }//Receipt Section end

            if(dbUtils.isOutstandingInPrint()){

                printer.feedLines(1);
                sbData.append(seperator_);

                sbData.append(String.format("%-12s", "Prev.Balance"));
                sbData.append(String.format("%6s", ":"));

                // The previous balance is looked up with smID. A negative value prints with the
                // customer label and a positive one with the supplier label.
                double oldamt = dbUtils.getOutstandingBeforeBill(party,Type,smID);
                if (oldamt < 0) {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", (oldamt * -1))+" "+getResources().getString(R.string.customer)) + "\n");
                } else if (oldamt > 0) {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", oldamt)+" "+getResources().getString(R.string.supplier)) + "\n");
                } else {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", oldamt)) + "\n");
                }

                // balamt stays 0 unless a linked voucher sets it. Sale, receipt and return
                // overwrite it in that order, so the last one present wins.
                double balamt = 0;

                if(smID>0) {
                    sbData.append(String.format("%-15s", "Sales AMT"));
                    sbData.append(String.format("%3s", ":"));
                    sbData.append(String.format("%30s",String.format("%." + currencyNOD + "f", CSTotal)) + "\n");
                    balamt=dbUtils.getOutstandingThroughBill(party, "SALES",smID);
                }

                if (recID>0) {
                    sbData.append(String.format("%-15s", "Receipt AMT"));
                    sbData.append(String.format("%3s", ":"));
                    sbData.append(String.format("%30s",String.format("%." + currencyNOD + "f", ReceiptAmount)) + "\n");
                    balamt = dbUtils.getOutstandingThroughBill(party, "RECEIPT",recID);
                }

                if(rtmID>0) {
                    sbData.append(String.format("%-15s", "S.Return AMT"));
                    sbData.append(String.format("%3s", ":"));
                    sbData.append(String.format("%30s",String.format("%." + currencyNOD + "f", SRTotal)) + "\n");
                    balamt = dbUtils.getOutstandingThroughBill(party, "SALESRETURN",rtmID);
                }

                sbData.append(String.format("%-15s", "Balance"));
                sbData.append(String.format("%3s", ":"));

                // The closing balance puts the label before the amount.
                if (balamt < 0) {
                    sbData.append(String.format("%30s", getResources().getString(R.string.customer) + " " + String.format("%."+currencyNOD+"f", (balamt * -1))) + "\n");
                } else if (balamt > 0) {
                    sbData.append(String.format("%30s", getResources().getString(R.string.supplier) + " " + String.format("%."+currencyNOD+"f", (balamt))) + "\n");
                } else {
                    sbData.append(String.format("%30s", String.format("%."+currencyNOD+"f", (balamt))) + "\n");
                }

                sbData.append(seperator_);
                printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);

                sbData.delete(0, sbData.length());
            }

            //region Narration Footer label
            if(PartyNarration.trim().length()>0){
                printer.feedLines(1);
                printer.printText(PartyNarration.trim(),0,0,0).feedLines(1);
            }
            if(footerNote.length()>0)
            {
                printer.feedLines(1);
             // splitEqually breaks the declaration into 48-character pieces, and each piece is
             // printed as its own line.
             List<String> slist = Utils.splitEqually(footerNote.trim(),48);

                for(int i=0;i<slist.size();i++) {
                    printer.printText(slist.get(i), 0, 0, 0).feedLines(1);
                }
            }
            //endregion

            if(dbUtils.isSalesmanNamePrint()){
                printer.feedLines(1);
                sbData.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                sbData.append(String.format("%-24s", "R.NAME:") + "\n");
                sbData.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                sbData.append(String.format("%-24s", "Mob:") + "\n");
                sbData.append(String.format("%-24s", "SIGN:"));
                sbData.append(String.format("%-24s", "SIGN:") + "\n");
                printer.printText(sbData.toString().trim(), 0, 0, 0).feedLines(1);
                sbData.delete(0, sbData.length());
            }

            // Each IRN QR prints only with the IEI permission, a "Yes" flag and a non-empty IRN. A
            // failed image is logged and the IRN text still prints.
            if( permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() ) {
                Bitmap myBitmap = Utils.getQrCode(INDEIQREncryptedData);
                printer.feedLines(2);
                try {
                    printer.printBitmap(myBitmap, 1, 384);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sbData.append("IRN NUMBER (Sales)\n");
                sbData.append(INDEIIRNNumber);

                printer.printText(sbData.toString().trim(), 1, 0, 0).feedLines(1);
                sbData.delete(0, sbData.length());
            }
            // The sales-return IRN uses the fields read from the return master above.
            if( permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() ) {
                Bitmap myBitmap = Utils.getQrCode(RTINDEIQREncryptedData);
                printer.feedLines(2);
                try {
                    printer.printBitmap(myBitmap, 1, 384);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sbData.append("IRN NUMBER (Sales Return)\n");
                sbData.append(RTINDEIIRNNumber);

                printer.printText(sbData.toString().trim(), 1, 0, 0).feedLines(1);
                sbData.delete(0, sbData.length());
            }

            // The payment QR needs the SALES type, the UPI QR setting and a non-empty SAQRString.
            if(Type.equals("SALES") && dbUtils.isUpiQrInPrint()){

                if(SAQRString.length()>0) {
                    Bitmap myBitmap = Utils.getQrCode(SAQRString);
                    printer.feedLines(2);
                    try {
                        printer.printBitmap(myBitmap, 1, 384);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The print time comes last, after all QR codes.
            if(dbUtils.isPrintDateInBtPrinter())
                printer.feedLines(1).printText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()),0,0,0).feedLines(1);

            // The combined-entry cursor is closed only on success.
            crMaster.close();

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints a sale as an invoice: header, title and sale-mode label, party, item lines, totals,
     * amount in words and tax summary. Then follow payment mode, LPO details, balances, narration,
     * declaration, signatures, an IRN QR, a payment QR and the print time. The master query also
     * brings in the linked receipt amount used by the label and the balance lines.
     */
    private boolean creatSalesData() {
        try {

            StringBuilder buffer = new StringBuilder();

            Cursor crMaster, crDetails, crLedger, crTotal;
            String SalesMode = "Credit";
            int RecId = 0;
            double RecAmt = 0.00;
            // The LEFT JOIN on RecId and company gives RecAMT 0 when no receipt is linked.
            crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});


            String ledgerTableTemp = "";

            if (permissions.taxSeprate == 1)
                ledgerTableTemp = "SalesLedgerDetails2";
            else ledgerTableTemp = "SalesLedgerDetails";

            String ledgerTable = ledgerTableTemp;
            // Only non-zero ledger rows are read, from the table chosen by taxSeprate.
            crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    buffer.delete(0, buffer.length());
                    // printerdot is passed as the width for the logo and the payment QR. The IRN
                    // QR below uses 400 instead.
                    int printerdot = 384;
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // An empty SalesMode keeps the default "Credit".
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SalesMode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    RecId = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    RecAmt = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null)
                            if (dbUtils.getLogoUrl().length() > 0) {
                                try {
                                    printer.printImage(logoimg, 1, printerdot).lineFeed();

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                    }

                    printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);

                    if (crCompany.getString(4).trim().length() > 0)
                        printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);

                    if (crCompany.getString(5).trim().length() > 0)
                        printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);

                    if (crCompany.getString(6).trim().length() > 0)
                        printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);

                    if (crCompany.getString(7).trim().length() > 0)
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);


                    String CompanyAddr2 = "", CompanyAddr3 = "";

                    if (crCompany.getString(16).trim().length() > 0)
                        CompanyAddr2 = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CompanyAddr2.trim().length() > 0)
                            CompanyAddr2 = CompanyAddr2 + "," + crCompany.getString(18).trim();
                        else CompanyAddr2 = crCompany.getString(18).trim();
                    }
                    if (CompanyAddr2.trim().length() > 0) printer.printText(CompanyAddr2, 1, 0, 0).feedLines(1);


                    if (crCompany.getString(8).trim().length() > 0)
                        CompanyAddr3 = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CompanyAddr3.trim().length() > 0)
                            CompanyAddr3 = CompanyAddr3 + "," + crCompany.getString(9).trim();
                        else CompanyAddr3 = crCompany.getString(9).trim();
                    }
                    if (CompanyAddr3.trim().length() > 0) printer.printText(CompanyAddr3, 1, 0, 0).feedLines(1);

                    if (crCompany.getString(10).trim().length() > 0)
                        printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);


                    if (crCompany.getString(12).trim().length() > 0)
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                    }

                    buffer.append("\n");

                    // In non-tax mode, or for unregistered and composition companies, the title is
                    // INVOICE. Otherwise it is TAX INVOICE when the sale has taxable lines and
                    // BILL OF SUPPLY when it has none.
                    String VoucherType = "";
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        VoucherType = "INVOICE";
                    else if (dbUtils.isCompositionCompany())
                        VoucherType = "INVOICE";
                    else VoucherType = dbUtils.hasTaxSales(ID) ? "TAX INVOICE" : "BILL OF SUPPLY";


                    printer.printText(VoucherType, 1, 0, 0).feedLines(1);
                    // With the label setting on, a credit sale fully covered by its linked receipt
                    // prints as a cash sale. Amount 500 with a receipt of 500 gives "(cash sale)",
                    // and with a receipt of 300 gives "(credit sale)". Non-credit sales get no
                    // label.
                    if (dbUtils.isSalesLblPrint()) {
                        if (SalesMode.equals("Credit")) {
                            String salesMode = "";
                            if (RecId > 0 && crMaster.getDouble(3) <= RecAmt)
                                salesMode = "(cash sale)";
                            else salesMode = "(credit sale)";

                            printer.printText(salesMode, 1, 0, 0).feedLines(1);
                        }
                    }
                    buffer.delete(0, buffer.length());

                    // "(Copy)" marks a reprint when a positive limit applies.
                    if (dbUtils.isLimitPrintCount()) {
                        if (printMaxLimit > 0) {
                            if (dbUtils.getPrintCount(Type, ID) > 0)
                                buffer.append(String.format("%48s", "(Copy)") + "\n");
                        }
                    }

                    buffer.append(seperator);
                    String invoiceno = crMaster.getString(0);
                    buffer.append("NO." + invoiceno + "\n");
                    String tempNo = "DATE " + crMaster.getString(1);
                    buffer.append(String.format("%-24s", tempNo));
                    tempNo = "TIME " + crMaster.getString(2);
                    buffer.append(String.format("%24s", tempNo) + "\n");
                    buffer.append(seperator);
                    tempNo = "Customer : ";
                    buffer.append(String.format("%-10s", tempNo));
                    // A Cash party with an entered name prints the entered name instead.
                    tempNo = (crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5);
                    buffer.append(tempNo + "\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        tempNo = "";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(6);
                        buffer.append(tempNo + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        tempNo = "";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(7);
                        buffer.append(tempNo + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        tempNo = "";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(8);
                        buffer.append(tempNo + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        tempNo = permissions.gstTax == 1 ? "GSTIN " : "TRN ";
                        buffer.append(String.format("%-10s", tempNo));
                        tempNo = crMaster.getString(11);
                        buffer.append(tempNo + "\n");
                    }

                    buffer.append(seperator);

                    buffer.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));


                    buffer.append(String.format("%-5s", "Sln"));
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        buffer.append(String.format("%-43s", "ItemName") + "\n");
                    else buffer.append(String.format("%-43s", "ItemName-HSN") + "\n");

                    if (dbUtils.isXFieldInPrint()) {
                        buffer.append(String.format("%7s", dbUtils.getXField1Label()));
                        buffer.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    buffer.append(String.format("%7s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        buffer.append(String.format("%6s", "Unit"));
                    else
                        buffer.append(String.format("%6s", "Tax"));
                    String rateName = "Rate";
                    if (dbUtils.isIncRateInPrint() && !dbUtils.isIncRateInPrint() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()))
                        rateName = "Inc.Rate";
                    buffer.append(String.format("%13s", rateName));
                    buffer.append(String.format("%5s", "Disc"));
                    buffer.append(String.format("%17s", "Amount") + "\n");
                    if (dbUtils.isIncRateInPrint() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                        buffer.append(String.format("%7s", ""));
                        buffer.append(String.format("%6s", ""));
                        buffer.append(String.format("%13s", "Inc.Rate"));
                        buffer.append(String.format("%5s", ""));
                        buffer.append(String.format("%17s", "Inc.Amount") + "\n");
                    }

                    buffer.append(seperator);
                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    // offerIndex marks that some line has a free quantity. snoDetails numbers only
                    // the lines with a positive quantity.
                    int offerIndex = 0, snoDetails = 0;
                    String tmpStr = "";
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0)
                            offerIndex = 1;
                        if (crDetails.getDouble(3) > 0) {
                            snoDetails++;
                            buffer.append(String.format("%-5s", "" + snoDetails));

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                buffer.append(String.format("%-43s", crDetails.getString(1)) + "\n");
                            else
                                buffer.append(String.format("%-43s", crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");
                            if (dbUtils.isXFieldInPrint()) {
                                if (crDetails.getString(26).trim().length() > 0) {
                                    tmpStr = "";
                                    // Extra fields print only when positive, as raw doubles.
                                    // Unlike the estimate layout, a zero leaves nothing.
                                    tmpStr = crDetails.getDouble(27) > 0 ? String.format("%7s", (crDetails.getDouble(27))) : "";
                                    buffer.append(tmpStr);
                                    tmpStr = "";
                                    tmpStr = crDetails.getDouble(28) > 0 ? String.format("%7s", (crDetails.getDouble(28))) : "";
                                    buffer.append(tmpStr + "\n");
                                }
                            }
                            // quantity decimals follow the unit actually used on the line
                            int nod = crDetails.getInt(22);
                            // Decimals are MUNOD, or ALTUNOD for lines in the item's second unit.
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                nod = crDetails.getInt(23);
                            buffer.append(String.format("%7s", String.format("%." + nod + "f", crDetails.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                buffer.append(String.format("%6s", crDetails.getString(5)));
                            else {
                                tmpStr = MRApplication.decimal.format(crDetails.getDouble(8));
                                buffer.append(String.format("%6s", tmpStr));
                            }
                            double showRate = crDetails.getDouble(6);
                            double showAmount = crDetails.getDouble(17);
                            if (dbUtils.isIncRateInPrint() && !dbUtils.isIncRateInPrint() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                showRate = crDetails.getDouble(18);
                                showAmount = crDetails.getDouble(14) > 0 ? crDetails.getDouble(19) : crDetails.getDouble(3) * showRate;
                            }
                            buffer.append(String.format("%13s", String.format("%." + currencyNOD + "f", showRate)));
                            buffer.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            buffer.append(String.format("%17s", String.format("%." + currencyNOD + "f", showAmount)) + "\n");

                            // The second line divides the inclusive amount by the quantity in the
                            // rate unit, ConvQty or AConvQty, so 236 over 2 prints 118.00.
                            if (dbUtils.isIncRateInPrint() && !(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                double QuantityFinal = 0.00, Rate = 0.00;
                                if (crDetails.getString(35).equals(crDetails.getString(20)))
                                    QuantityFinal = crDetails.getDouble(31);
                                else
                                    QuantityFinal = crDetails.getDouble(33);

                                if (QuantityFinal > 0)
                                    Rate = dbUtils.roundValue(crDetails.getDouble(19) / QuantityFinal, currencyNOD);

                                buffer.append(String.format("%7s", ""));
                                buffer.append(String.format("%6s", ""));
                                buffer.append(String.format("%13s", String.format("%." + currencyNOD + "f", Rate)));
                                buffer.append(String.format("%5s", ""));
                                buffer.append(String.format("%17s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                            }


                        }
                    }


                    if (offerIndex != 0) {
                        buffer.append("*Free Items" + "\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                buffer.append(String.format("%-5s", "**"));
                                buffer.append(String.format("%-43s", crDetails.getString(1)) + "\n");
                                int nod = crDetails.getInt(22);
                                tmpStr = "";
                                tmpStr = String.format("%." + (crDetails.getString(5).trim().equals(crDetails.getString(21)) ? crDetails.getInt(23) : nod) + "f", crDetails.getDouble(4));
                                buffer.append(String.format("%7s", tmpStr));
                                buffer.append(String.format("%6s", ""));


                                buffer.append(String.format("%13s", ""));
                                buffer.append(String.format("%5s", ""));
                                buffer.append(String.format("%17s", "") + "\n");
                            }
                        }

                    }
                    buffer.append(seperator);
                    // Here the feed comes before the item block rather than after it.
                    printer.feedLines(1).printText(buffer.toString().trim(), 0, 0, 0);
                    buffer.delete(0, buffer.length());

                    crDetails.close();

                    crTotal.moveToPosition(0);
                    // The inclusive Sub Total block prints only when inclusive rates are on.
                    if (dbUtils.isIncRateInPrint()) {
                        buffer.append(String.format("%-18s", "Sub Total"));
                        buffer.append(String.format("%8s", ":"));
                        buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        buffer.append(seperator);
                        printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                        buffer.delete(0, buffer.length());
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                        buffer.append(String.format("%-18s", "Sub Total"));
                    else buffer.append(String.format("%-18s", "Taxable Amt"));
                    buffer.append(String.format("%8s", ":"));
                    buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();
                    for (int i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        buffer.append(String.format("%-18s", crLedger.getString(0).trim()));
                        buffer.append(String.format("%8s", ":"));
                        buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();
                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    buffer.append(String.format("%-18s", "Total"));
                    buffer.append(String.format("%8s", ":"));
                    buffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    // The words start with the main currency name, followed by
                    // EnglishNumberToWords applied to the voucher amount.
                    if (dbUtils.isAmtInWordsPrint()) {
                        buffer.append(seperator);
                        String amtInWords = dbUtils.getMainCurrency() + " "
                                + EnglishNumberToWords.convert(crMaster.getDouble(3));
                        buffer.append("Amount(in words) : " + amtInWords + "\n");
                        buffer.append(seperator);
                    }
                    printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                    buffer.delete(0, buffer.length());

                    // The tax summary needs tax mode and its own setting. It groups lines with
                    // IGST above 0 by CGST, SGST and IGST, and rounds the tax on each line before
                    // summing.
                    if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) && dbUtils.isTaxSummaryInPrint()) {
                        String sqltmp = "Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST";
                        crTotal = db.rawQuery(sqltmp, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                        if (crTotal != null) {
                            if (crTotal.getCount() > 0) {
                                buffer.append(String.format(seperator));
                                buffer.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                buffer.append(String.format("%-10s", "Tax.Par"));
                                buffer.append(String.format("%19s", "Value"));
                                buffer.append(String.format("%19s", "Amount") + "\n");
                                for (int i = 0; i < crTotal.getCount(); i++) {
                                    crTotal.moveToPosition(i);
                                    if (permissions.gstTax == 1) {
                                        if (dbUtils.isPartyStateValid(crMaster.getInt(4), crMaster.getString(5), SalesMode)) {
                                            tmpStr = "";
                                            tmpStr = "CGST@" + crTotal.getDouble(1) + "%";
                                            buffer.append(String.format("%-10s", tmpStr));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(3)))) + "\n");
                                            tmpStr = "";
                                            tmpStr = "SGST@" + crTotal.getDouble(2) + "%";
                                            buffer.append(String.format("%-10s", tmpStr));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(4)))) + "\n");
                                        } else {
                                            tmpStr = "";
                                            tmpStr = "IGST@" + crTotal.getDouble(6) + "%";
                                            buffer.append(String.format("%-10s", tmpStr));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                            buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(5)))) + "\n");
                                        }
                                    } else {
                                        tmpStr = "";
                                        tmpStr = "VAT@" + crTotal.getDouble(6) + "%";
                                        buffer.append(String.format("%-10s", tmpStr));
                                        buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))));
                                        buffer.append(String.format("%19s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(5)))) + "\n");
                                    }

                                }
                                printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                                buffer.delete(0, buffer.length());
                            }
                            crTotal.close();
                        }
                    }
                    // Payment mode prints for non-credit sales that have a stored RMode, and
                    // "Account" prints as "Card".
                    if (!SalesMode.equals("Credit")) {
                        String payMode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (payMode.length() > 0) {
                            buffer.append(String.format(seperator));
                            buffer.append("Payment Mode :" + (payMode.equals("Account") ? "Card" : payMode) + "\n");
                            printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                            buffer.delete(0, buffer.length());
                        }
                    }
                    // LPO number and date print only when the setting is on and the number is not
                    // blank.
                    if (dbUtils.isLpoDetailsInPrint()) {
                        if (crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            buffer.append(String.format(seperator));
                            buffer.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            buffer.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                            buffer.delete(0, buffer.length());
                        }
                    }

                    // Balance block: negative balances get the payable label and positive ones the
                    // receivable label.
                    if (dbUtils.isOutstandingInPrint()) {
                        double ClosePrev = 0.00, BalanceAmt = 0.00;
                        printer.feedLines(1);
                        buffer.append(String.format("%-12s", "Prev.Balance"));
                        buffer.append(String.format("%6s", ":"));
                        ClosePrev = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        BalanceAmt = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                        if (ClosePrev < 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", ClosePrev * -1) + " " + getResources().getString(R.string.payable)) + "\n");
                        else if (ClosePrev > 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", ClosePrev) + " " + getResources().getString(R.string.receivable)) + "\n");
                        else
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", ClosePrev)) + "\n");
                        if (SalesMode.equals("Credit")) {
                            buffer.append(String.format("%-12s", "Sales AMT"));
                            buffer.append(String.format("%6s", ":"));
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                            // For a credit sale with a linked receipt, the receipt amount is
                            // listed and added to the through-bill balance, so a balance of 200
                            // with a 300 receipt prints 500.
                            if (RecId > 0) {
                                buffer.append(String.format("%-12s", "Received AMT"));
                                buffer.append(String.format("%6s", ":"));
                                buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", RecAmt)) + "\n");
                                BalanceAmt = BalanceAmt + RecAmt;
                            }
                        }
                        buffer.append(String.format("%-12s", "Balance"));
                        buffer.append(String.format("%6s", ":"));
                        if (BalanceAmt < 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", BalanceAmt * -1) + " " + getResources().getString(R.string.payable)) + "\n");
                        else if (BalanceAmt > 0)
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", BalanceAmt) + " " + getResources().getString(R.string.receivable)) + "\n");
                        else
                            buffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", BalanceAmt)) + "\n");
                        printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                        buffer.delete(0, buffer.length());
                    }
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(16).trim().length() > 0) {
                            printer.feedLines(1).printText("Narration : " + crMaster.getString(16).trim(), 0, 0, 0).feedLines(1);
                        }
                    }

                    // The declaration is looked up by SALES and the voucher type, and each
                    // 48-character piece gets its own feed.
                    String CStrTmp = dbUtils.getVoucherDeclaration("SALES", crMaster.getString(15));
                    if (CStrTmp.length() > 0) {
                        List<String> temp = Utils.splitEqually(CStrTmp.trim(), 48);
                        for (int i = 0; i < temp.size(); i++) {
                            printer.feedLines(1).printText(temp.get(i), 0, 0, 0).feedLines(1);
                        }

                    }
                    if (dbUtils.isSalesmanNamePrint()) {
                        printer.feedLines(1);
                        buffer.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));

                        buffer.append(String.format("%-24s", "R.NAME:") + "\n");

                        buffer.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        buffer.append(String.format("%-24s", "Mob:") + "\n");
                        buffer.append(String.format("%-24s", "SIGN:"));
                        buffer.append(String.format("%-24s", "SIGN:") + "\n");
                        printer.printText(buffer.toString().trim(), 0, 0, 0).feedLines(1);
                        buffer.delete(0, buffer.length());
                    }
                    // The IRN QR prints at width 400, with the IRN text centred below it.
                    if (permissions.IEI == 1) {
                        if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                            Bitmap qrImage = Utils.getQrCode(INDEIQREncryptedData);
                            printer.feedLines(2);
                            try {
                                printer.printImage(qrImage, 1, 400);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            buffer.append("IRN NUMBER\n");
                            buffer.append(INDEIIRNNumber);
                            printer.printText(buffer.toString().trim(), 1, 0, 0).feedLines(1);
                            buffer.delete(0, buffer.length());
                        }
                    }


                    // A payment QR from SAQREncryptedData takes priority. Only when it does not
                    // print does the UPI QR print, built from the company payment details and
                    // phone with the currency code upper-cased.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap qrImage = Utils.getQrCode(SAQRString);
                        printer.feedLines(2);
                        try {
                            printer.printImage(qrImage, 1, printerdot);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (dbUtils.isUpiQrInPrint()) {
                        if (dbUtils.isUpidCompany()) {
                            Bitmap qrImage = Utils.getQrCode(getString(R.string.upi_string, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "", dbUtils.getCompanyCurrencyCode().toUpperCase()));

                            printer.feedLines(2);
                            try {
                                printer.printImage(qrImage, 1, printerdot);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }


                    if (dbUtils.isPrintDateInBtPrinter())
                        printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
                }
                // The master cursor is closed after the found branch.
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

	/*
	 * =================================================================================
	 * ORDER /SALES ORDER PRINTING
	 * ==================================================================
	 * =========================
	 */
	private boolean creatSalesOrderData() {
		StringBuilder sb = new StringBuilder();
		try {
			// Order columns include 13 VchType, 14 Narration and 15 DeliveryDate, plus
			// HasConsigneeDetails for the consignee helper.
			Cursor crSalesOrder = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID),
									dbUtils.getCompanyId() });
			// Same item columns as the sales query, with IncRate and InTotalAmt at 18 and 19.
			Cursor crSalesOrderItems = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+ currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+ currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
							new String[] { String.valueOf(ID) });
			String ledTable = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1) {
				ledTable = "SalesOrderLedgerDetails2";
			}
			// Order ledgers come from the table chosen by taxSeprate, non-zero rows only.
			Cursor crLedger = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ ledTable + " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });
			Cursor crTotalAmt = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
							new String[] { String.valueOf(ID) });
			if (crSalesOrder != null) {
				if (crSalesOrder.getCount() > 0) {
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					crSalesOrder.moveToPosition(0);
					if (dbUtils.isLogoInPrint() && logoimg != null
							&& dbUtils.getLogoUrl().length() > 0) {
						try {
							// This builder uses the wrapper's addImage and addLine calls; a logo
							// failure is only logged.
							printer.addImage(logoimg, 1,384).flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					printer.addLine(crCompany.getString(3),1,8,16 ).feedLines(1);
					if (crCompany.getString(4).trim().length() > 0) {
						printer.addLine(crCompany.getString(4),1,0,0 ).feedLines(1);
					}
					if (crCompany.getString(5).trim().length() > 0) {
						printer.addLine(crCompany.getString(5),1,0,0 ).feedLines(1);
					}
					if (crCompany.getString(6).trim().length() > 0) {
						printer.addLine(crCompany.getString(6),1,0,0 ).feedLines(1);
					}
					if (crCompany.getString(7).trim().length() > 0) {
						printer.addLine("PIN " + crCompany.getString(7),1,0,0 ).feedLines(1);
						}
					String address = "";
					if (crCompany.getString(16).trim().length() > 0) {
						address = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (address.trim().length() > 0) {
							address = address + ","
									+ crCompany.getString(18).trim();
						} else {
							address = crCompany.getString(18).trim();
						}
					}
					if (address.trim().length() > 0) {
						printer.addLine(address,1,0,0 ).feedLines(1);
						}
					address = "";
					if (crCompany.getString(8).trim().length() > 0) {
						address = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (address.trim().length() > 0) {
							address = address + ","
									+ crCompany.getString(9).trim();
						} else {
							address = crCompany.getString(9).trim();
						}
					}
					if (address.trim().length() > 0) {
						printer.addLine(address,1,0,0 ).feedLines(1);
						}
					if (crCompany.getString(10).trim().length() > 0) {
						printer.addLine(crCompany.getString(10),1,0,0 ).feedLines(1);
						}
					if (crCompany.getString(12).trim().length() > 0) {
						String vattxt = "TRN ";
						if (permissions.gstTax == 1) {
							vattxt = "GSTIN ";
						}
						printer.addLine(vattxt + crCompany.getString(12),1,0,0 ).feedLines(1);
						}
					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0) {
						printer.addLine("EXCISE NO:" + crCompany.getString(39),1,0,0 ).feedLines(1);
					}
					sb.append("\n");
					printer.addLine("SALES ORDER",1,0,0 ).feedLines(1);
					sb.append(seperator);
					sb.append("NO."
							+ crSalesOrder.getString(0)
							+ "\n");
					sb.append(String
							.format("%-24s", "DATE " + crSalesOrder.getString(1)));
					sb.append(String
							.format("%24s", "TIME " + crSalesOrder.getString(2))
							+ "\n");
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
						sb.append(crSalesOrder.getString(8)
								+ "\n");
					}
					if (crSalesOrder.getString(11).trim().length() > 0) {
						String vattxt = "TRN ";
						if (permissions.gstTax == 1) {
							vattxt = "GSTIN ";
						}
						sb.append(String.format("%-10s", vattxt));
						sb.append(crSalesOrder.getString(11)
								+ "\n");
					}
					sb.append(seperator);
					// Consignee lines come from the shared helper before the item headings.
					sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesOrder, ID,10,seperator));
					sb.append(String.format("%-5s", "Sln"));
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						sb.append(String.format("%-43s", "ItemName")
								+ "\n");
					} else {
						sb.append(String.format("%-43s",
								"ItemName-HSN")
								+ "\n");
					}
					if (dbUtils.isXFieldInPrint()) {
						sb.append(String.format("%7s", dbUtils.getXField1Label()));
						sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
					}
					sb.append(String.format("%7s", "Qty"));
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						sb.append(String.format("%6s", "Unit"));
					} else {
						sb.append(String.format("%6s", "Tax"));
					}
					sb.append(String.format("%13s", "Rate"));
					sb.append(String.format("%5s", "Disc"));
					sb.append(String.format("%17s", "Amount") + "\n");
					if (dbUtils.isIncRateInPrint() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) { // GST Inclusive Mrp
						sb.append(String.format("%7s", ""));
						sb.append(String.format("%6s", ""));
						sb.append(String.format("%13s", "Inc.Rate"));
						sb.append(String.format("%5s", ""));
						sb.append(String.format("%17s", "Inc.Amount") + "\n");
					}
					sb.append(seperator);

					// fFlag marks free quantities, and slno numbers the lines with a positive
					// quantity.
					int fFlag = 0;
					int slno = 0;
					for (int i = 0; i < crSalesOrderItems.getCount(); i++) {
						crSalesOrderItems.moveToPosition(i);
						if (crSalesOrderItems.getDouble(4) > 0) {
							fFlag = 1;
						}
						if (crSalesOrderItems.getDouble(3) > 0) {
							slno++;
							sb.append(String.format("%-5s", slno + ""));
							if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
								sb.append(String.format("%-43s",
										crSalesOrderItems.getString(1))
										+ "\n");
							} else {
								sb.append(String.format("%-43s",
										crSalesOrderItems.getString(1)
												+ "-"
												+ crSalesOrderItems.getString(2))
										+ "\n");
							}
							if (dbUtils.isXFieldInPrint()
									&& crSalesOrderItems.getString(26).trim()
											.length() > 0) {
								// Extra-field values print as raw doubles and only when positive.
								sb.append((crSalesOrderItems.getDouble(27)>0 ? String.format("%7s", crSalesOrderItems.getDouble(27)) : "")); // XField Qty
								sb.append((crSalesOrderItems.getDouble(28)>0 ? String.format("%7s", crSalesOrderItems.getDouble(28)) : "") + "\n"); // XField Count
							}

							int nod = crSalesOrderItems.getInt(22);
							if (crSalesOrderItems.getString(5).trim()
									.equals(crSalesOrderItems.getString(21))) {
								nod = crSalesOrderItems.getInt(23);
							}

							sb.append(String.format("%7s", String.format("%."
									+ nod + "f",
									crSalesOrderItems.getDouble(3))));
							if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
								sb.append(String.format("%6s",
										crSalesOrderItems.getString(5)));
							} else {
								sb.append(String.format(
										"%6s",
										MRApplication.decimal.format(crSalesOrderItems
												.getDouble(8))));
							}
							// Order lines always show the stored rate and total; only the second
							// line gives inclusive values.
							sb.append(String.format("%13s", String.format("%."
									+ currencyNOD + "f",
									crSalesOrderItems.getDouble(6))));
							sb.append(String.format(
									"%5s",
									MRApplication.decimal.format(crSalesOrderItems
											.getDouble(10))));
							sb.append(String.format("%17s", String.format("%."
									+ currencyNOD + "f",
									crSalesOrderItems.getDouble(17)))
									+ "\n");
							if (dbUtils.isIncRateInPrint() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) { // GST Inclusive Mrp
								double enteredQty;
								if (crSalesOrderItems.getString(35).equals(
										crSalesOrderItems.getString(20))) {
									enteredQty = crSalesOrderItems
											.getDouble(31);
								} else {
									enteredQty = crSalesOrderItems
											.getDouble(33);
								}
								// incRate stays 0 when the quantity in the rate unit is 0, which
								// avoids a division by zero.
								double incRate = 0.000;
								if (enteredQty > 0) {
									incRate = dbUtils.roundValue(crSalesOrderItems
											.getDouble(19) / enteredQty,
											currencyNOD);
								}
								sb.append(String.format("%7s", ""));
								sb.append(String.format("%6s", ""));
								sb.append(String.format("%13s", String.format(
										"%." + currencyNOD + "f", incRate)));
								sb.append(String.format("%5s", ""));
								sb.append(String.format("%17s",
										String.format("%." + currencyNOD + "f",
												crSalesOrderItems.getDouble(19)))+ "\n");
							}
						}
					}
					if (fFlag==1) {
						sb.append("*Free Items\n");
						for (int i = 0; i < crSalesOrderItems.getCount(); i++) {
							crSalesOrderItems.moveToPosition(i);
							if (crSalesOrderItems.getDouble(4) > 0) {
								sb.append(String.format("%-5s", "**"));
								sb.append(String.format("%-43s",crSalesOrderItems.getString(1)) + "\n");
								int nod = crSalesOrderItems.getInt(22);
								if (crSalesOrderItems.getString(5).trim().equals(crSalesOrderItems.getString(21))) nod = crSalesOrderItems.getInt(23);
								sb.append(String.format("%7s", String.format("%."+ nod + "f",crSalesOrderItems.getDouble(4))));
								sb.append(String.format("%6s",""));
								sb.append(String.format("%13s", ""));
								sb.append(String.format("%5s",""));
								sb.append(String.format("%17s", "")+ "\n");
							}
						}
					}
					sb.append(seperator);
					crSalesOrderItems.close();
					crTotalAmt.moveToPosition(0);
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						sb.append(String.format("%-18s", "Sub Total"));
					} else {
						sb.append(String.format("%-18s", "Taxable Amt"));
					}
					sb.append(String.format("%8s", ":"));
					sb.append(String.format("%22s",
							String.format("%." + currencyNOD + "f",
									crTotalAmt.getDouble(0)))
							+ "\n");
					crTotalAmt.close();
					for (int l = 0; l < crLedger.getCount(); l++) {
						crLedger.moveToPosition(l);
						sb.append(String.format("%-18s", crLedger
								.getString(0).trim()));
						sb.append(String.format("%8s", ":"));
						sb.append(String.format("%22s",
								String.format("%." + currencyNOD + "f",
										crLedger.getDouble(2)))
								+ "\n");
					}
					crLedger.close();
					sb.append(String.format("%-18s", "Total"));
					sb.append(String.format("%8s", ":"));
					sb.append(String
							.format("%22s", String.format("%." + currencyNOD
									+ "f", crSalesOrder.getDouble(3)))
							+ "\n");
					
					// Items, totals and ledgers go out in one call after the whole block is built.
					printer.addLine(sb.toString().trim(), 0,0,0).feedLines(1);
					sb.delete(0, sb.length());

					if (dbUtils.isNarrationInPrint() && crSalesOrder.getString(14).trim().length() > 0){
						printer.feedLines(1);
						printer.addLine("Narration : "+ crSalesOrder.getString(14).trim(), 0,0,0).feedLines(1);
					}
					// The delivery date prints whenever it is not blank; there is no setting for
					// it.
					if (crSalesOrder.getString(15).trim().length() > 0) {
						printer.feedLines(1);
						printer.addLine("Est Delivery Date : "+ crSalesOrder.getString(15).trim(), 0,0,0).feedLines(1);
					}
					// The declaration is keyed on ORDER and the voucher type, and split into
					// 48-character lines.
					String vchType = dbUtils.getVoucherDeclaration("ORDER",crSalesOrder.getString(13));
					if (vchType.length() > 0) {
						printer.feedLines(1);
						List<String> list=Utils.splitEqually(vchType.trim(), 48);
						for (int i = 0; i < list.size(); i++) printer.addLine(list.get(i).trim(), 0,0,0).feedLines(1);
					}
					if (dbUtils.isPrintDateInBtPrinter()) {
					printer.feedLines(1).addLine("Printed on "
								+ MRApplication.dateFormat
										.format((Calendar.getInstance()
												.getTime())), 0,0,0).feedLines(1);
					}
				}
				crSalesOrder.close();
			}
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}


	/**
	 * Compact order print with no company header and no prices: number, date, time, customer, and
	 * the total quantity of each item.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder sb = new StringBuilder();
		try {
			final Cursor crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
							"PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
							"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster " +
							" where _id =? and CompanyId=?",
					new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

			final Cursor crSalesDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails " +
					" where MID=?", new String[]{String.valueOf(ID)});
			
			if (crSalesMaster != null) {
				if (crSalesMaster.getCount() > 0) {
					sb.delete(0, sb.length());
					crSalesMaster.moveToPosition(0);
					printer.printText("SALES ORDER",1,0,0).feed(1);
					sb.append(seperator);
					sb.append(("NO." + crSalesMaster.getString(0) + "\n"));
					sb.append(String.format("%-24s", ("DATE " + crSalesMaster.getString(1))));
					sb.append(String.format("%24s", ("TIME " + crSalesMaster.getString(2))) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append((crSalesMaster.getString(5) + "\n"));
					sb.append(seperator);
					sb.append(String.format("%-5s", "Sln"));
					sb.append(String.format("%-36s", "ItemName"));
					sb.append(String.format("%7s", "Qty") + "\n");
					sb.append(seperator);

					for (int i = 0; i < crSalesDetails.getCount(); i++) {
						crSalesDetails.moveToPosition(i);
						if (crSalesDetails.getDouble(3) > 0) {
							// Sln is the row position plus one, so a skipped zero-quantity row
							// leaves a gap in the numbers.
							sb.append(String.format("%-5s", "" + (i + 1)));
							sb.append(String.format("%-36s", crSalesDetails.getString(1)));
							// The quantity printed is the ordered quantity plus the free quantity,
							// so 5 and 1 print as 6.
							sb.append(String.format("%7s", (MRApplication.decimal.format(crSalesDetails.getDouble(3) + crSalesDetails.getDouble(4)))) + "\n");
						}
					}

					sb.append(seperator);
					crSalesDetails.close();
					printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
					sb.delete(0, sb.length());
				}
				crSalesMaster.close();
			}

			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Prints a sales report for a date range: header, godown, mode and range, the grand total,
	 * totals per sales mode, then each sale, newest first.
	 */
	private boolean creatSalesReportData() {
		StringBuilder sb = new StringBuilder();
		try {
			final String filter = getIntent().getStringExtra("FILTER");
			final int xRequest= getIntent().getIntExtra("XREQUEST", 0);
			final int lid=getIntent().getIntExtra("LID",0);
			final String lname=getIntent().getStringExtra("LNAME");
			final String FROMDATE=getIntent().getStringExtra("FROMDATE");
			final String TODATE=getIntent().getStringExtra("TODATE");
			String queryFilter=" ";
			String modefilter=" ";
			String godownFilter=" ";

			// Quotes are doubled so that names with apostrophes stay inside the SQL literal
			if(xRequest==1){
				// lid is an int, so only its digits enter the SQL text.
				if(lid>0){
					queryFilter=" AND PartyID="+lid+" ";
				}else{
					queryFilter=" AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
				}
			}else{
				queryFilter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}

			if(permissions.GSW== 1){godownFilter=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE"; }

			// CASH and CREDIT add a SalesMode condition, and any other filter lists every mode.
			switch(filter)
			{
				case "CASH":
					modefilter=" AND SalesMode='Cash' "; break;
				case "CREDIT":
					modefilter=" AND SalesMode='Credit' "; break;
			}

			// A Cash sale prints its entered name when one was typed, otherwise the party. The
			// result is column 4, Party.
			final Cursor cr = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
							"(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" ORDER BY _id desc",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

			// SUM(1) is the count of matched sales, and SUM(VoucherAmount) is their total.
			final Cursor crab = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" ORDER BY _id desc",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});


			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" ORDER BY _id desc) GROUP BY Unit",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();

			// Per-mode totals come from grouping by SalesMode in name order.
			final Cursor crAcBookg = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+queryFilter+modefilter+godownFilter+
							" GROUP BY SalesMode ORDER BY SalesMode",
					new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});


			if (cr != null) {
				// No matching sales means nothing prints, not even the header.
				if (cr.getCount() > 0) {
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					if(dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() >0){
						try {
							printer.printImage(logoimg, 1, 384).lineFeed();
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}
					printer.printText(crCompany.getString(3),1,8,16).feed(1);
					if (crCompany.getString(4).trim().length() > 0) {printer.printText(crCompany.getString(4),1,0,0).feed(1);}
					if (crCompany.getString(5).trim().length() > 0) {printer.printText(crCompany.getString(5),1,0,0).feed(1);}
					if (crCompany.getString(6).trim().length() > 0) {printer.printText(crCompany.getString(6),1,0,0).feed(1);}
					if(crCompany.getString(7).trim().length()>0){
						printer.printText("PIN " + crCompany.getString(7),1,0,0).feed(1);
					}
					String adr="";
					if(crCompany.getString(16).trim().length()>0){
						adr=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(adr.trim().length()>0){adr+=","+crCompany.getString(18).trim();}else{adr=crCompany.getString(18).trim();}
					}
					if(adr.trim().length()>0){printer.printText(adr,1,0,0).feed(1);}
					adr="";
					if(crCompany.getString(8).trim().length()>0){
						adr=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(adr.trim().length()>0){adr+=","+crCompany.getString(9).trim();}else{adr=crCompany.getString(9).trim();}
					}
					if(adr.trim().length()>0){printer.printText(adr,1,0,0).feed(1);}
					if (crCompany.getString(10).trim().length() > 0) {printer.printText(crCompany.getString(10),1,0,0).feed(1);}
					if (crCompany.getString(12).trim().length() > 0) {printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12),1,0,0).feed(1);}
					if (permissions.EXCS== 1 && crCompany.getString(39).trim().length() > 0) {printer.printText("EXCISE NO:" + crCompany.getString(39),1,0,0).feed(1);}

					sb.append("\n");
					printer.printText("SALES REPORT", 1, 0, 0).feed(1);

					sb.append(seperator);
					sb.append(("Godown : " + dbUtils.getGodown() + "\n"));
					sb.append(("MODE : "+filter+"\n"));

					String str="DATE"+" : "+FROMDATE+" to "+TODATE;
					sb.append(String.format("%-48s", str) +"\n");

					if (lname.trim().length() > 0) {
						str="LNAME"+" : "+ lname;
						sb.append(String.format("%-48s", str) +"\n");
					}

					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Particulars"));
					sb.append(String.format("%10s", "Count"));
					sb.append(String.format("%17s", "Amount") + "\n");

					// The Total row reads the count as text and the amount as a double.
					crab.moveToPosition(0);

					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Total"));
					sb.append(String.format("%10s", crab.getString(1)));
					sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crab.getDouble(0))) + "\n");
					crab.moveToPosition(1);
					if (crAcBookg != null) {
						for (int i = 0; i < crAcBookg.getCount(); i++) {
							crAcBookg.moveToPosition(i);
							sb.append(String.format("%-6s", ""));
							sb.append(String.format("%-15s", crAcBookg.getString(0)));
							sb.append(String.format("%10s", crAcBookg.getString(2)));
							sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crAcBookg.getDouble(1))) + "\n");
						}
						crAcBookg.close();
					}
					sb.append(seperator);

					// With one party selected the party column is dropped and only the mode heads
					// each entry.
					if(xRequest==1){
						sb.append(String.format("%-42s", "Mode") +"\n");
					}else {
						sb.append(String.format("%-40s", "Party"));
						sb.append(String.format("%8s", "Mode") + "\n");
					}
					sb.append(String.format("%-12s", "DATE"));
					sb.append(String.format("%-21s", "VchNo"));
					sb.append(String.format("%15s", "Amount") + "\n");

					sb.append(seperator);

					for (int i = 0; i < cr.getCount(); i++) {
						cr.moveToPosition(i);
						if(xRequest==1){
							sb.append(String.format("%-42s", cr.getString(7).trim()) +"\n");
						}else {
							sb.append(String.format("%-40s", cr.getString(4).trim()));
							sb.append(String.format("%8s", cr.getString(7).trim()) + "\n");
						}
						sb.append(String.format("%-12s", cr.getString(2).trim()));
						sb.append(String.format("%-21s", cr.getString(3).trim()));
						sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
					}

					sb.append(seperator);
					printer.printText(sb.toString().trim(),0,0,0).feed(1);
					sb.delete(0, sb.length());
				}
				cr.close();
			}

			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

    // Builds the sales return receipt from the database and sends it to the printer.
    private boolean creatSalesReturnData() {
        StringBuilder sb = new StringBuilder();
        try {
            // Master columns: 3 amount, 4 party id, 5 party, 6 to 8 address, 11 tax number, 13
            // narration, the IRN fields by name, ReturnMode defaulting to "Credit", and
            // EnteredCustomer.
            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
                    + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                    + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                    + "Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,"
                    + "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer "
                    + "from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // The quantity column is Qty+DQty (index 3), the replacement quantity is RPQty (4),
            // the rate is 6 and the total is 17.
            Cursor crDetails = BaseActivity.db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty ,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,"
                    + "enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),"
                    + "ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});

            BaseActivity.db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,"
                    + "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
                    + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,"
                    + "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,"
                    + "IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)}).close();
            String vsp = "SalesReturnLedgerDetails";
            if (permissions.taxSeprate == 1) {
                vsp = "SalesReturnLedgerDetails2";
            }
            Cursor crledgers = BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "
                    + vsp + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            Cursor crTotalVat = BaseActivity.db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // The IRN fields of the return are stored for the QR block near the end.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    if (dbUtils.isLogoInPrint() && logoimg != null && !dbUtils.getLogoUrl().isEmpty()) {
                        try {
                            printer.printImage(logoimg, 1, 384).flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                    }
                    String addressphno = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressphno = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addressphno.trim().length() > 0) {
                            addressphno = addressphno + "," + crCompany.getString(18).trim();
                        } else {
                            addressphno = crCompany.getString(18).trim();
                        }
                    }
                    if (addressphno.trim().length() > 0) {
                        printer.printText(addressphno, 1, 0, 0).feedLines(1);
                    }

                    addressphno = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addressphno = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addressphno.trim().length() > 0) {
                            addressphno = addressphno + "," + crCompany.getString(9).trim();
                        } else {
                            addressphno = crCompany.getString(9).trim();
                        }
                    }
                    if (addressphno.trim().length() > 0) {
                        printer.printText(addressphno, 1, 0, 0).feedLines(1);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                    }
                    sb.append("\n");
                    printer.printText("SALES RETURN", 1, 0, 0).feedLines(1);
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-24s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%24s", ("TIME " + crMaster.getString(2))) + "\n");
                    // The MODE line prints only when cash sale returns are enabled.
                    if (dbUtils.isCashSaleReturn()) {
                        sb.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format("%-10s", ("Customer : ")));
                    sb.append(crMaster.getString(5) + "\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        sb.append(crMaster.getString(11) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName") + "\n");
                    sb.append(String.format("%9s", "Qty"));
                    sb.append(String.format("%9s", "RP.Qty"));
                    sb.append(String.format("%6s", "Unit"));
                    sb.append(String.format("%10s", "Rate"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);
                    // Every detail row is listed and numbered, whatever its quantity.
                    for (int item = 0; item < crDetails.getCount(); item++) {
                        crDetails.moveToPosition(item);
                        sb.append(String.format("%-5s", "" + (item + 1)));
                        sb.append(String.format("%-43s", crDetails.getString(1)) + "\n");
                        sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        sb.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        sb.append(String.format("%6s", crDetails.getString(5)));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
                    }
                    sb.append(seperator);
                    crDetails.close();

                    // Taxable or sub total is the pre-tax sum, followed by the non-zero ledger
                    // rows and the stored total.
                    crTotalVat.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-18s", "Sub Total"));
                    } else {
                        sb.append(String.format("%-18s", "Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotalVat.getDouble(0))) + "\n");
                    crTotalVat.close();

                    for (int vt = 0; vt < crledgers.getCount(); vt++) {
                        crledgers.moveToPosition(vt);
                        sb.append(String.format("%-18s", crledgers.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crledgers.getDouble(2))) + "\n");
                    }

                    crledgers.close();

                    sb.append(String.format("%-18s", "Total"));
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                    sb.delete(0, sb.length());

                    if (dbUtils.isOutstandingInPrint()) {
                        printer.feedLines(1);
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        // Both balances use the return's party with Type and ID.
                        double prevbal = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double b = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                        // Balance labels here are Db for negative values and Cr for positive ones.
                        if (prevbal < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal * -1) + " " + getResources().getString(R.string.Db) + "") + "\n");
                        } else if (prevbal > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal) + " " + getResources().getString(R.string.Cr) + "") + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal)) + "\n");
                        }

                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (b < 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", b * -1) + " " + getResources().getString(R.string.Db) + "") + "\n");
                        } else if (b > 0) {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", b) + " " + getResources().getString(R.string.Cr) + "") + "\n");
                        } else {
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", b)) + "\n");
                        }
                        printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());
                    }

                    if (dbUtils.isNarrationInPrint() && crMaster.getString(13).trim().length() > 0) {
                        printer.feedLines(1);
                        printer.printText("Narration : " + crMaster.getString(13).trim(), 0, 0, 0).feedLines(1);
                    }

                    // The IRN QR prints at width 400, and a failure is only logged.
                    if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {
                        Bitmap myCode = Utils.getQrCode(RTINDEIQREncryptedData);

                        printer.feedLines(2);

                        try {
                            printer.printImage(myCode, 1, 400);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sb.append("IRN NUMBER\n");
                        sb.append(RTINDEIIRNNumber);

                        printer.printText(sb.toString().trim(), 1, 0, 0).feedLines(1);
                        sb.delete(0, sb.length());

                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
                    }
                }

                crMaster.close();

            }

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

        return true;

    }

    /**
     * Prints current stock per item, for the godown or the main location, filtered by FILTER on
     * item name or code. It can add movement columns and stock value.
     */
    private boolean creatStockItemData() {
        StringBuilder builder = new StringBuilder();
        try {
            // Defaults: godown stock, the summary layout, and no available-only filter.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean availableStockOnly = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String filter = getIntent().getStringExtra("FILTER");
            // Rows with closing stock of zero or less are dropped, unless negative stock is
            // allowed and available-only was not asked for.
            String filterValues = (dbUtils.isNegativeStock() && !availableStockOnly) ? "" : " and ims.CLQty>0 ";
            String additionalQry1;
            String additionalQry2;
            // Main-location stock reads MLSTKQty. Its own positive filter applies when order
            // negative stock is off or available-only is set; otherwise the filter chosen above
            // stays.
            if (!isGodown) {
                additionalQry1 = "ifnull(ims.MLSTKQty,0)";
                if (!dbUtils.isOrderNegStk() || availableStockOnly) {
                    filterValues = " and ims.MLSTKQty>0 ";
                }
            } else {
                additionalQry1 = "ifnull(ims.CLQty,0)";
            }
            // Rate source: the sales rate, replaced by LocalLed when that is positive, or the
            // closing rate.
            if (dbUtils.isSalesRate())
                additionalQry2 = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            else {
                additionalQry2 = "ifnull(im.ClosingRate,0)";
            }
            // The stock join carries the godown condition in its ON clause, so items without a
            // stock row still appear with zeros before the WHERE filter. Only items with
            // UpdateStatus 0 are listed, in name order.
            Cursor crItems = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
                    + additionalQry1 + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + additionalQry2
                    + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + filterValues + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + filter + "%", "%" + filter + "%"});
            // The total value is the sum of quantity times rate under the same filters.
            Cursor valuesCursor = MRApplication.db.rawQuery("SELECT SUM(" + additionalQry1 + "*" + additionalQry2
                    + ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
                    + filterValues + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + filter + "%", "%" + filter + "%"});
            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    builder.delete(0, builder.length());
                    crCompany.moveToPosition(0);
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printer.addImage(logoimg, 1, 384).print();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    printer.addText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.addText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.addText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.addText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.addText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                    }
                    // filterValues is reused here as a scratch string; both queries have already
                    // run.
                    filterValues = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        filterValues = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(18).trim();
                        else
                            filterValues = crCompany.getString(18).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    filterValues = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        filterValues = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(9).trim();
                        else
                            filterValues = crCompany.getString(9).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.addText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(12).trim().length() > 0)
                        printer.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            printer.addText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                        }
                    }
                    builder.append("\n");
                    printer.addText("ITEM REPORT", 1, 0, 0).feedLines(1);
                    builder.append(seperator);
                    // The godown line shows "Main Location" for main-location stock.
                    builder.append("Godown : " + (isGodown ? dbUtils.getGodown() : "Main Location") + "\n");
                    // The date and time come from the database's own clock through dbUtils.
                    builder.append(String.format("%-48s", "DATE TIME : " + dbUtils.getDatabaseNow()) + "\n");
                    if (filter.trim().length() > 0)
                        builder.append("Contains : " + filter + "\n");
                    builder.append(seperator);
                    builder.append(String.format("%-5s", "Sln"));
                    builder.append(String.format("%-35s", "ItemName"));
                    builder.append(String.format("%8s", "Unit") + "\n");
                    // The movement layout needs godown stock with summary off. Its columns are
                    // opening, stock in, stock out, sales, returns and the index-10 quantity, all
                    // using the item's MUNOD decimals.
                    if (isGodown && !isGodownSummary) {
                        builder.append(String.format("%8s", "O.STK"));
                        builder.append(String.format("%8s", "S.IN"));
                        builder.append(String.format("%8s", "S.OUT"));
                        builder.append(String.format("%8s", "SALES"));
                        builder.append(String.format("%8s", "S.RT"));
                        builder.append(String.format("%8s", "D.STK") + "\n");
                        if (dbUtils.isItemStockWithValue()) {
                            builder.append(String.format("%8s", ""));
                            builder.append(String.format("%12s", "C.STK"));
                            builder.append(String.format("%12s", "RATE"));
                            builder.append(String.format("%16s", "C.VALUE") + "\n");
                        } else {
                            builder.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        builder.append(String.format("%48s", "C.STK") + "\n");
                    }
                    builder.append(seperator);
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        builder.append(String.format("%-5s", "" + (i + 1)));
                        builder.append(String.format("%-35s", crItems.getString(2)));
                        builder.append(String.format("%8s", crItems.getString(3)) + "\n");
                        if (isGodown && !isGodownSummary) {
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(4))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(5))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(8))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(6))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(7))));
                            builder.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(10))) + "\n");
                            if (dbUtils.isItemStockWithValue()) {
                                builder.append(String.format("%8s", ""));
                                builder.append(String.format("%12s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))));
                                builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(12))));
                                // Value is closing quantity times rate, so 10 at 25 gives 250.00.
                                builder.append(String.format("%16s", String.format("%." + currencyNOD + "f", crItems.getDouble(9) * crItems.getDouble(12))) + "\n");
                                builder.append(seperator);
                            } else {
                                builder.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))) + "\n");
                                builder.append(seperator);
                            }
                        } else {
                            builder.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))) + "\n");
                            builder.append(seperator);
                        }
                    }
                    // The grand total comes from the sum query and prints only when values are
                    // shown.
                    if (dbUtils.isItemStockWithValue()) {
                        valuesCursor.moveToPosition(0);
                        builder.append(String.format("%-10s", "Total"));
                        builder.append(String.format("%38s", String.format("%." + currencyNOD + "f", valuesCursor.getDouble(0))) + "\n");
                    }
                    printer.addText(builder.toString().trim(), 0, 0, 0).feedLines(1);
                    builder.delete(0, builder.length());
                }
                crItems.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints a stock request voucher in the same two-line item layout as the other stock vouchers,
     * with the godown line taken from fromGodown.
     */
    private boolean creatStockRequestData() {
        StringBuilder builder = new StringBuilder();
        try {
            Cursor crName = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{ID + "", dbUtils.getCompanyId()});
            Cursor items = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{ID + ""});
            if (crName != null) {
                if (crName.getCount() > 0) {
                    builder.delete(0, builder.length());
                    crCompany.moveToPosition(0);
                    crName.moveToPosition(0);
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printer.addImage(logoimg, 1, 384).print();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    printer.addText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        printer.addText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        printer.addText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        printer.addText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        printer.addText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                    }
                    String filterValues = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        filterValues = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(18).trim();
                        else
                            filterValues = crCompany.getString(18).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    filterValues = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        filterValues = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (filterValues.trim().length() > 0)
                            filterValues = filterValues + "," + crCompany.getString(9).trim();
                        else
                            filterValues = crCompany.getString(9).trim();
                    }
                    if (filterValues.trim().length() > 0)
                        printer.addText(filterValues, 1, 0, 0).feedLines(1);
                    if (crCompany.getString(10).trim().length() > 0) {
                        printer.addText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    }
                    if (crCompany.getString(12).trim().length() > 0)
                        printer.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            printer.addText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);
                        }
                    }
                    builder.append("\n");
                    printer.addText("STOCK REQUEST", 1, 0, 0).feedLines(1);
                    builder.delete(0, builder.length());
                    builder.append(seperator);
                    builder.append("NO." + crName.getString(0) + "\n");
                    builder.append(String.format("%-24s", "DATE " + crName.getString(1)));
                    builder.append(String.format("%24s", "TIME " + crName.getString(2)) + "\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s", "Godwon : "));
                    builder.append(crName.getString(3) + "\n");
                    builder.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows.
                    builder.append(items.getCount() + "\n");

                    builder.append(String.format("%-4s", "Sln"));
                    builder.append(String.format("%-30s", "ItemName"));
                    builder.append(String.format("%7s", "Qty"));
                    builder.append(String.format("%7s", "Unit") + "\n");
                    builder.append(seperator);
                    for (int i = 0; i < items.getCount(); i++) {
                        items.moveToPosition(i);
                        builder.append(String.format("%-4s", "" + (i + 1)));
                        builder.append(String.format("%-44s", items.getString(1)) + "\n");
                        builder.append(String.format("%34s", ""));
                        builder.append(String.format("%7s", MRApplication.decimal.format(items.getDouble(2))));
                        builder.append(String.format("%7s", items.getString(4).trim()) + "\n");
                    }
                    builder.append(seperator);
                    printer.addText(builder.toString().trim(), 0, 0, 0).feedLines(1);
                    builder.delete(0, builder.length());
                    items.close();
                    if (dbUtils.isNarrationInPrint() && crName.getString(4).trim().length() > 0) {
                        printer.feedLines(1)
                                .addText("Narration : " + crName.getString(4).trim(), 0, 0, 0)
                                .feedLines(1);
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printer.feedLines(1)
                                .addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()),
                                        0, 0, 0)
                                .feedLines(1);
                    }
                }
                crName.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints a stock transfer. Its title is "STOCK " followed by TransferType.
     */
    private boolean creatStockTransferData() {
        StringBuilder b = new StringBuilder();
        Cursor cursor = null, itemsCursor = null;
        try {
            cursor = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), BaseActivity.dbUtils.getCompanyId()});
            itemsCursor = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    b.delete(0, b.length());
                    crCompany.moveToPosition(0);cursor.moveToPosition(0);
                    if (BaseActivity.dbUtils.isLogoInPrint() && logoimg != null && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printer.printBitmap(logoimg, 1, 384).newLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
                    if (crCompany.getString(4).trim().length() > 0)
                        printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(5).trim().length() > 0)
                        printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(6).trim().length() > 0)
                        printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(7).trim().length() > 0)
                        printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);

                    String site = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        site = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (site.trim().length() > 0)
                            site = site + "," + crCompany.getString(18).trim();
                        else
                            site = crCompany.getString(18).trim();
                    }
                    if (site.trim().length() > 0)
                        printer.printText(site, 1, 0, 0).feedLines(1);

                    site = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        site = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (site.trim().length() > 0)
                            site = site + "," + crCompany.getString(9).trim();
                        else
                            site = crCompany.getString(9).trim();
                    }
                    if (site.trim().length() > 0)
                        printer.printText(site, 1, 0, 0).feedLines(1);

                    if (crCompany.getString(10).trim().length() > 0)
                        printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                    if (crCompany.getString(12).trim().length() > 0)
                        printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + "" + crCompany.getString(12), 1, 0, 0).feedLines(1);
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feedLines(1);

                    b.append("\n");
                    printer.printText("STOCK " + cursor.getString(5).trim(), 1, 0, 0).feedLines(1);

                    b.delete(0, b.length());
                    b.append(seperator);
                    b.append("NO.").append(cursor.getString(0)).append("\n");
                    b.append(String.format("%-24s", "DATE " + cursor.getString(1)));
                    b.append(String.format("%24s", "TIME " + cursor.getString(2))).append("\n");
                    b.append(seperator);
                    b.append(String.format("%-10s", "Godwon : "));
                    b.append(cursor.getString(3)).append("\n");
                    // The destination godown line is left out for UNLOAD, DAMAGETRANSFER and
                    // REPLACE transfers.
                    if (!cursor.getString(5).trim().equals("UNLOAD") && !cursor.getString(5).trim().equals("DAMAGETRANSFER") && !cursor.getString(5).trim().equals("REPLACE")) {
                        b.append(String.format("%-10s", "To Godown : "));
                        b.append(cursor.getString(6)).append("\n");
                    }
                    b.append(String.format("%-15s", "No Of Items : "));
                    b.append(itemsCursor.getCount()).append("\n");
                    b.append(String.format("%-4s", "Sln"));
                    b.append(String.format("%-30s", "ItemName"));
                    b.append(String.format("%7s", "Qty"));
                    b.append(String.format("%7s", "Unit")).append("\n");
                    b.append(seperator);
                    printer.printText(b.toString().trim(), 0, 0, 0).feedLines(1);
                    b.delete(0, b.length());

                    for (int j = 0; j < itemsCursor.getCount(); j++) {
                        itemsCursor.moveToPosition(j);
                        b.append(String.format("%-4s", "" + (j + 1)));
                        b.append(String.format("%-44s", itemsCursor.getString(1))).append("\n");
                        b.append(String.format("%34s", ""));
                        // Damage and replace transfers print the damaged quantity and unit
                        if (cursor.getString(5).trim().equals("DAMAGETRANSFER") || cursor.getString(5).trim().equals("REPLACE")) {
                            // For damage and replace transfers the line shows the DQty quantity
                            // and the DUnit unit instead of the normal ones.
                            b.append(String.format("%7s", MRApplication.decimal.format(itemsCursor.getDouble(5))));
                            b.append(String.format("%7s", itemsCursor.getString(7).trim())).append("\n");
                        } else {
                            b.append(String.format("%7s", MRApplication.decimal.format(itemsCursor.getDouble(2))));
                            b.append(String.format("%7s", itemsCursor.getString(4).trim())).append("\n");
                        }
                    }
                    b.append(seperator);
                    printer.printText(b.toString().trim(), 0, 0, 0).feedLines(1);
                    b.delete(0, b.length());
                    itemsCursor.close();

                    if (BaseActivity.dbUtils.isNarrationInPrint() && cursor.getString(4).trim().length() > 0)
                        printer.feedLines(1).printText("Narration : " + cursor.getString(4).trim(), 0, 0, 0).feedLines(1);
                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter())
                        printer.feedLines(1).printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0).feedLines(1);
                }
                // The master cursor is closed after the found branch.
                cursor.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText("" + e.toString());
            return false;
        }
    }

    /**
     * Runs on the UI thread because it updates tvPrintCount. With init false it first increments
     * the stored count, then shows count over limit, such as 2/3, or 2/NA when there is no limit.
     */
    private void updatePrintCount(boolean init) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.incrementPrintCount(Type,ID);
                tvPrintCount.setText(dbUtils.getPrintCount(Type,ID)+"/"+(printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            // Printing is refused once the stored count reaches a positive limit for a limited
            // type. Other types, and a limit of 0, always print.
            if (BaseActivity.dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER")  || Type.equals("SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit > 0 && printMaxLimit <= BaseActivity.dbUtils.getPrintCount(Type, ID)) {
                Utils.showToast("Print Limit Exceeded", 1);
            } else {
                PrintMposData();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        mContext = this;
        // The shared database handle is set before any builder can run.
        BaseActivity.db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 48);
        seperator_ = Utils.getSeperatorline("_", 48);
        // Currency decimals, print limit and tear gaps are read once here, so setting changes made
        // after the activity opens apply only on the next launch.
        currencyNOD =BaseActivity.dbUtils.getCurrencyDecimals();
        printMaxLimit = BaseActivity.dbUtils.getPrintCount();
        topTear = BaseActivity.dbUtils.getTearGapTop();
        bottomTear = BaseActivity.dbUtils.getTearGapBottom();
        topTear = Math.max(topTear,0);
        // A bottom gap of 0 or less becomes 4, while a negative top gap becomes 0.
        bottomTear = bottomTear <= 0?4:bottomTear;
        // The connector is initialized before getConnection is called below.
        PrinterConnector.init(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE",false);
        // On SDK level R and later the logo folder is under the public Documents directory; on
        // earlier levels it is under the external storage root plus Documents. The folder is
        // created when missing, and the file named after the company id with .jpg is decoded from
        // it.
        if(BaseActivity.dbUtils.isLogoInPrint() && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
            File imgf;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                imgf = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+ BaseActivity.dbUtils.getCompanyId()+"/Logo/");
            else
                imgf =  new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+Environment.DIRECTORY_DOCUMENTS +"/MPOS2.O/DownLoad/"+ BaseActivity.dbUtils.getCompanyId()+"/Logo/");
            if (!imgf.exists())
                imgf.mkdirs();
            logoimg = BitmapFactory.decodeFile((new File(imgf, dbUtils.getCompanyId()+ ".jpg")).getAbsolutePath());
        }

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintDetails);tvPrintCount = findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText(BaseActivity.dbUtils.getPrinter() + (BaseActivity.dbUtils.getPrinterModel().trim().length()> 0?" (" + BaseActivity.dbUtils.getPrinterModel().trim() + ") ":""));
        // The print-count view shows only for the limited voucher types when limits are on.
        if(BaseActivity.dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
            vw_PrintCount.setVisibility(View.VISIBLE);
        else
            vw_PrintCount.setVisibility(View.GONE);

        curConnect = PrinterConnector.getConnection(2);
        // The connection is opened with the stored printer address, and connectListener enables
        // Print once it reports status 1.
        curConnect.connect(BaseActivity.dbUtils.getPrinterAddress(),connectListener);
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection and the last company cursor.
        curConnect.close();
        if (crCompany != null) crCompany.close();
    }
}
