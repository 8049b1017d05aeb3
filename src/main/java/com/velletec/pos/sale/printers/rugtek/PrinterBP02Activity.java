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

import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.enumerate.SpeedEnum;
import com.rt.printerlibrary.enumerate.TscFontTypeEnum;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import java.util.Locale;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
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
import com.rt.printerlibrary.cmd.Cmd;
import com.rt.printerlibrary.cmd.CpclFactory;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.rt.printerlibrary.enumerate.BmpPrintMode;
import com.rt.printerlibrary.enumerate.CpclFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintDirection;
import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.factory.connect.BluetoothFactory;
import com.rt.printerlibrary.factory.printer.PrinterFactory;
import com.rt.printerlibrary.factory.printer.UniversalPrinterFactory;
import com.rt.printerlibrary.printer.RTPrinter;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;
import com.rt.printerlibrary.utils.ConnectListener;
import com.rt.printerlibrary.utils.PrintListener;
import com.rt.printerlibrary.utils.PrintStatusCmd;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener{


	private TextView tvMessage;
	private TextView tvPrinter;
	private RTPrinter rtPrinter;
	private TextSetting textSetting;
	@SuppressLint("StaticFieldLeak")
	private static Context mContext;
	private int currentCmdType = 1;
	private String mChartsetName = "UTF-8";
	private TscFontTypeEnum chooseTscFont = TscFontTypeEnum.Font_TSS24_BF2_For_Simple_Chinese;
	private CpclFontTypeEnum chooseCpclFont = CpclFontTypeEnum.Font_Chinese_24x24;
	private View vw_PrintCount,btnCancel,btnPrint;
	private TextView tvPrintCount;
    /**
     * Passed to the print-count and previous-balance lookups.
     */
	private String Type;
	/**
	 * Output of the last build. The order report clears it first, but the petty expense report
	 * builder only appends to it.
	 */
    /**
     * Holds the text from the last successful build; emptied at the start of each build.
     */
    /**
     * Holds the text built by the most recent create method. Each create method clears it first.
     */
	private StringBuilder forcheck =new StringBuilder();
    /**
     * Appended as it is, as a divider line, so any value given to it must end with its own line
     * break or the next text runs onto it.
     */
    /**
     * This is appended unchanged between sections, so no divider is printed while it is empty.
     */
    /**
     * Appended between blocks; stays empty unless set elsewhere.
     */
	private String seperator = "";
	private Cursor crCompany = null;
    /**
     * Decimal places for amounts. With 2 the built pattern is "%.2f", so 1234.5 prints as
     * "1234.50".
     */
	/**
	 * Decimal places for amounts, used as "%.<n>f". With 2, 1234.5 prints as "1234.50".
	 */
    /**
     * Decimal places used in every amount format string.
     */
    /**
     * Decimal places used for every money figure.
     */
    /**
     * Decimal places used for the money total in the item report.
     */
	private int currencyNOD = 2;
    /**
     * The copy marker is considered only when this is above zero.
     */
	private int printMaxLimit = 0;
	private String SAQRString = "";
	private Bitmap logoimg=null;
	private ESCFontTypeEnum curESCFontType = null;
    /**
     * Used both as the ReceiptMaster _id and as the MID of its ReceiptDetails rows.
     */
    /**
     * _id of the CombinedEntryMaster row to print.
     */
    /**
     * _id of the master row printed by the request and transfer reports. The detail rows are read
     * by MID with the same value.
     */
	private int bmpPrintWidth = 40,ID,curCmdType,topTear,bottomTear;
	private String[] fontChooseStrs;
	private String FROM;
	private boolean isEstimate;
	private ApplicationPermissions permissions;
    /**
     * Defaults are kept when the entry has no sales part; the sales master row overwrites them.
     */
	private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber = "";
    /**
     * Filled from the sales return master row; the defaults remain when there is no return.
     */
	private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber = "";
	private PrinterFactory printerFactory;

	/**
	 * Does nothing when rtPrinter is null, so text printed before a printer object exists is
	 * dropped without any message.
	 */
	private void cpclPrint(String printText) {
		if (rtPrinter == null) {
			return;
		}

		Cmd cmd = new CpclFactory().create();

		cmd.append(cmd.getCpclHeaderCmd(Integer.parseInt("80"), Integer.parseInt("40"), 1, Integer.parseInt("0")));

		CommonSetting cpclParameter = new CommonSetting();
		cpclParameter.setSpeedEnum(SpeedEnum.getSpeedEnum("2"));
		cmd.append(cmd.getCommonSettingCmd(cpclParameter));

		TextSetting cpclTextParameter = new TextSetting();
		cpclTextParameter.setCpclFontTypeEnum(chooseCpclFont);
		cpclTextParameter.setTxtPrintPosition(new Position(0, 0));
		cpclTextParameter.setPrintRotation(PrintRotation.Rotate0);
		cpclTextParameter.setBold(SettingEnum.Disable);
		cpclTextParameter.setUnderline(SettingEnum.Disable);
		cpclTextParameter.setAlign(0);
		try {
			// If the text cannot be encoded, only the text command is skipped; the closing command
			// and the send below still run.
			cmd.append(cmd.getTextCmd(cpclTextParameter, printText));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cmd.append(cmd.getEndCmd());
		rtPrinter.writeMsg(cmd.getAppendCmds());
	}

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the activity. The
     * connection therefore runs there after the message is handled, not inside the caller.
     */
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
		if (crCompany != null) crCompany.close();
		crCompany = BaseActivity.db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{BaseActivity.dbUtils.getCompanyId()});
		if (BaseActivity.dbUtils.isPrintGodownAddress()) {
			// godown specific details override the company details where present
			crCompany.close();
			crCompany = BaseActivity.db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
					new String[]{BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getGodown()});
		}
		// Type must be set before this runs, because a switch on a null String throws
		// NullPointerException.
		boolean counted = false;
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
				// The detailed order layout breaks out here, before counted is set, so it never
				// updates the print count.
				if (BaseActivity.dbUtils.isPrintODetailsOnly()) {
					creatSalesOrderDetailsData();
					break;
				}
				if (!BaseActivity.dbUtils.isUaeBtPrintFormat()) {
					counted = creatSalesOrderData();
				} else {
					counted = creatSalesOrderDataUAEFormat();
				}
				break;
			case "SALES":
				// Only a non-estimate sale with SRR equal to 0 updates the print count. Estimate
				// and SRR prints leave it unchanged.
				if (permissions.SRR == 0) {
					if (!isEstimate) {
						if (!BaseActivity.dbUtils.isUaeBtPrintFormat()) {
							counted = creatSalesData();
						} else {
							counted = creatSalesDataUAEFormat();
						}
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
				counted = creatSalesReturnData();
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
				counted = creatReceiptData();
				break;
			default:
				break;
		}
		// Every builder appends to forcheck, and the whole text is sent in one call. Print errors
		// are shown in tvMessage.
		try {
			escPrint(forcheck.toString());
			if (counted) updatePrintCount(false);
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
	}

	private void connectBluetoothByMac() {

		/**
		 * Initialize the bluetooth connection which the printer will adopt.
		 */
		BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(BaseActivity.dbUtils.getPrinterAddress());
		BluetoothEdrConfigBean bluetoothPort = new BluetoothEdrConfigBean(
				mDevice);

		/**
		 * Create a printer configuration object.
		 */
		PrinterInterface printConfig = new BluetoothFactory().create();
		printConfig.setConfigObject(bluetoothPort);// Set the printer's port
		// The config and listener are set before rtPrinter.connect, so the connect callback can
		// enable the print button.
		rtPrinter.setPrinterInterface(printConfig);
		rtPrinter.setConnectListener(new ConnectListener() {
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
			rtPrinter.connect(bluetoothPort);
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


				builder.append("User : "+ dbUtils.getUserName()+"\n");

				builder.append("Godown : "+ dbUtils.getGodown()+"\n");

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
					if(dbUtils.isAddDiscInReceipt()) {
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
			// forcheck is cleared first, so the printed text is only this report.
			forcheck.delete(0, forcheck.length());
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



/**
 * Builds plain-text estimate output laid out for a 42-character line width.
 */

    /**
     * Builds the estimate text for a sale, with optional outstanding lines, into forcheck. Returns
     * false after showing the error when anything throws.
     */
    private boolean creatEstimateSalesData() {

        StringBuilder strbuild = new StringBuilder();

        Cursor crMaster = null;
        Cursor crDetails = null;
        Cursor crLedger = null;
        Cursor crTotal = null;

        String companyname;
        int mid = this.ID; // ID = _id

        // The result buffer is emptied first, so a failed run leaves no stale text from an earlier
        // call.
        forcheck.delete(0, forcheck.length());

        String itemname = "sd.ItemName";

        boolean hidekeyword = BaseActivity.dbUtils.isEstHideKeyWord();
        // SQLite replace() is case-sensitive, so the keyword is upper-cased to match
        // upper(sd.ItemName). With hiding on, item names print in upper case.
        String keyword = BaseActivity.dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        String strDiscount="Discount";
        double tot_due=0;
        String mode = "Credit";
        int cust = 0;

        try {
            int refmid=0,rmid=0;
            // In a combined entry, mid is replaced by the sales id, and the return and receipt ids
            // are kept for the outstanding block. Without a matching row, both stay 0.
            if(permissions.SRR==1) {
                // combined entry: sales, sales return and receipt ids
                String getDetailsSQL = "SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?";

                Cursor crMaster_new = BaseActivity.db.rawQuery(getDetailsSQL, new String[]{BaseActivity.dbUtils.getCompanyId(), String.valueOf(mid)});
                if (crMaster_new != null) {
                    if (crMaster_new.getCount() > 0) {
                        crMaster_new.moveToPosition(0);

                        crMaster_new.getInt(0);
                        mid = crMaster_new.getInt(1);

                        refmid = crMaster_new.getInt(2);
                        rmid = crMaster_new.getInt(3);

                    }
                    crMaster_new.close();
                }
            }
            // An id of 0 skips the sale section entirely, and only the outstanding block can be
            // produced.
            if (mid > 0) {
                // the hidden keyword is bound as a parameter
                String[] detailArgs = new String[]{String.valueOf(mid)};
                if (hidekeyword) {
                    itemname = "replace(upper(sd.ItemName),?,'')";
                    // The keyword's placeholder sits in the select list, ahead of MID=? in the
                    // WHERE clause, so it must come first in the arguments.
                    detailArgs = new String[]{keyword, String.valueOf(mid)};
                }

                try {

                    crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                            + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                            + "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                            + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
                            + "Email,Mob,GSTIN,State,SalesMode,EnteredName"
                            + " from SalesMaster "
                            + " where _id =? and CompanyId=?",
                            new String[]{String.valueOf(mid), BaseActivity.dbUtils.getCompanyId()});


                    // The tiny addend nudges values such as 2.675, stored just below the half, so
                    // round() goes up. IncRate is enteredRate as is when rates are inclusive;
                    // otherwise IGST and CESS are added on top: 100 at 18% IGST and 1% CESS gives
                    // 119.00.
                    crDetails = BaseActivity.db.rawQuery("Select sd.ItemID," + itemname + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,"
                            + "sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                            + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                            + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                            + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
                            + "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
                            + "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,"
                            + "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
                            + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
                            + "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,"
                            + "ifnull(RateUnit,sd.Unit) as RateUnit "
                            + " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", detailArgs);


                    String ldetails = "SalesLedgerDetails";
                    // Tax-separate mode reads the ledger lines from the second ledger table.
                    if (permissions.taxSeprate == 1) {
                        ldetails = "SalesLedgerDetails2";
                    }

                    // Only discount ledger rows with a nonzero amount are listed. Their signed
                    // amounts are added to the total below.
                    crLedger = BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "
                            + ldetails + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='"+strDiscount+"') ", new String[]{String.valueOf(mid)});

                    // Unlike the per-line InTotalAmt, this sum also includes ExciseAmt, so S.Total
                    // can differ from the sum of the printed line amounts.
                    crTotal = BaseActivity.db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?",
                            new String[]{String.valueOf(mid)});

                    if (crMaster != null) {
                        if (crMaster.getCount() > 0) {

                            crCompany.moveToPosition(0);
                            crMaster.moveToPosition(0);

                            if (BaseActivity.dbUtils.getCompanyName2().length() > 0) {
                                companyname = BaseActivity.dbUtils.getCompanyName2();
                                strbuild.append(StringUtils.center(companyname, 42) + "\n");
                            }


                            strbuild.append(StringUtils.center(BaseActivity.dbUtils.getEstPrintLabel(), 42) + "\n");
                            strbuild.append(seperator);

                            boolean print = false;

                            if (BaseActivity.dbUtils.isEstBillNo()) {
                                strbuild.append("NO." + crMaster.getString(0) + "\n");
                                print = true;
                            }

                            if (BaseActivity.dbUtils.isEstBillDate()) {
                                strbuild.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                                strbuild.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                                print = true;
                            }
                            if (print) {
                                strbuild.append(seperator);
                            }

                            if (BaseActivity.dbUtils.isEstPrintWithCustDetails()) {

                                strbuild.append(String.format("%-10s", "Customer : "));
                                // A cash sale prints the name typed at entry, when there is one,
                                // instead of the party name "Cash".
                                strbuild.append(((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0) ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

                                if (crMaster.getString(6).trim().length() > 0) {
                                    strbuild.append(String.format("%-10s", ""));
                                    strbuild.append(crMaster.getString(6) + "\n");
                                }
                                if (crMaster.getString(7).trim().length() > 0) {
                                    strbuild.append(String.format("%-10s", ""));
                                    strbuild.append(crMaster.getString(7) + "\n");
                                }
                                if (crMaster.getString(8).trim().length() > 0) {
                                    strbuild.append(String.format("%-10s", ""));
                                    strbuild.append(crMaster.getString(8) + "\n");
                                }
                                if (crMaster.getString(11).trim().length() > 0) {
                                    // The tax-number label depends on the GST permission.
                                    strbuild.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                                    strbuild.append(crMaster.getString(11) + "\n");
                                }

                                strbuild.append(seperator);
                            }

                            strbuild.append(String.format("%-42s", "ItemName") + "\n");
                            // The XField header row is printed only when XQty entry is enabled,
                            // while the values below depend on the print setting.
                            if (BaseActivity.dbUtils.hasXQtyEntry()) {
                                String xfield = BaseActivity.dbUtils.getXFieldUnit();
                                strbuild.append(String.format("%7s", xfield));
                                strbuild.append(String.format("%7s", "Count") + "\n");
                            }

                            // Column widths 11+5+10+5+11 add up to the 42-character line used
                            // throughout.
                            strbuild.append(String.format("%11s", "Qty"));
                            strbuild.append(String.format("%5s", "Unit"));
                            strbuild.append(String.format("%10s", "Rate"));
                            strbuild.append(String.format("%5s", "Disc"));
                            strbuild.append(String.format("%11s", "Amount") + "\n");
                            strbuild.append(seperator);

                            boolean free = false;

                            for (int i = 0; i < crDetails.getCount(); i++) {

                                crDetails.moveToPosition(i);

                                // The free flag is set by any line with free quantity, whether or
                                // not its paid quantity is printed.
                                if (crDetails.getDouble(4) > 0) {
                                    free = true;
                                }
                                // A line with zero paid quantity is left out of this list. If it
                                // has free quantity, it is printed only under Free Items.
                                if (crDetails.getDouble(3) > 0) {
                                    strbuild.append(String.format("%-42s", crDetails.getString(1)) + "\n");
                                    if (BaseActivity.dbUtils.isXFieldInPrint()) {
                                        if (crDetails.getString(26).trim().length() > 0) {
                                            strbuild.append(((crDetails.getDouble(27) > 0) ? String.format("%7s", crDetails.getDouble(27)) : ""));
                                            strbuild.append(((crDetails.getDouble(28) > 0) ? String.format("%7s", crDetails.getDouble(28)) : "") + "\n");
                                        }
                                    }

                                    // Quantity decimals come from the item's main-unit setting, or
                                    // from its alternate-unit setting when the line's unit is the
                                    // second unit. Both default to 3.
                                    int nod = crDetails.getInt(22);
                                    if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                        nod = crDetails.getInt(23);
                                    }

                                    strbuild.append(String.format("%11s", String.format("%." + nod + "f", crDetails.getDouble(3))));
                                    strbuild.append(String.format("%5s", crDetails.getString(5)));

                                    strbuild.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(18))));

                                    strbuild.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
                                    strbuild.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
                                }
                            }

                            // This second pass prints only the free quantity. Unit, rate and
                            // discount are blank and no amount is shown.
                            if (free) {
                                strbuild.append("*Free Items\n");
                                for (int x = 0; x < crDetails.getCount(); x++) {
                                    crDetails.moveToPosition(x);

                                    if (crDetails.getDouble(4) > 0) {
                                        strbuild.append(String.format("%-42s", crDetails.getString(1)) + "\n");

                                        int nod = crDetails.getInt(22);
                                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                            nod = crDetails.getInt(23);
                                        }

                                        strbuild.append(String.format("%11s", String.format("%." + nod + "f", crDetails.getDouble(4))));
                                        strbuild.append(String.format("%5s", ""));

                                        strbuild.append(String.format("%10s", ""));
                                        strbuild.append(String.format("%5s", "") + "\n");

                                    }
                                }
                            }

                            strbuild.append(seperator);
                            crDetails.close();
                            crTotal.moveToPosition(0);
                            // Summary rows are 20 for the label, 1 for the colon and 21 for the
                            // value, which is 42 characters.
                            strbuild.append(String.format("%-20s", "S.Total"));
                            strbuild.append(String.format("%1s", ":"));
                            strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crTotal.getDouble(0)))) + "\n");

                            double Diff = 0;
                            double total = crTotal.getDouble(0);
                            double voucher_amount = crMaster.getDouble(3);
                            crTotal.close();

                            for (int i = 0; i < crLedger.getCount(); i++) {
                                crLedger.moveToPosition(i);
                                strbuild.append(String.format("%-20s", crLedger.getString(0).trim()));
                                strbuild.append(String.format("%1s", ":"));

                                strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (crLedger.getDouble(2)))) + "\n");
                                total = total + crLedger.getDouble(2);
                            }

                            crLedger.close();

                            // Round off is what is left of the voucher amount after the items
                            // total and the signed discount amounts. S.Total 118.60 with Discount
                            // -10.00 and voucher 109.00 gives 0.40.
                            Diff = voucher_amount - total;

                            if (Diff != 0) {
                                strbuild.append(String.format("%-20s", "Round off"));
                                strbuild.append(String.format("%1s", ":"));
                                strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (Diff))) + "\n");
                            }

                            // The Total row has no colon, so its value is padded to 22 to stay
                            // aligned at 42.
                            strbuild.append(String.format("%-20s", "Total"));
                            strbuild.append(String.format("%22s", String.format("%." + currencyNOD + "f", (voucher_amount))) + "\n");

                            // These feed the outstanding block. Without a sales row they stay at
                            // 0, "Credit" and customer 0.
                            tot_due = voucher_amount;
                            mode = crMaster.getString(13).trim();
                            cust = crMaster.getInt(4);
                        }
                        crMaster.close();
                    }
                } catch (Exception ex) {
                    tvMessage.setText(ex.toString());
                    return false;
                }
            }

            double balance_total = 0, ret_amt = 0, rec_amt = 0;

            if (refmid > 0) {
                crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                                + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                                + "VoucherAmount from SalesReturnMaster "
                                + " where _id =? and CompanyId=?",
                        new String[]{String.valueOf(refmid), BaseActivity.dbUtils.getCompanyId()});

                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        ret_amt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }

            if (rmid > 0) {
                crMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                                + "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
                                + "VoucherAmount from ReceiptMaster"
                                + " where _id =? and CompanyId=?",
                        new String[]{String.valueOf(rmid), BaseActivity.dbUtils.getCompanyId()});

                if (crMaster != null) {
                    if (crMaster.getCount() > 0) {
                        crCompany.moveToPosition(0);
                        crMaster.moveToPosition(0);
                        rec_amt = crMaster.getDouble(3);
                    }
                    crMaster.close();
                }
            }

            if (BaseActivity.dbUtils.isOutstandingInPrint()) {
                strbuild.append(seperator);

                strbuild.append(String.format("%-20s", "Prev.Balance"));
                strbuild.append(String.format("%1s", ":"));
                double cbal = BaseActivity.dbUtils.getOutstandingBeforeBill(cust, Type, mid);
                // The previous balance is printed with a debit label when negative and a credit
                // label when positive. A zero balance gets no label.
                if (cbal < 0) {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (cbal * -1)) + " " + getResources().getString(R.string.type_debit)) + "\n");
                } else if (cbal > 0) {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (cbal)) + " " + getResources().getString(R.string.type_credit)) + "\n");
                } else {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (cbal))) + "\n");
                }


                if (mid > 0) {
                    strbuild.append(String.format("%-20s", "Sales AMT"));
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (tot_due)) + " " + getResources().getString(R.string.type_debit)) + "\n");
                    // balance_total is overwritten by each document that applies, in the order
                    // sales, receipt, sales return. The printed Balance is the one from the last
                    // of these.
                    balance_total = BaseActivity.dbUtils.getOutstandingThroughBill(cust, "SALES", mid);

                    // A payment-mode line is printed only for a non-credit sale with no receipt in
                    // the same entry.
                    if (!mode.equals("Credit") && rmid <= 0) {
                        strbuild.append(String.format("%-20s", mode + " AMT"));
                        strbuild.append(String.format("%1s", ":"));
                        strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (tot_due))) + "\n");
                    }

                }


                if (rmid > 0) {
                    strbuild.append(String.format("%-20s", "Receipt AMT"));
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (rec_amt)) + " " + getResources().getString(R.string.type_credit)) + "\n");
                    balance_total = BaseActivity.dbUtils.getOutstandingThroughBill(cust, "RECEIPT", rmid);
                }

                if (refmid > 0) {
                    strbuild.append(String.format("%-20s", "SReturn AMT"));
                    strbuild.append(String.format("%1s", ":"));
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (ret_amt)) + " " + getResources().getString(R.string.type_credit)) + "\n");

                    balance_total = BaseActivity.dbUtils.getOutstandingThroughBill(cust, "SALESRETURN", refmid);
                }


                strbuild.append(String.format("%-20s", "Balance"));
                strbuild.append(String.format("%1s", ":"));
                // The same sign rule applies here, but the label comes before the amount.
                if (balance_total < 0) {
                    strbuild.append(String.format("%21s", getResources().getString(R.string.type_debit) + " " + String.format("%." + currencyNOD + "f", (balance_total * -1))) + "\n");
                } else if (balance_total > 0) {
                    strbuild.append(String.format("%21s", getResources().getString(R.string.type_credit) + " " + String.format("%." + currencyNOD + "f", (balance_total))) + "\n");
                } else {
                    strbuild.append(String.format("%21s", String.format("%." + currencyNOD + "f", (balance_total))) + "\n");
                }

                strbuild.append(seperator);
            }
            // forcheck receives the finished text. On any exception the message is shown and false
            // is returned instead.
            forcheck.append(strbuild);
            strbuild.delete(0, strbuild.length());

        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;

    }

/**
 * Builds 42-character-wide plain-text printouts for the BP02 printer. Each builder leaves its text
 * in forcheck. On any exception it shows the exception text in tvMessage and returns false instead
 * of throwing.
 */

    private boolean creatGRNGRVData()
    {
        Cursor crMaster;
        StringBuilder sb = new StringBuilder();
        // Cleared first so forcheck holds only this GRN.
        forcheck.delete(0,forcheck.length());
        try
        {
            // STRFTIME splits VoucherDate into separate date and time text. An empty MailingName
            // falls back to Party.
            crMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            Cursor crDetails=db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});

            if (crMaster!=null)
            {
                if(crMaster.getCount()>0)
                {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row, and the fixed column indices
                    // read below must match its query. A NULL in any column that gets trimmed
                    // throws and ends in the catch.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");//Company Name
                    if(crCompany.getString(4).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");//Company Add1
                    if(crCompany.getString(5).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");//Company Add2
                    if(crCompany.getString(6).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");//Company Add3
                    if(crCompany.getString(7).trim().length()>0) sb.append(StringUtils.center("PIN "+ crCompany.getString(7),42)+"\n");//Company Pin

                    String address="";
                    // Street and region share one line, joined by a comma only when both are
                    // present. "Main St" and "North" give "Main St,North"; region alone gives
                    // "North".
                    if(crCompany.getString(16).trim().length()>0) address=crCompany.getString(16).trim();//Street
                    if(crCompany.getString(18).trim().length()>0)
                    {
                        if(address.trim().length()>0) address=address+","+crCompany.getString(18).trim();// Region
                        else address=crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0) sb.append(StringUtils.center(address,42)+"\n");

                    address="";
                    if(crCompany.getString(8).trim().length()>0) address=crCompany.getString(8).trim();//City
                    if(crCompany.getString(9).trim().length()>0)
                    {
                        if(address.trim().length()>0) address=address+","+crCompany.getString(9).trim();//state
                        else address=crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0) sb.append(StringUtils.center(address,42)+"\n");
                    if(crCompany.getString(10).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");//country
                    if (crCompany.getString(12).trim().length()>0) sb.append(StringUtils.center((permissions.gstTax==1?("GSTIN "):("TRN "))+crCompany.getString(12).trim(),42) + "\n");//GSTIN/TRN number
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");//Excise number
                    sb.append("\n");

                    sb.append(StringUtils.center("GRN/GRV",42)+"\n");
                    sb.append(seperator);
                    sb.append("NO."+crMaster.getString(0)+"\n");
                    // Date is left-aligned and time right-aligned in two 21-character halves of
                    // the line.
                    sb.append(String.format("%-21s","DATE "+crMaster.getString(1)));
                    sb.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s","Customer : "));
                    sb.append(crMaster.getString(3)+"\n");
                    sb.append(String.format("%-15s","No Of Items : "));
                    sb.append(crDetails.getCount()+"\n");
                    sb.append(seperator);
                    // Heading columns 4 + 23 + 10 + 5 fill the 42-character line.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-23s","ItemName"));
                    sb.append(String.format("%10s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");
                    sb.append(seperator);

                    // The item count printed above comes from the same crDetails.getCount(), so it
                    // always equals the number of rows listed here.
                    for (int row=0;row<crDetails.getCount();row++)
                    {
                        crDetails.moveToPosition(row);
                        sb.append(String.format("%-4s",""+(row+1)));
                        // The name gets its own line, 4 + 38 = 42. String.format pads but never
                        // truncates, so a longer name runs past the line width.
                        sb.append(String.format("%-38s",crDetails.getString(1))+"\n");
                        // 27 blanks match the Sln (4) and ItemName (23) heading widths, so Qty and
                        // Unit fall under their headings: 27 + 10 + 5 = 42.
                        sb.append(String.format("%27s","")	);
                        sb.append(String.format("%10s",MRApplication.decimal.format(crDetails.getDouble(2))));
                        sb.append(String.format("%5s",crDetails.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);

                    crDetails.close();

                    if(dbUtils.isNarrationInPrint() && crMaster.getString(4).trim().length()>0)
                    {
                        sb.append("\n");
                        sb.append("Narration : "+crMaster.getString(4).trim());
                    }
                    if(dbUtils.isPrintDateInBtPrinter())
                    {
                        sb.append("\n");
                        sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }

                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Prints one ledger statement voucher passed in through the intent. This method clears
     * forcheck first, so it holds only this voucher. When DATA is absent
     * it returns true and adds nothing.
     */
    private boolean creatLSDetailsData() {
        Cursor crItems, crLedgers;
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            int id = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData data = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String LName = getIntent().getStringExtra("LNAME");

            crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0) " +
                    " from LedgerStatementItemDetails a " +
                    "WHERE ServerMID=? ", new String[]{String.valueOf(id)});

            crLedgers = db.rawQuery("select LedgerName,CrAmount,DrAmount " +
                    " from LedgerStatementLedgerDetails a " +
                    "WHERE ServerMID=? ", new String[]{String.valueOf(id)});
            if (data != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);

                sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");//Company Name
                if (crCompany.getString(4).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");//Company Add1
                if (crCompany.getString(5).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");//Company Add2
                if (crCompany.getString(6).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");//Company Add3
                if (crCompany.getString(7).trim().length() > 0)
                    sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");//Company Pin

                String address = "";
                if (crCompany.getString(16).trim().length() > 0)
                    address = crCompany.getString(16).trim();//Street
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0)
                        address = address + "," + crCompany.getString(18).trim();// Region
                    else address = crCompany.getString(18).trim();
                }
                if (address.trim().length() > 0)
                    sb.append(StringUtils.center(address, 42) + "\n");

                address = "";
                if (crCompany.getString(8).trim().length() > 0)
                    address = crCompany.getString(8).trim();//City
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0)
                        address = address + "," + crCompany.getString(9).trim();//state
                    else address = crCompany.getString(9).trim();
                }
                if (address.trim().length() > 0)
                    sb.append(StringUtils.center(address, 42) + "\n");
                if (crCompany.getString(10).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");//country
                if (crCompany.getString(12).trim().length() > 0)
                    sb.append(StringUtils.center((permissions.gstTax == 1 ? ("GSTIN ") : ("TRN ")) + crCompany.getString(12).trim(), 42) + "\n");//GSTIN/TRN number
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");//Excise number
                sb.append("\n");

                sb.append(StringUtils.center("LEDGER STATEMENT(" + data.VchTypeMain + ")", 42) + "\n");
                sb.append(seperator);
                sb.append(String.format("%-21s", "VCH.NO : " + data.VchNo));
                sb.append(String.format("%-21s", "DATE : " + data.VchDate) + "\n");
                // A missing LNAME extra throws here and ends in the catch.
                if (LName.trim().length() > 0) sb.append(String.format("%-42s", "Customer : " + LName) + "\n");
                sb.append(seperator);

                // Receipt, Payment and Journal list ledger lines with Dr before Cr (22 + 10 + 10 =
                // 42); every other voucher type lists items. The match is exact and
                // case-sensitive, and the same test further down picks the body, so the two must
                // stay identical.
                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-22s", "Ledger"));
                    sb.append(String.format("%10s", "Dr"));
                    sb.append(String.format("%10s", "Cr") + "\n");
                } else {
                    sb.append(String.format("%-42s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", ""));
                    sb.append(String.format("%-8s", "Qty"));
                    sb.append(String.format("%10s", "RATE  "));
                    sb.append(String.format("%4s", "DIS%"));
                    sb.append(String.format("%12s", "TOTAL") + "\n");
                }
                sb.append(seperator);
                double sTot = 0.00;
                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    for (int row = 0; row < crLedgers.getCount(); row++) {
                        crLedgers.moveToPosition(row);
                        sb.append(String.format("%-22s", crLedgers.getString(0).trim()));
                        // Column 2 is DrAmount and column 1 is CrAmount, so the query order is
                        // swapped here to match the Dr/Cr heading.
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(2))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1))) + "\n");
                    }
                    crLedgers.close();
                    sb.append(seperator);


                } else {
                    for (int row = 0; row < crItems.getCount(); row++) {
                        crItems.moveToPosition(row);
                        // Each item takes two lines: the name padded to 42, then 8 blanks, Qty 8,
                        // Rate 10, Disc 4 and Total 12, which also sum to 42.
                        sb.append(String.format("%-42s", crItems.getString(1)) + "\n");
                        sb.append(String.format("%-8s", ""));
                        // Qty is printed as a raw double joined to its unit, so 2 with "KG" prints
                        // as "2.0KG". Anything longer than 8 characters pushes the rest of the row
                        // right.
                        sb.append(String.format("%-8s", crItems.getDouble(2) + crItems.getString(3)));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
                        sb.append(String.format("%4s", crItems.getDouble(6)));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(7))) + "\n");
                        // S.Total sums only the printed Amount column, before the ledger lines
                        // that follow.
                        sTot += crItems.getDouble(7);
                    }
                    crItems.close();

                    sb.append(seperator);
                    sb.append(String.format("%-20s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", sTot)) + "\n");
                    for (int j = 0; j < crLedgers.getCount(); j++) {
                        crLedgers.moveToPosition(j);
                        sb.append(String.format("%-20s", crLedgers.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger shows its Cr amount, or its Dr amount when Cr is exactly
                        // zero: Cr 0 and Dr 150 print as 150.00.
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // The voucher total follows the same rule but is taken from data, not summed
                    // from the rows above.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", data.CrAmount == 0 ? data.DrAmount : data.CrAmount)) + "\n");
                    crLedgers.close();
                }

                if (data.Narration.trim().length() > 0) {
                    sb.append("\n");
                    sb.append("Narration : " + data.Narration.trim() + "\n");
                }


            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;

        }
    }

    private boolean creatLSReportData() {

        final Cursor crRItems;
        StringBuilder sb = new StringBuilder();
        // Cleared first so forcheck holds only this report.
        forcheck.delete(0, forcheck.length());

        try {
            String filter = getIntent().getStringExtra("FILTER");
            String LName = getIntent().getStringExtra("LNAME");
            String FDate = getIntent().getStringExtra("FROMDATE");
            String TDate = getIntent().getStringExtra("TODATE");
            double OBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double CRTotal = getIntent().getDoubleExtra("CRTOTAL", 0);
            double DRTotal = getIntent().getDoubleExtra("DRTOTAL", 0);
            // Selecting three bound values always yields exactly one row, so the header block runs
            // whenever this query succeeds. Its columns are never read.
            Cursor header = db.rawQuery("Select ?,?,?", new String[]{LName, FDate, TDate});

            // date(VchDate) yields YYYY-MM-DD text and is compared as text, so FDate and TDate
            // must use that form; both ends are inclusive. An empty filter gives "%%", which
            // matches any non-null VchNo or VchType. Rows come in VchDate order so the running
            // balance reads top to bottom.
            crRItems = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount," +
                            "PostStatus,VchTypeMain,Narration,VchNote,RunningBalance " +
                            "FROM LedgerStatementMaster " +
                            " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate"
                    , new String[]{FDate, TDate, dbUtils.getCompanyId(), "%" + filter + "%", "%" + filter + "%"});
            if (header != null) {
                if (header.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    header.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");//Company Name
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");//Company Add1
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");//Company Add2
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");//Company Add3
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");//Company Pin

                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        address = crCompany.getString(16).trim();//Street
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(18).trim();// Region
                        else address = crCompany.getString(18).trim();
                    }
                    if (address.trim().length() > 0)
                        sb.append(StringUtils.center(address, 42) + "\n");

                    address = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        address = crCompany.getString(8).trim();//City
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(9).trim();//state
                        else address = crCompany.getString(9).trim();
                    }
                    if (address.trim().length() > 0)
                        sb.append(StringUtils.center(address, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");//country
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? ("GSTIN ") : ("TRN ")) + crCompany.getString(12).trim(), 42) + "\n");//GSTIN/TRN number
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");//Excise number
                    sb.append("\n");

                    sb.append(StringUtils.center("LEDGER STATEMENT", 42) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-42s", "DATE : " + FDate + " to " + TDate) + "\n");
                    if (LName.trim().length() > 0) sb.append(String.format("%-42s", "LNAME : " + LName) + "\n");
                    sb.append(seperator);

                    // Each voucher takes two lines: date, type and number (13 + 13 + 16), then Dr,
                    // Cr and closing balance right-aligned in the same widths.
                    sb.append(String.format("%-13s", "Vch.Date"));
                    sb.append(String.format("%-13s", "Vch.Type"));
                    sb.append(String.format("%-16s", "Vch.No") + "\n");
                    sb.append(String.format("%13s", "Dr"));
                    sb.append(String.format("%13s", "Cr"));
                    sb.append(String.format("%16s", "CL.Bal") + "\n");
                    sb.append(seperator);

                    for (int row = 0; row < crRItems.getCount(); row++) {
                        crRItems.moveToPosition(row);
                        // Keeps only the text before the first space of VchDate, dropping any time
                        // part.
                        sb.append(String.format("%-13s", crRItems.getString(4).split(" ")[0]));
                        sb.append(String.format("%-13s", crRItems.getString(5)));
                        sb.append(String.format("%-16s", crRItems.getString(6)) + "\n");
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRItems.getDouble(7))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRItems.getDouble(8))));
                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crRItems.getDouble(13))) + "\n");
                    }
                    sb.append(seperator);
                    // Summary rows use three 14-character columns, 14 + 14 + 14 = 42.
                    sb.append(String.format("%-14s", "Total"));
                    sb.append(String.format("%14s", "Dr"));
                    sb.append(String.format("%14s", "Cr") + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-14s", "O.Bal"));
                    // A negative opening balance prints under Dr, and zero or positive under Cr.
                    // The sign is kept, so -50 prints as "-50.00" in the Dr column.
                    if (OBal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)) + "\n");
                    }
                    sb.append(String.format("%-14s", "Cur.Tot"));
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", DRTotal)));
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CRTotal)) + "\n");
                    sb.append(String.format("%-14s", "C.Bal"));
                    // The closing balance uses the same placement rule as the opening balance.
                    if (CBal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBal)) + "\n");
                    }
                }
                header.close();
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
 * Builds plain-text slips for a 42-column printer. Each builder returns true on success and leaves
 * its text in forcheck. On an exception it returns false and shows the message in tvMessage.
 */

	/**
	 * Order report for a date range, read from the intent extras. When no order matches, nothing
	 * is appended and it still returns true.
	 */
	private boolean creatOrderReportData() {
		StringBuilder printData = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			String FILTER = getIntent().getStringExtra("FILTER");
			int xRequest = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String LNAME = getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");
			String whererm = " ";
			String where;
			// XREQUEST 1 limits the report to one party: by PartyID when LID is positive,
			// otherwise by the party name.
			if (xRequest == 1) {
				if (LID > 0) {
					where = " AND PartyID=" + LID + " ";
				} else {
					// quotes doubled so the name stays inside the SQL literal
					where = " AND Party='" + String.valueOf(LNAME).replace("'", "''")
							+ "' AND (VoucherNo like '%" + "" + "%' OR Party like '%"
							+ "" + "%') ";
				}
			} else {
				where = " AND (VoucherNo like '%" + "" + "%' OR Party like '%"
						+ "" + "%') ";
			}
			// With GSW set, only the current godown is counted. COLLATE NOCASE lets stored names
			// differ in letter case.
			if (permissions.GSW == 1) {
				whererm = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
			}

			// the filter has to be set; the known modes are printed as they are
			switch (FILTER) {
				case "CASH":
				case "CREDIT":
					break;
			}

			// date() drops the time of day, so orders late on TODATE still match. The bound dates
			// must be in the YYYY-MM-DD form that date() returns, because the comparison is on
			// strings.
			Cursor crOrders = db
					.rawQuery(
							"SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',"
									+ "VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode"
									+ " FROM SalesOrderMaster WHERE " + " date("
									+ "VoucherDate)>=? and date(VoucherDate)<=? and "
									+ "CompanyID=?" + " and UserId=? " + where
									+ whererm + " ORDER BY _id desc",
							new String[] { FROMDATE, TODATE, dbUtils.getCompanyId(),
									dbUtils.getAppUser() });
			// Uses the same filter as crOrders. SUM(1) counts rows, so the total line agrees with
			// the listed orders.
			Cursor crTotal = db
					.rawQuery(
							"SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE "
									+ " date(" + "VoucherDate)>=? and date(VoucherDate)<=? "
									+ "and CompanyID=?" + " and UserId=? " + where
									+ whererm + " ORDER BY _id desc",
							new String[] { FROMDATE, TODATE, dbUtils.getCompanyId(),
									dbUtils.getAppUser()});

			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE " + " date("
							+ "VoucherDate)>=? and date(VoucherDate)<=? "
							+ "and CompanyID=?" + " and UserId=? " + where
							+ whererm + " ORDER BY _id desc) GROUP BY Unit",
					new String[] { FROMDATE, TODATE, dbUtils.getCompanyId(),
							dbUtils.getAppUser()}).close();

			if (crOrders != null) {
				if (crOrders.getCount() > 0) {
					printData.delete(0, printData.length());
					// Company header from row 0 of crCompany. Blank optional fields are skipped,
					// so no empty centred lines are printed.
					crCompany.moveToPosition(0);
					printData.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
					if(crCompany.getString(4).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(4), 42)+ "\n");
					if(crCompany.getString(5).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(5), 42)+ "\n");
					if(crCompany.getString(6).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(6), 42)+ "\n");
					if(crCompany.getString(7).trim().length() > 0)
						printData.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+ "\n");
					// Two fields share one line, with a comma only when both are set. "A" and "B"
					// give "A,B"; only "B" gives "B".
					String strAddress = "";
					if(crCompany.getString(16).trim().length() > 0)
						strAddress = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
						if(strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(18).trim();
						else
							strAddress = crCompany.getString(18).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					strAddress = "";
					if(crCompany.getString(8).trim().length() > 0)
						strAddress = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
						if (strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(9).trim();
						else
							strAddress=crCompany.getString(9).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					if(crCompany.getString(10).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(10).trim()+"", 42)+ "\n");
					// The tax number label follows the gstTax permission.
					if(crCompany.getString(12).trim().length() > 0)
						printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim(), 42)+ "\n");
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						printData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32)+ "\n");
					printData.append("\n");

					printData.append(StringUtils.center("ORDER REPORT", 42)+ "\n");
					printData.append(seperator);
					printData.append("Godown : " + dbUtils.getGodown() + "\n");
					printData.append("MODE : " + FILTER + "\n");
					// Padding to 42 fills the line. A longer text is not cut and runs past the
					// line width.
					printData.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE)+ "\n");
					if (LNAME.trim().length() > 0)
						printData.append(String.format("%-42s", "LNAME : " + LNAME)+ "\n");

					// Widths 10 + 15 + 17 make 42, so the header lines up with the total row
					// below.
					printData.append(String.format("%-10s", "Part."));
					printData.append(String.format("%15s", "Count"));
					printData.append(String.format("%17s", "Amount")+ "\n");

					crTotal.moveToPosition(0);

					printData.append(String.format("%-10s", "Total"));
					printData.append(String.format("%15s",crTotal.getString(1)));
					// The amount is formatted first, then right-aligned. 1234.5 with 2 decimals
					// becomes "1234.50" at the right of a 17-wide field.
					printData.append(String.format("%17s",String.format("%." + currencyNOD + "f",crTotal.getDouble(0)))+ "\n");
					crTotal.moveToPosition(1);

					printData.append(seperator);
					// In the party-filtered mode every row has the same party, so the Party column
					// is left out and Mode takes the whole line.
					if (xRequest == 1)
						printData.append(String.format("%-42s", "Mode") + "\n");
					else {
						// 34 + 8 = 42 columns.
						printData.append(String.format("%-34s", "Party"));
						printData.append(String.format("%8s", "Mode") + "\n");
					}
					// 12 + 20 + 10 = 42. Each row's date and voucher number line uses 12 + 30.
					printData.append(String.format("%-12s", "DATE"));
					printData.append(String.format("%-20s", "VchNo"));
					printData.append(String.format("%10s", "Amount")+ "\n");
					printData.append(seperator);

					// Each order takes three lines: party and mode, then date and voucher number,
					// then the amount right-aligned at column 42.
					for (int i = 0; i < crOrders.getCount(); i++) {
						crOrders.moveToPosition(i);
						if (xRequest == 1)
							printData.append(String.format("%-42s",
									crOrders.getString(7).trim()) + "\n");
						else {
							printData.append(String.format("%-34s", crOrders
									.getString(4).trim()));
							printData.append(String.format("%8s",
									crOrders.getString(7).trim())+ "\n");
						}
						printData.append(String.format("%-12s",
								crOrders.getString(2).trim()));
						printData.append(String.format("%-30s",
								crOrders.getString(3).trim())+ "\n");

						printData
								.append(String.format(
										"%42s",
										String.format("%." + currencyNOD + "f",
												crOrders.getDouble(5)))+ "\n");
					}

					printData.append(seperator);

				}
				crOrders.close();
			}
			crTotal.close();
			forcheck.append(printData);
			printData.delete(0, printData.length());
			return true;
		} catch (Exception ex) {
			// forcheck was cleared at the start and is only filled after success, so on failure it
			// stays empty.
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Slip for the single petty expense voucher whose _id is ID.
	 */
	private boolean creatPettyExpenseData() {
		StringBuilder printData = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			Cursor crData = db
					.rawQuery(
							"SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
									+ "rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",
							new String[] { String.valueOf(ID) });

			// Detail lines of the voucher, matched on VchID.
			Cursor crTotal = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",new String[] { String.valueOf(ID) });

			if (crData != null) {
				if (crData.getCount() > 0) {
					printData.delete(0, printData.length());
					crCompany.moveToPosition(0);
					crData.moveToPosition(0);
					// Estimates print only the configured header text instead of the company
					// block.
					if (!isEstimate) {
						printData.append(StringUtils.center(crCompany.getString(3), 42)+ "\n");
						if(crCompany.getString(4).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(4), 42)+ "\n");
						if(crCompany.getString(5).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(5), 42)+ "\n");
						if(crCompany.getString(6).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(6), 42)+ "\n");
						if(crCompany.getString(7).trim().length() > 0)
							printData.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+ "\n");
						String strAddress = "";
						if(crCompany.getString(16).trim().length() > 0)
							strAddress = crCompany.getString(16).trim();
						if(crCompany.getString(18).trim().length() > 0)
							if(strAddress.trim().length() > 0)
								strAddress += "," + crCompany.getString(18).trim();
							else
								strAddress = crCompany.getString(18).trim();
						if(strAddress.trim().length() > 0)
							printData.append(StringUtils.center(strAddress, 42)+ "\n");
						strAddress = "";
						if(crCompany.getString(8).trim().length() > 0)
							strAddress = crCompany.getString(8).trim();
						if(crCompany.getString(9).trim().length() > 0)
							if (strAddress.trim().length() > 0)
								strAddress += "," + crCompany.getString(9).trim();
							else
								strAddress=crCompany.getString(9).trim();
						if(strAddress.trim().length() > 0)
							printData.append(StringUtils.center(strAddress, 42)+ "\n");
						if(crCompany.getString(10).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(10).trim()+"", 42)+ "\n");
						if(crCompany.getString(12).trim().length() > 0)
							printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim(), 42)+ "\n");
						if(permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
							printData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32)+ "\n");
						printData.append("\n");
					}else{
						if (dbUtils.getCompanyName2().length() > 0)
							printData.append(StringUtils.center(dbUtils.getCompanyName2(), 42
									)+ "\n");
					}

					printData.append(StringUtils.center("PETTY EXPENSE",
							42)+ "\n");
					printData.append(seperator);

					printData.append("NO." + crData.getString(0)+ "\n");
					// Date on the left and time on the right, 21 + 21 = 42.
					printData.append(String.format("%-21s", "DATE "+ crData.getString(1)));
					printData.append(String.format("%21s", "TIME "
							+ crData.getString(2))+ "\n");
					printData.append(seperator);
					// 15 + 7 + 8 + 12 = 42. Each detail prints its particulars on their own line,
					// then the numbers under these columns with a 15-space indent.
					printData.append(String.format("%-15s", "Particulars"));
					printData.append(String.format("%7s", "F.Qty "));
					printData.append(String.format("%8s", "Mtr.Read"));
					printData.append(String.format("%12s", "Amount ")+ "\n");
					printData.append(seperator);

					if (crTotal != null) {
						for (int i = 0; i < crTotal.getCount(); i++) {
							crTotal.moveToPosition(i);
							printData.append(String.format("%-15s", crTotal.getString(0))+ "\n");
							printData.append(String.format("%-15s", ""));
							// "%s" of a double uses Double.toString, so 2.5 prints as "2.5". Fuel
							// quantity and meter reading are not rounded to currencyNOD.
							printData.append(String.format("%7s", crTotal
									.getDouble(3)));
							printData.append(String.format("%8s", crTotal
									.getDouble(2)));
							printData.append(String.format("%12s", String
									.format("%." + currencyNOD + "f",
											crTotal.getDouble(1)))+ "\n");
						}

						crTotal.close();
						printData.append(seperator);
					}
					// This amount is the master's ExpenseAmount, not a sum of the detail lines
					// printed above.
					printData.append(String.format("%-22s", "Amount"));
					printData.append(String.format("%20s", String.format("%."
							+ currencyNOD + "f", crData.getDouble(3)))+ "\n");

					if (dbUtils.isPrintDateInBtPrinter()) {
						printData.append(("\n"));
						printData
								.append(("Printed on " + MRApplication.dateFormat.format(Calendar
										.getInstance().getTime()))+ "\n");
					}
				}
				crData.close();
			}
			// forcheck was cleared at the start, so it holds only this slip.
			forcheck.append(printData);
			printData.delete(0, printData.length());
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Petty expense report for a date range. Each voucher is printed with its detail lines and
	 * amount, then the count and total.
	 */
	private boolean creatPettyExpenseReportData() {
		StringBuilder printData = new StringBuilder();
		String where = "";
		forcheck.delete(0, forcheck.length());
		try {
			String FILTER = getIntent().getStringExtra("FILTER");
			getIntent().getIntExtra("XREQUEST", 0);
			getIntent().getIntExtra("LID", 0);
			getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");

			where = " ";
			if (permissions.GSW == 1)
				where = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''")
						+ "' COLLATE NOCASE";

			// The subquery turns each voucher's details into one JSON array text, e.g.
			// '[{"Particulars":"Fuel","Amount":100,"MeterReading":0,"FuelQty":5}]'. The LEFT JOIN
			// keeps vouchers that have no details, with details NULL.
			Cursor crData = db
					.rawQuery(
							"SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,"
									+ "pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm "
									+ "LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details "
									+ "FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')||"
									+ "'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||'"
									+ ",\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails "
									+ "GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID "
									+ "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and "
									+ "CompanyID=? and UserId=?  "
									+ where + " ORDER BY _id desc",
							new String[] { FROMDATE, TODATE,
									dbUtils.getCompanyId(),
									dbUtils.getAppUser() });

			// Uses the same date, company, user and godown filter as crData, so the totals cover
			// the listed vouchers.
			Cursor crTotal = db
					.rawQuery(
							"SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm "
									+ " WHERE date(VoucherDate)>=? and "
									+ "date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
									+ where, new String[] { FROMDATE,
									TODATE, dbUtils.getCompanyId(),
									dbUtils.getAppUser() });

			if (crData != null) {
				if (crData.getCount() > 0) {
					printData.delete(0, printData.length());
					crCompany.moveToPosition(0);
					printData.append(StringUtils.center(crCompany.getString(3), 42)+ "\n");
					if(crCompany.getString(4).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(4), 42)+ "\n");
					if(crCompany.getString(5).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(5), 42)+ "\n");
					if(crCompany.getString(6).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(6), 42)+ "\n");
					if(crCompany.getString(7).trim().length() > 0)
						printData.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+ "\n");
					String strAddress = "";
					if(crCompany.getString(16).trim().length() > 0)
						strAddress = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
						if(strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(18).trim();
						else
							strAddress = crCompany.getString(18).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					strAddress = "";
					if(crCompany.getString(8).trim().length() > 0)
						strAddress = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
						if (strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(9).trim();
						else
							strAddress=crCompany.getString(9).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					if(crCompany.getString(10).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(10).trim()+"", 42)+ "\n");
					if(crCompany.getString(12).trim().length() > 0)
						printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim(), 42)+ "\n");
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						printData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32)+ "\n");
					printData.append("\n");

					printData.append(StringUtils
							.center("PETTY EXPENSE REPORT", 42)+ "\n");
					printData.append(seperator);
					printData.append("Godown : " + dbUtils.getGodown() + "\n");
					printData.append("MODE : " + FILTER+ "\n");
					// 42-wide and right-aligned, unlike the left-aligned date line of the order
					// report.
					printData.append(String.format("%42s",
							"DATE : " + FROMDATE + " to " + TODATE)+ "\n");

					printData.append(seperator);
					// 15 + 15 + 12 = 42.
					printData.append(String.format("%-15s", "DATE"));
					printData.append(String.format("%-15s", "VchNo"));
					printData.append(String.format("%12s", "Amount")+ "\n");
					printData.append(seperator);

					for (int i = 0; i < crData.getCount(); i++) {
						crData.moveToPosition(i);

						// The TypeToken keeps the element type of the list for Gson, which Java's
						// type erasure would otherwise lose.
						java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
						}.getType();
						ArrayList<PettyExpenseData.PettyExpenseDetails> details = (ArrayList<PettyExpenseData.PettyExpenseDetails>) new Gson()
								.fromJson(crData.getString(6), type);

						printData.append(String.format("%-15s", crData.getString(2).trim()));
						printData.append(String.format("%-15s", crData.getString(3).trim())+ "\n");

						for (int l = 0; details != null && l < details.size(); l++) {
							// 27 + 15 = 42. The particulars sit on the left and the amount on the
							// right.
							printData.append(String.format("%-27s", details.get(l).Particulars.trim()));
							printData.append(String.format("%15s", String.format("%." + currencyNOD + "f", details.get(l).Amount))+ "\n");
						}
						printData.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
						printData.append(String.format("%42s", String.format("%." + currencyNOD + "f", crData.getDouble(4)))+ "\n");
						printData.append(seperator);
					}

					// SUM without GROUP BY gives exactly one row, so this loop prints the totals
					// once.
					if (crTotal != null) {
						for (int i = 0; i < crTotal.getCount(); i++) {
							crTotal.moveToPosition(i);
							// Column 1 is the SUM(1) row count, i.e. the number of vouchers.
							printData.append(("Total Expense ="+ crTotal.getInt(1))+ "\n");
							printData
									.append(("Total Expense AMT="
											+ String.format("%."
											+ currencyNOD + "f",
											crTotal.getDouble(0)))+ "\n");
						}

						crTotal.close();
						printData.append(seperator);
					}
				}
				crData.close();
			}
			forcheck.append(printData);
			printData.delete(0, printData.length());
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

/**
 * Builds plain-text slips laid out for a 42-column printer line and collects the result in
 * forcheck.
 */

    /**
     * Builds the physical-stock slip into forcheck, replacing anything it held. On any exception
     * it shows the exception text in tvMessage and returns false. If no voucher matches ID and the
     * current company, it still returns true, leaving forcheck empty.
     */
    private boolean creatPhysicalStockData(){
        Cursor cursor,crItems;
        StringBuilder sb=new StringBuilder();
        // Cleared first so a repeated build never carries text left over from an earlier one.
        forcheck.delete(0,forcheck.length());
        try{
            cursor= BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.getCompanyId()});
            crItems= BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails " +
                    " where MID=?", new String[]{String.valueOf(ID)});
            if (cursor!=null) {
                if(cursor.getCount() > 0) {
                    sb.delete(0,sb.length());
                    // crCompany must already hold the company row. A null or empty cursor throws
                    // here, which ends in the catch and a false result.
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");
                    if(crCompany.getString(4).trim().length()>0 )
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");
                    String addr="";
                    // Columns 16 and 18 share one line. They are joined by a comma when both are
                    // filled, e.g. "A" and "B" give "A,B". A single value prints alone, and no
                    // line is printed when both are blank.
                    if(crCompany.getString(16).trim().length()>0)
                        addr= crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(18).trim();
                        else
                            addr=crCompany.getString(18).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    addr="";
                    if(crCompany.getString(8).trim().length()>0)
                        addr= crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(9).trim();
                        else
                            addr=crCompany.getString(9).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    // The tax number is labelled GSTIN when permissions.gstTax is 1, and TRN for
                    // any other value.
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");

                    if(permissions.EXCS==1)
                        if(crCompany.getString(39).trim().length()>0)
                            sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                    sb.append("\n");

                    sb.append(StringUtils.center("PHYSICAL STOCK",42)+"\n");

                    // seperator is appended without a newline of its own. Its value has to end in
                    // one, or the next text continues on the same line.
                    sb.append(seperator);
                    sb.append("NO." + cursor.getString(0)+"\n");
                    // 21 left-aligned plus 21 right-aligned columns fill the 42-column width.
                    sb.append(String.format("%-21s", "DATE " + cursor.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cursor.getString(2)) + "\n");
                    sb.append(seperator);
                    // The width in %-Ns is only a minimum. A longer label or value prints in full
                    // and is never cut, which pushes the rest of the line past 42 columns.
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(cursor.getString(3)+"\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(String.valueOf(crItems.getCount()) + "\n");
                    sb.append(seperator);
                    // Header widths 4+23+10+5 sum to 42 and line up with the item rows below.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-23s","ItemName"));
                    sb.append(String.format("%10s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");
                    sb.append(seperator);
                    for(int i = 0; i<crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        // Each item takes two lines. The first holds the serial number and name in
                        // 4+38 columns. The second has 27 blank columns so quantity (10) and unit
                        // (5) sit under their headers.
                        sb.append(String.format("%-4s","" + (i + 1)));
                        sb.append(String.format("%-38s",crItems.getString(1))+"\n");
                        sb.append(String.format("%27s",""));
                        // Quantity is formatted with MRApplication.decimal, not with a decimal
                        // count chosen per unit.
                        sb.append(String.format("%10s", MRApplication.decimal.format(crItems.getDouble(2))));
                        sb.append(String.format("%5s", crItems.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);
                    crItems.close();
                    //Narration
                    if(BaseActivity.dbUtils.isNarrationInPrint()){
                        // Narration prints only when dbUtils.isNarrationInPrint() returns true and the narration
                        // is not blank.
                        if(cursor.getString(4).trim().length()>0) {
                            sb.append("\n");
                            sb.append("Narration : " + cursor.getString(4).trim());
                        }
                    }

                    // This footer, stamped with the device's current time, is added only when
                    // dbUtils.isPrintDateInBtPrinter() returns true.
                    if(BaseActivity.dbUtils.isPrintDateInBtPrinter())
                        sb.append("\n" + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                }
                cursor.close();
            }
            forcheck.append(sb);
            sb.delete(0,sb.length());
            return true;
        }catch(Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Builds a production slip with the same header and footer rules. This builder clears
     * forcheck first, so it holds only this slip. Exceptions are
     * reported the same way.
     */
    private boolean creatProductionData(){
        Cursor cursor,crMaterial,crOther;
        StringBuilder sb=new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try{
            cursor= db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate," +
                            "FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,"+ // 13,14,15,16,17,18
                            "EffectiveCost,AdditionalCost,TotalProductionCost,Narration " + // 19,20,21,22
                            "from ProductionMaster " +
                            " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.getCompanyId()});
            // The index comments on the right are what the getString/getInt positions below depend
            // on. Reordering the select list shifts them.
            crMaterial= db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+  // 0,1,2,3,4,5
                            "FirstUnit,SecondUnit,ThirdUnit,"+ // 6,7,8
                            "MUNOD,ALTUNOD,TUNOD,UnitRate " +  // 9,10,11,12
                            "from ProductionDetails " +
                            " where MID=? and BOMItemType='Component'"
                    , new String[]{String.valueOf(ID)});
            // NOT BOMItemType='Component' is not true for a NULL type, so rows whose type is NULL
            // appear in neither list.
            crOther= db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,"+ // 0,1,2,3,4,5
                            "FirstUnit,SecondUnit,ThirdUnit,"+  // 6,7,8
                            "MUNOD,ALTUNOD,TUNOD,UnitRate " +  // 9,10,11,12
                            "from ProductionDetails " +
                            " where MID=? and NOT BOMItemType='Component'"
                    , new String[]{String.valueOf(ID)});
            if (cursor!=null) {
                if(cursor.getCount() > 0) {
                    sb.delete(0,sb.length());
                    crCompany.moveToPosition(0);
                    cursor.moveToPosition(0);

                    crCompany.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");
                    if(crCompany.getString(4).trim().length()>0 )
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");
                    String addr="";
                    if(crCompany.getString(16).trim().length()>0)
                        addr= crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(18).trim();
                        else
                            addr=crCompany.getString(18).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    addr="";
                    if(crCompany.getString(8).trim().length()>0)
                        addr= crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0){
                        if(addr.trim().length()>0)
                            addr=addr+","+crCompany.getString(9).trim();
                        else
                            addr=crCompany.getString(9).trim();
                    }
                    if(addr.trim().length()>0)
                        sb.append(StringUtils.center(addr,42)+"\n");
                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    if(crCompany.getString(12).trim().length()>0)
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");

                    if(permissions.EXCS==1)
                        if(crCompany.getString(39).trim().length()>0)
                            sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                    sb.append("\n");

                    sb.append(StringUtils.center("PRODUCTION",42)+"\n");

                    sb.append(seperator);
                    sb.append("NO." + cursor.getString(0) + "\n");
                    sb.append(String.format("%-21s", "DATE " + cursor.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cursor.getString(2)) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godown : "));
                    sb.append(cursor.getString(3)+"\n");
                    sb.append(String.format("%-10s", "Item Name : "));
                    sb.append(cursor.getString(5)+"\n");
                    sb.append(String.format("%-10s", "BOM : "));
                    sb.append(cursor.getString(10)+"\n");
                    sb.append(String.format("%-10s", "PRD QTY : "));
                    // Decimal places follow the unit the quantity is in. If PRDUnit matches
                    // FirstUnit, MUNOD is used; if it matches SecondUnit, ALTUNOD; anything else
                    // uses TUNOD. For example, unit "KG" equal to FirstUnit, with MUNOD 3 and
                    // PRDQty 2.5, prints "2.500".
                    sb.append(String.format("%." + (cursor.getString(9).trim().equals(cursor.getString(13)) ? cursor.getInt(16) : cursor.getString(9).trim().equals(cursor.getString(14)) ? cursor.getInt(17) : cursor.getInt(18)) + "f", cursor.getDouble(8)) + "\n");

                    //Bill Items
                    sb.append(seperator);
                    // 4+7+9+9+13 = 42 columns. The second line of every material row uses the same
                    // widths.
                    sb.append(String.format("%-4s","Item"));
                    sb.append(String.format("%-7s"," %Cost"));
                    sb.append(String.format("%9s","Qty"));
                    sb.append(String.format("%9s","Rate"));
                    sb.append(String.format("%13s","Total")+"\n");

                    sb.append(seperator);

                    sb.append("Components\n");
                    sb.append(seperator);
                    for(int i = 0; i < crMaterial.getCount(); i++) {
                        crMaterial.moveToPosition(i);
                        sb.append(String.format("%-42s",crMaterial.getString(0)) + "\n");
                        // Components leave the %Cost column blank; the 11 spaces cover both Item
                        // and %Cost.
                        sb.append(String.format("%-11s", ""));
                        sb.append(String.format("%9s", String.format("%." + (crMaterial.getString(2).trim().equals(crMaterial.getString(6)) ? crMaterial.getInt(9) : crMaterial.getString(2).trim().equals(crMaterial.getString(7)) ? crMaterial.getInt(10) : crMaterial.getInt(11)) + "f", crMaterial.getDouble(1))));
                        // Money values use currencyNOD decimal places, which is 2 unless changed.
                        sb.append(String.format("%9s", String.format("%." + currencyNOD + "f", crMaterial.getDouble(3))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crMaterial.getDouble(5))) + "\n");
                    }

                    sb.append(seperator);
                    sb.append("By_Products/Scraps\n");
                    sb.append(seperator);
                    for(int i = 0; i < crOther.getCount(); i++) {
                        crOther.moveToPosition(i);
                        sb.append(String.format("%-42s",crOther.getString(0)) + "\n");
                        // By-products show UnitRate (column 12) in the 7-wide %Cost column, after
                        // 4 blank columns.
                        sb.append(String.format("%-4s", ""));
                        sb.append(String.format("%-7s", MRApplication.decimal.format(crOther.getDouble(12))));
                        sb.append(String.format("%9s", String.format("%." + (crOther.getString(2).trim().equals(crOther.getString(6)) ? crOther.getInt(9) : crOther.getString(2).trim().equals(crOther.getString(7)) ? crOther.getInt(10) : crOther.getInt(11)) + "f", crOther.getDouble(1))));
                        sb.append(String.format("%9s", String.format("%." + currencyNOD + "f", crOther.getDouble(3))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crOther.getDouble(5))) + "\n");
                    }

                    sb.append(seperator);
                    // Each cost line pads the label to 20 columns and right-aligns the amount in
                    // 22, for 42 in total.
                    sb.append(String.format("%-20s","Add.Cost"));
                    sb.append(String.format("%22s",String.format("%." + currencyNOD + "f", cursor.getDouble(20))) + "\n");
                    sb.append(String.format("%-20s","Eff.Cost"));
                    sb.append(String.format("%22s",String.format("%." + currencyNOD + "f", cursor.getDouble(19))) + "\n\n");
                    sb.append(String.format("%-20s","Total.Cost"));
                    sb.append(String.format("%22s",String.format("%." + currencyNOD + "f", cursor.getDouble(21))) + "\n");
                    sb.append(String.format("%-20s","Rate.Item"));
                    // The rate per unit is TotalProductionCost / PRDQty, passed through dbUtils.roundValue
                    // with currencyNOD and labelled with the production unit. For example, 150
                    // over 4 at 2 places gives "37.50/KG". A zero quantity gives an infinite or
                    // NaN double rather than an exception.
                    sb.append(String.format("%22s",( String.format("%." + currencyNOD + "f", BaseActivity.dbUtils.roundValue(cursor.getDouble(21)/cursor.getDouble(8),currencyNOD))+ "/" + cursor.getString(9).trim())) + "\n");
                    sb.append(seperator);

                    crMaterial.close();
                    crOther.close();
                    if(BaseActivity.dbUtils.isNarrationInPrint()){
                        if(cursor.getString(22).trim().length()>0) {
                            sb.append("\n");
                            sb.append("Narration : " + cursor.getString(22).trim()+"\n");
                        }
                    }

                    if(BaseActivity.dbUtils.isPrintDateInBtPrinter())
                        sb.append("\n" + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                }
                cursor.close();
            }
            forcheck.append(sb);
            sb.delete(0,sb.length());
            return true;
        }catch(Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    // Builds the plain-text receipt that is sent to the printer, reading the receipt
    // and its references from the database.
    private boolean creatReceiptData()
    {
        // Each label ends with a space so the number can follow it directly.
        String GSTIN = "GSTIN ", TRN = "TRN ";

        StringBuilder sb = new StringBuilder();
        // forcheck is cleared before anything else, so after a failure it stays empty rather than
        // holding an earlier receipt.
        forcheck.delete(0,forcheck.length());
        try
        {

            // Column order matters because later code reads by index: 5 falls back to Party when
            // MailingName is empty, 6 to 8 use ifnull so trim() gets a string, 13 is 'Cash' or the
            // Account name, and 20 and 21 are Discount and ReceivedAmt.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                    "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            if(cr != null)
            {
                // When no row matches, nothing is appended, yet the method still returns true and
                // forcheck is left empty.
                if(cr.getCount() > 0)
                {
                    sb.delete(0, sb.length());

                    // crCompany must already hold at least one row, and only its first row is
                    // read.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    // For an estimate, the company header is replaced by the single dbUtils.getCompanyName2()
                    // line, printed only when that line is not empty.
                    if(!isEstimate) {
                        sb.append(StringUtils.center(crCompany.getString(3),42) + "\n");
                        if(crCompany.getString(4).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(4),42) + "\n");
                        if(crCompany.getString(5).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(5),42) + "\n");
                        if(crCompany.getString(6).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(6),42) + "\n");
                        if(crCompany.getString(7).trim().length() > 0)sb.append(StringUtils.center("PIN "+crCompany.getString (7),42) + "\n");
                        // The two company fields are joined with a comma only when both are
                        // present. "A" and "B" give "A,B", one alone prints without a comma, and
                        // if both are empty the line is skipped.
                        String tmpCityPin = "";
                        if(crCompany.getString(16).trim().length() > 0 )tmpCityPin = crCompany.getString(16).trim();
                        if(crCompany.getString(18).trim().length() > 0)
                        {
                            if(tmpCityPin.trim().length() > 0)
                                tmpCityPin = tmpCityPin + "," + crCompany.getString(18).trim();
                            else
                                tmpCityPin = crCompany.getString(18).trim();
                        }
                        if(tmpCityPin.trim().length() > 0)sb.append(StringUtils.center(tmpCityPin,42) + "\n");
                        // The two contact fields are joined the same way, with a comma only when
                        // both are set.
                        String tmpMobNo="";
                        if(crCompany.getString(8).trim().length() > 0)tmpMobNo = crCompany.getString(8).trim();
                        {
                            if(crCompany.getString(9).trim().length() > 0)
                            {
                                if(tmpMobNo.trim().length() > 0)
                                    tmpMobNo = tmpMobNo + "," + crCompany.getString(9).trim();
                                else
                                    tmpMobNo = crCompany.getString(9).trim();
                            }
                        }
                        if(tmpMobNo.trim().length() > 0)sb.append(StringUtils.center(tmpMobNo,42) + "\n");
                        if(crCompany.getString(10).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(10).trim(),42) + "\n");

                        if(crCompany.getString(12).trim().length() > 0) //GSTIN
                        {
                            // The label depends on permissions.gstTax: 1 gives "GSTIN ", any other
                            // value gives "TRN ".
                            sb.append(StringUtils.center((((permissions.gstTax==1)?GSTIN:TRN)+crCompany.getString(12).trim()),42)
                                    + "\n");
                        }

                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }
                        sb.append("\n");
                    }else
                    {
                        if(dbUtils.getCompanyName2().length() > 0)sb.append(StringUtils.center(dbUtils.getCompanyName2(),42) + "\n");
                    }
                    sb.append(StringUtils.center("RECEIPT", 42) + "\n");


                    sb.append(seperator);
                    sb.append("NO." + cr.getString(0)+"\n");
                    // The date is left-aligned in 21 characters and the time right-aligned in 21,
                    // so together they fill one 42-character line.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2))+"\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(5) + "\n");
                    if(cr.getString(6).trim().length() > 0)
                    {
                        // Address lines after the first are indented by 10 spaces so they sit
                        // under the customer name.
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if(cr.getString(7).trim().length() > 0)
                    {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if(cr.getString(8).trim().length() > 0)
                    {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(8) + "\n");
                    }
                    if(cr.getString(11).trim().length() > 0)
                    {
                        sb.append(String.format("%-10s", ((permissions.gstTax==1?GSTIN:TRN))));
                        sb.append(cr.getString(11) + "\n");
                    }
                    sb.append(seperator);

                    sb.append("Received By : "+cr.getString(13)+"\n");

                    // Mode holds the Account name for anything but cash, so cheque lines are
                    // printed for every account except one named exactly "UPI".
                    if(!(cr.getString(13).trim().equals("Cash") || cr.getString(13).trim().equals("UPI")))
                    {
                        sb.append( " Cheque No     : " + cr.getString(16) + "\n");
                        sb.append( " Cheque Date   : " + cr.getString(15) + "\n");
                        sb.append( " Bank Name     : " + cr.getString(17) + "\n");
                        sb.append( " Branch Name   : " + cr.getString(18) + "\n");
                    }

                    sb.append(seperator);

                    sb.append(String.format("%-12s", "Amount"));
                    // A 12-character label plus a 30-character right-aligned value fills the
                    // 42-character line. With currencyNOD 2, 1500 prints as "1500.00".
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");

                    // Discount
                    if(dbUtils.isAddDiscInReceipt() && cr.getDouble(20) != 0)
                    {
                        sb.append(String.format("%-12s", "Discount"));
                        // The discount is printed negated, so 50 shows as "-50.00" above the
                        // collected amount.
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(20)*-1)) + "\n");
                        sb.append(String.format("%-12s", "Coll.Amt"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                    }

                    // Bill references
                    if(permissions.BWR == 1 && dbUtils.isRefInRecPrint())
                    {
                        String SqlRef = "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?";
                        // Reference rows are linked to the receipt only through MID equal to ID.
                        Cursor crRef = db.rawQuery(SqlRef, new String[]{String.valueOf(ID)});
                        if (crRef != null) {
                            if (crRef.getCount() > 0) {

                                sb.append("\n"+String.format("%-12s", "References")+"\n");
                                sb.append(String.format("%-42s", "Bill-No")+"\n");
                                // The column widths 16 + 13 + 13 add up to the 42-character line.
                                // The bill name gets a full line of its own above them.
                                sb.append(String.format("%16s", "B-Amt"));
                                sb.append(String.format("%13s", "Pending"));
                                sb.append(String.format("%13s", "Collection")+"\n");
                                sb.append(seperator);

                                for (int refIndex = 0; refIndex < crRef.getCount(); refIndex++) {


                                    crRef.moveToPosition(refIndex);

                                   sb.append(String.format("%-42s", crRef.getString(3).trim())+"\n");

                                    // Negative amounts are printed as their magnitude after one
                                    // resource string and positive ones after another; zero gets
                                    // no marker. For example, -250 prints the first string
                                    // followed by "250.00".
                                    if (crRef.getDouble(4) < 0) {
                                        sb.append(String.format("%16s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", crRef.getDouble(4) * -1)));
                                    } else if (crRef.getDouble(4) > 0) {
                                        sb.append(String.format("%16s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", crRef.getDouble(4))));
                                    } else {
                                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crRef.getDouble(4))));
                                    }

                                    if (crRef.getDouble(5) < 0) {
                                        sb.append(String.format("%13s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", crRef.getDouble(5) * -1)));
                                    } else if (crRef.getDouble(5) > 0) {
                                        sb.append(String.format("%13s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", crRef.getDouble(5))));
                                    } else {
                                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRef.getDouble(5))));
                                    }

                                    if (crRef.getDouble(6) < 0) {
                                        sb.append(String.format("%13s", getResources().getString(R.string.shortnameCR) + String.format("%." + currencyNOD + "f", crRef.getDouble(6) * -1))+"\n");
                                    } else if (crRef.getDouble(6) > 0) {
                                        sb.append(String.format("%13s", getResources().getString(R.string.shortnameDR) + String.format("%." + currencyNOD + "f", crRef.getDouble(6)))+"\n");
                                    } else {
                                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRef.getDouble(6))) + "\n");
                                    }
                                }
                                sb.append(seperator);
                            }
                            crRef.close();
                        }
                    }

                    // Balance
                    if(dbUtils.isOutstandingInPrint())
                    {
                        sb.append("\n");
                        sb.append(String.format("%-15s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));
                        // Both figures come from dbUtils with the party from column 4, the Type
                        // field and this receipt's ID.
                        double Balance = dbUtils.getOutstandingBeforeBill(cr.getInt(4), Type, ID);
                        double TotalBal = dbUtils.getOutstandingThroughBill(cr.getInt(4), Type, ID);
                        // Here the same two resource strings follow the number after a space
                        // instead of preceding it. The widths 15 + 1 + 26 add up to the
                        // 42-character line.
                        if (Balance < 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", Balance * -1) + " " +getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (Balance > 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", Balance) +  " "+ getResources().getString(R.string.shortnameDR))+ "\n");
                        } else {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", Balance)) + "\n");
                        }
                        sb.append(String.format("%-15s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (TotalBal < 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", TotalBal * -1) +  " "+ getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (TotalBal > 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", TotalBal)+  " "+ getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", TotalBal)) + "\n");
                        }
                    }

                    // Narration
                    if (dbUtils.isNarrationInPrint())
                    {
                        if( cr.getString(19).trim().length() > 0)
                        {
                            sb.append("\n");
                            // The narration line does not end with a newline.
                            sb.append("Narration : " + cr.getString(19).trim());
                        }
                    }

                    // Signature block
                    if (dbUtils.isSalesmanNamePrint())
                    {
                        sb.append("\n");
                        // Both signature columns are 21 characters wide, giving two side-by-side
                        // blocks across the 42-character line.
                        sb.append(String.format("%-21s", "Issuded By:" +  dbUtils.getSalesman()));
                        sb.append(String.format("%-21s", "Recvd By:") + "\n");
                        sb.append(String.format("%-21s", "Mob:"+  dbUtils.getSalesmanMobile()));
                        sb.append(String.format("%-21s", "Mob:")+"\n");
                        sb.append(String.format("%-21s", "SIGN:"));
                        sb.append(String.format("%-21s", "SIGN:")+"\n");
                    }
                    // Print time
                    if (dbUtils.isPrintDateInBtPrinter())
                    {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cr.close();
            }

            // The text reaches forcheck only after every section has been built, so a caller never
            // sees a half-built receipt.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch(Exception ex)
        {
            // Any exception ends the build: its text is shown in tvMessage and the method returns
            // false.
            tvMessage.setText(ex.toString());
        }
        return false;
    }

/**
 * Activity that builds receipt report text laid out for 42-character printer lines.
 */
    //------------------------------------------------------------------------------------
//Receipt voucher
private boolean creatReceiptReportData() {
    String tpartyfilter="", tmodefilter="",tsgodownfilter="";

    StringBuilder sb = new StringBuilder();
    // Cleared first so a repeated call never appends to an earlier report; it stays empty after a
    // failure or when no voucher matches.
    forcheck.delete(0, forcheck.length());
    try {
        String tFilter = getIntent().getStringExtra("FILTER");
        int tXRequest = getIntent().getIntExtra("XREQUEST",0);
        int tPartyID = getIntent().getIntExtra("LID",0);
        String tLedgerName = getIntent().getStringExtra("LNAME");
        String fromdate = getIntent().getStringExtra("FROMDATE");
        String todate = getIntent().getStringExtra("TODATE");

        if (tXRequest == 1) {
            if (tPartyID>0) {
                tpartyfilter = " AND PartyID=" + tPartyID + " ";
            } else {
                // quotes are doubled so names like O'Brien do not break the SQL literal
                tpartyfilter = " AND Party='" + String.valueOf(tLedgerName).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
        } else {
            // LIKE '%%' matches any non-null value, so only rows where both VoucherNo and Party
            // are NULL drop out.
            tpartyfilter =" AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
        }
        if (permissions.GSW == 1) {
            // Godown is compared case-insensitively, with quotes doubled as for the party name.
            tsgodownfilter = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
        } else {
            tsgodownfilter = " ";
        }
        // A missing FILTER extra makes this switch throw, which the catch turns into a false
        // return.
        switch (tFilter) {
            case "CASH":
                tmodefilter = " AND RMode='Cash' ";
                break;
            case "CHEQUE":
                tmodefilter = " AND RMode='Cheque' ";
                break;
            case "UPI":
                tmodefilter = " AND RMode='UPI' ";
                break;
            default:
                tmodefilter = " ";
                break;
        }

        // The list, total and per-mode queries share the same filter strings so the totals and
        // mode breakdown always add up to the listed vouchers.
        Cursor crVoucher = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+tpartyfilter+tmodefilter+tsgodownfilter+" ORDER BY pm._id desc",
                new String[]{fromdate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
        // SUM(1) gives the row count in column 1; it is read only after crVoucher has rows, so it
        // is never NULL there.
        Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+tpartyfilter+tmodefilter+tsgodownfilter,
                new String[]{fromdate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
        Cursor crMSum = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+tpartyfilter+tmodefilter+tsgodownfilter +" GROUP BY RMode ORDER BY RMode",
                new String[]{fromdate, todate, dbUtils.getCompanyId(), dbUtils.getAppUser()});
        if (crVoucher != null) {
            if (crVoucher.getCount() > 0) {
                sb.delete(0, sb.length());
                // crCompany must already hold a row; a NULL in any column read below fails on
                // trim() and ends in the catch.
                crCompany.moveToPosition(0);
                sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(3), 42) + "\n");
                if (crCompany.getString(4).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(4), 42) + "\n");
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(5), 42) + "\n");
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(crCompany.getString(6), 42) + "\n");
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center( "PIN " + crCompany.getString(7), 42) + "\n");
                }
                // Joins columns 16 and 18 with a comma, skipping blanks: "A" and "B" give "A,B",
                // only "B" gives "B".
                String taddress = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    taddress = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (taddress.trim().length() > 0)
                        taddress = taddress + "," + crCompany.getString(18).trim();
                    else taddress = crCompany.getString(18).trim();
                }
                if (taddress.trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center(taddress, 42) + "\n");
                }
                taddress = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    taddress = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (taddress.trim().length() > 0)
                        taddress = taddress + "," + crCompany.getString(9).trim();
                    else taddress = crCompany.getString(9).trim();
                }
                if (taddress.trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center( taddress, 42) + "\n");
                }
                if (crCompany.getString(10).trim().length() > 0) {
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center( crCompany.getString(10).trim(), 42) + "\n");
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    // The tax number label depends on permissions.gstTax: GSTIN when it is 1, TRN
                    // otherwise.
                    sb.append(com.velletec.pos.sale.helper.StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                }
                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0)
                        sb.append(com.velletec.pos.sale.helper.StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                }
                sb.append("\n");
                sb.append(com.velletec.pos.sale.helper.StringUtils.center("RECEIPT REPORT", 42) + "\n");
                sb.append(seperator);
                {
                    sb.append("Godown : " + dbUtils.getGodown() + "\n");
                    sb.append("MODE : " + tFilter + "\n");
                    sb.append(String.format("%-42s", "DATE : " + fromdate + " to " + todate) + "\n");
                    // A missing LNAME extra fails here and ends in the catch.
                    if (tLedgerName.trim().length() > 0){
                        sb.append(String.format("%-42s", "LNAME : " + tLedgerName) + "\n");
                    }
                    // Widths 10 + 15 + 17 add up to the 42-character line.
                    sb.append(String.format("%-10s", "Part."));
                    sb.append(String.format("%15s", "Count"));
                    sb.append(String.format("%17s", "Amount") + "\n");
                    // When dbUtils.isAddDiscInReceipt() is true, each amount line is followed by a discount and
                    // collected-amount line.
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(String.format("%15s", "Discount"));
                        sb.append(String.format("%17s", "Col.Amount") + "\n");
                    }
                    crTotal.moveToPosition(0);
                    sb.append(String.format("%-10s", "Total"));
                    sb.append(String.format("%15s", crTotal.getString(1)));
                    // currencyNOD sets the decimals: with 2, 1234.5 prints as "1234.50".
                    sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", crTotal.getDouble(2))));
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotal.getDouble(3))) + "\n");
                    }
                    crTotal.moveToPosition(1);
                    if (crMSum != null) {
                        for (int i = 0; i < crMSum.getCount(); i++) {
                            crMSum.moveToPosition(i);
                            sb.append(String.format("%-10s", crMSum.getString(0)));
                            sb.append(String.format("%15s", crMSum.getString(2)));
                            sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crMSum.getDouble(1))) + "\n");
                            if (dbUtils.isAddDiscInReceipt()) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", crMSum.getDouble(3))));
                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", crMSum.getDouble(4))) + "\n");
                            }
                        }
                        crMSum.close();
                    }
                    sb.append(seperator);
                    if (tXRequest==1) {
                        sb.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        // 34 + 8 = 42; the party column appears only when the report is not
                        // limited to one party.
                        sb.append(String.format("%-34s", "Party"));
                        sb.append(String.format("%8s", "Mode") + "\n");
                    }
                    // 12 + 20 + 10 = 42; with dbUtils.isAddDiscInReceipt() the amounts move to a second line of
                    // three 14-character columns.
                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-20s", "VchNo"));
                    if (dbUtils.isAddDiscInReceipt()) {
                        sb.append(String.format("%10s", "") + "\n");
                        sb.append(String.format("%-14s", "Amount"));
                        sb.append(String.format("%14s", "Discount"));
                        sb.append(String.format("%14s", "Col.Amount") + "\n");
                    } else {
                        sb.append(String.format("%10s", "Amount") + "\n");
                    }
                    sb.append(seperator);
                    for (int x = 0; x < crVoucher.getCount(); x++) {
                        crVoucher.moveToPosition(x);
                        // With XREQUEST 1 all rows belong to one party, so the mode takes the full
                        // line instead.
                        if (tXRequest==1) {
                            sb.append(String.format("%-42s", crVoucher.getString(7).trim()) + "\n");
                        } else {
                            sb.append(String.format("%-34s", crVoucher.getString(4).trim()));
                            sb.append(String.format("%8s", crVoucher.getString(7).trim()) + "\n");
                        }
                        sb.append(String.format("%-12s", crVoucher.getString(2).trim()));
                        // 12 + 30 completes the 42-character date and voucher number line.
                        sb.append(String.format("%-30s", crVoucher.getString(3).trim()) + "\n");
                        if (dbUtils.isAddDiscInReceipt()) {
                            sb.append(String.format("%-14s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(5))));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(8))));
                            sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(9))) + "\n");
                        } else {
                            sb.append(String.format("%42s", String.format("%." + currencyNOD + "f", crVoucher.getDouble(5))) + "\n");
                        }
                    }
                    sb.append(seperator);
                }
            }
            crVoucher.close();
        }
        forcheck.append(sb);
        sb.delete(0, sb.length());
        return true;
    }catch (Exception ex) {
        tvMessage.setText(ex.toString());
        return false;
    }
}

/**
 * Activity that lays out combined-entry receipts as plain text, 42 characters per line.
 */

    /**
     * Builds the text for one combined entry: company header, then sales, sales return and receipt
     * sections, then balances and footer. Returns true and leaves the text in forcheck. On any
     * exception it shows the message in tvMessage and returns false.
     */
    private boolean creatSRRData() {

        StringBuilder print = new StringBuilder();
        // Cleared first so a repeated call never appends to the previous receipt.
        forcheck.delete(0, forcheck.length());
        String narration = "";
        String SALESVOUCHERDECL = "";
        int salesID = 0;
        double grandTotal = 0;
        int partyID = 0;

        int returnID = 0;
        double RtgrandTotal = 0;
        int recID = 0;
        double recgrandTotal = 0;

        try {

            // Columns 1 to 3 hold the sales, return and receipt ids. An id of 0 skips that
            // section.
            Cursor cr = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?",
                    new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});

            if (cr != null) {
                // With no matching row all ids stay 0, and only the outstanding, declaration and
                // print-date parts can appear.
                if (cr.getCount() > 0) {
                    cr.moveToPosition(0);

                    salesID = cr.getInt(1);
                    returnID = cr.getInt(2);
                    recID = cr.getInt(3);
                }
                if (salesID > 0) {
                    Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber "
                                    + " from SalesMaster "
                                    + " where _id =? and CompanyId=?", new String[]{String.valueOf(salesID), dbUtils.getCompanyId()});
                    // IncRate adds 0.00000000000009 before rounding so a value stored just under a
                    // half-step still rounds up. With currencyNOD 2, a rate held as
                    // 10.12499999999999 becomes 10.13. When InclusiveRate is 'Yes', enteredRate
                    // already includes tax. Otherwise IGST and CESS percent are added, so 100 with
                    // 18 and 0 gives 118.00. The loops below read this cursor by position: 3 Qty,
                    // 4 fQty, 5 Unit, 18 IncRate, 19 InTotalAmt, 20 FirstUnit, 21 SecondUnit, 22
                    // MUNOD, 23 ALTUNOD, 31 ConvQty, 33 AConvQty and 35 RateUnit. Changing the
                    // column list shifts them all.
                    Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd " +
                                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID " +
                                    "and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(salesID)});
                    // Only these two fixed table names are ever concatenated into the SQL.
                    // taxSeprate 1 selects the second ledger table.
                    String таблицаName = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
                    // Ledger rows with a zero amount are excluded, so only charges or deductions
                    // that change the total are printed.
                    Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + таблицаName + " where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(salesID)});
                    // Column 0 is the taxable total. Column 1 adds VAT, CESS and excise for the
                    // inclusive subtotal.
                    Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(salesID)});


                    if (crMaster != null) {
                        if (crMaster.getCount() > 0) {
                            // crCompany must already be open with at least one row. Each section
                            // rewinds it to the first row before reading header columns.
                            crCompany.moveToPosition(0);
                            crMaster.moveToPosition(0);
                            // The ifnull defaults in the master query keep these columns non-null,
                            // so trim() cannot fail here.
                            SAQRString = crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                            INDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                            INDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            INDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            print.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                            // Blank header columns are skipped so no empty centred lines are
                            // printed.
                            if (crCompany.getString(4).trim().length() > 0) {
                                print.append(StringUtils.center(crCompany.getString(4), 42) + "\n");

                            }
                            if (crCompany.getString(5).trim().length() > 0) {
                                print.append(StringUtils.center(crCompany.getString(5), 42) + "\n");

                            }
                            if (crCompany.getString(6).trim().length() > 0) {
                                print.append(StringUtils.center(crCompany.getString(6), 42) + "\n");

                            }

                            if (crCompany.getString(7).trim().length() > 0) {
                                print.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");

                            }
                            String cityStateCmd = "";
                            // Company columns 16 and 18 are joined with a comma when both are
                            // non-blank, and either one prints alone.
                            if (crCompany.getString(16).trim().length() > 0) {
                                cityStateCmd = crCompany.getString(16).trim();
                            }


                            if (crCompany.getString(18).trim().length() > 0) {
                                if (cityStateCmd.trim().length() > 0) {
                                    cityStateCmd = cityStateCmd + "," + crCompany.getString(18).trim();
                                } else {
                                    cityStateCmd = crCompany.getString(18).trim();
                                }

                            }
                            if (cityStateCmd.trim().length() > 0) {
                                print.append(StringUtils.center(cityStateCmd, 42) + "\n");


                            }


                            String addStr = "";
                            // Company columns 8 and 9 are combined the same way.
                            if (crCompany.getString(8).trim().length() > 0) {
                                addStr = crCompany.getString(8).trim();
                            }
                            if (crCompany.getString(9).trim().length() > 0) {
                                if (addStr.trim().length() > 0) {
                                    addStr = addStr + "," + crCompany.getString(9).trim();
                                } else {
                                    addStr = crCompany.getString(9).trim();
                                }
                            }

                            if (addStr.trim().length() > 0) {
                                print.append(StringUtils.center(addStr, 42) + "\n");

                            }
                            if (crCompany.getString(10).trim().length() > 0) {
                                print.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                            }
                            if (crCompany.getString(12).trim().length() > 0) {
                                // gstTax 1 labels the registration number GSTIN; any other value
                                // labels it TRN.
                                print.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");

                            }

                            if (permissions.EXCS == 1) {
                                String tam_ExcSNo = "";
                                if (crCompany.getString(39).trim().length() > 0) {
                                    tam_ExcSNo = "EXCISE NO: " + crCompany.getString(39).trim();

                                }
                                if (tam_ExcSNo.trim().length() > 0) {
                                    print.append(StringUtils.center(tam_ExcSNo, 32) + "\n");
                                }
                            }


                            print.append("\n");
                            // Title choice: INVOICE for gstTax 1000, unregistered or composition
                            // companies. Otherwise TAX INVOICE when the entry has taxed sales,
                            // else BILL OF SUPPLY.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                print.append(StringUtils.center("INVOICE", 42) + "\n");

                            } else {
                                if (dbUtils.isCompositionCompany()) {
                                    print.append(StringUtils.center("INVOICE", 42) + "\n");

                                } else {
                                    if (dbUtils.hasTaxSales(salesID)) {

                                        print.append(StringUtils.center("TAX INVOICE", 42) + "\n");

                                    } else {

                                        print.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                                    }
                                }
                            }

                            // "(Copy)" is added only when print limiting is on, a limit above zero
                            // is set, and this voucher has been printed at least once before.
                            if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                                if (dbUtils.getPrintCount(Type, ID) > 0)
                                {
                                    print.append(String.format("%42s", "(Copy)") + "\n");
                                }
                            }
                            print.append(seperator);
                            print.append("NO." + crMaster.getString(0) + "\n");
                            // Date is left-aligned and time right-aligned in two 21-column halves.
                            print.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                            print.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                            print.append(seperator);
                            print.append(String.format("%-10s", "Customer : "));

                            // A "Cash" party is replaced by the entered name when one was typed.
                            print.append((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length() > 0 ? crMaster.getString(14).trim() : crMaster.getString(5)) + "\n");

                            if (crMaster.getString(6).trim().length() > 0) {
                                print.append(String.format("%-10s", ""));
                                print.append(crMaster.getString(6) + "\n");

                            }
                            if (crMaster.getString(7).trim().length() > 0) {
                                print.append(String.format("%-10s", ""));
                                print.append(crMaster.getString(7) + "\n");

                            }
                            if (crMaster.getString(8).trim().length() > 0) {
                                print.append(String.format("%-10s", ""));
                                print.append(crMaster.getString(8) + "\n");

                            }
                            if (crMaster.getString(11).trim().length() > 0) {
                                print.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
                                print.append(crMaster.getString(11) + "\n");
                            }
                            print.append(seperator);
                            //consignee address details
                            print.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, salesID,
                                    10, seperator));
                            print.append(String.format("%-42s", "ItemName(HSN)") + "\n");

                            // Column widths 11+5+10+5+11 add up to the 42-character line.
                            print.append(String.format("%11s", "Qty"));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                print.append(String.format("%5s", "Unit"));

                                print.append(String.format("%10s", "Rate"));
                            } else {
                                print.append(String.format("%5s", "Tax"));
                                print.append(String.format("%10s", dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate() ? "InRate" : "Rate"));
                            }
                            print.append(String.format("%5s", "Disc"));
                            print.append(String.format("%11s", "Amount") + "\n");
                            //showing incrate also if printbothrateinsale is true
                            if (dbUtils.isPrintBothRate() && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {

                                print.append(String.format("%11s", ""));
                                print.append(String.format("%5s", ""));
                                print.append(String.format("%10s", "Inc.Rate"));
                                print.append(String.format("%5s", ""));
                                print.append(String.format("%11s", "Inc.Amount") + "\n");

                            }
                            print.append(seperator);
                            boolean isFreeItemExist = false;
                            // The first pass prints only rows with a positive Qty and notes
                            // whether any row has free quantity. A row with both paid and free
                            // quantity shows up in both lists.
                            for (int i = 0; i < crDetails.getCount(); i++) {

                                crDetails.moveToPosition(i);
                                if (crDetails.getDouble(4) > 0) {
                                    isFreeItemExist = true;
                                }

                                if (crDetails.getDouble(3) > 0) {
                                    print.append((String.format("%-42s", crDetails.getString(1) + (crDetails.getString(2).length() > 0 ? "(" + crDetails.getString(2) + ")" : ""))) + "\n");

                                    // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                    // sold unit equals the item's second unit. Both default to 3,
                                    // so 2 prints as "2.000".
                                    int itemNOD = crDetails.getInt(22);
                                    if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                        itemNOD = crDetails.getInt(23);
                                    }

                                    print.append((String.format("%11s", String.format("%." + itemNOD + "f", crDetails.getDouble(3)))));

                                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                        print.append(String.format("%5s", crDetails.getString(5)));
                                    } else {
                                        // In GST mode this column shows the IGST percent instead
                                        // of the unit.
                                        print.append((String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8)) + "%")));
                                    }

                                    double rate = crDetails.getDouble(6);
                                    double amount = crDetails.getDouble(17);

                                    // The inclusive rate replaces the plain rate only when GST
                                    // applies and the single-rate inclusive option is on. With an
                                    // entered discount, the amount is the stored tax-inclusive
                                    // total. Without one, it is qty times IncRate, e.g. 2 × 118.00
                                    // = 236.00.
                                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {

                                        rate = crDetails.getDouble(18);
                                        amount = crDetails.getDouble(14) > 0 ? crDetails.getDouble(19) : crDetails.getDouble(3) * rate;
                                    }
                                    print.append((String.format("%10s", String.format("%." + currencyNOD + "f", rate))));
                                    print.append((String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10)) + "%")));
                                    print.append((String.format("%11s", String.format("%." + currencyNOD + "f", amount)) + "\n"));
                                    if (dbUtils.isPrintBothRate() && (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                                        double altRate = 0;
                                        // When the rate unit matches the first unit, ConvQty is
                                        // the divisor; otherwise AConvQty is used.
                                        if (crDetails.getString(35).equals(crDetails.getString(20))) {
                                            altRate = crDetails.getDouble(31);
                                        } else {
                                            altRate = crDetails.getDouble(33);
                                        }
                                        // Inclusive rate per unit is InTotalAmt divided by the
                                        // converted quantity, e.g. 236.00 / 2 = 118.00. A zero
                                        // quantity prints 0 instead of dividing by zero.
                                        double rateIN = altRate > 0 ? dbUtils.roundValue((crDetails.getDouble(19) / altRate), currencyNOD) : 0;

                                        print.append(String.format("%11s", ""));
                                        print.append(String.format("%5s", ""));
                                        print.append(String.format("%10s", String.format("%." + currencyNOD + "f", rateIN)));
                                        print.append(String.format("%5s", ""));
                                        print.append(String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");

                                    }

                                }


                            }
                            // The second pass lists free quantities under their own heading, with
                            // the rate, discount and amount columns left blank.
                            if (isFreeItemExist) {
                                print.append("*Free Items\n");
                                for (int i = 0; i < crDetails.getCount(); i++) {

                                    crDetails.moveToPosition(i);
                                    if (crDetails.getDouble(4) > 0) {
                                        print.append((String.format("%-42s", crDetails.getString(1) + (crDetails.getString(2).length() > 0 ? "(" + crDetails.getString(2) + ")" : ""))) + "\n");

                                        int itemNOD = crDetails.getInt(22);
                                        if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
                                            itemNOD = crDetails.getInt(23);
                                        }
                                        print.append((String.format("%11s", String.format("%." + itemNOD + "f", crDetails.getDouble(4)))));

                                        print.append(String.format("%5s", ""));
                                        print.append(String.format("%11s", ""));
                                        print.append(String.format("%5s", "") + "\n");
                                    }

                                }
                            }

                            print.append(seperator);
                            crDetails.close();
                            crTotal.moveToPosition(0);

                            // The tax-inclusive subtotal is printed only when inclusive rates are
                            // in the print.
                            if (dbUtils.isIncRateInPrint()) {
                                print.append(String.format("%-20s", "S.Total"));

                                print.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                                print.append(seperator);
                            }
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                print.append(String.format("%-20s", "S.Total"));
                            } else {
                                print.append(String.format("%-20s", "Taxl.Amt"));
                            }

                            // Label 20, colon 1 and value 21 fill 42 columns. The Total line uses
                            // 20 + 22 without a colon.
                            print.append(String.format("%1s", ":"));
                            print.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                            crTotal.close();
                            //ledger
                            for (int i = 0; i < crLedger.getCount(); i++) {
                                crLedger.moveToPosition(i);

                                print.append(String.format("%-20s", crLedger.getString(0).trim()));
                                print.append(String.format("%1s", ":"));
                                print.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                            }
                            crLedger.close();

                            print.append(String.format("%-20s", "Total"));

                            print.append((String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n"));
                            // grandTotal and partyID feed the outstanding block. partyID stays 0
                            // when the entry has no sales part.
                            grandTotal = crMaster.getDouble(3);
                            partyID = crMaster.getInt(4);
                            // The declaration text is chosen by the sales voucher type in column
                            // 15.
                            SALESVOUCHERDECL = dbUtils.getVoucherDeclaration("SALES", crMaster.getString(15));
                            if (dbUtils.isLpoDetailsInPrint()) {
                                if (crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                                    print.append((String.format(seperator)));
                                    print.append("LPO NO :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                                    print.append("LPO DATE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                                }

                            }
                            if (dbUtils.isNarrationInPrint()) {
                                if (crMaster.getString(16).trim().length() > 0) {

                                    narration = "Narration : " + crMaster.getString(16).trim();
                                }
                            }
                        }
                        crMaster.close();
                    }
                }
                if (returnID > 0) {
                    // Returns flagged ReplaceOnly are left out unless replacement quantities are
                    // printed. In that case the filter becomes a blank string.
                    String replaceStr = "and ifnull(ReplaceOnly,'No')='No'";
                    if (dbUtils.isRplInPrint()) {
                        replaceStr = " ";
                    }
                    Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber "
                            + " from SalesReturnMaster "
                            + " where _id =? and CompanyId=?" + (replaceStr), new String[]{String.valueOf(returnID), dbUtils.getCompanyId()});
                    // Column 3 is Qty+DQty and column 4 is RPQty, aliased FQty. The return table
                    // below prints these as RTQty and RP.Qty.
                    Cursor crDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(returnID)});
                    String srlTableName = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
                    Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + srlTableName + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(returnID)});

                    Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(returnID)});


                    if (crMaster != null) {
                        if (crMaster.getCount() > 0) {

                            crCompany.moveToPosition(0);
                            crMaster.moveToPosition(0);
                            RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                            RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                            print.append(StringUtils.center("SALES RETURN", 42) + "\n");
                            print.append(seperator);


                            print.append("NO.");
                            print.append(crMaster.getString(0) + "\n");
                            print.append(seperator);
                            print.append((String.format("%-42s", "ItemName(HSN)") + "\n"));
                            if (dbUtils.isRplInPrint()) {
                                print.append(String.format("%7s", "RTQty"));
                                print.append(String.format("%7s", "RP.Qty"));
                            } else {
                                print.append(String.format("%7s", ""));
                                print.append(String.format("%7s", "RTQty"));
                            }
                            print.append((String.format("%11s", "Rate")));
                            print.append((String.format("%17s", "Amount") + "\n"));
                            print.append(seperator);

                            for (int i = 0; i < crDetails.getCount(); i++) {
                                crDetails.moveToPosition(i);

                                print.append((String.format("%-12s", crDetails.getString(1) + "(" + crDetails.getString(2) + ")") + "\n"));

                                if (dbUtils.isRplInPrint()) {

                                    print.append((String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3)))));
                                    print.append((String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4)))));

                                } else {
                                    print.append((String.format("%7s", "")));

                                    print.append((String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3)))));
                                }


                                print.append((String.format("%11s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))));
                                print.append((String.format("%17s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17)))) + "\n");
                            }
                            print.append(seperator);
                            crDetails.close();

                            crTotal.moveToPosition(0);
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                print.append(String.format("%-20s", "S.Total"));
                            } else {
                                print.append(String.format("%-20s", "Taxle.Amt"));
                            }
                            print.append(String.format("%1s", ":"));
                            print.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                            crTotal.close();
                            //ledger

                            for (int i = 0; i < crLedger.getCount(); i++) {
                                crLedger.moveToPosition(i);
                                print.append(String.format("%-20s", crLedger.getString(0).trim()));
                                print.append(String.format("%1s", ":"));
                                print.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");

                            }
                            crLedger.close();

                            print.append(String.format("%-20s", "Total"));
                            print.append((String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n"));
                            RtgrandTotal = crMaster.getDouble(3);

                        }
                        crMaster.close();
                    }
                }
                if (recID > 0) {
                    Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(recID), dbUtils.getCompanyId()});
                    if (crMaster != null) {
                        if (crMaster.getCount() > 0) {

                            crCompany.moveToPosition(0);
                            crMaster.moveToPosition(0);

                            print.append(seperator);

                            print.append("NO.");
                            print.append(crMaster.getString(0) + "\n");

                            print.append(seperator);
                            print.append("Received By : " + crMaster.getString(13) + "\n");
                            // Mode is 'Cash' for cash receipts and the account name otherwise.
                            // Cheque and bank lines are skipped for Cash and UPI.
                            if (!crMaster.getString(13).trim().equals("Cash") && !crMaster.getString(13).trim().equals("UPI")) {
                                print.append(" Cheque No     : " + crMaster.getString(16) + "\n");
                                print.append(" Cheque Date   : " + crMaster.getString(15) + "\n");
                                print.append(" Bank Name     : " + crMaster.getString(17) + "\n");
                                print.append(" Branch Name   : " + crMaster.getString(18) + "\n");
                            }
                            print.append(seperator);
                            print.append((String.format("%-20s", "Amount")));
                            print.append((String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n"));
                            recgrandTotal = crMaster.getDouble(3);

                        }
                        crMaster.close();
                    }
                }

                //Outstanding
                if (dbUtils.isOutstandingInPrint()) {
                    print.append(seperator);
                    print.append(String.format("%-20s", "Prev.Balance"));
                    print.append(String.format("%1s", ":"));
                    // A negative balance is shown as receivable with its sign dropped, a positive
                    // one as payable. Zero prints as a bare number. salesID is 0 when the entry
                    // has no sales part.
                    double prevBalance = dbUtils.getOutstandingBeforeBill(partyID, Type, salesID);
                    if (prevBalance < 0) {

                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", prevBalance * -1) + " " + getResources().
                                getString(R.string.text_receivable)) + "\n");


                    } else if (prevBalance > 0) {

                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", prevBalance) + " " + getResources().
                                getString(R.string.text_payable)) + "\n");
                    } else {

                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                    }


                    // Each present section overwrites outstanding, in the order sales, receipt,
                    // sales return. So the printed Balance is the figure from the last section
                    // present, and moving these blocks changes the result. With no section at all
                    // it stays 0 and prints as 0 with currencyNOD decimals.
                    double outstanding = 0;
                    if (salesID > 0) {

                        print.append(String.format("%-20s", "Sales AMT"));
                        print.append(String.format("%1s", ":"));
                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", grandTotal) + " " + getResources().
                                getString(R.string.text_receivable)) + "\n");

                        outstanding = dbUtils.getOutstandingThroughBill(partyID, "SALES", salesID);


                    }

                    if (recID > 0) {

                        print.append(String.format("%-20s", "Receipt AMT"));
                        print.append(String.format("%1s", ":"));
                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", recgrandTotal) + " " + getResources().
                                getString(R.string.text_payable)) + "\n");

                        outstanding = dbUtils.getOutstandingThroughBill(partyID, "RECEIPT", recID);

                    }

                    if (returnID > 0) {

                        print.append(String.format("%-20s", "SReturn" + " AMT"));
                        print.append(String.format("%1s", ":"));

                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", RtgrandTotal) + " " + getResources().
                                getString(R.string.text_payable)) + "\n");

                        outstanding = dbUtils.getOutstandingThroughBill(partyID, "SALESRETURN", returnID);


                    }
                    print.append(String.format("%-20s", "Balance"));
                    print.append(String.format("%1s", ":"));

                    if (outstanding < 0) {

                        print.append(String.format("%21s", getResources().
                                getString(R.string.text_receivable) + " " + String.format("%." + currencyNOD + "f", outstanding * -1)) + "\n");

                    } else if (outstanding > 0) {

                        print.append(String.format("%21s", getResources().
                                getString(R.string.text_payable) + " " + String.format("%." + currencyNOD + "f", outstanding)) + "\n");
                    } else {

                        print.append(String.format("%21s", String.format("%." + currencyNOD + "f", outstanding)) + "\n");
                    }

                    print.append(seperator);
                }


                if (narration.trim().length() > 0) {
                    print.append("\n" + narration + "\n");
                }
                if (SALESVOUCHERDECL.length() > 0) {
                    // The declaration is printed in 48-character pieces.
                    List<String> splitDecs = Utils.splitEqually(SALESVOUCHERDECL.trim(), 48);
                    for (int inum = 0; inum < splitDecs.size(); inum++) {
                        print.append(splitDecs.get(inum) + "\n");
                    }
                }


                if (dbUtils.isPrintDateInBtPrinter()) {
                    print.append("\n");
                    print.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                // cr is closed only when the query returned a cursor.
                cr.close();
            }
            // The text reaches forcheck only when the build finishes. After an exception, forcheck
            // stays empty because it was cleared at the start.
            forcheck.append(print);
            print.delete(0, print.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }

        return false;
    }

    /*
     * Builds the printable text of a sales receipt from the database cursors
     * and stores it in the forcheck buffer.
     */
    private boolean creatSalesData() {
        StringBuilder txt=new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            // The ifnull defaults guarantee non-null strings for the columns that are later
            // trimmed or compared.
            @SuppressLint("Recycle") Cursor crMaster = db.rawQuery("Select sm.VoucherNo," +
                            "STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +
                            "sm.VoucherAmount," +
                            "sm.PartyID," +
                            "CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," +
                            "ifnull(sm.Address,'') as Address," +
                            "ifnull(sm.Address2,'') as Address2," +
                            "ifnull(sm.Address3,'') as Address3," +
                            "sm.Email," +
                            "sm.Mob," +
                            "sm.GSTIN," +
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
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                            " from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId " +
                            "where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            @SuppressLint("Recycle") Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt," +
                    "sd.discval," +
                    "sd.enteredRate," +
                    "sd.EnteredDisc," +
                    "sd.eneteredQty," +
                    "sd.enteredfQty," +
                    "sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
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
                    "ifnull(sd.ExciseAmt,0),"+
                    "ifnull(ConvQty,Qty) as ConvQty," +
                    "ifnull(FConvQty,fQty) as FConvQty," +
                    "ifnull(AConvQty,Qty) as AConvQty," +
                    "ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            String stax=permissions.taxSeprate==1?"SalesLedgerDetails2":"SalesLedgerDetails";
            // The ledger table depends on taxSeprate. Zero-amount rows are excluded, and so are
            // NULL amounts, since NULL fails both comparisons.
            @SuppressLint("Recycle") Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+stax+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // Column 0 is the pre-tax sum of line totals. Column 1 adds VAT, CESS and excise, and
            // is printed as Sub Total only when isIncRateInPrint is true.
            @SuppressLint("Recycle") Cursor crMasterDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    txt.delete(0,txt.length());
                    // crCompany must already be open and hold at least one row. Its columns are
                    // read by position, with column 3 always printed as the first heading line.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    String SMode="";
                    // An empty SalesMode is treated as "Credit". Later branches (cash/credit
                    // label, payment mode, balance lines) depend on this value.
                    if(crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length()>0){
                        SMode=crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    }else{
                        SMode="Credit";
                    }
                    int recId=crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    double recAmt=crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));
                    SAQRString=crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // The receipt is laid out for 42 characters per line, and every centred or
                    // padded field below targets that width.
                    txt.append(StringUtils.center(crCompany.getString(3), 42)+"\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(4), 42)+"\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(5), 42)+"\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(6), 42)+"\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        txt.append(StringUtils.center("PIN "+crCompany.getString(7), 42)+"\n");
                    String csz="";
                    // Columns 16 and 18 are joined with a comma when both are non-blank. Either
                    // one prints alone, and the line is omitted when both are blank.
                    if (crCompany.getString(16).trim().length() > 0)
                        csz=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if(csz.trim().length()>0)
                            csz=csz+","+crCompany.getString(18).trim();
                        else
                            csz=crCompany.getString(18).trim();
                    if(csz.trim().length()>0)
                        txt.append(StringUtils.center(csz, 42)+"\n");

                    csz="";
                    // Columns 8 and 9 are joined the same way as 16 and 18 above.
                    if (crCompany.getString(8).trim().length() > 0)
                        csz=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if(csz.trim().length()>0)
                            csz=csz+","+crCompany.getString(9).trim();
                        else
                            csz=crCompany.getString(9).trim();
                    if(csz.trim().length()>0)
                        txt.append(StringUtils.center(csz, 42)+"\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(10).trim(), 42)+"\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        String trn = "TRN ";
                        if (permissions.gstTax == 1)
                            trn = "GSTIN ";
                        txt.append(StringUtils.center(trn + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            txt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    txt.append("\n");
                    // INVOICE is used for gstTax 1000, when isUnregisteredCompany holds, or when isCompositionCompany holds. Otherwise
                    // hasTaxSales chooses between TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        txt.append(StringUtils.center("INVOICE", 42) + "\n");
                    } else {
                        if(!dbUtils.isCompositionCompany()) {
                            if (dbUtils.hasTaxSales(ID)) {
                                txt.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                            } else {
                                txt.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                            }
                        }else{
                            txt.append(StringUtils.center("INVOICE", 42) + "\n");
                        }
                    }
                    if(dbUtils.isSalesLblPrint()){
                        if(SMode.equals("Credit")){
                            // Column 3 is VoucherAmount. A credit voucher with a linked receipt
                            // that covers the whole amount is labelled a cash sale.
                            if(recId>0 && crMaster.getDouble(3)<=recAmt) {
                                txt.append(StringUtils.center("(cash sale)", 42) + "\n");
                            }else{
                                txt.append(StringUtils.center("(credit sale)", 42) + "\n");
                            }
                        }
                    }

                    if(dbUtils.isLimitPrintCount()) {
                        if (printMaxLimit > 0) {
                            // "(Copy)" is right-aligned and appears only when isLimitPrintCount holds,
                            // printMaxLimit is positive and getPrintCount reports a value above zero for this
                            // voucher.
                            if (dbUtils.getPrintCount(Type, ID) > 0) {
                                txt.append(String.format("%42s", "(Copy)") + "\n");
                            }
                        }
                    }
                    txt.append(seperator);
                    txt.append("NO." + crMaster.getString(0) + "\n");
                    // Date and time each take half of the 42 columns, 21 + 21.
                    txt.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    txt.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    txt.append(seperator);

                    txt.append(String.format("%-10s", "Customer : "));
                    String cName="";
                    // Column 5 is Party and column 14 is EnteredName. For the "Cash" party, a
                    // non-blank entered name is printed in its place.
                    if(crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length()>0){
                        cName=crMaster.getString(14).trim();
                    }else{
                        cName=crMaster.getString(5);
                    }
                    txt.append(cName+"\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        txt.append(String.format("%-10s", ""));
                        txt.append(crMaster.getString(6) + "\n");
                    }
                    if(crMaster.getString(7).trim().length()>0){
                        txt.append(String.format("%-10s", ""));
                        txt.append(crMaster.getString(7) + "\n");
                    }
                    if(crMaster.getString(8).trim().length()>0){
                        txt.append(String.format("%-10s", ""));
                        txt.append(crMaster.getString(8) + "\n");
                    }
                    if(crMaster.getString(11).trim().length()>0){
                        String PRN="TRN ";
                        if(permissions.gstTax==1)
                        PRN="GSTIN ";
                        txt.append(String.format("%-10s", PRN));
                        txt.append(crMaster.getString(11) + "\n");
                    }
                    txt.append(seperator);
                    txt.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster,ID,10,seperator));

                    txt.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                    if(dbUtils.isXFieldInPrint()){
                        txt.append(String.format("%7s", dbUtils.getXField1Label()));
                        txt.append(String.format("%7s", dbUtils.getXField2Label())+"\n");
                    }
                    // Header widths 11 + 5 + 10 + 5 + 11 add up to 42. The detail rows below use
                    // the same widths so the values sit under their headings.
                    txt.append(String.format("%11s", "Qty"));
                    // The second column shows the unit in non-tax modes and the IGST percentage
                    // (column 8) otherwise.
                    if ((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                        txt.append(String.format("%5s", "Unit"));
                    } else {
                        txt.append(String.format("%5s","Tax"));
                    }
                    String RateText="Rate";
                    if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                            RateText="Inc.Rate";
                        } else {
                            RateText="Rate";
                        }
                    }
                    txt.append(String.format("%10s",RateText));
                    txt.append(String.format("%5s", "Disc"));
                    txt.append(String.format("%11s", "Amount")+"\n");

                    // With isPrintBothRate, a second header row and a second value row per item carry the
                    // inclusive rate and amount in the Rate and Amount columns.
                    if(dbUtils.isPrintBothRate()){
                        if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            txt.append(String.format("%11s", ""));
                            txt.append(String.format("%5s", ""));
                            txt.append(String.format("%10s", "Inc.Rate"));
                            txt.append(String.format("%5s", ""));
                            txt.append(String.format("%11s", "Inc.Amount")+"\n");
                        }
                    }

                    txt.append(seperator);
                    int free = 0;
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // A single pass records whether any line has free quantity (fQty, column
                        // 4). The second loop below then lists those lines under "*Free Items".
                        if (crDetails.getDouble(4) > 0)
                            free = 1;
                        // Lines with no billed quantity are kept out of the main list. A line that
                        // is entirely free therefore appears only in the free-items section.
                        if (crDetails.getDouble(3) > 0) {
                            txt.append(String.format("%-42s", crDetails.getString(1) + ((crDetails.getString(2).length() > 0) ? "(" + crDetails.getString(2) + ")" : ""))+"\n");
                            if(dbUtils.isLocNameInBtPrint()) {
                                // With isLocNameInBtPrint, the non-empty LItemName (column 24) is printed on its
                                // own line under the item name.
                                if(crDetails.getString(24).trim().length()>0){
                                    txt.append(String.format("%-42s", crDetails.getString(24).trim())+"\n");
                                }
                            }
                            if(dbUtils.isXFieldInPrint()){
                                if(crDetails.getString(26).trim().length()>0){
                                    txt.append(String.format("%7s", crDetails.getDouble(27)));
                                    txt.append(String.format("%7s", crDetails.getDouble(28))+"\n");
                                }
                            }
                            // Quantity decimals follow the item's unit. MUNOD applies by default
                            // and ALTUNOD when the line's unit equals the second unit; both
                            // default to 3 in the query. For example, a qty of 2.5 with 3 decimals
                            // prints as "2.500".
                            int NOD=crDetails.getInt(22);
                            if(crDetails.getString(5).trim().equals(crDetails.getString(21))){
                                NOD=crDetails.getInt(23);
                            }
                            String AMT=String.format("%."+NOD+"f",crDetails.getDouble(3));
                            txt.append(String.format("%11s", AMT));
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())
                                txt.append(String.format("%5s", crDetails.getString(5)));
                            else
                                txt.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8)) + "%"));

                            double RTM=crDetails.getDouble(6);
                            double AMTM=crDetails.getDouble(17);
                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                if (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {
                                    // For inclusive-rate printing, the rate column becomes IncRate
                                    // (column 18). When an entered discount exists, qty times rate
                                    // would ignore the discount, so the stored InTotalAmt (column
                                    // 19) is used instead. Otherwise the amount is qty times
                                    // IncRate, e.g. 2 × 106.00 = 212.00.
                                    RTM = crDetails.getDouble(18);
                                    if (crDetails.getDouble(14) > 0) {
                                        AMTM = crDetails.getDouble(19);
                                    } else {
                                        AMTM = crDetails.getDouble(3) * RTM;
                                    }
                                }
                            }
                            txt.append(String.format("%10s", String.format("%."+currencyNOD+"f",RTM)));
                            txt.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10)) + "%"));
                            txt.append(String.format("%11s", String.format("%."+currencyNOD+"f",AMTM)) + "\n");
                            if(dbUtils.isPrintBothRate()){
                                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                    double InRate=0.0,GRate=0.0;
                                    // The quantity that divides the inclusive amount depends on
                                    // whether the rate unit is the first unit: ConvQty (column 31)
                                    // if so, AConvQty (column 33) if not. When that quantity is
                                    // zero, InRate stays 0, which avoids a division by zero.
                                    if(crDetails.getString(35).equals(crDetails.getString(20))){
                                        GRate=crDetails.getDouble(31);
                                    }else{
                                        GRate=crDetails.getDouble(33);
                                    }
                                    if(GRate>0){
                                        InRate=dbUtils.roundValue(crDetails.getDouble(19)/GRate,currencyNOD);
                                    }

                                    txt.append(String.format("%11s",""));
                                    txt.append(String.format("%5s", ""));
                                    txt.append(String.format("%10s",String.format("%."+currencyNOD+"f",InRate)));
                                    txt.append(String.format("%5s", ""));
                                    txt.append(String.format("%11s",String.format("%."+currencyNOD+"f",crDetails.getDouble(19)))+"\n");
                                }
                            }
                        }
                    }
                    if (free == 1) {
                        txt.append("*Free Items\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                txt.append(String.format("%-42s", crDetails.getString(1) + ((crDetails.getString(2).length() > 0) ? "(" + crDetails.getString(2) + ")" : ""))+"\n");
                                if(dbUtils.isLocNameInBtPrint()) {
                                    if(crDetails.getString(24).trim().length()>0){
                                        txt.append(String.format("%-42s", crDetails.getString(24).trim())+"\n");
                                    }
                                }
                                int NOD=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21))){
                                    NOD=crDetails.getInt(23);
                                }
                                String FQAMT=String.format("%."+NOD+"f",crDetails.getDouble(4));
                                txt.append(String.format("%11s", FQAMT));
                                txt.append(String.format("%5s", ""));
                                txt.append(String.format("%11s", ""));
                                txt.append(String.format("%5s", "") + "\n");
                            }
                        }
                    }
                    txt.append(seperator);
                    // Both item passes are done, so the details cursor is no longer needed.
                    crDetails.close();
                    // The sums must be read before crMasterDetails is closed a few lines below.
                    crMasterDetails.moveToPosition(0);
                    if (dbUtils.isIncRateInPrint()) {
                        txt.append(String.format("%-20s", "Sub Total"));
                        txt.append(String.format("%22s", String.format("%."+currencyNOD+"f",crMasterDetails.getDouble(1)))+"\n");
                        txt.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        txt.append(String.format("%-20s", "S.Total"));
                    } else {
                        txt.append(String.format("%-20s", "S.Total"));
                    }
                    // The 20 + 1 + 21 widths keep the colon-separated total rows at 42 characters.
                    txt.append(String.format("%1s", ":"));
                    txt.append(String.format("%21s", String.format("%."+currencyNOD+"f",crMasterDetails.getDouble(0)))+"\n");
                    crMasterDetails.close();

                    for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                        crLedgerDetails.moveToPosition(i);
                        txt.append(String.format("%-20s", crLedgerDetails.getString(0).trim()));
                        txt.append(String.format("%1s", ":"));
                        txt.append(String.format("%21s", String.format("%."+currencyNOD+"f",crLedgerDetails.getDouble(2)))+"\n");
                    }
                    crLedgerDetails.close();
                    txt.append(String.format("%-20s", "Total"));
                    // Column 3 is the voucher amount, the same value used for the cash-sale test
                    // and for the amount in words.
                    txt.append(String.format("%22s",String.format("%."+currencyNOD+"f",crMaster.getDouble(3)))+"\n");
                    if (dbUtils.isAmtInWordsPrint()) {
                        txt.append(seperator);
                        txt.append("Amount(in words) : " + dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");
                    }
                    if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if(dbUtils.isTaxSummaryInPrint()) {
                            // Only lines with IGST>0 are summarised, one row per distinct
                            // CGST/SGST/IGST combination. Each line's tax is rounded before
                            // summing, so the summary agrees with per-line rounding. For example,
                            // a total of 1000 at CGST 9 gives a cgstTot of 90.00.
                            Cursor crTax=db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
                            if(crTax!=null){
                                if(crTax.getCount()>0){
                                    txt.append(String.format(seperator));
                                    txt.append(String.format("%-12s", "TAX SUMMARY") + "\n");
                                    txt.append(String.format("%-12s", "Tax.Par"));
                                    txt.append(String.format("%15s", "Value"));
                                    txt.append(String.format("%15s", "Amount")+"\n");

                                    for(int i=0;i<crTax.getCount();i++){
                                        crTax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            if (dbUtils.isPartyStateValid(crMaster.getInt(4),crMaster.getString(5),SMode)) {
                                                txt.append(String.format("%-12s", "CGST@" + crTax.getDouble(1) + "%"));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(3)))+"\n");
                                                txt.append(String.format("%-12s", "SGST@" + crTax.getDouble(2) + "%"));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(4)))+"\n");
                                            }else {
                                                txt.append(String.format("%-12s", "IGST@" + crTax.getDouble(6) + "%"));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(5)))+"\n");
                                            }
                                        }else{
                                            txt.append(String.format("%-12s", "VAT@" + crTax.getDouble(6) + "%"));
                                            txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                            txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(5)))+"\n");
                                        }
                                    }

                                }
                                crTax.close();
                            }
                        }

                    }

                    // The payment mode is printed only for non-credit vouchers that have one. The
                    // stored value "Account" is shown as "Card".
                    if(!SMode.equals("Credit")){
                        String RMode=crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if(RMode.length()>0) {
                            txt.append(String.format(seperator));
                            txt.append(String.format("%-20s", "Pay. Mode"));
                            if (RMode.equals("Account"))
                                RMode = "Card";
                            txt.append(String.format("%-22s", RMode)+"\n");
                        }
                    }

                    if(dbUtils.isLpoDetailsInPrint()) {
                        if(crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            txt.append(String.format(seperator));
                            txt.append("LPO NO :"+crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            txt.append("LPO DATE :"+crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }
                    if(dbUtils.isOutstandingInPrint()) {
                        txt.append("\n");
                        // Balance rows use 15 + 1 + 26 = 42 columns.
                        txt.append(String.format("%-15s", "Prev.Balance"));
                        txt.append(String.format("%1s", ":"));
                        double PBal = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4), Type, ID);
                        double TotalBal = dbUtils.getOutstandingThroughBill(crMaster.getInt(4), Type, ID);
                        // Sign selects the label. A negative balance is printed as its absolute
                        // value with one resource string, a positive balance with the other, and
                        // zero with no label.
                        if (PBal < 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",PBal * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (PBal > 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",PBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",PBal)) + "\n");
                        }
                        if (SMode.equals("Credit")) {
                            txt.append(String.format("%-15s", "Sales AMT"));
                            txt.append(String.format("%1s", ":"));
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",crMaster.getDouble(3)) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                            if (recId > 0) {
                                txt.append(String.format("%-15s", "Rec.AMT"));
                                txt.append(String.format("%1s", ":"));
                                txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",recAmt) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                                // For credit sales with a linked receipt, the received amount is
                                // added into the balance printed below after being shown as
                                // Rec.AMT.
                                TotalBal += recAmt;
                            }
                        }
                        txt.append(String.format("%-15s", "Balance"));
                        txt.append(String.format("%1s", ":"));
                        if (TotalBal < 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",TotalBal * -1) + " " + getResources().getString(R.string.shortnameCR)) + "\n");
                        } else if (TotalBal > 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",TotalBal) + " " + getResources().getString(R.string.shortnameDR)) + "\n");
                        } else {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",TotalBal)) + "\n");
                        }
                    }

                    if(dbUtils.isNarrationInPrint()) {
                        if(crMaster.getString(16).trim().length()>0){
                            txt.append("\n");
                            txt.append("Narration : " + crMaster.getString(16).trim());
                        }
                    }
                    // The footer is looked up by the voucher type (column 15) and appended only
                    // when non-empty.
                    String addFooter=dbUtils.getVoucherDeclaration("SALES",crMaster.getString(15));
                    if(addFooter.length()>0){
                        txt.append("\n");
                        txt.append(addFooter);
                    }
                    if(dbUtils.isSalesmanNamePrint()) {
                        txt.append("\n");
                        // The salesman block prints two 21-column halves side by side: salesman
                        // details on the left and blank receiver fields on the right.
                        txt.append(String.format("%-21s", "S.MAN :"+dbUtils.getSalesman()));
                        txt.append(String.format("%-21s", "R.NAME:") + "\n");
                        txt.append(String.format("%-21s", "Mob:"+dbUtils.getSalesmanMobile()));
                        txt.append(String.format("%-21s", "Mob:") + "\n");
                        txt.append(String.format("%-21s", "SIGN:"));
                        txt.append(String.format("%-21s", "SIGN:") + "\n");
                    }

                    if (dbUtils.isPrintDateInBtPrinter()) {
                        Calendar c = Calendar.getInstance();
                        txt.append("\n");
                        txt.append("Printed on " + MRApplication.dateFormat.format(c.getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            // forcheck was cleared at the start and is filled only here. When no master row
            // matches the ID and company, it stays empty and the method still returns true.
            forcheck.append(txt);
            txt.delete(0,txt.length());
            return true;

        }catch (Exception ex){
            // Any exception, such as a missing column or a null string from a non-defaulted
            // column, is shown in tvMessage and yields false. forcheck is left empty in that case.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

	/**
	 * Builds the sales receipt text in the UAE layout into {@code forcheck}.
	 */
	private boolean creatSalesDataUAEFormat() {
		Cursor crTaxSummary, crLedger, crVoucherList, crItemDetails;
		final StringBuilder builder = new StringBuilder();
		// Clearing first keeps repeated calls from piling receipts into the same buffer.
		forcheck.delete(0, forcheck.length());
		try {

			String sqlVouchers = "Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,"
					+ "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,"
					+ "sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,"
					+ "ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,"
					+ "SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,"
					+ "ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,"
					+ "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,"
					+ "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber ";
			sqlVouchers += " from SalesMaster ";
			sqlVouchers += " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?";

			// The voucher is matched by both id and company. The item and ledger queries below
			// match on MID alone.
			crVoucherList = db.rawQuery(sqlVouchers, new String[] { String.valueOf(ID), dbUtils.getCompanyId() });

			// The tiny 0.00000000000009 added before round() lifts values stored just below a
			// half, so they round half-up. For example, 2.675 is held as 2.67499… and would
			// otherwise round to 2.67 instead of 2.68 at two decimals.
			String sqlItemDetails = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,"
					+ "sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
					+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") "
					+ "ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD
					+ ") END as IncRate,"
					+ "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
					+ "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,"
					+ "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,"
					+ "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit ";

			sqlItemDetails += " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
					+ " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
			crItemDetails = db.rawQuery(sqlItemDetails, new String[] { String.valueOf(ID) });
			String strSquery = "Select Ledger,ifnull(Rate,0) as Rate,Amount from ";
			// taxSeprate chooses which ledger table supplies the charge lines printed under the
			// subtotal.
			if (permissions.taxSeprate == 1) {
				strSquery += "SalesLedgerDetails2";
			} else {
				strSquery += "SalesLedgerDetails";
			}
			// Rows whose Amount is zero are left out, so no 0.00 ledger lines print. A NULL Amount
			// also fails both comparisons and is left out.
			strSquery += " where MID=? and (Amount>0 OR Amount<0)";
			crLedger = db.rawQuery(strSquery, new String[] { String.valueOf(ID) });
			crTaxSummary = db.rawQuery(
					"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
					new String[] { String.valueOf(ID) });

			// With no matching voucher the builder stays empty, yet the method still returns true
			// with an empty forcheck.
			if (crVoucherList != null) {
				if (crVoucherList.getCount() > 0) {
					builder.delete(0, builder.length());
					// crCompany must already be open with at least one row. Its columns are read
					// by position, so the order of that query's columns must not change.
					crCompany.moveToPosition(0);
					crVoucherList.moveToPosition(0);
					String strSalesMode = "Credit";
					// An empty SalesMode is treated as "Credit", and that drives the credit and
					// payment-mode sections below.
					if (crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("SalesMode")).length() > 0) {
						strSalesMode = crVoucherList
								.getString(crVoucherList.getColumnIndexOrThrow("SalesMode"));
					}
					int RecordId = crVoucherList.getInt(crVoucherList.getColumnIndexOrThrow("RecId"));
					double RecAMT = crVoucherList.getDouble(crVoucherList.getColumnIndexOrThrow("RecAMT"));
					// The ifnull defaults in the voucher query keep these columns non-null, so
					// trim() does not throw here.
					SAQRString = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("SAQREncryptedData"))
							.trim();
					INDEIDetails = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("INDEIDetails"))
							.trim();
					INDEIQREncryptedData = crVoucherList
							.getString(crVoucherList.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					INDEIIRNNumber = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("INDEIIRNNumber"))
							.trim();
					// COMPANY DETAILS
					builder.append(StringUtils.center(crCompany.getString(3),42) + "\n");
					if (crCompany.getString(4).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(4),42) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(5),42) + "\n");
					if (crCompany.getString(6).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(6),42) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						builder.append(StringUtils.center("PIN " + crCompany.getString(7),42) + "\n");

					String strAddress = "";
					// The two parts are joined with a comma only when both are present. For
					// example, "A" and "" give "A", and "A" and "B" give "A,B".
					if (crCompany.getString(16).trim().length() > 0)
						strAddress = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0) {
						if (strAddress.trim().length() > 0) {
							strAddress += "," + crCompany.getString(18).trim();
						} else {
							strAddress = crCompany.getString(18).trim();
						}
					}
					if (strAddress.trim().length() > 0)
						builder.append(StringUtils.center(strAddress,42) + "\n");

					strAddress = "";
					if (crCompany.getString(8).trim().length() > 0)
						strAddress = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0) {
						if (strAddress.trim().length() > 0) {
							strAddress += "," + crCompany.getString(9).trim();
						} else {
							strAddress = crCompany.getString(9).trim();
						}
					}
					if (strAddress.trim().length() > 0)
						builder.append(StringUtils.center(strAddress,42) + "\n");

					if (crCompany.getString(10).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(10).trim(),42) + "\n");
					if (crCompany.getString(12).trim().length() > 0)
						builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(),42) + "\n");

					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						builder.append(StringUtils.center( "EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
					builder.append("\n");

					// The first matching branch picks the title, so "INVOICE" for gstTax 1000 or
					// isUnregisteredCompany takes precedence over the tax-invoice check.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						builder.append(StringUtils.center("INVOICE",42) + "\n");
					} else if (!dbUtils.isCompositionCompany()) {

						if (dbUtils.hasTaxSales(ID)) {
							builder.append(StringUtils.center("TAX INVOICE",42) + "\n");
						} else {
							builder.append(StringUtils.center("BILL OF SUPPLY",42) + "\n");
						}
					} else {
						builder.append(StringUtils.center("INVOICE",42) + "\n");
					}

					if (dbUtils.isSalesLblPrint() && strSalesMode.equals("Credit")) {
						// A credit sale prints as "(cash sale)" when a linked receipt covers the
						// voucher amount (column 3). For example, amount 100 with RecAMT 100
						// prints cash, and RecAMT 60 prints credit.
						if (RecordId > 0 && crVoucherList.getDouble(3) <= RecAMT)
							builder.append(StringUtils.center("(cash sale)",42) + "\n");
						else
							builder.append(StringUtils.center("(credit sale)",42) + "\n");

					}

					// "(Copy)" is right-aligned and appears only when a print limit is set and getPrintCount
					// reports earlier prints.
					if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
						int printCount = dbUtils.getPrintCount(Type, ID);
						if (printCount > 0) {
							builder.append(String.format("%42s", "(Copy)") + "\n");
						}
					}
					builder.append(seperator);
					builder.append("NO." + crVoucherList.getString(0) + "\n");
					builder.append(String.format("%-21s", ("DATE " + crVoucherList.getString(1))));
					builder.append(String.format("%21s", ("TIME " + crVoucherList.getString(2))) + "\n");
					builder.append(seperator);
					builder.append(String.format("%-10s", "Customer : "));
					// Column 5 is the mailing name, or the party when the mailing name is empty.
					// For the "Cash" party, the entered name (column 14) replaces it when it is
					// present.
					builder.append((crVoucherList.getString(5).trim().equals("Cash") && crVoucherList.getString(14).trim().length() > 0 ? crVoucherList.getString(14).trim() : crVoucherList.getString(5)) + "\n");

					if (crVoucherList.getString(6).trim().length() > 0) {
						builder.append(String.format("%-10s", ""));
						builder.append(crVoucherList.getString(6) + "\n");
					}
					if (crVoucherList.getString(7).trim().length() > 0) {
						builder.append(String.format("%-10s", ""));
						builder.append(crVoucherList.getString(7) + "\n");
					}
					if (crVoucherList.getString(8).trim().length() > 0) {
						builder.append(String.format("%-10s", ""));
						builder.append(crVoucherList.getString(8) + "\n");
					}
					if (crVoucherList.getString(11).trim().length() > 0) {
						builder.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
						builder.append(crVoucherList.getString(11) + "\n");
					}
					builder.append(seperator);

					builder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,
							crVoucherList, ID, 10, seperator));

					builder.append(String.format("%-42s", "ItemName-Barcode") + "\n");

					if (dbUtils.hasXQtyEntry()) {
						builder.append(String.format("%7s", dbUtils.getXField1Label()));
						builder.append(String.format("%7s", "Count") + "\n");
					}

					builder.append(String.format("%12s", "Qty"));
					builder.append(String.format("%12s", "Rate"));
					builder.append(String.format("%18s", "Gross AMT") + "\n");

					builder.append(String.format("%6s", "Tax%"));
					builder.append(String.format("%13s", "TaxAMT"));
					builder.append(String.format("%23s", "Total") + "\n");

					builder.append(seperator);

					boolean blnFreeItems = false;
					// The first pass prints only rows with Qty (column 3) above zero and flags any
					// row with free quantity (column 4). A row with both prints in both sections,
					// and a row with neither prints nowhere.
					for (int rows = 0; rows < crItemDetails.getCount(); rows++) {
						crItemDetails.moveToPosition(rows);
						if (crItemDetails.getDouble(4) > 0)
							blnFreeItems = true;
						if (crItemDetails.getDouble(3) > 0) {

							// The name is followed by ItemCode (column 25).
							builder.append(String.format("%-42s", (crItemDetails.getString(1) + "-" + crItemDetails.getString(25))) + "\n");
							if (dbUtils.isLocNameInBtPrint() && crItemDetails.getString(24).trim().length() > 0) {
								builder.append(String.format("%-42s", crItemDetails.getString(24).trim()) + "\n");
							}
							if (dbUtils.isXFieldInPrint() && crItemDetails.getString(26).trim().length() > 0) {
								builder.append(String.format("%7s", crItemDetails.getDouble(27)));
								builder.append(String.format("%7s", crItemDetails.getDouble(28)) + "\n");
							}
							builder.append(
									String.format("%12s", MRApplication.decimal.format(crItemDetails.getDouble(3)) + " " + crItemDetails.getString(5)));
							double rate = crItemDetails.getDouble(6);
							// Gross is the line total before tax (column 17). The printed Total
							// (column 19) adds VatAmt and CESSAmt to it.
							double gross = crItemDetails.getDouble(17);
							builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", rate)));
							builder.append(String.format("%18s", String.format("%." + currencyNOD + "f", gross)) + "\n");

							builder.append(String.format("%6s", MRApplication.decimal.format(crItemDetails.getDouble(7))));
							builder.append(String.format("%13s",
									String.format("%." + currencyNOD + "f", crItemDetails.getDouble(11))));
							builder.append(String.format("%23s",
									String.format("%." + currencyNOD + "f", crItemDetails.getDouble(19))) + "\n");
						}
					}
					if (blnFreeItems) {
						builder.append("*Free Items\n");
						// Free items print their free quantity only. The blank 12 and 18 character
						// fields keep the line at full width.
						for (int rows = 0; rows < crItemDetails.getCount(); rows++) {
							crItemDetails.moveToPosition(rows);
							if (crItemDetails.getDouble(4) > 0) {
								builder.append(String.format("%-42s", crItemDetails.getString(1)) + "\n");
								if (dbUtils.isLocNameInBtPrint() && crItemDetails.getString(24).trim().length() > 0) {
									builder.append(String.format("%-42s", crItemDetails.getString(24).trim()) + "\n");
								}
								builder.append(String.format("%12s", MRApplication.decimal.format(crItemDetails.getDouble(4)) + " "+ crItemDetails.getString(5)));
								builder.append(String.format("%12s", ""));
								builder.append(String.format("%18s", "") + "\n");
							}
						}
					}
					builder.append(seperator);

					// The item cursor is closed only when a voucher row was found.
					crItemDetails.close();

					// Column 1 (IncTotal) adds VatAmt, CESSAmt and ExciseAmt to the line totals,
					// and column 0 is the pre-tax sum of totals.
					crTaxSummary.moveToPosition(0);
					if (dbUtils.isIncRateInPrint()) {
						builder.append(String.format("%-20s", "Sub Total"));
						builder.append(String.format("%22s",
								String.format("%." + currencyNOD + "f", crTaxSummary.getDouble(1))) + "\n");
						builder.append(seperator);
					}
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						builder.append(String.format("%-20s", "S.Total"));
					} else {
						builder.append(String.format("%-20s", "S.Total"));
					}
					builder.append(String.format("%1s", ":"));
					builder.append(String.format("%21s",
							String.format("%." + currencyNOD + "f", crTaxSummary.getDouble(0))) + "\n");
					crTaxSummary.close();

					for (int rows = 0; rows < crLedger.getCount(); rows++) {
						crLedger.moveToPosition(rows);
						builder.append(String.format("%-20s", crLedger.getString(0).trim()));
						builder.append(String.format("%1s", ":"));
						builder.append(String.format("%21s",
								String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");

					}
					crLedger.close();
					builder.append(String.format("%-20s", "Total"));

					// The grand total is the stored voucher amount, not a sum of the printed rows,
					// so rounding differences between the two are not reconciled here.
					builder.append(String.format("%22s",
							String.format("%." + currencyNOD + "f", crVoucherList.getDouble(3))) + "\n");

					if (dbUtils.isAmtInWordsPrint()) {
						builder.append(seperator);
						builder.append("Amount(in words) : " + dbUtils.getMainCurrency() + " "
								+ EnglishNumberToWords
										.convert(crVoucherList.getDouble(3))
								+ "\n");
					}
					// Only lines with IGST above zero are summarised, with one row per distinct
					// CGST, SGST and IGST combination. Zero-rated lines never reach the tax
					// summary.
					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && dbUtils.isTaxSummaryInPrint()) {
						Cursor crTaxDetail = db
								.rawQuery(
										"Select "
												+ "SUM(total) tot,CGST,SGST,"
												+ "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
												+ "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,"
												+ "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
										new String[] { String.valueOf(ID), dbUtils.getCompanyId() });
						if (crTaxDetail != null) {
							if (crTaxDetail.getCount() > 0) {

								builder.append(String.format(seperator));
								builder.append(String.format("%-16s", "TAX SUMMARY") + "\n");
								builder.append(String.format("%-12s", "Tax.Par"));
								builder.append(String.format("%15s", "Value"));
								builder.append(String.format("%15s", "Amount") + "\n");
								for (int rows = 0; rows < crTaxDetail.getCount(); rows++) {
									crTaxDetail.moveToPosition(rows);
									if (permissions.gstTax == 1) {

										// When isPartyStateValid holds, the tax prints as two lines, CGST and
										// SGST, each showing the same taxable value. Otherwise it
										// prints as one IGST line.
										if (dbUtils.isPartyStateValid(crVoucherList.getInt(4),
												crVoucherList.getString(5), strSalesMode)) {
											builder.append(String.format("%-12s",
													"CGST@" + crTaxDetail.getDouble(1) + "%"));
											builder.append(String.format("%15s",
													String.format("%." + currencyNOD + "f",
															crTaxDetail.getDouble(0))));
											builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
													crTaxDetail.getDouble(3))) + "\n");
											builder.append(String.format("%-12s",
													"SGST@" + crTaxDetail.getDouble(2) + "%"));
											builder.append(String.format("%15s",
													String.format("%." + currencyNOD + "f",
															crTaxDetail.getDouble(0))));
											builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
													crTaxDetail.getDouble(4))) + "\n");
										} else {
											builder.append(String.format("%-12s",
													"IGST@" + crTaxDetail.getDouble(6) + "%"));
											builder.append(String.format("%15s",
													String.format("%." + currencyNOD + "f",
															crTaxDetail.getDouble(0))));
											builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
													crTaxDetail.getDouble(5))) + "\n");
										}
									} else {
										builder.append(String.format("%-12s",
												"VAT@" + crTaxDetail.getDouble(6) + "%"));
										builder.append(String.format("%15s",
												String.format("%." + currencyNOD + "f", crTaxDetail.getDouble(0))));
										builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
												crTaxDetail.getDouble(5))) + "\n");
									}
								}
							}
							crTaxDetail.close();
						}
					}
					// The payment mode prints only for non-credit sales, and the stored value
					// "Account" is shown as "Card".
					if (!strSalesMode.equals("Credit")) {
						String strRMode = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("RMode"));
						if (strRMode.length() > 0) {
							builder.append(String.format(seperator));
							builder.append(String.format("%-20s", "Pay. Mode"));
							if (strRMode.equals("Account")) {
								strRMode = "Card";
							}
							builder.append(String.format("%-22s", strRMode) + "\n");
						}

					}
					if (dbUtils.isLpoDetailsInPrint() && crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
						builder.append(String.format(seperator));
						builder.append("LPO NO :"
								+ crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("LPONO")).trim()
								+ "\n");
						builder.append("LPO DATE :"
								+ crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("LPODATE")).trim()
								+ "\n");
					}
					if (dbUtils.isOutstandingInPrint()) {
						builder.append("\n");
						builder.append(String.format("%-15s", "Prev.Balance"));
						builder.append(String.format("%1s", ":"));
						double dblPreBAl = dbUtils.getOutstandingBeforeBill(crVoucherList.getInt(4), Type, ID);
						double dblBal = dbUtils.getOutstandingThroughBill(crVoucherList.getInt(4), Type, ID);
						// The sign selects the suffix string, and a negative balance prints as its
						// absolute value. For example, -50 prints as 50.00 with the first suffix,
						// and zero prints without one.
						if (dblPreBAl < 0) {
							builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", dblPreBAl * -1) + " "
									+ getResources().getString(R.string.shortnameCR)) + "\n");
						} else if (dblPreBAl > 0) {
							builder.append(String.format("%26s",
									String.format("%." + currencyNOD + "f", dblPreBAl) + " "
											+ getResources().getString(R.string.shortnameDR)) + "\n");
						} else {
							builder.append(String.format("%26s",
									String.format("%." + currencyNOD + "f", dblPreBAl)) + "\n");
						}
						if (strSalesMode.equals("Credit")) {
							builder.append(String.format("%-15s", "Sales AMT"));
							builder.append(String.format("%1s", ":"));
							builder.append(
									String.format("%26s",
											String
													.format(
															"%." + currencyNOD + "f",
															crVoucherList.getDouble(3)) + " "
													+ getResources().getString(R.string.shortnameCR))
											+ "\n");

							if (RecordId > 0) {
								builder.append(String.format("%-15s", "Rec.AMT"));
								builder.append(String.format("%1s", ":"));
								builder.append(String
										.format("%26s", String
												.format("%." + currencyNOD + "f",
														RecAMT) + " "
												+ getResources().getString(R.string.shortnameDR))
										+ "\n");
								// A receipt linked to a credit sale is added back into the closing
								// balance.
								dblBal = dblBal + RecAMT;
							}
						}
						builder.append(String.format("%-15s", "Balance"));
						builder.append(String.format("%1s", ":"));
						if (dblBal < 0) {
							builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", dblBal * -1) + " "
											+ getResources().getString(R.string.shortnameCR))
									+ "\n");
						} else if (dblBal > 0) {
							builder.append(
									String.format("%26s", (String.format("%." + currencyNOD + "f", dblBal) + " "
											+ getResources().getString(R.string.shortnameDR)))
											+ "\n");
						} else {
							builder.append(String.format("%26s", String.format("%." + currencyNOD +
									"f", dblBal)) + "\n");
						}
					}

					if (dbUtils.isNarrationInPrint()) {
						if (crVoucherList.getString(16).trim().length() > 0) {
							builder.append("\n");
							builder.append("Narration : " + crVoucherList.getString(16).trim());
						}

					}

					String strText = dbUtils.getVoucherDeclaration("SALES",
							crVoucherList.getString(15));
					if (strText.length() > 0) {
						builder.append("\n");
						builder.append(strText);
					}
					if (dbUtils.isSalesmanNamePrint()) {
						builder.append("\n");
						builder.append(String.format("%-21s", "S.MAN :" + dbUtils.getSalesman()));
						builder.append(String.format("%-21s", "R.NAME:") + "\n");
						builder.append(String.format("%-21s", "Mob:" + dbUtils.getSalesmanMobile()));
						builder.append(String.format("%-21s", "Mob:") + "\n");
						builder.append(String.format("%-21s", "SIGN:"));
						builder.append(String.format("%-21s", "SIGN:") + "\n");
					}
					if (dbUtils.isPrintDateInBtPrinter()) {
						builder.append("\n");
						builder.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance().getTime())
								+ "\n");

					}

				}
				crVoucherList.close();
			}
			// forcheck is filled only after the whole receipt is built, so on an exception it
			// stays empty, having been cleared at the start.
			forcheck.append(builder);
			builder.delete(0, builder.length());
			return true;
		} catch (Exception ex) {
			// Any failure ends up here and returns false, including a column missing for
			// getColumnIndexOrThrow or a null string being trimmed.
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * This builds a 42-column sales order slip into forcheck for record ID. It returns true even
	 * when no master row matches, leaving forcheck empty.
	 */
	private boolean creatSalesOrderData() {

		StringBuilder builder=new StringBuilder();
		// The output buffer is cleared first so that repeated calls never stack receipts.
		forcheck.delete(0, forcheck.length());
		try{
			String TaxTag="TRN ";
			Cursor cr=BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
					"VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
					"ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration," +
					"DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
					new String[]{String.valueOf(ID),BaseActivity.dbUtils.getCompanyId()});
			// IncRate adds a tiny epsilon before round() so that a rate stored just under a half
			// step still rounds up. For example, enteredRate 100 with IGST 18 and CESS 0 at two
			// decimals gives 118.00. currencyNOD is concatenated into the SQL as a digit count.
			Cursor crItems=BaseActivity.db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc," +
					"sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
					"CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE " +
					"round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
					"(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
					"ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,'')," +
					"ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty," +
					"ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
					"ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
					" LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
					" where MID=?",new String[]{String.valueOf(ID)});
			String  strTaxDetailsTable="SalesOrderLedgerDetails";
			// taxSeprate equal to 1 reads tax lines from the alternate ledger table.
			if(permissions.taxSeprate==1){
				strTaxDetailsTable="SalesOrderLedgerDetails2";
			}
			// Rows with a zero or NULL amount are left off the slip.
			Cursor crTaxDetails=BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+strTaxDetailsTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
			Cursor crTotalDetails=BaseActivity.db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",new String []{String.valueOf(ID)});

			if(cr!=null){
				if(cr.getCount()>0){
					builder.delete(0, builder.length());

					// crCompany must already hold at least one row, and its columns are read by
					// fixed index. A null or empty cursor throws, which ends in the catch block.
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					builder.append(StringUtils.center(crCompany.getString(3), 42)+"\n");
					if(crCompany.getString(4).trim().length()>0){
						builder.append(StringUtils.center( crCompany.getString(4),42)+"\n");
					}

					if(crCompany.getString(5).trim().length()>0){
						builder.append(StringUtils.center( crCompany.getString(5),42)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0){
						builder.append(StringUtils.center( crCompany.getString(6),42)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0){
						builder.append(StringUtils.center("PIN "+ crCompany.getString(7),42)+"\n");
					}
					String strTemp="";
					// The two values are joined with a comma, and the comma is dropped when either
					// one is empty.
					if(crCompany.getString(16).trim().length()>0){
						strTemp=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(strTemp.trim().length()>0){

							strTemp=strTemp+","+crCompany.getString(18).trim();
						}else{
							strTemp=crCompany.getString(18).trim();
						}
					}
					if(strTemp.trim().length()>0){
						builder.append(StringUtils.center(strTemp,42)+"\n");
					}
					strTemp="";
					if(crCompany.getString(8).trim().length()>0){
						strTemp=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(strTemp.trim().length()>0){

							strTemp=strTemp+","+crCompany.getString(9).trim();
						}else{
							strTemp=crCompany.getString(9).trim();
						}
					}
					if(strTemp.trim().length()>0){
						builder.append(StringUtils.center(strTemp,42)+"\n");
					}
					if(crCompany.getString(10).trim().length()>0){
						builder.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
					}
					// TaxTag stays "TRN " unless gstTax is 1. The value it ends with here is
					// reused for the customer's tax line.
					if(crCompany.getString(12).trim().length()>0){
						if(permissions.gstTax==1){
							TaxTag="GSTIN ";
						}
						builder.append(StringUtils.center(TaxTag+crCompany.getString(12).trim(),42)+"\n");
					}
					if(permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){
							builder.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(),32)+"\n");
						}
					}
					builder.append("\n");
					builder.append(StringUtils.center("SALES ORDER",42)+"\n");
					builder.append(seperator);
					builder.append("NO."+cr.getString(0)+"\n");
					// DATE is left-aligned and TIME right-aligned in 21 columns each, filling the
					// 42-column line.
					builder.append(String.format("%-21s", "DATE "+cr.getString(1)));
					builder.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
					builder.append(seperator);
					// Address lines below are indented 10 spaces.
					builder.append(String.format("%-10s", "Customer : "));
					builder.append(cr.getString(5)+"\n");
					if(cr.getString(6).trim().length()>0){
						builder.append(String.format("%-10s", ""));
						builder.append(cr.getString(6)+"\n");
					}
					if(cr.getString(7).trim().length()>0){
						builder.append(String.format("%-10s", ""));
						builder.append(cr.getString(7)+"\n");
					}
					if(cr.getString(8).trim().length()>0){
						builder.append(String.format("%-10s", ""));
						builder.append(cr.getString(8)+"\n");
					}
					
					if(cr.getString(11).trim().length()>0){
						if(permissions.gstTax==1){
							TaxTag="GSTIN ";
						}
						builder.append(String.format("%-10s", TaxTag));
						builder.append(cr.getString(11)+"\n");
					}
					builder.append(seperator);
					builder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, BaseActivity.db,  cr, ID, 10, seperator));
					builder.append(String.format("%-42s","ItemName")+"\n");
					if(BaseActivity.dbUtils.hasXQtyEntry()){
						builder.append(String.format("%7s", BaseActivity.dbUtils.getXField1Label()));
						builder.append(String.format("%7s", "Count")+"\n");
					}
					// The header widths 11+5+10+5+11 add up to 42 and must match the widths used
					// in the item rows.
					builder.append(String.format("%11s","Qty"));
					// gstTax 1000 or isUnregisteredCompany shows the unit in this column in place of the tax rate.
					// The item rows follow the same test.
					if(permissions.gstTax==1000 || BaseActivity.dbUtils.isUnregisteredCompany()){
						builder.append(String.format("%5s","Unit"));
					}else{
						builder.append(String.format("%5s","Tax"));
					}
					builder.append(String.format("%10s","Rate"));
					
					builder.append(String.format("%5s","Disc"));
					
					builder.append(String.format("%11s","Amount")+"\n");
					// The inclusive-rate row appears only under the same condition that the item
					// loop checks, so the header and the rows stay paired.
					if(BaseActivity.dbUtils.isPrintBothRate()){
						if(permissions.gstTax!=1000 && !BaseActivity.dbUtils.isUnregisteredCompany()){
							builder.append(String.format("%11s",""));
							builder.append(String.format("%5s",""));
							builder.append(String.format("%10s","Inc.Rate"));
							builder.append(String.format("%5s",""));
							builder.append(String.format("%11s","Inc.Amount")+"\n");

						}
					}

					builder.append(seperator);
					double IncRate=0;
					boolean isFreeItem=false;
					// Only rows with a positive Qty print here. Any row with a positive fQty also
					// turns on the free-items section, so a row with both prints in both places.
					for(int i=0;i<crItems.getCount();i++){
						crItems.moveToPosition(i);
						if(crItems.getDouble(4)>0){
							isFreeItem=true;
						}
						if(crItems.getDouble(3)>0){
							builder.append(String.format("%-42s",crItems.getString(1))+"\n");
							if(BaseActivity.dbUtils.isLocNameInBtPrint() && crItems.getString(24).trim().length()>0){
								builder.append(String.format("%-42s",crItems.getString(24).trim())+"\n");
							}
							if(BaseActivity.dbUtils.isXFieldInPrint() && crItems.getString(26).trim().length()>0){
								builder.append(crItems.getDouble(27)>0?String.format("%7s",crItems.getDouble(27)):"");
								builder.append((crItems.getDouble(28)>0?String.format("%7s",crItems.getDouble(28)):"")+"\n");
							}
							// Quantity decimals default to the item's MUNOD (3 when null). ALTUNOD
							// is used instead when the line's unit is the item's SecondUnit.
							int  Noofdecimal=crItems.getInt(22);
							if(crItems.getString(5).trim().equals(crItems.getString(21))){
								Noofdecimal=crItems.getInt(23);
							}
							builder.append(String.format("%11s", String.format("%." + Noofdecimal + "f", crItems.getDouble(3))));
							if(permissions.gstTax==1000 || BaseActivity.dbUtils.isUnregisteredCompany()){
								builder.append(String.format("%5s", crItems.getString(5)));
							}else{
								builder.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(8))));
							}
							builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItems.getDouble(6))));
						
							builder.append(String.format("%5s",MRApplication.decimal.format(crItems.getDouble(10))));
							builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crItems.getDouble(17)))+"\n");
							if(BaseActivity.dbUtils.isPrintBothRate()){
								if(permissions.gstTax!=1000 && !BaseActivity.dbUtils.isUnregisteredCompany()){
									double Conv=0;
									// The conversion quantity follows the unit the rate is priced
									// in: RateUnit equal to FirstUnit uses ConvQty, otherwise
									// AConvQty. For example, an InTotalAmt of 236 with a Conv of 2
									// passes 118 to roundValue.
									if(crItems.getString(35).equals(crItems.getString(20))){
										Conv=crItems.getDouble(31);
									}else{
										Conv=crItems.getDouble(33);
									}
									// A zero or negative conversion quantity prints an inclusive
									// rate of 0 instead of dividing by it.
									if(Conv>0){
										IncRate=BaseActivity.dbUtils.roundValue(crItems.getDouble(19)/Conv,currencyNOD);
									}else{
										IncRate=0;

									}
									builder.append(String.format("%11s",""));
									builder.append(String.format("%5s",""));
									builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", IncRate)));
									builder.append(String.format("%5s",""));
									builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crItems.getDouble(19)))+"\n");

								}
							}
						}
					}
					if(isFreeItem){
						builder.append("*Free Items\n");
						// The second pass lists free quantities only, with no rate or amount
						// columns.
						for(int i=0;i<crItems.getCount();i++){
							crItems.moveToPosition(i);
							if(crItems.getDouble(4)>0){
								builder.append(String.format("%-42s",crItems.getString(1))+"\n");
								if(BaseActivity.dbUtils.isLocNameInBtPrint() && crItems.getString(24).trim().length()>0){
									builder.append(String.format("%-42s",crItems.getString(24).trim())+"\n");
								}
								int  Noofdecimal=crItems.getInt(22);
								if(crItems.getString(5).trim().equals(crItems.getString(21))){
									Noofdecimal=crItems.getInt(23);
								}
								builder.append(String.format("%11s", String.format("%." + Noofdecimal + "f", crItems.getDouble(4))));
								builder.append(String.format("%5s",""));
								builder.append("\n");
							}
						}
					}
					builder.append(seperator);
					crItems.close();
					crTotalDetails.moveToPosition(0);
					if(permissions.gstTax==1000 || BaseActivity.dbUtils.isUnregisteredCompany()){
						builder.append(String.format("%-20s","S.Total"));
					}else{

						builder.append(String.format("%-20s","S.Total"));
					}
					builder.append(String.format("%1s",":"));
					// The subtotal is the sum of line totals before tax, and the tax ledger lines
					// follow it.
					builder.append(String.format("%21s",String.format("%." + currencyNOD + "f", crTotalDetails.getDouble(0)))+"\n");
					crTotalDetails.close();
					for(int i=0;i<crTaxDetails.getCount();i++){
						crTaxDetails.moveToPosition(i);
						builder.append(String.format("%-20s",crTaxDetails.getString(0).trim()));
						builder.append(String.format("%1s",":"));
						builder.append(String.format("%21s",String.format("%." + currencyNOD + "f", crTaxDetails.getDouble(2)))+"\n");
					}
					crTaxDetails.close();
					builder.append(String.format("%-20s","Total"));
					// The grand total is the stored voucher amount, not the sum of the lines
					// printed above.
					builder.append(String.format("%22s",String.format("%." + currencyNOD + "f", cr.getDouble(3)))+"\n");
					if(BaseActivity.dbUtils.isNarrationInPrint() && cr.getString(14).trim().length()>0){
						builder.append("\n");
						builder.append("Narration : "+cr.getString(14).trim());
					}
					
					if(cr.getString(15).trim().length()>0){
						builder.append("\n");
						builder.append("Est Delivery Date : "+cr.getString(15).trim());
					}
					String disclaimer=BaseActivity.dbUtils.getVoucherDeclaration("ORDER", cr.getString(13));
					if(disclaimer.length()>0){
						builder.append("\n");
						builder.append(disclaimer);
					}
					if(BaseActivity.dbUtils.isPrintDateInBtPrinter()){
						builder.append("\n");
						builder.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}
					
					

				}
				cr.close();
			}



			// forcheck gets the text only after every step succeeds. After an exception it stays
			// empty and the method returns false.
			forcheck.append(builder);
			builder.delete(0, builder.length());

			return true;
		}catch(Exception ex){
			// The exception text is shown to the user, and the method returns false.
			tvMessage.setText(ex.toString());
		}
		return false;
	}

// Builds sales order print text, in UAE format and in the standard details format,
// and keeps the result in forcheck.

	/**
	 * Builds the UAE-format sales order text for the order whose _id is ID. It needs db, ID,
	 * permissions and an open crCompany with at least one row. It returns true even when no master
	 * row matches, and forcheck is then left empty.
	 */
	private boolean creatSalesOrderDataUAEFormat(){
		String TRN="TRN ";
		StringBuilder sb=new StringBuilder();
		// forcheck is cleared first and only filled at the end, so a failure leaves it empty
		// instead of holding a half-built receipt.
		forcheck.delete(0,forcheck.length());
		Cursor cr,cr1,cr2,cr3;



		try {

			// Party falls back to the ledger name only when MailingName is an empty string. Date
			// and time are both cut from the same VoucherDate.
			cr=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," 
	                   +"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,"
					+"ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});	

			// LEFT JOINs keep detail rows that have no ItemMaster match. The ifnull defaults then
			// supply the units and decimal counts. The indexes used below follow this column
			// order: 17 total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26 to 28 XField, XQty and
			// XCount.
			cr1=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,"
					+"EnteredDisc,eneteredQty,enteredfQty,sd.total,"
					+"CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,"
					+"(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
					+"ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
					+"ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
					+"from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",new String[]{String.valueOf(ID)});
		    
			 
			 String ledgerTable;
			 // The table name is concatenated into the SQL, but it can only be one of these two
			 // constants.
			 if(permissions.taxSeprate==1){
    			ledgerTable="SalesOrderLedgerDetails2";
    		 }
    		 else{
    			 ledgerTable="SalesOrderLedgerDetails";
    		 }	
      		
	        // Comparing both ways drops zero amounts, and NULL amounts too, since neither
	        // comparison is true for NULL.
	        cr2=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

			cr3=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal "
					+" from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});
			
			
			
			if (cr!=null){
				if(cr.getCount()>0){
					//start of Title					
					sb.delete(0,sb.length());
					// crCompany is read by fixed column index, so its query's column order must
					// not change.
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");
					if(crCompany.getString(4).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
					}
					if(crCompany.getString(5).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0){ //pin
						sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");
					}
					String str="";
					if(crCompany.getString(16).trim().length()>0){
						str=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(str.trim().length()>0){
							str=str+","+ crCompany.getString(18).trim();
						}
						else{
							str= crCompany.getString(18).trim();
						}
					}
					if(str.trim().length()>0){
						sb.append(StringUtils.center(str,42)+"\n");
					}

					str="";
					if(crCompany.getString(8).trim().length()>0){
						str=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(str.trim().length()>0){
							str=str+","+ crCompany.getString(9).trim();
						}
						else{
							str= crCompany.getString(9).trim();
						}
					}
					if(str.trim().length()>0){
						sb.append(StringUtils.center(str,42)+"\n");
					}
					if(crCompany.getString(10).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
					}

					if(crCompany.getString(12).trim().length()>0){
						sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":TRN)+crCompany.getString(12).trim(),42)+"\n");//GSTIN
					}
					if (permissions.EXCS==1) {
						if(crCompany.getString(39).trim().length()>0){
							sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
						}
					}

					sb.append("\n");//blankline

					sb.append(StringUtils.center("SALES ORDER",32)+"\n");
					
					sb.append(seperator);
					
					sb.append("NO."+cr.getString(0)+"\n"); //no
					// The 21 + 21 split fills the 42-column line. The column headers below also
					// add up to 42 (12+12+18 and 6+13+23).
					sb.append(String.format("%-21s","DATE "+cr.getString(1)));// date
					sb.append(String.format("%21s","TIME "+cr.getString(2))+"\n");//time

					sb.append(seperator);

					
					sb.append(String.format("%-10s","Customer : "));
					sb.append(cr.getString(5)+"\n");//Party
					
					if(cr.getString(6).trim().length()>0){//Add
						sb.append(String.format("%-10s",""));
						sb.append(cr.getString(6)+"\n");
					}
					if(cr.getString(7).trim().length()>0){ //add2 
						sb.append(String.format("%-10s",""));
						sb.append(cr.getString(7)+"\n");
					}
					if(cr.getString(8).trim().length()>0){ //add3
						sb.append(String.format("%-10s",""));
						sb.append(cr.getString(8)+"\n");
					}
					if(cr.getString(11).trim().length()>0){ //GSTIN
						sb.append(String.format("%-10s",permissions.gstTax==1?"GSTIN ":TRN));
						sb.append(cr.getString(11)+"\n");
					}

					sb.append(seperator);


					// The indent of 10 matches the %-10s label width used for the customer block
					// above.
					sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));
				

					sb.append(String.format("%-42s","ItemName-Barcode")+"\n");


					if(dbUtils.hasXQtyEntry()){
						sb.append(String.format("%7s",dbUtils.getXField1Label()));
						sb.append(String.format("%7s","Count")+"\n");
					}

					sb.append(String.format("%12s","Qty"));
					sb.append(String.format("%12s","Rate"));
					sb.append(String.format("%18s","Gross AMT")+"\n");

					sb.append(String.format("%6s","Tax%"));
					sb.append(String.format("%13s","TaxAMT"));
					sb.append(String.format("%23s","Total")+"\n");
					sb.append(seperator);

					int free=0;
	
						// The first pass prints only rows with Qty > 0 and just records whether
						// any row has free quantity. Free-only rows therefore appear only in the
						// free section.
						for(int i=0;i<cr1.getCount();i++){
						cr1.moveToPosition(i);
	
						if(cr1.getDouble(4)>0){										
							
							free=1;
						}
						if(cr1.getDouble(3)>0){	
							sb.append(String.format("%-42s",cr1.getString(1)+"-"+cr1.getString(25))+"\n"); //ItemName-Barcode
							
							if (dbUtils.isLocNameInBtPrint() && cr1.getString(24).trim().length()>0) {
								//local item name
								sb.append(String.format("%-42s",(cr1.getString(24).trim()))+"\n");
							}
							
							if(dbUtils.isXFieldInPrint()){
								if(cr1.getString(26).trim().length()>0){
									sb.append(cr1.getDouble(27)>0?String.format("%7s",cr1.getDouble(27)):"");
									sb.append((cr1.getDouble(28)>0?String.format("%7s",cr1.getDouble(28)):"")+"\n");
								}
							}
							
							
							sb.append(String.format("%12s",(MRApplication.decimal.format(cr1.getDouble(3))+" "+cr1.getString(5))));
							double rate=cr1.getDouble(6);
							double gross=cr1.getDouble(17);
							sb.append(String.format("%12s",(String.format("%."+currencyNOD+"f",rate)) ));
							sb.append(String.format("%18s",(String.format("%."+currencyNOD+"f",gross)))+"\n");

							sb.append(String.format("%6s",MRApplication.decimal.format(cr1.getDouble(7))));
							sb.append(String.format("%13s",(String.format("%."+currencyNOD+"f",cr1.getDouble(11)))));
							sb.append(String.format("%23s",(String.format("%."+currencyNOD+"f",cr1.getDouble(19))))+"\n");
						}
					}
					// The second pass prints the free quantity with blank rate and amount columns
					// to keep the same layout.
					if(free!=0){
						sb.append("*Free Items"+"\n");
						for(int i=0;i<cr1.getCount();i++){
							cr1.moveToPosition(i);
							if(cr1.getDouble(4)>0){
								sb.append(String.format("%-42s",cr1.getString(1))+"\n");
								if (dbUtils.isLocNameInBtPrint() && cr1.getString(24).trim().length()>0) {
									//local item name
									sb.append(String.format("%-42s",(cr1.getString(24).trim()))+"\n");
								}
								sb.append(String.format("%12s",(MRApplication.decimal.format(cr1.getDouble(4))+" "+cr1.getString(5))));
								sb.append(String.format("%12s",(""  )));
								sb.append(String.format("%18s","")+"\n");
							}
						}
					}
					sb.append(seperator);

					cr1.close();
					
					//-----------------------------Total-----------------------------//
					cr3.moveToPosition(0);
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()){
						sb.append(String.format("%-20s","S.Total "));
					}
					else{
						sb.append(String.format("%-20s","S.Total"));
					}
					sb.append(String.format("%1s",":"));
					// The subtotal is the sum of pre-tax line totals. Ledger lines and the master
					// VoucherAmount follow it.
					sb.append(String.format("%21s",String.format("%."+currencyNOD+"f",cr3.getDouble(0)))+"\n");
					cr3.close();
					
					//--------------------------Ledgers-Total-------------------------//
					for(int i=0;i<cr2.getCount();i++){
						cr2.moveToPosition(i);
						// Only the ledger name and Amount are printed. The Rate column is not
						// shown.
						sb.append(String.format("%-20s",cr2.getString(0).trim()));
						sb.append(String.format("%1s",":"));
						sb.append(String.format("%21s",String.format("%."+currencyNOD+"f",cr2.getDouble(2)))+"\n");
					}
					cr2.close();
					
					// The grand total is the stored VoucherAmount, not a sum recomputed from the
					// lines above.
					sb.append(String.format("%-20s","Total"));
					sb.append(String.format("%22s",String.format("%."+currencyNOD+"f",cr.getDouble(3)))+"\n");
					
					
					if(dbUtils.isNarrationInPrint() && cr.getString(14).trim().length()>0) {
						sb.append("\n");
						sb.append("Narration : "+ cr.getString(14).trim());
					}
					if(cr.getString(15).trim().length()>0) {
						sb.append("\n");
						sb.append("Est Delivery Date : "+ cr.getString(15).trim());
					}
					
					// Terms are looked up by the order's VchType.
					String terms= dbUtils.getVoucherDeclaration("ORDER",cr.getString(13));
		    		if (terms.length()>0) {
						sb.append("\n");
		    			sb.append(terms);
					}
		    		
		    		if(dbUtils.isPrintDateInBtPrinter()) {
						sb.append("\n");
						sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}

				}
				cr.close();
			}
			forcheck.append(sb);
			sb.delete(0,sb.length());
			return true;
		
		}catch(Exception e){
			// The error is shown on screen and false is returned. The caller gets no exception.
			tvMessage.setText(e.toString());
			return false;			
		}
		
	}
	
	/**
	 * Builds a short quantity-only listing for order ID. It has no prices, taxes or consignee
	 * block, and it overwrites forcheck the same way.
	 */
	private boolean creatSalesOrderDetailsData(){
		StringBuilder sb=new StringBuilder();
		forcheck.delete(0,forcheck.length());
		Cursor cr,cr1;
 
		try {
			
			cr=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
					+"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});	

			// Only the first 18 columns are needed here. Index 3 is Qty and 4 is fQty.
			cr1=db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,"
					+"EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",new String[]{String.valueOf(ID)});
		  		 

			if (cr!=null){
				if(cr.getCount()>0){
					sb.delete(0,sb.length());
					cr.moveToPosition(0);
					sb.append("\n");
					sb.append(StringUtils.center("SALES ORDER",42)+"\n");

					sb.append(seperator);
					
					
					sb.append("NO."+cr.getString(0)+"\n"); //no
					sb.append(String.format("%-12s","DATE "+cr.getString(1)));// date
					sb.append(String.format("%21s","TIME "+cr.getString(2))+"\n");//time

					sb.append(seperator);

					
					sb.append(String.format("%-10s","Customer : "));
					sb.append(cr.getString(5)+"\n");//Party

					sb.append(seperator);

					// 35 + 7 keeps the header within the 42-column line.
					sb.append(String.format("%-35s","ItemName"));
					sb.append(String.format("%7s","Qty")+"\n");
					
					sb.append(seperator);
					double qty=0;
					// Unlike the UAE format, every detail row is listed, including rows with zero
					// quantity.
					for(int i=0;i<cr1.getCount();i++){
						cr1.moveToPosition(i);
						sb.append(String.format("%-42s",cr1.getString(1))+"\n");
						// ordered quantity plus free quantity
						qty=cr1.getDouble(3)+cr1.getDouble(4);
						// The quantity goes on its own line, right-aligned under the Qty header.
						sb.append(String.format("%42s",MRApplication.decimal.format(qty))+"\n");
					}

					sb.append(seperator);
					cr1.close();

				}
				cr.close();
			}
			
			forcheck.append(sb);
			sb.delete(0,sb.length());
			return true;
		
		}catch(Exception e){
			tvMessage.setText(e.toString());
			return false;			
		}
		
	}

    /**
     * Builds the sales report text from the intent filters and the database queries into {@code forcheck}.
     */
    private boolean creatSalesReportData() {
        StringBuilder sbTemp = new StringBuilder();
        // forcheck is cleared first so that repeated calls do not stack reports.
        forcheck.delete(0, forcheck.length());
        try {
            String filter = getIntent().getStringExtra("FILTER");
            int requestCode = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerId = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            String query = "";
            String lquery = " ";
            if (requestCode == 1) {
                if (ledgerId > 0) {
                    lquery = " AND PartyID=" + ledgerId + " ";
                } else {
                    // quotes are doubled so the name stays inside the SQL string literal
                    lquery = " AND Party='" + String.valueOf(ledgerName).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // query is still empty here, so both LIKE patterns become '%%', which keeps every
                // row where VoucherNo or Party is non-null.
                lquery = " AND (VoucherNo like '%" + query + "%' OR Party like '%" + query + "%') ";
            }
            String stkLoc = " ";
            if (permissions.GSW == 1) {
                // COLLATE NOCASE makes the godown match case-insensitive. Quotes are doubled as in
                // the party filter.
                stkLoc = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            }
            String mode = " ";
            // Any value other than CASH or CREDIT leaves the sales mode unrestricted.
            switch (filter) {
                case "CASH":
                    mode = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    mode = " AND SalesMode='Credit' ";
                    break;
            }
            // The order must match the four placeholders: from date, to date, company, user. Both
            // date bounds are inclusive.
            String[] selectionArgs = new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()};
            // For 'Cash' sales, the name typed at entry replaces Party unless it is empty. The
            // column positions used below (2 date, 3 number, 4 party, 5 amount, 7 mode) depend on
            // this select list.
            Cursor SM = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " ORDER BY _id desc", selectionArgs);

            // SUM(1) counts the matching vouchers. Column 0 is the total amount and column 1 the
            // count.
            Cursor SMsum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " ORDER BY _id desc",
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " ORDER BY _id desc) GROUP BY Unit",
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()}).close();

            // This gives one row per sales mode, each with its amount and count, listed under the
            // grand total.
            Cursor SMModesum = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + lquery + mode + stkLoc + " GROUP BY SalesMode ORDER BY SalesMode",
                    new String[]{fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (SM != null) {

                // The header and body are written only when at least one voucher matches.
                // Otherwise the method returns true with empty output.
                if (SM.getCount() > 0) {
                    sbTemp.delete(0, sbTemp.length());
                    crCompany.moveToPosition(0);
                    sbTemp.append(StringUtils.center((crCompany.getString(3)), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(4)), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(5)), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(6)), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sbTemp.append(StringUtils.center(("PIN " + crCompany.getString(7)), 42) + "\n");
                    }
                    // query is reused here as a scratch string to join two company fields. For
                    // example, "A" and "B" give "A,B", and a single non-blank field is printed
                    // alone.
                    query = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        query = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (query.trim().length() > 0) {
                            query += "," + crCompany.getString(18).trim();
                        } else
                            query = crCompany.getString(18).trim();
                    }
                    if (query.trim().length() > 0) {
                        sbTemp.append(StringUtils.center(query, 42) + "\n");
                    }
                    query = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        query = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (query.trim().length() > 0) {
                            query += "," + crCompany.getString(9).trim();
                        } else
                            query = crCompany.getString(9).trim();
                    }
                    if (query.trim().length() > 0) {
                        sbTemp.append(StringUtils.center(query, 42) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sbTemp.append(StringUtils.center((crCompany.getString(10).trim()), 42) + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax id label depends on the gstTax permission: GSTIN when it is 1,
                        // TRN otherwise.
                        sbTemp.append(StringUtils.center(((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()), 42) + "\n");
                    }


                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sbTemp.append(StringUtils.center(("EXCISE NO: " + crCompany.getString(39).trim()), 32) + "\n");
                    }


                    sbTemp.append("\n");
                    sbTemp.append(StringUtils.center(("SALES REPORT"), 42) + "\n");
                    sbTemp.append(seperator);
                    sbTemp.append(("Godown : " + dbUtils.getGodown()) + "\n");
                    sbTemp.append(("MODE : " + filter) + "\n");
                    sbTemp.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    if (ledgerName.trim().length() > 0) {
                        sbTemp.append(String.format("%-42s", "LNAME : " + ledgerName) + "\n");
                    }

                    // The column widths 10, 15 and 17 add up to the 42-character line used by the
                    // centred header.
                    sbTemp.append(String.format("%-10s", "Part."));
                    sbTemp.append(String.format("%15s", "Count"));
                    sbTemp.append(String.format("%17s", "Amount") + "\n");
                    SMsum.moveToPosition(0);
                    sbTemp.append(String.format("%-10s", "Total"));
                    sbTemp.append(String.format("%15s", SMsum.getString(1)));
                    // The decimal count comes from currencyNOD. For example, with 2, the value
                    // 1234.5 prints as "1234.50", right-aligned in 17 characters.
                    sbTemp.append(String.format("%17s", String.format("%." + currencyNOD + "f", SMsum.getDouble(0))) + "\n");
                    SMsum.moveToPosition(1);
                    if (SMModesum != null) {

                        for (int i = 0; i < SMModesum.getCount(); i++) {
                            SMModesum.moveToPosition(i);
                            sbTemp.append(String.format("%-10s", SMModesum.getString(0)));
                            sbTemp.append(String.format("%15s", SMModesum.getString(2)));
                            sbTemp.append(String.format("%17s", String.format("%." + currencyNOD + "f", SMModesum.getDouble(1))) + "\n");
                        }
                        SMModesum.close();
                    }
                    sbTemp.append(seperator);
                    // A request with code 1 is for a single party, so the party column is dropped
                    // and Mode takes the whole line.
                    if (requestCode == 1) {
                        sbTemp.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        sbTemp.append(String.format("%-34s", "Party"));
                        sbTemp.append(String.format("%8s", "Mode") + "\n");
                    }

                    sbTemp.append(String.format("%-12s", "DATE"));
                    sbTemp.append(String.format("%-20s", "VchNo"));
                    sbTemp.append(String.format("%10s", "Amount") + "\n");
                    sbTemp.append(seperator);

                    for (int i = 0; i < SM.getCount(); i++) {
                        SM.moveToPosition(i);

                        if (requestCode == 1) {
                            sbTemp.append(String.format("%-42s", SM.getString(7).trim()) + "\n");
                        } else {
                            sbTemp.append(String.format("%-34s", SM.getString(4).trim()));
                            sbTemp.append(String.format("%8s", SM.getString(7).trim()) + "\n");
                        }
                        sbTemp.append(String.format("%-12s", SM.getString(2).trim()));
                        // Date (12) and voucher number (30) fill one 42-character line. The amount
                        // follows on its own line, right-aligned.
                        sbTemp.append(String.format("%-30s", SM.getString(3).trim()) + "\n");
                        sbTemp.append(String.format("%42s", String.format("%." + currencyNOD + "f", SM.getDouble(5))) + "\n");
                    }
                    sbTemp.append(seperator);

                }
                SM.close();
            }
            // The text reaches forcheck only after every query and row has been formatted, so an
            // exception leaves forcheck empty rather than partly filled.
            forcheck.append(sbTemp);
            sbTemp.delete(0, sbTemp.length());
        } catch (Exception e) {
            // Any failure, including a missing extra or a column the cursor lacks, is shown on
            // screen and reported as false instead of being thrown.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the printable text of a sales return (company header, customer,
     * items, ledger lines and totals) into {@code forcheck}.
     */
    private boolean creatSalesReturnData() {
        StringBuilder font = new StringBuilder();
        String TRN = "TRN ";
        // Cleared first so a repeated call does not append a second receipt after the previous
        // one. If an exception occurs, forcheck stays empty, because the text is copied in only at
        // the end.
        forcheck.delete(0, forcheck.length());
        try {
            // Columns are read by position below (0 number, 1 date, 2 time, 3 VoucherAmount, 4
            // PartyID, 5 name, 6-8 address, 11 GSTIN, 13 Narration), so the select order must not
            // change. An empty MailingName falls back to Party.
            final Cursor crMaster = db.rawQuery("Select VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount," +
                    "PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3," +
                    "Email," +
                    "Mob," +
                    "GSTIN," +
                    "State," +
                    "Narration," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails," +
                    "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                    "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode," +
                    "IFNULL(EnteredCustomer,'') as EnteredCustomer " +
                    "from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

            // Read by position: 3 is Qty+DQty, 4 is RPQty, 6 is Rate, 17 is total before tax, and
            // 22 is LItemName.
            final Cursor dr = db.rawQuery("Select " +
                    "ItemID," +
                    "ItemName," +
                    "HSN," +
                    "(Qty+DQty)," +
                    "RPQty," +
                    "Unit," +
                    "Rate," +
                    "Vat," +
                    "IGST," +
                    "CESS," +
                    "disc," +
                    "VatAmt," +
                    "discval," +
                    "enteredRate," +
                    "EnteredDisc," +
                    "(eneteredQty+EDQty)," +
                    "ERPQty," +
                    "total," +
                    "Excise," +
                    "RTDExciseAmt," +
                    "(total+VatAmt+CESSAmt+RTDExciseAmt)," +
                    "ifnull(ItemCode,'') as ItemCode," +
                    "ifnull(LItemName,'') as LItemName " +
                    "from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});

            db.rawQuery("Select HSN," +
                    "SUM(total) tot," +
                    "CGST," +
                    "SGST," +
                    "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                    "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot," +
                    "IGST " +
                    "from SalesReturnDetails where " +
                    "MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)}).close();

            // With taxSeprate set to 1, the ledger lines come from SalesReturnLedgerDetails2
            // instead.
            String ledTable = "SalesReturnLedgerDetails";
            if (permissions.taxSeprate == 1) {
                ledTable += "2";
            }
            // Amount>0 OR Amount<0 drops zero-amount ledger lines, and also rows whose Amount is
            // NULL, because a comparison with NULL is never true.
            final Cursor ledg = db.rawQuery("Select " +
                    "Ledger," +
                    "ifnull(Rate,0) as Rate," +
                    "Amount " +
                    "from " + ledTable + " " +
                    "where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            final Cursor crTotal = db.rawQuery("Select " +
                    "SUM(total)," +
                    "SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});


            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    font.delete(0, font.length());
                    // crCompany must already be open with at least one row. Its columns are read
                    // by fixed index.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // ifnull in the query makes these non-null, so trim() cannot fail on them.
                    // They are kept in fields outside this method.
                    RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // 42 is the receipt width. Every row adds up to it: 21+21, 9+9+10+14, 20+1+21,
                    // 20+22 and 15+1+26.
                    font.append(StringUtils.center(crCompany.getString(3),42) + "\n");

                    if (crCompany.getString(4).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(4),42) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(5),42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(6),42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        font.append(StringUtils.center("PIN " + crCompany.getString(7),42) + "\n");
                    }
                    String statePIN = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        statePIN = crCompany.getString(16).trim();
                    }

                    // Joins the two parts with a comma only when both exist. For example, "A" and
                    // "B" give "A,B", and only "B" gives "B".
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (statePIN.trim().length() > 0) {
                            statePIN += "," + crCompany.getString(18).trim();
                        } else {
                            statePIN += crCompany.getString(18).trim();
                        }
                    }
                    if (statePIN.trim().length() > 0) {
                        font.append(StringUtils.center(statePIN,42) + "\n");
                    }
                    statePIN = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        statePIN = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (statePIN.trim().length() > 0) {
                            statePIN += "," + crCompany.getString(9).trim();
                        } else {
                            statePIN += crCompany.getString(9).trim();
                        }
                    }
                    if (statePIN.trim().length() > 0) {
                        font.append(StringUtils.center(statePIN,42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        font.append(StringUtils.center(crCompany.getString(10).trim(),42) + "\n");
                    }


                    // gstTax equal to 1 labels the tax number "GSTIN "; any other value uses the
                    // TRN label.
                    if (crCompany.getString(12).trim().length() > 0) {
                        font.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : TRN) + crCompany.getString(12).trim(),42) + "\n");
                    }
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        font.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(),32) + "\n");

                    font.append("\n");
                    font.append(StringUtils.center("SALES RETURN",42) + "\n");


                    // seperator is appended without a line break of its own, so any value it holds
                    // must end its own line.
                    font.append(seperator);

                    font.append("NO." + crMaster.getString(0) + "\n");
                    font.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    font.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    // The return mode line appears only when isCashSaleReturn is on. A NULL ReturnMode prints as
                    // Credit.
                    if (dbUtils.isCashSaleReturn()) {
                        font.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    }

                    font.append(seperator);

                    // "Customer : " is 11 characters, longer than the width of 10, so it prints
                    // unpadded. The address lines below indent by 10.
                    font.append(String.format("%-10s", "Customer : "));
                    font.append(crMaster.getString(5) + "\n");

                    if (crMaster.getString(6).trim().length() > 0) {
                        font.append(String.format("%-10s", ""));
                        font.append(crMaster.getString(6) + "\n");
                    }
                    if (crMaster.getString(7).trim().length() > 0) {
                        font.append(String.format("%-10s", ""));
                        font.append(crMaster.getString(7) + "\n");
                    }
                    if (crMaster.getString(8).trim().length() > 0) {
                        font.append(String.format("%-10s", ""));
                        font.append(crMaster.getString(8) + "\n");
                    }
                    if (crMaster.getString(11).trim().length() > 0) {
                        font.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : TRN)));
                        font.append(crMaster.getString(11) + "\n");
                    }

                    font.append(seperator);

                    font.append(String.format("%-42s","ItemName") + "\n");
                    // When isRpQty is off, a blank 9-character column takes the RP.Qty slot so that
                    // Rate and Amount stay aligned with the header.
                    if (dbUtils.isRpQty()) {
                        font.append(String.format("%9s", "RTQty"));
                        font.append(String.format("%9s", "RP.Qty"));
                    } else {
                        font.append(String.format("%9s", ""));
                        font.append(String.format("%9s", "RTQty"));
                    }
                    font.append(String.format("%10s", "Rate"));
                    font.append(String.format("%14s", "Amount") + "\n");
                    font.append(seperator);

                    for (int i = 0; i < dr.getCount(); i++) {
                        dr.moveToPosition(i);

                        font.append(String.format("%-42s",dr.getString(1)) + "\n");
                        // The second-name line is added only when isLocNameInBtPrint is on and LItemName is
                        // non-empty. ifnull guarantees the string is never null.
                        if (dbUtils.isLocNameInBtPrint()) {
                            if (dr.getString(22).trim().length() > 0) {
                                font.append(String.format("%-42s",dr.getString(22).trim()) + "\n");
                            }
                        }

                        if (dbUtils.isRpQty()) {
                            font.append(String.format("%9s", MRApplication.decimal.format(dr.getDouble(3))));
                            font.append(String.format("%9s", MRApplication.decimal.format(dr.getDouble(4))));
                        } else {
                            font.append(String.format("%9s", ""));
                            font.append(String.format("%9s", MRApplication.decimal.format(dr.getDouble(3))));
                        }
                        // currencyNOD sets the decimal places. With 2 the pattern is "%.2f", so
                        // 12.5 prints as "12.50".
                        font.append(String.format("%10s", String.format("%." + currencyNOD + "f", dr.getDouble(6))));
                        font.append(String.format("%14s", String.format("%." + currencyNOD + "f", dr.getDouble(17))) + "\n");
                    }
                    font.append(seperator);
                    dr.close();
                    crTotal.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                        font.append(String.format("%-20s", "S.Total"));
                    } else {
                        font.append(String.format("%-20s", "S.Total"));
                    }
                    font.append(String.format("%1s", ":"));
                    // The sub-total is the pre-tax SUM(total). The final Total line uses
                    // VoucherAmount from the master row instead.
                    font.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int i = 0; i < ledg.getCount(); i++) {
                        ledg.moveToPosition(i);
                        font.append(String.format("%-20s", ledg.getString(0).trim()));
                        font.append(String.format("%1s", ":"));
                        font.append(String.format("%21s", String.format("%." + currencyNOD + "f", ledg.getDouble(2))) + "\n");
                    }
                    ledg.close();
                    font.append(String.format("%-20s", "Total"));
                    font.append(String.format("%22s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "\n");


                    if (dbUtils.isOutstandingInPrint()) {


                        font.append("\n");
                        font.append(String.format("%-15s", "Prev.Balance"));
                        font.append(String.format("%1s", ":"));
                        // Balances are printed without a sign. A negative value shows its
                        // magnitude followed by error_by, a positive value is followed by
                        // error_to, and zero has no suffix. For example, -150 prints "150.00" and
                        // then the error_by text.
                        double prevBal = dbUtils.getOutstandingBeforeBill(crMaster.getInt(4),Type,ID);
                        double cBal=dbUtils.getOutstandingThroughBill(crMaster.getInt(4),Type,ID);
                        if (prevBal < 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", prevBal * -1.00) + " " + getResources().getString(R.string.error_by)) + "\n");
                        } else if (prevBal > 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", prevBal) + " " + getResources().getString(R.string.error_to)) + "\n");
                        } else {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", prevBal)) + "\n");
                        }

                        font.append(String.format("%-15s", "Balance"));
                        font.append(String.format("%1s", ":"));
                        if (cBal < 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", (-1 * cBal)) + " " + getResources().getString(R.string.error_by)) + "\n");
                        } else if (cBal > 0) {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", cBal) + " " + getResources().getString(R.string.error_to)) + "\n");
                        } else {
                            font.append(String.format("%26s", String.format("%." + currencyNOD + "f", cBal)) + "\n");
                        }
                    }
                    if (dbUtils.isNarrationInPrint()) {
                        if (crMaster.getString(13).trim().length() > 0) {
                            font.append("\n");
                            font.append("Narration : " + crMaster.getString(13).trim());
                        }
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        font.append("\n");
                        Calendar c = Calendar.getInstance();
                        font.append("Printed on " + MRApplication.dateFormat.format(c.getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            // The built text reaches forcheck only here. If crMaster has no row, nothing is
            // appended and the method still returns true with an empty receipt.
            forcheck.append(font);
            font.delete(0, font.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds the item stock report as 42-column text into forcheck, replacing what was there
     * before. Returns true even when no items match.
     */
    private boolean creatStockItemData(){

        int count,slNo;
        StringBuilder prntString = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            boolean isGodownWise=getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary=getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean isAvailableStock=getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            // FILTER is matched as %FILTER% against both name and code, so an empty filter gives
            // %% and matches every item. It is also trimmed further down, so it must be present.
            String sFilter=getIntent().getStringExtra("FILTER");
            String strStock="ifnull(ims.CLQty,0)";
            String strRate="ifnull(im.ClosingRate,0)";
            // Without isNegativeStock(), or when only available stock is asked for, rows need CLQty>0. Because
            // this test sits in WHERE on a LEFT JOIN column, items with no stock row in this
            // godown drop out as well, since NULL>0 is not true.
            String strCriteria = dbUtils.isNegativeStock() && !isAvailableStock ? "":" and ims.CLQty>0 ";
            // When the report is not godown-wise, quantity comes from MLSTKQty. The filter
            // switches to MLSTKQty>0 only when isOrderNegStk() is false or available stock is asked for.
            // Otherwise the criterion chosen above stays as it was.
            if(!isGodownWise){
                strStock="ifnull(ims.MLSTKQty,0)";
                if(!dbUtils.isOrderNegStk() || isAvailableStock){
                    strCriteria = " and ims.MLSTKQty>0 ";
                }
            }
            // With isSalesRate(), the rate is LocalLed when it is positive and SalesRate otherwise. For
            // example, LocalLed 0 and SalesRate 12.5 give 12.5.
            if(dbUtils.isSalesRate()){
                strRate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            /*Index:0=_id,1=ID,2=ItemName,3=Unit,4=OpeningQty,5=STINQty,6=SQty,7=SRQty,8=STOUT,9=Stock,10=DQty,11=MUNOD,12=Rate*/
            Cursor crStockReport=MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),"+
                    "ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strStock+","+
                    "ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+strRate+" FROM ItemMaster im "+
                    "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCriteria+" " +
                    " ORDER BY im.ItemName",
                    new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + sFilter + "%", "%" + sFilter + "%"});

            /*Total stock value*/
            Cursor cr1=MRApplication.db.rawQuery("SELECT SUM("+strStock+"*"+strRate+") FROM ItemMaster im "+
                            "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
                            " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCriteria+" " +
                            " ORDER BY im.ItemName", new String[]{ dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + sFilter + "%", "%" + sFilter + "%"});

            if(crStockReport!=null){
                if(crStockReport.getCount()>0){
                    prntString.delete(0,prntString.length());
                    // The header is always read from the first row of crCompany. That cursor
                    // starts out null, so it must be opened before any create method runs, or the
                    // call fails into the catch below. Column indexes 3 to 39 are relied on.
                    crCompany.moveToPosition(0);
                    prntString.append( StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(!crCompany.getString(4).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(4), 42)+"\n");
                    }
                    if(!crCompany.getString(5).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(5), 42)+"\n");
                    }
                    if(!crCompany.getString(6).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(6), 42)+"\n");
                    }
                    if(!crCompany.getString(7).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder().append("PIN ").append(crCompany.getString(7)).toString(), 42)+"\n");
                    }
                    // Columns 16 and 18 are joined with a comma, and empty parts are skipped. For
                    // example, "A" and "" give "A", while "A" and "B" give "A,B". The line is
                    // printed only if something remains.
                    String strAddress1 = "";
                    if(!crCompany.getString(16).trim().equals("")){
                        strAddress1 = crCompany.getString(16).trim();
                    }
                    if(!crCompany.getString(18).trim().equals("")){
                        if(strAddress1.trim().length()>0){
                            strAddress1 = strAddress1 + "," + crCompany.getString(18).trim();
                        }else{
                            strAddress1 = crCompany.getString(18).trim();
                        }
                    }
                    if(strAddress1.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress1, 42)+"\n");
                    }

                    // Columns 8 and 9 are joined the same way as the address above.
                    String strAddress2 = "";
                    if(!crCompany.getString(8).trim().equals("")){
                        strAddress2 = crCompany.getString(8).trim();
                    }
                    if(!crCompany.getString(9).trim().equals("")){
                        if(strAddress2.trim().length()>0){
                            strAddress2 = strAddress2 + "," + crCompany.getString(9).trim();
                        }else{
                            strAddress2 = crCompany.getString(9).trim();
                        }
                    }
                    if(strAddress2.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress2, 42)+"\n");
                    }
                    if(!crCompany.getString(10).trim().equals("")){
                        prntString.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }
                    // The label is GSTIN when gstTax is 1 and TRN for any other value.
                    if(!crCompany.getString(12).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append( permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                .append(crCompany.getString(12).trim()).toString(), 42)+"\n");
                    }
                    if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append("EXCISE NO: ").append(crCompany.getString(39).trim()).toString(), 32)+"\n");
                    }
                    prntString.append("\n");
                    prntString.append(StringUtils.center("ITEM REPORT",42)+"\n");
                    prntString.append(seperator);
                    // In godown-wise mode the godown shown is the same getGodown() value that is bound in
                    // the join.
                    prntString.append("Godown : "+(isGodownWise ? dbUtils.getGodown():"Main Location")+"\n");
                    prntString.append(String.format("%-42s", "DATE TIME : "+dbUtils.getDatabaseNow())+"\n");
                    if(sFilter.trim().length()>0){
                        prntString.append("Contains : " + sFilter+"\n");
                    }
                    prntString.append(seperator);
                    // Header widths add up to 42: 5 for the serial number and 37 for the name.
                    prntString.append(String.format("%-5s", "Sln"));
                    prntString.append(String.format("%-37s", "ItemName")+"\n");
                    // The detailed layout prints two rows per item, 12+10+10+10 and 10+10+10+12
                    // columns, each totalling 42. The summary layout prints only closing stock,
                    // right-aligned in 42 columns.
                    if(isGodownWise && !isGodownSummary){
                        prntString.append(String.format("%12s", "O.STK"));
                        prntString.append(String.format("%10s", "S.IN"));
                        prntString.append(String.format("%10s", "S.OUT"));
                        prntString.append(String.format("%10s", "SALES")+"\n");
                        prntString.append(String.format("%10s", ""));
                        prntString.append(String.format("%10s", "S.RT"));
                        prntString.append(String.format("%10s", "D.RT"));
                        prntString.append(String.format("%12s", "C.STK")+"\n");
                    }else{
                        prntString.append(String.format("%42s", "C.STK")+"\n");
                    }
                    prntString.append(seperator);
                    for(count=0;count<crStockReport.getCount();count++){
                        crStockReport.moveToPosition(count);
                        slNo=count+1;
                        prntString.append(String.format("%-5s",""+slNo));
                        prntString.append(String.format("%-37s",crStockReport.getString(2))+"\n");
                        if(isGodownWise && !isGodownSummary){
                            // Decimal places come per item from MUNOD, which defaults to 3 when
                            // null. For example, MUNOD 2 and a quantity of 12.5 give "12.50",
                            // right-aligned in 12 columns. Format widths only pad and never cut,
                            // so longer values push the row past 42 columns.
                            prntString.append(String.format("%12s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(4))));//Opening
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(5))));//STIN
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(8))));//STOUT
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(6)))+"\n");//SALES
                            prntString.append(String.format("%10s", ""));
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(7))));//SALES RETURN
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(10))));//DAMAGE
                            prntString.append(String.format("%12s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(9)))+"\n");//CLOSING
                            prntString.append(seperator);
                        }else{
                            prntString.append(String.format("%42s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(9)))+"\n");//CLOSING
                            prntString.append(seperator);
                        }
                    }
                    // The total is printed only when isItemStockWithValue() is true. It uses currencyNOD decimals,
                    // in 10+32 columns.
                    if(dbUtils.isItemStockWithValue()){
                        cr1.moveToPosition(0);
                        prntString.append(String.format("%-10s", "Total"));
                        prntString.append(String.format("%32s", String.format("%."+currencyNOD+"f",cr1.getDouble(0)))+"\n");
                    }
                }
                crStockReport.close();
            }
            // When the query returns no rows, forcheck stays empty and the method still returns
            // true.
            this.forcheck.append(prntString);
            prntString.delete(0,prntString.length());
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds a stock request slip into forcheck. The master row is matched on _id and company, but
     * the detail rows are matched on MID alone.
     */
    private boolean creatStockRequestData(){

        int count,slNo;
        StringBuilder prntString = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            Cursor crStockRequestMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    +"STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            /*Index:0=ItemID,1=ItemName,2=Qty,3=EQty,4=Unit*/
            Cursor crStockRequestDetail=db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});
            if(crStockRequestMaster!=null){
                if(crStockRequestMaster.getCount()>0){
                    prntString.delete(0,prntString.length());
                    // Both cursors are read from their first row only. A master _id is expected to
                    // match at most one row.
                    crCompany.moveToPosition(0);crStockRequestMaster.moveToPosition(0);
                    prntString.append( StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(!crCompany.getString(4).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(4), 42)+"\n");
                    }
                    if(!crCompany.getString(5).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(5), 42)+"\n");
                    }
                    if(!crCompany.getString(6).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(6), 42)+"\n");
                    }
                    if(!crCompany.getString(7).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder().append("PIN ").append(crCompany.getString(7)).toString(), 42)+"\n");
                    }
                    String strAddress1 = "";
                    if(!crCompany.getString(16).trim().equals("")){
                        strAddress1 = crCompany.getString(16).trim();
                    }
                    if(!crCompany.getString(18).trim().equals("")){
                        if(strAddress1.trim().length()>0){
                            strAddress1 = strAddress1 + "," + crCompany.getString(18).trim();
                        }else{
                            strAddress1 = crCompany.getString(18).trim();
                        }
                    }
                    if(strAddress1.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress1, 42)+"\n");
                    }

                    String strAddress2 = "";
                    if(!crCompany.getString(8).trim().equals("")){
                        strAddress2 = crCompany.getString(8).trim();
                    }
                    if(!crCompany.getString(9).trim().equals("")){
                        if(strAddress2.trim().length()>0){
                            strAddress2 = strAddress2 + "," + crCompany.getString(9).trim();
                        }else{
                            strAddress2 = crCompany.getString(9).trim();
                        }
                    }
                    if(strAddress2.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress2, 42)+"\n");
                    }
                    if(!crCompany.getString(10).trim().equals("")){
                        prntString.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }

                    if(!crCompany.getString(12).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append( permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                .append(crCompany.getString(12).trim()).toString(), 42)+"\n");
                    }
                    if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append("EXCISE NO: ").append(crCompany.getString(39).trim()).toString(), 32)+"\n");
                    }
                    prntString.append("\n");
                    prntString.append(StringUtils.center("STOCK REQUEST",42)+"\n");
                    prntString.append(seperator);
                    prntString.append("NO."+crStockRequestMaster.getString(0)+"\n");
                    // The date is padded left and the time right, 21 columns each, filling the
                    // 42-column line.
                    prntString.append(String.format("%-21s","DATE "+ crStockRequestMaster.getString(1)));
                    prntString.append(String.format("%21s","TIME "+crStockRequestMaster.getString(2))+"\n");
                    prntString.append(seperator);
                    prntString.append(String.format("%-10s","Godwon : "));
                    prntString.append(crStockRequestMaster.getString(3)+"\n");
                    // The item count is the number of detail rows, not the sum of their
                    // quantities.
                    prntString.append(String.format("%-15s","No Of Items : "));
                    prntString.append(crStockRequestDetail.getCount()+"\n");
                    prntString.append(seperator);
                    // Column widths are 4, 23, 10 and 5, totalling 42.
                    prntString.append(String.format("%-4s", "Sln"));
                    prntString.append(String.format("%-23s", "ItemName"));
                    prntString.append(String.format("%10s", "Qty"));
                    prntString.append(String.format("%5s", "Unit")+"\n");
                    prntString.append(seperator);
                    for(count=0;count<crStockRequestDetail.getCount();count++){
                        crStockRequestDetail.moveToPosition(count);
                        slNo=count+1;
                        // Each item takes two lines. The first is the serial number and name
                        // (4+38). The second is 27 blank columns, then the quantity in 10 and the
                        // unit in 5.
                        prntString.append(String.format("%-4s",""+slNo));
                        prntString.append(String.format("%-38s",crStockRequestDetail.getString(1))+"\n");
                        prntString.append(String.format("%27s",""));
                        prntString.append(String.format("%10s",MRApplication.decimal.format(crStockRequestDetail.getDouble(2))));
                        prntString.append(String.format("%5s",crStockRequestDetail.getString(4).trim())+"\n");
                    }
                    prntString.append(seperator);
                    crStockRequestDetail.close();
                    // The narration is printed only when isNarrationInPrint() is true and the text is not blank.
                    // It has no trailing newline, so the "Printed on" part starts with one.
                    if(dbUtils.isNarrationInPrint() && crStockRequestMaster.getString(4).trim().length()>0){
                        prntString.append("\n");
                        prntString.append("Narration : "+crStockRequestMaster.getString(4).trim());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        prntString.append("\n");
                        prntString.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crStockRequestMaster.close();
            }
            this.forcheck.append(prntString);
            prntString.delete(0,prntString.length());
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds a stock transfer slip into forcheck, following the same rules and layout as the stock
     * request slip.
     */
    private boolean creatStockTransferData(){

        int count,slNo;
        StringBuilder prntString = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            Cursor crStockTransferMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    +"STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown "
                    +"from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            /*Index:0=ItemID,1=ItemName,2=Qty,3=EQty,4=Unit,5=DQty,6=EDQty,7=DUnit*/
            Cursor crStockTransferDetail=db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if(crStockTransferMaster!=null){
                if(crStockTransferMaster.getCount()>0){
                    prntString.delete(0,prntString.length());
                    crCompany.moveToPosition(0);crStockTransferMaster.moveToPosition(0);
                    prntString.append( StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(!crCompany.getString(4).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(4), 42)+"\n");
                    }
                    if(!crCompany.getString(5).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(5), 42)+"\n");
                    }
                    if(!crCompany.getString(6).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(6), 42)+"\n");
                    }
                    if(!crCompany.getString(7).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder().append("PIN ").append(crCompany.getString(7)).toString(), 42)+"\n");
                    }
                    String strAddress1 = "";
                    if(!crCompany.getString(16).trim().equals("")){
                        strAddress1 = crCompany.getString(16).trim();
                    }
                    if(!crCompany.getString(18).trim().equals("")){
                        if(strAddress1.trim().length()>0){
                            strAddress1 = strAddress1 + "," + crCompany.getString(18).trim();
                        }else{
                            strAddress1 = crCompany.getString(18).trim();
                        }
                    }
                    if(strAddress1.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress1, 42)+"\n");
                    }

                    String strAddress2 = "";
                    if(!crCompany.getString(8).trim().equals("")){
                        strAddress2 = crCompany.getString(8).trim();
                    }
                    if(!crCompany.getString(9).trim().equals("")){
                        if(strAddress2.trim().length()>0){
                            strAddress2 = strAddress2 + "," + crCompany.getString(9).trim();
                        }else{
                            strAddress2 = crCompany.getString(9).trim();
                        }
                    }
                    if(strAddress2.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress2, 42)+"\n");
                    }
                    if(!crCompany.getString(10).trim().equals("")){
                        prntString.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }

                    if(!crCompany.getString(12).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append( permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                .append(crCompany.getString(12).trim()).toString(), 42)+"\n");
                    }
                    if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append("EXCISE NO: ").append(crCompany.getString(39).trim()).toString(), 32)+"\n");
                    }
                    prntString.append("\n");
                    // The title is "STOCK " plus the trimmed TransferType, for example "STOCK
                    // UNLOAD".
                    prntString.append(StringUtils.center("STOCK "+crStockTransferMaster.getString(5).trim(),42)+"\n");
                    prntString.append(seperator);
                    prntString.append("NO."+crStockTransferMaster.getString(0)+"\n");
                    prntString.append(String.format("%-21s","DATE "+ crStockTransferMaster.getString(1)));
                    prntString.append(String.format("%21s","TIME "+crStockTransferMaster.getString(2))+"\n");
                    prntString.append(seperator);
                    prntString.append(String.format("%-10s","Godwon : "));
                    prntString.append(crStockTransferMaster.getString(3)+"\n");
                    // A To Godown line is printed for every transfer type except UNLOAD,
                    // DAMAGETRANSFER and REPLACE.
                    if(!(crStockTransferMaster.getString(5).trim().equals("UNLOAD") || crStockTransferMaster.getString(5).trim().equals("DAMAGETRANSFER") || crStockTransferMaster.getString(5).trim().equals("REPLACE"))){
                        prntString.append(String.format("%-10s","To Godown : "));
                        prntString.append(crStockTransferMaster.getString(6)+"\n");
                    }
                    prntString.append(String.format("%-15s","No Of Items : "));
                    prntString.append(crStockTransferDetail.getCount()+"\n");
                    prntString.append(seperator);
                    prntString.append(String.format("%-4s", "Sln"));
                    prntString.append(String.format("%-23s", "ItemName"));
                    prntString.append(String.format("%10s", "Qty"));
                    prntString.append(String.format("%5s", "Unit")+"\n");
                    prntString.append(seperator);
                    for(count=0;count<crStockTransferDetail.getCount();count++){
                        crStockTransferDetail.moveToPosition(count);
                        slNo=count+1;
                        prntString.append(String.format("%-4s",""+slNo));
                        prntString.append(String.format("%-38s",crStockTransferDetail.getString(1))+"\n");
                        prntString.append(String.format("%27s",""));
                        // DAMAGETRANSFER and REPLACE print the damage quantity and damage unit
                        // (columns 5 and 7) instead of Qty and Unit. The type is compared
                        // case-sensitively after trimming.
                        if(crStockTransferMaster.getString(5).trim().equals("DAMAGETRANSFER") || crStockTransferMaster.getString(5).trim().equals("REPLACE")){
                            prntString.append(String.format("%10s",MRApplication.decimal.format(crStockTransferDetail.getDouble(5))));
                            prntString.append(String.format("%5s",crStockTransferDetail.getString(7).trim())+"\n");
                        }else{
                            prntString.append(String.format("%10s",MRApplication.decimal.format(crStockTransferDetail.getDouble(2))));
                            prntString.append(String.format("%5s",crStockTransferDetail.getString(4).trim())+"\n");
                        }
                    }
                    prntString.append(seperator);
                    crStockTransferDetail.close();
                    if(dbUtils.isNarrationInPrint() && crStockTransferMaster.getString(4).trim().length()>0){
                        prntString.append("\n");
                        prntString.append("Narration : "+crStockTransferMaster.getString(4).trim());
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){
                        prntString.append("\n");
                        prntString.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crStockTransferMaster.close();
            }
            this.forcheck.append(prntString);
            prntString.delete(0,prntString.length());
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Posts message 11 instead of connecting directly, so the connection runs later on the
     * handler's thread. The value must match the one checked in handleMessage.
     */
    private void doConnect() {
        Message message = new Message();
        message.what = 11;
        handler.sendMessage(message);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rugtek_activity_label_receipt_ui);

        mContext = this;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        permissions= Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 42);

        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // Negative top-tear values are clamped to zero, so zero leading lines is allowed. A bottom
        // tear of zero or less falls back to 4 feed lines, so the receipt is never cut flush with
        // the last printed line.
        topTear =Math.max(topTear,0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvPrinter = (TextView)findViewById(R.id.tvPrinter);
        vw_PrintCount =  findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView)findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        // The printer name gets the getPrinterModel() value appended in parentheses only when that value is
        // non-blank after trimming.
        tvPrinter.setText(dbUtils.getPrinter()+ (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
        btnPrint.setEnabled(false);

        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID",0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE",false);

        // Assumes the TYPE extra is present. escPrint compares Type without checking for null.
        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
        {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }
        else{
            vw_PrintCount.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);

    }

    /**
     * Initialize basic parameters
     */
    @Override
    protected void onStart() {
        // Runs on every onStart, before super.onStart, so each return to the foreground builds a
        // fresh printer object and reconnects.
        init();
        super.onStart();
    }

    public void init() {
        curCmdType = currentCmdType;
        textSetting =  new TextSetting();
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

    private void escPrint(String printText)
            throws UnsupportedEncodingException {

        // With no printer, nothing is built or sent and no error is reported.
        if (null == rtPrinter) {
            return;
        }
        Cmd command = new EscFactory().create();
        curESCFontType = null;
        textSetting.setEscFontType(null);
        textSetting.setIsEscSmallCharactor(SettingEnum.Enable);
        // Emits topTear blank lines before any content; with topTear 0 this is an empty string.
        command.append(command.getTextCmd(textSetting, Utils.getNextLineCharaters("\n",topTear)));
        command.append(command.getHeaderCmd());
        command.append(command.getCRCmd());

        // The logo is printed only for non-estimates when enabled and getLogoUrl() is non-empty. The
        // directory path differs for Android R and above.
        if(!isEstimate && dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {
            Bitmap mBitmap = null;

            File direct;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+dbUtils.getCompanyId()+"/Logo/");
            } else {
                direct = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+dbUtils.getCompanyId()+"/Logo/");
            }

            // Creates the logo directory if absent. A missing file then makes decodeFile return
            // null, and the logo is skipped.
            if (!direct.exists()) {

                direct.mkdirs();
            }
            File file = new File(direct, dbUtils.getCompanyId() + ".jpg");
            mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (!isEstimate && dbUtils.isLogoInPrint() && mBitmap != null && dbUtils.getLogoUrl().length() > 0) {
                CommonSetting esc = new  CommonSetting();
                esc.setAlign(1);
                command.append(command.getCommonSettingCmd(esc));
                BitmapSetting imageSetting = new  BitmapSetting();
                imageSetting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
                // Image width is 8 × bmpPrintWidth, which is 320 with the default of 40.
                imageSetting.setBimtapLimitWidth(8  * bmpPrintWidth);
                try {
                    command.append(command.getBitmapCmd(imageSetting, mBitmap));
                } catch (SdkException e) {
                    e.printStackTrace();
                }
            }
        }

        textSetting.setAlign(0);
        command.append(command.getTextCmd(textSetting, printText));
        command.append(command.getLFCRCmd());
        //--- Print QR code ---------------
        if(permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() && Type.equals("SALES") ) {
            Bitmap mBitmap = null;
            mBitmap = Utils.getQrCode2(INDEIQREncryptedData);

            CommonSetting imageSetting = new  CommonSetting();
            imageSetting.setAlign(1);
            command.append(command.getCommonSettingCmd(imageSetting));
            BitmapSetting imageSetting1 = new  BitmapSetting();
            imageSetting1.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
            // QR width is 10 × 40 = 400, larger than the logo's 320.
            imageSetting1.setBimtapLimitWidth(10  * bmpPrintWidth);
            try {
                command.append(command.getBitmapCmd(imageSetting1, mBitmap));
            } catch (SdkException e) {
                e.printStackTrace();
            }

            StringBuilder strBuilder = new StringBuilder();
            strBuilder.delete(0,strBuilder.length());
            strBuilder.append("IRN NUMBER (Sales)\n");
            strBuilder.append(INDEIIRNNumber);
            // Trimming drops stray whitespace around the IRN before exactly one newline is added.
            command.append(command.getTextCmd(textSetting,strBuilder.toString().trim()+"\n"));
            strBuilder.delete(0,strBuilder.length());
        }

        if(permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() && Type.equals("SALESRETURN") ) {
            Bitmap mBitmap = null;
            mBitmap = Utils.getQrCode(RTINDEIQREncryptedData);

            CommonSetting imageSetting = new  CommonSetting();
            imageSetting.setAlign(1);
            command.append(command.getCommonSettingCmd(imageSetting));
            BitmapSetting imageSetting1 = new  BitmapSetting();
            imageSetting1.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
            imageSetting1.setBimtapLimitWidth(10  * bmpPrintWidth);
            try {
                command.append(command.getBitmapCmd(imageSetting1, mBitmap));
            } catch (SdkException e) {
                e.printStackTrace();
            }

            StringBuilder strBuilder = new StringBuilder();
            strBuilder.delete(0,strBuilder.length());
            strBuilder.append("IRN NUMBER (Sales Return)\n");
            strBuilder.append(RTINDEIIRNNumber);
            command.append(command.getTextCmd(textSetting,strBuilder.toString().trim()+"\n"));
            strBuilder.delete(0,strBuilder.length());
        }

        if(Type.equals("SALES") && dbUtils.isSaQrEnabled() && SAQRString.length() >0) {
            Bitmap mBitmap = null;
            mBitmap = Utils.getQrCode(SAQRString);

            CommonSetting imageSetting = new  CommonSetting();
            imageSetting.setAlign(1);
            command.append(command.getCommonSettingCmd(imageSetting));
            BitmapSetting imageSetting1 = new  BitmapSetting();
            imageSetting1.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
            imageSetting1.setBimtapLimitWidth(10  * bmpPrintWidth);
            try {
                command.append(command.getBitmapCmd(imageSetting1, mBitmap));
            } catch (SdkException e) {
                e.printStackTrace();
            }
        }

        // bottomTear blank lines precede the cut, so the end of the text clears the cutter.
        command.append(command.getTextCmd(textSetting, Utils.getNextLineCharaters("\n",bottomTear)));

        // The extra getOpenMoneyBoxCmd() is sent only for SALES when getCashDrawer() is "Yes"; getAllCutCmd() is always sent.
        if(Type.equals("SALES") && dbUtils.getCashDrawer().equals("Yes")) {
            command.append(command.getAllCutCmd());
            command.append(command.getOpenMoneyBoxCmd());
        }else{
            command.append(command.getAllCutCmd());
        }
        // The whole receipt goes to the printer as a single write, only after all parts are
        // assembled.
        rtPrinter.writeMsg(command.getAppendCmds());


    }

    private void tscPrint(String printText)
            throws UnsupportedEncodingException {

        if (null == rtPrinter) {
            return;
        }
        Cmd command = new TscFactory().create();
        CommonSetting label = new CommonSetting();
        // Fixed 80×40 label size with gap 3; printText is rendered as one text block at rotation
        // 0.
        label.setLableSizeBean(new LableSizeBean(80, 40));
        label.setLabelGap(3);
        label.setPrintDirection(PrintDirection.NORMAL);
        label.setSpeedEnum(SpeedEnum.getSpeedEnum("2"));
        command.append(command.getHeaderCmd());
        command.append(command.getCommonSettingCmd(label));
        TextSetting text = new TextSetting();
        text.setTscFontTypeEnum(chooseTscFont);
        text.setTxtPrintPosition(new Position(80,80));
        text.setPrintRotation(PrintRotation.Rotate0);
        text.setxMultiplication(1);
        text.setyMultiplication(1);
        command.append(command.getTextCmd(text,printText,mChartsetName));
        try {
            command.append(command.getPrintCopies(1));
        } catch (SdkException e) {
            e.printStackTrace();
        }
        command.append(command.getEndCmd());

        rtPrinter.writeMsg(command.getAppendCmds());

        // The status listener is registered after the data is sent. It reacts only to print-finish
        // events, toasting success or the PrinterStatusPareseUtils error text.
        rtPrinter.setPrintListener(new PrintListener() {
            @Override
            public void onPrinterStatus(PrinterStatusBean data) {

                if (data.printStatusCmd == PrintStatusCmd.cmd_PrintFinish)
                {
                    if (data.blPrintSucc) {
                        Utils.showToast(String.format("print ok"), 2);
                    } else {
                        Utils.showToast(PrinterStatusPareseUtils.getPrinterStatusStr(data), 1);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View arg0) {

        if (arg0 == btnCancel)
        {
            finish();
        }
        else if (arg0 == btnPrint)
        {
            // Blocks printing once the stored count for this Type and ID has reached
            // printMaxLimit. The check uses <=, so the count equal to the limit is already
            // refused.
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type,ID))
            {
                Utils.showToast("Print Limit Exceeded", 1);
            }
            else
            {
                PrintMposData();
            }
        }
    }

    private void updatePrintCount(boolean init)
    {
        // Posted to the UI thread because it updates tvPrintCount and may be called from a non-UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With init true, only the label is refreshed. Otherwise the stored count is
                // incremented first, so the label shows the new total.
                if(!init){
                    dbUtils.incrementPrintCount(Type,ID);
                }
                // A limit of 0 is displayed as "NA", for example "3/NA", while a limit of 5 shows
                // "3/5".
                tvPrintCount.setText(""+dbUtils.getPrintCount(Type,ID)+"/"+(printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });

    }

    @Override
    protected void onDestroy() {

        // The connection is closed only when getPrinterInterface() is non-null. Any exception is swallowed so
        // super.onDestroy still runs.
        if (rtPrinter != null && rtPrinter.getPrinterInterface() != null) {
            try {

                rtPrinter.disConnect();

            } catch (Exception e) {
            }
        }
        if (crCompany != null) crCompany.close();

        super.onDestroy();
    }
}
