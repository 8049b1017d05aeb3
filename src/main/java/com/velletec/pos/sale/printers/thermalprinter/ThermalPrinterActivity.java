package com.velletec.pos.sale.printers.thermalprinter;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.BluetoothUtil;

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvPrinter, tvPrintCount, tvMessage;
    private View vw_PrintCount, btnPrint, btnCancel;

    private BluetoothUtil printer_utils;

    /**
     * Each creat method appends its finished text here, and onPrintData sends the whole buffer.
     */
    private StringBuilder forcheck = new StringBuilder();
    private String Type, seperator = "";
    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private ApplicationPermissions permissions;

    private String FROM;
    private int ID;

    private boolean isCounter2;
    private int printMaxLimit = 0;

    private boolean isEstimate;

    private int topTear, bottomTear;

    private String SAQRString = "";

    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private void PrintMposData() {
        // Later reads go by column index, so this query and the godown query below must yield the
        // same column order; the godown query's order is DisplayName at 3, Address1 to Address3 at
        // 4 to 6, PinCode 7, Phone 8, mobile 9, Email 10, GSTIN 12, Country 16, State 18 and
        // ExciseNo 39.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.T()});


        if (dbUtils.f2()) {
            // Godown values win over company values column by column, since ifnull falls back to
            // CompanyMaster only where the godown field is null.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email," +
                    "CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName," +
                    "AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo " +
                    "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.T(), dbUtils.C0()});
        }

        // A Type matching no case appends nothing, but onPrintData below still runs with whatever
        // forcheck already holds.
        switch (Type) {
            case "SALES":
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (!dbUtils.p3())
                            creatSalesData();
                        else
                            creatSalesDataUAEFormat();

                        // The print count only moves for real sales, returns, receipts and orders;
                        // estimates, reports and the detailed order print leave it unchanged.
                        updatePrintCount(false);

                    } else {
                        creatEstimateSalesData();
                    }
                } else {
                    // Nothing is appended here, yet onPrintData still runs afterwards.
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team", 1);

                }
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
                if (dbUtils.P0()) {
                    creatSalesOrderDetailsData();
                } else {
                    if (!dbUtils.p3())
                        creatSalesOrderData();
                    else
                        creatSalesOrderDataUAEFormat();
                    updatePrintCount(false);
                }
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }

        // Any exception from printing is swallowed, so a failed print gives no message on this
        // path.
        try {
            this.onPrintData(forcheck.toString());
        } catch (Exception ignored) {

        }
    }

    private boolean creatDailyActiveSummaryData() {
        String mDivideBy = Utils.getSeperatorline("_", 43);
        StringBuilder result = new StringBuilder();
        String mDateOfData = getIntent().getStringExtra("DATADATE");

        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            if (summaryData != null) {
                result.delete(0, result.length());

                // The cursor needs at least one row; with none, getString throws, the catch shows
                // the error and the method returns false.
                crCompany.moveToPosition(0);
                //Header Section
                result.append(StringUtils.center(crCompany.getString(3), 48) + "\n");

                // A null column makes trim() throw, which ends the whole report in the catch, so
                // every column read here must be non-null.
                if (crCompany.getString(4).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(4), 48) + "\n");


                if (crCompany.getString(5).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(5), 48) + "\n");


                if (crCompany.getString(6).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(6), 48) + "\n");


                if (crCompany.getString(7).trim().length() > 0)
                    result.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                // Despite the name, this line joins Country (16) and State (18); with only one
                // present it prints alone, without a comma.
                String contact = "";
                if (crCompany.getString(16).trim().length() > 0)
                    contact = crCompany.getString(16).trim();

                if (crCompany.getString(18).trim().length() > 0) {
                    if (contact.trim().length() > 0)
                        contact = contact + "," + crCompany.getString(18).trim();
                    else
                        contact = crCompany.getString(18).trim();
                }

                if (contact.trim().length() > 0)
                    result.append(StringUtils.center(contact, 48) + "\n");


                // Despite the name, this line joins Phone (8) and mobile (9); column 10 below is
                // the Email column.
                String email = "";
                if (crCompany.getString(8).trim().length() > 0)
                    email = crCompany.getString(8).trim();

                if (crCompany.getString(9).trim().length() > 0) {
                    if (email.trim().length() > 0)
                        email = email + "," + crCompany.getString(9).trim();
                    else
                        email = crCompany.getString(9).trim();
                }

                if (email.trim().length() > 0)
                    result.append(StringUtils.center(email, 48) + "\n");


                if (crCompany.getString(10).trim().length() > 0)
                    result.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");


                // The label follows the tax regime: GSTIN when gstTax is 1, TRN otherwise.
                if (crCompany.getString(12).trim().length() > 0)
                    result.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");


                // Excise number prints only when EXCS is 1 and the field is non-blank.
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    result.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");


                result.append("\n");
                result.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 48) + "\n");
                result.append(seperator);

                result.append("User : " + dbUtils.C1() + "\n");
                result.append("Godown : " + dbUtils.C0() + "\n");
                result.append("Date : " + mDateOfData + "\n");
                result.append(seperator);

                // Each section prints only when its permission equals 1; the expenses block below
                // always prints.
                if (permissions.sales == 1) {
                    //////////////Sales//////////
                    result.append("SALES\n");
                    // Rows are 5 spaces, a 31-wide label and a 12-wide amount, 48 columns in all,
                    // matching the centred header width.
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Credit Sales AMT"));
                    // With currencyNOD 2 the pattern is "%.2f", so 1234.5 prints as "1234.50"
                    // right-aligned in 12; a longer amount is not cut and pushes the row past 48.
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cash Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "UPI Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Card Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");


                    // The 43-character divider spans the label and amount columns (31 + 12) after
                    // the 5-space indent.
                    result.append(String.format("%5s", ""));
                    result.append(mDivideBy);

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Total Sales AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
                }
                if (permissions.salesOrder == 1) {
                    /////////////Order////////////

                    result.append("ORDER\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Sales Order AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");

                }

                if (permissions.receipt == 1) {
                    /////////////Receipt////////////

                    result.append("RECEIPT\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cash Receipt AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cheque Receipt AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "UPI Receipt AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");


                    // Discount total appears only when dbUtils.x() is true, and it sits above the
                    // divider with the other receipt rows.
                    if (dbUtils.x()) {
                        result.append(String.format("%5s", ""));
                        result.append(String.format("%-31s", "Total Disc AMT"));
                        result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                    }

                    result.append(String.format("%5s", ""));
                    result.append(mDivideBy);

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Total Receipt AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");


                }
                if (permissions.payment == 1) {
/////////////Payment////////////

                    result.append("PAYMENT\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cash Payment AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Cheque Payment AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");


                    result.append(String.format("%5s", ""));
                    result.append(mDivideBy);

                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Total Payment AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");


                }
                if (permissions.salesReturn == 1) {
////////////Sales Return/////////////

                    result.append("SALES RETURN\n");
                    result.append(String.format("%5s", ""));
                    result.append(String.format("%-31s", "Sales Return AMT"));
                    result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");

                }
                /////////////Expenses////////////

                result.append("EXPENSES\n");
                result.append(String.format("%5s", ""));
                result.append(String.format("%-31s", "Total Exp.AMT"));
                result.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");


                result.append(seperator);
            }


            // Text reaches forcheck only after the whole report is built, so a failure part-way
            // adds nothing; a null summaryData appends nothing and still returns true.
            forcheck.append(result);
            result.delete(0, result.length());

            return true;
        } catch (
                Exception ex) {
            // The exception text is shown to the user in place of a printout.
            tvMessage.setText(ex.toString());

            return false;
        }
    }
}
