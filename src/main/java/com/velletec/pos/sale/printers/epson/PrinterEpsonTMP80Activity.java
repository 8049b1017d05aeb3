package com.velletec.pos.sale.printers.epson;

import android.content.Context;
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
 * Activity that prints documents and reports on an Epson printer through the ePOS2 SDK. It listens
 * for the SDK's print results as ReceiveListener.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {
    /////////////////////////////// EPSON PRINTER FUNCTION///////////////////////////
    private static Context mContext = null;
    public static com.epson.epos2.printer.Printer mPrinter = null;
    private TextView tvMessage, tvPrinter,tvPrintCount;
    private View btnPrint, btnCancel,vw_PrintCount;
    private static final int REQUEST_PERMISSION = 100;
    private String FROM, Type, seperator="";
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    /**
     * currencyNOD sets the decimals in every amount format; topTear and bottomTear are the blank
     * lines fed before and after each job.
     */
    private int currencyNOD=2,topTear=0,bottomTear=0,printMaxLimit=0,ID=0;
    private String SAQRString="";
    private Bitmap logoimg = null;
    private boolean isEstimate;
    private String INDEIDetails="No",INDEIQREncryptedData="", INDEIIRNNumber="";
    private String RTINDEIDetails="No",RTINDEIQREncryptedData="", RTINDEIIRNNumber="";


    /**
     * Builds one complete job: clear the buffer, top feed, load the header cursor, add the content
     * for Type, bottom feed, cut, send. Does nothing when no printer object exists.
     */
    private void PrintMposData() throws Epos2Exception {
        if (mPrinter == null) {
            return;
        }

        // Commands collect in the SDK buffer until printData(). Clearing first keeps leftovers
        // from an earlier job out of this one.
        mPrinter.clearCommandBuffer();
        mPrinter.addFeedLine(topTear);

        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.T()});
        if (dbUtils.f2() ) { // Fetch Godown Company Details
            // Godown values win through ifnull, and company values fill their blanks. Keep this
            // column order: the builders read by position, e.g. 3 display name, 12 GSTIN, 16
            // country, 18 state, 39 excise number.
            String mQuery="Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,"
                    + "ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,"
                    + "ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,"
                    + "Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,"
                    + "StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,"
                    + "FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo "
                    + "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ";

            crCompany = db.rawQuery(mQuery, new String[]{dbUtils.T(),dbUtils.C0()});
        }

        // Type must not be null, since a switch on a null String throws NullPointerException. An
        // unmatched Type adds no content, so only the feeds and the cut are sent.
        switch (Type) {

            case "SALES":
                // A nonzero SRR blocks single entry printing. Only the toast shows, but the feed
                // and cut below still run.
                if(permissions.SRR != 0) {
                    Utils.showToast("Single Entry Print Not Configure Please Contact Support Team",1);
                } else {

                    if (!isEstimate) {
                        creatSalesData();
                        // The print count moves only for real sales, receipts, orders without
                        // details and sales returns, never for estimates or reports.
                        updatePrintCount(false);
                    } else
                        creatEstimateSalesData();
                }
                break;

            case "SALESREPORT":
                creatSalesReportData();
                break;

            case "ORDERREPORT":
                creatOrderReportData();
                break;

            case "STOCKITEM":
                creatStockItemData();
                break;

            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;

            case "LSREPORT":
                creatLSReportData();
                break;

            case "LSDETAILS":
                creatLSDetailsData();
                break;

            case "RECEIPT":
               creatReceiptData();
                updatePrintCount(false);
                break;

            case "ORDER":
                // The detailed order layout leaves the print count untouched.
                if(dbUtils.P0() ) {
                    creatSalesOrderDetailsData();
                } else {
                    creatSalesOrderData();
                    updatePrintCount(false);
                }
                break;

            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
                break;

            case "PETTYEXPENSE":
                creatPettyExpenseData();
                break;

            case "PETTYEXPENSEREPORT":
                creatPettyExpenseReportData();
                break;

            case "STOCKREQUEST":
                creatStockRequestData();
                break;

            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;

            case "PRODUCTION":
                creatProductionData();
                break;

            case "STOCKTRANSFER":
                creatStockTransferData();
                break;

            case "GRN/GRV":
                creatGRNGRVData();
                break;

            case "DAILYACTIVITYSUMMARY":
               creatDailyActiveSummaryData();
                break;
        }

        // Runs after every branch, including the blocked and unmatched ones, so the paper is
        // always fed and cut.
        mPrinter.addFeedLine(bottomTear);
        mPrinter.addCut(Printer.CUT_FEED);
        printData();
    }

    /**
     * Returns false when there is no printer object or connect fails, with the exception text
     * shown in tvMessage.
     */
    private boolean connectPrinter() {

        if (mPrinter == null) {
            return false;
        }
        try {
            // The "BT:" prefix makes the SDK connect over Bluetooth to the address from i2().
            String address = "BT:" + dbUtils.i2();
            mPrinter.connect(address, Printer.PARAM_DEFAULT);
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
            } catch (Epos2Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the company header, the report title and one block per permitted module. The header
     * comes from crCompany, so PrintMposData must have loaded it first.
     */
    private boolean creatDailyActiveSummaryData() {
        String seperatorline=Utils.getSeperatorline("_",  37);
        StringBuilder txtDetails = new StringBuilder();
        String DATE=getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData data= (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        // Without SUMMARYDATA nothing is added and the method still returns true.
        if(null !=data) {
            try {
                //PRINT COMPANY NAME AND ADDRESS
                txtDetails.delete(0, txtDetails.length());
                // On an empty cursor this move fails, and the first getString then throws into the
                // catch at the end.
                crCompany.moveToPosition(0);
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                // LOGO
                if( dbUtils.D1()  && logoimg != null && dbUtils.O().length() > 0 ) {
                    try {
                        mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(),
                                Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT,
                                Printer.COMPRESS_AUTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Double width and height is for the display name only. The size goes back to 1x1
                // before the address lines.
                mPrinter.addTextSize(2, 2);
                // Emphasis stays on through the address block until the report title resets the
                // style.
                mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_NONE);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);

                // trim() throws on a null column. The catch at the end then shows the error, and
                // the whole summary returns false.
                if (crCompany.getString(4).trim().length() > 0)    // ADDRESS 1
                    txtDetails.append(crCompany.getString(4) + "\n");
                if (crCompany.getString(5).trim().length() > 0)    // ADDRESS 2
                    txtDetails.append(crCompany.getString(5) + "\n");
                if (crCompany.getString(6).trim().length() > 0)    // ADDRESS 3
                    txtDetails.append(crCompany.getString(6) + "\n");
                if (crCompany.getString(7).trim().length() > 0)    // PINCODE
                    txtDetails.append("PIN " + crCompany.getString(7) + "\n");

                //COUNTRY STATE
                String cityState = "";
                if (crCompany.getString(16).trim().length() > 0)    // COUNTRY
                    cityState = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) { // STATE
                    if (cityState.trim().length() > 0)
                        cityState = cityState + "," + crCompany.getString(18).trim();
                    else
                        cityState = crCompany.getString(18).trim();
                }
                if (cityState.trim().length() > 0)
                    txtDetails.append(cityState + "\n");


                // MOBILE PHONE
                String PhoneMobile = "";
                if (crCompany.getString(8).trim().length() > 0)    //PHONE
                    PhoneMobile = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) { //MOBILE
                    if (PhoneMobile.trim().length() > 0)
                        PhoneMobile = PhoneMobile + "," + crCompany.getString(9).trim();
                    else
                        PhoneMobile = crCompany.getString(9).trim();
                }
                if (PhoneMobile.trim().length() > 0) {
                    txtDetails.append(PhoneMobile + "\n");
                }

                //EMAIL
                if (crCompany.getString(10).trim().length() > 0)    //EMAIL
                    txtDetails.append(crCompany.getString(10).trim() + "\n");


                if (crCompany.getString(12).trim().length() > 0)    //GST IN
                    txtDetails.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +  crCompany.getString(12).trim() + "\n");

                if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) // Excise Number
                    txtDetails.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

                txtDetails.append("\n");
                mPrinter.addText(txtDetails.toString());

                //REPORT NAME DETAILS
                txtDetails.delete(0, txtDetails.length());
                mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_NONE);
                txtDetails.append("DAILY ACTIVITY SUMMARY REPORT\n");
                mPrinter.addText(txtDetails.toString());

                txtDetails.delete(0, txtDetails.length());
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                txtDetails.append(seperator);
                txtDetails.append("User : " + dbUtils.C1() + "\n");
                txtDetails.append("Godown : " + dbUtils.C0() + "\n");
                txtDetails.append("Date : " + DATE + "\n");
                txtDetails.append(seperator);

                //SALES
                if(permissions.sales==1) {
                    txtDetails.append("SALES" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    // Rows are 5 + 25 + 18 = 48 columns wide. With currencyNOD 2, an amount of
                    // 1234.5 prints as "1234.50", right-aligned in the last 18.
                    txtDetails.append(String.format("%-25s", "Credit Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesCreditTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cash Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesCashTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "UPI Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesUPITotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Card Sales AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.salesCardTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(seperatorline);

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Total Sales AMT"));
                    // Totals use %12s and end at column 42 (5 + 25 + 12). That matches the 5-space
                    // indent plus the 37-character separator line above them.
                    txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.salesTotAMT)) + "\n");
                }

                //SALES ORDER
                if(permissions.salesOrder==1) {
                    txtDetails.append("ORDER" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Sales Order AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.orderTotAMT)) + "\n");
                }

                //RECEIPT
                if(permissions.receipt==1) {
                    txtDetails.append("RECEIPT" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cash Receipt AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.CashTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cheque Receipt AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.ChequeTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "UPI Receipt AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.UPITotAMT)) + "\n");
                    if(dbUtils.x()) {
                        txtDetails.append(String.format("%5s", ""));
                        txtDetails.append(String.format("%-25s", "Total Disc AMT"));
                        // Uses the 12-wide total column, not the 18-wide row column.
                        txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.receiptTotDiscAMT)) + "\n");
                    }

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(seperatorline);

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Total Receipt AMT"));
                    txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.receiptTotAMT)) + "\n");
                }

                //PAYMENT
                if(permissions.payment==1) {
                    txtDetails.append("PAYMENT" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cash Payment AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.payCashTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Cheque Payment AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.payChequeTotAMT)) + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(seperatorline);

                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Total Payment AMT"));
                    txtDetails.append(String.format("%12s", String.format("%."+currencyNOD+"f", data.payTotAMT)) + "\n");
                }

                //SALES RETURN
                if(permissions.salesReturn==1) {
                    txtDetails.append("SALES RETURN" + "\n");
                    txtDetails.append(String.format("%5s", ""));
                    txtDetails.append(String.format("%-25s", "Sales Return AMT"));
                    txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.srTotAMT)) + "\n");
                }

                //EXPENSES
                txtDetails.append("EXPENSES" + "\n");
                txtDetails.append(String.format("%5s", ""));
                txtDetails.append(String.format("%-25s", "Total Exp.AMT"));
                txtDetails.append(String.format("%18s", String.format("%."+currencyNOD+"f", data.pettyExpToT)) + "\n");
                txtDetails.append(seperator);
                mPrinter.addText(txtDetails.toString());
                txtDetails.delete(0, txtDetails.length());

            }catch (Exception e) {
                // Any failure while building drops the report text that has not been added yet.
                // Header commands already added stay in the buffer.
                tvMessage.setText(e.toString());
                return false;
            }
        }
        return true;
    }

}
