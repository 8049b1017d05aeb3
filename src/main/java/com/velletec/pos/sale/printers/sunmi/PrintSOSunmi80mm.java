/*
 * Renders point-of-sale vouchers and reports from the local SQLite database as 48-column text and
 * prints it on a paired Bluetooth receipt printer. onCreate reads the intent's TYPE, ID and
 * ISESTIMATE extras and the print settings into fields. A Print tap passes onClick's print-limit
 * check and reaches PrintMposData, which opens the company header cursor crCompany and calls the
 * builder chosen by Type. Every builder empties the shared StringBuilder forcheck, queries its own
 * rows and appends its finished text to forcheck only at the end; on an exception it shows the
 * message on tvMessage instead. A background thread then runs findBT, openBT, sendData and closeBT
 * in that order, and sendData wraps forcheck in printer commands for feed, logo, QR code, drawer
 * and cut.
 */
package com.velletec.pos.sale.printers.sunmi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import java.io.InputStream;
import java.io.OutputStream;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import android.database.DatabaseUtils;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.R;
import android.database.sqlite.SQLiteDatabase;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.ESCUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

/**
 * The fields below are shared by the text builders, the Bluetooth helpers and the print thread
 * that PrintMposData starts. Each tap on Print rebuilds the text from the database.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {
    /**
     * Feature switches loaded in onCreate. Builders test gstTax (1 labels tax numbers GSTIN, 1000
     * selects the plain INVOICE layout), EXCS, GSW, taxSeprate, BWR, SRR and the per-module flags
     * used by the daily summary.
     */
    private ApplicationPermissions permissions;
    /**
     * btnPrint is disabled while the print thread runs and re-enabled when it ends. vw_PrintCount
     * wraps tvPrintCount and is shown only for voucher types with a print limit.
     */
    private View vw_PrintCount, btnPrint, btnCancel;
    private TextView tvPrintCount, tvPrinter, tvMessage;
    /**
     * Type is the intent's TYPE extra. It picks the builder in PrintMposData and, together with
     * ID, keys the print counter kept by dbUtils.
     */
    private String FROM, Type;
    private EditText bname;
    /**
     * Row _id of the voucher master to print, from the intent extra ID, or 0 when the extra is
     * absent. Detail and ledger queries pass it as MID.
     */
    private int ID;
    /**
     * Intent extra ISESTIMATE. It sends SALES to the estimate layout, and it replaces the company
     * header with the CompanyName2 line in the receipt and petty expense builders.
     */
    private boolean isEstimate;
    /**
     * Numbers of blank lines that sendData feeds before and after the text.
     */
    private int topTear, bottomTear;
    /**
     * A 48-dash rule assigned in onCreate. Builders append it without adding a newline of their
     * own.
     */
    private String seperator = "";

    /**
     * Filled by findBT with the default adapter. On a device without Bluetooth it is null, and
     * findBT's catch absorbs the resulting exception.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * RFCOMM socket that openBT creates for each print job and closeBT closes.
     */
    private BluetoothSocket mmSocket;
    /**
     * Paired printer chosen by findBT; openBT creates the socket from it.
     */
    private BluetoothDevice mmDevice;
    /**
     * Stream that receives every byte of the job in sendData. openBT takes it from the socket.
     */
    private OutputStream mmOutputStream;
    /**
     * Read side of the socket, polled by the reader thread that beginListenForData starts.
     */
    private InputStream mmInputStream;
    /**
     * Reader thread. It ends when stopWorker is set, when it is interrupted, or when a read fails.
     */
    private Thread workerThread;
    /**
     * Bytes of the reply line currently being received, in a 1024-byte array that
     * beginListenForData allocates.
     */
    byte[] readBuffer;
    /**
     * Next free index in readBuffer; it returns to 0 after each newline.
     */
    int readBufferPosition;
    /**
     * Declared volatile because closeBT sets it on the print thread while the reader thread polls
     * it in its loop condition.
     */
    volatile boolean stopWorker;

    /**
     * Holds the finished printout text. The GRN/GRV and report builders clear it first.
     * creatLSDetailsData clears it too, so its text replaces whatever was there.
     */
    /**
     * Holds the rendered text. creatOrderReportData and the two petty expense builders empty it
     * before building.
     */
    /**
     * Holds the finished voucher text. creatPhysicalStockData and creatProductionData empty it
     * before building.
     */
    StringBuilder forcheck = new StringBuilder();

    /**
     * Company header row, reopened on every PrintMposData call. Builders read it by position: 3
     * display name, 4–6 address lines, 7 PIN, 8 and 9 phone and mobile, 10 email, 12 GSTIN, 16 and
     * 18 country and state, 39 excise number. The godown query lists its columns in that same
     * order, so both queries yield the same positions.
     */
    private Cursor crCompany = null;

    /**
     * Decimal places for money. It is 2 until onCreate loads getCurrencyDecimals. Builders splice
     * it into "%.Nf" formats and into SQL round() calls, so a value of 3 prints 12.5 as 12.500.
     */
    private int currencyNOD = 2;
    /**
     * Print limit from getPrintCount() with no arguments. A value of 0 means no limit: onClick
     * skips the check and the counter shows NA.
     */
    private int printMaxLimit = 0;

    /**
     * QR payload of the last sale built by creatSalesData or creatSalesDataUAEFormat. sendData
     * prints it as a QR code for SALES when isSaQrEnabled holds and the payload is not empty.
     */
    private String SAQRString="";

    private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber="";
    /**
     * Set by creatSalesReturnData from the return master. When the columns are NULL, ifnull
     * supplies "No" and empty strings.
     */
    private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber="";


    // Loads the company (or godown) header data, builds the text for the requested document type and prints it over Bluetooth.
    private void PrintMposData() {
        // The cursor left by the previous tap is closed before it is replaced, so at most one
        // header cursor stays open.
        if (crCompany != null) crCompany.close();
        // Default header: the CompanyMaster row of the current company id.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",new String[]{ dbUtils.getCompanyId()});
        // With isPrintGodownAddress, the header comes from the current godown, and each godown
        // field falls back to the company's value through ifnull when it is NULL. If no godown
        // matches the name (compared case-insensitively), the cursor is empty, the builder's first
        // crCompany read throws, and the builder reports the error and returns false.
        if (dbUtils.isPrintGodownAddress()) {
            crCompany.close();
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                    new String[]{ dbUtils.getCompanyId(), dbUtils.getGodown()});
        }

        // built starts true, so the report and stock cases, whose builder results are not
        // assigned, go on to print. counted marks the voucher types whose print count rises after
        // a complete send.
        boolean built = true, counted = false;
        // Type strings are matched exactly, including case.
        switch (Type) {
            case "SALES":
                // SRR must be 0 for sales printing. Any other value shows the toast instead of
                // building the sale.
                if(permissions.SRR ==0) {
                    // Estimates never update the print count. Only regular sales, receipts, sales
                    // returns and non-isPrintODetailsOnly orders do.
                    if (!isEstimate) {
                        // isUaeBtPrintFormat selects the layout with barcode, gross amount and tax
                        // amount columns.
                        if (!dbUtils.isUaeBtPrintFormat()) {
                            built = creatSalesData();
                        } else {
                            built = creatSalesDataUAEFormat();
                        }
                        // Regular sales, both layouts, count towards the print limit.
                        counted = true;
                    } else
                        built = creatEstimateSalesData();
                } else {
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team", Toast.LENGTH_LONG);
                }
                break;
            case "RECEIPT":
                // Receipts count towards the print limit as well.
                built = creatReceiptData();
                counted = true;
                break;
            case "ORDER":
                // The isPrintODetailsOnly detailed order layout skips the print count update that the other order
                // layouts perform.
                if (dbUtils.isPrintODetailsOnly()) {
                    // isPrintODetailsOnly prints only the items and their quantities, with no
                    // company header and no prices.
                    built = creatSalesOrderDetailsData();
                } else {
                    if (!dbUtils.isUaeBtPrintFormat()) {
                        // Standard order layout with the tax or unit column and the ledger totals.
                        built = creatSalesOrderData();
                    } else {
                        built = creatSalesOrderDataUAEFormat();
                    }
                    counted = true;
                }
                break;
            case "PETTYEXPENSE":
                // The petty expense result is not assigned, so printing continues after it
                // whatever it returns.
                creatPettyExpenseData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "SALESRETURN":
                // Sales returns count towards the print limit after a complete send.
                built = creatSalesReturnData();
                counted = true;
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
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
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }
        // These steps run in order, and one exception abandons the rest and shows its text. If
        // sendData fails, closeBT is never reached. Nothing is printed after a voucher builder
        // failed. They run on a thread of their own, as connect waits for the printer to answer;
        // Print stays disabled until they end. The print count goes up once sendData got it all out.
        if (!built)
            return;
        // Copied to a final local so the lambda below can read it.
        final boolean count = counted;
        // Print is disabled before the thread starts, so a second tap cannot start another job
        // that uses the same socket and stream fields.
        btnPrint.setEnabled(false);
        new Thread(() -> {
        try {
            // getPrinterAddress may hold either a device address or a paired device name; findBT
            // accepts both.
            findBT(dbUtils.getPrinterAddress());
            openBT();
            // sendData returns false after a write error, which skips the count update.
            // updatePrintCount posts its own work to the UI thread.
            if (sendData() && count)
                updatePrintCount(false);
            closeBT();
        } catch (Exception ignore) {
            // Views may only be touched on the main thread, so the error text is posted there.
            runOnUiThread(() -> tvMessage.setText(ignore.toString()));
        }
        // Runs after both a normal finish and a caught exception, so Print is re-enabled in either
        // case.
        runOnUiThread(() -> btnPrint.setEnabled(true));
        }).start();
    }

    /**
     * Reads DATADATE and the serialized SUMMARYDATA totals from the intent. Without SUMMARYDATA it
     * returns true and leaves forcheck empty. PrintMposData does not look at the result.
     */
    private boolean creatDailyActiveSummaryData() {
        // An underscore rule 43 columns wide. After the 5-space indent that precedes it, it ends
        // at column 48 under the amount rows.
        String strItem = Utils.getSeperatorline("_", 43);
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        // The date string is printed exactly as passed.
        String dated = getIntent().getStringExtra("DATADATE");

        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {

            // All output, header included, depends on the summary object being present.
            if(summaryData != null) {
                sb.delete(0, sb.length());
                // The header cursor may already have been read, so it is moved back to its single
                // row.
                crCompany.moveToPosition(0);

                // StringUtils.center pads to the 48-column printer width. Each later header line
                // is skipped when its field is blank after trimming.
                sb.append(StringUtils.center(crCompany.getString(3), 48)+"\n");
                if (crCompany.getString(4).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(4), 48)+"\n");
                if (crCompany.getString(5).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(5), 48)+"\n");
                if (crCompany.getString(6).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(6), 48)+"\n");
                if (crCompany.getString(7).trim().length() > 0)
                    sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48)+"\n");

                // Country and state share one comma-separated line: A and B print as A,B. If only
                // one is set, it prints alone; if neither is set, no line prints.
                String displayNo = "";
                if (crCompany.getString(16).trim().length() > 0)
                    displayNo = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (displayNo.trim().length() > 0)
                        displayNo = displayNo + "," + crCompany.getString(18).trim();
                    else
                        displayNo = crCompany.getString(18).trim();
                }
                if (displayNo.trim().length() > 0)
                    sb.append(StringUtils.center(displayNo, 48)+"\n");

                // Phone and mobile are joined the same way on the next line.
                displayNo = "";
                if (crCompany.getString(8).trim().length() > 0)
                    displayNo = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (displayNo.trim().length() > 0)
                        displayNo = displayNo + "," + crCompany.getString(9).trim();
                    else
                        displayNo = crCompany.getString(9).trim();
                }
                if (displayNo.trim().length() > 0)
                    sb.append(StringUtils.center(displayNo, 48)+"\n");

                // Column 10 (email) gets a centred line of its own when it is not blank.
                if (crCompany.getString(10).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");

                // gstTax 1 labels the tax number GSTIN; any other value labels it TRN.
                if (crCompany.getString(12).trim().length() > 0)
                    sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                // The excise number shows only when the EXCS feature is on and the field is not
                // blank.
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48)+"\n");
                }
                // A blank line separates the company block from the report title.
                sb.append("\n");

                sb.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 48)+"\n");
                sb.append(seperator);


                // User, godown and date come from dbUtils and the intent, not from the summary
                // object.
                sb.append("User : "+dbUtils.getUserName()+"\n");
                sb.append("Godown : "+dbUtils.getGodown()+"\n");
                sb.append("Date : "+dated+"\n");
                sb.append(seperator);

                // Each row is a 5-space indent, a 31-column left-aligned label and a 12-column
                // right-aligned amount, 48 columns in all. With currencyNOD 2, a value of 1250.5
                // prints as 1250.50 at the right edge.
                if(permissions.sales == 1) {
                    sb.append("SALES\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Credit Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesCreditTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cash Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesCashTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","UPI Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesUPITotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Card Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesCardTotAMT))+"\n");

                    // The rule and the Total Sales AMT line close the four sales rows. The total
                    // is salesTotAMT as given; it is not added up here.
                    sb.append(String.format("%5s", ""));
                    sb.append(strItem);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Total Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesTotAMT))+"\n");

                }
                // Each section appears only when its module is enabled in permissions.
                if(permissions.salesOrder == 1) {
                    sb.append("ORDER\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Sales Order AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.orderTotAMT))+"\n");
                }
                // The receipt section lists cash, cheque and UPI amounts before the optional
                // discount row.
                if(permissions.receipt == 1) {
                    sb.append("RECEIPT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cash Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.CashTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cheque Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.ChequeTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","UPI Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.UPITotAMT))+"\n");

                    // The discount row appears only when isAddDiscInReceipt() holds. The total line below is
                    // printed either way.
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%5s", ""));
                        sb.append(String.format("%-31s","Total Disc AMT"));
                        sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.receiptTotDiscAMT))+"\n");
                    }
                    sb.append(String.format("%5s", ""));
                    sb.append(strItem);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Total Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.receiptTotAMT))+"\n");
                }
                // Payment section: cash and cheque rows, then the payTotAMT total under a rule.
                if(permissions.payment == 1) {
                    sb.append("PAYMENT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cash Payment AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.payCashTotAMT))+"\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cheque Payment AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.payChequeTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(strItem);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Total Payment AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.payTotAMT))+"\n");
                }

                // One line with the sales return total when that module is enabled.
                if(permissions.salesReturn == 1) {
                    sb.append("SALES RETURN\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Sales Return AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.srTotAMT))+"\n");
                }
                // The expenses line does not depend on any feature flag.
                sb.append("EXPENSES\n");

                sb.append(String.format("%5s", ""));
                sb.append(String.format("%-31s","Total Exp.AMT"));
                sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.pettyExpToT))+"\n");

                sb.append(seperator);
            }
            // forcheck was emptied at the start, so it holds only this report.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }





    // Builds the 80mm estimate receipt text for voucher ID into forcheck;
    // on failure the error is shown on tvMessage and false is returned.
    private boolean creatEstimateSalesData() {
        final StringBuilder strprintdata = new StringBuilder();
        // forcheck is cleared first, so a failure leaves it empty rather than holding the previous
        // printout.
        forcheck.delete(0, forcheck.length());
        String temp = "";
        boolean boolbool = true;
        // isEstHideKeyWord turns on removal of the estimate keyword from item names. The keyword
        // is trimmed and upper-cased with Locale.ROOT, so the result does not depend on the device
        // language.
        boolean ReplaceItemWordMobile = dbUtils.isEstHideKeyWord();
        String ItemWordMobile = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor mrCursor = null;
            Cursor detailCursor = null;
            Cursor ledCursor = null;
            Cursor sumCursor = null;
            String ItemNameLate="";
            String[] detailArgs;
            // The replacement runs on upper(ItemName), so the whole name prints in capitals. With
            // the keyword MOBILE, the name Mobile Cover prints as " COVER".
            if (ReplaceItemWordMobile) {
                // the word to strip from item names is bound as a query parameter
                ItemNameLate = "replace(upper(sd.ItemName),?,'')";
                // The keyword binds to the placeholder in the select list and ID binds to MID, so
                // the argument order must follow the order of the placeholders in the SQL text.
                detailArgs = new String[]{ItemWordMobile, String.valueOf(ID)};
            } else {
                // Without the option, names print as stored and only ID is bound.
                ItemNameLate = "sd.ItemName";
                detailArgs = new String[]{String.valueOf(ID)};
            }
            try {


                // Master columns by position: 0 number, 1 date, 2 time, 3 VoucherAmount, 5 party
                // (MailingName unless it is the empty string), 6–8 address lines, 11 GSTIN, 13
                // SalesMode, 14 EnteredName.
                mrCursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

                // Detail columns used here: 1 name, 3 Qty, 4 free quantity, 5 Unit, 10 disc, 18
                // IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26–28 XField, XQty
                // and XCount. IncRate is the entered rate itself when rates are inclusive;
                // otherwise IGST and CESS are added, so 100 at 5% and 1% gives 106.00. The tiny
                // constant pushes values stored just under a rounding boundary upward before
                // round().
                detailCursor = db.rawQuery("Select sd.ItemID," + ItemNameLate + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",detailArgs);
                String TaxLedger="";
                // When taxSeprate is 1, ledgers come from the second ledger table; the selected
                // columns are the same.
                if(permissions.taxSeprate==1)
                    TaxLedger="SalesLedgerDetails2";
                else
                    TaxLedger="SalesLedgerDetails";

                // Only nonzero Discount ledger rows are listed on an estimate; tax ledger rows are
                // not selected.
                ledCursor = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+TaxLedger+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",new String[]{String.valueOf(ID)});

                // The sub total is the line amounts (total plus VAT and CESS) plus excise, summed
                // over all lines of the voucher.
                sumCursor = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

                // With no master row the text stays empty and the method still returns true.
                if (mrCursor != null) {
                    if (mrCursor.getCount() > 0) {
                        strprintdata.delete(0, strprintdata.length());
                        crCompany.moveToPosition(0);
                        mrCursor.moveToPosition(0);
                        mrCursor.getString(13).trim();
                        // lineFlag becomes 1 when the number or the date line is printed, so the
                        // rule after them is drawn only when something stands above it.
                        int lineFlag = 0;
                        // The estimate replaces the company header with the optional CompanyName2
                        // line and the configured estimate label.
                        if (dbUtils.getCompanyName2().length() > 0) {
                            strprintdata.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                        }
                        strprintdata.append(StringUtils.center(dbUtils.getEstPrintLabel(), 48) + "\n");
                        strprintdata.append(seperator);
                        if (dbUtils.isEstBillNo()) {
                            lineFlag = 1;
                            strprintdata.append("NO." + mrCursor.getString(0) + "\n");
                        }
                        // DATE fills the left 24 columns and TIME the right 24.
                        if (dbUtils.isEstBillDate()) {
                            lineFlag = 1;
                            temp = "DATE " + mrCursor.getString(1);
                            strprintdata.append(String.format("%-24s", new Object[]{temp}));
                            temp = "TIME " + mrCursor.getString(2);
                            strprintdata.append(new StringBuilder().append(String.format("%24s", new Object[]{temp})).append("\n").toString());
                        }
                        if (lineFlag == 1)
                            strprintdata.append(seperator);
                        temp = "";
                        // The customer block is optional on estimates and ends with its own rule.
                        if (dbUtils.isEstPrintWithCustDetails()) {
                            // For a walk-in Cash party, the name typed at sale time (EnteredName)
                            // is printed when one was entered.
                            String customerName="";
                            if(mrCursor.getString(5).trim().equals("Cash") && mrCursor.getString(14).trim().length()>0)
                                customerName=mrCursor.getString(14).trim();
                            else
                                customerName =  mrCursor.getString(5);
                            strprintdata.append(String.format("%-10s", new Object[]{"Customer : "}));
                            strprintdata.append(customerName + "\n");

                            if (mrCursor.getString(6).trim().length() > 0) {
                                strprintdata.append(String.format("%-10s", new Object[]{""}));
                                strprintdata.append(mrCursor.getString(6)+"\n");
                            }
                            if (mrCursor.getString(7).trim().length() > 0) {
                                strprintdata.append(String.format("%-10s", new Object[]{""}));
                                strprintdata.append(mrCursor.getString(7)+"\n");
                            }
                            if (mrCursor.getString(8).trim().length() > 0) {
                                strprintdata.append(String.format("%-10s", new Object[]{""}));
                                strprintdata.append(mrCursor.getString(8)+"\n");
                            }
                            // The party's tax number uses the same GSTIN/TRN label rule as the
                            // company header.
                            if (mrCursor.getString(11).trim().length() > 0) {
                                String titles = "";
                                if(permissions.gstTax==1)
                                    titles="GSTIN ";
                                else
                                    titles="TRN ";

                                strprintdata.append(String.format("%-10s", new Object[]{titles}));
                                strprintdata.append(mrCursor.getString(11)+"\n");
                            }
                            strprintdata.append(seperator);
                        }

                        // Column header: Sln 5 and ItemName 43 on one line, then Qty 7, Unit 6,
                        // Rate 13, Disc 5 and Amount 17 on the next, 48 columns each.
                        strprintdata.append(String.format("%-5s", new Object[]{"Sln"}));
                        strprintdata.append(new StringBuilder().append(String.format("%-43s", new Object[]{"ItemName"})).append("\n").toString());

                        // The X-field labels get a heading row only when isXFieldInPrint is on,
                        // matching the per-line values below.
                        if(dbUtils.isXFieldInPrint()) {
                            strprintdata.append(String.format("%7s", new Object[]{dbUtils.getXField1Label()}));
                            strprintdata.append(new StringBuilder().append(String.format("%7s", new Object[]{dbUtils.getXField2Label()})).append("\n").toString());
                        }

                        strprintdata.append(String.format("%7s", new Object[]{"Qty"}));
                        strprintdata.append(String.format("%6s", new Object[]{"Unit"}));
                        strprintdata.append(String.format("%13s", new Object[]{"Rate"}));
                        strprintdata.append(String.format("%5s", new Object[]{"Disc"}));
                        strprintdata.append(new StringBuilder().append(String.format("%17s", new Object[]{"Amount"})).append("\n").toString());
                        strprintdata.append(seperator);


                        boolean FreeItem = false;
                        int slNo = 0;



                        // The first pass prints rows whose Qty is above 0 and records whether any
                        // row carries a free quantity. A row with only a free quantity appears
                        // only in the free section.
                        for (int k = 0; k < detailCursor.getCount(); k++) {
                            detailCursor.moveToPosition(k);

                            if (detailCursor.getDouble(4)>0)
                                FreeItem = true;

                            //Check quantity>0
                            if (detailCursor.getDouble(3)>0) {

                                // slNo counts printed rows only, so the serial numbers stay
                                // consecutive when zero-quantity rows are skipped.
                                slNo = slNo + 1;
                                strprintdata.append(String.format("%-5s", "" + slNo));
                                strprintdata.append(new StringBuilder().append(String.format("%-43s", detailCursor.getString(1))).append("\n").toString());

                                // With X fields printed, XQty and XCount appear as raw doubles
                                // (2.0, not 2) in 7 columns each, and a zero value leaves its slot
                                // empty.
                                if(dbUtils.isXFieldInPrint()) {
                                    if (detailCursor.getString(26).trim().length() > 0) {

                                        if (detailCursor.getDouble(27) > 0) {
                                            double discPER = detailCursor.getDouble(27);
                                            temp = String.format("%7s", new Object[]{discPER});
                                        } else
                                            temp = "";
                                        strprintdata.append(temp);

                                        if (detailCursor.getDouble(28)>0) {
                                            double discAmt = detailCursor.getDouble(28);
                                            temp = String.format("%7s", new Object[]{discAmt});
                                        } else
                                            temp = "";
                                        strprintdata.append(new StringBuilder().append(temp).append("\n").toString());
                                    }
                                }
                                // Quantity decimals are MUNOD, or ALTUNOD when the line's unit
                                // equals the item's SecondUnit. For a second unit BOX with ALTUNOD
                                // 0, a quantity of 3.0 prints as 3.
                                int valueDecimal = detailCursor.getInt(22);
                                if(detailCursor.getString(5).trim().equals(detailCursor.getString(21))){
                                    valueDecimal=detailCursor.getInt(23);
                                }

                                strprintdata.append(String.format("%7s", new Object[]{String.format("%." + valueDecimal + "f", new Object[]{detailCursor.getDouble(3)})}));
                                strprintdata.append(String.format("%6s", new Object[]{detailCursor.getString(5)}));
                                // The rate column shows IncRate and the amount column InTotalAmt,
                                // so estimate lines show tax-inclusive figures.
                                strprintdata.append(String.format("%13s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{detailCursor.getDouble(18)})}));

                                // The discount percent goes through MRApplication.decimal rather
                                // than currencyNOD.
                                strprintdata.append(String.format("%5s",
                                        ""+ MRApplication.decimal.format(detailCursor.getDouble(10))));

                                strprintdata.append(new StringBuilder().append(String.format("%17s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{detailCursor.getDouble(19)})})).append("\n").toString());
                            }


                        }

                        // Free section: the ** marker, the item name, then the free quantity in
                        // the Qty column, with blanks filling the other four columns to 48.
                        if (FreeItem) {
                            strprintdata.append("*Free Items\n");
                            for (int m = 0; m < detailCursor.getCount(); m++) {
                                detailCursor.moveToPosition(m);
                                if (detailCursor.getDouble(4)>0) {
                                    strprintdata.append(String.format("%-5s", new Object[]{"**"}));
                                    strprintdata.append(new StringBuilder().append(String.format("%-43s", detailCursor.getString(1))).append("\n").toString());

                                    int valueDecimal = detailCursor.getInt(22);
                                    if(detailCursor.getString(5).trim().equals(detailCursor.getString(21))){
                                        valueDecimal=detailCursor.getInt(23);
                                    }
                                    strprintdata.append(String.format("%7s", new Object[]{String.format("%." + valueDecimal + "f", new Object[]{detailCursor.getDouble(4)})}));
                                    strprintdata.append(String.format("%6s", new Object[]{""}));
                                    strprintdata.append(String.format("%13s", new Object[]{""}));
                                    strprintdata.append(String.format("%5s", new Object[]{""}));
                                    strprintdata.append(new StringBuilder().append(String.format("%17s", new Object[]{""})).append("\n").toString());
                                }

                            }
                        }
                        // A rule separates the item lines from the totals.
                        strprintdata.append(seperator);



                        double tot = 0;
                        // The aggregate query returns exactly one row, so position 0 always
                        // exists.
                        sumCursor.moveToPosition(0);

                        strprintdata.append(String.format("%-6s", new Object[]{""}));
                        strprintdata.append(String.format("%-12s", new Object[]{"Sub Total"}));
                        strprintdata.append(String.format("%8s",  new Object[]{":"}));
                        strprintdata.append(new StringBuilder().append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{sumCursor.getDouble(0)})})).append("\n").toString());

                        // tot starts from the sub total and then collects each discount line, so
                        // the round off can be computed from it.
                        tot=sumCursor.getDouble(0);

                        sumCursor.close();

                        // Each Discount ledger line prints under the sub total with the same
                        // 6/12/8/22 column split.
                        for(int ledCur=0;ledCur<ledCursor.getCount();ledCur++){
                            ledCursor.moveToPosition(ledCur);
                            strprintdata.append(String.format("%-6s", new Object[]{""}));
                            String ledGrName=ledCursor.getString(0).trim();
                            strprintdata.append(String.format("%-12s", new Object[]{ledGrName}));
                            strprintdata.append(String.format("%8s",  new Object[]{":"}));
                            strprintdata.append(new StringBuilder().append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{ledCursor.getDouble(2)})})).append("\n").toString());
                            tot +=ledCursor.getDouble(2);

                        }
                        // Round off is the amount by which VoucherAmount still differs from the
                        // sub total plus discounts: 500.00 − (503.40 − 3.00) = −0.40.
                        double roundOffValue = mrCursor.getDouble(3) - tot;

                        if(roundOffValue!=0){
                            strprintdata.append(String.format("%-6s", new Object[]{""}));
                            strprintdata.append(String.format("%-12s", new Object[]{"Round off"}));
                            strprintdata.append(String.format("%8s",  new Object[]{":"}));
                            // Round off is money, so it prints with currencyNOD decimals. The unit
                            // decimals below are still read from the detail row the cursor was
                            // last moved to. With no detail rows the cursor was never positioned,
                            // so this read throws and the method returns false.
                            int valueDecimal =  detailCursor.getInt(22);
                            if(detailCursor.getString(5).trim().equals(detailCursor.getString(21))){
                                valueDecimal=detailCursor.getInt(23);
                            }
                            strprintdata.append(new StringBuilder().append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{roundOffValue})})).append("\n").toString());
                        }

                        // The detail and ledger cursors are closed only after the round-off step,
                        // which still reads the detail cursor.
                        detailCursor.close();
                        ledCursor.close();


                        strprintdata.append(String.format("%-6s", new Object[]{""}));
                        strprintdata.append(String.format("%-12s", new Object[]{"Total"}));
                        temp = new StringBuilder().append("%.").append(currencyNOD).append("f").toString();
                        // The total is VoucherAmount right-aligned in 30 columns after the
                        // 18-column label, ending at column 48.
                        strprintdata.append(new StringBuilder().append(String.format("%30s", new Object[]{String.format(temp, new Object[]{mrCursor.getDouble(3)})})).append("\n").toString());

                    }

                    mrCursor.close();
                }

            } catch (Exception e) {
                // Any failure in the queries or the layout sets boolbool to false, so nothing is
                // appended to forcheck.
                tvMessage.setText(e.toString());
                boolbool = false;
            }
            try {
                if (boolbool) {
                    forcheck.append(strprintdata);
                    strprintdata.delete(0, strprintdata.length());
                }
            } catch (Exception e) {

                tvMessage.setText(e.toString());
                boolbool = false;
            }
        } catch (Exception e2) {

            tvMessage.setText(e2.toString());
            boolbool = false;
        }
        // The result is also true when no master row matched; forcheck is then empty.
        return boolbool;
    }

    /**
     * Builds the goods receipt note for voucher ID: company header, voucher number and time,
     * party, item count, then two lines per item. With no master row it returns true and forcheck
     * stays empty.
     */
    private boolean creatGRNGRVData() {
        StringBuilder byteBuffer = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // The master is matched by _id and the current company; the details by MID alone.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    byteBuffer.delete(0, byteBuffer.length());//Clearing string builder
                    //*******************Company Data******************************************************************************************
                    crCompany.moveToPosition(0);
                    // crCompany was opened by PrintMposData and is read from its first row like
                    // the master.
                    crMaster.moveToPosition(0);
                    //Company Name
                    byteBuffer.append(StringUtils.center(crCompany.getString(3), 48) + "\n");//Printer width -48 character
                    //Line 1
                    if (crCompany.getString(4).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    //Line 2
                    if (crCompany.getString(5).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    //Place
                    if (crCompany.getString(6).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    //Zip
                    if (crCompany.getString(7).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    //Address
                    String tempAddress = "";
                    // Country and state are joined on one line with a comma, and phone and mobile
                    // below in the same way.
                    if (crCompany.getString(16).trim().length() > 0)
                        tempAddress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(18).trim();
                        else
                            tempAddress = crCompany.getString(18).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    tempAddress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        tempAddress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(9).trim();
                        else
                            tempAddress = crCompany.getString(9).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    //Mobile No
                    if (crCompany.getString(10).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GST
                    if (crCompany.getString(12).trim().length() > 0)
                        byteBuffer.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    //*******************Bill Data******************************************************************************************
                    //Header
                    byteBuffer.append("\n");
                    // Title, rule, voucher number, then date and time split 24 and 24.
                    byteBuffer.append(StringUtils.center("GRN/GRV", 48) + "\n");
                    byteBuffer.append(seperator);
                    byteBuffer.append("NO." + crMaster.getString(0) + "\n");
                    byteBuffer.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    byteBuffer.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");//Print right align
                    byteBuffer.append(seperator);
                    //Items
                    byteBuffer.append(String.format("%-10s", "Customer : "));
                    // MailingName replaces Party unless it is the empty string.
                    byteBuffer.append(crMaster.getString(3) + "\n");

                    byteBuffer.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows, printed before they are listed.
                    byteBuffer.append(crItems.getCount() + "\n");

                    // Heading: Sln 4, ItemName 30, Qty 7, Unit 7.
                    byteBuffer.append(String.format("%-4s", "Sln"));
                    byteBuffer.append(String.format("%-30s", "ItemName"));
                    byteBuffer.append(String.format("%7s", "Qty"));
                    byteBuffer.append(String.format("%7s", "Unit") + "\n");

                    byteBuffer.append(seperator);

                    // Each item takes two lines: serial in 4 columns and name in 44, then 34
                    // spaces, quantity in 7 and unit in 7, so the numbers sit at the right edge.
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        byteBuffer.append(String.format("%-4s", "" + (j + 1)));
                        byteBuffer.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        byteBuffer.append(String.format("%34s", ""));
                        // MRApplication.decimal formats the quantity with its own pattern, not
                        // with the unit decimals that the sales builders use.
                        byteBuffer.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        byteBuffer.append(String.format("%7s", crItems.getString(4).trim()) + "\n");
                    }

                    byteBuffer.append(seperator);
                    crItems.close();
                    //Print Narration
                    if (dbUtils.isNarrationInPrint()) {
                        // The narration ends without a newline; the print-date block that follows
                        // starts with one.
                        if (crMaster.getString(4).trim().length() > 0) {
                            byteBuffer.append("\n");
                            byteBuffer.append("Narration : " + crMaster.getString(4).trim());
                        }
                    }

                    // The current device time is printed through MRApplication.dateFormat.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        byteBuffer.append("\n");
                        byteBuffer.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            forcheck.append(byteBuffer);
            byteBuffer.delete(0, byteBuffer.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private boolean creatLSDetailsData() {
        StringBuilder byteBuffer = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crItems = null, crLedger = null;
            // SERVERID keys the statement's item and ledger lines; 0 when the extra is absent.
            int serverID = getIntent().getIntExtra("SERVERID", 0);
            // DATA carries the voucher header (type, number, date, amounts, narration) already
            // loaded by the caller.
            LedgerStatementData item = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String LNAME = getIntent().getStringExtra("LNAME");

            // Both line queries run before DATA is checked. They are keyed by the server voucher
            // id, not by ID.
            crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverID)});
            crLedger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverID)});

            // Without DATA, forcheck stays empty and the result is true.
            if (item != null) {
                byteBuffer.delete(0, byteBuffer.length());//Clearing string builder

                //************************Header******************************************************
                crCompany.moveToPosition(0);
                byteBuffer.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                //Line 1
                if (crCompany.getString(4).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                //Line 2
                if (crCompany.getString(5).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                //Place
                if (crCompany.getString(6).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                //Zip
                if (crCompany.getString(7).trim().length() > 0)
                    byteBuffer.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                //Address
                String tempAddress = "";
                if (crCompany.getString(16).trim().length() > 0)
                    tempAddress = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (tempAddress.trim().length() > 0)
                        tempAddress += "," + crCompany.getString(18).trim();
                    else
                        tempAddress = crCompany.getString(18).trim();
                }
                if (tempAddress.trim().length() > 0)
                    byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                tempAddress = "";
                if (crCompany.getString(8).trim().length() > 0)
                    tempAddress = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (tempAddress.trim().length() > 0)
                        tempAddress += "," + crCompany.getString(9).trim();
                    else
                        tempAddress = crCompany.getString(9).trim();
                }
                if (tempAddress.trim().length() > 0)
                    byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                //Mobile No
                if (crCompany.getString(10).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                //GST
                if (crCompany.getString(12).trim().length() > 0)
                    byteBuffer.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                //EXCISE No
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    byteBuffer.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                //****************************************Master Details*************************************************************
                byteBuffer.append("\n");
                // The title includes the voucher's main type, for example LEDGER STATEMENT(Sales).
                byteBuffer.append("LEDGER STATEMENT(" + item.VchTypeMain + ")\n");
                byteBuffer.append(seperator);
                byteBuffer.append(String.format("%-42s", "VCH.NO : " + item.VchNo) + "\n");
                byteBuffer.append(String.format("%-42s", "DATE : " + item.VchDate) + "\n");
                // LNAME must be in the intent; if it is missing, the trim call throws here and the
                // method returns false.
                if (LNAME.trim().length() > 0)
                    byteBuffer.append(String.format("%-42s", "Customer : " + LNAME) + "\n");

                byteBuffer.append(seperator);
                //****************************************Detail Items*************************************************************

                if (item.VchTypeMain.equals("Receipt") || item.VchTypeMain.equals("Payment") || item.VchTypeMain.equals("Journal")) {
                    // Receipt, Payment and Journal vouchers list ledger postings under Ledger, Dr
                    // and Cr columns (20+14+14). Every other type lists items.
                    byteBuffer.append(String.format("%-20s", "Ledger"));
                    byteBuffer.append(String.format("%14s", "Dr"));
                    byteBuffer.append(String.format("%14s", "Cr") + "\n");
                } else {
                    // Item heading: the name on its own line, then Qty 12, RATE 14, DISC% 8, TOTAL
                    // 14.
                    byteBuffer.append(String.format("%-48s", "ItemName") + "\n");
                    byteBuffer.append(String.format("%-12s", "Qty"));
                    byteBuffer.append(String.format("%14s", "RATE"));
                    byteBuffer.append(String.format("%8s", "DISC%"));
                    byteBuffer.append(String.format("%14s", "TOTAL") + "\n");
                }

                byteBuffer.append(seperator);
                if (item.VchTypeMain.equals("Receipt") || item.VchTypeMain.equals("Payment") || item.VchTypeMain.equals("Journal")) {
                    for (int j = 0; j < crLedger.getCount(); j++) {
                        crLedger.moveToPosition(j);
                        // DrAmount (column 2) goes under Dr and CrAmount (column 1) under Cr,
                        // matching the heading order.
                        byteBuffer.append(String.format("%-20s", crLedger.getString(0).trim()));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1))) + "\n");
                    }
                    crLedger.close();
                    byteBuffer.append(seperator);
                } else {
                    double subTotal = 0;
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        // Item rows: the name on its own 48-column line, then the quantity joined
                        // to its unit (2.0KG), the rate with its rate unit, the discount percent
                        // as a raw double and the amount.
                        byteBuffer.append(String.format("%-48s", crItems.getString(1)) + "\n");
                        byteBuffer.append(String.format("%-12s", crItems.getDouble(2) + crItems.getString(3)));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
                        byteBuffer.append(String.format("%8s", crItems.getDouble(6)));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(7))) + "\n");
                        // subTotal adds up the printed item amounts; it is not read from a stored
                        // total.
                        subTotal += crItems.getDouble(7);
                    }
                    crItems.close();

                    byteBuffer.append(seperator);
                    byteBuffer.append(String.format("%-20s", "Sub Total"));
                    byteBuffer.append(String.format("%10s", ":"));
                    byteBuffer.append(String.format("%18s", String.format("%." + currencyNOD + "f", subTotal)) + "\n");

                    // Each ledger line shows CrAmount, or DrAmount when CrAmount is 0.
                    for (int j = 0; j < crLedger.getCount(); j++) {
                        crLedger.moveToPosition(j);
                        byteBuffer.append(String.format("%-20s", crLedger.getString(0)));
                        byteBuffer.append(String.format("%10s", ":"));
                        byteBuffer.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1) == 0 ? crLedger.getDouble(2) : crLedger.getDouble(1))) + "\n");
                    }

                    byteBuffer.append(String.format("%-20s", "Total"));
                    byteBuffer.append(String.format("%10s", ":"));
                    // The voucher total follows the same rule, using the voucher's own credit and
                    // debit amounts.
                    byteBuffer.append(String.format("%18s", String.format("%." + currencyNOD + "f", item.CrAmount == 0 ? item.DrAmount : item.CrAmount)) + "\n");

                    crLedger.close();
                }

                // The narration prints only when it is not blank.
                if (item.Narration.trim().length() > 0) {
                    byteBuffer.append("\n");
                    byteBuffer.append("Narration : " + item.Narration.trim() + "\n");
                }
            }
            forcheck.append(byteBuffer);
            byteBuffer.delete(0, byteBuffer.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints the ledger statement for FROMDATE to TODATE, filtered by FILTER. The opening, current
     * and closing figures are taken from the intent as passed; they are not computed here.
     */
    private boolean creatLSReportData() {
        StringBuilder byteBuffer = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crItems = null, crLedger = null;
            String search = getIntent().getStringExtra("FILTER");
            String LNAME = getIntent().getStringExtra("LNAME");
            String FDATE = getIntent().getStringExtra("FROMDATE");
            String TDATE = getIntent().getStringExtra("TODATE");

            // Missing balance extras default to 0.
            double OBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CLBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double CAmt = getIntent().getDoubleExtra("CRTOTAL", 0);
            double DAmt = getIntent().getDoubleExtra("DRTOTAL", 0);

            // A one-row select of the three bound values. It only gates building the header, and
            // its count is 1 whenever the query runs.
            crItems = db.rawQuery("Select ?,?,?", new String[]{LNAME, FDATE, TDATE});
            // Statement rows of the current company in the date range whose VchNo or VchType
            // contains FILTER, in date order. RunningBalance (column 13) prints as CL.Bal.
            crLedger = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FDATE, TDATE, dbUtils.getCompanyId(), "%" + search + "%", "%" + search + "%"});

            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    byteBuffer.delete(0, byteBuffer.length());//Clearing string builder
                    //*******************Company Data******************************************************************************************
                    crCompany.moveToPosition(0);
                    crItems.moveToPosition(0);
                    //Company Name
                    byteBuffer.append(StringUtils.center(crCompany.getString(3), 48) + "\n");//Printer width -48 character
                    //Line 1
                    if (crCompany.getString(4).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    //Line 2
                    if (crCompany.getString(5).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    //Place
                    if (crCompany.getString(6).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    //Zip
                    if (crCompany.getString(7).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    //Address
                    String tempAddress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        tempAddress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(18).trim();
                        else
                            tempAddress = crCompany.getString(18).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    tempAddress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        tempAddress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(9).trim();
                        else
                            tempAddress = crCompany.getString(9).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    //Mobile No
                    if (crCompany.getString(10).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GST
                    if (crCompany.getString(12).trim().length() > 0)
                        byteBuffer.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    //*******************Bill Data******************************************************************************************
                    //Header
                    byteBuffer.append("\n");
                    byteBuffer.append(StringUtils.center("LEDGER STATEMENT", 48) + "\n");
                    byteBuffer.append(seperator);
                    // The date range prints as passed, for example DATE : from to to.
                    byteBuffer.append(String.format("%-48s", "DATE : " + FDATE + " to " + TDATE) + "\n");
                    // The party line prints only when LNAME is not blank.
                    if (LNAME.trim().length() > 0)
                        byteBuffer.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    byteBuffer.append(seperator);
                    //Items
                    byteBuffer.append(String.format("%-4s", "Sln"));
                    // Heading: Sln 4, Vch.Date 12, Vch.Type 12, Vch.No 20, then Dr, Cr and CL.Bal
                    // under a 4-space indent.
                    byteBuffer.append(String.format("%-12s", "Vch.Date"));
                    byteBuffer.append(String.format("%-12s", "Vch.Type"));
                    byteBuffer.append(String.format("%-20s", "Vch.No") + "\n");

                    byteBuffer.append(String.format("%-4s", ""));
                    byteBuffer.append(String.format("%14s", "Dr"));
                    byteBuffer.append(String.format("%14s", "Cr"));
                    byteBuffer.append(String.format("%16s", "CL.Bal") + "\n");
                    byteBuffer.append(seperator);

                    // Two lines per voucher: serial, date, type and number (4+12+12+20), then Dr,
                    // Cr and running balance (14+14+16) under a 4-space indent.
                    for (int j = 0; j < crLedger.getCount(); j++) {
                        crLedger.moveToPosition(j);
                        byteBuffer.append(String.format("%-4s", (j + 1)));
                        // Only the text before the first space of VchDate is kept, which drops a
                        // time part.
                        byteBuffer.append(String.format("%-12s", crLedger.getString(4).split(" ")[0]));
                        byteBuffer.append(String.format("%-12s", crLedger.getString(5)));
                        byteBuffer.append(String.format("%-20s", crLedger.getString(6)) + "\n");
                        byteBuffer.append(String.format("%-4s", ""));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(7))));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(8))));
                        byteBuffer.append(String.format("%16s", String.format("%." + currencyNOD + "f", crLedger.getDouble(13))) + "\n");
                    }

                    byteBuffer.append(seperator);

                    byteBuffer.append(String.format("%-20s", "Total"));
                    byteBuffer.append(String.format("%14s", "Dr"));
                    byteBuffer.append(String.format("%14s", "Cr") + "\n");
                    byteBuffer.append(seperator);

                    // A negative opening balance prints under Dr with its minus sign; zero and
                    // positive balances print under Cr.
                    byteBuffer.append(String.format("%-20s", "Opening Balance"));
                    if (OBal < 0) {
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)));
                        byteBuffer.append(String.format("%14s", "") + "\n");
                    } else {
                        byteBuffer.append(String.format("%14s", ""));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)) + "\n");
                    }

                    // Current Total shows the DRTOTAL and CRTOTAL extras as passed in.
                    byteBuffer.append(String.format("%-20s", "Current Total"));
                    byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", DAmt)));
                    byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", CAmt)) + "\n");

                    // The closing balance follows the same sign rule as the opening balance.
                    byteBuffer.append(String.format("%-18s", "Closing Balance"));
                    if (CLBal < 0) {
                        byteBuffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", CLBal)));
                        byteBuffer.append(String.format("%14s", "") + "\n");
                    } else {
                        byteBuffer.append(String.format("%14s", ""));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", CLBal)) + "\n");
                    }
                }
                crItems.close();
            }
            // forcheck was cleared at the start, so it holds only this statement.
            forcheck.append(byteBuffer);
            byteBuffer.delete(0, byteBuffer.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Summarises the current user's sales orders in a date range: header, a total count and
     * amount, then one two-line entry per order, newest first. Reads FILTER, XREQUEST, LID, LNAME,
     * FROMDATE and TODATE from the intent.
     */
    private boolean creatOrderReportData() {
        StringBuilder renderData = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            String Filter = getIntent().getStringExtra("FILTER");
            int XMode = getIntent().getIntExtra("XREQUEST", 0);
            int cPartyID = getIntent().getIntExtra("LID", 0);
            String cPartyName = getIntent().getStringExtra("LNAME");

            String strFrom = getIntent().getStringExtra("FROMDATE");
            String strTo = getIntent().getStringExtra("TODATE");
            String PTYQRY="";
            // XREQUEST 1 narrows the report to one party: by PartyID when LID is positive,
            // otherwise by exact party name, which sqlEscapeString quotes and escapes.
            if(XMode == 1){
                if(cPartyID>0){
                    PTYQRY=" AND PartyID="+cPartyID+" ";
                }else{
                    // The like '%%' pair matches any non-null VoucherNo or Party, so it only
                    // excludes rows where both are NULL.
                    PTYQRY=" AND Party="+ DatabaseUtils.sqlEscapeString(String.valueOf(cPartyName)) +" AND (VoucherNo like '%%' OR Party like '%%') ";

                }

            }else{
                // Without a party request, only the same pass-through condition is added.
                PTYQRY=" AND (VoucherNo like '%%' OR Party like '%%') ";
            }

            String ssGSW="";
            // When GSW is 1, orders are limited to the current godown, compared
            // case-insensitively.
            if(permissions.GSW ==1) {
                ssGSW = " AND Godown="+DatabaseUtils.sqlEscapeString(String.valueOf(dbUtils.getGodown()))+" COLLATE NOCASE";
            }else{
                ssGSW = " ";
            }


            // both filters share the same queries below
            switch (Filter){
            case "CASH":
                break;
            case "CREDIT":
                break;
            }

            // Mode is a constant empty string in this query, so the Mode column of each entry
            // prints blank.
            Cursor Cr = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                    "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=?" +
                    " and CompanyID=? and UserId=? " +PTYQRY+ ssGSW + " ORDER BY _id desc",
                    new String[]{strFrom,strTo,dbUtils.getCompanyId(),dbUtils.getAppUser()});
            // SUM(1) counts the matching orders. Both sums are NULL when nothing matches, but the
            // report is built only when Cr has rows.
            Cursor Cr4 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and CompanyID=? and UserId=? " +PTYQRY + ssGSW + " ORDER BY _id desc",
                    new String[]{strFrom,strTo,dbUtils.getCompanyId(),dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (" +
                    "SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? " +
                    "and date(VoucherDate)<=? " +
                    "and CompanyID=? and UserId=? " +
                    PTYQRY + ssGSW + " ORDER BY _id desc" +
                    ") GROUP BY Unit",new String[]{strFrom,strTo,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();

            // With no orders in range, forcheck stays empty and the result is true.
            if (Cr != null) {
                if (Cr.getCount() > 0) {
                    renderData.delete(0, renderData.length());

                    crCompany.moveToPosition(0);
                    renderData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        renderData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    String CuAdd = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CuAdd = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(18).trim();
                        } else {
                            CuAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    CuAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CuAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(9).trim();
                        } else {
                            CuAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        renderData.append(StringUtils.center((permissions.gstTax==1? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        renderData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    renderData.append("\n");
                    // Title, godown, the filter text as MODE, the date range and the optional
                    // party name.
                    renderData.append(StringUtils.center("ORDER REPORT", 48) + "\n");
                    renderData.append(seperator);
                    renderData.append("Godown : " + dbUtils.getGodown() + "\n");
                    renderData.append("MODE : " + Filter + "\n");
                    renderData.append(String.format("%-42s", "DATE : " + strFrom + " to " + strTo) + "\n");
                    if (cPartyName.trim().length() > 0) {
                        renderData.append(String.format("%-42s", "LNAME : " + cPartyName) + "\n");
                    }


                    // Summary columns: 6 blank, 48−33 = 15 for the label, 10 for the count and
                    // 48−(15+10+6) = 17 for the amount, 48 in all.
                    renderData.append(String.format("%-6s", ""));
                    renderData.append(String.format("%-" + (48 - 33) + "s", "Particulars"));
                    renderData.append(String.format("%10s", "Count"));
                    renderData.append(String.format("%1$" + (48 - ((48 - 33) + 10 + 6)) + "s", "Amount") + "\n");


                    Cr4.moveToPosition(0);
                    renderData.append(String.format("%-6s", ""));
                    renderData.append(String.format("%-" + (48 - 33) + "s", "Total"));
                    // The count is read as text, so it prints without decimals.
                    renderData.append(String.format("%10s", Cr4.getString(1)));
                    renderData.append(String.format("%1$" + (48 - ((48 - 33) + 10 + 6)) + "s", String.format("%." + currencyNOD + "f", Cr4.getDouble(0))) + "\n");

                    Cr4.moveToPosition(1);
                    renderData.append(seperator);
                    // When a party was chosen, its name is already in the header, so each entry's
                    // first line shows only the mode instead of party and mode.
                    if (XMode == 1) {
                        renderData.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        renderData.append(String.format("%-40s", "Party"));
                        renderData.append(String.format("%8s", "Mode") + "\n");
                    }
                    renderData.append(String.format("%-12s", "DATE"));
                    renderData.append(String.format("%-21s", "VchNo"));
                    renderData.append(String.format("%15s", "Amount") + "\n");
                    renderData.append(seperator);

                    // Entry lines: the party (or mode) line, then date 12, voucher number 21 and
                    // amount 15.
                    for (int p = 0; p < Cr.getCount(); p++) {
                        Cr.moveToPosition(p);
                        if (XMode == 1) {
                            renderData.append(String.format("%-42s", Cr.getString(7).trim()) + "\n");
                        } else {
                            renderData.append(String.format("%-40s", Cr.getString(4).trim()));
                            renderData.append(String.format("%8s", Cr.getString(7).trim()) + "\n");
                        }

                        renderData.append(String.format("%-" + 12 + "s", Cr.getString(2).trim()));
                        renderData.append(String.format("%-21s", Cr.getString(3).trim()));
                        renderData.append(String.format("%15s", String.format("%." + currencyNOD + "f", Cr.getDouble(5))) + "\n");

                    }
                    renderData.append(seperator);
                }
                Cr.close();
            }
            Cr4.close();

            forcheck.append(renderData);
            renderData.delete(0, renderData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints one petty expense voucher: header, number and time, a line per expense detail and the
     * voucher total. The master is looked up by _id alone, with no company condition.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder renderData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            // Master columns: 0 number, 1 date, 2 time, 3 ExpenseAmount, 4 Status.
            Cursor MCr = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            // Detail columns: 0 Particulars, 1 Amount, 2 MeterReading, 3 FuelQty.
            Cursor Cr1 = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});


            // With no master row, forcheck stays empty and the result is true.
            if (MCr != null) {
                if (MCr.getCount() > 0) {
                    renderData.delete(0, renderData.length());
                    crCompany.moveToPosition(0);
                    MCr.moveToPosition(0);
                // For an estimate, the company header is replaced by the single getCompanyName2 line, or by
                // nothing when getCompanyName2 is empty.
                if(!isEstimate) {
                    renderData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        renderData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    String CuAdd = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CuAdd = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(18).trim();
                        } else {
                            CuAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    CuAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CuAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(9).trim();
                        } else {
                            CuAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        renderData.append(StringUtils.center((permissions.gstTax==1? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        renderData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    renderData.append("\n");
                }else if(dbUtils.getCompanyName2().length()>0){
                    renderData.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                }


                // The title follows whichever header was chosen above.
                renderData.append(StringUtils.center("PETTY EXPENSE", 48) + "\n");
                renderData.append(seperator);

                // Voucher number, then date and time split 24 and 24.
                renderData.append("NO." + MCr.getString(0) + "\n");
                renderData.append(String.format("%-24s", "DATE " + MCr.getString(1)));
                renderData.append(String.format("%24s", "TIME " + MCr.getString(2))+"\n");

                renderData.append(seperator);

                // Columns: Particulars 24, F.Qty 8, Mtr.Read 8, Amount 8. F.Qty and Mtr.Read print
                // as raw doubles such as 10.0.
                renderData.append(String.format("%-24s", "Particulars"));
                renderData.append(String.format("%8s", "F.Qty"));
                renderData.append(String.format("%8s", "Mtr.Read"));
                renderData.append(String.format("%8s", "Amount") +"\n");
                renderData.append(seperator);

                if (Cr1 != null) {
                    for (int p = 0; p < Cr1.getCount(); p++) {
                        Cr1.moveToPosition(p);

                        renderData.append(String.format("%-24s", Cr1.getString(0)));
                        // F.Qty comes from FuelQty (column 3) and Mtr.Read from MeterReading
                        // (column 2), the reverse of the select order.
                        renderData.append(String.format("%8s", Cr1.getDouble(3)));
                        renderData.append(String.format("%8s", Cr1.getDouble(2)));
                        renderData.append(String.format("%8s", String.format("%." + currencyNOD + "f", Cr1.getDouble(1))) +"\n");

                    }
                    Cr1.close();
                    renderData.append(seperator);
                }

                // The total is the master's ExpenseAmount, not a sum of the printed lines.
                renderData.append(String.format("%-12s", "Amount"));
                renderData.append(String.format("%36s", String.format("%." + currencyNOD + "f", MCr.getDouble(3)))+"\n");

                // The print timestamp is added only when isPrintDateInBtPrinter() is true.
                if (dbUtils.isPrintDateInBtPrinter()) {
                    renderData.append("\n");
                    renderData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }



                }
                MCr.close();
            }

            forcheck.append(renderData);
            renderData.delete(0, renderData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Lists the current user's petty expense vouchers in the date range, each with its expense
     * lines, then the count and total. FILTER only labels the MODE line.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder renderData = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            String Filter = getIntent().getStringExtra("FILTER");
            getIntent().getIntExtra("XREQUEST", 0);
            getIntent().getIntExtra("LID", 0);
            getIntent().getStringExtra("LNAME");

            // The dates are compared with date(VoucherDate), so they must be in a form SQLite's
            // date() comparison accepts.
            String strFrom = getIntent().getStringExtra("FROMDATE");
            String strTo = getIntent().getStringExtra("TODATE");

            String ssGSW="";
            // When GSW is 1, vouchers are limited to the current godown, case-insensitively.
            if(permissions.GSW ==1) {
                ssGSW = " AND Godown="+DatabaseUtils.sqlEscapeString(String.valueOf(dbUtils.getGodown()))+" COLLATE NOCASE";
            }else{
                ssGSW = " ";
            }

            // The LEFT JOIN gives each voucher a JSON array of its detail lines, built in SQL by
            // string concatenation. For example, two lines give
            // [{"Particulars":"Fuel","Amount":500,"MeterReading":0,"FuelQty":10},{...}]. A voucher
            // with no detail lines gets NULL. Backslashes and double quotes in Particulars are
            // escaped. A NULL in any concatenated column makes that line's object NULL.
            Cursor Cr1 = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details " +
                    "FROM PettyExpenseMaster pm " +
                    "LEFT JOIN " +
                    "(" +
                    "SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (" +
                    "SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}') " +
                    " as jsonObj FROM PettyExpenseDetails GROUP By VchID)" +
                    " a GROUP BY a.VchID)" +
                    " pd ON pm._id=pd.vchID" +
                    " WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + ssGSW + " ORDER BY _id desc", new String[]{strFrom, strTo,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            // Totals query: SUM(ExpenseAmount) and SUM(1) over the same range, user, company and
            // godown.
            Cursor TCr = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + ssGSW, new String[]{strFrom, strTo,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            // With no vouchers, forcheck stays empty and the result is true.
            if (Cr1 != null) {
                if (Cr1.getCount() > 0) {
                    renderData.delete(0, renderData.length());
                    crCompany.moveToPosition(0);

                    renderData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        renderData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    }


                    String CuAdd = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CuAdd = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(18).trim();
                        } else {
                            CuAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    CuAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CuAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CuAdd.trim().length() > 0) {
                            CuAdd = CuAdd + "," + crCompany.getString(9).trim();
                        } else {
                            CuAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (CuAdd.trim().length() > 0) {
                        renderData.append(StringUtils.center(CuAdd, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        renderData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        renderData.append(StringUtils.center((permissions.gstTax==1? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        renderData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    renderData.append("\n");

                    renderData.append(StringUtils.center("PETTY EXPENSE REPORT", 48) + "\n");

                    renderData.append(seperator);
                    renderData.append("Godown : " + dbUtils.getGodown() + "\n");
                    renderData.append("MODE : " + Filter + "\n");
                    renderData.append(String.format("%-42s", "DATE : " + strFrom + " to " + strTo) + "\n");

                    renderData.append(seperator);
                    // Column heading: DATE 16, VchNo 16, Amount 16.
                    renderData.append(String.format("%-16s", "DATE"));
                    renderData.append(String.format("%-16s", "VchNo"));
                    renderData.append(String.format("%16s", "Amount")+"\n");
                    renderData.append(seperator);

                    for (int p = 0; p < Cr1.getCount(); p++) {
                        Cr1.moveToPosition(p);
                        // details column holds the expense lines as a JSON array
                        ArrayList<PettyExpenseData.PettyExpenseDetails> dtl = new Gson().fromJson(Cr1.getString(6), new com.google.gson.reflect.TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType());


                        // Voucher line: date 16 and number 16. Its expense lines follow, indented
                        // by 16, with particulars 16 and amount 16.
                        renderData.append(String.format("%-16s", Cr1.getString(2).trim()));
                        renderData.append(String.format("%-16s", Cr1.getString(3).trim())+"\n");
                        // When a voucher has no lines, the details column is NULL and Gson's
                        // fromJson returns null, which the dtl null check in the loop condition
                        // handles.
                        for(int x=0;dtl!=null && x<dtl.size();x++) {
                            renderData.append(String.format("%-16s", ""));
                            renderData.append(String.format("%-16s", dtl.get(x).Particulars.trim()));
                            renderData.append(String.format("%16s", String.format("%." + currencyNOD + "f", dtl.get(x).Amount))+"\n");
                        }

                        // A 10-wide = rule right-aligned to column 48, with the voucher total
                        // under it, closes each voucher.
                        renderData.append(String.format("%48s",Utils.getSeperatorline("=",10)));
                        renderData.append(String.format("%-32s",""));
                        renderData.append(String.format("%16s", String.format("%." + currencyNOD + "f", Cr1.getDouble(4)))+"\n");
                        renderData.append(seperator);

                    }
                    // TCr has one row, so the count and amount print once.
                    if (TCr != null) {
                        for (int p = 0; p < TCr.getCount(); p++) {
                            TCr.moveToPosition(p);
                            renderData.append("Total Expense ="+TCr.getInt(1)+"\n");
                            renderData.append("Total Expense AMT="+ String.format("%." + currencyNOD + "f", TCr.getDouble(0))+"\n");
                        }
                        TCr.close();
                        renderData.append(seperator);
                    }

                }
                Cr1.close();
            }

            forcheck.append(renderData);
            renderData.delete(0, renderData.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints a physical stock count voucher: header, number and time, godown, item count and two
     * lines per counted item, then the optional narration and print time.
     */
    private boolean creatPhysicalStockData() {

        StringBuilder Buffer2 = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            // Master by _id within the current company; column 3 is fromGodown and column 4
            // Narration.
            Cursor crPhyMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =?" +
                            " and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Details are keyed by MID only; column 2 (Qty) and column 4 (Unit) are printed.
            Cursor crPhyDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crPhyMaster != null) {
                if (crPhyMaster.getCount() > 0) {
                    Buffer2.delete(0, Buffer2.length());
                    crCompany.moveToPosition(0);
                    crPhyMaster.moveToPosition(0);

                    Buffer2.append(StringUtils.center(crCompany.getString(3), 48) + "\n");		//CompanyName

                    if (crCompany.getString(4).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(4), 48) + "\n");	//Address1
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(5), 48) + "\n");	//Address2
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(6), 48) + "\n");	//Address3
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        Buffer2.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");	//PinNo
                    }

                    String City_State = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        City_State = crCompany.getString(16).trim();
                    }//City

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (City_State.trim().length() > 0) {
                            City_State = City_State + "," + crCompany.getString(18).trim();
                        } else {
                            City_State = crCompany.getString(18).trim();
                        }

                    }//State

                    if (City_State.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(City_State, 48) + "\n");
                    }

                    String Country_PhoneNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Country_PhoneNo = crCompany.getString(8).trim();
                    }//Country

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Country_PhoneNo.trim().length() > 0) {
                            Country_PhoneNo = Country_PhoneNo + "," + crCompany.getString(9).trim();
                        } else {
                            Country_PhoneNo = crCompany.getString(9).trim();
                        }

                    }//PhoneNo

                    if (Country_PhoneNo.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(Country_PhoneNo, 48) + "\n");
                    }


                    if (crCompany.getString(10).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");    //Email
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        Buffer2.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            Buffer2.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");    //Excise
                        }
                    }

                    Buffer2.append("\n");


                    // Title, rule, number, then date and time split 24 and 24.
                    Buffer2.append(StringUtils.center("PHYSICAL STOCK", 48) + "\n");
                    Buffer2.append(seperator);

                    Buffer2.append("NO." + crPhyMaster.getString(0) + "\n");

                    Buffer2.append(String.format("%-24s", "DATE " + crPhyMaster.getString(1)));

                    Buffer2.append(String.format("%24s", "TIME " + crPhyMaster.getString(2)) + "\n");

                    Buffer2.append(seperator);

                    // The label prints as written, followed by fromGodown.
                    Buffer2.append(String.format("%-10s", "Godwon : "));
                    Buffer2.append(crPhyMaster.getString(3) + "\n");
                    // The item count is the number of detail rows.
                    Buffer2.append(String.format("%-15s", "No Of Items : "));
                    Buffer2.append(crPhyDetails.getCount() + "\n");

                    Buffer2.append(String.format("%-4s", "Sln"));
                    Buffer2.append(String.format("%-30s", "ItemName"));
                    Buffer2.append(String.format("%7s", "Qty"));
                    Buffer2.append(String.format("%7s", "Unit"));


                    Buffer2.append("\n");
                    Buffer2.append(seperator);

                    // Each item: serial 4 and name 44, then 34 spaces, quantity 7 and unit 7.
                    for (int i = 0; i < crPhyDetails.getCount(); i++) {
                        int res = i + 1;
                        crPhyDetails.moveToPosition(i);
                        Buffer2.append(String.format("%-4s", "" + res));
                        Buffer2.append(String.format("%-44s", crPhyDetails.getString(1)) + "\n");

                        Buffer2.append(String.format("%34s", ""));
                        Buffer2.append(String.format("%7s", MRApplication.decimal.format(crPhyDetails.getDouble(2))));
                        Buffer2.append(String.format("%7s", crPhyDetails.getString(4).trim()));

                        Buffer2.append("\n");
                    }


                    Buffer2.append(seperator);

                    crPhyDetails.close();

                    // The narration ends without a newline; the print-date block that follows
                    // starts with one.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crPhyMaster.getString(4).trim().length() > 0) {
                            Buffer2.append("\n");
                            Buffer2.append("Narration : " + crPhyMaster.getString(4).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        Buffer2.append("\n");
                        Buffer2.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crPhyMaster.close();
            }

            forcheck.append(Buffer2);

            Buffer2.delete(0, Buffer2.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

    }

    /**
     * Prints a production voucher: header, the produced item and quantity, the component lines,
     * the by-product and scrap lines, and the cost summary with a per-unit rate.
     */
    private boolean creatProductionData() {

        StringBuilder Buffer2 = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {

            // Master columns by position: 3 Godown, 5 PRDItemName, 8 PRDQty, 9 PRDUnit, 10
            // BOMName, 13–15 first, second and third unit, 16–18 MUNOD, ALTUNOD and TUNOD, 19
            // EffectiveCost, 20 AdditionalCost, 21 TotalProductionCost, 22 Narration.
            Cursor crProMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit," +
                            "PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit," +
                            "MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration " +
                            "from ProductionMaster  where _id =?" +
                            " and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Component lines have BOMItemType 'Component'. Columns: 1 qty, 2 unit, 3 rate, 5
            // TotalAMT, 6–8 units, 9–11 their decimals, 12 UnitRate.
            Cursor crBOM = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                            "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate " +
                            "from ProductionDetails  where MID=? and BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            // Every line whose type is not Component goes to the by-product and scrap cursor,
            // which has the same columns.
            Cursor crBYProduct = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
                            "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate " +
                            "from ProductionDetails  where MID=? and NOT BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            if (crProMaster != null) {
                if (crProMaster.getCount() > 0) {
                    Buffer2.delete(0, Buffer2.length());
                    crCompany.moveToPosition(0);
                    crProMaster.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    Buffer2.append(StringUtils.center(crCompany.getString(3), 48) + "\n");		//CompanyName

                    if (crCompany.getString(4).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(4), 48) + "\n");	//Address1
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(5), 48) + "\n");	//Address2
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(6), 48) + "\n");	//Address3
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        Buffer2.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");	//PinNo
                    }

                    String City_State = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        City_State = crCompany.getString(16).trim();
                    }//City

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (City_State.trim().length() > 0) {
                            City_State = City_State + "," + crCompany.getString(18).trim();
                        } else {
                            City_State = crCompany.getString(18).trim();
                        }

                    }//State

                    if (City_State.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(City_State, 48) + "\n");
                    }

                    String Country_PhoneNo = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Country_PhoneNo = crCompany.getString(8).trim();
                    }//Country

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Country_PhoneNo.trim().length() > 0) {
                            Country_PhoneNo = Country_PhoneNo + "," + crCompany.getString(9).trim();
                        } else {
                            Country_PhoneNo = crCompany.getString(9).trim();
                        }

                    }//PhoneNo

                    if (Country_PhoneNo.trim().length() > 0) {
                        Buffer2.append(StringUtils.center(Country_PhoneNo, 48) + "\n");
                    }


                    if (crCompany.getString(10).trim().length() > 0) {
                        Buffer2.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");    //Email
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        Buffer2.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            Buffer2.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");    //Excise
                        }
                    }

                    Buffer2.append("\n");

                    Buffer2.append(StringUtils.center("PRODUCTION", 48) + "\n");
                    Buffer2.append(seperator);

                    Buffer2.append("NO." + crProMaster.getString(0) + "\n");

                    Buffer2.append(String.format("%-24s", "DATE " + crProMaster.getString(1)));

                    Buffer2.append(String.format("%24s", "TIME " + crProMaster.getString(2)) + "\n");

                    Buffer2.append(seperator);

                    // %-10s only pads, so labels longer than 10 characters, such as Item Name :,
                    // print in full and the value follows directly.
                    Buffer2.append(String.format("%-10s", "Godown : "));
                    Buffer2.append(crProMaster.getString(3) + "\n");
                    Buffer2.append(String.format("%-10s", "Item Name : "));
                    Buffer2.append(crProMaster.getString(5) + "\n");
                    Buffer2.append(String.format("%-10s", "BOM : "));
                    Buffer2.append(crProMaster.getString(10) + "\n");
                    // Unit decimals: PRDUnit equal to FirstUnit uses MUNOD, equal to SecondUnit
                    // uses ALTUNOD, otherwise TUNOD. A quantity of 12.5 in the first unit with
                    // MUNOD 3 prints 12.500.
                    Buffer2.append(String.format("%-10s", "PRD QTY : "));
                    {
                        // decimals follow the unit the quantity is stored in
                        Buffer2.append(String.format("%." +
                                (crProMaster.getString(9).trim().equals(crProMaster.getString(13)) ?
                                        crProMaster.getInt(16) :
                                        ((crProMaster.getString(9).trim().equals(crProMaster.getString(14)) ?
                                                crProMaster.getInt(17) :
                                                crProMaster.getInt(18)
                                        )))
                                + "f", crProMaster.getDouble(8)) + "\n");
                    }

                    Buffer2.append(seperator);
                    // Heading: Item Name 10, %Cost 7, Qty 9, Rate 9, Total 13, 48 in all.
                    Buffer2.append(String.format("%-10s", "Item Name"));

                    Buffer2.append(String.format("%-7s", "%Cost"));
                    Buffer2.append(String.format("%9s", "Qty"));
                    Buffer2.append(String.format("%9s", "Rate"));
                    Buffer2.append(String.format("%13s", "Total"));

                    Buffer2.append("\n");
                    Buffer2.append(seperator);

                    Buffer2.append("Components\n");

                    {

                        Buffer2.append(seperator);

                        // Component rows: the name on its own line, then 17 spaces, the quantity
                        // with its unit's decimals, the rate and TotalAMT.
                        for (int i = 0; i < crBOM.getCount(); i++) {

                            crBOM.moveToPosition(i);
                            Buffer2.append(String.format("%-48s", crBOM.getString(0)) + "\n");
                            Buffer2.append(String.format("%-17s", ""));
                            // The same three-way unit test as the produced quantity picks the
                            // decimals, using this line's own units.
                            Buffer2.append(String.format("%9s",
                                    String.format("%." +
                                            (crBOM.getString(2).trim().equals(crBOM.getString(6)) ?
                                                    crBOM.getInt(9) :
                                                    ((crBOM.getString(2).trim().equals(crBOM.getString(7)) ?
                                                            crBOM.getInt(10) :
                                                            crBOM.getInt(11)
                                                    )))
                                            + "f", crBOM.getDouble(1))));
                            Buffer2.append(String.format("%9s", String.format("%."+currencyNOD+"f", crBOM.getDouble(3))));
                            Buffer2.append(String.format("%13s", String.format("%."+currencyNOD+"f", crBOM.getDouble(5))));
                            Buffer2.append("\n");
                        }
                    }


                    Buffer2.append(seperator);

                    Buffer2.append("By_Products/Scraps\n");

                    {
                        Buffer2.append(seperator);

                        // By-product rows put UnitRate (column 12) in the %Cost slot after a
                        // 10-space indent; the remaining columns match the component rows.
                        for (int i = 0; i < crBYProduct.getCount(); i++) {

                            crBYProduct.moveToPosition(i);

                            Buffer2.append(String.format("%-48s", crBYProduct.getString(0)) + "\n");
                            Buffer2.append(String.format("%-10s", ""));
                            Buffer2.append(String.format("%-7s", MRApplication.decimal.format(crBYProduct.getDouble(12))));
                            Buffer2.append(String.format("%9s", String.format("%."+
                                    (crBYProduct.getString(2).trim().equals(crBYProduct.getString(6)) ?
                                            crBYProduct.getInt(9) :
                                            ((crBYProduct.getString(2).trim().equals(crBYProduct.getString(7)) ?
                                                    crBYProduct.getInt(10) :
                                                    crBYProduct.getInt(11)
                                            )))

                                    +"f", crBYProduct.getDouble(1))));
                            Buffer2.append(String.format("%9s", String.format("%."+currencyNOD+"f", crBYProduct.getDouble(3))));
                            Buffer2.append(String.format("%13s", String.format("%."+currencyNOD+"f", crBYProduct.getDouble(5))));
                            Buffer2.append("\n");

                        }
                    }


                    Buffer2.append(seperator);

                    // Cost summary: a 20-column label and a 27-column value, printed in the order
                    // additional, effective, then total after a blank line.
                    Buffer2.append(String.format("%-20s", "Add.Cost"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f", crProMaster.getDouble(20))));
                    Buffer2.append("\n");
                    Buffer2.append(String.format("%-20s", "Eff.Cost"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f", crProMaster.getDouble(19))));
                    Buffer2.append("\n\n");
                    Buffer2.append(String.format("%-20s", "Total.Cost"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f", crProMaster.getDouble(21))));
                    Buffer2.append("\n");
                    // The rate per unit is TotalProductionCost divided by PRDQty, rounded to
                    // currency decimals and followed by the unit: 1000 over 8 KG prints 125.00/KG.
                    Buffer2.append(String.format("%-20s", "Rate.Item"));
                    Buffer2.append(String.format("%27s", String.format("%."+currencyNOD+"f",
                            dbUtils.roundValue(crProMaster.getDouble(21)/crProMaster.getDouble(8),currencyNOD)) + "/" + crProMaster.getString(9).trim()));
                    Buffer2.append("\n");

                    Buffer2.append(seperator);

                    crBOM.close();
                    crBYProduct.close();


                    // The narration prints only with isNarrationInPrint and when it is not blank.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crProMaster.getString(22).trim().length() > 0) {
                            Buffer2.append("\n");
                            Buffer2.append("Narration : " + crProMaster.getString(22).trim() + "\n");
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        Buffer2.append("\n");
                        Buffer2.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crProMaster.close();
            }

            // forcheck was emptied at the start, so it holds only this voucher.
            forcheck.append(Buffer2);

            Buffer2.delete(0, Buffer2.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

    }


    /**
     * Prints one receipt voucher: header (or CompanyName2 for estimates), party, how the money was
     * received and the amount, then the optional discount, bill references, balances, narration
     * and signature block.
     */
    private boolean creatReceiptData()
    {
        // TRN label used when gstTax is not 1.
        String fieldTRN = "TRN ";
        StringBuilder builder = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try
        {
            // Columns by position: 3 VoucherAmount, 4 PartyID, 5 party, 6–8 address, 11 GSTIN, 13
            // mode (Cash, otherwise the Account name), 15 chqdate, 16 chqno, 17 Bankname, 18
            // Brname, 19 Narration, 20 Discount, 21 ReceivedAmt.
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address," +
                            "ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                            "Case When RMode='Cash' then 'Cash' Else Account End as Mode," +
                            "Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // With no matching receipt, forcheck stays empty and the result is true.
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    builder.delete(0, builder.length());
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    // Estimates skip the company header. They print only the dbUtils.getCompanyName2() line,
                    // and only when it is non-empty.
                    if (!isEstimate)
                    {
                        builder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                        }
                        if (crCompany.getString(7).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(("PIN " + crCompany.getString(7)), 48) + "\n");
                        }
                        String strAdd = "";
                        if (crCompany.getString(16).trim().length() > 0)
                        {
                            strAdd = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0)
                        {
                            if (strAdd.trim().length() > 0)
                            {
                                strAdd = strAdd + "," + crCompany.getString(18).trim();
                            } else
                            {
                                strAdd = crCompany.getString(18).trim();
                            }
                        }
                        if (strAdd.trim().length() > 0)
                        {
                            builder.append(StringUtils.center(strAdd, 48) + "\n");
                        }
                        strAdd = "";
                        if (crCompany.getString(8).trim().length() > 0)
                        {
                            strAdd = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0)
                        {
                            if (strAdd.trim().length() > 0)
                            {
                                strAdd = strAdd + "," + crCompany.getString(9).trim();
                            } else
                            {
                                strAdd = crCompany.getString(9).trim();
                            }
                        }
                        if (strAdd.trim().length() > 0)
                        {
                            builder.append(StringUtils.center(strAdd, 48) + "\n");
                        }
                        if (crCompany.getString(10).trim().length() > 0)
                        {
                            builder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                        }
                        if (crCompany.getString(12).trim().length() > 0)
                        {
                            builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                        }
                        if (permissions.EXCS == 1)
                        {
                            if (crCompany.getString(39).trim().length() > 0)
                            {
                                builder.append(StringUtils.center(("EXCISE NO: " + crCompany.getString(39).trim()), 48) + "\n");
                            }
                        }
                        builder.append("\n");
                    } else
                    {
                        if (dbUtils.getCompanyName2().length() > 0)
                        {
                            builder.append(StringUtils.center(dbUtils.getCompanyName2(), 48) + "\n");
                        }
                    }
                    // The title and rule follow either header.
                    builder.append(StringUtils.center("RECEIPT", 48) + "\n");
                    builder.append(seperator);
                    builder.append("NO." + cursor.getString(0) + "\n");
                    builder.append(String.format("%-24s", ("DATE " + cursor.getString(1))));
                    builder.append(String.format("%24s", ("TIME " + cursor.getString(2))) + "\n");
                    builder.append(seperator);
                    // The party block: name, non-blank address lines indented by 10, then the tax
                    // number.
                    builder.append(String.format("%-10s", ("Customer : ")));
                    builder.append(cursor.getString(5) + "\n");
                    if (cursor.getString(6).trim().length() > 0)
                    {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cursor.getString(6) + "\n");
                    }
                    if (cursor.getString(7).trim().length() > 0)
                    {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cursor.getString(7) + "\n");
                    }
                    if (cursor.getString(8).trim().length() > 0)
                    {
                        builder.append(String.format("%-10s", ""));     //10--space
                        builder.append(cursor.getString(8) + "\n");
                    }
                    if (cursor.getString(11).trim().length() > 0)//GSTIN
                    {
                        builder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : fieldTRN)));     //10--space
                        builder.append(cursor.getString(11) + "\n");
                    }
                    builder.append(seperator);
                    // Received By prints column 13, which is Cash for cash receipts and the
                    // account name otherwise.
                    builder.append("Received By : " + cursor.getString(13) + "\n");
                    // Cheque lines follow for any mode text other than Cash and UPI.
                    if (!cursor.getString(13).trim().equals("Cash") && !(cursor.getString(13).trim().equals("UPI")))
                    {
                        builder.append(" Cheque No     : " + cursor.getString(16) + "\n");
                        builder.append(" Cheque Date   : " + cursor.getString(15) + "\n");
                        builder.append(" Bank Name     : " + cursor.getString(17) + "\n");
                        builder.append(" Branch Name   : " + cursor.getString(18) + "\n");
                    }
                    builder.append(seperator);
                    // Amount: a 12-column label and the value right-aligned in 36.
                    builder.append(String.format("%-12s", ("Amount")));
                    builder.append(String.format("%36s", (String.format("%." + currencyNOD + "f", cursor.getDouble(3)))) + "\n");
                    // Show discount and collected amount
                    if (dbUtils.isAddDiscInReceipt())
                    {
                        // A zero discount prints neither line. Otherwise the discount shows
                        // negated (50 prints -50.00), followed by the collected ReceivedAmt.
                        if (cursor.getDouble(20) != 0)
                        {
                            builder.append(String.format("%-12s", ("Discount")));
                            builder.append(String.format("%36s", (String.format("%." + currencyNOD + "f", (cursor.getDouble(20) * -1)))) + "\n");
                            builder.append(String.format("%-12s", ("Coll.Amount")));
                            builder.append(String.format("%36s", (String.format("%." + currencyNOD + "f", (cursor.getDouble(21))))) + "\n");
                        }
                    }
                    // Bill references need both the BWR feature and the isRefInRecPrint setting.
                    if ((permissions.BWR == 1) && dbUtils.isRefInRecPrint())
                    // Show Bill Wise Details
                    {
                        // Bill-wise lines from ReceiptDetails: column 3 bill name, 4 bill amount,
                        // 5 pending balance, 6 amount collected now.
                        Cursor crList = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(ID)});
                        if (crList != null)
                        {
                            if (crList.getCount() > 0)
                            {
                                builder.append("\n" + String.format("%-12s", "References") + "\n");
                                builder.append(String.format("%-16s", "Bill-No"));      //16+12+10+10 = 48
                                builder.append(String.format("%12s", "B-Amt"));
                                builder.append(String.format("%10s", "Pending"));
                                builder.append(String.format("%10s", "Collection") + "\n");
                                builder.append(seperator);
                                for (int i = 0; i < crList.getCount(); i++)
                                {
                                    crList.moveToPosition(i);
                                    builder.append(String.format("%-16s", (crList.getString(3).trim())));    //16
                                    // Negative amounts print as their absolute value prefixed by
                                    // resource string R.string.shortnameCR. Positive amounts use R.string.shortnameDR,
                                    // and zero has no prefix. %s never truncates, so a value wider
                                    // than its column pushes the following columns right.
                                    if (crList.getDouble(4) < 0)
                                    {
                                        builder.append(String.format("%12s", (getResources().getString(R.string.shortnameCR) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(4) * -1)))));  // 12
                                    } else if (crList.getDouble(4) > 0)
                                    {
                                        builder.append(String.format("%12s", (getResources().getString(R.string.shortnameDR) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(4))))));  // 12
                                    } else
                                    {
                                        builder.append(String.format("%12s", (String.format("%." + currencyNOD + "f", (crList.getDouble(4))))));
                                    }
                                    if (crList.getDouble(5) < 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(R.string.shortnameCR) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(5) * -1)))));
                                    } else if (crList.getDouble(5) > 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(R.string.shortnameDR) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(5))))));
                                    } else
                                    {
                                        builder.append(String.format("%10s", (String.format("%." + currencyNOD + "f", (crList.getDouble(5))))));
                                    }
                                    if (crList.getDouble(6) < 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(R.string.shortnameCR) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(6) * -1)))) + "\n");
                                    } else if (crList.getDouble(6) > 0)
                                    {
                                        builder.append(String.format("%10s", (getResources().getString(R.string.shortnameDR) +
                                                String.format("%." + currencyNOD + "f", (crList.getDouble(6))))) + "\n");
                                    } else
                                    {
                                        builder.append(String.format("%10s", (String.format("%." + currencyNOD + "f", (crList.getDouble(6))))) + "\n");
                                    }
                                }
                                builder.append(seperator);
                            }
                            crList.close();
                        }
                    }
                    //Show Pending Balance
                    if (dbUtils.isOutstandingInPrint())
                    {
                        // Balance block: label 12, colon 6, value 30, for the previous balance and
                        // then the balance through this receipt.
                        builder.append("\n");
                        builder.append(String.format("%-12s", "Prev.Balance"));
                        builder.append(String.format("%6s", ":"));
                        double pBal = 0.0, CurBal = 0.0;
                        // Both balances come from dbUtils for the receipt's party, keyed by Type
                        // and ID.
                        pBal = dbUtils.getOutstandingBeforeBill(cursor.getInt(4), Type, ID);
                        CurBal = dbUtils.getOutstandingThroughBill(cursor.getInt(4), Type, ID);
                        // A negative balance prints as its absolute value followed by
                        // R.string.shortnameCR, a positive one with R.string.shortnameDR, and zero
                        // bare: −250 prints 250.00 and the CR text.
                        if (pBal < 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (pBal * -1)) + " " + getResources().getString(R.string.shortnameCR))) + "\n");
                        } else if (pBal > 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (pBal)) + " " + getResources().getString(R.string.shortnameDR))) + "\n");
                        } else
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (pBal)))) + "\n");
                        }
                        builder.append(String.format("%-12s", "Balance"));
                        builder.append(String.format("%6s", ":"));
                        if (CurBal < 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (CurBal * -1)) + " " + getResources().getString(R.string.shortnameCR))) + "\n");
                        } else if (CurBal > 0)
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (CurBal)) + " " + getResources().getString(R.string.shortnameDR))) + "\n");
                        } else
                        {
                            builder.append(String.format("%30s", (String.format("%." + currencyNOD + "f", (CurBal)))) + "\n");
                        }
                    }
                    //Show Narration
                    if (dbUtils.isNarrationInPrint())
                    {
                        // The narration has no trailing newline; each later block starts with one.
                        if (cursor.getString(19).trim().length() > 0)
                        {
                            builder.append("\n");
                            builder.append("Narration : " + cursor.getString(19).trim());
                        }
                    }
                    // Signature block: two 24-column halves, the salesman's name and mobile on the
                    // left, blank fields for the other party on the right.
                    if (dbUtils.isSalesmanNamePrint())
                    {
                        builder.append("\n");
                        builder.append(String.format("%-24s", ("Recvd By:" + dbUtils.getSalesman())));   //24
                        builder.append(String.format("%-24s", ("Issued By:")) + "\n");
                        builder.append(String.format("%-24s", ("Mob:" + dbUtils.getSalesmanMobile())));   //24
                        builder.append(String.format("%-24s", ("Mob:")) + "\n");
                        builder.append(String.format("%-24s", "SIGN:"));
                        builder.append(String.format("%-24s", ("SIGN:")) + "\n");
                    }
                    if (dbUtils.isPrintDateInBtPrinter())
                    {
                        builder.append("\n");
                        builder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cursor.close();
            }
            // forcheck was cleared at the start, so it holds only this receipt.
            forcheck.append(builder);
            builder.delete(0, builder.length());
        } catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /*
     * Builds the receipt report text for the selected date range and payment mode
     * and stores it in the forcheck buffer.
     */
    private boolean creatReceiptReportData() {
        StringBuilder msgdata=new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            // FILTER must be present: a switch on a null String throws, and the catch turns that
            // into a false result.
            String mode = getIntent().getStringExtra("FILTER");
            // XREQUEST 1 asks for a single party, chosen by LID or LNAME.
            int xreq=getIntent().getIntExtra("XREQUEST",0);
            int lid=getIntent().getIntExtra("LID",0);
            String lname=getIntent().getStringExtra("LNAME");
            String fromDate=getIntent().getStringExtra("FROMDATE");
            String toDate=getIntent().getStringExtra("TODATE");

            String filter="";
            if(xreq==1) {
                // A positive LID filters by PartyID; otherwise the exact party name is used.
                if (lid > 0) {
                    filter=" AND PartyID="+lid+" ";
                } else  {
                    // quotes are doubled so the name cannot break out of the SQL literal
                    filter=" AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            }
            else {
                // Without a party request, the like '%%' pair only excludes receipts whose
                // VoucherNo and Party are both NULL.
                filter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
            }


            String gsw=" ";
            // When GSW is 1, receipts are limited to the current godown, case-insensitively.
            if(permissions.GSW==1) {
                gsw=" AND Godown='" + String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }

            String rmode="";
            // CASH, CHEQUE and UPI restrict RMode; any other mode text lists every receipt.
            switch (mode)
            {
                case "CASH" : rmode=" AND RMode='Cash' ";break;
                case "CHEQUE" : rmode=" AND RMode='Cheque' ";break;
                case "UPI" : rmode=" AND RMode='UPI' ";break;
                default:rmode=" ";
            }


            // List columns: 2 date, 3 number, 4 party, 5 VoucherAmount, 7 RMode, 8 Discount (0
            // when NULL), 9 ReceivedAmt (0 when NULL).
            String strQry="SELECT pm._id,pm._id as ID," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount," +
                    "ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=?" +
                    " and UserId=? "+filter+rmode+gsw+""+" ORDER BY pm._id desc";

            Cursor cr=db.rawQuery(strQry,new String[]{fromDate, toDate,
                    BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            // Totals over the same filters: amount, count, discount and collected amount.
            Cursor crTot=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1)," +
                    "SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=?" +
                    " and UserId=? "+filter+rmode+gsw,new String[]{fromDate, toDate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});


            // One row per receipt mode with its amount, count, discount and collected totals,
            // ordered by mode name.
            Cursor crType=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1)," +
                    "SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=?" +
                    " and UserId=? "+filter+rmode+gsw+" GROUP BY RMode ORDER BY RMode",new String[]
                    {fromDate, toDate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getAppUser()});

            if(cr!=null)
            {
                // With no receipts in range, forcheck stays empty and the result is true.
                if(cr.getCount()>0)
                {
                    msgdata.delete(0,msgdata.length());
                    crCompany.moveToPosition(0);
                    msgdata.append(StringUtils.center(crCompany.getString(3),48)+"\n");
                    if(crCompany.getString(4).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(4),48)+"\n");
                    if(crCompany.getString(5).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(5),48)+"\n");
                    if(crCompany.getString(6).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(6),48)+"\n");
                    if(crCompany.getString(7).trim().length()>0) msgdata.append(StringUtils.center("PIN "+crCompany.getString(7),48)+"\n");

                    String address="";
                    if(crCompany.getString(16).trim().length()>0) address=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(18).trim();
                        else address=crCompany.getString(18).trim();
                    }

                    if(address.trim().length()>0) msgdata.append(StringUtils.center(address,48)+"\n");

                    address="";
                    if(crCompany.getString(8).trim().length()>0) address=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(9).trim();
                        else address=crCompany.getString(9).trim();
                    }

                    if(address.trim().length()>0) msgdata.append(StringUtils.center(address,48)+"\n");
                    if(crCompany.getString(10).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(10).trim(),48)+"\n");

                    if(crCompany.getString(12).trim().length()>0) {
                        address="";
                        address +=(permissions.gstTax==1?"GSTIN ":"TRN ");
                        address +=crCompany.getString(12).trim();
                        msgdata.append(StringUtils.center(address,48)+"\n");
                    }

                    if(permissions.EXCS==1)
                    {
                        if(crCompany.getString(39).trim().length()>0)
                        {
                            msgdata.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+"\n");
                        }
                    }

                    msgdata.append("\n");
                    msgdata.append(StringUtils.center("RECEIPT REPORT",48)+"\n");

                    msgdata.append(seperator);

                    msgdata.append("Godown : "+BaseActivity.dbUtils.getGodown()+"\n");

                    msgdata.append("MODE : "+mode+"\n");
                    msgdata.append(String.format("%-42s", "DATE : "+fromDate+" to "+toDate)+"\n");
                    if(lname.trim().length()>0) {
                        msgdata.append(String.format("%-42s", "LNAME : " + lname)+"\n");
                    }

                   
                    // Summary columns: 6 blank, label 15, count 10, amount 17, 48 in all. With
                    // discounts on, a second heading puts Discount and Col.Amount under Count and
                    // Amount.
                    msgdata.append(String.format("%-6s", ""));
                    msgdata.append(String.format("%-15s", "Particulars"));
                    msgdata.append(String.format("%10s", "Count"));
                    msgdata.append(String.format("%17s","Amount")+"\n");

                    if(BaseActivity.dbUtils.isAddDiscInReceipt())
                    {
                        msgdata.append(String.format("%-6s", ""));
                        msgdata.append(String.format("%-15s", ""));
                        msgdata.append(String.format("%10s", "Discount"));
                        msgdata.append(String.format("%17s","Col.Amount")+"\n");
                    }

                    crTot.moveToPosition(0);
                    msgdata.append(String.format("%-6s", ""));
                    msgdata.append(String.format("%-15s", "Total"));
                    // The count is read as text, so it prints without decimals.
                    msgdata.append(String.format("%10s", crTot.getString(1)));
                    msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                            crTot.getDouble(0)))+"\n");

                    // The discount pair under each total line starts after 21 blank columns, so it
                    // lines up under Count and Amount.
                    if(BaseActivity.dbUtils.isAddDiscInReceipt())
                    {
                        msgdata.append(String.format("%-21s", ""));
                        msgdata.append(String.format("%10s",String.format("%."+currencyNOD+"f",
                                crTot.getDouble(2))));
                        msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                                crTot.getDouble(3)))+"\n");
                    }

                    crTot.moveToPosition(1);
                    if(crType!=null)
                    {
                        // Each receipt mode gets its own count and amount line, plus the discount
                        // pair when enabled.
                        for (int i = 0; i < crType.getCount(); i++)
                        {
                            crType.moveToPosition(i);
                            msgdata.append(String.format("%-6s", ""));
                            msgdata.append(String.format("%-15s", crType.getString(0)));
                            msgdata.append(String.format("%10s", crType.getString(2)));
                            msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                                    crType.getDouble(1)))+"\n");

                            if(BaseActivity.dbUtils.isAddDiscInReceipt())
                            {
                                msgdata.append(String.format("%-21s", ""));
                                msgdata.append(String.format("%10s",String.format("%."+currencyNOD+"f",
                                        crType.getDouble(3))));
                                msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                                        crType.getDouble(4)))+"\n");
                            }
                        }
                        crType.close();
                    }
                    msgdata.append(seperator);

                    // XREQUEST 1 means one party, already named in the header, so each entry shows
                    // the mode alone.
                    if(xreq==1) msgdata.append(String.format("%-42s", "Mode")+"\n");
                    else {
                        msgdata.append(String.format("%-40s", "Party"));
                        msgdata.append(String.format("%8s", "Mode")+"\n");
                    }

                    // Entry line: date 12, voucher number 21, amount 15.
                    msgdata.append(String.format("%-12s", "DATE"));
                    msgdata.append(String.format("%-21s", "VchNo"));
                    msgdata.append(String.format("%15s","Amount")+"\n");

                    if(BaseActivity.dbUtils.isAddDiscInReceipt())
                    {
                        msgdata.append(String.format("%-12s", ""));
                        msgdata.append(String.format("%15s","Discount"));
                        msgdata.append(String.format("%21s","Col.Amount")+"\n");
                    }


                    msgdata.append(seperator);
                    for (int k = 0; k < cr.getCount(); k++)
                    {
                        cr.moveToPosition(k);
                        if(xreq==1) {
                            msgdata.append(String.format("%-42s", cr.getString(7).trim())+"\n");
                        }
                        else {
                            msgdata.append(String.format("%-40s", cr.getString(4).trim()));
                            msgdata.append(String.format("%8s", cr.getString(7).trim())+"\n");
                        }
                        msgdata.append(String.format("%-12s", cr.getString(2).trim()));
                        msgdata.append(String.format("%-21s", cr.getString(3).trim()));
                        msgdata.append(String.format("%15s",String.format("%."+currencyNOD+"f",
                                cr.getDouble(5)))+"\n");

                        // Per-receipt discount line: 12 blank, discount 15, collected amount 21,
                        // 48 in all.
                        if(BaseActivity.dbUtils.isAddDiscInReceipt())
                        {
                            msgdata.append(String.format("%-12s", ""));
                            msgdata.append(String.format("%15s",String.format("%."+currencyNOD+"f",
                                    cr.getDouble(8))));
                            msgdata.append(String.format("%21s",String.format("%."+currencyNOD+"f",
                                    cr.getDouble(9)))+"\n");
                        }

                    }
                    msgdata.append(seperator);
                }
                cr.close();
            }
            crTot.close();
            if (crType != null) crType.close();

            forcheck.append(msgdata);
            msgdata.delete(0,msgdata.length());

            return true;
        }
        catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
        }
        // Reached only after the catch, so an exception gives false.
        return false;

    }

    // Builds the 48-column receipt text of the sale into forcheck.
    private boolean creatSalesData() {
        StringBuilder stringBuilder = new StringBuilder();
        forcheck.delete(0, forcheck.length());

        try {
            // Master columns by position: 3 VoucherAmount, 4 PartyID, 5 party, 6–8 address, 11
            // GSTIN, 14 EnteredName, 15 VchType, 16 Narration. SalesMode, RMode, RecId, RecAMT,
            // SAQREncryptedData, LPONO and LPODATE are read by name. The join supplies the linked
            // receipt's amount as RecAMT, or 0 when there is none.
            Cursor cursor = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Detail column positions match the estimate query: 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8
            // IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
            // SecondUnit, 22 and 23 decimals, 24 LItemName, 26–28 X fields, 31 ConvQty, 33
            // AConvQty, 35 RateUnit.
            Cursor cursor1 = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            // When taxSeprate is 1, ledger lines come from the second ledger table.
            String TableName;
            if (permissions.taxSeprate == 1)
                TableName = "SalesLedgerDetails2";
            else
                TableName = "SalesLedgerDetails";

            // Only nonzero ledger amounts are listed.
            Cursor cursor2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TableName + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Column 0 is the taxable total of all lines; column 1 adds VAT, CESS and excise.
            Cursor cursor3 = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            // With no matching sale, forcheck stays empty and the result is true.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());

                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);

                    String SalesMode;
                    int recId;
                    double recamount;

                    // A blank SalesMode counts as Credit for the label, payment-mode and balance
                    // sections.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SalesMode = cursor.getString(cursor.getColumnIndexOrThrow("SalesMode"));
                    else
                        SalesMode = "Credit";

                    // RecId is 0 when no receipt is linked to the sale.
                    recId = cursor.getInt(cursor.getColumnIndexOrThrow("RecId"));
                    recamount = cursor.getDouble(cursor.getColumnIndexOrThrow("RecAMT"));

                    // Kept in a field so sendData can print the QR code after the text.
                    SAQRString = cursor.getString(cursor.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(3), 48) + "\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(4), 48) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(5), 48) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(6), 48) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    // Country and state on one line, then phone and mobile, each joined with a
                    // comma when both are present.
                    String finalAddress = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        finalAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (finalAddress.trim().length() > 0)
                            finalAddress += "," + crCompany.getString(18).trim();
                        else
                            finalAddress = crCompany.getString(18).trim();
                    }

                    if (finalAddress.trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(finalAddress, 48) + "\n");
                    }


                    finalAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        finalAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (finalAddress.trim().length() > 0)
                            finalAddress += "," + crCompany.getString(9).trim();
                        else
                            finalAddress = crCompany.getString(9).trim();
                    }

                    if (finalAddress.trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(finalAddress, 48) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                    }

                    stringBuilder.append("\n");
                    // The condition gstTax == 1000 || isUnregisteredCompany() recurs throughout. When it holds, the
                    // receipt is titled INVOICE and uses a Unit column instead of Tax, has no HSN,
                    // no inclusive-rate line and no tax summary.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("INVOICE", 48) + "\n");
                    } else if (dbUtils.isCompositionCompany()) {
                        // A composition company also gets the INVOICE title.
                        stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("INVOICE", 48) + "\n");
                    } else {
                        // In the remaining case, hasTaxSales(ID) picks TAX INVOICE over BILL OF
                        // SUPPLY.
                        if (dbUtils.hasTaxSales(ID)) {
                            stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("TAX INVOICE", 48) + "\n");
                        } else {
                            stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }
                    }

                    if (dbUtils.isSalesLblPrint()) {
                        // Only credit-mode sales get a label: (cash sale) when a linked receipt
                        // covers the whole amount, for example 500 sold and 500 received;
                        // otherwise (credit sale).
                        if (SalesMode.equals("Credit")) {

                            if (recId > 0 && cursor.getDouble(3) <= recamount) {
                                stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                stringBuilder.append(com.velletec.pos.sale.helper.StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }

                    // (Copy) marks a reprint: print limiting is on, the limit is positive, and
                    // this voucher has been printed at least once before.
                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0) {
                        stringBuilder.append("" + String.format("%48s", "(Copy)") + "\n");
                    }

                    stringBuilder.append(seperator);

                    // Voucher number, then date and time split 24 and 24.
                    stringBuilder.append("NO." + cursor.getString(0) + "\n");

                    stringBuilder.append(String.format("%-24s", "DATE " + cursor.getString(1)));

                    stringBuilder.append(String.format("%24s", "TIME " + cursor.getString(2)) + "\n");

                    stringBuilder.append(seperator);

                    stringBuilder.append(String.format("%-10s", "Customer : "));

                    // A walk-in Cash party prints the entered customer name when one was typed.
                    stringBuilder.append((cursor.getString(5).trim().equals("Cash") && cursor.getString(14).trim().length() > 0 ? cursor.getString(14).trim() : cursor.getString(5)) + "\n");

                    if (cursor.getString(6).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));

                        stringBuilder.append(cursor.getString(6) + "\n");
                    }
                    if (cursor.getString(7).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));

                        stringBuilder.append(cursor.getString(7) + "\n");
                    }
                    if (cursor.getString(8).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));

                        stringBuilder.append(cursor.getString(8) + "\n");
                    }
                    // The party's tax number uses the same GSTIN/TRN rule as the company.
                    if (cursor.getString(11).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));

                        stringBuilder.append(cursor.getString(11) + "\n");
                    }

                    stringBuilder.append(seperator);


                    // CustomisedUtils adds the consignee block for this voucher, indented by 10
                    // and closed with the separator passed in.
                    stringBuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cursor, ID, 10, seperator));


                    stringBuilder.append(String.format("%-5s", "Sln"));

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%-43s", "ItemName") + "\n");
                    } else {
                        stringBuilder.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    }

                    // The X-field heading depends on hasXQtyEntry, while the per-line values below
                    // depend on isXFieldInPrint.
                    if (dbUtils.hasXQtyEntry()) {
                        stringBuilder.append(String.format("%7s", dbUtils.getXField1Label()));

                        stringBuilder.append(String.format("%7s", "Count") + "\n");
                    }

                    // Quantity line: Qty 7, Tax or Unit 6, Rate 13, Disc 5, Amount 17, 48 in all.
                    stringBuilder.append(String.format("%7s", "Qty"));

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%6s", "Unit"));

                        stringBuilder.append(String.format("%13s", "Rate"));
                    } else {
                        stringBuilder.append(String.format("%6s", "Tax"));

                        String RateText = "Rate";
                        // With isIncRateInPrint, the rate column heading becomes Inc.Rate to match
                        // the values printed below.
                        if (dbUtils.isIncRateInPrint()) {
                            RateText = "Inc.Rate";
                        }

                        stringBuilder.append(String.format("%13s", RateText));
                    }

                    stringBuilder.append(String.format("%5s", "Disc"));
                    stringBuilder.append(String.format("%17s", "Amount") + "\n");


                    // With isPrintBothRate in the tax layout, each item gets a second line with
                    // the tax-inclusive rate and amount.
                    if (dbUtils.isPrintBothRate()) {
                        if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                            stringBuilder.append(String.format("%7s", ""));
                            stringBuilder.append(String.format("%6s", ""));
                            stringBuilder.append(String.format("%13s", "Inc.Rate"));
                            stringBuilder.append(String.format("%5s", ""));
                            stringBuilder.append(String.format("%17s", "Inc.Amount") + "\n");
                        }
                    }

                    stringBuilder.append(seperator);

                    boolean boolFree = false;
                    int j = 0;

                    // Same two passes as the estimate: paid quantities first with consecutive
                    // serials, then free quantities.
                    for (int i1 = 0; i1 < cursor1.getCount(); ++i1) {
                        cursor1.moveToPosition(i1);

                        if (cursor1.getDouble(4) > 0) {
                            boolFree = true;
                        }

                        if (cursor1.getDouble(3) > 0) {
                            ++j;
                            stringBuilder.append(String.format("%-5s", j + ""));

                            // The plain layout prints the name alone; the tax layout appends the
                            // HSN after a hyphen.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                stringBuilder.append(String.format("%-43s", cursor1.getString(1)) + "\n");
                            } else {
                                stringBuilder.append(String.format("%-43s", cursor1.getString(1) + "-" + cursor1.getString(2)) + "\n");
                            }

                            // The name stored on the line in column 24 (LItemName) prints under
                            // the item name when the setting is on and the field is not blank.
                            if (dbUtils.isLocNameInBtPrint()) {
                                if (cursor1.getString(24).trim().length() > 0) {
                                    stringBuilder.append(String.format("%-5s", ""));

                                    stringBuilder.append(String.format("%-43s", cursor1.getString(24).trim()) + "\n");
                                }
                            }
                            if (dbUtils.isXFieldInPrint()) {
                                if (cursor1.getString(26).trim().length() > 0) {
                                    stringBuilder.append(cursor1.getDouble(27) > 0 ? String.format("%7s", cursor1.getDouble(27)) : "");

                                    stringBuilder.append((cursor1.getDouble(28) > 0 ? String.format("%7s", cursor1.getDouble(28)) : "") + "\n");
                                }
                            }

                            // Quantity decimals are MUNOD, or ALTUNOD when the line's unit is the
                            // item's SecondUnit.
                            int nod = cursor1.getInt(22);
                            if (cursor1.getString(5).trim().equals(cursor1.getString(21))) {
                                nod = cursor1.getInt(23);

                            }

                            stringBuilder.append(String.format("%7s", String.format("%." + nod + "f", cursor1.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                stringBuilder.append(String.format("%6s", cursor1.getString(5)));
                            } else {
                                // The Tax column shows the line's IGST percent.
                                stringBuilder.append(String.format("%6s", MRApplication.decimal.format(cursor1.getDouble(8))));
                            }

                            // By default this prints Rate and the line total. With isIncRateInPrint in the tax
                            // layout it prints IncRate instead, and the amount is InTotalAmt when
                            // EnteredDisc > 0, otherwise Qty × IncRate (3 × 106.00 = 318.00).
                            double amount = cursor1.getDouble(6);
                            double incamount = cursor1.getDouble(17);
                            if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                if (dbUtils.isIncRateInPrint()) {
                                    amount = cursor1.getDouble(18);

                                    if (cursor1.getDouble(14) > 0)
                                        incamount = cursor1.getDouble(19);
                                    else
                                        incamount = cursor1.getDouble(3) * amount;
                                }
                            }

                            stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", amount)));

                            // The discount percent goes through MRApplication.decimal.
                            stringBuilder.append(String.format("%5s", MRApplication.decimal.format(cursor1.getDouble(10))));

                            stringBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", incamount)) + "\n");


                            if (dbUtils.isPrintBothRate()) {
                                if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                    double P3 = 0;
                                    // The inclusive rate is InTotalAmt divided by the converted
                                    // quantity: ConvQty when RateUnit is the item's FirstUnit,
                                    // else AConvQty. 318.00 over 3 gives 106.00, and a zero
                                    // quantity leaves the rate at 0.
                                    if (cursor1.getString(35).equals(cursor1.getString(20))) {
                                        P3 = cursor1.getDouble(31);
                                    } else {
                                        P3 = cursor1.getDouble(33);
                                    }

                                    double inRate = 0;
                                    if (P3 > 0) {
                                        inRate = dbUtils.roundValue(cursor1.getDouble(19) / P3, currencyNOD);
                                    }

                                    stringBuilder.append(String.format("%7s", ""));
                                    stringBuilder.append(String.format("%6s", ""));
                                    stringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", inRate)));
                                    stringBuilder.append(String.format("%5s", ""));
                                    stringBuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", cursor1.getDouble(19))) + "\n");
                                }
                            }
                        }
                    }

                    // Free section: ** marker, name, optional location name, then the free
                    // quantity with unit decimals and blank money columns.
                    if (boolFree) {
                        stringBuilder.append("*Free Items\n");

                        for (int k = 0; k < cursor1.getCount(); ++k) {
                            cursor1.moveToPosition(k);
                            if (cursor1.getDouble(4) > 0) {
                                stringBuilder.append(String.format("%-5s", "**"));

                                stringBuilder.append(String.format("%-43s", cursor1.getString(1)) + "\n");

                                if (dbUtils.isLocNameInBtPrint()) {
                                    if (cursor1.getString(24).trim().length() > 0) {
                                        stringBuilder.append(String.format("%-5s", ""));

                                        stringBuilder.append(String.format("%-43s", cursor1.getString(24).trim()) + "\n");
                                    }
                                }

                                int nod = cursor1.getInt(22);
                                if (cursor1.getString(5).trim().equals(cursor1.getString(21))) {
                                    nod = cursor1.getInt(23);
                                }

                                stringBuilder.append(String.format("%7s", String.format("%." + nod + "f", cursor1.getDouble(4))));

                                stringBuilder.append(String.format("%6s", ""));
                                stringBuilder.append(String.format("%13s", ""));
                                stringBuilder.append(String.format("%5s", ""));
                                stringBuilder.append(String.format("%17s", "") + "\n");

                            }
                        }
                    }

                    stringBuilder.append(seperator);
                    cursor1.close();

                    cursor3.moveToPosition(0);


                    // With isIncRateInPrint, Sub Total is the total including VAT, CESS and excise (column 1).
                    // The taxable total that follows is column 0.
                    if (dbUtils.isIncRateInPrint()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                        stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cursor3.getDouble(1))) + "\n");
                        stringBuilder.append(seperator);
                    }

                    // Taxable Amt (Sub Total in the plain layout) is column 0, the sum of line
                    // totals before tax.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                    } else {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Taxable Amt"));
                    }

                    stringBuilder.append(String.format("%8s", ":"));
                    stringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", cursor3.getDouble(0))) + "\n");
                    cursor3.close();

                    // Every nonzero ledger line of the sale follows: label 12, colon 8, value 22.
                    for (int l = 0; l < cursor2.getCount(); ++l) {
                        cursor2.moveToPosition(l);

                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", cursor2.getString(0).trim()));

                        stringBuilder.append(String.format("%8s", ":"));
                        stringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", cursor2.getDouble(2))) + "\n");
                    }

                    cursor2.close();

                    stringBuilder.append(String.format("%-6s", ""));
                    stringBuilder.append(String.format("%-12s", "Total"));

                    // Total is VoucherAmount, right-aligned to column 48.
                    stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cursor.getDouble(3))) + "\n");


                    if (dbUtils.isAmtInWordsPrint()) {
                        stringBuilder.append(seperator);

                        // The amount in words is prefixed with the main currency name from
                        // dbUtils.
                        stringBuilder.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(cursor.getDouble(3)) + "\n");

                    }

                    if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // Groups taxed lines (IGST > 0) by rate set. Each group's tax is the
                            // sum of per-line amounts, each rounded first: 1000 at CGST 2.5 gives
                            // 25.00.
                            String selQ = "Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST";

                            Cursor cursor4 = db.rawQuery(selQ, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (cursor4 != null) {
                                if (cursor4.getCount() > 0) {

                                    stringBuilder.append(String.format(seperator));

                                    stringBuilder.append(String.format("%-16s", "TAX SUMMARY") + "\n");

                                    // Tax summary heading: Tax.Par 10, Value 19, Amount 19.
                                    stringBuilder.append(String.format("%-10s", "Tax.Par"));

                                    stringBuilder.append(String.format("%19s", "Value"));

                                    stringBuilder.append(String.format("%19s", "Amount") + "\n");

                                    for (int m = 0; m < cursor4.getCount(); ++m) {
                                        cursor4.moveToPosition(m);

                                        // When gstTax is 1, isPartyStateValid chooses between a CGST+SGST pair
                                        // and a single IGST row. Any other tax mode prints one VAT
                                        // row using the IGST rate and amount.
                                        if (permissions.gstTax == 1) {
                                            if (dbUtils.isPartyStateValid(cursor.getInt(4), cursor.getString(5), SalesMode)) {

                                                // The CGST and SGST lines both show the group's
                                                // taxable value, each with its own tax amount.
                                                stringBuilder.append(String.format("%-10s", "CGST@" + cursor4.getDouble(1) + "%"));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(3))) + "\n");

                                                stringBuilder.append(String.format("%-10s", "SGST@" + cursor4.getDouble(2) + "%"));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(4))) + "\n");
                                            } else {
                                                stringBuilder.append(String.format("%-10s", "IGST@" + cursor4.getDouble(6) + "%"));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                                stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            stringBuilder.append(String.format("%-10s", "VAT@" + cursor4.getDouble(6) + "%"));

                                            stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(0))));

                                            stringBuilder.append(String.format("%19s", String.format("%." + currencyNOD + "f", cursor4.getDouble(5))) + "\n");
                                        }

                                    }

                                }
                                cursor4.close();
                            }
                        }
                    }

                    // Cash and other non-credit sales show how they were paid. Account prints as
                    // Card, and POS lists each split payment from SalesPaymentModeDetails.
                    if (!SalesMode.equals("Credit")) {
                        String PMode = cursor.getString(cursor.getColumnIndexOrThrow("RMode"));
                        if (PMode.length() > 0) {

                            stringBuilder.append(String.format(seperator));

                            stringBuilder.append(String.format("%-16s", "Payment Mode"));

                            stringBuilder.append(String.format("%-32s", PMode.equals("Account") ? "Card" : PMode) + "\n");

                            if (PMode.equals("POS")) {
                                Cursor cursor1x = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (cursor1x != null) {
                                    for (int o = 0; o < cursor1x.getCount(); o++) {
                                        cursor1x.moveToPosition(o);


                                        stringBuilder.append(String.format("%-16s", cursor1x.getString(0).trim()));

                                        stringBuilder.append(String.format("%16s", String.format("%." + currencyNOD + "f", cursor1x.getDouble(1))) + "\n");
                                    }
                                    cursor1x.close();
                                }
                            }

                        }
                    }

                    // LPO number and date print when the setting is on and an LPO number exists.
                    if (dbUtils.isLpoDetailsInPrint()) {
                        if (cursor.getString(cursor.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            stringBuilder.append(String.format(seperator));
                            stringBuilder.append("LPO NO :" + cursor.getString(cursor.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            stringBuilder.append("LPO DATE :" + cursor.getString(cursor.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }


                    if (dbUtils.isOutstandingInPrint()) {
                        stringBuilder.append("\n");
                        stringBuilder.append(String.format("%-12s", "Prev.Balance"));
                        stringBuilder.append(String.format("%6s", ":"));

                        // Balance block: the balance before this bill, then for credit sales the
                        // sale amount and any linked receipt, then the balance through this bill.
                        double P1, P2;

                        P1 = dbUtils.getOutstandingBeforeBill(cursor.getInt(4), Type, ID);
                        P2 = dbUtils.getOutstandingThroughBill(cursor.getInt(4), Type, ID);

                        if (P1 < 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P1 * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");

                        } else if (P1 > 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P1)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P1))) + "\n");
                        }

                        if (SalesMode.equals("Credit")) {
                            stringBuilder.append(String.format("%-12s", "Sales AMT"));
                            stringBuilder.append(String.format("%6s", ":"));

                            // The sale amount is always labelled with the CR text, whatever its
                            // sign.
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cursor.getDouble(3)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");

                            if (recId > 0) {
                                stringBuilder.append(String.format("%-12s", "Rec.AMT"));
                                stringBuilder.append(String.format("%6s", ":"));

                                stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", recamount) + " " + getResources().getString(R.string.shortnameDR)) + "\n");

                                // The printed balance becomes the through-bill balance plus the
                                // linked receipt amount, for example 700 + 500 = 1200.
                                P2 = P2 + recamount;
                            }
                        }

                        stringBuilder.append(String.format("%-12s", "Balance"));
                        stringBuilder.append(String.format("%6s", ":"));

                        if (P2 < 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P2 * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (P2 > 0) {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P2)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            stringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", (P2))) + "\n");
                        }
                    }

                    if (dbUtils.isNarrationInPrint()) {
                        if (cursor.getString(16).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + cursor.getString(16).trim());

                        }
                    }

                    // The declaration text depends on the voucher type; an empty result adds
                    // nothing.
                    String infoText = dbUtils.getVoucherDeclaration("SALES", cursor.getString(15));

                    if (infoText.length() > 0) {
                        stringBuilder.append("\n");
                        stringBuilder.append(infoText);
                    }

                    if (dbUtils.isSalesmanNamePrint()) {
                        stringBuilder.append("\n");
                        stringBuilder.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                        stringBuilder.append(String.format("%-24s", "R.NAME:") + "\n");

                        stringBuilder.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        stringBuilder.append(String.format("%-24s", "Mob:") + "\n");


                        stringBuilder.append(String.format("%-24s", "SIGN:"));
                        stringBuilder.append(String.format("%-24s", "SIGN:") + "\n");

                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }

                cursor.close();

            }

            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());
            return true;

        } catch (Exception localException) {
            tvMessage.setText(localException.toString());
        }
        // Reached only after the catch, so an exception gives false.
        return false;
    }


	/**
	 * UAE-format sales receipt. It uses the same master, ledger and total queries as
	 * creatSalesData, but each item prints its quantity with unit, rate, gross amount, tax percent
	 * and tax amount, then its inclusive total on a line of its own.
	 */
	private boolean creatSalesDataUAEFormat() {
		StringBuilder printerData = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			Cursor crSalesInvoice = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
		    // With isMultipleBarcode, the code printed after the name is the barcode stored on the
		    // sale line; otherwise it is the item master's ItemCode. Both land in column 25.
		    String code = dbUtils.isMultipleBarcode() ? "sd.XBarcode" : "im.ItemCode";
			Cursor crSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,"+ code +",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
			// When taxSeprate is 1, ledger lines come from the second ledger table.
			String newtable=permissions.taxSeprate==1?"SalesLedgerDetails2":"SalesLedgerDetails";
			Cursor crSalesLeg = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+newtable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
			Cursor crSumTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
			// With no matching sale, forcheck stays empty and the result is true.
			if (crSalesInvoice != null) {
				if (crSalesInvoice.getCount() > 0) {
	                printerData.delete(0,printerData.length());
					double recAmt=0;
                    String salesMode="";
                    int recId=0;
					crCompany.moveToPosition(0);
					crSalesInvoice.moveToPosition(0);
                    // A blank SalesMode is treated as Credit through salesMode.
                    String SalesMode = crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("SalesMode"));
                    if (SalesMode.length() > 0) {
                        salesMode=crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        salesMode="Credit";
                    }
                    recId=crSalesInvoice.getInt(crSalesInvoice.getColumnIndexOrThrow("RecId"));
                    recAmt=crSalesInvoice.getDouble(crSalesInvoice.getColumnIndexOrThrow("RecAMT"));
                    // Kept in a field so sendData can print the QR code after the text.
                    SAQRString=crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("SAQREncryptedData")).trim();
					printerData.append(StringUtils.center(crCompany.getString(3),48)+"\n");
                    if(crCompany.getString(4).trim().length()>0) {
                        printerData.append(StringUtils.center(crCompany.getString(4),48) + "\n");
                    }
                    if(crCompany.getString(5).trim().length()>0) {
                        printerData.append(StringUtils.center(crCompany.getString(5),48)+ "\n");
                    }
					if(crCompany.getString(6).trim().length()>0) {
						printerData.append(StringUtils.center(crCompany.getString(6),48)+ "\n");
					}
					if(crCompany.getString(7).trim().length()>0) {
						printerData.append(StringUtils.center("PIN "+crCompany.getString(7),48)+ "\n");
					}
                    // Country and state on one centred line, then phone and mobile, each
                    // comma-joined when both are set.
                    String address="";
                    if(crCompany.getString(16).trim().length()>0) {
                        address=crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) {
                            address=address+","+crCompany.getString(18).trim();
                        } else {
                            address=crCompany.getString(18).trim();
                        }
                    }
                    if(address.trim().length()>0) {
                        printerData.append(StringUtils.center(address  , 48) + "\n");
                    }
                    String number="";
					if(crCompany.getString(8).trim().length()>0) {
						number=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0) {
					    if(number.trim().length()>0) {
					        number=number+","+crCompany.getString(9).trim();
                        } else {
					        number=crCompany.getString(9).trim();
                        }
					}
                    if(number.trim().length()>0) {
                        printerData.append(StringUtils.center(number  , 48) + "\n");
                    }
					if(crCompany.getString(10).trim().length()>0) {
						printerData.append(StringUtils.center(crCompany.getString(10).trim(),48)+ "\n");
					}
					if(crCompany.getString(12).trim().length()>0){
						printerData.append(StringUtils.center((permissions.gstTax == 1?"GSTIN ":"TRN ") + crCompany.getString(12).trim(), 48) + "\n");
					}
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        printerData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+ "\n");
                    }
					printerData.append("\n");
                // The same condition (gstTax==1000 or isUnregisteredCompany()) is checked again for the "Sub
                // Total"/"Taxable Amt" label and to skip the tax summary. All three places must
                // change together or the heading and the totals will disagree.
                if(permissions.gstTax==1000||dbUtils.isUnregisteredCompany()){
                    printerData.append(StringUtils.center("INVOICE", 48) + "\n");
                }else{
                    if(dbUtils.isCompositionCompany()){
                        printerData.append(StringUtils.center("INVOICE", 48) + "\n");
                    }else{
                        if(dbUtils.hasTaxSales(ID)){
                            printerData.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                        }else{
                            printerData.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }

                    }
                }
                    // Only credit-mode sales get a label: (cash sale) when a linked receipt covers
                    // at least the voucher amount, otherwise (credit sale).
                    if(dbUtils.isSalesLblPrint()) {
                        if (salesMode.equals("Credit")) {
                            if (recId > 0 && crSalesInvoice.getDouble(3)<= recAmt) {
                                printerData.append(StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                printerData.append(StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }
					if(dbUtils.isLimitPrintCount()) {
                        // "(Copy)" is right-aligned, and only when printMaxLimit is positive and
                        // getPrintCount() returns more than zero.
                        if (printMaxLimit > 0 && dbUtils.getPrintCount(Type,ID) > 0) {
                            printerData.append(String.format("%48s","(Copy)") + "\n");
                        }
					}
					printerData.append(seperator);
                    printerData.append("NO."+crSalesInvoice.getString(0)+ "\n");
					printerData.append(String.format("%-24s","DATE "+crSalesInvoice.getString(1)));
                    printerData.append(String.format("%24s","TIME "+crSalesInvoice.getString(2))+ "\n");
					printerData.append(seperator);
                    printerData.append(String.format("%-10s", "Customer : "));
                    // A walk-in Cash party prints the entered customer name when one was typed.
                    if(crSalesInvoice.getString(5).trim().equals("Cash")&&crSalesInvoice.getString(14).trim().length()>0) {
                        printerData.append(crSalesInvoice.getString(14).trim()+ "\n");
                    }else{
                        printerData.append(crSalesInvoice.getString(5) + "\n");
                    }
					if(crSalesInvoice.getString(6).trim().length()>0) {
						printerData.append(String.format("%-10s", ""));
						printerData.append(crSalesInvoice.getString(6) + "\n");
					}
					if(crSalesInvoice.getString(7).trim().length()>0) {
                        printerData.append(String.format("%-10s", ""));
                        printerData.append(crSalesInvoice.getString(7) + "\n");
					}
					if(crSalesInvoice.getString(8).trim().length()>0) {
						printerData.append(String.format("%-10s", ""));
						printerData.append(crSalesInvoice.getString(8) + "\n");
					}
					if(crSalesInvoice.getString(11).trim().length()>0) {
						printerData.append(String.format("%-10s", permissions.gstTax == 1?"GSTIN ":"TRN "));
						printerData.append(crSalesInvoice.getString(11) + "\n");
					}
                    printerData.append(seperator);
                    // CustomisedUtils adds the consignee block, indented by 10 and closed with the
                    // separator.
                    printerData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesInvoice, ID, 10, seperator));
                    printerData.append(String.format("%-5s", "Sln"));
                    printerData.append(String.format("%-43s", "ItemName-Barcode") + "\n");
					// X-field heading uses 10-column slots in this layout.
					if(dbUtils.hasXQtyEntry()){
                        printerData.append(String.format("%10s",dbUtils.getXField1Label()));
						printerData.append(String.format("%10s", "Count") + "\n");
					}
                    // Heading: Qty 10, Rate 11, Gross AMT 13, Tax% 5, TaxAMT 9, 48 in all, then
                    // Total right-aligned on its own line.
                    printerData.append(String.format("%10s", "Qty"));
                    printerData.append(String.format("%11s", "Rate"));
                    printerData.append(String.format("%13s", "Gross AMT"));
                    printerData.append(String.format("%5s","Tax%"));
					printerData.append(String.format("%9s","TaxAMT")+ "\n");
                    printerData.append(String.format("%48s","Total")+ "\n");
					printerData.append(seperator);
                    int sln=0;
                    boolean hasFOCItem=false;
					// Paid quantities first with consecutive serials; rows with a free quantity
					// are listed again afterwards.
					for (int k = 0; k < crSalesDetails.getCount(); k++) {
						crSalesDetails.moveToPosition(k);
                        if(crSalesDetails.getDouble(4)>0){
                            hasFOCItem=true;
                        }
						if(crSalesDetails.getDouble(3)>0){
                            sln++;
                            printerData.append(String.format("%-5s",sln+""));
                            printerData.append(String.format("%-43s", crSalesDetails.getString(1)+"-"+crSalesDetails.getString(25))+ "\n");

                            if(dbUtils.isLocNameInBtPrint()&&crSalesDetails.getString(24).trim().length()>0) {
                                printerData.append(String.format("%-5s",""));
                                printerData.append(String.format("%-43s", crSalesDetails.getString(24).trim()) + "\n");
                            }
                            if(dbUtils.isXFieldInPrint()&&crSalesDetails.getString(26).trim().length()>0){
                                printerData.append(crSalesDetails.getDouble(27)>0?String.format("%10s",crSalesDetails.getDouble(27)):"");
                                printerData.append((crSalesDetails.getDouble(28)>0?String.format("%10s",crSalesDetails.getDouble(28)):"")+ "\n");
                            }
                            // The quantity goes through MRApplication.decimal and is joined to its
                            // unit with a space inside the 10-column slot.
                            printerData.append(String.format("%10s", MRApplication.decimal.format(crSalesDetails.getDouble(3)) + " " + crSalesDetails.getString(5)));
                            // Rate is the stored line rate and the gross amount the line total
                            // before tax.
                            double rate = crSalesDetails.getDouble(6);
                            double amount = crSalesDetails.getDouble(17);
                            printerData.append(String.format("%11s", String.format("%." + currencyNOD + "f",rate)));
                            printerData.append(String.format("%13s", String.format("%." + currencyNOD + "f",amount)));
                            // Tax% is the line's Vat column and TaxAMT its VatAmt; the line below
                            // shows InTotalAmt.
                            printerData.append(String.format("%5s",MRApplication.decimal.format(crSalesDetails.getDouble(7))));
                            printerData.append(String.format("%9s",String.format("%." + currencyNOD + "f",crSalesDetails.getDouble(11)))+ "\n");
                            printerData.append( String.format("%48s", String.format("%." + currencyNOD + "f",crSalesDetails.getDouble(19))) + "\n");
						}
					}
                    // Free section: marker, name, optional location name, free quantity with unit
                    // and blank money columns.
                    if(hasFOCItem){
                        printerData.append("*Free Items" + "\n");
                        for (int k = 0; k < crSalesDetails.getCount(); k++) {
                            crSalesDetails.moveToPosition(k);
                            if(crSalesDetails.getDouble(4)>0){
                                printerData.append(String.format("%-5s","**"));
                                printerData.append(String.format("%-43s",  crSalesDetails.getString(1))+ "\n");
                                if(dbUtils.isLocNameInBtPrint()&&crSalesDetails.getString(24).trim().length()>0) {
                                    printerData.append(String.format("%-5s",""));
                                    printerData.append(String.format("%-43s", crSalesDetails.getString(24).trim()) + "\n");
                                }
                                printerData.append(String.format("%10s", MRApplication.decimal.format(crSalesDetails.getDouble(4)) + " " + crSalesDetails.getString(5)));
                                printerData.append(String.format("%11s", ""));
                                printerData.append(String.format("%13s", ""));
                                printerData.append(String.format("%5s",""));
                                printerData.append(String.format("%9s","") + "\n");
                            }
                        }
                    }
                    printerData.append(seperator);
                    crSalesDetails.close();
                    crSumTotal.moveToPosition(0);
                    // With isIncRateInPrint, a Sub Total including VAT, CESS and excise (column 1)
                    // precedes the taxable figure.
                    if(dbUtils.isIncRateInPrint()) {
                        printerData.append(String.format("%-6s", ""));
                        printerData.append(String.format("%-12s", "Sub Total"));
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSumTotal.getDouble(1)))+ "\n");
                        printerData.append(seperator);
                    }
                    if(permissions.gstTax==1000||dbUtils.isUnregisteredCompany()){
                        printerData.append(String.format("%-6s", ""));
                        printerData.append(String.format("%-12s", "Sub Total"));
                    }else{
                        printerData.append(String.format("%-6s",""));
                        printerData.append(String.format("%-12s", "Taxable Amt"));
                    }
                    printerData.append(String.format("%8s",":"));
                    printerData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSumTotal.getDouble(0)))+ "\n");
					crSumTotal.close();
                    // Every nonzero ledger line follows the taxable amount.
                    for (int k = 0; k < crSalesLeg.getCount(); k++) {
                        crSalesLeg.moveToPosition(k);
                        printerData.append(String.format("%-6s", ""));
                        printerData.append(String.format("%-12s", crSalesLeg.getString(0).trim()));
                        printerData.append(String.format("%8s",":"));
                        printerData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLeg.getDouble(2)))+ "\n");
                    }
                    crSalesLeg.close();
                    printerData.append(String.format("%-6s", ""));
                    printerData.append(String.format("%-12s", "Total"));
                    printerData.append(String.format("%30s",String.format("%."+currencyNOD+"f",crSalesInvoice.getDouble(3)))+ "\n");
                    // The amount in words is prefixed with the main currency name.
                    if(dbUtils.isAmtInWordsPrint()){
                        printerData.append(seperator);
                        printerData.append("Amount(in words) : " + dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(crSalesInvoice.getDouble(3))+ "\n");
                    }
                if(permissions.gstTax!=1000&&!dbUtils.isUnregisteredCompany()){
                    if(dbUtils.isTaxSummaryInPrint()) {
                        // Tax groups of lines with IGST above 0, with per-line rounding before
                        // summing.
                        Cursor crTaxSumGST = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                        if (crTaxSumGST != null) {
                            if (crTaxSumGST.getCount() > 0) {
                                printerData.append(String.format(seperator));
                                printerData.append(String.format("%-16s", "TAX SUMMARY")+ "\n");
                                printerData.append(String.format("%-10s", "Tax.Par"));
                                printerData.append(String.format("%19s", "Value"));
                                printerData.append(String.format("%19s", "Amount")+ "\n");
                                for (int k = 0; k < crTaxSumGST.getCount(); k++) {
                                    crTaxSumGST.moveToPosition(k);
                                    if (permissions.gstTax == 1) {
                                        // With GST (gstTax==1), isPartyStateValid() picks between splitting into
                                        // CGST and SGST lines or printing one IGST line. Any other
                                        // tax mode prints the IGST rate and amount under a VAT
                                        // label.
                                        if(dbUtils.isPartyStateValid(crSalesInvoice.getInt(4),crSalesInvoice.getString(5),salesMode)) {
                                            printerData.append(String.format("%-10s", "CGST@" + crTaxSumGST.getDouble(1) + "%"));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(3)))+ "\n");
                                            printerData.append(String.format("%-10s", "SGST@" + crTaxSumGST.getDouble(2) + "%"));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(4)))+ "\n");
                                        }else{
                                            printerData.append(String.format("%-10s", "IGST@" + crTaxSumGST.getDouble(6) + "%"));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(5)))+ "\n");
                                        }
                                    } else {
                                        printerData.append(String.format("%-10s", "VAT@" + crTaxSumGST.getDouble(6) + "%"));
                                        printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                        printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(5)))+ "\n");
                                    }
                                }
                            }
                            crTaxSumGST.close();
                        }
                    }
                }

                // Non-credit sales show the payment mode; Account prints as Card and POS lists its
                // split payments.
                if (!salesMode.equals("Credit")) {
                    String RMode = crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("RMode"));
                    if (RMode.length() > 0) {
                        printerData.append(String.format(seperator));
                        printerData.append(String.format("%-16s", "Payment Mode"));
                        printerData.append(String.format("%-32s", RMode.equals("Account")?"Card":RMode)+ "\n");
                            if (RMode.equals("POS")) {
                                Cursor crPayModeDetails = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPayModeDetails != null) {
                                    for (int p = 0; p < crPayModeDetails.getCount(); p++) {
                                        crPayModeDetails.moveToPosition(p);
                                        printerData.append(String.format("%-16s", crPayModeDetails.getString(0).trim()));
                                        printerData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(1)))+ "\n");
                                    }
                                    crPayModeDetails.close();
                                }

                            }
                    }
                }
                if(dbUtils.isLpoDetailsInPrint()) {
                    if (crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        printerData.append(String.format(seperator));
                        printerData.append("LPO NO :" + crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        printerData.append("LPO DATE :" + crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }
                }
                if(dbUtils.isOutstandingInPrint()){
                    // Balances before and through this bill for the sale's party.
                    double openBalance = dbUtils.getOutstandingBeforeBill(crSalesInvoice.getInt(4),Type,ID);
                    double closingBalance =dbUtils.getOutstandingThroughBill(crSalesInvoice.getInt(4), Type,ID);
                    printerData.append("\n");
                    printerData.append(String.format("%-12s", "Prev.Balance"));
                    printerData.append(String.format("%6s",":"));
                    // These balances use the cr_if_less_than_zero and dr_if_greater_than_zero
                    // strings instead of the short CR and DR names.
                    if(openBalance<0) {
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openBalance*-1) + " " + getResources().getString(R.string.cr_if_less_than_zero)) + "\n");
                    }else{
                        if(openBalance>0) {
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openBalance) + " " + getResources().getString(R.string.dr_if_greater_than_zero)) + "\n");
                        }else{
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openBalance)) + "\n");
                        }
                    }
                    if(salesMode.equals("Credit")) {
                        printerData.append(String.format("%-12s", "Sales AMT"));
                        printerData.append(String.format("%6s",":"));
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f",  crSalesInvoice.getDouble(3)) + " " +getResources().getString(R.string.cr_if_less_than_zero))+ "\n");
                        if(recId>0) {
                            printerData.append(String.format("%-12s", "Rec.AMT"));
                            printerData.append(String.format("%6s",":"));
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", recAmt)+ " " +getResources().getString(R.string.dr_if_greater_than_zero))+ "\n");
                            // For a credit sale with a linked receipt, the printed closing balance
                            // is the value from getOutstandingThroughBill(...) plus the received amount.
                            closingBalance=closingBalance+ recAmt;
                        }
                    }
                    printerData.append(String.format("%-12s", "Balance"));
                    printerData.append(String.format("%6s",":"));
                    if(closingBalance<0) {
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBalance*-1) + " " + getResources().getString(R.string.cr_if_less_than_zero)) + "\n");
                    }else{
                        if(closingBalance>0) {
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBalance) + " " + getResources().getString(R.string.dr_if_greater_than_zero)) + "\n");
                        }else{
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBalance)) + "\n");
                        }
                    }
                }
                    if(dbUtils.isNarrationInPrint()) {
                        if (crSalesInvoice.getString(16).trim().length() > 0) {
                            printerData.append("\n");
                            printerData.append("Narration : " + crSalesInvoice.getString(16).trim());
                        }
                    }
                    // The declaration text depends on the voucher type; an empty result adds
                    // nothing.
                    String rmk = dbUtils.getVoucherDeclaration("SALES",crSalesInvoice.getString(15));
                    if (rmk.length() > 0) {
                        printerData.append("\n");
                        printerData.append(rmk);
                    }
                    // Signature block: two 24-column halves for salesman and receiver.
                    if(dbUtils.isSalesmanNamePrint()) {
                        printerData.append("\n");
                        printerData.append(String.format("%-24s","S.MAN :"+dbUtils.getSalesman()));
                        printerData.append(String.format("%-24s","R.NAME:")+ "\n");
                        printerData.append(String.format("%-24s","Mob:"+dbUtils.getSalesmanMobile()));
                        printerData.append(String.format("%-24s","Mob:")+ "\n");
                        printerData.append(String.format("%-24s","SIGN:"));
                        printerData.append(String.format("%-24s","SIGN:")+ "\n");
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printerData.append("\n");
                        printerData.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+ "\n");
                    }
			}
                crSalesInvoice.close();
            }
			forcheck.append(printerData);
			printerData.delete(0, printerData.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		// Reached only after the catch, so an exception gives false.
		return false;
	}

    /**
     * Prints a sales order: header, party, consignee block, item lines with tax or unit, then
     * taxable amount, ledger lines, total, narration, delivery date and declaration.
     */
    private boolean creatSalesOrderData()
    {
        Cursor salesOrderItems, crCheckID, salesOrderLedgers,crTotals;
        StringBuilder printData = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            // salesOrderItems holds the order master row: 3 VoucherAmount, 5 party, 6–8 address,
            // 11 GSTIN, 13 VchType, 14 Narration, 15 DeliveryDate, 16 HasConsigneeDetails.
            salesOrderItems = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // crCheckID holds the detail lines, with the same column positions as the sales detail
            // query.
            crCheckID = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
                    "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                    "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd " +
                    "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  " +
                    "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            // When taxSeprate is 1, ledger lines come from the second order ledger table.
            String detailsTabl = permissions.taxSeprate ==1 ?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
            salesOrderLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+detailsTabl+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

            {
                // With no matching order, forcheck stays empty and the result is true.
                if (salesOrderItems != null) {
                    if (salesOrderItems.getCount() > 0) {
                        printData.delete(0, printData.length());
                        String Address;

                        Address = "";
                        crCompany.moveToPosition(0);
                        salesOrderItems.moveToPosition(0);
                        printData.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                        if (crCompany.getString(5).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                        if (crCompany.getString(6).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                        if (crCompany.getString(7).trim().length() > 0)
                            printData.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                        if (crCompany.getString(16).trim().length() > 0)
                            Address = crCompany.getString(16).trim();
                        // The else binds to the inner if: when State is set, it is appended after
                        // a comma if Country is present, or used alone if Country is blank.
                        if (crCompany.getString(18).trim().length() > 0)
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(18).trim();
                            else
                                Address = crCompany.getString(18).trim();
                        if (Address.trim().length() > 0)
                            printData.append(StringUtils.center(Address, 48) + "\n");
                        Address = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            Address = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0)
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(9).trim();
                            else
                                Address = crCompany.getString(9).trim();
                        if (Address.trim().length() > 0)
                            printData.append(StringUtils.center(Address, 48) + "\n");
                        if (crCompany.getString(10).trim().length() > 0)
                            printData.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                        if (crCompany.getString(12).trim().length() > 0)
                            printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                        if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
                            printData.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        printData.append("\n");
                        // Title, rule, number, then date and time split 24 and 24.
                        printData.append(StringUtils.center("SALES ORDER", 48) + "\n");
                        printData.append(seperator);


                        printData.append("NO." + salesOrderItems.getString(0) + "\n");
                        printData.append(String.format("%-24s", "DATE " + salesOrderItems.getString(1)));
                        printData.append(String.format("%24s", "TIME " + salesOrderItems.getString(2)) + "\n");

                        printData.append(seperator);
                        printData.append(String.format("%-10s", "Customer : "));
                        printData.append(salesOrderItems.getString(5) + "\n");
                        if (salesOrderItems.getString(6).trim().length() > 0) {
                            printData.append(String.format("%-10s", ""));
                            printData.append(salesOrderItems.getString(6) + "\n");
                        }
                        if (salesOrderItems.getString(7).trim().length() > 0) {
                            printData.append(String.format("%-10s", ""));
                            printData.append(salesOrderItems.getString(7) + "\n");
                        }
                        if (salesOrderItems.getString(8).trim().length() > 0) {
                            printData.append(String.format("%-10s", ""));
                            printData.append(salesOrderItems.getString(8) + "\n");
                        }
                        if (salesOrderItems.getString(11).trim().length() > 0) {
                            printData.append(String.format("%-10s", permissions.gstTax == 1 ?"GSTIN " :"TRN "));
                            printData.append(salesOrderItems.getString(11) + "\n");
                        }
                        printData.append(seperator);

                        //Consignee Address Details
                        printData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,salesOrderItems,ID,10,seperator));
                        printData.append(String.format("%-5s", "Sln"));
                        // The plain layout heads the name column ItemName, the tax layout
                        // ItemName-HSN.
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                            printData.append(String.format("%-43s", "ItemName") + "\n");
                        else
                            printData.append(String.format("%-43s", "ItemName-HSN") + "\n");

                        if (dbUtils.hasXQtyEntry()) {
                            printData.append(String.format("%7s", dbUtils.getXField1Label()));
                            printData.append(String.format("%7s", "Count") + "\n");
                        }

                        printData.append(String.format("%7s", "Qty"));

                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                            printData.append(String.format("%6s", "Unit"));
                        else
                            printData.append(String.format("%6s", "Tax"));

                        // Rate is the only rate shown in the main row of the order layout.
                        printData.append(String.format("%13s", "Rate"));

                        printData.append(String.format("%5s", "Disc"));
                        printData.append(String.format("%17s", "Amount") + "\n");

                        // With isPrintBothRate in the tax layout, each item gets a second line
                        // with the inclusive rate and amount.
                        if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            printData.append(String.format("%7s", ""));
                            printData.append(String.format("%6s", ""));
                            printData.append(String.format("%13s", "Inc.Rate"));
                            printData.append(String.format("%5s", ""));
                            printData.append(String.format("%17s", "Inc.Amount") + "\n");
                        }

                        printData.append(seperator);

                        int shown = 0;
                        boolean hasFreeItems = false;
                        // shown walks every detail row; only rows with Qty above 0 print in this
                        // pass.
                        while (shown < crCheckID.getCount()) {
                            crCheckID.moveToPosition(shown);
                            if(crCheckID.getDouble(4)>0)
                                hasFreeItems = true;

                            if (crCheckID.getDouble(3)>0) {
                                // The serial is the row position plus one, so a skipped
                                // zero-quantity row leaves a gap in the numbering.
                                printData.append(String.format("%-5s", "" + (shown + 1)));

                                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                    printData.append(String.format("%-43s", crCheckID.getString(1)) + "\n");
                                else
                                    printData.append(String.format("%-43s", crCheckID.getString(1) + "-" + crCheckID.getString(2)) + "\n");

                                if(dbUtils.isLocNameInBtPrint() && crCheckID.getString(24).trim().length()>0)
                                {
                                    printData.append(String.format("%-5s",""));
                                    printData.append(String.format("%-43s",crCheckID.getString(24).trim())+"\n");
                                }

                                if (dbUtils.isXFieldInPrint() && crCheckID.getString(26).trim().length() > 0) {
                                    printData.append(crCheckID.getDouble(27) > 0 ? String.format("%7s", crCheckID.getDouble(27)) : "");
                                    printData.append((crCheckID.getDouble(28) > 0 ? String.format("%7s", crCheckID.getDouble(28)) : "") + "\n");
                                }

                                // Quantity decimals follow the unit the line was entered in
                                int DecimalNO = crCheckID.getInt(22);
                                // A unit equal to the item's SecondUnit switches the decimals to
                                // ALTUNOD.
                                if (crCheckID.getString(5).trim().equals(crCheckID.getString(21)))
                                    DecimalNO = crCheckID.getInt(23);


                                printData.append(String.format("%7s", String.format("%." + DecimalNO + "f", crCheckID.getDouble(3))));
                                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                    printData.append(String.format("%6s", crCheckID.getString(5)));
                                else
                                    printData.append(String.format("%6s", MRApplication.decimal.format(crCheckID.getDouble(8))));
                                // The rate is the stored Rate and the amount the line total before
                                // tax.
                                printData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crCheckID.getDouble(6))));
                                printData.append(String.format("%5s", MRApplication.decimal.format(crCheckID.getDouble(10))));
                                printData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crCheckID.getDouble(17))) + "\n");

                                if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                    double totalQty = 0, incRate = 0;


                                    // The inclusive rate is InTotalAmt over ConvQty when RateUnit
                                    // is the item's FirstUnit, else over AConvQty. A zero quantity
                                    // leaves it at 0.
                                    if (crCheckID.getString(35).equals(crCheckID.getString(20)))
                                        totalQty = crCheckID.getDouble(31);
                                    else
                                        totalQty = crCheckID.getDouble(33);

                                    if (totalQty > 0)
                                        incRate = dbUtils.roundValue(crCheckID.getDouble(19) / totalQty, currencyNOD);


                                    printData.append(String.format("%7s", ""));
                                    printData.append(String.format("%6s", ""));
                                    printData.append(String.format("%13s", String.format("%." + currencyNOD + "f", incRate)));
                                    printData.append(String.format("%5s", ""));
                                    printData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crCheckID.getDouble(19))) + "\n");
                                }
                            }
                            shown++;
                        }
                        // Free section: marker, name, optional location name, free quantity with
                        // unit decimals.
                        if(hasFreeItems){
                            printData.append("*Free Items\n");
                            for (int i=0;i<crCheckID.getCount();i++){
                                crCheckID.moveToPosition(i);
                                if(crCheckID.getDouble(4)>0){
                                    printData.append(String.format("%-5s","**"));
                                    printData.append(String.format("%-43s",crCheckID.getString(1))+"\n");
                                    if(dbUtils.isLocNameInBtPrint() && crCheckID.getString(24).trim().length()>0)
                                    {
                                        printData.append(String.format("%-5s",""));
                                        printData.append(String.format("%-43s",crCheckID.getString(24).trim())+"\n");
                                    }

                                    int DecimalNO = crCheckID.getInt(22);
                                    if (crCheckID.getString(5).trim().equals(crCheckID.getString(21)))
                                        DecimalNO = crCheckID.getInt(23);
                                    printData.append(String.format("%7s", String.format("%." + DecimalNO + "f", crCheckID.getDouble(4))));
                                    printData.append(String.format("%6s", ""));
                                    printData.append(String.format("%13s", ""));
                                    printData.append(String.format("%5s", ""));
                                    printData.append(String.format("%17s", "") + "\n");

                                }

                            }
                        }
                        printData.append(seperator);
                        crCheckID.close();
                        crTotals.moveToPosition(0);

                        // Taxable Amt (Sub Total in the plain layout) is the sum of line totals
                        // before tax.
                        if(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            printData.append(String.format("%-6s", ""));
                            printData.append(String.format("%-12s", "Sub Total"));
                        }else
                        {
                            printData.append(String.format("%-6s", ""));
                            printData.append(String.format("%-12s", "Taxable Amt"));
                        }
                        printData.append(String.format("%8s", ":"));
                        printData.append(String.format("%22s",String.format("%." + currencyNOD + "f",crTotals.getDouble(0))) +"\n");
                        crTotals.close();
                        // Every nonzero order ledger line follows.
                        for (int i=0;i<salesOrderLedgers.getCount();i++){
                            salesOrderLedgers.moveToPosition(i);

                            printData.append(String.format("%-6s", ""));
                            printData.append(String.format("%-12s", salesOrderLedgers.getString(0).trim()));
                            printData.append(String.format("%8s", ":"));
                            printData.append(String.format("%22s",String.format("%." + currencyNOD + "f",salesOrderLedgers.getDouble(2))) +"\n");
                        }
                        salesOrderLedgers.close();

                        printData.append(String.format("%-6s", ""));
                        printData.append(String.format("%-12s", "Total"));
                        // Total is the order's VoucherAmount.
                        printData.append(String.format("%30s",String.format("%." + currencyNOD + "f",salesOrderItems.getDouble(3))) +"\n");


                        if(dbUtils.isNarrationInPrint() && salesOrderItems.getString(14).trim().length()>0) {
                            printData.append("\n");
                            printData.append("Narration : "+salesOrderItems.getString(14).trim());
                        }

                        // The delivery date prints whenever it is not blank, regardless of any
                        // setting.
                        if(salesOrderItems.getString(15).trim().length()>0)
                        {
                            printData.append("\n");
                            printData.append("Est Delivery Date : "+salesOrderItems.getString(15).trim());
                        }

                        // The footer is added only when getVoucherDeclaration returns non-empty text.
                        String footer = dbUtils.getVoucherDeclaration("ORDER",salesOrderItems.getString(13));
                        if(footer.length()>0) {
                            printData.append("\n");
                            printData.append(footer);
                        }

                        // The current time prints last when isPrintDateInBtPrinter is on.
                        if(dbUtils.isPrintDateInBtPrinter()){
                            printData.append("\n");
                            printData.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                        }
                    }
                    salesOrderItems.close();
                }
                forcheck.append(printData);
                printData.delete(0,printData.length());
                return true;
            }
        }catch (Exception e)
        {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * UAE-format sales order, laid out like creatSalesDataUAEFormat but without the sale-only
     * parts: no title choice, copy mark, tax summary, payment mode or balances.
     */
    private boolean creatSalesOrderDataUAEFormat() {

        String trn = "TRN ";
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crsales = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,case when MailingName='' then Party else MailingName end as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =?  and CompanyId=?",
                            new String[]{ID + "", dbUtils.getCompanyId()});
            // The code after each item name is always the item master's ItemCode here (column 25).
            Cursor crsaleslist = db
                    .rawQuery(
                            "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd left join ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  left join CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
                            new String[]{ID + ""});

            // When taxSeprate is 1, ledger lines come from the second order ledger table.
            String taxtable = "";
            if (permissions.taxSeprate == 1) {
                taxtable = "SalesOrderLedgerDetails2";
            } else {
                taxtable = "SalesOrderLedgerDetails";
            }
            Cursor crsalesledger = db
                    .rawQuery(
                            "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + taxtable + " where MID=? and (Amount>0 OR Amount<0)",
                            new String[]{ID + ""});
            Cursor crtotal = db
                    .rawQuery(
                            "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
                            new String[]{ID + ""});
            // With no matching order, forcheck stays empty and the result is true.
            if (crsales != null) {
                if (crsales.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);

                    crsales.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 48)
                            + "\n");


                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 48)
                                + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 48)
                                + "\n");

                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 48)
                                + "\n");

                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48)
                                + "\n");
                    }
                    // Country and state, then phone and mobile, each comma-joined on a centred
                    // line.
                    String adrs = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        adrs = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (adrs.trim().length() > 0) {
                            adrs = adrs + "," + crCompany.getString(18).trim();
                        } else {
                            adrs = crCompany.getString(18).trim();
                        }
                    }
                    if (adrs.trim().length() > 0) {
                        sb.append(StringUtils.center(adrs, 48) + "\n");
                    }

                    adrs = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        adrs = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (adrs.trim().length() > 0)
                        {
                            adrs = adrs + "," + crCompany.getString(9).trim();
                        } else {
                            adrs = crCompany.getString(9).trim();
                        }
                    }
                    if (adrs.trim().length() > 0) {
                        sb.append(StringUtils.center(adrs, 48) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : trn) + crCompany.getString(12).trim(), 48) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 48)
                            + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crsales.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crsales.getString(1)));

                    sb.append(String.format("%24s", "TIME " + crsales.getString(2))
                            + "\n");

                    sb.append(seperator);

                    // Party name (MailingName unless it is the empty string), address lines and
                    // tax number.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crsales.getString(5) + "\n");

                    if (crsales.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crsales.getString(6) + "\n");
                    }
                    if (crsales.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crsales.getString(7) + "\n");
                    }
                    if (crsales.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crsales.getString(8) + "\n");
                    }
                    if (crsales.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : trn)));
                        sb.append(crsales.getString(11) + "\n");
                    }

                    sb.append(seperator);

                    // CustomisedUtils builds the consignee block, indented by 10.
                    String custDetails = CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crsales, ID, 10, seperator);
                    sb.append(custDetails);

                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    boolean B3 = dbUtils.hasXQtyEntry();
                    if (B3) {
                        sb.append(String.format("%10s", dbUtils.getXField1Label()));
                        sb.append(String.format("%10s", "Count") + "\n");
                    }
                    // Heading: Qty 10, Rate 11, Gross AMT 13, Tax% 5, TaxAMT 9, then Total
                    // right-aligned on the next line.
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT") + "\n");
                    sb.append(String.format("%48s", "Total") + "\n");
                    sb.append(seperator);
                    int slno = 0;
                    boolean isFree = false;
                    // Paid quantities print first with consecutive serials; free quantities are
                    // flagged for the section below.
                    for (int i = 0; i < crsaleslist.getCount(); i++) {
                        crsaleslist.moveToPosition(i);

                        if (crsaleslist.getDouble(4) > 0) {
                            isFree = true;
                        }

                        if (crsaleslist.getDouble(3) > 0) {
                            slno = slno + 1;
                            sb.append(String.format("%-5s", slno + ""));
                            sb.append(String.format("%-43s", crsaleslist.getString(1) + "-" + crsaleslist.getString(25)) + "\n");

                            if (dbUtils.isLocNameInBtPrint() && crsaleslist.getString(24).trim().length() > 0) {
                                sb.append(String.format("%-5s", ""));
                                sb.append(String.format("%-43s", crsaleslist.getString(24).trim()) + "\n");
                            }


                            if (dbUtils.isXFieldInPrint() && crsaleslist.getString(26).trim().length() > 0) {
                                // XQty and XCount are printed only when positive, each
                                // right-aligned in 10 columns under the header row added by hasXQtyEntry().
                                sb.append((crsaleslist.getDouble(27) > 0) ? String.format("%10s", crsaleslist.getDouble(27)) : "");
                                sb.append(((crsaleslist.getDouble(28) > 0) ? String.format("%10s", crsaleslist.getDouble(28)) : "") + "\n");
                            }

                            // The paid quantity goes through MRApplication.decimal; the free rows
                            // below use the item's unit decimals instead.
                            sb.append(String.format("%10s", MRApplication.decimal.format(crsaleslist.getDouble(3)) + " " + crsaleslist.getString(5)));

                            // Rate is the stored line rate and gross the line total before tax.
                            double rate = crsaleslist.getDouble(6);
                            double gross = crsaleslist.getDouble(17);
                            sb.append(String.format("%11s", String.format(
                                    "%." + currencyNOD + "f", rate)));
                            sb.append(String.format("%13s", String.format(
                                    "%." + currencyNOD + "f", gross)));
                            // Tax% is Vat and TaxAMT is VatAmt; the inclusive line total follows
                            // on its own line.
                            sb.append(String.format("%5s", MRApplication.decimal.format(crsaleslist.getDouble(7))));
                            sb.append(String.format("%9s",
                                    String.format("%." + currencyNOD + "f", +crsaleslist.getDouble(11))) + "\n");


                            sb.append(String.format("%48s",
                                    String.format("%." + currencyNOD + "f", crsaleslist.getDouble(19))) + "\n");
                        }
                    }
                    if (isFree) {
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < crsaleslist.getCount(); i++) {
                            crsaleslist.moveToPosition(i);
                            if (crsaleslist.getDouble(4) > 0) {
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", crsaleslist.getString(1)) + "\n");

                                if (dbUtils.isLocNameInBtPrint() && crsaleslist.getString(24).trim().length() > 0) {
                                    sb.append(String.format("%-5s", ""));
                                    sb.append(String.format("%-43s", crsaleslist.getString(24).trim()) + "\n");
                                }

                                // decimals follow the main unit, or the alternate unit when the item is in its second unit
                                int des = crsaleslist.getInt(22);
                                // A unit equal to the item's SecondUnit uses ALTUNOD decimals;
                                // otherwise MUNOD applies.
                                String unit = crsaleslist.getString(5).trim();
                                String secunit = crsaleslist.getString(21);
                                if (unit.equals(secunit)) {
                                    des = crsaleslist.getInt(23);
                                }
                                sb.append(String.format("%10s", String.format("%."
                                        + des + "f", crsaleslist.getDouble(4))
                                        + " " + crsaleslist.getString(5)));
                                sb.append(String.format("%11s", ""));

                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));


                                sb.append(String.format("%9s", "") + "\n");
                            }
                        }
                    }
                    sb.append(seperator);
                    crsaleslist.close();

                    crtotal.moveToPosition(0);

                    String a1, a2;
                    // The label is "Sub Total" when gstTax is 1000 or isUnregisteredCompany() holds, and "Taxable
                    // Amt" otherwise. The value printed is the same.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        a1 = "";
                        a2 = "Sub Total";
                    } else {
                        a1 = "";
                        a2 = "Taxable Amt";
                    }
                    sb.append(String.format("%-6s", a1));
                    sb.append(String.format("%-12s", a2));
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s",
                            String.format("%." + currencyNOD + "f", crtotal.getDouble(0))) + "\n");

                    crtotal.close();
                    // Every nonzero ledger line of the order follows the taxable amount.
                    for (int i = 0; i < crsalesledger.getCount(); i++) {
                        crsalesledger.moveToPosition(i);

                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crsalesledger.getString(0).trim()));

                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s",
                                String.format("%." + currencyNOD + "f", crsalesledger.getDouble(2))) + "\n");

                    }
                    crsalesledger.close();

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // Total is the order's VoucherAmount.
                    sb.append(String.format("%30s",
                            String.format("%." + currencyNOD + "f", crsales.getDouble(3))) + "\n");

                    // Narration is printed only when isNarrationInPrint() is enabled and the text is not blank.
                    if (dbUtils.isNarrationInPrint() && crsales.getString(14).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crsales.getString(14).trim());
                    }

                    if (crsales.getString(15).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Est Delivery Date : " + crsales.getString(15).trim());
                    }
                    // Extra lines for this voucher type are appended only when getVoucherDeclaration returns
                    // non-empty text.
                    String eInvDetails = dbUtils.getVoucherDeclaration("ORDER", crsales.getString(13));
                    if (eInvDetails.length() > 0) {
                        sb.append("\n");
                        sb.append(eInvDetails);
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crsales.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Short order slip with no company header and no prices: number, date, party and the item
     * list.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {

            Cursor crsales = db
                    .rawQuery(
                            "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,case when MailingName='' then Party else MailingName end as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =?  and CompanyId=?",
                            new String[]{ID + "", dbUtils.getCompanyId()});
            Cursor crsaleslist = db
                    .rawQuery(
                            "Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
                            new String[]{ID + ""});


            // With no matching order, forcheck stays empty and the result is true.
            if (crsales != null) {
                if (crsales.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crsales.moveToPosition(0);

                    // Starts with a blank line, since no header precedes the title.
                    sb.append("\n");
                    sb.append(StringUtils.center("SALES ORDER", 48)
                            + "\n");
                    sb.append(seperator);
                    sb.append("NO." + crsales.getString(0) + "\n");
                    sb.append(String.format("%-24s", "DATE " + crsales.getString(1)));

                    sb.append(String.format("%24s", "TIME " + crsales.getString(2))
                            + "\n");

                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crsales.getString(5) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    // Columns: Sln 5, ItemName 36, Qty 7, 48 in all.
                    sb.append(String.format("%-36s", "ItemName"));
                    sb.append(String.format("%7s", "Qty") + "\n");
                    sb.append(seperator);

                    // Every detail row prints, including zero-quantity ones, with Qty and the free
                    // quantity added together: 5 plus 1 free prints 6.
                    for (int i = 0; i < crsaleslist.getCount(); i++) {
                        crsaleslist.moveToPosition(i);
                        sb.append(String.format("%-5s", (i + 1) + ""));
                        sb.append(String.format("%-36s", crsaleslist.getString(1)));
                        sb.append(String.format("%7s", MRApplication.decimal.format(crsaleslist.getDouble(3) + crsaleslist.getDouble(4))) + "\n");
                    }
                    sb.append(seperator);
                    crsaleslist.close();

                }
                crsales.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Summarises the current user's sales in a date range: totals, a breakdown by sales mode, then
     * one two-line entry per sale, newest first.
     */
    private boolean creatSalesReportData() {
        StringBuilder printData2 = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String sqlp = " ";
            // FILTER must be present; a switch on a null String throws and the catch returns
            // false.
            String FILTER = getIntent().getStringExtra("FILTER");
            int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String sqlr = "";
            // XREQUEST 1 narrows the report to one party, by PartyID when LID is positive, else by
            // the exact name.
            if (XREQUEST == 1) {
                if (LID > 0) {
                    sqlr = " AND PartyID=" + LID + " ";
                } else {
                    // single quotes doubled so the party name stays a SQL string literal
                    String escapedName = LNAME == null ? null : LNAME.replace("'", "''");
                    sqlr = " AND Party='" + escapedName + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }
            } else {
                // Without a party request, the like '%%' pair only excludes sales whose VoucherNo
                // and Party are both NULL.
                sqlr = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            String godownString = " ";
            // When GSW is 1, sales are limited to the current godown, case-insensitively.
            if (permissions.GSW == 1)
                godownString = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";

            // CASH and CREDIT narrow the report to that SalesMode; any other value keeps sqlp a
            // single space, so every mode is listed.
            switch (FILTER) {
                case "CASH":
                    sqlp = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    sqlp = " AND SalesMode='Credit' ";
                    break;
            }

            // A walk-in Cash sale shows the entered customer name when there is one.
            Cursor cr = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount," +
                    "Status,SalesMode as Mode FROM SalesMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // SUM(1) counts the matching sales; the count is read as text below.
            Cursor crfotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            Cursor crItemWise = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            crItemWise.close();

            // One row per SalesMode with amount and count. child and orderv are 0 so its columns
            // line up with the richer query below.
            Cursor crModeWise = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,0 as orderv FROM SalesMaster " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " " +
                    "GROUP BY SalesMode ORDER BY SalesMode", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // CD2 from the user settings, or isPosCollection, switches to the query that also
            // splits cash sales by payment mode.
            if (Utils.getUserSettings().CD2 == 1 || dbUtils.isPosCollection()) {
                crModeWise.close();
                // When CD2 or isPosCollection is set, Cash sales are also split by payment mode. Rows with
                // child=0 are per-mode totals and child=1 rows are payment-mode breakdowns.
                // Ordering by orderv then child puts Credit last and each group's total before its
                // breakdown. A Cash sale with no payment rows counts its whole VoucherAmount under
                // 'Cash'.
                crModeWise = db.rawQuery("SELECT * FROM (SELECT SalesMode,SUM(VoucherAmount),SUM(1),0 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlr + sqlp + godownString + " GROUP BY SalesMode UNION SELECT SalesMode,SUM(VoucherAmount),SUM(1),1 as child,CASE WHEN SalesMode='Credit' THEN 1 ELSE 0 END orderv FROM(SELECT ifnull(PaymentMode,SalesMode) SalesMode,ifnull(Amount,sm.VoucherAmount) as VoucherAmount FROM SalesMaster sm LEFT JOIN SalesPaymentModeDetails spd on sm._id=spd.MID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and sm.CompanyID=? and UserId=? and SalesMode='Cash' " + sqlr + sqlp + godownString + ") GROUP BY SalesMode) ORder By orderv,child", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser(), FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            }

            // With no sales in range, forcheck stays empty and the result is true.
            if (cr != null) {
                if (cr.getCount() > 0) {
                    printData2.delete(0, printData2.length());
                    crCompany.moveToPosition(0);
                    printData2.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        printData2.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                    String s = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        s = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        s = s.trim().length() > 0 ? s + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    if (s.trim().length() > 0)
                        printData2.append(StringUtils.center(s, 48) + "\n");

                    s = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        s = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        s = s.trim().length() > 0 ? s + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    if (s.trim().length() > 0)
                        printData2.append(StringUtils.center(s, 48) + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        printData2.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        printData2.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        printData2.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                    printData2.append("\n");
                    printData2.append(StringUtils.center("SALES REPORT", 48) + "\n");
                    printData2.append(seperator);

                    // Godown, filter text and date range, then the optional party line.
                    printData2.append("Godown : " + dbUtils.getGodown() + "\n");
                    printData2.append("MODE : " + FILTER + "\n");
                    printData2.append(String.format("%-" + 48 + "s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    if (LNAME.trim().length() > 0)
                        printData2.append(String.format("%-" + 48 + "s", "LNAME : " + LNAME) + "\n");
                    // Summary columns: 6 blank, label 15, count 10, amount 17.
                    printData2.append(String.format("%-6s", ""));
                    printData2.append(String.format("%-15s", "Particulars"));
                    printData2.append(String.format("%10s", "Count"));
                    printData2.append(String.format("%17s", "Amount") + "\n");
                    crfotal.moveToPosition(0);
                    printData2.append(String.format("%-6s", ""));
                    printData2.append(String.format("%-15s", "Total"));
                    printData2.append(String.format("%10s", crfotal.getString(1)));
                    printData2.append(String.format("%17s", String.format("%." + currencyNOD + "f", crfotal.getDouble(0))) + "\n");

                    crfotal.moveToPosition(1);
                    if (crModeWise != null) {
                        for (int i = 0; i < crModeWise.getCount(); i++) {
                            crModeWise.moveToPosition(i);
                            // child 0 rows print mode, count and amount. child 1 rows indent the
                            // payment mode by two spaces and leave the count blank.
                            if (crModeWise.getInt(3) == 0) {
                                // Mode rows start at column 0 with no 6-space indent, unlike the
                                // Total row above.
                                printData2.append(String.format("%-" + 15 + "s", crModeWise.getString(0)));
                                printData2.append(String.format("%10s", crModeWise.getString(2)));
                                printData2.append(String.format("%17s", String.format("%." + currencyNOD + "f", crModeWise.getDouble(1))) + "\n");
                            } else {
                                printData2.append(String.format("%-" + 15 + "s", "  " + crModeWise.getString(0)));
                                printData2.append(String.format("%10s", ""));
                                printData2.append(String.format("%17s", String.format("%." + currencyNOD + "f", crModeWise.getDouble(1))) + "\n");
                            }
                        }
                        crModeWise.close();
                    }
                    printData2.append(seperator);
                    // XREQUEST 1 means one party, already named in the header, so each entry shows
                    // the mode alone.
                    if (XREQUEST == 1) {
                        printData2.append(String.format("%-" + 42 + "s", "Mode") + "\n");
                    } else {
                        printData2.append(String.format("%-" + 40 + "s", "Party"));
                        printData2.append(String.format("%8s", "Mode") + "\n");
                    }
                    printData2.append(String.format("%-" + 12 + "s", "DATE"));
                    printData2.append(String.format("%-" + 21 + "s", "VchNo"));
                    printData2.append(String.format("%" + 15 + "s", "Amount") + "\n");

                    printData2.append(seperator);
                    // Entry lines: party and mode (or mode alone), then date 12, voucher number
                    // 21, amount 15.
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        if (XREQUEST == 1) {
                            printData2.append(String.format("%-" + 42 + "s", cr.getString(7).trim()) + "\n");
                        } else {
                            printData2.append(String.format("%-" + 40 + "s", cr.getString(4).trim()));
                            printData2.append(String.format("%8s", cr.getString(7).trim()) + "\n");
                        }
                        printData2.append(String.format("%-" + 12 + "s", cr.getString(2).trim()));
                        printData2.append(String.format("%-" + 21 + "s", cr.getString(3).trim()));
                        printData2.append(String.format("%" + 15 + "s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
                    }
                    printData2.append(seperator);
                }
                cr.close();
            }
            crfotal.close();
            forcheck.append(printData2);
            printData2.delete(0, printData2.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
        // Reached only after the catch, so an exception gives false.
        return false;
    }

/**
 * Builds a printable sales return receipt for an 80mm Sunmi printer.
 */

   private boolean creatSalesReturnData() {
      Cursor crMaster, crDetails;
      String strMaster, strDetails;
      StringBuilder forprint = new StringBuilder();
      forcheck.delete(0, forcheck.length());
      try {
         // Master columns by position: 3 VoucherAmount, 4 PartyID, 5 party, 6–8 address, 11 GSTIN,
         // 13 Narration. INDEIDetails, INDEIQREncryptedData, INDEIIRNNumber and ReturnMode (Credit
         // when NULL) are read by name.
         strMaster = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                 + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                 + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,"
                 + "Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?";

         crMaster = db.rawQuery(strMaster, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
         // Detail columns: 1 name, 3 Qty plus DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total.
         strDetails = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,"
                 + "VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,"
                 + "RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";
         crDetails = db.rawQuery(strDetails, new String[]{String.valueOf(ID)});

         String sql = "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
                 + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST "
                 + "from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";
         Cursor TaxSaleDetails = db.rawQuery(sql, new String[]{String.valueOf(ID)});

         // When taxSeprate is 1, ledger lines come from the second return ledger table.
         String TaxLedgerTable = "SalesReturnLedgerDetails";
         if (permissions.taxSeprate == 1)
            TaxLedgerTable = "SalesReturnLedgerDetails2";
         sql = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TaxLedgerTable + " where MID=? and (Amount>0 OR Amount<0)";
         Cursor SaleLedgerDetails = db.rawQuery(sql, new String[]{String.valueOf(ID)});


         // Column 0 is the sum of line totals; column 1 adds VAT, CESS and the return excise
         // amount.
         sql = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?";
         Cursor SaleTotal = db.rawQuery(sql, new String[]{String.valueOf(ID)});

         // With no matching return, forcheck stays empty and the result is true.
         if (crMaster != null) {
            if (crMaster.getCount() > 0) {
               forprint.delete(0, forprint.length());
               crCompany.moveToPosition(0);
               crMaster.moveToPosition(0);

               // Kept in fields, so they outlive this call.
               RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
               RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
               RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

               forprint.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

               if (crCompany.getString(4).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
               if (crCompany.getString(5).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
               if (crCompany.getString(6).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
               if (crCompany.getString(7).trim().length() > 0)
                  forprint.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

               // city is reused: first for country and state, then for phone and mobile.
               String city = "", state = "";
               if (crCompany.getString(16).trim().length() > 0)
                  city = crCompany.getString(16).trim();
               if (crCompany.getString(18).trim().length() > 0) {
                  if (city.trim().length() > 0)
                     city = city + "," + crCompany.getString(18).trim();
                  else
                     city = crCompany.getString(18).trim();
               }
               if (city.trim().length() > 0)
                  forprint.append(StringUtils.center(city, 48) + "\n");

               if (crCompany.getString(8).trim().length() > 0)
                  city = crCompany.getString(8).trim();
               else
                  city = "";
               if (crCompany.getString(9).trim().length() > 0) {
                  if (city.trim().length() > 0)
                     city = city + "," + crCompany.getString(9).trim();
                  else
                     city = crCompany.getString(9).trim();
               }
               if (city.trim().length() > 0)
                  forprint.append(StringUtils.center(city, 48) + "\n");
               if (crCompany.getString(10).trim().length() > 0)
                  forprint.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

               // state is reused here as the GSTIN or TRN label.
               if (crCompany.getString(12).trim().length() > 0) {
                  if (permissions.gstTax == 1) state = "GSTIN ";
                  else state = "TRN ";
                  forprint.append(StringUtils.center(state + crCompany.getString(12).trim(), 48) + "\n");
               }
               if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                  forprint.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
               }

               forprint.append("\n");

               forprint.append(StringUtils.center("SALES RETURN", 48) + "\n");
               forprint.append(seperator);

               //voucher and customer details
               forprint.append("NO." + crMaster.getString(0) + "\n");
               forprint.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
               forprint.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");
               // With isCashSaleReturn, the return mode (Credit when unset) prints under the date.
               if (dbUtils.isCashSaleReturn())
                  forprint.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
               forprint.append(seperator);
               // Party name (MailingName unless it is the empty string), address lines and tax
               // number.
               forprint.append(String.format("%-10s", "Customer : "));
               forprint.append(crMaster.getString(5) + "\n");
               if (crMaster.getString(6).trim().length() > 0) {
                  forprint.append(String.format("%-10s", ""));
                  forprint.append(crMaster.getString(6) + "\n");
               }
               if (crMaster.getString(7).trim().length() > 0) {
                  forprint.append(String.format("%-10s", ""));
                  forprint.append(crMaster.getString(7) + "\n");
               }
               if (crMaster.getString(8).trim().length() > 0) {
                  forprint.append(String.format("%-10s", ""));
                  forprint.append(crMaster.getString(8) + "\n");
               }
               if (crMaster.getString(11).trim().length() > 0) {
                  forprint.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                  forprint.append(crMaster.getString(11) + "\n");
               }
               forprint.append(seperator);

               // Heading: Sln 5, ItemName 43, then two 9-column quantity slots, Unit 6, Rate 10,
               // Amount 14, 48 in all.
               forprint.append(String.format("%-5s", "Sln"));
               forprint.append(String.format("%-43s", "ItemName") + "\n");

               // When isRpQty is off, a blank 9-wide column stands in for the first quantity slot, so
               // Unit, Rate and Amount stay in the same positions.
               if (dbUtils.isRpQty()) {
                  forprint.append(String.format("%9s", "RTQty"));
                  forprint.append(String.format("%9s", "RP.Qty"));
               } else {
                  forprint.append(String.format("%9s", ""));
                  forprint.append(String.format("%9s", "RTQty"));
               }
               forprint.append(String.format("%6s", "Unit"));
               forprint.append(String.format("%10s", "Rate"));
               forprint.append(String.format("%14s", "Amount") + "\n");
               forprint.append(seperator);

               // i is advanced inside moveToPosition, so the serial printed on the next line is
               // already 1-based.
               for (int i = 0; i < crDetails.getCount(); ) {
                  crDetails.moveToPosition(i++);

                  forprint.append(String.format("%-5s", "" + i));
                  forprint.append(String.format("%-43s", crDetails.getString(1)) + "\n");

                  if (dbUtils.isRpQty()) {
                     forprint.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                     forprint.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                  } else {
                     forprint.append(String.format("%9s", ""));
                     forprint.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                  }
                  // Unit, rate and the line total before tax fill the rest of the row.
                  forprint.append(String.format("%6s", crDetails.getString(5)));
                  forprint.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                  forprint.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
               }
               forprint.append(seperator);
               crDetails.close();

               SaleTotal.moveToPosition(0);

               // The label depends on gstTax and isUnregisteredCompany, but the figure below is always SUM(total),
               // which is the line totals before tax, CESS and excise.
               if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                  forprint.append(String.format("%-6s", ""));
                  forprint.append(String.format("%-12s", "Taxable Amt"));
               } else {
                  forprint.append(String.format("%-6s", ""));
                  forprint.append(String.format("%-12s", "Sub Total"));
               }
               forprint.append(String.format("%8s", ":"));
               // The figure is SaleTotal column 0.
               forprint.append(String.format("%22s", String.format("%." + currencyNOD + "f", SaleTotal.getDouble(0))) + "\n");
               SaleTotal.close();

               // Every nonzero return ledger line follows the taxable amount.
               for (int i = 0; i < SaleLedgerDetails.getCount(); i++) {
                  SaleLedgerDetails.moveToPosition(i);
                  forprint.append(String.format("%-6s", ""));
                  forprint.append(String.format("%-12s", SaleLedgerDetails.getString(0).trim()));
                  forprint.append(String.format("%8s", ":"));
                  forprint.append(String.format("%22s", String.format("%." + currencyNOD + "f", SaleLedgerDetails.getDouble(2))) + "\n");
               }
               SaleLedgerDetails.close();

               // Total is the return's VoucherAmount.
               forprint.append(String.format("%-6s", ""));
               forprint.append(String.format("%-12s", "Total"));
               forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

               // Balances before and through this return for its party, with the same sign and
               // suffix rule as the receipt.
               if (dbUtils.isOutstandingInPrint()) {
                  forprint.append("\n");
                  forprint.append(String.format("%-12s", "Prev.Balance"));
                  forprint.append(String.format("%6s", ":"));
                  double m = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                  double a = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                  if (m < 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", m * -1.00) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                  else if (m > 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", m) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                  else
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", m)) + "\n");


                  forprint.append(String.format("%-12s", "Balance"));
                  forprint.append(String.format("%6s", ":"));
                  if (a < 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", -1.00 * a) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                  else if (a > 0)
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", a) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                  else
                     forprint.append(String.format("%30s", String.format("%." + currencyNOD + "f", a)) + "\n");
               }

               if (dbUtils.isNarrationInPrint()) {
                  if (crMaster.getString(13).trim().length() > 0) {
                     forprint.append("\n");
                     forprint.append("Narration : " + crMaster.getString(13).trim());
                  }
               }

               // The current time prints last when isPrintDateInBtPrinter is on.
               if (dbUtils.isPrintDateInBtPrinter()) {
                  forprint.append("\n");
                  forprint.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
               }
            }
            crMaster.close();
         }
         forcheck.append(forprint);
         forprint.delete(0, forprint.length());
         return true;
      } catch (Exception e) {
         tvMessage.setText(e.toString());
         return false;
      }
   }


	/**
	 * Prints the stock list for the current godown or the main location, optionally with opening,
	 * movement and valuation columns. Driven by the intent extras ISGODOWN, ISGODOWNSUMMARY,
	 * AVAILABLESTOCK and FILTER.
	 */
	private boolean creatStockItemData()
	{
		StringBuilder print =new StringBuilder();
		forcheck.delete(0,forcheck.length());
		try
		{
			// ISGODOWN and ISGODOWNSUMMARY default to true when absent; AVAILABLESTOCK defaults to
			// false.
			boolean isGodown =getIntent().getBooleanExtra("ISGODOWN", true);
			boolean isGodownSumary =getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
			boolean availableStock =getIntent().getBooleanExtra("AVAILABLESTOCK", false);
			String filter =getIntent().getStringExtra("FILTER");
			// The valuation rate defaults to the item's closing rate.
			String rate ="ifnull(im.ClosingRate,0)";
			// Godown closing stock is CLQty.
			String clsStk ="ifnull(ims.CLQty,0)";
			// This positive-quantity condition is spliced into the WHERE text of both queries. It
			// applies when isNegativeStock() is false or AVAILABLESTOCK is set.
			String filterSql =(!dbUtils.isNegativeStock()||availableStock)?" and ims.CLQty>0 ":"";
			if(!isGodown)
			{
				// Main-location stock uses MLSTKQty as the closing quantity.
				clsStk ="ifnull(ims.MLSTKQty,0)";
				// When isOrderNegStk() is true and AVAILABLESTOCK is false, filterSql keeps whatever was set
				// above, which may still test CLQty rather than MLSTKQty.
				if(!dbUtils.isOrderNegStk()||availableStock)
				{
					filterSql =" and ims.MLSTKQty>0 ";
				}
			}
			if(dbUtils.isSalesRate())
			{
				// With isSalesRate, the rate is LocalLed when it is positive, else SalesRate.
				rate ="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
			}
			
			// The godown test sits in the join, so items without a stock row still appear with
			// zeros, unless filterSql requires a positive quantity, which NULL stock fails.
			// Columns: 2 name, 3 unit, 4 opening, 5 stock in, 6 sales, 7 sales return, 8 stock
			// out, 9 closing, 10 DQty, 11 MUNOD, 12 rate.
			Cursor crItems =MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+
					clsStk+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+rate+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
					" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+filterSql+"  ORDER BY im.ItemName"
					,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+filter+"%","%"+filter+"%"});
			// Total stock value: closing quantity times rate over the same filtered items.
			Cursor crAmtItems =MRApplication.db.rawQuery("SELECT SUM("+clsStk+"*"+rate+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
					" WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+filterSql+"  ORDER BY im.ItemName"
					,new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+filter+"%","%"+filter+"%"});
			// With no items, forcheck stays empty and the result is true.
			if(crItems!=null)
			{
				if(crItems.getCount()>0)
				{
					print.delete(0, print.length());
					
					crCompany.moveToPosition(0);
					print.append(StringUtils.center(crCompany.getString(3), 48)+"\n");//Company Name
					
					if(crCompany.getString(4).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(4)	, 48)+"\n");//Street1
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(5)	, 48)+"\n");//Street2
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(6)	, 48)+"\n");//City
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						print.append(StringUtils.center("PIN "+crCompany.getString(7)	, 48)+"\n");//PIN
					}
					
					String city =(crCompany.getString(16).trim().length()>0)?crCompany.getString(16).trim():"";//Country
					city =(crCompany.getString(18).trim().length()>0)?(city.trim().length()>0)?city+","+crCompany.getString(18).trim():crCompany.getString(18).trim():city;//State
					if(city.trim().length()>0)
					{
						print.append(StringUtils.center(city, 48)+"\n");//Country State
					}
					String contacts =(crCompany.getString(8).trim().length()>0)?crCompany.getString(8).trim():"";//Phone
					contacts =(crCompany.getString(9).trim().length()>0)?(contacts.trim().length()>0)?contacts+","+crCompany.getString(9).trim():crCompany.getString(9).trim():contacts;//Mobile
					if(contacts.trim().length()>0)
					{
						print.append(StringUtils.center(contacts, 48)+"\n");//contacts
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(10).trim()	, 48)+"\n");//E-Mail
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						print.append(StringUtils.center((permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()	, 48)+"\n");
					}
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
					{
						print.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim()	, 48)+"\n");
					}
					print.append("\n");
					
					print.append(StringUtils.center("ITEM REPORT"	, 48)+"\n");
					print.append(seperator);
					// The Godown line shows Main Location when ISGODOWN is false.
					print.append("Godown : "+(isGodown ? dbUtils.getGodown() : "Main Location")+"\n");//for display Godown Name
					// DATE TIME is the database's current time from dbUtils.
					print.append(String.format("%-48s", "DATE TIME : "+dbUtils.getDatabaseNow())+"\n");
					// The search text prints only when it is not blank.
					if(filter.trim().length()>0)
					{
						print.append("Contains : "+filter+"\n");
					}
					print.append(seperator);
					print.append(String.format("%-5s", "Sln"));
					print.append(String.format("%-35s", "ItemName"));
					print.append(String.format("%8s", "Unit")+"\n");
					
					// The detailed block applies to a godown report that is not a summary; summary
					// and main-location reports show only the closing stock.
					if(isGodown && !isGodownSumary)
					{
						// Six 8-column headings: O.STK, S.IN, S.OUT, SALES, S.RT, D.STK.
						print.append(String.format("%8s", "O.STK"));
						print.append(String.format("%8s", "S.IN"));
						print.append(String.format("%8s", "S.OUT"));
						print.append(String.format("%8s", "SALES"));
						print.append(String.format("%8s", "S.RT"));
						print.append(String.format("%8s", "D.STK")+"\n");
						
						// With values on, the third heading line is 8 blank, C.STK 12, RATE 12,
						// C.VALUE 16.
						if(dbUtils.isItemStockWithValue())
						{
							print.append(String.format("%8s", ""));
							print.append(String.format("%12s", "C.STK"));
							print.append(String.format("%12s", "RATE"));
							print.append(String.format("%16s", "C.VALUE")+"\n");
						}
						else
						{
							print.append(String.format("%48s", "C.STK")+"\n");
						}
					}
					else
					{
						print.append(String.format("%48s", "C.STK")+"\n");
					}
					
					print.append(seperator);
					// Each item: serial 5, name 35, unit 8, then its figures.
					for(int i=0;i<crItems.getCount();i++)
					{
						crItems.moveToPosition(i);
						
						print.append(String.format("%-5s", (i+1)+""));
						print.append(String.format("%-35s", crItems.getString(2)));
						print.append(String.format("%8s", crItems.getString(3))+"\n");
						
						if(isGodown && !isGodownSumary)
						{
							// Six 8-column figures in the item's MUNOD decimals: opening, stock
							// in, stock out (column 8), sales (column 6), sales return, DQty,
							// matching the heading order.
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(4))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(5))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(8))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(6))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(7))));
							print.append(String.format("%8s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(10)))+"\n");
							
							if(dbUtils.isItemStockWithValue())
							{
								print.append(String.format("%8s", ""));
								print.append(String.format("%12s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(9))));
								print.append(String.format("%12s", String.format("%."+currencyNOD+"f", crItems.getDouble(12))));
								// Value is closing quantity times rate, for example 12.5 × 40.00 =
								// 500.00.
								print.append(String.format("%16s", String.format("%."+currencyNOD+"f", crItems.getDouble(9)*crItems.getDouble(12)))+"\n");
								print.append(seperator);
							}
							else
							{
								// Without values, only the closing quantity prints, right-aligned
								// to column 48.
								print.append(String.format("%48s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(9)))+"\n");
								print.append(seperator);
							}
						}
						else
						{
							print.append(String.format("%48s", String.format("%."+crItems.getInt(11)+"f", crItems.getDouble(9)))+"\n");
							print.append(seperator);
						}
					}
					
					// The total prints under the same isItemStockWithValue() condition as the value column; 10 + 38
					// keeps it at 48 characters.
					if(dbUtils.isItemStockWithValue())
					{
						crAmtItems.moveToPosition(0);
						print.append(String.format("%-10s", "Total"));
						// The total value comes from the separate SUM query rather than from the
						// printed rows.
						print.append(String.format("%38s", String.format("%."+currencyNOD+"f", crAmtItems.getDouble(0)))+"\n");
					}
					
				}
				crItems.close();

			}
			forcheck.append(print);
			print.delete(0, print.length());
		}
		catch(Exception e)
		{
			tvMessage.setText(""+e.toString());
			return false;
		}
		// The result is true also when no items matched.
		return true;
	}
	
	/**
	 * Builds the stock request voucher for ID. Details are selected by MID alone, while the master
	 * must also belong to company getCompanyId(). With no master row the result is true and forcheck is
	 * empty.
	 */
	private boolean creatStockRequestData()
	{
		StringBuilder print =new StringBuilder();
		forcheck.delete(0,forcheck.length());
		try
		{
			// Master columns: 0 number, 1 date, 2 time, 3 fromGodown, 4 Narration.
			Cursor crMaster =db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster "+
					" where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			Cursor crDetails =db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails "+
					" where MID=?", new String[]{String.valueOf(ID)});
			if(crMaster!=null)
			{
				if(crMaster.getCount()>0)
				{
					print.delete(0, print.length());
					
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					
					print.append(StringUtils.center(crCompany.getString(3), 48)+"\n");//Company Name
					if(crCompany.getString(4).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(4)	, 48)+"\n");//Street1
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(5)	, 48)+"\n");//Street2
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(6)	, 48)+"\n");//City
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						print.append(StringUtils.center("PIN "+crCompany.getString(7)	, 48)+"\n");//PIN
					}
					
					String city =(crCompany.getString(16).trim().length()>0)?crCompany.getString(16).trim():"";//Country
					city =(crCompany.getString(18).trim().length()>0)?(city.trim().length()>0)?city+","+crCompany.getString(18).trim():crCompany.getString(18).trim():city;//State
					if(city.trim().length()>0)
					{
						print.append(StringUtils.center(city, 48)+"\n");//Country State
					}
					String contacts =(crCompany.getString(8).trim().length()>0)?crCompany.getString(8).trim():"";//Phone
					contacts =(crCompany.getString(9).trim().length()>0)?(contacts.trim().length()>0)?contacts+","+crCompany.getString(9).trim():crCompany.getString(9).trim():contacts;//Mobile
					if(contacts.trim().length()>0)
					{
						print.append(StringUtils.center(contacts, 48)+"\n");//contacts
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(10).trim()	, 48)+"\n");//E-Mail
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						print.append(StringUtils.center((permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()	, 48)+"\n");
					}
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
					{
						print.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim()	, 48)+"\n");
					}
					print.append("\n");
					
					// Title, rule, number, then date and time split 24 and 24.
					print.append(StringUtils.center("STOCK REQUEST"	, 48)+"\n");
					print.append(seperator);
					
					print.append("NO."+crMaster.getString(0)+"\n");//Voucher number, date & time
					print.append(String.format("%-24s", "DATE "+crMaster.getString(1)));
					print.append(String.format("%24s", "TIME "+crMaster.getString(2))+"\n");
					print.append(seperator);
					
					// The label prints as written, followed by fromGodown.
					print.append(String.format("%-10s", "Godwon : "));
					print.append(crMaster.getString(3)+"\n");//GodownNname
					
					// The item count is the number of detail rows.
					print.append(String.format("%-15s", "No Of Items : "));
					print.append(crDetails.getCount()+"\n");
					
					print.append(String.format("%-4s", "Sln"));
					print.append(String.format("%-30s", "ItemName"));
					print.append(String.format("%7s", "Qty"));
					print.append(String.format("%7s", "Unit")+"\n");
					
					print.append(seperator);
					
					// Two lines per item: serial 4 and name 44, then 34 spaces, quantity 7 and
					// unit 7.
					for(int i=0;i<crDetails.getCount();i++)
					{
						crDetails.moveToPosition(i);
						
						print.append(String.format("%-4s", (i+1)+""));
						print.append(String.format("%-44s", crDetails.getString(1))+"\n");
						print.append(String.format("%34s", ""));
						print.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
						print.append(String.format("%7s", crDetails.getString(4).trim())+"\n");
						
					}
					print.append(seperator);
					crDetails.close();
					
					// The narration prints only when the setting is on and the text is not blank.
					if(dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length()>0)
					{
						print.append("\n");
						print.append("Narration : "+crMaster.getString(4).trim());
					}
					if(dbUtils.isPrintDateInBtPrinter())
					{
						print.append("\n");
						print.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");//for display Current Date & Time
					}
				}
				crMaster.close();
			}
			forcheck.append(print);
			print.delete(0, print.length());
		}
		catch(Exception e)
		{
			tvMessage.setText(""+e.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Prints a stock transfer voucher titled STOCK plus its TransferType. The destination line and
	 * the quantity columns depend on that type.
	 */
	private boolean creatStockTransferData()
	{
		StringBuilder print =new StringBuilder();
		forcheck.delete(0,forcheck.length());
		try
		{
			// Master columns: 3 fromGodown, 4 Narration, 5 TransferType, 6 Godown (destination).
			Cursor crMaster =db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,"+
					"TransferType,Godown from StockTransferMaster "+
					" where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			// Detail columns: 1 name, 2 Qty, 4 Unit, 5 DQty, 7 DUnit.
			Cursor crDetails =db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails "+
					" where MID=?", new String[]{String.valueOf(ID)});
			// With no matching master, forcheck stays empty and the result is true.
			if(crMaster!=null)
			{
				if(crMaster.getCount()>0)
				{
					print.delete(0, print.length());
					
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					
					print.append(StringUtils.center(crCompany.getString(3), 48)+"\n");//Company Name
					if(crCompany.getString(4).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(4)	, 48)+"\n");//Street1
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(5)	, 48)+"\n");//Street2
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(6)	, 48)+"\n");//City
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						print.append(StringUtils.center("PIN "+crCompany.getString(7)	, 48)+"\n");//PIN
					}
					
					String city =(crCompany.getString(16).trim().length()>0)?crCompany.getString(16).trim():"";//Country
					city =(crCompany.getString(18).trim().length()>0)?(city.trim().length()>0)?city+","+crCompany.getString(18).trim():crCompany.getString(18).trim():city;//State
					if(city.trim().length()>0)
					{
						print.append(StringUtils.center(city, 48)+"\n");//Country State
					}
					String contacts =(crCompany.getString(8).trim().length()>0)?crCompany.getString(8).trim():"";//Phone
					contacts =(crCompany.getString(9).trim().length()>0)?(contacts.trim().length()>0)?contacts+","+crCompany.getString(9).trim():crCompany.getString(9).trim():contacts;//Mobile
					if(contacts.trim().length()>0)
					{
						print.append(StringUtils.center(contacts, 48)+"\n");//contacts
					}
					if(crCompany.getString(10).trim().length()>0)
					{
						print.append(StringUtils.center(crCompany.getString(10).trim()	, 48)+"\n");//E-Mail
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						print.append(StringUtils.center((permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()	, 48)+"\n");
					}
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
					{
						print.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim()	, 48)+"\n");
					}
					print.append("\n");
					
					// The trimmed TransferType is appended to the title, for example STOCK UNLOAD.
					print.append(StringUtils.center("STOCK "+crMaster.getString(5).trim(), 48)+"\n");//transfer type title
					print.append(seperator);
					
					print.append("NO."+crMaster.getString(0)+"\n");//Voucher number, date & time
					print.append(String.format("%-24s", "DATE "+crMaster.getString(1)));
					print.append(String.format("%24s", "TIME "+crMaster.getString(2))+"\n");
					
					print.append(seperator);
					
					print.append(String.format("%-10s", "Godwon : "));
					print.append(crMaster.getString(3)+"\n");//GodownNname
					
					// UNLOAD, DAMAGETRANSFER and REPLACE have no destination line; other types
					// print Godown (column 6) as To Godown.
					if(!crMaster.getString(5).trim().equals("UNLOAD") && !crMaster.getString(5).trim().equals("DAMAGETRANSFER")&&
							!crMaster.getString(5).trim().equals("REPLACE"))
					{
						print.append(String.format("%-10s", "To Godown : "));
						print.append(crMaster.getString(6)+"\n");//To Godwon
					}
					
					// The item count is the number of detail rows.
					print.append(String.format("%-15s", "No Of Items : "));
					print.append(crDetails.getCount()+"\n");
					
					print.append(String.format("%-4s", "Sln"));
					print.append(String.format("%-30s", "ItemName"));
					print.append(String.format("%7s", "Qty"));
					print.append(String.format("%7s", "Unit")+"\n");
					
					print.append(seperator);
					
					// Two lines per item: serial and name, then 34 spaces, quantity 7 and unit 7.
					for(int i=0;i<crDetails.getCount();i++)
					{
						crDetails.moveToPosition(i);
						
						print.append(String.format("%-4s", (i+1)+""));
						print.append(String.format("%-44s", crDetails.getString(1))+"\n");
						print.append(String.format("%34s", ""));
						// DAMAGETRANSFER and REPLACE print DQty and DUnit; every other type prints
						// Qty and Unit.
						if(!crMaster.getString(5).trim().equals("DAMAGETRANSFER")&&!crMaster.getString(5).trim().equals("REPLACE"))
						{
							print.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
							print.append(String.format("%7s", crDetails.getString(4).trim())+"\n");
						}
						else
						{
							print.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(5))));
							print.append(String.format("%7s", crDetails.getString(7).trim())+"\n");
						}
						
					}
					print.append(seperator);
					crDetails.close();
					
					// The narration prints only when the setting is on and the text is not blank.
					if(dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length()>0)
					{
						print.append("\n");
						print.append("Narration : "+crMaster.getString(4).trim());
					}
					if(dbUtils.isPrintDateInBtPrinter())
					{
						print.append("\n");
						print.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");//for display Current Date & Time
					}
				}
				crMaster.close();
			}
			forcheck.append(print);
			print.delete(0, print.length());
		}
		catch(Exception e)
		{
			tvMessage.setText(""+e.toString());
			return false;
		}
		return true;
	}

/**
 * Printing dialog that sends a receipt over a Bluetooth RFCOMM socket as ESC/POS bytes: feed,
 * optional logo, text body, optional QR, feed, optional drawer kick, cut.
 */
    //<editor-fold desc="Bluetooth Thread : Handles Opening & Closing of BT">

    void beginListenForData(){
        // Starts a thread that reads the printer's replies, collecting bytes until a newline and
        // turning each complete line into US-ASCII text.
        try{
            // Handler on the main looper. Each complete line posts a runnable to it, and that
            // runnable's body is empty.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Byte 10 is the newline character that ends each reply line.
            final byte delimiter = 10;

            // Reset for the new connection, so a stop flag left by the previous closeBT does not
            // end the loop at once.
            stopWorker = false;
            readBufferPosition = 0;
            // A fresh 1024-byte buffer for each connection.
            readBuffer = new byte[1024];
            workerThread = new Thread(new Runnable(){
                public void run(){
                    // Loops until the thread is interrupted, until closeBT sets stopWorker, or
                    // until a read fails.
                    while(!Thread.currentThread().isInterrupted() && !stopWorker){
                        try {
                            // available() is checked first, so read is only called when bytes are
                            // waiting and does not block.
                            int bytesAvailable = mmInputStream.available();
                            if(bytesAvailable  > 0){
                                byte[] packetBytes = new byte[bytesAvailable];
                                // Reads exactly the bytes reported as available into a new array.
                                mmInputStream.read(packetBytes);
                                for(int i=0;i<bytesAvailable;i++){
                                    byte b = packetBytes[i];
                                    if(b == delimiter){
                                        // The bytes before the newline are copied out and the
                                        // buffer restarts at 0; the newline itself is not stored.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer,0,encodedBytes,0,encodedBytes.length);
                                        String data = new String(encodedBytes,StandardCharsets.US_ASCII);
                                        readBufferPosition = 0;

                                        handler.post(new Runnable(){
                                            public void run(){

                                            }
                                        });
                                    }
                                    else{
                                        // Any other byte is added to the current line.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read error, such as a stream closed by closeBT, ends the loop.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }
        catch (Exception e){
            // A failure to start is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Stops the reader first, then closes the output stream, the input stream and the socket.
     * Errors are only logged, so the print thread carries on.
     */
    void closeBT() {
        try {
            // Setting stopWorker before closing lets the reader leave its loop.
            stopWorker = true;
            if (mmOutputStream != null) mmOutputStream.close();
            if (mmInputStream != null) mmInputStream.close();
            if (mmSocket != null) mmSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the printer among the paired devices by address or name and stores it in mmDevice.
     */
    void findBT(String btName) {
        try {
            // On a device without Bluetooth the adapter is null and the next call throws into the
            // catch below.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The enable request is only launched; the search continues at once, and
            // getBondedDevices returns an empty set while Bluetooth is off.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            // Only devices already paired in system settings are searched.
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The address or name match is exact and case-sensitive, and the first hit
                    // wins. With no match, mmDevice keeps its previous value.
                    if (device.getAddress().equals(btName) || device.getName().equals(btName)){
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so openBT runs next in either case.
            e.printStackTrace();
        }
    }

    //</editor-fold>

    private void updatePrintCount(final boolean Init)
    {
        // Init true only refreshes the counter text; false first adds one print for Type and ID.
        // Both run on the UI thread, because the call also comes from the print thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!Init)
                {
                    // Adds one to the stored print count of this voucher.
                    dbUtils.incrementPrintCount(Type, ID);
                }
                // Shows count/limit, for example 2/5, or 2/NA when printMaxLimit is 0.
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit==0?"NA":printMaxLimit));
            }
        });

    }
    /**
     * Cancel closes the dialog. Print checks the limit, then builds the text on the UI thread
     * before PrintMposData hands the Bluetooth work to a background thread.
     */
    @Override
    public void onClick(View view) {
        if(view==btnCancel)
        {
            finish();
        }
        else if(view==btnPrint)
        {
            // Only SALES, RECEIPT, ORDER, SALESRETURN and PAYMENT are limited, and only when
            // isLimitPrintCount holds.
            if(dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
            {
                // Printing is blocked once the stored count reaches a positive limit: a limit of 3
                // with 3 prints shows the toast.
                if(printMaxLimit>0 && printMaxLimit <=dbUtils.getPrintCount(Type, ID))
                {
                    Utils.showToast("Print Limit Exceeded",Toast.LENGTH_LONG);
                    return;
                }

            }

            PrintMposData();
        }

    }

    /**
     * Sets up the dialog: loads the settings into fields, reads the intent extras and shows the
     * print counter for limited types.
     */
    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.dialog_printing);
        // db and dbUtils belong to the base activity; they must be set before any dbUtils call
        // below.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Feature switches are read once per dialog.
        permissions= Utils.getApplicationFeatures();
        // A 48-character dash rule matches the printer width used by every builder.
        seperator= Utils.getSeperatorline("-",48);
        // Currency decimals are read once and used by every builder.
        currencyNOD= dbUtils.getCurrencyDecimals();
        // The print limit is read once here; 0 means no limit.
        printMaxLimit= dbUtils.getPrintCount();

        topTear= dbUtils.getTearGapTop();
        bottomTear= dbUtils.getTearGapBottom();
        // A negative top gap becomes 0 and a bottom gap of 0 or less becomes 4, so −2 gives 0 and
        // 0 gives 4.
        topTear=Math.max(topTear,0);
        bottomTear=bottomTear<=0?4:bottomTear;


        btnPrint=findViewById(R.id.completesale_printbtn);
        btnCancel=findViewById(R.id.completesale_cancelbtn);
        tvPrinter=(TextView)findViewById(R.id.printing_policy);
        tvMessage=(TextView)findViewById(R.id.msg);

        vw_PrintCount=findViewById(R.id.printing_countdetail);
        tvPrintCount=(TextView)findViewById(R.id.printing_printcount);


        // Clears any message left from an earlier state.
        tvMessage.setText("");
        // The part in brackets is added only when the trimmed getPrinterModel value is non-empty.
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length()>0?" (" + dbUtils.getPrinterModel().trim() + ") ":""));
        // Print starts enabled; PrintMposData disables it while a job runs.
        btnPrint.setEnabled(true);


        // TYPE must be present; the Type.equals calls below throw on null.
        Type=getIntent().getStringExtra("TYPE");
        // ID defaults to 0 when the extra is missing.
        ID=getIntent().getIntExtra("ID",0);
        FROM=getIntent().getStringExtra("FROM");

        // ISESTIMATE defaults to false.
        isEstimate=getIntent().getBooleanExtra("ISESTIMATE",false);

        // The counter is shown only for limited types; updatePrintCount(true) fills it without
        // counting.
        if(dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
        {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }
        else
        {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // Both buttons share onClick, which tells them apart by view identity.
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    /**
     * Connects an RFCOMM socket to mmDevice using the serial port UUID, takes its streams and
     * starts the reader.
     */
    void openBT() {
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            // Throws if findBT found no device, because mmDevice is then null; the catch below
            // absorbs the exception.
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect() blocks until the printer answers or the attempt fails, which is why
            // PrintMposData runs this on a background thread.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            // The reader starts only after both streams are taken.
            beginListenForData();
        } catch (Exception e) {
            // Errors are only logged here. The next write in sendData then fails, and a failure
            // other than IOException reaches the catch in PrintMposData's thread.
            e.printStackTrace();
        }
    }

    /**
     * Writes one job in order: top feed, optional logo, print-mode reset, the text of forcheck,
     * optional QR code for sales, reset, bottom feed, optional drawer kick and cut. Returns false
     * after an IOException, which PrintMposData uses to skip the count update.
     */
    boolean sendData() {
        try {
            // ESCUtil.nextLine(topTear) produces the top feed.
            mmOutputStream.write(ESCUtil.nextLine(topTear));

            //PRINT OUT MY LOGO IMAGE
            if(dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length()>0)
            {
                // The logo is a JPEG named after the company id in the app's Documents download
                // folder.
                File path;
                // On Android R and later the folder is resolved through
                // getExternalStoragePublicDirectory; older versions build it from the external
                // storage root.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+ "/MPOS2.O/DownLoad/" +dbUtils.getCompanyId()+"/Logo/");
                }else {
                    path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
                }
                // The folder is created if it is missing. A missing file gives a null bitmap, and
                // then no logo is sent.
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(path, dbUtils.getCompanyId() + ".jpg");

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The logo is sent only when the file decoded into a bitmap.
                if (dbUtils.isLogoInPrint() && bitmap != null && dbUtils.getLogoUrl().length()>0) {

                    // The same three bytes are sent before and after the image, and again around
                    // the text and the QR code.
                    byte[] prefixes = {
                            (byte) 0x1B,
                            (byte) 0x21, (byte) 0x00};
                    mmOutputStream.write(prefixes);
                    // Center alignment is set before the image and again before the QR code.
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    // BytesUtil.decodeBitmap turns the bitmap into printer image bytes.
                    mmOutputStream.write(BytesUtil.decodeBitmap(bitmap));
                    mmOutputStream.write(prefixes);
                }
            }



            byte[] cc = new byte[]{(byte) 0x1B, (byte) 0x21, 0x00};
            mmOutputStream.write(cc);
            // A trailing newline ends the last text line. getBytes uses the platform default
            // charset, which is UTF-8 on Android.
            String msg=forcheck.toString()+"\n";
            // Writes the whole text to logcat under the tag msg.
            Log.e("msg", msg);
            mmOutputStream.write(msg.getBytes());


            // Only sales print the QR code, and only with isSaQrEnabled and a non-empty payload
            // from the sales builder.
            if(Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() >0)
            {
                // Utils.getQrCode renders the payload as a bitmap.
                Bitmap bitmap =Utils.getQrCode(SAQRString);
                try {
                    byte[] cc1 = new byte[]{(byte) 0x1B, (byte) 0x21, 0x00};
                    mmOutputStream.write(cc1);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(BytesUtil.decodeBitmap(bitmap));
                    mmOutputStream.write(cc1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            mmOutputStream.write(cc);
            // The bottom feed comes before the cut.
            mmOutputStream.write(ESCUtil.nextLine(bottomTear));
            // The cash drawer opens only for sales, and only when the cash drawer setting is Yes.
            if(Type.equals("SALES") && dbUtils.getCashDrawer().equals("Yes")) {
                mmOutputStream.write(ESCUtil.DrawerOpen());
            }
            // The cut is the last command of the job.
            mmOutputStream.write(ESCUtil.cutter());
            return true;
        } catch (IOException ex) {
            // The error text is posted to the UI thread, because this runs on the print thread.
            runOnUiThread(() -> tvMessage.setText(ex.toString()));
            return false;
        }

    }
}
