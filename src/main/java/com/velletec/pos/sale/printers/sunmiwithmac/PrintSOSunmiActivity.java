package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage, tvPrinter, tvPrintCount;
    private View btnPrint, btnCancel;
    private String FROM, Type;
    private int ID;
    private View vw_PrintCount;
    private final String[] mStrings = {"CP437", "CP850", "CP860", "CP863", "CP865", "CP857"
            , "CP737", "CP928", "Windows-1252", "CP866", "CP852", "CP858",
            "CP874", "Windows-775", "CP855", "CP862", "CP864", "GB18030", "BIG5", "KSC5601", "utf-8"};
    private int topTear, bottomTear;
    private boolean isBold, isUnderLine;
    private String testFont;
    private boolean isEstimate = false;

    private ApplicationPermissions permissions;

    private int record;
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";

    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private String SAQRString = "";
    //IRN details
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    //RTIRN details
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private void PrintMposData() {
        // Every builder reads this cursor by column position, not by name, so both queries must
        // keep the same column order. The godown query's ifnull picks the godown value and falls
        // back to the company value. Positions used here are 3 DisplayName, 4-6 Address1-3, 7
        // PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State and 39 ExciseNo.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.T()});
        // When dbUtils.f2() is set, the godown query replaces the company cursor. GodownName is
        // matched case-insensitively. If no godown row matches, the cursor is empty and the
        // builders end in their catch.
        if (dbUtils.f2())
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.T(), dbUtils.C0()});
        // Type must be non-null: a switch on a null String throws, and this happens outside the
        // try below. An unknown Type builds nothing and prints whatever forcheck already holds.
        switch (Type) {
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;
            case "ORDER":
                // With dbUtils.P0() the detailed order print is used, and it breaks before the
                // print count is updated.
                if (dbUtils.P0()) {
                    creatSalesOrderDetailsData();
                    break;
                } else {
                    if (!dbUtils.p3())
                        creatSalesOrderData();
                    else
                        creatSalesOrderDataUAEFormat();
                    updatePrintCount(false);
                }
                break;
            case "SALES":
                // The print count is only updated for SALESRETURN, ORDER without P0, RECEIPT, and
                // non-estimate SALES when SRR is 0. Estimates and the SRR path never update it.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (!dbUtils.p3())
                            creatSalesData();
                        else
                            creatSalesDataUAEFormat();
                        updatePrintCount(false);
                        break;
                    } else {
                        creatEstimateSalesData();
                        break;
                    }
                } else {
                    if (!isEstimate)
                        creatSRRData();
                    else
                        creatEstimateSalesData();
                }
                break;
            case "RECEIPT":
                creatReceiptData();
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
        // job. Any printing exception is swallowed here.
        try {
            onPrintData(forcheck.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a 32-character-wide daily summary from the SUMMARYDATA extra. When that extra is
     * missing, nothing is appended and the method still returns true.
     */
    private boolean creatDailyActiveSummaryData() {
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
                dataToPrint.append("User : " + dbUtils.C1() + "\n");
                dataToPrint.append("Godown : " + dbUtils.C0() + "\n");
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
                    // The receipt discount row is only printed when dbUtils.x() is set, and it
                    // sits above the total rule.
                    if (dbUtils.x()) {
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
}
