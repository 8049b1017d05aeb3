package com.velletec.pos.sale.printers.sunmi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;
    private View vw_PrintCount, btnPrint, btnCancel;
    private TextView tvPrintCount, tvPrinter, tvMessage;
    private String FROM, Type;
    private EditText bname;
    private int ID;
    private boolean isEstimate;
    private int topTear, bottomTear;
    private String seperator = "";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mmSocket;
    private BluetoothDevice mmDevice;
    private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    StringBuilder forcheck = new StringBuilder();

    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private int printMaxLimit = 0;

    private String SAQRString="";

    private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber="";
    private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber="";


    // Loads the company (or godown) header data, builds the text for the requested document type and prints it over Bluetooth.
    private void PrintMposData() {
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",new String[]{ dbUtils.T()});
        if (dbUtils.f2()) {
            // Every header builder reads columns by position from whichever cursor ends up here,
            // so this select list keeps a fixed order: 3 DisplayName, 4-6 Address1-3, 7 PinCode, 8
            // Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State, 39 ExciseNo. The plain
            // CompanyMaster query must place the same fields at the same indexes. Each ifnull lets
            // a godown value replace the company value only when the godown field is not NULL.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                    new String[]{ dbUtils.T(), dbUtils.C0()});
        }

        // An unmatched Type builds no text, and the Bluetooth step below still runs.
        switch (Type) {
            case "SALES":
                // A nonzero SRR only shows the toast and builds no sales text. The print attempt
                // after the switch still happens.
                if(permissions.SRR ==0) {
                    // Estimates never update the print count. Only regular sales, receipts, sales
                    // returns and non-P0 orders do.
                    if (!isEstimate) {
                        if (!dbUtils.p3()) {
                            creatSalesData();
                        } else {
                            creatSalesDataUAEFormat();
                        }
                        updatePrintCount(false);
                    } else
                        creatEstimateSalesData();
                } else {
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team", Toast.LENGTH_LONG);
                }
                break;
            case "RECEIPT":
                creatReceiptData();
                updatePrintCount(false);
                break;
            case "ORDER":
                // The P0 detailed order layout skips the print count update that the other order
                // layouts perform.
                if (dbUtils.P0()) {
                    creatSalesOrderDetailsData();
                } else {
                    if (!dbUtils.p3()) {
                        creatSalesOrderData();
                    } else {
                        creatSalesOrderDataUAEFormat();
                    }
                    updatePrintCount(false);
                }
                break;
            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
            case "GRN/GRV":
                creatGRNGRVData();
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
            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "STOCKITEM":
                creatStockItemData();
                break;
            case "LSREPORT":
                creatLSReportData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
        }
        // These steps run in order, and one exception abandons the rest without any message. If
        // sendData fails, closeBT is never reached.
        try {
            findBT(dbUtils.i2());
            openBT();
            sendData();
            closeBT();
        } catch (Exception ignore) {
        }
    }

    /**
     * Appends the daily summary to forcheck and returns true. When SUMMARYDATA is absent it still
     * returns true but appends nothing. Any exception shows its text in tvMessage and returns
     * false.
     */
    private boolean creatDailyActiveSummaryData() {
        // 43 underscores plus the 5-space indent fill the 48-column line used throughout, for
        // example 5 + 31 + 12 = 48 on each amount row.
        String strItem = Utils.getSeperatorline("_", 43);
        StringBuilder sb = new StringBuilder();

        String dated = getIntent().getStringExtra("DATADATE");

        DailyAcitveTransactionSummaryData summaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {

            if(summaryData != null) {
                sb.delete(0, sb.length());
                // An empty cursor makes the getString calls below throw, so the catch reports the
                // error instead of printing.
                crCompany.moveToPosition(0);

                sb.append(StringUtils.center(crCompany.getString(3), 48)+"\n");
                // A NULL column comes back as null from getString, and trim then throws. The whole
                // report is dropped through the catch rather than skipping the line.
                if (crCompany.getString(4).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(4), 48)+"\n");
                if (crCompany.getString(5).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(5), 48)+"\n");
                if (crCompany.getString(6).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(6), 48)+"\n");
                if (crCompany.getString(7).trim().length() > 0)
                    sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48)+"\n");

                // Country and State share one line, joined by a comma only when both are present.
                // For example "A" and "B" give "A,B", while "A" and "" give "A".
                String displayNo = "";
                if (crCompany.getString(16).trim().length() > 0)
                    displayNo = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (displayNo.trim().length() > 0)
                        displayNo = displayNo + "," + crCompany.getString(18).trim();
                    else
                        displayNo = crCompany.getString(18).trim();
                }
                if (displayNo.trim().length() > 0)
                    sb.append(StringUtils.center(displayNo, 48)+"\n");

                // The same variable is reused to put Phone and mobile on one line, following the
                // same comma rule.
                displayNo = "";
                if (crCompany.getString(8).trim().length() > 0)
                    displayNo = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (displayNo.trim().length() > 0)
                        displayNo = displayNo + "," + crCompany.getString(9).trim();
                    else
                        displayNo = crCompany.getString(9).trim();
                }
                if (displayNo.trim().length() > 0)
                    sb.append(StringUtils.center(displayNo, 48)+"\n");

                if (crCompany.getString(10).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");

                // The tax number label reads GSTIN only when gstTax is 1, and TRN for any other
                // value.
                if (crCompany.getString(12).trim().length() > 0)
                    sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48)+"\n");
                }
                sb.append("\n");

                sb.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 48)+"\n");
                sb.append(seperator);


                sb.append("User : "+dbUtils.C1()+"\n");
                sb.append("Godown : "+dbUtils.C0()+"\n");
                sb.append("Date : "+dated+"\n");
                sb.append(seperator);

                if(permissions.sales == 1) {
                    sb.append("SALES\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Credit Sales AMT"));
                    // With currencyNOD 2, 1234.5 becomes "1234.50", right-aligned in 12 columns. A
                    // value wider than 12 characters is not cut, so it pushes that row past 48
                    // columns.
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesCreditTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cash Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesCashTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","UPI Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesUPITotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Card Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesCardTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(strItem);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Total Sales AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.salesTotAMT))+"\n");

                }
                if(permissions.salesOrder == 1) {
                    sb.append("ORDER\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Sales Order AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.orderTotAMT))+"\n");
                }
                if(permissions.receipt == 1) {
                    sb.append("RECEIPT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cash Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.CashTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cheque Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.ChequeTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","UPI Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.UPITotAMT))+"\n");

                    // The discount row appears only when x() holds. The total line below is
                    // printed either way.
                    if (dbUtils.x()) {
                        sb.append(String.format("%5s", ""));
                        sb.append(String.format("%-31s","Total Disc AMT"));
                        sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.receiptTotDiscAMT))+"\n");
                    }
                    sb.append(String.format("%5s", ""));
                    sb.append(strItem);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Total Receipt AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.receiptTotAMT))+"\n");
                }
                if(permissions.payment == 1) {
                    sb.append("PAYMENT\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cash Payment AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.payCashTotAMT))+"\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Cheque Payment AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.payChequeTotAMT))+"\n");

                    sb.append(String.format("%5s", ""));
                    sb.append(strItem);
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Total Payment AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.payTotAMT))+"\n");
                }

                if(permissions.salesReturn == 1) {
                    sb.append("SALES RETURN\n");
                    sb.append(String.format("%5s", ""));
                    sb.append(String.format("%-31s","Sales Return AMT"));
                    sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.srTotAMT))+"\n");
                }
                // Unlike the sections above, expenses are printed regardless of any permission
                // flag.
                sb.append("EXPENSES\n");

                sb.append(String.format("%5s", ""));
                sb.append(String.format("%-31s","Total Exp.AMT"));
                sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",summaryData.pettyExpToT))+"\n");

                sb.append(seperator);
            }
            // forcheck is appended to, not replaced, so text from earlier builds in the same
            // instance stays in front of this report.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }



}
