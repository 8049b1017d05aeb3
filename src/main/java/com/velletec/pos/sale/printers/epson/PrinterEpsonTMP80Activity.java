/*
 * Drives an Epson TM-P80 receipt printer over Bluetooth to print one stored document or report,
 * chosen by the TYPE intent extra. onCreate reads the settings, loads an optional company logo,
 * creates the SDK Printer object, connects and checks the printer status. The print button then
 * calls PrintMposData, which clears the command buffer, refreshes the company header cursor, hands
 * off to one builder method, and adds tear feeds and a cut before sending. Each builder queries
 * the local tables by the ID extra or by report extras, lays text out in fixed 48-column lines and
 * adds it to the printer's buffer; on failure it puts the exception text in tvMessage and returns
 * false. Shared state is the static mPrinter, the crCompany cursor, the settings fields set in
 * onCreate and a per-record print counter kept through dbUtils for sales, receipts, orders and
 * returns.
 */
package com.velletec.pos.sale.printers.epson;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.MRApplication;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.velletec.pos.sale.R;
import java.io.File;

/**
 * Implements ReceiveListener so the SDK can report each finished job through onPtrReceive, and
 * View.OnClickListener for the print and cancel buttons, which are registered at the end of
 * onCreate.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {
    /////////////////////////////// EPSON PRINTER FUNCTION///////////////////////////
    private static Context mContext = null;
    /**
     * Static and public, so it is shared by every builder and visible outside this class. It is
     * created in initializeObject and set back to null by finalizeObject; PrintMposData,
     * connectPrinter, printData and disconnectPrinter each check it for null before using it.
     */
    public static com.epson.epos2.printer.Printer mPrinter = null;
    /**
     * tvMessage receives exception text from the builders and status text from the printer;
     * tvPrinter shows the configured printer name and model; tvPrintCount shows the "count/limit"
     * text written by updatePrintCount.
     */
    private TextView tvMessage, tvPrinter,tvPrintCount;
    /**
     * vw_PrintCount wraps the counter and is made visible only for the print-limited document
     * types. btnPrint is disabled in onCreate when connecting fails or the status check fails.
     */
    private View btnPrint, btnCancel,vw_PrintCount;
    private static final int REQUEST_PERMISSION = 100;
    /**
     * Type is the TYPE extra. It selects the builder in PrintMposData and, together with ID, keys
     * the print counter. seperator is the dash rule built in onCreate with width 48 and appended
     * wherever a full-width line is needed.
     */
    private String FROM, Type, seperator="";
    /**
     * Feature switches read once in onCreate. Fields such as gstTax, EXCS, GSW, taxSeprate, IEI,
     * BWR, SRR and the per-module flags pick labels, tables and optional sections in the builders.
     */
    private ApplicationPermissions permissions;
    /**
     * Company header row. It is re-queried at the start of every PrintMposData run and closed in
     * onDestroy. Builders move it to position 0 and read it by column index, so it must be filled
     * before any builder runs.
     */
    private Cursor crCompany = null;
    /**
     * currencyNOD is the number of money decimals spliced into patterns such as "%.2f". topTear
     * and bottomTear are the feed lines before and after each job. printMaxLimit is the allowed
     * print count, where 0 means no limit. ID is the record id from the ID extra, used by every
     * single-record query.
     */
    private int currencyNOD=2,topTear=0,bottomTear=0,printMaxLimit=0,ID=0;
    /**
     * Filled by creatSalesData from the sale's SAQREncryptedData column and encoded as a QR image
     * near the end of that slip when the SA QR setting is on. An empty value means no such QR.
     */
    private String SAQRString="";
    /**
     * Company logo decoded in onCreate. It stays null when no logo URL is configured or the file
     * cannot be decoded, and the builders then skip the image.
     */
    private Bitmap logoimg = null;
    /**
     * From the ISESTIMATE extra. It routes SALES to the estimate layout and, in creatReceiptData,
     * replaces the full company header with the second company name.
     */
    private boolean isEstimate;
    /**
     * E-invoice values of the last sale built. The QR and IRN block prints only when
     * permissions.IEI is 1, INDEIDetails is exactly "Yes" and INDEIIRNNumber is non-empty.
     */
    private String INDEIDetails="No",INDEIQREncryptedData="", INDEIIRNNumber="";
    /**
     * The same three values for a sales return, filled by creatSalesReturnData and tested in the
     * same way there.
     */
    private String RTINDEIDetails="No",RTINDEIQREncryptedData="", RTINDEIIRNNumber="";


    /**
     * Builds and sends one job. The switch picks a builder from Type; built records whether that
     * builder succeeded, and counted marks the types whose print count is bumped after a
     * successful send. The Epos2Exception it declares comes from the buffer, feed and cut calls
     * made here outside the builders, because each builder catches its own exceptions.
     */
    private void PrintMposData() throws Epos2Exception {
        // With no printer object nothing is built, nothing is sent and the counter does not
        // change.
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();
        // topTear is at least 0 after onCreate, so this feeds zero or more blank lines, for
        // example two lines for a setting of 2.
        mPrinter.addFeedLine(topTear);

        // The previous run's cursor is closed before it is replaced, so each print reads the
        // current company data rather than a snapshot from an earlier print.
        if (crCompany != null) crCompany.close();
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // With the godown-address setting, the header uses the godown's own details. Each ifnull
        // picks the GodownMaster value and falls back to CompanyMaster only when the godown value
        // is NULL, so an empty string stored in the godown row is printed as empty.
        if (dbUtils.isPrintGodownAddress() ) { // Fetch Godown Company Details
            // Builders read crCompany by position. In this list 3 is DisplayName, 4 to 6 are the
            // address lines, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18
            // State and 39 ExciseNo, so the order must not change. If no GodownMaster row matches
            // the company and godown name, the cursor is empty, the builder's first read of it
            // throws, and that builder returns false.
            String mQuery="Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,"
                    + "ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,"
                    + "ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,"
                    + "Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,"
                    + "StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,"
                    + "FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo "
                    + "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ";

            // The plain company cursor opened just above is closed before the godown variant
            // replaces it.
            crCompany.close();
            // The godown name is matched case-insensitively through COLLATE NOCASE.
            crCompany = db.rawQuery(mQuery, new String[]{dbUtils.getCompanyId(),dbUtils.getGodown()});
        }

        // built starts true and is lowered only by a failing builder or the SRR block. counted
        // starts false and is set only for a standard sale, a receipt, a full sales order and a
        // sales return.
        boolean built = true, counted = false;
        switch (Type) {

            case "SALES":
                // A nonzero SRR blocks single entry printing. Only the toast shows; no slip is fed
                // or cut.
                if(permissions.SRR != 0) {
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",1);
                    built = false;
                } else {

                    // Estimates use a separate layout and leave counted false, so printing an
                    // estimate never uses up the print allowance.
                    if (!isEstimate) {
                        built = creatSalesData();
                        counted = true;
                    } else
                        built = creatEstimateSalesData();
                }
                break;

            // The report types read their filters from intent extras rather than from ID, and none
            // of them is counted.
            case "SALESREPORT":
                built = creatSalesReportData();
                break;

            case "ORDERREPORT":
                built = creatOrderReportData();
                break;

            case "STOCKITEM":
                built = creatStockItemData();
                break;

            case "RECEIPTREPORT":
                built = creatReceiptReportData();
                break;

            case "LSREPORT":
                built = creatLSReportData();
                break;

            case "LSDETAILS":
                built = creatLSDetailsData();
                break;

            // Receipts are counted like standard sales, so each accepted send increments the
            // receipt's stored count.
            case "RECEIPT":
               built = creatReceiptData();
               counted = true;
                break;

            case "ORDER":
                // With the order-details-only setting, a short quantity list prints and is not
                // counted; otherwise the full order layout prints and is counted.
                if(dbUtils.isPrintODetailsOnly() ) {
                    built = creatSalesOrderDetailsData();
                } else {
                    built = creatSalesOrderData();
                    counted = true;
                }
                break;

            case "SALESRETURN":
                built = creatSalesReturnData();
                counted = true;
                break;

            // Petty expense, stock request, physical stock, production, stock transfer and GRN/GRV
            // documents print from ID but are not counted.
            case "PETTYEXPENSE":
                built = creatPettyExpenseData();
                break;

            case "PETTYEXPENSEREPORT":
                built = creatPettyExpenseReportData();
                break;

            case "STOCKREQUEST":
                built = creatStockRequestData();
                break;

            case "PHYSICALSTOCK":
                built = creatPhysicalStockData();
                break;

            case "PRODUCTION":
                built = creatProductionData();
                break;

            case "STOCKTRANSFER":
                built = creatStockTransferData();
                break;

            case "GRN/GRV":
                built = creatGRNGRVData();
                break;

            // The daily summary takes its figures from the SUMMARYDATA extra rather than from the
            // database.
            case "DAILYACTIVITYSUMMARY":
               built = creatDailyActiveSummaryData();
                break;
        }

        // A body that failed part way is dropped rather than sent as a partial slip.
        if (!built) {
            mPrinter.clearCommandBuffer();
            // No feed, cut or send happens, and the exception text the builder wrote stays in
            // tvMessage for the user.
            return;
        }
        // Runs after every other branch, including the unmatched ones, so the paper is fed and
        // cut.
        mPrinter.addFeedLine(bottomTear);
        // CUT_FEED feeds the paper to the cutting position and then cuts.
        mPrinter.addCut(Printer.CUT_FEED);
        // The count is bumped only after printData reports an accepted send, so a failed send does
        // not use up an allowed print. updatePrintCount(false) increments the stored count and
        // then shows the new value.
        if (printData() && counted) updatePrintCount(false);
    }

    /**
     * Opens the Bluetooth connection and starts a transaction, returning true only when both
     * succeed. On any failure the exception text goes to tvMessage. If beginTransaction fails, the
     * connection is closed again, so the caller is never left connected without a transaction. It
     * is called once from onCreate, and the transaction is ended in disconnectPrinter.
     */
    private boolean connectPrinter() {

        if (mPrinter == null) {
            return false;
        }
        try {
            // The "BT:" prefix makes the SDK connect over Bluetooth to the address from getPrinterAddress().
            String address = "BT:" + dbUtils.getPrinterAddress();
            // PARAM_DEFAULT leaves the connection timeout at the SDK default.
            mPrinter.connect(address, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        try {
            mPrinter.beginTransaction();
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            try {
                // A failing disconnect is ignored; the method reports failure in either case.
                mPrinter.disconnect();
            } catch (Epos2Exception ex) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Prints the daily activity summary from the SUMMARYDATA extra and the DATADATE string. Sales,
     * orders, receipts, payments and returns each appear only when their permissions switch is 1,
     * while expenses always appear. When the extra is missing it adds nothing and still returns
     * true, so PrintMposData then feeds and cuts an empty slip.
     */
    private boolean creatDailyActiveSummaryData() {
        // Called with width 37. After the five leading spaces of each total block it lines up with
        // the 5 + 25 + 12 = 42 columns of the total lines, while the detail lines run to 5 + 25 +
        // 18 = 48.
        String seperatorline=Utils.getSeperatorline("_",  37);
        StringBuilder txtDetails = new StringBuilder();
        // DATADATE is printed exactly as passed, with no reformatting.
        String DATE=getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData data= (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        if(null !=data) {
            try {
                //PRINT COMPANY NAME AND ADDRESS
                txtDetails.delete(0, txtDetails.length());
                // Only row 0 of crCompany is used; every header line comes from it.
                crCompany.moveToPosition(0);
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                // LOGO
                if( dbUtils.isLogoInPrint()  && logoimg != null && dbUtils.getLogoUrl().length() > 0 ) {
                    try {
                        // The image is added at full size from its top-left corner, in one colour,
                        // monochrome with dither halftone, and the SDK chooses the compression.
                        mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT,
                                Printer.COMPRESS_AUTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The company name prints at double width and height and emphasized; the size goes
                // back to 1 x 1 right after it for the rest of the header.
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_NONE);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);

                // Each address part is added only when it is non-blank after trimming, so a
                // missing part leaves no empty line; the untrimmed text is what prints. A NULL
                // column makes trim() throw, and the catch below turns that into a false result.
                if (crCompany.getString(4).trim().length() > 0)    // ADDRESS 1
                    txtDetails.append(crCompany.getString(4) + "\n");
                if (crCompany.getString(5).trim().length() > 0)    // ADDRESS 2
                    txtDetails.append(crCompany.getString(5) + "\n");
                if (crCompany.getString(6).trim().length() > 0)    // ADDRESS 3
                    txtDetails.append(crCompany.getString(6) + "\n");
                if (crCompany.getString(7).trim().length() > 0)    // PINCODE
                    txtDetails.append("PIN " + crCompany.getString(7) + "\n");

                //COUNTRY STATE
                String cityState = "";
                if (crCompany.getString(16).trim().length() > 0)    // COUNTRY
                    cityState = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) { // STATE
                    if (cityState.trim().length() > 0)
                        cityState = cityState + "," + crCompany.getString(18).trim();
                    else
                        cityState = crCompany.getString(18).trim();
                }
                if (cityState.trim().length() > 0)
                    txtDetails.append(cityState + "\n");


                // MOBILE PHONE
                String PhoneMobile = "";
                if (crCompany.getString(8).trim().length() > 0)    //PHONE
                    PhoneMobile = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) { //MOBILE
                    if (PhoneMobile.trim().length() > 0)
                        PhoneMobile = PhoneMobile + "," + crCompany.getString(9).trim();
                    else
                        PhoneMobile = crCompany.getString(9).trim();
                }
                if (PhoneMobile.trim().length() > 0) {
                    txtDetails.append(PhoneMobile + "\n");
                }

                //EMAIL
                if (crCompany.getString(10).trim().length() > 0)    //EMAIL
                    txtDetails.append(crCompany.getString(10).trim() + "\n");


                // The tax-id prefix is GSTIN when gstTax is 1 and TRN for any other value.
                if (crCompany.getString(12).trim().length() > 0)    //GST IN
                    txtDetails.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +  crCompany.getString(12).trim() + "\n");

                // The excise line needs both the EXCS switch and a non-blank ExciseNo, which is
                // column 39.
                if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) // Excise Number
                    txtDetails.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

                // A blank line separates the company block from the report title.
                txtDetails.append("\n");
                mPrinter.addText(txtDetails.toString());

                //REPORT NAME DETAILS
                txtDetails.delete(0, txtDetails.length());
                // Emphasis is switched off before the title, while the alignment stays centred
                // from above.
                mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_NONE);
                txtDetails.append("DAILY ACTIVITY SUMMARY REPORT\n");
                mPrinter.addText(txtDetails.toString());

                txtDetails.delete(0, txtDetails.length());
                // Left alignment applies from here on, for the label and amount rows.
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                txtDetails.append(seperator);
                txtDetails.append("User : " + dbUtils.getUserName() + "\n");
                txtDetails.append("Godown : " + dbUtils.getGodown() + "\n");
                txtDetails.append("Date : " + DATE + "\n");
                txtDetails.append(seperator);

                //SALES
                if(permissions.sales==1) {
                    txtDetails.append("SALES" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Credit Sales AMT"));
                    // The pattern is built at run time, so currencyNOD 3 gives "%.3f".
                    // String.format without a Locale uses the device's default format locale,
                    // which decides the decimal mark.
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesCreditTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cash Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesCashTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "UPI Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesUPITotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Card Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesCardTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(seperatorline);

                    // The total uses a 12-wide field, so it ends at column 42, under the end of
                    // the underscore rule and six columns left of the detail amounts.
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Total Sales AMT"));
                    txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.salesTotAMT)) + "\n");
                }

                //SALES ORDER
                if(permissions.salesOrder==1) {
                    txtDetails.append("ORDER" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Sales Order AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.orderTotAMT)) + "\n");
                }

                //RECEIPT
                if(permissions.receipt==1) {
                    // Cash, cheque and UPI receipt amounts come from CashTotAMT, ChequeTotAMT and
                    // UPITotAMT; the printed total is receiptTotAMT from the extra and is not
                    // summed here.
                    txtDetails.append("RECEIPT" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cash Receipt AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.CashTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cheque Receipt AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.ChequeTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "UPI Receipt AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.UPITotAMT)) + "\n");
                    // The discount line appears only with the receipt-discount setting and uses
                    // the 12-wide total layout.
                    if(dbUtils.isAddDiscInReceipt()) {
                        txtDetails.append(String.format("%5s", ""));
                        txtDetails.append(String.format("%-25s", "Total Disc AMT"));
                        txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.receiptTotDiscAMT)) + "\n");
                    }

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(seperatorline);

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Total Receipt AMT"));
                    txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.receiptTotAMT)) + "\n");
                }

                //PAYMENT
                if(permissions.payment==1) {
                    // Payments show cash and cheque amounts and the payTotAMT total from the
                    // extra.
                    txtDetails.append("PAYMENT" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cash Payment AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.payCashTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cheque Payment AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.payChequeTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(seperatorline);

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Total Payment AMT"));
                    txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.payTotAMT)) + "\n");
                }

                //SALES RETURN
                if(permissions.salesReturn==1) {
                    // Sales returns show a single amount line with no separate total.
                    txtDetails.append("SALES RETURN" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Sales Return AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.srTotAMT)) + "\n");
                }

                //EXPENSES
                txtDetails.append("EXPENSES" + "\n");
                txtDetails.append(String.format("%5s", ""));
                txtDetails.append(String.format("%-25s", "Total Exp.AMT"));
                txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.pettyExpToT)) + "\n");
                txtDetails.append(seperator);
                mPrinter.addText(txtDetails.toString());
                txtDetails.delete(0, txtDetails.length());

            }catch (Exception e) {
                tvMessage.setText(e.toString());
                return false;
            }
        }
        return true;
    }


    /**
     * Prints an estimate for the sale ID: the second company name and estimate label instead of
     * the company block, optional voucher, date and customer parts controlled by the estimate
     * settings, item lines with inclusive rate and amount, free items, a sub total, Discount
     * ledger lines, a round-off and the voucher total. A configured keyword can be stripped from
     * item names.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder textData = new StringBuilder();
        Cursor crSalesM = null, crSalesD = null, crSalesL = null, crSalesTotal = null;
        // showSyncCcurrencyname holds isEstHideKeyWord(). SyncCurrencyname is the keyword, trimmed
        // and upper-cased with Locale.ROOT so the match does not depend on the device language.
        boolean showSyncCcurrencyname = dbUtils.isEstHideKeyWord();
        String SyncCurrencyname = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);

        try {
            // centre alignment
            mPrinter.addTextAlign(1);
            // Columns read by position below: 0 VoucherNo, 1 date as dd-mm-yyyy, 2 time as HH:MM,
            // 3 VoucherAmount, 5 party (MailingName when set, else Party), 6 to 8 address, 11
            // GSTIN and 14 EnteredName.
            crSalesM = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                            "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                            "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName " +
                            "from SalesMaster" +
                            "  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            String salesIDArray = "sd.ItemName";
            // With the hide-keyword setting, column 1 becomes the upper-cased name with the
            // keyword removed and trimmed, so keyword "EST" and name "Est Rice" give "RICE".
            // Quotes in the keyword are doubled so the SQL literal stays intact.
            if (showSyncCcurrencyname)
                salesIDArray = "trim(replace(upper(sd.ItemName),'" + SyncCurrencyname.replace("'", "''") + "',''))";
            // Detail columns used: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18 IncRate, 19
            // InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, and 26 to 28 XField, XQty, XCount.
            // IncRate is the entered rate when InclusiveRate is 'Yes'; otherwise IGST and CESS
            // percent are added, so 100 at 18 IGST and 0 CESS gives 118.00. MUNOD and ALTUNOD
            // default to 3.
            crSalesD = db.rawQuery("Select sd.ItemID,"
                            + salesIDArray + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,"
                            + "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate"
                            + ",sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                            + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode"
                            + ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)"
                            + ",ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty"
                            + ",ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit"
                            + "  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            // taxSeprate 1 reads the alternate ledger table. For estimates only Discount rows with
            // a non-zero amount are kept.
            String ledgerDB = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1)
                ledgerDB = "SalesLedgerDetails2";
            crSalesL = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerDB + " "
                            + "where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",
                    new String[]{String.valueOf(ID)});
            // The estimate sub total includes tax and excise, SUM(total+VatAmt+CESSAmt+ExciseAmt)
            // over the sale's lines.
            crSalesTotal = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSalesM != null) {
                if (crSalesM.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // A fresh cursor sits before its first row, so moveToPosition(0) is needed
                    // before any read.
                    crCompany.moveToPosition(0);
                    crSalesM.moveToPosition(0);
                    crSalesM.getString(13).trim();
//					Receipt header
                    if (dbUtils.getCompanyName2().length() > 0)
                        textData.append(dbUtils.getCompanyName2() + "\n");
                    textData.append(dbUtils.getEstPrintLabel() + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // left alignment
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    // voucherShown adds a closing rule only when the number or the date line was
                    // printed, so no empty section is framed.
                    boolean voucherShown = false;
//					Voucher No
                    if (dbUtils.isEstBillNo()) {
                        textData.append("NO." + crSalesM.getString(0) + "\n");
                        voucherShown = true;
                    }
//					Date Time
                    if (dbUtils.isEstBillDate()) {
                        // The date is left-justified in 24 columns and the time right-justified in
                        // 24, so both share one 48-column line.
                        textData.append(String.format("%-24s", "DATE " + crSalesM.getString(1)));
                        textData.append(String.format("%24s", "TIME " + crSalesM.getString(2)) + "\n");
                        voucherShown = true;
                    }
                    if (voucherShown)
                        textData.append(seperator);
//					Customer Details
                    if (dbUtils.isEstPrintWithCustDetails()) {
                        // %-10s pads but never truncates, so the 11-character "Customer : " prints
                        // in full and the name follows it directly.
                        textData.append(String.format("%-10s", "Customer : "));
                        // A party named exactly "Cash" is replaced by a non-blank EnteredName, so
                        // a walk-in sale shows the name typed at billing.
                        String partyName = crSalesM.getString(5);
                        if (crSalesM.getString(5).trim().equals("Cash") && crSalesM.getString(14).trim().length() > 0)
                            partyName = crSalesM.getString(14).trim();
                        textData.append(partyName + "\n");
                        String caddrs;
                        if (crSalesM.getString(6).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            caddrs = crSalesM.getString(6);
                            textData.append(caddrs + "\n");
                        }
                        if (crSalesM.getString(7).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            caddrs = crSalesM.getString(7);
                            textData.append(caddrs + "\n");
                        }
                        if (crSalesM.getString(8).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            caddrs = crSalesM.getString(8);
                            textData.append(caddrs + "\n");
                        }
//                    GST NO
                        if (crSalesM.getString(11).trim().length() > 0) {
                            // The label is padded to 10 so the party GSTIN starts in the same
                            // column as the indented address lines.
                            String gstLabel = "TRN ";
                            if (permissions.gstTax == 1)
                                gstLabel = "GSTIN ";
                            textData.append(String.format("%-10s", gstLabel));
                            textData.append(crSalesM.getString(11) + "\n");
                        }
                        textData.append(seperator);
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    // emphasized text
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-5s", "Sln"));
                    textData.append(String.format("%-43s", "ItemName") + "\n");
                    // The two extra-field labels print only with the XField setting, and item
                    // lines then print their values under them.
                    if (dbUtils.isXFieldInPrint()) {
                        textData.append(String.format("%7s", dbUtils.getXField1Label()));
                        textData.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%6s", "Unit"));
                    textData.append(String.format("%13s", "Rate"));
                    textData.append(String.format("%5s", "Disc"));
                    textData.append(String.format("%17s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int sln = 0;
                    boolean freeItemsExistVariable = false;
                    // First pass: lines with Qty above 0 print with a running number, and any line
                    // with a free quantity sets the flag for the second pass. A line with only a
                    // free quantity gets no number here.
                    for (int i = 0; i < crSalesD.getCount(); i++) {
                        crSalesD.moveToPosition(i);
                        if (crSalesD.getDouble(4) > 0)
                            freeItemsExistVariable = true;
                        if (crSalesD.getDouble(3) > 0) {
                            sln++;
                            textData.append(String.format("%-5s", sln + ""));
                            textData.append(String.format("%-43s", crSalesD.getString(1)) + "\n");
                            // Extra-field values print only when the line's XField text is set,
                            // and a zero XQty or XCount leaves its slot empty. A positive value
                            // prints through Double's text, for example 2.0 rather than 2.
                            if (dbUtils.isXFieldInPrint() && crSalesD.getString(26).trim().length() > 0) {
                                textData.append(crSalesD.getDouble(27) > 0 ? String.format("%7s", crSalesD.getDouble(27)) : "");
                                textData.append(crSalesD.getDouble(28) > 0 ? String.format("%7s", crSalesD.getDouble(28)) + "\n" : "\n");
                            }
                            // Quantity decimals come from MUNOD, switched to ALTUNOD when the line
                            // unit equals SecondUnit. For example, unit BOX equal to SecondUnit
                            // with ALTUNOD 0 prints 3.0 as "3".
                            int itemDP = crSalesD.getInt(22);
                            if (crSalesD.getString(5).trim().equals(crSalesD.getString(21)))
                                itemDP = crSalesD.getInt(23);
                            String qtyFromatString = "%." + itemDP + "f";
                            textData.append(String.format("%7s", String.format(qtyFromatString, crSalesD.getDouble(3))));
                            textData.append(String.format("%6s", crSalesD.getString(5)));

                            // Estimates always show the inclusive rate from column 18 and the
                            // inclusive amount from column 19, whatever the inclusive-rate print
                            // setting.
                            String tempRate = String.format("%." + currencyNOD + "f", crSalesD.getDouble(18));
                            textData.append(String.format("%13s", tempRate));

                            // The discount percent is formatted with MRApplication.decimal in a
                            // 5-wide field.
                            textData.append(String.format("%5s", MRApplication.decimal.format(crSalesD.getDouble(10))));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSalesD.getDouble(19))) + "\n");
                        }
                    }
                    // The second pass lists free quantities under "*Free Items", each marked "**",
                    // with the remaining columns blank so each line still spans 48 columns.
                    if (freeItemsExistVariable) {
                        textData.append("*Free Items" + "\n");
                        for (int i = 0; i < crSalesD.getCount(); i++) {
                            crSalesD.moveToPosition(i);
                            if (crSalesD.getDouble(4) > 0) {
                                textData.append(String.format("%-5s", "**"));
                                textData.append(String.format("%-43s", crSalesD.getString(1)) + "\n");
                                int itemDP = crSalesD.getInt(22);
                                if (crSalesD.getString(5).trim().equals(crSalesD.getString(21)))
                                    itemDP = crSalesD.getInt(23);
                                textData.append(String.format("%7s", String.format("%." + itemDP + "f", crSalesD.getDouble(4))));
                                textData.append(String.format("%6s", ""));
                                textData.append(String.format("%13s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }
                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crSalesD.close();

                    double total = 0.0;


                    // A SUM query without GROUP BY yields one row, so position 0 exists even for a
                    // sale with no lines.
                    crSalesTotal.moveToPosition(0);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-12s", "Sub Total"));
                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesTotal.getDouble(0))) + "\n");
                    total = crSalesTotal.getDouble(0);
                    crSalesTotal.close();

                    // total accumulates the sub total plus every listed ledger amount, which for
                    // estimates means the Discount rows only.
                    for (int i = 0; i < crSalesL.getCount(); i++) {
                        crSalesL.moveToPosition(i);
                        textData.append(String.format("%-6s", ""));
                        String ledgerName = crSalesL.getString(0).trim();
                        textData.append(String.format("%-12s", ledgerName));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesL.getDouble(2))) + "\n");
                        total = crSalesL.getDouble(2) + total;
                    }
                    // Round off is the voucher amount minus that running total. For example, a sub
                    // total of 105.40 and a Discount of -5.00 give 100.40, and a voucher amount of
                    // 100.00 prints a round-off of -0.40. An exact match prints no round-off line.
                    double finalTotal = crSalesM.getDouble(3);
                    double roundOff = finalTotal - total;
                    if (roundOff != 0) {
                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", "Round off"));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", roundOff)) + "\n");
                    }
                    crSalesL.close();

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-12s", "Total"));
                    // The bold grand total is the stored voucher amount, so it matches the sale
                    // record whether or not a round-off line was shown.
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSalesM.getDouble(3))) + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                }
                crSalesM.close();
            }

        } catch (Exception e) {
            tvMessage.setText(e.toString());

            return false;
        }

        return true;
    }

    /**
     * Prints a goods receive note: company header, a GRN/GRV title, number, date and time, the
     * party, the count of detail lines, then each item with quantity and unit, and the optional
     * narration and print date. When the master row is missing, nothing is added but true is still
     * returned.
     */
    private boolean creatGRNGRVData() {
        StringBuilder textData = new StringBuilder();
        Cursor crGRNGRVMaster;
        Cursor crGRNGRVDetails;

        String companyAddress2 = "", companyAddress3 = "";
        try {
            mPrinter.addTextAlign(1);
            // Master columns: 0 VoucherNo, 1 date, 2 time, 3 party (MailingName when set, else
            // Party) and 4 Narration.
            crGRNGRVMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Detail columns read below: 1 ItemName, 2 Qty and 4 Unit.
            crGRNGRVDetails = db.rawQuery(
                    "Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crGRNGRVMaster != null) {
                if (crGRNGRVMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crGRNGRVMaster.moveToPosition(0);
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);
                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");

                    companyAddress3 = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        companyAddress3 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (companyAddress3.trim().length() > 0)
                            companyAddress3 = companyAddress3 + "," + crCompany.getString(18).trim();
                        else
                            companyAddress3 = crCompany.getString(18).trim();
                    }
                    if (companyAddress3.trim().length() > 0) {
                        textData.append(companyAddress3 + "\n");
                    }

                    companyAddress2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        companyAddress2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (companyAddress2.trim().length() > 0)
                            companyAddress2 = companyAddress2 + "," + crCompany.getString(9).trim();
                        else
                            companyAddress2 = crCompany.getString(9).trim();
                    }

                    if (companyAddress2.trim().length() > 0) {
                        textData.append(companyAddress2 + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0)
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    if ((permissions.EXCS == 1) && (crCompany.getString(39).trim().length() > 0))
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("GRN/GRV\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("NO."
                            + crGRNGRVMaster.getString(0)
                            + "\n");

                    // Date and time take 21 columns each here, so this line is 42 wide rather than
                    // the 48 used for the rule.
                    textData.append(String.format("%-21s", "DATE "
                            + crGRNGRVMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME "
                            + crGRNGRVMaster.getString(2)) + "\n");

                    textData.append(seperator);

                    textData.append(String
                            .format("%-10s", "Customer : "));
                    textData.append(crGRNGRVMaster.getString(3) + "\n");
                    // No Of Items is the number of detail rows, whatever their quantities.
                    textData.append(String.format("%-15s", "No Of Items : "));
                    textData.append(crGRNGRVDetails.getCount() + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-30s", "ItemName"));
                    textData.append(String.format("%9s", "Qty"));
                    textData.append(String.format("%5s", "Unit") + "\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // Each item takes two lines: number and name (4 + 44 = 48), then 34 spaces
                    // followed by quantity (9) and unit (5) at the right edge, matching the 4 + 30
                    // + 9 + 5 header.
                    for (int i = 0; i < crGRNGRVDetails.getCount(); i++) {
                        crGRNGRVDetails.moveToPosition(i);
                        textData.append(String.format("%-4s", (i + 1) + ""));

                        textData.append(String.format("%-44s", crGRNGRVDetails
                                .getString(1))
                                + "\n");
                        textData.append(String.format("%34s", ""));
                        // Quantity uses MRApplication.decimal's format rather than the item's own
                        // decimal settings.
                        textData.append(String.format("%9s", MRApplication.decimal.format(crGRNGRVDetails.getDouble(2))));//Qty
                        textData.append(String.format("%5s", crGRNGRVDetails.getString(4)
                                .trim()) + "\n"); // Unit
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crGRNGRVDetails.close();
                    // Narration prints only when dbUtils.isNarrationInPrint() returns true and the text is not
                    // blank.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crGRNGRVMaster.getString(4).trim().length() > 0) {
                            mPrinter.addFeedLine(1);
                            String strNarration = crGRNGRVMaster.getString(4).trim();
                            mPrinter.addText("Narration : " + strNarration);
                        }
                    }
                    // The print date comes from the device clock at the moment the job is built,
                    // formatted by MRApplication.dateFormat.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        textData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                        mPrinter.addText(textData.toString());
                    }
                }
                crGRNGRVMaster.close();
            }
            // Reached even when no master row exists, so a missing voucher still yields a fed and
            // cut blank slip.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints one ledger-statement voucher from intent extras. The DATA extra gives the voucher
     * type, number, date, amounts and narration, SERVERID selects the stored item and ledger
     * lines, and LNAME is the customer. Receipt, Payment and Journal vouchers list ledger lines
     * with Dr and Cr columns; any other type lists items with quantity, rate, discount and total,
     * then a sub total, ledger lines and the voucher total. Unlike most builders, the company
     * header has no excise line.
     */
    private boolean creatLSDetailsData() {
        StringBuilder textData = new StringBuilder();
        Cursor crLSLedgerList, crLSItemList;
        int i;
        String companyAddress2 = "", companyAddress3 = "";
        try {

            // The detail tables are keyed by the server voucher id, not by the ID extra used by
            // the other builders; a missing extra reads as 0.
            int iD = getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData ledgerStatementData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String ledgerName = getIntent().getStringExtra("LNAME");

            // Item columns: 1 ItemName, 2 Qty, 3 Unit, 4 Rate, 5 RateUnit, 6 DiscPer and 7 Amount.
            crLSItemList = db.rawQuery(
                    "select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0) "
                            + " from LedgerStatementItemDetails a "
                            + "WHERE ServerMID=? ", new String[]{String.valueOf(iD)});

            // Ledger columns: 0 LedgerName, 1 CrAmount and 2 DrAmount.
            crLSLedgerList = db.rawQuery(
                    "select LedgerName,CrAmount,DrAmount "
                            + " from LedgerStatementLedgerDetails a "
                            + "WHERE ServerMID=? ", new String[]{String.valueOf(iD)});
            if (ledgerStatementData != null) {
                textData.delete(0, textData.length());
                crCompany.moveToPosition(0);
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(0, 0, 1, 0);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);
                if (crCompany.getString(4).trim().length() > 0)
                    textData.append(crCompany.getString(4) + "\n");

                if (crCompany.getString(5).trim().length() > 0)
                    textData.append(crCompany.getString(5) + "\n");

                if (crCompany.getString(6).trim().length() > 0)
                    textData.append(crCompany.getString(6) + "\n");

                if (crCompany.getString(7).trim().length() > 0)
                    textData.append("PIN " + crCompany.getString(7) + "\n");

                companyAddress3 = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    companyAddress3 = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (companyAddress3.trim().length() > 0)
                        companyAddress3 = companyAddress3 + "," + crCompany.getString(18).trim();
                    else
                        companyAddress3 = crCompany.getString(18).trim();
                }
                if (companyAddress3.trim().length() > 0) {
                    textData.append(companyAddress3 + "\n");
                }

                companyAddress2 = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    companyAddress2 = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (companyAddress2.trim().length() > 0)
                        companyAddress2 = companyAddress2 + "," + crCompany.getString(9).trim();
                    else
                        companyAddress2 = crCompany.getString(9).trim();
                }

                if (companyAddress2.trim().length() > 0) {
                    textData.append(companyAddress2 + "\n");
                }

                if (crCompany.getString(10).trim().length() > 0)
                    textData.append(crCompany.getString(10).trim() + "\n");

                if (crCompany.getString(12).trim().length() > 0)
                    textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextStyle(0, 0, 0, 0);
                textData.append("LEDGER STATEMENT(" + ledgerStatementData.VchTypeMain + ")\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(0);
                textData.append(seperator);
                textData.append(String
                        .format("%-42s", "VCH.NO : "
                                + ledgerStatementData.VchNo) + "\n");


                textData.append(String
                        .format("%-42s", "DATE : "
                                + ledgerStatementData.VchDate) + "\n");

                // The customer line is skipped when LNAME is blank after trimming.
                if (ledgerName.trim().length() > 0)
                    textData.append(String
                            .format("%-42s", "Customer : "
                                    + ledgerName) + "\n");

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                // Voucher types are matched exactly and case-sensitively, so any other spelling
                // falls into the item layout.
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") ||
                        ledgerStatementData.VchTypeMain.equals("Journal")) {
                    // Ledger layout: name 20, Dr 14, Cr 14, 48 in all. Item layout: the name on
                    // its own line, then Qty 12, rate 14, discount 8 and total 14, again 48.
                    textData.append(String.format("%-20s", "Ledger"));
                    textData.append(String.format("%14s", "Dr"));
                    textData.append(String.format("%14s", "Cr") + "\n");
                } else {
                    textData.append(String.format("%-48s", "ItemName") + "\n");
                    textData.append(String.format("%-12s", "Qty"));
                    textData.append(String.format("%14s", "RATE"));
                    textData.append(String.format("%8s", "DISC%"));
                    textData.append(String.format("%14s", "TOTAL") + "\n");
                }
                textData.append(seperator);
                double totAmt = 0.0;
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") ||
                        ledgerStatementData.VchTypeMain.equals("Journal")) {
                    for (i = 0; i < crLSLedgerList.getCount(); i++) {
                        crLSLedgerList.moveToPosition(i);
                        textData.append(String
                                .format("%-20s", crLSLedgerList
                                        .getString(0).trim()));
                        // Dr (column 2) prints before Cr (column 1), matching the header order.
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSLedgerList.getDouble(2))));
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSLedgerList.getDouble(1))) + "\n");
                    }
                    crLSLedgerList.close();
                    textData.append(seperator);
                } else {
                    for (i = 0; i < crLSItemList.getCount(); i++) {
                        crLSItemList.moveToPosition(i);

                        textData.append(String
                                .format("%-48s", crLSItemList.getString(1)) + "\n");

                        // Quantity is the raw double followed directly by the unit, so 2.0 and PCS
                        // print as "2.0PCS". The rate gets RateUnit appended the same way, for
                        // example "45.00KG".
                        textData.append(String.format("%-12s", crLSItemList
                                .getDouble(2)
                                + crLSItemList.getString(3)));             //Qty
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSItemList.getDouble(4))
                                + crLSItemList.getString(5)));      //Rate
                        // Disc% prints the raw double, for example 5.0, in an 8-wide field.
                        textData.append(String.format("%8s", crLSItemList.getDouble(6))); //Disc%
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSItemList.getDouble(7))) + "\n"); //Total
                        // totAmt sums the item amounts for the Sub Total line below.
                        totAmt = totAmt + crLSItemList.getDouble(7);
                    }
                    crLSItemList.close();
                    textData.append(seperator);
                    textData.append(String
                            .format("%-20s", "Sub Total"));
                    textData.append(String.format("%10s", ":"));
                    textData
                            .append(String
                                    .format("%18s", String.format("%." + currencyNOD + "f", totAmt))
                                    + "\n");
                    for (i = 0; i < crLSLedgerList.getCount(); i++) {
                        crLSLedgerList.moveToPosition(i);
                        textData.append(String
                                .format("%-20s", crLSLedgerList.getString(0)));
                        textData.append(String.format("%10s", ":"));
                        // Each ledger line shows its Cr amount, or its Dr amount when Cr is
                        // exactly 0.0; for example Cr 0 and Dr 12.50 print 12.50.
                        textData
                                .append(String
                                        .format("%18s", String.format("%." + currencyNOD + "f", (crLSLedgerList.getDouble(1) == 0.0
                                                ? crLSLedgerList.getDouble(2) : crLSLedgerList.getDouble(1)))) + "\n");
                    }
                    textData.append(String
                            .format("%-20s", "Total"));
                    textData.append(String.format("%10s", ":"));
                    // The total follows the same Cr-else-Dr rule on the voucher's own amounts from
                    // the DATA extra.
                    textData
                            .append(String
                                    .format("%18s", String.format("%." + currencyNOD + "f", (ledgerStatementData.CrAmount == 0.0 ?
                                            ledgerStatementData.DrAmount : ledgerStatementData.CrAmount)))
                                    + "\n");

                    crLSLedgerList.close();
                }

                // The narration comes from the DATA extra and is added only when it is non-blank.
                if (ledgerStatementData.Narration.trim().length() > 0) {
                    textData.append("\n");
                    String strNarration = ledgerStatementData.Narration.trim();
                    textData.append("Narration : " + strNarration + "\n");
                }

                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            crLSItemList.close();
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints the ledger statement list for a date range: header with optional logo, title, range
     * and ledger name, one two-line entry per voucher with Dr, Cr and running balance, then the
     * opening, current and closing balances passed as extras. Vouchers are those of the company
     * whose number or type contains FILTER, between FROMDATE and TODATE inclusive, ordered by
     * VchDate.
     */
    private boolean creatLSReportData() {
        StringBuilder textData = new StringBuilder();
        try{

            String FILTER = getIntent().getStringExtra("FILTER");
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            // The balances and totals are worked out by the caller and passed in; a missing extra
            // reads as 0.
            double OPENINGBAL = getIntent().getDoubleExtra("OPENINGBAL",0);
            double CBAL = getIntent().getDoubleExtra("CURRENTBAL",0);
            double CLOSINGBAL = getIntent().getDoubleExtra("CLOSINGBAL",0);
            double CRTOTAL = getIntent().getDoubleExtra("CRTOTAL",0);
            double DRTOTAL = getIntent().getDoubleExtra("DRTOTAL",0);

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // title row: ledger name and date range
            Cursor crPrintTitle_ = db.rawQuery("Select ?,?,?", new String[]{String.valueOf(LNAME),String.valueOf(FROMDATE),String.valueOf(TODATE)});

            // date(VchDate) yields text in YYYY-MM-DD form and is compared as text with FROMDATE
            // and TODATE, so both ends are inclusive and the extras must use the same form. FILTER
            // is wrapped in % for a contains-match, so an empty filter matches every VchNo.
            Cursor crLSS = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and " +
                    "CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),"%" + FILTER + "%","%" + FILTER + "%"});

            // A SELECT with no FROM yields exactly one row, so this body runs whenever the query
            // succeeds, even when no voucher is in range.
            if(crPrintTitle_ != null){
                if(crPrintTitle_.getCount()>0){
                    textData.delete(0, textData.length());

                    crCompany.moveToPosition(0);
                    crPrintTitle_.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo is added only when isLogoInPrint() holds, an image is loaded and getLogoUrl() is
                    // non-empty. A failed addImage is caught here so the text part still prints.
                    if(dbUtils.isLogoInPrint()&& logoimg!=null){
                        if(dbUtils.getLogoUrl().length()>0){
                            try{
                                mPrinter.addImage(logoimg, 0,0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                            }
                            catch (Exception ie){
                                ie.printStackTrace();
                            }
                        }
                    }

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if(crCompany.getString(4).trim().length()>0) textData.append(crCompany.getString(4) + "\n");
                    if(crCompany.getString(5).trim().length()>0) textData.append(crCompany.getString(5) + "\n");
                    if(crCompany.getString(6).trim().length()>0) textData.append(crCompany.getString(6) + "\n");
                    if(crCompany.getString(7).trim().length()>0) textData.append("PIN "+crCompany.getString(7) + "\n");

                    String address = "";

                    if(crCompany.getString(16).trim().length()>0) address = crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(18).trim();
                        else address =crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    address = "";
                    if(crCompany.getString(8).trim().length()>0) address = crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(9).trim();
                        else address =crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    if(crCompany.getString(10).trim().length()>0) textData.append(crCompany.getString(10).trim() + "\n");
                    if(crCompany.getString(12).trim().length()>0) textData.append((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim() + "\n");

                    if(permissions.EXCS ==1){
                        if(crCompany.getString(39).trim().length()>0) textData.append("EXCISE NO :"+crCompany.getString(39).trim() + "\n");
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("LEDGER STATEMENT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append(String.format("%-48s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    if(LNAME.trim().length()>0) textData.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-12s", "Vch.Date"));
                    textData.append(String.format("%-12s", "Vch.Type"));
                    textData.append(String.format("%-20s","Vch.No")+"\n");
                    textData.append(String.format("%-4s", ""));
                    textData.append(String.format("%14s", "Dr"));
                    textData.append(String.format("%14s", "Cr"));
                    textData.append(String.format("%16s", "CL.Bal")+"\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // ival is incremented before printing, so it also serves as the 1-based line
                    // number.
                    int ival = 0;
                    while(ival<crLSS.getCount()){
                        crLSS.moveToPosition(ival);

                        ival =ival+1;
                        textData.append(String.format("%-4s", ""+ival));
                        // Only the text before the first space of VchDate prints, so a stored date
                        // with a time part shows just the date.
                        textData.append(String.format("%-12s", crLSS.getString(4).split(" ")[0]));
                        textData.append(String.format("%-12s", crLSS.getString(5)));
                        textData.append(String.format("%-20s",crLSS.getString(6))+"\n");
                        textData.append(String.format("%-4s", ""));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",crLSS.getDouble(7))));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",crLSS.getDouble(8))));
                        // Column 13 is the running balance stored with each voucher; it is printed
                        // as stored, not recomputed here.
                        textData.append(String.format("%16s", String.format("%."+currencyNOD+"f",crLSS.getDouble(13)))+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    textData.append(String.format("%-20s","Total"));
                    textData.append(String.format("%14s", "Dr"));
                    textData.append(String.format("%14s", "Cr")+"\n");
                    textData.append(seperator);

                    textData.append(String.format("%-20s","Opening Balance"));
                    // A negative opening balance prints, sign kept, under Dr, and zero or positive
                    // prints under Cr; for example -250 gives "-250.00" in the Dr column.
                    if(OPENINGBAL< 0){
                        textData.append(String.format("%14s",String.format("%."+currencyNOD+"f",OPENINGBAL)));
                        textData.append(String.format("%14s", "")+"\n");
                    }
                    else{
                        textData.append(String.format("%14s", ""));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",OPENINGBAL))+"\n");
                    }

                    // Current Total shows the DRTOTAL and CRTOTAL extras as passed.
                    textData.append(String.format("%-20s","Current Total"));
                    textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",DRTOTAL)));
                    textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",CRTOTAL))+"\n");

                    textData.append(String.format("%-20s","Closing Balance"));
                    // The closing balance uses the same sign rule as the opening balance.
                    if(CLOSINGBAL< 0){
                        textData.append(String.format("%14s",String.format("%."+currencyNOD+"f",CLOSINGBAL)));
                        textData.append(String.format("%14s", "")+"\n");
                    }
                    else{
                        textData.append(String.format("%14s", ""));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",CLOSINGBAL))+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crLSS.close();
                }
                crPrintTitle_.close();
            }

            return true;
        }
        catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Prints the sales order list for the current app user and company between FROMDATE and
     * TODATE: header, filters, a count and amount total line, then one two-line entry per order,
     * newest first. When XREQUEST is 1 the list is for one party, chosen by LID when positive and
     * otherwise by the LNAME text, and the Party column is dropped.
     */
    private boolean creatOrderReportData() {
        StringBuilder textData = new StringBuilder();
        try{
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            String FILTER = getIntent().getStringExtra("FILTER");
            int XREQUEST = getIntent().getIntExtra("XREQUEST",0);
            int LID = getIntent().getIntExtra("LID",0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String strParty = " ";
            // A positive LID is inserted as a number. Otherwise the party name is matched exactly,
            // with quotes in LNAME doubled so the SQL literal stays intact.
            if(XREQUEST ==1) {
                if (LID > 0) strParty = " AND PartyID=" + LID + " ";
                else strParty = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
            }
            else strParty = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

            String godown = " ";
            // With GSW 1 only orders of the current godown are listed, compared
            // case-insensitively, with quotes in the godown name doubled.
            if(permissions.GSW ==1) godown = " AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";

            String strMode = "";
            switch (FILTER){
                case "CASH":
                    strMode = "";
                    break;
                case "CREDIT":
                    strMode = "";
                    break;
            }

            // Columns: 2 date as dd-mm-yyyy, 3 VoucherNo, 4 Party, 5 VoucherAmount and 7 the Mode
            // text.
            Cursor crItemGroup = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'"+strMode+"' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strParty+godown+" ORDER BY _id desc", new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
            // SUM(1) counts the matching orders. Both sums come back as a single row built with
            // the same filters as the list.
            Cursor crMainTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strParty+godown+" ORDER BY _id desc", new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
            Cursor crSubTotal = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strParty+godown+" ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            if(crItemGroup != null){
                if(crItemGroup.getCount()>0){
                    textData.delete(0, textData.length());

                    crCompany.moveToPosition(0);


                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if(crCompany.getString(4).trim().length()>0) textData.append(crCompany.getString(4) + "\n");
                    if(crCompany.getString(5).trim().length()>0) textData.append(crCompany.getString(5) + "\n");
                    if(crCompany.getString(6).trim().length()>0) textData.append(crCompany.getString(6) + "\n");
                    if(crCompany.getString(7).trim().length()>0) textData.append("PIN "+crCompany.getString(7) + "\n");

                    String address = "";

                    if(crCompany.getString(16).trim().length()>0) address = crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(18).trim();
                        else address =crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    address = "";
                    if(crCompany.getString(8).trim().length()>0) address = crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(9).trim();
                        else address =crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    if(crCompany.getString(10).trim().length()>0) textData.append(crCompany.getString(10).trim() + "\n");
                    if(crCompany.getString(12).trim().length()>0) textData.append((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim() + "\n");

                    if(permissions.EXCS ==1){
                        if(crCompany.getString(39).trim().length()>0) textData.append("EXCISE NO :"+crCompany.getString(39).trim() + "\n");
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("ORDER REPORT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("Godown : "+dbUtils.getGodown()+"\n");
                    textData.append("MODE : "+FILTER+"\n");
                    textData.append(String.format("%-42s", "DATE : "+FROMDATE+" to "+TODATE)+"\n");
                    if (LNAME.trim().length()>0) textData.append(String.format("%-42s", "LNAME : " + LNAME)+"\n");

                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s", "Particulars"));
                    textData.append(String.format("%10s", "Count"));
                    textData.append(String.format("%17s", "Amount")+"\n");

                    crMainTotal.moveToPosition(0);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s","Total"));
                    // The count is read as text straight from SUM(1). The body runs only when
                    // orders exist, so here it is a positive number.
                    textData.append(String.format("%10s",crMainTotal.getString(1)));
                    textData.append(String.format("%17s",String.format("%."+currencyNOD+"f",crMainTotal.getDouble(0)))+"\n");

                    crMainTotal.moveToPosition(1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // For a single-party report the party line is replaced by a Mode line alone,
                    // since the party is already named in the header.
                    if (XREQUEST == 1) {
                        textData.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        textData.append(String.format("%-40s", "Party"));
                        textData.append(String.format("%8s", "Mode") + "\n");
                    }
                    textData.append(String.format("%-12s", "DATE"));
                    textData.append(String.format("%-21s", "VchNo"));
                    textData.append(String.format("%15s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    int ival = 0;
                    // Entries follow the query's _id descending order, so the most recently saved
                    // order comes first.
                    while (ival < crItemGroup.getCount()) {
                        crItemGroup.moveToPosition(ival);
                        ival = ival + 1;
                        if (XREQUEST == 1) {
                            textData.append(String.format("%-42s", crItemGroup.getString(7).trim()) + "\n");
                        } else {
                            textData.append(String.format("%-40s", crItemGroup.getString(4).trim()));
                            textData.append(String.format("%8s", crItemGroup.getString(7).trim()) + "\n");
                        }

                        textData.append(String.format("%-12s", crItemGroup.getString(2).trim()));
                        textData.append(String.format("%-21s", crItemGroup.getString(3).trim()));
                        textData.append(String.format("%15s", String.format("%." + currencyNOD + "f", crItemGroup.getDouble(5))) + "\n");

                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crItemGroup.close();
                }
                crItemGroup.close();
            }
            crMainTotal.close();
            crSubTotal.close();

            return true;
        }
        catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }

	/**
	 * Prints one petty expense voucher: header, title, number, date and time, a table of
	 * particulars with fuel quantity, meter reading and amount, then the voucher amount in bold
	 * and an optional print date.
	 */
	private boolean creatPettyExpenseData() {
		StringBuilder textData = new StringBuilder();
		try {
			// Master columns: 0 VoucherNo, 1 date, 2 time and 3 ExpenseAmount.
			Cursor crPettyExpense = db.rawQuery("SELECT rm.VoucherNo" +
							",STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate" +
							",STRFTIME('%H:%M',VoucherDate) as VoucherTime" +
							",rm.ExpenseAmount,rm.Status " +
							"FROM PettyExpenseMaster rm  WHERE rm._id=?",
					new String[]{String.valueOf(ID)});
			// Detail columns read: 0 Particulars, 1 Amount, 2 MeterReading and 3 FuelQty.
			Cursor crPettyExpenseDetails = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks " +
					"from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});

			if (crPettyExpense != null) {
				if (crPettyExpense.getCount() > 0) {
					textData.delete(0, textData.length());
					//Company
					crCompany.moveToPosition(0);
					crPettyExpense.moveToPosition(0);
					mPrinter.addTextAlign(Printer.ALIGN_CENTER);
					mPrinter.addTextSize(2,2);
					mPrinter.addTextStyle(0, 0, Printer.TRUE , 0);
					mPrinter.addText(crCompany.getString(3)+"\n");//company
					mPrinter.addTextSize(1, 1);
					if(crCompany.getString(4).trim().length()>0)
						textData.append(crCompany.getString(4)+"\n");
					if(crCompany.getString(5).trim().length()>0)
						textData.append(crCompany.getString(5)+"\n");
					if(crCompany.getString(6).trim().length()>0)
						textData.append(crCompany.getString(6)+"\n");
					if(crCompany.getString(7).trim().length()>0)
						textData.append("PIN "+crCompany.getString(7)+"\n");
					String strAdd="";
					if(crCompany.getString(16).trim().length()>0)
						strAdd=crCompany.getString(16).trim();
					// Without braces the else binds to the inner if, so State is appended after a
					// comma when Country is present and stands alone otherwise.
					if(crCompany.getString(18).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(18).trim();
						else
							strAdd=crCompany.getString(18).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					strAdd="";
					if(crCompany.getString(8).trim().length()>0)
						strAdd=crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(9).trim();
						else
							strAdd=crCompany.getString(9).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					if(crCompany.getString(10).trim().length()>0)
						textData.append(crCompany.getString(10).trim()+"\n");
					if (crCompany.getString(12).trim().length() > 0)
						textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
								+ crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextStyle(0, 0, 0, 0);
					textData.append("PETTY EXPENSE"+"\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextAlign(Printer.ALIGN_LEFT);
					textData.append(seperator);
					textData.append("NO." + crPettyExpense.getString(0)+"\n");

					String _vchDate=String.format("%-24s","DATE "+crPettyExpense.getString(1));
					textData.append(_vchDate);
					String _vchTime=String.format("%24s","TIME "+crPettyExpense.getString(2));
					textData.append(_vchTime+"\n");

					textData.append(seperator);
					// Header widths 24 + 8 + 8 + 8 = 48 match the detail rows.
					textData.append(String.format("%-24s","Particulars"));
					textData.append(String.format("%8s","F.Qty "));
					textData.append(String.format("%8s","Metr.R"));
					textData.append(String.format("%8s","Amount")+"\n");

					textData.append(seperator);

					// When the details query returned null, the whole table body and its closing
					// rule are skipped.
					if (crPettyExpenseDetails != null) {
						for (int i1 = 0; i1 < crPettyExpenseDetails.getCount(); i1++) {
							crPettyExpenseDetails.moveToPosition(i1);
							String _particularsItem = String.format("%-24s", crPettyExpenseDetails.getString(0));
							textData.append(_particularsItem);

							// Fuel quantity and meter reading print through Double's text in
							// 8-wide fields, for example 12.5 and 10234.0; only the amount uses
							// currencyNOD decimals.
							String _fqty=String.format("%8s", crPettyExpenseDetails.getDouble(3));
							textData.append(_fqty);

							String _mr=String.format("%8s", crPettyExpenseDetails.getDouble(2));
							textData.append(_mr);

							String _quantity = String.format("%8s",String.format("%."+currencyNOD+"f",crPettyExpenseDetails.getDouble(1)));
							textData.append(_quantity + "\n");
						}
						crPettyExpenseDetails.close();
						textData.append(seperator);
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
					mPrinter.addTextStyle(0, 0, Printer.TRUE, 0);
					textData.delete(0, textData.length());

					textData.append(String.format("%-8s", "Amount"));

					// The bold amount is the stored ExpenseAmount, not a sum of the lines printed
					// above.
					String _billAmount = String.format("%40s",String.format("%."+currencyNOD+"f",crPettyExpense.getDouble(3)));
					textData.append(_billAmount+"\n");


					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					if (dbUtils.isPrintDateInBtPrinter()) {
						mPrinter.addFeedLine(1);
						mPrinter.addText("Printed on " +MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}

				crPettyExpense.close();
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Lists the current user's petty expense vouchers in a date range, each with its date and
	 * number, its lines parsed from JSON built in SQL, a double rule and the voucher amount,
	 * followed by the voucher count and total.
	 */
	private boolean creatPettyExpenseReportData() {
		StringBuilder textData = new StringBuilder();

		try {
			String filter=getIntent().getStringExtra("FILTER");
			// LorryName holds the FROMDATE extra and Booking the TODATE extra; together they bound
			// the date range and label the header.
			String LorryName=getIntent().getStringExtra("FROMDATE");
			String Booking=getIntent().getStringExtra("TODATE");

			String gSW="";
			String[] queryArgs;

			// Both queries take queryArgs, so each must hold the same placeholders in the same
			// order: four, plus the godown when GSW is 1.
			if(permissions.GSW==1){
				 gSW=" AND Godown=? COLLATE NOCASE";
				 queryArgs=new String[]{LorryName,Booking,dbUtils.getCompanyId(),dbUtils.getAppUser(),String.valueOf(dbUtils.getGodown())};

			}else {
				gSW = " ";
				queryArgs=new String[]{LorryName,Booking,dbUtils.getCompanyId(),dbUtils.getAppUser()};
			}
			// details column holds the voucher's lines as a JSON array
			Cursor crPettyExpenseDetails = db.rawQuery("SELECT pm._id,pm._id as ID" +
							",STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo" +
							",pm.ExpenseAmount,pm.Status,pd.details " +
							"FROM PettyExpenseMaster pm " +

					"LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
					"(SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj " +
					"FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID " +

							"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "  + gSW +
							" ORDER BY _id desc",
					queryArgs);

			// SUM(1) counts the vouchers; the godown condition from gSW is applied here too,
			// matching the list query.
			Cursor crPettyExpenseTotal = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + gSW,
					queryArgs);

			if (crPettyExpenseDetails != null) {
				if (crPettyExpenseDetails.getCount() > 0) {
					textData.delete(0, textData.length());
					//Company
					crCompany.moveToPosition(0);

					mPrinter.addTextSize(2,2);
					mPrinter.addTextStyle(0, 0, Printer.TRUE , 0);
					mPrinter.addText(crCompany.getString(3)+"\n");//company
					mPrinter.addTextSize(1, 1);
					if(crCompany.getString(4).trim().length()>0)
						textData.append(crCompany.getString(4)+"\n");
					if(crCompany.getString(5).trim().length()>0)
						textData.append(crCompany.getString(5)+"\n");
					if(crCompany.getString(6).trim().length()>0)
						textData.append(crCompany.getString(6)+"\n");
					if(crCompany.getString(7).trim().length()>0)
						textData.append("PIN "+crCompany.getString(7)+"\n");
					String strAdd="";
					if(crCompany.getString(16).trim().length()>0)
						strAdd=crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(18).trim();
						else
							strAdd=crCompany.getString(18).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					strAdd="";
					if(crCompany.getString(8).trim().length()>0)
						strAdd=crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length()>0)
						if(strAdd.trim().length()>0)
							strAdd=strAdd+","+crCompany.getString(9).trim();
						else
							strAdd=crCompany.getString(9).trim();
					if(strAdd.trim().length()>0)
						textData.append(strAdd+"\n");
					if(crCompany.getString(10).trim().length()>0)
						textData.append(crCompany.getString(10).trim()+"\n");
					if (crCompany.getString(12).trim().length() > 0)
						textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
								+ crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextStyle(0, 0, 0, 0);
					// An extra blank line precedes the title in this report.
					textData.append("\n");
					textData.append("PETTY EXPENSE REPORT"+"\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextAlign(Printer.ALIGN_LEFT);
					textData.append(seperator);
					textData.append("Godown : " + dbUtils.getGodown()+"\n");
					textData.append("MODE : "+filter+"\n");
					textData.append(String.format("%-48s","DATE : "+LorryName+" to "+Booking)+"\n");
					textData.append(seperator);
					textData.append(String.format("%-16s","DATE"));
					textData.append(String.format("%-16s","VchNo"));
					textData.append(String.format("%16s","Amount")+"\n");
					textData.append(seperator);
					// Each voucher block is the date and number (16 + 16), one line per particular
					// indented 16 with its amount in the last 16 columns, a short rule and then
					// the voucher amount.
					for (int cpos = 0; cpos < crPettyExpenseDetails.getCount(); cpos++) {

						crPettyExpenseDetails.moveToPosition(cpos);
						// The JSON comes from the SQL above, which escapes backslashes and double
						// quotes in Particulars and inserts Amount, MeterReading and FuelQty as
						// bare numbers. A voucher with no lines gets NULL details from the LEFT
						// JOIN, fromJson returns null for it, and the loop below is skipped.
						ArrayList<PettyExpenseData.PettyExpenseDetails> _jDetails = (ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson().fromJson(crPettyExpenseDetails.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
						}.getType());

						textData.append(String.format("%-16s",crPettyExpenseDetails.getString(2).trim()));
						textData.append(String.format("%-16s",crPettyExpenseDetails.getString(3).trim())+"\n");
						for (int i1 = 0; _jDetails != null && i1 < _jDetails.size(); i1++) {
							textData.append(String.format("%-16s",""));
							textData.append(String.format("%-16s", _jDetails.get(i1).Particulars.trim()));
							textData.append(String.format("%16s",String.format("%."+currencyNOD+"f",_jDetails.get(i1).Amount))+"\n");
						}
						// A rule called with width 10 and "=", right-aligned in 48 columns, sits
						// above each voucher's amount.
						textData.append(String.format("%48s", Utils.getSeperatorline("=",10)));
						textData.append(String.format("%-32s",""));
						textData.append(String.format("%16s",String.format("%."+currencyNOD+"f",crPettyExpenseDetails.getDouble(4)))+"\n");
						textData.append(seperator);
					}
					if (crPettyExpenseTotal != null) {
						// The SUM query returns one row, so this loop runs once.
						for (int i = 0; i < crPettyExpenseTotal.getCount(); i++)  {

							crPettyExpenseTotal.moveToPosition(i);
							// Total Expense is the voucher count from SUM(1), and Total Expense
							// AMT is the summed ExpenseAmount with currencyNOD decimals.
							textData.append("Total Expense =" + crPettyExpenseTotal.getInt(1) + "\n");
							textData.append("Total Expense AMT=" + String.format("%."+currencyNOD+"f",crPettyExpenseTotal.getDouble(0))+"\n");
						}

						crPettyExpenseTotal.close();
						textData.append(seperator);
					}

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
				}

				crPettyExpenseDetails.close();
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

		return true;
	}


    /**
     * Prints a physical stock voucher: header, title, number, date and time, the godown, the item
     * count, then each counted item with quantity and unit, plus the optional narration and print
     * date.
     */
    private boolean creatPhysicalStockData() {
        StringBuilder billStringBuilder = new StringBuilder();
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            Cursor crMaster = db.rawQuery("Select VoucherNo," +
                            "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        billStringBuilder.append("PIN " + crCompany.getString(7) + "\n");

                    // phones collects Country (16) and State (18), and email below collects Phone
                    // (8) and mobile (9), each joined by a comma.
                    String phones = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        phones = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phones.trim().length() > 0) {
                            phones = phones + "," + crCompany.getString(18).trim();
                        } else {
                            phones = crCompany.getString(18).trim();
                        }
                    }
                    if (phones.trim().length() > 0) billStringBuilder.append(phones + "\n");


                    String email = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        email = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (email.trim().length() > 0) {
                            email = email + "," + crCompany.getString(9).trim();
                        } else {
                            email = crCompany.getString(9).trim();
                        }
                    }
                    if (email.trim().length() > 0) billStringBuilder.append(email + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        billStringBuilder.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            billStringBuilder.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    billStringBuilder.append("\n");

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    billStringBuilder.append("PHYSICAL STOCK" + "\n");

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    billStringBuilder.append(seperator);

                    billStringBuilder.append("NO." + crMaster.getString(0) + "\n");

                    billStringBuilder.append(String.format("%-21s", "DATE " + crMaster.getString(1)));

                    billStringBuilder.append(String.format("%21s", "TIME" + " " + crMaster.getString(2)) + "\n");

                    billStringBuilder.append(seperator);

                    billStringBuilder.append(String.format("%-10s", "Godwon : "));

                    billStringBuilder.append(crMaster.getString(3) + "\n");

                    billStringBuilder.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows.
                    billStringBuilder.append(crDetails.getCount() + "\n");
                    billStringBuilder.append(seperator);

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    billStringBuilder.append(String.format("%-4s", "Sln"));
                    billStringBuilder.append(String.format("%-30s", "ItemName"));
                    billStringBuilder.append(String.format("%9s", "Qty"));
                    billStringBuilder.append(String.format("%5s", "Unit") + "\n");

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    billStringBuilder.append(seperator);

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    // The layout matches the goods receive note: a 4 + 44 name line, then quantity
                    // and unit right-aligned after 34 spaces.
                    for (int i = 0; i < crDetails.getCount(); i++) {

                        crDetails.moveToPosition(i);
                        billStringBuilder.append(String.format("%-4s", (i + 1) + ""));
                        billStringBuilder.append(String.format("%-44s", (crDetails.getString(1))) + "\n");
                        billStringBuilder.append(String.format("%34s", ""));
                        billStringBuilder.append(String.format("%9s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        billStringBuilder.append(String.format("%5s", crDetails.getString(4).trim()) + "\n");

                    }

                    billStringBuilder.append(seperator);

                    mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crDetails.close();


                    // Narration needs the setting and non-blank text in column 4.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Narration : " + crMaster.getString(4).trim());
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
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
     * Prints a production voucher: header with optional logo, number, date and time, godown,
     * produced item, BOM and quantity, then component lines, by-product or scrap lines, the cost
     * totals and the derived rate per unit of the produced item. All printer calls go through the
     * static mPrinter field.
     */
    private boolean creatProductionData() {
        StringBuilder billStringBuilder = new StringBuilder();
        try {
            // Master columns: 3 Godown, 5 PRDItemName, 8 PRDQty, 9 PRDUnit, 10 BOMName, 13 to 15
            // FirstUnit, SecondUnit, ThirdUnit, 16 to 18 MUNOD, ALTUNOD, TUNOD, 19 EffectiveCost,
            // 20 AdditionalCost, 21 TotalProductionCost and 22 Narration.
            Cursor crMaster = db.rawQuery("Select VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "Godown,PRDItemID,PRDItemName," +
                    "EPRDQty," + //6
                    "SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate," +//12
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Components and by-products come from the same table, split by BOMItemType. A row
            // with a NULL type falls in neither list, because a comparison with NULL is never
            // true.
            Cursor crComponents = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            // Detail columns for both lists: 0 name, 1 qty, 2 unit, 3 rate, 5 TotalAMT, 6 to 8 the
            // item's units, 9 to 11 their decimals and 12 UnitRate.
            Cursor crByProducts = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    //set logo
                    PrinterEpsonTMP80Activity.mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo prints only when isLogoInPrint() is true, a bitmap is loaded and getLogoUrl() is
                    // non-empty. An image failure is only logged, so the text part still prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null&&dbUtils.getLogoUrl().length()>0) {
                        try {
                            PrinterEpsonTMP80Activity.mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    PrinterEpsonTMP80Activity.mPrinter.addTextSize(2, 2);
                    PrinterEpsonTMP80Activity.mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    PrinterEpsonTMP80Activity.mPrinter.addText(crCompany.getString(3) + "\n");
                    PrinterEpsonTMP80Activity.mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        billStringBuilder.append("PIN " + crCompany.getString(7) + "\n");

                    String phones = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        phones = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (phones.trim().length() > 0) {
                            phones = phones + "," + crCompany.getString(18).trim();
                        } else {
                            phones = crCompany.getString(18).trim();
                        }
                    }
                    if (phones.trim().length() > 0) billStringBuilder.append(phones + "\n");


                    String email = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        email = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (email.trim().length() > 0) {
                            email = email + "," + crCompany.getString(9).trim();
                        } else {
                            email = crCompany.getString(9).trim();
                        }
                    }
                    if (email.trim().length() > 0) billStringBuilder.append(email + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        billStringBuilder.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        billStringBuilder.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            billStringBuilder.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    billStringBuilder.append("\n");

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    PrinterEpsonTMP80Activity.mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    billStringBuilder.append("PRODUCTION" + "\n");

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    PrinterEpsonTMP80Activity.mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    billStringBuilder.append(seperator);

                    billStringBuilder.append("NO." + crMaster.getString(0) + "\n");

                    billStringBuilder.append(String.format("%-24s", "DATE " + crMaster.getString(1)));

                    billStringBuilder.append(String.format("%24s", "TIME" + " " + crMaster.getString(2)) + "\n");

                    billStringBuilder.append(seperator);

                    billStringBuilder.append(String.format("%-10s", "Godown : "));

                    billStringBuilder.append(crMaster.getString(3) + "\n");

                    billStringBuilder.append(String.format("%-10s", "Item Name : "));
                    billStringBuilder.append(crMaster.getString(5) + "\n");

                    billStringBuilder.append(String.format("%-10s", "BOM : "));
                    billStringBuilder.append(crMaster.getString(10) + "\n");

                    // decimals follow the unit the production quantity is kept in
                    billStringBuilder.append(String.format("%-10s", "PRD QTY : "));
                    // For example, a PRDUnit equal to SecondUnit with ALTUNOD 3 prints a quantity
                    // of 12.5 as "12.500".
                    billStringBuilder.append(String.format("%." + ((crMaster.getString(9).trim().equals(crMaster.getString(13))) ? (crMaster.getInt(16)) : ((crMaster.getString(9).trim().equals(crMaster.getString(14))) ? (crMaster.getInt(17)) : (crMaster.getInt(18)))) + "f", crMaster.getDouble(8)) + "\n");
                    billStringBuilder.append(seperator);

                    billStringBuilder.append(String.format("%-10s", "Item Name") + "\n");
                    // The title row is 7 + 9 + 9 + 13 = 38 wide, while the component lines indent
                    // 17 so their last column ends at 48.
                    billStringBuilder.append(String.format("%-7s", "%Cost"));
                    billStringBuilder.append(String.format("%9s", "Qty"));
                    billStringBuilder.append(String.format("%9s", "Rate"));
                    billStringBuilder.append(String.format("%13s", "Total") + "\n");

                    billStringBuilder.append(seperator);
                    billStringBuilder.append("Components" + "\n");
                    billStringBuilder.append(seperator);

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    for (int i = 0; i < crComponents.getCount(); i++) {
                        crComponents.moveToPosition(i);

                        billStringBuilder.append(String.format("%-48s", crComponents.getString(0)) + "\n");
                        billStringBuilder.append(String.format("%-17s", ""));

                        // Component quantity decimals follow BOMItemUnit: FirstUnit uses MUNOD,
                        // SecondUnit uses ALTUNOD and any other unit uses TUNOD.
                        billStringBuilder.append(String.format("%9s", String.format("%." + ((crComponents.getString(2).trim().equals(crComponents.getString(6))) ? (crComponents.getInt(9)) : ((crComponents.getString(2).trim().equals(crComponents.getString(7))) ? (crComponents.getInt(10)) : (crComponents.getInt(11)))) + "f", crComponents.getDouble(1))));
                        billStringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crComponents.getDouble(3))));
                        billStringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crComponents.getDouble(5))) + "\n");

                    }

                    billStringBuilder.append(seperator);
                    billStringBuilder.append("By_Products/Scraps" + "\n");
                    billStringBuilder.append(seperator);

                    for (int i = 0; i < crByProducts.getCount(); i++) {
                        crByProducts.moveToPosition(i);

                        billStringBuilder.append(String.format("%-48s", crByProducts.getString(0)) + "\n");
                        billStringBuilder.append(String.format("%-10s", ""));

                        // By-product lines fill the 7-wide slot under %Cost with UnitRate (column
                        // 12) through MRApplication.decimal; component lines leave that slot
                        // blank.
                        billStringBuilder.append(String.format("%7s", MRApplication.decimal.format(crByProducts.getDouble(12))));

                        billStringBuilder.append(String.format("%9s", String.format("%." + ((crByProducts.getString(2).trim().equals(crByProducts.getString(6))) ? (crByProducts.getInt(9)) : ((crByProducts.getString(2).trim().equals(crByProducts.getString(7))) ? (crByProducts.getInt(10)) : (crByProducts.getInt(11)))) + "f", crByProducts.getDouble(1))));
                        billStringBuilder.append(String.format("%9s", String.format("%." + currencyNOD + "f", crByProducts.getDouble(3))));
                        billStringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crByProducts.getDouble(5))) + "\n");

                    }

                    billStringBuilder.append(seperator);

                    // Cost lines use a 20-wide label and a 27-wide value. "Total Production Cost"
                    // is 21 characters, so its line is one column longer than the others.
                    billStringBuilder.append(String.format("%-20s", "Total Add.Cost"));
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMaster.getDouble(20))) + "\n");

                    billStringBuilder.append(String.format("%-20s", "Total Effective Cost"));
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMaster.getDouble(19))) + "\n\n");

                    billStringBuilder.append(String.format("%-20s", "Total Production Cost"));
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", crMaster.getDouble(21))) + "\n");

                    billStringBuilder.append(String.format("%-20s", "Rate of Primary Item"));
                    // The rate is TotalProductionCost divided by PRDQty, rounded by roundValue to
                    // currencyNOD decimals and followed by "/" and PRDUnit; for example 1000 over
                    // 8 gives "125.00/KG". A PRDQty of 0 makes the double division yield Infinity
                    // or NaN rather than throw.
                    billStringBuilder.append(String.format("%27s", String.format("%." + currencyNOD + "f", dbUtils.roundValue((crMaster.getDouble(21) / crMaster.getDouble(8)), currencyNOD)) + "/" + crMaster.getString(9).trim()) + "\n");

                    billStringBuilder.append(seperator);

                    PrinterEpsonTMP80Activity.mPrinter.addText(billStringBuilder.toString());
                    billStringBuilder.delete(0, billStringBuilder.length());

                    crComponents.close();
                    crByProducts.close();

                    // Narration needs the setting and non-blank text in column 22; here it ends
                    // with a newline.
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(22).trim().length() > 0) {
                            PrinterEpsonTMP80Activity.mPrinter.addFeedLine(1);
                            PrinterEpsonTMP80Activity.mPrinter.addText("Narration : " + crMaster.getString(22).trim() + "\n");
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        PrinterEpsonTMP80Activity.mPrinter.addFeedLine(1);
                        PrinterEpsonTMP80Activity.mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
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
     * Prints a receipt for ID: company header, or only the second company name for estimates, then
     * number, date and time, customer and address, payment mode with cheque details, the amount
     * with optional discount and collected amount, optional bill references, balances, narration
     * and a salesman block. method is reused as a scratch string throughout, and partytype becomes
     * GSTIN once gstTax is 1.
     */
    private boolean creatReceiptData() {
        String method = "";
        String partytype = "TRN ";
        StringBuilder builder = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            // Columns: 3 VoucherAmount, 4 PartyID, 5 party, 6 to 8 address, 11 GSTIN, 13 mode, 15
            // chqdate, 16 chqno, 17 Bankname, 18 Brname, 19 Narration, 20 Discount and 21
            // ReceivedAmt.
            Cursor crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
                    + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                    + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                    + "Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,"
                    + "chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if (crReceipt != null) {
                if (crReceipt.getCount() > 0) {
                    builder.delete(0, builder.length());
                    crCompany.moveToPosition(0);
                    crReceipt.moveToPosition(0);
                    // For estimates the address block is skipped, and the second company name
                    // prints only when it is set.
                    if (!isEstimate) {
                        mPrinter.addTextSize(2, 2);
                        mPrinter.addTextStyle(0, 0, 1, 0);
                        mPrinter.addText(crCompany.getString(3) + "\n");

                        mPrinter.addTextSize(1, 1);
                        if (crCompany.getString(4).trim().length() > 0) {
                            builder.append(crCompany.getString(4) + "\n");
                        }
                        if (crCompany.getString(5).trim().length() > 0) {
                            builder.append(crCompany.getString(5) + "\n");
                        }
                        if (crCompany.getString(6).trim().length() > 0) {
                            builder.append(crCompany.getString(6) + "\n");
                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            builder.append("PIN " + crCompany.getString(7) + "\n");
                        }
                        method = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            method = crCompany.getString(16).trim();
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (method.trim().length() > 0)
                                method = method + "," + crCompany.getString(18).trim();
                            else
                                method = crCompany.getString(18).trim();
                        }
                        if (method.trim().length() > 0)
                            builder.append(method + "\n");

                        method = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            method = crCompany.getString(8).trim();
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (method.trim().length() > 0)
                                method = method + "," + crCompany.getString(9).trim();
                            else
                                method = crCompany.getString(9).trim();
                        }
                        if (method.trim().length() > 0)
                            builder.append(method + "\n");

                        method = "";
                        if (crCompany.getString(10).trim().length() > 0)
                            builder.append(crCompany.getString(10).trim() + "\n");

                        if (crCompany.getString(12).trim().length() > 0) {
                            if (permissions.gstTax == 1)
                                partytype = "GSTIN ";
                            builder.append(partytype + crCompany.getString(12).trim() + "\n");
                        }
                        builder.append("\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                    } else {
                        if (dbUtils.getCompanyName2().length() > 0) {
                            mPrinter.addTextSize(2, 2);
                            mPrinter.addTextStyle(0, 0, 1, 0);
                            mPrinter.addText(dbUtils.getCompanyName2() + "\n");
                        }
                    }
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    builder.append("RECEIPT\n");
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());
                    mPrinter.addTextAlign(0);

                    builder.append(seperator);
                    builder.append("NO." + crReceipt.getString(0) + "\n");
                    builder.append(String.format("%-24s", "DATE " + crReceipt.getString(1)));
                    method = String.format("%24s", "TIME " + crReceipt.getString(2));
                    builder.append(method + "\n");

                    builder.append(seperator);

                    builder.append(String.format("%-10s", "Customer : "));
                    builder.append(crReceipt.getString(5) + "\n");

                    if (crReceipt.getString(6).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crReceipt.getString(6) + "\n");
                    }

                    if (crReceipt.getString(7).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crReceipt.getString(7) + "\n");
                    }

                    if (crReceipt.getString(8).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(crReceipt.getString(8) + "\n");
                    }

                    if (crReceipt.getString(11).trim().length() > 0) {
                        if (permissions.gstTax == 1)
                            partytype = "GSTIN ";
                        builder.append(String.format("%-10s", partytype));
                        builder.append(crReceipt.getString(11) + "\n");
                    }

                    builder.append(seperator);
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());
                    // Column 13 is 'Cash' for cash receipts and the Account name for every other
                    // mode.
                    builder.append("Received By : " + crReceipt.getString(13) + "\n");
                    // Cheque fields print for any mode text other than exactly Cash or UPI after
                    // trimming.
                    if (!crReceipt.getString(13).trim().equals("Cash") && !crReceipt.getString(13).trim().equals("UPI")) {
                        builder.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                        builder.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                        builder.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                        builder.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                    }
                    builder.append(seperator);
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());
                    builder.append(String.format("%-12s", "Amount"));
                    method = String.format("%." + currencyNOD + "f", crReceipt.getDouble(3));
                    builder.append(String.format("%36s", method) + "\n");
                    // Discount and collected amount appear only with the receipt-discount setting
                    // and a non-zero discount. The discount prints negated, so 20 shows as -20.00,
                    // and Coll.Amount is ReceivedAmt.
                    if (dbUtils.isAddDiscInReceipt()) {
                        if (crReceipt.getDouble(20) != 0) {
                            builder.append(String.format("%-12s", "Discount"));
                            method = String.format("%." + currencyNOD + "f", crReceipt.getDouble(20) * -1);
                            builder.append(String.format("%36s", method) + "\n");

                            builder.append(String.format("%-12s", "Coll.Amount"));
                            method = String.format("%." + currencyNOD + "f", crReceipt.getDouble(21));
                            builder.append(String.format("%36s", method) + "\n");
                        }
                    }
                    // Emphasis stays on for the rest of this receipt, since no later call in this
                    // method resets the style.
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(builder.toString());
                    builder.delete(0, builder.length());

                    // References need both the BWR feature and the reference-print setting.
                    if (permissions.BWR == 1) {
                        if (dbUtils.isRefInRecPrint()) {
                            // Detail columns: 3 BillName, 4 BillAmount, 5 BalanceAmt and 6 Amount.
                            Cursor crReceiptDetail = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                            if (crReceiptDetail != null) {
                                if (crReceiptDetail.getCount() > 0) {
                                    builder.append("\n" + String.format("%-12s", "References") + "\n");
                                    builder.append(String.format("%-16s", "Bill-No"));
                                    builder.append(String.format("%12s", "B-Amt"));
                                    builder.append(String.format("%10s", "Pending"));
                                    builder.append(String.format("%10s", "Collection") + "\n");
                                    builder.append(seperator);
                                    for (int i = 0; i < crReceiptDetail.getCount(); i++) {
                                        crReceiptDetail.moveToPosition(i);
                                        builder.append(String.format("%-16s", crReceiptDetail.getString(3).trim()));
                                        // Negative amounts are printed unsigned with one label, positive ones with the other
                                        if (crReceiptDetail.getDouble(4) < 0) {
                                            // For example, -150 prints the CR label followed by
                                            // 150.00 in the 12-wide field.
                                            method = getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(4) * -1);
                                            builder.append(String.format("%12s", method));
                                        } else if (crReceiptDetail.getDouble(4) > 0) {
                                            method = getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(4));
                                            builder.append(String.format("%12s", method));
                                        } else {
                                            method = String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(4));
                                            builder.append(String.format("%12s", method));
                                        }

                                        // Pending and collection amounts follow the same sign
                                        // labelling in 10-wide fields, so a collection of 150
                                        // prints the DR label followed by 150.00.
                                        if (crReceiptDetail.getDouble(5) < 0) {
                                            method = getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(5) * -1);
                                            builder.append(String.format("%10s", method));
                                        } else if (crReceiptDetail.getDouble(5) > 0) {
                                            method = getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(5));
                                            builder.append(String.format("%10s", method));
                                        } else {
                                            method = String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(5));
                                            builder.append(String.format("%10s", method));
                                        }

                                        if (crReceiptDetail.getDouble(6) < 0) {
                                            method = getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(6) * -1);
                                            builder.append(String.format("%10s", method) + "\n");
                                        } else if (crReceiptDetail.getDouble(6) > 0) {
                                            method = getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(6));
                                            builder.append(String.format("%10s", method) + "\n");
                                        } else {
                                            method = String.format("%." + currencyNOD + "f", crReceiptDetail.getDouble(6));
                                            builder.append(String.format("%10s", method) + "\n");
                                        }
                                    }
                                    builder.append(seperator);
                                    mPrinter.addText(builder.toString());
                                    builder.delete(0, builder.length());
                                }
                                crReceiptDetail.close();
                            }
                        }
                    }
                    // Balances come from getOutstandingBeforeBill and getOutstandingThroughBill
                    // for the party in column 4, keyed by Type and ID. Here the label follows the
                    // amount: -300 prints "300.00" and the CR label, 300 prints the DR label, and
                    // 0 prints a bare 0.00.
                    if (dbUtils.isOutstandingInPrint()) {
                        mPrinter.addFeedLine(2);
                        builder.append(String.format("%-12s", "Prev.Balance"));
                        builder.append(String.format("%6s", ":"));
                        double balance_amount=dbUtils.getOutstandingBeforeBill(crReceipt.getInt(4), Type, ID);
                        double pending_amount=dbUtils.getOutstandingThroughBill(crReceipt.getInt(4), Type, ID);
                        if (balance_amount< 0) {
                            method = String.format("%." + currencyNOD + "f", balance_amount * -1) + " " + getResources().getString(R.string.shortnameCR);
                            builder.append(String.format("%30s", method) + "\n");
                        } else if (balance_amount > 0) {
                            method = String.format("%." + currencyNOD + "f", balance_amount) + " " + getResources().getString(R.string.shortnameDR);
                            builder.append(String.format("%30s", method) + "\n");
                        } else {
                            method = String.format("%." + currencyNOD + "f", balance_amount);
                            builder.append(String.format("%30s", method) + "\n");
                        }
                        builder.append(String.format("%-12s", "Balance"));
                        builder.append(String.format("%6s", ":"));

                        if (pending_amount < 0) {
                            method = String.format("%." + currencyNOD + "f", pending_amount * -1) + " " + getResources().getString(R.string.shortnameCR);
                            builder.append(String.format("%30s", method) + "\n");
                        } else if (pending_amount > 0) {
                            method = String.format("%." + currencyNOD + "f", pending_amount) + " " + getResources().getString(R.string.shortnameDR);
                            builder.append(String.format("%30s", method) + "\n");
                        } else {
                            method = String.format("%." + currencyNOD + "f", pending_amount);
                            builder.append(String.format("%30s", method) + "\n");
                        }
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                    }
                    // Narration needs the setting and non-blank text in column 19.
                    if (dbUtils.isNarrationInPrint() && crReceipt.getString(19).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crReceipt.getString(19).trim());
                    }
                    // The print date is nested inside the salesman block, so a receipt shows it
                    // only when that block prints.
                    if (dbUtils.isSalesmanNamePrint()) {
                        builder.append("\n");
                        builder.append(String.format("%-24s", "Recvd By:" + dbUtils.getSalesman()));
                        builder.append(String.format("%-24s", "Issued By:") + "\n");
                        builder.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        builder.append(String.format("%-24s", "Mob:") + "\n");
                        builder.append(String.format("%-24s", "SIGN:"));
                        builder.append(String.format("%-24s", "SIGN:") + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        if (dbUtils.isPrintDateInBtPrinter()) {
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                        }
                    }
                }
                crReceipt.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

	/**
	 * Prints the receipt list for the current user between two dates: header, filters, the overall
	 * count and amount, one line per receipt mode, then each receipt newest first. The FILTER
	 * extra both labels the report and limits receipts to Cheque, UPI or Cash mode; any other
	 * value lists all modes.
	 */
	private boolean creatReceiptReportData() {
		StringBuilder textData = new StringBuilder();
		int i;

		try {
			mPrinter.addTextAlign(1);

			String xMODE = getIntent().getStringExtra("FILTER");
			int xREQUEST = getIntent().getIntExtra("XREQUEST", 0);
			int xLID = getIntent().getIntExtra("LID", 0);
			String xLNAME = getIntent().getStringExtra("LNAME");
			String xFDATE = getIntent().getStringExtra("FROMDATE");
			String xTDATE = getIntent().getStringExtra("TODATE");

			String xLedger = " ";
			if (xREQUEST == 1) {
				if (xLID > 0) xLedger = " AND PartyID=" + xLID + " ";
				// quotes in the party name are doubled so the SQL literal stays intact
				else xLedger = " AND Party='" + String.valueOf(xLNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
			} else xLedger = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

			String xGWN = " ";
			if (permissions.GSW == 1) xGWN = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";

			String xMode = " ";
			// A missing FILTER extra makes this switch on a null String throw, which the catch
			// turns into a false result.
			switch (xMODE) {
				case "CHEQUE": xMode = " AND RMode='Cheque' "; break;
				case "UPI": xMode = " AND RMode='UPI' "; break;
				case "CASH": xMode = " AND RMode='Cash' "; break;
				default: xMode = " "; break;
			}

			// Columns: 2 date, 3 VoucherNo, 4 LedgerName (Party), 5 VoucherAmount, 7 Mode, 8
			// discount and 9 received amount, where the last two read 0.0 when NULL.
			Cursor crReport = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + xLedger + xMode + xGWN + " ORDER BY pm._id desc", new String[]{xFDATE, xTDATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + xLedger + xMode + xGWN, new String[]{xFDATE, xTDATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
			// One row per RMode in alphabetical order, each with amount, count, discount and
			// collected totals for the same filters.
			Cursor crTModeWise = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + xLedger + xMode + xGWN + " GROUP BY RMode ORDER BY RMode", new String[]{xFDATE, xTDATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});

			if (crReport != null) {
			if (crReport.getCount() > 0) {
				textData.delete(0, textData.length());
				crCompany.moveToPosition(0);
				mPrinter.addTextSize(2, 2);
				mPrinter.addTextStyle(0, 0, 1, 0);
				mPrinter.addText(crCompany.getString(3) + "\n");
				mPrinter.addTextSize(1, 1);

				if (crCompany.getString(4).trim().length() > 0) textData.append(crCompany.getString(4) + "\n");
				if (crCompany.getString(5).trim().length() > 0) textData.append(crCompany.getString(5) + "\n");
				if (crCompany.getString(6).trim().length() > 0) textData.append(crCompany.getString(6) + "\n");
				if (crCompany.getString(7).trim().length() > 0) textData.append("PIN " + crCompany.getString(7) + "\n");

				String xCSM = "";
				if (crCompany.getString(16).trim().length() > 0) xCSM = crCompany.getString(16).trim();
				if (crCompany.getString(18).trim().length() > 0) {
					if (xCSM.trim().length() > 0) xCSM = xCSM + "," + crCompany.getString(18).trim();
					else xCSM = crCompany.getString(18).trim();
				}
				if (xCSM.trim().length() > 0) textData.append(xCSM + "\n");

				String xMNPNPNT = "";
				if (crCompany.getString(8).trim().length() > 0) xMNPNPNT = crCompany.getString(8).trim();
				if (crCompany.getString(9).trim().length() > 0) {
					if (xMNPNPNT.trim().length() > 0) xMNPNPNT = xMNPNPNT + "," + crCompany.getString(9).trim();
					else xMNPNPNT = crCompany.getString(9).trim();
				}
				if (xMNPNPNT.trim().length() > 0) textData.append(xMNPNPNT + "\n");

				if (crCompany.getString(10).trim().length() > 0) textData.append(crCompany.getString(10).trim() + "\n");
				if (crCompany.getString(12).trim().length() > 0) textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
				if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

				textData.append("\n");
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextStyle(0, 0, 0, 0);
				textData.append("RECEIPT REPORT\n");
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextAlign(0);

				textData.append(seperator);

				textData.append("Godown : " + (dbUtils.getGodown()) + "\n");
				textData.append("MODE : " + (xMODE) + "\n");
				textData.append(String.format("%-42s", "DATE : " + (xFDATE) + " to " + (xTDATE)) + "\n");
				if (xLNAME.trim().length() > 0) textData.append(String.format("%-42s", "LNAME : " + (xLNAME)) + "\n");

				textData.append(String.format("%-6s", ""));
				textData.append(String.format("%-15s", "Particulars"));
				textData.append(String.format("%10s", "Count"));
				textData.append(String.format("%17s", "Amount") + "\n");

				// When dbUtils.isAddDiscInReceipt() is true, every summary and detail row gets a second line with
				// discount and collected amount.
				if (dbUtils.isAddDiscInReceipt()) {
					textData.append(String.format("%-6s", ""));
					textData.append(String.format("%-15s", ""));
					textData.append(String.format("%10s", "Discount"));
					textData.append(String.format("%17s", "Col.Amount") + "\n");
				}

				// The count is SUM(1) read as text; the body runs only when receipts exist, so it
				// is not NULL here.
				crTotal.moveToPosition(0);
				textData.append(String.format("%-6s", ""));
				textData.append(String.format("%-15s", "Total"));
				textData.append(String.format("%10s", (crTotal.getString(1))));
				textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTotal.getDouble(0)))) + "\n");

				if (dbUtils.isAddDiscInReceipt()) {
					textData.append(String.format("%-21s", ""));
					textData.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crTotal.getDouble(2)))));
					textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTotal.getDouble(3)))) + "\n");
				}

				crTotal.moveToPosition(1);

				if (crTModeWise != null) {
					// Mode rows use the same 6 + 15 + 10 + 17 layout as the total line, with the
					// mode name as the particular.
					for (i = 0; i < crTModeWise.getCount(); i++) {
						crTModeWise.moveToPosition(i);
						textData.append(String.format("%-6s", ""));
						textData.append(String.format("%-15s", (crTModeWise.getString(0))));
						textData.append(String.format("%10s", (crTModeWise.getString(2))));
						textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTModeWise.getDouble(1)))) + "\n");

						if (dbUtils.isAddDiscInReceipt()) {
							textData.append(String.format("%-21s", ""));
							textData.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crTModeWise.getDouble(3)))));
							textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTModeWise.getDouble(4)))) + "\n");
						}
					}
					crTModeWise.close();
				}
				textData.append(seperator);
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextStyle(0, 0, 1, 0);
				mPrinter.addTextSize(1, 1);
				if (xREQUEST == 1) textData.append(String.format("%-42s", "Mode") + "\n");
				else {
					textData.append(String.format("%-40s", "Party"));
					textData.append(String.format("%8s", "Mode") + "\n");
				}
				textData.append(String.format("%-12s", "DATE"));
				textData.append(String.format("%-21s", "VchNo"));
				textData.append(String.format("%15s", "Amount") + "\n");
				if (dbUtils.isAddDiscInReceipt()) {
					textData.append(String.format("%-12s", ""));
					textData.append(String.format("%15s", "Discount"));
					textData.append(String.format("%21s", "Col.Amount") + "\n");
				}
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextStyle(0, 0, 0, 0);
				mPrinter.addTextSize(1, 1);
				textData.append(seperator);

				// Each receipt takes two lines, or three with the discount setting: party and mode
				// (mode only for one party), then date, number and amount, then discount and
				// collected amount.
				for (i = 0; i < crReport.getCount(); i++) {
					crReport.moveToPosition(i);
					if (xREQUEST == 1) textData.append(String.format("%-42s", (crReport.getString(7).trim())) + "\n");
					else {
						textData.append(String.format("%-40s", (crReport.getString(4).trim())));
						textData.append(String.format("%8s", (crReport.getString(7).trim())) + "\n");
					}
					textData.append(String.format("%-12s", (crReport.getString(2).trim())));
					textData.append(String.format("%-21s", (crReport.getString(3).trim())));
					textData.append(String.format("%15s", (String.format("%." + currencyNOD + "f", crReport.getDouble(5)))) + "\n");

					if (dbUtils.isAddDiscInReceipt()) {
						textData.append(String.format("%-12s", ""));
						textData.append(String.format("%15s", (String.format("%." + currencyNOD + "f", crReport.getDouble(8)))));
						textData.append(String.format("%21s", (String.format("%." + currencyNOD + "f", crReport.getDouble(9)))) + "\n");
					}
				}
				textData.append(seperator);
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				crReport.close();
			}
			crReport.close();
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}


	/**
	 * Prints a tax invoice for the sale ID: header, a heading chosen from the tax settings, an
	 * optional cash or credit label and copy mark, voucher and customer lines, consignee details,
	 * items and free items, totals and ledger lines, amount in words, a tax summary, payment mode,
	 * LPO details, balances, narration, declaration, salesman block, e-invoice QR and IRN, then
	 * the SA QR or a UPI QR and the print date. It also stores SAQRString and the INDEI fields for
	 * this sale.
	 */
	private boolean creatSalesData() {
		StringBuilder textData = new StringBuilder();

		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);

			// Columns: 3 VoucherAmount, 4 PartyID, 5 party, 6 to 8 address, 11 GSTIN, 13
			// SalesMode, 14 EnteredName, 15 VchType, 16 Narration; RMode, RecId, RecAMT, the QR
			// and LPO values and the INDEI values are read by name.
			String sql = "Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber ";
			// The LEFT JOIN on RecId brings in the linked receipt's VoucherAmount as RecAMT; with
			// no receipt, ifnull makes it 0.
			sql += " from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?";
			Cursor curSales = db.rawQuery(sql, new String[] {
					String.valueOf(ID),dbUtils.getCompanyId() });

			// Same detail columns as the estimate: 1 name, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8
			// IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
			// SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28 extra fields, 31 ConvQty, 33 AConvQty and
			// 35 RateUnit.
			sql = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,";
			sql += "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
					+ " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
			Cursor curDetails = db.rawQuery(sql,
					new String[] { String.valueOf(ID) });

			// taxSeprate 1 reads the alternate ledger table; only non-zero amounts are listed.
			String Table = (permissions.taxSeprate == 1) ? "SalesLedgerDetails2"
					: "SalesLedgerDetails";

			sql = "Select Ledger,ifnull(Rate,0) as Rate,Amount from "
					+ Table
					+ " where MID=? and (Amount>0 OR Amount<0)";
			Cursor curTaxValues = db.rawQuery(sql,
					new String[] { String.valueOf(ID) });

			// Column 0 is the pre-tax sum used as Taxable Amt or Sub Total; column 1 adds VAT,
			// CESS and excise for the inclusive sub total.
			Cursor curTotalAmount = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (curSales != null) {
				if (curSales.getCount() > 0) {
					String salmode = "Credit";
					textData.delete(0, textData.length());
					crCompany.moveToPosition(0);
					curSales.moveToPosition(0);
					// An empty SalesMode counts as Credit.
					if (curSales.getString(curSales
							.getColumnIndexOrThrow("SalesMode")).length() > 0)
						salmode = curSales.getString(curSales
								.getColumnIndexOrThrow("SalesMode"));
					int RecId=curSales.getInt(curSales.getColumnIndexOrThrow("RecId"));
					double RecAmount=curSales.getDouble(curSales.getColumnIndexOrThrow("RecAMT"));
					
						  // These fields are overwritten for each sale built and read later in
						  // this method to decide on the QR blocks.
						  SAQRString = curSales.getString(curSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
						  INDEIDetails = curSales.getString(curSales.getColumnIndexOrThrow("INDEIDetails")).trim();
						  INDEIQREncryptedData = curSales.getString(curSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
						  INDEIIRNNumber = curSales.getString(curSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
					     	mPrinter.addTextSize(2, 2);
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.TRUE, 0);
					mPrinter.addText(crCompany.getString(3) + "\n");
					mPrinter.addTextSize(1, 1);


					if (crCompany.getString(4).trim().length() > 0)
						textData.append(crCompany.getString(4) + "\n");

					if (crCompany.getString(5).trim().length() > 0)
						textData.append(crCompany.getString(5) + "\n");

					if (crCompany.getString(6).trim().length() > 0)
						textData.append(crCompany.getString(6) + "\n");

					if (crCompany.getString(7).trim().length() > 0)
						textData.append("PIN " + crCompany.getString(7) + "\n");

					String Contact="";
					if (crCompany.getString(16).trim().length() > 0) {
						Contact = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if(Contact.trim().length()>0)
							Contact=Contact+","+crCompany.getString(18).trim();
						else
							Contact=crCompany.getString(18).trim();
					}

					if(Contact.trim().length()>0)
						textData.append(Contact+"\n");

					String Email="";
					if (crCompany.getString(8).trim().length() > 0) {
						Email = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if(Email.trim().length()>0)
							Email=Email+","+crCompany.getString(9).trim();
						else
							Email=crCompany.getString(9).trim();
					}

					if(Email.trim().length()>0)
						textData.append(Email+"\n");

					if (crCompany.getString(10).trim().length() > 0)
						textData.append(crCompany.getString(10).trim() + "\n");

					if (crCompany.getString(12).trim().length() > 0)
						textData.append((permissions.gstTax == 1? "GSTIN ": "TRN ")+ crCompany.getString(12).trim()+"\n");
					
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0)
							textData.append("EXCISE NO :"+ crCompany.getString(39).trim()+"\n");
					}

					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.FALSE, 0);
					
					// The heading is "INVOICE" for gstTax 1000 or isUnregisteredCompany; otherwise hasTaxSales chooses between
					// the two GST headings unless isCompositionCompany forces "INVOICE".
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						textData.append("INVOICE\n");
					else
					{
						if (!dbUtils.isCompositionCompany()) {
							if (dbUtils.hasTaxSales(ID))
								textData.append("TAX INVOICE\n");
							else
								textData.append("BILL OF SUPPLY\n");

						} else
							textData.append("INVOICE\n");
					}
					
					// Credit-mode sales whose linked receipt covers the whole voucher are labelled
					// cash sales; for example voucher 500 with RecAMT 500 prints "(cash sale)" and
					// RecAMT 300 prints "(credit sale)". Non-credit modes get no label.
					if (dbUtils.isSalesLblPrint() && salmode.equals("Credit")) {
						if (RecId>0 && curSales.getDouble(3)<=RecAmount) {
							textData.append("(cash sale)\n");
						} else
							textData.append("(credit sale)\n");
					}

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextAlign(Printer.ALIGN_LEFT);

					// "(Copy)" is right-aligned in 48 columns and appears only when isLimitPrintCount holds,
					// printMaxLimit is positive and getPrintCount returns a positive count.
					if (dbUtils.isLimitPrintCount() && printMaxLimit>0 && dbUtils.getPrintCount(Type,ID)>0)
						textData.append(String.format("%48s", "(Copy)") + "\n");

					textData.append(seperator);

					textData.append("NO." + curSales.getString(0)+"\n");
					textData.append(String.format("%-24s","DATE " + curSales.getString(1)));

					textData.append(String.format("%24s","TIME "+curSales.getString(2)) + "\n");
						
					textData.append(seperator);
					
					textData.append(String.format("%-10s", "Customer : "));
					// A party named exactly "Cash" is replaced by a non-blank EnteredName.
					textData.append(((curSales.getString(5).trim().equals("Cash") && curSales
							.getString(14).trim().length()>0) ? curSales.getString(14).trim()
							: curSales.getString(5)) + "\n");
					
					if(curSales.getString(6).trim().length()>0){
						textData.append(String.format("%-10s", ""));
						textData.append(curSales.getString(6)+"\n");
					}
					
					if(curSales.getString(7).trim().length()>0){
						textData.append(String.format("%-10s", ""));
						textData.append(curSales.getString(7)+"\n");
					}

					if(curSales.getString(8).trim().length()>0){
						textData.append(String.format("%-10s", ""));
						textData.append(curSales.getString(8)+"\n");
					}

					if(curSales.getString(11).trim().length()>0){
						textData.append(String.format("%-10s",(permissions.gstTax == 1? "GSTIN ": "TRN ")));
						textData.append(curSales.getString(11)+"\n");
					}

					textData.append(seperator);
					
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					// The consignee text comes from CustomisedUtils.getConsigneeAddressDetails,
					// given the sale cursor, ID, an indent of 10 and the rule, and is queued as
					// returned.
					textData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,curSales,ID,10,seperator));

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
						
					//Items and Prices Info
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.TRUE, 0);
					mPrinter.addTextSize(1, 1);
					textData.append(String.format("%-5s","Sln"));
					
					// With gstTax 1000 or an unregistered company the plain layout is used: the
					// name only and a Unit column. Otherwise the name carries the HSN and the Tax
					// column shows the IGST percent.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						textData.append(String.format("%-43s","ItemName") + "\n");
					else
						textData.append(String.format("%-43s","ItemName-HSN") + "\n");

					if (dbUtils.isXFieldInPrint()) {
						textData.append(String.format("%7s",dbUtils.getXField1Label()));
						textData.append(String.format("%7s",dbUtils.getXField2Label()) + "\n");
					}
					
					textData.append(String.format("%7s","Qty"));
					
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
						textData.append(String.format("%6s","Unit"));
					else
						textData.append(String.format("%6s","Tax"));
					// The rate title becomes Inc.Rate only in the GST layout with the
					// inclusive-rate setting on and the both-rates setting off; with both-rates
					// on, a second title line names the inclusive columns.
					String RATE="Rate";
					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate())
						RATE="Inc.Rate";	
					
					textData.append(String.format("%13s",RATE));
					textData.append(String.format("%5s","Disc"));
					textData.append(String.format("%17s","Amount")+ "\n");

					if(dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
						textData.append(String.format("%7s",""));
						textData.append(String.format("%6s",""));
						textData.append(String.format("%13s","Inc.Rate"));
						textData.append(String.format("%5s",""));
						textData.append(String.format("%17s","Inc.Amount")+ "\n");
					}
					
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.FALSE, 0);
					mPrinter.addTextSize(1, 1);
					
					textData.append(seperator);

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					
					// HasFreeQty is set by any line with a free quantity. SLN numbers only lines
					// with positive Qty, so lines with only a free quantity get no number.
					boolean HasFreeQty = false;
					int SLN = 0;
					int DecPoint=0;
					for (int i = 0; i < curDetails.getCount(); i++) {
						curDetails.moveToPosition(i);
						
						if (curDetails.getDouble(4) > 0)
							HasFreeQty = true;
						
						if (curDetails.getDouble(3) <= 0)
							continue;
						
						SLN++;
						
						textData.append(String.format("%-5s",SLN+""));

						if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
							textData.append(String.format("%-43s",curDetails.getString(1))+ "\n");
						else
							textData.append(String.format("%-43s",curDetails.getString(1)+"-"+curDetails.getString(2))+ "\n");

						if (dbUtils.isXFieldInPrint() && curDetails.getString(26).trim().length()>0){
							// The (Double) casts box the values, so %7s prints Double's text, for
							// example 2.0.
							textData.append((curDetails.getDouble(27)>0)? String.format("%7s",(Double)curDetails.getDouble(27)):"");
							textData.append(((curDetails.getDouble(28)>0)? String.format("%7s",(Double)curDetails.getDouble(28)):"")+ "\n");
						}
						
						DecPoint = curDetails.getInt(22);
						
						if (curDetails.getString(5).trim().equals(curDetails.getString(21))) 
							DecPoint = curDetails.getInt(23);
						
						textData.append(String.format("%7s",String.format("%."+DecPoint+"f", (Double) curDetails.getDouble(3))));
						
						if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()){
							textData.append(String.format("%6s",curDetails.getString(5)));
						}
						else
							textData.append(String.format("%6s",MRApplication.decimal.format(curDetails.getDouble(8))));

						// By default a line shows Rate (6) and total (17).
						double Rate=curDetails.getDouble(6);
						double Amount=curDetails.getDouble(17);

						// In the inclusive view the rate is IncRate, and the amount is InTotalAmt
						// when an entered discount exists, else Qty times IncRate; for example Qty
						// 2 at 118.00 gives 236.00.
						if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
							Rate=curDetails.getDouble(18);
							Amount=(curDetails.getDouble(14)>0)? curDetails.getDouble(19):(curDetails.getDouble(3) * Rate);
						}

						textData.append(String.format("%13s",String.format("%."+currencyNOD+"f", Rate)));
						textData.append(String.format("%5s",MRApplication.decimal.format(curDetails.getDouble(10))));
						textData.append(String.format("%17s",String.format("%."+currencyNOD+"f", Amount))+ "\n");

						// The both-rates line divides InTotalAmt by ConvQty when RateUnit equals
						// FirstUnit, else by AConvQty, rounded to currencyNOD; for example 236.00
						// over 2 gives 118.00. A quantity of 0 leaves IncRate at 0.
						if(dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
							double IncRate=0;
							double IncFqty=0;
							if(curDetails.getString(35).equals(curDetails.getString(20)))
								IncFqty=curDetails.getDouble(31);
							else
								IncFqty=curDetails.getDouble(33);

							if(IncFqty>0)
								IncRate=dbUtils.roundValue(curDetails.getDouble(19)/IncFqty, currencyNOD);

							textData.append(String.format("%7s",""));
							textData.append(String.format("%6s",""));
							textData.append(String.format("%13s",String.format("%."+currencyNOD+"f", IncRate)));
							textData.append(String.format("%5s",""));
							textData.append(String.format("%17s",String.format("%."+currencyNOD+"f",curDetails.getDouble(19)))+ "\n");
						}

					}
					
					// Free items follow, with quantity only, each marked "**".
					if (HasFreeQty) {
						textData.append("*Free Items\n");
						for (int i = 0; i < curDetails.getCount(); i++) {
							curDetails.moveToPosition(i);
							if (curDetails.getDouble(4) <= 0)
								continue;

							textData.append(String.format("%-5s","**"));
							textData.append(String.format("%-43s",curDetails.getString(1))+ "\n");

							DecPoint = curDetails.getInt(22);
							if (curDetails.getString(5).trim().equals(curDetails.getString(21))) 
								DecPoint = curDetails.getInt(23);                             

							textData.append(String.format("%7s",(String.format("%."+DecPoint+"f",curDetails.getDouble(4)))));
							textData.append(String.format("%6s",""));
							textData.append(String.format("%13s",""));
							textData.append(String.format("%5s",""));
							textData.append(String.format("%17s","")+ "\n");
						}
					}
                 
					textData.append(seperator);

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					curDetails.close();
					curTotalAmount.moveToPosition(0);


					// With the inclusive-rate setting, an extra bold Sub Total shows the
					// tax-inclusive sum before the taxable amount.
					if (dbUtils.isIncRateInPrint()) {
						mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
								Printer.TRUE, 0);
						mPrinter.addTextSize(1, 1);
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s","Sub Total"));
						textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", curTotalAmount.getDouble(1)))+ "\n");
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
						mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
								Printer.FALSE, 0);

						textData.append(seperator);
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
					
					// Taxable Amt and Sub Total both show SUM(total), the pre-tax sum of the
					// lines; only the label changes.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()){
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s","Sub Total"));
					}
					else{
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s","Taxable Amt"));
					}
                    
					textData.append(String.format("%8s",":"));
					textData.append(String.format("%22s",String.format("%."+currencyNOD+"f", curTotalAmount.getDouble(0)))+ "\n");

					curTotalAmount.close();

					// Every non-zero ledger amount prints below, its label trimmed and padded to
					// 12.
					for (int i = 0; i < curTaxValues.getCount(); i++) {
						curTaxValues.moveToPosition(i);
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s",curTaxValues.getString(0).trim()));
						textData.append(String.format("%8s",":"));
						textData.append(String.format("%22s",String.format("%."+currencyNOD+"f", curTaxValues.getDouble(2)))+ "\n");
					}

					curTaxValues.close();
					
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.TRUE, 0);
					mPrinter.addTextSize(1, 1);
					textData.append(String.format("%-6s",""));
					textData.append(String.format("%-12s","Total"));
					// The bold Total is the stored VoucherAmount.
					textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", curSales.getDouble(3)))+ "\n");

					// The words come from EnglishNumberToWords.convert on the voucher amount,
					// prefixed by the main currency name.
					if (dbUtils.isAmtInWordsPrint()) {
						textData.append(seperator);
						textData.append("Amount(in words) : "
								+ dbUtils.getMainCurrency()+" "
								+ (EnglishNumberToWords.convert(curSales
										.getDouble(3))) + "\n");
						textData.append(seperator);
					}

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
						// Groups taxed lines (IGST above 0) by rate. Columns: 0 taxable sum, 1
						// CGST, 2 SGST, 3 CGST amount, 4 SGST amount, 5 IGST amount and 6 IGST
						// rate. Untaxed lines do not appear, and the section is skipped when no
						// group exists.
						Cursor curHSN = db
								.rawQuery(
										"Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
										new String[] { String.valueOf(ID),dbUtils.getCompanyId()});
						if (curHSN != null) {
							if (curHSN.getCount() > 0) {
								textData.append(String.format(seperator));
								textData.append(String.format("%-16s","TAX SUMMARY") + "\n");
								textData.append(String.format("%-10s","Tax.Par"));
								textData.append(String.format("%19s","Value"));
								textData.append(String.format("%19s","Amount")+ "\n");
								
								for (int i = 0; i < curHSN.getCount(); i++) {
									curHSN.moveToPosition(i);
									if (permissions.gstTax == 1) {
										// When isPartyStateValid holds, each rate group prints as two rows (CGST
										// and SGST amounts); otherwise a single IGST row, both
										// against the same taxable value.
										if (dbUtils.isPartyStateValid(curSales.getInt(4),curSales.getString(5), salmode)) {
											textData.append(String.format("%-10s","CGST@"+curHSN.getDouble(1)+ "%"));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(3)))+ "\n");

											textData.append(String.format("%-10s","SGST@"+curHSN.getDouble(2)+ "%"));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(4)))+ "\n");
										} else {
											textData.append(String.format("%-10s","IGST@"+curHSN.getDouble(6)+ "%"));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(5)))+ "\n");
										}
									} else {
										// When gstTax is not 1, the IGST rate and amount are shown
										// under a VAT label.
										textData.append(String.format("%-10s","VAT@"+curHSN.getDouble(6)+"%"));
										textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
										textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(5)))+ "\n");
									}
								}
								
								mPrinter.addText(textData.toString());
								textData.delete(0, textData.length());
							}

							curHSN.close();
						}
					}

					
					// Payment mode is shown only for non-credit sales with an RMode, and "Account"
					// prints as Card.
					if(!salmode.equals("Credit")){
						String Mode=curSales.getString(curSales
								.getColumnIndexOrThrow("RMode"));
						if(Mode.length()>0){
							textData.append(String.format(seperator));
							textData.append(String.format("%-16s","Payment Mode"));
							textData.append(String.format("%-32s",Mode.equals("Account")?"Card":Mode)+ "\n");
							mPrinter.addText(textData.toString());
							textData.delete(0, textData.length());
						}
						
					}
					
					// LPO lines need the setting and a non-blank LPONO; the date prints as stored.
					if(dbUtils.isLpoDetailsInPrint() && curSales.getString(curSales.getColumnIndexOrThrow("LPONO")).trim().length()>0){
						textData.append(String.format(seperator));
						textData.append("LPO NO :"
								+ curSales.getString(
										curSales
												.getColumnIndexOrThrow("LPONO"))
										.trim() + "\n");
						textData.append("LPO DATE :"
								+ curSales.getString(
										curSales
												.getColumnIndexOrThrow("LPODATE"))
										.trim() + "\n");
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
						

					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.FALSE, 0);
					mPrinter.addTextSize(1, 1);
					
					
					// Opbal is the balance before this bill and prevbal the balance through it.
					// For credit sales the sale amount is listed with the CR label and any linked
					// receipt with the DR label, and the receipt amount is added to prevbal; for
					// example 700 through the bill and a 500 receipt print a Balance of 1200.00
					// with the DR label.
					if (dbUtils.isOutstandingInPrint()) {
			             mPrinter.addFeedLine(2);
						double Opbal = dbUtils.getOutstandingBeforeBill(
								curSales.getInt(curSales
										.getColumnIndexOrThrow("PartyID")),Type,ID);
						double prevbal = dbUtils.getOutstandingThroughBill(curSales.getInt(curSales
								.getColumnIndexOrThrow("PartyID")),Type,ID);

						textData.append(String.format("%-12s","Prev.Balance"));
						textData.append(String.format("%6s",":"));

						if (Opbal < 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", Opbal * -1)+ " "
									+ getResources().getString(R.string.shortnameCR))+ "\n");
						else if (Opbal > 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", Opbal)+ " "
									+ getResources().getString(R.string.shortnameDR))+ "\n");
						else
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", Opbal))+ "\n");

						
						
						if(salmode.equals("Credit")){
							textData.append(String.format("%-12s","Sales AMT"));
							textData.append(String.format("%6s",":"));
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", curSales.getDouble(3))+ " "
									+ getResources().getString(R.string.shortnameCR))+ "\n");
							
							
							if(RecId>0){
								textData.append(String.format("%-12s","Received AMT"));
								textData.append(String.format("%6s",":"));
								textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", RecAmount)+ " "
										+ getResources().getString(R.string.shortnameDR))+ "\n");
								prevbal+=RecAmount;
							}
						}

						textData.append(String.format("%-12s","Balance"));
						textData.append(String.format("%6s",":"));
						
						if (prevbal < 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", prevbal * -1)+ " "
									+ getResources().getString(R.string.shortnameCR))+ "\n");
						else if (prevbal > 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", prevbal)+ " "
									+ getResources().getString(R.string.shortnameDR))+ "\n");
						else
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", prevbal))+ "\n");
                       
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}

					if (dbUtils.isNarrationInPrint()) {
						if (curSales.getString(16).trim().length() > 0) {
							mPrinter.addFeedLine(1);
							mPrinter.addText("Narration : "
									+ curSales.getString(16).trim());
						}
					}

					// The declaration text is looked up by SALES and the voucher type in column
					// 15; empty text prints nothing.
					String STR=dbUtils.getVoucherDeclaration("SALES", curSales.getString(15));
					if(STR.length()>0){
						mPrinter.addFeedLine(1);
						mPrinter.addText(STR);
					}

					if (dbUtils.isSalesmanNamePrint()) {
						textData.append("\n");
						textData.append(String.format("%-24s","Sales Man:"+dbUtils.getSalesman()));
						textData.append(String.format("%-24s","Receiver:"+ "")+ "\n");
						textData.append(String.format("%-24s","Mob:"+dbUtils.getSalesmanMobile()));
						textData.append(String.format("%-24s","Mob:"+ "")+ "\n");
						textData.append(String.format("%-24s","SIGN:"));
						textData.append(String.format("%-24s","SIGN:"+ "")+ "\n");
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
					
					// The QR encodes INDEIQREncryptedData and the IRN prints beneath it. An image
					// failure is only logged, and the IRN text still prints.
					if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
						Bitmap QrCode = Utils.getQrCode(INDEIQREncryptedData);
						mPrinter.addFeedLine(1);
						try {

							mPrinter.addTextAlign(Printer.ALIGN_CENTER);
							mPrinter.addImage(QrCode, 0, 0, QrCode.getWidth(),
									QrCode.getHeight(), Printer.COLOR_1,
									Printer.MODE_MONO, Printer.HALFTONE_DITHER,
									Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						textData.append("IRN NUMBER\n");
						textData.append(INDEIIRNNumber);
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());

					}
					// Type is SALES on every call of this method, so the choice rests on the SA QR
					// setting and a non-empty SAQRString; the UPI QR is considered only when that
					// test fails.
					if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
						Bitmap QrCode = Utils.getQrCode(SAQRString);
						mPrinter.addFeedLine(2);
						try {

							mPrinter.addTextAlign(Printer.ALIGN_CENTER);
							mPrinter.addImage(QrCode, 0, 0, QrCode.getWidth(),
									QrCode.getHeight(), Printer.COLOR_1,
									Printer.MODE_MONO, Printer.HALFTONE_DITHER,
									Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}else if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
                    	// The UPI QR text is the upi_payment_string resource formatted with the
                    	// payment info, the phone, two empty values and the upper-cased currency
                    	// code; it needs both the UPI-QR print setting and a UPI-enabled company.
                    	Bitmap QrCode = Utils.getQrCode(
                    			getString(R.string.upi_payment_string,
                    					dbUtils.getCompanyPaymentInfo(),
			                            dbUtils.getCompanyPhone(), "", "",
			                            dbUtils.getCompanyCurrencyCode()
			                                    .toUpperCase()));

						 mPrinter.addFeedLine(2);
						try {


							mPrinter.addTextAlign(Printer.ALIGN_CENTER);
							mPrinter.addImage(QrCode, 0, 0, QrCode.getWidth(),
									QrCode.getHeight(), Printer.COLOR_1,
									Printer.MODE_MONO, Printer.HALFTONE_DITHER,
									Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);


						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
					if (dbUtils.isPrintDateInBtPrinter()) {
						mPrinter.addFeedLine(1);
						 mPrinter.addText( "Printed on " +
						 MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}
				curSales.close();
			}

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}


    /**
     * Builds the sales order printout from the database and queues it on the Epson printer.
     */
    private boolean creatSalesOrderData() {
        // Unlike creatSalesData, the order layout always shows the stored Rate and total, has no
        // cash or credit label, copy mark, tax summary, balances or QR, and ends with narration,
        // the estimated delivery date, the ORDER declaration and the print date.
        StringBuilder textData = new StringBuilder();

        try {

            mPrinter.addTextAlign(1);

            //Sales Order
            Cursor cr0 = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Same detail column positions as the sale query; RateUnit (35), FirstUnit (20),
            // ConvQty (31) and AConvQty (33) drive the both-rates line.
            Cursor cr = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
                    new String[]{String.valueOf(ID)});
            // taxSeprate 1 reads the alternate order ledger table; only non-zero amounts are
            // listed.
            String Tabname = "SalesOrderLedgerDetails";

            if (permissions.taxSeprate == 1) {
                Tabname = "SalesOrderLedgerDetails2";
            }
            Cursor crledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + Tabname + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the pre-tax sum printed as Taxable Amt or Sub Total.
            Cursor cr3 = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (cr0 != null) {

                if (cr0.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    cr0.moveToPosition(0);


                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");

                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    String AddressStr = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        AddressStr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (AddressStr.trim().length() > 0) {
                            AddressStr = AddressStr + "," + crCompany.getString(18).trim();
                        } else {
                            AddressStr = crCompany.getString(18).trim();
                        }

                    }
                    if (AddressStr.trim().length() > 0) {
                        textData.append(AddressStr + "\n");
                    }

                    AddressStr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        AddressStr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (AddressStr.trim().length() > 0) {
                            AddressStr = AddressStr + "," + crCompany.getString(9).trim();
                        } else {
                            AddressStr = crCompany.getString(9).trim();
                        }

                    }
                    if (AddressStr.trim().length() > 0) {
                        textData.append(AddressStr + "\n");
                    }


                    if (crCompany.getString(10).trim().length() > 0) {

                        textData.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            textData.append("GSTIN " + crCompany.getString(12).trim() + "\n");
                        } else {
                            textData.append("TRN " + crCompany.getString(12).trim() + "\n");
                        }

                    }

                    // The excise line needs the EXCS switch and a non-blank column 39.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);

                    textData.append("SALES ORDER" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(0);
                    textData.append(seperator);

                    textData.append("NO." + cr0.getString(0) + "\n");

                    textData.append(String.format("%-24s", "DATE " + cr0.getString(1)));
                    textData.append(String.format("%24s", "TIME " + cr0.getString(2)) + "\n");

                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(cr0.getString(5) + "\n");
                    if (cr0.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(cr0.getString(6) + "\n");
                    }
                    if (cr0.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(cr0.getString(7) + "\n");
                    }
                    if (cr0.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(cr0.getString(8) + "\n");
                    }
                    if (cr0.getString(11).trim().length() > 0) {
                        textData.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        textData.append(cr0.getString(11) + "\n");
                    }

                    textData.append(seperator);

                    // The consignee block comes from CustomisedUtils.getConsigneeAddressDetails
                    // with the order cursor, whose column 16 is HasConsigneeDetails.
                    textData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cr0, ID, 10, seperator));

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-5s", "Sln"));

                    // With gstTax 1000 or isUnregisteredCompany(), the plain layout is used: name only, a Unit column
                    // and a "Sub Total" label. Otherwise the item name carries the HSN, the Tax
                    // column shows IGST percent and the label is "Taxable Amt".
                    if (permissions.gstTax == 1000 || BaseActivity.dbUtils.isUnregisteredCompany()) {
                        textData.append(String.format("%-43s", "ItemName") + "\n");
                    } else {
                        textData.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    }

                    if (dbUtils.isXFieldInPrint()) {
                        textData.append(String.format("%7s", dbUtils.getXField1Label()));
                        textData.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");

                    }
                    textData.append(String.format("%7s", "Qty"));

                    if (permissions.gstTax == 1000 || BaseActivity.dbUtils.isUnregisteredCompany()) {
                        textData.append(String.format("%6s", "Unit"));
                    } else {
                        textData.append(String.format("%6s", "Tax"));
                    }

                    textData.append(String.format("%13s", "Rate"));
                    textData.append(String.format("%5s", "Disc"));
                    textData.append(String.format("%17s", "Amount") + "\n");

                    if (dbUtils.isPrintBothRate()) {
                        if (permissions.gstTax != 1000 && !BaseActivity.dbUtils.isUnregisteredCompany()) {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%6s", ""));
                            textData.append(String.format("%13s", "Inc.Rate"));
                            textData.append(String.format("%5s", ""));
                            textData.append(String.format("%17s", "Inc.Amount") + "\n");
                        }
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int Sln = 0;
                    boolean FFlg = false;
                    for (int ci = 0; ci < cr.getCount(); ci++) {
                        cr.moveToPosition(ci);
                        if (cr.getDouble(4) > 0) {
                            FFlg = true;
                        }
                        if (cr.getDouble(3) > 0) {
                            Sln = Sln + 1;
                            textData.append(String.format("%-5s", "" + Sln));
                            if (permissions.gstTax == 1000 || BaseActivity.dbUtils.isUnregisteredCompany()) {
                                textData.append(String.format("%-43s", cr.getString(1)) + "\n");
                            } else {
                                textData.append(String.format("%-43s", cr.getString(1) + "-" + cr.getString(2)) + "\n");
                            }

                            if (dbUtils.isXFieldInPrint()) {
                                if (cr.getString(26).trim().length() > 0) {
                                    // Both extra values share one line, so with only XCount
                                    // positive it lands in the first 7-wide slot.
                                    textData.append((cr.getDouble(27) > 0 ? String.format("%7s", cr.getDouble(27)) : "") + (cr.getDouble(28) > 0 ? String.format("%7s", cr.getDouble(28)) : "") + "\n");
                                }
                            }


                            int NOD = cr.getInt(22);
                            if (cr.getString(5).trim().equals(cr.getString(21))) {
                                NOD = cr.getInt(23);
                            }
                            textData.append(String.format("%7s", String.format("%." + NOD + "f", cr.getDouble(3))));

                            if (permissions.gstTax == 1000 || BaseActivity.dbUtils.isUnregisteredCompany()) {
                                textData.append(String.format("%6s", cr.getString(5)));
                            } else {
                                textData.append(String.format("%6s", MRApplication.decimal.format(cr.getDouble(8))));
                            }

                            textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", cr.getDouble(6))));
                            textData.append(String.format("%5s", MRApplication.decimal.format(cr.getDouble(10))));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", cr.getDouble(17))) + "\n");

                            // The both-rates line divides InTotalAmt by the converted quantity, as
                            // in the sale layout; for example 354.00 over 3 gives 118.00.
                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !BaseActivity.dbUtils.isUnregisteredCompany()) {
                                double IRate = 0;

                                double rQty = 0;

                                if (cr.getString(35).equals(cr.getString(20))) {
                                    rQty = cr.getDouble(31);
                                } else {
                                    rQty = cr.getDouble(33);
                                }


                                if (rQty > 0) {
                                    IRate = cr.getDouble(19) / rQty;
                                    IRate = BaseActivity.dbUtils.roundValue(IRate, currencyNOD);
                                }
                                textData.append(String.format("%7s", ""));
                                textData.append(String.format("%6s", ""));
                                textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", IRate)));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", cr.getDouble(19))) + "\n");
                            }
                        }
                    }

                    if (FFlg) {
                        textData.append("*Free Items\n");
                        for (int ci = 0; ci < cr.getCount(); ci++) {
                            cr.moveToPosition(ci);
                            if (cr.getDouble(4) > 0) {
                                textData.append(String.format("%-5s", "**"));
                                textData.append(String.format("%-43s", cr.getString(1)) + "\n");

                                int NOD = cr.getInt(22);
                                if (cr.getString(5).trim().equals(cr.getString(21))) {
                                    NOD = cr.getInt(23);
                                }
                                textData.append(String.format("%7s", String.format("%." + NOD + "f", cr.getDouble(4))));
                                textData.append(String.format("%6s", ""));
                                textData.append(String.format("%13s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    cr.close();
                    cr3.moveToPosition(0);
                    if (permissions.gstTax == 1000 || BaseActivity.dbUtils.isUnregisteredCompany()) {
                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", "Taxable Amt"));
                    }

                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", cr3.getDouble(0))) + "\n");
                    cr3.close();

                    for (int i = 0; i < crledger.getCount(); i++) {
                        crledger.moveToPosition(i);

                        textData.append(String.format("%-6s", ""));
                        textData.append(String.format("%-12s", crledger.getString(0).trim()));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crledger.getDouble(2))) + "\n");
                    }

                    crledger.close();

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-12s", "Total"));
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr0.getDouble(3))) + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    // Narration needs the setting and non-blank text in column 14.
                    if (dbUtils.isNarrationInPrint()) {
                        if (cr0.getString(14).trim().length() > 0) {
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Narration : " + cr0.getString(14).trim());
                        }
                    }
                    // The estimated delivery date prints whenever it is non-blank, independent of
                    // the narration setting.
                    if (cr0.getString(15).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Est Delivery Date : " + cr0.getString(15).trim());
                    }
                    // The declaration is looked up by ORDER and the voucher type in column 13.
                    String Terms = BaseActivity.dbUtils.getVoucherDeclaration("ORDER", cr0.getString(13));
                    if (Terms.length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText(Terms);
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }

                cr0.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Prints a short sales order: title, number, date, time and customer, then one line per item
     * with its name and Qty plus free quantity combined. There is no company block, no prices and
     * no totals.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder textData = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            // One blank line is fed where other layouts put the company block.
            mPrinter.addFeedLine(1);
            // Query
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crGST = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("SALES ORDER" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("NO." + cr.getString(0) + "\n");
                    textData.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    textData.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(cr.getString(5) + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // format line
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-5s", "Sln"));
                    // 5 + 36 + 7 = 48, the same widths as the item lines below.
                    textData.append(String.format("%-36s", "ItemName"));
                    textData.append(String.format("%7s", "Qty") + "\n");
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // Every detail row prints, including rows with zero quantity, numbered from 1
                    // by row position.
                    for (int i = 0; i < crGST.getCount(); i++) {
                        crGST.moveToPosition(i);
                        textData.append(String.format("%-5s", "" + (i + 1)));
                        textData.append(String.format("%-36s", crGST.getString(1)));
                        // Qty and fQty are added, so 5 plus 1 free prints 6.
                        textData.append(String.format("%7s", MRApplication.decimal.format((crGST.getDouble(3) + crGST.getDouble(4))))
                                + "\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crGST.close();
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
     * Prints the sales list for the current user between two dates: header, filters, the overall
     * count and amount, one line per SalesMode, then each sale newest first. mode holds the FILTER
     * extra, which limits sales to Credit or Cash, and FILTER holds XREQUEST, which selects a
     * single party by LID or LNAME.
     */
    private boolean creatSalesReportData() {
        StringBuilder textData = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            String mode = getIntent().getStringExtra("FILTER");
            int FILTER = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String WHERE = " ";
            if (FILTER == 1) {
                if (LID > 0) {
                    WHERE = " AND PartyID=" + LID + " ";
                } else {
                    // quotes are doubled so the name stays a single SQL literal
                    WHERE = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                WHERE = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String WHERE2 = " ";
            if (permissions.GSW == 1) {
                WHERE2 = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }

            String WHERE3 = " ";
            // A missing FILTER extra makes this switch on a null String throw, which the catch
            // turns into false; values other than CREDIT and CASH leave WHERE3 blank.
            switch (mode) {
                case "CREDIT":
                    WHERE3 = " AND SalesMode='Credit' ";
                    break;
                case "CASH":
                    WHERE3 = " AND SalesMode='Cash' ";
                    break;
            }
            // For Cash parties the party column shows EnteredName unless it is empty.
            Cursor CR = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            Cursor CR2 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();
            // Per-mode totals for the same filters, ordered by SalesMode.
            Cursor CR3 = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " GROUP BY SalesMode ORDER BY SalesMode", new String[]{FROMDATE, TODATE, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (CR != null) {
                if (CR.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String cmpAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        cmpAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        cmpAddress = cmpAddress.trim().length() > 0 ? cmpAddress + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    }
                    if (cmpAddress.trim().length() > 0) {
                        textData.append(cmpAddress + "\n");
                    }
                    cmpAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cmpAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        cmpAddress = cmpAddress.trim().length() > 0 ? cmpAddress + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    }
                    if (cmpAddress.trim().length() > 0) {
                        textData.append(cmpAddress + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("SALES REPORT" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("Godown : " + dbUtils.getGodown() + "\n");
                    textData.append("MODE : " + mode + "\n");
                    textData.append(String.format("%-48s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    // The LNAME line is skipped when the name is blank.
                    if (LNAME.trim().length() > 0) {
                        textData.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    }

                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s", "Particulars"));
                    textData.append(String.format("%10s", "Count"));
                    textData.append(String.format("%17s", "Amount") + "\n");

                    CR2.moveToPosition(0);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s", "Total"));
                    textData.append(String.format("%10s", CR2.getString(1)));
                    textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", CR2.getDouble(0))) + "\n");

                    CR2.moveToPosition(1);
                    if (CR3 != null) {
                        for (int i = 0; i < CR3.getCount(); i++) {
                            CR3.moveToPosition(i);
                            textData.append(String.format("%-6s", ""));
                            textData.append(String.format("%-15s", CR3.getString(0)));
                            textData.append(String.format("%10s", CR3.getString(2)));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", CR3.getDouble(1))) + "\n");
                        }
                        CR3.close();
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // format line
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    // For a single-party report the party column is dropped and only the mode is
                    // shown.
                    if (FILTER == 1) {
                        textData.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        textData.append(String.format("%-40s", "Party"));
                        textData.append(String.format("%8s", "Mode") + "\n");
                    }
                    textData.append(String.format("%-12s", "DATE"));
                    textData.append(String.format("%-21s", "VchNo"));
                    textData.append(String.format("%15s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);

                    // Each sale takes two lines: party and mode (or mode only), then date, number
                    // and amount.
                    for (int i = 0; i < CR.getCount(); i++) {
                        CR.moveToPosition(i);
                        if (FILTER == 1) {
                            textData.append(String.format("%-42s", CR.getString(7).trim()) + "\n");
                        } else {
                            textData.append(String.format("%-40s", CR.getString(4).trim()));
                            textData.append(String.format("%8s", CR.getString(7).trim()) + "\n");
                        }
                        textData.append(String.format("%-12s", CR.getString(2).trim()));
                        textData.append(String.format("%-21s", CR.getString(3).trim()));
                        textData.append(String.format("%15s", String.format("%." + currencyNOD + "f", CR.getDouble(5))) + "\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    CR.close();
                }
                CR.close();
            }
            CR2.close();
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints a sales return for ID: header, title, number, date, time, an optional mode line, the
     * customer block, items with return and replacement quantities, totals and ledger lines,
     * balances, narration, e-invoice QR and IRN, and the print date. It also stores the RTINDEI
     * fields for this return.
     */
    private boolean creatSalesReturnData()
    {
        Cursor crSalesReturnDetails, crSalesReturnMaster, crLedger, crTotal;
        StringBuilder pTextRight = new StringBuilder();

        try
        {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            crSalesReturnMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'')" +
                    " as EnteredCustomer" +
                    " from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), BaseActivity.dbUtils.getCompanyId()});

            // Detail columns: 1 ItemName, 3 Qty plus DQty, 4 RPQty, 5 Unit, 6 Rate and 17 total.
            String query = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty as FQty," +
                    "Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total," +
                    "Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName" +
                    " from SalesReturnDetails  where MID=?";

            crSalesReturnDetails = BaseActivity.db.rawQuery(query, new String[]{String.valueOf(ID)});


            final String GST_Select = "Select HSN,SUM(total) tot,CGST,SGST," +
                    "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                    "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST" +
                    " from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";

            BaseActivity.db.rawQuery(GST_Select, new String[]{String.valueOf(ID)}).close();

            // taxSeprate 1 reads the alternate return ledger table.
            String ledgerTable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";

            crLedger = BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount" +
                    " from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // Column 0 is the pre-tax sum shown as Taxable Amt or Sub Total.
            String countQuery = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?";

            crTotal = BaseActivity.db.rawQuery(countQuery, new String[]{String.valueOf(ID)});

            if (crSalesReturnMaster != null)
            {
                if (crSalesReturnMaster.getCount() > 0)
                {
                    pTextRight.delete(0, pTextRight.length());

                    crCompany.moveToPosition(0);
                    crSalesReturnMaster.moveToPosition(0);

                    // These values are read by column name, so their positions in the select list
                    // do not matter.
                    RTINDEIDetails = crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");

                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0)
                    {
                        pTextRight.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String address = "";

                    if (crCompany.getString(16).trim().length() > 0)
                    {
                        address = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0)
                    {
                        if (address.trim().length() > 0)
                        {
                            address = address + "," + crCompany.getString(18).trim();
                        } else
                        {
                            address = crCompany.getString(18).trim();
                        }
                    }

                    if (address.trim().length() > 0)
                    {
                        pTextRight.append(address + "\n");
                    }

                    address = "";

                    if (crCompany.getString(8).trim().length() > 0)
                    {
                        address = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0)
                    {
                        if (address.trim().length() > 0)
                        {
                            address = address + "," + crCompany.getString(9).trim();
                        } else
                        {
                            address = crCompany.getString(9).trim();
                        }
                    }

                    if (address.trim().length() > 0)
                    {
                        pTextRight.append(address + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0)
                    {
                        pTextRight.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1)
                    {
                        if (crCompany.getString(39).trim().length() > 0)
                        {
                            pTextRight.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    pTextRight.append("\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    pTextRight.append("SALES RETURN" + "\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    pTextRight.append(seperator);
                    pTextRight.append("NO." + crSalesReturnMaster.getString(0) + "\n");

                    pTextRight.append(String.format("%-24s", "DATE " + crSalesReturnMaster.getString(1)));
                    pTextRight.append(String.format("%24s", "TIME " + crSalesReturnMaster.getString(2)) + "\n");

                    // The return mode line is printed only when isCashSaleReturn() returns true. A NULL mode was
                    // already replaced by 'Credit' in the query.
                    if (BaseActivity.dbUtils.isCashSaleReturn())
                    {
                        pTextRight.append("MODE :" + crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");

                    }

                    pTextRight.append(seperator);

                    pTextRight.append(String.format("%-10s", "Customer : "));
                    pTextRight.append(crSalesReturnMaster.getString(5) + "\n");

                    if (crSalesReturnMaster.getString(6).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", ""));
                        pTextRight.append(crSalesReturnMaster.getString(6) + "\n");
                    }

                    if (crSalesReturnMaster.getString(7).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", ""));
                        pTextRight.append(crSalesReturnMaster.getString(7) + "\n");
                    }

                    if (crSalesReturnMaster.getString(8).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", ""));
                        pTextRight.append(crSalesReturnMaster.getString(8) + "\n");
                    }

                    // The party GSTIN is labelled GSTIN when gstTax is 1 and TRN otherwise.
                    if (crSalesReturnMaster.getString(11).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        pTextRight.append(crSalesReturnMaster.getString(11) + "\n");
                    }

                    pTextRight.append(seperator);

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    pTextRight.append(String.format("%-5s", "Sln"));
                    pTextRight.append(String.format("%-43s", "ItemName") + "\n");

                    // Without isRpQty() the first quantity column is left blank and RTQty takes the
                    // second slot, so return quantity stays in the right-hand position.
                    if (BaseActivity.dbUtils.isRpQty())
                    {
                        pTextRight.append(String.format("%9s", "RTQty"));
                        pTextRight.append(String.format("%9s", "RP.Qty"));
                    } else
                    {
                        pTextRight.append(String.format("%9s", ""));
                        pTextRight.append(String.format("%9s", "RTQty"));
                    }

                    pTextRight.append(String.format("%6s", "Unit"));
                    pTextRight.append(String.format("%10s", "Rate"));
                    pTextRight.append(String.format("%14s", "Amount") + "\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    pTextRight.append(seperator);
                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    int i = 0;
                    double rate = 0;

                    // i is incremented before printing and serves as the 1-based line number.
                    while (i < crSalesReturnDetails.getCount())
                    {
                        crSalesReturnDetails.moveToPosition(i);
                        i++;
                        pTextRight.append(String.format("%-5s", "" + i));
                        pTextRight.append(String.format("%-43s", crSalesReturnDetails.getString(1)) + "\n");

                        // The detail quantities follow the same slots as the header; quantities
                        // use MRApplication.decimal's format.
                        if (BaseActivity.dbUtils.isRpQty())
                        {
                            pTextRight.append(String.format("%9s", MRApplication.decimal.format(crSalesReturnDetails.getDouble(3))));
                            pTextRight.append(String.format("%9s", MRApplication.decimal.format(crSalesReturnDetails.getDouble(4))));
                        } else
                        {
                            pTextRight.append(String.format("%9s", ""));
                            pTextRight.append(String.format("%9s", MRApplication.decimal.format(crSalesReturnDetails.getDouble(3))));
                        }
                        pTextRight.append(String.format("%6s", crSalesReturnDetails.getString(5)));
                        // rate is reused for the line rate, then the line total, and later for the
                        // sums.
                        rate = crSalesReturnDetails.getDouble(6);

                        pTextRight.append(String.format("%10s", String.format("%." + currencyNOD + "f", rate)));
                        rate = crSalesReturnDetails.getDouble(17);

                        pTextRight.append(String.format("%14s", String.format("%." + currencyNOD + "f", rate)) + "\n");
                    }
                    pTextRight.append(seperator);
                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    crSalesReturnDetails.close();

                    crTotal.moveToPosition(0);

                    // Both labels show the same SUM(total). Only the wording depends on gstTax and
                    // isUnregisteredCompany().
                    if (permissions.gstTax != 1000 && !BaseActivity.dbUtils.isUnregisteredCompany())
                    {
                        pTextRight.append(String.format("%-6s", ""));
                        pTextRight.append(String.format("%-12s", "Taxable Amt"));
                    } else
                    {
                        pTextRight.append(String.format("%-6s", ""));
                        pTextRight.append(String.format("%-12s", "Sub Total"));
                    }

                    pTextRight.append(String.format("%8s", ":"));
                    rate = crTotal.getDouble(0);

                    pTextRight.append(String.format("%22s", String.format("%." + currencyNOD + "f", rate)) + "\n");

                    crTotal.close();

                    // Every non-zero ledger amount prints with a trimmed 12-wide label.
                    for (i = 0; i < crLedger.getCount(); i++)
                    {
                        crLedger.moveToPosition(i);
                        pTextRight.append(String.format("%-6s", ""));
                        pTextRight.append(String.format("%-12s", crLedger.getString(0).trim()));
                        pTextRight.append(String.format("%8s", ":"));
                        rate = crLedger.getDouble(2);
                        pTextRight.append(String.format("%22s", String.format("%." + currencyNOD + "f", rate)) + "\n");
                    }

                    crLedger.close();

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    pTextRight.append(String.format("%-6s", ""));
                    pTextRight.append(String.format("%-12s", "Total"));

                    // The bold Total is the stored VoucherAmount.
                    rate = crSalesReturnMaster.getDouble(3);
                    pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", rate)) + "\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    // The balance lines are printed only when isOutstandingInPrint() returns true.
                    if (BaseActivity.dbUtils.isOutstandingInPrint())
                    {
                        mPrinter.addFeedLine(2);

                        pTextRight.append(String.format("%-12s", "Prev.Balance"));
                        pTextRight.append(String.format("%6s", ":"));

                        // Balances for the return's party are keyed by Type and ID. The label
                        // follows the amount as in the sale slip, so -80 prints "80.00" and the CR
                        // label.
                        double balance = BaseActivity.dbUtils.getOutstandingBeforeBill(crSalesReturnMaster.getInt(4), Type, ID);
                        double balance1 = BaseActivity.dbUtils.getOutstandingThroughBill(crSalesReturnMaster.getInt(4), Type, ID);

                        if (balance < 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance * (-1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (balance > 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance) + "") + "\n");
                        }

                        pTextRight.append(String.format("%-12s", "Balance"));
                        pTextRight.append(String.format("%6s", ":"));

                        if (balance1 < 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance1 * (-1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (balance1 > 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance1) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance1) + "") + "\n");
                        }

                        mPrinter.addText(pTextRight.toString());
                        pTextRight.delete(0, pTextRight.length());
                    }

                    if (BaseActivity.dbUtils.isNarrationInPrint())
                    {
                        // The narration is printed only when isNarrationInPrint() returns true and the text is
                        // non-empty after trimming.
                        if (crSalesReturnMaster.getString(13).trim().length() > 0)
                        {
                            mPrinter.addFeedLine(1);

                            mPrinter.addText("Narration : " + crSalesReturnMaster.getString(13).trim());
                        }
                    }
                    // The return's QR encodes RTINDEIQREncryptedData and the IRN prints beneath
                    // it; an image failure is only logged.
                    if (permissions.IEI == 1)
                    {
                        if (RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty())
                        {
                            Bitmap bitmap = Utils.getQrCode(RTINDEIQREncryptedData);

                            mPrinter.addFeedLine(1);

                            try
                            {
                                mPrinter.addTextAlign(1);
                                mPrinter.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 1, 0, 0, -2.0, 2);
                            } catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }

                            pTextRight.append("IRN NUMBER");
                            pTextRight.append("\n");
                            pTextRight.append(RTINDEIIRNNumber);

                            mPrinter.addText(pTextRight.toString());
                            pTextRight.delete(0, pTextRight.length());
                        }
                    }

                    // The print date comes from the device clock when the job is built.
                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter())
                    {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }

                crSalesReturnMaster.close();
            }
            return true;
        } catch (Exception e)
        {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints an item stock report for the current godown or the main location. Intent flags choose
     * a detailed movement view or closing stock only and whether only positive stock is listed;
     * the stock-value setting adds rate, value and a grand total. Items are those of the company
     * with UpdateStatus 0 whose name or code contains FILTER, sorted by name.
     */
    private boolean creatStockItemData() {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // ISGODOWN and ISGODOWNSUMMARY default to true, and AVAILABLESTOCK defaults to false.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN",true);
            boolean isGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean availableStockOnly = getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String filter = getIntent().getStringExtra("FILTER");

            String stkField = "ifnull(ims.CLQty,0)";
            String stkWhere = "";
            String stockValue = "ifnull(im.ClosingRate,0)";

            String sqlQuerys;

            // Rows whose closing quantity is not above zero are dropped when dbUtils.isNegativeStock() is false
            // or AVAILABLESTOCK is set.
            if(!dbUtils.isNegativeStock() || availableStockOnly)
                stkWhere = " and ims.CLQty>0 ";
            // A non-godown report reads MLSTKQty instead of CLQty. The positive-stock filter is
            // then decided again using isOrderNegStk() in place of isNegativeStock(), so it replaces the earlier filter
            // rather than adding to it.
            if (!isGodown) {
                stkField = "ifnull(ims.MLSTKQty,0)";
                if (!dbUtils.isOrderNegStk() || availableStockOnly)
                    stkWhere = " and ims.MLSTKQty>0 ";
            }
            // When isSalesRate() holds, the rate is LocalLed if positive, else SalesRate. Otherwise it is
            // ClosingRate.
            if(dbUtils.isSalesRate())
                stockValue = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

            // Columns: 2 ItemName, 3 Unit, 4 OpeningQty, 5 STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9
            // the chosen stock field, 10 DQty, 11 MUNOD and 12 the chosen rate.
            sqlQuerys = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0)"
                    + ",ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+stkField+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3)"
                    +","+stockValue
                    + " FROM ItemMaster im "
                    + "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + stkWhere + " "
                    + " ORDER BY im.ItemName";

            // The LEFT JOIN keeps items that have no stock row for this godown, with quantity 0
            // through ifnull. When a positive-stock filter is on, such items drop out, because a
            // NULL column compared with > 0 is not true.
            Cursor imCursor = MRApplication.db.rawQuery(sqlQuerys, new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+filter+"%","%"+filter+"%" });

            sqlQuerys = "SELECT SUM("+stkField+"*"+stockValue+")"
                    + " FROM ItemMaster im "
                    + "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
                    + " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + stkWhere + " "
                    + " ORDER BY im.ItemName";

            Cursor cur_Summary = MRApplication.db.rawQuery(sqlQuerys, new String[]{dbUtils.getGodown(),dbUtils.getCompanyId(),"%"+filter+"%","%"+filter+"%" });

            if (imCursor != null) {
                if (imCursor.getCount() > 0) {
                    //PRINT HEADER

                    textData.delete(0, textData.length());

                    crCompany.moveToPosition(0);

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4)+"\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5)+"\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6)+"\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN "+crCompany.getString(7) + "\n");
                    }
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(18).trim();
                        else
                            address = crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(9).trim();
                        else
                            address = crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    // The excise line needs the EXCS switch and a non-blank column 39.
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        textData.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("ITEM REPORT"+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);

                    // Without ISGODOWN the godown line reads Main Location.
                    textData.append("Godown : "+(isGodown?dbUtils.getGodown():"Main Location") + "\n");

                    // The date and time come from dbUtils.getDatabaseNow.
                    textData.append(String.format("%-48s","DATE TIME : "+dbUtils.getDatabaseNow()) + "\n");

                    if(filter.trim().length()>0)
                        textData.append("Contains : "+filter + "\n");

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-5s","Sln"));
                    textData.append(String.format("%-35s","ItemName"));
                    textData.append(String.format("%8s","Unit")+"\n");

                    // The detailed view appears only for a godown report with the summary flag
                    // off: six 8-wide movement columns, 48 in all.
                    if (isGodown && !isGodownSummary) {
                        textData.append(String.format("%8s", "O.STK"));
                        textData.append(String.format("%8s", "S.IN"));
                        textData.append(String.format("%8s", "S.OUT"));
                        textData.append(String.format("%8s", "SALES"));
                        textData.append(String.format("%8s", "S.RT"));
                        textData.append(String.format("%8s", "D.STK")+"\n");
                        // With isItemStockWithValue() the closing-stock line also carries rate and value. The
                        // headers here must match the detail rows built in the loop.
                        if(dbUtils.isItemStockWithValue()) {
                            textData.append(String.format("%8s", ""));
                            textData.append(String.format("%12s", "C.STK"));
                            textData.append(String.format("%12s", "RATE"));
                            textData.append(String.format("%16s", "C.VALUE")+"\n");
                        }
                        else
                            textData.append(String.format("%48s", "C.STK")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%48s", "C.STK")+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    for (int k = 0; k < imCursor.getCount(); k++) {
                        imCursor.moveToPosition(k);

                        textData.append(String.format("%-5s",(""+(k+1))));
                        textData.append(String.format("%-35s",imCursor.getString(2)));
                        textData.append(String.format("%8s",imCursor.getString(3))+"\n");

                        if (isGodown && !isGodownSummary) {
                            // Quantities use the item's MUNOD decimals. The printed order is
                            // opening, stock in, stock out, sales, sales return and D.STK, which
                            // differs from the query's column order.
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(4))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(5))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(8))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(6))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(7))));
                            textData.append(String.format("%8s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(10)))+"\n");
                            if(dbUtils.isItemStockWithValue()) {
                                textData.append(String.format("%8s",""));
                                textData.append(String.format("%12s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(9))));
                                textData.append(String.format("%12s", String.format("%." + currencyNOD + "f", imCursor.getDouble(12))));
                                // Value is closing quantity times rate, so 12 at 45.50 gives
                                // 546.00.
                                textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", (imCursor.getDouble(9) * imCursor.getDouble(12))))+"\n");
                                textData.append(seperator);
                            }
                            else
                            {
                                textData.append(String.format("%48s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(9)))+"\n");
                                textData.append(seperator);
                            }
                        } else {
                            textData.append(String.format("%48s", String.format("%." + imCursor.getInt(11) + "f", imCursor.getDouble(9)))+"\n");
                            textData.append(seperator);
                        }
                    }
                    // The total prints only with isItemStockWithValue(), matching the value column. The SUM query
                    // always returns exactly one row.
                    if (dbUtils.isItemStockWithValue()) {
                        cur_Summary.moveToPosition(0);

                        textData.append(String.format("%-10s", "Total"));
                        textData.append(String.format("%38s", String.format("%." + currencyNOD + "f", cur_Summary.getDouble(0)))+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    imCursor.close();
                }
                imCursor.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints a stock request voucher: header, title, number, date and time, the godown, the item
     * count, the items with quantity and unit, and the optional narration and print date.
     */
    private boolean creatStockRequestData()
    {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // Master columns: 0 VoucherNo, 1 date, 2 time, 3 fromGodown and 4 Narration.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                    " where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            Cursor imCursor = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                    " where MID=?",new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    //PRINT HEADER

                    textData.delete(0, textData.length());

                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4)+"\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5)+"\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6)+"\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN "+crCompany.getString(7) + "\n");
                    }
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(18).trim();
                        else
                            address = crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(address.trim().length() > 0)
                            address = address + ","+crCompany.getString(9).trim();
                        else
                            address = crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0)
                        textData.append(address + "\n");

                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                        textData.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("STOCK REQUEST"+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);

                    textData.append("NO."+cr.getString(0)+"\n");

                    textData.append(String.format("%-21s",("DATE "+cr.getString(1))));
                    textData.append(String.format("%21s","TIME "+cr.getString(2))+"\n");

                    textData.append(seperator);

                    textData.append(String.format("%-10s","Godwon : "));
                    textData.append(cr.getString(3)+"\n");
                    textData.append(String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows.
                    textData.append(imCursor.getCount()+"\n");

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(String.format("%-4s","Sln"));
                    textData.append(String.format("%-30s","ItemName"));
                    textData.append(String.format("%9s","Qty"));
                    textData.append(String.format("%5s","Unit")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    for (int k = 0; k < imCursor.getCount(); k++) {
                        imCursor.moveToPosition(k);
                        textData.append(String.format("%-4s",(""+(k + 1))));
                        textData.append(String.format("%-44s",imCursor.getString(1))+"\n");
                        textData.append(String.format("%34s",""));
                        textData.append(String.format("%9s",MRApplication.decimal.format(imCursor.getDouble(2))));

                        textData.append(String.format("%5s",imCursor.getString(4).trim())+"\n");
                    }

                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    imCursor.close();

                    // The narration prints only when isNarrationInPrint() holds and column 4 is not blank after
                    // trimming.
                    if(dbUtils.isNarrationInPrint() && cr.getString(4).trim().length()>0)
                    {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : "+cr.getString(4).trim());
                    }

                    // With isPrintDateInBtPrinter() a print timestamp is added, taken from the device clock at the
                    // time the job is built.
                    if(dbUtils.isPrintDateInBtPrinter())
                    {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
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
	 * Sets up shared state before any printing: database helpers, feature switches, the rule,
	 * decimals, print limit and tear gaps, the views, the intent extras, the logo bitmap and the
	 * print counter view. It then creates the printer object, connects and checks the status,
	 * enabling the print button only when the printer is both connected and online.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer_epsontmp80);
		mContext = this;
		// These two assignments come before the settings reads below, which all go through
		// dbUtils.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		permissions = Utils.getApplicationFeatures();
		// Every builder's rule line is built here with width 48, the width the fixed column
		// layouts add up to.
		seperator = Utils.getSeperatorline("-", 48);
		currencyNOD = dbUtils.getCurrencyDecimals();
		// The configured maximum number of prints; 0 disables the limit check in onClick and shows
		// NA in the counter.
		printMaxLimit = dbUtils.getPrintCount();
		topTear = dbUtils.getTearGapTop();
		bottomTear = dbUtils.getTearGapBottom();
		// topTear is clamped to at least 0, and a bottom gap of 0 or less becomes 4. For example,
		// settings of -2 and 0 give 0 and 4 lines, while 3 and 6 stay 3 and 6.
		topTear = Math.max(topTear, 0);
		bottomTear = bottomTear <= 0 ? 4 : bottomTear;
		btnPrint = findViewById(R.id.btnPrint);
		btnCancel = findViewById(R.id.btnCancel);
		tvPrinter = (TextView) findViewById(R.id.tvPrinter);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		vw_PrintCount = findViewById(R.id.vw_PrintCount);
		tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);
		tvMessage.setText("");
		// The getPrinterModel value is appended in parentheses only when it is not blank.
		tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
		Type = getIntent().getStringExtra("TYPE");
		// ID defaults to 0 when the extra is missing.
		ID = getIntent().getIntExtra("ID", 0);
		FROM = getIntent().getStringExtra("FROM");
		isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

		// The logo is looked for only when a logo URL is configured. On Android 11 (R) and later
		// the public Documents directory is used, otherwise a Documents folder under external
		// storage, each with a per-company subfolder, and the file is named after the company id
		// with .jpg.
		if (dbUtils.getLogoUrl().length() > 0) {
			File documentsDir = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				documentsDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			}else {
				documentsDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
			}
			if (!documentsDir.exists()) {
				// A missing or unreadable file makes decodeFile return null, which leaves logoimg
				// null and skips the logo in the builders.
				documentsDir.mkdirs();
			}
			File filePath = new File(documentsDir, dbUtils.getCompanyId() + ".jpg");
			Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath());
			logoimg = bitmap;
		}

		// This type list and isLimitPrintCount() must match the check in onClick so that the counter shown is the
		// one that is enforced.
		if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
			// With init true the stored count is only shown; opening the screen does not increment
			// it.
			updatePrintCount(true);
			vw_PrintCount.setVisibility(View.VISIBLE);
		} else {
			vw_PrintCount.setVisibility(View.GONE);
		}

		try {
			// Connecting is attempted only when the printer object was created; otherwise the
			// error text is already in tvMessage.
			if (initializeObject()) {
				// onCreate already runs on the UI thread, so runOnUiThread executes this Runnable
				// at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!connectPrinter()) {
							btnPrint.setEnabled(false);
						} else {
							// Warnings such as near paper end only show a toast. Only a missing
							// connection or offline state disables the button, after
							// disconnecting.
							PrinterStatusInfo status = mPrinter.getStatus();
							dispPrinterWarnings(status);
							if (!isPrintable(status)) {
								tvMessage.setText(makeErrorMessage(status));
								try {
									mPrinter.disconnect();
								} catch (Exception ex) {
								}
								btnPrint.setEnabled(false);
								return;
							}
							btnPrint.setEnabled(true);
						}
					}
				});
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}

		// Both buttons route to onClick.
		btnCancel.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
	}
	/**
	 * Ends the transaction and disconnects, which also releases the printer object; the second
	 * finalizeObject call then returns at once because mPrinter is already null. The company
	 * cursor is closed last.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		disconnectPrinter();
		finalizeObject();
		if (crCompany != null) crCompany.close();
	}

	/**
	 * Prints a stock transfer: header, a title of STOCK plus the TransferType, number, date and
	 * time, the source godown, the target godown for types other than UNLOAD, DAMAGETRANSFER and
	 * REPLACE, the item count and items, then the optional narration and print date.
	 */
	private boolean creatStockTransferData() {
		StringBuilder textData = new StringBuilder();
		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);
			// Master columns: 3 fromGodown, 4 Narration, 5 TransferType and 6 Godown, the target.
			Cursor crRow = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
			// Detail columns: 1 ItemName, 2 Qty, 4 Unit, 5 DQty and 7 DUnit.
			Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
			if (crRow != null) {
				if (crRow.getCount() > 0) {
					textData.delete(0, textData.length());
					crCompany.moveToPosition(0);
					crRow.moveToPosition(0);
					mPrinter.addTextSize(2, 2);
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_NONE);
					mPrinter.addText(crCompany.getString(3) + "\n");
					mPrinter.addTextSize(1, 1);
					if (crCompany.getString(4).trim().length() > 0) {
						textData.append(crCompany.getString(4) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						textData.append(crCompany.getString(5) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						textData.append(crCompany.getString(6) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						textData.append("PIN " + crCompany.getString(7) + "\n");
					}
					String address = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
					if (crCompany.getString(18).trim().length() > 0) {
						address = address.trim().length() > 0 ? address + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
					}
					if (address.trim().length() > 0) {
						textData.append(address + "\n");
					}
					address = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
					if (crCompany.getString(9).trim().length() > 0) {
						address = address.trim().length() > 0 ? address + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
					}
					if (address.trim().length() > 0) {
						textData.append(address + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						textData.append(crCompany.getString(10).trim() + "\n");
					}
					if (crCompany.getString(12).trim().length() > 0) {
						textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					}
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
					}
					textData.append("\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_NONE);
					textData.append("STOCK " + crRow.getString(5).trim() + "\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextAlign(Printer.ALIGN_LEFT);
					textData.append(seperator);
					textData.append("NO." + crRow.getString(0) + "\n");
					textData.append(String.format("%-21s", "DATE " + crRow.getString(1)));
					textData.append(String.format("%21s", "TIME " + crRow.getString(2)) + "\n");
					textData.append(seperator);
					textData.append(String.format("%-10s", "Godwon : "));
					textData.append(crRow.getString(3) + "\n");
					// Type names are compared after trimming and must match case exactly.
					if (!crRow.getString(5).trim().equals("UNLOAD") && !crRow.getString(5).trim().equals("DAMAGETRANSFER") && !crRow.getString(5).trim().equals("REPLACE")) {
						textData.append(String.format("%-10s", "To Godown : "));
						textData.append(crRow.getString(6) + "\n");
					}
					textData.append(String.format("%-15s", "No Of Items : "));
					textData.append(crItems.getCount() + "\n");
					textData.append(seperator);
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_NONE);
					mPrinter.addTextSize(1, 1);
					textData.append(String.format("%-4s", "Sln"));
					textData.append(String.format("%-30s", "ItemName"));
					textData.append(String.format("%9s", "Qty"));
					textData.append(String.format("%5s", "Unit") + "\n");
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_NONE);
					mPrinter.addTextSize(1, 1);
					textData.append(seperator);
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					// Each item takes two lines: number and name, then quantity and unit
					// right-aligned after 34 spaces.
					for (int j = 0; j < crItems.getCount(); j++) {
						crItems.moveToPosition(j);
						textData.append(String.format("%-4s", (j + 1) + ""));
						textData.append(String.format("%-44s", crItems.getString(1)) + "\n");
						textData.append(String.format("%34s", ""));
						// Damage and replace transfers print the damaged quantity and unit
						if (!crRow.getString(5).trim().equals("DAMAGETRANSFER") && !crRow.getString(5).trim().equals("REPLACE")) {
							textData.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(2))));
							textData.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
						} else {
							textData.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(5))));
							textData.append(String.format("%5s", crItems.getString(7).trim()) + "\n");
						}
					}
					textData.append(seperator);
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					crItems.close();
					if (dbUtils.isNarrationInPrint()) {
						if (crRow.getString(4).trim().length() > 0) {
							mPrinter.addFeedLine(1);
							mPrinter.addText("Narration : " + crRow.getString(4).trim());
						}
					}
					// The print date comes from the device clock when the job is built.
					if (dbUtils.isPrintDateInBtPrinter()) {
						mPrinter.addFeedLine(1);
						mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}
				crRow.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Cancel closes the activity. Print checks the limit for the limited types and then builds and
	 * sends the job.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			finish();
		} else if (v == btnPrint) {
			if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
				// Printing is blocked once the stored count reaches the limit; for example limit 3
				// with count 3 shows the toast and prints nothing. A limit of 0 never blocks.
				if (printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
					Utils.showToast("Print Limit Exceeded", Toast.LENGTH_LONG);
					return;
				}
			}
			try {
				PrintMposData();
			} catch (Epos2Exception e) {
				// An Epos2Exception from the buffer, feed or cut calls made directly in
				// PrintMposData is rethrown unchecked. Builder failures do not arrive here, since
				// each builder catches its own exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Creates the SDK printer object for the TM_P80 model with Printer.MODEL_ANK and registers
	 * this activity for job results. On failure the error goes to tvMessage and false is returned.
	 */
	private boolean initializeObject() {
		try {
			mPrinter = new Printer(Printer.TM_P80, Printer.MODEL_ANK, this);
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

		mPrinter.setReceiveEventListener(this);
		return true;
	}

	/**
	 * Releases the printer object: it clears any queued commands, removes the listener so no more
	 * results arrive here, and drops the static reference. When the object is already released it
	 * returns at once, so repeated calls do nothing.
	 */
	private void finalizeObject() {
		if (mPrinter == null) {
			return;
		}

		mPrinter.clearCommandBuffer();
		mPrinter.setReceiveEventListener(null);
		mPrinter = null;
	}

	/**
	 * Sends the queued commands with the default timeout. The SDK reports the job's outcome later
	 * through onPtrReceive, so true here means the send was accepted. On failure the error is
	 * shown and the connection is closed.
	 */
	private boolean printData() {
		if (mPrinter == null) {
			return false;
		}
		try {
			mPrinter.sendData(Printer.PARAM_DEFAULT);
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			try {
				mPrinter.disconnect();
			} catch (Exception ex) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Ends the transaction begun in connectPrinter, disconnects, then releases the object. Each
	 * step's failure is shown in tvMessage through runOnUiThread and does not stop the next step.
	 */
	private void disconnectPrinter() {
		if (mPrinter == null) {
			return;
		}
		try {
			mPrinter.endTransaction();
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					tvMessage.setText(e.toString());
				}
			});
		}
		try {
			mPrinter.disconnect();
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public synchronized void run() {
					tvMessage.setText(e.toString());
				}
			});
		}
		finalizeObject();
	}
	/**
	 * Called by the SDK when a sent job finishes, possibly on a thread other than the UI thread,
	 * so the view updates are posted with runOnUiThread. The message is the result code, a colon
	 * and the error texts from makeErrorMessage; with no error flags set, the text ends at the
	 * colon.
	 */
	@Override
	public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
		runOnUiThread(new Runnable() {
			@Override
			public synchronized void run() {
				tvMessage.setText(code + ":" + makeErrorMessage(status));
				dispPrinterWarnings(status);
			}
		});
	}

	/**
	 * Collects the near-paper-end and low-battery warnings into one toast. A null status or a
	 * status with no warning shows nothing.
	 */
	private void dispPrinterWarnings(PrinterStatusInfo status) {
		String warningsMsg = "";

		if (status == null) {
			return;
		}

		if (status.getPaper() == Printer.PAPER_NEAR_END) {
			warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
		}

		if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
			warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
		}
		if (!warningsMsg.isEmpty()) {
			Utils.showToast(warningsMsg, Toast.LENGTH_LONG);
		}
	}

	/**
	 * A status is printable when it exists and reports both a connection and the online state;
	 * paper, cover and battery conditions are not checked here.
	 */
	private boolean isPrintable(PrinterStatusInfo status) {
		if (status == null) {
			return false;
		}

		if (status.getConnection() == Printer.FALSE) {
			return false;
		} else if (status.getOnline() == Printer.FALSE) {
			return false;
		}

		return true;
	}

	/**
	 * Appends one resource text for each error condition found in the status, in a fixed order, so
	 * several problems give one combined message and none gives an empty string. The status must
	 * not be null.
	 */
	private String makeErrorMessage(PrinterStatusInfo status) {
		String msg = "";

		if (status.getOnline() == Printer.FALSE) {
			msg += getString(R.string.handlingmsg_err_offline);
		}
		if (status.getConnection() == Printer.FALSE) {
			msg += getString(R.string.handlingmsg_err_no_response);
		}
		if (status.getCoverOpen() == Printer.TRUE) {
			msg += getString(R.string.handlingmsg_err_cover_open);
		}
		if (status.getPaper() == Printer.PAPER_EMPTY) {
			msg += getString(R.string.handlingmsg_err_receipt_end);
		}
		if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
			msg += getString(R.string.handlingmsg_err_paper_feed);
		}
		// Mechanical and autocutter errors share the same pair of messages.
		if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
			msg += getString(R.string.handlingmsg_err_autocutter);
			msg += getString(R.string.handlingmsg_err_need_recover);
		}
		if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
			msg += getString(R.string.handlingmsg_err_unrecover);
		}
		// Auto-recoverable errors are broken down by cause: head, motor or battery overheat, or
		// wrong paper.
		if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
			if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
				msg += getString(R.string.handlingmsg_err_overheat);
				msg += getString(R.string.handlingmsg_err_head);
			}
			if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
				msg += getString(R.string.handlingmsg_err_overheat);
				msg += getString(R.string.handlingmsg_err_motor);
			}
			if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
				msg += getString(R.string.handlingmsg_err_overheat);
				msg += getString(R.string.handlingmsg_err_battery);
			}
			if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
				msg += getString(R.string.handlingmsg_err_wrong_paper);
			}
		}
		if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
			msg += getString(R.string.handlingmsg_err_battery_real_end);
		}

		return msg;
	}

	/**
	 * With init true the count is only displayed; otherwise incrementPrintCount runs before the count is read.
	 * Shows "count/limit", for example "2/5", or "2/NA" when the limit is 0.
	 */
	private void updatePrintCount(final boolean init) {
		// Runs on the UI thread because it updates tvPrintCount.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!init) dbUtils.incrementPrintCount(Type, ID);
				tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "NA" : printMaxLimit));
			}
		});
	}
}
