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

/**
 * Screen that prints documents on a 2-inch NGX Bluetooth printer through the shared
 * BluetoothPrinter instance. The Type field picks which document PrintMposData builds.
 */
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Static and shared, so a connection made elsewhere is reused here, and its state outlives
     * this activity.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    public static SharedPreferences mSp;
    private String FROM;
    private int ID;
    private String Type;
    private View btnCancel;
    private View btnPrint;
    private ApplicationPermissions permissions;
    private Typeface tf;
    private TextView tvMessage;
    private TextView tvPrintCount;
    private TextView tvPrinter;
    private View vw_PrintCount;
    private Context mContext = null;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private int topTear,bottomTear;
    private boolean isEstimate;
    private Bitmap logoimg = null;
    private String INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="";
    private String RTINDEIDetails="No",RTINDEIQREncryptedData="",RTINDEIIRNNumber="";

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        // Only messages with what 1 are handled. arg1 2 shows a "Connecting" toast and arg1 3
        // enables the print button, so printing is offered only once the connected state is
        // reported.
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 1:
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
     * Each step must happen in this order: check the connection, feed topTear, load crCompany,
     * build the document for Type, send the buffer, then feed bottomTear. The builders read
     * crCompany, so the query must run before the switch.
     */
    private void PrintMposData() {
        // connection state 3 means the printer is connected
        if (mBtp.getConnectionState() != 3){
            Toast.makeText(PrinterNgx2InchActivity.this, "Printer is not connected", Toast.LENGTH_SHORT).show();
            return;
        }
        mBtp.feedLines(topTear);
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        // When godown details are used, this result replaces the CompanyMaster one. ifnull takes
        // each godown value and falls back to the company value. Builders read columns by
        // position, for example 3 DisplayName, 12 GSTIN, 16 Country, 18 State and 39 ExciseNo, so
        // reordering this select list shifts every printed field. The WHERE is on the godown, so a
        // godown name with no row gives an empty cursor.
        if(dbUtils.useGodownCompanyDetails()){ crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(),dbUtils.getGodownName()}); }

        // A null Type throws here, because switching on a null String raises NullPointerException.
        // An unmatched Type still feeds and flushes the printer with nothing added.
        switch (Type){
            case "LSREPORT":
                creatLSReportData();
                break;

            case "SALES":
                // Sales print only when SRR is 0. Estimates never update the print count.
                if(permissions.SRR==0) {
                    if (!isEstimate) {
                        creatSalesData();
                        updatePrintCount(false);
                    }else {
                        creatEstimateSalesData();
                    }
                }else{Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",1);}
                break;

            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;

            case "RECEIPT":
                creatReceiptData();
                updatePrintCount(false);
                break;

            case "ORDER":
                // The detailed order layout leaves the print count unchanged. Only the summary
                // layout updates it.
                if(dbUtils.isSalesOrderDetailsPrint()){
                    creatSalesOrderDetailsData();
                }else {
                    creatSalesOrderData();
                    updatePrintCount(false);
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
        // Runs after every branch, so the tear feeds happen even when a builder fails or prints
        // nothing.
        mBtp.printBuffered();
        mBtp.feedLines(bottomTear);
    }


    /**
     * Prints the daily summary from the "SUMMARYDATA" extra. It returns true without printing
     * anything when that extra is missing. It returns false only when building throws, and then
     * the error text is shown in tvMessage.
     */
    private boolean creatDailyActiveSummaryData(){
        // 37 underscores printed after a 5-space indent give 42 columns, the same width as each
        // amount row.
        String esc = Utils.getSeperatorline("_",37);

        StringBuilder sb=new StringBuilder();
        String summaryDate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summary = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        if(summary != null) {
            try {
                sb.delete(0, sb.length());
                // Only the first company row is used. On an empty cursor the getString calls
                // throw, and the catch below ends the report.
                crCompany.moveToPosition(0);
                TextPaint paint=new TextPaint();
                paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                // Only the company name is printed bold at size 24. The address block switches to
                // normal at size 20.
                paint.setTextSize(24);
                paint.setColor(Color.BLACK);
                mBtp.printLine("\n");
                mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
                mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                sb.delete(0, sb.length());
                // Each header line is added only when its column is non-blank after trimming. A
                // null column throws inside the try instead.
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
                // Country and State share one line, comma-joined, for example "Country,State".
                // Either one prints alone when the other is blank.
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

                // Phone and mobile are joined the same way on one line.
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
                if (crCompany.getString(12).trim().length() > 0) {
                    // The label depends on the tax mode: "GSTIN " when gstTax is 1, otherwise "TRN
                    // ".
                    sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                }
                // The excise number prints only when EXCS is 1 and the value is non-blank.
                if(permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                }
                sb.append("DAILY ACTIVITY SUMMARY REPORT\n");
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
                sb.delete(0, sb.length());
                sb.append(seperator);
                sb.append("User : " + dbUtils.getUserName() + "\n");
                sb.append("Godown : " + dbUtils.getGodownName() + "\n");
                sb.append("Date : " + summaryDate + "\n");
                sb.append(seperator);
                // Each section prints only when its permission is 1.
                if (permissions.sales == 1) {
                    sb.append("SALES\n");
                    // Each row is a 5-space indent, a label left-aligned in 25 columns, and an
                    // amount right-aligned in 12 with currencyNOD decimals. For example, 1234.5
                    // with currencyNOD 2 gives "     1234.50". Longer labels or amounts are not
                    // cut, so they widen the line.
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
                    // The discount row appears only when receipt discount is enabled. The total
                    // below is printed from receiptTotAMT as given, not summed from these rows.
                    if (dbUtils.isReceiptDiscountEnabled()) {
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

                // Expenses always print, with no permission check.
                sb.append("EXPENSES\n");
                sb.append(String.format("%5s", ""));
                sb.append(String.format("%-25s", "Total Exp.AMT"));
                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summary.pettyExpToT)) + "\n");
                sb.append(seperator);
                // Printed with ALIGN_NORMAL so the fixed-width columns stay aligned.
                mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
                sb.delete(0, sb.length());
            } catch (Exception e) {
                tvMessage.setText(e.toString());
                return false;
            }
        }
        return true;
    }


}
