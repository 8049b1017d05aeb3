package com.velletec.pos.sale.printers.tvs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;

/**
 * Prints documents and reports through PrintfManagers58. Layout assumes 32 characters per line.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;

    private static final int REQUEST_PERMISSION = 100;
    private PrintfManagers58 printfManager;
    private TextView tvPrinter, tvPrintCount, tvMessage;
    private View btnPrint, btnCancel, vw_PrintCount;

    private int ID;
    private String FROM, Type;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext = null;
    private String seperator = "";
    private String seperator_ = "";
    private Cursor crCompany = null;
    /**
     * Number of decimals used in every amount format, so 2 gives "%.2f".
     */
    private int currencyNOD = 2;
    private int printMaxLimit = 0;

    /**
     * Paper feed amounts sent before and after every print job.
     */
    private int topTear = 0, bottomTear = 0;
    private boolean isEstimate = false;

    private Bitmap logoimg = null;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private void PrintMposData() {
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.T()});
        if (dbUtils.f2()) {
            // The summary header reads this cursor by column position (3 display name, 4 to 6
            // address lines, 7 PIN, 8 and 9 phone fields, 10 mail, 12 tax number, 39 excise
            // number), so the order of this select list must stay in step with the CompanyMaster
            // layout the plain query returns. Each godown value wins through ifnull and falls back
            // to the company value only when the godown column is NULL.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName," +
                            "ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1," +
                            "ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3," +
                            "ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone," +
                            "ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email," +
                            "CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId," +
                            "ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State," +
                            "isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2," +
                            "FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo," +
                            "ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl," +
                            "ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
                            " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                            " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                    new String[]{dbUtils.T(), dbUtils.C0()});
        }

        //FEED PAPER
        printfManager.printfWrap(topTear);

        // A type not listed prints nothing between the two feeds. A null Type throws from the
        // string switch before the closing feed.
        switch (Type) {
            case "SALES":
                // Estimates use the same layout whatever SRR is, and they never update the print
                // count. Only issued documents are counted; reports are not.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        creatSalesData();
                        updatePrintCount(false);
                    } else {
                        creatEstimateSalesData();
                    }
                } else {
                    if (!isEstimate) {
                        creatSRRData();
                        updatePrintCount(false);
                    } else {
                        creatEstimateSalesData();
                    }
                }
                break;
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "RECEIPT":
                creatReceiptData();
                updatePrintCount(false);
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "DAILYACTIVITYSUMMARY":
                // The boolean result is ignored here, so a failed or skipped summary still gets
                // both paper feeds.
                creatDailyActiveSummaryData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "ORDER":
                // The detailed order layout is not counted as a print; only the plain order layout
                // is.
                if (dbUtils.P0()) {
                    creatSalesOrderDetailsData();
                } else {
                    creatSalesOrderData();
                    updatePrintCount(false);
                }
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
        }

        //FEED PAPER
        printfManager.printfWrap(bottomTear);
    }

    /**
     * Prints the company header followed by per-section totals for the day. A section appears only
     * when its permission flag is 1.
     */
    private boolean creatDailyActiveSummaryData() {
        String seperator_Pattern = Utils.getSeperatorline("_", 12);
        StringBuilder Amt = new StringBuilder();
        String DataDate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");

        // Without summary data nothing is printed, yet true is returned and the caller still feeds
        // paper.
        if (summaryData == null) {
            return true;
        }

        try {
            Amt.delete(0, Amt.length());

            // If no row matched (for example, no godown with that name, compared
            // case-insensitively), the move fails and the first getString throws. The catch below
            // then shows the error and nothing of the report body is printed.
            crCompany.moveToPosition(0);
            // The logo needs the D1 flag, a loaded bitmap and a non-empty O() value. A bitmap
            // print failure is swallowed so the text still prints.
            if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                try {
                    printfManager.printBitmap(logoimg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every centred line follows this pattern: the offset for a 32-column line, minus half
            // the text length, sent as leading spaces. The half uses integer division, so an
            // 11-character name gives 5.
            int space = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(3)) - (crCompany.getString(3).length() / 2);
            printfManager.printTabSpace(space);
            printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);


            if (crCompany.getString(4).trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4)) - (crCompany.getString(4).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
            }
            if (crCompany.getString(5).trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5)) - (crCompany.getString(5).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
            }
            if (crCompany.getString(6).trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6)) - (crCompany.getString(6).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
            }

            if (crCompany.getString(7).trim().length() > 0) {
                // The "PIN " prefix is included in the length used for centring.
                space = PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ((("PIN " + crCompany.getString(7))).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
            }

            // Two fields are joined with a comma only when both are non-blank, giving "A,B", "A"
            // or "B". The line is skipped when both are blank.
            String contactMobileNo = "";
            if (crCompany.getString(16).trim().length() > 0) {
                contactMobileNo = crCompany.getString(16).trim();
            }
            if (crCompany.getString(18).trim().length() > 0) {
                if (contactMobileNo.trim().length() > 0)
                    contactMobileNo = contactMobileNo + "," + crCompany.getString(18).trim();
                else
                    contactMobileNo = crCompany.getString(18).trim();
            }
            if (contactMobileNo.trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, contactMobileNo) - (contactMobileNo.length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(contactMobileNo + "\n", 12, true);
            }

            String phoneno = "";
            if (crCompany.getString(8).trim().length() > 0) {
                phoneno = crCompany.getString(8).trim();
            }
            if (crCompany.getString(9).trim().length() > 0) {
                if (phoneno.trim().length() > 0)
                    phoneno = phoneno + "," + crCompany.getString(9).trim();
                else
                    phoneno = crCompany.getString(9).trim();
            }
            if (phoneno.trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, phoneno) - (phoneno.length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(phoneno + "\n", 12, true);
            }

            if (crCompany.getString(10).trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10)) - (crCompany.getString(10).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
            }
            if (crCompany.getString(12).trim().length() > 0) {
                // The label is GSTIN when gstTax is 1 and TRN otherwise. The label is part of the
                // centred text, so it counts toward the width.
                space = PrintfManagers58.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) -
                        ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
            }

            if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                space = PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - (("EXCISE NO:" + crCompany.getString(39)).length() / 2);
                printfManager.printTabSpace(space);
                printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
            }

            int space1 = PrintfManagers58.getTextCenterLeft(32, "DAILY ACTIVITY SUMMARY REPORT") - ("DAILY ACTIVITY SUMMARY REPORT".length() / 2);
            printfManager.printTabSpace(space1);
            printfManager.printf_bold_size("DAILY ACTIVITY SUMMARY REPORT" + "\n", 12, true);

            // The whole body is built into one buffer and sent as a single normal-weight print at
            // size 12.
            Amt.delete(0, Amt.length());
            Amt.append(seperator);
            Amt.append("User : " + dbUtils.C1() + "\n");
            Amt.append("Godown : " + dbUtils.C0() + "\n");
            Amt.append("Date : " + DataDate + "\n");
            Amt.append(seperator);
            if (permissions.sales == 1) {
                Amt.append("SALES\n");
                // Each row is a 20-column left-aligned label plus a 12-column right-aligned
                // amount, filling the 32-column line. With currencyNOD 2, an amount of 1234.5
                // prints as "1234.50" at the right edge. Neither width truncates, so longer text
                // pushes the row past 32 columns.
                Amt.append(String.format("%-20s", "Credit Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Cash Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "UPI Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Card Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");
                // Twenty blank columns place the underscore rule under the amount column only,
                // just above the total.
                Amt.append(String.format("%20s", ""));
                Amt.append(seperator_Pattern);

                Amt.append(String.format("%-20s", "Total Sales AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
            }

            if (permissions.salesOrder == 1) {
                Amt.append("ORDER\n");
                Amt.append(String.format("%-20s", "Sales Order AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");
            }

            if (permissions.receipt == 1) {
                Amt.append("RECEIPT\n");
                Amt.append(String.format("%-20s", "Cash Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Cheque Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "UPI Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");

                // The discount row appears only when x() is true. The total below is printed from
                // receiptTotAMT as given, not summed from these rows.
                if (dbUtils.x()) {
                    Amt.append(String.format("%-20s", "Total Disc AMT"));
                    Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                }

                Amt.append(String.format("%20s", ""));
                Amt.append(seperator_Pattern);

                Amt.append(String.format("%-20s", "Total Receipt AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");
            }

            if (permissions.payment == 1) {
                Amt.append("PAYMENT\n");
                Amt.append(String.format("%-20s", "Cash Payment AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");
                Amt.append(String.format("%-20s", "Cheque Payment AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");


                Amt.append(String.format("%20s", ""));
                Amt.append(seperator_Pattern);

                Amt.append(String.format("%-20s", "Total Payment AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");
            }

            if (permissions.salesReturn == 1) {
                Amt.append("SALES RETURN\n");
                Amt.append(String.format("%-20s", "Sales Return AMT"));
                Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");
            }

            // Expenses print regardless of any permission flag, unlike the sections above.
            Amt.append("EXPENSES\n");
            Amt.append(String.format("%-20s", "Total Exp.AMT"));
            Amt.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");

            Amt.append(seperator);
            printfManager.printf_bold_size(Amt.toString(), 12, false);
            Amt.delete(0, Amt.length());
        } catch (Exception e) {
            // The exception text is shown on screen. Lines already sent to the printer before the
            // failure stay printed.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }


}
