package com.velletec.pos.sale.printers.bpos;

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
import printsdk.PrinterConnection;
import printsdk.PrinterStatusListener;
import printsdk.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {

    private ThermalPrinter printer;
    private BluetoothAdapter mBluetoothAdapter;
    private TextView tvMessage, tvPrinter, tvPrintCount;
    private static final int REQUEST_PERMISSION=100;
    private Context mContext = null;
    private ApplicationPermissions permissions;
    private View btnPrint, btnCancel, vw_PrintCount;
    private String Type, FROM;
    private int ID;
    private boolean isEstimate;
    private int topTear, bottomTear;

    private PrinterConnection curConnect = null;
    private String seperator = "", seperator_ = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;
    private String SAQRString = "";

    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    // Enables printing while the printer is connected (1), disables it once disconnected (2)
    PrinterStatusListener connectListener = new PrinterStatusListener() {
        @Override
        public void onStatus(int cnntStatus, String address) {
            switch (cnntStatus) {
                case 1:
                    btnPrint.setEnabled(true);
                    break;

                case 2:
                    btnPrint.setEnabled(false);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Builds the document named by Type on a new ThermalPrinter over the current connection. It
     * first opens the company cursor that the create methods read the header from.
     */
    private void PrintMposData() {
        printer = new ThermalPrinter(curConnect);

        crCompany = db.rawQuery(
                "Select * from CompanyMaster WHERE CompanyId=?",
                new String[]{dbUtils.getCompanyId()});
        // With godown-wise details, each ifnull picks the godown's value and falls back to the
        // company's. The print code reads columns by position, so this select list must keep the
        // order those positions expect: 3 DisplayName, 4-6 Address1-3, 7 PinCode, 8 Phone, 9
        // mobile, 10 Email, 12 GSTIN, 16 Country, 18 State, 39 ExciseNo. A row comes back only if
        // the named godown exists for the company.
        if (dbUtils.isGodownWiseCompanyDetails()) {
            crCompany = db.rawQuery(
                    "Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
                            " LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
                            " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                    new String[]{dbUtils.getCompanyId(), dbUtils.getGodownName()});
        }
        // The top and bottom tear feeds wrap every document type. An unmatched Type prints only
        // the two feeds.
        printer.feedLines(topTear);
        switch (Type) {
            case "ORDER":
                if(dbUtils.isOrderDetailsPrint())
                creatSalesOrderDetailsData();
                else {
                    creatSalesOrderData();
                    // Only a plain order, non-estimate sales or SRR, a receipt and a sales return
                    // update the print count. Order details, estimates and all reports never do.
                    updatePrintCount(false);
                }
                break;
            case "SALES":
                // SRR selects the SRR layout instead of the standard sales layout. Estimates print
                // the same estimate layout either way.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        creatSalesData();
                        updatePrintCount(false);
                    }else{
                        creatEstimateSalesData();
                    }
                } else {
                    if (!isEstimate) {
                        creatSRRData();
                        updatePrintCount(false);
                    }else{
                        creatEstimateSalesData();
                    }
                }
                break;
            case "RECEIPT":
                creatReceiptData();
                updatePrintCount(false);
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "SALESREPORT":
                creatSalesReportData();
                break;
            case "ORDERREPORT":
                creatOrderReportData();
                break;
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }
        printer.feedLines(bottomTear);
    }

    /**
     * Prints the daily activity summary from the SUMMARYDATA intent extra. The company header
     * comes first, then user, godown and date, then one section per permitted module. It returns
     * false only when printing throws.
     */
    private boolean creatDailyActiveSummaryData() {

        String seperatorline = Utils.getSeperatorline("_", 37);
        StringBuilder sb = new StringBuilder();
        String dataDate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        // A missing SUMMARYDATA extra prints nothing, yet the method still returns true.
        if (summaryData != null) {

            try {
                sb.delete(0, sb.length());
                // Every header field below comes from the first row of whichever company cursor
                // was chosen. If that cursor is empty, or a column holds NULL, the getString calls
                // throw. The catch at the end then shows the message and returns false.
                crCompany.moveToPosition(0);
                // The logo prints only when three things hold: the print-logo setting is on, a
                // bitmap is loaded and a logo URL is stored. An image failure is only logged, so
                // the text header still prints.
                if (dbUtils.isPrintLogo()) {
                    if (logoimg != null) {
                        if(dbUtils.getLogoUrl().length()>0) {
                            try {
                                printer.printImage(logoimg, 1, 384)
                                        .flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);

                if (crCompany.getString(4).trim().length() > 0)
                    printer.printText(crCompany.getString(4), 1, 0, 0).feedLines(1);
                if (crCompany.getString(5).trim().length() > 0)
                    printer.printText(crCompany.getString(5), 1, 0, 0).feedLines(1);
                if (crCompany.getString(6).trim().length() > 0)
                    printer.printText(crCompany.getString(6), 1, 0, 0).feedLines(1);
                if (crCompany.getString(7).trim().length() > 0)
                    printer.printText("PIN " + crCompany.getString(7), 1, 0, 0).feedLines(1);
                String Contact = "";
                // Country and State share one line. A comma appears only when both are present,
                // e.g. "Country,State"; one alone prints on its own.
                if (crCompany.getString(16).trim().length() > 0)
                    Contact = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (Contact.trim().length() > 0)
                        Contact = Contact + "," + crCompany.getString(18).trim();
                    else
                        Contact = crCompany.getString(18).trim();
                }

                if (Contact.trim().length() > 0)
                    printer.printText(Contact, 1, 0, 0).feedLines(1);
                Contact = "";
                // Phone and mobile share one line, joined with a comma by the same rule as country
                // and state.
                if (crCompany.getString(8).trim().length() > 0)
                    Contact = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (Contact.trim().length() > 0)
                        Contact = Contact + "," + crCompany.getString(9).trim();
                    else
                        Contact = crCompany.getString(9).trim();
                }

                if (Contact.trim().length() > 0)
                    printer.printText(Contact, 1, 0, 0).feedLines(1);

                if (crCompany.getString(10).trim().length() > 0)
                    printer.printText(crCompany.getString(10), 1, 0, 0).feedLines(1);
                if (crCompany.getString(12).trim().length() > 0)
                    printer.printText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12), 1, 0, 0).feedLines(1);
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        printer.printText("EXCISE NO:" +crCompany.getString(39), 1, 0, 0).feedLines(1);
                }
                sb.append("\n");
                printer.printText("DAILY ACTIVITY SUMMARY REPORT", 1, 0, 0).feedLines(1);

                sb.delete(0, sb.length());
                sb.append(seperator);
                sb.append("User : " + dbUtils.getUserName() + "\n");
                sb.append("Godown : " + dbUtils.getGodownName() + "\n");
                sb.append("Date : " + dataDate + "\n");
                sb.append(seperator);

                if (permissions.sales == 1) {
                    sb.append("SALES\n");
                    // Each amount row is 42 characters wide: a 5-space indent, a 25-character
                    // left-aligned label and a 12-character right-aligned amount. With currencyNOD
                    // = 2, the value 1234.5 becomes "1234.50", padded to 12. An amount longer than
                    // 12 characters is not cut, so that row grows wider.
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Credit Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "UPI Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Card Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");

                    // The 37-character rule follows the same 5-space indent, so it lines up under
                    // the 42-character amount rows.
                    sb.append(String.format("%5s", ""));
                    sb.append(seperatorline);

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Sales AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");

                }

                if (permissions.salesOrder == 1) {
                    sb.append("ORDER\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Sales Order AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");
                }

                if (permissions.receipt == 1) {
                    sb.append("RECEIPT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cheque Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "UPI Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");

                    // The discount row appears only when receipt discount is enabled. The receipt
                    // total prints in both cases.
                    if (dbUtils.isReceiptDiscount()) {
                        sb.append(String.format("%5s", ""));
                        sb.append(String.format("%-25s", "Total Disc AMT"));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
                    }

                    sb.append(String.format("%5s", ""));
                    sb.append(seperatorline);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Receipt AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");

                }

                if (permissions.payment == 1) {
                    sb.append("PAYMENT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cash Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payCashTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Cheque Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payChequeTotAMT)) + "\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(seperatorline);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Total Payment AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.payTotAMT)) + "\n");

                }

                if (permissions.salesReturn == 1) {
                    sb.append("SALES RETURN\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-25s", "Sales Return AMT"));
                    sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");

                }

                // The expenses section has no permission check, so it is always printed.
                sb.append("EXPENSES\n");
                sb.append(String.format("%5s", ""));
                sb.append(String.format("%-25s", "Total Exp.AMT"));
                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");



                sb.append(seperator);
                // The body is sent as one text block. trim() drops the whitespace at both ends,
                // including the last newline and any leading whitespace in seperator.
                printer.printText(sb.toString().trim(), 0, 0, 0).feedLines(1);
                sb.delete(0, sb.length());

            } catch (Exception e) {
                tvMessage.setText(e.toString());
                return false;
            }


        }
        return true;
    }



}
