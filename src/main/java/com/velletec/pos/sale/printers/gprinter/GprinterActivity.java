package com.velletec.pos.sale.printers.gprinter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import java.util.Vector;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import java.lang.reflect.Type;
import com.google.gson.Gson;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter.Alignment;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter.FontType;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands.EscPrinter.ToggleState;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.printers.gprinter.EscPrinterCommands;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import java.io.File;

/**
 * One print session for one voucher or report: the Print and Cancel buttons route through onClick,
 * fields filled in onCreate (settings, logo, intent extras) stay fixed for the session, and esc
 * and crCompany are rebuilt on every press of Print.
 */
public class GprinterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action text the status receiver tests for; registerBroadcast registers the same text as a
     * separate literal, so a change here has to be made there as well or no status will ever
     * arrive.
     */
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    private static final String DEBUG_TAG = "GprinterActivity_";
    /**
     * Request code passed with ACTION_REQUEST_ENABLE when getBluetoothDevice finds the adapter
     * switched off.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Port settings for the printer: onCreate creates it, getBluetoothDevice fills in the stored
     * address and port type 4, and the status receiver and connectOrDisConnectToDevice flip its
     * connected flag, which decides whether the next connect call opens or closes the port.
     */
    private GpPortSettings.PortParam mPortParam = null;
    private View btnPrint;
    private View btnCancel;
    private TextView tvPrinter;
    private TextView tvMessage;
    private TextView tvPrintCount;
    private View vw_PrintCount;
    /**
     * Remote print service proxy, set in onServiceConnected and cleared in onServiceDisconnected;
     * openPort, closePort and sendCommand all go through it, each with port index 0.
     */
    private GpAidl.GpService mGpService;
    /**
     * Kept so onDestroy can unbind the same connection object that connection() bound.
     */
    private PrinterServiceConnection conn = null;

    /**
     * Voucher _id from the ID extra, 0 when absent; single-voucher builders find the master row by
     * it and the detail rows by MID, and the print count is stored per Type and ID.
     */
    private int ID;
    private String FROM;
    /**
     * Document kind from the TYPE extra; PrintMposData switches on it, so it has to be non-null
     * when Print is pressed, and it is also passed to the print-count, outstanding-balance and
     * consignee helpers.
     */
    private String Type;
    /**
     * Command buffer; PrintMposData assigns a new instance on every print, so each press starts
     * from a new buffer rather than appending to the previous receipt's bytes.
     */
    private EscPrinterCommands.EscPrinter esc = null;
    /**
     * Rule line of 48 dashes built in onCreate; most receipt rows are padded with String.format
     * widths that add up to 48 so they end under its last dash, for example %-5s plus %-43s for
     * the serial and item name.
     */
    private String seperator = "";
    /**
     * Blank lines fed before and after every document; onCreate raises a negative top value to 0
     * and replaces a bottom value of 0 or less with 4.
     */
    private int topTear;
    private int bottomTear;
    /**
     * ISESTIMATE extra; for SALES it selects creatEstimateSalesData, and for RECEIPT it swaps the
     * full company header for the second company name only.
     */
    private boolean isEstimate;
    /**
     * Company header row, read by column position in every builder that prints a header;
     * PrintMposData closes and reopens it at the start of each print and onDestroy closes the last
     * one.
     */
    private Cursor crCompany = null;
    /**
     * Money decimals, read from dbUtils in onCreate and spliced into format strings: with 2, "%."
     * + currencyNOD + "f" becomes %.2f and 12.5 prints as 12.50. The item queries also pass it to
     * SQL round().
     */
    private int currencyNOD = 2;
    /**
     * Print limit per counted voucher from dbUtils.getPrintCount(); 0 means no limit, which the
     * counter label shows as NA and which onClick never blocks.
     */
    private int printMaxLimit = 0;
    /**
     * Logo decoded in onCreate from <companyId>.jpg; it stays null when the logo setting is off or
     * the file cannot be decoded, and the builders then feed a line or set a mode instead of
     * adding an image.
     */
    private Bitmap logoimg = null;
    /**
     * QR payload from the sale's SAQREncryptedData column, stored by creatSalesData and printed as
     * an image near the end of a SALES receipt when it is non-empty and the setting is on.
     */
    private String SAQRString = "";
    private ApplicationPermissions permissions;

    /**
     * E-invoice fields copied from the sales master row by creatSalesData; the IRN block prints
     * only when INDEIDetails is "Yes" and the IRN number is non-empty, so these initial values
     * leave it off.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    /**
     * Sales-return copies of the e-invoice fields, filled by creatSalesReturnData and tested by
     * its own IRN block in the same way.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    /**
     * Builds the whole document for Type into a new buffer and sends it. The order is fixed: the
     * top tear feed goes in first, crCompany is queried for the builders, one builder appends the
     * body, the bottom tear feed follows, and only then are the bytes encoded and sent. A builder
     * that throws has already appended part of its output, and that part is still sent. The count
     * rises only when counted is true and the service answers SUCCESS.
     */
    private void PrintMposData() {

        esc = new EscPrinterCommands.EscPrinter();

        esc.addFeedLines((byte) topTear);

        // A cursor from an earlier print is closed before the header query runs again, so pressing
        // Print repeatedly does not leave header cursors open.
        if (crCompany != null) crCompany.close();
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // With godown addresses on, the header comes from GodownMaster with each field falling
        // back to the company value when the godown's is null. In this query position 3 is
        // DisplayName, 4 to 6 Address1 to Address3, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12
        // GSTIN, 16 Country, 18 State and 39 ExciseNo, the positions the builders read. The godown
        // name match ignores case.
        if (dbUtils.isPrintGodownAddress()) {
            crCompany.close();
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName," +
                    "ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2," +
                    "ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode," +
                    "ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email," +
                    "CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId," +
                    "ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State," +
                    "isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo," +
                    "IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS," +
                    "AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl," +
                    "ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo " +
                    "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  " +
                    "WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }

        // Stays false unless one of the sale, receipt, full order or sales return builders sets
        // it, so only those four can advance the print count.
        boolean counted = false;
        // Type has to be non-null here; a Type with no case below adds nothing between the two
        // tear feeds.
        switch (Type) {

            case "SALES":
                // With SRR at 0 a sale prints through creatSalesData, or creatEstimateSalesData
                // for estimates; with SRR non-zero only estimates are built, and a non-estimate
                // sale leaves the buffer holding just the two tear feeds.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        counted = creatSalesData();
                    } else {
                        creatEstimateSalesData();
                    }
                } else {
                    if (isEstimate) {
                        creatEstimateSalesData();
                    }
                }
                break;

            case "RECEIPT":
                counted = creatReceiptData();
                break;

            // Orders print either the short quantity-only list from creatSalesOrderDetailsData,
            // which does not count toward the limit, or the full priced order, which does.
            case "ORDER":
                if (dbUtils.isPrintODetailsOnly()) {
                    creatSalesOrderDetailsData();
                } else {
                    counted = creatSalesOrderData();
                }
                break;


            // Sales returns count toward the print limit like sales, receipts and full orders.
            case "SALESRETURN":
                counted = creatSalesReturnData();
                break;

            // The remaining document types only append output; their return values are not kept,
            // so they never change the print count.
            case "GRN/GRV":
                creatGRNGRVData();
                break;

            case "STOCKTRANSFER":
                creatStockTransferData();
                break;

            case "SALESREPORT":
                creatSalesReportData();
                break;

            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;

            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;

            case "ORDERREPORT":
                creatOrderReportData();
                break;

            case "LSREPORT":
                creatLSReportData();
                break;

            case "STOCKREQUEST":
                creatStockRequestData();
                break;

            case "PRODUCTION":
                creatProductionData();
                break;

            case "LSDETAILS":
                creatLSDetailsData();
                break;

            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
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
        }
        if (esc != null) {
            // The bottom tear feed is appended after the builder has run, so it follows even an
            // empty body.
            esc.addFeedLines((byte) bottomTear);
            // Send the collected ESC commands to the print service as Base64
            Vector<Byte> datas = esc.getCommand();
            // The buffer is a Vector<Byte>; it is copied into a Byte array and unboxed by
            // ByteTools so Base64 can encode the raw bytes, and the resulting string is what
            // sendCommand receives.
            Byte[] bytes = datas.toArray(new Byte[datas.size()]);
            String sss = Base64.encodeToString(ByteTools.ByteArrays.toBytes(bytes), Base64.DEFAULT);

            try {
                // The returned int indexes Result.values(); anything other than SUCCESS is turned
                // into text by PrinterStatus.describe and shown, and the count stays as it was.
                int rel = mGpService.sendCommand(0, sss);
                EscPrinterCommands.PrinterStatus.Result r = EscPrinterCommands.PrinterStatus.Result.values()[rel];
                if (r != EscPrinterCommands.PrinterStatus.Result.SUCCESS) {
                    String message = EscPrinterCommands.PrinterStatus.describe(r);
                    tvMessage.setText(message);
                } else if (counted)
                    updatePrintCount(false);
            } catch (RemoteException e) {
                // A RemoteException from the service is shown as text; the print count is not
                // touched.
                tvMessage.setText(e.toString());
            }

        }
    }

    /**
     * Binds the print service: the intent names the service action and is limited to this app's
     * package, and BIND_AUTO_CREATE starts the service if needed. onServiceConnected fires later
     * and continues with the Bluetooth connection.
     */
    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Prints the daily activity summary from the SUMMARYDATA extra, dated by DATADATE. Sales,
     * order, receipt, payment and return sections each depend on their permission flag; the
     * expense total has none. Each money row is 5 spaces, a 25-wide left label and a 12-wide right
     * amount, 42 columns in all. With no summary object only one feed line is added and true is
     * still returned.
     */
    private boolean creatDailyActiveSummaryData() {
        // Underline for totals: 37 underscores, indented by 5 so it ends under the amount column
        // at column 42.
        String seperatorline = Utils.getSeperatorline("_", 37);
        StringBuilder contentBuilder = new StringBuilder();
        String DATE = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData dailyAcitveTransactionSummaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            // Without a summary object the header and body are skipped entirely.
            if (dailyAcitveTransactionSummaryData != null) {
                contentBuilder.delete(0, contentBuilder.length());
                // crCompany was queried in PrintMposData; it has to be moved onto its first row
                // before any getString call.
                crCompany.moveToPosition(0);
                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                // The logo is added only when the setting is on, the bitmap decoded and a logo URL
                // is stored; otherwise a single feed line takes its place. A failure while adding
                // the image is only logged and the text continues.
                if (dbUtils.isLogoInPrint()) {
                    if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.addFeedLines((byte) 1);
                    }
                } else {
                    esc.addFeedLines((byte) 1);
                }
                // Company name in font B with the middle two toggles on; every later header line
                // goes back to font A with all toggles off.
                esc.setPrintModes(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON,
                        EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                esc.addText(crCompany.getString(3));
                esc.addLineFeed();
                esc.setPrintModes(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                        EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                // Each address line is printed only when it holds non-blank text, so empty columns
                // leave no blank lines. A null column throws on trim() and ends the builder in its
                // catch.
                if (crCompany.getString(4).trim().length() > 0) {
                    esc.addText(crCompany.getString(4));
                    esc.addLineFeed();
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    esc.addText(crCompany.getString(5));
                    esc.addLineFeed();
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    esc.addText(crCompany.getString(6));
                    esc.addLineFeed();
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    esc.addText("PIN " + crCompany.getString(7));
                    esc.addLineFeed();
                }
                // Country (16) and State (18) share one line joined by a comma; if only one is set
                // it stands alone, and if both are blank the line is left out.
                String addSt = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    addSt = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (addSt.trim().length() > 0) {
                        addSt += "," + crCompany.getString(18).trim();
                    } else {
                        addSt = crCompany.getString(18).trim();
                    }
                }
                if (addSt.trim().length() > 0) {
                    esc.addText(addSt);
                    esc.addLineFeed();
                }
                addSt = "";

                // Phone (8) and mobile (9) are joined onto one line in the same way.
                if (crCompany.getString(8).trim().length() > 0) {
                    addSt = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (addSt.trim().length() > 0) {
                        addSt += "," + crCompany.getString(9).trim();
                    } else {
                        addSt = crCompany.getString(9).trim();
                    }
                }
                if (addSt.trim().length() > 0) {
                    esc.addText(addSt);
                    esc.addLineFeed();
                }

                if (crCompany.getString(10).trim().length() > 0) {
                    esc.addText(crCompany.getString(10));
                    esc.addLineFeed();
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    // The tax-number label is GSTIN when gstTax is 1 and TRN for any other value.
                    esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                    esc.addLineFeed();
                }

                // The excise number prints only when the EXCS permission is 1 and the field is
                // non-blank.
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        esc.addText("EXCISE NO:" + crCompany.getString(39));
                        esc.addLineFeed();
                    }
                }

                // The title is still centered; alignment switches to LEFT right after it for the
                // body.
                contentBuilder.append("DAILY ACTIVITY SUMMARY REPORT\n");
                esc.addText(contentBuilder.toString());
                esc.addLineFeed();
                contentBuilder.delete(0, contentBuilder.length());

                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                contentBuilder.append(seperator);

                // User and godown come from the current settings, not from the summary object.
                contentBuilder.append("User : " + dbUtils.getUserName() + "\n");
                contentBuilder.append("Godown : " + dbUtils.getGodown() + "\n");
                contentBuilder.append("Date : " + DATE + "\n");
                contentBuilder.append(seperator);

                // Worked row: salesCashTotAMT 1234.5 with currencyNOD 2 becomes 1234.50,
                // right-aligned in 12 after 5 spaces and the label padded to 25.
                if (permissions.sales == 1) {
                    contentBuilder.append("SALES\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Credit Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesCreditTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cash Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesCashTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "UPI Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesUPITotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Card Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesCardTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(seperatorline);

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Total Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesTotAMT)) + "\n");
                }

                if (permissions.salesOrder == 1) {
                    contentBuilder.append("ORDER\n");
                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Sales Order AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.orderTotAMT)) + "\n");
                }

                if (permissions.receipt == 1) {
                    contentBuilder.append("RECEIPT\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cash Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.CashTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cheque Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.ChequeTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "UPI Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.UPITotAMT)) + "\n");

                    // The discount row appears only when receipt discounts are enabled; the
                    // receipt total below it prints either way.
                    if (dbUtils.isAddDiscInReceipt()) {
                        contentBuilder.append(String.format("%5s", ""));
                        contentBuilder.append(String.format("%-25s", "Total Disc AMT"));
                        contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.receiptTotDiscAMT)) + "\n");
                    }

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(seperatorline);

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Total Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.receiptTotAMT)) + "\n");
                }

                if (permissions.payment == 1) {
                    contentBuilder.append("PAYMENT\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cash Payment AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.payCashTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cheque Payment AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.payChequeTotAMT)) + "\n");


                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(seperatorline);

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Total Payment AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.payTotAMT)) + "\n");
                }

                if (permissions.salesReturn == 1) {
                    contentBuilder.append("SALES RETURN\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Sales Return AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.srTotAMT)) + "\n");
                }

                // Expenses have no permission check, so this section prints on every summary.
                contentBuilder.append("EXPENSES\n");

                contentBuilder.append(String.format("%5s", ""));
                contentBuilder.append(String.format("%-25s", "Total Exp.AMT"));
                contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.pettyExpToT)) + "\n");

                contentBuilder.append(seperator);

                // The whole body goes out as one text block and the builder is emptied afterwards.
                esc.addText(contentBuilder.toString());
                contentBuilder.delete(0, contentBuilder.length());
            }

            esc.addFeedLines((byte) 1);

            return true;
        } catch (Exception e) {
            // Any exception, including a null column in crCompany, is shown in tvMessage and false
            // returned; PrintMposData ignores this result and still sends whatever was appended
            // before the failure.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Callbacks for the print service bound in connection().
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        @SuppressLint("LongLogTag")
        public void onServiceDisconnected(ComponentName name) {
            Log.i(DEBUG_TAG + "GpService", "onServiceDisconnected() called");
            // The proxy is cleared until the service is reconnected and onServiceConnected runs
            // again.
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Wraps the binder in the AIDL proxy and starts the Bluetooth connection at once, so
            // opening the port always comes after a successful bind.
            mGpService = GpAidl.GpService.Stub.asInterface(service);
            getBluetoothDevice();
        }
    }

    /**
     * Receives the connect-status broadcasts registered in registerBroadcast; the code in
     * connect.status decides whether the port is marked connected, whether Print is enabled, or
     * whether the activity closes.
     */
    private final BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_CONNECT_STATUS.equals(action)) {
                // A broadcast without the status extra reads as 0, which takes the branch that
                // closes the activity.
                int type = intent.getIntExtra("connect.status", 0);
                intent.getIntExtra("printer.id", 0);

                Log.d(DEBUG_TAG, "connect status " + type);
                // Status 2 shows the progress indicator and marks the port not connected.
                if (type == 2) {

                    setProgressBarIndeterminateVisibility(true);
                    mPortParam.setConnected(false);
                } else if (type == 0) {

                    // Status 0 hides progress, shows a toast, marks the port not connected and
                    // finishes the activity.
                    setProgressBarIndeterminateVisibility(false);
                    Toast.makeText(GprinterActivity.this, "Printer Can not Connect", Toast.LENGTH_SHORT).show();

                    mPortParam.setConnected(false);
                    finish();
                } else if (type == 5) {

                    // Status 5 hides progress, marks the port connected and enables Print; no
                    // other place in the class enables the button.
                    setProgressBarIndeterminateVisibility(false);
                    mPortParam.setConnected(true);

                    btnPrint.setEnabled(true);
                } else if (type == 4) {
                    // Status 4 hides progress and shows the invalid-printer toast without touching
                    // the connected flag; any other code is only logged above.
                    setProgressBarIndeterminateVisibility(false);
                    Toast.makeText(GprinterActivity.this, "In valid Printer", Toast.LENGTH_SHORT).show();
                    System.out.println("Please use Gprinter!");
                }
            }
        }
    };




    /**
     * Prints a sale as an estimate: the second company name instead of the company header,
     * optional bill number, date and customer block, item lines at the tax-inclusive rate and
     * amount, a free-items list, then sub total, discount, round off and total. Returns false only
     * when an exception is caught.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder sbData = new StringBuilder();
        // When the estimate keyword is to be hidden it is removed inside SQL from the upper-cased
        // item name, which is why the keyword is upper-cased too: keyword est and item Est Rice
        // print as " RICE", upper case with the leading space kept.
        boolean isRemoveVType=dbUtils.isEstHideKeyWord();
        String cVoucherType=dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor MasterData, detailData, detailData2,detailData3;
            // the voucher type is embedded in a SQL literal, so single quotes are doubled
            String itemNameColumn=isRemoveVType? "replace(upper(sd.ItemName),'"+cVoucherType.replace("'", "''")+"','')":"sd.ItemName";
            // Master positions used below: 0 VoucherNo, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3
            // VoucherAmount, 5 party (MailingName when set, else Party), 6 to 8 address lines with
            // nulls read as empty text, 11 GSTIN, 13 SalesMode, 14 EnteredName. The company filter
            // keeps another company's row with the same _id out.
            MasterData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,"+
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Detail positions read below: 1 item name, 3 Qty, 4 free qty, 5 Unit, 10 disc, 18
            // IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28 XField, XQty,
            // XCount. IncRate is the entered rate when rates are inclusive, otherwise IGST and
            // CESS are added, so 100 at 18% and 0% gives 118.00. The tiny constant before round()
            // lifts values stored just under a half, so 1.005 rounds to 1.01.
            detailData = db.rawQuery("Select sd.ItemID,"+itemNameColumn+",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                    "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc," +
                    "sd.eneteredQty,sd.enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN" +
                    " round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE "+
                    "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                    "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                    "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"+
                    "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,"+
                    "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,"+
                    "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "+
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "+
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId"+
                    " where MID=?", new String[]{String.valueOf(ID)});
            // Tax ledgers are read from the table ending in 2 when taxSeprate is 1, otherwise from
            // the plain table; both give Ledger, Rate and Amount.
            String cDltable=permissions.taxSeprate==1?"SalesLedgerDetails2":"SalesLedgerDetails";
            // Only the Discount ledger is printed on estimates, and the Amount test drops zero and
            // null amounts.
            detailData2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+cDltable+
                    " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});
            // Sub total is the sum of total, VatAmt, CESSAmt and ExciseAmt over all detail rows of
            // the voucher.
            detailData3 = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            if (MasterData != null) {
                if (MasterData.getCount() > 0) {
                    sbData.delete(0, sbData.length());
                    int nNOItems = 0;
                    crCompany.moveToPosition(0);
                    MasterData.moveToPosition(0);
                    MasterData.getString(13).trim();
                    esc.setPrintMode((byte) 1);
                    // Estimates carry no company header; only the second company name, when set,
                    // is printed above the body.
                    if(dbUtils.getCompanyName2().length()>0) {
                        esc.addText(dbUtils.getCompanyName2());
                        esc.lineFeed();
                    }
                    sbData.append("\n");
                    esc.addText(sbData.toString());
                    esc.lineFeed();
                    sbData.delete(0, sbData.length());
                    esc.setAlignment(EscPrinter.Alignment.LEFT);
                    sbData.append(seperator);
                    // Records whether a bill number or date line was printed, so the second rule
                    // line appears only under them and two rules never stack.
                    boolean isDisplayed =false;
                    if(dbUtils.isEstBillNo()){
                        sbData.append("NO." + MasterData.getString(0) + "\n");
                        isDisplayed =true;
                    }
                    // Date on the left and time on the right, each padded to 24 columns, so the
                    // pair fills 48.
                    if(dbUtils.isPrintDateInBtPrinter()){
                        String sData = "DATE " + MasterData.getString(1);
                        sbData.append(String.format("%-24s", sData));
                        sData = "TIME " + MasterData.getString(2);
                        sbData.append(new StringBuilder().append(String.format("%24s", sData)).append("\n").toString());
                        isDisplayed =true;
                    }

                    if(isDisplayed){
                        sbData.append(seperator);
                    }
                    // The customer block is optional for estimates. A party of Cash with a
                    // non-blank EnteredName prints the entered name; any other party prints as
                    // stored.
                    if(dbUtils.isEstPrintWithCustDetails()) {
                        sbData.append(String.format("%-10s", "Customer : "));
                        sbData.append( new StringBuilder().append(MasterData.getString(5).trim().equals("Cash") && MasterData.getString(14).trim().length() > 0 ?
                                MasterData.getString(14).trim() : MasterData.getString(5)).append("\n").toString());
                        if (MasterData.getString(6).trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(MasterData.getString(6) + "\n");
                        }
                        if (MasterData.getString(7).trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(MasterData.getString(7) + "\n");
                        }
                        if (MasterData.getString(8).trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(MasterData.getString(8) + "\n");
                        }
                        if (MasterData.getString(11).trim().length() > 0) {
                            String gstName=permissions.gstTax==1?"GSTIN ":"TRN ";
                            sbData.append(String.format("%-10s", gstName));
                            sbData.append(MasterData.getString(11) + "\n");
                        }
                        sbData.append(seperator);
                    }

                    // Heading rows: Sln 5 and ItemName 43 make 48, and the numbers row is Qty 7,
                    // Unit 6, Rate 13, Disc 5, Amount 17, also 48.
                    sbData.append(String.format("%-5s", "Sln"));
                    sbData.append(new StringBuilder().append(String.format("%-43s", "ItemName")).append("\n").toString());
                    if(dbUtils.isXFieldInPrint()){
                        sbData.append(String.format("%7s", dbUtils.getXField1Label()));
                        sbData.append(new StringBuilder().append(String.format("%7s", dbUtils.getXField2Label())).append("\n").toString());
                    }
                    sbData.append(String.format("%7s","Qty"));
                    sbData.append(String.format("%6s","Unit"));
                    sbData.append(String.format("%13s","Rate"));
                    sbData.append(String.format("%5s","Disc"));
                    sbData.append(new StringBuilder().append(String.format("%17s","Amount")).append("\n").toString());
                    sbData.append(seperator);
                    int i = 0;
                    // Set by any row with free quantity; it triggers the separate free-items list
                    // after the priced rows.
                    boolean isFreeItem =false;
                    for (i = 0; i < detailData.getCount(); i++) {
                        detailData.moveToPosition(i);
                        if(detailData.getDouble(4)>0)
                            isFreeItem =true;
                        // Only rows with a paid quantity get a serial, so with rows paid,
                        // free-only, paid the serials printed are 1 and 2 and the middle row
                        // appears only under Free Items.
                        if(detailData.getDouble(3)>0) {
                            sbData.append(String.format("%-5s", "" + (++nNOItems)));
                            sbData.append(new StringBuilder().append(String.format("%-43s", detailData.getString(1))).append("\n").toString());
                            // XQty and XCount print only when the extra field is on and the row
                            // has XField text; zero values print nothing, so that line may hold
                            // one value or be empty.
                            if(dbUtils.isXFieldInPrint() && detailData.getString(26).trim().length()>0){
                                sbData.append(detailData.getDouble(27)>0?String.format("%7s", detailData.getDouble(27)):"");
                                sbData.append(new StringBuilder().append(detailData.getDouble(28)>0?String.format("%7s", detailData.getDouble(28)):"").append("\n").toString());
                            }
                            // Quantity decimals come from the item: MUNOD by default, ALTUNOD when
                            // the line's unit equals the item's second unit, both 3 when null. A
                            // BOX line with ALTUNOD 0 prints 2.0 as 2.
                            int MUNOD=detailData.getInt(22);
                            if(detailData.getString(5).trim().equals(detailData.getString(21))) {
                                MUNOD=detailData.getInt(23);
                            }
                            sbData.append(String.format("%7s",String.format("%."+MUNOD+"f",detailData.getDouble(3))));
                            sbData.append(String.format("%6s", detailData.getString(5)));
                            // Estimates show the tax-inclusive rate and amount from positions 18
                            // and 19 instead of the stored Rate and total.
                            sbData.append(String.format("%13s",String.format("%." + currencyNOD + "f",detailData.getDouble(18))));
                            sbData.append(String.format("%5s",MRApplication.decimal.format(detailData.getDouble(10))));
                            sbData.append(new StringBuilder().append(String.format("%17s",String.format("%." + currencyNOD + "f",detailData.getDouble(19)))).append("\n").toString());
                        }
                    }
                    // Free rows show only the ** marker, name and free quantity; the price columns
                    // are filled with spaces so the row still spans 48.
                    if(isFreeItem){
                        sbData.append("*Free Items\n");
                        for(i=0;i<detailData.getCount();i++){
                            detailData.moveToPosition(i);
                            if(detailData.getDouble(4)>0) {
                                sbData.append(String.format("%-5s","**"));
                                sbData.append(new StringBuilder().append(String.format("%-43s", detailData.getString(1))).append("\n").toString());
                                int MUNOD=detailData.getInt(22);
                                if(detailData.getString(5).trim().equals(detailData.getString(21))) {
                                    MUNOD=detailData.getInt(23);
                                }
                                sbData.append(String.format("%7s",String.format("%."+MUNOD+"f",detailData.getDouble(4))));
                                sbData.append(String.format("%6s",""));
                                sbData.append(String.format("%13s",""));
                                sbData.append(String.format("%5s",""));
                                sbData.append(new StringBuilder().append(String.format("%17s","")).append("\n").toString());
                            }
                        }
                    }
                    sbData.append(seperator);
                    // detailData is finished after both passes, so it is closed before the totals.
                    detailData.close();
                    detailData3.moveToPosition(0);
                    sbData.append(String.format("%-6s", ""));
                    sbData.append(String.format("%-12s", "Sub Total"));
                    sbData.append(String.format("%8s",  ":"));
                    // Sub total row: 6 spaces, 12-wide label, 8-wide colon and 22-wide amount, 48
                    // in all.
                    sbData.append(String.format("%22s", String.format("%." + currencyNOD + "f",detailData3.getDouble(0))) + "\n");
                    // sTotal starts from the detail sum and collects each printed discount amount,
                    // to derive the round off below.
                    double sTotal =detailData3.getDouble(0);
                    detailData3.close();
                    for(i=0;i<detailData2.getCount();i++)
                    {
                        detailData2.moveToPosition(i);
                        sbData.append(String.format("%-6s", ""));
                        sbData.append(String.format("%-12s",detailData2.getString(0).trim()));
                        sbData.append(String.format("%8s",":"));
                        sbData.append(new StringBuilder().append(String.format("%22s",String.format("%." + currencyNOD + "f", detailData2.getDouble(2)))).append("\n").toString());
                        sTotal +=detailData2.getDouble(2);
                    }
                    // Round off is what separates the saved voucher amount from sub total plus
                    // discounts: sub total 105.40, discount -5.00 and voucher 100.00 give -0.40.
                    // The line is left out only when the difference is exactly zero.
                    double roundOffValue=MasterData.getDouble(3)-sTotal;
                    if(roundOffValue!=0) {
                        sbData.append(String.format("%-6s", ""));
                        sbData.append(String.format("%-12s", "Round off"));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(new StringBuilder().append(String.format("%22s",String.format("%." + currencyNOD + "f", roundOffValue))).append("\n").toString());
                    }
                    detailData2.close();
                    sbData.append(String.format("%-6s", ""));
                    sbData.append(String.format("%-12s", "Total"));
                    // Total row: 6 spaces, 12-wide label and the voucher amount right-aligned in
                    // 30.
                    sbData.append(String.format("%30s", String.format("%." + currencyNOD + "f",MasterData.getDouble(3))) + "\n");
                    esc.addText(sbData.toString());
                    sbData.delete(0, sbData.length());
                }
                MasterData.close();
            }
        } catch (Exception e) {
            // On any exception the message is shown and false returned; PrintMposData ignores this
            // builder's result and still sends what was appended.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    // Prints the company header followed by the goods receive note / return lines.
    private boolean creatGRNGRVData(){
        // Returns true unless an exception is caught; when no voucher matches, only a trailing
        // feed line is added. Lines here are built for 42 columns rather than the 48 of the rule
        // line.
        boolean blnreturn = false;

        Cursor cr = null;
        Cursor crdet = null;

        StringBuilder sb = new StringBuilder();

        try {
            // Master positions: 0 VoucherNo, 1 date, 2 time, 3 party (MailingName when non-empty),
            // 4 Narration; detail positions: 1 ItemName, 2 Qty, 4 Unit.
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crdet = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{ String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    // The logo needs the setting, a decoded bitmap and a stored URL; if any of
                    // them is absent one feed line is added instead.
                    if (dbUtils.isLogoInPrint() && logoimg != null) {
                        if(dbUtils.getLogoUrl().length()>0) {
                            try {
                                esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            esc.feedLines((byte) 1);
                        }
                    }else{
                        esc.feedLines((byte) 1);
                    }

                    esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.addNewLine();

                    esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.addNewLine();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.addNewLine();
                    }
                    if(crCompany.getString(6).trim().length()>0) {
                        esc.addText(crCompany.getString(6));
                        esc.addNewLine();
                    }
                    if(crCompany.getString(7).trim().length()>0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.addNewLine();
                    }
                    // Country and state go on one line only if at least one is non-blank, joined
                    // with a comma when both are.
                    if(crCompany.getString(16).trim().length()>0 || crCompany.getString(18).trim().length() > 0){
                        String location="";
                        if(crCompany.getString(16).trim().length()>0){
                            location=crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0){
                            if(location.trim().length()>0){
                                location=location+","+crCompany.getString(18).trim();
                            }else{
                                location=crCompany.getString(18).trim();
                            }
                        }
                        if(location.trim().length() > 0){
                            esc.addText(location);
                            esc.addNewLine();
                        }
                    }

                    if(crCompany.getString(8).trim().length()>0 || crCompany.getString(9).trim().length() > 0){
                        String contact="";
                        if(crCompany.getString(8).trim().length()>0){
                            contact=crCompany.getString(8).trim();
                        }
                        if(crCompany.getString(9).trim().length()>0){
                            if(contact.trim().length()>0){
                                contact=contact+","+crCompany.getString(9).trim();
                            }else{
                                contact=crCompany.getString(9).trim();
                            }
                        }
                        if(contact.trim().length() > 0){
                            esc.addText(contact);
                            esc.addNewLine();
                        }
                    }

                    if(crCompany.getString(10).trim().length()>0) {
                        esc.addText(crCompany.getString(10));
                        esc.addNewLine();
                    }

                    if(crCompany.getString(12).trim().length()>0) {
                        String title = "TRN ";
                        if(permissions.gstTax==1){
                            title="GSTIN ";
                        }
                        esc.addText(title + crCompany.getString(12));
                        esc.addNewLine();
                    }
                    if(permissions.EXCS==1) {
                        if(crCompany.getString(39).trim().length()>0){
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.addNewLine();
                        }
                    }
                    esc.addText("GRN/GRV");
                    esc.addNewLine();
                    sb.delete(0, sb.length());
                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    sb.append(seperator);
                    // Date and time each take 21 columns, 42 together.
                    sb.append("NO." + cr.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(3) + "\n");
                    // The item count is the number of detail rows, whatever their quantities.
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crdet.getCount() + "\n");
                    sb.append(seperator);
                    // Heading widths 4, 26, 7 and 5 make 42; each item then takes two lines:
                    // serial and name padded to 42, then 30 spaces, quantity in 7 and unit in 5.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-26s","ItemName"));
                    sb.append(String.format("%7s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");

                    sb.append(seperator);

                    for (int i = 0; i < crdet.getCount(); i++) {
                        crdet.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1) + ""));
                        sb.append(String.format("%-38s", crdet.getString(1)) + "\n");
                        sb.append(String.format("%30s", ""));
                        // Quantity goes through the app-wide decimal formatter rather than
                        // per-item unit decimals.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crdet.getDouble(2))));
                        sb.append(String.format("%5s", crdet.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);
                    esc.addText(sb.toString());
                    sb.delete(0, sb.length());
                    // The detail cursor is finished; narration and print time follow as separate
                    // text commands.
                    crdet.close();
                    // Narration prints only with the setting on and non-blank text.
                    if(dbUtils.isNarrationInPrint()) {
                        if (cr.getString(4).trim().length() > 0) {
                            esc.addNewLine();
                            esc.addText("Narration : " + cr.getString(4).trim());
                        }
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        esc.addNewLine();
                        // The print time uses the app date format and the device clock at the
                        // moment the buffer is built.
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            // A trailing feed line is added on every path that did not throw, even when no voucher
            // was found.
            esc.feedLines((byte) 1);
            blnreturn = true;
        } catch (Exception ex) {
            // Exceptions are shown and false returned; the flag is otherwise set to true only at
            // the end.
            tvMessage.setText(ex.toString());
            blnreturn = false;
        }
        return blnreturn;
    }

    // Prints the company header followed by one ledger statement voucher passed in the intent.
    private boolean creatLSDetailsData(){
        // Prints one ledger statement voucher from intent extras: DATA holds the voucher, SERVERID
        // links its item and ledger rows, LNAME names the customer. Receipt, Payment and Journal
        // vouchers print ledger Dr and Cr columns; any other voucher type prints items, a sub
        // total, its ledgers and the total.
        boolean blnreturn = false;

        Cursor crdet = null;
        Cursor crldgrdet = null;
        int ServerID=0;
        LedgerStatementData LSD;
        String LName="";

        StringBuilder sb = new StringBuilder();

        try {
            // SERVERID defaults to 0, so without it both detail queries look up ServerMID 0.
            ServerID = getIntent().getIntExtra("SERVERID", 0);
            LSD = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            LName=getIntent().getStringExtra("LNAME");
            // Item positions: 1 ItemName, 2 Qty, 3 Unit, 4 Rate, 5 RateUnit, 6 DiscPer, 7 Amount.
            crdet = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{ String.valueOf(ServerID)});
            // Ledger positions: 0 LedgerName, 1 CrAmount, 2 DrAmount.
            crldgrdet = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{ String.valueOf(ServerID)});

            // Without a voucher object nothing is printed; both detail cursors are closed in the
            // else branch below.
            if (LSD != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);

                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                if (dbUtils.isLogoInPrint() && logoimg != null) {
                    if (dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 1);
                    }
                }else {
                    esc.feedLines((byte) 1);
                }

                esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                esc.addText(crCompany.getString(3));
                esc.addNewLine();

                esc.setFont(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);

                if (crCompany.getString(4).trim().length() > 0) {
                    esc.addText(crCompany.getString(4));
                    esc.addNewLine();
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    esc.addText(crCompany.getString(5));
                    esc.addNewLine();
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    esc.addText(crCompany.getString(6));
                    esc.addNewLine();
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    esc.addText("PIN " + crCompany.getString(7));
                    esc.addNewLine();
                }
                if (crCompany.getString(16).trim().length() > 0 || crCompany.getString(18).trim().length() > 0) {
                    String location = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        location = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (location.trim().length() > 0) {
                            location = location + "," + crCompany.getString(18).trim();
                        } else {
                            location = crCompany.getString(18).trim();
                        }
                    }
                    if (location.trim().length() > 0) {
                        esc.addText(location);
                        esc.addNewLine();
                    }
                }
                if (crCompany.getString(8).trim().length() > 0 || crCompany.getString(9).trim().length() > 0) {
                    String contact = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        contact = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (contact.trim().length() > 0) {
                            contact = contact + "," + crCompany.getString(9).trim();
                        } else {
                            contact = crCompany.getString(9).trim();
                        }
                    }
                    if (contact.trim().length() > 0) {
                        esc.addText(contact);
                        esc.addNewLine();
                    }
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    esc.addText(crCompany.getString(10));
                    esc.addNewLine();
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    String title = "TRN ";
                    if (permissions.gstTax == 1) {
                        title = "GSTIN ";
                    }
                    esc.addText(title + crCompany.getString(12));
                    esc.addNewLine();
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        esc.addText("EXCISE NO:" + crCompany.getString(39));
                        esc.addNewLine();
                    }
                }

                // The title names the main voucher type, as in LEDGER STATEMENT(Receipt).
                sb.append("LEDGER STATEMENT(" + LSD.VchTypeMain + ")\n");
                esc.addText(sb.toString());
                esc.addNewLine();
                sb.delete(0, sb.length());

                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                sb.append(seperator);
                // Voucher number, date and customer lines are padded to 42 columns.
                sb.append(String.format("%-42s","VCH.NO : " + LSD.VchNo)+"\n");
                sb.append(String.format("%-42s","DATE : " + LSD.VchDate)+"\n");
                // The customer line is left out when LNAME is blank.
                if(LName.trim().length()>0){
                    sb.append(String.format("%-42s","Customer : "+LName)+"\n");
                }
                sb.append(seperator);
                esc.addText(sb.toString());
                sb.delete(0,sb.length());

                // Receipt, Payment and Journal get a ledger layout of Ledger 20, Dr 14 and Cr 14,
                // 48 in all; other types get ItemName on its own 48-wide line with Qty 12, RATE
                // 14, DISC% 8 and TOTAL 14 below it.
                if(LSD.VchTypeMain.equals("Receipt") || LSD.VchTypeMain.equals("Payment") || LSD.VchTypeMain.equals("Journal")){
                    sb.append(String.format("%-20s","Ledger"));
                    sb.append(String.format("%14s","Dr"));
                    sb.append(String.format("%14s","Cr")+"\n");
                }else{
                    sb.append(String.format("%-48s","ItemName")+"\n");
                    sb.append(String.format("%-12s","Qty"));
                    sb.append(String.format("%14s","RATE"));
                    sb.append(String.format("%8s","DISC%"));
                    sb.append(String.format("%14s","TOTAL")+"\n");
                }


                sb.append(seperator);
                if(LSD.VchTypeMain.equals("Receipt") || LSD.VchTypeMain.equals("Payment") || LSD.VchTypeMain.equals("Journal")) {
                    for (int i = 0; i < crldgrdet.getCount(); i++) {
                        crldgrdet.moveToPosition(i);
                        // Dr comes from position 2 and Cr from position 1, so the amounts follow
                        // the column headings rather than the query order.
                        sb.append(String.format("%-20s", crldgrdet.getString(0).trim()));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crldgrdet.getDouble(2))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crldgrdet.getDouble(1))) + "\n");
                    }
                    crldgrdet.close();
                    crdet.close();
                    sb.append(seperator);
                }else {
                    double dblTotal = 0;
                    for (int i = 0; i < crdet.getCount(); i++) {
                        crdet.moveToPosition(i);
                        sb.append(String.format("%-48s", crdet.getString(1)) + "\n");
                        // Quantity and unit are joined without a space, so 2.0 and KG print as
                        // 2.0KG; the rate likewise carries its rate unit, as in 50.00KG.
                        sb.append(String.format("%-12s", crdet.getDouble(2) + crdet.getString(3)));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crdet.getDouble(4)) + crdet.getString(5)));
                        // The discount percent prints as Java's default double text, such as 5.0.
                        sb.append(String.format("%8s", crdet.getDouble(6)));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crdet.getDouble(7))) + "\n");
                        // dblTotal sums the item Amount column for the sub total line.
                        dblTotal = dblTotal + crdet.getDouble(7);
                    }
                    crdet.close();
                    sb.append(seperator);
                    // Sub total row: label 20, colon 10, amount 18.
                    sb.append(String.format("%-20s", "Sub Total"));
                    sb.append(String.format("%10s", ":"));
                    sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", dblTotal)) + "\n");

                    for (int i = 0; i < crldgrdet.getCount(); i++) {
                        crldgrdet.moveToPosition(i);
                        sb.append(String.format("%-20s", crldgrdet.getString(0)));
                        sb.append(String.format("%10s", ":"));
                        // Each ledger shows its Cr amount, or its Dr amount when Cr is exactly
                        // 0.0.
                        sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (crldgrdet.getDouble(1) == 0.0) ? crldgrdet.getDouble(2) : crldgrdet.getDouble(1))) + "\n");
                    }

                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%10s", ":"));
                    // The total uses the same rule on the voucher's own Cr and Dr amounts.
                    sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", (LSD.CrAmount == 0.0) ? LSD.DrAmount : LSD.CrAmount)) + "\n");
                    crldgrdet.close();
                }
                // Narration is appended after a blank line when non-blank.
                if(LSD.Narration.trim().length()>0){
                    sb.append("\n");
                    sb.append("Narration : "+LSD.Narration.trim()+"\n");
                }
                esc.addText(sb.toString());
                sb.delete(0,sb.length());
            } else {
                crdet.close();
                crldgrdet.close();
            }
            esc.feedLines((byte) 1);
            blnreturn = true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            blnreturn = false;
        }
        return blnreturn;
    }

    /**
     * Prints a ledger statement for a date range: company header, range and party, a two-line row
     * per voucher with Dr, Cr and running balance, then opening, current and closing figures read
     * from the intent extras rather than summed from the rows. Each block is sent through trim(),
     * which removes its leading spaces and its final line break.
     */
    private boolean creatLSReportData() {
        String sql;
        StringBuilder sbSUB= new StringBuilder();
        int sln=0;
        Cursor crTemp;
        try {
            // FILTER is matched anywhere inside VchNo or VchType.
            String mode=getIntent().getStringExtra("FILTER");
            String partyname =getIntent().getStringExtra("LNAME");
            String fromdate=getIntent().getStringExtra("FROMDATE");
            String todate=getIntent().getStringExtra("TODATE");
            double opB=getIntent().getDoubleExtra("OPENINGBAL",0);
            getIntent().getDoubleExtra("CURRENTBAL",0);
            double cBal=getIntent().getDoubleExtra("CLOSINGBAL",0);
            double currCR=getIntent().getDoubleExtra("CRTOTAL",0);
            double currDR=getIntent().getDoubleExtra("DRTOTAL",0);

            // One-row cursor holding the party name and the date range
            sql="Select ?,?,?";
            crTemp=db.rawQuery(sql,new String[]{String.valueOf(partyname),String.valueOf(fromdate),String.valueOf(todate)});

            // Rows in the range, dates compared through date() so a stored time part is ignored,
            // ordered by VchDate. Positions used: 4 VchDate, 5 VchType, 6 VchNo, 7 DrAmount, 8
            // CrAmount, 13 RunningBalance.
            final Cursor cr= db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate" ,new String[]{fromdate,todate,dbUtils.getCompanyId(),"%"+mode+"%","%"+mode+"%"});
            if (crTemp!=null) {
                // The one-row cursor always has a row when the query succeeds, so the report
                // prints even when no voucher matched.
                if (crTemp.getCount() > 0) {
                    sbSUB.delete(0, sbSUB.length());

                    crCompany.moveToPosition(0);
                    crTemp.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception ignore) {ignore.printStackTrace();}
                    } else {
                        esc.feedLines((byte) 1);
                    }

                    esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTB,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.ON,EscPrinterCommands.EscPrinter.ToggleState.ON,EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.printText(crCompany.getString(3));
                    esc.newLine();
                    esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTA,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.OFF,EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() >0){
                        esc.printText(crCompany.getString(4));
                        esc.newLine();
                    }
                    if (crCompany.getString(5).trim().length() >0){
                        esc.printText(crCompany.getString(5));
                        esc.newLine();
                    }
                    if (crCompany.getString(6).trim().length() >0){
                        esc.printText(crCompany.getString(6));
                        esc.newLine();
                    }
                    if (crCompany.getString(7).trim().length() >0){
                        esc.printText("PIN " + crCompany.getString(7));
                        esc.newLine();
                    }

                    // sql is reused as a plain text buffer, first for the country and state line
                    // and then for the phone line.
                    sql="";
                    if (crCompany.getString(16).trim().length() >0){
                        sql = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() >0){
                        if (sql.trim().length() > 0){
                            sql += "," + crCompany.getString(18).trim();
                        } else {
                            sql = crCompany.getString(18).trim();
                        }
                    }
                    if (sql.trim().length() >0){
                        esc.printText(sql);
                        esc.newLine();
                    }

                    sql="";
                    if (crCompany.getString(8).trim().length() >0){
                        sql = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() >0){
                        if (sql.trim().length() > 0){
                            sql += "," + crCompany.getString(9).trim();
                        } else {
                            sql = crCompany.getString(9).trim();
                        }
                    }
                    if (sql.trim().length() >0){
                        esc.printText(sql);
                        esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() >0){
                        esc.printText(crCompany.getString(10));
                        esc.newLine();
                    }
                    if (crCompany.getString(12).trim().length() >0){
                        esc.printText((permissions.gstTax==1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        esc.newLine();
                    }


                    if(permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.printText("EXCISE NO:" + crCompany.getString(39));
                            esc.newLine();
                        }
                    }

                    sbSUB.append("LEDGER STATEMENT\n");
                    esc.printText(sbSUB.toString().trim());
                    esc.newLine();
                    sbSUB.delete(0, sbSUB.length());
                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                    sbSUB.append(this.seperator);
                    // Range and party lines are padded to 42.
                    sbSUB.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                    if (partyname.trim().length() > 0) {
                        sbSUB.append(String.format("%-42s", "LNAME : " + partyname) + "\n");
                    }
                    sbSUB.append(this.seperator);
                    esc.printText(sbSUB.toString().trim());

                    sbSUB.delete(0, sbSUB.length());
                    // Each voucher takes two lines: Sln 4, date 12, type 10, number 16, then 4
                    // spaces with Dr 12, Cr 12 and balance 14, both 42 wide.
                    sbSUB.append(String.format("%-4s", "Sln"));
                    sbSUB.append(String.format("%-12s", "Vch.Date"));
                    sbSUB.append(String.format("%-10s", "Vch.Type"));
                    sbSUB.append(String.format("%-16s", "Vch.No") + "\n");
                    sbSUB.append(String.format("%-4s", ""));
                    sbSUB.append(String.format("%12s", "Dr"));
                    sbSUB.append(String.format("%12s", "Cr"));
                    sbSUB.append(String.format("%14s", "CL.Bal") + "\n");
                    sbSUB.append(this.seperator);
                    esc.printText(sbSUB.toString().trim());

                    sbSUB.delete(0, sbSUB.length());

                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        // sln counts printed rows from 1.
                        sln += 1;

                        sbSUB.append(String.format("%-4s", sln));
                        // Only the text before the first space of VchDate is kept, which drops a
                        // time part when one is stored.
                        sbSUB.append(String.format("%-12s", cr.getString(4).split(" ")[0]));
                        sbSUB.append(String.format("%-10s", cr.getString(5)));
                        sbSUB.append(String.format("%-16s", cr.getString(6)) + "\n");
                        sbSUB.append(String.format("%-4s", ""));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cr.getDouble(7))));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cr.getDouble(8))));
                        sbSUB.append(String.format("%14s", String.format("%." + currencyNOD + "f", cr.getDouble(13))) + "\n");
                    }

                    sbSUB.append(this.seperator);
                    esc.printText(sbSUB.toString().trim());
                    sbSUB.delete(0, sbSUB.length());
                    // Totals block: 18-wide label, Dr 12, Cr 12.
                    sbSUB.append(String.format("%-18s", "Total"));
                    sbSUB.append(String.format("%12s", "Dr"));
                    sbSUB.append(String.format("%12s", "Cr") + "\n");
                    sbSUB.append(this.seperator);
                    sbSUB.append(String.format("%-18s", "Opening Balance"));
                    // A negative opening balance prints under Dr with its minus sign; zero or
                    // positive prints under Cr. So -250 shows -250.00 in the first column and 250
                    // shows 250.00 in the second.
                    if (opB < 0) {
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", opB)));
                        sbSUB.append(String.format("%12s", "") + "\n");
                    } else {
                        sbSUB.append(String.format("%12s", ""));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", opB)) + "\n");
                    }
                    // Current totals always fill both columns from DRTOTAL and CRTOTAL.
                    sbSUB.append(String.format("%-18s", "Current Total"));
                    sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", currDR)));
                    sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", currCR)) + "\n");

                    sbSUB.append(String.format("%-18s", "Closing Balance"));
                    // The closing balance follows the same sign rule as the opening balance.
                    if (cBal < 0) {
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cBal)));
                        sbSUB.append(String.format("%12s", "") + "\n");
                    } else {
                        sbSUB.append(String.format("%12s", ""));
                        sbSUB.append(String.format("%12s", String.format("%." + currencyNOD + "f", cBal)) + "\n");
                    }

                    esc.printText(sbSUB.toString().trim());
                    sbSUB.delete(0, sbSUB.length());
                    cr.close();
                }
                crTemp.close();
            }
            esc.feedLines((byte) 1);
            // A feed line is added whether or not any rows printed.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints sales orders in a date range for the current company and user: header, godown, mode,
     * range, total count and amount, then a two-line row per order, newest first. Filters come
     * from XREQUEST, LID, LNAME and the godown permission; values are bound as parameters except
     * the numeric LID.
     */
    private boolean creatOrderReportData() {
        Cursor cr;
        String sql;
        StringBuilder sbSUB= new StringBuilder();
        try {
                String mode = getIntent().getStringExtra("FILTER");
                final int xrequest = getIntent().getIntExtra("XREQUEST", 0);
                final int lid = getIntent().getIntExtra("LID", 0);
                String partyname = getIntent().getStringExtra("LNAME");
                String fromdate = getIntent().getStringExtra("FROMDATE");
                String todate = getIntent().getStringExtra("TODATE");
                String sqlpry;
                // Values bound to the placeholders of the party and godown filters, in order
                List<String> filterArgs = new ArrayList<>();
                // XREQUEST 1 narrows to one party, by PartyID when LID is positive and by exact
                // party name otherwise; any other value applies only the catch-all clause.
                if (xrequest == 1) {
                    if (lid > 0) {
                        sqlpry = " AND PartyID=" + lid + " ";
                    } else {
                        // LIKE '%%' matches every non-null value, so this clause drops only rows
                        // whose VoucherNo and Party are both null.
                        sqlpry = " AND Party=? AND (VoucherNo like '%%' OR Party like '%%') ";
                        filterArgs.add(String.valueOf(partyname));
                    }
                } else {
                    sqlpry = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }

                String sqlgodown=" ";
                if (permissions.GSW == 1) {
                    // The godown match ignores case.
                    sqlgodown = " AND Godown=? COLLATE NOCASE";
                    filterArgs.add(String.valueOf(dbUtils.getGodown()));
                }

                // Cash and credit share one query; a missing mode fails here
                switch (mode) {
                    case "CASH":
                        break;
                    case "CREDIT":
                        break;
                }

                // Placeholder values in order: from date, to date, company, user, then party and
                // godown as they were added. With XREQUEST 1, LID 0 and GSW 1 that is six values
                // for six question marks. The three queries share this array, so their WHERE
                // clauses keep the same placeholder order.
                List<String> args = new ArrayList<>(Arrays.asList(fromdate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser()));
                args.addAll(filterArgs);
                String[] selectionArgs = args.toArray(new String[0]);

                // Mode is returned as an empty literal, so Mode cells print as spaces.
                sql= "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlpry + sqlgodown + " ORDER BY _id desc";
                cr = db.rawQuery(sql, selectionArgs);


                // SUM(1) counts the matching orders and SUM(VoucherAmount) totals them, in one
                // row.
                sql= "SELECT SUM(VoucherAmount),SUM(1)" + " FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlpry + sqlgodown  + " ORDER BY _id desc";
                final Cursor RSUM = db.rawQuery(sql,selectionArgs);

                sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + sqlpry + sqlgodown  + " ORDER BY _id desc) GROUP BY Unit";
                db.rawQuery(sql, selectionArgs).close();

                // Everything below, header included, prints only when at least one order matched.
                if (cr != null) {
                    if (cr.getCount() > 0) {
                        sbSUB.delete(0, sbSUB.length());

                        crCompany.moveToPosition(0);

                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                        if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                esc.printImage(logoimg, logoimg.getWidth(), 0);
                            } catch (Exception ignore) {ignore.printStackTrace();}
                        } else {
                            esc.feedLines((byte) 1);
                        }

                        esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                        esc.printText(crCompany.getString(3));
                        esc.newLine();
                        esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                        if (crCompany.getString(4).trim().length() > 0) {
                            esc.printText(crCompany.getString(4));
                            esc.newLine();
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            esc.printText(crCompany.getString(5));
                            esc.newLine();
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            esc.printText(crCompany.getString(6));
                            esc.newLine();
                        }
                        if (crCompany.getString(7).trim().length() > 0) {
                            esc.printText("PIN " + crCompany.getString(7));
                            esc.newLine();
                        }

                        sql = "";
                        if (crCompany.getString(16).trim().length() > 0) {
                            sql = crCompany.getString(16).trim();
                        }
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (sql.trim().length() > 0) {
                                sql += "," + crCompany.getString(18).trim();
                            } else {
                                sql = crCompany.getString(18).trim();
                            }
                        }
                        if (sql.trim().length() > 0) {
                            esc.printText(sql);
                            esc.newLine();
                        }

                        sql = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            sql = crCompany.getString(8).trim();
                        }
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (sql.trim().length() > 0) {
                                sql += "," + crCompany.getString(9).trim();
                            } else {
                                sql = crCompany.getString(9).trim();
                            }
                        }
                        if (sql.trim().length() > 0) {
                            esc.printText(sql);
                            esc.newLine();
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            esc.printText(crCompany.getString(10));
                            esc.newLine();
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                            esc.newLine();
                        }


                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                esc.printText("EXCISE NO:" + crCompany.getString(39));
                                esc.newLine();
                            }
                        }

                        esc.printText("ORDER REPORT");
                        esc.newLine();
                        sbSUB.delete(0, sbSUB.length());
                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                        sbSUB.append(this.seperator);
                        // Godown is printed from settings even when the godown filter is off.
                        sbSUB.append("Godown : " + dbUtils.getGodown() + "\n");
                        sbSUB.append("MODE : " + mode + "\n");
                        sbSUB.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                        if (partyname.trim().length() > 0) {
                            sbSUB.append(String.format("%-42s", "LNAME : " + partyname) + "\n");
                        }
                        // Summary heading: 6 spaces, Particulars 15, Count 10, Amount 17, 48 in
                        // all.
                        sbSUB.append(String.format("%-6s", ""));
                        sbSUB.append(String.format("%-15s", "Particulars"));
                        sbSUB.append(String.format("%10s", "Count"));
                        sbSUB.append(String.format("%17s", "Amount") + "\n");
                        RSUM.moveToPosition(0);
                        sbSUB.append(String.format("%-6s", ""));
                        sbSUB.append(String.format("%-15s", "Total"));
                        // The count is read as text so it prints without decimals.
                        sbSUB.append(String.format("%10s", RSUM.getString(1)));
                        sbSUB.append(String.format("%17s", String.format("%." + currencyNOD + "f", RSUM.getDouble(0))) + "\n");
                        RSUM.moveToPosition(1);

                        sbSUB.append(this.seperator);
                        // A single-party report drops the party column and heads the first row
                        // line with Mode only.
                        if (xrequest == 1) {
                            sbSUB.append(String.format("%-42s", "Mode") + "\n");
                        } else {
                            sbSUB.append(String.format("%-40s", "Party"));
                            sbSUB.append(String.format("%8s", "Mode") + "\n");
                        }
                        // Second line of each row: date 12, voucher number 21, amount 15.
                        sbSUB.append(String.format("%-12s", "DATE"));
                        sbSUB.append(String.format("%-21s", "VchNo"));
                        sbSUB.append(String.format("%15s", "Amount") + "\n");
                        sbSUB.append(this.seperator);

                        for (int i = 0; i < cr.getCount(); i++) {
                            cr.moveToPosition(i);
                            if (xrequest == 1) {
                                sbSUB.append(String.format("%-42s", cr.getString(7).trim()) + "\n");
                            } else {
                                sbSUB.append(String.format("%-40s", cr.getString(4).trim()));
                                sbSUB.append(String.format("%8s", cr.getString(7).trim()) + "\n");
                            }
                            sbSUB.append(String.format("%-12s", cr.getString(2).trim()));
                            sbSUB.append(String.format("%-21s", cr.getString(3).trim()));
                            sbSUB.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr.getDouble(5))) + "\n");
                        }

                        sbSUB.append(this.seperator);
                        // The report body goes out in one block.
                        esc.printText(sbSUB.toString());
                        sbSUB.delete(0, sbSUB.length());


                    }
                    cr.close();
                }
                RSUM.close();
                return true;

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints one petty expense voucher: header, number, date and time, one row per expense line
     * with fuel quantity, meter reading and amount, then the voucher total.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder printData = new StringBuilder();
        try {
            Cursor cr = null;
            // Master position 3 is ExpenseAmount; detail rows match on VchID with 0 Particulars, 1
            // Amount, 2 MeterReading, 3 FuelQty.
            cr = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM " +
                    "PettyExpenseMaster rm " +
                    " WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor crChild = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    // Alignment for commands which prints data
                    esc.selectAlignment(EscPrinter.Alignment.CENTER);
                    // Check and print Logo
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 1);
                    }
                    esc.selectPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.printAndLineFeed();
                    esc.selectPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.printAndLineFeed();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.printAndLineFeed();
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
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        String gsttrndata = "TRN ";
                        if (permissions.gstTax == 1) {
                            gsttrndata = "GSTIN ";
                        }
                        esc.addText(gsttrndata + crCompany.getString(12));
                        esc.printAndLineFeed();
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.printAndLineFeed();
                        }
                    }
                    // The title stays centered; alignment turns to LEFT for the body.
                    esc.addText("PETTY EXPENSE");
                    esc.printAndLineFeed();
                    printData.delete(0, printData.length());
                    esc.selectAlignment(EscPrinter.Alignment.LEFT);
                    printData.append(seperator);
                    printData.append("NO." + cr.getString(0) + "\n");
                    printData.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    printData.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    printData.append(seperator);
                    // Columns: Particulars 24, fuel quantity 8, meter reading 8, amount 8, 48 in
                    // all.
                    printData.append(String.format("%-24s", "Particulars"));
                    printData.append(String.format("%8s", "F.Qty "));
                    printData.append(String.format("%8s", "Metr.R"));
                    printData.append(String.format("%8s", "Amount") + "\n");
                    printData.append(seperator);
                    if (crChild != null) {
                        for (int i = 0; i < crChild.getCount(); i++) {
                            crChild.moveToPosition(i);
                            printData.append(String.format("%-24s", crChild.getString(0)));
                            // Fuel quantity and meter reading print as Java's default double text,
                            // such as 12.5, while the amount uses currency decimals.
                            printData.append(String.format("%8s", crChild.getDouble(3)));
                            printData.append(String.format("%8s", crChild.getDouble(2)));
                            printData.append(String.format("%8s", String.format("%." + currencyNOD + "f", crChild.getDouble(1))) + "\n");
                        }
                        crChild.close();
                        printData.append(seperator);
                    }
                    // Total line: label 8 and amount 40.
                    printData.append(String.format("%-8s", "Amount"));
                    printData.append(String.format("%40s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printData.append("\n");
                        printData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            // The buffer is sent after the master cursor is closed; when no voucher matched it is
            // empty and only a line feed goes out.
            esc.addText(printData.toString());
            esc.printAndLineFeed();
            printData.delete(0, printData.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints petty expenses in a date range for the company and user: header, godown, mode and
     * range, then for each voucher its date and number, its expense lines and its total under a
     * short rule, and finally the count and total of all vouchers.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder printData = new StringBuilder();
        try {
            Cursor cr = null;
            String dataLine = "";
            // FILTER is only echoed as MODE on the report; it does not narrow the queries.
            String mode = getIntent().getStringExtra("FILTER");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            String[] args;

            // The godown filter is bound as a parameter, after the four fixed ones
            if (permissions.GSW == 1) {
                dataLine = " AND Godown=? COLLATE NOCASE";
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser(), String.valueOf(dbUtils.getGodown())};
            } else {
                dataLine = " ";
                args = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()};
            }
            // Builds each voucher's detail lines as a JSON array inside SQL: backslashes in
            // Particulars are doubled first and double quotes escaped after, so Fuel "A" becomes
            // Fuel \"A\" and stays inside its JSON string. A detail row with a null Amount,
            // MeterReading or FuelQty makes the whole || chain null, and group_concat skips it.
            // Vouchers with no details get a null column from the LEFT JOIN.
            cr = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm" +
                    " LEFT JOIN " +
                    "(SELECT " +
                    " vchID,'['||group_Concat(jsonObj)||']' as details " +
                    "FROM" +
                    " (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
                    "FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID" +
                    ") pd " +
                    "ON pm._id=pd.vchID " +
                    "WHERE " +
                    " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "
                    + dataLine + " ORDER BY _id desc", args);

            // Totals over the same range and filters, from the same args array: SUM(ExpenseAmount)
            // and SUM(1) as the voucher count.
            Cursor cr1 = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm " +
                    " WHERE " +
                    "date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
                    + dataLine, args);

            if (cr != null) {
                if (cr.getCount() > 0) {
                    printData.delete(0, printData.length());
                    crCompany.moveToPosition(0);
                    // Alignment for commands which prints data
                    esc.selectAlignment(EscPrinter.Alignment.CENTER);
                    // Check and print Logo
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 1);
                    }
                    esc.selectPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.printAndLineFeed();
                    esc.selectPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.printAndLineFeed();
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
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address = address + "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        esc.addText(address);
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        String gsttrndata = "TRN ";
                        if (permissions.gstTax == 1) {
                            gsttrndata = "GSTIN ";
                        }
                        esc.addText(gsttrndata + crCompany.getString(12));
                        esc.printAndLineFeed();
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.printAndLineFeed();
                        }
                    }
                    esc.addText("PETTY EXPENSE REPORT");
                    esc.printAndLineFeed();
                    printData.delete(0, printData.length());
                    esc.selectAlignment(EscPrinter.Alignment.LEFT);
                    printData.append(seperator);
                    // Godown from settings and the FILTER text head the body.
                    printData.append("Godown : " + dbUtils.getGodown() + "\n");
                    printData.append("MODE : " + mode + "\n");
                    printData.append(String.format("%-48s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    printData.append(seperator);
                    // Three 16-wide columns: date, voucher number, amount.
                    printData.append(String.format("%-16s", "DATE"));
                    printData.append(String.format("%-16s", "VchNo"));
                    printData.append(String.format("%16s", "Amount") + "\n");
                    printData.append(seperator);
                    for (int i = 0; i < cr.getCount(); i++) {
                        cr.moveToPosition(i);
                        // The parser and list type are built per row; the JSON parses into
                        // PettyExpenseDetails objects whose fields are read directly.
                        Gson parser = new Gson();
                        Type listType = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
                        }.getType();
                        // Gson returns null for a null string, which the loop guard turns into no
                        // detail lines for that voucher.
                        List<PettyExpenseData.PettyExpenseDetails> InvDetails = parser.fromJson(cr.getString(6), listType);
                        printData.append(String.format("%-16s", cr.getString(2).trim()));
                        printData.append(String.format("%-16s", cr.getString(3).trim()) + "\n");
                        for (int j = 0; InvDetails != null && j < InvDetails.size(); j++) {
                            printData.append(String.format("%-16s", ""));
                            // Each expense line is indented 16, then particulars 16 and amount 16.
                            printData.append(String.format("%-16s", InvDetails.get(j).Particulars.trim()));
                            printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", InvDetails.get(j).Amount)) + "\n");
                        }
                        // A ten-character rule right-aligned in 48 sits above the voucher total,
                        // which prints after 32 spaces in a 16-wide column.
                        printData.append(String.format("%48s", Utils.getSeperatorline("=", 10)));
                        printData.append(String.format("%-32s", ""));
                        printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", cr.getDouble(4))) + "\n");
                        printData.append(seperator);
                    }
                    if (cr1 != null) {
                        // The totals cursor has one row: count and sum of all matched vouchers.
                        for (int i = 0; i < cr1.getCount(); i++) {
                            cr1.moveToPosition(i);
                            printData.append("Total Expense =" + cr1.getInt(1) + "\n");
                            printData.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", cr1.getDouble(0)) + "\n");
                        }
                        cr1.close();
                        printData.append(seperator);
                    }
                }
                cr.close();
            }
            // Sent after the cursor closes; with no vouchers only a feed line follows.
            esc.addText(printData.toString());
            printData.delete(0, printData.length());
            esc.feedLines((byte) 1);
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

				    // Builds the physical stock receipt: company header, voucher details and the item list.
				    private boolean creatPhysicalStockData() {
				        // Item lines use 42 columns, with quantity from position 2 and unit from
				        // position 4.
				        StringBuilder sb = new StringBuilder();
				        try {
				            // Master positions: 0 VoucherNo, 1 date, 2 time, 3 fromGodown, 4
				            // Narration.
				            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
				                    "fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.getCompanyId()});
				            // Details by MID: 1 ItemName, 2 Qty, 4 Unit.
				            Cursor crDetails = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(this.ID)});
				            if (null != crMaster) {
				                if (crMaster.getCount() > 0) {
				                    sb.delete(0, sb.length());
				                    crCompany.moveToPosition(0);
				                    crMaster.moveToPosition(0);
				                    this.esc.setAlignment(Alignment.CENTER);
				                    if (BaseActivity.dbUtils.isLogoInPrint() && this.logoimg != null && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
				                        try {
				                            this.esc.printBitmap(this.logoimg, this.logoimg.getWidth(), 0);
				                        } catch (Exception e) {
				                            e.printStackTrace();
				                        }
				                    } else {
				                        this.esc.feedLines((byte) 1);
				                    }
				                    this.esc.setPrintModes(FontType.FONTB, ToggleState.OFF, ToggleState.ON, ToggleState.ON, ToggleState.OFF);
				                    this.esc.addText(crCompany.getString(3));
				                    this.esc.newLine();
				                    this.esc.setPrintModes(FontType.FONTA, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF);
				                    if (crCompany.getString(4).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(4));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(5).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(5));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(6).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(6));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(7).trim().length() > 0) {
				                        this.esc.addText("PIN " + crCompany.getString(7));
				                        this.esc.newLine();
				                    }
				                    // mob first holds country and state, then is reused for phone
				                    // and mobile.
				                    String mob = "";
				                    if (crCompany.getString(16).trim().length() > 0) {
				                        mob = crCompany.getString(16).trim();
				                    }
				                    if (crCompany.getString(18).trim().length() > 0) {
				                        if (mob.trim().length() > 0) {
				                            mob = mob + "," + crCompany.getString(18).trim();
				                        } else {
				                            mob = crCompany.getString(18).trim();
				                        }
				                    }
				                    if (mob.trim().length() > 0) {
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    mob = "";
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
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(10).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(10));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(12).trim().length() > 0) {
				                        this.esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
				                        this.esc.newLine();
				                    }
				                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
				                        this.esc.addText("EXCISE NO:" + crCompany.getString(39));
				                        this.esc.newLine();
				                    }
				                    this.esc.addText("PHYSICAL STOCK");
				                    this.esc.newLine();
				                    sb.delete(0, sb.length());
				                    this.esc.setAlignment(Alignment.LEFT);
				                    sb.append(this.seperator);
				                    sb.append("NO." + crMaster.getString(0) + "\n");
				                    // Date and time take 21 columns each.
				                    sb.append(String.format("%-21s", new Object[]{"DATE " + crMaster.getString(1)}));
				                    sb.append(String.format("%21s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
				                    sb.append(this.seperator);
				                    // The godown shown is the voucher's fromGodown.
				                    sb.append(String.format("%-10s", new Object[]{"Godwon : "}));
				                    sb.append(crMaster.getString(3) + "\n");
				                    sb.append(String.format("%-15s", new Object[]{"No Of Items : "}));
				                    sb.append(crDetails.getCount() + "\n");
				                    sb.append(this.seperator);
				                    // Heading widths 4, 26, 7 and 5 make 42; each item prints
				                    // serial and name, then 30 spaces, quantity 7 and unit 5.
				                    sb.append(String.format("%-4s", new Object[]{"Sln"}));
				                    sb.append(String.format("%-26s", new Object[]{"ItemName"}));
				                    sb.append(String.format("%7s", new Object[]{"Qty"}));
				                    sb.append(String.format("%5s", new Object[]{"Unit"}) + "\n");
				                    sb.append(this.seperator);
				                    for (int i = 0; i < crDetails.getCount(); i++) {
				                        crDetails.moveToPosition(i);
				                        sb.append(String.format("%-4s", new Object[]{"" + (i + 1)}));
				                        sb.append(String.format("%-38s", new Object[]{crDetails.getString(1)}) + "\n");
				                        sb.append(String.format("%30s", new Object[]{""}));
				                        sb.append(String.format("%7s", new Object[]{MRApplication.decimal.format(crDetails.getDouble(2))}));
				                        sb.append(String.format("%5s", new Object[]{crDetails.getString(4).trim() + ""}) + "\n");
				                    }
				                    sb.append(this.seperator);
				                    this.esc.addText(sb.toString());
				                    sb.delete(0, sb.length());
				                    crDetails.close();
				                    // Narration and print time are separate text commands after
				                    // the table.
				                    if (BaseActivity.dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0) {
				                        this.esc.newLine();
				                        this.esc.addText("Narration : " + crMaster.getString(4).trim());
				                    }
				                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter()) {
				                        this.esc.newLine();
				                        this.esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
				                    }
				                }
				                crMaster.close();
				            }
				            // A feed line ends the document on every path that did not throw.
				            this.esc.feedLines((byte) 1);
				            return true;
				        } catch (Exception exception) {
				            this.tvMessage.setText(exception.toString());
				            return false;
				        }
				    }

				    // Builds the production receipt: company header, produced item, components, by-products and costs.
				    private boolean creatProductionData() {
				        // Returns true unless an exception is caught; when no voucher matches only
				        // a feed line is added.
				        StringBuilder sb = new StringBuilder();
				        try {
				            // Master positions: 3 Godown, 5 PRDItemName, 8 PRDQty, 9 PRDUnit, 10
				            // BOMName, 13 to 15 FirstUnit, SecondUnit, ThirdUnit, 16 to 18 MUNOD,
				            // ALTUNOD, TUNOD, 19 EffectiveCost, 20 AdditionalCost, 21
				            // TotalProductionCost, 22 Narration.
				            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName," +
				                    "EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit," +
				                    "MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration " +
				                    "from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.getCompanyId()});
				            // Component rows: 0 name, 1 qty, 2 unit, 3 rate, 5 total, 6 to 8 the
				            // three units, 9 to 11 their decimals, 12 UnitRate.
				            Cursor crDetailsComponent = BaseActivity.db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
				                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  " +
				                    "where MID=? and BOMItemType='Component'", new String[]{String.valueOf(this.ID)});
				            // Every other row prints under By_Products/Scraps; a row with a null
				            // BOMItemType fails NOT BOMItemType='Component' in SQL and appears in
				            // neither list.
				            Cursor crDetails = BaseActivity.db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT," +
				                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  " +
				                    "where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(this.ID)});
				            if (null != crMaster) {
				                if (crMaster.getCount() > 0) {
				                    sb.delete(0, sb.length());
				                    crCompany.moveToPosition(0);
				                    crMaster.moveToPosition(0);
				                    this.esc.setAlignment(Alignment.CENTER);
				                    if (BaseActivity.dbUtils.isLogoInPrint() && this.logoimg != null && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
				                        try {
				                            this.esc.printBitmap(this.logoimg, this.logoimg.getWidth(), 0);
				                        } catch (Exception e) {
				                            e.printStackTrace();
				                        }
				                    } else {
				                        this.esc.feedLines((byte) 1);
				                    }
				                    this.esc.setPrintModes(FontType.FONTB, ToggleState.OFF, ToggleState.ON, ToggleState.ON, ToggleState.OFF);
				                    this.esc.addText(crCompany.getString(3));
				                    this.esc.newLine();
				                    this.esc.setPrintModes(FontType.FONTA, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF, ToggleState.OFF);
				                    if (crCompany.getString(4).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(4));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(5).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(5));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(6).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(6));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(7).trim().length() > 0) {
				                        this.esc.addText("PIN " + crCompany.getString(7));
				                        this.esc.newLine();
				                    }
				                    String mob = "";
				                    if (crCompany.getString(16).trim().length() > 0) {
				                        mob = crCompany.getString(16).trim();
				                    }
				                    if (crCompany.getString(18).trim().length() > 0) {
				                        if (mob.trim().length() > 0) {
				                            mob = mob + "," + crCompany.getString(18).trim();
				                        } else {
				                            mob = crCompany.getString(18).trim();
				                        }
				                    }
				                    if (mob.trim().length() > 0) {
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    mob = "";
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
				                        this.esc.addText(mob);
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(10).trim().length() > 0) {
				                        this.esc.addText(crCompany.getString(10));
				                        this.esc.newLine();
				                    }
				                    if (crCompany.getString(12).trim().length() > 0) {
				                        this.esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
				                        this.esc.newLine();
				                    }
				                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
				                        this.esc.addText("EXCISE NO:" + crCompany.getString(39));
				                        this.esc.newLine();
				                    }
				                    this.esc.addText("PRODUCTION");
				                    this.esc.newLine();
				                    sb.delete(0, sb.length());
				                    this.esc.setAlignment(Alignment.LEFT);
				                    sb.append(this.seperator);
				                    sb.append("NO." + crMaster.getString(0) + "\n");
				                    sb.append(String.format("%-24s", new Object[]{"DATE " + crMaster.getString(1)}));
				                    sb.append(String.format("%24s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
				                    sb.append(this.seperator);
				                    // Labels are padded to 10, but longer ones such as Item Name :
				                    // are not cut, so the value simply follows them.
				                    sb.append(String.format("%-10s", new Object[]{"Godown : "}));
				                    sb.append(crMaster.getString(3) + "\n");
				                    sb.append(String.format("%-10s", new Object[]{"Item Name : "}));
				                    sb.append(crMaster.getString(5) + "\n");
				                    sb.append(String.format("%-10s", new Object[]{"BOM : "}));
				                    sb.append(crMaster.getString(10) + "\n");
				                    sb.append(String.format("%-10s", new Object[]{"PRD QTY : "}));
				                    // Decimal places follow the unit the production quantity is recorded in
				                    sb.append(String.format("%." + (crMaster.getString(9).trim().equals(crMaster.getString(13)) ? crMaster.getInt(16) : (crMaster.getString(9).trim().equals(crMaster.getString(14)) ? crMaster.getInt(17) : crMaster.getInt(18))) + "f", new Object[]{Double.valueOf(crMaster.getDouble(8))}) + "\n");
				                    sb.append(this.seperator);
				                    // Heading: name 10, %Cost 7, Qty 9, Rate 9, Total 13, 48 in
				                    // all.
				                    sb.append(String.format("%-10s", new Object[]{"Item Name"}));
				                    sb.append(String.format("%-7s", new Object[]{"%Cost"}));
				                    sb.append(String.format("%9s", new Object[]{"Qty"}));
				                    sb.append(String.format("%9s", new Object[]{"Rate"}));
				                    sb.append(String.format("%13s", new Object[]{"Total"}) + "\n");
				                    sb.append(this.seperator);
				                    sb.append("Components\n");
				                    sb.append(this.seperator);
				                    for (int i = 0; i < crDetailsComponent.getCount(); i++) {
				                        crDetailsComponent.moveToPosition(i);
				                        sb.append(String.format("%-48s", new Object[]{crDetailsComponent.getString(0)}) + "\n");
				                        // Component rows leave the 17 columns under name and %Cost
				                        // blank and fill Qty, Rate and Total.
				                        sb.append(String.format("%-17s", new Object[]{""}));
				                        // Quantity decimals pick MUNOD, ALTUNOD or TUNOD by
				                        // matching the row's unit against its first and second
				                        // units.
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + (crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(6)) ? crDetailsComponent.getInt(9) : (crDetailsComponent.getString(2).trim().equals(crDetailsComponent.getString(7)) ? crDetailsComponent.getInt(10) : crDetailsComponent.getInt(11))) + "f", new Object[]{Double.valueOf(crDetailsComponent.getDouble(1))})}));
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetailsComponent.getDouble(3))})}));
				                        sb.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetailsComponent.getDouble(5))})}) + "\n");
				                    }
				                    crDetailsComponent.close();
				                    sb.append(this.seperator);
				                    sb.append("By_Products/Scraps\n");
				                    sb.append(this.seperator);
				                    for (int i = 0; i < crDetails.getCount(); i++) {
				                        crDetails.moveToPosition(i);
				                        sb.append(String.format("%-48s", new Object[]{crDetails.getString(0)}) + "\n");
				                        sb.append(String.format("%-10s", new Object[]{""}));
				                        // By-products fill the %Cost column from UnitRate through
				                        // the app-wide decimal formatter.
				                        sb.append(String.format("%7s", new Object[]{MRApplication.decimal.format(crDetails.getDouble(12))}));
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + (crDetails.getString(2).trim().equals(crDetails.getString(6)) ? crDetails.getInt(9) : (crDetails.getString(2).trim().equals(crDetails.getString(7)) ? crDetails.getInt(10) : crDetails.getInt(11))) + "f", new Object[]{Double.valueOf(crDetails.getDouble(1))})}));
				                        sb.append(String.format("%9s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetails.getDouble(3))})}));
				                        sb.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crDetails.getDouble(5))})}) + "\n");
				                    }
				                    crDetails.close();
				                    sb.append(this.seperator);
				                    // Cost summary: label 20 and amount 27; a blank line separates
				                    // effective cost from production cost.
				                    sb.append(String.format("%-20s", new Object[]{"Total Add.Cost"}));
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crMaster.getDouble(20))})}) + "\n");
				                    sb.append(String.format("%-20s", new Object[]{"Total Effective Cost"}));
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crMaster.getDouble(19))})}) + "\n\n");
				                    sb.append(String.format("%-20s", new Object[]{"Total Production Cost"}));
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crMaster.getDouble(21))})}) + "\n");
				                    sb.append(String.format("%-20s", new Object[]{"Rate of Primary Item"}));
				                    // Rate of the primary item is total production cost over
				                    // produced quantity, rounded to currency places and followed
				                    // by the unit: 500 over 20 KG prints 25.00/KG.
				                    sb.append(String.format("%27s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(BaseActivity.dbUtils.roundValue(crMaster.getDouble(21) / crMaster.getDouble(8), this.currencyNOD))}) + "/" + crMaster.getString(9).trim()}) + "\n");
				                    sb.append(this.seperator);
				                    this.esc.addText(sb.toString());
				                    sb.delete(0, sb.length());
				                    // Narration is position 22.
				                    if (BaseActivity.dbUtils.isNarrationInPrint() && crMaster.getString(22).trim().length() > 0) {
				                        this.esc.newLine();
				                        this.esc.addText("Narration : " + crMaster.getString(22).trim());
				                    }
				                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter()) {
				                        this.esc.newLine();
				                        this.esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
				                    }
				                }
				                crMaster.close();
				            }
				            this.esc.feedLines((byte) 1);
				            return true;
				        } catch (Exception exception) {
				            this.tvMessage.setText(exception.toString());
				            return false;
				        }
				    }


    // Builds the receipt text for the voucher with _id == ID and sends it to the printer.
    private boolean creatReceiptData() {
        // The body is built in several text blocks, each sent with printText and cleared, so the
        // references, balances and signature parts can each be added or left out.
        StringBuilder data = new StringBuilder();
        Cursor m=null;
        try {
            // Positions: 3 VoucherAmount, 4 PartyID, 5 party, 6 to 8 address, 11 GSTIN, 13 mode
            // (Cash when RMode is Cash, else the Account name), 15 chqdate, 16 chqno, 17 Bankname,
            // 18 Brname, 19 Narration, 20 Discount, 21 ReceivedAmt.
            m = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration," +
                            "Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),
                    dbUtils.getCompanyId()});
            if(m!=null) {
                if(m.getCount()>0) {
                    data.delete(0, data.length());
                    crCompany.moveToPosition(0);
                    m.moveToPosition(0);
                    esc.setAlignment(EscPrinter.Alignment.CENTER);
                    // Estimate receipts skip the logo and full header and show only the second
                    // company name, in bold font, when it is set.
                    if(!isEstimate) {
                        if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                            try {
                                esc.printImage(logoimg, logoimg.getWidth(),0);
                            }catch (Exception e){e.printStackTrace();}
                        } else {
                            esc.setMode((byte)1);
                        }
                        esc.setTextStyle(FontType.FONTB, ToggleState.OFF, ToggleState.ON,ToggleState.ON,ToggleState.OFF);
                        esc.printText(crCompany.getString(3));
                        esc.newLine();
                        esc.setTextStyle(FontType.FONTA, ToggleState.OFF, ToggleState.OFF,ToggleState.OFF,ToggleState.OFF);
                        if (crCompany.getString(4).trim().length() > 0) {
                            esc.printText(crCompany.getString(4));
                            esc.newLine();
                        }
                        if(crCompany.getString(5).trim().length()>0) {
                            esc.printText(crCompany.getString(5));
                            esc.newLine();
                        }
                        if(crCompany.getString(6).trim().length()>0) {
                            esc.printText(crCompany.getString(6));
                            esc.newLine();
                        }
                        if(crCompany.getString(7).trim().length()>0) {
                            esc.printText("PIN " + crCompany.getString(7));
                            esc.newLine();
                        }
                        String state="";
                        if(crCompany.getString(16).trim().length()>0) {
                            state = crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0) {
                            if(state.trim().length()>0) {
                                state = state + "," + crCompany.getString(18).trim();
                            }else{
                                state = crCompany.getString(18).trim();
                            }
                        }
                        if(state.trim().length()>0) {
                            esc.printText(state);
                            esc.newLine();
                        }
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
                            esc.printText(mob);
                            esc.newLine();
                        }
                        if (crCompany.getString(10).trim().length() > 0) {
                            esc.printText(crCompany.getString(10));
                            esc.newLine();
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                            esc.newLine();
                        }
                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            esc.printText("EXCISE NO:" + crCompany.getString(39));
                            esc.newLine();
                        }
                    } else {
                        if(dbUtils.getCompanyName2().length()>0){
                            esc.setTextStyle(FontType.FONTB, ToggleState.OFF, ToggleState.ON,ToggleState.ON,ToggleState.OFF);
                            esc.printText(dbUtils.getCompanyName2());
                            esc.newLine();
                            esc.setTextStyle(FontType.FONTA, ToggleState.OFF, ToggleState.OFF,ToggleState.OFF,ToggleState.OFF);
                        }
                    }
                    // Both header styles end with the RECEIPT title before the body turns
                    // left-aligned.
                    esc.printText("RECEIPT");
                    esc.newLine();
                    data.delete(0, data.length());

                    esc.setAlignment(EscPrinter.Alignment.LEFT);
                    data.append(seperator);
                    data.append("NO." + m.getString(0) + "\n");
                    // Date and time each take 24 columns.
                    data.append(String.format("%-24s", "DATE " + m.getString(1)));
                    data.append(String.format("%24s", "TIME " + m.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    data.append(m.getString(5) + "\n");
                    if (m.getString(6).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(m.getString(6) + "\n");
                    }
                    if (m.getString(7).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(m.getString(7) + "\n");
                    }
                    if (m.getString(8).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(m.getString(8) + "\n");
                    }
                    if (m.getString(11).trim().length() > 0) {
                        data.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        data.append(m.getString(11) + "\n");
                    }
                    data.append(seperator);
                    // Received By shows the mode text, which is Cash or the account name.
                    data.append("Received By : " + m.getString(13) + "\n");
                    // Cheque number, date, bank and branch print for any mode text other than Cash
                    // or UPI.
                    if (!m.getString(13).trim().equals("Cash") && !m.getString(13).trim().equals("UPI")) {
                        data.append(" Cheque No     : " + m.getString(16) + "\n");
                        data.append(" Cheque Date   : " + m.getString(15) + "\n");
                        data.append(" Bank Name     : " + m.getString(17) + "\n");
                        data.append(" Branch Name   : " + m.getString(18) + "\n");
                    }
                    data.append(seperator);
                    // Amount row: label 12, amount 36.
                    data.append(String.format("%-12s", "Amount"));
                    data.append(String.format("%36s", String.format("%." + currencyNOD + "f", m.getDouble(3))) + "\n");
                    // With receipt discounts on and a non-zero discount, the discount prints
                    // negated, so 10 shows as -10.00, followed by the collected amount from
                    // ReceivedAmt.
                    if(dbUtils.isAddDiscInReceipt() && m.getDouble(20)!=0) {
                        data.append(String.format("%-12s", "Discount"));
                        data.append(String.format("%36s", String.format("%."+currencyNOD+"f", (m.getDouble(20)*-1))) + "\n");
                        data.append(String.format("%-12s", "Coll.Amount"));
                        data.append(String.format("%36s", String.format("%." + currencyNOD + "f", m.getDouble(21))) + "\n");
                    }
                    esc.printText(data.toString());
                    data.delete(0, data.length());
                    // Bill references need the BWR permission and the reference setting; positions
                    // 3 BillName, 4 BillAmount, 5 BalanceAmt, 6 Amount.
                    if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {
                        Cursor c = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId" +
                                " FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(ID)});
                        if (c != null) {
                            if (c.getCount() > 0) {
                                // Reference columns: bill 16, amount 12, pending 10, collection
                                // 10, 48 in all.
                                data.append("\n" + String.format("%-12s", "References") + "\n");
                                data.append(String.format("%-16s", "Bill-No"));
                                data.append(String.format("%12s", "B-Amt"));
                                data.append(String.format("%10s", "Pending"));
                                data.append(String.format("%10s", "Collection") + "\n");
                                data.append(seperator);
                                for (int i = 0; i < c.getCount(); i++) {
                                    c.moveToPosition(i);
                                    // Each amount drops its sign for a CR or DR prefix from string
                                    // resources: negative takes the CR prefix and its absolute
                                    // value, positive the DR prefix, zero no prefix. So -200
                                    // prints as the CR prefix followed by 200.00.
                                    if(c.getDouble(4) < 0) {
                                        data.append(String.format("%-16s", c.getString(3).trim()));
                                        data.append(String.format("%12s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", c.getDouble(4) * -1)));
                                    } else if(c.getDouble(4) > 0){
                                        data.append(String.format("%-16s", c.getString(3).trim()));
                                        data.append(String.format("%12s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", c.getDouble(4))));
                                    } else {
                                        data.append(String.format("%-16s", c.getString(3).trim()));
                                        data.append(String.format("%12s", String.format("%." + currencyNOD + "f", c.getDouble(4))));
                                    }
                                    if(c.getDouble(5) < 0) {
                                        data.append(String.format("%10s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", c.getDouble(5) * -1)));
                                    } else if(c.getDouble(5) > 0){
                                        data.append(String.format("%10s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", c.getDouble(5))));
                                    } else {
                                        data.append(String.format("%10s", String.format("%." + currencyNOD + "f", c.getDouble(5))));
                                    }

                                    if(c.getDouble(6) < 0) {
                                        data.append(String.format("%10s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", c.getDouble(6) * -1)) + "\n");
                                    } else if(c.getDouble(6) > 0){
                                        data.append(String.format("%10s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", c.getDouble(6))) + "\n");
                                    } else {
                                        data.append(String.format("%10s", String.format("%." + currencyNOD + "f", c.getDouble(6))) + "\n");
                                    }
                                }
                                data.append(seperator);
                                esc.printText(data.toString());
                                data.delete(0, data.length());
                            }
                            // The reference cursor is closed whether or not it had rows.
                            c.close();
                        }
                    }

                    if (dbUtils.isOutstandingInPrint()) {
                        esc.newLine();
                        data.append(String.format("%-12s", "Prev.Balance"));
                        data.append(String.format("%6s", ":"));
                        // Balances come from dbUtils for this party, Type and ID: one before this
                        // voucher and one through it.
                        double bal = dbUtils.getOutstandingBeforeBill(m.getInt(4), Type, ID);
                        double blnc = dbUtils.getOutstandingThroughBill(m.getInt(4), Type, ID);

                        // Negative balances print as their absolute value with the CR suffix,
                        // positive ones with DR, zero bare.
                        if(bal < 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (bal * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if(bal > 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (bal)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (bal))) + "\n");
                        }
                        data.append(String.format("%-12s", "Balance"));
                        data.append(String.format("%6s", ":"));
                        if(blnc < 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (blnc * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if(blnc > 0){
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (blnc)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            data.append(String.format("%30s", String.format("%."+currencyNOD+"f", (blnc))) + "\n");
                        }
                        esc.printText(data.toString());
                        data.delete(0, data.length());
                    }
                    if (dbUtils.isNarrationInPrint() && m.getString(19).trim().length() > 0) {
                        esc.newLine();
                        esc.printText("Narration : " + m.getString(19).trim());
                    }
                    // Signature block in two 24-wide columns: receiver on the left, issuer on the
                    // right.
                    if (dbUtils.isSalesmanNamePrint()) {
                        data.append("\n");
                        data.append(String.format("%-24s", "Recvd By:" + dbUtils.getSalesman()));
                        data.append(String.format("%-24s", "Issued By:") + "\n");
                        data.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        data.append(String.format("%-24s", "Mob:") + "\n");
                        data.append(String.format("%-24s", "SIGN:"));
                        data.append(String.format("%-24s", "SIGN:") + "\n");
                        esc.printText(data.toString());
                        data.delete(0, data.length());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        esc.newLine();
                        esc.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                // Returns true also when the voucher was not found.
                m.close();
                return true;
            }else {
                return true;
            }
        } catch (final Exception eF){
            // Failures are shown and false returned, so PrintMposData does not count the print.
            tvMessage.setText(eF.toString());
            return false;
        }
    }

    /**
     * Prints receipts in a date range for the company and user, filtered by party, payment mode
     * and godown: header, an overall total and one line per mode with counts and amounts, then a
     * two-line row per receipt, newest first. With receipt discounts on, extra lines carry
     * discount and collected amounts.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strBuffer = new StringBuilder();
        try {
            String TMode=getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int custID = getIntent().getIntExtra("LID", 0);
            String custname = getIntent().getStringExtra("LNAME");
            String frmdte=getIntent().getStringExtra("FROMDATE");
            String todte=getIntent().getStringExtra("TODATE");
            // filtempty stays empty, so the LIKE clauses become '%%' and match any non-null value.
            String filtempty = "", prty = "";

            // single quotes are doubled so the values stay inside their SQL literals
            if (xRequest == 1) {
                // A positive LID filters by PartyID; otherwise the exact party name from LNAME is
                // matched.
                if (custID > 0)
                    prty = " AND PartyID=" + custID + " ";
                else
                    prty = " AND Party='" + String.valueOf(custname).replace("'", "''") + "' AND (VoucherNo like '%" + filtempty + "%' OR Party like '%" + filtempty + "%') ";
            } else
                prty = " AND (VoucherNo like '%" + filtempty + "%' OR Party like '%" + filtempty + "%') ";

            String godownqry="";
            if(permissions.GSW==1){
                godownqry=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }else{
                godownqry=" ";
            }

            // CASH, CHEQUE and UPI add an RMode condition; any other FILTER adds none. A null
            // FILTER throws in the switch and ends in the catch.
            String tmode="";
            switch (TMode){
                case "CASH":
                    tmode=" AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    tmode=" AND RMode='Cheque' ";
                    break;
                case "UPI":
                    tmode=" AND RMode='UPI' ";
                    break;
                default:
                    tmode=" ";
                    break;
            }

            // Positions: 2 date, 3 VoucherNo, 4 party, 5 VoucherAmount, 7 RMode, 8 discount, 9
            // received amount, with null discount and received amount read as 0.0.
            String SelQry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName," +
                    "VoucherAmount,Status,RMode as Mode," +
                    "ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt " +
                    "FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + prty
                    +tmode+ godownqry+" ORDER BY pm._id desc";

            // Only the four fixed values are bound; the party, mode and godown parts are already
            // in the SQL text.
            Cursor xcr = db.rawQuery(SelQry, new String[]{frmdte,todte,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            // Overall total: sum, count through SUM(1), discount total and collected total, in one
            // row.
            Cursor sumcr=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt" +
                    " FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?" +
                    " "+ prty+tmode+ godownqry
                    ,new String[]{frmdte,todte,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            // The same totals per RMode, ordered by mode name.
            Cursor xmodcr=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt" +
                    " FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?" +
                    " "+ prty+tmode+ godownqry+" GROUP BY RMode ORDER BY RMode"
                    ,new String[]{frmdte,todte,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            if (xcr != null) {
                // The header and body print only when at least one receipt matched.
                if (xcr.getCount() > 0) {
                    strBuffer.delete(0, strBuffer.length());
                    //COMPANY HEADER
                    crCompany.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                    if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(),0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        esc.feedLines((byte) 0x01);
                    }

                    esc.setTextStyle(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.printText(crCompany.getString(3));
                    esc.newLine();


                    esc.setTextStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.printText(crCompany.getString(4));
                        esc.newLine();
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.printText(crCompany.getString(5));
                        esc.newLine();
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.printText(crCompany.getString(6));
                        esc.newLine();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.printText("PIN " + crCompany.getString(7));
                        esc.newLine();
                    }

                    String streetname="";
                    if(crCompany.getString(16).trim().length() >0)
                        streetname=crCompany.getString(16).trim();

                    if(crCompany.getString(18).trim().length() >0) {
                        if(streetname.trim().length() >0)
                            streetname = streetname + "," + crCompany.getString(18).trim();
                        else
                            streetname = crCompany.getString(18).trim();
                    }
                    if (streetname.trim().length() > 0) {
                        esc.printText(streetname);
                        esc.newLine();
                    }


                    String areaname="";
                    if(crCompany.getString(8).trim().length() >0)
                        areaname=crCompany.getString(8).trim();

                    if(crCompany.getString(9).trim().length() >0) {
                        if(areaname.trim().length() >0)
                            areaname = areaname + "," + crCompany.getString(9).trim();
                        else
                            areaname = crCompany.getString(9).trim();
                    }
                    if (areaname.trim().length() > 0) {
                        esc.printText(areaname);
                        esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.printText(crCompany.getString(10));
                        esc.newLine();
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.printText(((permissions.gstTax==1) ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        esc.newLine();
                    }

                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        esc.printText("EXCISE NO:" +crCompany.getString(39));
                        esc.newLine();
                    }

                    esc.printText("RECEIPT REPORT");
                    esc.newLine();
                    strBuffer.delete(0, strBuffer.length());


                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                    strBuffer.append("" + seperator);


                    strBuffer.append("Godown : "+dbUtils.getGodown()+"\n");

                    strBuffer.append("MODE : "+TMode+"\n");

                    strBuffer.append(String.format("%-42s", "DATE : " + frmdte + " to " + todte) + "\n");
                    if (custname.trim().length() > 0)
                        strBuffer.append(String.format("%-42s", "LNAME : " + custname) + "\n");


                    // Summary heading 6, 15, 10 and 17 make 48; the discount heading adds 19
                    // spaces, Discount 12 and Col.Amount 17, also 48.
                    strBuffer.append(String.format("%-6s", "") );
                    strBuffer.append(String.format("%-15s", "Particulars") );
                    strBuffer.append(String.format("%10s", "Count") );
                    strBuffer.append(String.format("%17s", "Amount") +"\n");
                    if(dbUtils.isAddDiscInReceipt()) {
                        strBuffer.append(String.format("%-19s", ""));
                        strBuffer.append(String.format("%12s", "Discount"));
                        strBuffer.append(String.format("%17s", "Col.Amount")+ "\n");
                    }

                    sumcr.moveToPosition(0);
                        strBuffer.append(String.format("%-6s", ""));
                        strBuffer.append(String.format("%-15s", "Total"));
                        // The count is read as text so it prints as a whole number.
                        strBuffer.append(String.format("%10s", sumcr.getString(1)));
                        strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f", sumcr.getDouble(0))) + "\n");
                    if(dbUtils.isAddDiscInReceipt()){
                        strBuffer.append(String.format("%-19s", ""));
                        strBuffer.append(String.format("%12s", String.format("%."+currencyNOD+"f", sumcr.getDouble(2))));
                        strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f", sumcr.getDouble(3)))+ "\n");
                    }
                    sumcr.moveToPosition(1);
                    if(xmodcr!=null) {
                        // One summary line per mode, each followed by its discount line when that
                        // setting is on.
                        for (int i = 0; i < xmodcr.getCount(); i++) {
                            xmodcr.moveToPosition(i);
                            strBuffer.append(String.format("%-6s", ""));
                            strBuffer.append(String.format("%-15s", xmodcr.getString(0)));
                            strBuffer.append(String.format("%10s", xmodcr.getString(2)));
                            strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f",xmodcr.getDouble(1))) + "\n");
                            if(dbUtils.isAddDiscInReceipt()) {
                                strBuffer.append(String.format("%-19s", ""));
                                strBuffer.append(String.format("%12s", String.format("%."+currencyNOD+"f", xmodcr.getDouble(3))));
                                strBuffer.append(String.format("%17s", String.format("%."+currencyNOD+"f", xmodcr.getDouble(4))) + "\n");
                            }
                        }
                        xmodcr.close();
                    }
                    strBuffer.append("" + seperator);


                    // A single-party report drops the party column and keeps only Mode.
                    if (xRequest == 1)
                        strBuffer.append(String.format("%-42s", "Mode") +"\n");
                     else {
                        strBuffer.append(String.format("%-40s", "Party"));
                        strBuffer.append(String.format("%8s", "Mode")+"\n");
                    }
                    // Row line: date 12, voucher 21, amount 15; the discount line under it is 18
                    // spaces, discount 15, collected 15.
                    strBuffer.append(String.format("%-12s", "DATE"));
                    strBuffer.append(String.format("%-21s", "VchNo"));
                    strBuffer.append(String.format("%15s", "Amount") +"\n");
                    if(dbUtils.isAddDiscInReceipt()){
                        strBuffer.append(String.format("%-18s", ""));
                        strBuffer.append(String.format("%15s", "Discount"));
                        strBuffer.append(String.format("%15s", "C.Amount")+ "\n");
                    }

                    strBuffer.append("" + seperator);

                    for (int i = 0; i < xcr.getCount(); i++) {
                        xcr.moveToPosition(i);

                        if (xRequest == 1)
                            strBuffer.append(String.format("%-42s", xcr.getString(7).trim())+"\n" );
                         else {
                            strBuffer.append(String.format("%-40s", xcr.getString(4).trim()));
                            strBuffer.append(String.format("%8s", xcr.getString(7).trim())+"\n");
                        }

                        strBuffer.append(String.format("%-12s", xcr.getString(2).trim()));
                        strBuffer.append(String.format("%-21s", xcr.getString(3).trim()));
                        strBuffer.append(String.format("%15s",  String.format("%."+currencyNOD+"f", xcr.getDouble(5)))+"\n");
                        if(dbUtils.isAddDiscInReceipt()){
                            strBuffer.append(String.format("%-18s", ""));
                            strBuffer.append(String.format("%15s", String.format("%."+currencyNOD+"f", xcr.getDouble(8))));
                            strBuffer.append(String.format("%15s", String.format("%."+currencyNOD+"f", xcr.getDouble(9)))+ "\n");

                        }

                    }
                    strBuffer.append("" + seperator);


                    esc.printText(strBuffer.toString());
                    strBuffer.delete(0, strBuffer.length());
                }
                xcr.close();
            }
            // The totals cursor is closed here; the per-mode cursor is closed inside the branch
            // when rows exist and otherwise by the isClosed check below.
            sumcr.close();
            if (xmodcr != null && !xmodcr.isClosed()) xmodcr.close();

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }


    // Builds the sales receipt and sends it to the thermal printer: header, customer block,
    // item lines, totals, tax summary, balances and QR codes.
    private boolean creatSalesData() {

        // data collects the body from the heading onward and is flushed in parts: everything up to
        // the tax summary, then payment and LPO lines, then balances, the signature block and the
        // IRN text.
        StringBuilder data = null;
        data = new StringBuilder();

        try {
            // Positions read by number: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4 PartyID, 5
            // party, 6 to 8 address, 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration; later
            // columns are read by name. The LEFT JOIN on RecId gives RecAMT, the linked receipt's
            // amount, or 0 when there is none.
            Cursor crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm" +
                    ".VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as " +
                    "VoucherTime," +
                    "sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm" +
                    ".Party ELSE sm.MailingName END as Party," +
                    "ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull" +
                    "(sm" +
                    ".Address3,'') as Address3" +
                    ",sm" +
                    ".Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm" +
                    ".Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull" +
                    "(rm" +
                    ".VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as " +
                    "SAQREncryptedData," +
                    "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull" +
                    "(HasConsigneeDetails,'No') as HasConsigneeDetails" +
                    ",ifnull(INDEIDetails,'No') as INDEIDetails,ifnull" +
                    "(INDEIQREncryptedData,'') as INDEIQREncryptedData" +
                    ",ifnull" +
                    "(INDEIIRNNumber,'') as INDEIIRNNumber " +
                    " from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm" +
                    "._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Same detail layout as the estimate query: 1 name, 2 HSN, 3 Qty, 4 free qty, 5 Unit,
            // 6 Rate, 8 IGST, 10 disc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
            // SecondUnit, 22 and 23 decimals, 26 to 28 extra fields, 31 ConvQty, 33 AConvQty, 35
            // RateUnit.
            Cursor crData = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd" +
                            ".Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
                            "sd.enteredRate,sd" +
                            ".EnteredDisc,sd.eneteredQty,sd" +
                            ".enteredfQty,sd.total" +
                            ",CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd" +
                            ".IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate" +
                            ",(sd.total+sd" +
                            ".VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit)" +
                            " as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as " +
                            "ALTUNOD,ifnull" +
                            "(sd.LItemName,'') as LItemName" +
                            ",im.ItemCode,ifnull(XField,'')," +
                            "ifnull(XQty,0)," +
                            "ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull" +
                            "(ConvQty,Qty) as ConvQty," +
                            "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                            "ifnull(AFConvQty,fQty) as AFConvQty " +
                            ",ifnull(RateUnit,sd.Unit) as RateUnit " +
                            " " +
                            " from SalesDetails sd LEFT JOIN CommonSettings cs on sd" +
                            ".companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im" +
                            ".companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            String LedgerTable = "SalesLedgerDetails";

            if (permissions.taxSeprate == 1)
                LedgerTable = "SalesLedgerDetails2";

            // Every non-zero ledger line of the voucher prints between the taxable amount and the
            // total; zero and null amounts fail the Amount test.
            Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerTable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Position 0 is the plain item total and 1 adds VAT, CESS and excise.
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});


            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    data.delete(0, data.length());


                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // An empty SalesMode is treated as Credit.
                    String SalesMode = "Credit";
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SalesMode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    }

                    // RecId and RecAMT decide the cash or credit label and the received line in
                    // the balance block.
                    int RecId = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    double RecAMT = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));

                    // Copied into fields; the QR and IRN blocks at the end of the receipt read
                    // them from there.
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    //centered printing
                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    //print logo
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else
                        esc.setMode((byte) 1);//set print mode
                    esc.setStyle(EscPrinterCommands.EscPrinter.FontType.FONTB,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);//set style
                    esc.printText(crCompany.getString(3));//print company name
                    esc.newLine();

                    esc.setStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);    //set style

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.printText(crCompany.getString(4));//print company address
                        esc.newLine();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.printText(crCompany.getString(5));//print company address
                        esc.newLine();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.printText(crCompany.getString(6));//print company address
                        esc.newLine();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.printText("PIN " + crCompany.getString(7));//print company PIN
                        esc.newLine();
                    }

                    String address = "";

                    if (crCompany.getString(16).trim().length() > 0) {


                        address = crCompany.getString(16).trim();

                    }

                    if (crCompany.getString(18).trim().length() > 0) {

                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(18).trim();
                        } else
                            address = crCompany.getString(18).trim();

                    }

                    if (address.trim().length() > 0){
                        esc.printText(address);//print company details
                        esc.newLine();
                    }



                    address="";

                    if (crCompany.getString(8).trim().length() > 0) {


                        address = crCompany.getString(8).trim();

                    }

                    if (crCompany.getString(9).trim().length() > 0) {

                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(9).trim();
                        } else
                            address = crCompany.getString(9).trim();

                    }

                    if (address.trim().length() > 0){
                        esc.printText(address);//print company details
                        esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {

                        esc.printText(crCompany.getString(10));//print company details
                        esc.newLine();
                    }

                    if (crCompany.getString(12).trim().length() > 0) {


                        String GSTNo = "";

                        if (permissions.gstTax == 1) {
                            GSTNo = "GSTIN ";
                        } else
                            GSTNo = "TRN ";

                        esc.printText(GSTNo + crCompany.getString(12));//print company tax number
                        esc.newLine();


                    }
                    if (permissions.EXCS == 1) {

                        if (crCompany.getString(39).trim().length() > 0) {


                            esc.printText("EXCISE NO:" + crCompany.getString(39));//print excise number
                            esc.newLine();


                        }


                    }
                    // With gstTax other than 1000 and a registered company, composition companies
                    // get INVOICE, vouchers with taxed lines TAX INVOICE and the rest BILL OF
                    // SUPPLY; in every other case the title is INVOICE.
                    String invoicetype = "";

                    if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {

                        if (dbUtils.isCompositionCompany())
                            invoicetype = "INVOICE";
                        else if (dbUtils.hasTaxSales(ID))
                            invoicetype = "TAX INVOICE";
                        else
                            invoicetype = "BILL OF SUPPLY";
                    } else
                        invoicetype = "INVOICE";

                    esc.printText(invoicetype);//print invoice title
                    esc.newLine();

                    // For credit sales with the label setting on, a linked receipt covering the
                    // voucher makes it a cash sale: amount 500 with receipt 500 prints (cash
                    // sale), with receipt 300 (credit sale).
                    if (dbUtils.isSalesLblPrint() && SalesMode.equals("Credit")) {
                        if (RecId > 0 && crMaster.getDouble(3) <= RecAMT)
                            invoicetype = "(cash sale)";
                        else
                            invoicetype = "(credit sale)";


                        esc.printText(invoicetype);//print sale type
                        esc.newLine();
                    }

                    data.delete(0, data.length());


                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    // With the limit active, a positive stored count right-aligns (Copy) in 48.
                    // The count rises only after a successful send, so the marker reflects earlier
                    // prints, not the one being built.
                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0)
                        data.append(String.format("%48s", "(Copy)"));//reprint marker
                    data.append(seperator);

                    data.append("NO." + crMaster.getString(0) + "\n");
                    data.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    data.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");


                    data.append(seperator);

                    data.append(String.format("%-10s", "Customer : "));
                    // A Cash party with a non-blank EnteredName prints that name instead.
                    data.append(((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {

                        data.append(String.format("%-10s", ""));
                        data.append(crMaster.getString(6) + "\n");

                    }
                    if (crMaster.getString(7).trim().length() > 0) {


                        data.append(String.format("%-10s", ""));
                        data.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {

                        data.append(String.format("%-10s", ""));
                        data.append(crMaster.getString(8) + "\n");

                    }

                    // The customer tax label is GSTIN only when gstTax is 1.
                    if (crMaster.getString(11).trim().length() > 0) {

                        String GSTIN = "GSTIN ";

                        if (permissions.gstTax != 1)
                            GSTIN = "TRN ";


                        data.append(String.format("%-10s", GSTIN));
                        data.append(crMaster.getString(11) + "\n");

                    }
                    data.append(seperator);

                    // Consignee text from CustomisedUtils is appended as returned, given the label
                    // width 10 and the rule line.
                    data.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster,ID,10,seperator));

                    data.append(String.format("%-5s", "Sln"));

                    // Registered tax setups show ItemName-HSN and a Tax column; otherwise ItemName
                    // and Unit.
                    if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {
                        data.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    } else
                        data.append(String.format("%-43s", "ItemName") + "\n");

                    if (dbUtils.isXFieldInPrint()) {
                        data.append(String.format("%7s", dbUtils.getXField1Label()));
                        data.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }

                    data.append(String.format("%7s", "Qty"));
                    String PrintRate = "Rate";

                    if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {
                        data.append(String.format("%6s", "Tax"));
                        if (dbUtils.isIncRateInPrint() && (!dbUtils.isIncRateInPrint()))
                            PrintRate = "Inc.Rate";
                    } else
                        data.append(String.format("%6s", "Unit"));

                    data.append(String.format("%13s", PrintRate));
                    data.append(String.format("%5s", "Disc"));
                    data.append(String.format("%17s", "Amount") + "\n");

                    // With inclusive rates on for registered tax setups, a second heading line
                    // names Inc.Rate and Inc.Amount under Rate and Amount.
                    if (dbUtils.isIncRateInPrint()) {
                        if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {
                            data.append(String.format("%7s", ""));
                            data.append(String.format("%6s", ""));
                            data.append(String.format("%13s", "Inc.Rate"));
                            data.append(String.format("%5s", ""));
                            data.append(String.format("%17s", "Inc.Amount") + "\n");
                        }

                    }

                    data.append(seperator);


                    // count numbers the paid rows; FreeQty serves only as a flag, set to 1 by any
                    // row with free quantity.
                    int count = 0;
                    double FreeQty = 0;

                    for (int i = 0; i < crData.getCount(); i++) {
                        crData.moveToPosition(i);

                        if (crData.getDouble(4) > 0) {
                            FreeQty = 1;
                        }
                        // Rows with no paid quantity are left to the Free Items list.
                        if (crData.getDouble(3) > 0) {
                            count++;
                            data.append(String.format("%-5s", count + ""));

                            // Name and HSN are joined by a dash, as in Tea-0902.
                            if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany()))
                                data.append(String.format("%-43s", crData.getString(1) + "-" + crData.getString(2)) + "\n");//itemName
                            else
                                data.append(String.format("%-43s", crData.getString(1)) + "\n");//itemName

                            if (dbUtils.isXFieldInPrint()) {
                                if (crData.getString(26).trim().length() > 0) {
                                    data.append((crData.getDouble(27) > 0) ? String.format("%7s", crData.getDouble(27)) : "");
                                    data.append(
                                            (crData.getDouble(28) > 0) ? String.format(
                                                    "%7s", crData.getDouble(28)) : "");
                                    data.append("\n");
                                }

                            }

                            // DOT is the number of quantity decimals: MUNOD, or ALTUNOD when the
                            // line's unit equals the second unit.
                            int DOT = crData.getInt(22);

                            if (crData.getString(5).trim().equals(crData.getString(21)))
                                DOT = crData.getInt(23);

                            data.append(String.format("%7s", String.format("%." + DOT + "f", crData.getDouble(3))));//Qty
                            // The Tax column shows the IGST percent through the shared decimal
                            // formatter.
                            if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany()))
                                data.append(String.format("%6s", MRApplication.decimal.format(crData.getDouble(8))));//Tax
                            else
                                data.append(String.format("%6s", crData.getString(5)));//Unit

                            // The printed rate and amount are the stored Rate and total.
                            double rate = crData.getDouble(6);//Rate
                            double amount = crData.getDouble(17);//Amount

                            if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {

                                if (dbUtils.isIncRateInPrint() && (!dbUtils.isIncRateInPrint())) {

                                    rate = crData.getDouble(18);
                                    amount = rate * crData.getDouble(3);

                                    if (crData.getDouble(14) > 0)
                                        amount = crData.getDouble(19);
                                }

                            }
                            data.append(String.format("%13s", String.format("%." + currencyNOD + "f", rate)));//Rate
                            data.append(String.format("%5s", MRApplication.decimal.format(crData.getDouble(10))));//Disc
                            data.append(String.format("%17s", String.format("%." + currencyNOD + "f", amount)) + "\n");//Amount

                            // The inclusive line shows the per-unit inclusive rate and InTotalAmt
                            // under Rate and Amount.
                            if (dbUtils.isIncRateInPrint()) {
                                if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {
                                    double Qty = 0.00;

                                    // The divisor is ConvQty when RateUnit equals FirstUnit and
                                    // AConvQty otherwise; InTotalAmt 236 over 2 gives 118.00, and
                                    // a zero divisor prints 0.00.
                                    if (crData.getString(35).equals(crData.getString(20)))
                                        Qty = crData.getDouble(31);
                                    else
                                        Qty = crData.getDouble(33);


                                    if (Qty > 0)
                                        amount = dbUtils.roundValue(crData.getDouble(19) / Qty, currencyNOD);
                                    else
                                        amount = 0.00;

                                    data.append(String.format("%7s", ""));
                                    data.append(String.format("%6s", ""));
                                    data.append(String.format("%13s", String.format("%." + currencyNOD + "f", amount)));
                                    data.append(String.format("%5s", ""));
                                    data.append(String.format("%17s", String.format("%." + currencyNOD + "f", crData.getDouble(19))) + "\n");
                                }

                            }
                        }

                    }

                    // Free rows print ** for the serial, the name without HSN and the free
                    // quantity; the other columns are blank.
                    if (FreeQty > 0) {
                        data.append("*Free Items\n");
                        for (int i = 0; i < crData.getCount(); i++) {
                            crData.moveToPosition(i);
                            if (crData.getDouble(4) > 0) {
                                data.append(String.format("%-5s", "**"));//Sln
                                data.append(String.format("%-43s", crData.getString(1)) + "\n");//itemName

                                int DOT = crData.getInt(22);

                                if (crData.getString(5).trim().equals(crData.getString(21)))
                                    DOT = crData.getInt(23);

                                data.append(String.format("%7s", String.format("%." + DOT + "f", crData.getDouble(4))));//Qty
                                data.append(String.format("%6s", ""));//Tax or Unit
                                data.append(String.format("%13s", ""));//Rate
                                data.append(String.format("%5s", ""));//Disc
                                data.append(String.format("%17s", "") + "\n");//Amount
                            }

                        }
                    }
                    data.append(seperator);

                    // The detail cursor is finished after both passes.
                    crData.close();

                    crTotals.moveToPosition(0);

                    // With inclusive rates on, the inclusive sub total from position 1 prints
                    // first under its own rule.
                    if (dbUtils.isIncRateInPrint()) {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Sub Total"));
                        data.append(String.format("%30s", String.format(
                                "%." + currencyNOD + "f", crTotals.getDouble(1))) + "\n");
                        data.append(seperator);
                    }
                    // Then the plain total of item amounts, labelled Taxable Amt for registered
                    // tax setups and Sub Total otherwise.
                    if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", "Sub Total"));
                    }
                    data.append(String.format("%8s", ":"));
                    data.append(String.format("%22s", String.format(
                            "%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");


                    crTotals.close();

                    count = 0;
                    // Ledger lines such as tax or discount follow, label 12 and amount 22 wide.
                    while (count < crLedger.getCount()) {
                        crLedger.moveToPosition(count);

                        data.append(String.format("%-6s", ""));
                        data.append(String.format("%-12s", crLedger.getString(0).trim()));
                        data.append(String.format("%8s", ":"));
                        data.append(String.format(
                                "%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                        count = count + 1;
                    }
                    crLedger.close();

                    // Total is the voucher amount from the master row, not a sum of the lines
                    // above.
                    data.append(String.format("%-6s", ""));
                    data.append(String.format("%-12s", "Total"));
                    data.append(
                            String.format(
                                    "%30s", String.format(
                                            "%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                    // Amount in words is prefixed by the main currency name from settings.
                    if (dbUtils.isAmtInWordsPrint()) {
                        data.append(seperator);
                        data.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " +
                                EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");
                        data.append(seperator);
                    }

                    //Tax summary
                    if (permissions.gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {


                        if (dbUtils.isTaxSummaryInPrint()) {

                            // Tax summary per rate set for lines with IGST above 0: 0 taxable
                            // total, 1 CGST, 2 SGST, 3 CGST amount, 4 SGST amount, 5 IGST amount,
                            // 6 IGST rate. Each line's tax is rounded to currency places before
                            // summing.
                            Cursor crVat = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round" +
                                            "(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + "))" +
                                            " sgstTot,SUM(round(((total)*" +
                                            "" +
                                            "(IGST)/100)+0.00000000000009," + currencyNOD + "))" +
                                            " igstTot," +
                                            "" +
                                            "IGST from SalesDetails " +
                                            "where MID=? and CompanyId=? and IGST>0 group by" +
                                            " " +
                                            "CGST,SGST,IGST",
                                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (crVat != null) {
                                if (crVat.getCount() > 0) {

                                    data.append(String.format(seperator));
                                    data.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    data.append(String.format("%-10s", "Tax.Par"));
                                    data.append(String.format("%19s", "Value"));
                                    data.append(String.format("%19s", "Amount") + "\n");
                                    for (int i = 0; i < crVat.getCount(); i++) {

                                        crVat.moveToPosition(i);

                                        if (permissions.gstTax == 1) {

                                            // When isPartyStateValid accepts the party, tax splits
                                            // into CGST and SGST lines with the same taxable
                                            // value; otherwise one IGST line prints. Taxable 1000
                                            // at 9% and 9% prints 90.00 twice; at IGST 18% it
                                            // prints 180.00.
                                            if (dbUtils.isPartyStateValid(crMaster.getInt(4), crMaster
                                                    .getString(5), SalesMode)) {
                                                data.append(String.format("%-10s", "CGST@" + (crVat.getDouble(1)) + "%"));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(3))) + "\n");

                                                data.append(String.format("%-10s", "SGST@" + (crVat.getDouble(2)) + "%"));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(4))) + "\n");
                                            } else {

                                                data.append(String.format("%-10s", "IGST@" + (crVat.getDouble(6)) + "%"));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                                data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(5))) + "\n");

                                            }

                                        } else {

                                            // Non-GST tax settings show one VAT line with the IGST
                                            // rate and amount.
                                            data.append(String.format("%-10s", "VAT@" + (crVat.getDouble(6)) + "%"));
                                            data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(0))));
                                            data.append(String.format("%19s", String.format("%." + currencyNOD + "f", crVat.getDouble(5))) + "\n");
                                        }
                                    }
                                    // This flush sends everything built since the heading together
                                    // with the tax summary and clears data, so the next flush
                                    // carries only payment and LPO lines.
                                    esc.printText(data.toString());
                                    data.delete(0, data.length());
                                }

                                crVat.close();

                            }

                        }

                    }
                    // Payment mode prints only for non-credit sales with a stored RMode; Account
                    // is printed as Card.
                    if (!SalesMode.equals("Credit")) {

                        String rmode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (rmode.length() > 0) {
                            data.append(String.format(seperator));
                            data.append(String.format("%-16s", "Payment Mode"));
                            if (rmode.equals("Account")) rmode = "Card";

                            data.append(String.format("%-32s", rmode) + "\n");
                        }
                    }
                    // LPO number and date print when the setting is on and an LPO number is
                    // stored.
                    if (dbUtils.isLpoDetailsInPrint() && crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        data.append(String.format(seperator));
                        // LPO NO:  LPO DATE:


                        data.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow
                                ("LPONO")).trim() + "\n");
                        data.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow
                                ("LPODATE")).trim() + "\n");
                    }

                    // Sends the body when no tax summary did, or only the payment and LPO lines
                    // otherwise.
                    esc.printText(data.toString());
                    data.delete(0, data.length());

                    //Outstanding balance
                    if (dbUtils.isOutstandingInPrint()) {

                        esc.newLine();//print new line
                        data.append(String.format("%-12s", "Prev.Balance"));
                        data.append(String.format("%6s", ":"));

                        // Balance before this bill and through it, for the party in position 4.
                        double PrevAmt = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double TotAmt = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);

                        if (PrevAmt < 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f", PrevAmt * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        else if (PrevAmt > 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f", PrevAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                        else
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f", PrevAmt)) + "\n");

                        // Credit sales also show the sale amount with the CR suffix and, when a
                        // receipt is linked, the received amount with DR.
                        if (SalesMode.equals("Credit")) {

                            data.append(String.format("%-12s", "Sales AMT"));
                            data.append(String.format("%6s", ":"));
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    crMaster.getDouble(3)) + " " + getResources().getString(R.string.cr)) + "\n");

                            if (RecId > 0) {

                                data.append(String.format("%-12s", "Received AMT"));
                                data.append(String.format("%6s", ":"));
                                data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                        RecAMT) + " " + getResources().getString(R.string.dr)) + "\n");

                                // The received amount is added back onto the through-bill balance:
                                // 1200.00 plus a receipt of 300.00 prints 1500.00 with the DR
                                // suffix.
                                TotAmt = TotAmt + RecAMT;
                            }
                        }
                        data.append(String.format("%-12s", "Balance"));
                        data.append(String.format("%6s", ":"));

                        if (TotAmt < 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    TotAmt * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        else if (TotAmt > 0.00)
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    TotAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                        else
                            data.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                                    TotAmt)) + "\n");


                        esc.printText(data.toString());//print balances
                        data.delete(0, data.length());

                    }


                    if (dbUtils.isNarrationInPrint() && crMaster.getString(16).trim().length() > 0) {
                        esc.newLine();
                        esc.printText("Narration : " + crMaster.getString(16).trim());
                    }

                    // The footer declaration for SALES is looked up by the voucher type in
                    // position 15 and printed when non-empty.
                    String Note = dbUtils.getVoucherDeclaration("SALES", crMaster.getString(15));

                    if (Note.length() > 0) {
                        esc.newLine();
                        esc.printText(Note);
                    }


                    // Signature block: salesman and receiver side by side, 24 columns each.
                    if (dbUtils.isSalesmanNamePrint()) {
                        data.append("\n");
                        data.append(String.format("%-24s", "Sales Man:" + dbUtils.getSalesman()));
                        data.append(String.format("%-24s", "Receiver:") + "\n");
                        data.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        data.append(String.format("%-24s", "Mob:") + "\n");
                        data.append(String.format("%-24s", "SIGN:"));
                        data.append(String.format("%-24s", "SIGN:") + "\n");

                        esc.printText(data.toString());//print signature block
                        data.delete(0, data.length());
                    }

                    // IRN block: QR of the encrypted data, centered, then the IRN number; it needs
                    // the IEI permission, INDEIDetails Yes and a non-empty IRN.
                    if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {

                        Bitmap icon = Utils.getQrCode(INDEIQREncryptedData);
                        esc.newLine();
                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                        // getWidth runs inside the try, so a null or failing QR bitmap is only
                        // logged and the IRN text still prints.
                        try {
                            esc.printImage(icon, icon.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        data.append("IRN NUMBER");
                        data.append("\n");
                        data.append(INDEIIRNNumber);
                        esc.printText(data.toString());
                        data.delete(0, data.length());
                    }


                    // Only one bottom QR prints: the sale's own QR when the setting is on and a
                    // payload exists, otherwise the UPI payment QR when enabled for a UPI company.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap icon = Utils.getQrCode(SAQRString);
                        esc.newLine();
                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                        try {
                            esc.printImage(icon, icon.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {

                        // The UPI payload fills the upiqrcode string resource with payment info,
                        // phone, two empty fields and the upper-cased currency code.
                        String QRCode = getString(R.string.upiqrcode
                                , dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "",
                                "", dbUtils.getCompanyCurrencyCode().toUpperCase());

                        Bitmap icon = Utils.getQrCode(QRCode);
                        esc.newLine();
                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                        try {
                            esc.printImage(icon, icon.getWidth(), 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        esc.newLine();
                        esc.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }
                // The master cursor is closed here; the detail, totals and ledger cursors were
                // closed inside the branch.
                crMaster.close();
            }
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

        // Returns true also when no master row matched, so a successful send is still counted.
        return true;

    }

    /*
     * Builds the sales order receipt into the printer command buffer.
     * Returns false and shows the error when building fails.
     */
    private boolean creatSalesOrderData() {
        // The order uses the same blocks as the sales receipt minus the cash label, tax summary,
        // balances and QR codes, and ends with narration, the ORDER declaration and print time.
        StringBuilder sb = new StringBuilder();

        try {
            // Positions: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 5 party, 6 to 8 address, 11
            // GSTIN, 13 VchType, 14 Narration; HasConsigneeDetails reads No when null.
            Cursor crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                            + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
                            + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                            + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,"
                            + "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,"
                            + "DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from "
                            + "SalesOrderMaster  where _id =? and CompanyId=?", new String[]{
                            String.valueOf(ID), dbUtils.getCompanyId()});

            // Detail positions match the sales detail query, so the same indexes apply: 3 Qty, 4
            // free qty, 6 Rate, 17 total, 19 InTotalAmt, 22 and 23 decimals.
            Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,"
                            + "sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,"
                            + "sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
                            + currencyNOD
                            + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
                            + currencyNOD
                            + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,"
                            + "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                            + "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"
                            + "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,"
                            + "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,"
                            + "ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on "
                            + "sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  "
                            + "where MID=?", new String[]{String.valueOf(ID)});

            // The ledger table is chosen by taxSeprate, as for sales.
            String ledgerDetails = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2"
                    : "SalesOrderLedgerDetails";

            Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerDetails + " where "
                    + "MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // Position 0 sums item totals for the Taxable Amt or Sub Total line.
            Cursor crAmount = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from "
                    + "SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    // Logo when enabled, decoded and with a URL; otherwise one feed line.
                    if (dbUtils.isLogoInPrint() == true && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLines((byte) 0x01);
                    }
                    esc.setPrintMode(EscPrinterCommands.EscPrinter.FontType.FONTB,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.printAndLineFeed();
                    esc.setPrintMode(EscPrinterCommands.EscPrinter.FontType.FONTA,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.printAndLineFeed();
                    }
                    String CmpDet = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        CmpDet = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (CmpDet.trim().length() > 0) {
                            CmpDet += "," + crCompany.getString(18).trim();
                        } else {
                            CmpDet = crCompany.getString(18).trim();
                        }
                    }
                    if (CmpDet.trim().length() > 0) {
                        esc.addText(CmpDet);
                        esc.printAndLineFeed();
                    }
                    CmpDet = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        CmpDet = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (CmpDet.trim().length() > 0) {
                            CmpDet += "," + crCompany.getString(9).trim();
                        } else {
                            CmpDet = crCompany.getString(9).trim();
                        }
                    }
                    if (CmpDet.trim().length() > 0) {
                        esc.addText(CmpDet);
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.printAndLineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        esc.printAndLineFeed();
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        esc.addText("EXCISE NO:" + crCompany.getString(39));
                        esc.printAndLineFeed();
                    }

                    // The title stays centered; the body switches to LEFT below.
                    esc.addText("SALES ORDER");
                    esc.printAndLineFeed();

                    sb.delete(0, sb.length());

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");// VoucherNo
                    sb.append(String.format("%-24s", "DATE " + crMaster.getString(1)));// VoucherDate
                    sb.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");// VoucherTime

                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMaster.getString(5) + "\n");// PartyName
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(6) + "\n");// Address
                    }

                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(7) + "\n");// Address2
                    }

                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(8) + "\n");// Address3
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        sb.append(crMaster.getString(11) + "\n");// GSTIN
                    }
                    sb.append(seperator);
                    // Consignee details come from the same helper as sales, keyed by Type.
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));
                    sb.append(String.format("%-5s", "Sln"));
                    // gstTax 1000 or unregistered companies show ItemName and Unit; others
                    // ItemName-HSN and Tax.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() == true) {
                        sb.append(String.format("%-43s",
                                "ItemName")
                                + "\n");// ItemName
                    } else {
                        sb.append(String.format("%-43s",
                                "ItemName-HSN") + "\n");// ItemName-HSN
                    }

                    if (dbUtils.isXFieldInPrint() == true) {
                        sb.append(String.format("%7s", dbUtils.getXField1Label())); // XQty Caption
                        sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n"); // XCount Caption
                    }

                    sb.append(String.format("%7s", "Qty"));// Qty

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() == true) {
                        sb.append(String.format("%6s", "Unit"));// Unit
                    } else {
                        sb.append(String.format("%6s", "Tax"));// Tax%
                    }
                    sb.append(String.format("%13s",
                            "Rate"));// Rate
                    sb.append(String.format("%5s",
                            "Disc"));// Disc
                    sb.append(String.format("%17s",
                            "Amount") + "\n");// Total Amt
                    // The inclusive heading and lines need the setting on, gstTax other than 1000
                    // and a registered company.
                    if (dbUtils.isIncRateInPrint() == true && permissions.gstTax != 1000
                            && dbUtils.isUnregisteredCompany() == false) {
                        sb.append(String.format("%7s", ""));// Qty
                        sb.append(String.format("%6s", ""));// Tax%
                        sb.append(String.format("%13s",
                                "Inc.Rate"));// IncRate
                        sb.append(String.format("%5s", ""));// Disc
                        sb.append(String.format("%17s",
                                "Inc.Amount") + "\n");// IncTotal Amt
                    }
                    sb.append(seperator);

                    int lineNO = 0;
                    boolean freeItem = false;

                    for (int d = 0; d < crDetails.getCount(); d++) {
                        crDetails.moveToPosition(d);

                        if (crDetails.getDouble(4) > 0) {
                            freeItem = true;
                        }

                        // Rows with no paid quantity are skipped here and listed under Free Items.
                        if (crDetails.getDouble(3) <= 0) { // -- Not for free
                            // items
                            continue;
                        }

                        ++lineNO;

                        sb.append(String.format("%-5s", (lineNO + "")));// Slno
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() == true) {
                            sb.append(String.format("%-43s",
                                    crDetails.getString(1)) + "\n");// ItemName
                        } else {
                            sb.append(String.format("%-43s",
                                    crDetails.getString(1) + "-" + crDetails.getString(2)) + "\n");// ItemName-HSN
                        }

                        // Extra field values print only for rows with XField text; a zero XQty
                        // adds nothing, while a zero XCount still ends the line.
                        if (dbUtils.isXFieldInPrint() == true && crDetails.getString(26).trim().length() > 0) {
                            if (crDetails.getDouble(27) > 0.0D) {// XQty
                                sb.append(String.format("%7s",
                                        crDetails.getDouble(27)));
                            } else {
                                sb.append("");
                            }

                            if (crDetails.getDouble(28) > 0.0D) {// XCount
                                sb.append(String.format("%7s",
                                        crDetails.getDouble(28)) + "\n");
                            } else {
                                sb.append("" + "\n");
                            }
                        }

                        // Quantity decimals: MUNOD, or ALTUNOD when the unit equals the second
                        // unit.
                        int NOD = crDetails.getInt(22);

                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                            NOD = crDetails.getInt(23);
                        }

                        sb.append(String.format("%7s", String.format("%." + NOD + "f",
                                crDetails.getDouble(3))));// Qty

                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() == true) {
                            sb.append(String.format("%6s", crDetails.getString(5)));// Unit
                        } else {
                            sb.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(8))));// Tax%
                        }

                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f",
                                crDetails.getDouble(6))));// Rate
                        sb.append(String.format("%5s",
                                MRApplication.decimal.format(crDetails.getDouble(10))));// Disc
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f",
                                crDetails.getDouble(17))) + "\n");// TotalAmt
                        if (dbUtils.isIncRateInPrint() == true && permissions.gstTax != 1000
                                && dbUtils.isUnregisteredCompany() == false) {

                            double unitQty;
                            // Divisor: ConvQty when RateUnit equals FirstUnit, else AConvQty; the
                            // inclusive rate stays 0.00 when the divisor is 0.
                            if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                unitQty = crDetails.getDouble(31);
                            } else {
                                unitQty = crDetails.getDouble(33);
                            }

                            double unitRate = 0.0;
                            if (unitQty > 0.0D) {
                                unitRate = dbUtils.roundValue(crDetails.getDouble(19) / unitQty, currencyNOD);
                            }

                            sb.append(String.format("%7s", ""));// Qty
                            sb.append(String.format("%6s", ""));// Tax
                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f",
                                    unitRate)));// IncRate
                            sb.append(String.format("%5s", ""));// Disc
                            sb.append(String.format("%17s", String.format("%." + currencyNOD + "f",
                                    crDetails.getDouble(19))) + "\n");// IncTotalAmt
                        }
                    }
                    if (freeItem == true) {

                        sb.append("*Free Items\n");

                        for (int d = 0; d < crDetails.getCount(); d++) {
                            crDetails.moveToPosition(d);

                            // Paid-only rows are skipped in the free list.
                            if (crDetails.getDouble(4) <= 0) { // -- Not for
                                // Paid items
                                continue;
                            }

                            sb.append(String.format("%-5s", "**"));// Slno
                            sb.append(String.format("%-43s",
                                    crDetails.getString(1)) + "\n");// ItemName

                            int NOD = crDetails.getInt(22);

                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                NOD = crDetails.getInt(23);
                            }

                            sb.append(String.format("%7s", String.format("%." + NOD + "f",
                                    crDetails.getDouble(4))));// Qty
                            sb.append(String.format("%6s", ""));// Tax
                            sb.append(String.format("%13s", ""));// Rate
                            sb.append(String.format("%5s", ""));// Disc
                            sb.append(String.format("%17s", "") + "\n");// Total
                            // Amt
                        }
                    }
                    sb.append(seperator);

                    crDetails.close();

                    // The sub total label depends on the tax setup; the amount does not.
                    crAmount.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() == true) {
                        sb.append(String.format("%-6s",
                                ""));
                        sb.append(String.format("%-12s",
                                "Sub Total"));// SubTotal
                        sb.append(String.format("%8s",
                                ":"));// Colon
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f",
                                crAmount.getDouble(0)))
                                + "\n");// SubTotalValue
                    } else {
                        sb.append(String.format("%-6s",
                                ""));
                        sb.append(String.format("%-12s",
                                "Taxable Amt"));// SubTotal
                        sb.append(String.format("%8s",
                                ":"));// Colon
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f",
                                crAmount.getDouble(0)))
                                + "\n");// SubTotalValue
                    }
                    crAmount.close();

                    for (int l = 0; l < crLedgers.getCount(); l++) {
                        crLedgers.moveToPosition(l);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crLedgers.getString(0).trim()));// Ledger
                        sb.append(String.format("%8s",
                                ":"));// Colon
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f",
                                crLedgers.getDouble(2)))
                                + "\n");// Amount
                    }
                    crLedgers.close();

                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s",
                            "Total"));// Total
                    // Total is the voucher amount.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f",
                            crMaster.getDouble(3)))
                            + "\n");// TotalValue

                    esc.addText(sb.toString());

                    sb.delete(0, sb.length());

                    if (dbUtils.isNarrationInPrint() == true && crMaster.getString(14).trim().length() > 0) {
                        esc.printAndLineFeed();
                        esc.addText("Narration : " + crMaster.getString(14).trim());
                    }

                    // The footer declaration is looked up under ORDER with the voucher type in
                    // position 13.
                    String fotText = dbUtils.getVoucherDeclaration("ORDER", crMaster.getString(13));
                    if (fotText.length() > 0) {
                        esc.printAndLineFeed();
                        esc.addText(fotText);
                    }

                    if (dbUtils.isPrintDateInBtPrinter() == true) {
                        esc.printAndLineFeed();
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
            // Returns true also when the voucher is not found, so a successful send is still
            // counted.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints a compact order without prices or company header: title, number, date, time, customer
     * and one line per item with paid and free quantity added together.
     */
    private boolean creatSalesOrderDetailsData() {
        int i, il;
        StringBuilder text=new StringBuilder();
        try {

            // The SQL passes through String.format, so the date patterns are written with %% to
            // reach SQLite as %d, %m, %Y, %H and %M.
            Cursor crm = db.rawQuery(String.format("Select " +
                    "VoucherNo," +
                    "STRFTIME('%%d-%%m-%%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%%H:%%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount," +
                    "PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address," +
                    "ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3," +
                    "Email," +
                    "Mob," +
                    "GSTIN," +
                    "State," +
                    "VchType," +
                    "Narration," +
                    "DeliveryDate " +
                    "from SalesOrderMaster  where _id =? and CompanyId=?"), new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // Positions used: 1 ItemName, 3 Qty, 4 fQty.
            Cursor crd = db.rawQuery(String.format("Select " +
                    "ItemID," +
                    "ItemName," +
                    "HSN," +
                    "Qty," +
                    "fQty," +
                    "Unit," +
                    "Rate," +
                    "Vat," +
                    "IGST," +
                    "CESS," +
                    "disc," +
                    "VatAmt," +
                    "discval," +
                    "enteredRate," +
                    "EnteredDisc," +
                    "eneteredQty," +
                    "enteredfQty," +
                    "total from SalesOrderDetails  where MID=?"), new String[]{String.valueOf(ID)});


            if(crm != null) {
                if (crm.getCount() > 0) {
                    text.delete(0, text.length());
                    crCompany.moveToPosition(0);
                    crm.moveToPosition(0);

                    this.esc.setCharacterSize((byte) 1);
                    this.esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                    this.esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    this.esc.printText("SALES ORDER");
                    this.esc.newLine();

                    text.delete(0, text.length());

                    this.esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    text.append(seperator);
                    text.append("NO." + crm.getString(0) + "\n");
                    text.append(String.format("%-24s", "DATE " + crm.getString(1)));
                    text.append(String.format("%24s", "TIME " + crm.getString(2)) + "\n");
                    text.append(seperator);
                    text.append(String.format("%-10s", "Customer : "));
                    text.append(crm.getString(5) + "\n");
                    text.append(seperator);
                    // Columns: Sln 5, ItemName 36, Qty 7, 48 in all.
                    text.append(String.format("%-5s", "Sln"));
                    text.append(String.format("%-36s", "ItemName"));
                    text.append(String.format("%7s", "Qty") + "\n");
                    text.append(seperator);


                    for (i = 0, il = 0; i < (crd.getCount()); i++) {
                        crd.moveToPosition(i);
                        il = i + 1;
                        text.append(String.format("%-5s", "" + il));
                        text.append(String.format("%-36s", crd.getString(1)));
                        // Paid 5 and free 1 print as one quantity of 6.
                        text.append(String.format("%7s", MRApplication.decimal.format(crd.getDouble(3) + crd.getDouble(4))) + "\n");
                    }

                    text.append(seperator);
                    crd.close();

                    this.esc.printText(text.toString());

                }

                crm.close();
            }

            // Returns true when no row matched; PrintMposData does not count this print either
            // way.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints sales in a date range for the company and user: header, godown, mode, range, a total
     * and a per-sales-mode summary, then a two-line row per sale, newest first. Party, mode and
     * godown filters are written into the SQL text; dates, company and user are bound.
     */
    private boolean creatSalesReportData() {
        int i;
        StringBuilder text=new StringBuilder();

        String CREDIT="CASH";
        String CUSCODE="";
        int XREQUEST=0;
        String LNAME="";
        String FROMDATE="";
        String TODATE="";

        try {
            CREDIT=getIntent().getStringExtra("FILTER");
            XREQUEST=getIntent().getIntExtra("XREQUEST", 0);
            // LID is kept as text for splicing into the SQL; 0 when absent.
            CUSCODE=getIntent().getIntExtra("LID", 0)+"";
            LNAME=getIntent().getStringExtra("LNAME");
            FROMDATE=getIntent().getStringExtra("FROMDATE");
            TODATE=getIntent().getStringExtra("TODATE");

            String LID="";
            String SQL="";

            if(XREQUEST==1) {
                // A positive LID filters by PartyID; otherwise by the exact LNAME party name.
                if(Integer.valueOf(CUSCODE)>0){
                    LID=" AND PartyID="+CUSCODE+" ";
                }
                else{
                    // quotes are doubled so the name stays inside the SQL string literal
                    LID=" AND Party='"+String.valueOf(LNAME).replace("'", "''")+"' AND (VoucherNo like '%"+SQL+"%' OR Party like '%"+SQL+"%') ";
                }
            } else{
                // SQL is empty, so the LIKE patterns are '%%' and match any non-null voucher
                // number or party.
                LID=" AND (VoucherNo like '%"+SQL+"%' OR Party like '%"+SQL+"%') ";
            }

            String GSW=" ";

            if (permissions.GSW == 1) {
                GSW=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }

            String MODE=" ";
            // CASH and CREDIT add a SalesMode condition; any other filter adds none.
            switch (CREDIT){
                case "CASH":
                    MODE=" AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    MODE=" AND SalesMode='Credit' ";
                    break;
            }

            // Positions: 2 date, 3 VoucherNo, 4 party (EnteredName for Cash sales when non-empty),
            // 5 VoucherAmount, 7 SalesMode.
            Cursor crm1 = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "VoucherNo," +
                            "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party," +
                            "VoucherAmount," +
                            "Status," +
                            "SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getAppUser()});



            // One row: total amount and count through SUM(1).
            Cursor crm3 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" ORDER BY _id desc",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getAppUser()});

            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" ORDER BY _id desc) GROUP BY Unit",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();

            // Per SalesMode: 0 mode, 1 amount, 2 count.
            Cursor crd=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+LID+MODE+GSW+" GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{FROMDATE, TODATE,
                            dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if(crm1 != null) {
                if (crm1.getCount() > 0) {
                    text.delete(0, text.length());
                    crCompany.moveToPosition(0);

                    this.esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                    if(dbUtils.isLogoInPrint()&&logoimg!=null&&dbUtils.getLogoUrl().length()>0) {
                        try {
                            this.esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        this.esc.setCharacterSize((byte) 1);
                    }

                    this.esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    this.esc.printText(crCompany.getString(3));
                    this.esc.newLine();

                    this.esc.setFontStyle(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);


                    if (crCompany.getString(4).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(4));
                        this.esc.newLine();
                    }


                    if (crCompany.getString(5).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(5));
                        this.esc.newLine();
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(6));
                        this.esc.newLine();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        this.esc.printText("PIN "+crCompany.getString(7));
                        this.esc.newLine();
                    }

                    String address="";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address=crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if(address.trim().length()>0){
                            address+=","+crCompany.getString(18).trim();
                        }
                        else{
                            address=crCompany.getString(18).trim();
                        }
                    }

                    if(address.trim().length()>0){
                        this.esc.printText(address);
                        this.esc.newLine();
                    }

                    address="";
                    if(crCompany.getString(8).trim().length()>0){
                        address=crCompany.getString(8).trim();
                    }

                    if(crCompany.getString(9).trim().length()>0){
                        if(address.trim().length()>0){
                            address+=","+crCompany.getString(9).trim();
                        }
                        else{
                            address=crCompany.getString(9).trim();
                        }
                    }

                    if(address.trim().length()>0){
                        this.esc.printText(address);
                        this.esc.newLine();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        this.esc.printText(crCompany.getString(10));
                        this.esc.newLine();
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        this.esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                        this.esc.newLine();
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            this.esc.printText("EXCISE NO:" + crCompany.getString(39));
                            this.esc.newLine();
                        }
                    }

                    this.esc.printText("SALES REPORT");
                    this.esc.newLine();

                    text.delete(0, text.length());

                    this.esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    text.append(seperator);
                    text.append("Godown : "+dbUtils.getGodown()+"\n");
                    text.append("MODE : "+CREDIT+"\n");
                    // Range and party lines are padded to 48.
                    text.append(String.format("%-48s","DATE : "+FROMDATE+" to "+TODATE)+"\n");

                    if(LNAME.trim().length()>0) {
                        text.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    }

                    text.append(String.format("%-6s", ""));
                    text.append(String.format("%-15s", "Particulars"));
                    text.append(String.format("%10s", "Count"));
                    text.append(String.format("%17s","Amount") + "\n");


                    crm3.moveToPosition(0);
                    text.append(String.format("%-6s", ""));
                    text.append(String.format("%-15s", "Total"));
                    // The count is read as text so it prints without decimals.
                    text.append(String.format("%10s",crm3.getString(1)));
                    text.append(String.format("%17s", String.format("%."+currencyNOD+"f", crm3.getDouble(0))) + "\n");

                    crm3.moveToPosition(1);

                    if (crd != null) {

                        for (i = 0; i < crd.getCount(); i++) {
                            crd.moveToPosition(i);
                            text.append(String.format("%-6s", ""));
                            text.append(String.format("%-15s", crd.getString(0)));
                            text.append(String.format("%10s",crd.getString(2)));
                            text.append(String.format("%17s", String.format("%."+currencyNOD+"f", crd.getDouble(1))) + "\n");
                        }

                        crd.close();
                    }

                    text.append(seperator);

                    // A single-party report keeps only the mode on the first row line.
                    if (XREQUEST == 1) {
                        text.append(String.format("%-42s", "Mode") +"\n");
                    } else {
                        text.append(String.format("%-40s","Party"));
                        text.append(String.format("%8s", "Mode") +"\n");
                    }

                    text.append(String.format("%-12s","DATE"));
                    text.append(String.format("%-21s","VchNo"));
                    text.append(String.format("%15s","Amount") + "\n");
                    text.append(seperator);

                    for (int x = 0; x < crm1.getCount(); x++) {

                        crm1.moveToPosition(x);

                        if (XREQUEST == 1) {
                            text.append(String.format("%-42s", crm1.getString(7).trim()) + "\n");
                        } else {
                            text.append(String.format("%-40s",crm1.getString(4).trim()));
                            text.append(String.format("%8s", crm1.getString(7).trim())+"\n");
                        }
                        // Second row line: date 12, voucher number 21, amount 15.
                        text.append(String.format("%-12s", crm1.getString(2).trim()));
                        text.append(String.format("%-21s",crm1.getString(3).trim()));
                        text.append(String.format("%15s", String.format("%."+currencyNOD+"f",crm1.getDouble(5)))+"\n");
                    }

                    text.append(seperator);

                    this.esc.printText(text.toString());
                    text.delete(0, text.length());

                }

                crm1.close();
            }
            crm3.close();
            // The per-mode cursor is closed inside the branch when sales matched, and here
            // otherwise.
            if (crd != null && !crd.isClosed()) crd.close();

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    // Builds the printed sales return receipt (company header, items, totals, balances)
    // and sends it to the ESC printer.
    private boolean creatSalesReturnData() {
        // Detail quantities add DQty into the returned quantity, the quantity columns switch on
        // isRpQty, and the return's e-invoice fields are copied into the RT fields before the IRN
        // block reads them.
        Cursor crMain, crDetails, crLedger, crTotal;
        // md holds the TRN label used whenever gstTax is not 1.
        String md = "TRN ";

        StringBuilder mybuffer = new StringBuilder();



        try {
            // Positions: 3 VoucherAmount, 4 PartyID, 5 party, 6 to 8 address, 11 GSTIN, 13
            // Narration; ReturnMode reads Credit when null.
            crMain =
                    db.rawQuery("Select VoucherNo," +
                            "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "VoucherAmount," +
                            "PartyID," +
                            "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address," +
                            "ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3," +
                            "Email," +
                            "Mob," +
                            "GSTIN," +
                            "State," +
                            "Narration," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails," +
                            "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                            "IFNULL(ReturnMode,'Credit') as ReturnMode," +
                            "IFNULL(EnteredCustomer,'') as EnteredCustomer"+
                            " from SalesReturnMaster  where _id =?" +
                            " and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Detail positions: 1 ItemName, 3 Qty plus DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total.
            crDetails =
                    db.rawQuery("Select ItemID," +
                            "ItemName," +
                            "HSN," +
                            "(Qty+DQty)," +
                            "RPQty as FQty," +
                            "Unit," +
                            "Rate," +
                            "Vat," +
                            "IGST," +
                            "CESS," +
                            "disc," +
                            "VatAmt," +
                            "discval," +
                            "enteredRate," +
                            "EnteredDisc," +
                            "(eneteredQty+EDQty)," +
                            "ERPQty," +
                            "total," +
                            "Excise," +
                            "RTDExciseAmt," +
                            "(total+VatAmt+CESSAmt+RTDExciseAmt)," +
                            "ifnull(ItemCode,'') as ItemCode," +
                            "ifnull(LItemName,'') as LItemName " +
                            "from SalesReturnDetails  where MID=?",
                            new String[]{String.valueOf(ID)});

            db.rawQuery("Select HSN," +
                            "SUM(total) tot," +
                            "CGST," +
                            "SGST," +
                            "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                            "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                            "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                            "IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
                    new String[]{String.valueOf(ID)}).close();

            // The ledger table is chosen by taxSeprate, as for sales.
            String tblnm = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";

            crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate," +
                    "Amount from " + tblnm + " where MID=?" +
                    " and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // Position 0 is the plain total used for the Taxable Amt or Sub Total line.
            crTotal = db.rawQuery("Select SUM(total)," +
                    "SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMain != null) {

                if (crMain.getCount() > 0) {
                    mybuffer.delete(0, mybuffer.length());
                    crCompany.moveToPosition(0);
                    crMain.moveToPosition(0);

                    // Copied before the header so the IRN block further down can test them.
                    RTINDEIDetails = crMain.getString(crMain.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMain.getString(crMain.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMain.getString(crMain.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    } else {
                        esc.addFeedLines((byte) 1);
                    }

                    esc.setPrintModes(EscPrinterCommands.EscPrinter.FontType.FONTB,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.ON,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    esc.addText(crCompany.getString(3));
                    esc.addLineFeed();

                    esc.setPrintModes(EscPrinterCommands.EscPrinter.FontType.FONTA,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF,
                            EscPrinterCommands.EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.addLineFeed();
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.addLineFeed();
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.addText(crCompany.getString(6));
                        esc.addLineFeed();
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.addText("PIN " + crCompany.getString(7));
                        esc.addLineFeed();
                    }

                    String add;
                    add = "";
                    if (crCompany.getString(16).trim().length() > 0) add = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (add.trim().length() > 0) {
                            add = add + "," + crCompany.getString(18).trim();
                        } else add = crCompany.getString(18).trim();
                    }
                    if (add.trim().length() > 0) {
                        esc.addText(add);
                        esc.addLineFeed();
                    }


                    add = "";

                    if (crCompany.getString(8).trim().length() > 0) add = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (add.trim().length() > 0) {
                            add = add + "," + crCompany.getString(9).trim();
                        }
                        else add = crCompany.getString(9).trim();
                    }

                    if (add.trim().length() > 0) {
                        esc.addText(add);
                        esc.addLineFeed();
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.addLineFeed();
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.addText(((permissions.gstTax == 1) ? "GSTIN " : md) + crCompany.getString(12));
                        esc.addLineFeed();
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            esc.addText("EXCISE NO:" + crCompany.getString(39));
                            esc.addLineFeed();

                        }
                    }

                    esc.addText("SALES RETURN");
                    esc.addLineFeed();

                    mybuffer.delete(0, mybuffer.length());

                    esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);
                    mybuffer.append(seperator);

                    mybuffer.append("NO." + crMain.getString(0) + "\n");//voucher No
                    mybuffer.append(String.format("%-24s", "DATE "+ crMain.getString(1)));//date
                    mybuffer.append(String.format("%24s", "TIME " + crMain.getString(2)) + "\n");//Time

                    // ReturnMode prints only when cash sale returns are enabled.
                    if(dbUtils.isCashSaleReturn()) {
                        mybuffer.append("MODE :" +crMain.getString(crMain.getColumnIndexOrThrow("ReturnMode")) +"\n");//return mode
                    }

                    mybuffer.append(seperator);


                    // The party prints as stored; no entered-name substitution is applied here.
                    mybuffer.append(String.format("%-10s", "Customer : "));
                    mybuffer.append(crMain.getString(5) + "\n");

                    if (crMain.getString(6).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ""));
                        mybuffer.append(crMain.getString(6) + "\n");

                    }

                    if (crMain.getString(7).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ""));
                        mybuffer.append(crMain.getString(7) + "\n");

                    }
                    if (crMain.getString(8).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ""));
                        mybuffer.append(crMain.getString(8) + "\n");

                    }

                    if (crMain.getString(11).trim().length() > 0) {
                        mybuffer.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : md)));
                        mybuffer.append(crMain.getString(11) + "\n");

                    }

                    mybuffer.append(seperator);

                    mybuffer.append(String.format("%-5s", "Sln"));
                    mybuffer.append(String.format("%-43s", "ItemName") + "\n");


                    // When dbUtils.isRpQty() is false, the first 9-column slot is left blank so RTQty
                    // stays in the second slot. The item rows at the matching branch must mirror
                    // this choice.
                    if (dbUtils.isRpQty()) {
                        mybuffer.append(String.format("%9s", "RTQty"));
                        mybuffer.append(String.format("%9s", "RP.Qty"));
                    } else {
                        mybuffer.append(String.format("%9s", ""));
                        mybuffer.append(String.format("%9s", "RTQty"));
                    }

                    mybuffer.append(String.format("%6s", "Unit"));
                    mybuffer.append(String.format("%10s", "Rate"));
                    mybuffer.append(String.format("%14s", "Amount")+ "\n");


                    mybuffer.append(seperator);
                    int i;
                    i = 0;
                    // i is raised before the row prints, so the serial equals the row's position
                    // plus 1.
                    while (i < crDetails.getCount()) {
                        crDetails.moveToPosition(i);

                        i = i + 1;

                        mybuffer.append(String.format("%-5s", "" + (i)));

                        mybuffer.append(String.format("%-43s", crDetails.getString(1)) + "\n");


                        if (dbUtils.isRpQty()) {
                            // Quantities use the shared decimal formatter; the widths 9, 9, 6, 10
                            // and 14 add up to 48 like the heading.
                            mybuffer.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            mybuffer.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        } else {
                            mybuffer.append(String.format("%9s", ""));
                            mybuffer.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }

                        mybuffer.append(String.format("%6s", crDetails.getString(5)));



                        mybuffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));



                        mybuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");

                    }

                    mybuffer.append(seperator);

                    crDetails.close();

                    crTotal.moveToPosition(0);

                    // "Sub Total" is used instead when gstTax is 1000 or dbUtils.isUnregisteredCompany() returns
                    // true.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        mybuffer.append(String.format("%-6s", ""));
                        mybuffer.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        mybuffer.append(String.format("%-6s", ""));
                        mybuffer.append(String.format("%-12s", "Sub Total"));
                    }


                    mybuffer.append(String.format("%8s", ":"));

                    mybuffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");


                    crTotal.close();

                    // Non-zero ledger lines follow, label 12 and amount 22.
                    for (i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        mybuffer.append(String.format("%-6s", ""));
                        mybuffer.append(String.format("%-12s", crLedger.getString(0).trim()));

                        mybuffer.append(String.format("%8s", ":"));

                        mybuffer.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");

                    }

                    crLedger.close();

                    mybuffer.append(String.format("%-6s", ""));

                    mybuffer.append(String.format("%-12s", "Total"));


                    // Total is the voucher amount.
                    mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMain.getDouble(3))) + "\n");


                    esc.addText(mybuffer.toString());
                    mybuffer.delete(0, mybuffer.length());


                    // Outstanding before and through this return, shown with CR for negative and
                    // DR for positive values.
                    if (dbUtils.isOutstandingInPrint()) {
                        esc.addLineFeed();
                        mybuffer.append(String.format("%-12s", "Prev.Balance"));
                        mybuffer.append(String.format("%6s", ":"));
                        double pb = 0;
                        double cb = 0;
                        pb = dbUtils.getOutstandingBeforeBill(crMain.getInt(4), Type, ID);
                        cb = dbUtils.getOutstandingThroughBill(crMain.getInt(4),Type, ID);
                        if (pb < 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", (-1) * pb) + " " +
                                    getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (pb > 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb) + " " +
                                    getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb)) + "\n");
                        }

                        mybuffer.append(String.format("%-12s", "Balance"));
                        mybuffer.append(String.format("%6s", ":"));

                        if (cb < 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", (-1) * cb) + " " +
                                    getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (cb > 0) {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cb) + " " +
                                    getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            mybuffer.append(String.format("%30s", String.format("%." + currencyNOD + "f", cb)) + "\n");
                        }

                        esc.addText(mybuffer.toString());
                        mybuffer.delete(0, mybuffer.length());

                    }

                    if (dbUtils.isNarrationInPrint() && crMain.getString(13).trim().length() > 0) {
                        esc.addLineFeed();
                        esc.addText("Narration : " + crMain.getString(13).trim());
                    }

                    // IRN QR and number print under the same conditions as on sales, using the
                    // return's own fields.
                    if (permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {

                        Bitmap bmp = null;

                        bmp = Utils.getQrCode(RTINDEIQREncryptedData);

                        esc.addLineFeed();
                        esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);

                        // A null or failing bitmap is caught here; the IRN text still prints.
                        try {
                            esc.addBitmap(bmp, bmp.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mybuffer.append("IRN NUMBER\n");
                        mybuffer.append(RTINDEIIRNNumber);
                        esc.addText(mybuffer.toString());
                        mybuffer.delete(0, mybuffer.length());

                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        esc.addLineFeed();
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));

                    }
                }
                crMain.close();
            }

        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        return true;

    }


    /**
     * Prints the stock of items whose name or code contains FILTER, for the current godown or the
     * main location, with opening, in, out, sales, returns, damage and closing quantities in the
     * detailed layout and values when that setting is on.
     */
    private boolean creatStockItemData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor cursor;
            Cursor crTotal;
            // ISGODOWN and ISGODOWNSUMMARY default to true, AVAILABLESTOCK to false.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isShowGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean isShowAvailableStock = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String strFilter = getIntent().getStringExtra("FILTER");
            String strClosingValue = "ifnull(im.ClosingRate,0)",strClosingQty = "ifnull(ims.CLQty,0)",selectionCriteria="";

            // Items without stock are left out unless zero-stock items are to be shown
            if(dbUtils.isNegativeStock() && !isShowAvailableStock) {
                selectionCriteria="";
            } else {
                selectionCriteria=" and ims.CLQty>0 ";
            }

            // For the main location the closing quantity comes from MLSTKQty, and its
            // positive-stock filter replaces the godown one unless order negative stock is allowed
            // and available stock was not asked for. Example: negative stock allowed, available
            // stock off, not a godown, order negative stock off gives the filter MLSTKQty>0.
            if(!isGodown){
                strClosingQty = "ifnull(ims.MLSTKQty,0)";
                if(!dbUtils.isOrderNegStk() || isShowAvailableStock) {
                    selectionCriteria=" and ims.MLSTKQty>0 ";
                }

            }
            // With sales rates on, the value rate is LocalLed when above 0, else SalesRate;
            // otherwise it is ClosingRate.
            if(dbUtils.isSalesRate()){
                strClosingValue = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }

            // Positions: 2 ItemName, 3 Unit, 4 OpeningQty, 5 STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9
            // closing quantity, 10 DQty, 11 MUNOD (3 when null), 12 rate. Stock rows join only for
            // the current godown, matched without case.
            String strQuery = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strClosingQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"
                    + strClosingValue + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+selectionCriteria+"  ORDER BY im.ItemName";
            cursor = MRApplication.db.rawQuery(strQuery, new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),
                    "%" + strFilter + "%", "%" + strFilter + "%"});
            // Total value is the SUM of closing quantity times rate over the same filters.
            crTotal = MRApplication.db.rawQuery("SELECT SUM(" + strClosingQty + "*" + strClosingValue
                    + ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + selectionCriteria + "  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(),
                    "%" + strFilter + "%", "%" + strFilter + "%"});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);

                    esc.setAlignment(Alignment.CENTER);
                    if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        }catch (Exception e){e.printStackTrace();}
                    } else {
                        esc.feedLines((byte) 1);
                    }
                    esc.setPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.lineFeed();
                    esc.setPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.lineFeed();
                    }if(crCompany.getString(6).trim().length() > 0){
                        esc.addText(crCompany.getString(6));
                        esc.lineFeed();
                    }if(crCompany.getString(7).trim().length() > 0){
                        esc.addText("PIN "+crCompany.getString(7));
                        esc.lineFeed();
                    }

                    String strAddress = "";
                    if ( crCompany.getString(16).trim().length() > 0) strAddress = crCompany.getString(16).trim();
                    if ( crCompany.getString(18).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(18).trim();
                        else
                            strAddress = crCompany.getString(18).trim();

                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }

                    strAddress = "";

                    if ( crCompany.getString(8).trim().length() > 0) strAddress = crCompany.getString(8).trim();
                    if ( crCompany.getString(9).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(9).trim();
                        else
                            strAddress = crCompany.getString(9).trim();
                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.addText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12));
                        esc.lineFeed();
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        esc.addText("EXCISE NO:"+crCompany.getString(39));
                        esc.lineFeed();
                    }

                    esc.addText("ITEM REPORT");
                    esc.lineFeed();
                    sb.delete(0, sb.length());
                    esc.setAlignment(Alignment.LEFT);
                    sb.append(seperator);
                    // The location line shows the godown name or Main Location.
                    sb.append("Godown : " + (isGodown?dbUtils.getGodown():"Main Location") + "\n");
                    sb.append(String.format("%-48s", "DATE TIME : " + dbUtils.getDatabaseNow()) + "\n");
                    if(strFilter.trim().length()>0)
                        sb.append("Contains : " + strFilter + "\n");
                    sb.append(seperator);
                    // Item line: Sln 5, ItemName 35, Unit 8.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-35s", "ItemName"));
                    sb.append(String.format("%8s", "Unit") + "\n");
                    // The detailed layout applies to godown reports without the summary: six
                    // 8-wide quantity columns in the order O.STK, S.IN, S.OUT, SALES, S.RT, D.STK.
                    if(isGodown && !isShowGodownSummary){
                        sb.append(String.format("%8s", "O.STK"));
                        sb.append(String.format("%8s", "S.IN"));
                        sb.append(String.format("%8s", "S.OUT"));
                        sb.append(String.format("%8s", "SALES"));
                        sb.append(String.format("%8s", "S.RT"));
                        sb.append(String.format("%8s", "D.STK") + "\n");
                        if(dbUtils.isItemStockWithValue()) {
                            sb.append(String.format("%8s", ""));
                            sb.append(String.format("%12s", "C.STK"));
                            sb.append(String.format("%12s", "RATE"));
                            sb.append(String.format("%16s", "C.VALUE") + "\n");
                        } else {
                            sb.append(String.format("%48s", "C.STK") + "\n");
                        }
                    } else {
                        sb.append(String.format("%48s", "C.STK") + "\n");
                    }

                    sb.append(seperator);
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        sb.append(String.format("%-5s", "" + (i + 1)));
                        sb.append(String.format("%-35s", cursor.getString(2)));
                        sb.append(String.format("%8s", cursor.getString(3)) + "\n");
                        if(isGodown && !isShowGodownSummary){
                            // Quantities use the item's own decimals: "%" + "." + 3 + "f" gives
                            // %.3f, so 2 prints as 2.000.
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(4))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(5))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(8))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(6))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(7))));
                            sb.append(String.format("%8s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(10))) + "\n");
                            if(dbUtils.isItemStockWithValue()) {
                                sb.append(String.format("%8s", ""));
                                sb.append(String.format("%12s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(9))));
                                sb.append(String.format("%12s", String.format("%" + ("." + currencyNOD) + "f", cursor.getDouble(12))));
                                // Value is closing quantity times rate: 4 at 12.50 gives 50.00.
                                sb.append(String.format("%16s", String.format("%" + ("." + currencyNOD) + "f", cursor.getDouble(9) * cursor.getDouble(12))) + "\n");
                                sb.append(seperator);
                            } else {
                                sb.append(String.format("%48s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(9))) + "\n");
                                sb.append(seperator);
                            }
                        } else {
                            sb.append(String.format("%48s", String.format("%" + ("." + cursor.getInt(11)) + "f", cursor.getDouble(9))) + "\n");
                            sb.append(seperator);
                        }
                    }
                    // The total value prints only when stock values are shown.
                    if(dbUtils.isItemStockWithValue()) {
                        crTotal.moveToPosition(0);
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%38s", String.format("%" + ("." + currencyNOD) + "f", crTotal.getDouble(0))) + "\n");
                    }
                    esc.addText(sb.toString());
                    sb.delete(0, sb.length());
                }
                cursor.close();
            }
            return true;
        }
        catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints a stock request: header, number, date, time, godown, item count and a 42-column item
     * list, then narration and print time.
     */
    private boolean creatStockRequestData() {
        StringBuilder sb = new StringBuilder();
        try {
            // Header positions: 0 VoucherNo, 1 date, 2 time, 3 fromGodown, 4 Narration; items: 1
            // ItemName, 2 Qty, 4 Unit.
            Cursor crHeader = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            Cursor cursor = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            if (crHeader!=null) {
                if (crHeader.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crHeader.moveToPosition(0);

                    esc.setAlignment(Alignment.CENTER);
                    if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                        try {
                            esc.printBitmap(logoimg, logoimg.getWidth(), 0);
                        }catch (Exception e){e.printStackTrace();}
                    } else {
                        esc.feedLines((byte) 1);
                    }

                    esc.setPrintModes(EscPrinter.FontType.FONTB, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF);
                    esc.addText(crCompany.getString(3));
                    esc.lineFeed();
                    esc.setPrintModes(EscPrinter.FontType.FONTA, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF);

                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.addText(crCompany.getString(4));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.addText(crCompany.getString(5));
                        esc.lineFeed();
                    }if(crCompany.getString(6).trim().length() > 0){
                        esc.addText(crCompany.getString(6));
                        esc.lineFeed();
                    }if(crCompany.getString(7).trim().length() > 0){
                        esc.addText("PIN "+crCompany.getString(7));
                        esc.lineFeed();
                    }

                    String strAddress = "";
                    if ( crCompany.getString(16).trim().length() > 0) strAddress = crCompany.getString(16).trim();
                    if ( crCompany.getString(18).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(18).trim();
                        else
                            strAddress = crCompany.getString(18).trim();

                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }

                    strAddress = "";

                    if ( crCompany.getString(8).trim().length() > 0) strAddress = crCompany.getString(8).trim();
                    if ( crCompany.getString(9).trim().length() > 0)
                        if (strAddress.trim().length() > 0)
                            strAddress = strAddress+","+crCompany.getString(9).trim();
                        else
                            strAddress = crCompany.getString(9).trim();
                    if (strAddress.trim().length() > 0) {
                        esc.addText(strAddress);
                        esc.lineFeed();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.addText(crCompany.getString(10));
                        esc.lineFeed();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.addText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12));
                        esc.lineFeed();
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        esc.addText("EXCISE NO:"+crCompany.getString(39));
                        esc.lineFeed();
                    }

                    esc.addText("STOCK REQUEST");
                    esc.lineFeed();

                    sb.delete(0, sb.length());
                    esc.setAlignment(Alignment.LEFT);
                    sb.append(seperator);
                    sb.append("NO."+crHeader.getString(0)+"\n");
                    sb.append(String.format("%-21s","DATE "+crHeader.getString(1)));
                    sb.append(String.format("%21s", "TIME "+crHeader.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s","Godwon : "));
                    sb.append(crHeader.getString(3)+"\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(cursor.getCount()+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-26s","ItemName"));
                    sb.append(String.format("%7s","Qty"));
                    sb.append(String.format("%5s", "Unit")+"\n");
                    sb.append(seperator);
                    // Each item takes two lines, the second indented 30 with quantity 7 and unit
                    // 5.
                    for(int i=0;i<cursor.getCount();i++){
                        cursor.moveToPosition(i);
                        sb.append(String.format("%-4s","" + (i + 1)));
                        sb.append(String.format("%-38s", cursor.getString(1))+"\n");
                        sb.append(String.format("%30s",""));
                        sb.append(String.format("%7s",MRApplication.decimal.format(cursor.getDouble(2))));
                        sb.append(String.format("%5s", cursor.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);

                    esc.addText(sb.toString());
                    sb.delete(0, sb.length());
                    cursor.close();

                    if(dbUtils.isNarrationInPrint()  && crHeader.getString(4).trim().length()>0){
                        esc.lineFeed();
                        esc.addText("Narration : " + crHeader.getString(4).trim());
                    }

                    if(dbUtils.isPrintDateInBtPrinter()) {
                        esc.lineFeed();
                        esc.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crHeader.close();
            }
            // A feed line follows on every path that did not throw.
            esc.feedLines((byte) 1);
            return true;
        } catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints a stock transfer titled by its transfer type, with the source godown, the destination
     * when the type names one, and item quantities that switch to the damaged quantity and unit
     * for damage and replace transfers.
     */
    private boolean creatStockTransferData() {
        StringBuilder data = new StringBuilder();
        String gst = "";
        try {
            // Positions: 0 VoucherNo, 1 date, 2 time, 3 fromGodown, 4 Narration, 5 TransferType, 6
            // Godown.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "fromGodown,Narration,TransferType,Godown from StockTransferMaster " +
                            " where _id =? and CompanyId=?"
                    , new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Details: 1 ItemName, 2 Qty, 4 Unit, 5 DQty, 7 DUnit.
            Cursor crDet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit " +
                            "from StockTransferDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    data.delete(0, data.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    esc.setAlignment(EscPrinter.Alignment.CENTER);
                    // The logo prints only when isLogoInPrint() is true, getLogoUrl() is non-empty and the bitmap
                    // decoded. Otherwise one line is fed so the header still starts on a fresh
                    // line. A failed image print is logged and the text printing continues.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            esc.printImage(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.feedLine((byte) 1);
                    }
                    esc.setTextStyle(EscPrinter.FontType.FONTB,
                            EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.ON
                            , EscPrinter.ToggleState.ON, EscPrinter.ToggleState.OFF
                    );
                    esc.printText(crCompany.getString(3));
                    esc.newLine();
                    esc.setTextStyle(EscPrinter.FontType.FONTA,
                            EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF
                            , EscPrinter.ToggleState.OFF, EscPrinter.ToggleState.OFF
                    );
                    if (crCompany.getString(4).trim().length() > 0) {
                        esc.printText(crCompany.getString(4));
                        esc.newLine();
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        esc.printText(crCompany.getString(5));
                        esc.newLine();
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        esc.printText(crCompany.getString(6));
                        esc.newLine();
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        esc.printText("PIN " + crCompany.getString(7));
                        esc.newLine();
                    }
                    gst = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        gst = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (gst.trim().length() > 0) {
                            gst += "," + crCompany.getString(18).trim();
                        } else {
                            gst = crCompany.getString(18).trim();
                        }
                    }
                    if (gst.trim().length() > 0) {
                        esc.printText(gst);
                        esc.newLine();
                    }
                    gst = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        gst = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (gst.trim().length() > 0) {
                            gst += "," + crCompany.getString(9).trim();
                        } else {
                            gst = crCompany.getString(9).trim();
                        }
                    }
                    if (gst.trim().length() > 0) {
                        esc.printText(gst);
                        esc.newLine();
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        esc.printText(crCompany.getString(10));
                        esc.newLine();
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        esc.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +
                                crCompany.getString(12));
                        esc.newLine();
                    }
                    if (permissions.EXCS == 1 &&
                            crCompany.getString(39).trim().length() > 0) {
                        esc.printText("EXCISE NO:" + crCompany.getString(39));
                        esc.newLine();
                    }
                    // The title is STOCK followed by the trimmed type, so UNLOAD prints STOCK
                    // UNLOAD.
                    gst = "STOCK " + cr.getString(5).trim();
                    esc.printText(gst);
                    esc.newLine();
                    data.delete(0, data.length());
                    esc.setAlignment(EscPrinter.Alignment.LEFT);
                    data.append(seperator);
                    data.append("NO." + cr.getString(0) + "\n");
                    gst = "DATE " + cr.getString(1);
                    data.append(String.format("%-21s", gst));
                    gst = "TIME " + cr.getString(2);
                    data.append(String.format("%21s", gst) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Godwon : "));
                    data.append(cr.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE leave out the To Godown line.
                    if (!cr.getString(5).trim().equals("UNLOAD") &&
                            !cr.getString(5).trim().equals("DAMAGETRANSFER") &&
                            !cr.getString(5).trim().equals("REPLACE")) {
                        data.append(String.format("%-10s", "To Godown : "));
                        data.append(cr.getString(6) + "\n");
                    }
                    data.append(String.format("%-15s", "No Of Items : "));
                    data.append(crDet.getCount() + "\n");
                    data.append(seperator);
                    data.append(String.format("%-4s", "Sln"));
                    data.append(String.format("%-26s", "ItemName"));
                    data.append(String.format("%7s", "Qty"));
                    data.append(String.format("%5s", "Unit") + "\n");
                    data.append(seperator);
                    for (int i = 0; i < crDet.getCount(); i++) {
                        crDet.moveToPosition(i);
                        data.append(String.format("%-4s", (i + 1) + ""));
                        data.append(String.format("%-38s", crDet.getString(1)) + "\n");
                        data.append(String.format("%30s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty and DUnit; all other types Qty and
                        // Unit.
                        if (cr.getString(5).trim().equals("DAMAGETRANSFER") ||
                                cr.getString(5).trim().equals("REPLACE")) {
                            data.append(String.format("%7s", MRApplication.decimal.format(crDet.getDouble(5))));
                            data.append(String.format("%5s", crDet.getString(7).trim()) + "\n");
                        } else {
                            data.append(String.format("%7s", MRApplication.decimal.format(crDet.getDouble(2))));
                            data.append(String.format("%5s", crDet.getString(4).trim()) + "\n");
                        }
                    }
                    data.append(seperator);
                    esc.printText(data.toString());
                    data.delete(0, data.length());
                    crDet.close();
                    // The narration prints only when isNarrationInPrint() is true and the text is non-empty.
                    if (dbUtils.isNarrationInPrint()) {
                        if (cr.getString(4).trim().length() > 0) {
                            esc.newLine();
                            esc.printText("Narration : " + cr.getString(4).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        esc.newLine();
                        esc.printText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                cr.close();
            }
            esc.feedLine((byte) 1);
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Registers the status receiver for the connect-status action; from VERSION_CODES.O on it uses
     * the flags overload with RECEIVER_NOT_EXPORTED so other apps cannot deliver to it. onDestroy
     * unregisters it.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect.status");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(PrinterStatusBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(PrinterStatusBroadcastReceiver, filter);
        }
    }

    /**
     * This runs on the UI thread because it touches tvPrintCount. With init false, incrementPrintCount runs before
     * getPrintCount is read. A limit of 0 is shown as "NA", giving for example "3/NA", while a limit of 5
     * gives "3/5".
     */
    private void updatePrintCount(boolean init) {
        GprinterActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!init)
                                                        dbUtils.incrementPrintCount(Type, ID);
                                                    tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" +
                                                            (printMaxLimit == 0 ? "NA" : printMaxLimit));
                                                }
                                            }
        );
    }

    /**
     * Checks that the settings hold what the port type needs: a non-empty address for type 4, a
     * USB name and non-zero USB id for type 3, an IP for type 2; any other type is rejected.
     */
    Boolean CheckPortParamters(GpPortSettings.PortParam param) {
        int type = param.getType();

        // 4 is the Bluetooth port type
        if (type == 4) {
            return !param.getAddress().equals("");
        } else if (type == 3) {
            return !param.getUsbName().equals("")
                    && (param.getUsbId() != 0);
        } else if (type == 2) {
            return !param.getIp().equals("");
        }
        return false;
    }

    /**
     * Opens the port when the flag says not connected and closes it otherwise. Only type 4 calls
     * openPort; for any other type, or when openPort throws, resultIndex stays 0 and the first
     * Result constant is examined. DEVICE_ALREADY_OPEN marks the port connected, other failures
     * are only logged, and after a success the flag is left to the status receiver.
     */
    void connectOrDisConnectToDevice() {
        if (!mPortParam.isConnected()) {
            Boolean res = CheckPortParamters(mPortParam);

            if (!res) {
                System.out.println("Error Con or discon :" + "Invalid Param");
                return;
            }

            int resultIndex = 0;
            if (mPortParam.getType() == 4) {
                try {
                    resultIndex = mGpService.openPort(0,
                            mPortParam.getType(), mPortParam.getAddress(), 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            EscPrinterCommands.PrinterStatus.Result result = EscPrinterCommands.PrinterStatus.Result.values()[resultIndex];

            if (result != EscPrinterCommands.PrinterStatus.Result.SUCCESS) {
                if (result == EscPrinterCommands.PrinterStatus.Result.DEVICE_ALREADY_OPEN) {
                    mPortParam.setConnected(true);
                } else {
                    System.out.println("Error Con or discon :" +
                            EscPrinterCommands.PrinterStatus.describe(result));
                }
            }
        } else {
            //Disconnection
            setProgressBarIndeterminateVisibility(true);
            try {
                // Closing shows progress; the connected flag is not changed here and is updated by
                // the receiver's next status.
                mGpService.closePort(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once the service is bound. With no adapter it returns; with Bluetooth off it asks the
     * user to enable it and does not connect; otherwise it loads the saved printer address, sets
     * type 4 and connects.
     */
    public void getBluetoothDevice() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            System.out.println("Bluetooth is not supported by the device");
            return;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                // Bluetooth is enabled
                mPortParam.setAddress(dbUtils.getPrinterAddress());
                mPortParam.setType(4);
                connectOrDisConnectToDevice();

            }
        }
    }

    /**
     * Cancel closes the activity; Print runs the limit check and then PrintMposData on the UI
     * thread.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            // The limit applies only to these five types when isLimitPrintCount() is true. Printing is blocked
            // once the count reaches the limit, so with a limit of 3 and getPrintCount returning 3 the print
            // is refused.
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT")
                    || Type.equals("ORDER") || Type.equals("SALESRETURN")
                    || Type.equals("PAYMENT")) && printMaxLimit > 0 && printMaxLimit <= dbUtils
                    .getPrintCount(Type, ID)) {
                Utils.showToast("Print Limit Exceeded", 1);
                return;
            }
            PrintMposData();
        }
    }

    /**
     * Setup order: settings and intent extras are read and the views found, the logo is decoded,
     * the counter row is shown for the five limited types, and only then are the receiver
     * registered and the service bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gprinter);
        mPortParam = new GpPortSettings.PortParam();
        // db and dbUtils are the shared application instances, assigned to the fields inherited
        // from BaseActivity.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 48);
        currencyNOD = dbUtils.getCurrencyDecimals();
        // Here getPrintCount() with no arguments supplies the limit; the two-argument form used
        // elsewhere supplies one voucher's count.
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // A top gap of -2 becomes 0; a bottom gap of 0 or less becomes 4, so every document gets
        // at least one trailing feed line.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);

        tvMessage.setText("");

        // Printer label: the name, plus the model in parentheses when one is set.
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ?
                " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
        // TYPE, ID, FROM and ISESTIMATE come from the launching intent.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
        // From VERSION_CODES.R the logo folder is under the public Documents directory, before
        // that under external storage; the folder is created if absent and <companyId>.jpg
        // decoded, which yields null when the file does not exist.
        if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl()
                .length() > 0) {
            File root = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS
                                + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            } else {
                root = new File(Environment.getExternalStorageDirectory()
                        .getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS
                        + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            }
            if (!root.exists()) {
                root.mkdirs();
            }
            File sdImageMainDirectory = new File(root, dbUtils.getCompanyId() + ".jpg");
            Bitmap bmp = BitmapFactory.decodeFile(sdImageMainDirectory.getAbsolutePath());
            logoimg = bmp;
        }
        // The counter row shows only for SALES, RECEIPT, ORDER, SALESRETURN and PAYMENT with the
        // limit setting on; updatePrintCount(true) displays the count without raising it.
        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT")
                || Type.equals("ORDER") || Type.equals("SALESRETURN")
                || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }
        // The receiver is registered before the bind, so it is in place when onServiceConnected
        // opens the port.
        registerBroadcast();
        connection();
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        Log.e("GprinterActivity_", "onDestroy ");
        super.onDestroy();
        // Unregisters the receiver, closes the last header cursor and unbinds the service
        // connection.
        unregisterReceiver(PrinterStatusBroadcastReceiver);
        if (crCompany != null) crCompany.close();

        if (conn != null)
            unbindService(conn);
    }
}
