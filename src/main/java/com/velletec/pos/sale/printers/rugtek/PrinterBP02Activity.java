package com.velletec.pos.sale.printers.rugtek;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import java.io.UnsupportedEncodingException;

import p2.f_2;
import p2.k_2;
import p2.m_2;
import p2.n_2;
import p2.o_2;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener{


	private TextView tvMessage;
	private TextView tvPrinter;
	private v2.a_2 rtPrinter;
	private w2.c_2 textSetting;
	@SuppressLint("StaticFieldLeak")
	private static Context mContext;
	private int currentCmdType = 1;
	private String mChartsetName = "UTF-8";
	private o_2 chooseTscFont = o_2.Font_TSS24_BF2_For_Simple_Chinese;
	private p2.d_2 chooseCpclFont = p2.d_2.Font_Chinese_24x24;
	private View vw_PrintCount,btnCancel,btnPrint;
	private TextView tvPrintCount;
	private String Type;
	private StringBuilder forcheck =new StringBuilder();
	private String seperator = "";
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private int printMaxLimit = 0;
	private String SAQRString = "";
	private Bitmap logoimg=null;
	private f_2 curESCFontType = null;
	private int bmpPrintWidth = 40,ID,curCmdType,topTear,bottomTear;
	private String[] fontChooseStrs;
	private String FROM;
	private boolean isEstimate;
	private ApplicationPermissions permissions;
	private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber = "";
	private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber = "";
	private t2.a_2 printerFactory;

	/**
	 * Does nothing when rtPrinter is null, so text printed before a printer object exists is
	 * dropped without any message.
	 */
	private void cpclPrint(String printText) {
		if (rtPrinter == null) {
			return;
		}

		j2.a_2 cmd = new j2.d_2().a();

		cmd.a(cmd.i(Integer.parseInt("80"), Integer.parseInt("40"), 1, Integer.parseInt("0")));

		w2.b_2 cpclParameter = new w2.b_2();
		cpclParameter.n(n_2.a("2"));
		cmd.a(cmd.h(cpclParameter));

		w2.c_2 cpclTextParameter = new w2.c_2();
		cpclTextParameter.s(chooseCpclFont);
		cpclTextParameter.x(new i2.c_2(0, 0));
		cpclTextParameter.v(k_2.Rotate0);
		cpclTextParameter.r(m_2.Disable);
		cpclTextParameter.y(m_2.Disable);
		cpclTextParameter.q(0);
		try {
			// If the text cannot be encoded, only the text command is skipped; the closing command
			// and the send below still run.
			cmd.a(cmd.p(cpclTextParameter, printText));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cmd.a(cmd.j());
		rtPrinter.g(cmd.d());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// message 11 requests the bluetooth connection to the printer
			if (msg.what == 11) {
				connectBluetoothByMac();
			}
		}
	};

	private void PrintMposData() {
		// The report builders read this cursor by fixed column position (3 DisplayName, 4 to 6
		// Address, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State, 39
		// ExciseNo). The godown select list below keeps that same order, so reordering or
		// inserting a column shifts every index.
		crCompany = BaseActivity.db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{BaseActivity.dbUtils.T()});
		if (BaseActivity.dbUtils.f2()) {
			// godown specific details override the company details where present
			crCompany = BaseActivity.db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
					new String[]{BaseActivity.dbUtils.T(), BaseActivity.dbUtils.C0()});
		}
		// Type must be set before this runs, because a switch on a null String throws
		// NullPointerException.
		switch (Type) {
			case "PRODUCTION":
				creatProductionData();
				break;
			case "LSREPORT":
				creatLSReportData();
				break;
			case "STOCKTRANSFER":
				creatStockTransferData();
				break;
			case "DAILYACTIVITYSUMMARY":
				creatDailyActiveSummaryData();
				break;
			case "STOCKITEM":
				creatStockItemData();
				break;
			case "RECEIPTREPORT":
				creatReceiptReportData();
				break;
			case "ORDER":
				// The detailed order layout breaks out here, before updatePrintCount, so it never
				// updates the print count.
				if (BaseActivity.dbUtils.P0()) {
					creatSalesOrderDetailsData();
					break;
				}
				if (!BaseActivity.dbUtils.p3()) {
					creatSalesOrderData();
				} else {
					creatSalesOrderDataUAEFormat();
				}
				updatePrintCount(false);
				break;
			case "SALES":
				// Only a non-estimate sale with SRR equal to 0 updates the print count. Estimate
				// and SRR prints leave it unchanged.
				if (permissions.SRR == 0) {
					if (!isEstimate) {
						if (!BaseActivity.dbUtils.p3()) {
							creatSalesData();
						} else {
							creatSalesDataUAEFormat();
						}
						updatePrintCount(false);
						break;
					}
					creatEstimateSalesData();
					break;
				}
				if (!isEstimate) {
					creatSRRData();
					break;
				}
				creatEstimateSalesData();
				break;
			case "SALESREPORT":
				creatSalesReportData();
				break;
			case "SALESRETURN":
				creatSalesReturnData();
				updatePrintCount(false);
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
			case "PETTYEXPENSE":
				creatPettyExpenseData();
				break;
			case "STOCKREQUEST":
				creatStockRequestData();
				break;
			case "RECEIPT":
				creatReceiptData();
				updatePrintCount(false);
				break;
			default:
				break;
		}
		// Every builder appends to forcheck, and the whole text is sent in one call. Print errors
		// are swallowed, so a failed print shows nothing.
		try {
			escPrint(forcheck.toString());
		} catch (Exception e) {
		}
	}

	private void connectBluetoothByMac() {

		/**
		 * Initialize the bluetooth connection which the printer will adopt.
		 */
		BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(BaseActivity.dbUtils.i2());
		i2.a_2 bluetoothPort = new i2.a_2(
				mDevice);

		/**
		 * Create a printer configuration object.
		 */
		k2.b_2 printConfig = new s2.a_2().a();
		printConfig.c(bluetoothPort);// Set the printer's port
		// The config and listener are set before rtPrinter.a connects, so the connect callback can
		// enable the print button.
		rtPrinter.f(printConfig);
		rtPrinter.d(new x2.d_2() {
			@Override
			public void onPrinterConnected(Object printerPort) {
				// Callbacks may arrive off the UI thread, so the button is toggled through
				// runOnUiThread. Print is enabled only while a connection is reported.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnPrint.setEnabled(true);
					}
				});
			}

			@Override
			public void onPrinterDisconnect(Object o) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnPrint.setEnabled(false);
					}
				});
			}

			@Override
			public void onPrinterWritecompletion(Object o) {
				try {
					// Blocks the callback thread for 500 ms after each completed write before
					// returning.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});

		// Connect the printer port
		try {
			rtPrinter.a(bluetoothPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Returns false and shows the exception text on any failure. A missing SUMMARYDATA extra
	 * appends nothing and returns true.
	 */
	private boolean creatDailyActiveSummaryData() {
		// Amount lines are 32 columns wide: a label left-aligned in 20 and an amount right-aligned
		// in 12. After 20 spaces of padding, this separator sits under the amount column.
		String separator = Utils.getSeperatorline("_",12);
		StringBuilder builder = new StringBuilder();
		String printDate = getIntent().getStringExtra("DATADATE");
		DailyAcitveTransactionSummaryData summaryData= (DailyAcitveTransactionSummaryData) getIntent().getSerializableExtra("SUMMARYDATA");
		try {

			if (summaryData!=null){
				builder.delete(0, builder.length());
				String lineText = "";
				// Only the first row is used. An empty cursor throws here and is reported by the
				// catch.
				crCompany.moveToPosition(0);
				builder.append(StringUtils.center(crCompany.getString(3), 32) + "\n");//DisplayName

				// A NULL column comes back as null, so trim throws and the whole report is
				// abandoned through the catch.
				if(crCompany.getString(4).trim().length()>0){
					builder.append(StringUtils.center(crCompany.getString(4), 32) + "\n");//Adress1
				}

				if(crCompany.getString(5).trim().length()>0){
					builder.append(StringUtils.center(crCompany.getString(5), 32) + "\n");//Adress2
				}

				if(crCompany.getString(6).trim().length()>0){
					builder.append(StringUtils.center(crCompany.getString(6), 32) + "\n");//Adress3
				}

				if(crCompany.getString(7).trim().length()>0){
					builder.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");//PINCODE
				}

				lineText = "";
				// Country and State are joined with a comma only when both are non-blank, for
				// example "A,B". Otherwise the one present is printed alone.
				if(crCompany.getString(16).trim().length()>0){
					lineText = crCompany.getString(16).trim();
				}

				if(crCompany.getString(18).trim().length()>0){
					if(lineText.trim().length()>0){
						lineText =lineText+ ","+crCompany.getString(18).trim();
					}
					else{
						lineText =crCompany.getString(18).trim() ;
					}
				}
				if(lineText.trim().length()>0){
					builder.append(StringUtils.center(lineText, 32) + "\n");//STATE & COUNTRY
				}

				lineText = "";
				if(crCompany.getString(8).trim().length()>0){
					lineText = crCompany.getString(8).trim();
				}

				if(crCompany.getString(9).trim().length()>0){
					if(lineText.trim().length()>0){
						lineText =lineText+ ","+crCompany.getString(9).trim();
					}
					else{
						lineText =crCompany.getString(9).trim() ;
					}
				}
				if(lineText.trim().length()>0){
					builder.append(StringUtils.center(lineText, 32) + "\n");//PHONE & MOBILE
				}

				if(crCompany.getString(10).trim().length()>0){
					builder.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");//EMAIL
				}

				if(crCompany.getString(12).trim().length()>0){
					// The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
					builder.append(StringUtils.center((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(), 32) + "\n");//TAX
				}
				if((permissions.EXCS == 1) && (crCompany.getString(39).trim().length()>0)){
					builder.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32) + "\n");//EXCISE
				}

				builder.append("\n");

				builder.append(StringUtils.center("DAILY ACTIVITY SUMMARY REPORT", 32) + "\n");

				builder.append(seperator);


				builder.append("User : "+ dbUtils.C1()+"\n");

				builder.append("Godown : "+ dbUtils.C0()+"\n");

				builder.append("Date : "+ printDate+"\n");

				builder.append(seperator);

				if(permissions.sales == 1) {
					builder.append("SALES\n");
					builder.append(String.format("%-20s", "Credit Sales AMT"));
					// With currencyNOD 2, an amount of 1234.5 becomes "1234.50", then is padded to
					// 12 as "     1234.50".
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCreditTotAMT)) + "\n");

					builder.append(String.format("%-20s", "Cash Sales AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCashTotAMT)) + "\n");

					builder.append(String.format("%-20s", "UPI Sales AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesUPITotAMT)) + "\n");

					builder.append(String.format("%-20s", "Card Sales AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesCardTotAMT)) + "\n");

					builder.append(String.format("%20s", ""));
					builder.append(separator);

					builder.append(String.format("%-20s", "Total Sales AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.salesTotAMT)) + "\n");
				}


				if(permissions.salesOrder == 1) {


					builder.append("ORDER\n");
					builder.append(String.format("%-20s", "Sales Order AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.orderTotAMT)) + "\n");

				}
				if(permissions.receipt == 1) {


					builder.append("RECEIPT\n");
					builder.append(String.format("%-20s", "Cash Receipt AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.CashTotAMT)) + "\n");

					builder.append(String.format("%-20s", "Cheque Receipt AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.ChequeTotAMT)) + "\n");

					builder.append(String.format("%-20s", "UPI Receipt AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.UPITotAMT)) + "\n");
					// The discount line is optional, but the receipt total below is printed either
					// way.
					if(dbUtils.x()) {
						builder.append(String.format("%-20s", "Total Disc AMT"));
						builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotDiscAMT)) + "\n");
					}

					builder.append(String.format("%20s", ""));
					builder.append(separator);

					builder.append(String.format("%-20s", "Total Receipt AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.receiptTotAMT)) + "\n");

				}
				if(permissions.payment == 1) {
					builder.append("PAYMENT\n");
					builder.append(String.format("%-20s", "Cash Payment AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f",(summaryData.payCashTotAMT))) + "\n");
					builder.append(String.format("%-20s", "Cheque Payment AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f",(summaryData.payChequeTotAMT))) + "\n");


					builder.append(String.format("%20s", ""));
					builder.append(separator);

					builder.append(String.format("%-20s", "Total Payment AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", (summaryData.payTotAMT))) + "\n");
				}

				if(permissions.salesReturn == 1) {
					builder.append("SALES RETURN\n");
					builder.append(String.format("%-20s", "Sales Return AMT"));
					builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.srTotAMT)) + "\n");
				}

				// Expenses are printed for every user, with no permission check.
				builder.append("EXPENSES\n");
				builder.append(String.format("%-20s", "Total Exp.AMT"));
				builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", summaryData.pettyExpToT)) + "\n");

				builder.append(seperator);
			}
			// forcheck is not cleared here, so the printed text is whatever forcheck already held
			// plus this report.
			forcheck.append(builder);
			builder.delete(0,builder.length());


		}
		catch(Exception ex)
		{
			// PrintMposData ignores this result and still prints forcheck.
			tvMessage.setText(ex.toString());

			return false;
		}
		return true;
	}


}
