package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;

public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

    StringBuilder forcheck = new StringBuilder();
    private TextView tvMessage, tvPrintCount, tvPrinter;
    private View btnPrint, btnCancel, vw_PrintCount;
    private String seperator = "";
    private boolean isEstimate = false, isCounter2 = false, isUnderLine = false, isBold = false;
    private int printMaxLimit = 0;
    private final String[] mStrings = {"CP437","CP850","CP860","CP863","CP865","CP857","CP737","CP928","Windows-1252","CP866","CP852","CP858","CP874","Windows-775","CP855","CP862","CP864","GB18030","BIG5","KSC5601","utf-8",};
    /**
     * currencyNOD is the number of decimal places used when formatting amounts. It defaults to 2.
     */
    private int ID, record, currencyNOD = 2;
    private String FROM, Type, testFont;
    private int topTear, bottomTear;
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Loads the company header data, builds the text for the current Type and sends it to the printer.
    private void PrintMposData() {
        // Later code reads this cursor by column index, so any change to the column order of
        // CompanyMaster breaks the printed header.
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.T()});
        // The godown query replaces the plain company query. ifnull takes each godown value and
        // falls back to the company value only when the godown value is NULL. It returns no rows
        // unless a GodownMaster row matches the current godown name, compared case-insensitively.
        // Positions in its select list must stay where the index reads expect them, for example 3,
        // 12 and 39.
        if (dbUtils.f2())
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.T(), dbUtils.C0()});
        if (Type.equals("RECEIPT")) {
            creatReceiptData();
            updatePrintCount(false);
        }
        else if (Type.equals("SALES")) {
            // When SRR is nonzero, no sales text is built and the print count is not updated.
            // onPrintData below still runs with the current contents of forcheck.
            if (permissions.SRR != 0) {
                Utils.showToast("Single Entry Print Not Configure Please Contact Support Team", 1);
            } else if (!isEstimate) {
                if (!dbUtils.p3())
                    creatSalesData();
                else
                    creatSalesDataUAEFormat();
                updatePrintCount(false);
            } else {
                // Estimates are printed without calling updatePrintCount.
                creatEstimateSalesData();
            }
        } else if (Type.equals("ORDER")) {
            // The detailed order layout skips updatePrintCount. Only the summary order layouts
            // update it.
            if (dbUtils.P0()) {
                creatSalesOrderDetailsData();
            } else {
                if (!dbUtils.p3())
                    creatSalesOrderData();
                else
                    creatSalesOrderDataUAEFormat();
                updatePrintCount(false);
            }

        } else if (Type.equals("SALESREPORT")) {
            creatSalesReportData();
        } else if (Type.equals("STOCKITEM")) {
            creatStockItemData();
        } else if (Type.equals("RECEIPTREPORT")) {
            creatReceiptReportData();
        } else if (Type.equals("ORDERREPORT")) {
            creatOrderReportData();
        } else if (Type.equals("SALESRETURN")) {
            creatSalesReturnData();
            updatePrintCount(false);
        } else if (Type.equals("LSREPORT")) {
            creatLSReportData();
        } else if (Type.equals("PHYSICALSTOCK")) {
            creatPhysicalStockData();
        } else if (Type.equals("STOCKTRANSFER")) {
            creatStockTransferData();
        } else if (Type.equals("PETTYEXPENSEREPORT")) {
            creatPettyExpenseReportData();
        } else if (Type.equals("LSDETAILS")) {
            creatLSDetailsData();
        } else if (Type.equals("GRN/GRV"))
            creatGRNGRVData();
        else if (Type.equals("PETTYEXPENSE"))
            creatPettyExpenseData();
        else if (Type.equals("STOCKREQUEST"))
            creatStockRequestData();
        else if (Type.equals("DAILYACTIVITYSUMMARY")) {
            creatDailyActiveSummaryData();
        }else if (Type.equals("PRODUCTION")) {
            creatProductionData();
        }
        // Whatever forcheck holds is sent even when no branch above appended anything. Print
        // errors are swallowed, so a failed print leaves no message.
        try {
            onPrintData(forcheck.toString());
        }catch (Exception e){

        }
    }

    /**
     * This returns true when SUMMARYDATA is missing, but then appends nothing. It returns false
     * only after an exception, with the message shown.
     */
    private boolean creatDailyActiveSummaryData() {
        String seperatorline = Utils.getSeperatorline("_", 43);
        StringBuilder stringBuilder = new StringBuilder();
        String DATA_DATE = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData LD = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            if (LD != null) {
                stringBuilder.delete(0, stringBuilder.length());
                // This needs at least one company row. On an empty cursor, or when a read column
                // is NULL, the getString or trim calls throw, and the error text goes to
                // tvMessage.
                crCompany.moveToPosition(0);
                stringBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                if (crCompany.getString(7).trim().length() > 0)
                    stringBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");

                String phones = "";
                if (crCompany.getString(16).trim().length() > 0)
                    phones = crCompany.getString(16).trim();
                // When both values are present they are joined with a comma, so "A" and "B" print
                // as "A,B". When only one is present, it prints alone.
                if (crCompany.getString(18).trim().length() > 0) {
                    if (phones.trim().length() > 0)
                        phones = phones + "," + crCompany.getString(18).trim();
                    else
                        phones = crCompany.getString(18).trim();
                }
                if (phones.trim().length() > 0)
                    stringBuilder.append(StringUtils.center(phones, 48) + "\n");

                phones = "";
                if (crCompany.getString(8).trim().length() > 0)
                    phones = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (phones.trim().length() > 0)
                        phones = phones + "," + crCompany.getString(9).trim();
                    else
                        phones = crCompany.getString(9).trim();
                }
                if (phones.trim().length() > 0)
                    stringBuilder.append(StringUtils.center(phones, 48) + "\n");
                if (crCompany.getString(10).trim().length() > 0)
                    stringBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                // The tax id label follows permissions.gstTax. The value 1 gives "GSTIN", and any
                // other value gives "TRN".
                if (crCompany.getString(12).trim().length() > 0)
                    stringBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                // Excise is shown only when the EXCS permission is 1 and the excise column is
                // non-blank.
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    stringBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                stringBuilder.append("\n");
                stringBuilder.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 48) + "\n");
                stringBuilder.append(seperator);
                stringBuilder.append("User : " + dbUtils.C1() + "\n");
                stringBuilder.append("Godown : " + dbUtils.C0() + "\n");
                stringBuilder.append("Date : " + DATA_DATE + "\n");
                stringBuilder.append(seperator);
                // Each section appears only when its permission flag is exactly 1.
                if (permissions.sales == 1) {
                    stringBuilder.append("SALES\n");
                    // Each amount row is 5 spaces, a 31-character left-aligned label and a
                    // 12-character right-aligned amount, which fills the 48-character width used
                    // for centring. With currencyNOD 2, an amount of 1234.5 prints as "
                    // 1234.50". Amounts longer than 12 characters push the row past 48.
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Credit Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesCreditTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cash Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesCashTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "UPI Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesUPITotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Card Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesCardTotAMT))).append("\n");
                    // The rule is indented by 5 so that 5 + 43 = 48 lines it up under the amount
                    // rows.
                    stringBuilder.append(String.format("%5s", "")).append(seperatorline);
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Sales AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.salesTotAMT))).append("\n");

                }
                if (permissions.salesOrder == 1) {
                    stringBuilder.append("ORDER\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Sales Order AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.orderTotAMT))).append("\n");
                }
                if (permissions.receipt == 1) {
                    stringBuilder.append("RECEIPT\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cash Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.CashTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cheque Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.ChequeTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "UPI Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.UPITotAMT))).append("\n");

                    // The discount row appears only when dbUtils.x() is true. The receipt total is
                    // printed as given and is not recomputed from the rows above.
                    if (dbUtils.x()) {
                        stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Disc AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.receiptTotDiscAMT))).append("\n");
                    }
                    stringBuilder.append(String.format("%5s", "")).append(seperatorline);
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Receipt AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.receiptTotAMT))).append("\n");
                }

                if (permissions.payment == 1) {
                    stringBuilder.append("PAYMENT\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cash Payment AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.payCashTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Cheque Payment AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.payChequeTotAMT))).append("\n");
                    stringBuilder.append(String.format("%5s", "")).append(seperatorline);
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Payment AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.payTotAMT))).append("\n");

                }
                if (permissions.salesReturn == 1) {
                    stringBuilder.append("SALES RETURN\n");
                    stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Sales Return AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.srTotAMT))).append("\n");
                }
                // The expenses section is printed whatever the permission flags are.
                stringBuilder.append("EXPENSES\n");
                stringBuilder.append(String.format("%5s", "")).append(String.format("%-31s", "Total Exp.AMT")).append(String.format("%12s", String.format("%." + currencyNOD + "f", LD.pettyExpToT))).append("\n");
                stringBuilder.append(seperator);
            }
            // The text is appended, not assigned. Calling this again, or any other builder, before
            // forcheck is cleared makes the output repeat.
            forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
