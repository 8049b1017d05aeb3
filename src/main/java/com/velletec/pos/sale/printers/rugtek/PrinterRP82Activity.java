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

import p2.f_2;
import p2.k_2;
import p2.m_2;
import p2.n_2;
import p2.o_2;

/**
 * Builds receipt and report text for the chosen Type and sends it to a printer reached over
 * Bluetooth or USB, as selected by the handler message.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {

    // interface view
    private View btnPrint, btnCancel, vw_PrintCount;
    private TextView tvPrinter, tvMessage, tvPrintCount;

    // Printer Instruction
    private v2.a_2 rtPrinter = null;
    private t2.a_2 printerFactory;
    private int currentCmdType = 1;
    private String mChartsetName = "UTF-8";
    private int curCmdType;
    private int topTear, bottomTear;
    private static Context mContext;
    private boolean isCounter2;
    private boolean isEstimate;
    private ApplicationPermissions permissions;

    private w2.c_2 textSetting;
    private o_2 chooseTscFont = o_2.Font_TSS24_BF2_For_Simple_Chinese;
    private p2.d_2 chooseCpclFont = p2.d_2.Font_Chinese_24x24;
    private String[] fontChooseStrs;
    private String Type, FROM;
    private int ID;


    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";

    private Cursor crCompany = null;

    private int currencyNOD = 2;
    private int printMaxLimit = 0;

    private String SAQRString = "";

    private Bitmap logoimg = null;
    private f_2 curESCFontType = null;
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
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(PrinterRP82Activity.this, 0, new Intent(PrinterRP82Activity.this.getApplicationInfo().packageName), 0);
                    UsbDevice autoUsb = MRApplication.getSelectedUSBDevices();
                    i2.e_2 connUsb = new i2.e_2(MRApplication.mContext,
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
        crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",
                new String[]{dbUtils.T()});
        // When this branch runs it replaces the plain company cursor. The godown name is matched
        // case-insensitively, and no matching godown gives an empty cursor, so the builders fail
        // at their first read.
        if (dbUtils.f2()) {
            // The column list keeps the positions the report builders read by index (3
            // DisplayName, 4-6 Address1-3, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16
            // Country, 18 State, 39 ExciseNo), so reordering or inserting a column shifts every
            // printed field. Non-null godown values win over company values through ifnull.
            crCompany = db
                    .rawQuery(
                            "Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
                            new String[]{dbUtils.T(), dbUtils.C0()});
        }

        // Type must be set before this runs; a null Type throws NullPointerException in the string
        // switch. An unknown type appends nothing, and two empty strings are still sent to
        // escPrint.
        switch (Type) {
            case "SALES":
                // A nonzero SRR sends non-estimate sales to the SRR layout. The print count is
                // updated only for non-estimate sales, non-detail orders, receipts and sales
                // returns.
                if (permissions.SRR == 0) {
                    if (!isEstimate) {
                        if (!dbUtils.p3())
                            creatSalesData();
                        else
                            creatSalesDataUAEFormat();
                        updatePrintCount(false);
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
                if (dbUtils.P0())
                    creatSalesOrderDetailsData();
                else {
                    if (!dbUtils.p3())
                        creatSalesOrderData();
                    else
                        creatSalesOrderDataUAEFormat();
                    updatePrintCount(false);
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
                creatReceiptData();
                updatePrintCount(false);
                break;
            case "SALESRETURN":
                creatSalesReturnData();
                updatePrintCount(false);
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
        } catch (Exception e) {
            System.out.println("#### : Print  Error :" + e.toString());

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

        // dbUtils.i2() must give a valid Bluetooth address; getRemoteDevice throws
        // IllegalArgumentException for a malformed one.
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dbUtils.i2());

        i2.a_2 connection = new i2.a_2(remoteDevice);
        k2.b_2 config = new s2.a_2().a();
        config.c(connection);
        rtPrinter.f(config);

        rtPrinter.d(new x2.d_2() {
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
            rtPrinter.a(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void connectUSB(i2.e_2 connection) {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        k2.b_2 config = new s2.c_2().a();
        config.c(connection);
        rtPrinter.f(config);

        // Without permission only a request is made and nothing connects here; the print button
        // stays disabled until a later connect succeeds.
        if (usbManager.hasPermission(connection.b)) {
            System.out.println("#### : has USB Permission :");
            try {
                rtPrinter.a(connection);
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
            usbManager.requestPermission(connection.b,
                    connection.c);
        }
    }


    private void cpclPrint(String invoicestr) {

        // Returns quietly when no printer object exists, so nothing is sent.
        if (rtPrinter == null) {
            return;
        }
        j2.a_2 cpclProgram = new j2.d_2().a();
        int value = Integer.parseInt("80");
        int height = Integer.parseInt("40");
        int qty = Integer.parseInt("0");
        cpclProgram.a(cpclProgram.i(value,
                height, 1, qty));

        w2.b_2 calibrationContent = new w2.b_2();
        calibrationContent.n(n_2.a("2"));

        cpclProgram.a(cpclProgram.h(calibrationContent));

        w2.c_2 textSetting = new w2.c_2();
        textSetting.s(chooseCpclFont);
        textSetting.x(new i2.c_2(0, 0));
        textSetting.v(k_2.Rotate0);
        m_2 disable = m_2.Disable;
        textSetting.r(disable);
        textSetting.y(disable);
        textSetting.q(0);
        try {
            // The whole invoice text goes out as a single text item at the origin with no
            // rotation. If encoding fails, the error is only logged and the program is still
            // closed and sent without the text.
            cpclProgram.a(cpclProgram.p(textSetting, invoicestr));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cpclProgram.a(cpclProgram.j());
        rtPrinter.g(cpclProgram.d());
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
                Result.append("User : " + dbUtils.C1() + "\n");
                Result.append("Godown : " + dbUtils.C0() + "\n");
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
                    if (dbUtils.x()) {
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




}
