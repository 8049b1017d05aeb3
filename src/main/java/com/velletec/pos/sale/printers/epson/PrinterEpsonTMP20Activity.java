package com.velletec.pos.sale.printers.epson;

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
import com.velletec.pos.sale.R;
import android.database.DatabaseUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import com.epson.epos2.printer.PrinterStatusInfo;
import java.io.File;

/**
 * Builds receipts and reports for an Epson printer reached over Bluetooth through the ePOS2 SDK.
 * The mPrinter field is static, so every instance of this activity shares one printer object.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {
    private static final int REQUEST_PERMISSION = 100;
    /**
     * Read at row 0 only and indexed up to column 39, so it must be open and hold at least one row
     * with 40 columns before either builder runs.
     */
    private Cursor crCompany = null;
    private TextView tvMessage, tvPrinter, tvPrintCount;
    private View btnPrint, btnCancel, vw_PrintCount;
    private ApplicationPermissions permissions;
    /**
     * Static, so one Printer instance is shared across instances of this activity.
     */
    /**
     * Shared printer whose command buffer both report builders append to. It must already exist
     * before either builder runs, since neither checks it for null. Nothing here sends the buffer,
     * so printing happens elsewhere.
     */
    /**
     * Static, so every instance shares one printer buffer. Anything queued here goes out with
     * whatever else is already in that buffer.
     */
    /**
     * Static and shared by every instance; both builders only queue commands into its buffer and
     * never send them. If it is null, the exception is caught, shown in tvMessage, and the builder
     * returns false.
     */
    /**
     * Shared statically, so every instance and caller works on the same printer object.
     */
    /**
     * This is static, so one printer is shared by all instances. It must be connected before a
     * receipt is built.
     */
    /**
     * Static, so every instance queues onto the same printer object. It must be set before a
     * builder runs, or the first call throws and the builder returns false.
     */
    /**
     * Shared by all instances; it must be set before either builder runs.
     */
    /**
     * Static, so one printer object is shared. finalizeObject sets it back to null, and the
     * helpers below return early when it is null.
     */
    public static Printer mPrinter;
    private String Type,FROM;
    private boolean isEstimate;
    /**
     * Matches _id in the master tables and MID in the detail tables.
     */
    /**
     * Matches SalesOrderMaster._id and SalesOrderDetails.MID of the order to print.
     */
    private int ID;
    /**
     * seperator frames the sale section and seperator_ frames the balance section.
     */
    /**
     * Appended as-is with no newline added, so it must carry its own line break. The empty default
     * prints nothing.
     */
    /**
     * Appended as a whole line with text written straight after it (as in "NO."), so it must end
     * with its own line break; the default "" prints no separator lines.
     */
    /**
     * Appended as a whole line before other text, so a non-empty value must end with its own
     * newline.
     */
    /**
     * Printed as-is around each section. The empty default prints nothing.
     */
    /**
     * Appended as is, with no newline added, so any line break must be part of the value.
     */
    /**
     * Appended with no newline of its own, so the value must carry its line break. It is also
     * passed to String.format as a format string, so it must not contain '%'.
     */
    private String seperator="",seperator_="";
    private int topTear,bottomTear;
    /**
     * Decimal places for money, used both in the SQL round() and in every amount format.
     */
    /**
     * Number of decimal places used for every printed amount.
     */
    /**
     * Decimals for money amounts; with 2, a rate of 45 prints "45.00".
     */
    /**
     * Spliced into "%.Nf" formats throughout, so it must be zero or more. A negative value makes
     * the format invalid and ends in the catch.
     */
    /**
     * Number of decimal places for every printed amount.
     */
    /**
     * Number of decimals used both in the SQL round() calls and in every "%.Nf" amount format.
     */
    /**
     * Used both in the "%.Nf" formats and as the decimal count in the SQL round calls.
     */
    /**
     * This sets the decimal places of every money value, both in the SQL round() and in the "%.Nf"
     * formats. For example, 2 prints 12.5 as 12.50.
     */
    /**
     * Number of decimals in report amounts, so 2 gives "%.2f" and 1234.5 prints as 1234.50.
     */
    /**
     * Decimal places for money amounts on the item report.
     */
    /**
     * A limit of 0 is shown as "NA" in the print counter.
     */
    private int currencyNOD=2,printMaxLimit=0;
    /**
     * Stays null when no logo is loaded, which skips the logo.
     */
    private Bitmap logoimg=null;
    private String SAQRString="";
    /**
     * Defaults to "No" so that no e-invoice QR prints unless a loaded invoice sets "Yes".
     */
    private String INDEIDetails="No",INDEIQREncryptedData = "",INDEIIRNNumber = "";
    private String RTINDEIDetails="No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber = "";

    /**
     * Queues one print job: top feed, company header data, the body chosen by Type, bottom feed
     * and cut, then sends it. Does nothing when no printer object exists.
     */
    private void PrintMposData() throws Epos2Exception {
        if (mPrinter == null) {
            return;
        }
        // Drops commands left over from an earlier job so they are not sent a second time.
        mPrinter.clearCommandBuffer();
        mPrinter.addFeedLine(topTear);

        // Loads the header row that every body method reads by column index.
        if (crCompany != null) crCompany.close();
        crCompany =db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",new String[]{dbUtils.getCompanyId()});
        if(dbUtils.isPrintGodownAddress()) {
            // Godown-level details override the company's where they are set
            String sql="Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
                    " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                    " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ";
            // The select list is positional. Readers fetch 3 DisplayName, 4 to 6 Address1 to 3, 7
            // PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State and 39
            // ExciseNo, so inserting or reordering columns shifts every printed field. The godown
            // name is matched without regard to case.
            crCompany.close();
            crCompany =db.rawQuery(sql,new String[]{dbUtils.getCompanyId(),dbUtils.getGodown()});
        }

        // A null Type throws NullPointerException here. A Type matching no case still gets the
        // feeds and the cut, giving a blank slip.
        boolean built = true, counted = false;
        switch (Type) {

            case "SALES":
                if(permissions.SRR!=0) {
                    // Estimates are never counted; only final sales prints call updatePrintCount.
                    if (!isEstimate) {
                        built = creatSRRData();
                        counted = true;
                    } else
                        built = creatEstimateSalesData();
                }else {
                    if (!isEstimate) {
                        built = creatSalesData();
                        counted = true;
                    } else
                        built = creatEstimateSalesData();
                }
                break;
            case "RECEIPT":
                built = creatReceiptData();
                counted = true;
                break;
            case "ORDER":
                // When isPrintODetailsOnly is set, the order prints in the detailed form and its print count is not
                // updated.
                if (dbUtils.isPrintODetailsOnly())
                    built = creatSalesOrderDetailsData();
                else {
                    built = creatSalesOrderData();
                    counted = true;
                }
                break;
            case "SALESRETURN":
                built = creatSalesReturnData();
                counted = true;
                break;
            case "STOCKREQUEST":
                built = creatStockRequestData();
                break;
            case "STOCKTRANSFER":
                built = creatStockTransferData();
                break;
            case "STOCKITEM":
               built = creatStockItemData();
                break;
            case "SALESREPORT":
                built = creatSalesReportData();
                break;
            case "RECEIPTREPORT":
                built = creatReceiptReportData();
                break;
            case "ORDERREPORT":
                built = creatOrderReportData();
                break;
            case "PETTYEXPENSE":
                built = creatPettyExpenseData();
                break;
            case "LSREPORT":
                built = creatLSReportData();
                break;
            case "PETTYEXPENSEREPORT":
                built = creatPettyExpenseReportData();
                break;
            case "LSDETAILS":
                built = creatLSDetailsData();
                break;
            case "PHYSICALSTOCK":
                built = creatPhysicalStockData();
                break;
            case "GRN/GRV":
                built = creatGRNGRVData();
                break;
            case "PRODUCTION":
                built = creatProductionData();
                break;
            case "DAILYACTIVITYSUMMARY":
                built = creatDailyActiveSummaryData();
                break;
        }
        if (!built) {
            mPrinter.clearCommandBuffer();
            return;
        }
        mPrinter.addFeedLine(bottomTear);
        mPrinter.addCut(1);
        if (printData() && counted) updatePrintCount(false);
    }

    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }
        try {
            // ePOS2 expects a target of the form "BT:" followed by the Bluetooth address.
            mPrinter.connect("BT:" + dbUtils.getPrinterAddress(), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        try {
            mPrinter.beginTransaction();
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e1) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Prints the day's totals passed in the intent extras. With no SUMMARYDATA it adds nothing and
     * returns true, so only the feeds and cut print. Any failure, such as an empty company cursor
     * or a null column hitting trim(), shows the exception and returns false. The caller then
     * drops the job and sends nothing.
     */
    private boolean creatDailyActiveSummaryData() {
        String sline = Utils.getSeperatorline("_",37);
        StringBuilder str=new StringBuilder();
        String Date = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");
        if(summaryData!=null) {
        try {
            str.delete(0,str.length());
            crCompany.moveToPosition(0);
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // The logo is added only when isLogoInPrint is on, a bitmap is loaded and getLogoUrl() is non-empty. A
            // logo error is only logged, so the text header still prints.
            if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0){
                try {
                    mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, Printer.PARAM_DEFAULT, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The company name prints at double width and height. The third addTextStyle argument
            // turns emphasis on.
            mPrinter.addTextSize(2,2);
            mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
            mPrinter.addText(crCompany.getString(3) + "\n");

            mPrinter.addTextSize(1,1);
            String line = "";

            // Blank address fields are skipped, so no empty lines print.
            if(crCompany.getString(4).trim().length()>0){
                str.append(crCompany.getString(4)+ "\n");
            }
            if(crCompany.getString(5).trim().length()>0){
                str.append(crCompany.getString(5) + "\n");
            }
            if(crCompany.getString(6).trim().length()>0) {
                str.append(crCompany.getString(6) + "\n");
            }
            if(crCompany.getString(7).trim().length()>0) {
                str.append("PIN " + crCompany.getString(7) + "\n");
            }

            // Country and State share one line, comma-joined when both are set, for example
            // "India,Kerala". Either one alone prints without a comma.
            line = "";
            if(crCompany.getString(16).trim().length()>0){
                line = crCompany.getString(16).trim();
            }
            if(crCompany.getString(18).trim().length()>0){
                line = line.trim().length()>0 ? line+","+crCompany.getString(18).trim() : crCompany.getString(18).trim();
            }
            if(line.trim().length()>0) {
                str.append(line + "\n");
            }
            // Phone and mobile are joined the same way.
            line = "";
            if(crCompany.getString(8).trim().length()>0){
                line = crCompany.getString(8).trim();
            }
            if(crCompany.getString(9).trim().length()>0){
                line = line.trim().length()>0 ? line+","+crCompany.getString(9).trim() : crCompany.getString(9).trim();
            }
            if(line.trim().length()>0) {
                str.append(line + "\n");
            }
            if(crCompany.getString(10).trim().length()>0) {
                str.append(crCompany.getString(10).trim() + "\n");
            }
            if(crCompany.getString(12).trim().length()>0) {
                // The tax ID label follows gstTax: "GSTIN" when it is 1, "TRN" otherwise.
                str.append((permissions.gstTax==1 ? "GSTIN ":"TRN ")+crCompany.getString(12).trim() + "\n");
            }
            if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
                str.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

            str.append("\n");

            mPrinter.addText(str.toString());
            str.delete(0,str.length());

            // Emphasis is switched off again so the report body prints in normal weight.
            mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
            str.append("DAILY ACTIVITY SUMMARY REPORT\n");
            mPrinter.addText(str.toString());
            str.delete(0,str.length());

            mPrinter.addTextAlign(Printer.ALIGN_LEFT);

            str.append(seperator);
            str.append("User : " + dbUtils.getUserName() + "\n");
            str.append("Godown : " + dbUtils.getGodown() + "\n");
            str.append("Date : " + Date + "\n");

            str.append(seperator);

            // Each section prints only when its permission flag is exactly 1. EXPENSES always
            // prints.
            if(permissions.sales == 1) {
                str.append("SALES\n");
                // Rows are a 5-space indent, a 25-char left-justified label and a 12-char
                // right-justified amount, 42 columns in all. With currencyNOD=2, 1234.5 prints as
                // "     1234.50". Amounts wider than 12 chars are not cut, so the row grows past
                // 42.
                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Credit Sales AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.salesCreditTotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Cash Sales AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.salesCashTotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","UPI Sales AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.salesUPITotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Card Sales AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.salesCardTotAMT))+"\n");

                // The rule is requested 37 wide so that, after the 5-space indent, it spans the
                // same 42 columns as the rows above.
                str.append(String.format("%5s", ""));
                str.append(sline);

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Total Sales AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.salesTotAMT))+"\n");
            }

            if(permissions.salesOrder == 1) {
                str.append("ORDER\n");
                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Sales Order AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.orderTotAMT))+"\n");
            }

            if(permissions.receipt == 1) {
                str.append("RECEIPT\n");
                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Cash Receipt AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.CashTotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Cheque Receipt AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.ChequeTotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","UPI Receipt AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.UPITotAMT))+"\n");

                // The discount row is included only when isAddDiscInReceipt() is on.
                if(dbUtils.isAddDiscInReceipt()) {
                    str.append(String.format("%5s", ""));
                    str.append(String.format("%-25s", "Total Disc AMT"));
                    str.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                }

                str.append(String.format("%5s", ""));
                str.append(sline);

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Total Receipt AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.receiptTotAMT))+"\n");
            }


            if(permissions.payment == 1) {
                str.append("PAYMENT\n");
                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Cash Payment AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.payCashTotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Cheque Payment AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.payChequeTotAMT))+"\n");

                str.append(String.format("%5s", ""));
                str.append(sline);

                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Total Payment AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.payTotAMT))+"\n");
            }

            if(permissions.salesReturn == 1) {
                str.append("SALES RETURN\n");
                str.append(String.format("%5s", ""));
                str.append(String.format("%-25s","Sales Return AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.srTotAMT))+"\n");
            }

            str.append("EXPENSES\n");
            str.append(String.format("%5s", ""));
            str.append(String.format("%-25s","Total Exp.AMT"));
            str.append(String.format("%12s",String.format("%."+currencyNOD+"f", summaryData.pettyExpToT))+"\n");

            str.append(seperator);

            mPrinter.addText(str.toString());
            str.delete(0,str.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        }
        return true;
    }



/**
 * Prints sales receipts on an Epson printer through the ePOS2 Printer, receiving print results as
 * a ReceiveListener.
 */

    /**
     * Builds the receipt for a sale and, when combined entries are enabled, for its linked return
     * and receipt vouchers, adding text and style commands to mPrinter.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder builder = new StringBuilder();
        try {
            // Without a combined entry, ID is the sales voucher id itself. With SRR on, ID is a
            // CombinedEntryMaster id; if no row matches, SMID stays ID and the return and receipt
            // stay 0.
            int SMID = ID, RTMID = 0, RECMID = 0;
            boolean InclGstMrp = dbUtils.isEstHideKeyWord();
            String keyWord = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
            // A combined entry links the sale with its return and receipt vouchers
            if (permissions.SRR == 1) {
                Cursor crCombinedMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster "
                        + "WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
                if (crCombinedMaster != null) {
                    if (crCombinedMaster.getCount() > 0) {
                        crCombinedMaster.moveToPosition(0);
                        crCombinedMaster.getInt(0);
                        SMID = crCombinedMaster.getInt(1);
                        RTMID = crCombinedMaster.getInt(2);
                        RECMID = crCombinedMaster.getInt(3);
                    }
                    crCombinedMaster.close();
                }
            }
            // Paymentmode and Partyid keep these defaults when no sales voucher is printed. The
            // balance block then uses party 0.
            double ROFF = 0;
            String Paymentmode = "Credit";
            int Partyid = 0;
            if (SMID > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);mPrinter.addFeedLine(1);
                Cursor salesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.getCompanyId()});
                String IGST = "sd.ItemName";
                if (InclGstMrp) {
                    // The keyword is trimmed and upper-cased so it can match against the
                    // upper-cased item name it is stripped from.
                    IGST = "replace(upper(sd.ItemName)," + DatabaseUtils.sqlEscapeString(keyWord) + ",'')";
                }
                Cursor crSales = db.rawQuery("Select sd.ItemID," + IGST + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,"
                        + "sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                        + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") "
                        + "ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                        + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                        + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                        + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,"
                        + "im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                        + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
                        + "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,"
                        + "ifnull(RateUnit,sd.Unit) as RateUnit "
                        + " from SalesDetails sd "
                        + "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                        + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId "
                        + "where MID=?", new String[]{String.valueOf(SMID)});
                String saleledger = "SalesLedgerDetails";
                if (permissions.taxSeprate == 1) {
                    saleledger = "SalesLedgerDetails2";
                }
                // Only non-zero Discount rows are read. Which ledger table is used depends on
                // whether tax is kept separate.
                Cursor crIL_Ledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + saleledger + " where MID=? "
                        + "and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(SMID)});
                // The sub total includes ExciseAmt, which the per-line Amount column (InTotalAmt)
                // does not.
                Cursor crSubTotal = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(SMID)});
                if (salesMaster != null) {
                    if (salesMaster.getCount() > 0) {
                        builder.delete(0, builder.length());

                        // crCompany must already be open with a row. If it is null, the exception
                        // is caught and the method returns false.
                        crCompany.moveToPosition(0);
                        salesMaster.moveToPosition(0);
                        builder.delete(0, builder.length());

                        mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE, Printer.FALSE, 0);
                        if (dbUtils.getCompanyName2().length() > 0) {
                            builder.append(dbUtils.getCompanyName2() + "\n");
                        }
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        builder.append(seperator);
                        boolean isAdded = false;
                        if (dbUtils.isEstBillNo()) {
                            isAdded = true;
                            builder.append("NO." + salesMaster.getString(0) + "\n");
                        }

                        if (dbUtils.isEstBillDate()) {
                            isAdded = true;
                            builder.append(String.format("%-21s", "DATE " + salesMaster.getString(1)));
                            builder.append(String.format("%21s", "TIME " + salesMaster.getString(2)).toString() + "\n");
                        }

                        if (isAdded) {
                            builder.append(seperator);
                        }

                        if (dbUtils.isEstPrintWithCustDetails()) {
                            builder.append(String.format("%-10s", "Customer : "));
                            // A sale to the party "Cash" prints the entered customer name instead,
                            // when one was entered. The party is the mailing name unless that is
                            // empty.
                            builder.append(((salesMaster.getString(5).trim().equals("Cash") && salesMaster.getString(14).trim().length() > 0) ? salesMaster.getString(14).trim() : salesMaster.getString(5)) + "\n");
                            if (salesMaster.getString(6).trim().length() > 0) {
                                builder.append(String.format("%-10s", ""));
                                builder.append(salesMaster.getString(6) + "\n");
                            }
                            if (salesMaster.getString(7).trim().length() > 0) {
                                builder.append(String.format("%-10s", ""));
                                builder.append(salesMaster.getString(7) + "\n");
                            }
                            if (salesMaster.getString(8).trim().length() > 0) {
                                builder.append(String.format("%-10s", ""));
                                builder.append(salesMaster.getString(8) + "\n");
                            }
                            // A GSTIN value is labelled GSTIN under GST tax and TRN otherwise.
                            if (salesMaster.getString(11).trim().length() > 0) {
                                String gstin = "TRN ";
                                if (permissions.gstTax == 1) {
                                    gstin = "GSTIN ";
                                }
                                builder.append(String.format("%-10s", gstin));
                                builder.append(salesMaster.getString(11) + "\n");
                            }
                            builder.append(seperator);
                        }
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);mPrinter.addTextSize(1, 1);
                        // Every printed row is 42 characters wide: 4+38 here, 7+5+11+5+14 for the
                        // figures line, 12+8+22 for totals and 12+1+29 for the balance block. The
                        // %-Ns and %Ns widths pad but never truncate, so a longer value pushes the
                        // rest of its line out of alignment.
                        builder.append(String.format("%-4s", "Sln"));
                        builder.append(String.format("%-38s", "ItemName") + "\n");
                        if (dbUtils.isXFieldInPrint()) {
                            builder.append(String.format("%7s", dbUtils.getXField1Label()));
                            builder.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                        }
                        builder.append(String.format("%7s", "Qty"));
                        builder.append(String.format("%5s", "Unit"));
                        builder.append(String.format("%11s", "Rate"));
                        builder.append(String.format("%5s", "Disc"));
                        builder.append(String.format("%14s", "Amount") + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);mPrinter.addTextSize(1, 1);

                        builder.append(seperator);
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        int indx = 0;
                        boolean isFree = false;
                        for (int i = 0; i < crSales.getCount(); i++) {
                            crSales.moveToPosition(i);
                            // A line can have paid and free quantity. It gets a serial number only
                            // when Qty > 0. A line with only free quantity appears only in the
                            // free list below.
                            if (crSales.getDouble(4) > 0) {
                                isFree = true;
                            }
                            if (crSales.getDouble(3) > 0) {
                                indx++;
                                builder.append(String.format("%-4s", "" + indx));
                                builder.append(String.format("%-38s", crSales.getString(1)) + "\n");
                                if (dbUtils.isXFieldInPrint()) {
                                    if (crSales.getString(26).trim().length() > 0) {
                                        // Extra quantity and count are printed only for lines
                                        // whose extra field is set. A zero prints as an unpadded
                                        // "-".
                                        builder.append((crSales.getDouble(27) > 0 ? String.format("%7s", crSales.getDouble(27)) : "-"));
                                        builder.append((crSales.getDouble(28) > 0 ? String.format("%7s", crSales.getDouble(28)) : "-") + "\n");
                                    }
                                }
                                // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                // line's unit is the item's second unit. Both default to 3 when
                                // the item has none.
                                int QTYNOD = crSales.getInt(22);
                                if (crSales.getString(5).trim().equals(crSales.getString(21))) {
                                    QTYNOD = crSales.getInt(23);
                                }
                                builder.append(String.format("%7s", String.format("%." + QTYNOD + "f", crSales.getDouble(3))));
                                builder.append(String.format("%5s", crSales.getString(5)));
                                builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crSales.getDouble(18))));
                                builder.append(String.format("%5s", MRApplication.decimal.format(crSales.getDouble(10))));
                                builder.append(String.format("%14s", String.format("%." + currencyNOD + "f", crSales.getDouble(19))) + "\n");
                            }
                        }
                        // Free items are listed after the paid ones, with only their free quantity
                        // filled in.
                        if (isFree) {
                            builder.append("*Free Items" + "\n");
                            for (int i = 0; i < crSales.getCount(); i++) {
                                crSales.moveToPosition(i);
                                if (crSales.getDouble(4) > 0) {
                                    builder.append(String.format("%-4s", "**"));
                                    builder.append(String.format("%-38s", crSales.getString(1)) + "\n");
                                    int FREEQTYNOD = crSales.getInt(22);
                                    if (crSales.getString(5).trim().equals(crSales.getString(21))) {
                                        FREEQTYNOD = crSales.getInt(23);
                                    }
                                    builder.append(String.format("%7s", String.format("%." + FREEQTYNOD + "f", crSales.getDouble(4))));
                                    builder.append(String.format("%5s", ""));
                                    builder.append(String.format("%11s", ""));
                                    builder.append(String.format("%5s", ""));
                                    builder.append(String.format("%14s", "") + "\n");
                                }
                            }
                        }
                        builder.append(seperator);
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        crSales.close();

                        crSubTotal.moveToPosition(0);
                        builder.append(String.format("%-12s", "Sub Total"));
                        builder.append(String.format("%8s", ":"));
                        builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSubTotal.getDouble(0))) + "\n");
                        ROFF = crSubTotal.getDouble(0);
                        crSubTotal.close();

                        for (int i = 0; i < crIL_Ledger.getCount(); i++) {
                            crIL_Ledger.moveToPosition(i);
                            builder.append(String.format("%-12s", crIL_Ledger.getString(0).trim()));
                            builder.append(String.format("%8s", ":"));
                            builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crIL_Ledger.getDouble(2))) + "\n");
                            ROFF += crIL_Ledger.getDouble(2);
                        }
                        // Round off is the voucher amount minus the sub total plus the signed
                        // Discount amounts. For example, a sub total of 105.30 with a Discount of
                        // -5.00 gives 100.30; against a voucher amount of 100.00 this prints
                        // -0.30. The line is left out only when the difference is exactly zero.
                        ROFF = salesMaster.getDouble(3) - ROFF;
                        if (ROFF != 0) {
                            builder.append(String.format("%-12s", "Round off"));
                            builder.append(String.format("%8s", ":"));
                            builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", ROFF)) + "\n");
                        }
                        crIL_Ledger.close();
                        crSubTotal.close();

                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);mPrinter.addTextSize(1, 1);
                        builder.append(String.format("%-12s", "Total"));
                        builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", salesMaster.getDouble(3))) + "\n");
                        mPrinter.addText(builder.toString());
                        builder.delete(0, builder.length());
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);mPrinter.addTextSize(1, 1);
                        // From here ROFF holds the voucher total, not the round off. The balance
                        // block prints it as the sales and payment amounts.
                        ROFF = salesMaster.getDouble(3);
                        Paymentmode = salesMaster.getString(13).trim();
                        Partyid = salesMaster.getInt(4);
                    }
                    salesMaster.close();
                }
            }

            double RPTamt = 0, SRTamt = 0;
            // Only the return amount is read. It is printed in the balance block, not as its own
            // itemised section.
            if (RTMID > 0) {
                Cursor crReturn = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                        + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                        + "VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(RTMID), dbUtils.getCompanyId()});
                if (crReturn != null) {
                    if (crReturn.getCount() > 0) {
                        builder.delete(0, builder.length());

                        crCompany.moveToPosition(0);
                        crReturn.moveToPosition(0);
                        SRTamt = crReturn.getDouble(3);
                    }
                    crReturn.close();
                }
            }
            // Only the receipt amount is read. It is printed in the balance block alongside the
            // sale.
            if (RECMID > 0) {
                Cursor crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                        + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                        + "VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECMID), dbUtils.getCompanyId()});
                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {
                        builder.delete(0, builder.length());

                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);
                        RPTamt = crReceipt.getDouble(3);
                    }
                    crReceipt.close();
                }
            }
            // Previous balance, the amounts of the linked vouchers and the resulting balance
            if (dbUtils.isOutstandingInPrint()) {
                mPrinter.addFeedLine(2);
                builder.append(seperator_);
                builder.append(String.format("%-12s", "Prev.Balance"));
                builder.append(String.format("%1s", ":"));
                // Previous balance of the party before this sales voucher, for the document type
                // held in Type.
                double prevBalance = dbUtils.getOutstandingBeforeBill(Partyid, Type, SMID);
                if (prevBalance < 0) {
                    // A negative balance is printed as its absolute value with one suffix, a
                    // positive one with the other, and zero with no suffix.
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", prevBalance * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                } else if (prevBalance > 0) {
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                } else {
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                }

                double balance = 0;
                if (SMID > 0) {
                    builder.append(String.format("%-12s", "Sales AMT"));
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", ROFF) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(Partyid, "SALES", SMID);
                    // A separate payment line is printed only for a non-credit sale with no linked
                    // receipt. It shows the whole sale total as paid in that mode.
                    if (!Paymentmode.equals("Credit") && RECMID <= 0) {
                        builder.append(String.format("%-12s", Paymentmode + " AMT"));
                        builder.append(String.format("%1s", ":"));
                        builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", ROFF)) + "\n");
                    }
                }
                if (RECMID > 0) {
                    builder.append(String.format("%-12s", "Receipt AMT"));
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", RPTamt) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                    // When several vouchers are linked, the balance comes from the last one
                    // checked here (sale, then receipt, then return). With all three, the balance
                    // shown is the one after the return.
                    balance = dbUtils.getOutstandingThroughBill(Partyid, "RECEIPT", RECMID);
                }
                if (RTMID > 0) {
                    builder.append(String.format("%-12s", "SReturn AMT"));
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", SRTamt) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(Partyid, "SALESRETURN", RTMID);
                }

                builder.append(String.format("%-12s", "Balance"));
                builder.append(String.format("%1s", ":"));
                if (balance < 0) {
                    builder.append(String.format("%29s", getResources().getString(R.string.shortnameCR) + " " + String.format("%." + currencyNOD + "f", balance * -1)) + "\n");
                } else if (balance > 0) {
                    builder.append(String.format("%29s", getResources().getString(R.string.shortnameDR) + " " + String.format("%." + currencyNOD + "f", balance)) + "\n");
                } else {
                    builder.append(String.format("%29s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                }
                builder.append(seperator_);
                mPrinter.addText(builder.toString());
                builder.delete(0, builder.length());
            }
            // True means the text was added to the printer's command buffer, even if no voucher
            // was found. False only follows an exception, whose text is shown in tvMessage.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
        return false;
    }

/**
 * Queues a goods receive note for record ID and company getCompanyId() into mPrinter's buffer; nothing is
 * sent here. Returns false after any exception, with the message shown in tvMessage.
 */
private boolean creatGRNGRVData() {
    StringBuilder textData = new StringBuilder();
    try {

        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
        // The master row is filtered by company, but the detail rows are matched by MID alone.
        Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
        Cursor crItem = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});


        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                textData.delete(0, textData.length());
                // Company fields are read by fixed column index (3 to 18, and 39), so this depends
                // on the company cursor's column order. It also assumes the cursor holds at least
                // one row.
                crCompany.moveToPosition(0);
                crMaster.moveToPosition(0);

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                // The logo needs the isLogoInPrint flag, a loaded bitmap and a non-empty getLogoUrl(). An image
                // failure is swallowed so the text receipt still prints.
                if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length()> 0) {
                    try {
                        mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                // The company name prints double width and height in bold; size goes back to 1x1
                // before the address lines.
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(0, 0, Printer.TRUE,  0);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);
                // getString(...).trim() on a null column throws; the outer catch then reports it
                // in tvMessage and the whole method returns false.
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

                // Fields 16 and 18 are joined with a comma, e.g. "A" and "B" give "A,B". Either
                // one alone prints without a comma, and if both are blank the line is omitted.
                String csZipCP = "";

                if (crCompany.getString(16).trim().length() > 0) {
                    csZipCP = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (csZipCP.trim().length() > 0) {
                        csZipCP = csZipCP + "," + crCompany.getString(18).trim();
                    } else {
                        csZipCP = crCompany.getString(18).trim();
                    }

                }
                if (csZipCP.trim().length() > 0) {
                    textData.append(csZipCP + "\n");
                }
                // Fields 8 and 9 are joined the same way as the line above.
                String csLinesCP = "";

                if (crCompany.getString(8).trim().length() > 0) {
                    csLinesCP = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (csLinesCP.trim().length() > 0) {
                        csLinesCP = csLinesCP + "," + crCompany.getString(9).trim();
                    } else {
                        csLinesCP = crCompany.getString(9).trim();
                    }
                }
                if (csLinesCP.trim().length() > 0) {
                    textData.append(csLinesCP + "\n");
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
                // Bold is turned off before the document title.
                mPrinter.addTextStyle(0, 0, Printer.FALSE,  0);
                textData.append("GRN/GRV" + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);


                // The layout assumes 42 columns: date 21 plus time 21. Format widths pad but never
                // truncate, so longer values push past 42 and wrap on paper.
                textData.append(seperator);
                textData.append("NO." + crMaster.getString(0) + "\n");
                textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                textData.append(String.format("%21s", "TIME " + crMaster.getString(2))+ "\n");

                textData.append(seperator);
                // "Customer : " is 11 characters, longer than the width of 10, so no padding is
                // added.
                textData.append(String.format("%-10s", "Customer : "));
                textData.append(crMaster.getString(3) + "\n");

                textData.append(String.format("%-15s", "No Of Items : "));
                textData.append(crItem.getCount() + "\n");

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextStyle(0, 0, Printer.TRUE, 0);
                mPrinter.addTextSize(1, 1);
                // Header widths are 4+26+7+5 = 42. Item rows follow below: a 4-column number plus
                // a 38-column name, then 30 blanks, 7 for qty and 5 for unit.
                textData.append(String.format("%-4s", "Sln") );
                textData.append(String.format("%-26s", "ItemName"));
                textData.append(String.format("%7s", "Qty"));
                textData.append(String.format("%5s", "Unit")+"\n");


                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextStyle(0, 0, Printer.FALSE,  0);
                mPrinter.addTextSize(1, 1);
                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                for (int i = 0; i < crItem.getCount(); i++) {
                    crItem.moveToPosition(i);
                    textData.append(String.format("%-4s", (i + 1) + ""));
                    textData.append(String.format("%-38s", crItem.getString(1))+"\n");
                    textData.append(String.format("%30s", ""));
                    textData.append(String.format("%7s", MRApplication.decimal.format(crItem.getDouble(2))));
                    textData.append(String.format("%5s", crItem.getString(4).trim())+"\n");

                }

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                crItem.close();
                // Narration prints only when isNarrationInPrint() is on and the text is not blank.
                if (dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0) {
                    mPrinter.addFeedLine(1);
                    mPrinter.addText("Narration : " + crMaster.getString(4).trim());
                }
                // The print timestamp is added only when isPrintDateInBtPrinter() is on.
                if (dbUtils.isPrintDateInBtPrinter()) {
                    mPrinter.addFeedLine(1);
                    mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                }
            }
            crMaster.close();
        }
        // Also returns true when no master row matches; then only the alignment command has been
        // queued.
        return true;
    } catch (Exception e) {
        tvMessage.setText(e.toString());
        return false;
    }
}

/**
 * Queues a ledger statement built from the intent extras SERVERID (default 0), DATA and LNAME. If
 * DATA is missing nothing is queued, yet the method still returns true. A missing LNAME throws at
 * the customer check and returns false.
 */
private boolean creatLSDetailsData() {
        StringBuilder textData = new StringBuilder();
        try {

            int ServerID = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData ledData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String ledName = getIntent().getStringExtra("LNAME");
            Cursor crLSData = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(ServerID)});
        Cursor crLLData = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(ServerID)});

            if (ledData != null) {
                textData.delete(0, textData.length());
                crCompany.moveToPosition(0);

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length()> 0) {
                    try {
                        mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(0, 0, Printer.TRUE,  0);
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

                String csZipCP = "";

                if (crCompany.getString(16).trim().length() > 0) {
                    csZipCP = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (csZipCP.trim().length() > 0) {
                        csZipCP = csZipCP + "," + crCompany.getString(18).trim();
                    } else {
                        csZipCP = crCompany.getString(18).trim();
                    }

                }
                if (csZipCP.trim().length() > 0) {
                    textData.append(csZipCP + "\n");
                }
                String csLinesCP = "";

                if (crCompany.getString(8).trim().length() > 0) {
                    csLinesCP = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (csLinesCP.trim().length() > 0) {
                        csLinesCP = csLinesCP + "," + crCompany.getString(9).trim();
                    } else {
                        csLinesCP = crCompany.getString(9).trim();
                    }
                }
                if (csLinesCP.trim().length() > 0) {
                    textData.append(csLinesCP + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    textData.append(crCompany.getString(10).trim() + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {

                    textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                }

                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextStyle(0, 0, Printer.FALSE,  0);
                // The title carries the voucher type, e.g. "LEDGER STATEMENT(Sales)".
                textData.append("LEDGER STATEMENT(" + ledData.VchTypeMain + ")" + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);


                textData.append(seperator);
                textData.append(String.format("%-42s", "VCH.NO : " + ledData.VchNo) + "\n");
                textData.append(String.format("%-42s", "DATE : " +  ledData.VchDate ));
                textData.append("\n");
                if (ledName.trim().length() > 0) {
                    textData.append(String.format("%-42s", "Customer : " +  ledName ));

                    textData.append("\n");
                }

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                // Only "Receipt", "Payment" and "Journal" (exact, case-sensitive match) get the
                // ledger Dr/Cr layout; every other voucher type gets the item layout. The same
                // test is repeated below, so both conditions must be changed together.
                if ((!ledData.VchTypeMain.equals("Receipt"))
                        && (!ledData.VchTypeMain.equals("Payment"))
                        && (!ledData.VchTypeMain.equals("Journal"))) {
                    // Item header widths are 10+12+8+12 = 42.
                    textData.append(String.format("%-42s", "ItemName") + "\n");
                    textData.append(String.format("%-10s", "Qty"));
                    textData.append(String.format("%12s", "RATE" ));
                    textData.append(String.format("%8s", "DISC%"));
                    textData.append(String.format("%12s", "TOTAL")+"\n");

                } else {
                    // Ledger header widths are 20+11+11 = 42.
                    textData.append(String.format("%-20s", "Ledger"));
                    textData.append(String.format("%11s", "Dr"));
                    textData.append(String.format("%11s", "Cr")+"\n");

                }
                textData.append(seperator);

                if ((!ledData.VchTypeMain.equals("Receipt"))
                        && (!ledData.VchTypeMain.equals("Payment"))
                        && (!ledData.VchTypeMain.equals("Journal"))) {


                    double amt = 0;
                    for (int i = 0; i < crLSData.getCount(); i++) {
                        crLSData.moveToPosition(i);
                        textData.append(String.format("%-42s", crLSData.getString(1))+"\n");
                        // Qty uses the default double text, not currencyNOD, so 2 with unit "Nos"
                        // prints "2.0Nos".
                        textData.append(String.format("%-10s", (crLSData.getDouble(2) + crLSData.getString(3))));
                        // The format pattern is built at runtime; with currencyNOD 2 it becomes
                        // "%.2f", so 12.5 prints "12.50", followed by the rate unit.
                        textData.append(String.format("%12s", (String.format("%."+currencyNOD+"f", crLSData.getDouble(4)) + crLSData.getString(5))));
                        // The discount is also printed as a raw double, e.g. 5.0.
                        textData.append(String.format("%8s", (crLSData.getDouble(6))));
                        textData.append(String.format("%12s", (String.format("%."+currencyNOD+"f", crLSData.getDouble(7))))+"\n");
                        // Sums the Amount column only; this is what Sub Total prints.
                        amt = amt + crLSData.getDouble(7);
                    }
                    crLSData.close();
                    textData.append(seperator);
                    // Total rows use 14+10+18 = 42, with the amount right-aligned.
                    textData.append(String.format("%-14s", "Sub Total"));
                    textData.append(String.format("%10s", ":"));
                    textData.append(String.format("%18s", (String.format("%."+currencyNOD+"f", amt)))+"\n");
                    for (int i = 0; i < crLLData.getCount(); i++) {
                        crLLData.moveToPosition(i);
                        textData.append(String.format("%-14s", (crLLData.getString(0))));
                        textData.append(String.format("%10s", (":")));
                        // Each ledger line shows the credit amount unless it is zero, then the
                        // debit. A row with both zero prints 0.00.
                        textData.append(String.format("%18s", (String.format("%."+currencyNOD+"f", ((crLLData.getDouble(1) == 0) ? crLLData.getDouble(2) : crLLData.getDouble(1))))) +"\n");

                    }

                    textData.append(String.format("%-14s", "Total"));
                    textData.append(String.format("%10s", ":"));
                    // The total comes from ledData, not from the summed rows, so it can differ
                    // from Sub Total plus the ledger lines.
                    textData.append(String.format("%18s", (String.format("%."+currencyNOD+"f", ((ledData.CrAmount == 0) ? ledData.DrAmount : ledData.CrAmount))))+"\n");


                    crLLData.close();


                } else {

                    for (int i = 0; i < crLLData.getCount(); i++) {
                        crLLData.moveToPosition(i);
                        textData.append(String.format("%-20s", (crLLData.getString(0).trim())));
                        // Column 2 is DrAmount and column 1 is CrAmount in the query, so Dr prints
                        // before Cr here.
                        textData.append(String.format("%11s", (String.format("%."+currencyNOD+"f", (crLLData.getDouble(2))))));
                        textData.append(String.format("%11s", (String.format("%."+currencyNOD+"f", crLLData.getDouble(1)))) +"\n");

                    }
                    crLLData.close();


                    textData.append(seperator);

                }

            // Narration is added under both layouts; a null Narration throws here.
            if (ledData.Narration.trim().length() > 0) {
                textData.append("\n");
                textData.append("Narration : " + ledData.Narration.trim()+"\n");
            }
            // Everything still buffered, including the narration, goes out in a single addText.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            }
            crLSData.close();
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

/**
 * Queues Epson ePOS2 print commands for ledger statement and order reports using data from the
 * local database.
 */

    /**
     * Builds the ledger statement from intent extras and LedgerStatementMaster rows for the date
     * range. Returns false only when an exception occurs.
     */
    private boolean creatLSReportData() {
        StringBuilder textData = new StringBuilder();
        try {
            String mode=getIntent().getStringExtra("FILTER");
            String lname=getIntent().getStringExtra("LNAME");
            String fdate=getIntent().getStringExtra("FROMDATE");
            String tdate=getIntent().getStringExtra("TODATE");
            double obal=getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double fbal=getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double crtot=getIntent().getDoubleExtra("CRTOTAL", 0);
            double drtot=getIntent().getDoubleExtra("DRTOTAL", 0);

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // quotes are doubled so the values stay SQL string literals
            String prf="Select '"+String.valueOf(lname).replace("'", "''")+"','"+String.valueOf(fdate).replace("'", "''")+"','"+String.valueOf(tdate).replace("'", "''")+"'";
            // This SELECT has no FROM clause, so it yields exactly one row echoing the three
            // values. The print block below therefore runs whenever the query itself succeeds.
            Cursor crPrf=BaseActivity.db.rawQuery(prf, null);

            String sql="SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance " +
                    "FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate";
            // The filter is wrapped in % on both sides, so it matches anywhere in VchNo or
            // VchType.
            Cursor mCursor=db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),"%"+mode+"%","%"+mode+"%"});
            if(crPrf!=null)
            {
                if(crPrf.getCount() >0)
                {
                    textData.delete(0, textData.length());

                    // Company details are read by column position (3 to 39), so the query that
                    // fills crCompany must keep that column order. It must also return at least
                    // one row.
                    this.crCompany.moveToPosition(0);
                    crPrf.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                    // The logo needs isLogoInPrint() true, a loaded bitmap and a non-empty getLogoUrl(). Any failure
                    // while adding it is swallowed so the text still prints.
                    if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0)
                    {
                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The company name prints at double width and height with emphasis. Size is
                    // reset to 1x1 before the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(this.crCompany.getString(3)+"\n");

                    mPrinter.addTextSize(1, 1);

                    if(this.crCompany.getString(4).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(4)+"\n");
                    }

                    if(this.crCompany.getString(5).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(5)+"\n");
                    }

                    if(this.crCompany.getString(6).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(6)+"\n");
                    }

                    if(this.crCompany.getString(7).trim().length()>0)
                    {
                        textData.append("PIN "+this.crCompany.getString(7)+"\n");
                    }

                    String phones="";

                    // Joins columns 16 and 18 with a comma, skipping blanks. For example "123" and
                    // "456" give "123,456", and only 18 set gives "456".
                    if(this.crCompany.getString(16).trim().length()>0){phones=this.crCompany.getString(16).trim();}
                    if(this.crCompany.getString(18).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(18).trim(); }else{phones=this.crCompany.getString(18).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }


                    phones="";

                    // Columns 8 and 9 are joined with the same rule as the first pair.
                    if(this.crCompany.getString(8).trim().length()>0){phones=this.crCompany.getString(8).trim();}
                    if(this.crCompany.getString(9).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(9).trim(); }else{phones=this.crCompany.getString(9).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }

                    if(this.crCompany.getString(10).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(10).trim()+"\n");
                    }

                    if(this.crCompany.getString(12).trim().length()>0)
                    {
                        // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                        textData.append((permissions.gstTax==1?"GSTIN ":"TRN ")+this.crCompany.getString(12).trim()+"\n");
                    }

                    // The excise number prints only when EXCS is 1 and column 39 is not blank.
                    if(permissions.EXCS==1 && this.crCompany.getString(39).trim().length()>0){ textData.append("EXCISE NO :"+this.crCompany.getString(39).trim()+"\n"); }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("LEDGER STATEMENT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    // %-42s pads to at least 42 characters but never truncates, so a long date
                    // range or name runs past one line.
                    textData.append(String.format("%-42s", "DATE : "+fdate+" to "+tdate)+"\n");
                    if(lname.trim().length()>0){
                        textData.append(String.format("%-42s", "LNAME : "+lname)+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // Both header lines add up to the 42-character line used elsewhere: 4+12+10+16
                    // and 4+12+12+14.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-12s", "Vch.Date"));
                    textData.append(String.format("%-10s", "Vch.Type"));
                    textData.append(String.format("%-16s", "Vch.No")+"\n");

                    textData.append(String.format("%-4s", ""));
                    textData.append(String.format("%12s", "Dr"));
                    textData.append(String.format("%12s", "Cr"));
                    textData.append(String.format("%14s", "CL.Bal")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int count=0;

                    while (count < mCursor.getCount())
                    {
                        mCursor.moveToPosition(count);

                        // Incrementing before printing makes the serial numbers start at 1.
                        count++;

                        textData.append(String.format("%-4s",count));
                        // Keeps only the text before the first space, which drops a time part if
                        // VchDate has one.
                        textData.append(String.format("%-12s", mCursor.getString(4).split(" ")[0]));
                        textData.append(String.format("%-10s", mCursor.getString(5)));
                        textData.append(String.format("%-16s", mCursor.getString(6))+"\n");

                        textData.append(String.format("%-4s", ""));
                        // The precision is built at runtime. With currencyNOD 2 it becomes "%.2f",
                        // so 1234.5 prints as "1234.50" right-aligned in 12 characters.
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", mCursor.getDouble(7))));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", mCursor.getDouble(8))));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f", mCursor.getDouble(13)))+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // The totals block uses 18+12+12 = 42 characters, so its Dr and Cr columns
                    // line up with the amounts below it.
                    textData.append(String.format("%-18s", "Total"));
                    textData.append(String.format("%12s", "Dr"));
                    textData.append(String.format("%12s", "Cr")+"\n");

                    textData.append(seperator);


                    textData.append(String.format("%-18s", "Opening Balance"));

                    // The sign of the balance decides the column. For example, -150 prints
                    // "-150.00" under Dr, while 0 or 150 prints under Cr.
                    if(obal<0)
                    {
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", obal)));
                        textData.append(String.format("%12s", "")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%12s", ""));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", obal))+"\n");
                    }

                    textData.append(String.format("%-18s", "Current Total"));
                    textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", drtot)));
                    textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", crtot))+"\n");

                    textData.append(String.format("%-18s", "Closing Balance"));

                    // Closing balance follows the same rule as the opening balance: negative goes
                    // under Dr, zero or positive goes under Cr.
                    if(fbal<0)
                    {
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", fbal)));
                        textData.append(String.format("%12s", "")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%12s", ""));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", fbal))+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mCursor.close();
                }
                crPrf.close();
            }
            // True only means no exception was thrown. When crPrf is null or empty, just the
            // centre alignment has been queued.
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including one from a printer add call, is shown as text and reported as
            // false. Commands queued before the failure stay in the buffer.
            tvMessage.setText(e.toString());
        }
        return false;
    }

    /**
     * Builds the sales order report for the date range, optionally narrowed to one party and one
     * godown.
     */
    private boolean creatOrderReportData() {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // Adds one blank line before the report header.
            mPrinter.addFeedLine(1);

            String mode=getIntent().getStringExtra("FILTER");
            int xrequest=getIntent().getIntExtra("XREQUEST", 0);
            int lid=getIntent().getIntExtra("LID", 0);
            String lname=getIntent().getStringExtra("LNAME");
            String fdate=getIntent().getStringExtra("FROMDATE");
            String tdate=getIntent().getStringExtra("TODATE");


            String pnsel;
            String slocksel=" ";

            // quotes are doubled so the values stay SQL string literals
            if(xrequest==1)
            {
                // The party id is an int, so it can be inlined without quoting. Otherwise the
                // filter is an exact party-name match. LIKE '%%' matches every non-null VoucherNo
                // or Party.
                if(lid>0){pnsel=" AND PartyID="+lid+" ";}else{pnsel= " AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";}
            }
            else
            {
                // The pattern is empty, so this only excludes rows where both VoucherNo and Party
                // are null.
                pnsel= " AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
            }


            if(permissions.GSW==1)
            {
                // Restricts orders to the godown from getGodown. COLLATE NOCASE makes the name match
                // case-insensitive.
                slocksel=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }

            String sql;

            Cursor crData;
            Cursor srs;

            // All three branches run the same queries, so the mode only changes the "MODE :"
            // header line. A null FILTER makes the switch throw, which the catch turns into a
            // false return.
            switch (mode)
            {
                case "CASH":
                    sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                            "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    crData= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});


                    // SUM(1) counts the matching orders. The result is a single row holding the
                    // total amount and the count.
                    sql="SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    srs= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

                    sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster " +
                            "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc) GROUP BY Unit";
                    db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();


                    break;
                case "CREDIT":
                    sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                            "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    crData= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

                    sql="SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    srs= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

                    sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster " +
                            "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc) GROUP BY Unit";
                    db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();
                    break;
                default:
                    sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                            "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    crData= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

                    sql="SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    srs= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

                    sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster " +
                            "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc) GROUP BY Unit";
                    db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();
                    break;
            }

            if(crData!=null)
            {
                // With no matching orders, nothing past the feed line is queued, yet the method
                // still returns true.
                if(crData.getCount() >0)
                {
                    textData.delete(0, textData.length());

                    this.crCompany.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                    if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0)
                    {
                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(this.crCompany.getString(3)+"\n");

                    mPrinter.addTextSize(1, 1);

                    if(this.crCompany.getString(4).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(4)+"\n");
                    }

                    if(this.crCompany.getString(5).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(5)+"\n");
                    }

                    if(this.crCompany.getString(6).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(6)+"\n");
                    }

                    if(this.crCompany.getString(7).trim().length()>0)
                    {
                        textData.append("PIN "+this.crCompany.getString(7)+"\n");
                    }

                    String phones="";

                    if(this.crCompany.getString(16).trim().length()>0){phones=this.crCompany.getString(16).trim();}
                    if(this.crCompany.getString(18).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(18).trim(); }else{phones=this.crCompany.getString(18).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }


                    phones="";

                    if(this.crCompany.getString(8).trim().length()>0){phones=this.crCompany.getString(8).trim();}
                    if(this.crCompany.getString(9).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(9).trim(); }else{phones=this.crCompany.getString(9).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }

                    if(this.crCompany.getString(10).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(10).trim()+"\n");
                    }

                    if(this.crCompany.getString(12).trim().length()>0)
                    {
                        textData.append((permissions.gstTax==1?"GSTIN ":"TRN ")+this.crCompany.getString(12).trim()+"\n");
                    }

                    if(permissions.EXCS==1 && this.crCompany.getString(39).trim().length()>0){ textData.append("EXCISE NO :"+this.crCompany.getString(39).trim()+"\n"); }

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
                    textData.append("MODE : "+mode+"\n");
                    textData.append(String.format("%-42s", "DATE : "+fdate+" to "+tdate)+"\n");
                    if(lname.trim().length()>0){
                        textData.append(String.format("%-42s", "LNAME : "+lname)+"\n");
                    }


                    // 15+10+17 = 42 characters, the same width as the other sections.
                    textData.append(String.format("%-15s", "Particulars"));
                    textData.append(String.format("%10s", "Count"));
                    textData.append(String.format("%17s", "Amount")+"\n");

                    // The summary row from srs must exist here. Column 1 is the order count and
                    // column 0 is the amount total.
                    srs.moveToPosition(0);

                    textData.append(String.format("%-15s", "Total"));
                    textData.append(String.format("%10s", srs.getString(1)));
                    textData.append(String.format("%17s", String.format("%."+currencyNOD+"f", srs.getDouble(0)))+"\n");

                    srs.moveToPosition(1);

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // When xrequest is 1 the report covers one party, so the Party column is
                    // dropped. Mode comes from a literal '' in the query, so it always prints
                    // blank.
                    if(xrequest==1)
                    {
                        textData.append(String.format("%-34s","Mode")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%-34s", "Party"));
                        textData.append(String.format("%8s", "Mode")+"\n");
                    }

                    // 12+18+12 = 42 characters. The Amount column is right-aligned under its
                    // header.
                    textData.append(String.format("%-12s", "DATE"));
                    textData.append(String.format("%-18s", "VchNo"));
                    textData.append(String.format("%12s", "Amount")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    for (int i=0;i<crData.getCount();i++)
                    {
                        crData.moveToPosition(i);

                        if(xrequest==1)
                        {
                            textData.append(String.format("%-34s", crData.getString(7).trim())+"\n");
                        }
                        else
                        {
                            textData.append(String.format("%-34s", crData.getString(4).trim()));
                            textData.append(String.format("%8s", crData.getString(7).trim())+"\n");
                        }

                        // VoucherDate is already dd-mm-yyyy from STRFTIME, which is 10 characters
                        // and fits the 12-wide column.
                        textData.append(String.format("%-12s", crData.getString(2).trim()));
                        textData.append(String.format("%-18s", crData.getString(3).trim()));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", crData.getDouble(5)))+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crData.close();
                }
                crData.close();
            }
            srs.close();
            return true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
        }
        return false;
    }

/**
 * Builds petty expense slips on the shared Epson printer by queuing text and images into
 * mPrinter's buffer. Nothing here sends the buffer. Each builder returns false and shows the
 * exception text in tvMessage if any step throws.
 */

    //Petty Expense
    private boolean creatPettyExpenseData() {
        // Despite its name, this is only a scratch string for joining address fields into one
        // line. It is never run as a query.
        String sql="";
        StringBuilder sb = new StringBuilder();
        try {
            Cursor cr = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?", new String[]{String.valueOf(ID)});
            Cursor crItems = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must be open and hold a row. Its columns are read without NULL
                    // checks, so a NULL value throws at trim() and the method returns false.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo goes out only when all three conditions hold. An addImage failure
                    // is swallowed so the text slip still prints.
                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length() >0) {
                        try
                        {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Prints the company name at double width and height with emphasis on. Size is
                    // reset right after so the address lines print at normal size.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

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

                    // Columns 16 and 18 share one line, joined by a comma. For example, "A" and
                    // "B" give "A,B". If only one is non-blank it prints alone, and if both are
                    // blank no line is added.
                    if (crCompany.getString(16).trim().length() > 0) {
                        sql = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(18).trim();
                        } else {
                            sql = crCompany.getString(18).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    // Reset before reusing the string for columns 8 and 9, which are joined the
                    // same way.
                    sql = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        sql = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(9).trim();
                        } else {
                            sql = crCompany.getString(9).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number label depends on gstTax: "GSTIN " when it is 1, "TRN "
                        // otherwise.
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    sb.append("\n");
                    // Flush the buffered text before the next style change. Style commands only
                    // affect text added after them.
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    sb.append("PETTY EXPENSE" + "\n");
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    sb.append(seperator);

                    sb.append("NO." + cr.getString(0) + "\n");
                    // The layout assumes 42 print columns: 21 left for the date and 21
                    // right-aligned for the time. The header below is 15+9+9+9.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");

                    sb.append(seperator);
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%9s", "F.Qty "));
                    sb.append(String.format("%9s", "Metr.R"));
                    sb.append(String.format("%9s", "Amount") + "\n");
                    sb.append(seperator);


                    if (crItems != null) {
                        int k = 0;
                        while (k < crItems.getCount()) {
                            crItems.moveToPosition(k);
                            sb.append(String.format("%-15s", crItems.getString(0)));
                            // Column 3 is FuelQty and column 2 is MeterReading, printed with
                            // Double's default text form. Values wider than 9 are not cut and push
                            // the line past 42 columns.
                            sb.append(String.format("%9s", crItems.getDouble(3)));
                            sb.append(String.format("%9s", crItems.getDouble(2)));
                            // Amounts use currencyNOD decimals. With currencyNOD 2, 150.5 prints
                            // as "150.50", right-aligned in 9 columns.
                            sb.append(String.format("%9s", String.format("%." + Integer.toString(currencyNOD) + "f", crItems.getDouble(1))) + "\n");
                            k += 1;
                        }
                        crItems.close();
                        sb.append(seperator);
                        mPrinter.addText(sb.toString());
                        sb.delete(0, sb.length());
                    }

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);


                    sb.delete(0, sb.length());
                    sb.append(String.format("%-8s", "Amount"));
                    // 8+34 keeps the total on the same 42-column width.
                    sb.append(String.format("%34s", String.format("%." + Integer.toString(currencyNOD) + "f", cr.getDouble(3))) + "\n");

                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        Calendar c = Calendar.getInstance();
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(c.getTime()));
                    }


                }
                cr.close();
            }
            // Returns true even when no voucher matches ID. In that case nothing is queued.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatPettyExpenseReportData() {
        String sql="";
        StringBuilder sb = new StringBuilder();
        String godownFilter = " ";
        try {
            // FILTER is only printed as the MODE line. It does not take part in either query.
            String status = getIntent().getStringExtra("FILTER");
            String startDate = getIntent().getStringExtra("FROMDATE");
            String endDate = getIntent().getStringExtra("TODATE");
            String[] args;
            // The godown name is bound as the last query argument
            if (permissions.GSW == 1) {
                // NOCASE makes the godown match ignore letter case.
                godownFilter = " AND Godown=? COLLATE NOCASE";
                args = new String[]{startDate, endDate, dbUtils.getCompanyId(), dbUtils.getAppUser(), dbUtils.getGodown()};
            } else {
                args = new String[]{startDate, endDate, dbUtils.getCompanyId(), dbUtils.getAppUser()};
            }
             // Each voucher's details are packed into a JSON array string, for example
             // [{"Particulars":"Fuel","Amount":500.0,"MeterReading":0,"FuelQty":0}]. The LEFT JOIN
             // keeps vouchers that have no detail rows. Newest vouchers come first.
             Cursor cr = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details " +
                    "FROM PettyExpenseMaster pm " +
                    "LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                    "(SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd " +
                    "ON pm._id=pd.vchID " +
                    "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  " + godownFilter + " ORDER BY _id desc", args);

            // One row holding the sum of amounts and the voucher count (SUM(1)) over the same
            // filter as the listing.
            Cursor crSlab = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   " + godownFilter, args);
            if (cr != null) {
                // When no voucher falls in the range, nothing is queued and the method still
                // returns true.
                if (cr.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length() >0) {
                        try
                        {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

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

                    if (crCompany.getString(16).trim().length() > 0) {
                        sql = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(18).trim();
                        } else {
                            sql = crCompany.getString(18).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    sql = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        sql = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (sql.trim().length() > 0) {
                            sql = sql + "," + crCompany.getString(9).trim();
                        } else {
                            sql = crCompany.getString(9).trim();
                        }
                    }
                    if (sql.trim().length() > 0) {
                        sb.append(sql + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }
                    sb.append("\n");
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    sb.append("\n");
                    sb.append("PETTY EXPENSE REPORT" + "\n");
                    mPrinter.addText(sb.toString());
                    sb.delete(0, sb.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    sb.append(seperator);
                    sb.append("Godown : " +dbUtils.getGodown() + "\n");
                    sb.append("MODE : " + status + "\n");
                    // Padded to the full 42-column line width.
                    sb.append(String.format("%-42s","DATE : " + startDate + " to " + endDate) + "\n");
                    sb.append(seperator);
                    // Three 14-column fields fill the 42-column line.
                    sb.append(String.format("%-14s", "DATE"));
                    sb.append(String.format("%-14s", "VchNo"));
                    sb.append(String.format("%14s", "Amount") + "\n");
                    sb.append(seperator);

                    int k=0;
                    while (k < cr.getCount()) {
                        cr.moveToPosition(k);
                        String json=cr.getString(6);
                        Gson parser=new Gson();
                        // The TypeToken keeps the element type, so each entry is parsed as
                        // PettyExpenseDetails.
                        List<PettyExpenseData.PettyExpenseDetails>list = (ArrayList<PettyExpenseData.PettyExpenseDetails>) parser.fromJson(json, new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType());

                        sb.append(String.format("%-14s",cr.getString(2).trim()));
                        sb.append(String.format("%-14s",cr.getString(3).trim())+"\n");
                            for(int i=0;list!=null && i<list.size();i++) {
                                // A blank 14-column cell so each particular lines up under VchNo
                                // and its amount under Amount.
                                sb.append(String.format("%-14s", ""));
                                sb.append(String.format("%-14s", list.get(i).Particulars.trim()));
                                sb.append(String.format("%14s", String.format("%." + Integer.toString(currencyNOD) + "f", list.get(i).Amount))+"\n");
                            }

                        // Underline placed under the amount column, right-aligned within 42
                        // columns.
                        sb.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
                        // 28 blanks put the voucher total in the last 14-column field, under the
                        // item amounts.
                        sb.append(String.format("%-28s","" ));
                        sb.append(String.format("%14s", String.format("%." + Integer.toString(currencyNOD) + "f", cr.getDouble(4)))+"\n");
                        // Voucher blocks end with seperator_, while sections use seperator.
                        sb.append(seperator_);
                        k += 1;
                    }

                    if (crSlab != null) {
                        k = 0;
                        while (k < crSlab.getCount()) {
                            crSlab.moveToPosition(k);
                            sb.append("Total Expense =" + crSlab.getInt(1) + "\n");
                            sb.append("Total Expense AMT=" + String.format("%." + Integer.toString(currencyNOD) + "f", crSlab.getDouble(0)) + "\n");
                            k += 1;
                        }
                        crSlab.close();
                        sb.append(seperator);
                    }

                    mPrinter.addText(sb.toString());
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

    /**
     * Builds the physical stock receipt for voucher ID. It returns true also when no voucher row
     * matches, in which case only the alignment is queued. It returns false on any exception, with
     * the message shown in tvMessage.
     */
    private  boolean creatPhysicalStockData() {
        StringBuilder textData = new StringBuilder();
        try{

            //*** PrintData
            mPrinter .addTextAlign(1);
            Cursor mCursor = db.rawQuery("Select "
                            + "VoucherNo"                                                  // 0
                            + ",STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate"           // 1
                            + ",STRFTIME('%H:%M',VoucherDate) as VoucherTime"              // 2
                            + ",fromGodown"                                                // 3
                            + ",Narration"                                                 // 4
                            +" from PhysicalStockMaster "
                            +" where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // Details are matched by MID alone; only the master query is restricted to the company
            // from dbUtils.getCompanyId().
            Cursor mCursorForDetails= db.rawQuery("Select "
                            + "ItemID"                 // 0
                            + ",ItemName"              // 1
                            + ",Qty"                   // 2
                            + ",EQty"                  // 3
                            + ",Unit"                  // 4
                            +" from PhysicalStockDetails "
                            +" where MID=?",
                    new String[]{String.valueOf(ID)});

            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // Both cursors start unpositioned, so they must be moved to row 0 before any
                    // getString.
                    crCompany.moveToPosition(0);
                    mCursor.moveToPosition(0);
                    mPrinter .addTextAlign(1);

                    // The logo needs all three conditions; a null logoimg never reaches addImage.
                    if(dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0 ){
                        try {

                            // A failing logo is only logged, so the text part of the receipt still
                            // prints.
                            mPrinter .addImage(logoimg, 0, 0,
                                    logoimg.getWidth(),
                                    logoimg.getHeight(),
                                    1,
                                    0,
                                    0,
                                    -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The company name is queued straight to the printer at double size, then the
                    // size returns to 1x1 before the address block is built.
                    mPrinter.addTextSize(2, 2);
                    // The third argument is emphasis, so the name and address print bold until the
                    // style is reset below.
                    mPrinter .addTextStyle( 0, 0, 1, 0);
                    mPrinter .addText(crCompany.getString(3) + "\n");// 3
                    mPrinter.addTextSize(1, 1);
                    // Empty company fields are skipped so they leave no blank lines. A NULL column
                    // gives a null string, and trim() then throws, which aborts the whole print
                    // with false.
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }// 4
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }// 5
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }// 6
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }// 7

                    // Joins columns 16 and 18 with a comma, as in "A" and "B" giving "A,B"; only
                    // one present gives that one alone, and none omits the line.
                    String locality = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        locality = crCompany.getString(16).trim();
                    }// 16
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(18).trim();

                        } else {
                            locality = crCompany.getString(18).trim();
                        }
                    }// 18
                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }


                    // Same joining rule for columns 8 and 9.
                    locality = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        locality = crCompany.getString(8).trim();
                    }// 8
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(9).trim();
                        } else {
                            locality = crCompany.getString(9).trim();
                        }
                    }// 9

                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }// 10
                    if (crCompany.getString(12).trim().length() > 0) {
                        // permissions.gstTax of 1 labels the tax number "GSTIN ", and any other
                        // value labels it "TRN ".
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim() + "\n");
                    }// 12
                    if (permissions.EXCS == 1
                            && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim()
                                + "\n");
                    }// 39
                    textData.append("\n");
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());

                    // Turns bold off for the voucher title.
                    mPrinter.addTextStyle(0,
                            0,
                            0,
                            0);
                    textData.append("PHYSICAL STOCK" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // The body is left-aligned; all widths below assume 42 characters per line.
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);

                    textData.append("NO." + mCursor.getString(0) + "\n");
                    // Left half padded to 21 and time right-aligned in 21, so together they fill
                    // one 42-character line; longer values push the time onto the next line.
                    textData.append(String.format("%-21s", "DATE "+ mCursor.getString(1)));
                    textData.append(String.format("%21s", "TIME " + mCursor.getString(2)) + "\n");
                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Godwon : "));
                    textData.append(mCursor.getString(3) + "\n");// 3

                    textData.append(String.format("%-15s", "No Of Items : "));
                    // The count of detail rows is printed above the rows themselves.
                    textData.append(mCursorForDetails.getCount() + "\n");
                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // Bold only for the column header line.
                    mPrinter.addTextStyle(0,
                            0,
                            1,
                            0);
                    mPrinter.addTextSize(1, 1);
                    // Header widths 4+26+7+5 equal 42 and match the rows: the serial and name line
                    // is 4+38, and the second line's 30 blanks put Qty under the "Qty" heading.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-26s", "ItemName"));
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%5s", "Unit")+"\n");


                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0,
                            0,
                            0,
                            0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    for (int k = 0; k < mCursorForDetails.getCount(); k++) {
                        mCursorForDetails.moveToPosition(k);
                        // Serial numbers start at 1.
                        int kk = k + 1;
                        textData.append(String.format("%-4s","" + kk));
                        textData.append(String.format("%-38s",mCursorForDetails.getString(1))+"\n");// 1
                        textData.append(String.format("%30s",""));
                        textData.append(String.format("%7s", MRApplication.decimal.format(mCursorForDetails.getDouble(2))));// 2
                        // The unit is right-aligned in 5; a longer unit pushes the line past 42
                        // characters.
                        textData.append(String.format("%5s", mCursorForDetails.getString(4).trim())+"\n");// 4

                    }

                    textData.append(seperator);
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());
                    mCursorForDetails.close();
                    // Narration is printed only when dbUtils.isNarrationInPrint() allows it and the text is not
                    // blank.
                    if(dbUtils.isNarrationInPrint() && mCursor.getString(4).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + mCursor.getString(4).trim());
                    }// 4

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        // Uses the device clock at print time, not the voucher date.
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }



                }
                mCursor.close();

            }
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds the production receipt for voucher ID with a header, the components, the by-products
     * or scraps, and cost totals; true/false follow the same rules as the physical stock builder.
     */
    private boolean creatProductionData() {
        StringBuilder textData = new StringBuilder();
        try{

            //*** PrintData
            Cursor mCursor = db.rawQuery("Select "
                            + "VoucherNo"                                                  // 0
                            + ",STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate"           // 1
                            + ",STRFTIME('%H:%M',VoucherDate) as VoucherTime"              // 2
                            + ",Godown"                     // 3
                            + ",PRDItemID"                  // 4
                            + ",PRDItemName"                // 5
                            + ",EPRDQty"                    // 6
                            + ",SelectedUnit"               // 7
                            + ",PRDQty"                     // 8
                            + ",PRDUnit"                    // 9
                            + ",BOMName"                    // 10
                            + ",BatchName"                  // 11
                            + ",ExpiryDate"                 // 12
                            + ",FirstUnit"                  // 13
                            + ",SecondUnit"                 // 14
                            + ",ThirdUnit"                  // 15
                            + ",MUNOD"                      // 16
                            + ",ALTUNOD"                    // 17
                            + ",TUNOD"                      // 18
                            + ",EffectiveCost"              // 19
                            + ",AdditionalCost"             // 20
                            + ",TotalProductionCost"        // 21
                            + ",Narration"                  // 22
                            +" from ProductionMaster "
                            +" where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            Cursor mCursorForDetails= db.rawQuery("Select "
                            + "BOMItemName"                 // 0
                            + ",BOMItemQty"                 // 1
                            + ",BOMItemUnit"                // 2
                            + ",BOMItemRate"                // 3
                            + ",BOMItemType"                // 4
                            + ",TotalAMT"                   // 5
                            + ",FirstUnit"                  // 6
                            + ",SecondUnit"                 // 7
                            + ",ThirdUnit"                  // 8
                            + ",MUNOD"                      // 9
                            + ",ALTUNOD"                    // 10
                            + ",TUNOD"                      // 11
                            + ",UnitRate"                   // 12
                            +" from ProductionDetails "
                            +" where MID=? and BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            // Everything whose BOMItemType is not 'Component' lands here; rows with a NULL
            // BOMItemType match neither this query nor the components query, so they appear in
            // neither list.
            Cursor mCursorForByProducts= db.rawQuery("Select "
                            + "BOMItemName"                 // 0
                            + ",BOMItemQty"                 // 1
                            + ",BOMItemUnit"                // 2
                            + ",BOMItemRate"                // 3
                            + ",BOMItemType"                // 4
                            + ",TotalAMT"                   // 5
                            + ",FirstUnit"                  // 6
                            + ",SecondUnit"                 // 7
                            + ",ThirdUnit"                  // 8
                            + ",MUNOD"                      // 9
                            + ",ALTUNOD"                    // 10
                            + ",TUNOD"                      // 11
                            + ",UnitRate"                   // 12
                            +" from ProductionDetails "
                            +" where MID=? and NOT BOMItemType='Component'",
                    new String[]{String.valueOf(ID)});

            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    mCursor.moveToPosition(0);
                    mPrinter .addTextAlign(1);
                    if(dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0 ){
                        try {

                            mPrinter .addImage(logoimg, 0, 0,
                                    logoimg.getWidth(),
                                    logoimg.getHeight(),
                                    1,
                                    0,
                                    0,
                                    -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    mPrinter.addTextSize(2, 2);
                    mPrinter .addTextStyle( 0, 0, 1, 0);
                    mPrinter .addText(crCompany.getString(3) + "\n");// 3
                    mPrinter.addTextSize(1, 1);
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }// 4
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }// 5
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }// 6
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }// 7

                    String locality = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        locality = crCompany.getString(16).trim();
                    }// 16
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(18).trim();

                        } else {
                            locality = crCompany.getString(18).trim();
                        }
                    }// 18
                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }


                    locality = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        locality = crCompany.getString(8).trim();
                    }// 8
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (locality.trim().length() > 0) {
                            locality = locality + "," + crCompany.getString(9).trim();
                        } else {
                            locality = crCompany.getString(9).trim();
                        }
                    }// 9

                    if (locality.trim().length() > 0) {
                        textData.append(locality + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }// 10
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim() + "\n");
                    }// 12
                    if (permissions.EXCS==1
                            && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim()
                                + "\n");
                    }// 39
                    textData.append("\n");
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0,
                            0,
                            0,
                            0);
                    textData.append("PRODUCTION" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("NO." + mCursor.getString(0) + "\n");
                    // Unlike the physical stock receipt, the date and time each take their own
                    // line.
                    textData.append(String.format("%-42s","DATE "+ mCursor.getString(1))+"\n");
                    textData.append(String.format("%-42s","TIME " + mCursor.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Godown : "));
                    textData.append(mCursor.getString(3) + "\n");// 3
                    textData.append(String.format("%-10s", "Item Name : "));
                    textData.append(mCursor.getString(5) + "\n");// 5
                    textData.append(String.format("%-10s", "BOM : "));
                    textData.append(mCursor.getString(10) + "\n");// 10
                    textData.append(String.format("%-10s", "PRD QTY : "));
                    // decimals follow the unit the quantity is stored in
                    textData.append(String.format("%." + (mCursor.getString(9).trim().equals(mCursor.getString(13))? mCursor.getInt(16):(mCursor.getString(9).trim().equals(mCursor.getString(14))? mCursor.getInt(17):mCursor.getInt(18)) ) + "f"
                            , mCursor.getDouble(8))+"\n");// 8
                    textData.append(seperator);
                    // The item name gets its own line; the figures line is 4 blanks, %Cost 7, Qty
                    // 9, Rate 9 and Total 13, which is 42 columns.
                    textData.append(String.format("%-42s","Item Name")+"\n");
                    textData.append(String.format("%-4s",""));
                    textData.append(String.format("%-7s","%Cost"));
                    textData.append(String.format("%9s","Qty"));
                    textData.append(String.format("%9s","Rate"));
                    textData.append(String.format("%13s","Total"));
                    textData.append("\n");
                    textData.append(seperator);
                    textData.append("Components"+"\n");
                    textData.append(seperator);
                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());




                    for (int k = 0; k < mCursorForDetails.getCount(); k++) {
                        mCursorForDetails.moveToPosition(k);
                        textData.append(String.format("%-42s", mCursorForDetails.getString(0) ) +"\n");// 0
                        // Components have no %Cost value, so 11 blanks cover the 4-blank indent
                        // and the 7-wide %Cost column.
                        textData.append(String.format("%-11s",""));
                        // Same unit rule per row: BOMItemUnit (2) against FirstUnit (6) gives
                        // MUNOD (9), against SecondUnit (7) gives ALTUNOD (10), anything else
                        // gives TUNOD (11).
                        textData.append(String.format("%9s", String.format("%."
                                + (mCursorForDetails.getString(2).trim().equals(mCursorForDetails.getString(6))? mCursorForDetails.getInt(9):(mCursorForDetails.getString(2).trim().equals(mCursorForDetails.getString(7))? mCursorForDetails.getInt(10):mCursorForDetails.getInt(11)) ) + "f"
                                , mCursorForDetails.getDouble(1)) ));// 1
                        textData.append(String.format("%9s", String.format("%." + currencyNOD + "f", (mCursorForDetails.getDouble(3)))));// 3
                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", (mCursorForDetails.getDouble(5)))) +"\n");// 5
                    }

                    textData.append(seperator);
                    textData.append("By_Products/Scraps"+"\n");
                    textData.append(seperator);

                    for (int k = 0; k < mCursorForByProducts.getCount(); k++) {
                        mCursorForByProducts.moveToPosition(k);
                        textData.append(String.format("%-42s", mCursorForByProducts.getString(0) ) +"\n");// 0
                        textData.append(String.format("%-4s",""));
                        // By-products fill the %Cost column with UnitRate (12), which is why they
                        // indent by only 4.
                        textData.append(String.format("%7s", MRApplication.decimal.format(mCursorForByProducts.getDouble(12)) ));// 12
                        textData.append(String.format("%9s", String.format("%."
                                + (mCursorForByProducts.getString(2).trim().equals(mCursorForByProducts.getString(6))? mCursorForByProducts.getInt(9):(mCursorForByProducts.getString(2).trim().equals(mCursorForByProducts.getString(7))? mCursorForByProducts.getInt(10):mCursorForByProducts.getInt(11)) ) + "f"
                                , mCursorForByProducts.getDouble(1)) ));// 1
                        textData.append(String.format("%9s", String.format("%." + currencyNOD + "f", (mCursorForByProducts.getDouble(3)))));// 3
                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", (mCursorForByProducts.getDouble(5)))) +"\n");// 5

                    }
                    textData.append(seperator);
                    // Totals use a 20-character label and a 22-wide value, which is 42 columns.
                    textData.append(String.format("%-20s", "Total Add.Cost"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (mCursor.getDouble(20)))) + "\n");// 20

                    textData.append(String.format("%-20s", "Total Effective Cost"));
                    // The extra line break separates the cost inputs from the production cost
                    // totals.
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (mCursor.getDouble(19)))) + "\n\n");// 19

                    textData.append(String.format("%-20s", "Total Prod.Cost"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", (mCursor.getDouble(21)))) + "\n");// 21
                    textData.append(String.format("%-20s", "Rate of Item"));
                    // PRDQty is the divisor, so the rate is per PRDUnit, which is appended after
                    // "/". Example: total cost 250 over PRDQty 4 gives a quotient of 62.5 before
                    // dbUtils.roundValue, formatted to currencyNOD decimals.
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", dbUtils.roundValue((mCursor.getDouble(21) / mCursor.getDouble(8)), currencyNOD)) + "/"
                            + mCursor.getString(9).trim()) + "\n");// 21 / 8




                    textData.append(seperator);

                    mPrinter .addText(textData.toString());
                    textData.delete(0, textData.length());



                    mCursorForDetails.close();
                    mCursorForByProducts.close();

                    if(dbUtils.isNarrationInPrint() && mCursor.getString(22).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + mCursor.getString(22).trim() + "\n");
                    }// 22



                }
                mCursor.close();

            }
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Adds the receipt for ID to the shared printer buffer but does not send it. crCompany must
     * already be open with the company row at position 0, and mPrinter must exist, or the call
     * ends in the catch below.
     */
    private boolean creatReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();
        String gst = "TRN ";

        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            // Fields are read by index, so the column order here is binding: 3 amount, 4 PartyID,
            // 5 party (MailingName, or Party when it is empty), 11 GSTIN, 13 mode ('Cash' or the
            // account name), 15 to 18 cheque and bank, 19 narration, 20 discount, 21 received
            // amount. The address columns are wrapped in ifnull so the trim checks below see ''
            // rather than NULL.
            method = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?";
            Cursor crReceipt=db.rawQuery(method,new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            if (crReceipt != null) {
                if (crReceipt.getCount() > 0) {

                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crReceipt.moveToPosition(0);

                    if(!isEstimate)
                    {
                        // company header with optional logo
                        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                        // The logo prints only when isLogoInPrint() is set, a bitmap is loaded and getLogoUrl() is
                        // non-empty.
                        if(dbUtils.isLogoInPrint()&&logoimg!=null&&dbUtils.getLogoUrl().length()>0) {
                            // A failed image add is swallowed so the text of the receipt still
                            // prints.
                            try {
                                // color, mode, halftone, brightness, compress
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                        1, 0, 0, -2.0, 2);
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }

                        }

                        mPrinter.addTextSize(2,2);
                        mPrinter.addTextStyle(0,0,Printer.TRUE,0);
                        mPrinter.addText(crCompany.getString(3)+ "\n");
                        mPrinter.addTextSize(1,1);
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

                        String contact = "";

                        // Joins columns 16 and 18 with a comma, e.g. "a" and "b" give "a,b". A
                        // single value prints alone, and when both are empty no line is printed.
                        if (crCompany.getString(16).trim().length() > 0) {
                            contact = crCompany.getString(16).trim();
                        }

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (contact.trim().length() > 0) {
                                contact = contact + "," + crCompany.getString(18).trim();
                            } else {
                                contact = crCompany.getString(18).trim();
                            }
                        }

                        if (contact.trim().length() > 0) {
                            textData.append(contact + "\n");
                        }

                        contact = "";
                        // Same joining rule for columns 8 and 9.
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
                            textData.append(contact + "\n");
                        }


                        if (crCompany.getString(10).trim().length() > 0) {
                            textData.append(crCompany.getString(10).trim() + "\n");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            // The label starts as "TRN " and switches to "GSTIN " when gstTax is
                            // 1. The change persists, so the customer tax line at 180 uses the
                            // same label.
                            if (permissions.gstTax == 1)
                                gst = "GSTIN ";
                            textData.append(gst + crCompany.getString(12).trim() + "\n");
                        }
                        textData.append("\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }else
                    {
                        // Estimates skip the company block and print only the getCompanyName2() heading, and
                        // only when it is non-empty.
                        if(dbUtils.getCompanyName2().length()>0)
                        {
                            mPrinter.addTextSize(2,2);
                            mPrinter.addTextStyle(0,0,Printer.TRUE,0);
                            mPrinter.addText(dbUtils.getCompanyName2()+ "\n");

                        }
                    }

                    // Bold set at 71 or 143 stays on through the whole header block and is cleared
                    // only here, so every company line prints bold.
                    mPrinter.addTextStyle(0,0,0,0);
                    textData.append("RECEIPT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("NO."+crReceipt.getString(0)+"\n");

                    // Layout is 42 columns: 21 left-aligned plus 21 right-aligned, e.g. "DATE
                    // dd-mm-yyyy" at the left and "TIME hh:mm" flush right.
                    textData.append(String.format("%-21s", "DATE " + crReceipt.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crReceipt.getString(2)) + "\n");

                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(crReceipt.getString(5) + "\n");
                    if (crReceipt.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crReceipt.getString(6)+ "\n");
                    }
                    if (crReceipt.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crReceipt.getString(7)+ "\n");
                    }
                    if (crReceipt.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crReceipt.getString(8)+ "\n");
                    }
                    if (crReceipt.getString(11).trim().length() > 0) {
                        if (permissions.gstTax == 1) {
                            gst = "GSTIN ";
                        }
                        textData.append(String.format("%-10s", gst));
                        textData.append(crReceipt.getString(11) + "\n");

                    }


                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    textData.append("Received By : " + crReceipt.getString(13) + "\n");
                    // Cheque details print for any mode other than exactly "Cash" or "UPI" after
                    // trimming. The match is case-sensitive, and because mode is the account name
                    // unless RMode is 'Cash', "UPI" matches only an account with that exact name.
                    if (!crReceipt.getString(13).trim().equals("Cash") && !crReceipt.getString(13).trim().equals("UPI")) {
                        textData.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                        textData.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                        textData.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                        textData.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // A 12-column label plus a 30-column right-aligned value makes 42. With
                    // currencyNOD 2 the inner format is "%.2f", so 1234.5 prints as 1234.50. A
                    // wider value is not cut; it pushes the line past 42.
                    textData.append(String.format("%-12s", "Amount"));
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(3))) + "\n");

                    if (dbUtils.isAddDiscInReceipt() && crReceipt.getDouble(20) != 0) {
                        textData.append(String.format("%-12s", "Discount"));
                        // Discount is shown negated, so 50 prints as -50.00. Both lines appear
                        // only when isAddDiscInReceipt() holds and the discount is non-zero.
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(20)*-1)) + "\n");
                        textData.append(String.format("%-12s", "Coll.Amount"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(21))) + "\n");
                    }
                    // Bold switched on here is never switched off again, so references, balances,
                    // narration, signature rows and the printed-on line all print bold as well.
                    mPrinter.addTextStyle(0,0,Printer.TRUE,0);
                    mPrinter.addText( textData.toString());
                    textData.delete(0, textData.length());


                    if (permissions.BWR == 1 && dbUtils.isRefInRecPrint()) {
                        // Rows are matched on MID alone, with no CompanyId condition.
                        Cursor crTemp=db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if(crTemp!=null)
                        {
                            if(crTemp.getCount()>0) {
                                textData.append("\n" + String.format("%-12s", "References") + "\n");
                                // The bill number takes its own full line; the three amounts below
                                // it use 16+13+13 = 42 columns.
                                textData.append(String.format("%-42s", "Bill-No") + "\n");
                                textData.append(String.format("%16s", "B-Amt"));
                                textData.append(String.format("%13s", "Pending"));
                                textData.append(String.format("%13s", "Collection") + "\n");
                                textData.append(seperator);
                                for (int i = 0; i < crTemp.getCount(); i++) {
                                    crTemp.moveToPosition(i);
                                    textData.append(String.format("%-42s", crTemp.getString(3).trim()) + "\n");
                                    // The sign selects the marker: a negative value prints the cr
                                    // string before its absolute value, a positive one the dr
                                    // string, and zero a bare number. E.g. -250 with 2 decimals
                                    // gives the cr text followed by 250.00.
                                    if (crTemp.getDouble(4) < 0) {
                                        textData.append(String.format("%16s", getResources().getString(R.string.cr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(4) * -1)));
                                    } else if (crTemp.getDouble(4) > 0) {
                                        textData.append(String.format("%16s", getResources().getString(R.string.dr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(4))));
                                    } else {
                                        textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTemp.getDouble(4))));
                                    }
                                    if (crTemp.getDouble(5) < 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.cr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(5) * -1)));
                                    } else if (crTemp.getDouble(5) > 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.dr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(5))));
                                    } else {
                                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crTemp.getDouble(5))));
                                    }
                                    if (crTemp.getDouble(6) < 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.cr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(6) * -1)) + "\n");
                                    } else if (crTemp.getDouble(6) > 0) {
                                        textData.append(String.format("%13s", getResources().getString(R.string.dr) + String.format("%." + currencyNOD + "f", crTemp.getDouble(6))) + "\n");
                                    } else {
                                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crTemp.getDouble(6))) + "\n");
                                    }

                                }
                                textData.append(seperator);
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());
                            }

                            crTemp.close();
                        }


                    }


                    if (dbUtils.isOutstandingInPrint()) {

                        mPrinter.addFeedLine(2);
                        textData.append(String.format("%-12s", "Prev.Balance"));
                        // Both balance helpers take the party ID from column 4 along with the
                        // current Type and ID.
                        double prevbal=dbUtils.getOutstandingBeforeBill(crReceipt.getInt(4),Type,ID);
                        double bal=dbUtils.getOutstandingThroughBill(crReceipt.getInt(4),Type,ID);

                        // Here the cr/dr marker follows the number after a space, unlike the
                        // prefixed markers in the references table.
                        if (prevbal < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (prevbal > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", prevbal)) + "\n");
                        }

                        textData.append(String.format("%-12s", "Balance"));
                        if (bal < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", bal * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (bal > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", bal) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", bal)) + "\n");
                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    if (dbUtils.isNarrationInPrint() && crReceipt.getString(19).trim().length() > 0) {

                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crReceipt.getString(19).trim());
                    }

                    // Two 21-column halves per row keep the receiver and issuer fields side by
                    // side across 42 columns.
                    if (dbUtils.isSalesmanNamePrint()) {
                        textData.append("\n");
                        textData.append(String.format("%-21s", "Recvd By:" + dbUtils.getSalesman()));
                        textData.append(String.format("%-21s", "Issued By:") + "\n");
                        textData.append(String.format("%-21s", "Mob:" + dbUtils.getSalesmanMobile()));
                        textData.append(String.format("%-21s", "Mob:") + "\n");
                        textData.append(String.format("%-21s", "SIGN:"));
                        textData.append(String.format("%-21s", "SIGN:") + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }




                    if (dbUtils.isPrintDateInBtPrinter()) {

                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }

                }

                crReceipt.close();
            }
            // Returns true even when no receipt row matches; the printer buffer then holds only
            // the centre alignment and one feed line. False comes only from an exception.
            return  true;

        } catch (Exception ex) {
            // The exception text is shown in tvMessage in place of printing.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Queues a receipt report in the mPrinter buffer without sending it. Returns true when
     * building finishes, even if no receipts matched and nothing was queued. Returns false on any
     * exception and shows its text in tvMessage.
     */
    private boolean creatReceiptReportData() {
        StringBuilder textData = new StringBuilder();
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            //TITLE
            String fMode=getIntent().getStringExtra("FILTER");
            int henceFrom=getIntent().getIntExtra("XREQUEST",0); //1: party-wise
            int lid=getIntent().getIntExtra("LID",0);
            String lname=getIntent().getStringExtra("LNAME");
            String fromDate= getIntent().getStringExtra("FROMDATE");
            String toDate=getIntent().getStringExtra("TODATE");
            // QueryExtra starts with " AND " and every branch below appends a condition, so it
            // always joins onto the WHERE clause as a complete filter.
            String QueryExtra=" AND ";
            if( henceFrom==1) {
                if(lid>0){
                    QueryExtra +="PartyID=" +lid+" ";
                }else {
                    // The name is escaped because it is spliced into the SQL text. String.valueOf
                    // turns a null LNAME into the literal "null".
                    QueryExtra += "Party=" + DatabaseUtils.sqlEscapeString(String.valueOf(lname)) +
                            " AND (VoucherNo like '%" + "" + "%' OR " +
                            "Party like '%" + "" + "%') ";
                }
            }else {
                // LIKE '%%' matches any non-null value, so this only drops rows where both
                // VoucherNo and Party are NULL.
                QueryExtra += "(VoucherNo like '%" + "" + "%' OR " +
                        "Party like '%" + "" + "%') ";
            }
            String QueryExtraSt=" ";
            if(permissions.GSW==1){
                QueryExtraSt=" AND Godown=" + DatabaseUtils.sqlEscapeString(String.valueOf(BaseActivity.dbUtils.getGodown())) + " COLLATE NOCASE";
            }
            // A null FILTER makes this switch throw NullPointerException, and the method returns
            // false. Any value other than the three listed adds no mode filter.
            switch (fMode){
                case "CASH": {QueryExtra+=" AND RMode='Cash' "; break;}
                case "CHEQUE": {QueryExtra+=" AND RMode='Cheque' "; break;}
                case "UPI": {QueryExtra+=" AND RMode='UPI' "; break;}
                default:{break;}
            }
            // Bind order is fromDate, toDate, company, user. date(VoucherDate) yields 'YYYY-MM-DD'
            // and is compared as text, so FROMDATE and TODATE must use that same form to bound the
            // range correctly.
            String rQuery="SELECT pm._id,pm._id as ID," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "Party as LedgerName," +
                    "VoucherAmount,Status," +
                    "RMode as Mode,ifnull(Discount,0.0) as RecDiscount," +
                    "ifnull(ReceivedAmt,0.0) as RecCAmt" +
                    " FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and pm.CompanyID=? and UserId=? "+QueryExtra+QueryExtraSt+
                    " ORDER BY pm._id desc";
            //Totals
             String rValQuery="SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot," +
                    "SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and pm.CompanyID=? and UserId=? "+QueryExtra+QueryExtraSt;
            // The totals, per-mode and list queries share one WHERE clause so the printed totals
            // agree with the listed rows.
            Cursor crValues=BaseActivity.db.rawQuery(rValQuery, new String[]{fromDate,toDate,BaseActivity.dbUtils.getCompanyId(),
                    dbUtils.getAppUser()});
            String rModeValQuery="SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot," +
                    "SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and pm.CompanyID=? and UserId=? "+QueryExtra+QueryExtraSt+" GROUP BY RMode ORDER BY RMode";
            Cursor crModeValues=BaseActivity.db.rawQuery(rModeValQuery, new String[]{fromDate,toDate,BaseActivity.dbUtils.getCompanyId(),
                    BaseActivity.dbUtils.getAppUser()});
           Cursor c = BaseActivity.db.rawQuery(rQuery, new String[]{fromDate, toDate,BaseActivity.dbUtils.getCompanyId(),
                   BaseActivity.dbUtils.getAppUser()});

            // The header and all sections are printed only when at least one receipt matches.
            if (c != null) {
                if (c.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must already hold a row. A NULL in any column read below makes
                    // trim() throw, and the whole report fails.
                    crCompany.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if (BaseActivity.dbUtils.isLogoInPrint() && logoimg != null && BaseActivity.dbUtils.getLogoUrl().length() > 0) {
                        try {
                            // A logo failure is only logged so the report still prints without it.
                            mPrinter.addImage(logoimg, 0, 0,
                                    logoimg.getWidth(),
                                    logoimg.getHeight(),
                                    1,
                                    0,
                                    0,
                                    -2.0,
                                    2);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // The company name prints double size, and the size is set back to 1x1 for the
                    // address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.FALSE);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);
                    String fullAdd = "";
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
                    if (crCompany.getString(16).trim().length() > 0) {
                        fullAdd = crCompany.getString(16).trim();
                    }
                    // Fields 16 and 18 are joined with a comma, e.g. "A" and "B" print as "A,B".
                    // Either one alone prints without the comma.
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (fullAdd.trim().length() > 0) {
                            fullAdd += "," + crCompany.getString(18).trim();
                        } else {
                            fullAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (fullAdd.trim().length() > 0) {
                        textData.append(fullAdd + "\n");
                    }
                    fullAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        fullAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (fullAdd.trim().length() > 0) {
                            fullAdd += "," + crCompany.getString(9).trim();
                        } else {
                            fullAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (fullAdd.trim().length() > 0) {
                        textData.append( fullAdd + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append( crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The permission chooses the tax id label, GSTIN or TRN.
                        textData.append( (permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n" );
                    }
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n" );
                    }
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.FALSE);
                    textData.append( "RECEIPT REPORT\n" );
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("Godown : " + BaseActivity.dbUtils.getGodown()+"\n");
                    textData.append("MODE : " + fMode+"\n");
                    // Every row is laid out to 42 columns: 15+10+17, 34+8, 12+18+12 and 18+12+12.
                    // %-Ns pads but never cuts, so longer values overrun the line.
                    textData.append(String.format("%-42s","DATE : " + fromDate+" to "+toDate) + "\n");
                    // A null LNAME throws here when the report is not party-wise.
                    if(lname.trim().length()>0)  textData.append(String.format("%-42s","LNAME : " + lname) + "\n");
                    textData.append(String.format("%-15s","Particulars"));
                    textData.append(String.format("%10s","Count"));
                    textData.append(String.format("%17s","Amount")+"\n");
                    if(dbUtils.isAddDiscInReceipt()) {
                        textData.append(String.format("%-15s",""));
                        textData.append(String.format("%10s","Discount"));
                        textData.append(String.format("%17s","Col.Amount")+"\n");
                    }
                    crValues.moveToPosition(0);
                    textData.append(String.format("%-15s","Total"));
                    textData.append(String.format("%10s",crValues.getString(1)));
                    // Amounts use currencyNOD decimals, e.g. 1234.5 with 2 prints as "1234.50",
                    // right-aligned in 17 columns.
                    textData.append(String.format("%17s",String.format("%."+currencyNOD+"f" ,crValues.getDouble(0)))+"\n");
                    if(dbUtils.isAddDiscInReceipt()) {
                        textData.append(String.format("%-15s",""));
                        textData.append(String.format("%10s",String.format("%."+currencyNOD+"f" ,crValues.getDouble(2))));
                        textData.append(String.format("%17s",String.format("%."+currencyNOD+"f" ,crValues.getDouble(3)))+"\n");
                    }
                    crValues.moveToPosition(1);
                    if(crModeValues!=null){
                        // Per-mode columns are 0 mode, 1 amount, 2 count, 3 discount and 4
                        // received amount. This matches the order of rModeValQuery.
                        for(int i=0;i<crModeValues.getCount();i++) {
                            crModeValues.moveToPosition(i);
                            textData.append(String.format("%-15s", crModeValues.getString(0)));
                            textData.append(String.format("%10s", crModeValues.getString(2)));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f",
                                    crModeValues.getDouble(1))) + "\n");
                            if(dbUtils.isAddDiscInReceipt()) {
                                textData.append(String.format("%-15s",""));
                                textData.append(String.format("%10s",String.format("%."+currencyNOD+"f" ,crModeValues.getDouble(3))));
                                textData.append(String.format("%17s",String.format("%."+currencyNOD+"f" ,crModeValues.getDouble(4)))+"\n");
                            }
                        }
                        crModeValues.close();
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.FALSE);
                    mPrinter.addTextSize(1, 1);
                    // In party-wise mode every row has the same party, so only the mode is printed
                    // on the first line.
                    if( henceFrom==1) {
                        textData.append(String.format("%-34s", "Mode") + "\n");
                    }else{
                        textData.append(String.format("%-34s", "Party"));
                        textData.append(String.format("%8s", "Mode") + "\n");
                    }
                    textData.append(String.format("%-12s","DATE"));
                    textData.append(String.format("%-18s","VchNo"));
                    textData.append(String.format("%12s","Amount")+"\n");
                    if(dbUtils.isAddDiscInReceipt()) {
                        textData.append(String.format("%-18s",""));
                        textData.append(String.format("%12s","Discount"));
                        textData.append(String.format("%12s","Col.Amount")+"\n");
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.FALSE);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);

                    //RECEIPT LIST
                    for (int i = 0; i < c.getCount(); i++) {

                        c.moveToPosition(i);
                        if( henceFrom==1) {
                            // Indexes follow rQuery, where _id appears twice (0 and 1). So 2 is
                            // the date, 3 VoucherNo, 4 party, 5 amount, 7 mode, 8 discount and 9
                            // received amount. Adding a column before these shifts every index.
                            textData.append(String.format("%-34s", c.getString(7).trim()) + "\n");
                        }else{
                            textData.append(String.format("%-34s", c.getString(4).trim()));
                            textData.append(String.format("%8s", c.getString(7).trim()) + "\n");
                        }
                        textData.append(String.format("%-12s",c.getString(2).trim()));
                        textData.append(String.format("%-18s",c.getString(3).trim()));
                        textData.append(String.format("%12s",String.format("%."+currencyNOD+"f" ,c.getDouble(5))) + "\n");
                        if(dbUtils.isAddDiscInReceipt()) {
                            textData.append(String.format("%-18s",""));
                            textData.append(String.format("%12s",String.format("%."+currencyNOD+"f" ,c.getDouble(8))));
                            textData.append(String.format("%12s",String.format("%."+currencyNOD+"f" ,c.getDouble(9)))+"\n");
                        }
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    c.close();

                }
                c.close();
            }
        return true;
        } catch (Exception e1) {
            tvMessage.setText(e1.toString());
            return false;
        }
    }

    /**
     * Queues a combined print job for one CombinedEntryMaster row (looked up by ID) on mPrinter.
     * The sections run in this order: sales invoice, sales return, receipt, balance, narration,
     * amount in words, QR codes, then the print time. Commands are only added here, never sent.
     * Returns true when the master query gives a null cursor or everything was added. Returns
     * false after any exception.
     */
    private boolean creatSRRData()
    {
        StringBuilder textData = new StringBuilder();
        try {
            String strQuery = "SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?";
            Cursor crMaster = PrinterEpsonTMP20Activity.db.rawQuery(strQuery, new String[]{dbUtils.getCompanyId(), "" + ID});
            if (crMaster == null) return true;
            // The ids stay 0 when no master row exists, so every section below is skipped. Only
            // the balance, narration and footer checks still run.
            int orderID = 0, invoiceID = 0, rtnInvID = 0, receiptId = 0, partyid = 0;
            double bill_amount = 0, rtn_amount = 0, receipt_amt = 0;
            String lpono = "", lpodate = "", amountInWords = "", narration = "";
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                // Column order follows the SELECT: _id, SMID, RTMID, RECMID.
                int sino = 0;
                orderID = crMaster.getInt(sino++);
                invoiceID = crMaster.getInt(sino++);
                rtnInvID = crMaster.getInt(sino++);
                receiptId = crMaster.getInt(sino++);
            }

            /*************************************************** INVOICE HEADER DATA ******************************************************/
            if (invoiceID > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                // Positions read by index: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4
                // PartyID, 5 Party (MailingName when not empty), 6–8 address lines, 11 GSTIN, 14
                // EnteredName, 15 VchType, 16 Narration. The remaining columns are read by name.
                String strMaster = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime" +
                        ",VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
                        "ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,"
                        + "ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber from SalesMaster  " +
                        "where _id =? and CompanyId=?";
                Cursor crInvoice = db.rawQuery(strMaster, new String[]{"" + invoiceID, dbUtils.getCompanyId()});

                // Positions read below follow this SELECT list: 1 ItemName, 3 Qty, 4 fQty, 5 Unit,
                // 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20
                // FirstUnit, 31 ConvQty, 33 AConvQty, 35 RateUnit. Adding or removing a column
                // ahead of any of these shifts every later index.
                String strDetails = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS," +
                        "sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total," +
                        "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") " +
                        "ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009" + "," + currencyNOD + ") END as IncRate," +
                        "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                        "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD" +
                        ",ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0)," +
                        "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                        "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesDetails sd " +
                        "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                        " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
                Cursor crDetails = db.rawQuery(strDetails, new String[]{"" + invoiceID});

                // taxSeprate picks which ledger table to read. `Amount>0 OR Amount<0` drops zero
                // rows and also rows where Amount is NULL.
                String tblName = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
                String strLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tblName + " where MID=? and (Amount>0 OR Amount<0) ";
                Cursor crLedger = db.rawQuery(strLedger, new String[]{"" + invoiceID});

                // Column 0 is the taxable sum. Column 1 also adds VAT, CESS and excise and is
                // printed only as the "Sub Total" line when dbUtils.isIncRateInPrint() is true.
                String strTotal = "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?";
                Cursor crTotal = db.rawQuery(strTotal, new String[]{"" + invoiceID});

                if (crInvoice != null) {
                    if (crInvoice.getCount() > 0) {
                        textData.delete(0, textData.length());
                        // crCompany must already be open and hold at least one row. Its column
                        // positions (3 name, 4–7 address and PIN, 8/9 and 16/18 joined with
                        // commas, 10, 12 tax number) are fixed by whatever query filled it.
                        crCompany.moveToPosition(0);
                        crInvoice.moveToPosition(0);
                        // These values are kept in fields rather than locals because the QR blocks
                        // after all three sections read them. This method never resets them.
                        SAQRString = crInvoice.getString(crInvoice.getColumnIndexOrThrow("SAQREncryptedData")).trim();
						INDEIDetails = crInvoice.getString(crInvoice.getColumnIndexOrThrow("INDEIDetails")).trim();
                        INDEIQREncryptedData = crInvoice.getString(crInvoice.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        INDEIIRNNumber = crInvoice.getString(crInvoice.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                        mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                        // A failure to add the logo image is only logged; the rest of the invoice
                        // still prints.
                        if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        mPrinter.addTextSize(2, 2);
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        // The name is printed at double size with emphasis. The size is reset to
                        // 1x1 before the address lines.
                        mPrinter.addText(crCompany.getString(3) + "\n");
                        mPrinter.addTextSize(1, 1);

                        if (crCompany.getString(4).trim().length() > 0)
                            textData.append(crCompany.getString(4) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            textData.append(crCompany.getString(5) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            textData.append(crCompany.getString(6) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)//PIN
                            textData.append("PIN " + crCompany.getString(7) + "\n");

                        String addr = "";
                        if (crCompany.getString(16).trim().length() > 0)
                            addr = crCompany.getString(16).trim();

                        if (crCompany.getString(18).trim().length() > 0)
                            addr = addr.trim().length() > 0 ? addr + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();

                        if (addr.trim().length() > 0)
                            textData.append(addr + "\n");

                        addr = "";
                        if (crCompany.getString(8).trim().length() > 0)
                            addr = crCompany.getString(8).trim();

                        if (crCompany.getString(9).trim().length() > 0)
                            addr = addr.trim().length() > 0 ? addr + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();

                        if (addr.trim().length() > 0)
                            textData.append(addr + "\n");

                        if (crCompany.getString(10).trim().length() > 0)
                            textData.append(crCompany.getString(10).trim() + "\n");

                        if (crCompany.getString(12).trim().length() > 0)//GSTIN
                            textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);

                        // "TAX INVOICE" versus "BILL OF SUPPLY" is decided only when neither of
                        // the two earlier "INVOICE" conditions holds.
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            textData.append("INVOICE\n");
                        } else if (dbUtils.isCompositionCompany()) {
                            textData.append("INVOICE\n");
                        } else {
                            if (dbUtils.hasTaxSales(invoiceID)) {
                                textData.append("TAX INVOICE\n");
                            } else {
                                textData.append("BILL OF SUPPLY\n");
                            }

                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                        // The "(Copy)" mark needs both dbUtils.isLimitPrintCount() and a positive printMaxLimit,
                        // so the default of 0 never prints it. It is right-aligned in the full 42
                        // columns.
                        if (dbUtils.isLimitPrintCount() && printMaxLimit > 0)
                            if (dbUtils.getPrintCount(Type, ID) > 0)
                                textData.append(String.format("%42s", "(Copy)") + "\n");

                        // Each line is laid out for 42 columns. Every padded row adds up to that
                        // width, e.g. 4+38, 7+5+11+5+14, 12+8+22, 12+30, and 21+21 for date and
                        // time. Widening one field means narrowing another.
                        textData.append(seperator);    //Add Seperator

                        textData.append("NO." + crInvoice.getString(0) + "\n");

                        textData.append(String.format("%-21s", ("DATE " + crInvoice.getString(1))));
                        textData.append(String.format("%21s", ("TIME " + crInvoice.getString(2))) + "\n");
                        textData.append(seperator);

                        textData.append(String.format("%-10s", "Customer : "));
                        // For a party named exactly "Cash", the EnteredName (14) is printed
                        // instead when one was typed in.
                        String enteredName = crInvoice.getString(5).trim().equals("Cash") && crInvoice.getString(14).trim().length() > 0 ? crInvoice.getString(14).trim() : crInvoice.getString(5);
                        textData.append(enteredName + "\n");

                        if (crInvoice.getString(6).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            textData.append(crInvoice.getString(6) + "\n");
                        }

                        if (crInvoice.getString(7).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            textData.append(crInvoice.getString(7) + "\n");
                        }

                        if (crInvoice.getString(8).trim().length() > 0) {
                            textData.append(String.format("%-10s", ""));
                            textData.append(crInvoice.getString(8) + "\n");
                        }

                        if (crInvoice.getString(11).trim().length() > 0) {
                            textData.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                            textData.append(crInvoice.getString(11) + "\n");
                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        /*************** Consignee address data *******************/

                        textData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crInvoice,invoiceID,10,seperator));

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-4s", "Sln"));
                        textData.append(String.format("%-38s", "ItemName") + "\n");
                        textData.append(String.format("%7s", "Qty"));
                        // The Unit/Tax heading and the value printed under it (276) must use the
                        // same condition, or the columns will not match their headings.
                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            textData.append(String.format("%5s", "Unit"));
                        } else {
                            textData.append(String.format("%5s", "Tax"));
                        }

                        String rateInfo = "Rate";
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) rateInfo = "InRate";
                        }
                        textData.append(String.format("%11s", rateInfo));
                        textData.append(String.format("%5s", "Disc"));
                        textData.append(String.format("%14s", "Amount") + "\n");

                        // The extra Inc.Rate/Inc.Amount heading row and the matching per-item row
                        // (296) share this condition.
                        if (dbUtils.isPrintBothRate() && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%5s", ""));
                            textData.append(String.format("%11s", "Inc.Rate"));
                            textData.append(String.format("%5s", ""));
                            textData.append(String.format("%14s", "Inc.Amount") + "\n");
                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(seperator);

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        boolean isFreeItem = false;
                        int no = 0;
                        // Serial numbers come from `no`, not `i`, so rows skipped for zero Qty
                        // leave no gap in the numbering. A row with only a free quantity (fQty
                        // above 0) is not printed here, but it sets isFreeItem and appears in the
                        // free-item list below.
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);

                            if (crDetails.getDouble(4) > 0) isFreeItem = true;
                            if (crDetails.getDouble(3) > 0) {
                                no++;
                                textData.append(String.format("%-4s", ("" + no)));
                                textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                    textData.append(String.format("%5s", crDetails.getString(5)));
                                } else {
                                    textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8))));
                                }


                                // By default the row shows the stored Rate (6) and total (17). In
                                // tax mode with dbUtils.isIncRateInPrint() true and dbUtils.isPrintBothRate() false, it shows
                                // IncRate (18) instead. With an entered discount (column 14 above
                                // 0) the amount is InTotalAmt (19). Otherwise it is Qty times
                                // IncRate, e.g. 3 × 118.00 = 354.00.
                                double enRate = crDetails.getDouble(6);
                                double enAmt = crDetails.getDouble(17);
                                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                    if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                        enRate = crDetails.getDouble(18);
                                        enAmt = crDetails.getDouble(14) > 0 ? crDetails.getDouble(19) : crDetails.getDouble(3) * enRate;
                                    }
                                }

                                textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", enRate)));
                                textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                                textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", enAmt)) + "\n");

                                if (dbUtils.isPrintBothRate() && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                                    // Picks the converted quantity that matches the rate unit:
                                    // ConvQty (31) when RateUnit (35) equals FirstUnit (20),
                                    // otherwise AConvQty (33). A zero quantity gives an inclusive
                                    // rate of 0 instead of a division by zero. Example: InTotalAmt
                                    // 236.00 over qty 2 is 118 before dbUtils.roundValue is applied.
                                    double qty = crDetails.getString(35).equals(crDetails.getString(20)) ? crDetails.getDouble(31) : crDetails.getDouble(33);
                                    double inRate = qty > 0 ? dbUtils.roundValue(crDetails.getDouble(19) / qty, currencyNOD) : 0;
                                    textData.append(String.format("%7s", ""));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", inRate)));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                                }
                            }
                        }

                        // Free items are listed in a second pass with "**" in place of a serial
                        // number, and only their free quantity is shown.
                        if (isFreeItem) {
                            textData.append("*Free Items\n");
                            for (int i = 0; i < crDetails.getCount(); i++) {
                                crDetails.moveToPosition(i);

                                if (crDetails.getDouble(4) > 0) {
                                    textData.append(String.format("%-4s", "**"));
                                    textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                    textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%11s", ""));
                                    textData.append(String.format("%5s", ""));
                                    textData.append(String.format("%14s", "") + "\n");

                                }
                            }
                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        crDetails.close();

                        // An aggregate query always returns one row, so this move succeeds even
                        // for an invoice with no detail rows.
                        crTotal.moveToPosition(0);
                        if (dbUtils.isIncRateInPrint()) {
                            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                            mPrinter.addTextSize(1, 1);
                            textData.append(String.format("%-12s", "Sub Total"));
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");

                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());

                            mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);

                            textData.append(seperator);    //Add Seperator

                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        }

                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            textData.append(String.format("%-12s", "Sub Total"));
                        } else {
                            textData.append(String.format("%-12s", "Taxable Amt"));
                        }
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");

                        crTotal.close();

                        double total;
                        for (int i = 0; i < crLedger.getCount(); i++) {
                            crLedger.moveToPosition(i);

                            total = crLedger.getDouble(2);
                            textData.append(String.format("%-12s", crLedger.getString(0).trim()));
                            textData.append(String.format("%8s", ":"));
                            textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", total)) + "\n");
                        }
                        crLedger.close();

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-12s", "Total"));
                        // The printed total is the stored VoucherAmount, not a sum of the lines
                        // above.
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crInvoice.getDouble(3))) + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        bill_amount = crInvoice.getDouble(3);
                        lpono = crInvoice.getString(crInvoice.getColumnIndexOrThrow("LPONO")).trim();
                        lpodate = crInvoice.getString(crInvoice.getColumnIndexOrThrow("LPODATE")).trim();
                        partyid = crInvoice.getInt(4);
                        amountInWords = dbUtils.getVoucherDeclaration("SALES", crInvoice.getString(15));

                        if(dbUtils.isLpoDetailsInPrint() && lpono.length() > 0){
                            textData.append(String.format(seperator));
                            textData.append("LPO NO :"+lpono+"\n");
                            textData.append("LPO DATE :"+lpodate+"\n");
                            mPrinter.addText(textData.toString());
                            textData.delete(0,textData.length());
                        }

                        if (dbUtils.isNarrationInPrint() && crInvoice.getString(16).trim().length() > 0) {
                            narration = "Narration : " + crInvoice.getString(16).trim();
                        }

                    } else {
                        bill_amount = 0;
                        partyid = 0;
                        amountInWords = "";
                    }
                    crInvoice.close();
                }

            }

            /*************************************************** INVOICE RETURN  ******************************************************/
            if (rtnInvID > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                // Unless dbUtils.isRpQty() is true, returns marked ReplaceOnly='Yes' are excluded, and
                // a missing ReplaceOnly counts as 'No'. The same flag switches the return column
                // layout below.
                String filter = dbUtils.isRpQty() ? " " : "and ifnull(ReplaceOnly,'No')='No'";
                String sr_sql = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime, "
                        + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                        + " ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State "
                        + " ,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber "
                        + " from SalesReturnMaster  where _id =? and CompanyId=?" + filter;
                Cursor crSR = db.rawQuery(sr_sql, new String[]{"" + rtnInvID, dbUtils.getCompanyId()});

                // Positions read below: 1 ItemName, 3 Qty+DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total.
                String sr_sql_details = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total "
                        + "from SalesReturnDetails  where MID=?";
                Cursor crSRDetails = db.rawQuery(sr_sql_details, new String[]{"" + rtnInvID});

                String tblName = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
                String strSRLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tblName + " where MID=? and (Amount>0 OR Amount<0)";
                Cursor crSRLedger = db.rawQuery(strSRLedger, new String[]{"" + rtnInvID});

                String strSRTotal = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?";
                Cursor crSRTotal = db.rawQuery(strSRTotal, new String[]{"" + rtnInvID});

                if (crSR != null) {
                    if (crSR.getCount() > 0) {
                        textData.delete(0, textData.length());
                        crCompany.moveToPosition(0);
                        crSR.moveToPosition(0);

                        RTINDEIDetails = crSR.getString(crSR.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData = crSR.getString(crSR.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber = crSR.getString(crSR.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        textData.append("SALES RETURN\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                        textData.append(seperator);    //Add Seperator

                        textData.append("NO." + crSR.getString(0) + "\n");

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-4s", "Sln"));
                        textData.append(String.format("%-38s", "ItemName") + "\n");
                        // In both layouts the two quantity columns take 14 characters, so Unit,
                        // Rate and Amount stay aligned.
                        if (dbUtils.isRpQty()) {
                            textData.append(String.format("%7s", "RTQty"));
                            textData.append(String.format("%7s", "RPQty"));
                        } else {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%7s", "RTQty"));
                        }

                        textData.append(String.format("%5s", "Unit"));
                        textData.append(String.format("%10s", "Rate"));
                        textData.append(String.format("%13s", "Amount") + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(seperator);

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        // Return rows are numbered i+1 and printed even when their quantity is
                        // zero, unlike sales rows.
                        for (int i = 0; i < crSRDetails.getCount(); i++) {
                            crSRDetails.moveToPosition(i);

                            textData.append(String.format("%-4s", ("" + (i + 1))));
                            textData.append(String.format("%-38s", crSRDetails.getString(1)) + "\n");
                            if (dbUtils.isRpQty()) {
                                textData.append(String.format("%7s", MRApplication.decimal.format(crSRDetails.getDouble(3))));
                                textData.append(String.format("%7s", MRApplication.decimal.format(crSRDetails.getDouble(4))));
                            } else {
                                textData.append(String.format("%7s", ""));
                                textData.append(String.format("%7s", MRApplication.decimal.format(crSRDetails.getDouble(3))));
                            }

                            textData.append(String.format("%5s", crSRDetails.getString(5)));
                            textData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crSRDetails.getDouble(6))));
                            textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crSRDetails.getDouble(17))) + "\n");

                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        crSRDetails.close();

                        crSRTotal.moveToPosition(0);

                        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                            textData.append(String.format("%-12s", "Sub Total"));
                        } else {
                            textData.append(String.format("%-12s", "Taxable Amt"));
                        }
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSRTotal.getDouble(0))) + "\n");

                        crSRTotal.close();

                        for (int i = 0; i < crSRLedger.getCount(); i++) {
                            crSRLedger.moveToPosition(i);

                            textData.append(String.format("%-12s", crSRLedger.getString(0).trim()));
                            textData.append(String.format("%8s", ":"));
                            textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSRLedger.getDouble(2))) + "\n");
                        }
                        crSRLedger.close();

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                        mPrinter.addTextSize(1, 1);

                        textData.append(String.format("%-12s", "Total"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSR.getDouble(3))) + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        mPrinter.addTextSize(1, 1);

                        rtn_amount = crSR.getDouble(3);
                    } else {
                        rtn_amount = 0;
                    }
                    crSR.close();
                }
            }

            /*********************************************  RECEIPT INVOICE ***************************************************/

            if (receiptId > 0) {
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addFeedLine(1);
                // Positions read below: 0 VoucherNo, 3 VoucherAmount, 13 Mode ('Cash' for cash,
                // otherwise the Account), 15 chqdate, 16 chqno, 17 Bankname, 18 Brname.
                String rec_sql = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID"
                        + ",CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3"
                        + ",Email,Mob,GSTIN,State" + ",Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?";
                Cursor crReceipt = db.rawQuery(rec_sql, new String[]{"" + receiptId, dbUtils.getCompanyId()});

                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {

                        textData.delete(0, textData.length());
                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);

                        textData.delete(0, textData.length());

                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                        textData.append("RECEIPT\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append(seperator);    //Add Seperator
                        textData.append("NO." + crReceipt.getString(0) + "\n");

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        textData.append("Received By : " + crReceipt.getString(13) + "\n");
                        // Any mode other than "Cash" or "UPI" prints the cheque and bank lines,
                        // even when those columns are empty.
                        if (!crReceipt.getString(13).trim().equals("Cash") && !crReceipt.getString(13).trim().equals("UPI")) {
                            textData.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                            textData.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                            textData.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                            textData.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                        }

                        textData.append(seperator);    //Add Seperator

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        textData.append(String.format("%-12s", "Amount"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(3))) + "\n");

                        // The style is set before addText so that only the amount line is
                        // emphasized.
                        mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());

                        receipt_amt = crReceipt.getDouble(3);

                    } else {
                        receipt_amt = 0;
                    }
                    crReceipt.close();
                }

            }

            if (dbUtils.isOutstandingInPrint()) {
                mPrinter.addFeedLine(2);
                textData.append(seperator_);
                textData.append(String.format("%-12s", "Prev.Balance"));
                textData.append(String.format("%1s", ":"));
                // Balance block. The sales amount uses resource R.string.shortnameCR, the same label as a
                // negative balance. Receipt and return amounts use R.string.shortnameDR, the same as a
                // positive balance. Negative values are printed as positive numbers, e.g. -150
                // prints "150.00" followed by the label. Note that partyid is only read from the
                // invoice, so with no invoice it is passed on as 0.
                double prev_balance = dbUtils.getOutstandingBeforeBill(partyid, Type, invoiceID);


                if (prev_balance < 0) {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", (prev_balance * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                } else if (prev_balance > 0) {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", prev_balance) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                } else {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", prev_balance)) + "\n");
                }


                double balance = 0;
                if (invoiceID > 0) {
                    textData.append(String.format("%-12s", "Sales AMT"));
                    textData.append(String.format("%1s", ":"));
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", bill_amount) + " " + getResources().getString(R.string.shortnameCR)) + "\n");

                    // Each later section overwrites `balance`, so the printed balance comes from
                    // the last present section, in the order sales, receipt, sales return.
                    balance = dbUtils.getOutstandingThroughBill(partyid, "SALES", invoiceID);
                }
                if (receiptId > 0) {
                    textData.append(String.format("%-12s", "Receipt AMT"));
                    textData.append(String.format("%1s", ":"));
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", receipt_amt) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(partyid, "RECEIPT", receiptId);
                }
                if (rtnInvID > 0) {
                    textData.append(String.format("%-12s", "SReturn AMT"));
                    textData.append(String.format("%1s", ":"));
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", rtn_amount) + " " + getResources().getString(R.string.shortnameDR)) + "\n");

                    balance = dbUtils.getOutstandingThroughBill(partyid, "SALESRETURN", rtnInvID);
                }

                textData.append(String.format("%-12s", "Balance"));
                textData.append(String.format("%1s", ":"));

                if (balance < 0) {
                    textData.append(String.format("%29s", getResources().getString(R.string.shortnameCR) + " " + String.format("%." + currencyNOD + "f", balance * (-1))) + "\n");
                } else if (balance > 0) {
                    textData.append(String.format("%29s", getResources().getString(R.string.shortnameDR) + " " + String.format("%." + currencyNOD + "f", balance)) + "\n");
                } else {
                    textData.append(String.format("%29s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                }
                textData.append(seperator_);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            if (narration.trim().length() > 0) {
                textData.append("\n" + narration + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

            // The amount in words is split into 48-character pieces, one per printed line.
            if (amountInWords.length() > 0) {
                int maxlength = 48;
                List<String> lines = Utils.splitEqually(amountInWords.trim(), maxlength);
                for (int k = 0; k < lines.size(); k++) {
                    textData.append(lines.get(k) + "\n");
                }
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

			// The sales e-invoice QR and IRN print only when IEI is 1, INDEIDetails is "Yes" and
			// an IRN exists. The IRN text has no trailing newline.
			if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                Bitmap bmp = Utils.getQrCode(INDEIQREncryptedData);
                mPrinter.addFeedLine(1);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                textData.append("IRN NUMBER (Sales)\n");
                textData.append(INDEIIRNNumber);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }

			// Same rule for the sales return, using the RT-prefixed fields set in the return
			// section.
			if(permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()){
				Bitmap bmp = Utils.getQrCode(RTINDEIQREncryptedData);
                mPrinter.addFeedLine(1);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                textData.append("IRN NUMBER (Sales Return)\n");
                textData.append(RTINDEIIRNNumber);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
			}

            // This QR is added only when Type is "SALES" and the invoice supplied a non-empty
            // SAQREncryptedData.
            if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                Bitmap bmp = Utils.getQrCode(SAQRString);
                mPrinter.addFeedLine(2);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (dbUtils.isPrintDateInBtPrinter()) {
                mPrinter.addFeedLine(1);
                mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
            }

            crMaster.close();
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

/**
 * Builds the printer command buffer for a sales receipt and receives the printer's completion
 * callback through ReceiveListener. mPrinter is static, so it is shared by every instance.
 */
    
    /**
     * Queues the whole sales receipt for voucher ID into mPrinter's command buffer. Returns true
     * once queued, including when no master row is found, in which case only the centre alignment
     * and one feed are queued. Any exception puts its text in tvMessage and returns false.
     * crCompany, mPrinter, permissions and Type must be set beforehand.
     */
    private boolean creatSalesData() {
        StringBuilder textData = new StringBuilder();
        try {
            String Salesmode = "";              // Sales mode
            int ReceiptID = 0;                  // Receipt ID
            double ReceivedAmount = 0.00;       // Received amount

            // Enable centered alignment
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // Add a single feed line
            mPrinter.addFeedLine(1);

            // Read by position below as 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4 PartyID, 5
            // Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration.
            // Keep this order when editing. The LEFT JOIN leaves RecId and RecAMT at 0 when there
            // is no receipt.
            Cursor crMaster = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount," +
                    "sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

            // Columns are read by position below, so the select-list order is a contract: 3 Qty, 4
            // fQty, 5 Unit, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
            // SecondUnit, 22 MUNOD, 23 ALTUNOD, 35 RateUnit. Inserting a column shifts every later
            // index. IncRate with an entered rate of 100, IGST 18, CESS 0 and currencyNOD 2 is
            // 118.00 unless InclusiveRate is 'Yes'.
            Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
                    "sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+ currencyNOD +") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+ currencyNOD +") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt)" +
                    " InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty," +
                    "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd " +
                    "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});

            String TaxLedger = "SalesLedgerDetails";
            if (permissions.taxSeprate == 1) {
                TaxLedger = "SalesLedgerDetails2";
            }

            // The table name comes from one of two fixed strings. Rows with a zero or NULL Amount
            // are left out, so only ledgers that change the total are listed.
            Cursor crAddLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+TaxLedger+" where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(ID)});

            Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must hold at least one row.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit", which then controls the
                    // cash/credit note, the payment-mode line and the balance block.
                    if (crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        Salesmode = crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        Salesmode = "Credit";
                    }
                    ReceiptID = crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    ReceivedAmount = crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));
                    // Safe to trim because the query replaces NULL with an empty string.
                    SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    if (dbUtils.isLogoInPrint()) {
                        // The logo is added only when a bitmap was loaded.
                        if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                // A failed logo image is only logged, so the rest of the receipt
                                // still prints.
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Double width and height for the company name. Size goes back to 1×1 before
                    // the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    // Column 3 of crCompany is printed as the heading. Its columns are read by
                    // position, so that cursor's column order must not change.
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
                    String City = "";
                    String State = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        City = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (City.trim().length() > 0) {
                            City = City + "," + crCompany.getString(18).trim();
                        } else {
                            City = crCompany.getString(18).trim();
                        }
                    }
                    if (City.trim().length() > 0) {
                        textData.append(City + "\n");
                    }
                    if (crCompany.getString(8).trim().length() > 0) {
                        State = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (State.trim().length() > 0) {
                            State = State + "," + crCompany.getString(9).trim();
                        } else {
                            State = crCompany.getString(9).trim();
                        }
                    }
                    if (State.trim().length() > 0) {
                        textData.append(State + "\n");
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

                    // Text is buffered and flushed before each style or size change. The printer
                    // applies style to text added after the call, so buffered text left unflushed
                    // would take the later style.
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        textData.append("INVOICE\n");
                    } else {
                        if (!dbUtils.isCompositionCompany()) {
                            if (dbUtils.hasTaxSales(ID)) {
                                textData.append("TAX INVOICE\n");
                            } else {
                                textData.append("BILL OF SUPPLY\n");
                            }
                        } else {
                            textData.append("INVOICE\n");
                        }
                    }

                    if (dbUtils.isSalesLblPrint()) {
                        if (Salesmode.equals("Credit")) {
                            // Counted as a cash sale only when a linked receipt exists and its
                            // amount covers the voucher amount in column 3.
                            if (ReceiptID > 0 && crMaster.getDouble(3) <= ReceivedAmount) {
                                textData.append("(cash sale)\n");
                            } else {
                                textData.append("(credit sale)\n");
                            }
                        }
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                        if (dbUtils.getPrintCount(Type, ID) > 0) {
                            // Right-aligned to the full 42-column width.
                            textData.append(String.format("%42s", "(Copy)") + "\n");
                        }
                    }
                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Customer : "));

                    // A party named exactly "Cash" is replaced by the entered customer name when
                    // one was typed.
                    textData.append((((crMaster.getString(5).trim()).equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(6) + "\n");
                    }

                    if (crMaster.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        textData.append(String.format("%-10s", (permissions.gstTax == 1) ? "GSTIN " : "TRN "));
                        textData.append(crMaster.getString(11) + "\n");
                    }

                    textData.append(seperator);


                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    textData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    // The receipt is laid out for 42 columns. 4 + 38 here, 7 + 5 + 11 + 5 + 14 for
                    // the item row, 12 + 30 and 12 + 8 + 22 for the totals, 10 + 16 + 16 for tax
                    // and 21 + 21 for paired fields all add up to 42.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-38s", "ItemName") + "\n");
                    if (dbUtils.isXFieldInPrint()) {
                        textData.append(String.format("%7s", dbUtils.getXField1Label()));
                        textData.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }

                    textData.append(String.format("%7s", "Qty"));
                    // The header must follow the same conditions as the row cells. Under gstTax
                    // 1000 the cell shows the unit, otherwise the IGST percentage.
                    textData.append(String.format("%5s", (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) ? "Unit" : "Tax"));
                    textData.append(String.format("%11s", (dbUtils.isIncRateInPrint() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isPrintBothRate()) ? "Inc.Rate" : "Rate"));
                    textData.append(String.format("%5s", "Disc"));
                    textData.append(String.format("%14s", "Amount") + "\n");

                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        textData.append(String.format("%7s", ""));
                        textData.append(String.format("%5s", ""));
                        textData.append(String.format("%11s", "Inc.Rate"));
                        textData.append(String.format("%5s", ""));
                        textData.append(String.format("%14s", "Inc.Amount") + "\n");
                    }


                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    boolean SHOWFREE = false;
                    int SLN = 0;
                    for (int jj = 0; jj < crDetails.getCount(); jj++) {
                        crDetails.moveToPosition(jj);

                        // Set on the first pass so the second pass over the same cursor runs only
                        // when some line has a free quantity.
                        if (crDetails.getDouble(4) > 0) {
                            SHOWFREE = true;
                        }

                        // Only rows with a positive sold quantity get a serial number. A row with
                        // only a free quantity shows up only in the free-items section, and a row
                        // with both at zero is printed nowhere.
                        if (crDetails.getDouble(3) > 0) {
                            SLN = SLN + 1;

                            textData.append(String.format("%-4s", ""+SLN));
                            textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                            if (dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length() > 0) {
                                textData.append((crDetails.getDouble(27) > 0 ? String.format("%7s",crDetails.getDouble(27)): ""));
                                textData.append((crDetails.getDouble(28) > 0 ? String.format("%7s",crDetails.getDouble(28)): "")+ "\n");
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit is the second unit. With NOD 3, a quantity of 2.5 prints as "
                            // 2.500" in the 7-wide column.
                            int NOD = crDetails.getInt(22);
                            if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                NOD = crDetails.getInt(23);
                            }

                            textData.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                textData.append(String.format("%5s", crDetails.getString(5)));
                            } else {
                                textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8))));
                            }
                            double RT = crDetails.getDouble(6);
                            double AMT = crDetails.getDouble(17);
                            // By default Rate and total are the tax-exclusive figures. They switch
                            // to inclusive values only under these conditions, and only when the
                            // separate Inc.Rate line is not printed.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint()) {
                                if (!dbUtils.isPrintBothRate()) {
                                    RT = crDetails.getDouble(18);

                                    // With an entered discount the stored inclusive total is used
                                    // as is. Without one, the amount is quantity times inclusive
                                    // rate, e.g. 3 × 11.80 = 35.40.
                                    if (crDetails.getDouble(14) > 0) {
                                        AMT = crDetails.getDouble(19);
                                    } else {
                                        AMT = crDetails.getDouble(3) * RT;
                                    }

                                }
                            }
                            textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", RT)));
                            textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", AMT)) + "\n");

                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                double IncRate = 0;
                                double Qty = 0;
                                // The inclusive rate is per the rate unit. When RateUnit matches
                                // FirstUnit the ConvQty quantity is used, otherwise AConvQty. With
                                // InTotalAmt 118.00 and a quantity of 4, the rate is 29.50. A zero
                                // quantity leaves it at 0 and avoids dividing by zero.
                                if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                    Qty = crDetails.getDouble(31);
                                } else {
                                    Qty = crDetails.getDouble(33);
                                }

                                if (Qty > 0) {
                                    IncRate = crDetails.getDouble(19) / Qty;
                                    IncRate = dbUtils.roundValue(IncRate, currencyNOD);
                                }

                                textData.append(String.format("%7s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", IncRate)));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                            }
                        }
                    }

                    // Free items list only the free quantity, with the other columns padded blank
                    // to keep the 42-column width.
                    if (SHOWFREE) {
                        textData.append("*Free Items"+ "\n");
                        for (int jj = 0; jj < crDetails.getCount(); jj++) {
                            crDetails.moveToPosition(jj);
                            if (crDetails.getDouble(4) > 0) {
                                textData.append(String.format("%-4s", "**"));

                                textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                int NOD = crDetails.getInt(22);
                                if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                    NOD = crDetails.getInt(23);
                                }
                                textData.append(String.format("%7s", String.format("%." + NOD + "f", crDetails.getDouble(4))));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%11s", ""));
                                textData.append(String.format("%5s", ""));
                                textData.append(String.format("%14s", "") + "\n");
                            }
                        }
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // Must stay after the free-items pass, which re-reads crDetails.
                    crDetails.close();
                    crTotal.moveToPosition(0);

                    // This subtotal is the tax-inclusive sum from crTotal column 1. The taxable
                    // line below uses the exclusive sum in column 0.
                    if (dbUtils.isIncRateInPrint()) {

                        mPrinter.addTextStyle(0, 0, 1, 0);
                        mPrinter.addTextSize(1, 1);
                        textData.append(String.format("%-12s", "Sub Total"));
                        textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        mPrinter.addTextStyle(0, 0, 0, 0);
                        textData.append(seperator);
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        textData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        textData.append(String.format("%-12s", "Taxable Amt"));
                    }
                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int jj = 0; jj < crAddLedger.getCount(); jj++) {
                        crAddLedger.moveToPosition(jj);
                        textData.append(String.format("%-12s", crAddLedger.getString(0).trim()));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crAddLedger.getDouble(2))) + "\n");

                    }
                    crAddLedger.close();

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-12s", "Total"));
                    // The grand total is the stored voucher amount, not a sum of the printed
                    // lines, so ledger rows and rounding are already inside it.
                    textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");

                    if (dbUtils.isAmtInWordsPrint()) {
                        textData.append(seperator);
                        textData.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");
                        textData.append(seperator);
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
                        // Each line's tax is rounded to currencyNOD decimals before summing, so a
                        // group total can differ from tax on the group's summed value. Two lines
                        // of 10.05 at CGST 9% give 0.90 + 0.90 = 1.80, not 1.81. The tiny added
                        // offset lifts a value stored just below a rounding midpoint so it rounds
                        // up. Only rows with IGST > 0 appear, one row per distinct CGST, SGST and
                        // IGST combination.
                        Cursor crTaxSum = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
                                "SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where " +
                                "MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

                        if (crTaxSum != null) {
                            if (crTaxSum.getCount() > 0) {
                                // The separator passes through String.format here, so any '%' in
                                // it would be read as a format specifier.
                                textData.append(String.format(seperator));
                                textData.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                textData.append(String.format("%-10s", "Tax.Par"));
                                textData.append(String.format("%16s", "Value"));
                                textData.append(String.format("%16s", "Amount") + "\n");

                                for (int p = 0; p < crTaxSum.getCount(); p++) {
                                    crTaxSum.moveToPosition(p);


                                    // IF : Between GST
                                    if (permissions.gstTax == 1) {
                                        // When true, each rate group prints two lines, CGST and
                                        // SGST, each against the same taxable value. Otherwise it
                                        // prints one IGST line.
                                        if (dbUtils.isPartyStateValid(crMaster.getInt(4), crMaster.getString(5), Salesmode)) {
                                            textData.append(String.format("%-10s", "CGST@" + crTaxSum.getDouble(1) + "%"));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(3))) + "\n");

                                            textData.append(String.format("%-10s", "SGST@" + crTaxSum.getDouble(2) + "%"));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(4))) + "\n");
                                        } else {
                                            textData.append(String.format("%-10s", "IGST@" + crTaxSum.getDouble(6) + "%"));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                            textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(5))) + "\n");
                                        }
                                    } else {
                                        // Non-GST tax reuses the IGST rate and amount columns
                                        // under a VAT label.
                                        textData.append(String.format("%-10s", "VAT@" + crTaxSum.getDouble(6) + "%"));
                                        textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(0))));
                                        textData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crTaxSum.getDouble(5))) + "\n");
                                    }
                                }
                                mPrinter.addText(textData.toString());
                                textData.delete(0, textData.length());
                            }
                            crTaxSum.close();
                        }
                    }

                    if (!Salesmode.equals("Credit")) {
                        String RMode = crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            textData.append(String.format(seperator));
                            textData.append(String.format("%-16s", "Payment Mode"));
                            // The stored mode "Account" is printed as "Card"; other modes are
                            // printed unchanged.
                            textData.append(String.format("%-26s", (RMode.equals("Account") ? "Card" : RMode)) + "\n");
                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        }
                    }

                    if (dbUtils.isLpoDetailsInPrint() && crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        textData.append(String.format(seperator));
                        textData.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        textData.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    if (dbUtils.isOutstandingInPrint()) {
                        mPrinter.addFeedLine(2);
                        textData.append(String.format("%-10s", "Prev.Bal"));
                        textData.append(String.format("%2s", ":"));

                        // Balances print as magnitudes with the dr label when negative and the cr
                        // label when positive. Zero gets no label.
                        double PreBalance = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4),Type,ID);
                        double CurrentBalance = dbUtils.getOutstandingThroughBill(crMaster.getInt(4),Type,ID);

                        if (PreBalance < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", (PreBalance * -1)) + " " +getResources().getString(R.string.dr)) + "\n");
                        } else if (PreBalance > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", PreBalance)+ " " +getResources().getString(R.string.cr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f",PreBalance)) + "\n");
                        }

                        if (Salesmode.equals("Credit")) {

                            textData.append(String.format("%-10s", "Sales AMT"));
                            textData.append(String.format("%2s", ":"));
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3)) + " " +getResources().getString(R.string.dr)) + "\n");

                            // The received amount is added back so the shown balance reflects the
                            // receipt. A balance of −500 with 200 received becomes −300 and prints
                            // "300.00" with the dr label.
                            if (ReceiptID > 0) {
                                textData.append(String.format("%-10s", "Rec.AMT"));
                                textData.append(String.format("%2s", ":"));
                                textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", ReceivedAmount)+ " " +getResources().getString(R.string.cr)) + "\n");
                                CurrentBalance = CurrentBalance + ReceivedAmount;
                            }
                        }

                        textData.append(String.format("%-10s", "Balance"));
                        textData.append(String.format("%2s", ":"));
                        if (CurrentBalance < 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", (CurrentBalance * -1))+ " " +getResources().getString(R.string.dr)) + "\n");
                        } else if (CurrentBalance > 0) {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", CurrentBalance)+ " " +getResources().getString(R.string.cr)) + "\n");
                        } else {
                            textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", CurrentBalance)) + "\n");
                        }

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(16).trim().length() > 0) {
                            // Add a single feed line
                            mPrinter.addFeedLine(1);
                            mPrinter.addText("Narration : " + crMaster.getString(16).trim());
                        }
                    }

                    String ExtraText = dbUtils.getVoucherDeclaration("SALES", crMaster.getString(15));

                    if (ExtraText.length() > 0) {
                        // Add a single feed line
                        mPrinter.addFeedLine(1);
                        mPrinter.addText(ExtraText);
                    }

                    // start : Salesman
                    if (dbUtils.isSalesmanNamePrint()) {
                        textData.append("\n");
                        textData.append(String.format("%-21s", "S.Man:" + dbUtils.getSalesman()));
                        textData.append(String.format("%-21s", "R.Name:") + "\n");
                        textData.append(String.format("%-21s", "Mob:" + dbUtils.getSalesmanMobile()));
                        textData.append(String.format("%-21s", "Mob:") + "\n");
                        textData.append(String.format("%-21s", "SIGN:"));
                        textData.append(String.format("%-21s", "SIGN:") + "\n");

                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    // end : Salesman
                    if(permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                        Bitmap IRNImg = Utils.getQrCode(INDEIQREncryptedData);
                        mPrinter.addFeedLine(1);
                        try {
                            // Centre alignment set here stays in effect for everything queued
                            // later, including the printed-on line.
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(IRNImg, 0, 0, IRNImg.getWidth(), IRNImg.getHeight(), 1, 0, 0, -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            textData.append("IRN NUMBER\n");
                            textData.append(INDEIIRNNumber);
                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                    }

                    // Only one QR code is printed, and the sales QR takes precedence over the
                    // alternative one below.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap qrCodeBitmap = Utils.getQrCode(SAQRString);

                        mPrinter.addFeedLine(2);
                        try {
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), 1, 0, 0, -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {

                        String VQRString = getString(R.string.twofourpq, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "", dbUtils.getCompanyCurrencyCode().toUpperCase());

                        Bitmap qrCodeBitmap = Utils.getQrCode(VQRString);

                        mPrinter.addFeedLine(2);
                        try {
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), 1, 0, 0, -2.0, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        // Add a single feed line
                        mPrinter.addFeedLine(1);
                        // This is the time the receipt was built, not the voucher time.
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            // The exception text is shown on screen instead of being thrown.
            tvMessage.setText(e.toString());
        }
        return false;
    }

/**
 * This activity prints sales order receipts through the Epson ePOS2 printer API.
 */

     // Builds the sales order receipt and queues it on the printer; returns false on any error.
     private boolean creatSalesOrderData() {
         StringBuilder textData = new StringBuilder();

         try {
             mPrinter.addTextAlign(Printer.ALIGN_CENTER);
             mPrinter.addFeedLine(1);
    
             // Later code reads this cursor by index: 0 VoucherNo, 1 date, 2 time, 3
             // VoucherAmount, 5 Party, 6-8 addresses, 11 GSTIN, 13 VchType, 14 Narration, 15
             // DeliveryDate. Party falls back to the ledger name only when MailingName is the
             // empty string.
             String strCmd = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?";
             Cursor crMaster = db.rawQuery(strCmd, new String[] { String.valueOf(ID), dbUtils.getCompanyId() });
      
             // The tiny addend lifts values stored just below a half so that SQLite's round()
             // rounds them up. IncRate is enteredRate when rates are tax-inclusive, otherwise
             // enteredRate*(1+(IGST+CESS)/100); for example, 100 at 18% IGST and 0 CESS gives
             // 118.00. Later code reads this cursor by index (3 Qty, 4 fQty, 5 Unit, 17 total, 19
             // InTotalAmt, 21 SecondUnit, 35 RateUnit), so adding or reordering columns shifts
             // every getX call.
             strCmd = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?";
             Cursor crDetails = db.rawQuery(strCmd, new String[] { String.valueOf(ID) });
      
             // taxSeprate 1 reads the ledger lines from the second ledger table.
             String ledgertableName = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
             // This skips ledger rows whose amount is zero or NULL, so only charges that change
             // the total are listed.
             strCmd = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgertableName + " where MID=? and (Amount>0 OR Amount<0)";
             Cursor crLedger = db.rawQuery(strCmd, new String[] { String.valueOf(ID) });
      
             strCmd = "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?";
             Cursor crAmts = db.rawQuery(strCmd, new String[] { String.valueOf(ID) });
      
             if (crMaster != null) {
                 if (crMaster.getCount() > 0) {
                     // The builder is cleared before each block so text is never queued twice.
                     textData.delete(0, textData.length());
                     // crCompany must already be open with at least one row. Otherwise the
                     // exception below ends the method with false.
                     crCompany.moveToPosition(0);
                     crMaster.moveToPosition(0);

                     if (dbUtils.isLogoInPrint()) {
                         mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                         // The logo is added only when an image is loaded. A failure to add it is
                         // swallowed so the rest of the receipt still prints.
                         if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                             try {
                                 mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                         }
                     }
                     else {
                         mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                     }
                     mPrinter.addTextSize(2, 2);
                     // Emphasis is on, so the company name prints bold.
                     mPrinter.addTextStyle(0, 0, 1, 0);
                     // The company name prints at double width and height, then the size goes back
                     // to normal.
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
                     String strAddr = "";
                     // Fields 16 and 18 are joined with a comma, skipping blanks. For example, "A"
                     // and "B" give "A,B", while one alone gets no comma.
                     if (crCompany.getString(16).trim().length() > 0) {
                         strAddr = crCompany.getString(16).trim();
                     }
                     if (crCompany.getString(18).trim().length() > 0) {
                         if (strAddr.trim().length() > 0) {
                             strAddr = strAddr + "," + crCompany.getString(18).trim();
                         }
                         else {
                             strAddr = crCompany.getString(18).trim();
                         }
                     }
                     if (strAddr.trim().length() > 0) {
                         textData.append(strAddr + "\n");
                     }
                     strAddr = "";
                     // Fields 8 and 9 are joined the same way.
                     if (crCompany.getString(8).trim().length() > 0) {
                         strAddr = crCompany.getString(8).trim();
                     }
                     if (crCompany.getString(9).trim().length() > 0) {
                         if (strAddr.trim().length() > 0) {
                             strAddr = strAddr + "," + crCompany.getString(9).trim();
                         }
                         else {
                             strAddr = crCompany.getString(9).trim();
                         }
                     }
                     if (strAddr.trim().length() > 0) {
                         textData.append(strAddr + "\n");
                     }
                     if (crCompany.getString(10).trim().length() > 0) {
                         textData.append(crCompany.getString(10).trim() + "\n");
                     }
                     if (crCompany.getString(12).trim().length() > 0) {
                         // The tax number label is GSTIN only when gstTax is 1, otherwise TRN.
                         textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                     }
                     if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                         textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                     }
                     textData.append("\n");
                     mPrinter.addText(textData.toString());
                     // Text already queued is dropped from the builder before the next section.
                     textData.delete(0, textData.length());
                     //Reset to normal style
                     mPrinter.addTextStyle(0, 0, 0, 0);
                     textData.append("SALES ORDER\n");
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                     textData.append(seperator);
                     textData.append("NO." + crMaster.getString(0) + "\n");
                     // Two 21-character fields fill one 42-character line. Every row below keeps
                     // that width, e.g. 7+5+11+5+14 and 12+8+22.
                     textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                     textData.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                     textData.append(seperator);

                     textData.append(String.format("%-10s", "Customer : "));
                     textData.append(crMaster.getString(5) + "\n");
                     if (crMaster.getString(6).trim().length() > 0) {
                         textData.append(String.format("%-10s", ""));
                         textData.append(crMaster.getString(6) + "\n");
                     }
                     if (crMaster.getString(7).trim().length() > 0) {
                         textData.append(String.format("%-10s", ""));
                         textData.append(crMaster.getString(7) + "\n");
                     }
                     if (crMaster.getString(8).trim().length() > 0) {
                         textData.append(String.format("%-10s", ""));
                         textData.append(crMaster.getString(8) + "\n");
                     }
                     if (crMaster.getString(11).trim().length() > 0) {
                         textData.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                         textData.append(crMaster.getString(11) + "\n");
                     }
                     textData.append(seperator);

                     // The consignee block is appended before the item table.
                     textData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     mPrinter.addTextStyle(0, 0, 1, 0);
                     mPrinter.addTextSize(1, 1);
                     textData.append(String.format("%-4s", "Sln"));
                     textData.append(String.format("%-38s", "ItemName") + "\n");
                     if (dbUtils.isXFieldInPrint()) {
                         textData.append(String.format("%7s", dbUtils.getXField1Label()));
                         textData.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                     }
                     textData.append(String.format("%7s", "Qty"));
                     // When gstTax is 1000 or isUnregisteredCompany() holds, the Tax column shows the unit instead of
                     // the IGST percent. The same test must match in the header, row and total
                     // labels.
                     if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                         textData.append(String.format("%5s", "Tax")); 
                     } else {
                         textData.append(String.format("%5s", "Unit")); 
                     }
                     textData.append(String.format("%11s", "Rate"));
                     textData.append(String.format("%5s", "Disc"));
                     textData.append(String.format("%14s", "Amount") + "\n");
                     if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                         textData.append(String.format("%7s", ""));
                         textData.append(String.format("%5s", ""));
                         textData.append(String.format("%11s", "Inc.Rate"));
                         textData.append(String.format("%5s", ""));
                         textData.append(String.format("%14s", "Inc.Amount") + "\n");
                     }
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     mPrinter.addTextStyle(0, 0, 0, 0);
                     mPrinter.addTextSize(1, 1);
                     textData.append(seperator);
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     // The bare block limits _sno to the billed-item loop.
                     boolean _freeItems = false; {
                         int _sno = 0;

                         for (int i = 0; i < crDetails.getCount(); i++) {
                             double _Rate = 0;
                             crDetails.moveToPosition(i);
                             // Any free quantity sets the flag. Free lines print in a second pass
                             // after the billed items.
                             if (crDetails.getDouble(4) > 0) {
                                 _freeItems = true;
                             }
                             // Only rows with a billed quantity get a serial number. A row with
                             // only a free quantity appears just in the free list.
                             if (crDetails.getDouble(3) > 0) {
                                 _sno++;
                                 textData.append(String.format("%-4s", "" + _sno));
                                 textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");

                                 if (dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length() > 0) {
                                     // Formatting a double with %7s prints Double.toString, so 2.5
                                     // shows as "    2.5".
                                     textData.append(crDetails.getDouble(27) > 0 ? String.format("%7s", crDetails.getDouble(27)) : "");
                                     textData.append((crDetails.getDouble(28) > 0 ? String.format("%7s", crDetails.getDouble(28)) : "") + "\n");
                                 }

                                 // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                 // row's unit is the item's second unit. Both default to 3.
                                 int _NOD = crDetails.getInt(22);
                                 if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                     _NOD = crDetails.getInt(23);
                                 }
                                 textData.append(String.format("%7s", String.format("%." + _NOD + "f", crDetails.getDouble(3))));

                                 if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                     textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8))));
                                 }
                                 else {
                                     textData.append(String.format("%5s", crDetails.getString(5)));
                                 }
                                 textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                                 textData.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                                 textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");
                                 if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                     double _Qty = 0;
                                     // The inclusive rate is InTotalAmt divided by the converted
                                     // quantity that matches the rate unit: ConvQty when RateUnit
                                     // equals FirstUnit, otherwise AConvQty. For example, 236.00
                                     // over 2 gives 118.00.
                                     if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                         _Qty = crDetails.getDouble(31);
                                     } else {
                                         _Qty = crDetails.getDouble(33);
                                     }
                                     // A zero quantity leaves the inclusive rate at 0 instead of
                                     // dividing by zero.
                                     if (_Qty > 0) {
                                         _Rate = dbUtils.roundValue(crDetails.getDouble(19) / _Qty, currencyNOD);
                                     }
                                     textData.append(String.format("%7s", ""));
                                     textData.append(String.format("%5s", ""));
                                     textData.append(String.format("%11s", String.format("%." + currencyNOD + "f", _Rate)));
                                     textData.append(String.format("%5s", ""));
                                     textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                                 }
                             }
                         }
                     }
                     if (_freeItems) {
                         // Free items are listed under their own heading with "**" in place of a
                         // serial number.
                         textData.append("*Free Items\n");
                         for (int i = 0; i < crDetails.getCount(); i++) {
                             crDetails.moveToPosition(i);
                             if (crDetails.getDouble(4) > 0) {
                                 textData.append(String.format("%-4s", "**"));
                                 textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                                 int _NOD = crDetails.getInt(22);
                                 if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                     _NOD = crDetails.getInt(23);
                                 }
                                 // Blank padded columns keep free lines at the same 42-character
                                 // width as billed lines.
                                 textData.append(String.format("%7s", String.format("%." + _NOD + "f", crDetails.getDouble(4))));
                                 textData.append(String.format("%5s", ""));
                                 textData.append(String.format("%11s", ""));
                                 textData.append(String.format("%5s", ""));
                                 textData.append(String.format("%14s", "") + "\n");
                             }
                         }
                     }
                     textData.append(seperator);
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     crDetails.close();

                     // SUM returns one row even with no detail lines, so row 0 always exists.
                     crAmts.moveToPosition(0);

                     if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                         textData.append(String.format("%-12s", "Taxable Amt"));
                     } else {
                         textData.append(String.format("%-12s", "Sub Total"));
                     }
                     textData.append(String.format("%8s", ":"));
                     textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crAmts.getDouble(0))) + "\n");
                     crAmts.close();

                     for (int i = 0; i < crLedger.getCount(); i++) {
                         crLedger.moveToPosition(i);
                         textData.append(String.format("%-12s", crLedger.getString(0).trim()));
                         textData.append(String.format("%8s", ":"));
                         textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                     }
                     crLedger.close();
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     //Bold
                     mPrinter.addTextStyle(0, 0, 1, 0);
                     mPrinter.addTextSize(1, 1);
                     textData.append(String.format("%-12s", "Total"));
                     // The printed total is the voucher's stored amount, not a sum of the lines
                     // above.
                     textData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");
                     mPrinter.addText(textData.toString());
                     textData.delete(0, textData.length());
                     //Reset to normal style
                     mPrinter.addTextStyle(0, 0, 0, 0);
                     mPrinter.addTextSize(1, 1);

                     if (dbUtils.isNarrationInPrint() && crMaster.getString(14).trim().length() > 0) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText("Narration : " + crMaster.getString(14).trim());
                     }
                     if (crMaster.getString(15).trim().length() > 0) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText("Est Delivery Date : " + crMaster.getString(15).trim());
                     }
                     // Consignee text for the voucher type prints only when it is non-empty.
                     String _Consignee = dbUtils.getVoucherDeclaration("ORDER", crMaster.getString(13));
                     if (_Consignee.length() > 0) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText(_Consignee);
                     }
                     if (dbUtils.isPrintDateInBtPrinter()) {
                         mPrinter.addFeedLine(1);
                         mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                     }
                     
                 }
                 crMaster.close();
             }
             // An order with no master row still returns true, with only the opening feed line
             // queued.
             return true;

         } catch (Exception e) {
             // The error text is shown on screen, and the caller gets false and should not send
             // the buffer.
             tvMessage.setText(e.toString());
             return false;
         }
     }

/**
 * Builds Epson receipt jobs by queuing commands on the shared mPrinter. Each builder returns false
 * and shows the exception text in tvMessage if any step throws.
 */
    /**
     * Prints the order header and one line per item. If no master row matches, only the centred
     * alignment and one feed line are queued.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder textData = new StringBuilder();
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            // An empty MailingName falls back to the Party column for the printed customer name.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("SALES ORDER\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    // The two 21-wide fields make one 42-column line, with the date on the left
                    // and the time on the right.
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crMaster.getString(2))+"\n");
                    textData.append(seperator);
                    String buff = String.format("%-10s", "Customer : ");
                    textData.append(buff);
                    buff = crMaster.getString(5);
                    textData.append(buff + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    // Header widths 4 + 30 + 8 give 42 columns. %-30s pads but never truncates, so
                    // a name longer than 30 characters pushes Qty to the right.
                    buff=String.format("%-4s", "Sln");
                    textData.append(buff);
                    buff=String.format("%-30s","ItemName");
                    textData.append(buff);
                    buff=String.format("%8s","Qty");
                    textData.append(buff+"\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // running serial number of the printed item lines
                    int i = 0;
                    for (int j = 0; j < crDetails.getCount(); j++) {
                        crDetails.moveToPosition(j);
                        i++;
                        buff=String.format("%-4s", i+"");
                        textData.append(buff);
                        buff=String.format("%-30s",crDetails.getString(1));
                        textData.append(buff);
                        // The printed quantity is Qty plus fQty, so Qty 2 with fQty 1 prints 3 in
                        // the format of MRApplication.decimal.
                        buff=String.format("%8s", MRApplication.decimal.format(crDetails.getDouble(3)+crDetails.getDouble(4)));
                        textData.append(buff+"\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crDetails.close();
                }
                crMaster.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints a sales report using the intent extras. A missing FILTER makes the switch throw, and
     * a missing LNAME makes the later trim throw. Both end in a false return.
     */
    private boolean creatSalesReportData() {
        StringBuilder textData = new StringBuilder();

        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            String mode=getIntent().getStringExtra("FILTER");
            int xrequest=getIntent().getIntExtra("XREQUEST",0);
            int lid=getIntent().getIntExtra("LID",0);
            String lname=getIntent().getStringExtra("LNAME");
            String fromdt=getIntent().getStringExtra("FROMDATE");
            String todt=getIntent().getStringExtra("TODATE");
            String stateID = " ";
            String Party;

            // With XREQUEST 1 the list is for one party: by PartyID when LID is positive,
            // otherwise by exact name.
            if (xrequest == 1) {
                if (lid > 0) {
                    Party = " AND PartyID=" + lid + " ";
                } else {
                    // quotes are doubled so the name stays a plain SQL literal
                    Party = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // LIKE '%%' matches any non-null value, so this only drops rows where both
                // VoucherNo and Party are NULL.
                Party = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String Godown = " ";
            // When GSW is 1, rows are limited to a Godown equal to dbUtils.getGodown(), compared
            // case-insensitively.
            if(permissions.GSW==1) {
                Godown=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE";
            }
            else{
                Godown=" ";
            }
            // Any other FILTER value leaves stateID blank, so all sales modes are kept.
            switch (mode) {
                case "CASH":
                    stateID = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    stateID = " AND SalesMode='Credit' ";
                    break;
            }
            // All queries share the same WHERE fragments, so the listing, totals and per-mode
            // lines cover the same rows. date() yields YYYY-MM-DD and is compared as text, so
            // FROMDATE and TODATE must use that form. For Cash sales, a non-empty EnteredName is
            // shown as the party.
            Cursor crReport = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " ORDER BY _id desc", new String[]{fromdt, todt, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // SUM(1) counts the matching rows.
            Cursor crMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " ORDER BY _id desc", new String[]{fromdt, todt, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " ORDER BY _id desc) GROUP BY Unit", new String[]{fromdt, todt, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();
            // Per-mode subtotals: column 1 is the amount and column 2 is the count.
            Cursor crModes = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "
                    + Party + stateID + Godown + " GROUP BY SalesMode ORDER BY SalesMode", new String[]{fromdt, todt, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (crReport != null) {
                if (crReport.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // A failure while adding the logo is only logged, and the report goes on
                    // without it.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0,
                                    -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    // The company name prints at double size in bold, then the size goes back to
                    // 1x1 for the address lines.
                    mPrinter.addText(crCompany.getString(3)+"\n");
                    mPrinter.addTextSize(1, 1);

                    // Each company line prints only when non-blank. A NULL column makes trim throw
                    // and fails the whole report.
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
                        textData.append("PIN "+crCompany.getString(7)+"\n");
                    }
                    // Columns 16 and 18 share one line joined by a comma, so "A" and "B" give
                    // "A,B" and only "B" gives "B".
                    String str = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        str = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        str = (str.trim().length() > 0 ? str + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim());
                    }
                    if(str.trim().length()>0) {
                        textData.append(str + "\n");
                    }
                    // Columns 8 and 9 are joined the same way.
                    str="";
                    if (crCompany.getString(8).trim().length() > 0) {
                        str = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        str = (str.trim().length() > 0 ? str + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim());
                    }
                    if(str.trim().length()>0) {
                        textData.append(str + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim()+"\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label before column 12 depends on gstTax.
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()+"\n");
                    }
                    // The excise number prints only when EXCS is 1 and the value is non-blank.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim()+"\n");
                    }
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("SALES REPORT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0,textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("Godown : "+dbUtils.getGodown()+"\n");
                    textData.append("MODE : "+mode+"\n");
                    textData.append(String.format("%-42s", "DATE : " + fromdt + " to "+todt)+"\n");
                    if(lname.trim().length()>0)
                        textData.append(String.format("%-42s", "LNAME : " + lname)+"\n");
                    // Widths 15 + 10 + 17 give 42 columns for the summary table.
                    String buff = String.format("%-15s", "Particulars");
                    textData.append(buff);
                    buff = String.format("%10s", "Count");
                    textData.append(buff);
                    buff = String.format("%17s", "Amount");
                    textData.append(buff+"\n");
                    // The aggregate query always returns one row. Because crReport has rows here,
                    // the sum and count are not NULL.
                    crMaster.moveToPosition(0);
                    buff = String.format("%-15s", "Total");
                    textData.append(buff);
                    buff = String.format("%10s", crMaster.getString(1));
                    textData.append(buff);
                    buff = String.format("%17s", String.format("%." + currencyNOD + "f", crMaster.getDouble(0)));
                    textData.append(buff+"\n");
                    crMaster.moveToPosition(1);
                    if(crModes!=null){
                        for(int j=0;j<crModes.getCount();j++){
                            crModes.moveToPosition(j);
                            buff = String.format("%-15s", crModes.getString(0));
                            textData.append(buff);
                            buff = String.format("%10s", crModes.getString(2));
                            textData.append(buff);
                            buff = String.format("%17s", String.format("%." + currencyNOD + "f", crModes.getDouble(1)));
                            textData.append(buff + "\n");
                        }
                        crModes.close();
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    // With XREQUEST 1 every row has the same party, so only the mode is printed on
                    // the first line of each entry.
                    if(xrequest==1) {
                        buff = String.format("%-34s", "Mode");
                        textData.append(buff + "\n");
                    }else{
                        buff = String.format("%-34s", "Party");
                        textData.append(buff);
                        buff = String.format("%8s", "Mode");
                        textData.append(buff + "\n");
                    }
                    // The second entry line uses 12 + 18 + 12 = 42 columns.
                    buff=String.format("%-12s", "DATE");
                    textData.append(buff);
                    buff=String.format("%-18s","VchNo");
                    textData.append(buff);
                    buff=String.format("%12s","Amount");
                    textData.append(buff+"\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    for (int j = 0; j < crReport.getCount(); j++) {
                        crReport.moveToPosition(j);
                        if(xrequest==1) {
                            // Column 7 is SalesMode (aliased Mode) and column 4 is the displayed
                            // party from the CASE.
                            buff = String.format("%-34s", crReport.getString(7).trim());
                            textData.append(buff + "\n");
                        }else{
                            buff=String.format("%-34s",crReport.getString(4).trim());
                            textData.append(buff);
                            buff = String.format("%8s", crReport.getString(7).trim());
                            textData.append(buff + "\n");
                        }
                        buff=String.format("%-12s", crReport.getString(2).trim());
                        textData.append(buff);
                        buff=String.format("%-18s",crReport.getString(3).trim());
                        textData.append(buff);
                        buff=String.format("%12s",String.format("%." + currencyNOD + "f",crReport.getDouble(5)));
                        textData.append(buff+"\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crReport.close();
                }
                crReport.close();
            }
            crMaster.close();
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    // Builds the sales return receipt for voucher ID into the printer buffer.
    private boolean creatSalesReturnData() {
        StringBuilder textData = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            mPrinter.addFeedLine(1);

            // Rows are read by position later: 0 number, 1 date, 2 time, 3 amount, 4 PartyID, 5
            // party, 6 to 8 the address lines, 11 GSTIN and 13 Narration. The ifnull wrappers keep
            // the trim() calls below from meeting null.
            String Qry = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
                    "PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email," +
                    "Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails," +
                    "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?";

            Cursor crMaster = db.rawQuery(Qry, new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Rows are read by position later: 1 is the name, 3 the quantity plus DQty, 4 FQty, 5
            // Unit, 6 Rate and 17 total. Reordering or inserting columns here shifts those reads.
            Qry = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty as FQty,Unit,Rate,Vat,IGST,CESS," +
                    "disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total," +
                    "Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode," +
                    "ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";

            Cursor crDetails = db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            // Each line's tax is rounded to currencyNOD places before summing, and the tiny addend
            // lifts values stored just under a half. For example, 1.005 is held as 1.00499999…, so
            // it would round to 1.00; with the addend it rounds to 1.01.
            Qry = "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                    "IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";

            db.rawQuery(Qry, new String[]{String.valueOf(ID)}).close();

            String ledgerTable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
            // Comparing against both signs skips rows whose Amount is zero or NULL, so only
            // charges that change the total are printed.
            Qry = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)";

            Cursor crLedger = db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            Qry = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?";

            Cursor crTotal = db.rawQuery(Qry, new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {

                    textData.delete(0, textData.length());
                    // crCompany must already be set and hold at least one row. Its columns are
                    // read by position, from 3 for the name up to 39 for the excise number.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // These fields are kept on the instance after this call. The query's ifnull
                    // defaults mean trim() never sees null here.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    mPrinter.addTextAlign(1);

                    // The logo is optional. An image failure is logged and swallowed so the text
                    // of the receipt still prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            mPrinter.addImage(logoimg, 0, 0,
                                    logoimg.getWidth(), logoimg.getHeight(),
                                    1, 0, 0, -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The company name is printed double size and bold, and the size is returned
                    // to normal right after so the address lines print small.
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
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }

                    // Joins company columns 16 and 18 with a comma, skipping blanks. "A" and "B"
                    // give "A,B", and a blank first value gives just "B".
                    String temp = "";
                    if (crCompany.getString(16).trim().length() > 0) temp = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (temp.trim().length() > 0) temp = temp + "," + crCompany.getString(18).trim();
                        else temp = crCompany.getString(18).trim();
                    }
                    if (temp.trim().length() > 0) textData.append(temp + "\n");
                    temp = "";
                    if (crCompany.getString(8).trim().length() > 0) temp = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (temp.trim().length() > 0) temp = temp + "," + crCompany.getString(9).trim();
                        else temp = crCompany.getString(9).trim();
                    }
                    if (temp.trim().length() > 0) textData.append(temp + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");
                    // The tax number label depends on the tax setting: GSTIN when gstTax is 1, TRN
                    // otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("SALES RETURN\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(0);

                    // Every row is laid out for 42 characters: 21+21, 4+38, 7+7+5+10+13, 12+8+22
                    // and 12+30. String.format pads but never truncates, so a longer value pushes
                    // the rest of its line to the right.
                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    temp = "TIME " + crMaster.getString(2);
                    textData.append(String.format("%21s", temp) + "\n");
                    
                    if (dbUtils.isCashSaleReturn()) {
                        textData.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }

                    textData.append(seperator);

                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(crMaster.getString(5) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(6) + "\n");
                    }

                    if (crMaster.getString(7).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(7) + "\n");
                    }

                    if (crMaster.getString(8).trim().length() > 0) {
                        textData.append(String.format("%-10s", ""));
                        textData.append(crMaster.getString(8) + "\n");
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        textData.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        textData.append(crMaster.getString(11) + "\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-38s", "ItemName") + "\n");
                    // The header and every item row must take the same branch. Otherwise the Qty
                    // column lands under the wrong heading.
                    if (dbUtils.isRpQty()) {
                        textData.append(String.format("%7s", "Qty"));
                        textData.append(String.format("%7s", "RP.Qty"));
                    } else {
                        textData.append(String.format("%7s", ""));
                        textData.append(String.format("%7s", "Qty"));
                    }
                    textData.append(String.format("%5s", "Unit"));
                    textData.append(String.format("%10s", "Rate"));
                    textData.append(String.format("%13s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // The index is bumped before formatting, so serial numbers start at 1.
                    int i = 0;
                    while (i < crDetails.getCount()) {
                        crDetails.moveToPosition(i);
                        i = i + 1;

                        textData.append(String.format("%-4s", i + ""));
                        textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                        if (dbUtils.isRpQty()) {
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        } else {
                            textData.append(String.format("%7s", ""));
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }
                        textData.append(String.format("%5s", crDetails.getString(5)));
                        // currencyNOD is spliced into the pattern, so with 2 the format is "%.2f"
                        // and 12.5 prints as "12.50".
                        textData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                        textData.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17))) + "\n");

                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crDetails.close();

                    crTotal.moveToPosition(0);
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        textData.append(String.format("%-12s", "Sub Total"));
                    } else {
                        textData.append(String.format("%-12s", "Taxable Amt"));
                    }
                    // The colon is right-aligned in 8 characters after a 12-character label, which
                    // places it at column 20 on every summary row.
                    textData.append(String.format("%8s", ":"));
                    textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int k = 0; k < crLedger.getCount(); k++) {
                        crLedger.moveToPosition(k);
                        textData.append(String.format("%-12s", crLedger.getString(0).trim()));
                        textData.append(String.format("%8s", ":"));
                        textData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-12s", "Total"));
                    // The Total line shows the stored VoucherAmount. It is not the sum of the
                    // taxable amount and ledger lines above it.
                    temp = String.format("%." + currencyNOD + "f", crMaster.getDouble(3));
                    textData.append(String.format("%30s", temp) + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    if (dbUtils.isOutstandingInPrint()) {
                        mPrinter.addFeedLine(2);

                        textData.append(String.format("%-12s", "Prev.Balance"));

                        double dbBal = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double balance = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                        // The sign only picks the suffix resource, and the number is always
                        // printed as a magnitude. With currencyNOD 2, -150.5 prints as "150.50"
                        // followed by the first resource string, and zero prints with no suffix.
                        if (dbBal < 0) {
                            String tBal = String.format("%." + currencyNOD + "f", (dbBal * -1)) + " " + getResources().getString(R.string.shortnameCR);
                            textData.append(String.format("%30s", tBal) + "\n");
                        } else if (dbBal > 0) {
                            String tBal = String.format("%." + currencyNOD + "f", (dbBal)) + " " + getResources().getString(R.string.shortnameDR);
                            textData.append(String.format("%30s", tBal) + "\n");
                        } else {
                            String tBal = String.format("%." + currencyNOD + "f", (dbBal));
                            textData.append(String.format("%30s", tBal) + "\n");
                        }

                        textData.append(String.format("%-12s", "Balance"));
                        if (balance < 0) {
                            String tBalance = String.format("%." + currencyNOD + "f", (balance * -1)) + " " + getResources().getString(R.string.shortnameCR);
                            textData.append(String.format("%30s", tBalance) + "\n");
                        } else if (balance > 0) {
                            String tBalance = String.format("%." + currencyNOD + "f", (balance)) + " " + getResources().getString(R.string.shortnameDR);
                            textData.append(String.format("%30s", tBalance) + "\n");
                        } else {
                            String tBalance = String.format("%." + currencyNOD + "f", (balance));
                            textData.append(String.format("%30s", tBalance) + "\n");
                        }
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }

                    if (dbUtils.isNarrationInPrint() && crMaster.getString(13).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crMaster.getString(13).trim());
                    }

                    if (permissions.IEI == 1) {
                        // The QR and IRN print only when the permission is on, INDEIDetails is
                        // exactly "Yes" (case-sensitive) and an IRN is present.
                        if (RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {

                            Bitmap qrCode = Utils.getQrCode(RTINDEIQREncryptedData);
                            mPrinter.addFeedLine(1);
                            // A failed QR image is only logged, so the IRN text below still
                            // prints.
                            try {
                                mPrinter.addTextAlign(1);
                                mPrinter.addImage(qrCode, 0, 0, qrCode.getWidth(),
                                        qrCode.getHeight(), 1, 0, 0, -2.0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            textData.append("IRN NUMBER\n");
                            // There is no trailing newline, so the next text added starts on the
                            // same line.
                            textData.append(RTINDEIIRNNumber);

                            mPrinter.addText(textData.toString());
                            textData.delete(0, textData.length());
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                // Closed whether or not a row was found.
                crMaster.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Appends the item stock report to mPrinter's buffer without sending it. Returns true even
     * when no item matches, in which case only the opening feed line is added. Returns false after
     * showing the exception text in tvMessage, which also covers a null mPrinter or crCompany.
     */
    private boolean creatStockItemData() {
        String FilterItem;
        boolean ISGODOWN, IsGodownSummary,AVAILABLESTOCK;
        StringBuilder textData = new StringBuilder();
        double TotalCV = 0.0d;
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);

            ISGODOWN = getIntent().getBooleanExtra("ISGODOWN", true);
            IsGodownSummary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            AVAILABLESTOCK = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            FilterItem = getIntent().getStringExtra("FILTER");
            Cursor crItem;
            Cursor crTotal;
            String SQL = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit," +
                    "ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0)," +
                    "ifnull(ims.STOUT,0),[CSQTY],ifnull(ims.DQty,0),ifnull(im.MUNOD,3),[CV]" +
                    " FROM ItemMaster im " +
                    "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  ";

            String whereCond = " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? )_COND_AVL_ ";
            String ORDERBY = " ORDER BY im.ItemName";

            String CQty = "ifnull(ims.CLQty,0)";
            // With the godown filter in the ON clause, items with no stock row still appear with
            // zero quantities. Adding "ims.CLQty>0" drops them, because a NULL quantity is never
            // greater than 0. This filter is left out only when isNegativeStock() is set and available stock
            // was not requested.
            String CondAvail = (BaseActivity.dbUtils.isNegativeStock()&&!AVAILABLESTOCK) ? "" : " and ims.CLQty>0 ";
            if (!ISGODOWN) {
                // Outside godown mode the quantity comes from MLSTKQty instead of CLQty.
                CQty = "ifnull(ims.MLSTKQty,0)";
                // otherwise the condition chosen for the godown stock is kept
                if (!BaseActivity.dbUtils.isOrderNegStk() || AVAILABLESTOCK) {
                    CondAvail = " and ims.MLSTKQty>0 ";
                }
            }
            String CV = "ifnull(im.ClosingRate,0)";
            if (BaseActivity.dbUtils.isSalesRate()) {
                // The rate is LocalLed when it is positive, otherwise SalesRate. Without isSalesRate() the
                // item's ClosingRate is used.
                CV = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            SQL = SQL.replace("[CSQTY]", CQty);
            SQL = SQL.replace("[CV]", CV);
            whereCond = whereCond.replace("_COND_AVL_", CondAvail);
            // Bind values must follow the placeholder order: the godown in the JOIN comes first,
            // then the company, then the two LIKE patterns. An empty FILTER gives "%%" and matches
            // every item.
            crItem = MRApplication.db.rawQuery(SQL + whereCond + ORDERBY,
                    new String[]{BaseActivity.dbUtils.getGodown(), BaseActivity.dbUtils.getCompanyId(),
                            "%" + FilterItem + "%", "%" + FilterItem + "%"});

            // Reuses whereCond after _COND_AVL_ has been replaced, and the same CQty and CV
            // expressions. The total therefore covers exactly the rows listed, priced the same
            // way. It needs the same argument order.
            crTotal = MRApplication.db.rawQuery("SELECT " +
                            "SUM(" + CQty + "*" + CV + ")" +
                            " FROM ItemMaster im " +
                            "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  " +
                            whereCond + ORDERBY,
                    new String[]{BaseActivity.dbUtils.getGodown(), BaseActivity.dbUtils.getCompanyId(),
                            "%" + FilterItem + "%", "%" + FilterItem + "%"});

            if (crItem != null) {
                if (crItem.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // Only the first company row is used. The columns read here are trimmed
                    // without null checks, so a NULL value ends the report through the catch
                    // below.
                    crCompany.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo needs isLogoInPrint(), a loaded bitmap and a non-empty getLogoUrl(). An image error is
                    // only logged, so the text still prints.
                    if (BaseActivity.dbUtils.isLogoInPrint() && logoimg != null) {
                        if (BaseActivity.dbUtils.getLogoUrl().length() > 0) {
                            try {
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                        1, 0, 0, -2.0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The company name prints at double size and emphasized; size returns to 1x1
                    // before the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");

                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");//Add Pin

                    String AddressInfo;

                    AddressInfo = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";
                    // Joins the two parts with a comma when both are present: "A" and "B" give
                    // "A,B". If one part is empty, only the other is used.
                    AddressInfo = (crCompany.getString(18).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");

                    AddressInfo = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";
                    AddressInfo = (crCompany.getString(9).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        // A gstTax of 1 labels the tax number GSTIN; any other value labels it
                        // TRN.
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");//Add Excise number
                    }

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("ITEM REPORT" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    // In godown mode the printed godown is the same getGodown() value bound in the JOIN.
                    textData.append("Godown : " + ((ISGODOWN) ? BaseActivity.dbUtils.getGodown() : "Main Location") + "\n");
                    // Padded to the full 42-column width.
                    textData.append(String.format("%-42s", "DATE TIME : " + BaseActivity.dbUtils.getDatabaseNow()) + "\n");
                    if (FilterItem.trim().length() > 0)
                        textData.append("Contains : " + FilterItem + "\n");

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    // Each printed line is 42 columns: 4 + 30 + 8 here, 6 x 7 for the movement
                    // row, and 8 + 10 + 10 + 14 for the value row. %-30s pads but never truncates,
                    // so a longer name shifts the unit to the right.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-30s", "ItemName"));
                    textData.append(String.format("%8s", "Unit")+"\n");

                    if (ISGODOWN && !IsGodownSummary) {
                        textData.append(String.format("%7s", "O.STK"));
                        textData.append(String.format("%7s", "S.IN"));
                        textData.append(String.format("%7s", "S.OUT"));
                        textData.append(String.format("%7s", "SALES"));
                        textData.append(String.format("%7s", "S.RT"));
                        textData.append(String.format("%7s", "D.STK") + "\n");
                        if (BaseActivity.dbUtils.isItemStockWithValue()) {
                            textData.append(String.format("%8s",""));
                            textData.append(String.format("%10s", "C.STK"));
                            textData.append(String.format("%10s", "RATE"));
                            textData.append(String.format("%14s", "CL.Value") + "\n");
                        } else {
                            textData.append(String.format("%42s", "C.STK") + "\n");
                        }
                    } else {
                        textData.append(String.format("%42s", "C.STK") + "\n");
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // i is advanced inside the moveToPosition call, so afterwards it is already
                    // the 1-based serial: position 0 prints as "1".
                    for (int i = 0; i < crItem.getCount(); ) {
                        crItem.moveToPosition(i++);
                        textData.append(String.format("%-4s", "" + (i)));
                        textData.append(String.format("%-30s", crItem.getString(2)));
                        textData.append(String.format("%8s", crItem.getString(3))+"\n");
                        if (ISGODOWN && !IsGodownSummary) {
                            // Indices follow the SELECT list. 4 to 8 and 10 are movement
                            // quantities, 9 is the closing quantity from [CSQTY], 11 is the item's
                            // decimal count (3 when MUNOD is null) and 12 is the rate from [CV].
                            // With 3 decimals, 2.5 prints as "  2.500". Wider values are not cut
                            // and push the row past 42 columns.
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(4))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(5))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(8))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(6))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(7))));
                            textData.append(String.format("%7s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(10))) + "\n");
                            if (BaseActivity.dbUtils.isItemStockWithValue()) {

                                // Closing value of this row only, for example 4 x 12.5 = 50.00
                                // with two currency decimals. Only the rate and the value use
                                // currencyNOD; quantities keep the item's own decimals.
                                TotalCV = (crItem.getDouble(9) * crItem.getDouble(12));
                                textData.append(String.format("%8s", ""));
                                textData.append(String.format("%10s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(9))));
                                textData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItem.getDouble(12))));
                                textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", TotalCV)) + "\n");
                                textData.append(seperator);

                            } else {
                                textData.append(String.format("%42s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(9))) + "\n");
                                textData.append(seperator);
                            }
                        } else {
                            textData.append(String.format("%42s", String.format("%." + crItem.getInt(11) + "f", crItem.getDouble(9))) + "\n");
                            textData.append(seperator);
                        }

                    }

                    if (BaseActivity.dbUtils.isItemStockWithValue()) {
                        crTotal.moveToPosition(0);
                        textData.append(String.format("%-10s", "Total"));
                        // This total comes from the SQL sum, not from the rounded figures printed
                        // per row, so it can differ slightly from adding them up. It is printed
                        // whenever isItemStockWithValue() is set, including summary layouts that show no per-row
                        // value.
                        textData.append(String.format("%32s", String.format("%." + (currencyNOD) + "f", crTotal.getDouble(0))) + "\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crItem.close();
                }
                crItem.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Appends the stock request whose master _id is ID to mPrinter's buffer. The master is matched
     * on company getCompanyId(); details are matched on MID alone. Nothing beyond the alignment is added when
     * no master row exists. Any exception is shown in tvMessage and returns false.
     */
    private boolean creatStockRequestData() {
        StringBuilder textData = new StringBuilder();
        Cursor crStockRequestMaster;
        Cursor crStockRequestDetails;
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            crStockRequestMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), BaseActivity.dbUtils.getCompanyId()});
            crStockRequestDetails = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crStockRequestMaster != null) {
                if (crStockRequestMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    crStockRequestMaster.moveToPosition(0);
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if (BaseActivity.dbUtils.isLogoInPrint() && logoimg != null) {
                        if (BaseActivity.dbUtils.getLogoUrl().length() > 0) {
                            try {
                                mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                        1, 0, 0, -2.0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");

                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");//Add Pin

                    String AddressInfo;

                    AddressInfo = (crCompany.getString(16).trim().length() > 0) ? crCompany.getString(16).trim() : "";
                    AddressInfo = (crCompany.getString(18).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");

                    AddressInfo = (crCompany.getString(8).trim().length() > 0) ? crCompany.getString(8).trim() : "";
                    AddressInfo = (crCompany.getString(9).trim().length() > 0) ? ((AddressInfo.trim().length() > 0) ? AddressInfo + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim()) : AddressInfo;
                    if (AddressInfo.trim().length() > 0)
                        textData.append(AddressInfo + "\n");


                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0) {
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");//Add Excise number
                    }

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    textData.append("STOCK REQUEST" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    textData.append("NO." + crStockRequestMaster.getString(0) + "\n");
                    // DATE is left-aligned and TIME right-aligned in 21 columns each, filling the
                    // 42-column line. The query formats them as day-month-year and 24-hour
                    // hours:minutes.
                    textData.append(String.format("%-21s", "DATE " + crStockRequestMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crStockRequestMaster.getString(2)) + "\n");

                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Godwon : "));
                    textData.append(crStockRequestMaster.getString(3) + "\n");
                    textData.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows, not a sum of quantities.
                    textData.append(crStockRequestDetails.getCount() + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-26s", "ItemName"));
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%5s", "Unit")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // Each item takes two lines: the serial and name, then the quantity and unit
                    // under the Qty and Unit headers (30 + 7 + 5 columns).
                    for (int i = 0; i < crStockRequestDetails.getCount(); ) {
                        crStockRequestDetails.moveToPosition(i++);
                        textData.append(String.format("%-4s", "" + (i)));
                        textData.append(String.format("%-38s", crStockRequestDetails.getString(1)) + "\n");
                        textData.append(String.format("%30s",""));
                        // The quantity uses the shared MRApplication.decimal format, not a
                        // per-item decimal count.
                        textData.append(String.format("%7s", MRApplication.decimal.format(crStockRequestDetails.getDouble(2))));
                        textData.append(String.format("%5s", crStockRequestDetails.getString(4).trim())+"\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crStockRequestDetails.close();

                    // The narration prints only with isNarrationInPrint() and non-empty text; no newline follows
                    // it.
                    if (BaseActivity.dbUtils.isNarrationInPrint() && crStockRequestMaster.getString(4).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crStockRequestMaster.getString(4).trim());//Add Narration
                    }
                    // The print timestamp is added only when isPrintDateInBtPrinter() is set.
                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                crStockRequestMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

/**
 * Screen that connects to an Epson TM-P20 through the ePOS2 SDK, builds a stock transfer printout
 * and shows printer status. Layout widths assume 42 characters per line.
 */

    /**
     * Only queues commands in the printer buffer; nothing prints until printData sends them. Any
     * exception puts its text on screen and returns false. If the master row is missing, nothing
     * is queued and it still returns true.
     */
    private boolean creatStockTransferData() {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(1);
            // The master row must match both the id and the company. The detail rows are selected
            // by MID alone.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate" +
                    ",STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from " +
                    "StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  " +
                    "where MID=?", new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must already point at a company row. If it is null, the exception
                    // lands in the catch and the method returns false.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    mPrinter.addTextAlign(1);

                    // The logo is skipped when the bitmap could not be decoded. An image failure
                    // is caught here so the text part still prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {

                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0,
                                    -2.0, 2);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Company name is printed double size with emphasis on. Size goes back to
                    // normal right after, before the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    // A NULL in any company column read here makes trim() throw, which aborts the
                    // whole printout with false.
                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    // Joins columns 16 and 18 with a comma and drops empty parts, e.g. "A" and "B"
                    // give "A,B", and only "B" gives "B". Columns 8 and 9 below follow the same
                    // rule.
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
                        textData.append(address + "\n");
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
                        textData.append(address + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");

                    // The label depends on the tax mode: GSTIN when gstTax is 1, TRN otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    // The title comes from TransferType, so it reads "STOCK " followed by that
                    // value.
                    textData.append("STOCK " + crMaster.getString(5).trim() + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);

                    textData.append(seperator);
                    textData.append("NO." + crMaster.getString(0) + "\n");
                    // The date and time columns are 21 characters each, together the 42-character
                    // line width.
                    textData.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Godwon : "));
                    textData.append(crMaster.getString(3) + "\n");
                    // UNLOAD, DAMAGETRANSFER and REPLACE transfers have no destination line.
                    if (!crMaster.getString(5).trim().equals("UNLOAD") &&
                            !crMaster.getString(5).trim().equals("DAMAGETRANSFER") &&
                            !crMaster.getString(5).trim().equals("REPLACE")) {
                        // "To Godown : " is longer than 10 characters, so it gets no padding.
                        // "Godwon : " above is padded to 10.
                        textData.append(String.format("%-10s", "To Godown : "));
                        textData.append(crMaster.getString(6) + "\n");
                    }
                    textData.append(String.format("%-15s", "No Of Items : "));
                    textData.append(crDetails.getCount() + "\n");
                    textData.append(seperator);

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    // Header columns are 4+26+7+5 = 42 characters. Each item row below repeats the
                    // Qty and Unit widths at the same offset.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-26s", "ItemName"));
                    textData.append(String.format("%7s", "Qty"));
                    textData.append(String.format("%5s", "Unit") + "\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // An item takes two lines. The first holds the serial number and the name
                        // padded to 38 characters; longer names are not cut and run past the line
                        // width. The second line is indented 30 characters so the quantity and
                        // unit sit under the header.
                        textData.append(String.format("%-4s", "" + (i + 1)));
                        textData.append(String.format("%-38s", crDetails.getString(1)) + "\n");
                        textData.append(String.format("%30s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty and DUnit (columns 5 and 7)
                        // instead of Qty and Unit (columns 2 and 4).
                        if (crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5).trim().equals("REPLACE")) {
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(5))));
                            textData.append(String.format("%5s", crDetails.getString(7).trim()) + "\n");
                        } else {
                            textData.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
                            textData.append(String.format("%5s", crDetails.getString(4).trim()) + "\n");
                        }
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crDetails.close();
                    if (dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0) {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Narration : " + crMaster.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        mPrinter.addFeedLine(1);
                        // Uses the device clock at the moment the printout is built, not the
                        // voucher date.
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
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
     * Ends the transaction, then disconnects. A failure in either step is shown on the UI thread
     * but does not stop the next one. The object is always released at the end.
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

    private void dispPrinterWarnings(PrinterStatusInfo status) {
        StringBuilder warningsMsg = new StringBuilder();

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg.append("" + getString(R.string.handlingmsg_warn_receipt_near_end));
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg.append(getString(R.string.handlingmsg_warn_battery_near_end));
        }
        if (warningsMsg.length() > 0) {
            Utils.showToast(warningsMsg.toString(), 1);
        }
    }

    /**
     * Clears queued commands and detaches the listener so no status callback reaches this activity
     * after release.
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
     * Creates the TM-P20 printer object and registers this activity for send results. Returns
     * false with the error shown if creation fails.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(Printer.TM_P20, Printer.MODEL_ANK, this);
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Only connection and online state block printing here. Cover, paper and other errors do not.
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
     * Messages for every matching condition are concatenated. The result is empty when none match.
     * status must not be null.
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
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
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
     * Sends everything queued so far. On failure the disconnect error is ignored and false is
     * returned.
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
     * With init true it only shows the count. With init false it first records one more print
     * through incrementPrintCount, then shows the new count.
     */
    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
            @Override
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
            finish();
        } else if (v == btnPrint) {
            // The limit is checked only when isLimitPrintCount() is on and the type is one of these five.
            // Printing is refused once the stored count reaches printMaxLimit.
            if (dbUtils.isLimitPrintCount() && ((Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") ||
                    Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) && printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
                Utils.showToast("Print Limit Exceeded", 1);
                return;
            }
            try {
                PrintMposData();
            } catch (Epos2Exception e) {
                // An Epos2Exception is not handled here; it propagates as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_epson_tm_p20_activity);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        // Separator lines are 42 characters to match the column widths used in the layout.
        seperator = Utils.getSeperatorline("-", 42);
        seperator_ = Utils.getSeperatorline("_", 42);
        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // A negative top margin becomes 0. A zero or negative bottom margin becomes 4.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;
        btnPrint = findViewById(R.id.btPrint);
        btnCancel = findViewById(R.id.btCancel);

        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_print_count);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText((dbUtils.getPrinter()) + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));

        // TYPE must be supplied, since equals is called on it below. A missing ID defaults to 0.
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (!dbUtils.getLogoUrl().isEmpty()) {
            File dir;
            // From API level 30 the public Documents directory is used; older builds join the path
            // by hand. Both end in the same relative folder.
            if (Build.VERSION.SDK_INT >= 30) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" +
                        dbUtils.getCompanyId() + "/Logo/");
            } else {
                dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" +
                        dbUtils.getCompanyId() + "/Logo/");
            }
            if (!dir.exists())
                dir.mkdirs();
            File imgFile = new File(dir, dbUtils.getCompanyId() + ".jpg");
            // decodeFile returns null when the file is absent, which leaves logoimg null and the
            // logo skipped.
            logoimg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        if (dbUtils.isLimitPrintCount() && ((Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") ||
                Type.equals("SALESRETURN") || Type.equals("PAYMENT")))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // onCreate already runs on the UI thread, so this block runs at once. The connection and
        // status check happen synchronously on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!initializeObject()) {
                        return;
                    }

                    if (!connectPrinter()) {
                        btnPrint.setEnabled(false);
                        return;
                    }

                    // Status is read only after a successful connect.
                    PrinterStatusInfo status = mPrinter.getStatus();

                    dispPrinterWarnings(status);

                    if (!isPrintable(status)) {
                        tvMessage.setText(makeErrorMessage(status));
                        try {
                            mPrinter.disconnect();
                        } catch (Exception ex) {
                            //Do nothing
                        }
                        btnPrint.setEnabled(false);
                        return;
                    }
                    btnPrint.setEnabled(true);
                } catch (Exception ex) {
                    tvMessage.setText(ex.toString());
                }
            }
        });

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disconnectPrinter();
        finalizeObject();
        if (crCompany != null) crCompany.close();

    }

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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Empty results mean the request was cancelled, so nothing is re-requested.
            if (grantResults.length == 0) {
                return;
            }
            List<String> deniedPermissions = new ArrayList<>();
            // Only storage write and coarse location denials are collected; any other permission
            // is ignored.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_DENIED)
                    deniedPermissions.add(permissions[i]);
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED)
                    deniedPermissions.add(permissions[i]);
            }
            if (!deniedPermissions.isEmpty()) {
                // The denied ones are handed to this call with the same request code 100.
                androidx.core.app.ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_PERMISSION);
            }
        }
    }
}
