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

/**
 * Builds receipts and reports for an Epson printer reached over Bluetooth through the ePOS2 SDK.
 * The mPrinter field is static, so every instance of this activity shares one printer object.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener {
    private static final int REQUEST_PERMISSION = 100;
    private Cursor crCompany = null;
    private TextView tvMessage, tvPrinter, tvPrintCount;
    private View btnPrint, btnCancel, vw_PrintCount;
    private ApplicationPermissions permissions;
    public static Printer mPrinter;
    private String Type,FROM;
    private boolean isEstimate;
    private int ID;
    private String seperator="",seperator_="";
    private int topTear,bottomTear;
    private int currencyNOD=2,printMaxLimit=0;
    private Bitmap logoimg=null;
    private String SAQRString="";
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
        crCompany =db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",new String[]{dbUtils.T()});
        if(dbUtils.f2()) {
            // Godown-level details override the company's where they are set
            String sql="Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
                    " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                    " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ";
            // The select list is positional. Readers fetch 3 DisplayName, 4 to 6 Address1 to 3, 7
            // PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State and 39
            // ExciseNo, so inserting or reordering columns shifts every printed field. The godown
            // name is matched without regard to case.
            crCompany =db.rawQuery(sql,new String[]{dbUtils.T(),dbUtils.C0()});
        }

        // A null Type throws NullPointerException here. A Type matching no case still gets the
        // feeds and the cut, giving a blank slip.
        switch (Type) {

            case "SALES":
                if(permissions.SRR!=0) {
                    // Estimates are never counted; only final sales prints call updatePrintCount.
                    if (!isEstimate) {
                        creatSRRData();
                        updatePrintCount(false);
                    } else
                        creatEstimateSalesData();
                }else {
                    if (!isEstimate) {
                        creatSalesData();
                        updatePrintCount(false);
                    } else
                        creatEstimateSalesData();
                }
                break;
            case "RECEIPT":
                creatReceiptData();
                updatePrintCount(false);
                break;
            case "ORDER":
                // When P0 is set, the order prints in the detailed form and its print count is not
                // updated.
                if (dbUtils.P0())
                    creatSalesOrderDetailsData();
                else {
                    creatSalesOrderData();
                    updatePrintCount(false);
                }
                break;
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "STOCKITEM":
               creatStockItemData();
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }
        mPrinter.addFeedLine(bottomTear);
        mPrinter.addCut(1);
        printData();
    }

    private boolean connectPrinter() {
        if (mPrinter == null) {
            return false;
        }
        try {
            // ePOS2 expects a target of the form "BT:" followed by the Bluetooth address.
            mPrinter.connect("BT:" + dbUtils.i2(), Printer.PARAM_DEFAULT);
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
        }
        return true;
    }

    /**
     * Prints the day's totals passed in the intent extras. With no SUMMARYDATA it adds nothing and
     * returns true, so only the feeds and cut print. Any failure, such as an empty company cursor
     * or a null column hitting trim(), shows the exception and returns false. The caller still
     * queues the feed and cut.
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
            // The logo is added only when D1 is on, a bitmap is loaded and O() is non-empty. A
            // logo error is only logged, so the text header still prints.
            if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0){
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
            str.append("User : " + dbUtils.C1() + "\n");
            str.append("Godown : " + dbUtils.C0() + "\n");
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

                // The discount row is included only when x() is on.
                if(dbUtils.x()) {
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


}
