package com.velletec.pos.sale.printers.sewoo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPosPrinter;
import java.io.UnsupportedEncodingException;
import com.sewoo.port.android.BluetoothPort;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.io.IOException;
import java.util.Calendar;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import android.app.AlertDialog;
import android.bluetooth.BluetoothClass;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.sewoo.request.android.RequestHandler;
import java.io.File;

// Prints sale, receipt, order and report documents to a Sewoo 3-inch printer over Bluetooth.
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PERMISSION = 100;
	private final static int BT_PRINTER = 1536;
	private BluetoothAdapter mBluetoothAdapter;
	private Context mContext = null;
	private BluetoothPort bluetoothPort;
	private EscPosPrinter printfManager;
	private ApplicationPermissions permissions;
	private int topTear,bottomTear;
	private String Type;
	private String FROM;
    /**
     * ID selects both the master _id and the detail MID. currencyNOD is the number of decimal
     * places for money values.
     */
    /**
     * _id of the CombinedEntryMaster row to print.
     */
	private int ID;
	private boolean isEstimate;
	private View btnPrint,btnCancel;
	private TextView tvPrinter,tvMessage,tvPrintCount;
	private View vw_PrintCount;
	private BroadcastReceiver connectDevice;
	private BroadcastReceiver discoveryResult;
	private final char ESC = 27;
	private final char LF = 10;
    /**
     * Appended with no newline after it, so it must carry its own line break or the next text
     * joins it.
     */
	private String seperator = "";
	private String seperator_ = "";
	private Thread btThread;
	private Cursor crCompany=null;

    /**
     * Decimal places for every printed amount and for the SQL rounding of IncRate.
     */
    /**
     * currencyNOD is spliced into SQL round() calls and into "%.Nf" format strings, so amounts in
     * both places use the same number of decimals. printMaxLimit must be above zero for the
     * "(Copy)" marker to appear.
     */
	private int currencyNOD=2;
    /**
     * Only a positive value lets the "(Copy)" label appear.
     */
	private int printMaxLimit=0;
	private Bitmap logoimg=null;

    /**
     * Filled from the sales row and read only after all sections have printed.
     */
    /**
     * Refilled from the voucher row on each print; the QR steps near the end read them.
     */
	private String SAQRString="";
	private String INDEIDetails="No";
	private String INDEIQREncryptedData="";
	private String INDEIIRNNumber="";

	private String RTINDEIDetails="No";
	private String RTINDEIQREncryptedData="";
	private String RTINDEIIRNNumber="";

	private void PrintMposData(){
		printfManager.getStatusDefault();
		// A nonzero status re-enables btnPrint and returns before the company query and the feeds.
		if(printfManager.getStatusDefault()!= 0) {
			btnPrint.setEnabled(true);
			return;
		}

		// Refers to whichever cursor is assigned last, so the godown query below replaces this one
		// when enabled.
		if (crCompany != null) crCompany.close();
		crCompany = BaseActivity.db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{BaseActivity.dbUtils.getCompanyId()});
		// godown-level details take precedence over the company's when enabled
		if(BaseActivity.dbUtils.isPrintGodownAddress()) {
			crCompany.close();
			crCompany = BaseActivity.db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{BaseActivity.dbUtils.getCompanyId(),BaseActivity.dbUtils.getGodown()});

		}
		try {
			// topTear and bottomTear blank lines frame every document, so only the switch body
			// differs per Type.
			printfManager.feedLines(topTear);
			// Type must be non-null, since a String switch on null throws. An unmatched Type
			// prints only the two feeds.
			switch (Type) {
				case "SALES":
					// SRR only swaps the non-estimate layout; estimates print the same way under
					// either setting.
					if(permissions.SRR==0) {
						if(!isEstimate) {
							int salesResult;
							if (!BaseActivity.dbUtils.isUaeBtPrintFormat()) salesResult = creatSalesData();
							else salesResult = creatSalesDataUAEFormat();
							// The print count is updated only for non-estimate sales, receipts,
							// non-detail orders and sales returns; reports and stock documents
							// never change it.
							if (salesResult == 0) updatePrintCount(false);
						} else creatEstimateSalesData();
					}
					else{
						if(!isEstimate) {
							if (creatSRRData() == 0) updatePrintCount(false);
						}
						else creatEstimateSalesData();
					}
					break;
				case "RECEIPT":
					if (creatReceiptData() == 0) updatePrintCount(false);
					break;
				case "ORDER":
					// The order-details layout skips updatePrintCount, unlike the plain order
					// layouts.
					if(BaseActivity.dbUtils.isPrintODetailsOnly()) creatSalesOrderDetailsData();
					else {
						boolean orderBuilt;
						if(!BaseActivity.dbUtils.isUaeBtPrintFormat()) orderBuilt = creatSalesOrderData();
						else orderBuilt = creatSalesOrderDataUAEFormat();
						if (orderBuilt) updatePrintCount(false);
					}
					break;
				case "SALESRETURN":
					if (creatSalesReturnData()) updatePrintCount(false);
					break;
				case "STOCKITEM":
					creatStockItemData();
					break;
				case "SALESREPORT":
					creatSalesReportData();
					break;
				case "RECEIPTREPORT":
					creatReceiptReportData();
					break;
				case "ORDERREPORT":
					creatOrderReportData();
					break;
				case "STOCKREQUEST":
					creatStockRequestData();
					break;
				case "STOCKTRANSFER":
					creatStockTransferData();
					break;
				case "PETTYEXPENSE":
					creatPettyExpenseData();
					break;
				case "PETTYEXPENSEREPORT":
					creatPettyExpenseReportData();
					break;
				case "GRN/GRV":
					creatGRNGRVData();
					break;
				case "PHYSICALSTOCK":
					creatPhysicalStockData();
					break;
				case "LSDETAILS":
					creatLSDetailsData();
					break;
				case "PRODUCTION":
					creatProductionData();
					break;
			}

			// Skipped when an encoding error is thrown, so a failed document gets no bottom feed.
			printfManager.feedLines(bottomTear);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			tvMessage.setText(e.toString());
		}
		// Reached after both success and an encoding error, so printing can be retried.
		btnPrint.setEnabled(true);
	}

	private void btConn(BluetoothDevice device) throws IOException {
		new connBT().execute(device);
	}


    /**
     * Prints the sale, along with any combined return and receipt and the running balance, as
     * 48-column text. Returns 0 when done, -110 after any exception (its text is shown in
     * tvMessage), or the printer's non-zero status without printing anything.
     */
    private int creatEstimateSalesData() {
        int customerId = 0;
        printfManager.getStatusDefault();
        // Any non-zero printer status skips the whole bill and is passed back to the caller.
        if (printfManager.getLastStatus() == 0) {
            StringBuilder sb = new StringBuilder();

            int BID = ID;

            double totalAmount = 0.0;
            String cashReceivedv = "Credit";
            double returnAmt;
            double receiptAmt;
            int tempRID = 0;
            int tempRTID = 0;
            boolean showItemNameLine = dbUtils.isEstHideKeyWord();
            String repeatedItem = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
            try {
                // With SRR on, ID is a CombinedEntryMaster id, and the linked sales, return and
                // receipt ids are taken from that row. Without SRR, only BID is set, and the
                // return and receipt parts are skipped.
                if (permissions.SRR == 1) {
                    // Combined entry: sales, sales return and receipt ids of one bill
                    Cursor crrCEM = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
                    if (crrCEM != null) {
                        if (crrCEM.getCount() > 0) {
                            crrCEM.moveToPosition(0);
                            crrCEM.getInt(0);
                            BID = crrCEM.getInt(1);
                            tempRTID = crrCEM.getInt(2);
                            tempRID = crrCEM.getInt(3);
                        }
                        crrCEM.close();
                    }
                }
                if (BID > 0) {

                    String cItemName = "sd.ItemName";
                    String[] detailArgs = new String[]{String.valueOf(BID)};
                    if (showItemNameLine) {
                        cItemName = "replace(upper(sd.ItemName),?,'')";
                        // The extra argument goes first because its placeholder sits in the select
                        // list, ahead of MID=? in the where clause. The configured text is trimmed
                        // and upper-cased to match upper(sd.ItemName), so printed item names come
                        // out in upper case.
                        detailArgs = new String[]{repeatedItem, String.valueOf(BID)};
                    }

                    Cursor crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                            + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(BID), dbUtils.getCompanyId()});

                    // Columns are read by position further down (18 IncRate, 19 InTotalAmt, 21
                    // SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28 the extra field values), so
                    // adding or moving a selected column shifts every later index. When the rate
                    // is not inclusive, IGST and CESS percent are added, e.g. enteredRate 100,
                    // IGST 5, CESS 1 and currencyNOD 2 give 106.00. The tiny addend nudges values
                    // sitting exactly on a rounding boundary upward before round().
                    Cursor crSalesDetail = db.rawQuery("Select sd.ItemID," + cItemName + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                            + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                            + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                            + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0) "
                            + " from SalesDetails sd "
                            + "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", detailArgs);

                    String LedgerDetailsTN = "SalesLedgerDetails";
                    // With taxSeprate set, discount rows are read from the second ledger table.
                    if (permissions.taxSeprate == 1) {
                        LedgerDetailsTN = "SalesLedgerDetails2";
                    }

                    // Only non-zero Discount rows are listed, and each one also feeds the round
                    // off sum.
                    Cursor crSalesLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerDetailsTN + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(BID)});

                    // This sum includes ExciseAmt, which the per-line InTotalAmt does not, so sub
                    // total can differ from the sum of printed line amounts.
                    Cursor crSalesSUM = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(BID)});
                    // If no SalesMaster row matches, nothing of the sale is printed and
                    // totalAmount, cashReceivedv and customerId keep their defaults for the
                    // balance section.
                    if (crSales != null && crSales.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crSales.moveToPosition(0);

                        if (dbUtils.getCompanyName2().length() > 0) {
                            String companyName = dbUtils.getCompanyName2();
                            String str = companyName + "\r\n";
                            printfManager.printStyledText(str, 1, 0, 16);
                        }

                        String companyAddress = dbUtils.getEstPrintLabel();
                        String str = companyAddress + "\r\n";
                        printfManager.printStyledText(str, 1, 0, 0);
                        sb.delete(0, sb.length());


                        sb.append(seperator);

                        boolean isLine = false;
                        if (dbUtils.isEstBillNo()) {
                            isLine = true;
                            sb.append("NO." + crSales.getString(0) + "\n");
                        }
                        if (dbUtils.isEstBillDate()) {
                            isLine = true;
                            sb.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                            sb.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                        }
                        if (isLine) {
                            sb.append(seperator);
                        }
                        String cFont;
                        if (dbUtils.isEstPrintWithCustDetails()) {

                            sb.append(String.format("%-10s", "Customer : "));
                            cFont = sb.toString();
                            printfManager.printStyledText(cFont, 0, 0, 0);
                            sb.delete(0, sb.length());

                            String cName = crSales.getString(5);
                            // A bill for the Cash party shows the name typed at entry when one was
                            // given.
                            if (crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) {
                                cName = crSales.getString(14).trim();
                            }

                            sb.append(cName + "\n");

                            cFont = sb.toString();
                            printfManager.printStyledText(cFont, 0, 8, 10);
                            sb.delete(0, sb.length());

                            if (crSales.getString(6).trim().length() > 0) {
                                // A 10-space prefix lines the address up under the customer name.
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSales.getString(6) + "\n");
                            }
                            if (crSales.getString(7).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSales.getString(7) + "\n");
                            }
                            if (crSales.getString(8).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSales.getString(8) + "\n");
                            }

                            if (crSales.getString(11).trim().length() > 0) {
                                String trnTitle = "TRN ";
                                // The tax id label follows the GST permission. The value printed
                                // is the same column either way.
                                if (permissions.gstTax == 1) {
                                    trnTitle = "GSTIN ";
                                }
                                sb.append(String.format("%-10s", trnTitle));
                                sb.append(crSales.getString(11) + "\n");
                            }
                            sb.append(seperator);

                        }
                        sb.append(String.format("%-5s", "Sln"));
                        sb.append(String.format("%-43s", "ItemName") + "\n");
                        if (dbUtils.isXFieldInPrint()) {
                            sb.append(String.format("%7s", dbUtils.getXField1Label()));
                            sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                        }
                        // These widths add to 48 (7+6+13+5+17), the same as Sln plus name (5+43)
                        // and the date and time pair (24+24). Keep item lines in step with them.
                        sb.append(String.format("%7s", "Qty"));
                        sb.append(String.format("%6s", "Unit"));
                        sb.append(String.format("%13s", "Rate"));
                        sb.append(String.format("%5s", "Disc"));
                        sb.append(String.format("%17s", "Amount") + "\n");
                        sb.append(seperator);
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 0, 0);
                        sb.delete(0, sb.length());

                        boolean isFOC = false;
                        int itlSNo = 0;
                        for (int i = 0; i < crSalesDetail.getCount(); i++) {
                            crSalesDetail.moveToPosition(i);
                            if (crSalesDetail.getDouble(4) > 0) {
                                isFOC = true;
                            }
                            // Rows with zero billed quantity are left out here and do not use a
                            // serial number. Their free quantity is listed in the free items block
                            // instead.
                            if (crSalesDetail.getDouble(3) > 0) {
                                itlSNo++;
                                sb.append(String.format("%-5s", itlSNo + ""));
                                sb.append(String.format("%-43s", crSalesDetail.getString(1)) + "\n"); //Item Name

                                if (dbUtils.isXFieldInPrint() && crSalesDetail.getString(26).trim().length() > 0) {
                                    String b1 = "-", b2 = "-";
                                    if (crSalesDetail.getDouble(27) > 0) {
                                        // Formatting the double directly uses its plain string
                                        // form, e.g. 2.0, not the quantity decimals.
                                        b1 = String.format("%7s", crSalesDetail.getDouble(27));
                                    }
                                    if (crSalesDetail.getDouble(28) > 0) {
                                        b2 = String.format("%7s", crSalesDetail.getDouble(28));
                                    }
                                    sb.append(b1);
                                    sb.append(b2 + "\n");
                                }

                                int Qnod = crSalesDetail.getInt(22);
                                // A line sold in the item's second unit takes ALTUNOD decimals,
                                // otherwise MUNOD. Both default to 3 when the item master has no
                                // value.
                                if (crSalesDetail.getString(5).trim().equals(crSalesDetail.getString(21))) {
                                    Qnod = crSalesDetail.getInt(23);
                                }
                                String myFormat = "%." + Qnod + "f";

                                sb.append(String.format("%7s", String.format(myFormat, crSalesDetail.getDouble(3)))); //Qty
                                sb.append(String.format("%6s", crSalesDetail.getString(5))); //Unit
                                myFormat = "%." + currencyNOD + "f";

                                sb.append(String.format("%13s", String.format(myFormat, crSalesDetail.getDouble(18)))); //Item Rate
                                sb.append(String.format("%5s", MRApplication.decimal.format(crSalesDetail.getDouble(10)))); //Item Disc
                                myFormat = "%." + currencyNOD + "f";
                                sb.append(String.format("%17s", String.format(myFormat, crSalesDetail.getDouble(19))) + "\n"); //Item Total Amount

                            }
                        }
                        // Free quantities are printed with blank unit, rate, discount and amount
                        // fields so they do not add to the amounts shown.
                        if (isFOC) {
                            sb.append("*Free Items\n");
                            for (int i = 0; i < crSalesDetail.getCount(); i++) {
                                crSalesDetail.moveToPosition(i);
                                if (crSalesDetail.getDouble(4) > 0) {
                                    sb.append(String.format("%-5s", "**"));
                                    sb.append(String.format("%-43s", crSalesDetail.getString(1)) + "\n"); //Item Name

                                    int Qnod = crSalesDetail.getInt(22);
                                    if (crSalesDetail.getString(5).trim().equals(crSalesDetail.getString(21))) {
                                        Qnod = crSalesDetail.getInt(23);
                                    }
                                    String myFormat = "%." + Qnod + "f";

                                    sb.append(String.format("%7s", String.format(myFormat, crSalesDetail.getDouble(4)))); //Qty
                                    sb.append(String.format("%6s", "")); //Unit
                                    sb.append(String.format("%13s", "")); //Item Rate
                                    sb.append(String.format("%5s", "")); //Item Disc
                                    sb.append(String.format("%17s", "") + "\n"); //Item Total Amount

                                }
                            }
                        }
                        sb.append(seperator);
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 0, 0);
                        sb.delete(0, sb.length());
                        crSalesDetail.close();
                        crSalesSUM.moveToPosition(0);


                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                        sb.append(String.format("%8s", ":"));

                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesSUM.getDouble(0))) + "\n");
                        double lessAM = 0;

                        lessAM = lessAM + crSalesSUM.getDouble(0);

                        crSalesSUM.close();

                        for (int i = 0; i < crSalesLedger.getCount(); i++) {
                            crSalesLedger.moveToPosition(i);
                            sb.append(String.format("%-6s", ""));
                            sb.append(String.format("%-12s", crSalesLedger.getString(0).trim())); //Total Disc
                            sb.append(String.format("%8s", ":"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedger.getDouble(2))) + "\n");
                            lessAM = lessAM + crSalesLedger.getDouble(2);
                        }
                        // Round off is whatever the voucher amount differs from sub total plus the
                        // listed discount amounts. For example, voucher 105.00 against sub total
                        // 105.40 with no discount prints -0.40.
                        double roundOff = crSales.getDouble(3) - lessAM;
                        if (roundOff != 0) {
                            sb.append(String.format("%-6s", ""));
                            sb.append(String.format("%-12s", "Round off"));
                            sb.append(String.format("%8s", ":"));
                            String myFormat = "%." + currencyNOD + "f";
                            sb.append(String.format("%22s", String.format(myFormat, roundOff)) + "\n");
                        }
                        crSalesLedger.close();
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 0, 0);
                        sb.delete(0, sb.length());

                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Total"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n"); //Total Net
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 8, 12);
                        sb.delete(0, sb.length());

                        // Kept for the balance section, which runs after all cursors of the sale
                        // are closed.
                        totalAmount = crSales.getDouble(3);
                        cashReceivedv = crSales.getString(13).trim();
                        customerId = crSales.getInt(4);
                    } else {
                        crSalesDetail.close();
                        crSalesLedger.close();
                        crSalesSUM.close();
                    }
                    if (crSales != null) crSales.close();
                }

                // Return and receipt amounts fall back to 0.0 when there is no id, no cursor or no
                // matching row.
                if (tempRTID > 0) {
                    Cursor crTR = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(tempRTID), dbUtils.getCompanyId()});
                    if (crTR != null) {
                        if (crTR.getCount() > 0) {
                            sb.delete(0, sb.length());
                            crCompany.moveToPosition(0);
                            crTR.moveToPosition(0);
                            returnAmt = crTR.getDouble(3);
                        } else {
                            returnAmt = 0.0;
                        }
                        crTR.close();
                    } else {
                        returnAmt = 0.0;
                    }
                } else {
                    returnAmt = 0.0;
                }

                if (tempRID > 0) {
                    Cursor crTR = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(tempRID), dbUtils.getCompanyId()});
                    if (crTR != null) {
                        if (crTR.getCount() > 0) {
                            sb.delete(0, sb.length());
                            crCompany.moveToPosition(0);
                            crTR.moveToPosition(0);
                            receiptAmt = crTR.getDouble(3);
                        } else {
                            receiptAmt = 0.0;
                        }
                        crTR.close();
                    } else {
                        receiptAmt = 0.0;
                    }
                } else {
                    receiptAmt = 0.0;
                }
                if (dbUtils.isOutstandingInPrint()) {

                    printfManager.feedLines(1);
                    sb.append(seperator_);
                    sb.append(String.format("%-16s", "Prev.Bal"));
                    sb.append(String.format("%2s", ":"));
                    // customerId stays 0 here when no sale row was read.
                    double preBalAmt = dbUtils.getOutstandingBeforeBill(customerId, Type, BID);

                    // A negative previous balance prints as its absolute value marked CR, a
                    // positive one as DB, and zero has no mark.
                    if (preBalAmt < 0) {
                        preBalAmt = preBalAmt * (-1);
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBalAmt) + " " + getResources().getString(R.string.modeCR)) + "\n");
                    } else if (preBalAmt > 0) {
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBalAmt) + " " + getResources().getString(R.string.modeDB)) + "\n");
                    } else {
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBalAmt)) + "\n");
                    }

                    double balamt = 0.0;
                    if (BID > 0) {
                        sb.append(String.format("%-16s", "Sales AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", totalAmount) + " " + getResources().getString(R.string.modeCR)) + "\n");
                        // Each later block overwrites balamt, so the printed balance comes from
                        // the last document present in the order sales, receipt, sales return.
                        balamt = dbUtils.getOutstandingThroughBill(customerId, "SALES", BID);
                        // For a non-credit sale without a linked receipt, the payment line repeats
                        // the sale total under the sales mode name.
                        if (!cashReceivedv.equals("Credit") && tempRID <= 0) {
                            sb.append(String.format("%-16s", cashReceivedv + " AMT"));
                            sb.append(String.format("%2s", ":"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", totalAmount)) + "\n");
                        }
                    }
                    if (tempRID > 0) {
                        sb.append(String.format("%-16s", "Receipt AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", receiptAmt) + " " + getResources().getString(R.string.modeDB)) + "\n");
                        balamt = dbUtils.getOutstandingThroughBill(customerId, "RECEIPT", tempRID);
                    }
                    if (tempRTID > 0) {
                        sb.append(String.format("%-16s", "S.Return AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", returnAmt) + " " + getResources().getString(R.string.modeDB)) + "\n");
                        balamt = dbUtils.getOutstandingThroughBill(customerId, "SALESRETURN", tempRTID);
                    }

                    sb.append(String.format("%-16s", "Balance"));
                    sb.append(String.format("%2s", ":"));

                    // Unlike the previous balance line, the CR or DB mark comes before the amount
                    // here.
                    if (balamt < 0) {
                        sb.append(String.format("%30s", getResources().getString(R.string.modeCR) + " " + String.format("%." + currencyNOD + "f", (balamt * (-1)))) + "\n");
                    } else if (balamt > 0) {
                        sb.append(String.format("%30s", getResources().getString(R.string.modeDB) + " " + String.format("%." + currencyNOD + "f", balamt)) + "\n");
                    } else {
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", balamt)) + "\n");
                    }
                    sb.append(seperator_);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                return 0;
            } catch (Exception ex) {
                tvMessage.setText(ex.toString());
                return -110;
            }
        } else {
            return printfManager.getLastStatus();
        }
    }

    /**
     * Prints a goods receive note for record ID. Returns the printer's nonzero status, -110 if any
     * step throws, or 0 otherwise.
     */
    private int creatGRNGRVData() {
        // The status is read before anything is built, so a printer reporting a nonzero status
        // gets no output at all.
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus() != 0)
        {
            return printfManager.getLastStatus();
        }
        StringBuilder sb=new StringBuilder();
        try {
            // The party falls back to Party when MailingName is empty. The date and time come from
            // the same VoucherDate value, for example "05-03-2024" and "14:30".
            Cursor crNew=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crNew != null) {
                // When no master row matches ID, nothing is printed and the method still returns
                // 0.
                if (crNew.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // Company fields are read by column index from the first row of crCompany, so
                    // the column order of that cursor must stay fixed.
                    crCompany.moveToPosition(0);
                    crNew.moveToPosition(0);




                    if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0)
                    {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    // The company name is printed on its own in a separate styled call. The
                    // address block below is collected into sb and printed in one call.
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1, 1, 16);

                    // Each address field gets its own line only when it is not blank. This keeps
                    // empty fields from leaving blank lines.
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)  +  "\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)  +  "\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)  +  "\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7) + "\n");
                    // Columns 16 and 18 share one line. "A" and "B" give "A,B", either alone
                    // prints without a comma, and both blank drops the line.
                    String strState = "";
                    if(crCompany.getString(16).trim().length()>0)
                        strState=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(strState.trim().length()>0 )
                            strState += "," + crCompany.getString(18).trim();
                        else
                            strState = crCompany.getString(18).trim();
                    }
                    if(strState.trim().length()>0)
                        sb.append(strState + "\n");
                    // Columns 8 and 9 are joined by the same rule as the state line.
                    String strCountry = "";
                    if(crCompany.getString(8).trim().length()>0)
                        strCountry=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(strCountry.trim().length()>0 )
                            strCountry += "," + crCompany.getString(9).trim();
                        else
                            strCountry = crCompany.getString(9).trim();
                    }
                    if(strCountry.trim().length()>0)
                        sb.append(strCountry + "\n");
                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()  +  "\n");
                    // The tax number label depends on permissions.gstTax: 1 gives "GSTIN",
                    // anything else gives "TRN".
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()  +  "\n");
                    if(permissions.EXCS == 1 && crCompany.getString(39).trim().length()>0)
                        sb.append("EXCISE NO :"+crCompany.getString(39).trim() +  "\n");
                    sb.append("\n");
                    sb.append("GRN/GRV" +  "\n");
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." +crNew.getString(0) + "\n");
                    // The date is left-padded to 24 and the time right-padded to 24, filling a
                    // 48-column line. %s never truncates, so a longer value widens the line.
                    sb.append(String.format("%-24s", "DATE " + crNew.getString(1)));
                    sb.append(String.format("%24s", "TIME " + crNew.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crNew.getString(3) + "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crItems.getCount() + "\n");

                    // The header widths total 4+30+7+7 = 48 columns.
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-30s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%7s", "Unit") + "\n");
                    sb.append(seperator);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        // Each item takes two lines. The first is the serial number and name (4+44
                        // = 48). The second is 34 blanks plus qty and unit (7+7), so both end at
                        // columns 41 and 48, under the "Qty" and "Unit" headers.
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        sb.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        sb.append(String.format("%34s", ""));
                        // The quantity is formatted with MRApplication.decimal, not currencyNOD.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%7s", crItems.getString(4).trim()) + "\n");

                    }
                    sb.append(seperator);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    crItems.close();




                    // The narration line is printed only when the text is not blank.
                    if(dbUtils.isNarrationInPrint() && crNew.getString(4).trim().length()>0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText(
                                "Narration" + " : " + crNew.getString(4).trim() + "\n", 0, 0, 0);
                    }
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.feedLines(1);
                        // This prints the current device time, not the voucher time.
                        printfManager.printStyledText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                    }
                }
                crNew.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            // -110 marks an exception, and the exception text is shown in tvMessage.
            return -110;
        }
        return 0;
    }
    /**
     * Prints a ledger statement from intent extras. SERVERID defaults to 0, DATA holds the
     * voucher, and LNAME holds the customer name. The return codes match creatGRNGRVData.
     */
    private int creatLSDetailsData() {
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus() != 0)
        {
            return printfManager.getLastStatus();
        }
        StringBuilder sb=new StringBuilder();
        try {

            int ServerMID=getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData dartaObject=(LedgerStatementData)getIntent().getSerializableExtra("DATA");
            String LName=getIntent().getStringExtra("LNAME");

            Cursor crNew = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ",
                    new String[]{String.valueOf(ServerMID)});
            Cursor crLedgers = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ",
                    new String[]{String.valueOf(ServerMID)});
            // Without a DATA extra, every section is skipped, and sb is still sent to the printer
            // empty.
            if (dartaObject != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);

                if(dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0)
                {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        printfManager.printBitmap(logoimg, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                printfManager.feedLines(1);
                printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1, 1, 16);

                if(crCompany.getString(4).trim().length()>0)
                    sb.append(crCompany.getString(4)  +  "\n");
                if(crCompany.getString(5).trim().length()>0)
                    sb.append(crCompany.getString(5)  +  "\n");
                if(crCompany.getString(6).trim().length()>0)
                    sb.append(crCompany.getString(6)  +  "\n");
                if(crCompany.getString(7).trim().length()>0)
                    sb.append("PIN "+crCompany.getString(7) + "\n");
                String strState = "";
                if(crCompany.getString(16).trim().length()>0)
                    strState=crCompany.getString(16).trim();
                if(crCompany.getString(18).trim().length()>0) {
                    if(strState.trim().length()>0 )
                        strState += "," + crCompany.getString(18).trim();
                    else
                        strState = crCompany.getString(18).trim();
                }
                if(strState.trim().length()>0)
                    sb.append(strState + "\n");
                String strCountry = "";
                if(crCompany.getString(8).trim().length()>0)
                    strCountry=crCompany.getString(8).trim();
                if(crCompany.getString(9).trim().length()>0) {
                    if(strCountry.trim().length()>0 )
                        strCountry += "," + crCompany.getString(9).trim();
                    else
                        strCountry = crCompany.getString(9).trim();
                }
                if(strCountry.trim().length()>0)
                    sb.append(strCountry + "\n");
                if(crCompany.getString(10).trim().length()>0)
                    sb.append(crCompany.getString(10).trim()  +  "\n");
                if(crCompany.getString(12).trim().length()>0)
                    sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()  +  "\n");
                sb.append("\n");

                printfManager.printStyledText(sb.toString(), 1, 0, 0);
                sb.delete(0, sb.length());





                // The title carries the voucher type, for example "LEDGER STATEMENT(Receipt)".
                sb.append("LEDGER STATEMENT(" + dartaObject.VchTypeMain + ")\n");
                printfManager.printStyledText(sb.toString(), 1, 0, 0);
                sb.delete(0, sb.length());


                sb.append(seperator);
                // This layout uses a 42-column width, unlike the 48 columns of the GRN print.
                sb.append(String.format("%-42s", "VCH.NO : " + dartaObject.VchNo)  + "\n");
                sb.append(String.format("%42s", "DATE : " + dartaObject.VchDate)  + "\n");


                if(LName.trim().length()>0)
                    sb.append(String.format("%-42s", "Customer : " + LName)  + "\n");

                sb.append(seperator);


                // The match is exact and case-sensitive. Only these three types get the ledger
                // table, and every other type gets the item table.
                if(dartaObject.VchTypeMain.equals("Receipt") || dartaObject.VchTypeMain.equals("Payment") || dartaObject.VchTypeMain.equals("Journal")) {
                    // The header widths total 14+14+14 = 42 columns.
                    sb.append(String.format("%-14s", "Ledger"));
                    sb.append(String.format("%14s", "Dr"));
                    sb.append(String.format("%14s", "Cr") + "\n");
                } else {
                    sb.append(String.format("%-42s", "ItemName") + "\n");
                    // The item figures line totals 10+12+8+12 = 42 columns, below a full-width
                    // name line.
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%12s", "RATE"));
                    sb.append(String.format("%8s", "DISC%"));
                    sb.append(String.format("%12s", "TOTAL") + "\n");
                }
                sb.append(seperator);
                if(dartaObject.VchTypeMain.equals("Receipt") || dartaObject.VchTypeMain.equals("Payment") || dartaObject.VchTypeMain.equals("Journal")) {
                    for (int i = 0; i < crLedgers.getCount(); i++) {
                        crLedgers.moveToPosition(i);
                        sb.append(String.format("%-14s", crLedgers.getString(0).trim()));
                        // The Dr column takes DrAmount (index 2) and the Cr column takes CrAmount
                        // (index 1), matching the header order. With currencyNOD 2, 1234.5 prints
                        // as "1234.50".
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(2))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1))) + "\n");
                    }
                    crLedgers.close();
                    sb.append(seperator);
                } else {
                    double subTotal = 0.0;
                    for (int i = 0; i < crNew.getCount(); i++) {
                        crNew.moveToPosition(i);
                        sb.append(String.format("%-42s", crNew.getString(1)) + "\n");
                        // The quantity is the raw double joined to the unit, so 2.0 and "KG" print
                        // as "2.0KG".
                        sb.append(String.format("%10s", crNew.getDouble(2) + crNew.getString(3)));
                        // The rate is rounded to currencyNOD places and followed by RateUnit.
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crNew.getDouble(4)) + crNew.getString(5)));
                        sb.append(String.format("%8s", crNew.getDouble(6)));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crNew.getDouble(7))) + "\n");
                        // The subtotal is the sum of the unrounded Amount values of the rows
                        // printed above.
                        subTotal += crNew.getDouble(7);
                    }
                    crNew.close();
                    sb.append(seperator);
                    sb.append(String.format("%-20s", "Sub Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", subTotal)) + "\n");


                    for (int i = 0; i < crLedgers.getCount(); i++) {
                        crLedgers.moveToPosition(i);
                        sb.append(String.format("%-20s", crLedgers.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger shows CrAmount, or DrAmount when CrAmount is zero.
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%12s", ":"));
                    // The total follows the same rule, using the voucher's own amounts instead of
                    // summing rows.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", dartaObject.CrAmount == 0 ? dartaObject.DrAmount : dartaObject.CrAmount)) + "\n");
                    crLedgers.close();
                }
                if(dartaObject.Narration.trim().length()>0) {
                    sb.append("\n");
                    sb.append("Narration : " + dartaObject.Narration.trim()  + "\n");
                }
            }
            // Anything left in sb, including the table and narration, goes out in this final call.
            printfManager.printStyledText(sb.toString(), 0, 0, 0);
            sb.delete(0, sb.length());


        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return -110;
        }
        return 0;
    }

/**
 * Prints an order report, a single petty expense voucher, or a petty expense report to the ESC/POS
 * printer. Every body line is laid out for 48 columns, for example 6+15+10+17, 12+21+15 or
 * 16+16+16.
 */

    /**
     * Builds and prints the sales order report for the date range, ledger and godown passed in the
     * intent. It returns true even when no orders match, and then nothing is printed. It returns
     * false only when an exception is caught.
     */
    private boolean creatOrderReportData(){
        StringBuilder sb = new StringBuilder();
        try
        {
            String sMode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID",0);
            String ledgerName = getIntent().getStringExtra("LNAME");

            String sFromDate = getIntent().getStringExtra("FROMDATE");
            String sToDate = getIntent().getStringExtra("TODATE");

            // Starts with a space so that each appended " AND ..." clause stays separated from
            // "UserId=? " in the queries.
            String Cons = " ";


            if (xRequest==1) {
                if(ledgerID>0){
                    Cons = Cons + " AND PartyID="+ledgerID+" ";
                }else{
                    // Without a ledger id, the filter matches on the ledger name with its single
                    // quotes doubled for the SQL literal. LIKE '%%' matches any non-null value, so
                    // that pair excludes only rows where both VoucherNo and Party are null.
                    Cons = Cons + " AND Party='"+String.valueOf(ledgerName).replace("'", "''")+"' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }
            }else{
                Cons = Cons + " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            if (permissions.GSW == 1) {
                // The godown filter compares case-insensitively and doubles single quotes in the
                // godown name.
                Cons = Cons +" AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }

            switch (sMode){
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }


            // Column positions are read by index below: 2 is the date, 3 is VoucherNo, 4 is Party,
            // 5 is VoucherAmount and 7 is Mode. Mode is always the empty string here. Cons must
            // follow the bound parameters because it is concatenated, not bound.
            Cursor crOrder = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+Cons+" ORDER BY _id desc",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            // SUM(1) yields the row count, so column 1 is the number of orders and column 0 is
            // their total amount. It is read only after crOrder has rows.
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+Cons+" ORDER BY _id desc",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            Cursor crCountList = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+Cons+" ORDER BY _id desc) GROUP BY Unit",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});

            if (crOrder != null) {
                if (crOrder.getCount() > 0) {



                    sb.delete(0, sb.length());
                    // The company header relies on fixed column positions in crCompany, read from
                    // its first row.
                    crCompany.moveToPosition(0);



                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                printfManager.printBitmap(logoimg, 1);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 그림과 텍스트 사이에 빈줄을 넣기
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+ "\r\n", 1, 1, 16);

                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)+"\n");

                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)+"\n");

                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)+"\n");


                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");


                    String sOffice = "";
                    if(crCompany.getString(16).trim().length()>0){

                        sOffice = crCompany.getString(16).trim();

                    }

                    if(crCompany.getString(18).trim().length()>0){

                        if(sOffice.trim().length()>0){
                            sOffice = sOffice + "," + crCompany.getString(18).trim();
                        }else{
                            sOffice = crCompany.getString(18).trim();
                        }

                    }

                    if(sOffice.trim().length()>0)
                        sb.append(sOffice+"\n");

                    String sMobileNo = "";
                    if(crCompany.getString(8).trim().length()>0){

                        sMobileNo = crCompany.getString(8).trim();

                    }

                    if(crCompany.getString(9).trim().length()>0){

                        if(sMobileNo.trim().length()>0){
                            sMobileNo = sMobileNo + "," + crCompany.getString(9).trim();
                        }else{
                            sMobileNo = crCompany.getString(9).trim();
                        }

                    }

                    if(sMobileNo.trim().length()>0)
                        sb.append(sMobileNo+"\n");


                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");



                    if(crCompany.getString(12).trim().length()>0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()+"\n");


                    sb.append("\n");

                    // LIST Title
                    sb.append("ORDER REPORT"+"\n");
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                    sb.append(seperator);

                    sb.append("Godown : "+dbUtils.getGodown()+ "\n");
                    sb.append("MODE : "+sMode+ "\n");
                    sb.append(String.format("%-42s","DATE : "+sFromDate+" to "+sToDate) + "\n");
                    if(ledgerName.trim().length()>0){
                        sb.append(String.format("%-42s","LNAME : "+ledgerName) + "\n");
                    }
                    sb.append(String.format("%-6s","")) ;
                    sb.append(String.format("%-15s","Particulars"));
                    sb.append(String.format("%10s","Count"));
                    sb.append(String.format("%17s","Amount")+ "\n");


                    crTotal.moveToPosition(0);

                    sb.append(String.format("%-6s","")) ;
                    sb.append(String.format("%-15s","Total"));
                    sb.append(String.format("%10s", crTotal.getString(1)));
                    // The amount is first formatted to currencyNOD decimals, then right-aligned.
                    // With currencyNOD=2, 1234.5 becomes "1234.50" padded to 17 characters.
                    sb.append(String.format("%17s",String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))+ "\n");


                    // This leaves crTotal past its only row. Nothing reads it after this point.
                    crTotal.moveToPosition(1);
                    sb.append(seperator);

                    // When a single ledger is selected, the Party column is dropped and only Mode
                    // is printed above each row.
                    if(xRequest==1) {
                        sb.append(String.format("%-42s", "Mode")+ "\n");
                    }else{
                        sb.append(String.format("%-40s", "Party"));
                        sb.append(String.format("%8s", "Mode")+ "\n");
                    }

                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-21s", "VchNo"));
                    sb.append(String.format("%15s", "Amount")+ "\n");

                    sb.append(seperator);

                    // Each order takes two lines: the party and/or mode line, then date, voucher
                    // number and amount.
                    for(int i=0;i<crOrder.getCount();i++)
                    {
                        crOrder.moveToPosition(i);

                        if(xRequest==1) {
                            sb.append(String.format("%-42s", crOrder.getString(7).trim())+ "\n");
                        }else{
                            sb.append(String.format("%-40s", crOrder.getString(4).trim()));
                            sb.append(String.format("%8s", crOrder.getString(7).trim())+ "\n");
                        }

                        sb.append(String.format("%-12s", crOrder.getString(2).trim()));
                        sb.append(String.format("%-21s", crOrder.getString(3).trim()));
                        sb.append(String.format("%15s", String.format("%."+currencyNOD+"f",crOrder.getDouble(5)))+ "\n");

                    }

                    sb.append(seperator);

                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());

                }
                crOrder.close();
                crTotal.close();
                crCountList.close();

            }
            return true;
        }catch (Exception ex){
            // Any exception stops printing at the point reached and shows its text in tvMessage.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints one petty expense voucher selected by ID. It returns the printer status if that is
     * non-zero before printing, -110 on an exception, and 0 otherwise, including when the voucher
     * is not found.
     */
    private int creatPettyExpenseData(){
        printfManager.getStatusDefault();
        // The status is checked before any query runs, so a printer that is not ready causes no
        // partial output.
        if(printfManager.getLastStatus()!=0) return printfManager.getLastStatus();

        StringBuilder sb = new StringBuilder();
        try
        {

            Cursor crEH = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",new String[]{String.valueOf(ID)});

            Cursor crEI = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});

            if (crEH != null) {
                if (crEH.getCount() > 0) {

                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crEH.moveToPosition(0);

                    // Estimate printing replaces the logo and company block with the estimate
                    // header, and prints that header only when it is non-empty.
                    if(!isEstimate){


                        if (dbUtils.isLogoInPrint()) {

                            if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {

                                try {
                                    printfManager.printBitmap(logoimg, 1);

                                } catch (IOException e) {

                                    e.printStackTrace();

                                }
                            }

                        }

                        // 그림과 텍스트 사이에 빈줄을 넣기
                        printfManager.feedLines(1);
                        printfManager.printStyledText(crCompany.getString(3)+ "\r\n", 1, 1, 16);

                        if(crCompany.getString(4).trim().length()>0)
                            sb.append(crCompany.getString(4)+"\n");

                        if(crCompany.getString(5).trim().length()>0)
                            sb.append(crCompany.getString(5)+"\n");

                        if(crCompany.getString(6).trim().length()>0)
                            sb.append(crCompany.getString(6)+"\n");


                        if(crCompany.getString(7).trim().length()>0)
                            sb.append("PIN "+crCompany.getString(7)+"\n");



                        String sOffice = "";
                        if(crCompany.getString(16).trim().length()>0){

                            sOffice = crCompany.getString(16).trim();

                        }

                        if(crCompany.getString(18).trim().length()>0){

                            if(sOffice.trim().length()>0){
                                sOffice = sOffice + "," + crCompany.getString(18).trim();
                            }else{
                                sOffice = crCompany.getString(18).trim();
                            }

                        }

                        if(sOffice.trim().length()>0)
                            sb.append(sOffice+"\n");

                        String sMobileNo = "";
                        if(crCompany.getString(8).trim().length()>0){

                            sMobileNo = crCompany.getString(8).trim();

                        }

                        if(crCompany.getString(9).trim().length()>0){

                            if(sMobileNo.trim().length()>0){
                                sMobileNo = sMobileNo + "," + crCompany.getString(9).trim();
                            }else{
                                sMobileNo = crCompany.getString(9).trim();
                            }

                        }

                        if(sMobileNo.trim().length()>0)
                            sb.append(sMobileNo+"\n");

                        if(crCompany.getString(10).trim().length()>0)
                            sb.append(crCompany.getString(10).trim()+"\n");

                        if(crCompany.getString(12).trim().length()>0)
                            sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()+"\n");

                        sb.append("\n");

                        printfManager.printStyledText(sb.toString(), 1, 0, 0);
                        sb.delete(0, sb.length());

                    }else{
                        if(dbUtils.getCompanyName2().length()>0) {
                            printfManager.printStyledText(dbUtils.getCompanyName2()+"\n", 1, 0, 16);
                        }
                    }


                    printfManager.printStyledText("PETTY EXPENSE"+"\n", 1, 0, 0);

                    sb.append(seperator);

                    sb.append("NO."+crEH.getString(0)+"\n");
                    sb.append(String.format("%-24s",  "DATE "+crEH.getString(1)));
                    sb.append(String.format("%24s", "TIME "+crEH.getString(2)) + "\n");


                    sb.append(seperator);


                    sb.append(String.format("%-24s","Particulars"));
                    sb.append(String.format("%8s","F.Qty"));
                    sb.append(String.format("%8s","Mtr.Read"));
                    sb.append(String.format("%8s","Amount")+ "\n");

                    sb.append(seperator);


                    if(crEI!=null){

                        for(int i=0;i<crEI.getCount();i++) {

                            crEI.moveToPosition(i);
                            // Detail columns are printed in header order, so F.Qty reads FuelQty
                            // (column 3) and Mtr.Read reads MeterReading (column 2).
                            sb.append(String.format("%-24s", crEI.getString(0)));
                            // %8s with a double uses Java's default rendering, so 12.5 prints as
                            // "12.5" and 10000000.0 as "1.0E7". It does not use currencyNOD
                            // decimals. %8s pads but never truncates.
                            sb.append(String.format("%8s", crEI.getDouble(3)));
                            sb.append(String.format("%8s", crEI.getDouble(2)));
                            sb.append(String.format("%8s", String.format("%."+currencyNOD+"f", crEI.getDouble(1)))+ "\n");

                        }

                        crEI.close();

                        sb.append(seperator);

                    }

                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());

                    // Amount label and value together fill 12+36 = 48 columns. The line is printed
                    // with its own style arguments, separate from the body.
                    sb.append(String.format("%-12s","Amount"));
                    sb.append(String.format("%36s", String.format("%."+currencyNOD+"f",crEH.getDouble(3)))+ "\n");
                    printfManager.printStyledText(sb.toString(), 0, 8, 0);
                    sb.delete(0, sb.length());

                    // The "Printed on" timestamp is optional and uses the application-wide date
                    // format.
                    if(dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 0, 1, 12);
                    }

                }
                crEH.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return -110;
        }


        return 0 ;
    }

    /**
     * Prints the petty expense report for the intent's date range, optionally limited to the
     * current godown. It uses the same return codes as creatPettyExpenseData.
     */
    private int creatPettyExpenseReportData(){
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus()!=0) return printfManager.getLastStatus();

        StringBuilder sb = new StringBuilder();
        try
        {


            String sMode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");

            String sFromDate = getIntent().getStringExtra("FROMDATE");
            String sToDate = getIntent().getStringExtra("TODATE");

            String Cons = " ";



            if (permissions.GSW == 1) {
                Cons = Cons +" AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }


            // The details column is built in SQL as a JSON array of one voucher's detail rows. For
            // example, two rows become
            // [{"Particulars":"Fuel","Amount":50,"MeterReading":0,"FuelQty":2},{...}]. Vouchers
            // with no details get NULL through the LEFT JOIN.
            Cursor crEH = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+Cons+" ORDER BY _id desc",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});


            // Uses the same filters as the listing query, so the count from SUM(1) and the total
            // agree with the vouchers printed above.
            Cursor crTotal = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "+Cons,new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getAppUser()});


            if (crEH != null) {
                if (crEH.getCount() > 0) {

                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);



                    if (dbUtils.isLogoInPrint()) {

                        if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {

                            try {
                                printfManager.printBitmap(logoimg, 1);

                            } catch (IOException e) {

                                e.printStackTrace();

                            }
                        }

                    }

                    // 그림과 텍스트 사이에 빈줄을 넣기
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+ "\r\n", 1, 1, 16);

                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)+"\n");

                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)+"\n");

                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)+"\n");


                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");



                    String sOffice = "";
                    if(crCompany.getString(16).trim().length()>0){

                        sOffice = crCompany.getString(16).trim();

                    }

                    if(crCompany.getString(18).trim().length()>0){

                        if(sOffice.trim().length()>0){
                            sOffice = sOffice + "," + crCompany.getString(18).trim();
                        }else{
                            sOffice = crCompany.getString(18).trim();
                        }

                    }

                    if(sOffice.trim().length()>0)
                        sb.append(sOffice+"\n");

                    String sMobileNo = "";
                    if(crCompany.getString(8).trim().length()>0){

                        sMobileNo = crCompany.getString(8).trim();

                    }

                    if(crCompany.getString(9).trim().length()>0){

                        if(sMobileNo.trim().length()>0){
                            sMobileNo = sMobileNo + "," + crCompany.getString(9).trim();
                        }else{
                            sMobileNo = crCompany.getString(9).trim();
                        }

                    }

                    if(sMobileNo.trim().length()>0)
                        sb.append(sMobileNo+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()+"\n");

                    // Only this report adds the excise number, and only when the EXCS permission
                    // is set and the value is non-empty.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");

                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());



                    printfManager.printStyledText("PETTY EXPENSE REPORT"+"\n", 1, 0, 0);

                    sb.append(seperator);

                    sb.append("Godown : " + dbUtils.getGodown()+"\n");
                    sb.append("MODE : " + sMode + "\n");
                    sb.append(String.format("%-42s", "DATE : " + sFromDate + " to " + sToDate) + "\n");

                    sb.append(seperator);


                    sb.append(String.format("%-16s","DATE"));
                    sb.append(String.format("%-16s","VchNo"));
                    sb.append(String.format("%16s","Amount")+ "\n");

                    sb.append(seperator);

                    for(int i=0;i<crEH.getCount();i++)
                    {
                        crEH.moveToPosition(i);

                        // details column holds the voucher's detail rows as a JSON array
                        Gson jsonParser = new Gson();
                        // The TypeToken keeps the generic element type at runtime so the parser
                        // can build PettyExpenseDetails objects.
                        Type mPettyExpenseType = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType();

                        ArrayList<PettyExpenseData.PettyExpenseDetails> mPettyExpenses = (ArrayList<PettyExpenseData.PettyExpenseDetails>) jsonParser.fromJson(crEH.getString(6), mPettyExpenseType);


                        sb.append(String.format("%-16s",crEH.getString(2).trim()));
                        sb.append(String.format("%-16s",crEH.getString(3).trim())+ "\n");

                        // Each detail line leaves the first 16 columns blank so that Particulars
                        // sits under VchNo and Amount sits under Amount.
                        for (int j=0;mPettyExpenses != null && j<mPettyExpenses.size();j++) {
                            sb.append(String.format("%-16s",""));
                            sb.append(String.format("%-16s", mPettyExpenses.get(j).Particulars.trim()));
                            sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", mPettyExpenses.get(j).Amount)) + "\n");
                        }


                        // The underline is right-aligned into 48 columns so that it sits above the
                        // voucher total.
                        sb.append(String.format("%48s", Utils.getSeperatorline("=",10)));
                        sb.append(String.format("%-32s",""));
                        // 32 blank columns followed by a 16-wide amount put the voucher total
                        // under the detail amounts.
                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f",crEH.getDouble(4)))+ "\n");

                        // seperator_ divides vouchers from each other, while seperator divides
                        // sections.
                        sb.append(seperator_);

                    }

                    if(crTotal!=null) {

                        // The aggregate query returns one row, so this loop prints a single count
                        // and total.
                        for(int i=0;i<crTotal.getCount();i++) {

                            crTotal.moveToPosition(i);

                            sb.append("Total Expense =" + crTotal.getInt(1)+"\n");
                            sb.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", crTotal.getDouble(0)) + "\n");

                        }

                        crTotal.close();

                        sb.append(seperator);

                    }

                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                }
                crEH.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return -110;
        }


        return 0 ;
    }

// Builds and prints the physical stock and production receipts from the database and the company record.

/**
 * Prints the physical stock voucher with _id ID. Returns the printer status if it is not ready, 0
 * once done or when no voucher row exists, and -110 on any exception.
 */
private int creatPhysicalStockData(){
    // The printer status is checked before any query. A nonzero status is returned as-is and
    // nothing is printed.
    printfManager.getStatusDefault();
    if (printfManager.getLastStatus() != 0) {
        return printfManager.getLastStatus();
    }
    StringBuilder strContent = new StringBuilder();

        Cursor crSContent = null,crItemDetails=null;
        try {

            // The master row is matched by both _id and CompanyId, while detail rows are matched
            // by MID alone.
            crSContent = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crItemDetails=db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crSContent != null) {
                if (crSContent.getCount() > 0) {
                    strContent.delete(0, strContent.length());
                    // All company header fields are read by column index from the first crCompany
                    // row, so that query's column order must stay fixed.
                    crCompany.moveToPosition(0);
                    // Header Data Printing Commands
                    crSContent.moveToPosition(0);
                    // The logo is printed only when all three conditions hold. An IOException is
                    // only logged, so the receipt continues without the logo.
                    if(dbUtils.isLogoInPrint()&&logoimg!=null&&dbUtils.getLogoUrl().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n",1, 1,16);
                    if(crCompany.getString(4).trim().length()>0) strContent.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0) strContent.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0) strContent.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0) strContent.append("PIN "+crCompany.getString(7)+"\n");
                    // Joins columns 16 and 18 with a comma and skips empty ones. Example: "A" and
                    // "" give "A", while "A" and "B" give "A,B".
                    String strsl="";
                    if(crCompany.getString(16).trim().length()>0) strsl=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(18).trim(); else strsl=crCompany.getString(18).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    strsl="";
                    if(crCompany.getString(8).trim().length()>0) strsl=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(9).trim(); else strsl=crCompany.getString(9).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    if(crCompany.getString(10).trim().length()>0) strContent.append(crCompany.getString(10).trim()+"\n");
                    // The label is GSTIN only when gstTax is 1. Any other value prints TRN.
                    if(crCompany.getString(12).trim().length()>0) strContent.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    // The excise number appears only when EXCS is 1 and the value is not blank.
                    if (permissions.EXCS==1&&crCompany.getString(39).trim().length()>0) strContent.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    strContent.append("\n");
                    strContent.append("PHYSICAL STOCK" + "\n");
                    printfManager.printStyledText(strContent.toString(), 1,0,0);
                    strContent.delete(0, strContent.length());


                    // seperator is appended with no newline after it, so it must carry its own
                    // line break or "NO." joins its line.
                    strContent.append(seperator);
                    strContent.append("NO."+crSContent.getString(0)+"\n");
                    // DATE is left-justified and TIME right-justified in 24 columns each, so both
                    // share one 48-column line.
                    strContent.append(String.format("%-24s",("DATE "+crSContent.getString(1))));
                    strContent.append(String.format("%24s","TIME "+crSContent.getString(2))+"\n");
                    strContent.append(seperator);
                    strContent.append(String.format("%-10s","Godwon : "));
                    strContent.append(crSContent.getString(3)+"\n");
                    strContent.append(String.format("%-15s","No Of Items : "));
                    strContent.append(crItemDetails.getCount()+"\n");
                    // Header widths 4+30+7+7=48 match the two-line item rows below.
                    strContent.append(String.format("%-4s","Sln"));
                    strContent.append(String.format("%-30s","ItemName"));
                    strContent.append(String.format("%7s", "Qty"));
                    strContent.append(String.format("%7s", "Unit") +"\n");
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0, strContent.length());
                    for (int i = 0; i < crItemDetails.getCount(); i++) {
                        crItemDetails.moveToPosition(i);
                        strContent.append(String.format("%-4s",(""+(i+1))));
                        // The name line is 4+44=48 wide. The next line starts with 34 blanks (the
                        // 4+30 header widths), so Qty and Unit fall under their headings.
                        // String.format only pads and never cuts, so a longer name runs past the
                        // width.
                        strContent.append(String.format("%-44s",crItemDetails.getString(1))+"\n");
                        strContent.append(String.format("%34s",""));
                        strContent.append(String.format("%7s", MRApplication.decimal.format(crItemDetails.getDouble(2))));
                        strContent.append(String.format("%7s", crItemDetails.getString(4).trim()) + "\n");
                    }
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0, strContent.length());
                    // The detail cursor is closed only on this path, after its rows have been
                    // printed.
                    crItemDetails.close();
                    if(dbUtils.isNarrationInPrint()&&crSContent.getString(4).trim().length()>0){
                        printfManager.feedLines(1);
                        strContent.append("Narration : "+crSContent.getString(4).trim()+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,0,0);
                        strContent.delete(0,strContent.length());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.feedLines(1);
                        // The stamp uses the current time at printing, not the voucher date.
                        strContent.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,1,12);
                    }
                }
                // When no voucher row matches, nothing is printed and 0 is still returned.
                crSContent.close();
                return 0;
            }
            return 0;
        } catch (Exception e) {
            // Any exception, including one from a printer call, stops the receipt partway through.
            // Whatever was already sent stays printed, and the message is shown in tvMessage.
            tvMessage.setText(e.toString());
            return -110;
        }
}

/**
 * Prints the production voucher with _id ID. Unlike the physical stock receipt, it does not query
 * the printer status first. Returns 0 when done or when no voucher row exists, and -110 on any
 * exception.
 */
private int creatProductionData(){
    StringBuilder strContent = new StringBuilder();

        Cursor crSContent = null,crItemDetails=null,crItemDetails1=null;
        try {

            crSContent = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Rows are split on BOMItemType. Only 'Component' rows are listed as components, and
            // every other type falls under By_Products/Scraps. A row whose BOMItemType is NULL
            // matches neither query, because NOT NULL='Component' is NULL in SQL, so it is printed
            // in neither section.
            crItemDetails=db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'", new String[]{String.valueOf(ID)});
            crItemDetails1=db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'", new String[]{String.valueOf(ID)});
            if (crSContent != null) {
                if (crSContent.getCount() > 0) {
                    strContent.delete(0, strContent.length());
                    crCompany.moveToPosition(0);
                    // Header Data Printing Commands
                    crSContent.moveToPosition(0);
                    crCompany.moveToPosition(0);
                    if(dbUtils.isLogoInPrint()&&logoimg!=null&&dbUtils.getLogoUrl().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n",1, 1,16);
                    if(crCompany.getString(4).trim().length()>0) strContent.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0) strContent.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0) strContent.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0) strContent.append("PIN "+crCompany.getString(7)+"\n");
                    String strsl="";
                    if(crCompany.getString(16).trim().length()>0) strsl=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(18).trim(); else strsl=crCompany.getString(18).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    strsl="";
                    if(crCompany.getString(8).trim().length()>0) strsl=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {if(strsl.trim().length()>0) strsl=strsl+","+crCompany.getString(9).trim(); else strsl=crCompany.getString(9).trim();}
                    if(strsl.trim().length()>0) strContent.append(strsl+"\n");

                    if(crCompany.getString(10).trim().length()>0) strContent.append(crCompany.getString(10).trim()+"\n");
                    if(crCompany.getString(12).trim().length()>0) strContent.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    if (permissions.EXCS==1&&crCompany.getString(39).trim().length()>0) strContent.append("EXCISE NO :"+crCompany.getString(39).trim()+"\n");

                    strContent.append("\n");
                    // The company header is sent before the title, so the title prints as a
                    // separate block.
                    printfManager.printStyledText(strContent.toString(), 1,0,0);
                    strContent.delete(0, strContent.length());

                    strContent.append("PRODUCTION" + "\n");
                    printfManager.printStyledText(strContent.toString(), 1,0,0);
                    strContent.delete(0, strContent.length());


                    strContent.append(seperator);
                    strContent.append("NO."+crSContent.getString(0)+"\n");
                    strContent.append(String.format("%-42s",("DATE "+crSContent.getString(1)))+"\n");
                    strContent.append(String.format("%-42s","TIME "+crSContent.getString(2))+"\n");
                    strContent.append(seperator);
                    strContent.append(String.format("%-10s","Godown : "));
                    strContent.append(crSContent.getString(3)+"\n");
                    strContent.append(String.format("%-10s","Item Name : "));
                    strContent.append(crSContent.getString(5)+"\n");
                    strContent.append(String.format("%-10s","BOM : "));
                    strContent.append(crSContent.getString(10)+"\n");
                    strContent.append(String.format("%-10s","PRD QTY : "));
                    // Decimal places come from the unit PRDUnit matches. FirstUnit uses MUNOD,
                    // SecondUnit uses ALTUNOD, and anything else uses TUNOD. Only PRDUnit is
                    // trimmed before comparing. Example: PRDUnit equal to SecondUnit with ALTUNOD
                    // 2 and PRDQty 5 builds "%.2f" and prints "5.00".
                    strContent.append(String.format("%."+(crSContent.getString(9).trim().equals(crSContent.getString(13))?crSContent.getInt(16):(crSContent.getString(9).trim().equals(crSContent.getString(14))?crSContent.getInt(17):crSContent.getInt(18)))+"f",crSContent.getDouble(8))+"\n");
                    strContent.append(seperator);
                    // Production lines are 42 wide. The name sits on its own line, and
                    // 4+7+9+9+13=42 for the figures below it.
                    strContent.append(String.format("%-42s","Item Name")+"\n");
                    strContent.append(String.format("%-4s",""));
                    strContent.append(String.format("%-7s","%Cost"));
                    strContent.append(String.format("%9s", "Qty"));
                    strContent.append(String.format("%9s", "Rate"));
                    strContent.append(String.format("%13s", "Total") +"\n");
                    strContent.append(seperator);
                    strContent.append("Components" +"\n");
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0,strContent.length());
                    for (int i = 0; i < crItemDetails.getCount(); i++) {
                        crItemDetails.moveToPosition(i);
                        strContent.append(String.format("%-42s",crItemDetails.getString(0))+"\n");
                        // 11 blanks equal the 4-wide lead plus the 7-wide %Cost column, so
                        // component rows leave %Cost empty. 11+9+9+13=42 keeps them aligned with
                        // the header.
                        strContent.append(String.format("%-11s",""));
                        strContent.append(String.format("%9s", String.format("%."+(crItemDetails.getString(2).trim().equals(crItemDetails.getString(6))?crItemDetails.getInt(9):(crItemDetails.getString(2).trim().equals(crItemDetails.getString(7))?crItemDetails.getInt(10):crItemDetails.getInt(11)))+"f",crItemDetails.getDouble(1))));
                        // Rate and total use currencyNOD decimal places. The quantity uses the
                        // unit's own places.
                        strContent.append(String.format("%9s", String.format("%."+currencyNOD+"f",crItemDetails.getDouble(3))));
                        strContent.append(String.format("%13s", String.format("%."+currencyNOD+"f",crItemDetails.getDouble(5))) +"\n");
                    }
                    strContent.append(seperator);

                    strContent.append("By_Products/Scraps"+"\n");
                    strContent.append(seperator);
                    for (int i = 0; i < crItemDetails1.getCount(); i++) {
                        crItemDetails1.moveToPosition(i);
                        strContent.append(String.format("%-42s",crItemDetails1.getString(0))+"\n");
                        strContent.append(String.format("%-4s",""));
                        // By-product rows fill the %Cost column from UnitRate: 4+7+9+9+13=42.
                        strContent.append(String.format("%7s", MRApplication.decimal.format(crItemDetails1.getDouble(12))));
                        strContent.append(String.format("%9s", String.format("%."+(crItemDetails1.getString(2).trim().equals(crItemDetails1.getString(6))?crItemDetails1.getInt(9):(crItemDetails1.getString(2).trim().equals(crItemDetails1.getString(7))?crItemDetails1.getInt(10):crItemDetails1.getInt(11)))+"f",crItemDetails1.getDouble(1))));
                        strContent.append(String.format("%9s", String.format("%."+currencyNOD+"f",crItemDetails1.getDouble(3))));
                        strContent.append(String.format("%13s", String.format("%."+currencyNOD+"f",crItemDetails1.getDouble(5))) +"\n");
                    }
                    strContent.append(seperator);

                    strContent.append(String.format("%-20s","Total Add.Cost"));
                    strContent.append(String.format("%22s", String.format("%."+currencyNOD+"f",crSContent.getDouble(20)))+"\n");
                    strContent.append(String.format("%-20s","Total Effective Cost"));
                    // The extra newline leaves a blank line between the cost lines and the
                    // production total.
                    strContent.append(String.format("%22s", String.format("%."+currencyNOD+"f",crSContent.getDouble(19)))+"\n\n");
                    strContent.append(String.format("%-20s","Total Prod.Cost"));
                    strContent.append(String.format("%22s", String.format("%."+currencyNOD+"f",crSContent.getDouble(21)))+"\n");
                    strContent.append(String.format("%-20s","Rate of Item"));
                    // The rate is TotalProductionCost divided by PRDQty, passed through dbUtils.roundValue
                    // with currencyNOD, then printed with currencyNOD places and the production
                    // unit. Example: 250 over 10 with currencyNOD 2 gives "25.00/" followed by
                    // PRDUnit.
                    strContent.append(String.format("%22s",String.format("%."+currencyNOD+"f",dbUtils.roundValue((crSContent.getDouble(21)/crSContent.getDouble(8)),currencyNOD))+"/"+crSContent.getString(9).trim())+"\n");
                    strContent.append(seperator);
                    printfManager.printStyledText(strContent.toString(), 0,0,0);
                    strContent.delete(0, strContent.length());
                    crItemDetails.close();
                    crItemDetails1.close();
                    if(dbUtils.isNarrationInPrint()&&crSContent.getString(22).trim().length()>0){
                        printfManager.feedLines(1);
                        strContent.append("Narration : "+crSContent.getString(22).trim()+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,0,0);
                        strContent.delete(0,strContent.length());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.feedLines(1);
                        strContent.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                        printfManager.printStyledText(strContent.toString(), 0,1,12);
                    }
                }
                crSContent.close();
                return 0;
            }
            return 0;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return -110;
        }

}

    // Builds the receipt and sends it to the printer part by part.
    // Returns 0 on success, the printer status if it is not ready, or -110 on error.
    private int creatReceiptData(){
        String tempStr;

        // The printer status is read before any query runs. A non-zero status is returned
        // unchanged, so callers can tell it apart from 0 (printed) and -110 (exception).
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus()!= 0)
            return printfManager.getLastStatus();
        StringBuilder sb=new StringBuilder();

        try{

            sb.append("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,");
            sb.append("VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,");
            sb.append("ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,");
            sb.append("GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,");
            sb.append("Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?");

            Cursor cr=db.rawQuery(sb.toString(),new String[] {String.valueOf(ID), dbUtils.getCompanyId()});
            // A null cursor returns 0, the same value as a printed receipt, and nothing is sent to
            // the printer.
            if (cr==null)return 0;
            if (cr.getCount()>0) {
                // The builder that held the SQL is cleared and reused for receipt text. After
                // every printStyledText call it is emptied again so no section is sent twice.
                sb.delete(0, sb.length());
                // crCompany must hold at least one row. On an empty cursor the getString calls
                // below throw, and the catch turns that into -110.
                crCompany.moveToPosition(0);
                cr.moveToPosition(0);
                // Estimates skip the logo and company block. They print dbUtils.getCompanyName2() instead, and
                // only when it is non-empty.
                if (!isEstimate){
                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                            try {
                                // A logo failure is only logged, so the text of the receipt still
                                // prints.
                                printfManager.printBitmap(logoimg, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    tempStr = "";
                    // Columns 16 and 18 are joined with a comma and empty ones are skipped. For
                    // example, "A" and "B" give "A,B", and only "B" gives "B".
                    if (crCompany.getString(16).trim().length() > 0) {
                        tempStr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tempStr.trim().length() > 0) {
                            tempStr += "," + crCompany.getString(18).trim();
                        } else {
                            tempStr = crCompany.getString(18).trim();
                        }
                    }
                    if (tempStr.trim().length() > 0) {
                        sb.append(tempStr + "\n");
                    }
                    tempStr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        tempStr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tempStr.trim().length() > 0) {
                            tempStr += "," + crCompany.getString(9).trim();
                        } else {
                            tempStr = crCompany.getString(9).trim();
                        }
                    }
                    if (tempStr.trim().length() > 0) {
                        sb.append(tempStr + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    // The label depends on permissions.gstTax: 1 gives "GSTIN" and any other value
                    // gives "TRN".
                    if (crCompany.getString(12).trim().length() > 0)  //GST No , TRN - Trade Reg.No
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    sb.append("\n");
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());
                }else{
                    if (dbUtils.getCompanyName2().length()>0){
                        printfManager.printStyledText(dbUtils.getCompanyName2() + "\n", 1, 0, 16);
                    }
                }
                printfManager.printStyledText("RECEIPT" + "\n", 1, 0, 0);

                sb.append(seperator);
                sb.append("NO." + cr.getString(0) + "\n");
                // Each receipt line is 48 characters wide, here 24 + 24. The amount rows (12 +
                // 36), the bill header (16 + 12 + 10 + 10), the balance rows (12 + 6 + 30) and the
                // signature rows (24 + 24) keep the same width. String.format pads but never cuts,
                // so a longer value pushes a row past 48.
                sb.append(String.format("%-24s", "DATE " + cr.getString(1)));
                sb.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                sb.append(seperator);

                // "Customer : " is 11 characters, so the %-10s pad adds nothing. The name is sent
                // in its own call so it can use different style arguments.
                sb.append(String.format("%-10s", "Customer : "));
                printfManager.printStyledText(sb.toString(), 0, 0, 0);
                sb.delete(0, sb.length());

                // Column 5 is MailingName, or Party when MailingName is empty, as chosen by the
                // CASE in the query.
                sb.append(cr.getString(5) + "\n");
                printfManager.printStyledText(sb.toString(), 0, 8, 10);
                sb.delete(0, sb.length());

                // Address, Address2 and Address3 pass through ifnull in the query, so trim() never
                // sees null for these three columns.
                if (cr.getString(6).trim().length() > 0) {
                    sb.append(String.format("%-10s", ""));
                    sb.append(cr.getString(6) + "\n");
                }
                if (cr.getString(7).trim().length() > 0){
                    sb.append(String.format("%-10s", ""));
                    sb.append(cr.getString(7) + "\n");
                }
                if (cr.getString(8).trim().length() > 0){
                    sb.append(String.format("%-10s", ""));
                    sb.append(cr.getString(8) + "\n");
                }
                if (cr.getString(11).trim().length() > 0){
                    sb.append(String.format("%-10s", permissions.gstTax==1?"GSTIN ":"TRN "));
                    sb.append(cr.getString(11) + "\n");
                }
                sb.append(seperator);
                sb.append("Received By : " + cr.getString(13)+"\n");
                // Column 13 is the Mode alias. The CASE in the query yields exactly "Cash" for
                // cash receipts, and any other mode except "UPI" prints the cheque lines from
                // columns 15 to 18.
                if (!cr.getString(13).trim().equals("Cash") && !cr.getString(13).trim().equals("UPI")) {
                    sb.append(" Cheque No     : " + cr.getString(16) + "\n");
                    sb.append(" Cheque Date   : " + cr.getString(15) + "\n");
                    sb.append(" Bank Name     : " + cr.getString(17) + "\n");
                    sb.append(" Branch Name   : " + cr.getString(18) + "\n");
                }
                sb.append(seperator);
                sb.append(String.format("%-12s", "Amount"));
                // The pattern is built at run time from currencyNOD. With currencyNOD = 2, 1500
                // becomes "1500.00", right-aligned in 36 columns.
                sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                if (dbUtils.isAddDiscInReceipt() && cr.getDouble(20)!=0.0) {
                    sb.append(String.format("%-12s", "Discount"));
                    // The discount is printed negated, so a stored 50 shows as "-50.00".
                    // Coll.Amount comes from ReceivedAmt and is not computed here.
                    sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(20)*-1)) + "\n");
                    sb.append(String.format("%-12s", "Coll.Amount"));
                    sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                }
                printfManager.printStyledText(sb.toString(), 0, 0, 0);
                sb.delete(0, sb.length());

                if (permissions.BWR==1 && dbUtils.isRefInRecPrint()){
                    // Bill references are read only when permissions.BWR is 1 and dbUtils.isRefInRecPrint() is
                    // true. A null or empty result prints nothing.
                    Cursor crBills=db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt," +
                            "Amount,CompanyId FROM ReceiptDetails WHERE MID=?",new String[] {String.valueOf(ID)});
                    if (crBills!=null){
                        if (crBills.getCount()>0){
                            sb.append("\n"+String.format("%-12s","References")+"\n");
                            sb.append(String.format("%-16s","Bill-No"));
                            sb.append(String.format("%12s","B-Amt"));
                            sb.append(String.format("%10s","Pending"));
                            sb.append(String.format("%10s","Collection")+"\n");
                            sb.append(seperator);
                            for (int i = 0; i < crBills.getCount(); i++) {
                                crBills.moveToPosition(i);
                                sb.append(String.format("%-16s",crBills.getString(3).trim()));
                                // The sign picks a prefix and only the magnitude is printed. For
                                // example, -250 with currencyNOD 2 prints the sales_type string
                                // followed by "250.00", while 0 prints "0.00" with no prefix.
                                // Columns 5 and 6 follow the same rule.
                                if (crBills.getDouble(4)<0){
                                    sb.append(String.format("%12s",getResources().getString(R.string.sales_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(4)*-1)));
                                }else if (crBills.getDouble(4)>0) {
                                    sb.append(String.format("%12s", getResources().getString(R.string.purchase_type) + String.format("%." + currencyNOD + "f", crBills.getDouble(4))));
                                }else{
                                    sb.append(String.format("%12s", String.format("%."+currencyNOD+"f", crBills.getDouble(4))));
                                }
                                if (crBills.getDouble(5)<0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.sales_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(5)*-1)));
                                }else if (crBills.getDouble(5)>0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.purchase_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(5))));
                                }else{
                                    sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",crBills.getDouble(5))));
                                }
                                if (crBills.getDouble(6)<0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.sales_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(6)*-1))+"\n");
                                }else if (crBills.getDouble(6)>0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.purchase_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(6)))+"\n");
                                }else{
                                    sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crBills.getDouble(6)))+"\n");
                                }
                            }
                            sb.append(seperator);
                            printfManager.printStyledText(sb.toString(), 0, 0, 0);
                            sb.delete(0, sb.length());
                        }
                        crBills.close();
                    }
                }

                if (dbUtils.isOutstandingInPrint()){
                    printfManager.feedLines(1);
                    sb.append(String.format("%-12s","Prev.Balance"));
                    sb.append(String.format("%6s",":"));
                    // Column 4 is PartyID and is passed as an int to both balance lookups.
                    double prevBalance=dbUtils.getOutstandingBeforeBill(cr.getInt(4),Type,ID);
                    double balance=dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);
                    // The balance follows the same sign rule as the bill rows, but the sales_type
                    // or purchase_type text goes after the amount.
                    if (prevBalance<0){
                        sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance*-1)+" "+getResources().getString(R.string.sales_type)) +"\n");
                    }else if(prevBalance>0){
                        sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance)+" "+getResources().getString(R.string.purchase_type)) +"\n" );
                    }else{
                        sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance)) +"\n" );
                    }
                    sb.append(String.format("%-12s","Balance"));
                    sb.append(String.format("%6s",":"));
                    if (balance<0){
                        sb.append(String.format("%30s",String.format("%."+currencyNOD+"f",balance*-1)+" "+getResources().getString(R.string.sales_type))+"\n");
                    }else if(balance>0){
                        sb.append(String.format("%30s",String.format("%."+currencyNOD+"f",balance)+" "+getResources().getString(R.string.purchase_type))+"\n");
                    }else{
                        sb.append(String.format("%30s",String.format("%."+currencyNOD+"f",balance))+"\n");
                    }
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                if (dbUtils.isNarrationInPrint() && cr.getString(19).trim().length()>0) {
                    printfManager.feedLines(1);
                    printfManager.printStyledText("Narration : "+cr.getString(19).trim()+"\n", 0, 0, 0);
                }
                if (dbUtils.isSalesmanNamePrint()){
                    printfManager.feedLines(1);
                    sb.append(String.format("%-24s","Recvd By:"+dbUtils.getSalesman()));
                    sb.append(String.format("%-24s","Issued By:")+"\n");
                    sb.append(String.format("%-24s","Mob:"+dbUtils.getSalesmanMobile()));
                    sb.append(String.format("%-24s","Mob:")+"\n");
                    sb.append(String.format("%-24s","SIGN:"));
                    sb.append(String.format("%-24s","SIGN:")+"\n");
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                if (dbUtils.isPrintDateInBtPrinter()) {
                    printfManager.feedLines(1);
                    printfManager.printStyledText( "Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                }

            }
            cr.close();
            return 0;
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return -110;
        }
    }

    /**
     * Builds and prints the receipt report from the intent extras FILTER, XREQUEST, LID, LNAME,
     * FROMDATE and TODATE. It prints the company header, the totals, the per-mode subtotals and
     * one entry per receipt, newest first.
     */
    private boolean creatReceiptReportData() {
        StringBuilder sb = new StringBuilder();
        try {
            String strTemp = "";
            String mode = getIntent().getStringExtra("FILTER");
            int xreq = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String lname = getIntent().getStringExtra("LNAME");
            String fdate = getIntent().getStringExtra("FROMDATE");
            String tdate = getIntent().getStringExtra("TODATE");
            // With XREQUEST=1 the report is limited to one party: by id when LID is positive,
            // otherwise by name. That is why the headings below show only the mode in that case.
            if (xreq == 1) {
                if (lid > 0) {
                    strTemp = " AND PartyID=" + lid + " ";
                } else {
                    // quotes are doubled so the party name cannot break out of the SQL literal
                    strTemp = " AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                strTemp = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            // Both pieces start as a single space, so the query still concatenates correctly when
            // no mode or godown filter applies. Any mode other than CASH, CHEQUE or UPI adds no
            // mode filter and lists every mode.
            String strSqlQry = " ",strGodown =" ";
// Godown Work
            if (permissions.GSW ==1) strGodown = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
// --
            switch (mode) {
                case "CASH":
                    strSqlQry = " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    strSqlQry = " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    strSqlQry = " AND RMode='UPI' ";
                    break;
            }
            String mainQry;
            // The column order of this SELECT fixes the indices read below: 2 is the formatted
            // date, 3 the voucher number, 4 the party, 5 the amount, 7 the mode, 8 the discount
            // and 9 the received amount. Reordering the columns silently shifts every printed
            // field.
            mainQry = "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strTemp + strSqlQry + strGodown + " ORDER BY pm._id desc";
            // The dates are bound as parameters and compared as text against date(VoucherDate),
            // which SQLite returns as YYYY-MM-DD. FROMDATE and TODATE must use that same form, or
            // the range comparison fails.
            Cursor Crr = db.rawQuery(mainQry, new String[]{fdate, tdate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // This query uses the same filters as the detail query, so the totals cover exactly
            // the listed rows. Column 0 is the amount sum, 1 is the row count (SUM(1)), 2 is the
            // discount and 3 is the received amount.
            Cursor Crrt = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strTemp + strSqlQry + strGodown, new String[]{fdate, tdate,  dbUtils.getCompanyId(), dbUtils.getAppUser()});
            // This is one row per payment mode, sorted by mode. Column 0 is the mode, 1 the
            // amount, 2 the count, 3 the discount and 4 the received amount; the indices are one
            // higher than in the totals query.
            Cursor Crrth = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strTemp + strSqlQry + strGodown + " GROUP BY RMode ORDER BY RMode", new String[]{fdate, tdate,  dbUtils.getCompanyId(), dbUtils.getAppUser()});
            if (Crr != null) {
                int iTotalRecords = Crr.getCount();
                if (iTotalRecords > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
// Company header Printing Start
                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                    // A failed logo print is only logged, so the text header and report still
                    // print.
                    try {
                        printfManager.printBitmap(logoimg, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                    printfManager.feedLines(1);
                    String address1 = "",outputData = "";
                    // The company name is printed on its own, before the rest of the header, so it
                    // can use a different style from the other header lines.
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);

                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    if (crCompany.getString(16).trim().length() > 0) {
                        address1 = crCompany.getString(16).trim();
                    }
                    // The two parts are joined with a comma only when both are present: "A" and
                    // "B" give "A,B", and "B" alone gives "B".
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address1.trim().length() > 0) {
                            address1 = address1 + "," + crCompany.getString(18).trim();
                        } else {
                            address1 = crCompany.getString(18).trim();
                        }
                    }
                    if (address1.trim().length() > 0) {
                        sb.append(address1 + "\n");
                    }

                    if (crCompany.getString(8).trim().length() > 0) {
                        outputData = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (outputData.trim().length() > 0) {
                            outputData = outputData + "," + crCompany.getString(9).trim();
                        } else {
                            outputData = crCompany.getString(9).trim();
                        }
                    }
                    if (outputData.trim().length() > 0) {
                        sb.append(outputData + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    // tax registration line
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The label for the tax registration number depends on permissions.gstTax.
                        sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    sb.append("\n");
                    String title = "RECEIPT REPORT";
                    sb.append(title + "\n");

                    // The header is printed as one block, and the buffer is then cleared so the
                    // body starts empty.
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());
// Company header Printing End


                    sb.append(seperator);

                    sb.append("Godown : " + dbUtils.getGodown() + "\n");

                    sb.append("MODE : " + mode + "\n");
                    outputData = "DATE : " + fdate + " to " + tdate;
                    sb.append(String.format("%-42s", outputData) + "\n");
                    if (lname.trim().length() > 0) {
                        sb.append(String.format("%-42s", "LNAME : " + lname) + "\n");
                    }

                    // Every row in the report pads to 48 characters (6+15+10+17), and each later
                    // row splits the same width differently. Changing one width misaligns the
                    // columns.
                    sb.append(String.format("%-6s", "")); // sno
                    sb.append(String.format("%-15s", "Particulars")); // particulars
                    sb.append(String.format("%10s", "Count")); // count
                    sb.append(String.format("%17s", "Amount") + "\n"); // amount

                    // When dbUtils.isAddDiscInReceipt() returns true, each amount row gets a second line with the
                    // discount and collected amount, padded to the same 48-character width.
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%-19s", "")); // padding
                        sb.append(String.format("%12s", "Discount")); // discount
                        sb.append(String.format("%17s", "Col.Amount") + "\n"); // collected amount
                    }

                    Crrt.moveToPosition(0);
                    double DiscAmt = 0, colAmt = 0, qAmt = 0;
                    sb.append(String.format("%-6s", "")); // sno
                    sb.append(String.format("%-15s", "Total")); // particulars
                    sb.append(String.format("%10s", Crrt.getString(1))); // count
                    qAmt = Crrt.getDouble(0);
                    // The decimal count comes from currencyNOD. For example, 1234.5 with
                    // currencyNOD=2 prints as "1234.50", right-aligned in 17 characters.
                    sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", qAmt)) + "\n"); // amount
                    if (dbUtils.isAddDiscInReceipt()) {
                        DiscAmt = Crrt.getDouble(2);
                        colAmt = Crrt.getDouble(3);
                        sb.append(String.format("%-19s", "")); // padding
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", DiscAmt))); // discount
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", colAmt)) + "\n"); // collected amount
                    }

                    Crrt.moveToPosition(1);
                    if (Crrth != null) {
                        for (int i = 0; i < Crrth.getCount(); i++) {
                            Crrth.moveToPosition(i);

                            sb.append(String.format("%-6s", "")); // sno
                            sb.append(String.format("%-15s", Crrth.getString(0))); // particulars
                            sb.append(String.format("%10s", Crrth.getString(2))); // count
                            sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", Crrth.getDouble(1))) + "\n"); // amount
                            if (dbUtils.isAddDiscInReceipt()) {
                                DiscAmt = Crrth.getDouble(3);
                                colAmt = Crrth.getDouble(4);
                                sb.append(String.format("%-19s", "")); // padding
                                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", DiscAmt))); // discount
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", colAmt)) + "\n"); // collected amount
                            }
                        }
                        Crrth.close();
                    }
                    sb.append(seperator);
                    if (xreq == 1) {
                        sb.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        sb.append(String.format("%-40s", "Party")); // party name
                        sb.append(String.format("%8s", "Mode") + "\n"); // mode
                    }
                    sb.append(String.format("%-12s", "DATE")); // Date
                    sb.append(String.format("%-21s", "VchNo")); // vch no
                    sb.append(String.format("%15s", "Amount") + "\n"); // amount

                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%-18s", "")); // padding
                        sb.append(String.format("%15s", "Discount")); // discount
                        sb.append(String.format("%15s", "C.Amount") + "\n"); // collected amount
                    }
                    sb.append(seperator);
                    for (int i = 0; i < iTotalRecords; i++) {
                        Crr.moveToPosition(i);

                        if (xreq == 1) {
                            sb.append(String.format("%-42s", Crr.getString(7).trim()) + "\n"); // Mode
                        } else {
                            sb.append(String.format("%-40s", Crr.getString(4).trim())); // PArty
                            sb.append(String.format("%8s", Crr.getString(7).trim()) + "\n"); // Mode
                        }

                        sb.append(String.format("%-12s", Crr.getString(2).trim())); // Date
                        sb.append(String.format("%-21s", Crr.getString(3).trim())); // VchNo
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", Crr.getDouble(5))) + "\n"); // Amt
                        if (dbUtils.isAddDiscInReceipt()) {
                            DiscAmt = Crr.getDouble(8);
                            colAmt = Crr.getDouble(9);
                            sb.append(String.format("%-18s", "")); // padding
                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", DiscAmt))); // discount
                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", colAmt)) + "\n"); // collected amount
                        }
                    }
                    sb.append(seperator);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                Crr.close();
            }
            // This also returns true when no rows match; in that case nothing is printed.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

/**
 * Prints the combined sales, sales return and receipt entry identified by ID on a 3-inch printer
 * through EscPosPrinter. Every text row is laid out for 48 columns, and the padded widths on each
 * row add up to 48, e.g. 7+6+13+5+17 for item rows, 6+12+8+22 for totals and 9+9+6+10+14 for
 * return rows. Widening one field means narrowing another on the same row.
 */

    private int creatSRRData() {
        // The status is refreshed first so that a non-zero state stops the job before a single
        // line is sent.
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0) {
            return printfManager.getLastStatus();
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // One row links up to three vouchers. An SMID, RTMID or RECMID of zero, or no row at
            // all, skips that voucher's section.
            Cursor crPrintOrder = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            if (crPrintOrder == null) {
                return 0;
            }
            int printOrderCount = crPrintOrder.getCount();
            int salID = 0, retID = 0, recID = 0;
            if (printOrderCount > 0) {
                crPrintOrder.moveToPosition(0);
                crPrintOrder.getInt(0);
                salID = crPrintOrder.getInt(1);
                retID = crPrintOrder.getInt(2);
                recID = crPrintOrder.getInt(3);
            }
            String amountinwords = "", Remarks = "";
            double salesAmt = 0, receiptAmt = 0, SalReturnAmt = 0;
            int partyID = 0;
            String str, b;
            int NOD;
            if (salID > 0) {
                // The ifnull defaults keep the trim() calls below off null for these columns.
                // MailingName is used unless it is empty, in which case Party is. Indexes used
                // below: 3 VoucherAmount, 4 PartyID, 5 Party, 6 to 8 address lines, 11 GSTIN, 14
                // EnteredName, 15 VchType, 16 Narration.
                Cursor crSale = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                        "ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(salID), dbUtils.getCompanyId()});
                // Rows are read by column index below: 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10
                // disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
                // SecondUnit, 22 MUNOD, 23 ALTUNOD, 31 ConvQty, 33 AConvQty and 35 RateUnit.
                // Adding or moving a column shifts all of them. IncRate keeps enteredRate when the
                // company setting marks rates as inclusive. Otherwise it adds IGST and CESS, so
                // 100 at 18% IGST and 0 CESS with currencyNOD 2 gives 118.00. The tiny
                // 0.00000000000009 pushes values held just below a half upward before round(), so
                // 2.675, stored in binary as 2.67499999..., comes out as 2.68 rather than 2.67.
                Cursor crSaleDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                        + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                        + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),"
                        + "ifnull(XCount,0) ,ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
                        + " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(salID)});
                String salesLedgerTable = "";
                if (permissions.taxSeprate == 1) {
                    salesLedgerTable = "SalesLedgerDetails2";
                } else {
                    salesLedgerTable = "SalesLedgerDetails";
                }
                // Only ledger rows with a non-zero amount of either sign are listed, from the
                // table chosen by taxSeprate.
                Cursor crSaleLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + salesLedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(salID)});
                // Column 0 is the taxable sum of line totals. Column 1 adds VatAmt, CESSAmt and
                // ExciseAmt and is shown, as Sub Total, only in inclusive-rate mode.
                Cursor crSaleTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(salID)});
                if (crSale != null && crSale.getCount() > 0) {
                    stringBuilder.delete(0, stringBuilder.length());
                    crCompany.moveToPosition(0);
                    crSale.moveToPosition(0);
                    SAQRString = crSale.getString(crSale.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails = crSale.getString(crSale.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData = crSale.getString(crSale.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber = crSale.getString(crSale.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // The logo needs the setting, a loaded bitmap and a non-empty path. A failed
                    // bitmap print is logged and the slip continues without it.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);

                    if (crCompany.getString(4).trim().length() > 0)
                        stringBuilder.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        stringBuilder.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        stringBuilder.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        stringBuilder.append("PIN " + crCompany.getString(7) + "\n");
                    String address = "";
                    // Fields 16 and 18 are joined with a comma and empty ones are dropped: "A" and
                    // "B" give "A,B", while "" and "B" give "B". Fields 8 and 9 below are joined
                    // the same way.
                    if (crCompany.getString(16).trim().length() > 0)
                        address = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(18).trim();
                        else
                            address = crCompany.getString(18).trim();
                    }
                    if (address.trim().length() > 0)
                        stringBuilder.append(address + "\n");
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        address = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(9).trim();
                        else
                            address = crCompany.getString(9).trim();
                    }
                    if (address.trim().length() > 0)
                        stringBuilder.append(address + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        stringBuilder.append((crCompany.getString(10).trim()) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        stringBuilder.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");


                    stringBuilder.append("\n");

                    // The title is "INVOICE" when gstTax is 1000 or non-tax mode is on. Otherwise
                    // it is "INVOICE" when the plain-title setting is on, else "TAX INVOICE" or
                    // "BILL OF SUPPLY" according to hasTaxSales for this sale.
                    stringBuilder.append((permissions.gstTax != 1000 &&
                            !dbUtils.isUnregisteredCompany() ? dbUtils.isCompositionCompany() ? "INVOICE" : dbUtils.hasTaxSales(salID) ? "TAX INVOICE" : "BILL OF SUPPLY" : "INVOICE") + "\n");
                    printfManager.printStyledText(stringBuilder.toString(), 1, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    // '(copy)' word printing on hardcopy

                    if (dbUtils.isLimitPrintCount() && printMaxLimit > 0 && dbUtils.getPrintCount(Type, ID) > 0) {
                        stringBuilder.append(String.format("%48s", "(Copy)") + "\n");
                    }
                    stringBuilder.append(seperator);
                    stringBuilder.append("NO." + crSale.getString(0) + "\n");
                    stringBuilder.append(String.format("%-24s", "DATE " + crSale.getString(1)));
                    stringBuilder.append(String.format("%24s", "TIME " + crSale.getString(2)) + "\n");
                    stringBuilder.append(seperator);
                    // "%-10s" only pads and never cuts, so the 11-character label prints whole.
                    // The party name follows in its own styled call, and no newline is added here.
                    stringBuilder.append(String.format("%-10s", "Customer : "));
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    // For a "Cash" party the entered name in column 14 prints instead, when one
                    // was typed.
                    stringBuilder.append((crSale.getString(5).trim().equals("Cash") && crSale.getString(14).trim().length() > 0 ? crSale.getString(14).trim() : crSale.getString(5)) + "\n");
                    printfManager.printStyledText(stringBuilder.toString(), 0, 8, 10);
                    stringBuilder.delete(0, stringBuilder.length());
                    if (crSale.getString(6).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(crSale.getString(6) + "\n");
                    }
                    if (crSale.getString(7).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(crSale.getString(7) + "\n");
                    }
                    if (crSale.getString(8).trim().length() > 0) {
                        stringBuilder.append(String.format("%-10s", ""));
                        stringBuilder.append(crSale.getString(8) + "\n");
                    }
                    if (crSale.getString(11).trim().length() > 0) {

                        stringBuilder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        stringBuilder.append(crSale.getString(11) + "\n");
                    }
                    stringBuilder.append(seperator);
                    // consignee address
                    stringBuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSale, salID, 10, seperator));

                    stringBuilder.append(String.format("%-5s", "Sln"));
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    } else {
                        stringBuilder.append(String.format("%-43s", "ItemName") + "\n");
                    }
                    stringBuilder.append(String.format("%7s", "Qty"));
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%6s", "Tax"));
                        // "Inc.Rate" heads the Rate column under exactly the condition that swaps
                        // in IncRate on item rows. The extra header row below likewise matches the
                        // extra item row.
                        stringBuilder.append(String.format("%13s", dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate() ? "Inc.Rate" : "Rate"));
                    } else {
                        stringBuilder.append(String.format("%6s", "Unit"));
                        stringBuilder.append(String.format("%13s", "Rate"));
                    }
                    stringBuilder.append(String.format("%5s", "Disc"));
                    stringBuilder.append(String.format("%17s", "Amount") + "\n");
                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%7s", ""));
                        stringBuilder.append(String.format("%6s", ""));
                        stringBuilder.append(String.format("%13s", "Inc.Rate"));
                        stringBuilder.append(String.format("%5s", ""));
                        stringBuilder.append(String.format("%17s", "Inc.Amount") + "\n");
                    }
                    stringBuilder.append(seperator);
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    boolean freeItemAvail = false;
                    double Amount, Rate;
                    int i = 0;
                    int itemCount = 0;
                    // Only rows with Qty above zero get a serial number, so rows carrying only a
                    // free quantity don't use one up. Any row with fQty above zero sets
                    // freeItemAvail for the free section below, including rows already listed
                    // here.
                    for (i = 0; i < crSaleDetails.getCount(); i++) {
                        crSaleDetails.moveToPosition(i);
                        if (crSaleDetails.getDouble(4) > 0) {
                            freeItemAvail = true;
                        }
                        if (crSaleDetails.getDouble(3) > 0) {
                            itemCount = itemCount + 1;
                            stringBuilder.append(String.format("%-5s", itemCount + ""));
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                stringBuilder.append(String.format("%-43s", (crSaleDetails.getString(1) + "-" + crSaleDetails.getString(2))) + "\n");
                            } else {
                                stringBuilder.append(String.format("%-43s", (crSaleDetails.getString(1))) + "\n");
                            }
                            // Quantity decimals follow the item's unit: MUNOD normally, ALTUNOD
                            // when the row's Unit matches SecondUnit, and both default to 3 in the
                            // query. With NOD 3 the pattern is "%.3f", so 2.5 prints as 2.500.
                            NOD = crSaleDetails.getInt(22);
                            if (crSaleDetails.getString(5).trim().equals(crSaleDetails.getString(21))) {
                                NOD = crSaleDetails.getInt(23);
                            }
                            str = "%." + NOD + "f";
                            b = String.format(str, crSaleDetails.getDouble(3));
                            stringBuilder.append(String.format("%7s", b));
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                stringBuilder.append(String.format("%6s", MRApplication.decimal.format(crSaleDetails.getDouble(8))));
                            } else {
                                stringBuilder.append(String.format("%6s", crSaleDetails.getString(5)));
                            }
                            Rate = crSaleDetails.getDouble(6);

                            Amount = crSaleDetails.getDouble(17);
                            // This holds only when tax mode is on, non-tax mode is off, inclusive
                            // rate is enabled and the separate inclusive line is disabled. It must
                            // stay in step with the Rate header choice above. In that case the
                            // Rate column shows IncRate. Amount becomes InTotalAmt when an entered
                            // discount exists, otherwise Qty times IncRate, e.g. 2 x 118.00 =
                            // 236.00.
                            if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || !dbUtils.isIncRateInPrint() || dbUtils.isPrintBothRate())) {
                                Rate = crSaleDetails.getDouble(18);
                                Amount = ((crSaleDetails.getDouble(14) > 0 ? crSaleDetails.getDouble(19) : (crSaleDetails.getDouble(3) * Rate)));
                            }
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, Rate);
                            stringBuilder.append(String.format("%13s", b));
                            stringBuilder.append(String.format("%5s", MRApplication.decimal.format(crSaleDetails.getDouble(10))));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, Amount);
                            stringBuilder.append(String.format("%17s", b) + "\n");

                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                double itemIncRate = 0;
                                // The inclusive per-unit rate is InTotalAmt divided by the
                                // quantity in the rate's unit. That quantity is ConvQty when
                                // RateUnit matches FirstUnit and AConvQty otherwise, so 236.00
                                // over a quantity of 2 gives 118.00. A quantity of zero or less
                                // prints 0 instead of dividing.
                                if (crSaleDetails.getString(35).equals(crSaleDetails.getString(20))) {
                                    itemIncRate = crSaleDetails.getDouble(31);
                                } else {
                                    itemIncRate = crSaleDetails.getDouble(33);
                                }
                                if (itemIncRate > 0) {
                                    itemIncRate = dbUtils.roundValue(crSaleDetails.getDouble(19) / itemIncRate, currencyNOD);
                                } else {
                                    itemIncRate = 0;
                                }
                                stringBuilder.append(String.format("%7s", ""));
                                stringBuilder.append(String.format("%6s", ""));
                                str = "%." + currencyNOD + "f";
                                b = String.format(str, itemIncRate);
                                stringBuilder.append(String.format("%13s", b));
                                stringBuilder.append(String.format("%5s", ""));
                                str = "%." + currencyNOD + "f";
                                b = String.format(str, crSaleDetails.getDouble(19));
                                stringBuilder.append(String.format("%17s", b) + "\n");
                            }
                        }
                    }
                    // Free quantities print only the name and fQty, padding the other columns so
                    // each row still ends at column 48.
                    if (freeItemAvail) {
                        stringBuilder.append("*Free Items\n");
                        for (i = 0; i < crSaleDetails.getCount(); i++) {
                            crSaleDetails.moveToPosition(i);
                            if (crSaleDetails.getDouble(4) > 0) {
                                stringBuilder.append(String.format("%-5s", "**"));
                                stringBuilder.append(String.format("%-43s", crSaleDetails.getString(1)) + "\n");
                                NOD = crSaleDetails.getInt(22);
                                if (crSaleDetails.getString(5).trim().equals(crSaleDetails.getString(21))) {
                                    NOD = crSaleDetails.getInt(23);
                                }
                                str = "%." + NOD + "f";
                                b = String.format(str, crSaleDetails.getDouble(4));
                                stringBuilder.append(String.format("%7s", b));
                                stringBuilder.append(String.format("%6s", ""));
                                stringBuilder.append(String.format("%13s", ""));
                                stringBuilder.append(String.format("%5s", ""));
                                stringBuilder.append(String.format("%17s", "") + "\n");
                            }
                        }
                    }// free items
                    stringBuilder.append(seperator);
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());

                    // The cursor is closed only after the free-item pass, which walks it a second
                    // time.
                    crSaleDetails.close();
                    crSaleTotals.moveToPosition(0);
                    // This Sub Total includes tax. The row after it always shows SUM(total), as
                    // Taxable Amt or Sub Total.
                    if (dbUtils.isIncRateInPrint()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crSaleTotals.getDouble(1));
                        stringBuilder.append(String.format("%30s", b) + "\n");
                        stringBuilder.append(seperator);
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());
                    }
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Sub Total"));
                    }
                    stringBuilder.append(String.format("%8s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, crSaleTotals.getDouble(0));
                    stringBuilder.append(String.format("%22s", b) + "\n");
                    crSaleTotals.close();
                    for (i = 0; i < crSaleLedgerDetails.getCount(); i++) {
                        crSaleLedgerDetails.moveToPosition(i);
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", crSaleLedgerDetails.getString(0).trim()));
                        stringBuilder.append(String.format("%8s", ":"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crSaleLedgerDetails.getDouble(2));
                        stringBuilder.append(String.format("%22s", b) + "\n");
                    }
                    crSaleLedgerDetails.close();
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    stringBuilder.append(String.format("%-6s", ""));
                    stringBuilder.append(String.format("%-12s", "Total"));
                    str = "%." + currencyNOD + "f";
                    // Total is the stored VoucherAmount, not recomputed from the rows above.
                    b = String.format(str, crSale.getDouble(3));
                    stringBuilder.append(String.format("%30s", b) + "\n");
                    printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                    // partyID is only ever set here, so when the entry has no sales voucher it
                    // stays 0 for the balance block.
                    salesAmt = crSale.getDouble(3);
                    partyID = crSale.getInt(4);

                    // Amount in words is only produced for a sales voucher, so entries without one
                    // skip it. The second argument is column 15, VchType.
                    amountinwords = dbUtils.getVoucherDeclaration("SALES", crSale.getString(15));
                    if (dbUtils.isLpoDetailsInPrint() && crSale.getString(crSale.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                        stringBuilder.append(String.format(seperator));
                        stringBuilder.append("LPO NO :" + crSale.getString(crSale.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        stringBuilder.append("LPO DATE :" + crSale.getString(crSale.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());
                    }

                    if (dbUtils.isNarrationInPrint() && crSale.getString(16).trim().length() > 0)
                        Remarks = "Narration : " + crSale.getString(16).trim();
                    else Remarks = "";
                } else {
                    amountinwords = "";
                    partyID = 0;
                    salesAmt = 0;
                    Remarks = "";
                }
                if (crSale != null) crSale.close();
            }
            if (retID > 0) {

                Cursor crRT = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails," +
                        "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(retID), dbUtils.getCompanyId()});
                // Indexes used below: 3 is Qty+DQty, 4 is RPQty, 5 Unit, 6 Rate, 17 total. Unlike
                // sales, every return row gets a serial number.
                Cursor crRTDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,"
                        + "enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(retID)});

                String saleRetLedgerTable = "";
                if (permissions.taxSeprate == 1) {
                    saleRetLedgerTable = "SalesReturnLedgerDetails2";
                } else {
                    saleRetLedgerTable = "SalesReturnLedgerDetails";
                }

                Cursor crRTLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + saleRetLedgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(retID)});


                Cursor crRTTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(retID)});
                // A null cursor counts the return as 0 in the balance block.
                if (crRT == null) {
                    SalReturnAmt = 0;
                } else {
                    if (crRT.getCount() > 0) {
                        stringBuilder.delete(0, stringBuilder.length());
                        crCompany.moveToPosition(0);
                        crRT.moveToPosition(0);

                        RTINDEIDetails = crRT.getString(crRT.getColumnIndexOrThrow("INDEIDetails")).trim();
                        RTINDEIQREncryptedData = crRT.getString(crRT.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                        RTINDEIIRNNumber = crRT.getString(crRT.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                        printfManager.printStyledText("SALES RETURN" + "\n", 1, 0, 0);
                        stringBuilder.append(seperator);
                        stringBuilder.append("NO." + crRT.getString(0) + "\n");
                        stringBuilder.append(seperator);
                        stringBuilder.append(String.format("%-5s", "Sln"));
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            stringBuilder.append(String.format("%-43s", "ItemName-HSN") + "\n");
                        } else {
                            stringBuilder.append(String.format("%-43s", "ItemName") + "\n");
                        }
                        // Without RP qty the first 9-column slot is left blank and RTQty moves
                        // right, keeping rows at 48 columns and under their header.
                        if (dbUtils.isRpQty()) {
                            stringBuilder.append(String.format("%9s", "RTQty"));
                            stringBuilder.append(String.format("%9s", "RP.Qty"));
                        } else {
                            stringBuilder.append(String.format("%9s", ""));
                            stringBuilder.append(String.format("%9s", "RTQty"));
                        }
                        stringBuilder.append(String.format("%6s", "Unit"));
                        stringBuilder.append(String.format("%10s", "Rate"));
                        stringBuilder.append(String.format("%14s", "Amount") + "\n");
                        stringBuilder.append(seperator);
                        for (int k = 0; k < crRTDetails.getCount(); k++) {
                            crRTDetails.moveToPosition(k);
                            stringBuilder.append(String.format("%-5s", (k + 1) + ""));
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                stringBuilder.append(String.format("%-43s", (crRTDetails.getString(1) + "-" + crRTDetails.getString(2))) + "\n");
                            } else {
                                stringBuilder.append(String.format("%-43s", (crRTDetails.getString(1))) + "\n");
                            }
                            if (dbUtils.isRpQty()) {
                                stringBuilder.append(String.format("%9s", MRApplication.decimal.format(crRTDetails.getDouble(3))));
                                stringBuilder.append(String.format("%9s", MRApplication.decimal.format(crRTDetails.getDouble(4))));
                            } else {
                                stringBuilder.append(String.format("%9s", ""));
                                stringBuilder.append(String.format("%9s", MRApplication.decimal.format(crRTDetails.getDouble(3))));
                            }
                            stringBuilder.append(String.format("%6s", crRTDetails.getString(5)));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, crRTDetails.getDouble(6));
                            stringBuilder.append(String.format("%10s", b));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, crRTDetails.getDouble(17));
                            stringBuilder.append(String.format("%14s", b) + "\n");
                        }
                        stringBuilder.append(seperator);
                        crRTDetails.close();
                        crRTTotals.moveToPosition(0);
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            stringBuilder.append(String.format("%-6s", ""));
                            stringBuilder.append(String.format("%-12s", "Taxable Amt"));
                        } else {
                            stringBuilder.append(String.format("%-6s", ""));
                            stringBuilder.append(String.format("%-12s", "Sub Total"));
                        }
                        stringBuilder.append(String.format("%8s", ":"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crRTTotals.getDouble(0));
                        stringBuilder.append(String.format("%22s", b) + "\n");
                        crRTTotals.close();
                        for (int i = 0; i < crRTLedgerDetails.getCount(); i++) {
                            crRTLedgerDetails.moveToPosition(i);
                            stringBuilder.append(String.format("%-6s", ""));
                            stringBuilder.append(String.format("%-12s", crRTLedgerDetails.getString(0).trim()));
                            stringBuilder.append(String.format("%8s", ":"));
                            str = "%." + currencyNOD + "f";
                            b = String.format(str, crRTLedgerDetails.getDouble(2));
                            stringBuilder.append(String.format("%22s", b) + "\n");
                        }
                        crRTLedgerDetails.close();
                        stringBuilder.append(String.format("%-6s", ""));
                        stringBuilder.append(String.format("%-12s", "Total"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crRT.getDouble(3));
                        stringBuilder.append(String.format("%30s", b) + "\n");
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());
                        SalReturnAmt = crRT.getDouble(3);

                    }
                    crRT.close();
                }
            }
            if (recID > 0) {
                // Mode (column 13) is 'Cash' for cash receipts and the Account name otherwise.
                // Columns 15 to 18 are cheque date, cheque number, bank and branch.
                Cursor crRec = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                        "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration" +
                        " from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(recID), dbUtils.getCompanyId()});
                if (crRec == null) {
                    receiptAmt = 0;
                } else {
                    if (crRec.getCount() > 0) {
                        stringBuilder.delete(0, stringBuilder.length());
                        crCompany.moveToPosition(0);
                        crRec.moveToPosition(0);
                        printfManager.printStyledText("RECEIPT INVOICE" + "\n", 0, 0, 0);
                        stringBuilder.append(seperator);
                        stringBuilder.append("NO." + crRec.getString(0) + "\n");
                        stringBuilder.append(seperator);
                        stringBuilder.append("Received By : " + crRec.getString(13) + "\n");
                        // Cheque details print for every mode except "Cash" and "UPI", compared
                        // after trimming.
                        if (!(crRec.getString(13).trim().equals("Cash") || crRec.getString(13).trim().equals("UPI"))) {
                            stringBuilder.append(" Cheque No     : " + crRec.getString(16) + "\n");
                            stringBuilder.append(" Cheque Date   : " + crRec.getString(15) + "\n");
                            stringBuilder.append(" Bank Name     : " + crRec.getString(17) + "\n");
                            stringBuilder.append(" Branch Name   : " + crRec.getString(18) + "\n");
                        }
                        stringBuilder.append(seperator);
                        stringBuilder.append(String.format("%-12s", "Amount"));
                        str = "%." + currencyNOD + "f";
                        b = String.format(str, crRec.getDouble(3));
                        stringBuilder.append(String.format("%36s", b) + "\n");
                        printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                        stringBuilder.delete(0, stringBuilder.length());

                        receiptAmt = crRec.getDouble(3);
                    }
                    crRec.close();
                }
            }

            if (dbUtils.isOutstandingInPrint()) {
                double prevBal = 0;
                printfManager.feedLines(1);
                stringBuilder.append(seperator_);
                stringBuilder.append(String.format("%-12s", "Prev.Balance"));
                stringBuilder.append(String.format("%6s", ":"));
                // A negative balance prints as a positive amount with the Credit label, a positive
                // one with Debit, and zero with no label. For example, -250.5 at currencyNOD 2
                // prints "250.50 Credit".
                prevBal = dbUtils.getOutstandingBeforeBill(partyID, Type, salID);

                if (prevBal < 0) {
                    str = "%." + currencyNOD + "f";
                    prevBal = prevBal * -1;
                    b = String.format(str, prevBal);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Credit))) + "\n");
                } else if (prevBal > 0) {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, prevBal);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Debit))) + "\n");
                } else {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, prevBal);
                    stringBuilder.append(String.format("%30s", b) + "\n");
                }

                // Each voucher that is present overwrites bal, so the closing Balance comes from
                // the last of sales, receipt and return that exists, and is zero when none do.
                double bal = 0;
                if (salID > 0) {
                    stringBuilder.append(String.format("%-15s", "Sales AMT"));
                    stringBuilder.append(String.format("%3s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, salesAmt);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Credit))) + "\n");
                    bal = dbUtils.getOutstandingThroughBill(partyID, "SALES", salID);
                }
                if (recID > 0) {
                    stringBuilder.append(String.format("%-15s", "Receipt AMT"));
                    stringBuilder.append(String.format("%3s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, receiptAmt);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Debit))) + "\n");
                    bal = dbUtils.getOutstandingThroughBill(partyID, "RECEIPT", recID);
                }
                if (retID > 0) {
                    stringBuilder.append(String.format("%-15s", "S.Return AMT"));
                    stringBuilder.append(String.format("%3s", ":"));
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, SalReturnAmt);
                    stringBuilder.append(String.format("%30s", (b + " " + getResources().getString(R.string.Debit))) + "\n");
                    bal = dbUtils.getOutstandingThroughBill(partyID, "SALESRETURN", retID);
                }
                stringBuilder.append(String.format("%-15s", "Balance"));
                stringBuilder.append(String.format("%3s", ":"));

                if (bal < 0) {
                    str = "%." + currencyNOD + "f";
                    bal = bal * -1;
                    b = String.format(str, bal);
                    // Here the label comes before the amount, unlike Prev.Balance above.
                    stringBuilder.append(String.format("%30s", (getResources().getString(R.string.Credit) + " " + b)) + "\n");
                } else if (bal > 0) {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, bal);
                    stringBuilder.append(String.format("%30s", (getResources().getString(R.string.Debit) + " " + b)) + "\n");
                } else {
                    str = "%." + currencyNOD + "f";
                    b = String.format(str, bal);
                    stringBuilder.append(String.format("%30s", b) + "\n");
                }

                stringBuilder.append(seperator_);
                printfManager.printStyledText(stringBuilder.toString(), 0, 0, 0);
                stringBuilder.delete(0, stringBuilder.length());
            }

            if (Remarks.trim().length() > 0) {
                printfManager.feedLines(1);
                printfManager.printStyledText(Remarks + "\n", 0, 0, 0);
            }
            if (amountinwords.length() > 0) {
                printfManager.feedLines(1);
                // The text is cut into pieces of 48 characters so each piece fits one printed
                // line.
                List<String> strings = Utils.splitEqually(amountinwords.trim(), 48);
                for (int i = 0; i < strings.size(); i++) {
                    printfManager.printStyledText(strings.get(i) + "\n", 0, 0, 0);
                }
            }

            // IEI gates both e-invoice blocks. Each block needs its Details flag to be "Yes" and a
            // non-empty IRN number before its QR and number print.
            if (permissions.IEI == 1) {
                if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                    Bitmap bitmap = Utils.getQrCode(INDEIQREncryptedData);
                    printfManager.feedLines(1);
                    try {
                        printfManager.printBitmap(bitmap, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stringBuilder.append("IRN NUMBER (Sales)\n");
                    stringBuilder.append(INDEIIRNNumber);
                    printfManager.printStyledText(stringBuilder.toString(), 1, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                }
                if (RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {
                    Bitmap bitmap = Utils.getQrCode(RTINDEIQREncryptedData);
                    printfManager.feedLines(1);
                    try {
                        printfManager.printBitmap(bitmap, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    stringBuilder.append("IRN NUMBER (Sales Return)\n");
                    stringBuilder.append(RTINDEIIRNNumber);
                    printfManager.printStyledText(stringBuilder.toString(), 1, 0, 0);
                    stringBuilder.delete(0, stringBuilder.length());
                }
            }
            // This QR prints only when Type is "SALES", the SA QR setting is on and the sales row
            // carried data for it.
            if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                Bitmap bitmap = Utils.getQrCode(SAQRString);
                printfManager.feedLines(1);
                try {
                    printfManager.printBitmap(bitmap, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (dbUtils.isPrintDateInBtPrinter()) {
                printfManager.feedLines(1);
                printfManager.printStyledText("Printed on "
                        + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
            }
            crPrintOrder.close();
            return 0;
        } catch (Exception e) {
            // Get the Exception message
            tvMessage.setText(e.toString());
            // Any exception above, including one from getColumnIndexOrThrow, ends the job here
            // after its text has been shown.
            return -110;
        }

    }

/**
 * Prints a stored sales voucher as a 48-column receipt on a 3-inch ESC/POS printer. Every row
 * layout below adds up to 48 characters so the columns line up on paper.
 */
   /**
    * Returns the printer's status code if it reports one, -110 if anything throws, and 0
    * otherwise. Expects printfManager, permissions, crCompany, tvMessage and db to be set before
    * it is called.
    */
   private int creatSalesData()
    {
        // The status is read before any query runs, so a printer that is not ready returns its own
        // nonzero code and nothing is sent.
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus()!=0)
            return printfManager.getLastStatus();

        StringBuilder builder=new StringBuilder();

        try
        {
            // Later code reads this row by position as well as by name: 0 VoucherNo, 1 date, 2
            // time, 3 VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14
            // EnteredName, 15 VchType, 16 Narration. Reordering the select list breaks those
            // reads. The ifnull defaults give the later trim() calls '' or 'No' instead of null.
            // The LEFT JOIN makes RecAMT 0 when there is no receipt.
            Cursor cr=db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT," +
                    "ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                    " from SalesMaster " +
                    " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId " +
                    "where sm._id =? and sm.CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Column positions used below: 1 ItemName, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8
            // IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21
            // SecondUnit, 22 MUNOD, 23 ALTUNOD, 26-28 XField/XQty/XCount, 31 ConvQty, 33 AConvQty,
            // 35 RateUnit. IncRate adds IGST+CESS percent unless rates are already inclusive. For
            // example, rate 100 with IGST 5 and CESS 1 gives 106.00. The tiny added constant
            // pushes a value stored just under a .5 boundary over it before round(). Unit decimals
            // default to 3.
            Cursor crDetails=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                    "round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
                    "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode" +
                    ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty" +
                    ",ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails " +
                    "sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",new String[]{String.valueOf(ID)});

            Cursor crTax;

            // The ledger rows come from one of two tables, depending on the taxSeprate permission.
            String taxSeprate=(permissions.taxSeprate==1)?"SalesLedgerDetails2":"SalesLedgerDetails";
            // "Amount>0 OR Amount<0" drops rows whose amount is zero, and also rows where it is
            // NULL.
            Cursor crLedger=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxSeprate+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

            // Column 0 is the taxable sum and is printed as "Taxable Amt" or "Sub Total". Column 1
            // adds VAT, CESS and excise and is printed only when isIncRateInPrint is true.
            Cursor crTot=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal " +
                    " from SalesDetails where MID=?",new String[]{String.valueOf(ID)});

            if(cr!=null)
            {
                if(cr.getCount()>0)
                {
                    builder.delete(0,builder.length());
                    // crCompany is read by position from its first row: 3 name, 4-7 address and
                    // PIN, 8-9 and 16/18 combined lines, 10, and 12 tax number.
                    crCompany.moveToPosition(0);cr.moveToPosition(0);
                    String mode;
                    // An empty SalesMode is treated as a credit sale throughout the rest of the
                    // method.
                    if(cr.getString(cr.getColumnIndexOrThrow("SalesMode")).length()>0)
                        mode=cr.getString(cr.getColumnIndexOrThrow("SalesMode"));
                    else
                        mode="Credit";

                    int RecId=cr.getInt(cr.getColumnIndexOrThrow("RecId"));
                    double recAmt=cr.getDouble(cr.getColumnIndexOrThrow("RecAMT"));
                    SAQRString=cr.getString(cr.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    if(dbUtils.isLogoInPrint())
                    {
                        if (logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                            try {
                                // A failure while printing the logo is only logged, and the
                                // receipt continues without it.
                                printfManager.printBitmap(logoimg, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    printfManager.feedLines(1); //Change line
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1,1, 16);

                    if(crCompany.getString(4).trim().length()>0)
                        builder.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        builder.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        builder.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        builder.append("PIN "+crCompany.getString(7)+"\n");

                    // The two parts are joined with a comma and empty ones are skipped. "A" and
                    // "B" give "A,B"; only "B" gives "B".
                    String city="";
                    if(crCompany.getString(16).trim().length()>0)
                        city=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0)
                    {
                        if(city.trim().length()>0)
                            city=city+","+crCompany.getString(18).trim();
                        else
                            city=crCompany.getString(18).trim();
                    }
                    if(city.trim().length()>0)
                        builder.append(city+"\n");

                    String state="";
                    if(crCompany.getString(8).trim().length()>0)
                        state=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0)
                    {
                        if(state.trim().length()>0)
                            state=state+","+crCompany.getString(9).trim();
                        else
                            state=crCompany.getString(9).trim();
                    }
                    if(state.trim().length()>0)
                        builder.append(state+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        builder.append(crCompany.getString(10).trim()+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                        builder.append((permissions.gstTax==1)?"GSTIN "+crCompany.getString(12).trim()+"\n":"TRN "+crCompany.getString(12).trim()+"\n");

                    builder.append("\n");
                    printfManager.printStyledText(builder.toString(),1,0,0);
                    builder.delete(0,builder.length());

                    // "INVOICE" when gstTax is 1000 or isUnregisteredCompany holds. Otherwise, if isCompositionCompany is false, hasTaxSales(ID)
                    // chooses between "TAX INVOICE" and "BILL OF SUPPLY".
                    String type = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) ?
                            "INVOICE" : (!dbUtils.isCompositionCompany()) ?
                            (dbUtils.hasTaxSales(ID) ? "TAX INVOICE" : "BILL OF SUPPLY") : "INVOICE";
                    printfManager.printStyledText(type+"\n",1,0,0);
                    if (dbUtils.isSalesLblPrint() && mode.equals("Credit")) {
                        // A credit voucher is labelled a cash sale when a receipt is linked and
                        // covers the voucher amount. Amount 500 with 500 received gives "(cash
                        // sale)"; with 400 received it gives "(credit sale)".
                        String title = (RecId > 0 && cr.getDouble(3) <= recAmt) ? "(cash sale)" : "(credit sale)";
                        printfManager.printStyledText(title+"\n",1,0,0);
                    }

                    builder.delete(0,builder.length());

                    // The marker is right-aligned in 42 columns and printed only when getPrintCount reports a
                    // value above zero.
                    if(dbUtils.isLimitPrintCount() && printMaxLimit>0 && dbUtils.getPrintCount(Type,ID)>0)
                        builder.append(String.format("%42s","(Copy)")+"\n");

                    builder.append(seperator);

                    builder.append("NO."+cr.getString(0)+"\n");
                    // 24 left-aligned plus 24 right-aligned gives one 48-column line.
                    builder.append(String.format("%-24s","DATE "+cr.getString(1)));
                    builder.append(String.format("%24s","TIME "+cr.getString(2))+"\n");
                    builder.append(seperator);
                    builder.append(String.format("%-10s","Customer : "));
                    printfManager.printStyledText(builder.toString(),0,0,0);
                    builder.delete(0,builder.length());
                    // For the party "Cash", the name entered on the voucher is printed instead
                    // when one exists.
                    builder.append((cr.getString(5).trim().equals("Cash") && cr.getString(14).trim().length()>0)?cr.getString(14).trim()+"\n":cr.getString(5) + "\n");

                    printfManager.printStyledText(builder.toString(),0,8,10);

                    builder.delete(0,builder.length());

                    if(cr.getString(6).trim().length()>0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(6)+"\n");
                    }
                    if(cr.getString(7).trim().length()>0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(7)+"\n");
                    }
                    if(cr.getString(8).trim().length()>0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(8)+"\n");
                    }
                    if(cr.getString(11).trim().length()>0) {
                        builder.append(String.format("%-10s", (permissions.gstTax==1)?"GSTIN ":"TRN "));
                        builder.append(cr.getString(11)+"\n");
                    }
                    builder.append(seperator);

                    builder.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));

                    builder.append(String.format("%-5s","Sln"));
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
                        builder.append(String.format("%-43s","ItemName")+"\n");
                    else
                        builder.append(String.format("%-43s","ItemName-HSN")+"\n");
                    if(dbUtils.isXFieldInPrint()){
                        builder.append(String.format("%7s",dbUtils.getXField1Label()));
                        builder.append(String.format("%7s",dbUtils.getXField2Label())+"\n");
                    }
                    // Column widths 7+6+13+5+17 = 48 must match the item rows below. String.format
                    // pads but never truncates, so a longer value shifts the rest of its line to
                    // the right.
                    builder.append(String.format("%7s","Qty"));
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
                        builder.append(String.format("%6s","Unit"));
                    else
                        builder.append(String.format("%6s","Tax"));
                    builder.append(String.format("%13s", (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) ? "Inc.Rate" : "Rate"));
                    builder.append(String.format("%5s","Disc"));
                    builder.append(String.format("%17s","Amount")+"\n");

                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
                    {
                        builder.append(String.format("%7s", ""));
                        builder.append(String.format("%6s",""));
                        builder.append(String.format("%13s","Inc.Rate"));
                        builder.append(String.format("%5s",""));
                        builder.append(String.format("%17s","Inc.Amount")+"\n");
                    }


                    builder.append(seperator);
                    printfManager.printStyledText(builder.toString(),0,0,0);
                    builder.delete(0,builder.length());

                    // The first pass numbers only rows with a sold quantity. A row holding only a
                    // free quantity gets no serial number, but it sets hasFreeItems so the second
                    // pass lists it.
                    boolean hasFreeItems=false;int SLN=0;
                    for(int j=0;j<crDetails.getCount();j++)
                    {
                        crDetails.moveToPosition(j);
                        if(crDetails.getDouble(4)>0)
                            hasFreeItems=true;
                        if(crDetails.getDouble(3)>0)
                        {
                            SLN++;
                            builder.append(String.format("%-5s",""+SLN));
                            if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
                                builder.append(String.format("%-43s",""+crDetails.getString(1))+"\n");
                            else
                                builder.append(String.format("%-43s",""+crDetails.getString(1)+"-"+crDetails.getString(2))+"\n");
                            if(dbUtils.isXFieldInPrint()&& crDetails.getString(26).trim().length()>0){
                                builder.append((crDetails.getDouble(27)>0)?String.format("%7s",crDetails.getDouble(27)):"-");
                                builder.append(((crDetails.getDouble(28)>0)?String.format("%7s",crDetails.getDouble(28)):"-")+"\n");
                            }
                            // Decimals follow the unit: ALTUNOD when the row's unit matches the
                            // item's second unit, MUNOD otherwise. With 3 decimals, qty 2 prints
                            // as "  2.000".
                            int nod=crDetails.getInt(22);
                            if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                nod=crDetails.getInt(23);
                            builder.append(String.format("%7s",String.format("%."+nod+"f",crDetails.getDouble(3))));
                            if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
                                builder.append(String.format("%6s",crDetails.getString(5)));
                            else
                                builder.append(String.format("%6s",MRApplication.decimal.format(crDetails.getDouble(8))));
                            double rate=crDetails.getDouble(6),amt=crDetails.getDouble(17);

                            // In inclusive-rate mode the rate shown is IncRate. The amount is
                            // InTotalAmt when a discount was entered, otherwise qty times IncRate.
                            // For example, qty 2 at 106.00 shows 212.00.
                            if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                rate = crDetails.getDouble(18);
                                amt = (crDetails.getDouble(14) > 0) ? crDetails.getDouble(19) :
                                        crDetails.getDouble(3) * rate;
                            }
                            builder.append(String.format("%13s",String.format("%."+currencyNOD+"f",rate)));
                            builder.append(String.format("%5s",MRApplication.decimal.format(crDetails.getDouble(10))));
                            builder.append(String.format("%17s",String.format("%."+currencyNOD+"f",amt))+"\n");

                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
                            {
                                // The quantity used is ConvQty when the rate unit is the first
                                // unit, AConvQty otherwise. A zero quantity leaves iRate at 0, so
                                // there is no division by zero.
                                double rqty=crDetails.getString(35).equals(crDetails.getString(20))?
                                        crDetails.getDouble(31):crDetails.getDouble(33),iRate=0;
                                if(rqty>0)
                                    iRate=dbUtils.roundValue(crDetails.getDouble(19)/rqty,currencyNOD);
                                builder.append(String.format("%7s", ""));
                                builder.append(String.format("%6s",""));
                                builder.append(String.format("%13s",String.format("%."+currencyNOD+"f",iRate)));
                                builder.append(String.format("%5s",""));
                                builder.append(String.format("%17s",String.format("%."+currencyNOD+"f",crDetails.getDouble(19)))+"\n");

                            }

                        }
                    }
                    if(hasFreeItems)
                    {
                        builder.append("*Free Items\n");
                        // The second pass lists only free quantities, marked "**". Their rate,
                        // discount and amount columns stay blank but keep the 48-column width.
                        for(int j=0;j<crDetails.getCount();j++)
                        {
                            crDetails.moveToPosition(j);
                            if(crDetails.getDouble(4)>0)
                            {
                                builder.append(String.format("%-5s","**"));
                                builder.append(String.format("%-43s",""+crDetails.getString(1))+"\n");
                                int nod=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                    nod=crDetails.getInt(23);
                                builder.append(String.format("%7s",String.format("%."+nod+"f",crDetails.getDouble(4))));
                                builder.append(String.format("%6s",""));
                                builder.append(String.format("%13s",""));
                                builder.append(String.format("%5s",""));
                                builder.append(String.format("%17s","")+"\n");
                            }
                        }
                    }
                    builder.append(seperator);
                    printfManager.printStyledText(builder.toString(),0,0,0);
                    builder.delete(0,builder.length());
                    // crDetails is closed only after both passes, because each pass walks it from
                    // the start.
                    crDetails.close();

                    crTot.moveToPosition(0);
                    {
                        if (dbUtils.isIncRateInPrint())
                        {
                            builder.append(String.format("%-6s", ""));
                            builder.append(String.format("%-12s", "Sub Total"));
                            builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTot.getDouble(1))) + "\n");
                            builder.append(seperator);
                            printfManager.printStyledText(builder.toString(), 0, 0, 0);
                            builder.delete(0, builder.length());
                        }
                    }

                    // 6+12+8+22 = 48 columns, with the colon at column 26.
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        builder.append(String.format("%-6s", ""));
                        builder.append(String.format("%-12s", "Sub Total"));
                    }else
                    {
                        builder.append(String.format("%-6s", ""));
                        builder.append(String.format("%-12s", "Taxable Amt"));
                    }
                    builder.append(String.format("%8s", ":"));
                    builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTot.getDouble(0))) + "\n");
                    crTot.close();

                    // Each nonzero ledger line, such as a charge or a tax, is printed under the
                    // taxable amount in the same layout.
                    for (int i=0;i<crLedger.getCount();i++) {
                        crLedger.moveToPosition(i);
                        builder.append(String.format("%-6s", ""));
                        builder.append(String.format("%-12s", crLedger.getString(0).trim()));
                        builder.append(String.format("%8s", ":"));
                        builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();
                    printfManager.printStyledText( builder.toString(),0,0,0);
                    builder.delete(0,builder.length());

                    builder.append(String.format("%-6s", ""));
                    builder.append(String.format("%-12s","Total"));
                    // The total printed is the voucher's stored amount, not a sum of the lines
                    // above.
                    builder.append(String.format("%30s",String.format("%."+currencyNOD+"f", cr.getDouble(3)))+"\n");


                    if(dbUtils.isAmtInWordsPrint())
                    {
                        builder.append(seperator);
                        builder.append("Amount(in words) : "+dbUtils.getMainCurrency() +" "+ EnglishNumberToWords.convert(cr.getDouble(3))+"\n");
                        builder.append(seperator);
                    }

                    printfManager.printStyledText( builder.toString(),0,8,12);
                    builder.delete(0,builder.length());

                    if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                        if (dbUtils.isTaxSummaryInPrint())
                        {
                            // Only lines with IGST above zero are summarised, in one group per
                            // rate combination. Columns: 0 taxable sum, 1 CGST, 2 SGST, 3 CGST
                            // amount, 4 SGST amount, 5 IGST amount, 6 IGST rate. Tax is rounded
                            // per line before summing, so a summary amount can differ slightly
                            // from rounding the group total once.
                            crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
                            if (crTax != null)
                            {
                                if (crTax.getCount() > 0)
                                {
                                    builder.append(String.format(seperator));
                                    builder.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    builder.append(String.format("%-10s", "Tax.Par"));
                                    builder.append(String.format("%19s", "Value"));
                                    builder.append(String.format("%19s", "Amount") + "\n");
                                    for (int i=0;i<crTax.getCount();i++) {
                                        crTax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When isPartyStateValid is true for this party, name and mode, the
                                            // group prints as a CGST and an SGST row, each showing
                                            // the full taxable value. Otherwise it prints as a
                                            // single IGST row.
                                            if (dbUtils.isPartyStateValid(cr.getInt(4), cr.getString(5), mode)) {
                                                builder.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                                builder.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                builder.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            // Without GST the IGST column holds the rate and
                                            // amount, labelled VAT.
                                            builder.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                            builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            builder.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }

                                    }
                                    printfManager.printStyledText( builder.toString(),0,0,0);
                                    builder.delete(0,builder.length());

                                }
                                crTax.close();
                            }
                        }
                    }

                    // Payment mode is printed only for non-credit sales, and "Account" is shown as
                    // "Card".
                    if (!mode.equals("Credit")) {
                        String rmode = cr.getString(cr.getColumnIndexOrThrow("RMode"));
                        if(rmode.length()>0) {
                            builder.append(String.format(seperator));
                            builder.append("Payment Mode :" + ((rmode.equals("Account")) ? "Card" : rmode) + "\n");
                            printfManager.printStyledText( builder.toString(),0,0,0);
                            builder.delete(0,builder.length());
                        }

                    }

                    if (dbUtils.isLpoDetailsInPrint() && cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

                        builder.append(String.format(seperator));
                        builder.append("LPO NO :" + cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        builder.append("LPO DATE :" + cr.getString(cr.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printStyledText( builder.toString(),0,0,0);
                        builder.delete(0,builder.length());
                    }

                    if(dbUtils.isOutstandingInPrint()) {

                        printfManager.feedLines(1); //Change line
                        builder.append(String.format("%-12s","Prev.Balance"));
                        builder.append(String.format("%6s",":"));
                        // A balance is printed without its sign, with the cr text for negative and
                        // dr for positive. Zero gets no suffix.
                        double preBal = dbUtils.getOutstandingBeforeBill(cr.getInt(4), Type, ID);
                        double closingBal = dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);
                        if (preBal < 0)
                            builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBal * -1) + " " + getResources().getString(R.string.cr))+"\n");
                        else if (preBal > 0)
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", preBal) + " " + getResources().getString(R.string.dr))+"\n");
                        else
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", preBal))+"\n");

                        if(mode.equals("Credit"))
                        {
                          builder.append(String.format("%-12s","Sales AMT"));
                          builder.append(String.format("%6s",":"));
                          builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", cr.getDouble(3)) + " " + getResources().getString(R.string.cr))+"\n");
                          // On a credit sale with a linked receipt, the received amount is added
                          // to the closing balance before it is printed. -300 with 100 received
                          // prints "200.00" with the cr text.
                          if (RecId > 0) {
                              builder.append(String.format("%-12s","Received AMT"));
                              builder.append(String.format("%6s",":"));
                              builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.dr))+"\n");
                              closingBal += recAmt;
                          }
                        }

                        builder.append(String.format("%-12s","Balance"));
                        builder.append(String.format("%6s",":"));

                        if (closingBal < 0)
                            builder.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBal * -1) + " " + getResources().getString(R.string.cr))+"\n");
                        else if (closingBal > 0)
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", closingBal) + " " + getResources().getString(R.string.dr))+"\n");
                        else
                            builder.append(String.format("%30s",String.format("%." + currencyNOD + "f", closingBal))+"\n");

                        printfManager.printStyledText( builder.toString(),0,0,0);
                        builder.delete(0,builder.length());
                    }

                    if (dbUtils.isNarrationInPrint() && cr.getString(16).trim().length() > 0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+cr.getString(16).trim()+"\n", 0,0,0);

                    }

                    String footerNote=dbUtils.getVoucherDeclaration("SALES",cr.getString(15));
                    if(footerNote.length()>0) {
                        printfManager.feedLines(1);
                        // The footer is cut into 48-character pieces, one printed line each.
                        List<String> line = Utils.splitEqually(footerNote.trim(), (3 * 16));
                        for (int j=0;j<line.size();j++) {
                            printfManager.printStyledText(line.get(j)+"\n", 0,0,0);
                        }
                    }

                    if(dbUtils.isSalesmanNamePrint())
                    {
                        printfManager.feedLines(1);
                        builder.append(String.format("%-24s","S.MAN :"+dbUtils.getSalesman()));
                        builder.append(String.format("%-24s","R.NAME:")+"\n");

                        builder.append(String.format("%-24s","Mob:"+dbUtils.getSalesmanMobile()));
                        builder.append(String.format("%-24s","Mob:")+"\n");

                        builder.append(String.format("%-24s","SIGN:"));
                        builder.append(String.format("%-24s","SIGN:")+"\n");

                        printfManager.printStyledText( builder.toString(),0,0,0);
                        builder.delete(0,builder.length());
                    }

                    // The e-invoice QR and IRN are printed only when IEI is 1, the voucher is
                    // flagged "Yes", and an IRN is stored.
                    if(permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                        Bitmap qrcodeImg = Utils.getQrCode(INDEIQREncryptedData);

                        printfManager.feedLines(1); //Change line
                        try {
                            printfManager.printBitmap(qrcodeImg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        builder.append("IRN NUMBER\n");
                        builder.append(INDEIIRNNumber);
                        printfManager.printStyledText(builder.toString(),1,0,0);
                        builder.delete(0,builder.length());

                    }

                    // Only one of these QR codes is printed. The voucher's own sales QR takes
                    // precedence over the UPI one.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap qrcodeImg = Utils.getQrCode(SAQRString);

                        printfManager.feedLines(1); //Change line
                        try {
                            printfManager.printBitmap(qrcodeImg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
                        // The UPI text comes from the upiQR string resource, with two of its
                        // arguments left empty.
                        Bitmap qrCode = Utils.getQrCode(getString(R.string.upiQR,
                                dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "",
                                dbUtils.getCompanyCurrencyCode().toUpperCase()));

                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(qrCode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.feedLines(1); //Change line
                        printfManager.printStyledText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 1,1, 12);
                    }


                }

                cr.close();
            }



        }catch (Exception e)
        {
            tvMessage.setText(e.toString());
            return -110; // Code For General errors
        }
        return 0;
    }

/**
 * Receipt printing for a 48-column paper width. Every row layout below adds up to 48 columns, for
 * example 5+43, 10+11+13+5+9, 24+24 and 6+12+30.
 */

    // Builds and prints the sales receipt in the UAE layout.
    // Returns 0 on success, the printer status when it is not ready, or -110 on an error.
    private int creatSalesDataUAEFormat(){
        // Status is refreshed before it is read. A nonzero status is returned unchanged, and
        // nothing is queried or printed.
        printfManager.getStatusDefault();
        if (printfManager.getStatusDefault() != 0)
            return printfManager.getStatusDefault();

        StringBuilder sbPrint = new StringBuilder();
        try {
            // The select list is read by position below (0 VoucherNo, 1 date, 2 time, 3
            // VoucherAmount, 4 PartyID, 5 Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName,
            // 15 VchType, 16 Narration), so inserting or reordering columns silently shifts every
            // getString(n) and getDouble(n). The LEFT JOIN keeps a sale with no linked receipt,
            // and RecAMT then reads as 0.
            Cursor crSales = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType," +
                    "sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Also read by position: 1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt,
            // 17 total, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 25 ItemCode, 26 to 28
            // the extra field and counts. The tiny addend before round() pushes halves that binary
            // doubles store just below .5 upward. For example, 2.675 is held as 2.67499..., so it
            // rounds to 2.67 without the addend and to 2.68 with it.
            Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                    "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty," +
                    "sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE " +
                    "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) " +
                    "InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            String taxSeprate;
            if (permissions.taxSeprate==1) {
                taxSeprate = "SalesLedgerDetails2";
            } else {
                taxSeprate = "SalesLedgerDetails";
            }
            // The table name is concatenated but is always one of two fixed strings. Zero-amount
            // rows are excluded, and NULL amounts also fail both comparisons.
            Cursor crOthers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxSeprate+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable sum and column 1 the sum including VAT, CESS and excise.
            // These feed "Taxable Amt" and the inclusive "Sub Total" respectively.
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    if (sbPrint.length() > 0) {
                        sbPrint.delete(0, sbPrint.length());
                    }
                    // crCompany is a shared cursor read by position. It is moved back to its first
                    // row on every print.
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);

                    String SMode;

                    // An empty SalesMode is treated as Credit. That affects the cash/credit label,
                    // the payment-mode block and the balance lines.
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        SMode = "Credit";
                    }
                    int RecID = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double RecAMT = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                    // Stored in fields because the QR blocks near the end of this method read
                    // them.
                    SAQRString=crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    // The logo needs the setting, a loaded bitmap and a non-empty path. An
                    // IOException only skips the logo, and the receipt continues.
                    if (dbUtils.isLogoInPrint() && logoimg!=null && dbUtils.getLogoUrl().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);

                    if (crCompany.getString(4).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbPrint.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    // Columns 16 and 18 are joined with a comma, and empty parts are dropped. "A"
                    // and "" give "A"; "A" and "B" give "A,B".
                    String addInfo = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addInfo = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addInfo.trim().length() > 0) {
                            addInfo = addInfo + "," +crCompany.getString(18).trim();
                        } else {
                            addInfo = crCompany.getString(18).trim();
                        }
                    }
                    if (addInfo.trim().length() > 0) {
                        sbPrint.append(addInfo  + "\n");
                    }
                    String addInfo2 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addInfo2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addInfo2.trim().length() > 0) {
                            addInfo2 = addInfo2 + "," +crCompany.getString(9).trim();
                        } else {
                            addInfo2 = crCompany.getString(9).trim();
                        }
                    }
                    if (addInfo2.trim().length() > 0) {
                        sbPrint.append(addInfo2 + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbPrint.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sbPrint.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        sbPrint.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }
                    sbPrint.append("\n");
                    printfManager.printStyledText(sbPrint.toString(), 1, 0, 0);
                    // The buffer is cleared after each styled print so that the next call sends
                    // only its own block.
                    sbPrint.delete(0, sbPrint.length());

                    String InvoiceType;
                    // Title rule: no tax (gstTax 1000 or the without-tax setting) or the
                    // plain-title setting gives INVOICE. Otherwise the title is TAX INVOICE when
                    // the voucher has taxable items and BILL OF SUPPLY when it has none.
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        InvoiceType = "INVOICE";
                    }else if (dbUtils.isCompositionCompany()) {
                        InvoiceType = "INVOICE";
                    } else {
                        if (dbUtils.hasTaxSales(ID)) {
                            InvoiceType = "TAX INVOICE";
                        } else {
                            InvoiceType = "BILL OF SUPPLY";
                        }
                    }
                    printfManager.printStyledText(InvoiceType + "\n", 1, 0, 0);
                    if (dbUtils.isSalesLblPrint() && SMode.equals("Credit")) {
                        String cCr="";
                        // A credit-mode sale is labelled a cash sale only when a receipt is linked
                        // and covers the whole voucher amount. A voucher of 100 with 100 received
                        // is a cash sale; with 60 received it is a credit sale.
                        if(RecID>0 && crSales.getDouble(3)<=RecAMT){
                            cCr="(cash sale)";
                        }else {
                            cCr="(credit sale)";
                        }

                        printfManager.printStyledText(cCr + "\n", 1, 0, 0);
                    }

                    if (sbPrint.length() > 0) {
                        sbPrint.delete(0, sbPrint.length());
                    }

                    if (dbUtils.isLimitPrintCount()) {
                        // The copy mark appears only on a reprint (print count above 0) and only
                        // when a print limit is set. It is right-aligned in 42 columns.
                        if (printMaxLimit > 0) {
                            int PCnt = dbUtils.getPrintCount(Type, ID);
                            if(PCnt>0) {
                                sbPrint.append(String.format("%42s", "(Copy)") + "\n");
                            }
                        }
                    }
                    sbPrint.append(seperator);

                    sbPrint.append("NO." + crSales.getString(0) + "\n");
                    sbPrint.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                    sbPrint.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                    sbPrint.append(seperator);
                    // "Customer : " is 11 characters, so %-10s does not trim it. It is sent
                    // without a newline so the name, printed in its own styled call, follows on
                    // the same line.
                    sbPrint.append(String.format("%-10s", "Customer : "));
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());
                    // For the "Cash" party, the name typed at entry replaces it when one was
                    // given.
                    sbPrint.append((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length()>0?crSales.getString(14).trim():crSales.getString(5)) + "\n");
                    printfManager.printStyledText(sbPrint.toString(), 0, 8, 10);
                    sbPrint.delete(0, sbPrint.length());
                    if (crSales.getString(6).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", ""));
                        sbPrint.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", ""));
                        sbPrint.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", ""));
                        sbPrint.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        sbPrint.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":"TRN ")));
                        sbPrint.append(crSales.getString(11) + "\n");
                    }
                    sbPrint.append(seperator);
                    sbPrint.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSales, ID, 10, seperator));

                    sbPrint.append(String.format("%-5s", "Sln"));
                    sbPrint.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.isXFieldInPrint()) {
                        sbPrint.append(String.format("%10s", dbUtils.getXField1Label()));
                        sbPrint.append(String.format("%10s", dbUtils.getXField2Label()) + "\n");
                    }
                    sbPrint.append(String.format("%10s", "Qty"));
                    sbPrint.append(String.format("%11s", "Rate"));
                    sbPrint.append(String.format("%13s", "Gross AMT"));
                    sbPrint.append(String.format("%5s", "Tax%"));
                    sbPrint.append(String.format("%9s", "TaxAMT") + "\n");
                    sbPrint.append(String.format("%48s", "Total") + "\n");
                    sbPrint.append(seperator);
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());

                    int sno = 0;
                    boolean freeitem = false;
                    // The first pass numbers and prints only rows with Qty>0. Any row with free
                    // quantity sets the flag for a second section, so a row with both paid and
                    // free quantity appears in both lists. A row with neither is skipped.
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        if (crDetails.getDouble(4) > 0) {
                            freeitem = true;
                        }
                        if (crDetails.getDouble(3) > 0) {
                            sno = sno + 1;
                            sbPrint.append(String.format("%-5s", sno + ""));
                            // %-43s pads but never trims, so a long name plus code runs past 43
                            // columns.
                            sbPrint.append(String.format("%-43s", crDetails.getString(1) + "-" + crDetails.getString(25)) + "\n");

                            if (dbUtils.isXFieldInPrint() && crDetails.getString(26).trim().length() > 0) {
                                // The extra columns print only when the row has an extra-field
                                // value. Counts print as raw doubles, so 2 shows as "2.0".
                                sbPrint.append(crDetails.getDouble(27) > 0 ? String.format("%10s", crDetails.getDouble(27)) : "");
                                sbPrint.append((crDetails.getDouble(28) > 0 ? String.format("%10s", crDetails.getDouble(28)) : "") + "\n");
                            }

                            sbPrint.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(3)) + " " + crDetails.getString(5)));//Qty

                            double ERate = crDetails.getDouble(6);//Rate
                            double Gross = crDetails.getDouble(17);//total

                            // The decimal count comes from currencyNOD. With 2, 12.5 prints as
                            // "12.50".
                            sbPrint.append(String.format("%11s", String.format("%." + currencyNOD + "f", ERate)));
                            sbPrint.append(String.format("%13s", String.format("%." + currencyNOD + "f", Gross)));
                            sbPrint.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(7))));
                            sbPrint.append(String.format("%9s", String.format("%." + currencyNOD + "f", crDetails.getDouble(11))) + "\n");
                            sbPrint.append(String.format("%48s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                        }
                    }

                    if (freeitem) {
                        sbPrint.append("*Free Items" + "\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                sbPrint.append(String.format("%-5s", "**"));
                                sbPrint.append(String.format("%-43s", crDetails.getString(1)) + "\n");

                                // Free quantity uses MUNOD decimals, or ALTUNOD when the row's
                                // unit equals the item's SecondUnit. Both default to 3 in the
                                // query, so 2 prints as "2.000".
                                int NOD = crDetails.getInt(22);
                                if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                    NOD = crDetails.getInt(23);
                                }

                                sbPrint.append(String.format("%10s", String.format("%." + NOD + "f", crDetails.getDouble(4)) + " " + crDetails.getString(5)));
                                sbPrint.append(String.format("%11s", ""));
                                sbPrint.append(String.format("%13s", ""));
                                sbPrint.append(String.format("%5s", ""));
                                sbPrint.append(String.format("%9s", "") + "\n");

                            }
                        }
                    }

                    sbPrint.append(seperator);
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());

                    // Closed only after the free-item pass, because that pass walks the cursor
                    // again.
                    crDetails.close();

                    crTotals.moveToPosition(0);
                    if (dbUtils.isPrintBothRate()) {
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", "Sub Total"));
                        sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crTotals.getDouble(1))) + "\n");
                        sbPrint.append(seperator);
                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }
                    if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", "Sub Total"));
                    } else {
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", "Taxable Amt"));
                    }
                    sbPrint.append(String.format("%8s", ":"));
                    sbPrint.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");
                    crTotals.close();

                    // Other ledger lines print name and amount; the Rate column is fetched but not
                    // printed.
                    for (int i = 0; i < crOthers.getCount(); i++) {
                        crOthers.moveToPosition(i);
                        sbPrint.append(String.format("%-6s", ""));
                        sbPrint.append(String.format("%-12s", crOthers.getString(0).trim()));
                        sbPrint.append(String.format("%8s", ":"));
                        sbPrint.append(String.format("%22s", String.format("%." + currencyNOD + "f", crOthers.getDouble(2))) + "\n");
                    }
                    crOthers.close();
                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                    sbPrint.delete(0, sbPrint.length());

                    sbPrint.append(String.format("%-6s", ""));
                    sbPrint.append(String.format("%-12s", "Total"));
                    // The printed total is the stored VoucherAmount, not a sum of the lines above,
                    // so rounding or other ledger entries can make it differ from their sum.
                    sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                    if (dbUtils.isAmtInWordsPrint()) {
                        sbPrint.append(seperator);
                        sbPrint.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                        sbPrint.append(seperator);
                    }

                    printfManager.printStyledText(sbPrint.toString(), 0, 8, 12);
                    sbPrint.delete(0, sbPrint.length());

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (dbUtils.isTaxSummaryInPrint()) {
                            // Tax is rounded per detail line and then summed, so a group's amount
                            // is the sum of rounded line taxes, not the rounded tax of the summed
                            // value. Only rows with IGST>0 are grouped, and one group is made per
                            // distinct CGST/SGST/IGST triple. Columns are 0 taxable total, 1 CGST,
                            // 2 SGST, 3 cgstTot, 4 sgstTot, 5 igstTot, 6 IGST.
                            Cursor crTax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," +
                                    "" + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                                    "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails " +
                                    "where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                            if (crTax != null) {
                                if (crTax.getCount() > 0) {
                                    sbPrint.append(String.format(seperator));
                                    sbPrint.append(String.format("%-16s", "TAX SUMMARY") + "\n");

                                    sbPrint.append(String.format("%-10s", "Tax.Par"));
                                    sbPrint.append(String.format("%19s", "Value"));
                                    sbPrint.append(String.format("%19s", "Amount") + "\n");
                                    for (int t = 0; t < crTax.getCount(); t++) {
                                        crTax.moveToPosition(t);
                                        if (permissions.gstTax==1) {
                                            if (dbUtils.isPartyStateValid(crSales.getInt(4), crSales.getString(5), SMode)) {
                                                //Intra State
                                                //CGST
                                                sbPrint.append(String.format("%-10s", "CGST@" + crTax.getDouble(1) + "%"));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(3))) + "\n");
                                                //SGST
                                                sbPrint.append(String.format("%-10s", "SGST@" + crTax.getDouble(2) + "%"));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(4))) + "\n");
                                            } else {
                                                //IGST
                                                sbPrint.append(String.format("%-10s", "IGST@" + crTax.getDouble(6) + "%"));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                                sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            sbPrint.append(String.format("%-10s", "VAT@" + crTax.getDouble(6) + "%"));
                                            sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(0))));
                                            sbPrint.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTax.getDouble(5))) + "\n");
                                        }
                                    }
                                    printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                                    sbPrint.delete(0, sbPrint.length());
                                }
                                crTax.close();
                            }
                        }
                    }

                    // The payment mode is shown only for non-credit sales, and "Account" prints as
                    // "Card".
                    if (!SMode.equals("Credit")) {
                        String RMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            sbPrint.append(String.format(seperator));
                            sbPrint.append("Payment Mode :" + (RMode.equals("Account") ? "Card" : RMode) + "\n");
                            printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                            sbPrint.delete(0, sbPrint.length());
                        }
                    }

                    if (dbUtils.isLpoDetailsInPrint() && crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        sbPrint.append(String.format(seperator));
                        sbPrint.append("LPO NO :" + crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        sbPrint.append("LPO DATE :" + crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }

                    // A negative balance prints as its absolute value with the Dr label and a
                    // positive one with Cr. For a credit sale with a linked receipt, the received
                    // amount is added to the closing balance before printing. For example, -500
                    // with 200 received becomes -300, printed as 300.00 Dr when currencyNOD is 2.
                    if (dbUtils.isOutstandingInPrint()) {
                        printfManager.feedLines(1);
                        sbPrint.append(String.format("%-12s", "Prev.Balance"));
                        sbPrint.append(String.format("%6s", ":"));
                        double pb = dbUtils.getOutstandingBeforeBill(crSales.getInt(4), Type, ID);
                        double tot = dbUtils.getOutstandingThroughBill(crSales.getInt(4), Type, ID);
                        if (pb < 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", (pb * -1)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (pb > 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", pb)) + "\n");
                        }
                        if (SMode.equals("Credit")) {
                            sbPrint.append(String.format("%-12s", "Sales AMT"));
                            sbPrint.append(String.format("%6s", ":"));
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.dr)) + "\n");
                            if(RecID>0) {
                                sbPrint.append(String.format("%-12s", "Received AMT"));
                                sbPrint.append(String.format("%6s", ":"));
                                sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", RecAMT) + " " + getResources().getString(R.string.cr)) + "\n");
                                tot = tot + RecAMT;
                            }
                        }
                        sbPrint.append(String.format("%-12s", "Balance"));
                        sbPrint.append(String.format("%6s", ":"));
                        if (tot < 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", (tot * -1)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (tot > 0) {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", tot) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else {
                            sbPrint.append(String.format("%30s", String.format("%." + currencyNOD + "f", tot)) + "\n");
                        }

                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }

                    if (dbUtils.isNarrationInPrint() && crSales.getString(16).trim().length()>0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+crSales.getString(16).trim()+"\n", 0, 0, 0);
                    }

                    // The footer depends on the voucher type (column 15) and is cut into
                    // 48-character pieces, one per printed line.
                    String RSDays = dbUtils.getVoucherDeclaration("SALES", crSales.getString(15));
                    if (RSDays.length() > 0) {
                        printfManager.feedLines(1);
                        List<String> splitNarration = Utils.splitEqually(RSDays.trim(), 48);
                        for (int i = 0; i < splitNarration.size(); i++) {
                            printfManager.printStyledText(splitNarration.get(i)+"\n", 0, 0, 0);
                        }
                    }

                    // The left half carries the salesman's details. The right half has blank
                    // labels to be filled in by hand.
                    if (dbUtils.isSalesmanNamePrint()) {
                        printfManager.feedLines(1);
                        sbPrint.append(String.format("%-24s", "S.MAN :" + dbUtils.getSalesman()));
                        sbPrint.append(String.format("%-24s", "R.NAME:") + "\n");
                        sbPrint.append(String.format("%-24s", "Mob:" + dbUtils.getSalesmanMobile()));
                        sbPrint.append(String.format("%-24s", "Mob:") + "\n");
                        sbPrint.append(String.format("%-24s", "SIGN:"));
                        sbPrint.append(String.format("%-24s", "SIGN:") + "\n");
                        printfManager.printStyledText(sbPrint.toString(), 0, 0, 0);
                        sbPrint.delete(0, sbPrint.length());
                    }
                    // The e-invoice QR and the IRN text need the IEI permission, INDEIDetails
                    // equal to "Yes", and a non-empty IRN. The QR is built from
                    // INDEIQREncryptedData, which may be empty even when the IRN is not.
                    if(permissions.IEI==1 && INDEIDetails.equals("Yes")) {
                        if(!INDEIIRNNumber.isEmpty()) {
                            Bitmap qrcode = Utils.getQrCode(INDEIQREncryptedData);
                            printfManager.feedLines(1);
                            try {
                                printfManager.printBitmap(qrcode, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            sbPrint.append("IRN NUMBER\n");
                            sbPrint.append(INDEIIRNNumber);
                            printfManager.printStyledText(sbPrint.toString(), 1, 0, 0);
                            sbPrint.delete(0, sbPrint.length());
                        }
                    }
                    // The SA QR takes precedence. The settings-built QR is printed only when the
                    // SA QR is not printed, so at most one of the two appears.
                    if (Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() > 0) {
                        Bitmap qrcode = Utils.getQrCode(SAQRString);
                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(qrcode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
                        Bitmap qrcode = Utils.getQrCode(getString(R.string.qr_eway_bill2, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "", dbUtils.getCompanyCurrencyCode().toUpperCase()));
                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(qrcode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                    }

                }

                crSales.close();
            }
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return(-110);
        }
        return 0;
    }

    /**
     * Prints the sales order whose _id is ID, section by section as it is built. It expects
     * crCompany, printfManager, permissions, currencyNOD and seperator to be set first. It returns
     * true unless an exception occurs. If no master row matches, nothing is printed and it still
     * returns true.
     */
    private boolean creatSalesOrderData(){
        boolean rtValue=true;
        StringBuilder sb=new StringBuilder();
        StringBuilder sbAddress=new StringBuilder();
        rtValue=true;
        try {
            Cursor crMaster=null;
            Cursor crDetails=null;
            Cursor crFooter=null;
            Cursor crGross=null;
            // The address columns are wrapped in ifnull so the trim checks below see an empty
            // string instead of null. Party falls back to the ledger name when MailingName is
            // empty.
            crMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // IncRate adds 0.00000000000009 before rounding so that a rate stored a hair below a
            // half still rounds up. When CommonSettings.InclusiveRate is 'Yes', enteredRate
            // already includes tax. Otherwise IGST+CESS percent is added: enteredRate 100, IGST 5,
            // CESS 1, currencyNOD 2 gives 106.00. The position of each column in this select is
            // read by index below, so reordering columns breaks those reads.
            crDetails=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?",new String[]{String.valueOf(ID)});
            // When taxSeprate is 1, ledger lines are read from the second table. Only rows with a
            // non-zero amount are listed in the footer.
            String ledgerTable="SalesOrderLedgerDetails";
            if(permissions.taxSeprate==1)
                ledgerTable="SalesOrderLedgerDetails2";
            crGross=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
            // SUM(total) is the pre-tax sum of all detail lines, shown as Sub Total or Taxable
            // Amt.
            crFooter=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});
            if(crMaster!=null){
                if(crMaster.getCount()>0){
                    sb.delete(0,sb.length());
                    //-------Start Company Address-------
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // The logo prints only when the setting is on, a bitmap is loaded and a path
                    // is stored. An IOException is swallowed so the rest of the receipt still
                    // prints.
                    if(dbUtils.isLogoInPrint() && logoimg!=null) {
                    if(dbUtils.getLogoUrl().length()>0){
                        try{
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }}
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n",1,1,16);
                    if(crCompany.getString(4).trim().length()>0)
                    sb.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                    sb.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                    sb.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                    sb.append("PIN "+crCompany.getString(7)+"\n");
                    sbAddress.delete(0,sbAddress.length());
                    if(crCompany.getString(16).trim().length()>0)
                    sbAddress.append(crCompany.getString(16).trim());
                    // The parts are joined with a comma only when something precedes them, so "A"
                    // and "B" give "A,B", and "B" alone gives "B".
                    if(crCompany.getString(18).trim().length()>0)
                        if(sbAddress.toString().trim().length()>0)
                            sbAddress.append(","+crCompany.getString(18).trim());
                        else
                            sbAddress.append(crCompany.getString(18).trim());
                    if(sbAddress.toString().trim().length()>0)
                        sb.append(sbAddress.toString()+"\n");
                    sbAddress.delete(0,sbAddress.length());
                    if(crCompany.getString(8).trim().length()>0)
                    sbAddress.append(crCompany.getString(8).trim());
                    if(crCompany.getString(9).trim().length()>0)
                        if(sbAddress.toString().trim().length()>0)
                            sbAddress.append(","+crCompany.getString(9).trim());
                        else
                            sbAddress.append(crCompany.getString(9).trim());
                    if(sbAddress.toString().trim().length()>0)
                        sb.append(sbAddress.toString()+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");
                    // gstTax 1 labels the tax number GSTIN; any other value labels it TRN.
                    if(crCompany.getString(12).trim().length()>0)
                    sb.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");

                    //------End Company Details--------
                    sb.append("\n");
                    sb.append("SALES ORDER"+"\n");
                    printfManager.printStyledText(sb.toString(),1, 0, 0);
                    sb.delete(0,sb.length());
                    sb.append(seperator);
                    sb.append("NO."+crMaster.getString(0)+"\n");
                    // Every row on this receipt is 48 characters wide (24+24 here, 5+43 for names,
                    // 7+6+13+5+17 for figures, 6+12+8+22 in the footer). If you widen one field,
                    // shrink another so the columns stay aligned.
                    sb.append(String.format("%-24s","DATE "+crMaster.getString(1)));
                    sb.append(String.format("%24s","TIME "+crMaster.getString(2))+"\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, so %-10s adds no padding. No newline
                    // follows, so the party name printed next in a different style lands on the
                    // same line.
                    sb.append((String.format("%-10s","Customer : ")));
                    printfManager.printStyledText(sb.toString(),0, 0, 0);
                    sb.delete(0,sb.length());
                    sb.append(crMaster.getString(5)+"\n");
                    printfManager.printStyledText(sb.toString(),0, 8, 10);
                    sb.delete(0,sb.length());

                    if(crMaster.getString(6).trim().length()>0){
                        // The 10-space indent matches the width passed to
                        // getConsigneeAddressDetails below.
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(6)+"\n");
                    }
                    if(crMaster.getString(7).trim().length()>0){
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(7)+"\n");
                    }
                    if(crMaster.getString(8).trim().length()>0){
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(8)+"\n");
                    }

                    if(crMaster.getString(11).trim().length()>0){
                        sb.append(String.format("%-10s",permissions.gstTax==1?"GSTIN ":"TRN "));
                        sb.append(crMaster.getString(11)+"\n");
                    }
                    sb.append(seperator);
                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster, ID, 10,seperator));
                    sb.append(String.format("%-5s","Sln"));
                    // gstTax 1000 or non-tax mode drops the HSN from item names and shows the unit
                    // instead of the tax percent.
                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-43s", "ItemName") + "\n");
                    }else {
                        sb.append(String.format("%-43s", "ItemName-HSN") + "\n");
                    }
                    if(dbUtils.isXFieldInPrint()){
                        sb.append(String.format("%7s", dbUtils.getXField1Label()));
                        sb.append(String.format("%7s", dbUtils.getXField2Label())+"\n");
                    }
                    sb.append(String.format("%7s","Qty"));
                    if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
                        sb.append(String.format("%6s","Tax"));
                    else
                        sb.append(String.format("%6s","Unit"));
                    sb.append(String.format("%13s","Rate"));
                    sb.append(String.format("%5s","Disc"));
                    sb.append(String.format("%17s", "Amount") + "\n");
                    sb.append(seperator);
                    //----------Print Items Details----------
                    boolean FreeItemExists=false;
                    int ItemsCount=0;
                    // The first pass numbers only rows with a positive Qty and notes whether any
                    // row carries a free quantity. A row with Qty 0 but free quantity appears only
                    // in the free-items list.
                    for (int i=0;i<crDetails.getCount();i++){
                        crDetails.moveToPosition(i);
                        if(crDetails.getDouble(4)>0)
                            FreeItemExists=true;
                        if(crDetails.getDouble(3)>0) {
                            ItemsCount=ItemsCount+1;
                            sb.append(String.format("%-5s", ItemsCount+""));
                            if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()){
                                sb.append(String.format("%-43s", (crDetails.getString(1))) + "\n");
                            }else{
                                sb.append(String.format("%-43s", (crDetails.getString(1) + "-" + crDetails.getString(2))) + "\n");
                            }

                            if(dbUtils.isXFieldInPrint()) {
                                if (crDetails.getString(26).trim().length() > 0) {

                                    sb.append(crDetails.getDouble(27) > 0 ? String.format("%7s", crDetails.getDouble(27)) : "-");
                                    sb.append((crDetails.getDouble(28) > 0 ? String.format("%7s", crDetails.getDouble(28)) : "-") + "\n");

                                }
                            }
                            // Quantity decimals follow the item's unit. MUNOD applies by default,
                            // and ALTUNOD applies when the line's unit equals SecondUnit. Both
                            // default to 3, so 2 prints as 2.000.
                            int itemUnitNOD=crDetails.getInt(22);
                            if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                itemUnitNOD=crDetails.getInt(23);
                            sb.append(String.format("%7s",String.format("%."+itemUnitNOD+"f",crDetails.getDouble(3))));
                            if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
                                sb.append(String.format("%6s", crDetails.getString(5)));
                            else
                                sb.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(8))));
                            sb.append(String.format("%13s", String.format("%."+currencyNOD+"f",crDetails.getDouble(6))));

                            sb.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                            sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crDetails.getDouble(17))) + "\n");
                            if(dbUtils.isIncRateInPrint() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
                                // The rate is derived from the tax-inclusive line total (column
                                // 19) divided by the quantity in the rate's unit. ConvQty is used
                                // when RateUnit equals FirstUnit, otherwise AConvQty. For example,
                                // 212.00 over 2 gives 106.00. A zero quantity leaves the rate at 0
                                // rather than dividing.
                                double totalQty=0,rate=0;
                                if(crDetails.getString(35).equals(crDetails.getString(20)))
                                    totalQty=crDetails.getDouble(31);
                                else
                                    totalQty=crDetails.getDouble(33);
                                if(totalQty>0)
                                    rate=dbUtils.roundValue(crDetails.getDouble(19)/totalQty,currencyNOD);
                                sb.append(String.format("%7s",""));
                                sb.append(String.format("%6s", ""));

                                sb.append(String.format("%13s", String.format("%."+currencyNOD+"f",rate)));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crDetails.getDouble(19))) + "\n");
                            }
                        }
                    }
                    //----------Print Free Items----------
                    if(FreeItemExists){
                        sb.append("*Free Items"+"\n");
                        for (int i=0;i<crDetails.getCount();i++){
                            crDetails.moveToPosition(i);
                            if(crDetails.getDouble(4)>0) {
                                sb.append(String.format("%-5s", "**"));
                                sb.append(String.format("%-43s", (crDetails.getString(1))) + "\n");

                                int itemUnitNOD=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21)))
                                    itemUnitNOD=crDetails.getInt(23);

                                sb.append(String.format("%7s", String.format("%."+itemUnitNOD+"f",crDetails.getDouble(4))));
                                sb.append(String.format("%6s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%17s", "") + "\n");
                            }
                        }

                    }
                    //----------End Print Free Items-------
                    sb.append(seperator);
                    // Closed only after the free-items pass, which walks the same cursor a second
                    // time.
                    crDetails.close();
                    //----------Print Footer-----------------
                    crFooter.moveToPosition(0);

                    if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    }else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%."+currencyNOD+"f",crFooter.getDouble(0))) + "\n");
                    crFooter.close();

                    for (int i=0;i<crGross.getCount();i++){
                        crGross.moveToPosition(i);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crGross.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%."+currencyNOD+"f",crGross.getDouble(2))) + "\n");
                    }
                    crGross.close();
                    printfManager.printStyledText(sb.toString(),0, 0, 0);
                    sb.delete(0,sb.length());
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // The grand total comes from the master VoucherAmount, not from summing the
                    // printed lines.
                    sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",crMaster.getDouble(3))) + "\n");
                    printfManager.printStyledText(sb.toString(),0, 8, 12);
                    sb.delete(0,sb.length());
                    if(dbUtils.isNarrationInPrint() && crMaster.getString(14).trim().length()>0){
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+crMaster.getString(14).trim()+"\n",0, 0, 0);
                    }
                    if(crMaster.getString(15).trim().length()>0){
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Est Delivery Date : "+crMaster.getString(15).trim()+"\n",0, 0, 0);
                    }
                    // The terms text is picked by the voucher type and cut into 48-character lines
                    // to fit the paper.
                    String StTerms=dbUtils.getVoucherDeclaration("ORDER",crMaster.getString(13));
                    if(StTerms.length()>0){
                        printfManager.feedLines(1);
                        List<String> DisplayList= Utils.splitEqually(StTerms.trim(),48);
                        for (int StI=0;StI<DisplayList.size();StI++){
                            printfManager.printStyledText(DisplayList.get(StI)+"\n",0, 0, 0);
                        }

                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        printfManager.feedLines(1);
                        // The timestamp is taken from the device clock at print time.
                        printfManager.printStyledText("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n",0, 1, 12);
                    }

                }
                crMaster.close();
            }

        }catch (Exception ex){
            rtValue=false;

            tvMessage.setText(ex.toString());
        }
        return rtValue;
    }

/**
 * Prints sales orders on a 48-column receipt. Every row's field widths add up to 48, for example
 * 24+24 for date and time and 10+11+13+5+9 for item figures.
 */

    /**
     * Prints the order ID for the current company with logo, company block, items, free items,
     * totals and footer. It returns true when no order matches, without printing anything. It
     * returns false after any exception and shows the message.
     */
    private boolean creatSalesOrderDataUAEFormat() {
        String taxName;
        double totalAmt;
        StringBuilder sb = new StringBuilder();
        try {
            // Columns are read by index below: 5 is the party name, 6 to 8 the address lines, 11
            // GSTIN, 13 VchType, 14 Narration and 15 DeliveryDate. Party replaces MailingName only
            // when MailingName is an empty string, not when it is NULL.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),
                    dbUtils.getCompanyId()});
            // IncRate keeps the entered rate when the rate is inclusive, and otherwise adds IGST
            // and CESS percent before rounding to currencyNOD places. The tiny addend lifts values
            // stored just below a half so they round up. Example: rate 100, IGST 5, CESS 0, two
            // places gives 105.00.
            Cursor crItems = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate," +
                    "EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
                    + currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
                    + currencyNOD + ") END as IncRate," +
                    "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                    "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                    "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty," +
                    "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd " +
                    "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  " +
                    "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            // taxSeprate picks which ledger table supplies the tax lines. The Amount test drops
            // rows that are zero or NULL.
            String taxTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
            Cursor crTaxdetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + taxTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // An aggregate with no GROUP BY always returns exactly one row, so moving to position
            // 0 below works even when the order has no items.
            Cursor crTotalDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row. Its columns are read by
                    // position.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null) {
                            if (dbUtils.getLogoUrl().length() > 0) {
                                printfManager.printBitmap(logoimg, 1);
                            }
                        }
                    }

                    //Company Details
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");

                    taxName = "";

                    // The two values are joined on one line, with a comma only when both are
                    // present. For example, "A" and "B" become "A,B". taxName is reused as scratch
                    // text throughout.
                    if (crCompany.getString(16).trim().length() > 0)
                        taxName = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (taxName.trim().length() > 0) {
                            taxName += "," + crCompany.getString(18).trim();
                        } else
                            taxName = crCompany.getString(18).trim();
                    }
                    if (taxName.trim().length() > 0)
                        sb.append(taxName + "\n");

                    taxName = "";

                    if (crCompany.getString(8).trim().length() > 0)
                        taxName = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (taxName.trim().length() > 0) {
                            taxName += "," + crCompany.getString(9).trim();
                        } else
                            taxName = crCompany.getString(9).trim();
                    }
                    if (taxName.trim().length() > 0)
                        sb.append(taxName + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    // The number is labelled GSTIN only when gstTax is 1, and TRN otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");
                    sb.append("SALES ORDER" + "\n");

                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    // Padding does not truncate, so a longer date or time pushes the line past 48
                    // columns.
                    sb.append(String.format("%-24s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%24s", ("TIME " + crMaster.getString(2))) + "\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, so the padding adds nothing. The address
                    // lines below indent by 10.
                    sb.append(String.format("%-10s", "Customer : "));
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    sb.append(crMaster.getString(5) + "\n");
                    printfManager.printStyledText(sb.toString(), 0, 8, 10);
                    sb.delete(0, sb.length());
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                        sb.append(crMaster.getString(11) + "\n");
                    }
                    sb.append(seperator);

                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));

                    // This header mirrors the item rows below: 5+43 for number and name, then the
                    // figures row, then the total right-aligned across 48 columns.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-Barcode") + "\n");
                    if (dbUtils.isXFieldInPrint()) {
                        sb.append(String.format("%7s", dbUtils.getXField1Label()));
                        sb.append(String.format("%7s", dbUtils.getXField2Label()) + "\n");
                    }
                    sb.append(String.format("%10s", "Qty"));
                    sb.append(String.format("%11s", "Rate"));
                    sb.append(String.format("%13s", "Gross AMT"));
                    sb.append(String.format("%5s", "Tax%"));
                    sb.append(String.format("%9s", "TaxAMT") + "\n");
                    sb.append(String.format("%48s", "Total") + "\n");
                    sb.append(seperator);
                    // Rows with no paid quantity are left out of the numbered list, but their free
                    // quantity still sets this flag and is listed in the free items section below.
                    int hasFreeItems = 0;
                    int slNo = 0;
                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        if (crItems.getDouble(4) > 0) {
                            hasFreeItems = 1;
                        }
                        if (crItems.getDouble(3) > 0) {
                            slNo = slNo + 1;
                            sb.append(String.format("%-5s", "" + slNo));
                            sb.append(String.format("%-43s", crItems.getString(1) + "-" + crItems.getString(25)) + "\n");
                            // The extra line is printed only when isXFieldInPrint holds and XField is
                            // non-empty. XQty and XCount are each shown only when positive.
                            if (dbUtils.isXFieldInPrint() && crItems.getString(26).trim().length() > 0) {
                                sb.append((crItems.getDouble(27) > 0 ? String.format("%10s", "" + crItems.getDouble(27)) : "") + (crItems.getDouble(28) > 0 ? String.format("%10s", "" + crItems.getDouble(28)) : "") + "\n");
                            }
                            sb.append(String.format("%10s", MRApplication.decimal.format(crItems.getDouble(3))
                                    + " " + crItems.getString(5)));
                            double Rate = crItems.getDouble(6);
                            double Total = crItems.getDouble(17);
                            // The pattern is built from currencyNOD. For example, 3 gives "%.3f",
                            // which prints 12.5 as 12.500.
                            sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", Rate)));
                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", Total)));
                            sb.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(7))));
                            // taxName holds the formatted tax amount here.
                            taxName = String.format("%9s", String.format("%." + currencyNOD + "f", crItems.getDouble(11)));
                            sb.append(taxName + "\n");
                            // Column 19 is total+VatAmt+CESSAmt and leaves out excise, while the
                            // IncTotal sum in the totals query includes ExciseAmt.
                            double IncTotal = crItems.getDouble(19);
                            sb.append(String.format("%48s", String.format("%." + currencyNOD + "f", IncTotal)) + "\n");
                        }
                    }
                    if (hasFreeItems == 1) {
                        sb.append("*Free Items\n");
                        for (int i = 0; i < crItems.getCount(); i++) {
                            crItems.moveToPosition(i);
                            if (crItems.getDouble(4) > 0) {
                                sb.append(String.format("%-5s", "" + "**"));
                                sb.append(String.format("%-43s", crItems.getString(1)) + "\n");
                                // decimals follow the unit the free quantity is entered in
                                int qtyDecimals = crItems.getInt(22);
                                // Column 21 is SecondUnit and 22 and 23 are MUNOD and ALTUNOD, all
                                // read by position, so adding or reordering columns in the item
                                // query changes which unit and decimal count are used here. Both
                                // decimal counts default to 3 when the item has none.
                                if (crItems.getString(5).trim().equals(crItems.getString(21)))
                                    qtyDecimals = crItems.getInt(23);
                                sb.append(String.format("%10s", String.format("%." + qtyDecimals + "f", crItems.getDouble(4))
                                        + " " + crItems.getString(5)));
                                sb.append(String.format("%11s", ""));
                                sb.append(String.format("%13s", ""));
                                sb.append(String.format("%5s", ""));
                                sb.append(String.format("%9s", "") + "\n");
                            }
                        }

                    }
                    sb.append(seperator);
                    // Both item passes are finished at this point. The free items pass re-read the
                    // cursor from the start.
                    crItems.close();

                    crTotalDetails.moveToPosition(0);
                    // The label changes with gstTax and isUnregisteredCompany, but the amount is always the sum of
                    // line totals without tax.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    } else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    }

                    sb.append(String.format("%8s", ":"));
                    totalAmt = crTotalDetails.getDouble(0);
                    sb.append(currencyNOD == 2 ? String.format("%22s", String.format("%.2f", totalAmt)) + "\n" :
                            String.format("%22s", String.format("%." + currencyNOD + "f", totalAmt)) + "\n");
                    crTotalDetails.close();
                    for (int i = 0; i < crTaxdetails.getCount(); i++) {
                        crTaxdetails.moveToPosition(i);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", crTaxdetails.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        totalAmt = crTaxdetails.getDouble(2);
                        sb.append(String.format("%22s", currencyNOD == 2 ? String.format("%.2f", totalAmt)
                                : String.format("%." + currencyNOD + "f", totalAmt)) + "\n");
                    }
                    crTaxdetails.close();
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // The grand total is the stored VoucherAmount from the master row, not a sum
                    // of the printed lines. The widths 6+12+30 fill 48 columns.
                    totalAmt = crMaster.getDouble(3);
                    sb.append(String.format("%30s", currencyNOD == 2 ? String.format("%.2f", totalAmt)
                            : String.format("%." + currencyNOD + "f", totalAmt)) + "\n");
                    printfManager.printStyledText(sb.toString(), 0, 8, 12);
                    sb.delete(0, sb.length());
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(14).trim().length() > 0) {
                            printfManager.feedLines(1);
                            printfManager.printStyledText("Narration : " + crMaster.getString(14).trim() + "\n", 0, 0, 0);
                        }
                    }

                    if (crMaster.getString(15).trim().length() > 0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Est Delivery Date : " + crMaster.getString(15).trim() + "\n", 0, 0, 0);
                    }
                    // The footer text for this voucher type is split at 48, the line width, and
                    // each piece is printed on its own line.
                    taxName = dbUtils.getVoucherDeclaration("ORDER", crMaster.getString(13));
                    if (taxName.length() > 0) {
                        printfManager.feedLines(1);
                        List<String> strings = Utils.splitEqually(taxName.trim(), 48);
                        for (int i = 0; i < strings.size(); i++) {
                            printfManager.printStyledText(strings.get(i) + "\n", 0, 0, 0);
                        }
                    }
                }
                crMaster.close();
            }

            // Output already sent to the printer stays printed even if a later step fails.
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Prints a short order slip with number, date, customer, item names and quantities, and no
     * prices. It has the same return rules as the full layout.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
                    "PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                    "Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total " +
                    "from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crMaster.moveToPosition(0);
                    printfManager.printStyledText("SALES ORDER" + "\n", 1, 0, 0);

                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    sb.append(String.format("%-24s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%24s", ("TIME " + crMaster.getString(2))) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMaster.getString(5) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-36s", "ItemName"));
                    sb.append(String.format("%7s", "Qty") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        if (crItems.getDouble(3) > 0) {
                            // The number is the cursor position plus one, so a skipped row leaves
                            // a gap. The order layout above counts only printed rows instead.
                            sb.append(String.format("%-5s", "" + (i + 1)));
                            sb.append(String.format("%-36s", crItems.getString(1)));
                            // The paid and free quantities are shown as one figure. A row whose
                            // paid quantity is zero or less is skipped even when it has free
                            // quantity.
                            sb.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(3)
                                    + crItems.getDouble(4))) + "\n");
                        }
                    }
                    sb.append(seperator);
                    crItems.close();
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                crMaster.close();
            }

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

	/**
	 * Prints a sales report for the SalesMaster rows matching the intent's filters. Returns true
	 * even when no rows match and nothing is printed; any exception is shown in tvMessage and
	 * returns false.
	 */
	private boolean creatSalesReportData() {
		StringBuilder sb = new StringBuilder();
		try
		{
			String filter = getIntent().getStringExtra("FILTER");
			int xRequest = getIntent().getIntExtra("XREQUEST", 0);
			int lid = getIntent().getIntExtra("LID", 0);
			String lname = getIntent().getStringExtra("LNAME");
			String fromdate = getIntent().getStringExtra("FROMDATE");
			String todate = getIntent().getStringExtra("TODATE");
			String lcon="";
			// XREQUEST 1 limits the report to one party: by PartyID when LID is positive,
			// otherwise by the LNAME text.
			if(xRequest==1)
			{
				if(lid>0)
				{
					lcon=" AND PartyID="+lid+" ";
				}
				else
				{
					// single quotes are doubled so the name stays inside the SQL literal
					lcon=" AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";
				}
			}
			else
			{
				// lcon is still empty here, so both patterns become '%%', which matches any
				// non-null VoucherNo or Party.
				lcon=" AND (VoucherNo like '%"+lcon+"%' OR Party like '%"+lcon+"%') ";
			}
			
			
			String gcon = " ";
			// The godown filter applies only when GSW is 1, and the name comparison ignores case.
			if(permissions.GSW==1)
			{
				gcon=" AND Godown='"+String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
			}
			String fcon = " ";
			// A missing FILTER extra makes this switch throw, which the catch turns into a false
			// return.
			switch (filter) {
			case "CASH":
				fcon=" AND SalesMode='Cash' ";
				break;
			case "CREDIT":
				fcon=" AND SalesMode='Credit' ";
				break;
			default:
				fcon=" ";
				break;
			}
			// The same lcon, fcon and gcon go into every query so the totals agree with the listed
			// rows. date() yields yyyy-MM-dd text, so FROMDATE and TODATE must use that form to
			// compare correctly. Both bounds are inclusive. Column order matters later: 2 is the
			// date, 3 VchNo, 4 Party, 5 amount and 7 Mode. For cash sales, a non-empty EnteredName
			// replaces Party.
			Cursor c = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
					"(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party" +
					",VoucherAmount,Status,SalesMode as Mode " +
					"FROM SalesMaster WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lcon+fcon+gcon+" ORDER BY _id desc", 
					new String[] {fromdate,todate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			// SUM(1) counts the matching rows. This row is read only when c has rows, so its sums
			// are not NULL there.
			Cursor c2 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lcon+fcon+gcon+" ORDER BY _id desc", 
					new String[] {fromdate,todate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in " +
					"(SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? "+lcon+fcon+gcon+" ORDER BY _id desc) GROUP BY Unit", 
					new String[] { fromdate, todate,dbUtils.getCompanyId(),dbUtils.getAppUser()}).close();
			Cursor c3 = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lcon+fcon+gcon+" " +
					"GROUP BY SalesMode ORDER BY SalesMode", 
					new String[] {fromdate,todate,dbUtils.getCompanyId(),dbUtils.getAppUser()});
			if(c!=null)
			{
				// The header and body print only when at least one sale matches.
				if(c.getCount()>0)
				{
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					if(dbUtils.isLogoInPrint())
					{
						if(logoimg!=null&&dbUtils.getLogoUrl().length()>0)
						{
							printfManager.printBitmap(logoimg, 1);
						}
					}
					printfManager.feedLines(1);
					printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1, 1, 16);
					if(crCompany.getString(4).trim().length()>0)
					{
						sb.append(crCompany.getString(4)+"\n");
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						sb.append(crCompany.getString(5)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						sb.append(crCompany.getString(6)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						sb.append("PIN "+crCompany.getString(7)+"\n");
					}
					
					
					String tempadd="";
					// Columns 16 and 18 share one line, comma-joined when both are set. For
					// example, "A" and "B" print as "A,B".
					if(crCompany.getString(16).trim().length()>0)
					{
						tempadd=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0)
					{
						if(tempadd.trim().length()>0)
						{
							tempadd+=","+crCompany.getString(18).trim();
						}
						else
						{
							tempadd=crCompany.getString(18).trim();
						}
					}
					if(tempadd.trim().length()>0)
					{
						sb.append(tempadd+"\n");
					}
					
					tempadd="";
					if(crCompany.getString(8).trim().length()>0)
					{
						tempadd=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0)
					{
						if(tempadd.trim().length()>0)
						{
							tempadd+=","+crCompany.getString(9).trim();
						}
						else
						{
							tempadd=crCompany.getString(9).trim();
						}
					}
					if(tempadd.trim().length()>0)
					{
						sb.append(tempadd+"\n");
					}
					
					if(crCompany.getString(10).trim().length()>0)
					{
						sb.append(crCompany.getString(10).trim()+"\n");
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						sb.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
					}
					
					
					sb.append("\n");
					sb.append("SALES REPORT"+"\n");
					printfManager.printStyledText(sb.toString(), 1, 0, 0);
					sb.delete(0, sb.length());
					
					
					sb.append(seperator);
					sb.append("Godown : "+dbUtils.getGodown()+"\n");
					sb.append("MODE : "+filter+"\n");
					// Lines are laid out for 48 characters, for example 6+15+10+17 or 12+21+15.
					sb.append(String.format("%-48s","DATE : "+fromdate+" to "+todate)+"\n");
					if(lname.trim().length()>0)
					{
						sb.append(String.format("%-48s","LNAME : "+lname) +"\n");
					}
					sb.append(String.format("%-6s",""));
					sb.append(String.format("%-15s","Particulars"));
					sb.append(String.format("%10s","Count"));
					sb.append(String.format("%17s","Amount")+"\n");
					
					c2.moveToPosition(0);
					sb.append(String.format("%-6s",""));
					sb.append(String.format("%-15s","Total"));
					sb.append(String.format("%10s",c2.getString(1)));
					// currencyNOD sets the number of decimals. With 2, the format is "%.2f" and
					// 1234.5 prints as "1234.50".
					sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",c2.getDouble(0)))+"\n");
					c2.moveToPosition(1);
					if(c3!=null)
					{
						for (int i=0;i<c3.getCount();i++)
						{
							c3.moveToPosition(i);
							sb.append(String.format("%-6s",""));
							sb.append(String.format("%-15s",c3.getString(0)));
							sb.append(String.format("%10s",c3.getString(2)));
							sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",c3.getDouble(1)))+"\n");
						}
						c3.close();
					}
					
					sb.append(seperator);
					
					
					if(xRequest==1)
					{
						sb.append(String.format("%-42s","Mode")+"\n");
					}
					else
					{
						sb.append(String.format("%-40s","Party"));
						sb.append(String.format("%8s","Mode")+"\n");
					}
					sb.append(String.format("%-12s","DATE"));
					sb.append(String.format("%-21s","VchNo"));
					sb.append(String.format("%15s","Amount")+"\n");
					sb.append(seperator);
					
					for (int i=0;i<c.getCount();i++)
					{
						c.moveToPosition(i);
						
						
						if(xRequest==1)
						{
							sb.append(String.format("%-42s",c.getString(7).trim())+"\n");
						}
						else
						{
							sb.append(String.format("%-40s",c.getString(4).trim()));
							sb.append(String.format("%8s",c.getString(7).trim())+"\n");
						}
						
						sb.append(String.format("%-12s",c.getString(2).trim()));
						sb.append(String.format("%-21s",c.getString(3).trim()));
						sb.append(String.format("%15s", String.format("%."+currencyNOD+"f", c.getDouble(5)))+"\n");
					}
					
					
					sb.append(seperator);
					printfManager.printStyledText(sb.toString(), 0, 0, 0);
					sb.delete(0, sb.length());
				}
				c.close();
				c2.close();
			}
			return true;
		}
		catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

/**
 * Prints the sales return with _id ID through printfManager on a 48-column layout. Every padded
 * row below adds up to 48, for example 5+43 in the item header and 6+12+8+22 in the totals.
 */

    /**
     * Returns true even when no master row matches, in which case nothing is printed. Any
     * exception is shown in tvMessage and gives false.
     */
    private boolean creatSalesReturnData() {
        final String TRN = "TRN ";
        StringBuilder sb = new StringBuilder();
        try {
            // Columns are read by position below: 0 number, 1 date as dd-mm-yyyy, 2 time as HH:MM,
            // 3 voucher amount, 4 party id, 5 mailing name or party, 6-8 address, 11 GSTIN, 13
            // narration. Reordering the select list breaks those reads.
            Cursor crMaster = db.rawQuery(
                    "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Column 3 is Qty+DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total and 21 ItemCode. The item
            // loop depends on these positions.
            Cursor crItems = db.rawQuery(
                    "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty ,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName" + " from SalesReturnDetails  where MID=?",
                    new String[]{String.valueOf(ID)});

            db.rawQuery(
                    "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
                    new String[]{String.valueOf(ID)});

            String sTEXT_TERMINALINF_TableName = ("SalesReturnLedgerDetails");
            // When taxSeprate is 1, ledger lines come from the second table.
            if (permissions.taxSeprate == 1)
                sTEXT_TERMINALINF_TableName = ("SalesReturnLedgerDetails2");

            // Rows with a zero amount are left out, so they print no line.
            Cursor vouchersumReturn = db.rawQuery(
                    "Select Ledger,ifnull(Rate,0) as Rate,Amount" + " from " + sTEXT_TERMINALINF_TableName + " where MID=? and (Amount>0 OR Amount<0)",
                    new String[]{String.valueOf(ID)});

            Cursor crTax = db.rawQuery(
                    "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",
                    new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0,sb.length());
                    // Needs crCompany open with at least one row. Its columns are also read by
                    // position.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // ifnull in the query keeps these non-null, so trim cannot fail here. Details
                    // defaults to "No".
                    RTINDEIDetails= crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData= crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber= crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();



                    // The logo needs the setting, a loaded bitmap and a non-empty path. A print
                    // failure is only logged and the receipt continues.
                    if (dbUtils.isLogoInPrint() && (logoimg!=null) && dbUtils.getLogoUrl().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg,1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    printfManager.feedLines(1);
                    // text, alignment, style, size
                    printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1,1,16);
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4)+"\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5)+"\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6)+"\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");

                    // Joins columns 16 and 18 with a comma and skips the blank one: "A" and "B"
                    // give "A,B", and only "B" gives "B".
                    String temp="";
                    if (crCompany.getString(16).trim().length() > 0)
                        temp=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(temp.trim().length()>0)
                            temp+=","+crCompany.getString(18).trim();
                        else
                            temp+=crCompany.getString(18).trim();
                    }
                    if(temp.trim().length()>0)
                        sb.append(temp+"\n");

                    temp="";
                    if (crCompany.getString(8).trim().length() > 0)
                        temp=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(temp.trim().length()>0)
                            temp+=","+crCompany.getString(9).trim();
                        else
                            temp+=crCompany.getString(9).trim();
                    }
                    if(temp.trim().length()>0)
                        sb.append(temp+"\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");

                    // The same value is labelled GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : TRN) + crCompany.getString(12).trim() + "\n");
                    sb.append("\n");
                    sb.append("SALES RETURN" + "\n");
                    printfManager.printStyledText(sb.toString(), 1,0,0);
                    sb.delete(0,sb.length());
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");

                    // 24+24 columns. Format widths are minimums, so longer text pushes the time
                    // right instead of being cut.
                    sb.append(String.format("%-24s","DATE "+crMaster.getString(1)));
                    sb.append(String.format("%24s","TIME "+crMaster.getString(2))+"\n");

                    if(dbUtils.isCashSaleReturn())
                        sb.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");

                    sb.append(seperator);

                    // Sent with no newline so the party name, printed next in style 8 size 10,
                    // follows the label.
                    sb.append(String.format("%-10s","Customer : "));

                    printfManager.printStyledText(sb.toString(),0,0,0);
                    sb.delete(0,sb.length());

                    sb.append(crMaster.getString(5)+"\n");

                    printfManager.printStyledText(sb.toString(),0,8,10);
                    sb.delete(0,sb.length());


                    // Address lines are indented 10 spaces.
                    if (crMaster.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(6)+"\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(7)+"\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(crMaster.getString(8)+"\n");
                    }

                    if (crMaster.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : TRN));
                        sb.append(crMaster.getString(11) + "\n");
                    }


                    sb.append(seperator);
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-43s", "ItemName-ItemCode") + "\n");
                    // Qty takes 18 columns either way: 9+9 with RP.Qty, or 18 alone, so Unit, Rate
                    // and Amount stay aligned.
                    if (dbUtils.isRpQty()) {
                        sb.append(String.format("%9s", "Qty"));
                        sb.append(String.format("%9s", "RP.Qty"));
                    } else {
                        sb.append(String.format("%18s", "Qty"));
                    }
                    sb.append(String.format("%6s", "Unit"));
                    sb.append(String.format("%10s", "Rate"));
                    sb.append(String.format("%14s", "Amount")+"\n");

                    sb.append(seperator);

                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        sb.append(String.format("%-5s", "" + (j + 1)));
                        // "-code" is added only when the item code is non-blank. Names longer than
                        // 43 characters are not cut and push the line past 48.
                        sb.append(String.format("%-43s","" +crItems.getString(1)+(crItems.getString(21).trim().isEmpty()?"":"-"+crItems.getString(21))) +"\n");
                        if (dbUtils.isRpQty()) {
                            sb.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(3))));
                            sb.append(String.format("%9s", MRApplication.decimal.format(crItems.getDouble(4))));
                        } else {
                            sb.append(String.format("%18s", MRApplication.decimal.format(crItems.getDouble(3))));
                        }
                        sb.append(String.format("%6s", crItems.getString(5)));
                        // Builds a pattern such as "%.2f" when currencyNOD is 2, so 12.5 prints as
                        // "12.50".
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItems.getDouble(6))));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(17)))+"\n");
                    }
                    sb.append(seperator);
                    crItems.close();

                    // The aggregate query always returns exactly one row. Column 0 is the sum of
                    // totals before tax.
                    crTax.moveToPosition(0);
                    // "Sub Total" when gstTax is 1000 or the label setting is on, otherwise
                    // "Taxable Amt".
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                    } else {
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Taxable Amt"));
                    }
                    sb.append(String.format("%8s", ":"));
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTax.getDouble(0)))+"\n");


                    crTax.close();

                    for(int z=0;z<vouchersumReturn.getCount();z++){
                        vouchersumReturn.moveToPosition(z);
                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s",""+vouchersumReturn.getString(0).trim()));
                        sb.append(String.format("%8s", ":"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", vouchersumReturn.getDouble(2)))+"\n");
                    }

                    vouchersumReturn.close();

                    // Flushed before Total so that Total alone gets the larger style.
                    printfManager.printStyledText(sb.toString(),0,0,0);
                    sb.delete(0,sb.length());
                    sb.append(String.format("%-6s", ""));
                    sb.append(String.format("%-12s", "Total"));
                    // 6+12+30 columns keep the amount aligned with the rows above.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))+"\n");
                    printfManager.printStyledText(sb.toString(),0,8,12);
                    sb.delete(0,sb.length());

                    if (dbUtils.isOutstandingInPrint()) {
                        printfManager.feedLines(1);
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        // Both balances are looked up by the party id from column 4, together with
                        // Type and ID.
                        double rPre = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double rBal = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);

                        // A negative balance prints as its magnitude with the dr string, for
                        // example -150.5 gives "150.50 " plus dr. A positive balance gets cr, and
                        // zero gets neither.
                        if (rPre < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rPre * -1)) + " " + getResources().getString(R.string.dr))+"\n");
                        else if (rPre > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rPre)) + " " + getResources().getString(R.string.cr))+"\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rPre)))+"\n");
                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (rBal < 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rBal * -1)) + " " + getResources().getString(R.string.dr))+"\n");
                        else if (rBal > 0)
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rBal)) + " " + getResources().getString(R.string.cr))+"\n");
                        else
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (rBal)))+"\n");
                        printfManager.printStyledText(sb.toString(),0,0,0);
                        sb.delete(0,sb.length());
                    }

                    if (dbUtils.isNarrationInPrint() && crMaster.getString(13).trim().length() > 0) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : " + crMaster.getString(13).trim()+"\n",0,0,0);
                    }

                    // The QR code and IRN print only when IEI is 1, details are "Yes" and an IRN
                    // is present. The QR encodes the stored encrypted data string.
                    if(permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()){
                        Bitmap QRCode= Utils.getQrCode(RTINDEIQREncryptedData);
                        printfManager.feedLines(1);
                        try {
                            printfManager.printBitmap(QRCode, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        sb.append("IRN NUMBER"+"\n");
                        sb.append(RTINDEIIRNNumber);
                        printfManager.printStyledText(sb.toString(),1,0,0);
                        sb.delete(0,sb.length());
                    }
                }
                crMaster.close();
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }

/*
 * Builds and prints the stock item report and the stock request report.
 */

    private boolean creatStockItemData() {
        StringBuilder base = new StringBuilder();
        try {
            boolean godownReport = getIntent().getBooleanExtra("ISGODOWN",true);
            boolean summaryReport = getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean availableStock = getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String searchText = getIntent().getStringExtra("FILTER");
            String stkfeild ="ifnull(ims.CLQty,0)";
            String amntFeild = "ifnull(im.ClosingRate,0)";

            // When this filter is kept, items with no stock row for the godown drop out, because
            // the LEFT JOIN leaves the quantity NULL and NULL>0 is not true.
            String avbLocation = " and ims.CLQty>0 ";
            if(dbUtils.isNegativeStock() && !availableStock)avbLocation="";

            // For the non-godown report the stock column switches to MLSTKQty. The filter switches
            // only when isOrderNegStk() is false or available stock was asked for; otherwise it keeps the
            // value chosen above, either the CLQty>0 test or nothing.
            if (!godownReport){
                stkfeild ="ifnull(ims.MLSTKQty,0)";
                if(!dbUtils.isOrderNegStk() || availableStock)avbLocation = " and ims.MLSTKQty>0 ";
            }
            if(dbUtils.isSalesRate()){
                amntFeild = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // Columns by index: 0 _id, 1 ID, 2 ItemName, 3 Unit, 4 OpeningQty, 5 STINQty, 6 SQty,
            // 7 SRQty, 8 STOUT, 9 stock field, 10 DQty, 11 MUNOD (defaults to 3), 12 rate field.
            // The row loop reads these positions, so reordering the SELECT means updating every
            // getDouble/getInt below.
            Cursor cr = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit," +
                    "ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0)," +
                    "ifnull(ims.STOUT,0),"+stkfeild+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+amntFeild+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=?" +
                    " COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+avbLocation+"  ORDER BY im.ItemName",
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%"+searchText+"%", "%"+searchText+"%"});
            // Uses the same join, filter and field expressions as the row query, so the total
            // covers exactly the listed rows. It sums unrounded products, so it can differ
            // slightly from adding up the printed C.VALUE figures.
            Cursor crTotalAmnt = MRApplication.db.rawQuery("SELECT SUM("+stkfeild+"*"+amntFeild+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=?" +
                            " COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+avbLocation+"  ORDER BY im.ItemName",
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%"+searchText+"%", "%"+searchText+"%"});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    base.delete(0, base.length());
                    // crCompany must hold at least one row. A NULL in any column read below makes
                    // trim() throw, and the report then stops with the exception text in
                    // tvMessage.
                    crCompany.moveToPosition(0);
                    // The logo prints only when all three conditions hold. An IOException from the
                    // bitmap is swallowed, so the text part still prints.
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        // Print logo
                        try {
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n",1,1,16);

                    if (crCompany.getString(4).trim().length() > 0)base.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)base.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)base.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)base.append("PIN " + crCompany.getString(7) + "\n");// Company Pin

                    // Columns 16 and 18 share one line joined by a comma, e.g. "A" and "B" give
                    // "A,B". If only one is set it prints alone, and if neither is set no line is
                    // added.
                    String asds = "";
                    if (crCompany.getString(16).trim().length() > 0)asds = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(18).trim();
                        else asds = crCompany.getString(18).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    asds = "";
                    if (crCompany.getString(8).trim().length() > 0)asds = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(9).trim();
                        else asds = crCompany.getString(9).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    if (crCompany.getString(10).trim().length() > 0) base.append(crCompany.getString(10).trim() + "\n");

                    // The tax number prefix is GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0) base.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    base.append("\n"+"ITEM REPORT"+"\n");
                    printfManager.printStyledText(base.toString(), 1, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout

                    base.append(seperator);
                    base.append("Godown : "+(godownReport?dbUtils.getGodown():"Main Location")+"\n");
                    base.append(String.format("%-48s", "DATE TIME : "+dbUtils.getDatabaseNow())+"\n");
                    if (searchText.trim().length()>0)base.append("Contains : "+searchText+"\n");

                    base.append(seperator);
                    // Every layout line adds up to 48 columns: 5+35+8 here, six 8-wide fields
                    // below, and 8+12+12+16 for the value line.
                    base.append(String.format("%-5s", "Sln"));
                    base.append(String.format("%-35s","ItemName"));
                    base.append(String.format("%8s", "Unit")+"\n");
                    if(godownReport && !summaryReport){
                        base.append(String.format("%8s", "O.STK"));
                        base.append(String.format("%8s", "S.IN"));
                        base.append(String.format("%8s", "S.OUT"));
                        base.append(String.format("%8s", "SALES"));
                        base.append(String.format("%8s", "S.RT"));
                        base.append(String.format("%8s", "D.STK")+"\n");

                        if(dbUtils.isItemStockWithValue()){
                            base.append(String.format("%8s", ""));
                            base.append(String.format("%12s", "C.STK"));
                            base.append(String.format("%12s", "RATE"));
                            base.append(String.format("%16s", "C.VALUE")+"\n");
                        }else{
                            base.append(String.format("%48s", "C.STK")+"\n");
                        }
                    }else{
                        base.append(String.format("%48s", "C.STK")+"\n");
                    }
                    base.append(seperator);

                    int count=0;
                    while (count <cr.getCount()) {
                        cr.moveToPosition(count);
                        count++;
                        base.append(String.format("%-5s", ""+count));
                        base.append(String.format("%-35s",cr.getString(2)));
                        base.append(String.format("%8s",cr.getString(3) )+"\n");//Unit
                        if(godownReport && !summaryReport){
                            // Quantity decimals come from column 11 per item, e.g. 2.5 with 3
                            // decimals prints "2.500". String.format pads but never truncates, so
                            // a value wider than 8 pushes the rest of the line right.
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(4))));//O.STK
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(5))));//S.IN
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(8))));//S.OUT
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(6))));//SALES
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(7))));//S.RT
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(10)))+"\n");//D.STK

                            if(dbUtils.isItemStockWithValue()){
                                base.append(String.format("%8s", ""));
                                base.append(String.format("%12s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(9))));
                                base.append(String.format("%12s", String.format("%."+currencyNOD+"f",cr.getDouble(12))));
                                // Row value is stock times rate, rounded to currencyNOD, e.g. 4 x
                                // 12.5 prints "50.00" with 2 decimals.
                                base.append(String.format("%16s", String.format("%."+currencyNOD+"f",cr.getDouble(9)*cr.getDouble(12)))+"\n");
                                base.append(seperator);
                            }else{
                                base.append(String.format("%48s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(9)))+"\n");
                                base.append(seperator);
                            }
                        }else{
                            base.append(String.format("%48s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(9)))+"\n");
                            base.append(seperator);
                        }
                    }
                    // The total is printed only with the C.VALUE layout, so it lines up under that
                    // column: 10+38=48.
                    if(dbUtils.isItemStockWithValue()) {
                        crTotalAmnt.moveToPosition(0);
                        base.append(String.format("%-10s", "Total"));
                        base.append(String.format("%38s", String.format("%." + currencyNOD + "f", crTotalAmnt.getDouble(0))) + "\n");
                    }
                    printfManager.printStyledText(base.toString(), 0, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout
                }
                cr.close();
            }
            // Also returns true when no item matched; nothing is printed in that case.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private int creatStockRequestData() {
        // The printer status is checked before any query. A nonzero status is returned as is, so
        // callers can tell it apart from 0 for success and -110 for an exception.
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0) {
            return printfManager.getLastStatus();
        }
        StringBuilder base = new StringBuilder();
        try {
            Cursor cr = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.getCompanyId()});

            // Details are matched on MID alone; the company is checked only on the master row.
            Cursor crSRD = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    base.delete(0, base.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    if (dbUtils.isLogoInPrint() && logoimg != null && dbUtils.getLogoUrl().length() > 0) {
                        // Print logo
                        try {
                            printfManager.printBitmap(logoimg, 1);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n",1,1,16);

                    if (crCompany.getString(4).trim().length() > 0)base.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)base.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)base.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)base.append("PIN " + crCompany.getString(7) + "\n");// Company Pin

                    String asds = "";
                    if (crCompany.getString(16).trim().length() > 0)asds = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(18).trim();
                        else asds = crCompany.getString(18).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    asds = "";
                    if (crCompany.getString(8).trim().length() > 0)asds = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(9).trim();
                        else asds = crCompany.getString(9).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    if (crCompany.getString(10).trim().length() > 0) base.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0) base.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    base.append("\n"+"STOCK REQUEST"+"\n");
                    printfManager.printStyledText(base.toString(), 1, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout

                    base.append(seperator);
                    base.append("NO." + cr.getString(0) + "\n");
                    // Date and time split the 48 columns as 24+24.
                    base.append(String.format("%-24s", "DATE "+ (cr.getString(1))));
                    base.append(String.format("%24s", "TIME "+cr.getString(2)) + "\n");
                    base.append(seperator);
                    base.append(String.format("%-10s", "Godwon : "));
                    base.append(cr.getString(3) + "\n");

                    base.append(String.format("%-15s", "No Of Items : "));
                    base.append(crSRD.getCount() + "\n");
                    // Header widths 4+30+7+7=48. Each item prints its name on one line (4+44). The
                    // next line skips 34 columns so Qty and Unit sit under their headers.
                    base.append(String.format("%-4s", "Sln"));
                    base.append(String.format("%-30s","ItemName"));
                    base.append(String.format("%7s", "Qty"));
                    base.append(String.format("%7s", "Unit")+"\n");
                    base.append(seperator);
                    printfManager.printStyledText(base.toString(), 0, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout
                    int count=0;
                    while (count <crSRD.getCount()) {
                        crSRD.moveToPosition(count);
                        count++;
                        base.append(String.format("%-4s", ""+count));
                        base.append(String.format("%-44s", crSRD.getString(1))+"\n");
                        base.append(String.format("%34s",""));
                        base.append(String.format("%7s", MRApplication.decimal.format(crSRD.getDouble(2))));
                        base.append(String.format("%7s", crSRD.getString(4).trim()) + "\n");
                    }
                    base.append(seperator);
                    printfManager.printStyledText(base.toString(), 0, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout
                    crSRD.close();
                    // Narration is read from cr after the detail cursor is closed. cr stays open
                    // until after this point and must not be closed earlier.
                    if (dbUtils.isNarrationInPrint() && cr.getString(4).trim().length() > 0){
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+cr.getString(4).trim() + "\n", 0, 0, 0);
                    }
                    if (dbUtils.isPrintDateInBtPrinter()){
                        printfManager.feedLines(1);
                        // Stamps the current time, not the voucher time.
                        printfManager.printStyledText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 0, 1, 12);
                    }

                }
                cr.close();
            }
            return 0;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            // -110 marks any exception while building or printing; the message is already shown in
            // tvMessage.
            return -110;
        }
    }

    private int creatStockTransferData() {
        int result;
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0)
            return printfManager.getLastStatus();

        StringBuilder prntStrngVcktSale = new StringBuilder();

        try {
            Cursor crStockTransfer = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown" +
                    " from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crStockTranferItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit" +
                    " from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crStockTransfer != null) {
                if (crStockTransfer.getCount() > 0) {

                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());
                    crCompany.moveToPosition(0);
                    crStockTransfer.moveToPosition(0);
                    if (dbUtils.isLogoInPrint()) {
                        if (logoimg != null) {
                            if (dbUtils.getLogoUrl().length() > 0) {
                                try {
                                    printfManager.printBitmap(logoimg, 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);
                    if (crCompany.getString(4).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        prntStrngVcktSale.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String Add = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        Add = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Add.trim().length() > 0)
                            Add = Add + "," + crCompany.getString(18).trim();
                        else Add = crCompany.getString(18).trim();
                    }
                    if (Add.trim().length() > 0)
                        prntStrngVcktSale.append(Add + "\n");

                    String Add1 = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        Add1 = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Add1.trim().length() > 0)
                            Add1 = Add1 + "," + crCompany.getString(9).trim();
                        else Add1 = crCompany.getString(9).trim();
                    }

                    if (Add1.trim().length() > 0)
                        prntStrngVcktSale.append(Add1 + "\n");

                    if (crCompany.getString(10).trim().length() > 0) {
                        prntStrngVcktSale.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        prntStrngVcktSale.append((permissions.gstTax == 1 ? "GSTIN " : "") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        prntStrngVcktSale.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    prntStrngVcktSale.append("\n");

                    String vctkType = "STOCK " + crStockTransfer.getString(5).trim();
                    prntStrngVcktSale.append(vctkType + "\n");
                    printfManager.printStyledText(prntStrngVcktSale.toString(), 1, 0, 0);

                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());

                    prntStrngVcktSale.append(seperator);

                    prntStrngVcktSale.append("" + crStockTransfer.getString(0) + "\n");

                    String InvHdr = "DATE " + crStockTransfer.getString(1);
                    prntStrngVcktSale.append(String.format("%-24s", InvHdr));

                    InvHdr = "TIME " + crStockTransfer.getString(2);
                    prntStrngVcktSale.append(String.format("%24s", InvHdr) + "\n");

                    prntStrngVcktSale.append(seperator);

                    prntStrngVcktSale.append(String.format("%-10s", "Godwon : "));
                    prntStrngVcktSale.append(crStockTransfer.getString(3) + "\n");

                    if (!crStockTransfer.getString(5).trim().equals("UNLOAD") && !crStockTransfer.getString(5).trim().equals("DAMAGETRANSFER") && !crStockTransfer.getString(5).trim().equals("REPLACE")) {
                        prntStrngVcktSale.append(String.format("%-10s", "To Godown : "));
                        prntStrngVcktSale.append(crStockTransfer.getString(6) + "\n");
                    }

                    prntStrngVcktSale.append(String.format("%-15s", "No Of Items : "));
                    prntStrngVcktSale.append(crStockTranferItems.getCount() + "\n");


                    prntStrngVcktSale.append(String.format("%-4s", ""));
                    prntStrngVcktSale.append(String.format("%-30s", "ItemName"));
                    prntStrngVcktSale.append(String.format("%7s", "Qty"));
                    prntStrngVcktSale.append(String.format("%7s", "Unit") + "\n");


                    prntStrngVcktSale.append(seperator);
                    printfManager.printStyledText(prntStrngVcktSale.toString(), 0, 0, 0);
                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());

                    for (int i = 0; i < crStockTranferItems.getCount(); i++) {
                        crStockTranferItems.moveToPosition(i);

                        prntStrngVcktSale.append(String.format("%-4s", "" + (i + 1)));
                        prntStrngVcktSale.append(String.format("%-44s", crStockTranferItems.getString(1)) + "\n");

                        prntStrngVcktSale.append(String.format("%34s", ""));
                        // damage and replace transfers print the damaged quantity and unit
                        if (crStockTransfer.getString(5).trim().equals("DAMAGETRANSFER") || crStockTransfer.getString(5).trim().equals("REPLACE")) {
                            prntStrngVcktSale.append(String.format("%7s", MRApplication.decimal.format(crStockTranferItems.getDouble(5))));
                            prntStrngVcktSale.append(String.format("%7s", crStockTranferItems.getString(7).trim()) + "\n");
                        } else {
                            prntStrngVcktSale.append(String.format("%7s", MRApplication.decimal.format(crStockTranferItems.getDouble(2))));
                            prntStrngVcktSale.append(String.format("%7s", crStockTranferItems.getString(4).trim()) + "\n");
                        }

                    }

                    prntStrngVcktSale.append(seperator);
                    printfManager.printStyledText(prntStrngVcktSale.toString(), 0, 0, 0);
                    prntStrngVcktSale.delete(0, prntStrngVcktSale.length());
                    crStockTranferItems.close();

                    if (dbUtils.isNarrationInPrint()) {
                        if (crStockTransfer.getString(4).trim().length() > 0) {
                            printfManager.feedLines(1);
                            printfManager.printStyledText("Narration : " + crStockTransfer.getString(4).trim() + "\n", 0, 0, 0);
                        }
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                    }
                }
                crStockTransfer.close();
            }
            result = 0;
        } catch (Exception e) {
            result = -110;
            tvMessage.setText(e.toString());
        }
        return result;
    }

    private void startConnectPrinter() {
        try {
            String MAC = dbUtils.getPrinterAddress();
            if (MAC.equals("")) {
                Utils.showToast("Error to Connect Printer", 1);
            } else {
                Utils.showToast(mBluetoothAdapter.getRemoteDevice(MAC).getAddress(), 1);
                btConn(mBluetoothAdapter.getRemoteDevice(MAC));
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updatePrintCount(final boolean init) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.incrementPrintCount(Type, ID);
                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "" : "" + printMaxLimit));

            }
        });
    }

    public void ConnectionFailedDevice() {

        new AlertDialog.Builder(PrinterSewoo3InchActivity.this)
                .setTitle("Error")
                .setMessage("The Bluetooth connection is lost.")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void DisconnectDevice() {
        try {
            bluetoothPort.disconnect();
            unregisterReceiver(connectDevice);
            if (btThread != null) {
                if (btThread.isAlive()) {
                    btThread.interrupt();
                }
            }
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void Init_BluetoothSet() {
        connectDevice = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                String action = arg1.getAction();
                if (!BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    try {
                        if (bluetoothPort.isConnected()) {
                            bluetoothPort.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (btThread != null) {
                        if (btThread.isAlive()) {
                            btThread.interrupt();
                            btThread = null;
                        }
                    }
                    ConnectionFailedDevice();
                }
            }
        };
        discoveryResult = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (remoteDevice != null) {
                    //프린터 장치만 검색하는 MajorDeviceClass(1536)
                    if (remoteDevice.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.IMAGING) {
                        return;
                    }

                    if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        String deviceName = remoteDevice.getName();
                        String deviceHardwareAddress = remoteDevice.getAddress(); // MAC address

                    } else {
                        String deviceName = remoteDevice.getName();
                        String deviceHardwareAddress = remoteDevice.getAddress(); // MAC address
                    }

                }

            }
        };
        registerReceiver(discoveryResult,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    public void onClick(View v) {
        if (v == btnCancel) {
            finish();
        } else if (v == btnPrint) {
            if (bluetoothPort.isConnected()) {
                if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
                    if (printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
                        Utils.showToast("Print Limit Exceeded", 1);
                        return;
                    }
                btnPrint.setEnabled(false);
                PrintMposData();
            } else Utils.ToastTextThread(this, "Printer Not Connected! Try Again");
        }
    }

    class connBT extends AsyncTask<BluetoothDevice, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(BluetoothDevice... params) {
            Integer retVal = null;
            try {
                bluetoothPort.connect(params[0]);
                retVal = Integer.valueOf(0);
            } catch (IOException e) {
                e.printStackTrace();
                retVal = Integer.valueOf(-1);
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result.intValue() == 0)// 연결 성공
            {
                RequestHandler loop = new RequestHandler();
                btThread = new Thread(loop);
                btThread.start();
                registerReceiver(connectDevice, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
                registerReceiver(connectDevice, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
                btnPrint.setEnabled(true);
            } else {
                Utils.showToast("Connection failed", 1);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_algo_331);


        mContext = this;
        db = MRApplication.db;

        permissions = Utils.getApplicationFeatures();

        seperator = Utils.getSeperatorline("-", 48);
        seperator_ = Utils.getSeperatorline("_", 48);

        currencyNOD = MRApplication.dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();

        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        printfManager = new EscPosPrinter();

        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {

            File dir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            } else
                dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                        Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");


            if (!dir.exists()) {
                dir.mkdirs();
            }
            File f1 = new File(dir, dbUtils.getCompanyId() + ".jpg");
            logoimg = BitmapFactory.decodeFile(f1.getAbsolutePath());
        }
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = findViewById(R.id.tvPrinter);
        tvMessage = findViewById(R.id.message);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));

        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else vw_PrintCount.setVisibility(View.GONE);

        Init_BluetoothSet();
        bluetoothPort = BluetoothPort.getInstance();
        bluetoothPort.setAutoReconnect(false);
        
        btnPrint.setEnabled(false);
        startConnectPrinter();


        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (bluetoothPort.isConnected()) {
                bluetoothPort.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(connectDevice);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (btThread != null && btThread.isAlive()) {
            btThread.interrupt();
        }

        unregisterReceiver(discoveryResult);
    }

    // sample 1
    public int sample1() throws UnsupportedEncodingException {
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0)
            return printfManager.getLastStatus();
        printfManager.printText("");
        printfManager.printText("");
        printfManager.printText("\033|cAThank you for coming to our shop!\n");
        printfManager.printText("");
        printfManager.printText("Chicken                             $10.00\n");
        printfManager.printText("Hamburger                           $20.00\n");
        printfManager.printText("Pizza                               $30.00\n");
        printfManager.printText("Lemons                              $40.00\n");
        printfManager.printText("Drink                               $50.00\n");
        printfManager.printText("Excluded tax                       $150.00\n");
        printfManager.printText("");
        printfManager.printText("");

        printfManager.printText("Payment                            $200.00\n");
        printfManager.printText("Change                              $42.50\n\n");

        printfManager.printBarcode("{Babc456789012", 111, 40, 512, 1, 2);
        return 0;
    }
}
