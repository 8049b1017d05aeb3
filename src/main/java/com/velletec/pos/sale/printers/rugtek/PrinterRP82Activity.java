package com.velletec.pos.sale.printers.rugtek;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import java.io.UnsupportedEncodingException;

import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.enumerate.SpeedEnum;
import com.rt.printerlibrary.enumerate.TscFontTypeEnum;
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import android.database.sqlite.SQLiteDatabase;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.rt.printerlibrary.cmd.EscFactory;
import com.rt.printerlibrary.cmd.TscFactory;
import java.io.File;
import com.rt.printerlibrary.utils.PrinterStatusPareseUtils;
import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.bean.PrinterStatusBean;
import com.rt.printerlibrary.bean.UsbConfigBean;
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.CpclFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.enumerate.CpclFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.connect.UsbFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.UniversalPrinterFactory;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;
import com.rt.printerlibrary.utils.ConnectListener;
import com.rt.printerlibrary.utils.PrintListener;
import com.rt.printerlibrary.utils.PrintStatusCmd;

/**
 * Builds receipt and report text for the chosen Type and sends it to a printer reached over
 * Bluetooth or USB, as selected by the handler message.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {

    // interface view
    private View btnPrint, btnCancel, vw_PrintCount;
    private TextView tvPrinter, tvMessage, tvPrintCount;

    // Printer Instruction
    private RTPrinter rtPrinter = null;
    private PrinterFactory printerFactory;
    private int currentCmdType = 1;
    private String mChartsetName = "UTF-8";
    private int curCmdType;
    private int topTear, bottomTear;
    private static Context mContext;
    private boolean isCounter2;
    private boolean isEstimate;
    private ApplicationPermissions permissions;

    private TextSetting textSetting;
    private TscFontTypeEnum chooseTscFont = TscFontTypeEnum.Font_TSS24_BF2_For_Simple_Chinese;
    private CpclFontTypeEnum chooseCpclFont = CpclFontTypeEnum.Font_Chinese_24x24;
    private String[] fontChooseStrs;
    private String Type, FROM;
    private int ID;


	/**
	 * Both builders are only appended to by the creatXXXData() methods, never cleared. Calling
	 * more than one of them adds each new heading and body after the earlier ones.
	 */
    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    /**
     * This is appended between sections. It starts empty, so no divider lines appear unless it is
     * set before building.
     */
    /**
     * This is appended as it stands with no newline added, so any value it is given must carry its
     * own line break.
     */
    /**
     * This is appended as is between sections with no newline added, so any value set must end
     * with its own line break.
     */
    /**
     * The separator starts empty; whatever it holds is appended between blocks.
     */
    private String seperator = "";

    private Cursor crCompany = null;

    /**
     * Decimal places used for every amount formatted with "%.Nf" below.
     */
	/**
	 * This is the number of decimal places for every money amount, built into "%.2f"-style
	 * formats.
	 */
    /**
     * Money columns (rate, amount, costs) are printed with this many decimals.
     */
    /**
     * Decimal places for money. It is spliced into SQL round() calls and format patterns, so it
     * must stay a non-negative integer.
     */
    /**
     * currencyNOD is the number of decimals for amounts. A printMaxLimit of 0 turns off the copy
     * marker.
     */
    /**
     * This is the number of decimals for money amounts. It is used both in the SQL round() and in
     * "%.Nf" formats, e.g. 2 gives "%.2f".
     */
    /**
     * This is the number of decimals for the currency total only.
     */
    private int currencyNOD = 2;
    /**
     * The copy marker is printed only when this is above 0.
     */
    private int printMaxLimit = 0;

    private String SAQRString = "";

    private Bitmap logoimg = null;
    private ESCFontTypeEnum curESCFontType = null;
    private int bmpPrintWidth = 40;

    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";


    // 1: connect over Bluetooth, 4: connect over USB
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    connectBluetoothByMac();


                    break;


                case 4:

                    // The broadcast carries the package name as its action, so a receiver has to
                    // filter on that exact string to get it.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(PrinterRP82Activity.this, 0, new Intent(PrinterRP82Activity.this.getApplicationInfo().packageName), PendingIntent.FLAG_IMMUTABLE);
                    UsbDevice autoUsb = MRApplication.getSelectedUSBDevices();
                    UsbConfigBean connUsb = new UsbConfigBean(MRApplication.mContext,
                            autoUsb, permissionIntent);
                    connectUSB(connUsb);
                    break;
                default:
                    break;
            }
        }
    };

    private void PrintMposData() {

        System.out.println("#### : Print Mpos Data ");

        // Both buffers are cleared first because every builder only appends: header lines go to
        // headingstr and body lines to forcheck.
        forcheck.delete(0, forcheck.length());
        headingstr.delete(0, headingstr.length());

        // The company cursor must be loaded before the switch below, because the builders read
        // their header lines from crCompany.
        if (crCompany != null) crCompany.close();
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",
                new String[]{dbUtils.getCompanyId()});
        // When this branch runs it replaces the plain company cursor. The godown name is matched
        // case-insensitively, and no matching godown gives an empty cursor, so the builders fail
        // at their first read.
        if (dbUtils.isPrintGodownAddress()) {
            // The column list keeps the positions the report builders read by index (3
            // DisplayName, 4-6 Address1-3, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16
            // Country, 18 State, 39 ExciseNo), so reordering or inserting a column shifts every
            // printed field. Non-null godown values win over company values through ifnull.
            crCompany.close();
            crCompany = db
                    .rawQuery(
                            "Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                            new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
        }

        // Type must be set before this runs; a null Type throws NullPointerException in the string
        // switch. An unknown type appends nothing, and two empty strings are still sent to
        // escPrint.
        boolean counted = false;
        switch (Type) {
            case "SALES":
                // A nonzero SRR sends non-estimate sales to the SRR layout. The print count is
                // updated only for non-estimate sales, non-detail orders, receipts and sales
                // returns.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (!dbUtils.isUaeBtPrintFormat())
                            counted = creatSalesData();
                        else
                            counted = creatSalesDataUAEFormat();
                    } else {
                        creatEstimateSalesData();
                    }
                } else {
                    if (!isEstimate) {
                        creatSRRData();

                    } else {
                        creatEstimateSalesData();
                    }
                }
                break;
            case "ORDER":
                if (dbUtils.isPrintODetailsOnly())
                    creatSalesOrderDetailsData();
                else {
                    if (!dbUtils.isUaeBtPrintFormat())
                        counted = creatSalesOrderData();
                    else
                        counted = creatSalesOrderDataUAEFormat();
                }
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
            case "RECEIPT":
                counted = creatReceiptData();
                break;
            case "SALESRETURN":
                counted = creatSalesReturnData();
                break;
            case "DAILYACTIVITYSUMMARY":
                creatDailyActiveSummaryData();
                break;
            case "STOCKTRANSFER":
                creatStockTransferData();
                break;
            case "STOCKREQUEST":
                creatStockRequestData();
                break;
            case "LSREPORT":
                creatLSReportData();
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
            case "GRN/GRV":
                creatGRNGRVData();
                break;
            case "PRODUCTION":
                creatProductionData();
                break;
            case "PHYSICALSTOCK":
                creatPhysicalStockData();
                break;
            case "LSDETAILS":
                creatLSDetailsData();
                break;
        }

        // After a print failure in counter mode, the activity closes and hands back COUNTERPRINT
        // with the record ID so the caller can go on. Otherwise it stays open.
        try {
            escPrint(headingstr.toString(), forcheck.toString());
            if (counted) updatePrintCount(false);
        } catch (Exception e) {
            System.out.println("#### : Print  Error :" + e.toString());
            tvMessage.setText(e.toString());

            if (isCounter2) {
                Intent intent = new Intent();
                intent.putExtra("FILTER", "COUNTERPRINT");
                intent.putExtra("ID", ID);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    private void connectBluetoothByMac() {

        // dbUtils.getPrinterAddress() must give a valid Bluetooth address; getRemoteDevice throws
        // IllegalArgumentException for a malformed one.
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dbUtils.getPrinterAddress());

        BluetoothEdrConfigBean connection = new BluetoothEdrConfigBean(remoteDevice);
        PrinterInterface config = new BluetoothFactory().create();
        config.setConfigObject(connection);
        rtPrinter.setPrinterInterface(config);

        rtPrinter.setConnectListener(new ConnectListener() {
            @Override
            public void onPrinterConnected(final Object o1) {
                // Connection events may arrive off the UI thread, so the button change is posted
                // to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Printing is possible only while connected; a disconnect turns the button
                        // off again.
                        btnPrint.setEnabled(true);

                    }
                });
            }

            @Override
            public void onPrinterDisconnect(Object o1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnPrint.setEnabled(false);

                    }
                });
            }

            @Override
            public void onPrinterWritecompletion(Object o1) {
                try {
                    // Holds the callback thread for 500 ms after every completed write, which
                    // spaces out the next write.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // A failed Bluetooth connect is only logged, and the print button stays disabled.
        try {
            rtPrinter.connect(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void connectUSB(UsbConfigBean connection) {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        PrinterInterface config = new UsbFactory().create();
        config.setConfigObject(connection);
        rtPrinter.setPrinterInterface(config);

        // Without permission only a request is made and nothing connects here; the print button
        // stays disabled until a later connect succeeds.
        if (usbManager.hasPermission(connection.device)) {
            System.out.println("#### : has USB Permission :");
            try {
                rtPrinter.connect(connection);
                // Over USB the button is enabled as soon as the connect call returns, without
                // waiting for a callback.
                btnPrint.setEnabled(true);
            } catch (Exception e) {
                System.out.println("#### : Error :" + e.toString());
                e.printStackTrace();
                // A failed USB connect in counter mode ends the activity with the same
                // COUNTERPRINT result used after a print failure.
                if (isCounter2) {
                    Intent intent = new Intent();
                    intent.putExtra("FILTER", "COUNTERPRINT");
                    intent.putExtra("ID", ID);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            usbManager.requestPermission(connection.device,
                    connection.permissionIntent);
        }
    }


    private void cpclPrint(String invoicestr) {

        // Returns quietly when no printer object exists, so nothing is sent.
        if (rtPrinter == null) {
            return;
        }
        Cmd cpclProgram = new CpclFactory().create();
        int value = Integer.parseInt("80");
        int height = Integer.parseInt("40");
        int qty = Integer.parseInt("0");
        cpclProgram.append(cpclProgram.getCpclHeaderCmd(value,
                height, 1, qty));

        CommonSetting calibrationContent = new CommonSetting();
        calibrationContent.setSpeedEnum(SpeedEnum.getSpeedEnum("2"));

        cpclProgram.append(cpclProgram.getCommonSettingCmd(calibrationContent));

        TextSetting textSetting = new TextSetting();
        textSetting.setCpclFontTypeEnum(chooseCpclFont);
        textSetting.setTxtPrintPosition(new Position(0, 0));
        textSetting.setPrintRotation(PrintRotation.Rotate0);
        SettingEnum disable = SettingEnum.Disable;
        textSetting.setBold(disable);
        textSetting.setUnderline(disable);
        textSetting.setAlign(0);
        try {
            // The whole invoice text goes out as a single text item at the origin with no
            // rotation. If encoding fails, the error is only logged and the program is still
            // closed and sent without the text.
            cpclProgram.append(cpclProgram.getTextCmd(textSetting, invoicestr));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cpclProgram.append(cpclProgram.getEndCmd());
        rtPrinter.writeMsg(cpclProgram.getAppendCmds());
    }

    /**
     * Puts the company header and report title into headingstr and the figures into forcheck. It
     * returns false and shows the error when any read fails, such as a null column hitting trim().
     * A missing SUMMARYDATA extra adds nothing and still returns true.
     */
    private boolean creatDailyActiveSummaryData() {
        // The 27 width matches the "%27s" amount column. Each amount line is a 30-wide
        // left-aligned label plus a 27-wide right-aligned value, 57 characters in all. Labels
        // longer than 30 are not cut, and they push the amount right.
        String seperatorline = Utils.getSeperatorline("_", 27);
        StringBuilder Result = new StringBuilder();
        String CheckDate = getIntent().getStringExtra("DATADATE");

        DailyAcitveTransactionSummaryData Data = (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");

        try {
            if (Data != null) {

                Result.delete(0, Result.length());
                crCompany.moveToPosition(0);

                Result.append(crCompany.getString(3) + "\n");
                // Blank optional fields are left out so the header has no empty lines.
                if (crCompany.getString(4).trim().length() > 0) {
                    Result.append(crCompany.getString(4) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    Result.append(crCompany.getString(5) + "\n");
                }

                if (crCompany.getString(6).trim().length() > 0) {
                    Result.append(crCompany.getString(6) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    Result.append("PIN " + crCompany.getString(7) + "\n");
                }

                // Column 16 and column 18 share one line, joined by a comma, as "A,B". Either one
                // alone prints without the comma.
                String citystate = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    citystate = crCompany.getString(16).trim();
                }

                if (crCompany.getString(18).trim().length() > 0) {
                    if (citystate.trim().length() > 0) {
                        citystate = citystate + ","
                                + crCompany.getString(18).trim();
                    } else {
                        citystate = crCompany.getString(18).trim();
                    }
                }
                if (citystate.trim().length() > 0)
                    Result.append(citystate + "\n");


                String phonemobile = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    phonemobile = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (phonemobile.trim().length() > 0) {
                        phonemobile = phonemobile + ","
                                + crCompany.getString(9).trim();
                    } else {
                        phonemobile = crCompany.getString(9).trim();
                    }
                }

                if (phonemobile.trim().length() > 0)
                    Result.append(phonemobile + "\n");


                if (crCompany.getString(10).trim().length() > 0) {
                    Result.append(crCompany.getString(10).trim() + "\n");
                }

                if (crCompany.getString(12).trim().length() > 0) {
                    // The same column prints as "GSTIN" when gstTax is 1, otherwise as "TRN".
                    Result.append((permissions.gstTax == 1 ? "GSTIN "
                            : "TRN ") + crCompany.getString(12).trim() + "\n");
                }
                if (permissions.EXCS == 1) {
                    // Column 39 is printed only when the EXCS permission is 1, even if it holds a
                    // value.
                    if (crCompany.getString(39).trim().length() > 0) {
                        Result.append("EXCISE NO: "
                                + crCompany.getString(39).trim() + "\n");
                    }
                }

                Result.append("\n");
                Result.append("DAILY ACTIVITY SUMMARY REPORT\n");

                // The header part ends here. Result is cleared and reused for the body.
                headingstr.append(Result);

                Result.delete(0, Result.length());

                Result.append(seperator);
                Result.append("User : " + dbUtils.getUserName() + "\n");
                Result.append("Godown : " + dbUtils.getGodown() + "\n");
                Result.append("Date : " + CheckDate + "\n");
                Result.append(seperator);
                if (permissions.sales == 1) {
                    Result.append("SALES" + "\n");
                    Result.append(String.format("%-30s", "Credit Sales AMT"));
                    // With currencyNOD = 2 the inner format is "%.2f", so 1234.5 prints as
                    // "1234.50", right-aligned in 27 characters.
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.salesCreditTotAMT))
                            + "\n");
                    Result.append(String.format("%-30s", "Cash Sales AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.salesCashTotAMT))
                            + "\n");
                    Result.append(String.format("%-30s", "UPI Sales AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.salesUPITotAMT))
                            + "\n");
                    Result.append(String.format("%-30s", "Card Sales AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.salesCardTotAMT))
                            + "\n");

                    // Thirty spaces put the separator under the amount column, not under the
                    // labels.
                    Result.append(String.format("%30s", ""));
                    Result.append(seperatorline);

                    Result.append(String.format("%-30s", "Total Sales AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.salesTotAMT))
                            + "\n");
                }

                if (permissions.salesOrder == 1) {
                    Result.append("ORDER" + "\n");
                    Result.append(String.format("%-30s", "Sales Order AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.orderTotAMT))
                            + "\n");
                }
                if (permissions.receipt == 1) {
                    Result.append("RECEIPT" + "\n");
                    Result.append(String.format("%-30s", "Cash Receipt AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.CashTotAMT))
                            + "\n");
                    Result.append(String.format("%-30s", "Cheque Receipt AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.ChequeTotAMT))
                            + "\n");
                    Result.append(String.format("%-30s", "UPI Receipt AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.UPITotAMT))
                            + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        Result.append(String
                                .format("%-30s", "Total Disc AMT"));
                        Result.append(String
                                .format("%27s",
                                        String.format("%." + currencyNOD
                                                        + "f",
                                                Data.receiptTotDiscAMT))
                                + "\n");
                    }
                    Result.append(String.format("%30s", ""));
                    Result.append(seperatorline);
                    Result.append(String.format("%-30s", "Total Receipt AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.receiptTotAMT))
                            + "\n");
                }
                if (permissions.payment == 1) {
                    Result.append("PAYMENT" + "\n");
                    Result.append(String.format("%-30s", "Cash Payment AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.payCashTotAMT))
                            + "\n");
                    Result.append(String.format("%-30s", "Cheque Payment AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.payChequeTotAMT))
                            + "\n");
                    Result.append(String.format("%30s", ""));
                    Result.append(seperatorline);
                    Result.append(String.format("%-30s", "Total Payment AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.payTotAMT))
                            + "\n");
                }
                if (permissions.salesReturn == 1) {
                    Result.append("SALES RETURN" + "\n");
                    Result.append(String.format("%-30s", "Sales Return AMT"));
                    Result.append(String
                            .format("%27s",
                                    String.format("%." + currencyNOD + "f",
                                            Data.srTotAMT))
                            + "\n");
                }

                // Expenses print whatever the permissions are; every other section depends on its
                // own permission flag.
                Result.append("EXPENSES" + "\n");
                Result.append(String.format("%-30s", "Total Exp.AMT"));
                Result.append(String
                        .format("%27s",
                                String.format("%." + currencyNOD + "f",
                                        Data.pettyExpToT))
                        + "\n");

                Result.append(seperator);
            }
            // Appended even when Data was null, which adds an empty body.
            forcheck.append(Result);
            Result.delete(0, Result.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }





	/**
	 * Builds an estimate printout: heading text goes into headingstr and the body into forcheck.
	 * Both are only appended to, so a second call adds to the earlier text. Returns false when
	 * anything throws, after showing the exception on tvMessage.
	 */
	private boolean creatEstimateSalesData(){
		StringBuilder sb=new StringBuilder();
		boolean right=true;
		int masterId=0,receiptMasterId=0,salesreturnMasterId=0;
		// Without SRR, ID is the SalesMaster id and no receipt or return is printed.
		masterId=ID;
		boolean isHideKeyWord = dbUtils.isEstHideKeyWord();
		// The keyword is trimmed and upper-cased because the query strips it from
		// upper(sd.ItemName), and replace() matches case exactly.
		String keyWord = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
		try {
			Cursor crMaster,crDetails, crLedger, crTotal,receiptCur,salesReturnCur;
			try {
				// With SRR, ID is a CombinedEntryMaster id. SMID, RTMID and RECMID replace the ids
				// below, and a value of 0 skips that section.
				if (permissions.SRR==1) {
					Cursor combinedCursor = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
					if (combinedCursor != null) {
						if (combinedCursor.getCount() > 0) {
							combinedCursor.moveToPosition(0);
							combinedCursor.getInt(0);
							masterId = combinedCursor.getInt(1);
							salesreturnMasterId = combinedCursor.getInt(2);
							receiptMasterId = combinedCursor.getInt(3);
						}
						combinedCursor.close();
					}
				}
			} catch (Exception e) {
				right=false;
				throw e;
			}

			try {
				// defaults used when no sales voucher was printed
				double totalAmount = 0;
				String custType = "Credit";
				int customerId = 0;
				if (masterId > 0) {
					String itemname ="sd.ItemName" ;
					if(isHideKeyWord)
						itemname = "replace(upper(sd.ItemName),?,'')" ;

					StringBuilder query = new StringBuilder();
					query.append("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,");
					query.append("STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,");
					query.append("PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,");
					query.append("ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,");
					query.append("Email,Mob,GSTIN,State,SalesMode,EnteredName ");
					query.append("from SalesMaster  ");
					query.append("where _id =? and CompanyId=?");

					crMaster = db.rawQuery(query.toString(),new String[]{String.valueOf(masterId),dbUtils.getCompanyId()});

					StringBuilder sdbQuery = new StringBuilder();
					sdbQuery.append("Select sd.ItemID,");
					sdbQuery.append(itemname);
					sdbQuery.append(",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,");
					sdbQuery.append("sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,");
					sdbQuery.append("sd.total,");
					// The tiny addend lets a value stored just under a half still round up. An
					// exclusive rate is grossed up by IGST+CESS, e.g. 100 at 18% + 0 gives 118.00.
					sdbQuery.append("CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,");
					sdbQuery.append(currencyNOD);
					sdbQuery.append(") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,");
					sdbQuery.append(currencyNOD);
					sdbQuery.append(") END as IncRate,");
					sdbQuery.append("(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,");
					sdbQuery.append("ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,");
					sdbQuery.append("ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,");
					sdbQuery.append("im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),");
					sdbQuery.append("ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),");
					sdbQuery.append("ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,");
					sdbQuery.append("ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,");
					sdbQuery.append("ifnull(RateUnit,sd.Unit) as RateUnit ");
					sdbQuery.append(" from SalesDetails sd ");
					sdbQuery.append("LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId ");
					sdbQuery.append(" LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId ");
					sdbQuery.append("where MID=?");
					// The keyword must come first because its placeholder sits in the select list,
					// before MID=?.
					String[] detailArgs = isHideKeyWord
							? new String[]{keyWord, String.valueOf(masterId)}
							: new String[]{String.valueOf(masterId)};
					crDetails = db.rawQuery(sdbQuery.toString(), detailArgs);


					query = new StringBuilder();
					query.append("Select Ledger,ifnull(Rate,0) as Rate,Amount from ");
					query.append(permissions.taxSeprate == 1 ? "SalesLedgerDetails2":"SalesLedgerDetails").append(" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ");

					crLedger = db.rawQuery(query.toString(),new String[]{String.valueOf(masterId)});


					String sql = "Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?";
					crTotal = db.rawQuery(sql,new String[]{String.valueOf(masterId)});

					// crDetails columns used below: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18
					// IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 XField, 27
					// XQty, 28 XCount.
					if(crMaster!=null){
						if(crMaster.getCount()>0){
							// crCompany must already hold a row here.
							crCompany.moveToPosition(0);
							crMaster.moveToPosition(0);
							if(dbUtils.getCompanyName2().length()>0)
								sb.append(dbUtils.getCompanyName2()+"\n");
							sb.append(dbUtils.getEstPrintLabel()+"\n");

							// Only the company name and estimate label go to the heading. The body
							// restarts from the separator.
							headingstr.append(sb);
							sb.delete(0, sb.length());
							sb.append(seperator);

							// right marks whether a bill number or date line was printed. The
							// separator after them is added only in that case.
							if(dbUtils.isEstBillNo())
								sb.append("NO." + crMaster.getString(0) +"\n");
							else
								right=false;

							if(dbUtils.isEstBillDate()) {
								// 29 + 28 columns make the 57-column width shared by the item rows
								// (16+5+15+5+16) and the totals (30+1+26).
								sb.append(String.format("%-29s","DATE " + crMaster.getString(1))).append(String.format("%28s","TIME " + crMaster.getString(2)) + "\n");
								right=true;
							}



							//customer information
							if(right){
								right=false;
								sb.append(seperator);
							}

							if(dbUtils.isEstPrintWithCustDetails()){
								sb.append(String.format("%-10s","Customer : "));
								// A "Cash" party prints the name typed at entry when one exists.
								String customerName = crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length()>0?
										crMaster.getString(14).trim() :  crMaster.getString(5) ;
								sb.append(customerName+"\n");

								if(crMaster.getString(6).trim().length()>0) {
									sb.append(String.format("%-10s",""));
									sb.append(crMaster.getString(6)+"\n");
								}

								if(crMaster.getString(7).trim().length()>0) {
									sb.append(String.format("%-10s",""));
									sb.append(crMaster.getString(7)+"\n");
								}

								if(crMaster.getString(8).trim().length()>0) {
									sb.append(String.format("%-10s",""));
									sb.append(crMaster.getString(8)+"\n");
								}
								if(crMaster.getString(11).trim().length()>0){
									String place = "GSTIN ";
									if(permissions.gstTax!=1) place = "TRN ";
									sb.append(String.format("%-10s",place));
									sb.append(crMaster.getString(11)+"\n");
								}

								sb.append(seperator);
							}

							sb.append(new StringBuilder().append(String.format("%-57s", "ItemName")).append("\n").toString());

							if(dbUtils.hasXQtyEntry()){
								String XCount = dbUtils.getXFieldUnit();
								sb.append(String.format("%7s",XCount));
								sb.append(String.format("%7s","Count") + "\n");
							}
							sb.append(String.format("%16s","Qty")).append(String.format("%5s",  "Unit")).append(String.format("%15s", "Rate")).append(String.format("%5s", "Disc")).append(String.format("%16s", "Amount") + "\n");
							sb.append(seperator);
							boolean ISfreeItem=false;
							// First pass prints only rows with Qty > 0 and notes whether any row
							// has a free quantity. A row with both appears in both sections, and
							// one with neither never prints.
							for(int k= 0;k<crDetails.getCount();k++) {
								crDetails.moveToPosition(k);
								if(crDetails.getDouble(4) > 0){
									ISfreeItem=true;
								}

								if(crDetails.getDouble(3)>0){


									sb.append(new StringBuilder().append(String.format("%-57s", crDetails.getString(1))).append("\n").toString());

									// Column 27 prints under the XField unit heading and column 28
									// under "Count". A zero value leaves its column empty.
									if(dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length()>0){
										String XCount = crDetails.getDouble(27)>0 ? String.format("%7s",crDetails.getDouble(27)) : "";
										sb.append(XCount);

										String XQty =crDetails.getDouble(28)>0 ? String.format("%7s",crDetails.getDouble(28)) : "" ;
										sb.append(new StringBuilder().append(XQty).append("\n").toString());
									}



									// Quantity decimals come from MUNOD, or ALTUNOD when the row's
									// unit is the item's second unit. Both default to 3, so 1.5
									// prints as 1.500.
									String NumberOfDecimal = "%."+crDetails.getInt(22)+"f";
									if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
										NumberOfDecimal = "%."+crDetails.getInt(23)+"f";
									sb.append(String.format("%16s",String.format(  NumberOfDecimal,crDetails.getDouble(3))));
									sb.append(String.format("%5s",  crDetails.getString(5)));
									sb.append(String.format("%15s", String.format("%."+ currencyNOD +"f",crDetails.getDouble(18))));
									sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
									sb.append(new StringBuilder().append(String.format("%16s", String.format("%."+ currencyNOD +"f",crDetails.getDouble(19)))).append("\n").toString());

								}

							}

							if(ISfreeItem){
								sb.append("*Free Items\n");
								// Free items show only their quantity. The rate, discount and
								// amount columns stay blank.
								for(int f= 0;f<crDetails.getCount();f++) {
									crDetails.moveToPosition(f);

									if(crDetails.getDouble(4) > 0){

										sb.append(new StringBuilder().append(String.format("%-57s", crDetails.getString(1))).append("\n").toString());

										String NumberOfDecimal = "%."+crDetails.getInt(22)+"f";
										if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
											NumberOfDecimal = "%."+crDetails.getInt(23)+"f";
										sb.append(String.format("%16s",String.format(  NumberOfDecimal,crDetails.getDouble(4)) ));

										sb.append(String.format("%5s",  ""));
										sb.append(String.format("%15s", ""));
										sb.append(new StringBuilder().append(String.format("%5s","")).append("\n").toString());
									}
								}
							}

							sb.append(seperator);
							crDetails.close();


							// This sum adds ExciseAmt, which the per-row amount in column 19 does
							// not include.
							crTotal.moveToPosition(0);
							sb.append(String.format("%-30s","S.Total"));
							sb.append(String.format("%1s",":"));
							sb.append(String.format("%26s",String.format("%."+ currencyNOD +"f",crTotal.getDouble(0))) + "\n");
							double amount = crTotal.getDouble(0);
							crTotal.close();

							// Only nonzero Discount ledger rows are listed. Each is added to the
							// running amount.
							for(int i=0;i<crLedger.getCount();i++){
								crLedger.moveToPosition(i);
								sb.append(String.format("%-30s",crLedger.getString(0).trim()));
								sb.append(String.format("%1s",":"));
								sb.append(new StringBuilder().append(String.format("%26s",String.format("%."+ currencyNOD +"f",crLedger.getDouble(2)))).append("\n").toString());
								amount+=crLedger.getDouble(2);
							}

							// Round off is whatever the voucher amount differs from subtotal plus
							// discounts, e.g. 500 − 499.60 = 0.40.
							double difference= crMaster.getDouble(3) - amount ;
							if(difference!=0){
								sb.append(String.format("%-30s","Round off"));
								sb.append(String.format("%1s",":"));
								double diffValue = difference;
								sb.append(new StringBuilder().append(String.format("%26s",String.format("%."+ currencyNOD +"f",diffValue))).append("\n").toString());

							}
							crLedger.close();

							sb.append(String.format("%-30s","Total"));
							sb.append(String.format("%26s",String.format("%."+ currencyNOD +"f",crMaster.getDouble(3))) + "\n");

							totalAmount = crMaster.getDouble(3);
							custType = crMaster.getString(13).trim();
							customerId = crMaster.getInt(4);
						}
						crMaster.close();
					}
				}


				double salesreturnAmount=0;
				if(salesreturnMasterId>0){
					salesReturnCur = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(salesreturnMasterId),dbUtils.getCompanyId()});


					if(salesReturnCur!=null){
						if(salesReturnCur.getCount()>0){
							crCompany.moveToPosition(0);
							salesReturnCur.moveToPosition(0);

							salesreturnAmount=salesReturnCur.getDouble(3);
						}
						salesReturnCur.close();
					}
				}


				double receiptAmount=0;
				if(receiptMasterId>0){
					receiptCur = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?",new String[]{String.valueOf(receiptMasterId),dbUtils.getCompanyId()});


					if(receiptCur!=null){
						if(receiptCur.getCount()>0){
							crCompany.moveToPosition(0);
							receiptCur.moveToPosition(0);

							receiptAmount=receiptCur.getDouble(3);
						}
						receiptCur.close();
					}
				}





				if(dbUtils.isOutstandingInPrint()){
					sb.append( seperator);

					sb.append(String.format("%-30s","Prev.Balance"));
					sb.append(String.format("%1s",":"));

					// Negative balances print as positive with rowerPlus, positive ones with
					// rowerMinus.
					double outString = dbUtils.getOutstandingBeforeBill(customerId, Type, masterId);
					if(outString<0){
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString * -1 ) + " " + getResources().getString(R.string.rowerPlus)) + "\n");
					}else if(outString>0){
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString ) + " " + getResources().getString(R.string.rowerMinus)) + "\n");
					}else{
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString )) + "\n");
					}

					if(masterId>0){
						sb.append(String.format("%-30s","Sales AMT"));
						sb.append(String.format("%1s",":"));

						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",totalAmount ) + " " + getResources().getString(R.string.rowerPlus)) + "\n");

						// Each voucher's outstanding call overwrites outString. The balance
						// therefore comes from the last one present in the order sales, receipt,
						// return, so keep that order.
						outString = dbUtils.getOutstandingThroughBill(customerId, "SALES", masterId);
						// A non-credit sale without a receipt shows its mode as a paid line, e.g.
						// "Cash AMT".
						if(!custType.equals("Credit") && receiptMasterId<=0){
							sb.append(String.format("%-30s",custType + " AMT"));
							sb.append(String.format("%1s",":"));
							sb.append(String.format("%26s",String.format("%."+currencyNOD+"f", totalAmount)) + "\n");
						}
					}else{
						// With no sales voucher the balance stays 0 unless a receipt or return
						// sets it.
						outString = 0;
					}

					if(receiptMasterId>0){
						sb.append(String.format("%-30s","Receipt AMT"));
						sb.append(String.format("%1s",":"));
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",receiptAmount ) + " " + getResources().getString(R.string.rowerMinus)) + "\n");
						outString = dbUtils.getOutstandingThroughBill(customerId, "RECEIPT", receiptMasterId);
					}


					if(salesreturnMasterId>0){
						sb.append(String.format("%-30s","SReturn AMT"));
						sb.append(String.format("%1s",":"));
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",salesreturnAmount ) + " " + getResources().getString(R.string.rowerMinus)) + "\n");
						outString = dbUtils.getOutstandingThroughBill(customerId, "SALESRETURN", salesreturnMasterId);
					}

					sb.append(String.format("%-30s","Balance"));
					sb.append(String.format("%1s",":"));
					if(outString<0){
						sb.append(String.format("%26s",getResources().getString(R.string.rowerPlus) + " " + String.format("%."+currencyNOD+"f",outString * -1)) + "\n");
					}else if(outString>0){
						sb.append(String.format("%26s",getResources().getString(R.string.rowerMinus) + " " + String.format("%."+currencyNOD+"f",outString)) + "\n");
					}else{
						sb.append(String.format("%26s",String.format("%."+currencyNOD+"f",outString )) + "\n");
					}
					sb.append( seperator);
				}
				// The body reaches forcheck only here. Anything cleared from sb before this point
				// is not printed.
				forcheck.append(sb);
				sb.delete(0, sb.length());
				right = true ;
			} catch (Exception e) {
				right=false;
				throw e;
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			right=false;
		}



		return right;
	}

/**
 * Builds fixed-width text for 57-column slips: goods received notes, ledger statement vouchers and
 * ledger statement reports. Each builder writes a company header into headingstr and the body into
 * forcheck.
 */

    /**
     * Builds the slip for goods received note ID of the current company. It returns true if no
     * voucher row matches, leaving both buffers unchanged.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sb = new StringBuilder();
        try {
            // Only an empty MailingName falls back to Party; a NULL MailingName fails the '' test
            // and stays NULL.
            Cursor cr1 = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor cr2 = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cr1 != null) {
                if (cr1.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold the company row. The header reads columns 3 to
                    // 39 of its first row, and a NULL in any column tested with trim() throws,
                    // which lands in the catch.
                    crCompany.moveToPosition(0);
                    cr1.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String mobile = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        mobile = crCompany.getString(16).trim();
                    // When both numbers are set they print as "first,second"; when only one is set
                    // it prints alone.
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (mobile.trim().length() > 0)
                            mobile += "," + crCompany.getString(18).trim();
                        else mobile = crCompany.getString(18).trim();
                    }
                    if (mobile.trim().length() > 0)
                        sb.append(mobile + "\n");

                    String temp = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        temp = crCompany.getString(8).trim();
                    // Same joining rule as the phone numbers, for columns 8 and 9.
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (temp.trim().length() > 0)
                            temp += "," + crCompany.getString(9).trim();
                        else temp = crCompany.getString(9).trim();
                    }
                    if (temp.trim().length() > 0)
                        sb.append(temp + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    // The excise number prints only when EXCS is 1 and the column is non-blank.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    sb.append("\n");
                    sb.append("GRN/GRV" + "\n");
                    // The company header goes to headingstr, and the rest of the text from the
                    // separator onward goes to forcheck. Both are appended and never cleared here,
                    // so a second call stacks a second copy.
                    headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO." + cr1.getString(0) + "\n");
                    // Rows are 57 columns wide: 29 + 28 here, 4 + 27 + 18 + 8 in the item heading.
                    // Widths are minimums, so longer text is not cut and runs past the edge.
                    sb.append(String.format("%-29s", "DATE " + cr1.getString(1)));
                    sb.append(String.format("%28s", "TIME " + cr1.getString(2)) + "\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, wider than 10, so no padding is added.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr1.getString(3) + "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows for this voucher.
                    sb.append(cr2.getCount() + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-27s", "ItemName"));
                    sb.append(String.format("%18s", "Qty"));
                    sb.append(String.format("%8s", "Unit") + "\n");
                    sb.append(seperator);


                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        // The serial takes 4 columns and the name is padded to 53. Qty and unit go
                        // on a second line after 31 blank columns (31 + 18 + 8 = 57).
                        sb.append(String.format("%-53s", cr2.getString(1)) + "\n");
                        sb.append(String.format("%31s", ""));
                        sb.append(String.format("%18s", MRApplication.decimal.format(cr2.getDouble(2))));
                        sb.append(String.format("%8s", cr2.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);

                    cr2.close();
                    // Narration prints only when dbUtils.isNarrationInPrint() is true and the text is non-blank.
                    if (dbUtils.isNarrationInPrint() && cr1.getString(4).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + cr1.getString(4).trim());
                    }
                    // The print time is the device clock at the moment the text is built.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr1.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds one ledger statement voucher from the DATA, LNAME and SERVERID extras plus its stored
     * item and ledger lines.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sb = new StringBuilder();
        try {
            // SERVERID defaults to 0 when the extra is absent.
            int id = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData details = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String lname = getIntent().getStringExtra("LNAME");
            Cursor cr1 = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(id)});
            Cursor cr2 = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(id)});
            // With no DATA extra nothing is appended and the method still returns true.
            if (details != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);
                sb.append(crCompany.getString(3) + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    sb.append(crCompany.getString(4) + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    sb.append(crCompany.getString(5) + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    sb.append(crCompany.getString(6) + "\n");
                if (crCompany.getString(7).trim().length() > 0)
                    sb.append("PIN " + crCompany.getString(7) + "\n");
                String mobile = "";
                if (crCompany.getString(16).trim().length() > 0)
                    mobile = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (mobile.trim().length() > 0)
                        mobile += "," + crCompany.getString(18).trim();
                    else mobile = crCompany.getString(18).trim();
                }
                if (mobile.trim().length() > 0)
                    sb.append(mobile + "\n");

                String temp = "";
                if (crCompany.getString(8).trim().length() > 0)
                    temp = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (temp.trim().length() > 0)
                        temp += "," + crCompany.getString(9).trim();
                    else temp = crCompany.getString(9).trim();
                }
                if (temp.trim().length() > 0)
                    sb.append(temp + "\n");

                if (crCompany.getString(10).trim().length() > 0)
                    sb.append(crCompany.getString(10).trim() + "\n");
                if (crCompany.getString(12).trim().length() > 0)
                    sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                sb.append("\n");
                sb.append("LEDGER STATEMENT" + "(" + details.VchTypeMain + ")" + "\n");
                headingstr.append(sb);
                sb.delete(0, sb.length());
                sb.append(seperator);
                sb.append(String.format("%-29s", "VCH.NO : " + details.VchNo));
                sb.append(String.format("%-28s", "DATE : " + details.VchDate) + "\n");
                if (lname.trim().length() > 0)
                    sb.append(String.format("%-57s", "Customer : " + lname) + "\n");
                sb.append(seperator);
                // Receipt, Payment and Journal print ledger Dr/Cr rows; any other type prints item
                // rows. The match is exact and case-sensitive, and the same test is repeated
                // below, so both places must change together.
                if (!details.VchTypeMain.equals("Receipt") && !details.VchTypeMain.equals("Payment") && !details.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-57s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", ""));
                    sb.append(String.format("%-12s", "Qty"));
                    sb.append(String.format("%14s", "RATE  "));
                    sb.append(String.format("%6s", "DIS%"));
                    sb.append(String.format("%17s", "TOTAL") + "\n");
                } else {
                    sb.append(String.format("%-27s", "Ledger"));
                    sb.append(String.format("%15s", "Dr"));
                    sb.append(String.format("%15s", "Cr") + "\n");
                }
                sb.append(seperator);
                if (!details.VchTypeMain.equals("Receipt") && !details.VchTypeMain.equals("Payment") && !details.VchTypeMain.equals("Journal")) {
                    double total = 0.0;
                    for (int i = 0; i < cr1.getCount(); i++) {
                        cr1.moveToPosition(i);
                        sb.append(String.format("%-51s", cr1.getString(1)) + "\n");
                        sb.append(String.format("%-8s", ""));
                        // Qty is concatenated as a raw double, so 2 with unit KG prints "2.0KG".
                        sb.append(String.format("%-12s", cr1.getDouble(2) + cr1.getString(3)));
                        // The amount pattern is built at runtime; with currencyNOD 2 it is "%.2f",
                        // so 1234.5 prints as "1234.50". The rate unit is appended with no space.
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", cr1.getDouble(4)) + cr1.getString(5)));
                        // DiscPer prints as a raw double, e.g. 5 becomes "5.0".
                        sb.append(String.format("%6s", cr1.getDouble(6)));
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", cr1.getDouble(7))) + "\n");
                        // The subtotal sums only the Amount column of item rows.
                        total += cr1.getDouble(7);
                    }
                    cr1.close();
                    sb.append(seperator);
                    sb.append(String.format("%-25s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", total)) + "\n");
                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        sb.append(String.format("%-25s", cr2.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger line shows CrAmount unless it is exactly 0, then DrAmount; a
                        // ledger with both set shows only the credit.
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (cr2.getDouble(1) == 0 ? cr2.getDouble(2) : cr2.getDouble(1)))) + "\n");

                    }
                    sb.append(String.format("%-25s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // Total is taken from details using the same Cr-else-Dr rule. It is not the
                    // subtotal plus the ledger lines.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (details.CrAmount == 0 ? details.DrAmount : details.CrAmount))) + "\n");
                    cr2.close();
                } else {
                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        sb.append(String.format("%-27s", cr2.getString(0).trim()));
                        // Dr (column 2) prints before Cr (column 1), which is the reverse of the
                        // query order, to match the Dr/Cr heading.
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(2))));
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(1))) + "\n");
                    }
                    cr2.close();
                    sb.append(seperator);
                }
                if ((details.Narration.trim().length() > 0)) {
                    sb.append("\n");
                    sb.append("Narration : " + details.Narration.trim() + "\n");
                }
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
    /**
     * Builds a ledger statement report for the date range and filter in the intent extras, listing
     * each voucher with its running balance.
     */
    private boolean creatLSReportData() {
        StringBuilder sb = new StringBuilder();
        try {
            String vchtype = getIntent().getStringExtra("FILTER");
            String lname = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");
            // Missing balance and total extras default to 0, which prints under Cr.
            double OpngBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double ClosBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double CrTot = getIntent().getDoubleExtra("CRTOTAL", 0);
            double DrTot = getIntent().getDoubleExtra("DRTOTAL", 0);
            // A SELECT with no FROM clause always returns exactly one row, so cr1 holds lname,
            // FromDate and ToDate and the count check below passes whenever the query runs.
            Cursor cr1 = db.rawQuery("Select ?,?,?", new String[]{lname, FromDate, ToDate});
            // date(VchDate) yields YYYY-MM-DD text that is compared as a string, so FromDate and
            // ToDate must be in that form too. The filter is wrapped as "%filter%" and may match
            // either VchNo or VchType; an empty filter matches every non-null value.
            Cursor cr2 = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " + " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FromDate, ToDate, dbUtils.getCompanyId(), "%" + vchtype + "%", "%" + vchtype + "%"});
            if (cr1 != null) {
                if (cr1.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    cr1.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String mobile = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        mobile = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (mobile.trim().length() > 0)
                            mobile += "," + crCompany.getString(18).trim();
                        else mobile = crCompany.getString(18).trim();
                    }
                    if (mobile.trim().length() > 0)
                        sb.append(mobile + "\n");

                    String temp = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        temp = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (temp.trim().length() > 0)
                            temp += "," + crCompany.getString(9).trim();
                        else temp = crCompany.getString(9).trim();
                    }
                    if (temp.trim().length() > 0)
                        sb.append(temp + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    sb.append("\n");
                    sb.append("LEDGER STATEMENT" + "\n");
                    headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    // The range prints as passed in, in the same form used for the query.
                    sb.append(String.format("%-57s", "DATE : " + FromDate + " to " + ToDate) + "\n");
                    if (lname.trim().length() > 0)
                        sb.append(String.format("%-57s", "LNAME : " + lname) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-18s", "Vch.Date"));
                    sb.append(String.format("%-18s", "Vch.Type"));
                    sb.append(String.format("%-21s", "Vch.No") + "\n");
                    sb.append(String.format("%18s", "Dr"));
                    sb.append(String.format("%18s", "Cr"));
                    sb.append(String.format("%21s", "CL.Bal") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        // Keeps the text before the first space, dropping any time part stored in
                        // VchDate.
                        sb.append(String.format("%-18s", cr2.getString(4).split(" ")[0]));
                        sb.append(String.format("%-18s", cr2.getString(5)));
                        sb.append(String.format("%-21s", cr2.getString(6)) + "\n");
                        sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", cr2.getDouble(7))));
                        sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", cr2.getDouble(8))));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cr2.getDouble(13))) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format("%-19s", "Total"));
                    sb.append(String.format("%19s", "Dr"));
                    sb.append(String.format("%19s", "Cr") + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-19s", "O.Bal"));
                    // A negative opening balance goes under Dr and a zero or positive one under
                    // Cr. The same rule places the closing balance.
                    if (OpngBal < 0) {
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", OpngBal)));
                        sb.append(String.format("%19s", "") + "\n");
                    } else {
                        sb.append(String.format("%19s", ""));
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", OpngBal)) + "\n");
                    }
                    sb.append(String.format("%-19s", "Cur.Tot"));
                    sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", DrTot)));
                    sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", CrTot)) + "\n");
                    sb.append(String.format("%-19s", "C.Bal"));
                    if (ClosBal < 0) {
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", ClosBal)));
                        sb.append(String.format("%19s", "") + "\n");
                    } else {
                        sb.append(String.format("%19s", ""));
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", ClosBal)) + "\n");
                    }
                }
                cr1.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

/**
 * 	Printer class for the Rugtek RP82 thermal printer.
 *	The creatXXXData() functions build the heading and the body text of each print.
 */
	
	/**
	 * Builds the order report for the date range and filters passed in the Intent. The company
	 * heading goes to headingstr and the body goes to forcheck.
	 */
	private boolean creatOrderReportData()
	{
		boolean flag=false;
		StringBuilder reandata=new StringBuilder();
		Cursor crexe=null;
		try
		{
			/** Values from Intent */
			String FILTER = getIntent().getStringExtra("FILTER");
			int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String LNAME = getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");

			String PARTY="";
			String GSW="";
			
			if(XREQUEST==1)
			{
				// A positive LID filters by party id. Otherwise the party name is compared as
				// text, with single quotes doubled so the name stays inside the SQL literal
				// (O'Neil becomes O''Neil).
				if(LID>0)
					PARTY=" AND PartyID="+LID+" ";
				else
					PARTY=" AND Party='"+String.valueOf(LNAME).replace("'", "''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";
			}
			else
			{
				// With an empty search term both LIKE patterns reduce to '%%'. That keeps every
				// row whose VoucherNo or Party is not NULL.
				PARTY=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}

			// When GSW is on, rows are limited to the current godown, matched case-insensitively,
			// with quotes doubled as for the party name.
			if(permissions.GSW==1)
				GSW=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE";

			switch (FILTER) {
				case "CASH":
					break;
				case "CREDIT":
					break;
			}
			
			// Fetching Order Main Data
			crexe = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+PARTY+" "+GSW+" ORDER BY _id desc", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			// SUM(1) counts the matching vouchers. Three vouchers of 100, 250 and 50 give
			// SUM(VoucherAmount)=400 and SUM(1)=3. It is read only when crexe has rows, so its
			// NULLs on an empty range are never shown.
			Cursor crsum=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+PARTY+" "+GSW+" ORDER BY _id desc", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()}); // get summ of given condition
			Cursor crSumUnit=db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+PARTY+" "+GSW+" ORDER BY _id desc) GROUP BY Unit", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			
			if(crexe!=null)
			{
				if(crexe.getCount()>0)
				{
					reandata.delete(0, reandata.length());
					
					//Company Details
					crCompany.moveToPosition(0);
					reandata.append(crCompany.getString(3)+"\n"); //NameCaption
					if(crCompany.getString(4).trim().length()>0)
						reandata.append(crCompany.getString(4)+"\n"); //AddressLine1
					if(crCompany.getString(5).trim().length()>0)
						reandata.append(crCompany.getString(5)+"\n"); //AddressLine2
					if(crCompany.getString(6).trim().length()>0)
						reandata.append(crCompany.getString(6)+"\n"); //AddressLine3
					if(crCompany.getString(7).trim().length()>0)
						reandata.append("PIN "+crCompany.getString(7)+"\n"); //PIN(ZIP) 
					
					// District and state are joined with a bare comma, e.g. "North,Kerala". If
					// only one is set it is printed alone, and if both are blank the line is
					// skipped.
					String adrsline=""; 
					if(crCompany.getString(16).trim().length()>0)
						adrsline=crCompany.getString(16).trim(); //District
					if(crCompany.getString(18).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(18).trim(); //State
						else
							adrsline=crCompany.getString(18).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					// This is reused for the landmark and locality line, which follows the same
					// join-or-skip rule.
					adrsline="";
					if(crCompany.getString(8).trim().length()>0)
						adrsline=crCompany.getString(8).trim();//Landmark
					if(crCompany.getString(9).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(9).trim(); //LOCALITY
						else
							adrsline=crCompany.getString(9).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					if(crCompany.getString(10).trim().length()>0)
						reandata.append(crCompany.getString(10).trim()+"\n"); //TELPHONE
					
					// The tax number label depends on the gstTax permission: GSTIN when it is 1,
					// otherwise TRN.
					if(crCompany.getString(12).trim().length()>0)
						reandata.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n"); //TFN,.
					
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) 
						reandata.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n"); //EXCISE NO
					
					reandata.append("\n");
					reandata.append("ORDER REPORT\n");
					
					// The heading is kept apart from the body, in headingstr, so the two can be
					// handled separately.
					headingstr.append(reandata);
					
					reandata.delete(0, reandata.length());
					reandata.append(seperator);
					reandata.append("Godown : "+dbUtils.getGodown()+"\n");					
					reandata.append("MODE : "+FILTER+"\n");
					// Report lines are 57 characters wide. The column widths add up to that:
					// 15+20+22, 49+8 and 17+25+15.
					reandata.append(String.format("%-57s","DATE : "+FROMDATE+" to "+TODATE)+"\n");				
					if(LNAME.trim().length()>0)
						reandata.append(String.format("%-57s","LNAME : "+LNAME)+"\n");			
				
					// Particular - Count - Amount
					reandata.append(String.format("%-15s","Part."));
					reandata.append(String.format("%20s","Count"));
					reandata.append(String.format("%22s","Amount")+"\n");
					
					//viewing total data
					crsum.moveToPosition(0);
					reandata.append(String.format("%-15s","Total"));
					reandata.append(String.format("%20s",crsum.getString(1)));
					reandata.append(String.format("%22s",String.format("%."+currencyNOD+"f", crsum.getDouble(0)))+"\n");
					
					crsum.moveToPosition(1);
					reandata.append(seperator);
					if(XREQUEST==1)
					{
						//Mode
						reandata.append(String.format("%-57s","Mode")+"\n");
					}
					else
					{
						//PartyName - Mode
						reandata.append(String.format("%-49s","Party"));
						reandata.append(String.format("%8s","Mode")+"\n");
					}
					
					//Date - VchNo - Amount
					reandata.append(String.format("%-17s","DATE"));
					reandata.append(String.format("%-25s","VchNo"));
					reandata.append(String.format("%15s","Amount")+"\n");
					reandata.append(seperator);

					//Line Details
					for(int i=0;i<crexe.getCount();i++)
					{
						crexe.moveToPosition(i);
						if(XREQUEST==1)
						{
							//MODE
							reandata.append(String.format("%-57s",crexe.getString(7).trim())+"\n");
						}
						else
						{
							//PARTY - MODE
							reandata.append(String.format("%-49s",crexe.getString(4).trim()));
							reandata.append(String.format("%8s",crexe.getString(7).trim())+"\n");
						}

						//Date - VchNo
						reandata.append(String.format("%-17s",crexe.getString(2).trim()));
						// Date and voucher number fill only 47 columns. The amount goes on its own
						// line, right-aligned to column 57.
						reandata.append(String.format("%-30s",crexe.getString(3).trim())+"\n");

						//	Order Amount
						reandata.append(String.format("%57s",String.format("%."+currencyNOD+"f", crexe.getDouble(5)))+"\n");
					
					}
					
					reandata.append(seperator);
				}
				crexe.close();
			}
			
			
			// This runs even when no voucher matched, so forcheck gets nothing and the method
			// still returns true. Only an exception returns false.
			forcheck.append(reandata);
			reandata.delete(0, reandata.length());
			flag=true;
		}
		catch(Exception ex)
		{
			// Any failure (for example a NULL company field reaching trim(), or a missing LNAME
			// extra) ends the build here. The exception text is shown in tvMessage.
			tvMessage.setText(ex.toString());
			flag=false;
		}
		return flag;
	}
	
	/**
	 * Builds one petty expense voucher, selected by the ID field, for both the master row and its
	 * detail rows.
	 */
	private boolean creatPettyExpenseData()
	{
		boolean flag=false;
		StringBuilder reandata=new StringBuilder();
		Cursor crmn=null;
		Cursor crexe=null;
		try
		{
			// The stored VoucherDate is split into a dd-mm-yyyy date and an HH:MM time for the
			// header line.
			crmn=db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",new String[]{ String.valueOf(ID) });
			crexe=db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new  String[] { String.valueOf(ID) });
			if(crmn!=null)
			{
				if(crmn.getCount()>0)
				{
					reandata.delete(0, reandata.length());
					//Company Details
					crCompany.moveToPosition(0);
					crmn.moveToPosition(0);
				
					reandata.append(crCompany.getString(3)+"\n"); //NameCaption
					if(crCompany.getString(4).trim().length()>0)
						reandata.append(crCompany.getString(4)+"\n"); //AddressLine1
					if(crCompany.getString(5).trim().length()>0)
						reandata.append(crCompany.getString(5)+"\n"); //AddressLine2
					if(crCompany.getString(6).trim().length()>0)
						reandata.append(crCompany.getString(6)+"\n"); //AddressLine3
					if(crCompany.getString(7).trim().length()>0)
						reandata.append("PIN "+crCompany.getString(7)+"\n"); //PIN(ZIP)
					
					String adrsline=""; 
					if(crCompany.getString(16).trim().length()>0)
						adrsline=crCompany.getString(16).trim(); //District
					if(crCompany.getString(18).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(18).trim(); //State
						else
							adrsline=crCompany.getString(18).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					adrsline="";
					if(crCompany.getString(8).trim().length()>0)
						adrsline=crCompany.getString(8).trim();//Landmark
					if(crCompany.getString(9).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(9).trim(); //LOCALITY
						else
							adrsline=crCompany.getString(9).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					if(crCompany.getString(10).trim().length()>0)
						reandata.append(crCompany.getString(10).trim()+"\n"); //TELPHONE
					
					if(crCompany.getString(12).trim().length()>0)
						reandata.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n"); //TFN,.
					
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) 
						reandata.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n"); //EXCISE NO
					
					reandata.append("\n");
					reandata.append("PETTY EXPENSE\n");

					headingstr.append(reandata);

					reandata.delete(0, reandata.length());
					reandata.append(seperator);
					
					reandata.append("NO."+crmn.getString(0)+"\n"); // VOUCHER NO.
					// Date is left-aligned and time right-aligned, so together they fill 29+28=57
					// columns.
					reandata.append(String.format("%-29s","DATE "+crmn.getString(1))); // DATE
					reandata.append(String.format("%28s","TIME "+crmn.getString(2))+"\n"); // TIME
					reandata.append(seperator);

					// The heading widths add up to 20+10+10+17=57.
					reandata.append(String.format("%-20s","Particulars"));
					reandata.append(String.format("%10s","F.Qty "));
					reandata.append(String.format("%10s","Mtr.Read"));
					reandata.append(String.format("%17s","Amount ")+"\n");
					reandata.append(seperator);

					if(crexe!=null)
					{
						for(int i=0;i<crexe.getCount();i++)
						{
							crexe.moveToPosition(i);
							reandata.append(String.format("%-30s",crexe.getString(0))+"\n"); // Particulars
							reandata.append(String.format("%-30s",""));

							
							// Fuel quantity and meter reading are printed as Java's default double
							// text, not with currencyNOD decimals. For example, 3 prints as "3.0".
							reandata.append(String.format("%10s",crexe.getDouble(3)));
							reandata.append(String.format("%10s",crexe.getDouble(2)));
							// Only the amount is rounded to currencyNOD decimal places. With 2,
							// 12.5 prints as "12.50".
							reandata.append(String.format("%17s",String.format("%."+currencyNOD+"f", crexe.getDouble(1)))+"\n");
						}
						
						crexe.close();
						reandata.append(seperator);
					}

					reandata.append(String.format("%-27s","Amount"));
					reandata.append(String.format("%35s",String.format("%."+currencyNOD+"f", crmn.getDouble(3)))+"\n");

					// Print DATE
					if(dbUtils.isPrintDateInBtPrinter())
					{
						reandata.append("\n");
						reandata.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}
				}
				crmn.close();
			}
			

			forcheck.append(reandata);

			reandata.delete(0, reandata.length());
			flag=true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			flag=false;
		}
		return flag;
	}
	
	/**
	 * Builds the petty expense report for the Intent's date range: one block per voucher with its
	 * detail lines, then the count and total.
	 */
	private boolean creatPettyExpenseReportData()
	{
		boolean flag=false;
		StringBuilder reandata=new StringBuilder();
		Cursor crexe=null,crsum=null;
		try
		{
			/** Values from Intent */
			String FILTER = getIntent().getStringExtra("FILTER");
			int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String LNAME = getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");

			String GSW="";

			if(permissions.GSW==1)
				GSW=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE"; // GODWAN BASED SUMMARY

			// Fetching Expense Main Data, with the details of each voucher as a JSON array
			crexe = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm " +
					"LEFT JOIN " +
					"(SELECT  vchID,'['||group_Concat(jsonObj)||']' as details " +
					"FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a " +
					"GROUP BY a.VchID) pd ON pm._id=pd.vchID " +
					"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+GSW+" ORDER BY _id desc", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			// get summ of given condition
			crsum=db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?  "+GSW, new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

			if(crexe!=null)
			{
				if(crexe.getCount()>0)
				{
					reandata.delete(0, reandata.length());
					//Company Details
					crCompany.moveToPosition(0);
					reandata.append(crCompany.getString(3)+"\n"); //NameCaption
					if(crCompany.getString(4).trim().length()>0)
						reandata.append(crCompany.getString(4)+"\n"); //AddressLine1
					if(crCompany.getString(5).trim().length()>0)
						reandata.append(crCompany.getString(5)+"\n"); //AddressLine2
					if(crCompany.getString(6).trim().length()>0)
						reandata.append(crCompany.getString(6)+"\n"); //AddressLine3
					if(crCompany.getString(7).trim().length()>0)
						reandata.append("PIN "+crCompany.getString(7)+"\n"); //PIN(ZIP) 
					
					String adrsline=""; 
					if(crCompany.getString(16).trim().length()>0)
						adrsline=crCompany.getString(16).trim(); //District
					if(crCompany.getString(18).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(18).trim(); //State
						else
							adrsline=crCompany.getString(18).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					adrsline="";
					if(crCompany.getString(8).trim().length()>0)
						adrsline=crCompany.getString(8).trim();//Landmark
					if(crCompany.getString(9).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(9).trim(); //LOCALITY
						else
							adrsline=crCompany.getString(9).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					if(crCompany.getString(10).trim().length()>0)
						reandata.append(crCompany.getString(10).trim()+"\n"); //TELPHONE
					
					if(crCompany.getString(12).trim().length()>0)
						reandata.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n"); //TFN,.
					
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) 
						reandata.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n"); //EXCISE NO
					
					reandata.append("\n");
					reandata.append("PETTY EXPENSE REPORT\n");

					headingstr.append(reandata);
					
					reandata.delete(0, reandata.length());
					reandata.append(seperator);
					reandata.append("Godown : "+dbUtils.getGodown()+"\n");					
					reandata.append("MODE : "+FILTER+"\n");
					// Unlike the order report, the date range here is right-aligned within 57
					// columns.
					reandata.append(String.format("%57s","DATE : "+FROMDATE+" to "+TODATE)+"\n");
					reandata.append(seperator);

					// The widths are written as column differences: 20, 20 and 17 characters,
					// ending at column 57.
					reandata.append(String.format("%-"+(30-10)+"s","DATE"));
					reandata.append(String.format("%-"+(50-30)+"s","VchNo"));
					reandata.append(String.format("%"+(67-50)+"s","Amount")+"\n");
					reandata.append(seperator);

					for(int i=0;i<crexe.getCount();i++)
					{
						crexe.moveToPosition(i);
						ArrayList<PettyExpenseData.PettyExpenseDetails> data=(ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson().fromJson(crexe.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType());
						//Date size - 20
						reandata.append(String.format("%-"+(30-10)+"s",crexe.getString(2).trim()));
						reandata.append(String.format("%-"+(50-30)+"s",crexe.getString(3).trim())+"\n");
						for(int j=0;data!=null && j<data.size();j++){
							// The particulars column is 27 wide and the amount 30, so each detail
							// line is 57 wide.
							reandata.append(String.format("%-"+(57-30)+"s",data.get(j).Particulars.trim()));
							reandata.append(String.format("%30s",String.format("%." + currencyNOD + "f", data.get(j).Amount))+"\n");
						}

						reandata.append(String.format("%"+57+"s", Utils.getSeperatorline("=", 10))); //=====
						reandata.append(String.format("%57s",String.format("%."+currencyNOD+"f", crexe.getDouble(4)))+"\n"); //AMOUNT
						
						reandata.append(seperator);

					}
					
					if(crsum!=null)
					{
						// An aggregate query without GROUP BY yields a single row, so this loop
						// prints the totals once.
						for(int i=0;i<crsum.getCount();i++)
						{
							crsum.moveToPosition(i);
							reandata.append("Total Expense ="+crsum.getInt(1)+"\n");
							reandata.append("Total Expense AMT="+String.format("%."+currencyNOD+"f", crsum.getDouble(0))+"\n");
						}
						crsum.close();
						reandata.append(seperator);					
					}
					
				}
				crexe.close();
			}

			forcheck.append(reandata);

			reandata.delete(0, reandata.length());
			flag=true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			flag=false;
		}
		return flag;
	}

/**
 * Builds the print text for one voucher as two parts. The company block and title go into
 * headingstr, and everything below them goes into forcheck. Every row uses a 57-character width.
 */
    /**
     * Reads the PhysicalStockMaster row with _id ID and its detail rows, then appends the text to
     * headingstr and forcheck. Returns true even when no master row matches; in that case nothing
     * is appended. Needs crCompany to be open and to hold at least one row.
     */
    private boolean creatPhysicalStockData(){
        StringBuilder str =new  StringBuilder();
        Cursor crPhysicalStockMaster = null;
        Cursor crPhysicalStockDetails = null;
        try{
            String headerQuery = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    +"fromGodown,Narration"+
                    " from PhysicalStockMaster  where _id =? and CompanyId=?";
            crPhysicalStockMaster = db.rawQuery(headerQuery , new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            String bodyQuery ="Select ItemID,ItemName,Qty,EQty,Unit"+
                    " from PhysicalStockDetails  where MID=?";
            crPhysicalStockDetails = db.rawQuery(bodyQuery,new String[]{String.valueOf(ID)});
            if(crPhysicalStockMaster!=null){
                if(crPhysicalStockMaster.getCount()>0){
                    str.delete(0,str.length());
                    {
                        // The crCompany columns are read by position (3 to 39), so the cursor must
                        // sit on row 0 and its select-list order must not change.
                        crCompany.moveToPosition(0);
                        crPhysicalStockMaster.moveToPosition(0);
                    }
                    String companyDetails = "";
                    {
                        str.append(crCompany.getString(3)+"\n");
                        if(crCompany.getString(4).trim().length()>0){
                            str.append(crCompany.getString(4)+"\n");
                        }
                        if(crCompany.getString(5).trim().length()>0){
                            str.append(crCompany.getString(5)+"\n");
                        }
                        if(crCompany.getString(6).trim().length()>0){
                            str.append(crCompany.getString(6)+"\n");
                        }
                        if(crCompany.getString(7).trim().length()>0){
                            str.append("PIN "+crCompany.getString(7)+"\n");
                        }
                        String address ="";
                        // Columns 16 and 18 are joined with a comma, e.g. "A,B". A blank side is
                        // dropped, and no line is printed when both are blank.
                        if(crCompany.getString(16).trim().length()>0){
                            address=crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0){
                            if(address.trim().length()>0){
                                address +=","+crCompany.getString(18).trim();
                            }else{
                                address =crCompany.getString(18).trim();
                            }
                        }
                        if(address.trim().length()>0){
                            str.append(address+"\n");
                        }
                        companyDetails="";
                        if(crCompany.getString(8).trim().length()>0){
                            companyDetails= crCompany.getString(8).trim();
                        }
                        if(crCompany.getString(9).trim().length()>0){
                            if(companyDetails.trim().length()>0){
                                companyDetails+=","+crCompany.getString(9).trim();
                            }else{
                                companyDetails=crCompany.getString(9).trim();
                            }
                        }
                        if(companyDetails.trim().length()>0){
                            str.append(companyDetails+"\n");
                        }
                        if(crCompany.getString(10).trim().length()>0){
                            str.append(crCompany.getString(10).trim()+"\n");
                        }
                        if(crCompany.getString(12).trim().length()>0){
                            // The same column is labelled GSTIN when permissions.gstTax is 1, and
                            // TRN for any other value.
                            str.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                        }
                        if(permissions.EXCS==1){
                            if(crCompany.getString(39).trim().length()>0){
                                str.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                            }
                        }
                        str.append(""+"\n");
                    }

                    str.append("PHYSICAL STOCK"+"\n");
                    // headingstr and forcheck are appended to, never cleared here, so calling this
                    // twice doubles the text.
                    headingstr.append(str);
                    str.delete(0,str.length());
                    str.append(seperator);
                    str.append("NO."+crPhysicalStockMaster.getString(0)+"\n");
                    // 29 + 28 = 57 characters, the same as the table heading 4 + 27 + 18 + 8.
                    str.append(String.format("%-29s","DATE "+crPhysicalStockMaster.getString(1)));
                    str.append(String.format("%28s","TIME "+crPhysicalStockMaster.getString(2))+"\n");
                    str.append(seperator);
                    // %-10s only pads and never truncates, so a longer label keeps its full
                    // length.
                    str.append(String.format("%-10s","Godwon : "));
                    str.append(crPhysicalStockMaster.getString(3)+"\n");
                    str.append(String.format("%-15s","No Of Items : "));
                    str.append(crPhysicalStockDetails.getCount()+"\n");
                    str.append(seperator);
                    int slno =0;
                    str.append(String.format("%-4s","Sln"));
                    str.append(String.format("%-27s","ItemName"));
                    str.append(String.format("%18s","Qty"));
                    str.append(String.format("%8s","Unit")+"\n");
                    str.append(seperator);
                    // Each item takes two lines. The name is padded to 53 after the serial number.
                    // The second line starts with 31 spaces (4 + 27), so Qty and Unit fall under
                    // their headings.
                    for(int i=0;i<crPhysicalStockDetails.getCount();i++){
                        crPhysicalStockDetails.moveToPosition(i);
                        slno++;
                        str.append(String.format("%-4s",""+slno));
                        str.append(String.format("%-53s",crPhysicalStockDetails.getString(1))+"\n");
                        str.append(String.format("%31s", ""));
                        str.append(String.format("%18s",MRApplication.decimal.format(crPhysicalStockDetails.getDouble(2))));
                        str.append(String.format("%8s",crPhysicalStockDetails.getString(4).trim())+"\n");
                    }
                    str.append(seperator);
                    crPhysicalStockDetails.close();
                    if(dbUtils.isNarrationInPrint()){
                        if(crPhysicalStockMaster.getString(4).trim().length()>0){
                            str.append("\n");
                            str.append("Narration : "+ crPhysicalStockMaster.getString(4).trim());
                        }
                    }
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        str.append("\n");
                        str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crPhysicalStockMaster.close();
            }
            // This runs even when no master row was found; str is then empty.
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        }
        catch(Exception ex){
            // Any failure is shown in tvMessage and reported as false. For example, a column read
            // as null makes trim() throw.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Reads the ProductionMaster row with _id ID, its Component rows, and all other detail rows,
     * and appends them to headingstr and forcheck the same way as the physical stock voucher.
     * Returns true when no master row matches.
     */
    private boolean creatProductionData(){
        StringBuilder str =new  StringBuilder();
        Cursor crProductionMaster = null;
        Cursor crProductionDetails  = null;
        Cursor crBP = null;
        try{
            String headerQuery = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                    +"Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,"
                    +"BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,"
                    +"TotalProductionCost,Narration"+
                    " from ProductionMaster  where _id =? and CompanyId=?";
            crProductionMaster = db.rawQuery(headerQuery , new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Details are split by BOMItemType. A row whose type is NULL matches neither this
            // query nor the NOT query, because the comparison with NULL is never true in SQL, so
            // it is printed in neither list.
            String bodyQuery ="Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate"+
                    " from ProductionDetails  where MID=? and BOMItemType='Component'";
            crProductionDetails = db.rawQuery(bodyQuery,new String[]{String.valueOf(ID)});
            bodyQuery ="Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+
                    "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate"+
                    " from ProductionDetails  where MID=? and NOT BOMItemType='Component'";
            crBP = db.rawQuery(bodyQuery,new String[]{String.valueOf(ID)});

            if(crProductionMaster!=null){
                if(crProductionMaster.getCount()>0){
                    str.delete(0,str.length());
                    {
                        crCompany.moveToPosition(0);
                        crProductionMaster.moveToPosition(0);
                    }
                    String companyDetails = "";
                    {
                        crCompany.moveToPosition(0);
                        str.append(crCompany.getString(3)+"\n");
                        if(crCompany.getString(4).trim().length()>0){
                            str.append(crCompany.getString(4)+"\n");
                        }
                        if(crCompany.getString(5).trim().length()>0){
                            str.append(crCompany.getString(5)+"\n");
                        }
                        if(crCompany.getString(6).trim().length()>0){
                            str.append(crCompany.getString(6)+"\n");
                        }
                        if(crCompany.getString(7).trim().length()>0){
                            str.append("PIN "+crCompany.getString(7)+"\n");
                        }
                        String address ="";
                        if(crCompany.getString(16).trim().length()>0){
                            address=crCompany.getString(16).trim();
                        }
                        if(crCompany.getString(18).trim().length()>0){
                            if(address.trim().length()>0){
                                address +=","+crCompany.getString(18).trim();
                            }else{
                                address =crCompany.getString(18).trim();
                            }
                        }
                        if(address.trim().length()>0){
                            str.append(address+"\n");
                        }
                        companyDetails="";
                        if(crCompany.getString(8).trim().length()>0){
                            companyDetails= crCompany.getString(8).trim();
                        }
                        if(crCompany.getString(9).trim().length()>0){
                            if(companyDetails.trim().length()>0){
                                companyDetails+=","+crCompany.getString(9).trim();
                            }else{
                                companyDetails=crCompany.getString(9).trim();
                            }
                        }
                        if(companyDetails.trim().length()>0){
                            str.append(companyDetails+"\n");
                        }
                        if(crCompany.getString(10).trim().length()>0){
                            str.append(crCompany.getString(10).trim()+"\n");
                        }
                        if(crCompany.getString(12).trim().length()>0){
                            str.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                        }
                        if(permissions.EXCS==1){
                            if(crCompany.getString(39).trim().length()>0){
                                str.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                            }
                        }
                        str.append(""+"\n");
                    }

                    str.append("PRODUCTION"+"\n");
                    headingstr.append(str);
                    str.delete(0,str.length());
                    str.append(seperator);
                    str.append("NO."+crProductionMaster.getString(0)+"\n");
                    str.append(String.format("%-28s","DATE "+crProductionMaster.getString(1)));
                    str.append(String.format("%29s","TIME "+crProductionMaster.getString(2))+"\n");
                    str.append(seperator);
                    str.append(String.format("%-10s","Godown : "));
                    str.append(crProductionMaster.getString(3)+"\n");
                    str.append(String.format("%-10s","Item Name : "));
                    str.append(crProductionMaster.getString(5)+"\n");
                    str.append(String.format("%-10s","BOM : "));
                    str.append(crProductionMaster.getString(10)+"\n");
                    str.append(String.format("%-10s","PRD QTY : "));
                    // decimals of the unit the quantity is recorded in
                    int nod ;
                    // PRDUnit is matched against FirstUnit, then SecondUnit. Any other value, even
                    // one matching no unit, takes TUNOD. Only the left side is trimmed. Example:
                    // unit = SecondUnit with ALTUNOD 3 prints 12.5 as "12.500".
                    if(crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(13))){
                        nod = crProductionMaster.getInt(16);
                    }else if(crProductionMaster.getString(9).trim().equals(crProductionMaster.getString(14))){
                        nod = crProductionMaster.getInt(17);
                    }else{
                        nod = crProductionMaster.getInt(18);
                    }
                    str.append(String.format("%."+nod+"f",crProductionMaster.getDouble(8))+"\n");
                    str.append(seperator);
                    str.append(String.format("%-4s","Item"));
                    // The heading row is 4 + 7 + 14 + 14 + 18 = 57 characters.
                    str.append(String.format("%-7s"," %Cost"));
                    str.append(String.format("%14s","Qty"));
                    str.append(String.format("%14s","Rate"));
                    str.append(String.format("%18s","Total")+"\n");
                    str.append(seperator);
                    str.append("Components"+"\n");
                    str.append(seperator);

                    for(int i=0;i<crProductionDetails.getCount();i++){
                        crProductionDetails.moveToPosition(i);
                        str.append(String.format("%-57s",crProductionDetails.getString(0))+"\n");
                        // 11 blanks cover the Item and %Cost columns (4 + 7), because components
                        // print no cost share.
                        str.append(String.format("%-11s",""));
                        if(crProductionDetails.getString(2).trim().equals(crProductionDetails.getString(6))){
                            nod = crProductionDetails.getInt(9);
                        }else if(crProductionDetails.getString(2).trim().equals(crProductionDetails.getString(7))){
                            nod = crProductionDetails.getInt(10);
                        }else{
                            nod = crProductionDetails.getInt(11);
                        }
                        str.append(String.format("%14s",String.format("%."+nod+"f",crProductionDetails.getDouble(1)))); //Qty
                        str.append(String.format("%14s",String.format("%."+currencyNOD+"f",crProductionDetails.getDouble(3)))); //rate
                        str.append(String.format("%18s",String.format("%."+currencyNOD+"f",crProductionDetails.getDouble(5)))+"\n"); //totalamt
                    }
                    str.append(seperator);
                    str.append("By_Products/Scraps"+"\n");
                    str.append(seperator);
                    for(int i=0;i<crBP.getCount();i++){
                        crBP.moveToPosition(i);
                        str.append(String.format("%-57s",crBP.getString(0))+"\n"); //Itemname
                        str.append(String.format("%-4s",""));
                        // By-products fill the %Cost column with UnitRate, in the 7 characters
                        // after a 4-character indent.
                        str.append(String.format("%-7s",MRApplication.decimal.format(crBP.getDouble(12)))); //Cost
                        if(crBP.getString(2).trim().equals(crBP.getString(6))){
                            nod = crBP.getInt(9);
                        }else if(crBP.getString(2).trim().equals(crBP.getString(7))){
                            nod = crBP.getInt(10);
                        }else{
                            nod = crBP.getInt(11);
                        }
                        str.append(String.format("%14s",String.format("%."+nod+"f",crBP.getDouble(1)))); //Qty
                        str.append(String.format("%14s",String.format("%."+currencyNOD+"f",crBP.getDouble(3)))); //Rate
                        str.append(String.format("%18s",String.format("%."+currencyNOD+"f",crBP.getDouble(5)))+"\n"); //Amount
                    }
                    str.append(seperator);
                    str.append(String.format("%-30s","Add.Cost"));
                    // Column 20 is AdditionalCost, 19 is EffectiveCost and 21 is
                    // TotalProductionCost; the print order differs from the select order.
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",crProductionMaster.getDouble(20)))+"\n");

                    str.append(String.format("%-30s","Eff.Cost"));
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",crProductionMaster.getDouble(19)))+"\n\n");

                    str.append(String.format("%-30s","Total.Cost"));
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",crProductionMaster.getDouble(21)))+"\n");

                    str.append(String.format("%-30s","Rate."+"Item"));
                    // Per-unit rate is TotalProductionCost / PRDQty, passed through dbUtils.roundValue
                    // with currencyNOD. Example: 250 / 4 = 62.50, printed as "62.50/KG". The
                    // division is in double, so a zero PRDQty does not throw here; it gives
                    // Infinity or NaN.
                    double rate = dbUtils.roundValue(crProductionMaster.getDouble(21)/crProductionMaster.getDouble(8), currencyNOD);
                    str.append(String.format("%27s",String.format("%."+currencyNOD+"f",rate)+"/"+crProductionMaster.getString(9).trim())+"\n");

                    str.append(seperator);
                    crProductionDetails.close();
                    crBP.close();
                    // Narration is printed only when dbUtils.isNarrationInPrint() is true and the text is not
                    // blank.
                    if(dbUtils.isNarrationInPrint()){
                        if(crProductionMaster.getString(22).trim().length()>0){
                            str.append("\n");
                            str.append("Narration : "+crProductionMaster.getString(22).trim()+"\n");
                        }
                    }
                    // The print time is added only when dbUtils.isPrintDateInBtPrinter() is true.
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        str.append("\n");
                        str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crProductionMaster.close();
            }
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        }
        catch(Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Builds the receipt text for the ReceiptMaster row with _id ID. The company heading goes into
     * headingstr and the body into forcheck. Both are appended to, not replaced, so earlier
     * content stays. Returns true even when no row matches, with nothing added to forcheck.
     * Returns false only when an exception is thrown; its text is then shown in tvMessage.
     */
    private boolean creatReceiptData()
    {
        String taxid = "TRN ";
        StringBuilder stringBuilder = new StringBuilder();
        try{
            // Address, Address2 and Address3 are wrapped in ifnull so the trim() checks below
            // never see null. Mode is the literal 'Cash' for cash receipts and otherwise the
            // Account name.
            Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email," +
                    "Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt " +
                    "from ReceiptMaster where _id =? and CompanyId=?",new String[]{String.valueOf(this.ID), dbUtils.getCompanyId()});
            if(cursor != null){
                if(cursor.getCount() > 0){

                    //Create Headings
                    stringBuilder.delete(0, stringBuilder.length());
                    // Company details always come from the first row of crCompany, which must
                    // already be open and positioned on a non-empty result.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);
                    if (!this.isEstimate) {
                        stringBuilder.append(crCompany.getString(3) + "\n");

                        if (crCompany.getString(4).trim().length() > 0) {
                            stringBuilder.append(crCompany.getString(4) + "\n");
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            stringBuilder.append(crCompany.getString(5) + "\n");
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            stringBuilder.append(crCompany.getString(6) + "\n");
                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            stringBuilder.append("PIN " + crCompany.getString(7) + "\n");
                        }

                        // Joins columns 16 and 18 with a comma and skips any part that is blank.
                        // For example, "A" and "B" give "A,B", "" and "B" give "B", and two blanks
                        // add no line at all.
                        String str = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                        if (crCompany.getString(18).trim().length() > 0) {
                            if (str.trim().length() > 0) {
                                str = str + "," + crCompany.getString(18).trim();
                            } else {
                                str = crCompany.getString(18).trim();
                            }
                        }
                        if (str.trim().length() > 0) {
                            stringBuilder.append(str + "\n");
                        }

                        // Same comma-join rule as above, applied to columns 8 and 9.
                        String str2 = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                        if (crCompany.getString(9).trim().length() > 0) {
                            if (str2.trim().length() > 0) {
                                str2 = str2 + "," + crCompany.getString(9).trim();
                            } else {
                                str2 = crCompany.getString(9).trim();
                            }
                        }
                        if (str2.trim().length() > 0) {
                            stringBuilder.append(str2 + "\n");
                        }

                        String str3 = crCompany.getString(10).trim();
                        if (str3.length() > 0) {
                            stringBuilder.append(str3 + "\n");
                        }
                        if (crCompany.getString(12).trim().length() > 0) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append(permissions.gstTax  == 1 ? "GSTIN " : "TRN ");
                            stringBuilder2.append(crCompany.getString(12).trim());
                            stringBuilder2.append("\n");
                            stringBuilder.append(stringBuilder2.toString());
                        }
                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                stringBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                            }
                        }
                        stringBuilder.append("\n");

                    } else {
                        // Estimate receipts skip the company block and use only this single
                        // optional line.
                        if (dbUtils.getCompanyName2().length() > 0) {
                            stringBuilder.append(dbUtils.getCompanyName2() + "\n");
                        }
                    }
                    stringBuilder.append("RECEIPT\n");
                    this.headingstr.append(stringBuilder);
                    // The heading has been copied out, so the builder is cleared for the body
                    // text.
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(this.seperator);
                    stringBuilder.append("NO." + cursor.getString(0) + "\n");
                    // The printable width is 57 columns. Date is left-aligned in 29 and time
                    // right-aligned in 28, so they land at opposite edges. Every paired format
                    // below also adds up to 57: 27+30, 21+18+18 and 20+1+36.
                    stringBuilder.append(String.format("%-29s", new Object[]{"DATE " + cursor.getString(1)}));
                    stringBuilder.append(String.format("%28s", new Object[]{"TIME " + cursor.getString(2)}) + "\n");
                    stringBuilder.append(this.seperator);
                    stringBuilder.append(String.format("%-10s", new Object[]{"Customer : "}));
                    stringBuilder.append(cursor.getString(5) + "\n");
                    if (cursor.getString(6).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", new Object[]{""}));
                        stringBuilder.append(cursor.getString(6) + "\n");
                    }
                    if (cursor.getString(7).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", new Object[]{""}));
                        stringBuilder.append(cursor.getString(7) + "\n");
                    }
                    if (cursor.getString(8).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", new Object[]{""}));
                        stringBuilder.append(cursor.getString(8) + "\n");
                    }
                    if (cursor.getString(11).trim().length() > 0) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        // The label is "GSTIN " or "TRN ". Padding it to 10 lines the number up
                        // with the address lines above it.
                        stringBuilder2.append(permissions.gstTax == 1 ? "GSTIN " : taxid);
                        taxid = stringBuilder2.toString();
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(String.format("%-10s", new Object[]{taxid}));
                        stringBuilder2.append(cursor.getString(11) + "\n");
                        stringBuilder.append(stringBuilder2.toString());
                    }
                    stringBuilder.append(this.seperator);

                    stringBuilder.append("Received By : "+ cursor.getString(13)+"\n");
                    // Mode equals "Cash" only for cash receipts. For anything else it holds the
                    // account name, so the cheque block is skipped only when that account is
                    // literally named "UPI".
                    if(!cursor.getString(13).trim().equals("Cash")  && !cursor.getString(13).trim().equals("UPI"))
                    {
                        stringBuilder.append(" Cheque No     : "+ cursor.getString(16) + "\n");
                        stringBuilder.append(" Cheque Date   : "+ cursor.getString(15) + "\n");
                        stringBuilder.append(" Bank Name     : "+ cursor.getString(17) + "\n");
                        stringBuilder.append(" Branch Name   : "+ cursor.getString(18) + "\n");
                    }
                    stringBuilder.append(this.seperator);
                    stringBuilder.append(String.format("%-27s", new Object[]{"Amount"}));
                    // currencyNOD sets the decimal places. With 2, the pattern becomes "%.2f" and
                    // 1234.5 prints as "1234.50", right-aligned in 30 columns.
                    stringBuilder.append(String.format("%30s", new Object[]{String.format("%."+currencyNOD+"f",cursor.getDouble(3))})+ "\n");


                    if (dbUtils.isAddDiscInReceipt()) {
                        if (cursor.getDouble(20) != 0.0) {
                            stringBuilder.append(String.format("%-27s", new Object[]{"Discount"}));
                            // The discount is printed negated, so a stored 50 appears as -50.00.
                            // Both lines appear only when the discount is non-zero.
                            stringBuilder.append(String.format("%30s", new Object[]{String.format("%."+currencyNOD+"f",cursor.getDouble(20) * -1 )})+ "\n");
                            stringBuilder.append(String.format("%-27s", new Object[]{"Coll.Amt"}));
                            stringBuilder.append(String.format("%30s", new Object[]{String.format("%."+currencyNOD+"f",cursor.getDouble(21))})+ "\n");
                        }
                    }

                    if(permissions.BWR==1 && dbUtils.isRefInRecPrint()) {
                        // Reference rows are matched on MID alone, using the same ID as the master
                        // row.
                        Cursor billDetails = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(this.ID)});
                        if (billDetails != null && billDetails.getCount() > 0) {
                            stringBuilder.append("\n" + String.format("%-12s", new Object[]{"References"}) + "\n");
                            stringBuilder.append(String.format("%-57s", new Object[]{"Bill-No"}) + "\n");
                            stringBuilder.append(String.format("%21s", new Object[]{"B-Amt"}));
                            stringBuilder.append(String.format("%18s", new Object[]{"Pending"}));
                            stringBuilder.append(String.format("%18s", new Object[]{"Collection"}) + "\n");
                            stringBuilder.append(this.seperator);

                            for (int i = 0; i < billDetails.getCount(); i++) {
                                billDetails.moveToPosition(i);

                                stringBuilder.append(String.format("%-57s", new Object[]{billDetails.getString(3).trim()}) + "\n");

                                // Sign rule for each reference amount: a negative value prints as
                                // its absolute value prefixed with balancedr, a positive value is
                                // prefixed with balancecr, and zero prints bare. For example, -200
                                // prints as balancedr followed by 200.00.
                                if (billDetails.getDouble(4) < 0) {
                                    stringBuilder.append(String.format("%21s", new Object[]{getResources().getString(R.string.balancedr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(4) * -1)}));
                                } else if (billDetails.getDouble(4) > 0) {
                                    stringBuilder.append(String.format("%21s", new Object[]{getResources().getString(R.string.balancecr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(4))}));
                                } else {
                                    stringBuilder.append(String.format("%21s", new Object[]{String.format("%." + currencyNOD + "f", billDetails.getDouble(4))}));
                                }

                                // Same sign rule for the pending amount, in an 18-column field.
                                if (billDetails.getDouble(5) < 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancedr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(5) * -1)}));
                                } else if (billDetails.getDouble(5) > 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancecr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(5))}));
                                } else {
                                    stringBuilder.append(String.format("%18s", new Object[]{String.format("%." + currencyNOD + "f", billDetails.getDouble(5))}));
                                }

                                // Same sign rule for the collected amount. Only this third column
                                // ends the row with a newline.
                                if (billDetails.getDouble(6) < 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancedr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(6) * -1)}) + "\n");
                                } else if (billDetails.getDouble(6) > 0) {
                                    stringBuilder.append(String.format("%18s", new Object[]{getResources().getString(R.string.balancecr) + String.format("%." + currencyNOD + "f", billDetails.getDouble(6))}) + "\n");
                                } else {
                                    stringBuilder.append(String.format("%18s", new Object[]{String.format("%." + currencyNOD + "f", billDetails.getDouble(6))}) + "\n");
                                }
                            }
                            stringBuilder.append(this.seperator);
                        }

                        // Closed whether or not it returned rows, but only on the path where the
                        // query was run.
                        if (billDetails != null)
                            billDetails.close();
                    }

                    if (dbUtils.isOutstandingInPrint()) {
                        stringBuilder.append("\n");
                        stringBuilder.append(String.format("%-20s", new Object[]{"Prev.Balance"}));
                        stringBuilder.append(String.format("%1s", new Object[]{":"}));

                        // Both figures are computed for the receipt's PartyID, column 4, together
                        // with Type and ID.
                        double prevbalance = dbUtils.getOutstandingBeforeBill(cursor.getInt(4), this.Type, this.ID);
                        double balance = dbUtils.getOutstandingThroughBill(cursor.getInt(4), this.Type, this.ID);

                        // Here the balancedr or balancecr label follows the amount instead of
                        // preceding it as in the reference table. Zero again prints without a
                        // label.
                        if (prevbalance < 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", prevbalance * -1) + " " + getResources().getString(R.string.balancedr)}) + "\n");
                        } else if (prevbalance > 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", prevbalance) + " " + getResources().getString(R.string.balancecr)}) + "\n");
                        } else {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", prevbalance)}) + "\n");
                        }

                        stringBuilder.append(String.format("%-20s", new Object[]{"Balance"}));
                        stringBuilder.append(String.format("%1s", new Object[]{":"}));
                        if (balance < 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", balance * -1) + " " + getResources().getString(R.string.balancedr)}) + "\n");
                        } else if (balance > 0) {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(R.string.balancecr)}) + "\n");
                        } else {
                            stringBuilder.append(String.format("%36s", new Object[]{String.format("%." + currencyNOD + "f", balance)}) + "\n");
                        }
                    }

                    if (dbUtils.isNarrationInPrint()) {
                        // Narration is appended without a trailing newline. Any later section
                        // starts by adding its own newline.
                        if (cursor.getString(19).trim().length() > 0) {
                            stringBuilder.append("\n");
                            stringBuilder.append("Narration : " + cursor.getString(19).trim());
                        }
                    }

                    if (dbUtils.isSalesmanNamePrint()) {
                        stringBuilder.append("\n");
                        // Two signature columns of 29 and 28 characters: the issuer's details on
                        // the left and blank fields for the recipient on the right.
                        stringBuilder.append(String.format("%-29s", new Object[]{"Issuded By:" + dbUtils.getSalesman()}));
                        stringBuilder.append(String.format("%-28s", new Object[]{"Recvd By:"}) + "\n");
                        stringBuilder.append(String.format("%-29s", new Object[]{"Mob:" + dbUtils.getSalesmanMobile()}));
                        stringBuilder.append(String.format("%-28s", new Object[]{"Mob:"}) + "\n");
                        stringBuilder.append(String.format("%-29s", new Object[]{"SIGN:"}));
                        stringBuilder.append(String.format("%-28s", new Object[]{"SIGN:"}) + "\n");
                    }

                    //Printed on
                    if(dbUtils.isPrintDateInBtPrinter())
                    {
                        stringBuilder.append("\n");
                        stringBuilder.append("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                // Closed only when the query returned a cursor. If an exception is thrown earlier,
                // it is not closed here.
                cursor.close();
            }
            // Appends the body, or an empty string when no row matched, and then clears the local
            // builder.
            this.forcheck.append(stringBuilder);
            stringBuilder.delete(0, stringBuilder.length());
            return true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
        }
        return false;
    }

    /**
     * Builds the receipt report text from the intent extras. The company header is appended to
     * headingstr and the body to forcheck, so both grow on each call. An exception shows its text
     * in tvMessage and makes the method return false.
     */
    private boolean creatReceiptReportData() {
        StringBuilder builder = new StringBuilder();
        String message = "";
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            String strLWFilter = "";
            // Only an xRequest of 1 limits the report to one ledger. A positive LID matches by id,
            // otherwise LNAME is matched by name.
            if (xRequest == 1) {
                if (ledgerID > 0) {
                    strLWFilter = " AND PartyID=" + ledgerID + " ";
                } else {
                    // quotes are doubled so the name stays inside the SQL string literal
                    strLWFilter = " AND Party='" + String.valueOf(ledgerName).replace("'", "''") + "' AND (VoucherNo like '%" + message + "%' OR Party like '%" + message + "%') ";
                }
            } else {
                // With message empty the pattern is '%%', which matches every non-null VoucherNo
                // or Party.
                strLWFilter = " AND (VoucherNo like '%" + message + "%' OR Party like '%" + message + "%') ";
            }
            String godownFilter = " ";
            if (this.permissions.GSW == 1) {
                // Applied only when GSW is 1. The godown name is compared case-insensitively.
                godownFilter = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            String modeFilter = " ";
            // maps the FILTER extra to the receipt mode stored in RMode
            char modeIndex = 65535;
            // The hash only narrows the choice. equals() still has to confirm the match, so a
            // colliding string is not mistaken for a mode.
            switch (filter.hashCode()) {
                case 84238:
                    if (filter.equals("UPI")) {
                        modeIndex = 2;
                        break;
                    }
                    break;
                case 2061107:
                    if (filter.equals("CASH")) {
                        modeIndex = 0;
                        break;
                    }
                    break;
                case 1986782753:
                    if (filter.equals("CHEQUE")) {
                        modeIndex = 1;
                        break;
                    }
                    break;
            }
            switch (modeIndex) {
                case 0:
                    modeFilter = " AND RMode='Cash' ";
                    break;
                case 1:
                    modeFilter = " AND RMode='Cheque' ";
                    break;
                case 2:
                    modeFilter = " AND RMode='UPI' ";
                    break;
            }
            // All three queries share one WHERE clause, so the totals always cover exactly the
            // listed rows. The date bounds are inclusive and are compared as text against date()'s
            // YYYY-MM-DD output, so FROMDATE and TODATE must use that format. Column order matters
            // because rows are read by index: 2 is the dd-mm-yyyy date, 3 VoucherNo, 4 party, 5
            // amount, 7 mode, 8 discount and 9 received amount.
            Cursor crData = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strLWFilter + modeFilter + godownFilter + " ORDER BY pm._id desc", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // The aggregate query returns a single row. SUM(1) yields the row count at index 1,
            // between the amount (0) and the discount (2) and collected (3) totals.
            Cursor crSum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strLWFilter + modeFilter + godownFilter, new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // Returns one row per RMode with the same column layout as crSum, shifted right by one
            // for the mode name.
            Cursor crSums = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strLWFilter + modeFilter + godownFilter + " GROUP BY RMode ORDER BY RMode", new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (crData != null) {
                // The header, totals and rows are built only when some receipt matches. With no
                // match nothing is added to forcheck, yet the method still returns true.
                if (crData.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already hold at least one row, and the indexes 3 to 39 follow
                    // its query. A null column throws at trim().
                    this.crCompany.moveToPosition(0);
                    builder.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        builder.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        builder.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        builder.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        builder.append("PIN " + this.crCompany.getString(7) + "\n");
                    }
                    // Each address line joins two columns with a comma and skips whichever is
                    // blank. Two blank columns print no line.
                    String strAddress = "";
                    if (this.crCompany.getString(16).trim().length() > 0) {
                        strAddress = this.crCompany.getString(16).trim();
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (strAddress.trim().length() > 0) {
                            strAddress = strAddress + "," + this.crCompany.getString(18).trim();
                        } else {
                            strAddress = this.crCompany.getString(18).trim();
                        }
                    }
                    if (strAddress.trim().length() > 0) {
                        builder.append(strAddress + "\n");
                    }
                    strAddress = "";
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        strAddress = this.crCompany.getString(8).trim();
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (strAddress.trim().length() > 0) {
                            strAddress = strAddress + "," + this.crCompany.getString(9).trim();
                        } else {
                            strAddress = this.crCompany.getString(9).trim();
                        }
                    }
                    if (strAddress.trim().length() > 0) {
                        builder.append(strAddress + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {
                        builder.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        // gstTax chooses the label printed before the tax number.
                        builder.append((this.permissions.gstTax == 1 ? "GSTIN " : "TRN ") + this.crCompany.getString(12).trim() + "\n");
                    }
                    if (this.permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        builder.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }
                    builder.append("\n");
                    builder.append("RECEIPT REPORT\n");
                    // The header is kept apart from the body, and builder is cleared so the body
                    // starts empty.
                    this.headingstr.append(builder);
                    builder.delete(0, builder.length());
                    builder.append(this.seperator);
                    builder.append("Godown : " + dbUtils.getGodown() + "\n");
                    builder.append("MODE : " + filter + "\n");
                    builder.append(String.format("%-57s", new Object[]{"DATE : " + fromDate + " to " + toDate}) + "\n");
                    // LNAME must be present even when empty, because trim() is called on it.
                    if (ledgerName.trim().length() > 0) {
                        builder.append(String.format("%-57s", new Object[]{"LNAME : " + ledgerName}) + "\n");
                    }
                    // With isAddDiscInReceipt() set, the summary columns are 7+6+13+10+12 = 48 wide. Otherwise they
                    // are 15+20+22 = 57, the width of the padded lines above.
                    if (dbUtils.isAddDiscInReceipt()) {
                        builder.append(String.format("%-7s", new Object[]{"Part."}));
                        builder.append(String.format("%6s", new Object[]{"Count"}));
                        builder.append(String.format("%13s", new Object[]{"Amount"}));
                        builder.append(String.format("%10s", new Object[]{"Count"}));
                        builder.append(String.format("%12s", new Object[]{"Amount"}) + "\n");
                    } else {
                        builder.append(String.format("%-15s", new Object[]{"Part."}));
                        builder.append(String.format("%20s", new Object[]{"Count"}));
                        builder.append(String.format("%22s", new Object[]{"Amount"}) + "\n");
                    }
                    // Position 0 is the only aggregate row.
                    crSum.moveToPosition(0);
                    if (dbUtils.isAddDiscInReceipt()) {
                        builder.append(String.format("%-7s", new Object[]{"Total"}));
                        builder.append(String.format("%6s", new Object[]{crSum.getString(1)}));
                        // The format is built at run time from currencyNOD. For example, 2 gives
                        // "%.2f", so 1234.5 prints as "1234.50".
                        builder.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(0))})}));
                        builder.append(String.format("%10s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(2))})}));
                        builder.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(3))})}) + "\n");
                    } else {
                        builder.append(String.format("%-15s", new Object[]{"Total"}));
                        builder.append(String.format("%20s", new Object[]{crSum.getString(1)}));
                        builder.append(String.format("%22s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSum.getDouble(0))})}) + "\n");
                    }
                    crSum.moveToPosition(1);
                    if (crSums != null) {
                        // Prints one summary line per receipt mode, sorted by RMode.
                        for (int i = 0; i < crSums.getCount(); i++) {
                            crSums.moveToPosition(i);
                            if (dbUtils.isAddDiscInReceipt()) {
                                builder.append(String.format("%-7s", new Object[]{crSums.getString(0)}));
                                builder.append(String.format("%6s", new Object[]{crSums.getString(2)}));
                                builder.append(String.format("%13s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(1))})}));
                                builder.append(String.format("%10s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(3))})}));
                                builder.append(String.format("%12s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(4))})}) + "\n");
                            } else {
                                builder.append(String.format("%-15s", new Object[]{crSums.getString(0)}));
                                builder.append(String.format("%20s", new Object[]{crSums.getString(2)}));
                                builder.append(String.format("%22s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crSums.getDouble(1))})}) + "\n");
                            }
                        }
                        crSums.close();
                    }
                    builder.append(this.seperator);
                    // When the report covers a single ledger, the party column is left out and
                    // only the mode is printed.
                    if (xRequest == 1) {
                        builder.append(String.format("%-57s", new Object[]{"Mode"}) + "\n");
                    } else {
                        builder.append(String.format("%-49s", new Object[]{"Party"}));
                        builder.append(String.format("%8s", new Object[]{"Mode"}) + "\n");
                    }
                    builder.append(String.format("%-17s", new Object[]{"DATE"}));
                    builder.append(String.format("%-25s", new Object[]{"VchNo"}));
                    if (dbUtils.isAddDiscInReceipt()) {
                        builder.append(String.format("%19s", new Object[]{"Amount"}));
                        builder.append(String.format("%19s", new Object[]{"Discount"}));
                        builder.append(String.format("%19s", new Object[]{"C.Amount"}) + "\n");
                    } else {
                        builder.append(String.format("%15s", new Object[]{"Amount"}) + "\n");
                    }
                    builder.append(this.seperator);
                    // Each receipt takes one line for the party or mode, one for the date and
                    // voucher number, and one for its amounts.
                    for (int i2 = 0; i2 < crData.getCount(); i2++) {
                        crData.moveToPosition(i2);
                        if (xRequest == 1) {
                            builder.append(String.format("%-57s", new Object[]{crData.getString(7).trim()}) + "\n");
                        } else {
                            builder.append(String.format("%-49s", new Object[]{crData.getString(4).trim()}));
                            builder.append(String.format("%8s", new Object[]{crData.getString(7).trim()}) + "\n");
                        }
                        builder.append(String.format("%-17s", new Object[]{crData.getString(2).trim()}));
                        builder.append(String.format("%-30s", new Object[]{crData.getString(3).trim()}) + "\n");
                        if (dbUtils.isAddDiscInReceipt()) {
                            builder.append(String.format("%19s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(5))})}));
                            builder.append(String.format("%19s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(8))})}));
                            builder.append(String.format("%19s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(9))})}) + "\n");
                        } else {
                            // The amount is right-aligned across the full 57-column line.
                            builder.append(String.format("%57s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crData.getDouble(5))})}) + "\n");
                        }
                    }
                    builder.append(this.seperator);
                }
                crData.close();
            }
            // The body goes to forcheck and builder is emptied for reuse.
            this.forcheck.append(builder);
            builder.delete(0, builder.length());
            return true;
        } catch (Exception fe) {
            this.tvMessage.setText("" + fe.toString());
            return false;
        }
    }

/**
 * Holds the state for one print: the heading and body text, currency decimals, the separator line,
 * and the e-invoice values read from the sale and return.
 */

    // Builds the print text of a combined entry: its sale, sales return and receipt,
    // followed by the outstanding balance, narration and declaration.
    private boolean creatSRRData() {
        StringBuilder str = new StringBuilder();
        try {
            Cursor crSRR = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(this.ID)});
            if (crSRR != null) {
                // Each id stays 0 when the entry row is missing. Every section below is skipped
                // for a 0 id, so such an entry prints only the trailing parts.
                int smid = 0, rtmid = 0, recmid = 0;
                if (crSRR.getCount() > 0) {
                    crSRR.moveToPosition(0);
                    // The _id column is read and its value is not used.
                    crSRR.getInt(0);
                    smid = crSRR.getInt(1);
                    rtmid = crSRR.getInt(2);
                    recmid = crSRR.getInt(3);
                }
                //Getting SaleQuery
                double slsmtotal = 0;
                String note = "";
                String declarationstr = "";
                int partyid = 0;
                if (smid > 0) {
                    Cursor crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                            "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster " +
                            " where _id =? and CompanyId=?", new String[]{String.valueOf(smid), dbUtils.getCompanyId()});

                    //Getting Sales Details
                    Cursor crItem = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc," +
                            "sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                            "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                            "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0)," +
                            "ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                            "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd " +
                            "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(smid)});

                    //Getting Sales Ledger Details
                    String tblName = "SalesLedgerDetails";
                    // taxSeprate 1 switches to the second ledger table; the return section makes
                    // the same switch.
                    if (permissions.taxSeprate == 1) {
                        tblName = "SalesLedgerDetails2";
                    }
                    // The amount test leaves out zero lines. A NULL amount also fails both
                    // comparisons and is left out.
                    Cursor crSaleLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tblName + " where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(smid)});

                    //Getting Sum
                    Cursor crSum = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(smid)});

                    if (crSales != null) {
                        if (crSales.getCount() > 0) {
                            // crCompany must already be open with at least one row, since the
                            // company header reads fixed column positions from it.
                            crCompany.moveToPosition(0);
                            crSales.moveToPosition(0);
                            // The ifnull() defaults in the query keep these columns non-null, so
                            // trim() cannot meet null here. The values stay in fields after this
                            // method returns.
                            SAQRString = crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                            INDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                            INDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            INDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            str.append(crCompany.getString(3) + "\n");
                            if (crCompany.getString(4).trim().length() > 0)
                                str.append(crCompany.getString(4) + "\n");
                            if (crCompany.getString(5).trim().length() > 0)
                                str.append(crCompany.getString(5) + "\n");
                            if (crCompany.getString(6).trim().length() > 0)
                                str.append(crCompany.getString(6) + "\n");
                            if (crCompany.getString(7).trim().length() > 0)
                                str.append("PIN " + crCompany.getString(7) + "\n");//print company pin no
                            String citystate = "";
                            // City and state are joined with a comma only when both are present:
                            // "A" and "B" give "A,B", and one alone prints by itself.
                            if (crCompany.getString(16).trim().length() > 0)
                                citystate = crCompany.getString(16).trim();
                            if (crCompany.getString(18).trim().length() > 0) {
                                if (citystate.trim().length() > 0)
                                    citystate += "," + crCompany.getString(18).trim();
                                else
                                    citystate += crCompany.getString(18).trim();
                            }
                            if (citystate.trim().length() > 0)
                                str.append(citystate + "\n");

                            citystate = "";
                            if (crCompany.getString(8).trim().length() > 0)
                                citystate = crCompany.getString(8).trim();
                            if (crCompany.getString(9).trim().length() > 0) {
                                if (citystate.trim().length() > 0)
                                    citystate += "," + crCompany.getString(9).trim();
                                else
                                    citystate += crCompany.getString(9).trim();
                            }
                            if (citystate.trim().length() > 0)
                                str.append(citystate + "\n");

                            if (crCompany.getString(10).trim().length() > 0) {
                                str.append(crCompany.getString(10).trim() + "\n");
                            }
                            if (crCompany.getString(12).trim().length() > 0)
                                str.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");//print company gstin
                            if (permissions.EXCS == 1) {
                                if (crCompany.getString(39).trim().length() > 0)
                                    str.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                            }
                            str.append("\n");
                            // Tax mode 1000, an unregistered company or a composition company
                            // prints INVOICE. Otherwise the heading is TAX INVOICE when there are
                            // taxed sales, else BILL OF SUPPLY.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                str.append("INVOICE\n");
                            } else {
                                if (dbUtils.isCompositionCompany()) {
                                    str.append("INVOICE\n");
                                } else {
                                    if (dbUtils.hasTaxSales(smid)) {
                                        str.append("TAX INVOICE\n");
                                    } else {
                                        str.append("BILL OF SUPPLY\n");
                                    }
                                }
                            }
                            // "(Copy)" is right-aligned on the 57-column line. It appears only
                            // when print-count limiting is on, a limit is set, and this entry has
                            // already been printed.
                            if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                                if (dbUtils.getPrintCount(Type, ID) > 0) {
                                    str.append(String.format("%57s", "(Copy)") + "\n");
                                }
                            }
                            // The heading block moves into headingstr and str is cleared. From
                            // here on str holds only the body that ends up in forcheck.
                            headingstr.append(str);
                            str.delete(0, str.length());
                            str.append(seperator);
                            str.append("NO." + crSales.getString(0) + "\n");
                            // The 29- and 28-column fields together fill the 57-column print
                            // width. The item header below splits the same width as 16+5+15+5+16.
                            str.append(String.format("%-29s", "DATE " + crSales.getString(1)));
                            str.append((String.format("%28s", "TIME " + crSales.getString(2))) + "\n");
                            str.append(seperator);
                            str.append(String.format("%-10s", "Customer : "));
                            // For a cash sale with an entered name, that name is printed in place
                            // of "Cash".
                            str.append(((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                            if (crSales.getString(6).trim().length() > 0) {
                                str.append(String.format("%-10s", ""));
                                str.append(crSales.getString(6) + "\n");
                            }
                            if (crSales.getString(7).trim().length() > 0) {
                                str.append(String.format("%-10s", ""));
                                str.append(crSales.getString(7) + "\n");
                            }
                            if (crSales.getString(8).trim().length() > 0) {
                                str.append(String.format("%-10s", ""));
                                str.append(crSales.getString(8) + "\n");
                            }
                            if (crSales.getString(11).trim().length() > 0) {
                                str.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                                str.append(crSales.getString(11) + "\n");
                            }
                            str.append(seperator);
                            str.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, smid, 10, seperator));
                            str.append(String.format("%-57s", "ItemName(HSN)") + "\n");
                            str.append(String.format("%16s", "Qty"));
                            String amttitle = "Rate";
                            // Registered tax modes get a Tax column; otherwise the same five
                            // columns show the Unit.
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%5s", "Tax"));
                                if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                    amttitle = "InRate";
                                }
                            } else {
                                str.append(String.format("%5s", "Unit"));
                            }
                            str.append(String.format("%15s", amttitle));
                            str.append(String.format("%5s", "Disc"));
                            str.append(String.format("%16s", "Amount") + "\n");
                            // Both-rates mode adds a second header line for the inclusive rate and
                            // amount, and each item then gets a matching second line.
                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%16s", ""));
                                str.append(String.format("%5s", ""));
                                str.append(String.format("%15s", "Inc.Rate"));
                                str.append(String.format("%5s", ""));
                                str.append(String.format("%16s", "Inc.Amount") + "\n");
                            }
                            str.append(seperator);
                            boolean isExistsFree = false;
                            // This pass prints only rows with a paid quantity. Free quantity is
                            // listed in a second pass below, so a row with both appears in both
                            // lists.
                            for (int i = 0; i < crItem.getCount(); i++) {
                                crItem.moveToPosition(i);
                                if (crItem.getDouble(4) > 0) {
                                    isExistsFree = true;
                                }
                                if (crItem.getDouble(3) > 0) {
                                    str.append(String.format("%-57s", crItem.getString(1) + ((crItem.getString(2).length() > 0) ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                                    // Quantity decimals follow the item's main unit, or its
                                    // alternate unit when the line's unit is the SecondUnit. Both
                                    // default to 3 when unset, so 2.5 prints as 2.500.
                                    int nod = crItem.getInt(22);
                                    if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                                        nod = crItem.getInt(23);
                                    }
                                    str.append(String.format("%16s", String.format("%." + nod + "f", crItem.getDouble(3))));
                                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                        str.append(String.format("%5s", crItem.getString(5)));
                                    } else {
                                        str.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(8)) + "%"));
                                    }
                                    double stramt = crItem.getDouble(6);//Rate
                                    double amount = crItem.getDouble(17);//total
                                    // This condition mirrors the one that titles the column
                                    // "InRate", so header and rows agree. The rate becomes
                                    // IncRate. The amount becomes InTotalAmt when a discount was
                                    // entered, otherwise qty times IncRate: qty 2 at 118.00 prints
                                    // 236.00.
                                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                        // IncRate is enteredRate as it stands when the company's
                                        // rates are inclusive; otherwise IGST and CESS are added,
                                        // e.g. 100 with 18% IGST and no CESS gives 118.00. The
                                        // tiny constant added before round() lifts values stored
                                        // just under a half so they round up.
                                        stramt = crItem.getDouble(18);//IncRate
                                        amount = (crItem.getDouble(14) > 0 ? crItem.getDouble(19) : crItem.getDouble(3) * stramt);
                                    }
                                    str.append(String.format("%15s", String.format("%." + currencyNOD + "f", stramt)));
                                    str.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(10)) + "%"));
                                    str.append(String.format("%16s", String.format("%." + currencyNOD + "f", amount)) + "\n");
                                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                        // The inclusive total is divided by the quantity in the
                                        // unit the rate was entered in: ConvQty when RateUnit
                                        // equals FirstUnit, otherwise AConvQty. A total of 236.00
                                        // over quantity 2 gives 118.00. A zero quantity prints 0
                                        // instead of dividing.
                                        double amtval = (crItem.getString(35).equals(crItem.getString(20)) ? crItem.getDouble(31) : crItem.getDouble(33));//ConvQty:AConvQty
                                        double incrate = (amtval > 0 ? dbUtils.roundValue(crItem.getDouble(19) / amtval, currencyNOD) : 0);
                                        str.append(String.format("%16s", ""));
                                        str.append(String.format("%5s", ""));
                                        str.append(String.format("%15s", String.format("%." + currencyNOD + "f", incrate)));
                                        str.append(String.format("%5s", ""));
                                        str.append(String.format("%16s", String.format("%." + currencyNOD + "f", crItem.getDouble(19))) + "\n");
                                    }
                                }
                            }
                            // Free lines show only the quantity; the rate, tax and amount columns
                            // stay blank.
                            if (isExistsFree) {
                                str.append("*Free Items\n");
                                for (int i = 0; i < crItem.getCount(); i++) {
                                    crItem.moveToPosition(i);
                                    if (crItem.getDouble(4) > 0) {
                                        str.append(String.format("%-57s", crItem.getString(1) + ((crItem.getString(2).length() > 0) ? "(" + crItem.getString(2) + ")" : "")) + "\n");
                                        int nod = crItem.getInt(22);
                                        if (crItem.getString(5).trim().equals(crItem.getString(21))) {
                                            nod = crItem.getInt(23);
                                        }
                                        str.append(String.format("%16s", String.format("%." + nod + "f", crItem.getDouble(4))));
                                        str.append(String.format("%5s", ""));
                                        str.append(String.format("%16s", ""));
                                        str.append(String.format("%5s", "") + "\n");
                                    }
                                }
                            }
                            str.append(seperator);
                            crItem.close();
                            // An aggregate without GROUP BY always yields exactly one row, so
                            // position 0 exists even when the sale has no detail lines.
                            crSum.moveToPosition(0);
                            // When inclusive rates are printed, the tax-inclusive subtotal comes
                            // first, ahead of the taxable amount.
                            if (dbUtils.isIncRateInPrint()) {
                                str.append(String.format("%-30s", "S.Total"));
                                str.append(String.format("%27s", String.format("%." + currencyNOD + "f", crSum.getDouble(1))) + "\n");
                                str.append(seperator);
                            }
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%-30s", "S.Total"));
                            } else {
                                str.append(String.format("%-30s", "Taxl.Amt"));
                            }
                            str.append(String.format("%1s", ":"));
                            str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSum.getDouble(0))) + "\n");
                            crSum.close();

                            for (int i = 0; i < crSaleLedgers.getCount(); i++) {
                                crSaleLedgers.moveToPosition(i);
                                str.append(String.format("%-30s", crSaleLedgers.getString(0).trim()));
                                str.append(String.format("%1s", ":"));
                                str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSaleLedgers.getDouble(2))) + "\n");
                            }
                            crSaleLedgers.close();
                            str.append(String.format("%-30s", "Total"));
                            str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                            slsmtotal = crSales.getDouble(3);
                            partyid = crSales.getInt(4);
                            // The declaration text is looked up by the sale's VchType.
                            declarationstr = dbUtils.getVoucherDeclaration("SALES", crSales.getString(15));//getting Declaration
                            if (dbUtils.isLpoDetailsInPrint() && (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0)) {
                                str.append(String.format(seperator));
                                str.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                                str.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            }
                            // The narration is held back and printed after the outstanding block,
                            // not with the sale.
                            if (dbUtils.isNarrationInPrint() && crSales.getString(16).trim().length() > 0) {
                                note = "Narration : " + crSales.getString(16).trim();
                            }
                        }
                        crSales.close();
                    }
                }
                double srtotal = 0;
                if (rtmid > 0) {
                    //Getting RTQuery
                    String AQuery = " ";
                    // Unless replacements are printed, replacement-only returns are filtered out.
                    // For such a return crSReturn is empty, the whole return section is skipped
                    // and srtotal stays 0.
                    if (!dbUtils.isRplInPrint()) {
                        AQuery = "and ifnull(ReplaceOnly,'No')='No'";
                    }
                    Cursor crSReturn = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster " +
                            " where _id =? and CompanyId=?" + AQuery, new String[]{String.valueOf(rtmid), dbUtils.getCompanyId()});

                    //Getting Sales Return Details
                    Cursor crRtDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc," +
                            "(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(rtmid)});

                    //Getting Sales Return Ledger Details
                    String SALym = "SalesReturnLedgerDetails";
                    if (permissions.taxSeprate == 1) {
                        SALym = "SalesReturnLedgerDetails2";
                    }
                    Cursor crSRLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + SALym + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(rtmid)});

                    //Sum
                    Cursor crSSRSum = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(rtmid)});
                    if (crSReturn != null) {
                        if (crSReturn.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            crSReturn.moveToPosition(0);
                            RTINDEIDetails = crSReturn.getString(crSReturn.getColumnIndexOrThrow("INDEIDetails")).trim();
                            RTINDEIQREncryptedData = crSReturn.getString(crSReturn.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            RTINDEIIRNNumber = crSReturn.getString(crSReturn.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            str.append("SALES RETURN\n");
                            str.append(seperator);
                            str.append("NO." + crSReturn.getString(0) + "\n");
                            str.append(seperator);
                            str.append(String.format("%-57s", "ItemName(HSN)") + "\n");
                            if (dbUtils.isRplInPrint()) {
                                str.append(String.format("%9s", "RTQty"));
                                str.append(String.format("%9s", "RP.Qty"));
                            } else {
                                str.append(String.format("%7s", ""));
                                str.append(String.format("%9s", "RTQty"));
                            }
                            str.append(String.format("%15s", "Rate"));
                            str.append(String.format("%22s", "Amount") + "\n");
                            str.append(seperator);
                            for (int i = 0; i < crRtDetails.getCount(); i++) {
                                crRtDetails.moveToPosition(i);
                                str.append(String.format("%-57s", crRtDetails.getString(1) + "(" + crRtDetails.getString(2) + ")") + "\n");
                                if (dbUtils.isRplInPrint()) {
                                    str.append(String.format("%9s", MRApplication.decimal.format(crRtDetails.getDouble(3))));
                                    str.append(String.format("%9s", MRApplication.decimal.format(crRtDetails.getDouble(4))));
                                } else {
                                    str.append(String.format("%7s", ""));
                                    str.append(String.format("%9s", MRApplication.decimal.format(crRtDetails.getDouble(3))));
                                }
                                str.append(String.format("%15s", String.format("%." + currencyNOD + "f", crRtDetails.getDouble(6))));
                                str.append(String.format("%22s", String.format("%." + currencyNOD + "f", crRtDetails.getDouble(17))) + "\n");
                            }
                            str.append(seperator);
                            crRtDetails.close();
                            crSSRSum.moveToPosition(0);
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                str.append(String.format("%-30s", "S.Total"));
                            } else {
                                str.append(String.format("%-30s", "Taxle.Amt"));
                            }
                            str.append(String.format("%1s", ":"));
                            str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSSRSum.getDouble(0))) + "\n");
                            crSSRSum.close();

                            for (int i = 0; i < crSRLedgers.getCount(); i++) {
                                crSRLedgers.moveToPosition(i);
                                str.append(String.format("%-30s", crSRLedgers.getString(0).trim()));
                                str.append(String.format("%1s", ":"));
                                str.append(String.format("%26s", String.format("%." + currencyNOD + "f", crSRLedgers.getDouble(2))) + "\n");
                            }
                            crSRLedgers.close();
                            str.append(String.format("%-30s", "Total"));
                            str.append(String.format("%27s", String.format("%." + currencyNOD + "f", crSReturn.getDouble(3))) + "\n");
                            srtotal = crSReturn.getDouble(3);
                        }
                        crSReturn.close();
                    }
                }
                double receipt = 0;
                if (recmid > 0) {
                    //Getting Receipt
                    Cursor crReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                            "ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3," +
                            "Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster" +
                            " where _id =? and CompanyId=?", new String[]{String.valueOf(recmid), dbUtils.getCompanyId()});
                    if (crReceipt != null) {
                        if (crReceipt.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            crReceipt.moveToPosition(0);
                            str.append(seperator);
                            str.append("NO." + crReceipt.getString(0) + "\n");
                            str.append(seperator);

                            str.append("Received By : " + crReceipt.getString(13) + "\n");
                            // Mode is 'Cash' for cash receipts and otherwise the account name. So
                            // every account except one named exactly UPI gets the cheque lines.
                            if (!(crReceipt.getString(13).trim().equals("Cash") || crReceipt.getString(13).trim().equals("UPI"))) {
                                str.append(" Cheque No     : " + crReceipt.getString(16) + "\n");
                                str.append(" Cheque Date   : " + crReceipt.getString(15) + "\n");
                                str.append(" Bank Name     : " + crReceipt.getString(17) + "\n");
                                str.append(" Branch Name   : " + crReceipt.getString(18) + "\n");
                            }
                            str.append(seperator);
                            str.append(String.format("%-30s", "Amount"));
                            str.append(String.format("%27s", String.format("%." + currencyNOD + "f", crReceipt.getDouble(3))) + "\n");
                            receipt = crReceipt.getDouble(3);
                        }
                        crReceipt.close();
                    }
                }
                if (dbUtils.isOutstandingInPrint()) {
                    str.append(seperator);
                    str.append(String.format("%-30s", "Prev.Balance"));
                    str.append(String.format("%1s", ":"));
                    // partyid is set only from the sale row, so an entry without a sale passes 0
                    // here and to the lookups below.
                    double prevbal = dbUtils.getOutstandingBeforeBill(partyid, Type, smid);
                    // A negative value prints as its magnitude with the label the sales line uses.
                    // A positive one takes the label of the receipt and return lines. Zero prints
                    // with no label.
                    if (prevbal < 0) {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevbal * -1)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                    } else if (prevbal > 0) {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevbal)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                    } else {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevbal))) + "\n");
                    }
                    // Each lookup below overwrites balance. The printed balance therefore comes
                    // from the last voucher present, in the order sale, receipt, return. With none
                    // of them it stays 0.
                    double balance = 0;
                    if (smid > 0) {
                        str.append(String.format("%-30s", "Sales AMT"));
                        str.append(String.format("%1s", ":"));
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", slsmtotal) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyid, "SALES", smid);
                    }
                    if (recmid > 0) {
                        str.append(String.format("%-30s", "Receipt AMT"));
                        str.append(String.format("%1s", ":"));
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (receipt)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyid, "RECEIPT", recmid);
                    }
                    if (rtmid > 0) {
                        str.append(String.format("%-30s", "SReturn AMT"));
                        str.append(String.format("%1s", ":"));
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (srtotal)) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyid, "SALESRETURN", rtmid);
                    }
                    str.append(String.format("%-30s", "Balance"));
                    str.append(String.format("%1s", ":"));
                    // Same sign rule as the previous balance, but here the label goes before the
                    // amount.
                    if (balance < 0) {
                        str.append(String.format("%26s", getResources().getString(R.string.shortnameCR) + " " + String.format("%." + currencyNOD + "f", (balance * -1))) + "\n");
                    } else if (balance > 0) {
                        str.append(String.format("%26s", getResources().getString(R.string.shortnameDR) + " " + String.format("%." + currencyNOD + "f", (balance))) + "\n");
                    } else {
                        str.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance))) + "\n");
                    }
                    str.append(seperator);
                }


                if (note.trim().length() > 0) {
                    str.append("\n" + note + "\n");
                }
                if (declarationstr.length() > 0) {
                    // The declaration goes to splitEqually with a size of 48, and each piece is
                    // printed on its own line.
                    List<String> sharedList = Utils.splitEqually(declarationstr.trim(), 48);
                    for (int i = 0; i < sharedList.size(); i++) {
                        str.append(sharedList.get(i) + "\n");
                    }
                }
                // The printed time is the device clock when the text is built, not the voucher
                // time.
                if (dbUtils.isPrintDateInBtPrinter()) {
                    str.append("\n");
                    str.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                crSRR.close();
            }
            // Only the body after the heading is added here, because the heading already went to
            // headingstr. Neither builder is cleared in this method, so a second call adds a
            // second copy after the first.
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Builds the printable text of a sale receipt: the company heading goes to
     * headingstr, the voucher body to forcheck.
     */
    private boolean creatSalesData()
    {
        StringBuilder p1collector = new StringBuilder();
        try {
            // Header fields are also read by position (3 voucher amount, 4 party id, 5 party, 6-8
            // address, 11 GSTIN, 14 entered name, 15 VchType, 16 narration). The ifnull defaults
            // let the trim() and length() calls below run on sales with no receipt, LPO or
            // e-invoice data.
            Cursor c1 = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Fields are read by position further down (1 name, 2 HSN, 3 qty, 4 free qty, 5 unit,
            // 8 IGST, 18 IncRate, 19 InTotalAmt, 22/23 MUNOD/ALTUNOD, 31/33 converted quantities,
            // 35 RateUnit), so reordering this select list silently shifts every column. The
            // +0.00000000000009 lifts halves that the double holds just below .5: 2.675 is stored
            // as 2.67499…, so without it the value would not round up to 2.68. With InclusiveRate
            // 'Yes' the entered rate already holds tax; otherwise rate 100 with IGST 5 and CESS 1
            // gives IncRate 106.00.
            Cursor c2 = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            String SQry="";
            // Amount>0 OR Amount<0 drops both zero and NULL amounts, since a comparison with NULL
            // is never true.
            if(permissions.taxSeprate==1) //Separate
            {
                SQry="Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails2 where MID=? and (Amount>0 OR Amount<0)";
            }
            else //Normal
            {
                SQry = "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails where MID=? and (Amount>0 OR Amount<0)";
            }
            Cursor c3 = db.rawQuery(SQry, new String[]{String.valueOf(ID)});
            // Column 0 is the tax-exclusive line total and column 1 also adds VAT, CESS and
            // excise. SUM over no rows gives NULL, which the cursor returns as 0.0.
            Cursor c4 = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            // With no header row nothing is built, and the method still returns true with an empty
            // body appended.
            if (c1 != null) {
                if (c1.getCount() > 0) {
                    p1collector.delete( 0, p1collector.length() );
                    // crCompany must already be open with at least one row. Its columns 3 to 39
                    // are read by position.
                    crCompany.moveToPosition(0);
                    String SM = "";
                    c1.moveToPosition(0);
                    // An empty sales mode is treated as a credit sale. This matters for the
                    // receipt label, payment mode and balance blocks below.
                    if (c1.getString(c1.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        SM = c1.getString(c1.getColumnIndexOrThrow("SalesMode"));
                    else
                        SM = "Credit";

                    // Without a linked receipt, ifnull makes these 0, so the RecId > 0 checks
                    // below skip receipt handling.
                    int RecId = c1.getInt(c1.getColumnIndexOrThrow("RecId"));
                    double RecAMT = c1.getDouble(c1.getColumnIndexOrThrow("RecAMT"));

                    // Copied into fields so the values outlive this method. They are trimmed, and
                    // the ifnull defaults mean they are never null.
                    SAQRString = c1.getString(c1.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails = c1.getString(c1.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = c1.getString(c1.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = c1.getString(c1.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    p1collector.append(crCompany.getString(3)+"\n");
                    if(crCompany.getString(4).trim().length()>0)
                    {p1collector.append(crCompany.getString(4)+"\n");}
                    if(crCompany.getString(5).trim().length()>0)
                    {p1collector.append(crCompany.getString(5)+"\n");}
                    if(crCompany.getString(6).trim().length()>0)
                    {p1collector.append(crCompany.getString(6)+"\n");}
                    if(crCompany.getString(7).trim().length()>0)
                    {p1collector.append("PIN "+crCompany.getString(7)+"\n");}


                    // The two parts are joined with a comma only when both are non-blank: "A" and
                    // "B" give "A,B", "" and "B" give "B", and two blanks add no line.
                    String Address = "";
                    Address = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                    Address += crCompany.getString(18).trim().length() > 0 ? Address.trim().length() > 0 ? "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : "";
                    Address = Address.trim().length() > 0 ? Address + "\n" : "";
                    p1collector.append(Address);

                    String cAddress = "";
                    cAddress = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                    cAddress += crCompany.getString(9).trim().length() > 0 ? cAddress.trim().length() > 0 ? "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : "";
                    cAddress = cAddress.trim().length() > 0 ? cAddress + "\n" : "";
                    p1collector.append(cAddress);

                    if (crCompany.getString(10).trim().length() > 0)
                        p1collector.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        p1collector.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        p1collector.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    p1collector.append("\n");

                    // The title is INVOICE when gstTax is 1000 or isUnregisteredCompany() holds. Otherwise it is TAX
                    // INVOICE or BILL OF SUPPLY by hasTaxSales(ID) while isCompositionCompany() is false, and INVOICE when
                    // isCompositionCompany() is true.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        p1collector.append("INVOICE\n");
                    } else if(!dbUtils.isCompositionCompany()) {
                        if (dbUtils.hasTaxSales(ID)) {
                            p1collector.append("TAX INVOICE\n");
                        } else {
                            p1collector.append("BILL OF SUPPLY\n");
                        }
                    }else {
                        p1collector.append("INVOICE\n");
                    }
                    // A credit-mode sale is labelled cash when a linked receipt covers the voucher
                    // amount. Amount 500 with a receipt of 500 gives "(cash sale)"; with a receipt
                    // of 300 it gives "(credit sale)".
                    if(dbUtils.isSalesLblPrint() && SM.equals("Credit")){
                        if(RecId>0 && c1.getDouble(3)<=RecAMT)
                        {
                            p1collector.append("(cash sale)\n");
                        }
                        else
                        {
                            p1collector.append("(credit sale)\n");
                        }
                    }

                    // "(Copy)" is right-aligned in 42 characters. It prints only when a print
                    // limit is set and getPrintCount returns more than 0.
                    if(dbUtils.isLimitPrintCount() && printMaxLimit>0 && dbUtils.getPrintCount(Type, ID)>0)
                        p1collector.append(String.format("%42s","(Copy)")+"\n");

                    // The heading ends here. p1collector is emptied and reused for the body.
                    headingstr.append(p1collector);
                    p1collector.delete(0, p1collector.length());

                    p1collector.append(seperator);
                    p1collector.append("NO." + c1.getString(0) + "\n");
                    p1collector.append(String.format("%-29s", "DATE " + c1.getString(1)));
                    p1collector.append(String.format("%28s", "TIME " + c1.getString(2)) + "\n");
                    p1collector.append(seperator);

                    p1collector.append(String.format("%-10s", "Customer : "));
                    // A walk-in "Cash" party is shown under the entered name when one was typed.
                    p1collector.append((c1.getString(5).trim().equals("Cash") && c1.getString(14).trim().length() > 0 ? c1.getString(14).trim() : c1.getString(5)) + "\n");
                    if (c1.getString(6).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", ""));
                        p1collector.append(c1.getString(6) + "\n");
                    }
                    if (c1.getString(7).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", ""));
                        p1collector.append(c1.getString(7) + "\n");
                    }
                    if (c1.getString(8).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", ""));
                        p1collector.append(c1.getString(8) + "\n");
                    }
                    if (c1.getString(11).trim().length() > 0) {
                        p1collector.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        p1collector.append(c1.getString(11) + "\n");
                    }
                    p1collector.append(seperator);

                    p1collector.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,c1,ID,10,seperator));

                    p1collector.append(String.format("%-57s", "ItemName(HSN)") + "\n");
                    if(dbUtils.isXFieldInPrint()) {
                        p1collector.append(String.format("%7s", dbUtils.getXField1Label()));
                        p1collector.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    // Item columns are 16+5+15+5+16 = 57 characters, the same row width as 29+28
                    // and 30+27 used elsewhere. The extra inclusive-rate header below reuses these
                    // widths so its values line up.
                    p1collector.append(String.format("%16s", "Qty"));
                    String NINCRate="Rate";
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        p1collector.append(String.format("%5s", "Unit"));
                    }else{
                        p1collector.append(String.format("%5s", "Tax"));
                        if(dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()){NINCRate="Inc.Rate";}
                    }
                    p1collector.append(String.format("%15s", NINCRate));
                    p1collector.append(String.format("%5s", "Disc"));
                    p1collector.append(String.format("%16s", "Amount") + "\n");

                    if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                        p1collector.append(String.format("%16s", ""));
                        p1collector.append(String.format("%5s", ""));
                        p1collector.append(String.format("%15s","Inc.Rate"));
                        p1collector.append(String.format("%5s", ""));
                        p1collector.append(String.format("%16s","Inc.Amount")+"\n");
                    }
                    p1collector.append(seperator);

                    // A line with qty > 0 is listed here and a line with free qty > 0 under Free
                    // Items, so a line with both appears twice. Lines with neither are never
                    // printed.
                    boolean flag = false;
                    for (int j = 0; j < c2.getCount(); j++) {
                        c2.moveToPosition(j);

                        if (c2.getDouble(4) > 0) {
                            flag = true;
                        }
                        if (c2.getDouble(3) > 0) {
                            p1collector.append(String.format("%-57s", c2.getString(1) + (c2.getString(2).length() > 0 ? "(" + c2.getString(2) + ")" : "")) + "\n");
                            if (dbUtils.isLocNameInBtPrint() && c2.getString(24).trim().length() > 0) {
                                p1collector.append(String.format("%-57s", c2.getString(24).trim()) + "\n");
                            }
                            if(dbUtils.isXFieldInPrint() && c2.getString(26).trim().length()>0){
                                p1collector.append(String.format("%7s",c2.getDouble(27)));
                                p1collector.append(String.format("%7s",c2.getDouble(28))+"\n");
                            }
                            // Quantity decimals come from MUNOD, or ALTUNOD when the line unit is
                            // the item's second unit. Both default to 3, so qty 2.5 prints as
                            // 2.500.
                            int NOD = c2.getInt(22);
                            if (c2.getString(5).trim().equals(c2.getString(21))) {
                                NOD = c2.getInt(23);
                            }
                            p1collector.append(String.format("%16s", String.format("%." + NOD + "f", c2.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                p1collector.append(String.format("%5s", c2.getString(5)));
                            } else {
                                // Widths in String.format are minimums only. A tax text longer
                                // than 5 characters, such as "12.5%", is not cut and pushes the
                                // rest of the row right.
                                p1collector.append(String.format("%5s", MRApplication.decimal.format(c2.getDouble(8)) + "%"));
                            }

                            // By default the row shows the tax-exclusive rate and line total. In
                            // inclusive mode the amount is qty × IncRate, e.g. 3 × 106 = 318.00.
                            // When an entered discount exists the stored inclusive total is used
                            // instead, because qty × rate would leave the discount out.
                            double retRate=c2.getDouble(6) ,retAmt= c2.getDouble(17);;
                            if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate())
                            {
                                retRate=c2.getDouble(18);
                                retAmt=c2.getDouble(14)>0?c2.getDouble(19):(c2.getDouble(3)*retRate);
                            }
                            p1collector.append(String.format("%15s", String.format("%." + currencyNOD + "f", retRate)));
                            p1collector.append(String.format("%5s", MRApplication.decimal.format(c2.getDouble(10)) + "%"));
                            p1collector.append(String.format("%16s", String.format("%." + currencyNOD + "f", retAmt)) + "\n");

                            // The second row divides the inclusive total by the converted quantity
                            // that matches the rate unit: ConvQty when RateUnit is the first unit,
                            // AConvQty otherwise. QTY of 0 leaves INCRT at 0 instead of dividing
                            // by zero. For example, 318 over 3 gives 106.00.
                            if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                                double QTY=0,INCRT=0;
                                if(c2.getString(35).equals(c2.getString(20))) //PRIMARY
                                {
                                    QTY=c2.getDouble(31);
                                }else{
                                    QTY=c2.getDouble(33);
                                }
                                if(QTY>0){
                                    INCRT=dbUtils.roundValue(c2.getDouble(19)/QTY,currencyNOD);
                                }
                                p1collector.append(String.format("%16s", ""));
                                p1collector.append(String.format("%5s", ""));
                                p1collector.append(String.format("%15s", String.format("%." + currencyNOD + "f", INCRT)));
                                p1collector.append(String.format("%5s",""));
                                p1collector.append(String.format("%16s", String.format("%." + currencyNOD + "f", c2.getDouble(19)))+"\n");
                            }
                        }
                    }

                    if (flag) {
                        p1collector.append("*Free Items" + "\n");
                        for (int k = 0; k < c2.getCount(); k++) {
                            c2.moveToPosition(k);
                            if (c2.getDouble(4) > 0) {
                                p1collector.append(String.format("%-57s", c2.getString(1) + (c2.getString(2).length() > 0 ? "(" + c2.getString(2) + ")" : "")) + "\n");
                                if (dbUtils.isLocNameInBtPrint() && c2.getString(24).trim().length() > 0) {
                                    p1collector.append(String.format("%-57s", c2.getString(24).trim()) + "\n");
                                }
                                int NOD = c2.getInt(22);
                                if (c2.getString(5).trim().equals(c2.getString(21))) {
                                    NOD = c2.getInt(23);
                                }
                                p1collector.append(String.format("%16s", String.format("%." + NOD + "f", c2.getDouble(4))));

                                p1collector.append(String.format("%5s", ""));
                                p1collector.append(String.format("%16s", ""));
                                p1collector.append(String.format("%5s", "") + "\n");
                            }
                        }
                    }
                    p1collector.append(seperator);
                    c2.close();

                    c4.moveToPosition(0);
                    // Sub Total is the tax-inclusive sum. S.Total below is the tax-exclusive sum,
                    // and Total is the stored voucher amount, not recomputed from the lines.
                    if (dbUtils.isIncRateInPrint()) {
                        p1collector.append(String.format("%-30s", "Sub Total"));
                        p1collector.append(String.format("%27s", String.format("%." + currencyNOD + "f", c4.getDouble(1))) + "\n");
                        p1collector.append(seperator);
                    }

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        p1collector.append(String.format("%-30s", "S.Total"));
                    } else {
                        p1collector.append(String.format("%-30s", "S.Total"));
                    }
                    p1collector.append(String.format("%1s", ":"));
                    p1collector.append(String.format("%26s", String.format("%." + currencyNOD + "f", c4.getDouble(0))) + "\n");
                    c4.close();

                    for (int k = 0; k < c3.getCount(); k++) {
                        c3.moveToPosition(k);
                        p1collector.append(String.format("%-30s", c3.getString(0).trim()));
                        p1collector.append(String.format("%1s", ":"));
                        p1collector.append(String.format("%26s", String.format("%." + currencyNOD + "f", c3.getDouble(2))) + "\n");
                    }
                    c3.close();

                    p1collector.append(String.format("%-30s", "Total"));
                    p1collector.append(String.format("%27s", String.format("%." + currencyNOD + "f", c1.getDouble(3))) + "\n");
                    if (dbUtils.isAmtInWordsPrint()) {
                        p1collector.append(seperator);
                        p1collector.append("Amount(in words) : " + dbUtils.getMainCurrency()+ " " + EnglishNumberToWords.convert(c1.getDouble(3)) + "\n");
                    }

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
                        // Tax is rounded per line before SUM, so the summary can differ from tax
                        // on the summed value. Two lines of 0.50 at 5% give 0.03 + 0.03 = 0.06,
                        // while 1.00 at 5% gives 0.05. Only lines with IGST > 0 are listed, one
                        // row per distinct CGST/SGST/IGST rate set.
                        Cursor ctax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
                        if (ctax != null) {
                            if (ctax.getCount() > 0) {
                                // The separator goes through String.format here, so it must not
                                // contain a % sign, or the call throws or mangles the text.
                                p1collector.append(String.format(seperator));
                                p1collector.append(String.format("%-15s", "TAX SUMMARY") + "\n");

                                p1collector.append(String.format("%-14s", "Tax.Par"));
                                p1collector.append(String.format("%20s", "Value"));
                                p1collector.append(String.format("%20s", "Amount") + "\n");

                                for (int i = 0; i < ctax.getCount(); i++) {
                                    ctax.moveToPosition(i);
                                    if(permissions.gstTax==1)
                                    {
                                        // Under GST, isPartyStateValid decides between a CGST/SGST pair and a
                                        // single IGST row. Both halves of the pair show the full
                                        // taxable value.
                                        if(dbUtils.isPartyStateValid(c1.getInt(4), c1.getString(5), SM))
                                        {
                                            p1collector.append(String.format("%-14s", "CGST@" + ctax.getDouble(1) + "%"));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(3))) + "\n");

                                            p1collector.append(String.format("%-14s", "SGST@" + ctax.getDouble(2) + "%"));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(4))) + "\n");
                                        }
                                        else
                                        {
                                            p1collector.append(String.format("%-14s", "IGST@" + ctax.getDouble(6) + "%"));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                            p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(5))) + "\n");
                                        }
                                    }
                                    else {
                                        p1collector.append(String.format("%-14s", "VAT@" + ctax.getDouble(6) + "%"));
                                        p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(0))));
                                        p1collector.append(String.format("%20s", String.format("%." + currencyNOD + "f", ctax.getDouble(5))) + "\n");
                                    }
                                }
                            }
                            ctax.close();
                        }
                    }
                    // Payment mode is shown only for non-credit sales, and "Account" prints as
                    // "Card".
                    if (!SM.equals("Credit")) {
                        String paymentMode = c1.getString(c1.getColumnIndexOrThrow("RMode"));
                        if (paymentMode.length() > 0) {
                            p1collector.append(String.format(seperator));
                            p1collector.append(String.format("%-30s", "Pay. Mode"));
                            p1collector.append(String.format("%-27s", (paymentMode.equals("Account") ? "Card" : paymentMode)) + "\n");
                        }
                    }

                    if(dbUtils.isLpoDetailsInPrint() && c1.getString(c1.getColumnIndexOrThrow("LPONO")).trim().length()>0)
                    {
                        p1collector.append(String.format(seperator));
                        p1collector.append("LPO NO :"+c1.getString(c1.getColumnIndexOrThrow("LPONO")).trim()+"\n");
                        p1collector.append("LPO DATE :"+c1.getString(c1.getColumnIndexOrThrow("LPODATE")).trim()+"\n");
                    }

                    // Balances print as a magnitude plus one of two resource suffixes chosen by
                    // sign, and zero gets no suffix. For a credit sale the receipt amount is added
                    // back, so TBal −1200 with a 200 receipt prints as 1000.
                    if (dbUtils.isOutstandingInPrint()) {
                        p1collector.append("\n");
                        p1collector.append(String.format("%-20s", "Prev.Balance"));
                        p1collector.append(String.format("%1s", ":"));
                        double PBal = dbUtils.getOutstandingBeforeBill(c1.getInt(4), Type, ID);
                        double TBal = dbUtils.getOutstandingThroughBill(c1.getInt(4), Type, ID);

                        if (PBal < 0) {
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", (PBal * -1.00)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (PBal > 0)
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", PBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        else
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", PBal)) + "\n");

                        if (SM.equals("Credit")) {
                            p1collector.append(String.format("%-20s", "Sales AMT"));
                            p1collector.append(String.format("%1s", ":"));
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", c1.getDouble(3)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");

                            if (RecId > 0) {
                                p1collector.append(String.format("%-20s", "Rec.AMT"));
                                p1collector.append(String.format("%1s", ":"));
                                p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", RecAMT) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                                TBal += RecAMT;
                            }
                        }
                        p1collector.append(String.format("%-20s", "Balance"));
                        p1collector.append(String.format("%1s", ":"));
                        if (TBal < 0)
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", (TBal * -1.00)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        else if (TBal > 0)
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", TBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        else
                            p1collector.append(String.format("%36s", String.format("%." + currencyNOD + "f", TBal)) + "\n");
                    }

                    if (dbUtils.isNarrationInPrint() && c1.getString(16).trim().length() > 0) {
                        p1collector.append("\n");
                        p1collector.append("Narration : " + c1.getString(16).trim());
                    }

                    String mText = dbUtils.getVoucherDeclaration("SALES", c1.getString(15));
                    if (mText.length() > 0) {
                        p1collector.append("\n");
                        p1collector.append(mText);
                    }

                    if (dbUtils.isSalesmanNamePrint()) {
                        p1collector.append("\n");
                        p1collector.append(String.format("%-29s", "S.MAN :" + dbUtils.getSalesman()));
                        p1collector.append(String.format("%-28s", "R.NAME:") + "\n");
                        p1collector.append(String.format("%-29s", "Mob:" + dbUtils.getSalesmanMobile()));
                        p1collector.append(String.format("%-28s", "Mob:") + "\n");
                        p1collector.append(String.format("%-29s", "SIGN:"));
                        p1collector.append(String.format("%-28s", "SIGN:") + "\n");
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        p1collector.append("\n");
                        p1collector.append("Printed on " + (MRApplication.dateFormat.format(Calendar.getInstance().getTime())) + "\n");
                    }
                }
                c1.close();
            }
            forcheck.append(p1collector);
            p1collector.delete( 0, p1collector.length() );
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Builds the UAE-format sales text: the company heading goes to headingstr,
     * the voucher body to forcheck.
     */
    private boolean creatSalesDataUAEFormat() {
        StringBuilder strData=new StringBuilder();
        Cursor crSalesM=null,crSalesD=null,crSalesLedger=null,crSalesTotal=null;
        String salesMode = "";
        int recId = 0;
        String ledgerTable = "SalesLedgerDetails";
        double RecAMT = 0.0d;

        try{
            // The later reads mix column names with fixed positions: 0 VoucherNo, 1 date, 2 time,
            // 3 VoucherAmount, 4 PartyID, 5 Party, 6-8 addresses, 11 GSTIN, 14 EnteredName, 15
            // VchType and 16 Narration. Reordering or inserting columns here silently breaks those
            // reads. The ifnull defaults keep the trim() calls below from meeting NULL. The LEFT
            // JOIN leaves RecAMT at 0 when the voucher has no receipt.
            crSalesM=BaseActivity.db.rawQuery("Select sm.VoucherNo," +
                    "STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +
                    "sm.VoucherAmount,sm.PartyID," +
                    "CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," +
                    "ifnull(sm.Address,'') as Address," +
                    "ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3," +
                    "sm.Email,sm.Mob,sm.GSTIN," +
                    "sm.State," +
                    "SalesMode," +
                    "EnteredName," +
                    "VchType," +
                    "sm.Narration," +
                    "ifnull(sm.RMode,'') as RMode," +
                    "ifnull(RecId,0) as RecId," +
                    "ifnull(rm.VoucherAmount,0) as RecAMT," +
                    "ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                    "ifnull(LPONO,'') as LPONO," +
                    "ifnull(LPODATE,'') as LPODATE," +
                    "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails," +
                    "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                    "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber" +
                    "  from SalesMaster  sm" +
                    " LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id" +
                    " and sm.CompanyId=rm.CompanyId" +
                    " where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.getCompanyId()});

            // Column positions matter here too: later code reads 1 ItemName, 3 Qty, 4 fQty, 5
            // Unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 24 LItemName and 25
            // ItemCode by number. Adding or moving a column shifts every one of them. currencyNOD
            // is pasted into the SQL, so it must be set before this runs.
            crSalesD=BaseActivity.db.rawQuery("Select sd.ItemID," +
                    "sd.ItemName," +
                    "sd.HSN," +
                    "sd.Qty," +
                    "sd.fQty," +
                    "sd.Unit," +
                    "sd.Rate," +
                    "sd.Vat," +
                    "sd.IGST," +
                    "sd.CESS," +
                    "sd.disc," +
                    "sd.VatAmt," +
                    "sd.discval," +
                    "sd.enteredRate," +
                    "sd.EnteredDisc," +
                    "sd.eneteredQty," +
                    "sd.enteredfQty," +
                    "sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                    "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                    "ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                    "ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                    "ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName," +
                    "im.ItemCode," +
                    "ifnull(XField,'')," +
                    "ifnull(XQty,0)," +
                    "ifnull(XCount,0)," +
                    "ifnull(sd.Excise,0)," +
                    "ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty," +
                    "ifnull(FConvQty,fQty) as FConvQty," +
                    "ifnull(AConvQty,Qty) as AConvQty," +
                    "ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit" +
                    "  from SalesDetails sd" +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId" +
                    " where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate picks which ledger table supplies the lines between S.Total and Total.
            if(permissions.taxSeprate==1) ledgerTable="SalesLedgerDetails2";else ledgerTable="SalesLedgerDetails";

            crSalesLedger=BaseActivity.db.rawQuery("Select Ledger," +
                    "ifnull(Rate,0) as Rate," +
                    "Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

            // Column 0 is the net line total, printed as S.Total. Column 1 also adds VAT, CESS and
            // excise, printed as Sub Total.
            crSalesTotal=BaseActivity.db.rawQuery("Select SUM(total)," +
                    "SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal " +
                    " from SalesDetails where MID=?",new String[]{String.valueOf(ID)});

            // If the voucher row is missing, nothing is built, forcheck gets an empty append and
            // the method still returns true.
            if(crSalesM!=null){
                if(crSalesM.getCount()>0){
                    strData.delete(0, strData.length());
                    // crCompany must already hold at least one row. Columns 3-10, 12, 16, 18 and
                    // 39 are read by position.
                    crCompany.moveToPosition(0);
                    crSalesM.moveToPosition(0);

                    String CName=crCompany.getString(3);
                    // An empty SalesMode is treated as Credit. That changes the sale label, the
                    // payment-mode block and the balance block below.
                    if(crSalesM.getString(crSalesM.getColumnIndexOrThrow("SalesMode")).length()>0)
                        salesMode =crSalesM.getString(crSalesM.getColumnIndexOrThrow("SalesMode"));
                    else
                        salesMode ="Credit";

                    recId=crSalesM.getInt(crSalesM.getColumnIndexOrThrow("RecId"));
                    RecAMT=crSalesM.getDouble(crSalesM.getColumnIndexOrThrow("RecAMT"));
                    SAQRString=crSalesM.getString(crSalesM.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails=crSalesM.getString(crSalesM.getColumnIndexOrThrow("INDEIDetails")).trim();
                    // These stay in fields rather than locals so they remain set after this method
                    // returns.
                    INDEIQREncryptedData=crSalesM.getString(crSalesM.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSalesM.getString(crSalesM.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    strData.append( CName+ "\n");

                    if (crCompany.getString(4).trim().length()>0) strData.append(crCompany.getString(4)+"\n");//address
                    if (crCompany.getString(5).trim().length()>0) strData.append(crCompany.getString(5)+"\n");//address2
                    if (crCompany.getString(6).trim().length()>0) strData.append(crCompany.getString(6)+"\n");//address3
                    if (crCompany.getString(7).trim().length()>0) strData.append("PIN "+crCompany.getString(7)+"\n");//PIN
                    String MobNo="";
                    if (crCompany.getString(16).trim().length()>0) MobNo=crCompany.getString(16).trim();
                    // Phone numbers are joined with a comma when both are present, for example "A"
                    // and "B" give "A,B". Mail ids below follow the same rule.
                    if (crCompany.getString(18).trim().length()>0)
                        if(MobNo.trim().length()>0)
                            MobNo=MobNo+","+crCompany.getString(18).trim();
                        else MobNo=crCompany.getString(18).trim();

                    if(MobNo.trim().length()>0) strData.append(MobNo+"\n");

                    String MailId="";
                    if (crCompany.getString(8).trim().length()>0) MailId=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0)
                        if(MailId.trim().length()>0)
                            MailId=MailId+","+crCompany.getString(9).trim();
                        else MailId=crCompany.getString(9).trim();

                    if(MailId.trim().length()>0) strData.append(MailId+"\n");
                    if (crCompany.getString(10).trim().length()>0)strData.append(crCompany.getString(10).trim()+"\n");
                    // The tax id is labelled GSTIN only when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length()>0)
                        strData.append((permissions.gstTax==1? "GSTIN ":"TRN ")+ crCompany.getString(12).trim()+"\n");

                    if (permissions.EXCS==1){
                        if (crCompany.getString(39).trim().length()>0) strData.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                    }
                    strData.append("\n");

                    if (permissions.gstTax==1000 || BaseActivity.dbUtils.isUnregisteredCompany()){
                        strData.append("INVOICE\n");
                    } else if (BaseActivity.dbUtils.isCompositionCompany()){
                        strData.append("INVOICE\n");
                    } else{
                        if (BaseActivity.dbUtils.hasTaxSales(ID)) strData.append("TAX INVOICE\n");
                        else strData.append("BILL OF SUPPLY\n");
                    }

                    if (BaseActivity.dbUtils.isSalesLblPrint()) {
                        if (salesMode.equals("Credit")) {
                            // A credit voucher is labelled a cash sale only when a linked receipt
                            // covers the full voucher amount. For example, an amount of 500 with a
                            // receipt of 500 prints "(cash sale)", while a receipt of 300 prints
                            // "(credit sale)".
                            if(recId>0 && crSalesM.getDouble(3)<=RecAMT) {
                                strData.append("(cash sale)\n");
                            }else{
                                strData.append("(credit sale)\n");
                            }
                        }
                    }

                    if (BaseActivity.dbUtils.isLimitPrintCount() && printMaxLimit>0) {
                        // Every row is laid out for a 57-character line, for example 30+27,
                        // 17+17+23, 11+18+28, 20+1+36 and 29+28. Keep new columns summing to 57 or
                        // the receipt will wrap.
                        if((BaseActivity.dbUtils.getPrintCount(Type,ID)>0)) strData.append(String.format("%57s", "(Copy)")+"\n");
                    }

                    // The heading goes to headingstr, which is only appended to here and never
                    // cleared. Calling this twice repeats the heading.
                    headingstr.append(strData);
                    strData.delete(0, strData.length());

                    // seperator defaults to an empty string, so separator lines vanish unless it
                    // is set before this call.
                    strData.append(seperator);
                    strData.append("NO."+crSalesM.getString(0)+"\n");
                    strData.append(String.format("%-21s","DATE "+crSalesM.getString(1)));
                    strData.append(String.format("%21s","TIME "+crSalesM.getString(2))+"\n");
                    strData.append(seperator);
                    strData.append(String.format("%-10s", "Customer : "));

                    // A party named exactly "Cash" prints the entered customer name instead, when
                    // one was given.
                    strData.append((crSalesM.getString(5).trim().equals("Cash") && crSalesM.getString(14).trim().length() > 0?crSalesM.getString(14).trim():crSalesM.getString(5))+"\n");

                    if(crSalesM.getString(6).trim().length()>0) {
                        strData.append(String.format("%-10s", ""));
                        strData.append(crSalesM.getString(6)+"\n"); // address
                    }
                    if(crSalesM.getString(7).trim().length()>0) {
                        strData.append(String.format("%-10s", ""));
                        strData.append(crSalesM.getString(7)+"\n"); // address2
                    }
                    if(crSalesM.getString(8).trim().length()>0) {
                        strData.append(String.format("%-10s", ""));
                        strData.append(crSalesM.getString(8)+"\n"); // address3
                    }

                    if (crSalesM.getString(11).trim().length()>0){
                        strData.append(String.format("%-10s", (permissions.gstTax==1? "GSTIN ":"TRN ")));
                        strData.append(crSalesM.getString(11)+"\n");
                    }

                    strData.append(seperator);
                    // The indent width of 10 matches the "%-10s" label column used for the
                    // customer block above.
                    strData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, BaseActivity.db, crSalesM, ID, 10, seperator));

                    strData.append(String.format("%-57s","ItemName-Barcode") + "\n");

                    if (BaseActivity.dbUtils.hasXQtyEntry()){
                        strData.append(String.format("%7s",BaseActivity.dbUtils.getXField1Label()));
                        strData.append(String.format("%7s","Count")+ "\n");
                    }

                    strData.append(String.format("%17s", "Qty"));
                    strData.append(String.format("%17s","Rate"));
                    strData.append(String.format("%23s","Gross AMT")+"\n");
                    strData.append(String.format("%11s", "Tax%"));
                    strData.append(String.format("%18s","TaxAMT"));
                    strData.append(String.format("%28s","Total")+"\n");
                    strData.append(seperator);

                    String ItemName;
                    double Rate,total;
                    boolean freeitems=false;

                    // The first pass prints only rows with a paid quantity. A row with both Qty>0
                    // and fQty>0 appears here and again under Free Items.
                    for(int i=0; i< crSalesD.getCount();i++){
                        crSalesD.moveToPosition(i);

                        if(crSalesD.getDouble(4)>0) freeitems=true;

                        if(crSalesD.getDouble(3)>0){
                            ItemName=crSalesD.getString(1)+"-"+crSalesD.getString(25);
                            strData.append(String.format("%-57s",ItemName)+"\n");
                            // local item name
                            if(BaseActivity.dbUtils.isLocNameInBtPrint() && crSalesD.getString(24).trim().length()>0)
                                strData.append(String.format("%-57s",crSalesD.getString(24).trim())+"\n");

                            if(BaseActivity.dbUtils.isXFieldInPrint() && crSalesD.getString(26).trim().length()>0){
                                strData.append(String.format("%7s",crSalesD.getDouble(27)));
                                strData.append(String.format("%7s",crSalesD.getDouble(28))+ "\n");
                            }

                            strData.append(String.format("%17s",MRApplication.decimal.format(crSalesD.getDouble(3))+" "+crSalesD.getString(5)));

                            Rate=crSalesD.getDouble(6);
                            total=crSalesD.getDouble(17);

                            // Amounts use currencyNOD decimals, for example 3 builds "%.3f" and
                            // prints 12.500.
                            strData.append(String.format("%17s",String.format("%."+currencyNOD+"f",Rate)));
                            strData.append(String.format("%23s",String.format("%."+currencyNOD+"f",total))+"\n");
                            strData.append(String.format("%11s",MRApplication.decimal.format(crSalesD.getDouble(7))));
                            strData.append(String.format("%18s",String.format("%."+currencyNOD+"f",crSalesD.getDouble(11))));
                            strData.append(String.format("%28s",String.format("%."+currencyNOD+"f",crSalesD.getDouble(19)))+"\n"); //IncAmount
                        }

                    }
                    if(freeitems){
                        strData.append("*Free Items" +"\n");
                        for(int i=0; i< crSalesD.getCount();i++){
                            crSalesD.moveToPosition(i);

                            if(crSalesD.getDouble(4)>0){
                                ItemName=crSalesD.getString(1);
                                strData.append(String.format("%-57s", ItemName)+"\n");

                                if(BaseActivity.dbUtils.isLocNameInBtPrint() && crSalesD.getString(24).trim().length()>0)
                                    strData.append(String.format("%-57s",crSalesD.getString(24).trim())+"\n");

                                strData.append(String.format("%17s",MRApplication.decimal.format(crSalesD.getDouble(4))+" "+crSalesD.getString(5)));
                                strData.append(String.format("%17s",""));
                                strData.append(String.format("%21s","")+"\n");
                            }
                        }
                    }
                    strData.append(seperator);

                    // This is closed only after both passes, since the free-item pass re-reads the
                    // same rows.
                    crSalesD.close();

                    crSalesTotal.moveToPosition(0);

                    if(BaseActivity.dbUtils.isIncRateInPrint()) {
                        strData.append(String.format("%-30s","Sub Total"));
                        strData.append(String.format("%27s",String.format("%."+currencyNOD+"f", crSalesTotal.getDouble(1))) + "\n");
                        strData.append(seperator);
                    }
                    if (permissions.gstTax==1000 || BaseActivity.dbUtils.isUnregisteredCompany()){
                        strData.append(String.format("%-30s","S.Total"));
                    } else strData.append(String.format("%-30s","S.Total"));

                    strData.append(String.format("%1s",":"));
                    strData.append(String.format("%26s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0)))+"\n");

                    crSalesTotal.close();

                    for(int l=0;l<crSalesLedger.getCount();l++){
                        crSalesLedger.moveToPosition(l);
                        // Ledger names longer than 30 characters are not cut, so such rows run
                        // past 57 characters.
                        strData.append(String.format("%-30s",crSalesLedger.getString(0).trim()));
                        strData.append(String.format("%1s",":"));
                        strData.append(String.format("%26s",String.format("%."+currencyNOD+"f",crSalesLedger.getDouble(2)))+"\n");
                    }

                    crSalesLedger.close();

                    strData.append(String.format("%-30s", "Total"));
                    // The grand total is the stored voucher amount, not a sum of the lines and
                    // ledgers printed above. A mismatch in the data will show on paper.
                    strData.append(String.format("%27s", String.format("%."+currencyNOD+"f", crSalesM.getDouble(3)))+"\n");

                    if (BaseActivity.dbUtils.isAmtInWordsPrint()) {
                        strData.append(seperator);
                        strData.append("Amount(in words) : "+BaseActivity.dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(crSalesM.getDouble(3)) + "\n");
                    }

                    if (permissions.gstTax!=1000 && !BaseActivity.dbUtils.isUnregisteredCompany() && BaseActivity.dbUtils.isTaxSummaryInPrint()){
                        // The tax is rounded per line before summing, so the summary can differ
                        // from rounding the grouped total. For example, three lines of 0.333 at
                        // 50% round to 0.17 each and sum to 0.51, not 0.50. The cursor was closed
                        // above and is reused for this query. Rows with IGST of 0 are left out,
                        // and there is one row per distinct CGST/SGST/IGST combination.
                        crSalesTotal=BaseActivity.db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
                                "SUM(round(((total)*SGST/100)+0.00000000000009,"+ currencyNOD +")) sgstTot," +
                                "SUM(round(((total)*(IGST)/100)+0.00000000000009,"+ currencyNOD +")) igstTot," +
                                "IGST" +
                                " from SalesDetails" +
                                " where MID=? and CompanyId=? and IGST>0" +
                                " group by CGST,SGST,IGST",new String[]{String.valueOf(ID),
                                BaseActivity.dbUtils.getCompanyId()});

                        if(crSalesTotal!=null){
                            if (crSalesTotal.getCount()>0){
                                strData.append(String.format(seperator));
                                strData.append(String.format("%-16s","TAX SUMMARY")+"\n");
                                strData.append(String.format("%-17s","Tax.Par"));
                                strData.append(String.format("%20s","Value"));
                                strData.append(String.format("%20s","Amount")+"\n");

                                for(int e=0;e<crSalesTotal.getCount();e++){
                                    crSalesTotal.moveToPosition(e);
                                    // GST bills print CGST and SGST rows when isPartyStateValid holds for the
                                    // party and mode, otherwise one IGST row. Other bills print a
                                    // VAT row using the IGST rate and amount columns.
                                    if (permissions.gstTax==1){
                                        if(BaseActivity.dbUtils.isPartyStateValid(crSalesM.getInt(4),crSalesM.getString(5),salesMode)){

                                            strData.append(String.format("%-17s","CGST@"+crSalesTotal.getDouble(1)+"%"));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(3)))+"\n");

                                            strData.append(String.format("%-17s","SGST@"+crSalesTotal.getDouble(2)+"%"));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(4)))+"\n");

                                        }else {

                                            strData.append(String.format("%-17s","IGST@"+crSalesTotal.getDouble(6)+"%"));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(5)))+"\n");

                                        }

                                    } else {

                                        strData.append(String.format("%-17s","VAT@"+crSalesTotal.getDouble(6)+"%"));
                                        strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                        strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(5)))+"\n");

                                    }
                                }
                            }

                            crSalesTotal.close();
                        }

                    }

                    if (!salesMode.equals("Credit")){
                        String payMode= crSalesM.getString(crSalesM.getColumnIndexOrThrow("RMode"));
                        if(payMode.length()>0){

                            strData.append(String.format(seperator));

                            strData.append(String.format("%-30s", "Pay. Mode"));

                            // A receipt mode of "Account" is printed as "Card". Other modes print
                            // as stored.
                            payMode = payMode.equals("Account") ? "Card" : payMode;
                            strData.append(String.format("%-27s", payMode) + "\n");
                        }
                    }
                    if(BaseActivity.dbUtils.isLpoDetailsInPrint()) {
                        if (crSalesM.getString(crSalesM.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            strData.append(String.format(seperator));
                            strData.append("LPO NO :"+crSalesM.getString(crSalesM.getColumnIndexOrThrow("LPONO")).trim() +"\n");
                            strData.append("LPO DATE :"+crSalesM.getString(crSalesM.getColumnIndexOrThrow("LPODATE")).trim() +"\n");
                        }
                    }

                    if (BaseActivity.dbUtils.isOutstandingInPrint()) {
                        strData.append("\n");
                        strData.append(String.format("%-20s","Prev.Balance"));
                        strData.append(String.format("%1s",":"));

                        double OB=BaseActivity.dbUtils.getOutstandingBeforeBill(crSalesM.getInt(4), Type,ID);
                        double balance =BaseActivity.dbUtils.getOutstandingThroughBill(crSalesM.getInt(4), Type,ID);

                        // Amounts print as absolute values. The sign is carried only by the choice
                        // of suffix string, and zero gets no suffix.
                        if(OB<0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",OB*-1)+" "+getResources().getString(R.string.shortnameCR))+"\n");
                        }else if(OB>0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",OB)+" "+getResources().getString(R.string.shortnameDR))+"\n");
                        }else{
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",OB))+"\n");
                        }
                        if(salesMode.equals("Credit")){
                            strData.append(String.format("%-20s","Sales AMT"));
                            strData.append(String.format("%1s",":"));
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",crSalesM.getDouble(3))+" "+getResources().getString(R.string.shortnameCR))+"\n");

                            if(recId>0){
                                strData.append(String.format("%-20s","Rec.AMT"));
                                strData.append(String.format("%1s",":"));
                                strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",RecAMT)+" "+getResources().getString(R.string.shortnameDR))+"\n");
                                // On a credit sale with a receipt, the receipt amount is added
                                // back to the balance. For example, -1000 with a receipt of 200
                                // gives -800.
                                balance=balance+RecAMT;
                            }
                        }

                        strData.append(String.format("%-20s","Balance"));
                        strData.append(String.format("%1s",":"));

                        if(balance<0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",balance*-1)+" "+getResources().getString(R.string.shortnameCR))+"\n");
                        }else if(balance>0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",balance)+" "+getResources().getString(R.string.shortnameDR))+"\n");
                        }else{
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",balance))+"\n");
                        }
                    }

                    if(BaseActivity.dbUtils.isNarrationInPrint() && crSalesM.getString(16).trim().length()>0) {
                        strData.append("\n");
                        strData.append("Narration : "+crSalesM.getString(16).trim());
                    }

                    String descriptions=BaseActivity.dbUtils.getVoucherDeclaration("SALES", crSalesM.getString(15));
                    if(descriptions.length()>0) {
                        strData.append("\n");
                        strData.append(descriptions);
                    }
                    if(BaseActivity.dbUtils.isSalesmanNamePrint()) {
                        strData.append("\n");
                        strData.append(String.format("%-29s","S.MAN :"+BaseActivity.dbUtils.getSalesman()));
                        strData.append(String.format("%-28s","R.NAME:")+"\n");

                        strData.append(String.format("%-29s","Mob:"+BaseActivity.dbUtils.getSalesmanMobile()));
                        strData.append(String.format("%-28s","Mob:")+"\n");

                        strData.append(String.format("%-29s","SIGN:"));
                        strData.append(String.format("%-28s","SIGN:")+"\n");
                    }

                    if(BaseActivity.dbUtils.isPrintDateInBtPrinter()){
                        strData.append("\n");
                        strData.append("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crSalesM.close();
            }

            // The body goes to forcheck, which is also appended to and not cleared here.
            forcheck.append(strData);
            strData.delete(0, strData.length());
            return true;
        } catch(Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds the sales-order printout for ID, putting the company header in headingstr and the
     * body in forcheck. It returns true even when no master row matches. It returns false only
     * when an exception occurs, and shows that exception's text in tvMessage.
     */
    private boolean creatSalesOrderData() {
        StringBuilder printSb = new StringBuilder();
        try {
            // Columns are read by index (3 VoucherAmount, 5 Party, 6-8 address, 11 GSTIN, 13
            // VchType, 14 Narration, 15 DeliveryDate). The address columns come back as '' when
            // NULL so the trim checks below can run. Party falls back to the party name when
            // MailingName is empty.
            Cursor crSalesMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as " +
                    "VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email," +
                    "Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // The 0.00000000000009 added before round() pushes values that sit just below a half
            // back over it, so a stored 2.675 (really 2.67499999…) rounds to 2.68 and not 2.67.
            // Columns are read by index below (1 ItemName, 3 Qty, 4 fQty, 5 Unit, 8 IGST, 10 disc,
            // 17 total, 19 InTotalAmt, 20/21 units, 22/23 decimals, 31/33 converted qty, 35
            // RateUnit), so reordering the select list breaks the printout.
            Cursor crSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS," +
                    "sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                    "round(enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                    "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                    "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                    "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty," +
                    "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd" +
                    " LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate chooses which ledger table supplies the charge lines under the subtotal.
            String tablename = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            // Keeping only rows with a nonzero Amount drops both zero rows and rows whose Amount
            // is NULL.
            Cursor crAmountDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tablename + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crSalesMaster != null) {
                if (crSalesMaster.getCount() > 0) {

                    printSb.delete(0, printSb.length());

                    // crCompany must already hold at least one row before this runs, with columns
                    // up to index 39.
                    crCompany.moveToPosition(0);
                    crSalesMaster.moveToPosition(0);

                    printSb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        printSb.append((crCompany.getString(4)) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printSb.append((crCompany.getString(5)) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        printSb.append((crCompany.getString(6)) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        printSb.append("PIN " + (crCompany.getString(7)) + "\n");
                    }

                    // Joins the two company fields with a comma, e.g. "A" and "B" give "A,B". If
                    // only one is present it is printed alone.
                    String branch = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        branch = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (branch.trim().length() > 0) {
                            branch += ("," + crCompany.getString(18).trim());
                        } else {
                            branch = crCompany.getString(18).trim();
                        }

                    }
                    if (branch.trim().length() > 0) {
                        printSb.append(branch + "\n");
                    }

                    // Combines the two phone fields the same way as the branch line.
                    String mobile = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        mobile = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (mobile.trim().length() > 0) {
                            mobile += ("," + crCompany.getString(9).trim());
                        } else {
                            mobile = crCompany.getString(9).trim();
                        }

                    }
                    if (mobile.trim().length() > 0) {
                        printSb.append(mobile + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        printSb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                        printSb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        printSb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    printSb.append("\n");
                    printSb.append("SALES ORDER\n");
                    // The heading and body go to separate buffers. Neither is cleared here, so a
                    // second call appends a second copy.
                    headingstr.append(printSb);
                    printSb.delete(0, printSb.length());

                    printSb.append(seperator);

                    printSb.append("NO." + (crSalesMaster.getString(0)) + "\n");
                    // The two fields are 29 and 28 columns, giving the same 57 columns as the item
                    // name line and the 16+5+15+5+16 row below.
                    printSb.append(String.format("%-29s", "DATE " + (crSalesMaster.getString(1))));
                    printSb.append(String.format("%28s", "TIME " + (crSalesMaster.getString(2))) + "\n");

                    printSb.append(seperator);
                    // "Customer : " is 11 characters, wider than the 10-column field, so it is not
                    // padded. The address lines below use a 10-column indent and start one column
                    // left of the name.
                    printSb.append(String.format("%-10s", "Customer : "));
                    printSb.append((crSalesMaster.getString(5)) + "\n");
                    if (crSalesMaster.getString(6).trim().length() > 0) {
                        printSb.append(String.format("%-10s", ""));
                        printSb.append((crSalesMaster.getString(6)) + "\n");
                    }
                    if (crSalesMaster.getString(7).trim().length() > 0) {
                        printSb.append(String.format("%-10s", ""));
                        printSb.append((crSalesMaster.getString(7)) + "\n");
                    }
                    if (crSalesMaster.getString(8).trim().length() > 0) {
                        printSb.append(String.format("%-10s", ""));
                        printSb.append((crSalesMaster.getString(8)) + "\n");
                    }
                    if (crSalesMaster.getString(11).trim().length() > 0) {
                        printSb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        printSb.append((crSalesMaster.getString(11)) + "\n");
                    }
                    printSb.append(seperator);

                    printSb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesMaster, ID, 10, seperator));

                    printSb.append(String.format("%-57s", "ItemName") + "\n");
                    if (dbUtils.hasXQtyEntry()) {
                        printSb.append(String.format("%7s", dbUtils.getXField1Label()));
                        printSb.append(String.format("%7s", "Count") + "\n");
                    }
                    printSb.append((String.format("%16s", "Qty")));
                    // In these modes the Unit column replaces the Tax column. The rows below
                    // follow the same condition.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        printSb.append((String.format("%5s", "Unit")));
                    } else {
                        printSb.append((String.format("%5s", "Tax")));
                    }
                    printSb.append(String.format("%15s", "Rate"));
                    printSb.append((String.format("%5s", "Disc")));
                    printSb.append(String.format("%16s", "Amount") + "\n");

                    // The inclusive rate and amount row appears only when the Tax column is shown.
                    if (dbUtils.isPrintBothRate() && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                        printSb.append(String.format("%16s", ""));
                        printSb.append((String.format("%5s", "")));
                        printSb.append(String.format("%15s", "Inc.Rate"));
                        printSb.append((String.format("%5s", "")));
                        printSb.append(String.format("%16s", "Inc.Amount") + "\n");
                    }

                    printSb.append(seperator);
                    boolean isFreeItemAvail = false;

                    for (int i = 0; i < crSalesDetails.getCount(); i++) {
                        crSalesDetails.moveToPosition(i);
                        // Any line with a free quantity sets the flag. The same line still appears
                        // in the main list if its Qty is also above zero. A line with neither is
                        // never printed.
                        if (crSalesDetails.getDouble(4) > 0) {
                            isFreeItemAvail = true;
                        }
                        if (crSalesDetails.getDouble(3) > 0) {
                            printSb.append((String.format("%-57s", crSalesDetails.getString(1)) + "\n"));
                            if (dbUtils.isLocNameInBtPrint() && crSalesDetails.getString(24).trim().length() > 0) {
                                printSb.append((String.format("%-57s", crSalesDetails.getString(24).trim()) + "\n"));
                            }
                            if (dbUtils.isXFieldInPrint()) {
                                if (crSalesDetails.getString(26).trim().length() > 0) {
                                    // Each extra value gets a 7-column field only when it is above
                                    // zero. Otherwise that field is left out.
                                    printSb.append(crSalesDetails.getDouble(27) > 0 ? String.format("%7s", crSalesDetails.getDouble(27)) : "");
                                    printSb.append((crSalesDetails.getDouble(28) > 0 ? String.format("%7s", crSalesDetails.getDouble(28)) : "") + "\n");
                                }
                            }
                            // The quantity uses MUNOD decimals, or ALTUNOD when the line unit is
                            // the second unit. Both default to 3 when the item has no master row.
                            int decimal = crSalesDetails.getInt(22);
                            if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21))) {
                                decimal = crSalesDetails.getInt(23);
                            }

                            printSb.append(String.format("%16s", String.format("%." + decimal + "f", crSalesDetails.getDouble(3))));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                printSb.append((String.format("%5s", crSalesDetails.getString(5))));
                            } else {
                                // The Tax column shows the IGST percentage, not an amount.
                                printSb.append((String.format("%5s", MRApplication.decimal.format(crSalesDetails.getDouble(8)))));
                            }
                            printSb.append(String.format("%15s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(6))));
                            printSb.append((String.format("%5s", MRApplication.decimal.format(crSalesDetails.getDouble(10)))));
                            // The Amount column is the pre-tax line total.
                            printSb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(17))) + "\n");

                            if (dbUtils.isPrintBothRate() && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                                double Rate = 0;
                                // The inclusive rate is InTotalAmt divided by the converted
                                // quantity for the rate unit, e.g. 236.00 over 2 gives 118.00.
                                // ConvQty is used when RateUnit is the first unit, otherwise
                                // AConvQty.
                                if (crSalesDetails.getString(35).equals(crSalesDetails.getString(20))) {
                                    Rate = crSalesDetails.getDouble(31);
                                } else {
                                    Rate = crSalesDetails.getDouble(33);
                                }
                                // A zero or negative quantity prints 0.00 and never divides.
                                if (Rate > 0) {
                                    Rate = dbUtils.roundValue((crSalesDetails.getDouble(19) / Rate), currencyNOD);
                                } else {
                                    Rate = 0.0d;
                                }
                                printSb.append(String.format("%16s", ""));
                                printSb.append((String.format("%5s", "")));
                                printSb.append(String.format("%15s", String.format("%." + currencyNOD + "f", Rate)));
                                printSb.append((String.format("%5s", "")));
                                printSb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crSalesDetails.getDouble(19))) + "\n");
                            }
                        }
                    }
                    if (isFreeItemAvail) {
                        printSb.append("*Free Items\n");
                        for (int j = 0; j < crSalesDetails.getCount(); j++) {
                            crSalesDetails.moveToPosition(j);
                            if (crSalesDetails.getDouble(4) > 0) {
                                printSb.append((String.format("%-57s", crSalesDetails.getString(1)) + "\n"));
                                if (dbUtils.isLocNameInBtPrint() && crSalesDetails.getString(24).trim().length() > 0) {
                                    printSb.append((String.format("%-57s", crSalesDetails.getString(24).trim()) + "\n"));
                                }
                                int decimal = crSalesDetails.getInt(22);
                                if (crSalesDetails.getString(5).trim().equals(crSalesDetails.getString(21))) {
                                    decimal = crSalesDetails.getInt(23);
                                }
                                printSb.append(String.format("%16s", String.format("%." + decimal + "f", crSalesDetails.getDouble(4))));
                                printSb.append((String.format("%5s", "")) + "\n");
                            }
                        }
                    }

                    printSb.append(seperator);
                    // This cursor is closed only after both the main pass and the free-item pass
                    // have read it.
                    crSalesDetails.close();
                    crTotals.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        printSb.append(String.format("%-20s", "S.Total"));
                    } else {
                        printSb.append(String.format("%-20s", "S.Total"));
                    }

                    // 20 + 1 + 36 columns keep each charge line at the 57-column width.
                    printSb.append(String.format("%1s", ":"));
                    // The subtotal is the sum of pre-tax line totals. Ledger charges follow it.
                    printSb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");
                    crTotals.close();

                    for (int i = 0; i < crAmountDetails.getCount(); i++) {

                        crAmountDetails.moveToPosition(i);

                        printSb.append(String.format("%-20s", crAmountDetails.getString(0).trim()));
                        printSb.append(String.format("%1s", ":"));
                        printSb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crAmountDetails.getDouble(2))) + "\n");

                    }
                    crAmountDetails.close();

                    printSb.append(String.format("%-20s", "Total"));
                    // The grand total is the stored VoucherAmount, not a sum of the lines printed
                    // above. The 20 + 37 columns keep the 57-column width without a colon.
                    printSb.append(String.format("%37s", String.format("%." + currencyNOD + "f", crSalesMaster.getDouble(3))) + "\n");

                    if (dbUtils.isNarrationInPrint()) {
                        if (crSalesMaster.getString(14).trim().length() > 0) {
                            printSb.append("\n");
                            printSb.append("Narration : " + (crSalesMaster.getString(14).trim()));
                        }
                    }
                    if (crSalesMaster.getString(15).trim().length() > 0) {
                        printSb.append("\n");
                        printSb.append("Est Delivery Date : " + (crSalesMaster.getString(15).trim()));
                    }
                    String description = dbUtils.getVoucherDeclaration("ORDER", crSalesMaster.getString(13));
                    // The description is printed only when non-empty.
                    if (description.length() > 0) {
                        printSb.append("\n");
                        printSb.append(description);
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printSb.append("\n");
                        printSb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crSalesMaster.close();
            }
            // If no master row was found, this appends an empty string.
            forcheck.append(printSb);
            printSb.delete(0, printSb.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Builds plain-text sales order printouts laid out on a 57-character line.
 */

    /**
     * Builds the full sales order (company header, customer, priced lines, free items, taxes,
     * totals). It returns false and shows the exception text if any step throws.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        String st1 = "TRN ", st2 = "";
        String strAsreported, strItem, st3,st4;

        StringBuilder sb = new StringBuilder();

        try {
            Cursor c, c1;

            // Columns are read by index: 5 Party, 6 to 8 address lines, 11 GSTIN, 13 VchType, 14
            // Narration, 15 DeliveryDate. The ifnull wrappers keep the address lines non-null for
            // the trim() checks below.
            c = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Every column read below is by position (1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7
            // Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26 to 28 XField,
            // XQty, XCount), so reordering or inserting select items shifts them all.
            c1 = db.rawQuery(
                    "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,"
                            + "enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
                            + "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
                            + currencyNOD
                            + ") "
                            + "ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
                            + currencyNOD
                            + ") END as IncRate,"
                            + "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,"
                            + "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                            + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty"
                            + ",ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty"
                            + ",ifnull(RateUnit,sd.Unit) as RateUnit "
                            + "from SalesOrderDetails sd "

                            + "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  " + "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " where MID=?",
                    new String[]{String.valueOf(ID)});

            // taxSeprate == 1 switches the tax rows to the second ledger table; the name comes
            // from one of two fixed literals.
            String TaxTable = "SalesOrderLedgerDetails";
            if (permissions.taxSeprate == 1) {
                TaxTable = "SalesOrderLedgerDetails2";
            }
            // The two comparisons drop rows whose Amount is zero or NULL, so only ledgers that
            // actually carry an amount are printed.
            Cursor cTax = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TaxTable + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            // Column 0 is the line subtotal before tax, printed as S.Total.
            Cursor cTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (c != null) {
                if (c.getCount() > 0) {
                    sb.delete(0, sb.length());

                    // crCompany must already be open with at least one row; it is read by column
                    // index and never null-checked here.
                    crCompany.moveToPosition(0);
                    c.moveToPosition(0);

                    sb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    st3 = "";
                    st4 = "";

                    // The two fields are joined with a comma, and either is dropped when blank, so
                    // no stray comma or empty line is printed.
                    if (crCompany.getString(16).trim().length() > 0)
                        st3 = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (st3.trim().length() > 0)
                            st3 = st3 + "," + crCompany.getString(18).trim();
                        else
                            st3 = crCompany.getString(18).trim();
                    }
                    if (st3.trim().length() > 0)
                        sb.append(st3 + "\n");

                    if (crCompany.getString(8).trim().length() > 0)
                        st4 = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (st4.trim().length() > 0)
                            st4 = st4 + "," + crCompany.getString(9).trim();
                        else
                            st4 = crCompany.getString(9).trim();
                    }
                    if (st4.trim().length() > 0)
                        sb.append(st4 + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");


                    if (crCompany.getString(12).trim().length() > 0) {
                        st1 = "TRN ";
                        if (permissions.gstTax == 1) {
                            st1 = "GSTIN ";
                        }
                        sb.append(st1 + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    sb.append("SALES ORDER" + "\n");

                    // The company header goes to headingstr and the rest to forcheck, and both are
                    // appended rather than replaced, so calling this twice duplicates the text.
                    headingstr.append(sb);

                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + c.getString(0) + "\n");
                    // 29 left-aligned plus 28 right-aligned makes one 57-column line with the date
                    // at the left and the time at the right.
                    sb.append(String.format("%-29s", "DATE " + c.getString(1)));
                    sb.append(String.format("%28s", "TIME " + c.getString(2)) + "\n");
                    sb.append(seperator);

                    // "Customer : " is 11 characters, so %-10s adds no padding, while the address
                    // lines under it are indented by 10.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(c.getString(5) + "\n");

                    if (c.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(c.getString(6) + "\n");
                    }
                    if (c.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(c.getString(7) + "\n");
                    }
                    if (c.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(c.getString(8) + "\n");
                    }
                    if (c.getString(11).trim().length() > 0) {
                        // This reuses st1 as the tax-number label set above; the item loop later
                        // overwrites st1 with the rate, so this line must stay before the loop.
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : st1));
                        sb.append(c.getString(11) + "\n");
                    }

                    sb.append(seperator);

                    // 10 is passed as the label width, matching the customer block above.
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, c, ID, 10, seperator));

                    sb.append(String.format("%-57s", "ItemName-Barcode") + "\n");

                    if (dbUtils.hasXQtyEntry()) {
                        sb.append(String.format("%7s", dbUtils.getXField1Label()));
                        sb.append(String.format("%7s", "Count") + "\n");
                    }

                    // The column widths add to 57: 17 + 17 + 23 here and 11 + 18 + 28 on the next
                    // heading line.
                    sb.append(String.format("%17s", "Qty"));
                    sb.append(String.format("%17s", "Rate"));
                    sb.append(String.format("%23s", "Gross AMT") + "\n");

                    sb.append(String.format("%11s", "Tax%"));
                    sb.append(String.format("%18s", "TaxAMT"));
                    sb.append(String.format("%28s", "Total") + "\n");
                    sb.append(seperator);

                    int FOCFlag = 0;
                    // A line with both paid and free quantity is printed here and again under Free
                    // Items. A line with neither is printed nowhere.
                    for (int i = 0; i < c1.getCount(); i++) {
                        c1.moveToPosition(i);
                        if (c1.getDouble(4) > 0)
                            FOCFlag = 1;

                        if (c1.getDouble(3) > 0) {
                            sb.append(String.format("%-57s", c1.getString(1) + "-" + c1.getString(25)) + "\n");
                            if (dbUtils.isLocNameInBtPrint()) {
                                if (c1.getString(24).trim().length() > 0)
                                    sb.append(String.format("%-57s", c1.getString(24).trim()) + "\n");
                            }

                            if (dbUtils.isXFieldInPrint()) {
                                if (c1.getString(26).trim().length() > 0) {
                                    strAsreported = "";
                                    if (c1.getDouble(27) > 0) {
                                        // %s on a double prints its Java string form, e.g. 2.0,
                                        // right-aligned in 7 columns.
                                        strAsreported = String.format("%7s", c1.getDouble(27));
                                    }
                                    if (c1.getDouble(28) > 0) {
                                        strAsreported = strAsreported + String.format("%7s", c1.getDouble(28));
                                    }

                                    strAsreported = strAsreported + "\n";

                                    sb.append(strAsreported);
                                }
                            }

                            // for qty-rate-gross amt
                            strItem = String.format("%17s", MRApplication.decimal.format(c1.getDouble(3)) + " " + c1.getString(5));
                            st1 = String.format("%." + currencyNOD + "f", c1.getDouble(6));

                            st2 = String.format("%." + currencyNOD + "f", c1.getDouble(17));
                            strItem = strItem + String.format("%17s", st1);
                            strItem = strItem + String.format("%23s", st2) + "\n";

                            // for tax%-taxamt-total
                            strItem = strItem + String.format("%11s", MRApplication.decimal.format(c1.getDouble(7)));
                            // The tax amount is VatAmt, and the total is InTotalAmt (total +
                            // VatAmt + CESSAmt).
                            strItem = strItem + String.format("%18s", String.format("%." + currencyNOD + "f", c1.getDouble(11)));
                            strItem = strItem + String.format("%28s", String.format("%." + currencyNOD + "f", c1.getDouble(19))) + "\n";

                            sb.append(strItem);
                        }
                    }


                    // free items
                    if (FOCFlag == 1) {
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < c1.getCount(); i++) {
                            c1.moveToPosition(i);

                            if (c1.getDouble(4) > 0) {
                                sb.append(String.format("%-57s", c1.getString(1)) + "\n");

                                if (dbUtils.isLocNameInBtPrint()) {
                                    if (c1.getString(24).trim().length() > 0)
                                        sb.append(String.format("%-57s", c1.getString(24).trim()) + "\n");
                                }

                                // for qty
                                strItem = String.format("%17s", MRApplication.decimal.format(c1.getDouble(4)) + " " + c1.getString(5));
                                st1 = String.format("%17s", "");
                                st2 = String.format("%23s", "");
                                strItem = strItem + st1;
                                strItem = strItem + st2 + "\n";

                                sb.append(strItem);
                            }
                        }
                    }

                    sb.append(seperator);
                    c1.close();

                    cTotal.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-20s", "S.Total"));
                    } else {
                        sb.append(String.format("%-20s", "S.Total"));
                    }
                    // Label (20) + colon (1) + amount (36) = 57 columns.
                    sb.append(String.format("%1s", ":"));

                    sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cTotal.getDouble(0))) + "\n");
                    cTotal.close();

                    for (int i = 0; i < cTax.getCount(); i++) {
                        cTax.moveToPosition(i);

                        sb.append(String.format("%-20s", cTax.getString(0).trim()));
                        sb.append(String.format("%1s", ":"));

                        sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cTax.getDouble(2))) + "\n");
                    }
                    cTax.close();

                    sb.append(String.format("%-20s", "Total"));

                    // The grand total is the stored voucher amount, not a sum of the printed
                    // lines; 20 + 37 keeps it at 57 columns.
                    sb.append(String.format("%37s", String.format("%." + currencyNOD + "f", c.getDouble(3))) + "\n");

                    if (dbUtils.isNarrationInPrint()) {
                        if (c.getString(14).trim().length() > 0) {
                            sb.append("\n");
                            sb.append("Narration : " + c.getString(14).trim());
                        }
                    }

                    if (c.getString(15).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Est Delivery Date : " + c.getString(15).trim());
                    }


                    // An empty result adds nothing to the footer.
                    st3 = dbUtils.getVoucherDeclaration("ORDER", c.getString(13));
                    if (st3.length() > 0) {
                        sb.append("\n");
                        sb.append(st3);
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append(
                                "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                c.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());


            return true;
        } catch (Exception ex) {
            // The partly built text is discarded, but any header already added to headingstr stays
            // there.
            tvMessage.setText(ex.toString());
            return false;
        }

    }

    /**
     * Builds a price-free order listing with only item names and quantities. Unlike the full
     * format, every detail row is printed, including zero-quantity ones.
     */
    private boolean creatSalesOrderDetailsData() {
        String strItem;

        StringBuilder sb = new StringBuilder();

        try {
            Cursor c, c1;

            c = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            c1 = db.rawQuery(
                    "Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            if (c != null) {
                if (c.getCount() > 0) {
                    sb.delete(0, sb.length());

                    c.moveToPosition(0);

                    sb.append("\n");
                    sb.append("SALES ORDER" + "\n");

                    sb.append(seperator);

                    sb.append("NO." + c.getString(0) + "\n");
                    sb.append(String.format("%-29s", "DATE " + c.getString(1)));
                    sb.append(String.format("%28s", "TIME " + c.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(c.getString(5) + "\n");
                    sb.append(seperator);

                    // 45 + 12 = 57 columns, the same line width as the full format.
                    sb.append(String.format("%-45s", "ItemName"));
                    sb.append(String.format("%12s", "Qty") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < c1.getCount(); i++) {
                        c1.moveToPosition(i);

                        sb.append(String.format("%-57s", c1.getString(1)) + "\n");

                        // for qty
                        strItem = MRApplication.decimal.format((c1.getDouble(3) + c1.getDouble(4)));
                        sb.append(String.format("%57s", strItem) + "\n");


                    }

                    sb.append(seperator);
                    c1.close();

                }
                c.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());

            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }

    }

/**
 * Builds plain-text report bodies laid out for 57-column lines. Each method appends the company
 * heading to headingstr and the body to forcheck. Neither builder is cleared first, so calling a
 * method twice accumulates text.
 */
	/**
	 * Reads the report filters from the intent extras and returns false after showing the
	 * exception text if anything throws. When no sales match, nothing is appended to headingstr,
	 * forcheck gets an empty string, and it still returns true.
	 */
	private boolean creatSalesReportData()
	{
		StringBuilder str = new StringBuilder();
		try
		{
			String filter = getIntent().getStringExtra("FILTER");
			int xrequest = getIntent().getIntExtra("XREQUEST",0);
			int lid = getIntent().getIntExtra("LID",0);
			String strLName = getIntent().getStringExtra("LNAME");
			String strFromDate = getIntent().getStringExtra("FROMDATE");
			String strToDate = getIntent().getStringExtra("TODATE");
			
			// With xrequest 1, a positive LID filters by party id; otherwise it filters by party
			// name, with single quotes doubled so the name stays inside the SQL literal. The LIKE
			// '%%' clauses match any non-null VoucherNo or Party.
			String where = " ";
			if(xrequest==1)
			{
				if(lid>0)
					where = " AND PartyID="+lid+" ";
				else
					where = " AND Party='"+String.valueOf(strLName).replace("'", "''")+"' AND (VoucherNo like '"+"%"+"%"+"' OR Party like '"+"%"+"%') ";
			}
			else
			where = " AND (VoucherNo like '"+"%"+"%"+"' OR Party like '"+"%"+"%') ";
			
			String whereGodown = " ";
			// With GSW 1, only rows for the current godown are included, compared
			// case-insensitively.
			if(permissions.GSW==1)
			{
				whereGodown = " AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
			}
				
			// Only CASH and CREDIT add a mode clause; any other value lists all modes. A null
			// FILTER throws here and lands in the catch below.
			switch(filter) 
			{
				case "CASH": 
					where = where + " AND SalesMode='Cash' ";
					break;
				case "CREDIT": 
					where = where + " AND SalesMode='Credit' ";
					break;
			}
			// The same where and whereGodown text is appended to every query, so the totals and
			// mode-wise lines cover exactly the rows that are listed.
			Cursor crSalesMaster=db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" ORDER BY _id desc", new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			// SUM(1) gives the row count shown in the Count column.
			Cursor crSales=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" ORDER BY _id desc", new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			
			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" ORDER BY _id desc) GROUP BY Unit", new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();
			Cursor crSalesModeWise=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" GROUP BY SalesMode ORDER BY SalesMode", new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			
			if(crSalesMaster!=null)
			{
				if(crSalesMaster.getCount()>0)
				{
					str.delete(0, str.length());
					// The company cursor must already be loaded, and its columns are read by
					// position. If it is null, the exception is caught below.
					crCompany.moveToPosition(0);
					str.append(crCompany.getString(3) + "\n");
					if(crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "\n");
					if(crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "\n");
					if(crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "\n");
					if(crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "\n");
					// Two phone numbers are joined with a comma, e.g. "111,222". If only one is
					// set it is printed alone, and if neither is set the line is left out.
					String locphonenumber = "";
					if(crCompany.getString(16).trim().length() > 0)
						locphonenumber = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
					{
						if(locphonenumber.trim().length()>0)
							locphonenumber = locphonenumber+","+crCompany.getString(18).trim();
						else
							locphonenumber = crCompany.getString(18).trim();
					}
					if(locphonenumber.trim().length() > 0)
						str.append(locphonenumber + "\n");
					
					locphonenumber = "";
					if(crCompany.getString(8).trim().length() > 0)
						locphonenumber = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
					{
						if(locphonenumber.trim().length()>0)
							locphonenumber = locphonenumber+","+crCompany.getString(9).trim();
						else
							locphonenumber = crCompany.getString(9).trim();
					}
					if(locphonenumber.trim().length() > 0)
						str.append(locphonenumber + "\n");
					
					if(crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "\n");
					// The label on the tax number depends on gstTax: 1 prints GSTIN, anything else
					// TRN.
					if(crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax == 1?"GSTIN ":"TRN ") + crCompany.getString(12).trim()+"\n");
					if(permissions.EXCS==1)
					if(crCompany.getString(39).trim().length() > 0)
						str.append("EXCISE NO: " + crCompany.getString(39).trim()+"\n");
					str.append("\n");
					str.append("SALES REPORT"+"\n");
					// The heading goes to headingstr and the body to forcheck, so they can be used
					// separately.
					headingstr.append(str);
					str.delete(0, str.length());
					str.append(seperator);
					str.append("Godown : "+dbUtils.getGodown()+"\n");
					str.append("MODE : "+filter+"\n");
					// Column widths add up to 57 on every row: 15+20+22 here, 49+8 for party/mode,
					// and 17+25+15 for date/voucher/amount.
					str.append(String.format("%-57s", "DATE : "+strFromDate+" to "+strToDate)+"\n");
					// LNAME must be non-null here, or trim throws and the report fails through the
					// catch.
					if(strLName.trim().length()>0)
						str.append(String.format("%-57s", "LNAME : "+strLName)+"\n");
					str.append(String.format("%-15s", "Part."));
					str.append(String.format("%20s", "Count"));
					str.append(String.format("%22s", "Amount")+"\n");
					crSales.moveToPosition(0);
					str.append(String.format("%-15s", "Total"));
					str.append(String.format("%20s",  crSales.getString(1)));
					// currencyNOD builds the format: with 2 it is "%.2f", so 1234.5 prints as
					// "1234.50".
					str.append(String.format("%22s",  String.format("%."+currencyNOD+"f", crSales.getDouble(0)))+"\n");
					crSales.moveToPosition(1);
					if(crSalesModeWise!=null)
					{
						for (int i=0;i<crSalesModeWise.getCount();i++)
						{
							crSalesModeWise.moveToPosition(i);
							str.append(String.format("%-15s", crSalesModeWise.getString(0)));
							str.append(String.format("%20s", crSalesModeWise.getString(2)));
							str.append(String.format("%22s", String.format("%."+currencyNOD+"f", crSalesModeWise.getDouble(1)))+"\n");
						}
						crSalesModeWise.close();
					}

					str.append(seperator);
					// A single-party report prints only the mode, because the party is already
					// fixed by the filter.
					if(xrequest==1)
					str.append(String.format("%-57s", "Mode")+"\n");
					else
					{	
						str.append(String.format("%-49s", "Party"));
						str.append(String.format("%8s", "Mode")+"\n");
					}						
					str.append(String.format("%-17s", "DATE"));
					str.append(String.format("%-25s", "VchNo"));
					str.append(String.format("%15s", "Amount")+"\n");
					str.append(seperator);
					for (int i=0;i<crSalesMaster.getCount();i++)
					{
						crSalesMaster.moveToPosition(i);
						if(xrequest==1)
						str.append(String.format("%-57s", crSalesMaster.getString(7).trim())+"\n");
						else
						{
							str.append(String.format("%-49s", crSalesMaster.getString(4).trim()));
							str.append(String.format("%8s", crSalesMaster.getString(7).trim()) + "\n");
						}						
						str.append(String.format("%-17s", crSalesMaster.getString(2).trim()));
						str.append(String.format("%-25s", crSalesMaster.getString(3).trim())+"\n");
						
						// The amount is right-aligned to the full 57-column width on its own line.
						str.append(String.format("%57s", String.format("%."+currencyNOD+"f",crSalesMaster.getDouble(5)))+"\n");
					}
					str.append(seperator);
				}
				crSalesMaster.close();
			}
			forcheck.append(str);
			str.delete(0, str.length());
			return true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			return false;
		}	
	}

	/**
	 * Builds the sales-return slip for the return with this ID in the current company. As a side
	 * effect it stores the INDEI fields of that return.
	 */
	private boolean creatSalesReturnData()
	{
		StringBuilder str = new StringBuilder();
		try
		{
			String sqlSR="Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?";
			Cursor crSales=db.rawQuery(sqlSR,new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			String sql="Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";
			Cursor crItem=db.rawQuery(sql,new String[]{String.valueOf(ID)});
			
			String sql1 = "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";
			db.rawQuery(sql1,new String[]{String.valueOf(ID)}).close();
			
			String sqlLedger = "";
			// taxSeprate 1 reads ledger lines from the second ledger table. Zero amounts are left
			// out either way.
			if(permissions.taxSeprate==1)
				sqlLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesReturnLedgerDetails2 where MID=? and (Amount>0 OR Amount<0)";
			else
				sqlLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesReturnLedgerDetails where MID=? and (Amount>0 OR Amount<0)";
			Cursor crDeduction=db.rawQuery(sqlLedger,new String[]{String.valueOf(ID)});	
			Cursor crTotal=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",new String[]{String.valueOf(ID)});
			if(crSales!=null)
			{
				if(crSales.getCount()>0)
				{
					str.delete(0, str.length());
					crCompany.moveToPosition(0);
					crSales.moveToPosition(0);
					// The SQL wraps these columns in ifnull, so trim never sees null here.
					RTINDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
					RTINDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					RTINDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();					
					str.append(crCompany.getString(3) + "\n");
					if(crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "\n");
					if(crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "\n");
					if(crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "\n");
					if(crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "\n");
					String locphonnumber = "";
					if(crCompany.getString(16).trim().length() > 0)
						locphonnumber = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
					{
						if(locphonnumber.trim().length() > 0)
							locphonnumber = locphonnumber + "," + crCompany.getString(18).trim();
						else
							locphonnumber = crCompany.getString(18).trim();
					}
					if(locphonnumber.trim().length() > 0)
						str.append(locphonnumber + "\n");

					locphonnumber = "";
					if(crCompany.getString(8).trim().length() > 0)
						locphonnumber = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
					{
						if(locphonnumber.trim().length() > 0)
							locphonnumber = locphonnumber + "," + crCompany.getString(9).trim();
						else
							locphonnumber = crCompany.getString(9).trim();
					}
					if(locphonnumber.trim().length() > 0)
						str.append(locphonnumber + "\n");
					if(crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "\n");
					if(crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()+"\n");
					if(permissions.EXCS==1)
					if(crCompany.getString(39).trim().length() > 0)
						str.append("EXCISE NO: " + crCompany.getString(39).trim()+"\n");
					str.append("\n");
					str.append("SALES RETURN"+"\n");
					headingstr.append(str);
					str.delete(0, str.length());
					str.append(seperator);
					str.append("NO."+crSales.getString(0)+"\n");
					str.append(String.format("%-29s", "DATE "+crSales.getString(1)));
					str.append(String.format("%28s", "TIME "+crSales.getString(2))+"\n");

					if(dbUtils.isCashSaleReturn()) 
					{
						str.append("MODE :" + crSales.getString(crSales.getColumnIndexOrThrow("ReturnMode")) + "\n");
					}
					str.append(seperator);
					str.append(String.format("%-10s", "Customer : "));
					str.append(crSales.getString(5)+"\n");
					// Address lines and GSTIN are printed only when non-blank, indented 10 columns
					// under the customer name.
					if(crSales.getString(6).trim().length() > 0)
					{
						str.append(String.format("%-10s", ""));
						str.append(crSales.getString(6) + "\n");
					}
					if(crSales.getString(7).trim().length() > 0)
					{
						str.append(String.format("%-10s", ""));
						str.append(crSales.getString(7) + "\n");
					}
					if(crSales.getString(8).trim().length() > 0)
					{
						str.append(String.format("%-10s", ""));
						str.append(crSales.getString(8) + "\n");
					}
					if(crSales.getString(11).trim().length() > 0)
					{
						str.append(String.format("%-10s",(permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
						str.append(crSales.getString(11) + "\n");
					}

					str.append(seperator);
					str.append(String.format("%-57s", "ItemName")+"\n");
					if(dbUtils.isRpQty())
					{
						str.append(String.format("%11s", "RTQty"));
						str.append(String.format("%11s", "RP.Qty"));
					}
					else
					{
						str.append(String.format("%9s", ""));
						str.append(String.format("%11s", "RTQty"));
					}								
					str.append(String.format("%14s", "Rate"));
					str.append(String.format("%19s", "Amount")+"\n");
					str.append(seperator);
					for (int i=0;i<crItem.getCount();i++)
					{
						crItem.moveToPosition(i);
						str.append(String.format("%-57s", crItem.getString(1))+"\n");
						// The local item name line is added only when isLocNameInBtPrint is set and the value is
						// non-blank.
						if(dbUtils.isLocNameInBtPrint() && crItem.getString(22).trim().length()>0)
							str.append(String.format("%-57s", crItem.getString(22).trim())+"\n");
						if(dbUtils.isRpQty())
						{
							str.append(String.format("%11s", MRApplication.decimal.format(crItem.getDouble(3))));
							str.append(String.format("%11s", MRApplication.decimal.format(crItem.getDouble(4))));
						}
						else
						{
							str.append(String.format("%9s", ""));
							str.append(String.format("%11s", MRApplication.decimal.format(crItem.getDouble(3))));
						}
						str.append(String.format("%14s", String.format("%."+currencyNOD+"f",crItem.getDouble(6))));
						str.append(String.format("%19s", String.format("%."+currencyNOD+"f",crItem.getDouble(17)))+"\n");
					}
					str.append(seperator);
					crItem.close();

					crTotal.moveToPosition(0);

					if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
					{
						str.append(String.format("%-20s", "S.Total"));
					}
					else
					{
						str.append(String.format("%-20s", "S.Total"));
					}
					// Label, colon and value take 20+1+36 = 57 columns. The Total line has no
					// colon and uses 20+37.
					str.append(String.format("%1s", ":"));
					str.append(String.format("%36s", String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))+"\n");
					crTotal.close();
					for (int i=0;i<crDeduction.getCount();i++)
					{
						crDeduction.moveToPosition(i);
						str.append(String.format("%-20s", crDeduction.getString(0).trim()));
						str.append(String.format("%1s", ":"));
						str.append(String.format("%36s", String.format("%."+currencyNOD+"f",crDeduction.getDouble(2)))+"\n");	
					}
					crDeduction.close();
					str.append(String.format("%-20s", "Total"));
					// Total comes from the stored voucher amount, not from crTotal.
					str.append(String.format("%37s", String.format("%."+currencyNOD+"f", crSales.getDouble(3)))+"\n");
					if(dbUtils.isOutstandingInPrint())
					{
						str.append("\n");
						str.append(String.format("%-20s", "Prev.Balance"));
						str.append(String.format("%1s", ":"));
						double dBal = dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
						double dClBal = dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
						// A negative balance prints as its magnitude followed by one resource
						// label and a positive one with another label. Zero gets no label. For
						// example, -150 prints as "150.00" plus the first label.
						if(dBal < 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f",dBal * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
						}
						else if(dBal > 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
						}
						else
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dBal)) + "\n");
						}
						str.append(String.format("%-20s", "Balance"));
						str.append(String.format("%1s", ":"));
						if(dClBal < 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dClBal * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
						}
						else if(dClBal > 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dClBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
						}
						else
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dClBal)) + "\n");
						}
					}
					if(dbUtils.isNarrationInPrint())
					{
						// The narration is printed only when it is non-blank.
						if(crSales.getString(13).trim().length()>0)
						{
							str.append("\n");
							str.append("Narration : "+crSales.getString(13).trim());
						}
					}
					if(dbUtils.isPrintDateInBtPrinter())
					{
						str.append("\n");
						str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}
				}
				crSales.close();
			}

			// forcheck receives the body even when no return row was found, in which case it is
			// empty.
			forcheck.append(str);
			str.delete(0, str.length());
			return true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			return false;
		}	
	}

/**
 * Builds plain-text reports for printing. headingstr receives the company heading and forcheck the
 * body. Errors are written to tvMessage.
 */

    private boolean creatStockItemData() {
        int i2;
        String addressStr;
        StringBuilder printStr = new StringBuilder();
        try {
            Cursor crItem;
            Cursor crTotal;
            String whereRate;
            // Defaults apply when an extra is absent: godown mode and summary layout on,
            // AVAILABLESTOCK off.
            boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean closingStk = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean withZeroStk = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String fiterChar = getIntent().getStringExtra("FILTER");

            /*--- where condition ---*/
            String rate = "ifnull(im.ClosingRate,0)";
            // The positive closing-quantity filter is dropped only when isNegativeStock() holds and
            // AVAILABLESTOCK is false. A true AVAILABLESTOCK always keeps it.
            if (dbUtils.isNegativeStock() && !withZeroStk) {
                whereRate = "";
            } else {
                // This test runs on the LEFT JOIN result. An item with no matching ItemMasterStock
                // row has a NULL quantity, and NULL>0 is not true, so such items drop out whenever
                // the filter applies.
                whereRate = " and ims.CLQty>0 ";
            }

            String stockQty = "ifnull(ims.CLQty,0)";
            // Outside godown mode the quantity column becomes MLSTKQty. It feeds both the C.STK
            // figure and the total.
            if (!isGodown) {
                stockQty = "ifnull(ims.MLSTKQty,0)";
                // otherwise the godown condition chosen above is kept
                if (!dbUtils.isOrderNegStk() || withZeroStk) {
                    whereRate = " and ims.MLSTKQty>0 ";
                }
            }

            String SALESRATE1 = rate;
            if (dbUtils.isSalesRate()) {
                // When isSalesRate() holds, the rate is LocalLed if it is above 0, else SalesRate. For
                // example, LocalLed 0 and SalesRate 40 give 40. Otherwise ClosingRate is used,
                // with NULL read as 0.
                SALESRATE1 = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0)" +
                        " ELSE ifnull(im.SalesRate,0) END ";
            }

            // Result columns are read by position below: 2 ItemName, 4 OpeningQty, 5 STINQty, 6
            // SQty, 7 SRQty, 8 STOUT, 9 the chosen stock quantity, 10 DQty, 11 MUNOD (3 when NULL)
            // and 12 the rate. Adding or reordering a column shifts every getDouble/getInt index
            // in the loop.
            String qry = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit," +
                    "ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0)," +
                    "ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
                    + stockQty + ",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"
                    + SALESRATE1 + " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID " +
                    "AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? " +
                    "AND im.UpdateStatus=0 AND ( im.ItemName like ? " +
                    "OR im.ItemCode like ? ) "
                    + whereRate + "  ORDER BY im.ItemName";


            // Bind order follows the placeholders: the godown in the ON clause comes first, then
            // CompanyId, then the same pattern twice for name and code. A null FILTER extra still
            // binds, as "%null%".
            crItem = MRApplication.db.rawQuery(qry,
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + fiterChar + "%", "%" + fiterChar + "%"});
            // The total repeats the item query's join, bind order and filters, so it sums stock
            // times rate over exactly the rows listed. The stock and rate expressions must stay in
            // step with the item query.
            crTotal = MRApplication.db.rawQuery("SELECT SUM(" + stockQty + "*" + SALESRATE1 + ") FROM ItemMaster im LEFT JOIN ItemMasterStock " +
                            "ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  " +
                            "WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) " + whereRate + "  ORDER BY im.ItemName",
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + fiterChar + "%", "%" + fiterChar + "%"});
            if (crItem != null) {
                if (crItem.getCount() > 0) {
                    String pinIfo;
                    printStr.delete(0, printStr.length());
                    // crCompany must already be set and hold at least 40 columns, since index 39
                    // is read. Any NULL among the columns that are trimmed throws, and the catch
                    // reports it.
                    this.crCompany.moveToPosition(0);

                    /*--- Company details --- */
                    printStr.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        printStr.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        printStr.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        printStr.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        printStr.append("PIN " + this.crCompany.getString(7) + "\n");
                    }

                    // Columns 16 and 18 share one line, joined by a comma when both are present.
                    // For example, "A" and "B" give "A,B", and only "B" gives "B". A line is
                    // printed only if the result is non-blank.
                    if (this.crCompany.getString(16).trim().length() > 0) {
                        pinIfo = this.crCompany.getString(16).trim();
                    } else {
                        pinIfo = "";
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (pinIfo.trim().length() > 0) {
                            pinIfo = pinIfo + ",";
                            pinIfo = pinIfo + this.crCompany.getString(18).trim();
                        } else {
                            pinIfo = this.crCompany.getString(18).trim();
                        }
                    }
                    if (pinIfo.trim().length() > 0) {
                        printStr.append(pinIfo + "\n");
                    }
                    // Columns 8 and 9 are joined the same way as 16 and 18.
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        addressStr = this.crCompany.getString(8).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(9).trim();
                        } else {
                            addressStr = this.crCompany.getString(9).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        printStr.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {

                        printStr.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (permissions.gstTax == 1) {
                            str = "GSTIN ";
                        } else {
                            str = "TRN ";
                        }
                        stringBuilder = stringBuilder.append(str);
                        stringBuilder = stringBuilder.append(this.crCompany.getString(12).trim());
                        stringBuilder.append("\n");
                        printStr.append(stringBuilder.toString());
                    }
                    // The excise number prints only when EXCS is 1 and column 39 is non-blank.
                    if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        printStr.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }


                    printStr.append("\n");
                    printStr.append("ITEM REPORT\n");
                    // The company block goes to headingstr and the rest to forcheck. printStr is
                    // emptied in between so the block is not printed twice. Both fields are
                    // appended to and never cleared here, so a second call adds to the earlier
                    // text.
                    this.headingstr.append(printStr);
                    printStr.delete(0, printStr.length());
                    printStr.append(this.seperator);
                    // Godown mode prints the same value that is bound to the godown placeholder.
                    // Otherwise the label is fixed.
                    String godown = "Main Location";
                    if (isGodown) {
                        godown = dbUtils.getGodown();
                    }
                    printStr.append("Godown : " + godown + "\n");
                    printStr.append(String.format("%-57s", new Object[]{"DATE TIME : " + dbUtils.getDatabaseNow()}) + "\n");
                    // The filter line appears only for a non-blank filter. An empty filter binds
                    // "%%", which matches every non-NULL name.
                    if (fiterChar.trim().length() > 0) {
                        printStr.append("Contains : " + fiterChar + "\n");
                    }
                    printStr.append(this.seperator);
                    // Every heading and detail row adds up to 57 characters (5+52; 14+14+14+15;
                    // 12+14+14+17), the same width as the DATE TIME line above. Widths must be
                    // changed together.
                    printStr.append(String.format("%-5s", new Object[]{"Sln"}));
                    printStr.append(String.format("%-52s", new Object[]{"ItemName"}) + "\n");
                    // Outside godown mode, or with the summary flag set, the report shows closing
                    // stock only. Otherwise each item takes two lines of movement figures.
                    if (!isGodown || closingStk) {
                        printStr.append(String.format("%57s", new Object[]{"C.STK"}) + "\n");
                    } else {
                        printStr.append(String.format("%14s", new Object[]{"O.STK"}));
                        printStr.append(String.format("%14s", new Object[]{"S.IN"}));
                        printStr.append(String.format("%14s", new Object[]{"S.OUT"}));
                        printStr.append(String.format("%15s", new Object[]{"SALES"}) + "\n");
                        printStr.append(String.format("%12s", new Object[]{""}));
                        printStr.append(String.format("%14s", new Object[]{"S.RT"}));
                        printStr.append(String.format("%14s", new Object[]{"D.RT"}));
                        printStr.append(String.format("%17s", new Object[]{"C.STK"}) + "\n");
                    }
                    printStr.append(this.seperator);
                    i2 = 0;
                    while (i2 < crItem.getCount()) {
                        crItem.moveToPosition(i2);
                        // Serial numbers start at 1.
                        String slno = i2 + 1 + "";
                        printStr.append(String.format("%-5s", new Object[]{slno}));
                        printStr.append(String.format("%-52s", new Object[]{crItem.getString(2)}) + "\n");
                        if (!isGodown || closingStk) {
                            // The quantity precision comes from column 11 for each item. For
                            // example, MUNOD 2 and 12.5 give "12.50", right-aligned to column 57.
                            printStr.append(String.format("%57s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(9))})}) + "\n");
                            printStr.append(this.seperator);
                        } else {
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(4))})}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(5))})}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(8))})}));
                            printStr.append(String.format("%15s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(6))})}) + "\n");
                            printStr.append(String.format("%12s", new Object[]{""}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(7))})}));
                            printStr.append(String.format("%14s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(10))})}));
                            printStr.append(String.format("%15s", new Object[]{String.format("%." + crItem.getInt(11) + "f", new Object[]{Double.valueOf(crItem.getDouble(9))})}) + "\n");
                            printStr.append(this.seperator);
                        }
                        i2++;
                    }
                    // The total line is printed only when isItemStockWithValue() holds.
                    if (dbUtils.isItemStockWithValue()) {
                        crTotal.moveToPosition(0);
                        printStr.append(String.format("%-10s", new Object[]{"Total"}));
                        StringBuilder stringBuilder2 = printStr;
                        // The total uses currencyNOD decimals rather than the item precision. For
                        // example, 1234.5 prints as "1234.50".
                        stringBuilder2.append(String.format("%32s", new Object[]{String.format("%." + this.currencyNOD + "f", new Object[]{Double.valueOf(crTotal.getDouble(0))})}) + "\n");

                    }
                }
                // An empty result appends nothing to either buffer, yet the method still returns
                // true.
                crItem.close();
            }
            this.forcheck.append(printStr);
            printStr.delete(0, printStr.length());
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }
    private boolean creatStockRequestData() {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        try {
            // The master row is looked up by both _id and CompanyId. The details are looked up by
            // MID alone.
            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate)" +
                            " as VoucherTime,fromGodown,Narration from StockRequestMaster " +
                            " where _id =? and CompanyId=?",
                    new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.getCompanyId()});
            Cursor crDetail = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails " +
                            " where MID=?",
                    new String[]{String.valueOf(this.ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    String addressStr;
                    sb.delete(0, sb.length());
                    this.crCompany.moveToPosition(0);
                    // Only the first master row is used.
                    crMaster.moveToPosition(0);
                    sb.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        sb.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        sb.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        sb.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        sb.append("PIN " + this.crCompany.getString(7) + "\n");
                    }
                    if (this.crCompany.getString(16).trim().length() > 0) {
                        addressStr = this.crCompany.getString(16).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(18).trim();
                        } else {
                            addressStr = this.crCompany.getString(18).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        addressStr = this.crCompany.getString(8).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(9).trim();
                        } else {
                            addressStr = this.crCompany.getString(9).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {
                        sb.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (permissions.gstTax == 1) {
                            str = "GSTIN ";
                        } else {
                            str = "TRN ";
                        }
                        stringBuilder = stringBuilder.append(str);
                        stringBuilder = stringBuilder.append(this.crCompany.getString(12).trim());
                        stringBuilder.append("\n");
                        sb.append(stringBuilder.toString());
                    }
                    if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        sb.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("STOCK REQUEST\n");
                    this.headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(this.seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-29s", new Object[]{"DATE " + crMaster.getString(1)}));
                    sb.append(String.format("%28s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-10s", new Object[]{"Godwon : "}));
                    sb.append(crMaster.getString(3) + "\n");
                    sb.append(String.format("%-15s", new Object[]{"No Of Items : "}));
                    // The item count is the number of detail rows, so it matches the number of
                    // lines printed below.
                    sb.append(crDetail.getCount() + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-4s", new Object[]{"Sln"}));
                    sb.append(String.format("%-27s", new Object[]{"ItemName"}));
                    sb.append(String.format("%18s", new Object[]{"Qty"}));
                    sb.append(String.format("%8s", new Object[]{"Unit"}) + "\n");
                    sb.append(this.seperator);
                    while (i < crDetail.getCount()) {
                        crDetail.moveToPosition(i);
                        // i is incremented before slno is built, so numbering starts at 1.
                        i++;
                        String slno = i + "";
                        sb.append(String.format("%-4s", new Object[]{slno}));
                        sb.append(String.format("%-53s", new Object[]{crDetail.getString(1)}) + "\n");
                        sb.append(String.format("%31s", new Object[]{""}));
                        // Quantities are formatted with MRApplication.decimal, not a per-item
                        // precision.
                        sb.append(String.format("%17s", new Object[]{MRApplication.decimal.format(crDetail.getDouble(2))}));
                        sb.append(String.format("%8s", new Object[]{crDetail.getString(4).trim()}) + "\n");
                    }
                    sb.append(this.seperator);
                    crDetail.close();
                    // The narration prints only when isNarrationInPrint() holds and the text is non-blank.
                    if (BaseActivity.dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    // The "Printed on" stamp uses the device clock at print time, not the voucher
                    // date.
                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }

    private boolean creatStockTransferData() {
        int i = 0;
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(this.ID), BaseActivity.dbUtils.getCompanyId()});

            Cursor crDetail = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails " +
                            " where MID=?",
                    new String[]{String.valueOf(this.ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    String addressStr;
                    sb.delete(0, sb.length());
                    this.crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    sb.append(this.crCompany.getString(3) + "\n");
                    if (this.crCompany.getString(4).trim().length() > 0) {
                        sb.append(this.crCompany.getString(4) + "\n");
                    }
                    if (this.crCompany.getString(5).trim().length() > 0) {
                        sb.append(this.crCompany.getString(5) + "\n");
                    }
                    if (this.crCompany.getString(6).trim().length() > 0) {
                        sb.append(this.crCompany.getString(6) + "\n");
                    }
                    if (this.crCompany.getString(7).trim().length() > 0) {
                        sb.append("PIN " + this.crCompany.getString(7) + "\n");
                    }

                    if (this.crCompany.getString(16).trim().length() > 0) {
                        addressStr = this.crCompany.getString(16).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(18).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(18).trim();
                        } else {
                            addressStr = this.crCompany.getString(18).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(8).trim().length() > 0) {
                        addressStr = this.crCompany.getString(8).trim();
                    } else {
                        addressStr = "";
                    }
                    if (this.crCompany.getString(9).trim().length() > 0) {
                        if (addressStr.trim().length() > 0) {
                            addressStr = addressStr + ",";
                            addressStr = addressStr + this.crCompany.getString(9).trim();
                        } else {
                            addressStr = this.crCompany.getString(9).trim();
                        }
                    }
                    if (addressStr.trim().length() > 0) {
                        sb.append(addressStr + "\n");
                    }
                    if (this.crCompany.getString(10).trim().length() > 0) {
                        sb.append(this.crCompany.getString(10).trim() + "\n");
                    }
                    if (this.crCompany.getString(12).trim().length() > 0) {
                        String str;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (permissions.gstTax == 1) {
                            str = "GSTIN ";
                        } else {
                            str = "TRN ";
                        }
                        stringBuilder = stringBuilder.append(str);
                        stringBuilder = stringBuilder.append(this.crCompany.getString(12).trim());
                        stringBuilder.append("\n");
                        sb.append(stringBuilder.toString());
                    }
                    if (permissions.EXCS == 1 && this.crCompany.getString(39).trim().length() > 0) {
                        sb.append("EXCISE NO: " + this.crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    // The report title is the transfer type taken from column 5, so its wording
                    // depends on the stored value.
                    sb.append("STOCK " + crMaster.getString(5).trim() + "\n");
                    this.headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(this.seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-29s", new Object[]{"DATE " + crMaster.getString(1)}));
                    sb.append(String.format("%28s", new Object[]{"TIME " + crMaster.getString(2)}) + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-10s", new Object[]{"Godwon : "}));
                    sb.append(crMaster.getString(3) + "\n");
                    // The destination line is left out for UNLOAD, DAMAGETRANSFER and REPLACE. The
                    // match is exact and case-sensitive after trimming.
                    if (!(crMaster.getString(5).trim().equals("UNLOAD") || crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5).trim().equals("REPLACE"))) {
                        sb.append(String.format("%-10s", new Object[]{"To Godown : "}));
                        sb.append(crMaster.getString(6) + "\n");
                    }
                    sb.append(String.format("%-15s", new Object[]{"No Of Items : "}));
                    sb.append(crDetail.getCount() + "\n");
                    sb.append(this.seperator);
                    sb.append(String.format("%-4s", new Object[]{"Sln"}));
                    sb.append(String.format("%-27s", new Object[]{"ItemName"}));
                    sb.append(String.format("%18s", new Object[]{"Qty"}));
                    sb.append(String.format("%8s", new Object[]{"Unit"}) + "\n");
                    sb.append(this.seperator);
                    while (i < crDetail.getCount()) {
                        crDetail.moveToPosition(i);
                        i++;
                        String slno = i + "";
                        sb.append(String.format("%-4s", new Object[]{slno}));
                        sb.append(String.format("%-53s", new Object[]{crDetail.getString(1)}) + "\n");
                        sb.append(String.format("%31s", new Object[]{""}));
                        // DAMAGETRANSFER and REPLACE print DQty (column 5) with DUnit (column 7).
                        // Every other type prints Qty (column 2) with Unit (column 4).
                        if (crMaster.getString(5).trim().equals("DAMAGETRANSFER") || crMaster.getString(5).trim().equals("REPLACE")) {
                            sb.append(String.format("%18s", new Object[]{MRApplication.decimal.format(crDetail.getDouble(5))}));
                            sb.append(String.format("%8s", new Object[]{crDetail.getString(7).trim()}) + "\n");
                        } else {
                            sb.append(String.format("%18s", new Object[]{MRApplication.decimal.format(crDetail.getDouble(2))}));
                            sb.append(String.format("%8s", new Object[]{crDetail.getString(4).trim()}) + "\n");
                        }
                    }
                    sb.append(this.seperator);
                    crDetail.close();

                    if (BaseActivity.dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + crMaster.getString(4).trim());
                    }
                    if (BaseActivity.dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            this.forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            this.tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * The handler receives 1 for "BT", 4 for "USB" and -1 for anything else. The match is
     * case-sensitive.
     */
    private void doConnect() {
        Message msg = new Message();
        String strConnType = BaseActivity.dbUtils.getPrinterCommType();
        if (strConnType.equals("BT")) {
            msg.what = 1;
        } else if (strConnType.equals("USB")) {
            msg.what = 4;
        } else {
            msg.what = -1;
        }
        this.handler.sendMessage(msg);


    }

    private void escPrint(String strRec,String strAck) throws UnsupportedEncodingException {
        // Without a printer object nothing is sent, and a COUNTER2 caller gets no result from this
        // path.
        if (rtPrinter == null) {
            System.out.println("#### : rtPrinter not Found ");
            return;
        }
        EscFactory escCommand = new EscFactory();
        Cmd command = escCommand.create();
        // textSetting is a field reused across prints, so the font is reset here to keep an
        // earlier setting out of this receipt.
        curESCFontType = null;
        textSetting.setEscFontType(curESCFontType);
        textSetting.setIsEscSmallCharactor(SettingEnum.Enable);
        textSetting.setAlign(1);
        command.append(command.getTextCmd(textSetting, Utils.getNextLineCharaters("\n",topTear)));
        command.append(command.getHeaderCmd());
        command.append(command.getCRCmd());
        if (!isEstimate){
            Boolean logo_enable = dbUtils.isLogoInPrint();
            if (logo_enable && dbUtils.getLogoUrl().length() > 0) {
                // Company logo is read from the shared documents download folder
                File path;
                // From Android R on, the public Documents directory API is used. Older builds
                // compose the same relative path under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
                } else {
                    path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
                }
                // Ensures the folder exists so the logo can be placed there later. The result is
                // not checked.
                path.mkdirs();
                File sampleImage = new File(path, dbUtils.getCompanyId() + ".jpg");
                // decodeFile returns null when the logo file is missing or unreadable, and the
                // logo is then skipped without error.
                Bitmap bitmap_input = BitmapFactory.decodeFile(sampleImage.getAbsolutePath());

                if (!isEstimate) {
                    logo_enable = dbUtils.isLogoInPrint();
                    if (logo_enable) {
                        if (bitmap_input != null) {
                            if (dbUtils.getLogoUrl().length() > 0) {
                                CommonSetting m_setting = new CommonSetting();
                                m_setting.setAlign(1);
                                command.append(command.getCommonSettingCmd(m_setting));
                                BitmapSetting image_setting = new BitmapSetting();
                                image_setting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
                                // Logo width is bmpPrintWidth * 8, which is 320 with the default
                                // of 40. The QR images below use * 10, which is 400.
                                image_setting.setBimtapLimitWidth(bmpPrintWidth * 8);
                                try {
                                    command.append(command.getBitmapCmd(image_setting, bitmap_input));
                                } catch (SdkException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        command.append(command.getTextCmd(textSetting, strRec));
        // The receipt body is written with setAlign(1) and the acknowledgement part with setAlign(0). The order
        // of these calls decides which text gets which value.
        textSetting.setAlign(0);
        command.append(command.getTextCmd(textSetting, strAck));
        command.append(command.getLFCRCmd());
        // Printed only for SALES with IEI enabled, INDEIDetails "Yes" and a non-empty IRN number.
        // The return variant below uses the RT fields and SALESRETURN.
        if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() && Type.equals("SALES")) {
            Bitmap qr_bitmap = Utils.getQrCode(INDEIQREncryptedData);
            CommonSetting m_setting = new CommonSetting();
            m_setting.setAlign(1);
            command.append(command.getCommonSettingCmd(m_setting));
            BitmapSetting image_setting = new BitmapSetting();
            image_setting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
            image_setting.setBimtapLimitWidth(bmpPrintWidth * 10);
            try {
                command.append(command.getBitmapCmd(image_setting,qr_bitmap));
            } catch (SdkException e) {
                e.printStackTrace();
            }
            StringBuilder QR_Details = new StringBuilder();
            QR_Details.delete(0, QR_Details.length());
            QR_Details.append("IRN NUMBER (Sales)");
            QR_Details.append("\n");
            QR_Details.append(INDEIIRNNumber);
            // trim drops trailing whitespace so exactly one newline follows the IRN number.
            command.append(command.getTextCmd(textSetting, QR_Details.toString().trim() + "\n"));
            QR_Details.delete(0, QR_Details.length());
        }
        if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() && Type.equals("SALESRETURN")) {
            Bitmap qr_bitmap = Utils.getQrCode(RTINDEIQREncryptedData);
            CommonSetting m_setting = new CommonSetting();
            m_setting.setAlign(1);
            command.append(command.getCommonSettingCmd(m_setting));
            BitmapSetting image_setting = new BitmapSetting();
            image_setting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
            image_setting.setBimtapLimitWidth(bmpPrintWidth * 10);
            try {
                command.append(command.getBitmapCmd(image_setting,qr_bitmap));
            } catch (SdkException e) {
                e.printStackTrace();
            }
            StringBuilder QR_Details = new StringBuilder();
            QR_Details.delete(0, QR_Details.length());
            QR_Details.append("IRN NUMBER (Sales Return)");
            QR_Details.append("\n");
            QR_Details.append(RTINDEIIRNNumber);
            command.append(command.getTextCmd(textSetting, QR_Details.toString().trim() + "\n"));
            QR_Details.delete(0, QR_Details.length());
        }
        // The SAQRString QR is printed only for SALES when isSaQrEnabled() is true and the string is
        // non-empty.
        if (Type.equals("SALES")) {
            if (dbUtils.isSaQrEnabled()) {
                if (SAQRString.length() > 0) {
                    Bitmap qr_bitmap = Utils.getQrCode(SAQRString);
                    CommonSetting m_setting = new CommonSetting();
                    m_setting.setAlign(1);
                    command.append(command.getCommonSettingCmd(m_setting));
                    BitmapSetting image_setting = new BitmapSetting();
                    image_setting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
                    image_setting.setBimtapLimitWidth(bmpPrintWidth * 10);
                    try {
                        command.append(command.getBitmapCmd(image_setting, qr_bitmap));
                    } catch (SdkException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        command.append(command.getTextCmd(textSetting, Utils.getNextLineCharaters("\n", bottomTear)));
        // Every type gets getAllCutCmd(). SALES additionally gets getOpenMoneyBoxCmd() when getCashDrawer is "Yes".
        if (Type.equals("SALES")) {
            String POSPrinter = dbUtils.getCashDrawer();
            if (POSPrinter.equals("Yes")) {
                command.append(command.getAllCutCmd());
                command.append(command.getOpenMoneyBoxCmd());
            } else {
                command.append(command.getAllCutCmd());
            }
        } else {
            command.append(command.getAllCutCmd());
        }
        rtPrinter.writeMsg(command.getAppendCmds());
        // In COUNTER2 mode the caller gets FILTER and ID back, and the screen closes right after
        // the data is sent. Otherwise it stays open.
        if (isCounter2){
            System.out.println("#### : PRINT Completed ");
            Intent output = new Intent();
            output.putExtra("FILTER", "COUNTERPRINT");
            output.putExtra("ID",ID);
            setResult(RESULT_OK, output);
            finish();
        }
    }

    private void tscPrint(String strData) throws UnsupportedEncodingException {
        if (rtPrinter == null) {
            return;
        }
        TscFactory tscCommand = new TscFactory();
        Cmd command = tscCommand.create();
        CommonSetting m_setting = new CommonSetting();
        m_setting.setLableSizeBean(new LableSizeBean(80, 40));
        m_setting.setLabelGap(3);
        m_setting.setPrintDirection(PrintDirection.NORMAL);
        m_setting.setSpeedEnum(SpeedEnum.getSpeedEnum("2"));
        command.append(command.getHeaderCmd());
        command.append(command.getCommonSettingCmd(m_setting));
        TextSetting text_setting = new TextSetting();
        text_setting.setTscFontTypeEnum(chooseTscFont);
        text_setting.setTxtPrintPosition(new Position(80, 80));
        text_setting.setPrintRotation(PrintRotation.Rotate0);
        text_setting.setxMultiplication(1);
        text_setting.setyMultiplication(1);
        command.append(command.getTextCmd(text_setting, strData, mChartsetName));
        try {
            command.append(command.getPrintCopies(1));
        } catch (SdkException e) {
            e.printStackTrace();
        }
        command.append(command.getEndCmd());
        rtPrinter.writeMsg(command.getAppendCmds());
        // The status listener is registered after sending. It reacts only to the print-finish
        // event, toasting "print ok" or the status text.
        rtPrinter.setPrintListener(new PrintListener() {
            @Override
            public void onPrinterStatus(PrinterStatusBean status) {
                if (status.printStatusCmd == PrintStatusCmd.cmd_PrintFinish) {
                    if (status.blPrintSucc) {
                        Utils.showToast(String.format("print ok"), 2);
                    } else {
                        Utils.showToast(PrinterStatusPareseUtils.getPrinterStatusStr(status), 1);
                    }
                }
            }
        });
    }
    private void updatePrintCount(boolean isInit) {
        // Posted to the UI thread because it writes to tvPrintCount.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only non-initial calls invoke incrementPrintCount before the count is re-read. The initial call
                // from onCreate only displays it.
                if (!isInit) dbUtils.incrementPrintCount(Type,ID);
                // Shows "count/limit", for example "2/5". A limit of 0 is displayed as "NA".
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID)+"/"+(printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }
    public void init() {
        curCmdType = currentCmdType;
        textSetting = new TextSetting();
        printerFactory = new UniversalPrinterFactory();
        if (rtPrinter != null && rtPrinter.getPrinterInterface() != null) {
            try {
                rtPrinter.disConnect();
            } catch (Exception e) {
            }
        }
        rtPrinter = printerFactory.create();
        doConnect();
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            // Cancel in COUNTER2 mode also returns RESULT_OK with FILTER and ID, the same result
            // as a completed print.
            if (isCounter2){
                Intent output = new Intent();
                output.putExtra("FILTER", "COUNTERPRINT");
                output.putExtra("ID",ID);
                setResult(RESULT_OK, output);
            }
            finish();
        } else if (view == btnPrint) {
            // The limit check applies only when isLimitPrintCount is on and Type is one of the five counted
            // types. Everything else prints without a check.
            if (dbUtils.isLimitPrintCount()) {
                if (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))
                {
                    // The stored print count for this Type and ID must be below printMaxLimit to
                    // print. A count at or above the limit shows a toast and sends nothing.
                    if (printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)){
                        Utils.showToast("Print Limit Exceeded",1);
                    }else {
                        PrintMposData();
                    }
                }else {
                    PrintMposData();
                }
            }else {
                PrintMposData();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rugtaek_print);
        mContext = this;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 57);
        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // Negative top tear is clamped to 0, but a zero or negative bottom tear falls back to 4.
        // For example, a stored bottom tear of 0 gives 4 trailing newlines.
        topTear = (topTear >= 0) ? topTear : 0;
        bottomTear = (bottomTear > 0) ? bottomTear : 4;
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        String bRand = BaseActivity.dbUtils.getPrinter();
        String pName = BaseActivity.dbUtils.getPrinterModel();
        // The printer name is appended in parentheses only when it is non-blank.
        String lab = pName.trim().length() > 0 ? " (" + pName.trim() + ") " : "";
        tvPrinter.setText(new StringBuilder().append(bRand).append(lab).toString());
        btnPrint.setEnabled(false);
        Type = getIntent().getStringExtra("TYPE");
        // ID defaults to 0 when the extra is absent.
        ID = getIntent().getIntExtra("ID",0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
        isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);
        if (dbUtils.isLimitPrintCount()&&(Type.equals("SALES")||Type.equals("RECEIPT")||Type.equals("ORDER")||Type.equals("SALESRETURN")||Type.equals("PAYMENT")))
        {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }else {
            vw_PrintCount.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        // Close is attempted only when getPrinterInterface() is non-null. Exceptions are swallowed so
        // super.onDestroy always runs.
        if (rtPrinter != null && rtPrinter.getPrinterInterface() != null) {
            try {
                rtPrinter.disConnect();
            } catch (Exception e) {
            }
        }
        if (crCompany != null) crCompany.close();
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        // init runs on every onStart, so a new printer object is created and connected each time
        // the activity becomes visible.
        init();
        super.onStart();
    }
}
