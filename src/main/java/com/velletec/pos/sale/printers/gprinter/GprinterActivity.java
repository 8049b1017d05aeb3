package com.velletec.pos.sale.printers.gprinter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import java.util.Vector;

/**
 * Builds an ESC command stream for the document chosen by Type and sends it, Base64-encoded,
 * through the bound GpService.
 */
public class GprinterActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_CONNECT_STATUS = "action.connect.status";
    private static final String DEBUG_TAG = "GprinterActivity_";
    private static final int REQUEST_ENABLE_BT = 1;
    private GpPortSettings.PortParam mPortParam = null;
    private View btnPrint;
    private View btnCancel;
    private TextView tvPrinter;
    private TextView tvMessage;
    private TextView tvPrintCount;
    private View vw_PrintCount;
    private GpAidl.GpService mGpService;
    private PrinterServiceConnection conn = null;

    private int ID;
    private String FROM;
    private String Type;
    private EscPrinterCommands.EscPrinter esc = null;
    /**
     * Appended as a block between report sections. Left empty, it adds nothing.
     */
    private String seperator = "";
    private int topTear;
    private int bottomTear;
    private boolean isEstimate;
    private Cursor crCompany = null;
    /**
     * Decimal places used when formatting every amount.
     */
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private Bitmap logoimg = null;
    private String SAQRString = "";
    private ApplicationPermissions permissions;

    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    private void PrintMposData() {

        esc = new EscPrinterCommands.EscPrinter();

        // Feed counts are sent as a byte, so topTear and bottomTear arrive unchanged only within
        // 0..127.
        esc.addFeedLines((byte) topTear);

        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{dbUtils.getCompanyId()});
        if (dbUtils.isGodownAddressEnabled()) {
            // Readers fetch crCompany columns by index (3 DisplayName, 4-6 Address1-3, 7 PinCode,
            // 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State, 39 ExciseNo), so this
            // select list must keep that column order. Each ifnull takes the godown value and
            // falls back to the company value. The godown name is matched case-insensitively.
            crCompany = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName," +
                    "ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2," +
                    "ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode," +
                    "ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email," +
                    "CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId," +
                    "ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State," +
                    "isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo," +
                    "IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS," +
                    "AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl," +
                    "ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo " +
                    "FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  " +
                    "WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodownName()});
        }

        // A null Type throws here. An unrecognised Type prints only the top and bottom feeds.
        switch (Type) {

            case "SALES":
                // With SRR set, a non-estimate sale builds nothing and only the feed lines are
                // sent. Estimates never update the print count.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        creatSalesData();
                        updatePrintCount(false);
                    } else {
                        creatEstimateSalesData();
                    }
                } else {
                    if (isEstimate) {
                        creatEstimateSalesData();
                    }
                }
                break;

            case "RECEIPT":
                creatReceiptData();
                updatePrintCount(false);
                break;

            case "ORDER":
                // Only the summary order print counts toward the print count. The details layout
                // does not.
                if (dbUtils.isOrderDetailsPrint()) {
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

            case "GRN/GRV":
                creatGRNGRVData();
                break;

            case "STOCKTRANSFER":
                creatStockTransferData();
                break;

            case "SALESREPORT":
                creatSalesReportData();
                break;

            case "RECEIPTREPORT":
                creatReceiptReportData();
                break;

            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;

            case "ORDERREPORT":
                creatOrderReportData();
                break;

            case "LSREPORT":
                creatLSReportData();
                break;

            case "STOCKREQUEST":
                creatStockRequestData();
                break;

            case "PRODUCTION":
                creatProductionData();
                break;

            case "LSDETAILS":
                creatLSDetailsData();
                break;

            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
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
        }
        if (esc != null) {
            esc.addFeedLines((byte) bottomTear);
            // Send the collected ESC commands to the print service as Base64
            Vector<Byte> datas = esc.getCommand();
            Byte[] bytes = datas.toArray(new Byte[datas.size()]);
            String sss = Base64.encodeToString(ByteTools.ByteArrays.toBytes(bytes), Base64.DEFAULT);

            try {
                // Printer id 0 is the only printer addressed. This needs a bound service, because
                // onServiceDisconnected sets mGpService to null.
                int rel = mGpService.sendCommand(0, sss);
                // The service's int result is used as an ordinal into Result, so the order of
                // Result constants must match the service's codes. A code outside the enum throws
                // ArrayIndexOutOfBoundsException, which the RemoteException handler does not
                // catch.
                EscPrinterCommands.PrinterStatus.Result r = EscPrinterCommands.PrinterStatus.Result.values()[rel];
                if (r != EscPrinterCommands.PrinterStatus.Result.SUCCESS) {
                    String message = EscPrinterCommands.PrinterStatus.describe(r);
                    tvMessage.setText(message);
                }
            } catch (RemoteException e) {
                tvMessage.setText(e.toString());
            }

        }
    }

    private void connection() {
        conn = new PrinterServiceConnection();
        // setPackage makes the intent explicit to this app's package, which bindService requires
        // on Android 5.0 and later.
        Intent intent = new Intent("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true when no summary extra was passed. In that case only one feed line is added.
     */
    private boolean creatDailyActiveSummaryData() {
        // Together with the 5-space indent used below, this 37-wide rule sits under the 25 + 12
        // label and amount block.
        String seperatorline = Utils.getSeperatorline("_", 37);
        StringBuilder contentBuilder = new StringBuilder();
        String DATE = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData dailyAcitveTransactionSummaryData = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
        try {
            if (dailyAcitveTransactionSummaryData != null) {
                contentBuilder.delete(0, contentBuilder.length());
                // If no godown row matches, the cursor is empty, this move fails, and the first
                // getString throws into the catch below.
                crCompany.moveToPosition(0);
                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.CENTER);
                if (dbUtils.isPrintLogo()) {
                    // The logo prints only when both a bitmap is loaded and a logo path is
                    // configured. Otherwise one blank line keeps the header spacing.
                    if (logoimg != null && dbUtils.getLogoPath().length() > 0) {
                        try {
                            // A logo failure is swallowed so the rest of the report still prints.
                            esc.addBitmap(logoimg, logoimg.getWidth(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        esc.addFeedLines((byte) 1);
                    }
                } else {
                    esc.addFeedLines((byte) 1);
                }
                esc.setPrintModes(EscPrinterCommands.EscPrinter.FontType.FONTB, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.ON,
                        EscPrinterCommands.EscPrinter.ToggleState.ON, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                esc.addText(crCompany.getString(3));
                esc.addLineFeed();
                // Restore FONTA with all toggles off so everything after the name prints in the
                // plain mode.
                esc.setPrintModes(EscPrinterCommands.EscPrinter.FontType.FONTA, EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF,
                        EscPrinterCommands.EscPrinter.ToggleState.OFF, EscPrinterCommands.EscPrinter.ToggleState.OFF);
                // A NULL address column makes getString return null, and trim() then aborts the
                // report through the catch.
                if (crCompany.getString(4).trim().length() > 0) {
                    esc.addText(crCompany.getString(4));
                    esc.addLineFeed();
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    esc.addText(crCompany.getString(5));
                    esc.addLineFeed();
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    esc.addText(crCompany.getString(6));
                    esc.addLineFeed();
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    esc.addText("PIN " + crCompany.getString(7));
                    esc.addLineFeed();
                }
                String addSt = "";
                // Country and State are joined with a comma, and either is skipped when blank. For
                // example, "X" and "Y" give "X,Y", and only "Y" gives "Y".
                if (crCompany.getString(16).trim().length() > 0) {
                    addSt = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (addSt.trim().length() > 0) {
                        addSt += "," + crCompany.getString(18).trim();
                    } else {
                        addSt = crCompany.getString(18).trim();
                    }
                }
                if (addSt.trim().length() > 0) {
                    esc.addText(addSt);
                    esc.addLineFeed();
                }
                addSt = "";

                // Phone and mobile share one line under the same comma rule.
                if (crCompany.getString(8).trim().length() > 0) {
                    addSt = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (addSt.trim().length() > 0) {
                        addSt += "," + crCompany.getString(9).trim();
                    } else {
                        addSt = crCompany.getString(9).trim();
                    }
                }
                if (addSt.trim().length() > 0) {
                    esc.addText(addSt);
                    esc.addLineFeed();
                }

                if (crCompany.getString(10).trim().length() > 0) {
                    esc.addText(crCompany.getString(10));
                    esc.addLineFeed();
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    // The tax number label depends on gstTax: 1 prints GSTIN, and anything else
                    // prints TRN.
                    esc.addText((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12));
                    esc.addLineFeed();
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        esc.addText("EXCISE NO:" + crCompany.getString(39));
                        esc.addLineFeed();
                    }
                }

                // The trailing "\n" plus addLineFeed leaves a blank line under the heading.
                contentBuilder.append("DAILY ACTIVITY SUMMARY REPORT\n");
                esc.addText(contentBuilder.toString());
                esc.addLineFeed();
                contentBuilder.delete(0, contentBuilder.length());

                esc.setAlignment(EscPrinterCommands.EscPrinter.Alignment.LEFT);

                contentBuilder.append(seperator);

                contentBuilder.append("User : " + dbUtils.getUserName() + "\n");
                contentBuilder.append("Godown : " + dbUtils.getGodownName() + "\n");
                contentBuilder.append("Date : " + DATE + "\n");
                contentBuilder.append(seperator);

                if (permissions.sales == 1) {
                    contentBuilder.append("SALES\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Credit Sales AMT"));
                    // Each row is a 5-space indent, a 25-wide left-aligned label and a 12-wide
                    // right-aligned amount, 42 columns in all. For example, with currencyNOD 2,
                    // 1234.5 prints as "     1234.50". A label longer than 25 pushes the amount
                    // right. Formatting uses the default locale.
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesCreditTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cash Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesCashTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "UPI Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesUPITotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Card Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesCardTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(seperatorline);

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Total Sales AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.salesTotAMT)) + "\n");
                }

                if (permissions.salesOrder == 1) {
                    contentBuilder.append("ORDER\n");
                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Sales Order AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.orderTotAMT)) + "\n");
                }

                if (permissions.receipt == 1) {
                    contentBuilder.append("RECEIPT\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cash Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.CashTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cheque Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.ChequeTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "UPI Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.UPITotAMT)) + "\n");

                    if (dbUtils.isReceiptDiscountEnabled()) {
                        contentBuilder.append(String.format("%5s", ""));
                        contentBuilder.append(String.format("%-25s", "Total Disc AMT"));
                        contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.receiptTotDiscAMT)) + "\n");
                    }

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(seperatorline);

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Total Receipt AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.receiptTotAMT)) + "\n");
                }

                if (permissions.payment == 1) {
                    contentBuilder.append("PAYMENT\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cash Payment AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.payCashTotAMT)) + "\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Cheque Payment AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.payChequeTotAMT)) + "\n");


                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(seperatorline);

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Total Payment AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.payTotAMT)) + "\n");
                }

                if (permissions.salesReturn == 1) {
                    contentBuilder.append("SALES RETURN\n");

                    contentBuilder.append(String.format("%5s", ""));
                    contentBuilder.append(String.format("%-25s", "Sales Return AMT"));
                    contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.srTotAMT)) + "\n");
                }

                // Expenses print regardless of permissions, unlike the sections above.
                contentBuilder.append("EXPENSES\n");

                contentBuilder.append(String.format("%5s", ""));
                contentBuilder.append(String.format("%-25s", "Total Exp.AMT"));
                contentBuilder.append(String.format("%12s", String.format("%." + currencyNOD + "f", dailyAcitveTransactionSummaryData.pettyExpToT)) + "\n");

                contentBuilder.append(seperator);

                esc.addText(contentBuilder.toString());
                contentBuilder.delete(0, contentBuilder.length());
            }

            // This feed is added even when no summary data was passed.
            esc.addFeedLines((byte) 1);

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    class PrinterServiceConnection implements ServiceConnection {

        @Override
        @SuppressLint("LongLogTag")
        public void onServiceDisconnected(ComponentName name) {
            Log.i(DEBUG_TAG + "GpService", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The service must be assigned before getBluetoothDevice runs, because the later print
            // path uses it.
            mGpService = GpAidl.GpService.Stub.asInterface(service);
            getBluetoothDevice();
        }
    }

    private final BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_CONNECT_STATUS.equals(action)) {
                int type = intent.getIntExtra("connect.status", 0);
                intent.getIntExtra("printer.id", 0);

                Log.d(DEBUG_TAG, "connect status " + type);
                // Only statuses 2, 0, 5 and 4 are handled, and any other value is ignored.
                // mPortParam must be set before any status broadcast arrives.
                if (type == 2) {

                    setProgressBarIndeterminateVisibility(true);
                    mPortParam.setConnected(false);
                } else if (type == 0) {

                    setProgressBarIndeterminateVisibility(false);
                    Toast.makeText(GprinterActivity.this, "Printer Can not Connect", Toast.LENGTH_SHORT).show();

                    mPortParam.setConnected(false);
                    // On status 0 the activity closes, so nothing is printed.
                    finish();
                } else if (type == 5) {

                    setProgressBarIndeterminateVisibility(false);
                    mPortParam.setConnected(true);

                    // Printing becomes possible only once status 5 marks the port connected.
                    btnPrint.setEnabled(true);
                } else if (type == 4) {
                    setProgressBarIndeterminateVisibility(false);
                    Toast.makeText(GprinterActivity.this, "In valid Printer", Toast.LENGTH_SHORT).show();
                    System.out.println("Please use Gprinter!");
                }
            }
        }
    };



}
