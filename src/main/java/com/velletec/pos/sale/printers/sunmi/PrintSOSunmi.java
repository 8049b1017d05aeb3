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

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {
    private int ID;
    private String FROM,Type;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    private View btnPrint,btnCancel;
    private EditText bname;
    private TextView tvPrinter,tvPrintCount,tvMessage;
    private View vw_PrintCount;
    private String seperator="";
    private boolean isEstimate;

    private ApplicationPermissions permissions;

    StringBuilder forcheck=new StringBuilder();

    private Cursor crCompany=null;
    /**
     * currencyNOD sets the decimal places in every "%.Nf" amount format. The default of 2 prints
     * 12.5 as 12.50.
     */
    private int currencyNOD=2,printMaxLimit=0,topTear,bottomTear;
    private String  SAQRString="",INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="",RTINDEIDetails="No",RTINDEIQREncryptedData="",RTINDEIIRNNumber="";

    /** Loads the company header, builds the document for the current Type and sends it to the Bluetooth printer. */
    private void PrintMposData() {

        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.T()});

        if(dbUtils.f2()){
            // Builders read this cursor by column index, so keep the column order: 3 DisplayName,
            // 4 to 6 Address1 to Address3, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16
            // Country, 18 State and 39 ExciseNo. Each godown value overrides the company value
            // unless it is null.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.T(), dbUtils.C0()});
        }


        // An unknown Type builds nothing and falls through to the print block.
        switch (Type) {
           case "RECEIPT":
                creatReceiptData();
                // The print count is updated only after the document is built, and only for
                // RECEIPT, non-estimate SALES, SALESRETURN and non-detail ORDER prints. Reports
                // and estimates leave it unchanged.
                updatePrintCount(false);
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "SALES":
                if(permissions.SRR==0) {
                    if (!isEstimate) {
                        if (!dbUtils.p3()) {
                            creatSalesData();
                        } else {
                            creatSalesDataUAEFormat();
                        }
                        updatePrintCount(false);
                    } else {
                        creatEstimateSalesData();
                    }
                }else{
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",1);
                }
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;
            case "ORDER":
                // This early break skips updatePrintCount for the detail order format.
                if(dbUtils.P0()){
                    creatSalesOrderDetailsData();
                    break;
                }
                if(!dbUtils.p3()) {
                    creatSalesOrderData();
                }else{
                    creatSalesOrderDataUAEFormat();
                }
                updatePrintCount(false);
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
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

        // The steps run in this order, and the first exception ends the sequence and is discarded.
        // This block runs for every Type, including the default case and the SALES branch that
        // only shows a toast.
        try {
            findBT(dbUtils.i2());
            openBT();
            sendData();
            closeBT();
        } catch (Exception e) {
        }
    }

    /**
     * Appends the daily summary text to forcheck. It returns true even when no SUMMARYDATA extra
     * is present, in which case nothing is appended. It returns false after showing the exception
     * text in tvMessage.
     */
    private boolean creatDailyActiveSummaryData() {

        String dataDate;
        char REPEATSTRING='_';

        // This count equals the amount column width, so the underline spans exactly the 12 amount
        // characters.
        int repeatcount = 12;
        String repeatedString = Utils.getSeperatorline(REPEATSTRING + "", repeatcount);

        StringBuilder builder = new StringBuilder();
        dataDate=getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData=(DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            if(summaryData!=null) {
                builder.delete(0, builder.length());

                // Only the first row is used. If the query returned no row, the reads below throw
                // and end in the catch.
                crCompany.moveToPosition(0);
                builder.append(StringUtils.center(crCompany.getString(3), 32) + "\n");
                // A null column makes trim throw, which also ends the whole build through the
                // catch, so every header column read here must be non-null.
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
                // Country and State are joined with a comma when both are present, so "X" and "Y"
                // print as "X,Y". If only one is present, it prints alone.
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

                // Phone and mobile are joined the same way as Country and State.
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
                    // The tax-number label depends on gstTax: 1 prints GSTIN, and any other value
                    // prints TRN.
                    builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 32) + "\n");
                }
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        builder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                }
                builder.append("\n");
                builder.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 32) + "\n");
                builder.append(seperator);
                builder.append("User : " + dbUtils.C1() + "\n");
                builder.append("Godown : " + dbUtils.C0() + "\n");
                builder.append("Date : " + dataDate + "\n");
                builder.append(seperator);
                // Each section prints only when its permission flag equals 1.
                if (permissions.sales == 1) {
                    builder.append("SALES\n");
                    builder.append(String.format("%-20s", "Credit Sales AMT"));
                    // Each row is a 20-character left-aligned label plus a 12-character
                    // right-aligned amount, which makes 32 and matches the centered header width.
                    // For example, 1234.5 with currencyNOD 2 becomes "     1234.50". An amount
                    // longer than 12 characters is not cut, so that line grows past 32.
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Cash Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "UPI Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Card Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");
                    // These 20 spaces push the underline under the amount column only.
                    builder.append(String.format("%20s", ""));
                    builder.append(repeatedString);
                    builder.append(String.format("%-20s", "Total Sales AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
                }
                if (permissions.salesOrder == 1) {
                    builder.append("ORDER\n");
                    builder.append(String.format("%-20s", "Sales Order AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");
                }
                if (permissions.receipt == 1) {
                    builder.append("RECEIPT\n");
                    builder.append(String.format("%-20s", "Cash Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "Cheque Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");
                    builder.append(String.format("%-20s", "UPI Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");
                    // The discount row is included only when dbUtils.x() holds. The underline and
                    // the receipt total follow either way.
                    if (dbUtils.x()) {
                        builder.append(String.format("%-20s", "Total Disc AMT"));
                        builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                    }
                    builder.append(String.format("%20s", ""));
                    builder.append(repeatedString);
                    builder.append(String.format("%-20s", "Total Receipt AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");
                }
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
                if (permissions.salesReturn == 1) {
                    builder.append("SALES RETURN\n");
                    builder.append(String.format("%-20s", "Sales Return AMT"));
                    builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");
                }
                // The expenses section has no permission check and always prints when summary data
                // is present.
                builder.append("EXPENSES\n");
                builder.append(String.format("%-20s", "Total Exp.AMT"));
                builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");


                builder.append(seperator);
            }
                // forcheck is not cleared here, so repeated builds accumulate in it.
                forcheck.append(builder);
            builder.delete(0,builder.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
        return false;
    }

}
