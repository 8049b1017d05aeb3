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
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;

/**
 * Prints sales, order, receipt, report and stock documents on the 3-inch printer held in the
 * shared mBtp instance. Type selects the document and ID, FROM and isEstimate refine it.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener{

    private TextView	tvPrinter, tvMessage, tvPrintCount;
    private View btnPrint, btnCancel, vw_PrintCount;
    public static g2.b_2 mBtp = g2.b_2.INSTANCE;

    private Typeface tf;
    private Context mContext = null;

    public static SharedPreferences mSp = null;

    private String seperator = "";

    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit=0;

    private String Type;
    private int ID;
    private String FROM;
    private boolean isEstimate;//For Estimate Sales applicable in Sale
    private ApplicationPermissions permissions;

    private int topTear;
    private int bottomTear;

    private Bitmap logoimg=null;

    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // printer status update
                    // Only what 1 with arg1 3 or 2 is handled. Every other message is ignored.
                    switch (msg.arg1) {
                        case 3: // disconnected
                            // Re-enabling here lets the user retry a print after the connection
                            // drops.
                            btnPrint.setEnabled(true);
                            break;
                        case 2: // connecting
                            Toast.makeText(PrinterNgx3InchActivity.this,"Connecting",Toast.LENGTH_SHORT).show();
                            break;
                    }

                    break;
            }
        }

    };

    private void PrintMposData() {

        // state 3 means the printer is connected
        if(PrinterNgx3InchActivity.mBtp.G()!=3){
            Toast.makeText(this,"Printer is not connected",Toast.LENGTH_SHORT).show();
            return;
        }

        // topTear is passed before the content and bottomTear after it, whatever Type printed.
        PrinterNgx3InchActivity.mBtp.b(topTear);
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",
                new String[]{dbUtils.getCompanyId()});

        // The join must list its columns in the same order as CompanyMaster, because every reader
        // of crCompany fetches by position (3 DisplayName, 4 to 6 address lines, 7 PinCode, 8
        // Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State, 39 ExciseNo). Godown values
        // win through ifnull, with the company value as fallback. If no godown row matches, the
        // cursor is empty.
        if(dbUtils.useGodownDetails())
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName," +
                            "ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode," +
                            "ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
                            "Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID," +
                            "pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear," +
                            "IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo " +
                            "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  " +
                            "WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                  new String[]{dbUtils.getCompanyId(),dbUtils.getGodownName()});

        // A null Type throws here, since a switch on a String dereferences it. An unmatched Type
        // prints nothing between the two tear calls.
        switch (Type){
            case "RECEIPT":
                // Only receipts, non-estimate sales, non-detail orders and sales returns update
                // the print count. The other types print without counting.
                creatReceiptData(); updatePrintCount(false); break;
            case "PETTYEXPENSE":creatPettyExpenseData(); break;
            case "SALES":
                // Any SRR value other than 0 blocks sales printing and shows the support message
                // instead.
                if(permissions.SRR==0){
                    if(!isEstimate){
                        creatSalesData(); updatePrintCount(false);
                    }else
                        creatEstimateSalesData();
                }else{
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",Toast.LENGTH_LONG);
                }
                break;
            case "ORDER":
                if(dbUtils.isOrderDetailsPrint())
                    creatSalesOrderDetailsData();
                else {
                    creatSalesOrderData();
                    updatePrintCount(false);
                }break;
            case "ORDERREPORT":creatOrderReportData(); break;
            case "RECEIPTREPORT":creatReceiptReportData(); break;
            case "PETTYEXPENSEREPORT":creatPettyExpenseReportData(); break;
            case "SALESREPORT":creatSalesReportData(); break;
            case "SALESRETURN":creatSalesReturnData(); updatePrintCount(false); break;
            case "STOCKREQUEST":creatStockRequestData(); break;
            case "STOCKTRANSFER":creatStockTransferData(); break;
            case "STOCKITEM":creatStockItemData(); break;
            case "DAILYACTIVITYSUMMARY":creatDailyActiveSummaryData(); break;
            case "LSREPORT":creatLSReportData(); break;
            case "LSDETAILS":creatLSDetailsData(); break;
            case "GRN/GRV":creatGRNGRVData(); break;
            case "PHYSICALSTOCK":creatPhysicalStockData(); break;
        }
        // K() runs after every type, including an unmatched one or a blocked sale.
        PrinterNgx3InchActivity.mBtp.K();
        PrinterNgx3InchActivity.mBtp.b(bottomTear);
    }

    /**
     * Builds the daily activity summary from the DATADATE and SUMMARYDATA intent extras. Output is
     * a centered company header followed by left-aligned section rows.
     */
    private boolean creatDailyActiveSummaryData(){
        // seperator1 is used only for the short rules above each section total. seperator frames
        // the header and the end of the report.
        String seperator1 = Utils.getSeperatorline("_",37);
        StringBuilder strBuilder = new StringBuilder();
        String Date = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData SummaryData =
                (DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");

        // A null SUMMARYDATA skips all printing, yet the method still returns true.
        if(SummaryData!=null)
        try {
            strBuilder.delete(0, strBuilder.length());
            // With an empty cursor, or a null in any column read below, the getString or trim call
            // throws. The catch then aborts the whole summary and returns false.
            crCompany.moveToPosition(0);

            TextPaint paintCompName = new TextPaint();
            paintCompName.setTypeface(Typeface.create(tf, Typeface.BOLD));
            paintCompName.setTextSize(24);
            paintCompName.setColor(Color.BLACK);

            mBtp.q("\n");
            mBtp.r(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paintCompName);
            mBtp.r(strBuilder.toString(), Layout.Alignment.ALIGN_CENTER, paintCompName);
            strBuilder.delete(0, strBuilder.length());

            /* Show Company Address details */
            if (crCompany.getString(4).trim().length() > 0) //AddLine1
                strBuilder.append(crCompany.getString(4) + "\n");
            if (crCompany.getString(5).trim().length() > 0) //AddLine2
                strBuilder.append(crCompany.getString(5) + "\n");
            if (crCompany.getString(6).trim().length() > 0) //AddLine3
                strBuilder.append(crCompany.getString(6) + "\n");
            if (crCompany.getString(7).trim().length() > 0) //PinCode
                strBuilder.append("PIN " + crCompany.getString(7) + "\n");
            String place = "";
            // Country and State join as "Country,State", with no space. Either one prints alone
            // when the other is blank, and nothing prints when both are blank.
            if (crCompany.getString(16).trim().length() > 0) //Country
                place = crCompany.getString(16).trim();
            if (crCompany.getString(18).trim().length() > 0) { //State
                if (place.trim().length() > 0)
                    place += ("," + crCompany.getString(18).trim());
                else
                    place = crCompany.getString(18).trim();
            }
            if (place.trim().length() > 0)
                strBuilder.append(place + "\n");
            place = "";

            // Phone and mobile are combined by the same rule as country and state.
            if (crCompany.getString(8).trim().length() > 0) //Phone
                place = crCompany.getString(8).trim();
            if (crCompany.getString(9).trim().length() > 0) { //Mobile
                if (place.trim().length() > 0)
                    place += ("," + crCompany.getString(9).trim());
                else
                    place = crCompany.getString(9).trim();
            }
            if (place.trim().length() > 0)
                strBuilder.append(place + "\n");

            if (crCompany.getString(10).trim().length() > 0) { //Email
                strBuilder.append(crCompany.getString(10).trim() + "\n");
            }

            if (crCompany.getString(12).trim().length() > 0) {//GSTN
                // gstTax 1 labels the number GSTIN. Any other value labels it TRN.
                strBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                        + crCompany.getString(12).trim() + "\n");
            }
            // The excise line needs both the EXCS permission and a non-blank value.
            if(permissions.EXCS==1){ //Excise No
                if(crCompany.getString(39).trim().length() > 0) {
                    strBuilder.append("EXCISE NO: " +
                            crCompany.getString(39).trim() + "\n");
                }
            }
            /* After Company Address details... */
            strBuilder.append("DAILY ACTIVITY SUMMARY REPORT\n");

            // The paint is reused, so the name line keeps size 24 bold, and everything sent from
            // here on uses size 20 normal.
            paintCompName.setTextSize(20);
            paintCompName.setTypeface(Typeface.create(tf, Typeface.NORMAL));

            mBtp.r(strBuilder.toString(),Layout.Alignment.ALIGN_CENTER, paintCompName);
            strBuilder.delete(0,strBuilder.length());

            strBuilder.append(seperator);
            strBuilder.append("User : " + dbUtils.getUserName()+"\n");
            strBuilder.append("Godown : " + dbUtils.getGodownName()+"\n");
            strBuilder.append("Date : " + Date +"\n");
            strBuilder.append(seperator);

            // Each section prints only when its permission flag is exactly 1.
            if(permissions.sales==1){
                strBuilder.append("SALES"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s", "Credit Sales AMT"));
                // Each amount row is 5 spaces, a 25-wide left-aligned label and a 12-wide
                // right-aligned amount, 42 columns in all. With currencyNOD 2, 1234.5 becomes
                // "1234.50", left-padded to 12. The width is only a minimum, so longer amounts
                // push the row past 42.
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesCreditTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cash Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesCashTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","UPI Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesUPITotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Card Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesCardTotAMT))+"\n");

                strBuilder.append(String.format("%5s", ""));
                // The 5-space indent plus the 37 passed to getSeperatorline line up with the 25 +
                // 12 label and amount columns.
                strBuilder.append(seperator1);

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Total Sales AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.salesTotAMT))+"\n");
            }
            if(permissions.salesOrder==1){
                strBuilder.append("ORDER" + "\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s", "Sales Order AMT"));
                strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", SummaryData.orderTotAMT)) + "\n");
            }
            if(permissions.receipt==1){
                strBuilder.append("RECEIPT"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cash Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.CashTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cheque Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.ChequeTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","UPI Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.UPITotAMT))+"\n");
                // The discount row is added only when receipt discount is on. The receipt total
                // below comes straight from SummaryData, not from these rows.
                if(dbUtils.isReceiptDiscount()){
                    strBuilder.append(String.format("%5s", ""));
                    strBuilder.append(String.format("%-25s","Total Disc AMT"));
                    strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.receiptTotDiscAMT))+"\n");
                }

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(seperator1);

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Total Receipt AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.receiptTotAMT))+"\n");
            }
            if(permissions.payment==1){
                strBuilder.append("PAYMENT"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cash Payment AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.payCashTotAMT))+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Cheque Payment AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.payChequeTotAMT))+"\n");

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(seperator1);

                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s","Total Payment AMT"));
                strBuilder.append(String.format("%12s",String.format("%."+currencyNOD+"f",SummaryData.payTotAMT))+"\n");
            }
            if(permissions.salesReturn==1){
                strBuilder.append("SALES RETURN"+"\n");
                strBuilder.append(String.format("%5s", ""));
                strBuilder.append(String.format("%-25s", "Sales Return AMT"));
                strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", SummaryData.srTotAMT)) + "\n");
            }
            // Expenses print with no permission check, so this section always appears.
            strBuilder.append("EXPENSES"+"\n");
            strBuilder.append(String.format("%5s", ""));
            strBuilder.append(String.format("%-25s", "Total Exp.AMT"));
            strBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", SummaryData.pettyExpToT)) + "\n");
            strBuilder.append(seperator);

            mBtp.r(strBuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paintCompName);
            strBuilder.delete(0, strBuilder.length());
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
