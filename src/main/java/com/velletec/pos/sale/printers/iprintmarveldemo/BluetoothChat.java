/*
 * Builds a text print job for one voucher or report from the local SQLite data and sends it over
 * Bluetooth to a printer, from an Android activity. onCreate reads the TYPE and ID extras and the
 * print settings. onStart either asks for Bluetooth to be turned on or calls setupChat, which
 * creates a BluetoothChatService that reports back through mHandler and connects to the stored
 * printer address. A Print press runs PrintMposData, which reopens the company cursor crCompany,
 * clears the shared forcheck buffer, lets the creat...Data builder chosen by TYPE append its text,
 * and wraps that text in start and tear-gap tags. sendMessageTahi then asks the printer for its
 * battery level, prints only after mHandler reads a reply whose level is not zero, and writes the
 * text piece by piece; for sales, sales returns, receipts and non-detailed orders, a sent job also
 * raises the stored print count that onClick checks against the limit.
 */
package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.text.DecimalFormat;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import java.util.Calendar;
import android.database.sqlite.SQLiteDatabase;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import java.util.List;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import android.content.Intent;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import com.velletec.pos.sale.printers.printerUtils.DeviceListActivity;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * db and dbUtils are reached through BaseActivity, and onCreate points them at MRApplication's
 * instances before any builder can run. The activity is its own click listener for the Print and
 * Cancel buttons. Every builder catches its own exceptions and writes the text to tvMessage, so a
 * failing section leaves forcheck without its text but does not stop PrintMposData from sending
 * the wrapped job.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

	private final long mLastClickTime = 0L;
	/**
	 * btnPrint is enabled by mHandler after a connection is reported. Both buttons get this
	 * activity as listener only when the device has a Bluetooth adapter, because onCreate returns
	 * before setting the listeners otherwise.
	 */
	private View btnPrint;
	private View btnCancel;
	private TextView tvPrinter;
	/**
	 * vw_PrintCount is the row that holds tvPrintCount. onCreate makes it visible only when print
	 * limiting is on and TYPE is one of the count-tracked types, and updatePrintCount fills
	 * tvPrintCount with the "count/limit" text.
	 */
	private View vw_PrintCount;
	private TextView tvPrintCount;
	private DecimalFormat format;
    /**
     * Holds the report text of the current print. Builders append to it, so it must be created
     * before any builder runs.
     */
	private StringBuilder forcheck;
	private SharedPreferences my_Preferences;
	/**
	 * Feature flags from Utils.getApplicationFeatures(), read by every builder. gstTax 1 switches
	 * tax-number labels from TRN to GSTIN; EXCS 1 adds the excise number to headers; GSW 1 limits
	 * the report queries to the current godown; taxSeprate 1 makes the voucher builders read their
	 * ledger lines from the tables ending in 2.
	 */
	private ApplicationPermissions permissions;
	/**
	 * Type is the TYPE extra. It selects the builder in PrintMposData's switch, it is the first
	 * key of the stored print count, and it is passed to the outstanding-balance lookups. A null
	 * Type makes the switch in PrintMposData throw.
	 */
	private String FROM, Type;
	/**
	 * Set from the ISESTIMATE extra, false when absent. Only the two petty expense builders read
	 * it, and when it is true they replace the whole company header with the CompanyName2 setting.
	 */
	private boolean isEstimate = false;
	/**
	 * The ID extra, 0 when absent. Single-voucher builders bind it as the master _id and as the
	 * detail MID, and it is the second key of the print count together with Type.
	 */
	private int ID;

	private static final boolean D = true;

	private static final String TAG = "BluetoothChat";

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * mHandler acts on MESSAGE_STATE_CHANGE, MESSAGE_READ, MESSAGE_DEVICE_NAME and MESSAGE_TOAST;
	 * a MESSAGE_WRITE reaches it and is ignored.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 2;
	/**
	 * The two request codes let onActivityResult tell the device-picker result (2) from the
	 * enable-Bluetooth result (3); they only need to differ from each other.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * currencyNOD is the number of decimals for money, replaced in onCreate by
	 * getCurrencyDecimals. It is spliced into format patterns, so 2 gives "%.2f", and into SQL
	 * round() calls. printMaxLimit comes from dbUtils.getPrintCount() in onCreate; 0 means prints
	 * are never refused and no Copy marker is added.
	 */
	private int currencyNOD = 2, printMaxLimit = 0;

	/**
	 * Every builder's catch writes the exception text here, and onActivityResult writes the
	 * not-enabled message here, so the reason for an empty or missing print stays on screen.
	 */
	private TextView tvMessage;
	/**
	 * The last text passed to sendMessageTahi. It is kept so that mHandler can send the same job
	 * again once the battery reply arrives.
	 */
	private String receivedmsg = "";
	/**
	 * ifbattery is true from a battery reply whose level is not zero until the end of the
	 * following send, which then clears it again. counted holds the result of the last builder for
	 * the count-tracked types and tells sendMessageTahi to raise the print count.
	 */
	private boolean ifbattery = false, counted = false;
	/**
	 * Tag name of the last piece that sendMessageTahi wrote.
	 */
	private String prevCmd = "";
	private String printmsg = "";
	private String printadd = "";
	/**
	 * Text read from the printer is collected here until it is no longer blank, or reaches five
	 * characters, and is then cleared before the level is parsed.
	 */
	private String comparemsg = "";
	/**
	 * Dashed rule built in onCreate with Utils.getSeperatorline("-", 47). Every builder appends it
	 * between sections.
	 */
	private String seperator = "";
	/**
	 * topTear and bottomTear are the tear-gap counts passed to Utils.getNextLineCharaters before
	 * and after the report; onCreate clamps both before any print.
	 */
	private int topTear;
	private int bottomTear;
	/**
	 * Decoded in onCreate when logo printing is on and a logo URL is set; BitmapFactory.decodeFile
	 * leaves it null when the file is missing or cannot be decoded.
	 */
	private Bitmap logoimg = null;
	private String INDEIDetails = "No";
	private String INDEIQREncryptedData = "";
	private String INDEIIRNNumber = "";
	/**
	 * The RTINDEI fields are filled from the sales return master by creatSalesReturnData; the
	 * INDEI fields above keep their initial values throughout the code shown.
	 */
	private String RTINDEIDetails = "No";
	private String RTINDEIQREncryptedData = "";
	private String RTINDEIIRNNumber = "";
	/**
	 * Company header cursor. PrintMposData reopens it on every print, builders read it only by
	 * column position after moveToPosition(0), and onDestroy closes the last one.
	 */
	private Cursor crCompany = null;

	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Array adapter for the conversation thread
	private ArrayAdapter<String> mConversationArrayAdapter;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;

	/**
	 * Runs on each accepted Print press. It closes the previous company cursor so only one stays
	 * open, reopens it, clears forcheck, runs the builder for Type, wraps the result and hands it
	 * to sendMessageTahi. Builders that read crCompany depend on this order: the cursor must exist
	 * before the switch.
	 */
	private void PrintMposData() {
		if (crCompany != null)
			crCompany.close();
		// Builders read crCompany by index, so this query and the godown query must return columns
		// in the same positions. In the godown query's list, 3 is DisplayName, 4 to 6 are Address1
		// to Address3, 7 PinCode, 8 Phone, 9 mobile, 10 Email, 12 GSTIN, 16 Country, 18 State and
		// 39 ExciseNo.
		crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",
				new String[] { dbUtils.getCompanyId() });
		// With godown address printing on, each field comes from GodownMaster when it is not NULL
		// and from CompanyMaster otherwise, through ifnull. The query starts from GodownMaster, so
		// a godown name without a row leaves crCompany empty, and a builder's first getString then
		// throws into its catch.
		if (dbUtils.isPrintGodownAddress()) {
			crCompany.close();
			crCompany = BaseActivity.db.rawQuery(
					"Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
					new String[] { dbUtils.getCompanyId(), dbUtils.getGodown() });
		}
		// Cleared before the switch because builders only append. Without this, a second press
		// would print the first job again ahead of the new one.
		forcheck.setLength(0);
		// Switching on a null Type throws. An unmatched Type leaves forcheck empty.
		switch (Type) {
		case "STOCKITEM":
			creatStockItemData();
			break;

		case "PETTYEXPENSE":
			creatPettyExpenseData();
			break;

		case "SALES":
			// Only sales, sales returns, receipts and non-detailed orders update the print count,
			// once sendMessageTahi got them out.
			counted = creatSalesData();
			break;

		case "SALESRETURN":
			counted = creatSalesReturnData();
			break;

		case "RECEIPT":
			counted = creatReceiptData();
			break;

		case "ORDER":
			if(dbUtils.isPrintODetailsOnly())
				creatSalesOrderDetailsData();
			else {
				counted = creatSalesOrderData();
			}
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

		case "DAILYACTIVITYSUMMARY":
			creatDailyActiveSummaryData();
			break;

		case "STOCKTRANSFER":
			creatStockTransferData();
			break;

		case "PETTYEXPENSEREPORT":
			creatPettyExpenseReportData();
			break;

		case "STOCKREQUEST":
			creatStockRequestData();
			break;

		case "PRODUCTION":
			creatProductionData();
			break;

		case "LSREPORT":
			creatLSReportData();
			break;
			
		case "GRN/GRV":
			creatGRNGRVData();
			break;
			
		case "LSDETAILS":
			creatLSDetailsData();
			break;
		
		case "PHYSICALSTOCK":
			creatPhysicalStockData();
			break;
		}

		// Example: with topTear 0 and bottomTear 4, the job is the two start tags, no leading
		// padding, the report, and the padding that getNextLineCharaters builds for 4. A builder
		// that throws appends nothing, so the job then holds only the tags and padding.
		printmsg = "<0x09><0x00>" + Utils.getNextLineCharaters("<0x0A>", topTear) + forcheck.toString()
				+ Utils.getNextLineCharaters("<0x0A>", bottomTear);
		sendMessageTahi(printmsg);
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on that
	 * thread's looper, and the 1050 ms sleeps here and in sendMessageTahi run on that same thread.
	 * It is passed to BluetoothChatService in setupChat, and the service posts its events to it.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// connected
				case BluetoothChatService.STATE_CONNECTED:
					// On a new connection the conversation list is cleared and the handler waits
					// 1050 ms before enabling Print, so a press cannot start a job before that
					// pause has passed.
					mConversationArrayAdapter.clear();
					try {
						Thread.sleep(1050);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					btnPrint.setEnabled(true);

					break;
				}
				break;
			case MESSAGE_WRITE:

				break;
			case MESSAGE_READ:

				// msg.arg1 is the number of valid bytes in the buffer, so only that many are
				// turned into text; the rest of the array may hold older data.
				byte[] readBuf = (byte[]) msg.obj;
				String readMessage = new String(readBuf, 0, msg.arg1);

				// Chunks accumulate in comparemsg for the length test, but the level below is
				// parsed from the current chunk only.
				comparemsg = comparemsg + readMessage;

				Log.e("ChargeMEssage: ", comparemsg);
				// The test passes for any buffer that is not blank, and also for a blank one once
				// it reaches five characters. A reply of "BL=80" passes at once; a lone space
				// keeps collecting.
				if (comparemsg.length() >= 5 || (comparemsg.trim().isEmpty()) != true) {
					comparemsg = "";
					// Battery reply: print only when the level is not zero
					String x = readMessage;
					// Trace: "BL=80\r\n" trims to "BL=80", loses "BL=" and then every non-digit,
					// leaving "80", so the stored job is sent. "BL=0" leaves "0", nothing is sent,
					// ifbattery stays false and the job waits in receivedmsg until Print is
					// pressed again. A reply with no digits becomes "1" and prints.
					x = x.trim();
					x = x.replace("BL=", "");
					x = x.replaceAll("[^0-9]", "");
					if (x.equals(""))
						x = "1";
					if (!x.equals("0")) {
						ifbattery = true;
						// Calling sendMessageTahi again with ifbattery now true takes its printing
						// branch instead of asking for the level a second time.
						sendMessageTahi(receivedmsg);
					}
				}

				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// Ask the printer for its battery level
	private void checkbattery() {
		byte[] print = { 0x1c, 0x62, 0x00 };

		// The printer's answer comes back as MESSAGE_READ in mHandler, which resumes the job kept
		// in receivedmsg. Nothing is printed until that reply arrives.
		mChatService.write(print);

	}

	/**
	 * BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a null or malformed
	 * hardware address. setupChat wraps this call in a try; the call from onActivityResult does
	 * not.
	 */
	private void connectDevice(String address) {
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

		// Attempt to connect to the device
		mChatService.connect(device);
	}



    /**
     * Formats one day's totals from the SUMMARYDATA extra under the company header: a section for
     * each enabled feature among sales, orders, receipts, payments and sales returns, then
     * expenses. Each money row is a 20-column left label and a 12-column right value, so "Cash
     * Sales AMT" with 1234.5 and currencyNOD 2 gives a 32-column row ending in "1234.50".
     * PrintMposData ignores the return value.
     */
    private boolean creatDailyActiveSummaryData(){
        String datadate = "";
        // Underscore rule from Utils.getSeperatorline, placed after 20 blank columns so that it
        // sits over the 12-column value column before each section total.
        String strItem = Utils.getSeperatorline("_", 12);
        StringBuilder	str = new StringBuilder();
        datadate = getIntent().getStringExtra("DATADATE");
        // A missing SUMMARYDATA extra makes this builder print nothing and still return true.
        DailyAcitveTransactionSummaryData datadata = (DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");
        try{

            if(datadata !=null){
                str.delete(0, str.length());
                // Company header: DisplayName, then each of Address1 to Address3 and the PIN when
                // not blank, then Country and State joined by a comma, Phone and mobile joined the
                // same way, Email, the tax number and, with EXCS on, the excise number. A NULL
                // column makes trim() throw into the catch. The other builders repeat this block.
                crCompany.moveToPosition(0);
                     str.append(crCompany.getString(3)+"<0x0A>");
                if(crCompany.getString(4).trim().length()>0){str.append(crCompany.getString(4)+"<0x0A>");}
                if(crCompany.getString(5).trim().length()>0){str.append(crCompany.getString(5)+"<0x0A>");}
                if(crCompany.getString(6).trim().length()>0){str.append(crCompany.getString(6)+"<0x0A>");}
                if(crCompany.getString(7).trim().length()>0){str.append("PIN "+crCompany.getString(7)+"<0x0A>");}
                String address="";
                if(crCompany.getString(16).trim().length()>0){address=crCompany.getString(16).trim();}
                // Example: Country "India" and State "Kerala" print "India,Kerala"; an empty
                // Country prints only the state, and when both are blank the line is left out.
                if(crCompany.getString(18).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(18).trim();}else {address=crCompany.getString(18).trim();}}
                if(address.trim().length()>0){str.append(address+"<0x0A>");}
                address="";
                if(crCompany.getString(8).trim().length()>0){address=crCompany.getString(8).trim();}
                if(crCompany.getString(9).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(9).trim();}else {address=crCompany.getString(9).trim();}}
                if(address.trim().length()>0){str.append(address+"<0x0A>");}
                if(crCompany.getString(10).trim().length()>0){str.append(crCompany.getString(10).trim()+"<0x0A>");}
                // gstTax 1 labels the number GSTIN; any other value labels it TRN.
                if(crCompany.getString(12).trim().length()>0){str.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"<0x0A>");}
                if(permissions.EXCS == 1){
                    if(crCompany.getString(39).trim().length()>0){str.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");}
                }
                str.append("<0x0A>");
                str.append("DAILY ACTIVITY SUMMARY REPORT<0x0A>");
                str.append(seperator);
                str.append("User : "+dbUtils.getUserName()+"<0x0A>");
                str.append("Godown : "+dbUtils.getGodown()+"<0x0A>");
                str.append("Date : "+datadate+"<0x0A>");
                str.append(seperator);
                if(permissions.sales == 1){
                    str.append("SALES<0x0A>");
                    str.append(String.format("%-20s","Credit Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesCreditTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Cash Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesCashTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","UPI Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesUPITotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Card Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesCardTotAMT)) +"<0x0A>");
                    // Twenty blank columns plus the rule bring the rule over the value column
                    // before Total Sales AMT.
                    str.append(String.format("%20s",""));
                    str.append(strItem);
                    str.append(String.format("%5s",""));
                    str.append(String.format("%-20s","Total Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesTotAMT)) +"<0x0A>");
                }
                if(permissions.salesOrder == 1){
                    str.append("ORDER<0x0A>");
                    str.append(String.format("%-20s","Sales Order AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.orderTotAMT)) +"<0x0A>");
                }
                if(permissions.receipt == 1){
                    str.append("RECEIPT<0x0A>");
                    str.append(String.format("%-20s","Cash Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.CashTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Cheque Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.ChequeTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","UPI Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.UPITotAMT)) +"<0x0A>");
                    // The discount row is added only when discounts are entered in receipts,
                    // matching the receipt and receipt report layouts.
                    if(dbUtils.isAddDiscInReceipt()){
                        str.append(String.format("%-20s","Total Disc AMT"));
                        str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.receiptTotDiscAMT)) +"<0x0A>");
                    }
                    str.append(String.format("%20s",""));
                    str.append(strItem);
                    str.append(String.format("%-20s","Total Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.receiptTotAMT)) +"<0x0A>");
                }
                if(permissions.payment == 1){
                    str.append("PAYMENT<0x0A>");
                    str.append(String.format("%-20s","Cash Payment AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.payCashTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Cheque Payment AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.payChequeTotAMT)) +"<0x0A>");
                    str.append(String.format("%20s",""));
                    str.append(strItem);
                    str.append(String.format("%-20s","Total Payment AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.payTotAMT)) +"<0x0A>");
                }
                if(permissions.salesReturn == 1){
                    str.append("SALES RETURN<0x0A>");
                    str.append(String.format("%-20s","Sales Return AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.srTotAMT)) +"<0x0A>");
                }
                // The expenses section has no permission check and is always printed.
                str.append("EXPENSES<0x0A>");
                str.append(String.format("%-20s","Total Exp.AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.pettyExpToT)) +"<0x0A>");
                str.append(seperator);
                // Reached only when the summary data exists; the null case has already returned
                // without adding text.
                forcheck.append(str);
            }else{
                str.delete(0, str.length());
                return true;
            }

        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
        str.delete(0, str.length());
        return true;
    }

    /**
     * Prints one goods receive note: the master row matched by _id and company, and its lines
     * matched by MID, in the item layout that the stock documents share. A missing master row
     * prints nothing and still returns true.
     */
    private boolean creatGRNGRVData(){
        StringBuilder	str = new StringBuilder();
        Cursor crMaster = null,crDetail=null;
        try{
            crMaster = db.rawQuery("Select VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            crDetail = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});
            if(crMaster!=null){
                if(crMaster.getCount()>0){
                    str.delete(0, str.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    // moveToPosition(0) on crCompany must come before the first getString; on an
                    // empty cursor getString throws and the catch reports it.
                    str.append(crCompany.getString(3)+"<0x0A>");
                    if(crCompany.getString(4).trim().length()>0){str.append(crCompany.getString(4)+"<0x0A>");}
                    if(crCompany.getString(5).trim().length()>0){str.append(crCompany.getString(5)+"<0x0A>");}
                    if(crCompany.getString(6).trim().length()>0){str.append(crCompany.getString(6)+"<0x0A>");}
                    if(crCompany.getString(7).trim().length()>0){str.append("PIN "+crCompany.getString(7)+"<0x0A>");}
                    String address="";
                    if(crCompany.getString(16).trim().length()>0){address=crCompany.getString(16).trim();}
                    if(crCompany.getString(18).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(18).trim();}else {address=crCompany.getString(18).trim();}}
                    if(address.trim().length()>0){str.append(address+"<0x0A>");}
                    address="";
                    if(crCompany.getString(8).trim().length()>0){address=crCompany.getString(8).trim();}
                    if(crCompany.getString(9).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(9).trim();}else {address=crCompany.getString(9).trim();}}
                    if(address.trim().length()>0){str.append(address+"<0x0A>");}
                    if(crCompany.getString(10).trim().length()>0){str.append(crCompany.getString(10).trim()+"<0x0A>");}
                    if(crCompany.getString(12).trim().length()>0){str.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"<0x0A>");}
                    if(permissions.EXCS == 1){
                        if(crCompany.getString(39).trim().length()>0){str.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");}
                    }
                    str.append("<0x0A>");
                    str.append("GRN/GRV<0x0A>");
                    str.append(seperator);
                    // Number on its own line, then DATE and TIME padded 21+21 with a line end.
                    str.append("NO."+crMaster.getString(0)+"<0x0A>");
                    str.append(String.format("%-21s","DATE "+crMaster.getString(1)));
                    str.append(String.format("%21s","TIME "+crMaster.getString(2))+"<0x0A>");
                    str.append(seperator);
                    // "Customer : " is 11 characters, so %-10s adds no padding and the name
                    // follows directly; %-10s only pads and never cuts.
                    str.append(String.format("%-10s","Customer : "));
                    str.append(crMaster.getString(3)+"<0x0A>");
                    str.append(String.format("%-15s","No Of Items : "));
                    str.append(crDetail.getCount()+"<0x0A>");
                    str.append(seperator);
                    // Header widths: Sln 4, ItemName 26, Qty 7, Unit 5, 42 columns in all.
                    str.append(String.format("%-4s","Sln"));
                    str.append(String.format("%-26s","ItemName"));
                    str.append(String.format("%7s","Qty"));
                    str.append(String.format("%5s","Unit")+"<0x0A>");
                    str.append(seperator);
                    // Each item takes two rows. The serial and the name padded to 48, then 30
                    // blank columns so that quantity and unit fall under the Qty and Unit headers,
                    // which start after 4+26 = 30 columns. Quantities are formatted by
                    // MRApplication.decimal.
                    for(int i=0;i<crDetail.getCount();i++){
                        crDetail.moveToPosition(i);
                        str.append(String.format("%-4s",""+(i+1)));
                        str.append(String.format("%-44s",crDetail.getString(1)));
                        str.append(String.format("%30s",""));
                        str.append(String.format("%7s",MRApplication.decimal.format(crDetail.getDouble(2))));
                        str.append(String.format("%5s",crDetail.getString(4).trim())+"<0x0A>");
                    }
                     str.append(seperator);
                    crDetail.close();
                    if(dbUtils.isNarrationInPrint()){
                        if(crMaster.getString(4).trim().length()>0){
                            // The narration has no line end of its own; the Printed on line that
                            // may follow starts with one.
                            str.append("<0x0A>");
                            str.append("Narration : "+crMaster.getString(4).trim());
                        }
                    }
                    if(dbUtils.isPrintDateInBtPrinter()){str.append("<0x0A>");str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"<0x0A>");}
                }

                crMaster.close();
            }
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }


	/**
	 * Prints one ledger statement entry, taken from the DATA extra plus the item and ledger rows
	 * stored under the SERVERID extra. Receipt, Payment and Journal entries list ledger lines with
	 * Dr and Cr; every other type lists items, a subtotal, the ledger lines and the entry total.
	 * This layout is 32 columns wide, not 48.
	 */
	private boolean creatLSDetailsData() {

		StringBuilder buffer = new StringBuilder();;
		try {
			SQLiteDatabase db = BaseActivity.db;
			// Both cursors are keyed by SERVERID, which falls back to 0 when the extra is absent.
			Cursor crLsItems=db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? "
					,new String[]{String.valueOf(getIntent().getIntExtra("SERVERID", 0))});

			Cursor crLsMaster=db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? "
					,new String[]{String.valueOf(getIntent().getIntExtra("SERVERID", 0))});

			LedgerStatementData ledgerStatementData=(LedgerStatementData)getIntent().getSerializableExtra("DATA");
			// LNAME must be present: a null reaches trim() below, throws, and the catch shows the
			// error.
			String ledgerName=getIntent().getStringExtra("LNAME");
			if(ledgerStatementData!=null) {
				buffer.delete(0, buffer.length());
				crCompany.moveToPosition(0);

				buffer.append(crCompany.getString(3)+ "<0x0A>");

				if(crCompany.getString(4).trim().length() > 0)
					buffer.append(crCompany.getString(4)+ "<0x0A>");

				if(crCompany.getString(5).trim().length() > 0)
					buffer.append(crCompany.getString(5)+ "<0x0A>");

				if(crCompany.getString(6).trim().length() > 0)
					buffer.append(crCompany.getString(6)+ "<0x0A>");

				if(crCompany.getString(7).trim().length() > 0)
					buffer.append("PIN "+crCompany.getString(7)+ "<0x0A>");

				String place="";
				if(crCompany.getString(16).trim().length()>0)
					place=crCompany.getString(16).trim();
				if(crCompany.getString(18).trim().length()>0) {
					if(place.trim().length()>0)
						place = place + "," + crCompany.getString(18).trim();
					else
						place = crCompany.getString(18).trim();
				}
				if(place.trim().length()>0)
					buffer.append(place+ "<0x0A>");

				place="";
				if(crCompany.getString(8).trim().length()>0)
					place=crCompany.getString(8).trim();
				if(crCompany.getString(9).trim().length()>0) {
					if(place.trim().length()>0)
						place = place + "," + crCompany.getString(9).trim();
					else
						place = crCompany.getString(9).trim();
				}
				if(place.trim().length()>0)
					buffer.append(place+ "<0x0A>");

				if(crCompany.getString(10).trim().length() > 0)
					buffer.append(crCompany.getString(10).trim()+ "<0x0A>");

				if(crCompany.getString(12).trim().length() > 0)
					buffer.append((permissions.gstTax==1?"GSTIN ":"TRN ") +crCompany.getString(12).trim()+ "<0x0A>");
				if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
					buffer.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");



				buffer.append("<0x0A>");
				buffer.append("LEDGER STATEMENT("+ledgerStatementData.VchTypeMain+")"+ "<0x0A>");

				buffer.append(seperator);
				buffer.append(String.format("%-32s", "VCH.NO : " + ledgerStatementData.VchNo) + "<0x0A>");
				buffer.append(String.format("%-32s", "DATE : "+ledgerStatementData.VchDate)+ "<0x0A>");
				if(ledgerName.trim().length()>0)
					buffer.append(String.format("%-32s", "Customer : "+ledgerName)+ "<0x0A>");
				buffer.append(seperator);
				// The same three-type test chooses the column header here and the body below, so
				// the header always matches the body.
				if(ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {
					buffer.append(String.format("%-12s", "Ledger"));
					buffer.append(String.format("%10s", "Dr"));
					buffer.append(String.format("%10s", "Cr") + "<0x0A>");
				}else{
					buffer.append(String.format("%-32s", "ItemName") + "<0x0A>");
					buffer.append(String.format("%-8s", "Qty"));
					buffer.append(String.format("%10s", "RATE  "));
					buffer.append(String.format("%4s", "DIS%"));
					buffer.append(String.format("%10s", "TOTAL") + "<0x0A>");
				}
				buffer.append(seperator);
				double sTotal=0;
				if(ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {
					for (int i = 0; i < crLsMaster.getCount(); i++) {
						crLsMaster.moveToPosition(i);
						buffer.append(String.format("%-12s", crLsMaster.getString(0).trim()));
						// Dr shows column 2 (DrAmount) and Cr column 1 (CrAmount), for 12+10+10 =
						// 32 columns per ledger line.
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsMaster.getDouble(2))));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsMaster.getDouble(1))) + "<0x0A>");
					}
					crLsMaster.close();
					buffer.append(seperator);
				}else {

					for (int i = 0; i < crLsItems.getCount(); i++) {
						crLsItems.moveToPosition(i);
						buffer.append(String.format("%-32s", crLsItems.getString(1)) + "<0x0A>");
						// Qty is the raw double followed by the unit with no space, so 2 and "KG"
						// give "2.0KG"; the rate likewise carries RateUnit. DIS% is the raw double
						// in four columns, so 12.5 fills "12.5" exactly, and a longer value pushes
						// the rest of the row right.
						buffer.append(String.format("%-8s", crLsItems.getDouble(2) + crLsItems.getString(3)));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsItems.getDouble(4)) + crLsItems.getString(5)));
						buffer.append(String.format("%4s", crLsItems.getDouble(6)));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsItems.getDouble(7))) + "<0x0A>");
						// sTotal sums column 7 (Amount) of the printed items and is shown as
						// S.Total.
						sTotal = sTotal + crLsItems.getDouble(7);
					}
					crLsItems.close();
					buffer.append(seperator);
					buffer.append(String.format("%-10s", "S.Total"));
					buffer.append(String.format("%2s", ":"));
					buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", sTotal)) + "<0x0A>");
					for (int i = 0; i < crLsMaster.getCount(); i++) {
						crLsMaster.moveToPosition(i);
						buffer.append(String.format("%-10s", crLsMaster.getString(0)));
						buffer.append(String.format("%2s", ":"));
						// Each ledger line shows its Cr amount, or its Dr amount when Cr is zero:
						// Cr 0 and Dr 45 print 45.00.
						double creditAmt = (crLsMaster.getDouble(1) == 0 ? crLsMaster.getDouble(2) : crLsMaster.getDouble(1));
						buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", creditAmt)) + "<0x0A>");
					}
					buffer.append(String.format("%-10s", "Total"));
					buffer.append(String.format("%2s", ":"));
					// The entry total uses the same rule on the entry's own CrAmount and DrAmount.
					buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", (ledgerStatementData.CrAmount == 0 ? ledgerStatementData.DrAmount : ledgerStatementData.CrAmount))) + "<0x0A>");
					crLsMaster.close();
				}
				if(ledgerStatementData.Narration.trim().length()>0) {
					buffer.append("<0x0A>");
					buffer.append("Narration : " + ledgerStatementData.Narration.trim()+ "<0x0A>");
				}


			}

			forcheck.append(buffer);
			buffer.delete(0, buffer.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Prints the ledger statement for the FROMDATE to TODATE range: company header, a heading with
	 * the selected ledger name, two rows per voucher, then opening, current and closing totals
	 * taken from the Intent. Statement rows are matched against FILTER on voucher number or
	 * voucher type and on the company.
	 */
	private boolean creatLSReportData() {
		StringBuilder buffer = new StringBuilder();;
		try {
			SQLiteDatabase db = BaseActivity.db;
			Cursor crLsList;
			String ledgerName=getIntent().getStringExtra("FILTER");
			String selLName=getIntent().getStringExtra("LNAME");
			String fromDate=getIntent().getStringExtra("FROMDATE");
			String toDate=getIntent().getStringExtra("TODATE");
			double openingBalance=getIntent().getDoubleExtra("OPENINGBAL",0.0);
			getIntent().getDoubleExtra("CURRENTBAL", 0.0);
			double closingBalance=getIntent().getDoubleExtra("CLOSINGBAL",0.0);
			double currentCR=getIntent().getDoubleExtra("CRTOTAL",0.0);
			double currentDR=getIntent().getDoubleExtra("DRTOTAL",0.0);


			// Select ?,?,? returns a single row echoing LNAME, FROMDATE and TODATE. Android's
			// SQLite binding throws IllegalArgumentException for a null argument, so a missing
			// extra fails here, before the statement query runs, and is reported in tvMessage.
			Cursor crCheckError=db.rawQuery("Select ?,?,?",new String[]{selLName,fromDate,toDate});
			if(crCheckError !=null) {
				if(crCheckError.getCount()>0) {
					String query = "SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate";
					// FILTER is wrapped in % for a LIKE match on VchNo or VchType; a null FILTER
					// becomes the text "%null%" through string concatenation.
					crLsList = db.rawQuery(query, new String[]{fromDate,toDate,BaseActivity.dbUtils.getCompanyId(),"%"+ledgerName+"%","%"+ledgerName+"%"});
					buffer.delete(0, buffer.length());
					crCompany.moveToPosition(0);
					crCheckError.moveToPosition(0);
					buffer.append(crCompany.getString(3) + "<0x0A>");

					if (crCompany.getString(4).trim().length() > 0)
						buffer.append(crCompany.getString(4) + "<0x0A>");

					if (crCompany.getString(5).trim().length() > 0)
						buffer.append(crCompany.getString(5) + "<0x0A>");

					if (crCompany.getString(6).trim().length() > 0)
						buffer.append(crCompany.getString(6) + "<0x0A>");

					if (crCompany.getString(7).trim().length() > 0)
						buffer.append("PIN "+crCompany.getString(7) + "<0x0A>");

					String place = "";
					if (crCompany.getString(16).trim().length() > 0)
						place = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0) {
						if (place.trim().length() > 0)
							place = place + "," + crCompany.getString(18).trim();
						else
							place = crCompany.getString(18).trim();
					}
					if (place.trim().length() > 0)
						buffer.append(place + "<0x0A>");

					place = "";
					if (crCompany.getString(8).trim().length() > 0)
						place = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0) {
						if (place.trim().length() > 0)
							place = place + "," + crCompany.getString(9).trim();
						else
							place = crCompany.getString(9).trim();
					}
					if (place.trim().length() > 0)
						buffer.append(place + "<0x0A>");

					if (crCompany.getString(10).trim().length() > 0)
						buffer.append(crCompany.getString(10).trim() + "<0x0A>");

					if (crCompany.getString(12).trim().length() > 0)
						buffer.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim() + "<0x0A>");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						buffer.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");

					buffer.append("<0x0A>");
					buffer.append("LEDGER STATEMENT" + "<0x0A>");

					buffer.append(seperator);
					// The NO. line prints column 0 of the echo row, which is the LNAME value.
					buffer.append("NO." + crCheckError.getString(0) + "<0x0A>");
					buffer.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "<0x0A>");
					if(selLName.trim().length()>0)
						buffer.append(String.format("%-42s", "LNAME : " + selLName)+ "<0x0A>");
					buffer.append(seperator);
					// Header rows: Sln 4, Vch.Date 12, Vch.Type 10, Vch.No 16, then 4 blank, Dr
					// 12, Cr 12, CL.Bal 14; each is 42 columns.
					buffer.append(String.format("%-4s", "Sln"));
					buffer.append(String.format("%-12s", "Vch.Date"));
					buffer.append(String.format("%-10s", "Vch.Type"));
					buffer.append(String.format("%-16s", "Vch.No") + "<0x0A>");
					buffer.append(String.format("%-4s", ""));
					buffer.append(String.format("%12s", "Dr"));
					buffer.append(String.format("%12s", "Cr"));
					buffer.append(String.format("%14s", "CL.Bal") + "<0x0A>");
					buffer.append(seperator);

					for (int i = 0; i < crLsList.getCount(); i++) {
						crLsList.moveToPosition(i);
						// split(" ")[0] keeps the text before the first space, so a stored date
						// and time prints only the date. Each voucher's first row is date, type
						// and number in 10+10+12; the second is Dr, Cr and the running balance
						// (column 13) in 10+10+12.
						buffer.append(String.format("%-10s", crLsList.getString(4).split(" ")[0]));
						buffer.append(String.format("%-10s", crLsList.getString(5)));
						buffer.append(String.format("%-12s", crLsList.getString(6))+"<0x0A>");
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsList.getDouble(7))));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsList.getDouble(8))));
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", crLsList.getDouble(13))) + "<0x0A>");
					}
					buffer.append(seperator);
					crLsList.close();
					buffer.append(String.format("%-18s", "Total"));
					buffer.append(String.format("%12s", "Dr"));
					buffer.append(String.format("%12s", "Cr") + "<0x0A>");
					buffer.append(seperator);

					buffer.append(String.format("%-18s", "Opening Balance"));
					// The sign chooses the column: a negative opening balance, e.g. -250 with
					// currencyNOD 2, prints "-250.00" under Dr, while zero or positive prints
					// under Cr. The closing balance follows the same rule.
					if (openingBalance < 0) {
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", openingBalance)));
						buffer.append(String.format("%12s",  "") + "<0x0A>");
					} else {
						buffer.append(String.format("%12s", ""));
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", openingBalance)) + "<0x0A>");
					}

					// Current totals come from the DRTOTAL and CRTOTAL extras, 0.0 when absent,
					// and always fill both columns.
					buffer.append(String.format("%-18s", "Current Total"));
					buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", currentDR)));
					buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", currentCR)) + "<0x0A>");
					buffer.append(String.format("%-18s", "Closing Balance"));
					if (closingBalance < 0) {
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", closingBalance)));
						buffer.append(String.format("%12s", "") + "<0x0A>");
					} else {
						buffer.append(String.format("%12s", ""));
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", closingBalance)) + "<0x0A>");
					}
				}
				crCheckError.close();
			}
			forcheck.append(buffer);
			buffer.delete(0, buffer.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}


    /**
     * Lists the current user's sales orders between FROMDATE and TODATE for the company, narrowed
     * to one party when XREQUEST is 1 and to the current godown when GSW is on. The page holds the
     * company header, the count and amount total, and one row per order with the newest _id first;
     * nothing is appended when no order matches.
     */
    private boolean creatOrderReportData() {
        StringBuilder printData = new StringBuilder();
        try {

            String mode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            int LID=getIntent().getIntExtra("LID",0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");

            String strPartyOprs="";
            String strGodown=" ";


            // XREQUEST 1 with LID > 0 filters by PartyID; with LID 0 it matches the party name,
            // with any quote doubled so that a name containing an apostrophe stays inside the SQL
            // literal. The LIKE '%%' tests leave out only rows whose VoucherNo and Party are both
            // NULL.
            if (xRequest==1)
            {
                if (LID > 0)
                    strPartyOprs = " AND PartyID=" + LID + " ";
                else
                    strPartyOprs = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
            }else
                strPartyOprs = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

            // GSW on adds a case-insensitive match on the current godown, quotes doubled as above.
            if (permissions.GSW == 1)
                strGodown = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";

            // A null FILTER makes this switch throw, and the catch reports it.
            switch (mode)
            {
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }

            // Mode is selected as an empty literal, so the Mode cells of this report print as
            // blanks.
            @SuppressLint("Recycle")
            Cursor crDetails = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status," +
                    "'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strPartyOprs + strGodown + " ORDER BY _id desc" ,
                    new String[]{FromDate,ToDate,dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // SUM(1) counts the matching orders. This row is read only after crDetails has
            // returned rows, so neither sum is NULL where it is printed.
            @SuppressLint("Recycle")
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + strPartyOprs +
                    strGodown + " ORDER BY _id desc", new String[]{FromDate,ToDate,dbUtils.getCompanyId(), dbUtils.getAppUser()});

            Cursor crQty= db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " +
                    strPartyOprs + strGodown + " ORDER BY _id desc) GROUP BY Unit",new String[]{FromDate,ToDate,dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (crDetails != null)
            {
                if (crDetails.getCount() > 0)
                {
                    printData.delete(0, printData.length());

                    crCompany.moveToPosition(0);


                    printData.append(crCompany.getString(3) + "<0x0A>");

                    if (crCompany.getString(4).trim().length() > 0) {
                        printData.append(crCompany.getString(4) + "<0x0A>");
                    }

                    if (crCompany.getString(5).trim().length() > 0) {
                        printData.append(crCompany.getString(5) + "<0x0A>");
                    }

                    if (crCompany.getString(6).trim().length() > 0) {
                        printData.append(crCompany.getString(6) + "<0x0A>");

                    }

                    if (crCompany.getString(7).trim().length() > 0) {
                        printData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    }
                    // strGodown is reused as scratch text for the address lines; the queries that
                    // needed its godown filter have already run.
                    strGodown = "";

                    if (crCompany.getString(16).trim().length() > 0) {
                        strGodown = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strGodown.trim().length() > 0)
                            strGodown = strGodown + "," + crCompany.getString(18).trim();
                        else
                            strGodown = crCompany.getString(18).trim();
                    }
                    if (strGodown.trim().length() > 0) {
                        printData.append(strGodown + "<0x0A>");
                    }

                    strGodown = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        strGodown = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strGodown.trim().length() > 0)
                            strGodown = strGodown + "," + crCompany.getString(9).trim();
                        else
                            strGodown = crCompany.getString(9).trim();
                    }

                    if (strGodown.trim().length() > 0) {
                        printData.append(strGodown + "<0x0A>");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        printData.append(crCompany.getString(10).trim() + "<0x0A>");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        if (permissions.gstTax == 1)
                            printData.append("GSTIN " + crCompany.getString(12).trim() + "<0x0A>");
                        else
                            printData.append("TRN " + crCompany.getString(12).trim() + "<0x0A>");
                    }

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            strGodown = crCompany.getString(39).trim();
                            printData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                        }
                    }

                    printData.append("<0x0A>");

                    printData.append("ORDER REPORT" + "<0x0A>");

                    printData.append(seperator);

                    printData.append("Godown : " + dbUtils.getGodown() + "<0x0A>");

                    printData.append("MODE : " + mode + "<0x0A>");
                    printData.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "<0x0A>");

                    if (LNAME.trim().length()>0)
                        printData.append(String.format("%-42s", "LNAME : " + LNAME) + "<0x0A>");

                    // The count header and the Total row carry no line end; each fills 6+15+10+17
                    // = 48 columns.
                    printData.append(String.format("%-6s", ""));
                    printData.append(String.format("%-15s", "Particulars"));
                    printData.append(String.format("%10s", "Count"));
                    printData.append(String.format("%17s",  "Amount"));

                    crTotal.moveToPosition(0);
                    printData.append(String.format("%-6s", ""));
                    printData.append(String.format("%-15s", "Total"));
                    // The count prints as text from SUM(1) and the amount to currencyNOD decimals,
                    // so 3 orders totalling 1500 show "3" and "1500.00".
                    printData.append(String.format("%10s",crTotal.getString(1)));
                    printData.append(String.format("%17s",  String.format("%." + currencyNOD + "f", crTotal.getDouble(0))));

                    crTotal.moveToPosition(1);
                    printData.append(seperator);
                    // With a party filter only the Mode heading is printed, in 42 columns plus a
                    // line end; otherwise Party 40 and Mode 8 fill 48. DATE 12, VchNo 21 and
                    // Amount 15 then make another 48-column row, and the order rows follow the
                    // same layout.
                    if (xRequest==1)
                        printData.append(String.format("%-42s",  "Mode" ) + "<0x0A>");
                    else {
                        printData.append(String.format("%-40s", "Party"));
                        printData.append(String.format("%8s",   "Mode"));
                    }
                    printData.append(String.format("%-12s", "DATE"));
                    printData.append(String.format("%-21s", "VchNo"));
                    printData.append(String.format("%15s",  "Amount"));

                    printData.append(seperator);
                    for (int loop = 0;loop < crDetails.getCount();loop++)
                    {
                        crDetails.moveToPosition(loop);
                        if (xRequest==1)
                            printData.append(String.format("%-42s", crDetails.getString(7).trim())+ "<0x0A>");
                        else {
                            printData.append(String.format("%-40s", crDetails.getString(4).trim()));
                            printData.append(String.format("%8s",   crDetails.getString(7).trim()));
                        }
                        printData.append(String.format("%-12s", crDetails.getString(2).trim()));
                        printData.append(String.format("%-21s", crDetails.getString(3).trim()));
                        printData.append(String.format("%15s",  String.format("%." + currencyNOD + "f", crDetails.getDouble(5))));


                    }
                    printData.append(seperator);
                }

                crDetails.close();
            }
            crTotal.close();
            crQty.close();

            forcheck.append(printData);
            printData.delete(0, printData.length());
            return true;

        } catch (Exception ee) {
            tvMessage.setText(ee.toString());
        }
        return false;
    }

    /**
     * Prints one petty expense voucher matched by _id, with its lines matched by VchID, in a
     * 32-column layout. Text is appended only when the voucher row exists; a missing row still
     * returns true.
     */
    private boolean creatPettyExpenseData() {
        StringBuilder printData = new StringBuilder();
        try {
            @SuppressLint("Recycle")
            Cursor  crMaster = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                            "rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?" ,
                    new String[]{String.valueOf(ID)});

            @SuppressLint("Recycle")
            Cursor crDetails = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?" ,new String[]{String.valueOf(ID)});


            if (crMaster != null)
            {
                if (crMaster.getCount() > 0)
                {
                    printData.delete(0, printData.length());

                    crCompany.moveToPosition(0);

                    crMaster.moveToPosition(0);
                    String strRemarks = "";
                    // For an estimate, the company header is replaced by the value of
                    // dbUtils.getCompanyName2(), printed only when non-empty.
                    if (!isEstimate) {
                        printData.append(crCompany.getString(3) + "<0x0A>");
                        if (crCompany.getString(4).trim().length() > 0) {
                            printData.append(crCompany.getString(4) + "<0x0A>");
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            printData.append(crCompany.getString(5) + "<0x0A>");
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            printData.append(crCompany.getString(6) + "<0x0A>");

                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            printData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                        }

                        if (crCompany.getString(16).trim().length() > 0) {
                            strRemarks = crCompany.getString(16).trim();
                        }

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(18).trim();
                            else
                                strRemarks = crCompany.getString(18).trim();
                        }
                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        strRemarks = "";
                        if (crCompany.getString(8).trim().length() > 0) {
                            strRemarks = crCompany.getString(8).trim();
                        }

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(9).trim();
                            else
                                strRemarks = crCompany.getString(9).trim();
                        }

                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            printData.append(crCompany.getString(10).trim() + "<0x0A>");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            if (permissions.gstTax == 1)
                                printData.append("GSTIN " + crCompany.getString(12).trim() + "<0x0A>");
                            else
                                printData.append("TRN " + crCompany.getString(12).trim() + "<0x0A>");
                        }

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                strRemarks = crCompany.getString(39).trim();
                                printData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                            }
                        }

                        printData.append("<0x0A>");
                    }else{
                        if (dbUtils.getCompanyName2().length() > 0)
                            printData.append(dbUtils.getCompanyName2() + "<0x0A>");
                    }

                    printData.append("PETTY EXPENSE" + "<0x0A>");
                    printData.append(seperator);
                    printData.append("NO." + crMaster.getString(0) + "<0x0A>");
                    printData.append(String.format("%-16s", "DATE " + crMaster.getString(1)));
                    printData.append(String.format("%16s", "TIME " + crMaster.getString(2)) + "<0x0A>");
                    printData.append(seperator);
                    // Each line takes two rows: Particulars padded to 32, then fuel quantity,
                    // meter reading and amount in 10+10+12 = 32 columns.
                    printData.append(String.format("%-32s", "Particulars") + "<0x0A>");
                    printData.append(String.format("%10s", "F.Qty "));
                    printData.append(String.format("%10s",   "Mtr.Read"));
                    printData.append(String.format("%12s", "Amount ") + "<0x0A>");
                    printData.append(seperator);

                    if (crDetails!=null) {
                        for (int loop = 0; loop < crDetails.getCount(); loop++) {
                            crDetails.moveToPosition(loop);
                            printData.append(String.format("%-32s", crDetails.getString(0)) + "<0x0A>");
                            // Fuel quantity and meter reading print as raw doubles, e.g. 12.0,
                            // while the amount below uses currencyNOD decimals.
                            printData.append(String.format("%10s",  crDetails.getDouble(3)));
                            printData.append(String.format("%10s", crDetails.getDouble(2)));
                            printData.append(String.format("%12s", String.format("%." + currencyNOD + "f", crDetails.getDouble(1))) + "<0x0A>");

                        }

                        crDetails.close();
                        printData.append(seperator);
                    }

                    // The footer shows the master ExpenseAmount (column 3), not a sum of the
                    // printed lines.
                    printData.append(String.format("%-12s", "Amount"));
                    printData.append(String.format("%20s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))) + "<0x0A>");

                    // When dbUtils.isPrintDateInBtPrinter() is true, a "Printed on" line with the current time is
                    // added, formatted by MRApplication.dateFormat.
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        printData.append("<0x0A>");
                        printData.append("Printed on " +  MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
                    }
                    forcheck.append(printData);

                    printData.delete(0, printData.length());
                }

                crMaster.close();
            }

            return true;

        } catch (Exception ee) {
            tvMessage.setText(ee.toString());
        }
        return false;
    }

    /**
     * Lists the current user's petty expense vouchers between FROMDATE and TODATE, limited to the
     * current godown when GSW is on. Each voucher prints its date and number, its lines decoded
     * from a JSON column, a rule and its total; the count and grand total follow. Nothing is
     * appended when no voucher matches.
     */
    private boolean creatPettyExpenseReportData() {
        StringBuilder printData = new StringBuilder();
        try {
            String mode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            int LID=getIntent().getIntExtra("LID",0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");

            String strGodown=" ";

            if (permissions.GSW == 1)
                strGodown = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";

            // pd.details holds each voucher's detail lines as a JSON array
            @SuppressLint("Recycle") Cursor  crDetails = db.rawQuery( "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo," +
                    "pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm" +
                    " LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM " +
                    "(SELECT vchID,group_Concat('{\"Particulars\":\"'||replace(replace(Particulars,'\\','\\\\'),'\"','\\\"')" +
                    "||'\",\"Amount\":'||Amount||" +
                    "',\"MeterReading\":'||MeterReading||'," +
                    "\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP " +
                    "By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "
                            + strGodown + " ORDER BY _id desc",
                    new String[]{FromDate,ToDate,dbUtils.getCompanyId(), dbUtils.getAppUser()});

            // The totals query uses the same date, company, user and godown filters as the list,
            // so its count matches the vouchers printed.
            Cursor crTotal = db.rawQuery( "SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
                     + strGodown , new String[]{FromDate,ToDate,dbUtils.getCompanyId(), dbUtils.getAppUser()});


            if (crDetails != null)
            {
                if (crDetails.getCount() > 0)
                {
                    printData.delete(0, printData.length());

                    crCompany.moveToPosition(0);

                    crDetails.moveToPosition(0);
                    String strRemarks="";
                    if (!isEstimate) {
                        printData.append(crCompany.getString(3) + "<0x0A>");
                        if (crCompany.getString(4).trim().length() > 0) {
                            printData.append(crCompany.getString(4) + "<0x0A>");
                        }

                        if (crCompany.getString(5).trim().length() > 0) {
                            printData.append(crCompany.getString(5) + "<0x0A>");
                        }

                        if (crCompany.getString(6).trim().length() > 0) {
                            printData.append(crCompany.getString(6) + "<0x0A>");

                        }

                        if (crCompany.getString(7).trim().length() > 0) {
                            printData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                        }

                        if (crCompany.getString(16).trim().length() > 0) {
                            strRemarks = crCompany.getString(16).trim();
                        }

                        if (crCompany.getString(18).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(18).trim();
                            else
                                strRemarks = crCompany.getString(18).trim();
                        }
                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        strRemarks="";
                        if (crCompany.getString(8).trim().length() > 0) {
                            strRemarks = crCompany.getString(8).trim();
                        }

                        if (crCompany.getString(9).trim().length() > 0) {
                            if (strRemarks.trim().length() > 0)
                                strRemarks = strRemarks + "," + crCompany.getString(9).trim();
                            else
                                strRemarks = crCompany.getString(9).trim();
                        }

                        if (strRemarks.trim().length() > 0) {
                            printData.append(strRemarks + "<0x0A>");
                        }

                        if (crCompany.getString(10).trim().length() > 0) {
                            printData.append(crCompany.getString(10).trim() + "<0x0A>");
                        }

                        if (crCompany.getString(12).trim().length() > 0) {
                            if (permissions.gstTax == 1)
                                printData.append("GSTIN " + crCompany.getString(12).trim() + "<0x0A>");
                            else
                                printData.append("TRN " + crCompany.getString(12).trim() + "<0x0A>");
                        }

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0) {
                                strRemarks = crCompany.getString(39).trim();
                                printData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                            }
                        }

                        printData.append("<0x0A>");
                    }else{
                        if (dbUtils.getCompanyName2().length() > 0)
                            printData.append(dbUtils.getCompanyName2() + "<0x0A>");
                    }

                    printData.append("PETTY EXPENSE REPORT" + "<0x0A>");
                    printData.append(seperator);
                    printData.append("Godown : " + dbUtils.getGodown() + "<0x0A>");
                    printData.append(String.format("%-32s" , "DATE : " + FromDate + " to " + ToDate) + "<0x0A>");
                    printData.append(seperator);
                    printData.append(String.format("%-16s", "DATE"));
                    printData.append(String.format("%-16s",  "VchNo") + "<0x0A>");
                    // The Amount heading is right-aligned across 32 columns on its own row, over
                    // the line amounts and voucher totals.
                    printData.append(String.format("%32s",  "Amount") + "<0x0A>");
                    printData.append(seperator);

                    List<PettyExpenseData.PettyExpenseDetails> details = null;
                    for (int loop = 0;loop < crDetails.getCount();loop++)
                    {
                        crDetails.moveToPosition(loop);
                        // The details JSON is built by string concatenation in SQL, with the
                        // backslashes and double quotes of Particulars escaped between its JSON
                        // quotes. If Amount, MeterReading or FuelQty is NULL, the || chain for that
                        // line yields NULL and group_concat drops it, so that line is missing from
                        // the list.
                        details = new Gson().fromJson(crDetails.getString(6),
                                new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType());

                        printData.append(String.format("%-16s", crDetails.getString(2).trim()));
                        printData.append(String.format("%-16s",  crDetails.getString(3).trim()) + "<0x0A>");

                        // A voucher with no detail rows gets NULL details from the LEFT JOIN. Gson
                        // returns null for null input, and such a voucher prints with no detail
                        // lines.
                        for (int jloop=0;details != null && jloop < details.size();jloop++) {
                            // Each line: Particulars in 16 and the amount in 16. A Particulars
                            // longer than 16 is not cut, so its amount moves right.
                            printData.append(String.format("%-16s", details.get(jloop).Particulars.trim()));
                            printData.append(String.format("%16s", String.format("%." + currencyNOD + "f", details.get(jloop).Amount)) + "<0x0A>");
                        }

                        // A 10-character rule of "=" right-aligned in 32 sits over the voucher
                        // total, which is column 4, ExpenseAmount.
                        printData.append(String.format("%32s", Utils.getSeperatorline("=",10)));
                        printData.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(4))) + "<0x0A>");
                        printData.append( seperator);




                    }

                    if (crTotal!=null) {
                        // A single row is expected. Column 1 is the count and column 0 the amount,
                        // so 4 vouchers totalling 820 print "Total Expense =4" and "Total Expense
                        // AMT=820.00".
                        for (int loop = 0; loop < crTotal.getCount(); loop++) {
                            crTotal.moveToPosition(loop);
                            printData.append( "Total Expense =" + crTotal.getInt(1) + "<0x0A>");
                            printData.append( "Total Expense AMT=" + String.format("%." + currencyNOD + "f", crTotal.getDouble(0))+ "<0x0A>");
                        }
                        crTotal.close();
                        printData.append( seperator);

                    }
                    forcheck.append(printData);
                    printData.delete(0, printData.length());

                }

                crDetails.close();
            }

            return true;

        } catch (Exception ee) {
            tvMessage.setText(ee.toString());
        }
        return false;
    }


	/**
	 * Prints one physical stock voucher: the master row matched by _id and company, then each item
	 * with its quantity and unit, in the two-row item layout of creatGRNGRVData. The Godwon line
	 * shows the voucher's fromGodown column.
	 */
	private boolean creatPhysicalStockData(){
		StringBuilder str= new StringBuilder();
		int i;
		Cursor cr=null, crDetails=null;
		try {
			cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			crDetails= db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});
			if(cr!=null) {
				if(cr.getCount()>0) {
					str.delete(0,str.length());
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					str.append(crCompany.getString(3) + "<0x0A>");

					if (crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "<0x0A>");
					if (crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "<0x0A>");
					if (crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "<0x0A>");
					if (crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "<0x0A>");

					String sTemp="";
					if(crCompany.getString(16).trim().length()>0)
						sTemp=crCompany.getString(16).trim();

					if(crCompany.getString(18).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(18).trim();
						else
							sTemp = crCompany.getString(18).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					sTemp="";
					if(crCompany.getString(8).trim().length()>0)
						sTemp=crCompany.getString(8).trim();

					if(crCompany.getString(9).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(9).trim();
						else
							sTemp = crCompany.getString(9).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					if (crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "<0x0A>");

					if (crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "<0x0A>");
					if(permissions.EXCS==1) {
						if (crCompany.getString(39).trim().length() > 0) {
							str.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
						}
					}

					str.append("<0x0A>");
					str.append("PHYSICAL STOCK<0x0A>");
					str.append(seperator);
					str.append("NO." + cr.getString(0) + "<0x0A>");
					str.append(String.format("%-21s", "DATE " + cr.getString(1)));
					str.append(String.format("%21s", "TIME " + cr.getString(2)) + "<0x0A>");
					str.append(seperator);
					str.append(String.format("%-10s", "Godwon : "));
					str.append(cr.getString(3) + "<0x0A>");
					str.append(String.format("%-15s", "No Of Items : "));
					str.append(crDetails.getCount() + "<0x0A>");

					str.append(seperator);
					str.append(String.format("%-4s", "Sln"));
					str.append(String.format("%-26s", "ItemName"));
					str.append(String.format("%7s", "Qty"));
					str.append(String.format("%5s", "Unit") + "<0x0A>");

					str.append(seperator);
					// The Qty column (2) is printed, not EQty (3); the 30-column pad puts it under
					// the Qty header that starts after 4+26 columns.
					for (i = 0; i < crDetails.getCount(); i++) {
						crDetails.moveToPosition(i);
						str.append(String.format("%-4s", (i + 1) + ""));
						str.append(String.format("%-44s", crDetails.getString(1)));
						str.append(String.format("%30s", ""));
						str.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
						str.append(String.format("%5s", crDetails.getString(4).trim()) + "<0x0A>");
					}
					str.append(seperator);

					crDetails.close();

					if(dbUtils.isNarrationInPrint()) {		//show narration?
						if (cr.getString(4).trim().length()>0) {
							str.append("<0x0A>");
							str.append("Narration : " + cr.getString(4).trim());
						}
					}
					if (dbUtils.isPrintDateInBtPrinter()) {
						str.append("<0x0A>");
						str.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
					}
				}
				cr.close();
			}

			forcheck.append(str);
			str.delete(0,str.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}

	/**
	 * Prints one production voucher: the produced item and quantity, the component lines, the
	 * by-product and scrap lines, then additional, effective and total cost and the cost per
	 * produced unit. ProductionDetails rows are split by BOMItemType: 'Component' goes to the
	 * first list and every other type to the second.
	 */
	private boolean creatProductionData(){
		StringBuilder str = new StringBuilder();
		int i;
		Cursor cr = null, crFCompDetails=null, crFComps=null;
		try {
			cr= db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Godown,PRDItemID,PRDItemName,EPRDQty,SelectedUnit,PRDQty,PRDUnit,BOMName,BatchName,ExpiryDate,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,EffectiveCost,AdditionalCost,TotalProductionCost,Narration from ProductionMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
			crFComps = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and BOMItemType='Component'",new String[]{String.valueOf(ID)});
			crFCompDetails = db.rawQuery("Select BOMItemName,BOMItemQty,BOMItemUnit,BOMItemRate,BOMItemType,TotalAMT,FirstUnit,SecondUnit,ThirdUnit,MUNOD,ALTUNOD,TUNOD,UnitRate from ProductionDetails  where MID=? and NOT BOMItemType='Component'",new String[]{String.valueOf(ID)});


			if(cr!=null) {
				if(cr.getCount()>0) {
					str.delete(0,str.length());
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					str.append(crCompany.getString(3) + "<0x0A>");

					if (crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "<0x0A>");
					if (crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "<0x0A>");
					if (crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "<0x0A>");
					if (crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "<0x0A>");

					String sTemp="";
					if(crCompany.getString(16).trim().length()>0)
						sTemp=crCompany.getString(16).trim();

					if(crCompany.getString(18).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(18).trim();
						else
							sTemp = crCompany.getString(18).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					sTemp="";
					if(crCompany.getString(8).trim().length()>0)
						sTemp=crCompany.getString(8).trim();

					if(crCompany.getString(9).trim().length()>0) {
						if (sTemp.trim().length() > 0)
							sTemp = sTemp + "," + crCompany.getString(9).trim();
						else
							sTemp = crCompany.getString(9).trim();
					}
					if(sTemp.trim().length()>0)
						str.append(sTemp + "<0x0A>");

					if (crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "<0x0A>");

					if (crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "<0x0A>");
					if(permissions.EXCS==1) {
						if (crCompany.getString(39).trim().length() > 0) {
							str.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
						}
					}

					str.append("<0x0A>");
					str.append("PRODUCTION<0x0A>");
					str.append(seperator);
					str.append("NO." + cr.getString(0) + "<0x0A>");
					// Date and time each take a full 32-column row here, unlike the 21+21 row of
					// the other vouchers.
					str.append(String.format("%-32s", "DATE " + cr.getString(1)) + "<0x0A>");
					str.append(String.format("%32s", "TIME " + cr.getString(2)) + "<0x0A>");
					str.append(seperator);
					str.append(String.format("%-10s", "Godown : "));
					str.append(cr.getString(3) + "<0x0A>");
					// "Item Name : " and "PRD QTY : " are longer than or equal to 10 characters;
					// %-10s only pads, so the value simply follows the label.
					str.append(String.format("%-10s", "Item Name : "));
					str.append(cr.getString(5) + "<0x0A>");
					str.append(String.format("%-10s", "BOM : "));
					str.append(cr.getString(10) + "<0x0A>");
					str.append(String.format("%-10s", "PRD QTY : "));
					// Decimals for PRDQty follow PRDUnit: MUNOD (16) when it equals FirstUnit
					// (13), ALTUNOD (17) when it equals SecondUnit (14), else TUNOD (18). Example:
					// unit "KG" equal to FirstUnit with MUNOD 3 prints 4 as "4.000".
					str.append(String.format("%." + (cr.getString(9).trim().equals(cr.getString(13)) ? cr.getInt(16) : (cr.getString(9).trim().equals(cr.getString(14))? cr.getInt(17):cr.getInt(18))) + "f",cr.getDouble(8)) + "<0x0A>");


					str.append(seperator);
					str.append(String.format("%-10s", "Item Name") + "<0x0A>");
					// Item header: %Cost 6, Qty 7, Rate 7, Total 12, 32 columns, under the
					// 32-column name row.
					str.append(String.format("%-6s", "%Cost"));
					str.append(String.format("%7s", "Qty"));
					str.append(String.format("%7s", "Rate"));
					str.append(String.format("%12s", "Total") + "<0x0A>");

					str.append(seperator);
					str.append("Components<0x0A>");
					str.append(seperator);
					for (i = 0; i < crFComps.getCount(); i++) {
						crFComps.moveToPosition(i);

						str.append(String.format("%-32s", crFComps.getString(0)) + "<0x0A>");
						str.append(String.format("%-6s", ""));
						// Component quantities use the same unit rule on their own columns:
						// BOMItemUnit (2) against FirstUnit (6), SecondUnit (7), picking MUNOD
						// (9), ALTUNOD (10) or TUNOD (11).
						str.append(String.format("%7s", String.format("%."+(crFComps.getString(2).trim().equals(crFComps.getString(6))?crFComps.getInt(9):(crFComps.getString(2).trim().equals(crFComps.getString(7))?crFComps.getInt(10):crFComps.getInt(11)))+"f", crFComps.getDouble(1))));
						str.append(String.format("%7s", String.format("%."+currencyNOD+"f", crFComps.getDouble(3))));
						str.append(String.format("%12s", String.format("%."+currencyNOD+"f", crFComps.getDouble(5))) + "<0x0A>");
					}
					str.append(seperator);
					str.append("By_Products/Scraps<0x0A>");
					str.append(seperator);
					for (i = 0; i < crFCompDetails.getCount(); i++) {
						crFCompDetails.moveToPosition(i);

						str.append(String.format("%-32s", crFCompDetails.getString(0)) + "<0x0A>");
						// For by-products the %Cost slot shows column 12 (UnitRate) through
						// MRApplication.decimal; components leave that slot blank.
						str.append(String.format("%-6s", MRApplication.decimal.format(crFCompDetails.getDouble(12))));
						str.append(String.format("%7s", String.format("%."+((crFCompDetails.getString(2).trim().equals(crFCompDetails.getString(6)))?crFCompDetails.getInt(9):crFCompDetails.getString(2).trim().equals(crFCompDetails.getString(7))?crFCompDetails.getInt(10):crFCompDetails.getInt(11))+"f", crFCompDetails.getDouble(1))));
						str.append(String.format("%7s", String.format("%."+currencyNOD+"f", crFCompDetails.getDouble(3))));
						str.append(String.format("%12s", String.format("%."+currencyNOD+"f", crFCompDetails.getDouble(5))) + "<0x0A>");
					}

					str.append(seperator);
					str.append(String.format("%-10s", "Add.Cost"));
					// Add.Cost is column 20 (AdditionalCost) and Eff.Cost column 19
					// (EffectiveCost); Total.Cost below is column 21 (TotalProductionCost), the
					// value the rate per item is based on.
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(20))) + "<0x0A>");
					str.append(String.format("%-10s", "Eff.Cost"));
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(19))) + "<0x0A><0x0A>");

					str.append(String.format("%-10s", "Total.Cost"));
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", cr.getDouble(21))) + "<0x0A>");

					str.append(String.format("%-10s", "Rate.Item"));
					// The rate per item is total production cost divided by PRDQty, passed through
					// dbUtils.roundValue with currencyNOD and suffixed with the unit. For example, 150 / 4
					// with currencyNOD 2 prints "37.50/KG". A PRDQty of 0 gives Infinity or NaN in
					// double division rather than an exception.
					str.append(String.format("%22s", String.format("%."+currencyNOD+"f", dbUtils.roundValue(cr.getDouble(21)/cr.getDouble(8),currencyNOD)) + "/" + cr.getString(9).trim()) + "<0x0A>");
					str.append(seperator);

					crFComps.close();
					crFCompDetails.close();

					// The narration is shown only when dbUtils.isNarrationInPrint() is true and the narration is
					// non-blank.
					if(dbUtils.isNarrationInPrint()) {		//show narration?
						if (cr.getString(22).trim().length()>0) {
							str.append("<0x0A>");
							str.append("Narration : " + cr.getString(22).trim() + "<0x0A>");
						}
					}
					if (dbUtils.isPrintDateInBtPrinter()) {
						str.append("<0x0A>");
						str.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
					}
				}
				cr.close();
			}

			forcheck.append(str);
			str.delete(0,str.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}


	/**
	 * Prints one receipt: company header, number and date, customer block, how it was received,
	 * the amount, optional discount and bill references, optional balances, narration and print
	 * time. Mode (column 13) is "Cash" for cash receipts and the Account value otherwise. A
	 * missing receipt row prints nothing and still returns true.
	 */
	private boolean creatReceiptData() {
		Cursor cr;

		StringBuilder strReceiptData=new StringBuilder();

		try{

			cr=db.rawQuery( "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount," +
					"PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
					"ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate," +
					"chqno,Bankname,Brname,Narration,Discount,ReceivedAmt " +
					"from ReceiptMaster where _id =? and CompanyId=?" , new String[] { String.valueOf(ID),dbUtils.getCompanyId() });

			if (cr!=null){
				if (cr.getCount()>0){
					strReceiptData.delete(0, strReceiptData.length());

					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					//Company Details
					strReceiptData.append(crCompany.getString(3) + "<0x0A>");
					if(crCompany.getString(4).trim().length()>0){
						strReceiptData.append(crCompany.getString(4) + "<0x0A>");
					}
					if(crCompany.getString(5).trim().length()>0){
						strReceiptData.append(crCompany.getString(5) + "<0x0A>");
					}
					if(crCompany.getString(6).trim().length()>0){
						strReceiptData.append(crCompany.getString(6) + "<0x0A>");
					}
					if(crCompany.getString(7).trim().length()>0){
						strReceiptData.append("PIN " + crCompany.getString(7) + "<0x0A>");
					}
					String strCompanyContact="";
					if(crCompany.getString(16).trim().length()>0){
						strCompanyContact=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if (strCompanyContact.trim().length()>0){
							strCompanyContact=strCompanyContact + "," +  crCompany.getString(18).trim();
						}else{
							strCompanyContact=crCompany.getString(18).trim();
						}
					}
					if (strCompanyContact.trim().length()>0){
						strReceiptData.append(strCompanyContact + "<0x0A>");
					}

					String strCompanyEmail="";
					if(crCompany.getString(8).trim().length()>0){
						strCompanyEmail=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if (strCompanyEmail.trim().length()>0){
							strCompanyEmail=strCompanyEmail + "," +  crCompany.getString(9).trim();
						}else{
							strCompanyEmail=crCompany.getString(9).trim();
						}
					}
					if (strCompanyEmail.trim().length()>0){
						strReceiptData.append(strCompanyEmail + "<0x0A>");
					}

					if(crCompany.getString(10).trim().length()>0){
						strReceiptData.append(crCompany.getString(10).trim() + "<0x0A>");
					}

					if(crCompany.getString(12).trim().length()>0){
						if (permissions.gstTax==1){
							strReceiptData.append("GSTIN ");
						}else{
							strReceiptData.append("TRN ");
						}
						strReceiptData.append(crCompany.getString(12).trim()+ "<0x0A>");
					}

					if (permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
						strReceiptData.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");
					}

					strReceiptData.append("<0x0A>");


					strReceiptData.append("RECEIPT<0x0A>");
					strReceiptData.append(seperator);
					//V.No with Dt
					strReceiptData.append("NO." + cr.getString(0) + "<0x0A>");

					// Date and time fill 24+24 = 48 columns with no line end, so the separator
					// follows straight after.
					strReceiptData.append(String.format("%-24s","DATE " + cr.getString(1)));
					strReceiptData.append(String.format("%24s","TIME " + cr.getString(2)));

					strReceiptData.append(seperator);

					//Party Name
					strReceiptData.append(String.format("%-10s","Customer : "));
					strReceiptData.append(cr.getString(5)+ "<0x0A>");

					if(cr.getString(6).trim().length()>0){
						strReceiptData.append(String.format("%-10s",""));
						strReceiptData.append(cr.getString(6)+ "<0x0A>");
					}

					if(cr.getString(7).trim().length()>0){
						strReceiptData.append(String.format("%-10s",""));
						strReceiptData.append(cr.getString(7)+ "<0x0A>");
					}

					if(cr.getString(8).trim().length()>0){
						strReceiptData.append(String.format("%-10s",""));
						strReceiptData.append(cr.getString(8)+ "<0x0A>");
					}

					// The party's tax number uses the same GSTIN or TRN choice as the company
					// line, padded to 10 columns.
					if(cr.getString(11).trim().length()>0){
						String strGstinn="TRN ";
						if (permissions.gstTax==1){
							strGstinn="GSTIN ";
						}
						strReceiptData.append(String.format("%-10s",strGstinn));
						strReceiptData.append(cr.getString(11)+ "<0x0A>");
					}


					strReceiptData.append(seperator);

					strReceiptData.append("Received By : " +cr.getString(13) + "<0x0A>");
					// Cheque number, date, bank and branch print unless the mode is Cash or UPI,
					// so any other account name prints them, from columns 16, 15, 17 and 18.
					if(!cr.getString(13).trim().equals("Cash")&& !cr.getString(13).trim().equals("UPI")){
						strReceiptData.append(" Cheque No     : "+cr.getString(16) + "<0x0A>");
						strReceiptData.append(" Cheque Date   : "+cr.getString(15) + "<0x0A>");
						strReceiptData.append(" Bank Name     : "+cr.getString(17) + "<0x0A>");
						strReceiptData.append(" Branch Name   : "+cr.getString(18) + "<0x0A>");
					}

					strReceiptData.append(seperator);

					// Amount, Discount and Coll.Amount rows each fill 12+36 = 48 columns with no
					// line end.
					strReceiptData.append(String.format("%-12s","Amount"));
					strReceiptData.append(String.format("%36s",String.format("%."  + currencyNOD + "f",cr.getDouble(3))));

					//Show Collection amount
					if (dbUtils.isAddDiscInReceipt()&& cr.getDouble(20)!=0){
						strReceiptData.append(String.format("%-12s", "Discount"));
						strReceiptData.append(String.format("%36s",String.format("%."  + currencyNOD + "f", (cr.getDouble(20) * -1.00))));
						strReceiptData.append(String.format("%-12s", "Coll.Amount"));
						strReceiptData.append(String.format("%36s",String.format("%."  + currencyNOD + "f",cr.getDouble(21))));

					}

					// Bill references need both the BWR permission and the references setting; the
					// rows come from ReceiptDetails by MID.
					if(permissions.BWR == 1 && dbUtils.isRefInRecPrint()){
						Cursor crMasterData;
						crMasterData=db.rawQuery( "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM " +
								"ReceiptDetails WHERE MID=?" , new String[] { String.valueOf(ID)});

						if (crMasterData!=null){
							if(crMasterData.getCount()>0){
								strReceiptData.append(String.format("%-12s","References") + "<0x0A>");
								// Bill-No takes its own 42-column row; B-Amt 16, Pending 13 and
								// Collection 13 make the second 42-column row.
								strReceiptData.append(String.format("%-42s", "Bill-No") + "<0x0A>");
								strReceiptData.append(String.format("%16s","B-Amt"));
								strReceiptData.append(String.format("%13s", "Pending"));
								strReceiptData.append(String.format("%13s", "Collection") + "<0x0A>");
								strReceiptData.append(seperator);
								//Bill Wise Details
								for (int j=0;j<crMasterData.getCount();j++){
									crMasterData.moveToPosition(j);

									strReceiptData.append(String.format("%-32s", crMasterData.getString(3).trim() )+ "<0x0A>");
									// Each amount is tagged by sign: a negative one prints the
									// shortnameCR label and its absolute value, a positive one the
									// shortnameDR label, zero nothing. A BillAmount of -1200
									// prints the CR label followed by "1200.00".
									if (crMasterData.getDouble(4)<0){
										strReceiptData.append(String.format("%16s", this.getResources().getString(R.string.shortnameCR) + String.format("%."  + currencyNOD + "f",(crMasterData.getDouble(4) * -1.00))));
									}else if (crMasterData.getDouble(4)>0){
										strReceiptData.append(String.format("%16s", this.getResources().getString(R.string.shortnameDR) + String.format("%."  + currencyNOD + "f",	crMasterData.getDouble(4))));
									}else{
										strReceiptData.append(String.format("%16s", String.format("%."  + currencyNOD + "f",crMasterData.getDouble(4))));
									}


									if (crMasterData.getDouble(5)<0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(R.string.shortnameCR) + String.format("%."  + currencyNOD + "f", (crMasterData.getDouble(5) * -1.00))));
									}else if (crMasterData.getDouble(5)>0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(R.string.shortnameDR) + String.format("%."  + currencyNOD + "f", crMasterData.getDouble(5))));
									}else{
										strReceiptData.append(String.format("%13s", String.format("%."  + currencyNOD + "f",crMasterData.getDouble(5))));
									}

									if (crMasterData.getDouble(6)<0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(R.string.shortnameCR) + String.format("%."  + currencyNOD + "f", (crMasterData.getDouble(6) * -1.00)))+ "<0x0A>");
									}else if (crMasterData.getDouble(6)>0){
										strReceiptData.append(String.format("%13s", this.getResources().getString(R.string.shortnameDR) +String.format("%."  + currencyNOD + "f", crMasterData.getDouble(6))) + "<0x0A>");
									}else{
										strReceiptData.append(String.format("%13s", String.format("%."  + currencyNOD + "f",crMasterData.getDouble(6))) + "<0x0A>");
									}
								}
								strReceiptData.append(seperator);
							}
							crMasterData.close();
						}

					}

					// Prev.Balance is the party's outstanding before this voucher and Balance the
					// outstanding through it, both looked up by PartyID (column 4), Type and ID.
					// Each prints as amount, a space, then the CR or DR label, right-aligned in
					// 30.
					if (dbUtils.isOutstandingInPrint()){
						strReceiptData.append("<0x0A>");
						strReceiptData.append(String.format("%-12s","Prev.Balance"));
						strReceiptData.append(String.format("%5s",":"));
						double pb=dbUtils.getOutstandingBeforeBill(cr.getInt(4),Type,ID);
						double cb=dbUtils.getOutstandingThroughBill(cr.getInt(4),Type,ID);
						if (pb<0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f",(pb * -1.00)) + " " + this.getResources().getString(R.string.shortnameCR)) + "<0x0A>");
						}else if (pb>0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", pb) + " " + this.getResources().getString(R.string.shortnameDR)) + "<0x0A>");
						}else{
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", pb)) + "<0x0A>");
						}

						strReceiptData.append(String.format("%-12s","Balance"));
						strReceiptData.append(String.format("%5s",":"));

						if (cb<0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", (cb * -1.00)) + " " + this.getResources().getString(R.string.shortnameCR)) + "<0x0A>");
						}else if (cb>0){
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", cb) + " " + this.getResources().getString(R.string.shortnameDR)) + "<0x0A>");
						}else{
							strReceiptData.append(String.format("%30s", String.format("%."  + currencyNOD + "f", cb)) + "<0x0A>");
						}

					}


					if (dbUtils.isNarrationInPrint()){
						if (cr.getString(19).trim().length()>0){
							strReceiptData.append("<0x0A>");
							strReceiptData.append("Narration : " + cr.getString(19).trim());
						}

					}
					if (dbUtils.isPrintDateInBtPrinter()){
						strReceiptData.append("<0x0A>");
						strReceiptData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
					}
				}
				cr.close();
			}
			forcheck.append(strReceiptData);
			strReceiptData.delete(0, strReceiptData.length());
			return true;
		}catch(Exception e){
			tvMessage.setText(e.toString());
			return false;
		}
	}


    /**
     * Lists the current user's receipts between FROMDATE and TODATE with a grand total, a
     * breakdown per payment mode and one row per receipt, narrowed by party, by mode (FILTER CASH,
     * CHEQUE or UPI) and by godown. With discounts in receipts on, discount and collected amounts
     * are added to the totals and rows. Nothing is appended when no receipt matches.
     */
    private boolean creatReceiptReportData() {
        StringBuilder strCreatData = new StringBuilder();
        try {
            String lsMode, strWhere, strGodown = " ";
            String lsFilter = getIntent().getStringExtra("FILTER");
            int liXRequest = getIntent().getIntExtra("XREQUEST", 0);
            int liLID = getIntent().getIntExtra("LID", 0);
            String lsLName = getIntent().getStringExtra("LNAME");
            String lsFromDate = getIntent().getStringExtra("FROMDATE");
            String lsToDate = getIntent().getStringExtra("TODATE");

            if (liXRequest ==  1) {
                if (liLID > 0)
                    strWhere = " AND PartyID="+ liLID+" ";
                else
                    // quotes in the ledger name are escaped for the SQL literal
                    strWhere = " AND Party='" + String.valueOf(lsLName).replace("'", "''") + "' AND (VoucherNo like '%"  + "%' OR Party like '%"  + "%') ";
            } else {
                strWhere = " AND (VoucherNo like '%"  + "%' OR Party like '%"  + "%') ";
            }
            if (permissions.GSW == 1)
                strGodown = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            // Any other FILTER value adds no mode condition; a null FILTER throws in this switch
            // and the catch reports it.
            switch (lsFilter) {
                case "CASH":
                    lsMode =  " AND RMode='Cash' ";
                    break;
                case "CHEQUE":
                    lsMode =  " AND RMode='Cheque' ";
                    break;
                case "UPI":
                    lsMode =  " AND RMode='UPI' ";
                    break;
                default:
                    lsMode = " ";
                    break;
            }

            // All three queries share strWhere, lsMode and strGodown, so the list, the grand total
            // and the per-mode groups cover the same receipts.
            Cursor crRec = db.rawQuery(
                    "SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strWhere + lsMode + strGodown + " ORDER BY pm._id desc",
                    new String[]{lsFromDate, lsToDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            Cursor crTot = BaseActivity.db.rawQuery(
                    "SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strWhere + lsMode + strGodown,
                    new String[]{lsFromDate, lsToDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            Cursor crTotMode = db.rawQuery(
                    "SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + strWhere + lsMode + strGodown + " GROUP BY RMode ORDER BY RMode",
                    new String[]{lsFromDate, lsToDate, dbUtils.getCompanyId(), dbUtils.getAppUser()});

            if (crRec != null) {

                if (crRec.getCount() > 0) {
                    strCreatData.delete(0, strCreatData.length());
                    crCompany.moveToPosition(0);
                    strCreatData.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0) strCreatData.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0) strCreatData.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0) strCreatData.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0) strCreatData.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strMobile = "";
                    if (crCompany.getString(16).trim().length() > 0) strMobile = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strMobile.trim().length() > 0)
                            strMobile = strMobile + "," + crCompany.getString(18).trim();
                        else
                            strMobile = crCompany.getString(18).trim();
                    }
                    if (strMobile.trim().length() > 0) strCreatData.append(strMobile + "<0x0A>");

                    String strGST = "";
                    if (crCompany.getString(8).trim().length() > 0) strGST = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strGST.trim().length() > 0)
                            strGST = strGST + "," + crCompany.getString(9).trim();
                        else
                            strGST = crCompany.getString(9).trim();
                    }

                    if (strGST.trim().length() > 0) strCreatData.append(strGST + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0) strCreatData.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0) strCreatData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");

                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            strCreatData.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    }

                    strCreatData.append("<0x0A>");

                    strCreatData.append("RECEIPT REPORT<0x0A>");
                    strCreatData.append(seperator);

                    strCreatData.append("Godown : " + dbUtils.getGodown() + "<0x0A>");
                    strCreatData.append("MODE : " + lsFilter + "<0x0A>");
                    strCreatData.append(String.format("%-42s", "DATE : " + lsFromDate + " to " + lsToDate) + "<0x0A>");
                    if (lsLName.trim().length() > 0)
                        strCreatData.append(String.format("%-42s", "LNAME : " + lsLName) + "<0x0A>");


                    strCreatData.append(String.format("%-6s", ""));
                    strCreatData.append(String.format("%-15s", "Particulars"));
                    strCreatData.append(String.format("%10s", "Count"));
                    // Summary and row lines in this report end with "\n", while the header lines
                    // use the <0x0A> tag.
                    strCreatData.append(String.format("%17s", "Amount") + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strCreatData.append(String.format("%-6s", ""));
                        strCreatData.append(String.format("%-15s", ""));
                        strCreatData.append(String.format("%10s", "Discount"));
                        strCreatData.append(String.format("%17s", "Col.Amount") + "\n");
                    }

                    crTot.moveToPosition(0);
                    strCreatData.append(String.format("%-6s", ""));
                    strCreatData.append(String.format("%-15s", "Total"));
                    // Column 1 is SUM(1), the receipt count, printed as text; column 0 the amount.
                    // The list has rows here, so neither is NULL.
                    strCreatData.append(String.format("%10s", crTot.getString(1)));
                    strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTot.getDouble(0))) + "\n");
                    if (dbUtils.isAddDiscInReceipt()) {
                        strCreatData.append(String.format("%-21s", ""));
                        strCreatData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTot.getDouble(2))));
                        strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTot.getDouble(3))) + "\n");
                        if (dbUtils.isAddDiscInReceipt()) {
                            strCreatData.append(String.format("%-21s", ""));
                            crTotMode.moveToPosition(0);
                            strCreatData.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTotMode.getDouble(3))));
                            strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotMode.getDouble(4))) + "\n");
                        }
                    }
                    crTot.moveToPosition(1);
                    if (crTotMode != null) {
                        // One row per RMode value, in RMode order, with its count (column 2) and
                        // amount (column 1).
                        for (int i = 0; i < crTotMode.getCount(); i++) {
                            crTotMode.moveToPosition(i);
                            strCreatData.append(String.format("%-6s", ""));
                            strCreatData.append(String.format("%-15s", crTotMode.getString(0)));
                            strCreatData.append(String.format("%10s", crTotMode.getString(2)));
                            strCreatData.append(String.format("%17s", String.format("%." + currencyNOD + "f", crTotMode.getDouble(1))));
                            if (dbUtils.isAddDiscInReceipt()) {
                                strCreatData.append(String.format("%-12s", ""));
                                strCreatData.append(String.format("%15s", "Discount"));
                                strCreatData.append(String.format("%21s", "Col.Amount") + "\n");
                            }
                        }
                        crTotMode.close();
                    }

                    strCreatData.append(seperator);
                    // With a party filter the row starts with Mode in 42 columns and a line end;
                    // otherwise Party 40 and Mode 8 fill 48. Date, number and amount then take
                    // 12+21+15 = 48.
                    if (liXRequest == 1) {
                        strCreatData.append(String.format("%-42s", "Mode") + "<0x0A>");
                    } else {
                        strCreatData.append(String.format("%-40s", "Party"));
                        strCreatData.append(String.format("%8s", "Mode"));
                    }
                    strCreatData.append(String.format("%-12s", "DATE"));
                    strCreatData.append(String.format("%-21s", "VchNo"));
                    strCreatData.append(String.format("%15s", "Amount"));

                    if (dbUtils.isAddDiscInReceipt()) {
                        strCreatData.append(String.format("%-12s", ""));
                        strCreatData.append(String.format("%15s", "Discount"));
                        strCreatData.append(String.format("%21s", "Col.Amount") + "\n");
                    }
                    strCreatData.append(seperator);
                    for (int i = 0; i < crRec.getCount(); i++) {
                        crRec.moveToPosition(i);
                        if (liXRequest == 1) {
                            strCreatData.append(String.format("%-42s", crRec.getString(7).trim()) + "<0x0A>");
                        } else {
                            strCreatData.append(String.format("%-40s", crRec.getString(4).trim()));
                            strCreatData.append(String.format("%8s", crRec.getString(7).trim()));
                        }
                        strCreatData.append(String.format("%-12s", crRec.getString(2).trim()));
                        strCreatData.append(String.format("%-21s", crRec.getString(3).trim()));
                        strCreatData.append(String.format("%15s", String.format("%." + currencyNOD + "f", crRec.getDouble(5))));

                        if (dbUtils.isAddDiscInReceipt()) {
                            strCreatData.append(String.format("%-12s", ""));
                            // Discount is column 8 and the collected amount column 9, both 0.0
                            // when NULL through ifnull in the query.
                            strCreatData.append(String.format("%15s", String.format("%." + currencyNOD + "f", crRec.getDouble(8))));
                            strCreatData.append(String.format("%21s", String.format("%." + currencyNOD + "f", crRec.getDouble(9))) + "\n");
                        }
                    }
                    strCreatData.append(seperator);

                }
                crRec.close();
            }
            crTot.close();
            if (crTotMode != null)
                crTotMode.close();
            forcheck.append(strCreatData);
            strCreatData.delete(0, strCreatData.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }

        return true;
    }

	/**
	 * Prints one sales invoice: company header, a title chosen by tax setup, an optional cash or
	 * credit label and Copy marker, number and date, customer and consignee blocks, item rows,
	 * free items, totals and ledger lines, amount in words, tax summary, payment mode, LPO
	 * details, balances, narration, declaration and print time. Master, lines, ledger lines and
	 * totals come from four queries on ID. A missing master row prints nothing and still returns
	 * true; any exception returns false.
	 */
	private boolean creatSalesData() {
		StringBuilder elements = new StringBuilder();

		try {
			Cursor crSalesMaster = db
					.rawQuery(
							"Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.getCompanyId() });

			// IncRate: with InclusiveRate 'Yes' it is enteredRate rounded to currencyNOD;
			// otherwise enteredRate plus (IGST+CESS)%, so 100 at 18% IGST and no CESS gives
			// 118.00. The tiny 0.00000000000009 added before round lifts values that sit just
			// below a rounding boundary.
			Cursor crSalesDetails = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"
									+ currencyNOD
									+ ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
									+ currencyNOD
									+ ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
							new String[] { String.valueOf(ID) });

			String LTable;

			// taxSeprate 1 reads the ledger lines from SalesLedgerDetails2 instead of
			// SalesLedgerDetails. Only non-zero amounts are kept, either sign.
			if (permissions.taxSeprate == 1) {
				LTable = "SalesLedgerDetails2";
			} else {
				LTable = "SalesLedgerDetails";
			}

			Cursor crSalesLedger = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ LTable
									+ " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });

			// Column 0 is the taxable total; column 1 adds VatAmt, CESSAmt and ExciseAmt and is
			// used for the extra Sub Total.
			Cursor crSalesTot = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crSalesMaster != null) {
				if (crSalesMaster.getCount() > 0) {
					elements.delete(0, elements.length());
					// Stays Credit when SalesMode is empty; any other stored mode replaces it,
					// which decides the credit label, the payment mode block and the Rec.AMT row
					// below.
					String salesmode = "Credit";

					crCompany.moveToPosition(0);
					crSalesMaster.moveToPosition(0);

					if (crSalesMaster.getString(
							crSalesMaster.getColumnIndexOrThrow("SalesMode"))
							.length() > 0) {
						salesmode = crSalesMaster
								.getString(crSalesMaster
										.getColumnIndexOrThrow("SalesMode"));
					}

					// RecId and RecAMT come from the ReceiptMaster row linked to the sale; without
					// one both are 0 through ifnull.
					int RecId = crSalesMaster
							.getInt(crSalesMaster
									.getColumnIndexOrThrow("RecId"));
					double RecAMT = crSalesMaster
							.getDouble(crSalesMaster
									.getColumnIndexOrThrow("RecAMT"));

					elements.append(crCompany.getString(3) + "<0x0A>"); // cmpname

					if (crCompany.getString(4).trim().length() > 0) {
						elements.append(crCompany.getString(4) + "<0x0A>");// add1
					}

					if (crCompany.getString(5).trim().length() > 0) {
						elements.append(crCompany.getString(5) + "<0x0A>"); // add2
					}

					if (crCompany.getString(6).trim().length() > 0) {
						elements.append(crCompany.getString(6) + "<0x0A>"); // add3
					}

					if (crCompany.getString(7).trim().length() > 0) {
						elements.append("PIN " + crCompany.getString(7)
								+ "<0x0A>"); // pin
					}

					String comloc = "";

					if (crCompany.getString(16).trim().length() > 0) {
						comloc = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if (comloc.trim().length() > 0) {
							comloc = comloc + "," + crCompany.getString(18).trim();// comloc
						} else {
							comloc = crCompany.getString(18).trim();
						}
					}

					if (comloc.trim().length() > 0) {
						elements.append(comloc + "<0x0A>");
					}

					comloc = "";

					if (crCompany.getString(8).trim().length() > 0) {
						comloc = crCompany.getString(8).trim();// comloc
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (comloc.trim().length() > 0) {
							comloc = comloc + "," + crCompany.getString(9).trim();// comloc
						} else {
							comloc = crCompany.getString(9).trim();
						}
					}

					if (comloc.trim().length() > 0) {
						elements.append(comloc + "<0x0A>");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						elements.append(crCompany.getString(10).trim()
								+ "<0x0A>"); // MOB
					}

					if (crCompany.getString(12).trim().length() > 0) {
						if (permissions.gstTax == 1) {
							elements.append("GSTIN ");
						} else {
							elements.append("TRN ");
						}
						
						elements.append(crCompany.getString(12).trim() + "<0x0A>"); // GSTIN

					}
					
					if (permissions.EXCS == 1) {
						if ((crCompany.getString(39).trim().length() > 0)) {
							elements.append("EXCISE NO:"
									+ crCompany.getString(39).trim()
									+ "<0x0A>"); // License No
						}
					}

					elements.append("<0x0A>");						 

					// gstTax 1000 or an unregistered or composition company prints INVOICE;
					// otherwise TAX INVOICE when hasTaxSales reports tax for this ID, else BILL OF
					// SUPPLY.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						elements.append("INVOICE<0x0A>");
					} else if (dbUtils.isCompositionCompany()) {
						elements.append("INVOICE<0x0A>");
					} else {
						if (dbUtils.hasTaxSales(ID)) {
							elements.append("TAX INVOICE<0x0A>");
						} else {
							elements.append("BILL OF SUPPLY<0x0A>");
						}
					}

					if (dbUtils.isSalesLblPrint()
							&& salesmode.equals("Credit")) {
						// A credit sale whose linked receipt covers the voucher amount is labelled
						// cash sale: VoucherAmount 500 with RecAMT 500 gives "(cash sale)", RecAMT
						// 300 gives "(credit sale)". A sale with no receipt always shows the
						// credit label.
						if (RecId > 0 && crSalesMaster.getDouble(3) <= RecAMT) {
							elements.append("(cash sale)<0x0A>");
						} else {
							elements.append("(credit sale)<0x0A>");
						}
					}

					//COPY ID//

					if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
						// The Copy marker needs both isLimitPrintCount and a positive printMaxLimit, and appears
						// when getPrintCount for this Type and ID returns more than zero. "%48s" right-aligns
						// it across the full width.
						long printCount = dbUtils.getPrintCount(Type, ID);
						
						if (printCount > 0) {
							elements.append(String.format("%48s", "(Copy)") + "<0x0A>");
						}
					}

					elements.append(seperator);

					// Number on its own line; date and time then fill 24+24 = 48 columns without a
					// line end.
					StringBuilder billNo = new StringBuilder("NO."
							+ crSalesMaster.getString(0));

					billNo.append("<0x0A>"); // BILL NO

					elements.append(billNo);

					StringBuilder billDate = new StringBuilder(String.format(
							"%-24s",
							"DATE " + crSalesMaster.getString(1)));
					billDate.append(String.format("%24s", "TIME "
							+ crSalesMaster.getString(2))); // Date
					// Time
					elements.append(billDate);

					elements.append(seperator);

					elements.append(String.format("%-10s", "Customer : ")); // From

					// A party named exactly "Cash" shows EnteredName (column 14) when one was
					// typed, else "Cash"; any other party prints its name or mailing name as
					// selected by the query.
					if (!crSalesMaster.getString(5).trim().equals("Cash")) {
						elements.append(crSalesMaster.getString(5) + "<0x0A>");
					} else {
						if (crSalesMaster.getString(14).trim().length() > 0) {
							elements.append(crSalesMaster.getString(14).trim()
									+ "<0x0A>");
						} else {
							elements.append(crSalesMaster.getString(5)
									+ "<0x0A>");
						}
					}

					if (crSalesMaster.getString(6).trim().length() > 0) {
						elements.append(String.format("%-10s", ""));
						elements.append(crSalesMaster.getString(6) + "<0x0A>"); // Address
																	// 1
					}

					if (crSalesMaster.getString(7).trim().length() > 0) {
						elements.append(String.format("%-10s", ""));
						elements.append(crSalesMaster.getString(7) + "<0x0A>"); // Address
																	// 2
					}

					if (crSalesMaster.getString(8).trim().length() > 0) {
						elements.append(String.format("%-10s", ""));
						elements.append(crSalesMaster.getString(8) + "<0x0A>"); // Address3
					}

					if (crSalesMaster.getString(11).trim().length() > 0) {
						if (permissions.gstTax == 1) {
							elements.append(String.format("%-10s", "GSTIN "));
						} else {
							elements.append(String.format("%-10s", "TRN "));
						}
						elements.append(crSalesMaster.getString(11) + "<0x0A>");// GSTNO
					}

					elements.append(seperator);
					
					//Consignee Details
					
					elements.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,crSalesMaster, ID, 10, seperator));
					

					// Header: Sln 5 and ItemName 43 make 48; then Qty 7, Unit or Tax 6, Rate 13,
					// Disc 5, Amount 17 make another 48. With the extra quantity field on, its
					// label and Count sit between them on their own row.
					elements.append(String.format("%-5s", "Sln"));
					elements.append(String.format("%-43s", "ItemName"));
					
					if (dbUtils.hasXQtyEntry()) {
						elements.append(String.format("%7s",dbUtils.getXField1Label()));
						elements.append(String.format("%7s", "Count") + "<0x0A>");
					}
					
					elements.append(String.format("%7s", "Qty"));

					String fLine = "Rate";

					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {

						elements.append(String.format("%6s", "Unit"));
					} else {
						elements.append(String.format("%6s", "Tax"));

						if (dbUtils.isIncRateInPrint()
								&& !dbUtils.isPrintBothRate()) {
							fLine = "Inc.Rate";
						}
					}

					elements.append(String.format("%13s", fLine));

					elements.append(String.format("%5s", "Disc"));
					elements.append(String.format("%17s", "Amount"));

					// With isPrintBothRate, a second header line names the inclusive columns and blanks the
					// Qty, Tax and Disc positions so each label sits under its column.
					if (dbUtils.isPrintBothRate()
							&& permissions.gstTax != 1000
							&& !dbUtils.isUnregisteredCompany()) {
						elements.append(String.format("%7s", ""));
						elements.append(String.format("%6s", ""));
						elements.append(String.format("%13s", "Inc.Rate"));
						elements.append(String.format("%5s", ""));
						elements.append(String.format("%17s", "Inc.Amount")
								+ "<0x0A>");
					}

					elements.append(seperator);

					int count = 0;
					boolean isFree = false;
					double inRate = 0;
					// Each line with a positive quantity prints one row pair; free quantities are
					// only noted here and listed after the loop, so a line with Qty 0 and fQty 2
					// appears only under Free Items.
					for (int i = 0; i < crSalesDetails.getCount(); i++) {

						crSalesDetails.moveToPosition(i);

						if (crSalesDetails.getDouble(4) > 0) {
							isFree = true;
						}

						if (crSalesDetails.getDouble(3) > 0) {
							// count numbers only the printed lines, so skipped zero-quantity lines
							// leave no gap in the serials.
							count += 1;

							elements.append(String.format("%-5s", count + ""));
							elements.append(String.format("%-43s",
									crSalesDetails.getString(1)));
							
							// With isXFieldInPrint and an XField value, XQty and XCount print as
							// raw doubles when positive, then a line end; a zero value prints
							// nothing, so the row is shorter.
							if (dbUtils.isXFieldInPrint()) {
								if (crSalesDetails.getString(26).trim().length()>0) {
									elements.append(crSalesDetails.getDouble(27) > 0 ? String
											.format("%7s",crSalesDetails.getDouble(27)) : "");
									elements.append((crSalesDetails.getDouble(28) > 0 ? String
											.format("%7s",crSalesDetails.getDouble(28)) : "")
											+ "<0x0A>");
								}
							}

							// Quantity decimals are MUNOD (column 22), or ALTUNOD (23) when the
							// line unit equals SecondUnit (21). Example: unit "BOX" equal to
							// SecondUnit with ALTUNOD 0 prints 3 as "3".
							int NOD1 = crSalesDetails.getInt(22);
							if (crSalesDetails.getString(5).trim()
									.equals(crSalesDetails.getString(21))) {
								NOD1 = crSalesDetails.getInt(23);
							}

							elements.append(String.format("%7s",String.format("%." + NOD1 + "f",crSalesDetails.getDouble(3))));

							// gstTax 1000 or an unregistered company shows the unit here;
							// otherwise the IGST rate (column 8) through MRApplication.decimal.
							if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
								elements.append(String.format("%6s",crSalesDetails.getString(5)));
							} else {
								elements.append(String.format("%6s", MRApplication.decimal
										.format(crSalesDetails.getDouble(8))));
							}

							double Rate = crSalesDetails.getDouble(6);

							double Amount = crSalesDetails.getDouble(17);

							// Rate and Amount default to the stored Rate and total. The inclusive
							// figures replace them only in tax mode, when isIncRateInPrint holds and isPrintBothRate does
							// not.
							if (permissions.gstTax != 1000
									&& !dbUtils.isUnregisteredCompany()) {
								if (dbUtils.isIncRateInPrint()
										&& !dbUtils.isPrintBothRate()) {
									Rate = crSalesDetails.getDouble(18);

									// With a discount entered, the amount is InTotalAmt (total
									// plus VatAmt and CESSAmt); without one it is quantity times
									// IncRate, so 2 at 118.00 gives 236.00.
									if (crSalesDetails.getDouble(14) > 0) {
										Amount = crSalesDetails.getDouble(19);
									} else {
										Amount = crSalesDetails.getDouble(3)
												* Rate;
									}

								}
							}

							elements.append(String.format("%13s", String
									.format("%." + currencyNOD + "f", Rate)));
							elements.append(String.format("%5s",
									MRApplication.decimal.format(crSalesDetails.getDouble(10))));
							elements.append(String.format("%17s",
									String.format("%." + currencyNOD + "f",
											Amount)));

							if (dbUtils.isPrintBothRate()
									&& permissions.gstTax != 1000
									&& !dbUtils.isUnregisteredCompany()) {

								double Qty = 0;

								// The quantity for the inclusive rate is ConvQty when RateUnit
								// equals FirstUnit, else AConvQty. InTotalAmt 118 over a quantity
								// of 2 gives 59 before roundValue with currencyNOD. A quantity of 0 skips
								// the division, which in double arithmetic would yield Infinity or
								// NaN.
								if (crSalesDetails
										.getString(35)
										.equals(crSalesDetails.getString(20))) {
									Qty = crSalesDetails.getDouble(31);
								} else {
									Qty = crSalesDetails.getDouble(33);
								}

								if (Qty > 0) {
									inRate = dbUtils.roundValue(crSalesDetails.getDouble(19) / Qty, currencyNOD);
								} else {
									inRate = 0;
								}

								elements.append(String.format("%7s", ""));
								elements.append(String.format("%6s", ""));
								elements.append(String.format("%13s", String
										.format("%." + currencyNOD + "f",
												inRate)));
								elements.append(String.format("%5s", ""));
								elements.append(String.format("%17s",
										String.format("%." + currencyNOD
												+ "f", crSalesDetails.getDouble(19)))
										+ "<0x0A>");
							}
						}
					}

					// Free items are listed after the paid ones with "**" in place of a serial and
					// only the free quantity, using the same decimals rule; the other columns stay
					// blank.
					if (isFree) {
						elements.append("*Free Items<0x0A>");

						for (int i = 0; i < crSalesDetails.getCount(); i++) {

							crSalesDetails.moveToPosition(i);

							if (crSalesDetails.getDouble(4) > 0) {
								elements.append(String.format("%-5s", "**"));
								elements.append(String.format("%-43s",
										crSalesDetails.getString(1)));

								int NOD1 = crSalesDetails.getInt(22);
								if (crSalesDetails.getString(5).trim()
										.equals(crSalesDetails.getString(21))) {
									NOD1 = crSalesDetails.getInt(23);
								}

								elements.append(String.format("%7s", String
										.format("%." + NOD1 + "f",
												crSalesDetails.getDouble(4))));
								elements.append(String.format("%6s", ""));
								elements.append(String.format("%13s", ""));
								elements.append(String.format("%5s", ""));
								elements.append(String.format("%17s", ""));
							}
						}
					}

					elements.append(seperator);

					crSalesDetails.close();

					crSalesTot.moveToPosition(0);

					// When isIncRateInPrint holds, an extra Sub Total from column 1 (total plus VatAmt, CESSAmt
					// and ExciseAmt) comes before the taxable amount.
					if (dbUtils.isIncRateInPrint()) {
						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", "Sub Total"));
						elements.append(String.format("%30s", String.format(
								"%." + currencyNOD + "f",
								crSalesTot.getDouble(1))));
						elements.append(seperator);
					}

					// gstTax 1000 or an unregistered company labels the taxable total Sub Total;
					// otherwise Taxable Amt. Either row is 6+12+8+22 = 48 columns with no line
					// end.
					if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", "Sub Total"));
					} else {
						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", "Taxable Amt"));
					}

					elements.append(String.format("%8s", ":"));
					elements.append(String.format("%22s", String.format("%."
							+ currencyNOD + "f", crSalesTot.getDouble(0))));

					crSalesTot.close();

					// Ledger lines such as taxes and charges print their name and Amount (column
					// 2) in the same 48-column layout.
					for (int i = 0; i < crSalesLedger.getCount(); i++) {
						crSalesLedger.moveToPosition(i);

						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", crSalesLedger
								.getString(0).trim()));
						elements.append(String.format("%8s", ":"));
						elements.append(String.format("%22s", String.format(
								"%." + currencyNOD + "f",
								crSalesLedger.getDouble(2))));
					}

					crSalesLedger.close();

					// The total is the stored VoucherAmount (column 3), not a sum of the lines
					// above.
					elements.append(String.format("%-6s", ""));
					elements.append(String.format("%-12s", "Total"));
					elements.append(String.format("%30s", String.format("%."
							+ currencyNOD + "f",
							crSalesMaster.getDouble(3))));

					// The amount in words uses the main currency name and EnglishNumberToWords on
					// VoucherAmount, between two separators.
					if (dbUtils.isAmtInWordsPrint()) {
						elements.append(seperator);
						elements.append("Amount(in words) : " + dbUtils.getMainCurrency() + " "
								+ EnglishNumberToWords.convert(crSalesMaster
										.getDouble(3)) + "<0x0A>");
						elements.append(seperator);
					}

					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
						if (dbUtils.isTaxSummaryInPrint()) {

							// One row per CGST, SGST and IGST combination among lines with IGST >
							// 0. Example: 1000 at CGST 9, SGST 9, IGST 18 gives cgstTot 90,
							// sgstTot 90 and igstTot 180, each rounded to currencyNOD per line
							// before summing.
							Cursor crTax = db
									.rawQuery(
											"Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"
													+ currencyNOD
													+ ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"
													+ currencyNOD
													+ ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"
													+ currencyNOD
													+ ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
											new String[] { String.valueOf(ID),
													dbUtils.getCompanyId() });

							if (crTax != null) {
								if (crTax.getCount() > 0) {
									elements.append(String.format(seperator));
									elements.append(String
											.format("%-16s", "TAX SUMMARY")
											+ "<0x0A>");

									elements.append(String.format("%-10s",
											"Tax.Par"));
									elements.append(String.format("%16s",
											"Value"));
									elements.append(String.format("%16s",
											"Amount") + "<0x0A>");

									for (int j = 0; j < crTax.getCount(); j++) {
										crTax.moveToPosition(j);

										if (permissions.gstTax == 1) {

											// When isPartyStateValid returns true, each rate prints as a CGST and
											// SGST pair, otherwise as a single IGST line.
											if (dbUtils.isPartyStateValid(crSalesMaster.getInt(4),crSalesMaster.getString(5), salesmode)) {
												elements.append(String.format(
														"%-10s", "CGST@"
																+ crTax.getDouble(1)
																+ "%"));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(0))));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(3)))
														+ "<0x0A>");

												elements.append(String.format(
														"%-10s", "SGST@"
																+ crTax.getDouble(2)
																+ "%"));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(0))));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(4)))
														+ "<0x0A>");
											} else {
												elements.append(String.format(
														"%-10s", "IGST@"
																+ crTax.getDouble(6)
																+ "%"));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(0))));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(5)))
														+ "<0x0A>");
											}
										} else {
											// Outside GST setup (gstTax not 1) a single VAT line
											// per rate is printed, using the IGST rate (column 6)
											// and igstTot (column 5).
											elements.append(String.format(
													"%-10s", "VAT@"
															+ crTax.getDouble(6)
															+ "%"));
											elements.append(String
													.format("%16s",
															String.format(
																			"%."
																					+ currencyNOD
																					+ "f",
																			crTax.getDouble(0))));
											elements.append(String
													.format("%16s",
															String.format(
																			"%."
																					+ currencyNOD
																					+ "f",
																			crTax.getDouble(5)))
													+ "<0x0A>");
										}
									}
								}

								crTax.close();
							}
						}
					}

					// Payment Mode

					if (!salesmode.equals("Credit")) {

						// For non-credit sales the RMode stored on the sale is shown; "Account"
						// prints as "Card", and an empty RMode leaves the block out.
						String rMode = crSalesMaster.getString(crSalesMaster
								.getColumnIndexOrThrow("RMode"));

						if (rMode.length() > 0) {

							elements.append(String.format(seperator));

							elements.append(String.format("%-16s",
									"Payment Mode"));

							if (rMode.equals("Account")) {
								rMode = "Card";
							}
							elements.append(String.format("%-26s", rMode)
									+ "<0x0A>");
						}
					}

					// LPONO details

					if (dbUtils.isLpoDetailsInPrint()) {
						// LPO number and date end with "\n" instead of the <0x0A> tag; the block
						// is skipped when the number is blank.
						String LPONO = crSalesMaster
								.getString(crSalesMaster
										.getColumnIndexOrThrow("LPONO")).trim();
						if (LPONO.trim().length() > 0) {
							elements.append(String.format(seperator));
							elements.append("LPO NO :"
									+ LPONO
									+ "\n");
							elements.append("LPO DATE :"
									+
									crSalesMaster
											.getString(
													crSalesMaster
															.getColumnIndexOrThrow("LPODATE"))
									.trim() + "\n");
						}

					}

					// Balance

					if (dbUtils.isOutstandingInPrint()) {
						elements.append("<0x0A>");

						elements.append(String.format("%-12s", "Prev.Balance"));
						elements.append(String.format("%5s", ":"));

						// Both balances are looked up by PartyID (column 4), Type and ID; negative
						// values print their absolute value with the Crstr label, positive ones
						// with Drstr.
						double PrevBal = dbUtils.getOutstandingBeforeBill(crSalesMaster
								.getInt(4), Type, ID);
						double Bal = dbUtils.getOutstandingThroughBill(
								crSalesMaster.getInt(4),
								Type, ID);

						if (PrevBal < 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											PrevBal * -1) + " " + getResources()
											.getString(R.string.Crstr)))
											+ "<0x0A>");
						} else if (PrevBal > 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											PrevBal) + " " + getResources()
											.getString(R.string.Drstr)))
											+ "<0x0A>");
						} else {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											PrevBal))) + "<0x0A>");
						}

						if (salesmode.equals("Credit")) {

							elements.append(String.format("%-12s", "Sales AMT"));
							elements.append(String.format("%5s", ":"));
							elements.append(String.format(
									"%30s",
									(String.format("%." + currencyNOD + "f",
											crSalesMaster.getDouble(3))))
											+ "<0x0A>");

							// For a credit sale with a linked receipt, Rec.AMT is printed and
							// added to the balance: 200 outstanding through the bill plus RecAMT
							// 300 prints a balance of 500.00 with the Drstr label.
							if (RecId > 0) {
								elements.append(String.format("%-12s",
										"Rec.AMT"));
								elements.append(String.format("%5s", ":"));
								elements.append(String.format(
										"%30s",
										(String.format("%." + currencyNOD
												+ "f", RecAMT))) + "<0x0A>");
								Bal = Bal + RecAMT;
							}
						}

						elements.append(String.format("%-12s", "Balance"));
						elements.append(String.format("%5s", ":"));

						if (Bal < 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											Bal * -1) + " " + getResources()
											.getString(R.string.Crstr)))
											+ "<0x0A>");
						} else if (Bal > 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f", Bal)
											+ " " + getResources().getString(R.string.Drstr))) + "<0x0A>");
						} else {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											Bal))) + "<0x0A>");
						}
					}

					if (dbUtils.isNarrationInPrint()) {
						if (crSalesMaster.getString(16).trim().length() > 0) {
							elements.append("<0x0A>");
							elements.append("Narration : "
									+ crSalesMaster.getString(16).trim());
						}
					}

					// The declaration text is chosen by voucher type (column 15, VchType) for
					// SALES; an empty result adds nothing.
					String FText = dbUtils.getVoucherDeclaration("SALES",crSalesMaster.getString(15));
					
					if (FText.length() > 0) {
						elements.append("<0x0A>");
						elements.append(FText);
					}

					if (dbUtils.isPrintDateInBtPrinter()) {
						elements.append("<0x0A>");
						elements.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
										.getTime()) + "<0x0A>");
					}
				}
				crSalesMaster.close();
			}
			forcheck.append(elements);
			
			elements.delete(0, elements.length());
			
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;

		}
		return true;
	}

	/**
	 * Prints a short order slip without a company header: order number, date and time, customer,
	 * then each item with its quantity and free quantity added together. Header and item rows are
	 * 5+36+7 = 48 columns with no line end. A missing order prints nothing and still returns true.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder billDetails = new StringBuilder();

		Cursor crComMaster = null, crItems = null;
		try {
			crComMaster = db
			.rawQuery(
					"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID),dbUtils.getCompanyId() });

			crItems = db
					.rawQuery(
							"Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			if (crComMaster != null) {
				if (crComMaster.getCount() > 0) {

					billDetails.delete(0, billDetails.length());
					crComMaster.moveToPosition(0);

					billDetails.append("SALES ORDER<0x0A>");
					billDetails.append(seperator);
					billDetails.append("NO."
							+ crComMaster.getString(0) + "<0x0A>");
					billDetails.append(String.format("%-24s",
							"DATE " + crComMaster.getString(1)));
					billDetails.append(String.format("%24s",
							"TIME " + crComMaster.getString(2)));
					billDetails.append(seperator);
					billDetails.append(String.format("%-10s", "Customer : "));
					billDetails.append(crComMaster.getString(5) + "<0x0A>");
					
				
					billDetails.append(seperator);
					billDetails.append(String.format("%-5s", "Sln"));
					billDetails.append(String.format("%-36s", "ItemName"));
					
					billDetails.append(String.format("%7s", "Qty"));

					billDetails.append(seperator);

					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						billDetails.append(String.format("%-5s", (i + 1)
								+ ""));
						billDetails.append(String.format("%-36s",
								crItems.getString(1)));
						
						// Qty and fQty are summed before formatting, so 10 with 2 free prints as
						// 12 through MRApplication.decimal.
						billDetails.append(String.format("%7s", MRApplication.decimal
								.format(crItems.getDouble(3)
										+ crItems.getDouble(4)))
								);
					}
					billDetails.append(seperator);
					crItems.close();
				}
				crComMaster.close();
			}
			forcheck.append(billDetails);
			billDetails.delete(0, billDetails.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}

	/**
	 * Prints a full sales order in the invoice layout: company header, number and date, customer
	 * and address, consignee block, items with optional inclusive-rate rows, free items, taxable
	 * amount, ledger lines, total, narration, delivery date, declaration and print time. There is
	 * no title variant, Copy marker, tax summary or balance block.
	 */
	private boolean creatSalesOrderData() {
		// strVT starts as TRN and becomes GSTIN when gstTax is 1; it then labels both the
		// company's and the party's tax numbers.
		String strVT="TRN ";
		StringBuilder billDetails = new StringBuilder();

		Cursor crComMaster = null, crItems = null,crLedger=null,crTotal=null;
		try {
			crComMaster = db
			.rawQuery(
					"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID),dbUtils.getCompanyId() });

			crItems = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
							new String[] { String.valueOf(ID)});


			// taxSeprate 1 reads the order's ledger lines from SalesOrderLedgerDetails2, otherwise
			// SalesOrderLedgerDetails; only non-zero amounts are kept.
			String srTable=permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
			crLedger=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+srTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
			crTotal=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
			boolean gotFree=false;int snod=0;
			if (crComMaster != null) {
				if (crComMaster.getCount() > 0) {

					billDetails.delete(0, billDetails.length());
					crCompany.moveToPosition(0);
					crComMaster.moveToPosition(0);
					billDetails.append(crCompany.getString(3)+"<0x0A>");
					if (crCompany.getString(4).trim().length() > 0)
						billDetails.append(crCompany.getString(4)+"<0x0A>");
					if (crCompany.getString(5).trim().length() > 0)
						billDetails.append(crCompany.getString(5)+"<0x0A>");
					if (crCompany.getString(6).trim().length() > 0)
						billDetails.append(crCompany.getString(6)+"<0x0A>");
			
				
					if (crCompany.getString(7).trim().length() > 0)
						billDetails.append("PIN "+crCompany.getString(7)+"<0x0A>");
					String strAdd1="";
					if (crCompany.getString(16).trim().length() > 0)
						strAdd1=crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
					{
						if(strAdd1.trim().length()>0)
							strAdd1=strAdd1+","+crCompany.getString(18).trim();
						else
							strAdd1=crCompany.getString(18).trim();
					}
					if(strAdd1.trim().length()>0)
						billDetails.append(strAdd1+"<0x0A>");
					
					strAdd1="";
					if (crCompany.getString(8).trim().length() > 0)
						strAdd1=crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
					{
						if(strAdd1.trim().length()>0)
							strAdd1=strAdd1+","+crCompany.getString(9).trim();
						else
							strAdd1=crCompany.getString(9).trim();
					}
					if(strAdd1.trim().length()>0)
						billDetails.append(strAdd1+"<0x0A>");
										
					if (crCompany.getString(10).trim().length() > 0)
						billDetails.append(crCompany.getString(10).trim()+"<0x0A>");
					if (crCompany.getString(12).trim().length() > 0)
						{
							if(permissions.gstTax==1)
								strVT = "GSTIN ";
							billDetails.append(strVT+crCompany.getString(12).trim()+"<0x0A>");
						}
					if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0)
						billDetails.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");
					
					billDetails.append("<0x0A>");
					billDetails.append("SALES ORDER<0x0A>");
					billDetails.append(seperator);
					billDetails.append("NO."
							+ crComMaster.getString(0) + "<0x0A>");
					billDetails.append(String.format("%-24s",
							"DATE " + crComMaster.getString(1)));
					billDetails.append(String.format("%24s",
							"TIME " + crComMaster.getString(2)));
					billDetails.append(seperator);
					billDetails.append(String.format("%-10s", "Customer : "));
					billDetails.append(crComMaster.getString(5) + "<0x0A>");
					if (crComMaster.getString(6).trim().length() > 0) {
						billDetails.append(String.format("%-10s", ""));
						billDetails.append(crComMaster.getString(6)
								+ "<0x0A>");
					}
					if (crComMaster.getString(7).trim().length() > 0) {
						billDetails.append(String.format("%-10s", ""));
						billDetails.append(crComMaster.getString(7)
								+ "<0x0A>");
					}
					if (crComMaster.getString(8).trim().length() > 0) {
						billDetails.append(String.format("%-10s", ""));
						billDetails.append(crComMaster.getString(8)
								+ "<0x0A>");
					}
					if (crComMaster.getString(11).trim().length() > 0) {
						if(permissions.gstTax==1)
							strVT = "GSTIN ";
						billDetails.append(String.format("%-10s", strVT));
						billDetails.append(crComMaster.getString(11)+ "<0x0A>");
					}
					
					
					
					billDetails.append(seperator);
					
					String conData = CustomisedUtils.getConsigneeAddressDetails(Type,permissions, db,
							crComMaster, ID, 10,seperator);
					billDetails.append(conData);
					
					
									
					billDetails.append(String.format("%-5s", "Sln"));
					billDetails.append(String.format("%-43s", "ItemName"));
					if (dbUtils.hasXQtyEntry()) {
						billDetails.append(String.format("%7s",
								dbUtils.getXField1Label()));
						billDetails.append(String.format("%7s",
								"Count")+"<0x0A>");
					}
					
					billDetails.append(String.format("%7s","Qty"));
					if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
						billDetails.append(String.format("%6s","Unit"));
					else
						billDetails.append(String.format("%6s","Tax"));
					billDetails.append(String.format("%13s",
							"Rate"));
						
					billDetails.append(String.format("%5s",
								"Disc"));
					
					billDetails.append(String.format("%17s","Amount"));
					
					if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
					{
						billDetails.append(String.format("%7s",""));
						billDetails.append(String.format("%6s",""));
						billDetails.append(String.format("%13s",
								"Inc.Rate"));
						
						billDetails.append(String.format("%5s","")); 
						billDetails.append(String.format("%17s","Inc.Amount")+"<0x0A>");
					}
					billDetails.append(seperator);
					
					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						if(crItems.getDouble(4)>0)
							gotFree=true;
						
						// Only lines with positive Qty are printed; snod numbers them, so a line
						// with only a free quantity leaves no gap and appears under Free Items.
						if(crItems.getDouble(3)>0)
						{
							snod++;
							billDetails.append(String.format("%-5s", snod+""));
							billDetails.append(String.format("%-43s",
									crItems.getString(1)));
							if(dbUtils.isXFieldInPrint() && crItems.getString(26).trim().length()>0)
							{
								String strBFlds="";
								strBFlds=crItems.getDouble(27)>0?String.format("%7s",crItems.getDouble(27)):"";
								strBFlds=strBFlds+(crItems.getDouble(28)>0?String.format("%7s",crItems.getDouble(28)):"")+"<0x0A>";
								billDetails.append(strBFlds);
							}
							// Quantity decimals follow the invoice rule: MUNOD (22), or ALTUNOD
							// (23) when the unit equals SecondUnit (21).
							int qtyNOD=crItems.getInt(22);
							if(crItems.getString(5).trim().equals(crItems.getString(21)))
								qtyNOD=crItems.getInt(23);
							billDetails.append(String.format("%7s",
									String.format("%."+qtyNOD+"f",crItems.getDouble(3))));
							if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())
								billDetails.append(String.format("%6s",crItems.getString(5)));
							else
								billDetails.append(String.format("%6s",
										MRApplication.decimal.format(crItems.getDouble(8))));
							// Unlike the invoice, the rate and amount here are always the stored
							// Rate (column 6) and total (column 17); inclusive figures appear only
							// on the second row.
							billDetails.append(String.format("%13s",
									String.format("%."+currencyNOD+"f",crItems.getDouble(6))));
							billDetails.append(String.format("%5s",
									MRApplication.decimal.format(crItems
											.getDouble(10))));
							billDetails.append(String.format("%17s",
									String.format("%."+currencyNOD+"f",crItems.getDouble(17))));
							if(dbUtils.isPrintBothRate() && permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())
							{
								double dblRate=0;
								// The quantity for the inclusive rate is ConvQty (31) when
								// RateUnit (35) equals FirstUnit (20), else AConvQty (33).
								// InTotalAmt 118 over a quantity of 2 gives 59.00.
								if(crItems.getString(35).equals(crItems.getString(20)))
									dblRate=crItems.getDouble(31);
								else
									dblRate=crItems.getDouble(33);
								
								// inclusive rate per rate unit; zero when there is no quantity to divide by
								if(dblRate>0)
								  dblRate=dbUtils.roundValue(crItems.getDouble(19)/dblRate,currencyNOD);
								else
								  dblRate=0;
								billDetails.append(String.format("%7s",""));
								billDetails.append(String.format("%6s",""));
								billDetails.append(String.format("%13s",
										String.format("%."+currencyNOD+"f",dblRate)));
								billDetails.append(String.format("%5s",""));
								billDetails.append(String.format("%17s",
										String.format("%."+currencyNOD+"f",crItems.getDouble(19)))+"<0x0A>");
							}
							
						}
					}
					if(gotFree)
					{
						billDetails.append("*Free Items<0x0A>");
						for (int i = 0; i < crItems.getCount(); i++) {
							crItems.moveToPosition(i);
							if(crItems.getDouble(4)>0)
							{
								billDetails.append(String.format("%-5s", "**"));
								billDetails.append(String.format("%-43s",
										crItems.getString(1)));
								
								int qtyNOD=crItems.getInt(22);
								if(crItems.getString(5).trim().equals(crItems.getString(21)))
									qtyNOD=crItems.getInt(23);
								billDetails.append(String.format("%7s",
										String.format("%."+qtyNOD+"f",crItems.getDouble(4))));
								billDetails.append(String.format("%6s",""));
								billDetails.append(String.format("%13s",""));
								billDetails.append(String.format("%5s",""));
								billDetails.append(String.format("%17s",""));
							}
						}
					}
					
					billDetails.append(seperator);
					crItems.close();
					
					crTotal.moveToPosition(0);
					
					if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
						billDetails.append(String.format("%-6s", ""));
						billDetails.append(String.format("%-12s",
							"Taxable Amt"));
					}
					else
					{
						billDetails.append(String.format("%-6s", ""));
					billDetails.append(String.format("%-12s",
							"Sub Total"));
					}
					// The colon here is padded to 7 and the row ends with a line end, 47 columns
					// plus the tag, while the invoice uses 8 and no tag.
					billDetails.append(String.format("%7s", ":"));
					billDetails.append(String
							.format("%22s",
									String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))
									+ "<0x0A>");
					
					crTotal.close();
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						billDetails.append(String.format("%-6s", ""));
						billDetails.append(String.format("%-12s", crLedger.getString(0).trim()));
						billDetails.append(String.format("%7s", ":"));
						billDetails.append(String
								.format("%22s",
										String.format("%."+currencyNOD+"f",crLedger.getDouble(2)))
										+ "<0x0A>");
					}
					crLedger.close();
				
					billDetails.append(String.format("%-6s", ""));
					billDetails.append(String.format("%-12s", "Total"));
					billDetails
							.append(String.format(
									"%30s",
									String.format("%."+currencyNOD+"f",crComMaster
											.getDouble(3))));
						
					
					if (dbUtils.isNarrationInPrint() && crComMaster.getString(14).trim().length() > 0) {
						billDetails.append("<0x0A>");
						billDetails.append("Narration : " + crComMaster.getString(14).trim());
					}
					// The estimated delivery date is printed whenever DeliveryDate (column 15) is
					// not blank; a NULL value throws at trim() and the catch reports it.
					if (crComMaster.getString(15).trim().length() > 0) {
						billDetails.append("<0x0A>");
						billDetails.append("Est Delivery Date : " + crComMaster.getString(15).trim());
					}
					String refApp="";
					// The declaration is chosen by the order's VchType (column 13) for ORDER; an
					// empty result adds nothing.
					refApp = dbUtils.getVoucherDeclaration("ORDER", crComMaster.getString(13));
					if(refApp.length()>0){
						billDetails.append("<0x0A>");
						billDetails.append(refApp);
					}
					if (dbUtils.isPrintDateInBtPrinter())
					{
						billDetails.append("<0x0A>");
						billDetails.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"<0x0A>");
					}
					
				}
				crComMaster.close();
			}
			
			forcheck.append(billDetails);
			billDetails.delete(0, billDetails.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}

// Builds the printable text for a sales report and for a sales return, reading the
// related rows from the database and appending formatted lines to a shared buffer.

    private boolean creatSalesReportData() {
        StringBuilder msg = new StringBuilder();
        try {
            String MODE = getIntent().getStringExtra("FILTER");
            int XRequest = getIntent().getIntExtra("XREQUEST", 0);
            int lid = getIntent().getIntExtra("LID", 0);
            String LName = getIntent().getStringExtra("LNAME");
            String fromdate = getIntent().getStringExtra("FROMDATE");
            String todate = getIntent().getStringExtra("TODATE");

            String filter;
            // XREQUEST 1 with LID > 0 filters by PartyID; with LID 0 it matches the party name,
            // quotes doubled, and a null LNAME becomes the text null in the literal. Other
            // requests add only the LIKE '%%' tests.
            if (XRequest == 1) {
                if (lid > 0) {
                    filter = " AND PartyID=" + lid + " ";
                } else {
                    // Quotes in the party name are doubled so they stay inside the SQL literal
                    filter = " AND Party='" + (LName == null ? null : LName.replace("'", "''")) + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                filter = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            String filters;
            if (permissions.GSW == 1) {
                filters = " AND Godown='" + String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
            } else {
                filters = " ";
            }

            String subFilter = " ";
            // CASH and CREDIT add a SalesMode match; any other FILTER value lists every mode, and
            // a null FILTER throws here into the catch.
            switch (MODE) {
                case "CASH":
                    subFilter = " AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    subFilter = " AND SalesMode='Credit' ";
                    break;
            }
            // For a party named Cash the Party column shows EnteredName when one was typed. Rows
            // come newest _id first.
            Cursor crItem=db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party " +
                    "ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode " +
                    "FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+" ORDER BY _id desc",new String[]{fromdate,todate,BaseActivity.dbUtils.getCompanyId(),BaseActivity.dbUtils.getAppUser()});
            Cursor crAmnt=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+" ORDER BY _id desc",new String[]{fromdate,todate,BaseActivity.dbUtils.getCompanyId(),BaseActivity.dbUtils.getAppUser()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE" +
                    "  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+" ORDER BY _id desc) " +
                    "GROUP BY Unit",new String[]{fromdate,todate,BaseActivity.dbUtils.getCompanyId(),BaseActivity.dbUtils.getAppUser()}).close();
            // Per-mode breakdown, one row per SalesMode with its amount (column 1) and count
            // (column 2), under the same filters as the list.
            Cursor crSubAmnt=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE" +
                    "  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+filter+subFilter+filters+
                    " GROUP BY SalesMode ORDER BY SalesMode",new String[]{fromdate,todate,BaseActivity.dbUtils.getCompanyId(),BaseActivity.dbUtils.getAppUser()});
            if(crItem!=null){
                if (crItem.getCount()>0) {
                    msg.delete( 0, msg.length() );

                    //Company Details
                    crCompany.moveToPosition( 0 );
                    msg.append( crCompany.getString( 3 ) +"<0x0A>");
                    if(crCompany.getString( 4 ).trim().length()>0){
                        msg.append( crCompany.getString( 4 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 5 ).trim().length()>0){
                        msg.append( crCompany.getString( 5 )+"<0x0A>");
                    }
                    if(crCompany.getString( 6 ).trim().length()>0){
                        msg.append( crCompany.getString( 6 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 7 ).trim().length()>0){
                        msg.append( "PIN "+crCompany.getString( 7 ) +"<0x0A>");  //Company Pincode
                    }
                    String contact="";
                    if(crCompany.getString( 16 ).trim().length()>0){
                        contact=crCompany.getString( 16 ).trim();
                    }
                    if(crCompany.getString( 18 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 18 ).trim();
                        }else{
                            contact=crCompany.getString( 18 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact +"<0x0A>" );
                    }
                    contact="";
                    if(crCompany.getString( 8 ).trim().length()>0){
                        contact=crCompany.getString( 8 ).trim();
                    }
                    if(crCompany.getString( 9 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 9 ).trim();
                        }else{
                            contact=crCompany.getString( 9 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact+"<0x0A>");
                    }
                    if(crCompany.getString( 10 ).trim().length()>0){
                        msg.append( crCompany.getString( 10 ).trim()+"<0x0A>" );
                    }
                    if(crCompany.getString( 12 ).trim().length()>0){
                        msg.append( (permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString( 12 ).trim()+"<0x0A>" ); //Company TRN/GSTIN
                    }

                    if(permissions.EXCS==1){
                        if(crCompany.getString( 39 ).trim().length()>0){
                            msg.append("EXCISE NO:"+crCompany.getString( 39 ).trim()+"<0x0A>");
                        }
                    }


                    msg.append("<0x0A>");
                    msg.append( "SALES REPORT<0x0A>" );
                    msg.append(seperator);
                    msg.append( "Godown : "+BaseActivity.dbUtils.getGodown()+"<0x0A>" );
                    msg.append( "MODE : "+MODE+"<0x0A>" );
                    // DATE and LNAME are each padded to 48 with no line end, and a null LNAME
                    // throws at trim().
                    msg.append(String.format("%-48s", "DATE : " + fromdate + " to " + todate));
                    if(LName.trim().length()>0){
                        msg.append(String.format("%-48s", "LNAME : " + LName));
                    }
                    msg.append(String.format("%-6s", ""));
                    msg.append(String.format("%-15s", "Particulars"));
                    msg.append(String.format("%10s", "Count"));
                    msg.append(String.format("%17s", "Amount"));
                    // Column 1 is SUM(1), the invoice count, printed as text; the list has rows
                    // here, so neither sum is NULL.
                    crAmnt.moveToPosition(0);
                    msg.append(String.format("%-6s", ""));
                    msg.append(String.format("%-15s", "Total"));
                    msg.append(String.format("%10s", crAmnt.getString(1)));
                    msg.append(String.format("%17s", String.format("%." + currencyNOD + "f", crAmnt.getDouble(0))));
                    crAmnt.moveToPosition(1);
                    if(crSubAmnt!=null){
                        for(int i=0;i<crSubAmnt.getCount();i++){
                            crSubAmnt.moveToPosition(i);
                            msg.append(String.format("%-6s", ""));
                            msg.append(String.format("%-15s", crSubAmnt.getString(0)));
                            msg.append(String.format("%10s", crSubAmnt.getString(2)));
                            msg.append(String.format("%17s", String.format("%." + currencyNOD + "f", crSubAmnt.getDouble(1))));
                        }
                        crSubAmnt.close();
                    }
                    msg.append(seperator);
                    String hdtitle;
                    // With a party filter only Mode fills 42 columns; otherwise Party 40 and Mode
                    // 8. DATE 12, VchNo 21 and Amount 15 follow, and each invoice row below uses
                    // the same widths.
                    if(XRequest==1){
                        hdtitle=String.format("%-42s", "Mode");
                        msg.append( hdtitle+"<0x0A>" );
                    }else{
                        hdtitle=String.format("%-40s", "Party");
                        msg.append( hdtitle);
                        hdtitle=String.format("%8s", "Mode");
                        msg.append(hdtitle);
                    }
                    hdtitle=String.format("%-12s", "DATE");
                    msg.append( hdtitle );
                    hdtitle=String.format("%-21s", "VchNo");
                    msg.append( hdtitle);
                    hdtitle=String.format("%15s", "Amount");
                    msg.append( hdtitle);
                    msg.append( seperator );

                    String VNo = "",Party="";
                    double Amount=0;
                    String Mode;
                    for (int i = 0; i < crItem.getCount(); i++) {
                        crItem.moveToPosition( i );
                        Mode=crItem.getString( 7 ).trim();
                        String vchDate=crItem.getString( 2 ).trim();
                        VNo=crItem.getString( 3 ).trim();
                        Amount=crItem.getDouble( 5 );
                        if(XRequest==1){
                            hdtitle=String.format("%-42s", Mode);
                            msg.append(hdtitle);
                        }else{
                            Party=crItem.getString( 4 ).trim();
                            hdtitle=String.format("%-40s",Party);
                            msg.append( hdtitle );
                            hdtitle=String.format("%8s", Mode);
                            msg.append( hdtitle );
                        }
                        hdtitle=String.format("%-12s", vchDate);
                        msg.append( hdtitle );
                        hdtitle=String.format("%-21s", VNo);
                        msg.append( hdtitle);
                        hdtitle=String.format("%15s", String.format("%." + currencyNOD + "f", Amount));
                        msg.append( hdtitle);
                    }
                    msg.append(seperator);
                }
                crItem.close();
            }
            crAmnt.close();
            forcheck.append( msg );
            msg.delete(0,msg.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints one sales return: company header, number, date, optional return mode, customer block,
     * item rows, taxable amount, ledger lines, total, optional balances, narration and print time.
     * It also stores the master's INDEIDetails, INDEIQREncryptedData and INDEIIRNNumber, trimmed,
     * in the RTINDEI fields. A missing master row prints nothing and still returns true.
     */
    private boolean creatSalesReturnData() {
        StringBuilder msg = new StringBuilder();
        try {
            //Initialize SQL cursor for sales return voucher.
            Cursor crMaster = db.rawQuery( "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf( ID ), BaseActivity.dbUtils.getCompanyId()} );
            //Initialize SQL cursor for item details.
            Cursor crTran = db.rawQuery( "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf( ID )} );
            //Run SQL query for tax details.
            db.rawQuery( "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+"))" +
                    " igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",new String[] {String.valueOf(ID)}
            ).close();
            String LedgerTable="";
            if(permissions.taxSeprate==1){
                LedgerTable="SalesReturnLedgerDetails2";
            }else{
                LedgerTable="SalesReturnLedgerDetails";
            }
            //Initialize SQL cursor for ledgers.
            Cursor crCharges = db.rawQuery( "Select Ledger,ifnull(Rate,0) as Rate,Amount from "+LedgerTable+" where MID=? " +
                    "and (Amount>0 OR Amount<0)", new String[]{String.valueOf( ID )} );

            // Column 0 is the taxable total printed below; column 1 also adds VAT, CESS and
            // RTDExciseAmt.
            Cursor crTotals = db.rawQuery( "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?",new String[] {String.valueOf(ID)} );

            // Check for existence of data
            if (crMaster!= null) {
                if (crMaster.getCount() > 0) {
                    msg.delete( 0, msg.length() );
                    //Company Details
                    crCompany.moveToPosition( 0 );
                    crMaster.moveToPosition( 0 );

                    // ifnull in the query gives these columns "No" or "" instead of NULL, so
                    // trim() here cannot meet a null.
                    RTINDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    msg.append( crCompany.getString( 3 ) +"<0x0A>");
                    if(crCompany.getString( 4 ).trim().length()>0){
                        msg.append( crCompany.getString( 4 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 5 ).trim().length()>0){
                        msg.append( crCompany.getString( 5 )+"<0x0A>");
                    }
                    if(crCompany.getString( 6 ).trim().length()>0){
                        msg.append( crCompany.getString( 6 ) +"<0x0A>");
                    }
                    if(crCompany.getString( 7 ).trim().length()>0){
                        msg.append( "PIN "+crCompany.getString( 7 ) +"<0x0A>");  //Company Pincode
                    }
                    String contact="";
                    if(crCompany.getString( 16 ).trim().length()>0){
                        contact=crCompany.getString( 16 ).trim();
                    }
                    if(crCompany.getString( 18 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 18 ).trim();
                        }else{
                            contact=crCompany.getString( 18 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact +"<0x0A>" );
                    }
                    contact="";
                    if(crCompany.getString( 8 ).trim().length()>0){
                        contact=crCompany.getString( 8 ).trim();
                    }
                    if(crCompany.getString( 9 ).trim().length()>0){
                        if(contact.trim().length()>0){
                            contact+=","+crCompany.getString( 9 ).trim();
                        }else{
                            contact=crCompany.getString( 9 ).trim();
                        }
                    }
                    if(contact.trim().length()>0) {
                        msg.append( contact+"<0x0A>");
                    }
                    if(crCompany.getString( 10 ).trim().length()>0){
                        msg.append( crCompany.getString( 10 ).trim()+"<0x0A>" );
                    }
                    if(crCompany.getString( 12 ).trim().length()>0){
                        msg.append( (permissions.gstTax==1 ? "GSTIN " : "TRN ")+crCompany.getString( 12 ).trim()+"<0x0A>" ); //Company TRN/GSTIN
                    }

                    if(permissions.EXCS==1){
                        if(crCompany.getString( 39 ).trim().length()>0){
                            msg.append("EXCISE NO:"+crCompany.getString( 39 ).trim()+"<0x0A>");
                        }
                    }


                    msg.append("<0x0A>");
                    msg.append( "SALES RETURN<0x0A>" );
                    msg.append(seperator);
                    //Placing Vch No
                    msg.append( "NO."+crMaster.getString( 0 )+"<0x0A>" );
                    //Placing Vch Date with Time.
                    msg.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    msg.append(String.format("%24s", "TIME " + crMaster.getString(2)));
                    // With isCashSaleReturn on, a MODE line shows ReturnMode, Credit when NULL; it
                    // follows the 48-column date row directly.
                    if(BaseActivity.dbUtils.isCashSaleReturn()){
                        msg.append("MODE :"+crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode"))+"<0x0A>");
                    }
                    msg.append(seperator);
                    //Placing Customer Name;
                    msg.append(String.format("%-10s", "Customer : "));
                    msg.append(crMaster.getString(5)+"<0x0A>");
                    if(crMaster.getString( 6 ).trim().length()>0){
                        msg.append(String.format("%-10s", ""));
                        msg.append(crMaster.getString(6)+"<0x0A>");
                    }
                    if(crMaster.getString( 7 ).trim().length()>0){
                        msg.append(String.format("%-10s", ""));
                        msg.append(crMaster.getString( 7 )+"<0x0A>");
                    }
                    if(crMaster.getString( 8 ).trim().length()>0){
                        msg.append(String.format("%-10s", ""));
                        msg.append(crMaster.getString( 8 )+"<0x0A>");
                    }

                    if(crMaster.getString( 11 ).trim().length()>0){
                        msg.append(String.format("%-10s", (permissions.gstTax==1 ? "GSTIN " : "TRN ")));
                        msg.append(crMaster.getString( 11 )+"<0x0A>");
                    }
                    msg.append(seperator);

                    //Placing item details header.
                    msg.append(String.format("%-5s", "Sln"));
                    // The item header spans two 48-character lines: 5+43, then 9+9+6+10+14. When
                    // isRpQty() is false, a blank 9-column slot keeps the line at 48 and places RTQty
                    // just before Unit.
                    msg.append(String.format("%-43s", "ItemName"));
                    if (BaseActivity.dbUtils.isRpQty()) {
                        msg.append(String.format("%9s", "RTQty"));
                        msg.append(String.format("%9s", "RP.Qty"));
                    } else {
                        msg.append(String.format("%9s", ""));
                        msg.append(String.format("%9s", "RTQty"));
                    }
                    msg.append(String.format("%6s", "Unit"));
                    msg.append(String.format("%10s", "Rate"));
                    msg.append(String.format("%14s", "Amount"));
                    msg.append(seperator);
                    int reqCount=0;
                    //Check Item Details cursor data.
                    for (int m = 0; m < crTran.getCount(); m++) {
                        crTran.moveToPosition(m);
                        reqCount=m+1;
                        msg.append(String.format("%-5s", "" + reqCount));
                        msg.append(String.format("%-43s", crTran.getString(1)));
                        if (BaseActivity.dbUtils.isRpQty()) {
                            msg.append(String.format("%9s", MRApplication.decimal.format(crTran.getDouble(3))));
                            msg.append(String.format("%9s", MRApplication.decimal.format(crTran.getDouble(4))));
                        } else {
                            msg.append(String.format("%9s", ""));
                            msg.append(String.format("%9s", MRApplication.decimal.format(crTran.getDouble(3))));
                        }
                        msg.append(String.format("%6s", crTran.getString(5)));
                        msg.append(String.format("%10s", String.format("%." + currencyNOD + "f", crTran.getDouble(6))));
                        msg.append(String.format("%14s", String.format("%." + currencyNOD + "f", crTran.getDouble(17))));
                    }
                    msg.append( seperator );
                    crTran.close();
                    crTotals.moveToPosition(0);
                    // gstTax 1000 or an unregistered company labels the taxable total Sub Total,
                    // otherwise Taxable Amt; the row is 6+12+7+22 columns plus a line end.
                    if(permissions.gstTax==1000 || BaseActivity.dbUtils.isUnregisteredCompany()){
                        msg.append(String.format("%-6s", ""));
                        msg.append(String.format("%-12s", "Sub Total"));
                    }else {
                        msg.append(String.format("%-6s", ""));
                        msg.append(String.format("%-12s", "Taxable Amt"));
                    }
                    msg.append(String.format("%7s", ":"));
                    msg.append(String.format("%22s",String.format("%." + currencyNOD + "f", crTotals.getDouble(0)))+"<0x0A>");
                    crTotals.close();

                    //Placing extra charges.
                    for (int k = 0; k < crCharges.getCount(); k++) {
                        crCharges.moveToPosition(k);
                        msg.append(String.format("%-6s", ""));
                        msg.append(String.format("%-12s", crCharges.getString(0).trim()));
                        msg.append(String.format("%7s", ":"));
                        msg.append(String.format("%22s",String.format("%." + currencyNOD + "f", crCharges.getDouble(2)))+"<0x0A>");
                    }
                    crCharges.close();
                    msg.append(String.format("%-6s", ""));
                    msg.append(String.format("%-12s", "Total"));
                    // The total is the stored VoucherAmount (column 3), in 6+12+30 = 48 columns
                    // with no line end.
                    msg.append(String.format("%30s", String.format("%." + currencyNOD + "f", crMaster.getDouble(3))));
                    if(BaseActivity.dbUtils.isOutstandingInPrint()){
                        msg.append("<0x0A>");
                        msg.append(String.format("%-12s", "Prev.Balance"));
                        msg.append(String.format("%5s", ":"));
                        //Placing Prev.Balance
                        double PrevBalance=BaseActivity.dbUtils.getOutstandingBeforeBill(crMaster.getInt(4),Type,ID);
                        double dBalance=BaseActivity.dbUtils.getOutstandingThroughBill(crMaster.getInt(4),Type,ID);

                        if(PrevBalance<0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",(PrevBalance*-1))+" "+getResources().getString(R.string.shortnameCR))+"<0x0A>");
                        }else  if(PrevBalance>0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",PrevBalance)+" "+getResources().getString(R.string.shortnameDR))+"<0x0A>");
                        }else{
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",PrevBalance))+"<0x0A>");
                        }
                        msg.append(String.format("%-12s", "Balance"));
                        msg.append(String.format("%5s", ":"));
                        if(dBalance<0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",(-1*dBalance))+" "+getResources().getString(R.string.shortnameCR))+"<0x0A>");
                        }else  if(dBalance>0){
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",dBalance)+" "+getResources().getString(R.string.shortnameDR))+"<0x0A>");
                        }else{
                            msg.append(String.format("%30s", String.format("%." + currencyNOD + "f",dBalance))+"<0x0A>");
                        }
                    }

                    if(BaseActivity.dbUtils.isNarrationInPrint()){
                        if(crMaster.getString(13).trim().length()>0) {
                            msg.append("<0x0A>");
                            msg.append("Narration : " + crMaster.getString(13).trim());
                        }
                    }
                    //Last line.
                    if(BaseActivity.dbUtils.isPrintDateInBtPrinter()){
                        msg.append("<0x0A>");
                        msg.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"<0x0A>" );
                    }
                }
                crMaster.close();
            }
            forcheck.append( msg );
            msg.delete(0,msg.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }


    /**
     * Prints the item stock report for the current godown or the main location: one row per active
     * item matching FILTER by name or code, with closing quantity and, in the detailed godown
     * view, opening, in, out, sales, return and damage figures. With isItemStockWithValue the
     * report adds rate, value and a total value. Nothing is appended when no item matches.
     */
    private boolean creatStockItemData() {
        StringBuilder sb = new StringBuilder();
        try {
            // ISGODOWN and ISGODOWNSUMMARY default to true, so without extras the godown summary
            // is printed; the detailed columns need ISGODOWN true and ISGODOWNSUMMARY false.
            boolean Godown = getIntent().getBooleanExtra("ISGODOWN", true);
            boolean summary = getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean availableStocks = getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            String Filter = getIntent().getStringExtra("FILTER");
            String strRateColumn = "ifnull(im.ClosingRate,0)";
            String strGodownQty = "ifnull(ims.CLQty,0)";
            String strStockFilter =" and ims.CLQty>0 ";
            // By default only rows with positive closing quantity are listed. With isNegativeStock set and
            // AVAILABLESTOCK false, the filter is dropped so zero-stock items are listed too.
            if (dbUtils.isNegativeStock() && !availableStocks) {
                strStockFilter ="";
            }
            // Outside godown view the quantity column and its positive-stock filter switch to
            // MLSTKQty, with isOrderNegStk as the flag that can drop the filter.
            if (!Godown) {
                strGodownQty = "ifnull(ims.MLSTKQty,0)";
                strStockFilter = " and ims.MLSTKQty>0 ";
                if (dbUtils.isOrderNegStk() && !availableStocks) {
                    strStockFilter = "";
                }
            }
            // With isSalesRate set, the rate is LocalLed when it is positive, otherwise SalesRate.
            if (dbUtils.isSalesRate()) {
                strRateColumn = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // Columns: 2 ItemName, 3 Unit, 4 OpeningQty, 5 STINQty, 6 SQty, 7 SRQty, 8 STOUT, 9
            // the chosen closing quantity, 10 DQty, 11 MUNOD (3 when NULL), 12 the chosen rate.
            // FILTER is wrapped in % for LIKE on name or code.
            Cursor crItems = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strGodownQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+strRateColumn+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=?  AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+ strStockFilter +"  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + Filter + "%", "%" + Filter + "%"});
            // The total value sums quantity times rate over the same filtered items, with NULL
            // stock read as 0 through ifnull.
            Cursor crItemsSum = MRApplication.db.rawQuery("SELECT SUM("+strGodownQty+"*"+ strRateColumn +") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+ strStockFilter +"  ORDER BY im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), "%" + Filter + "%", "%" + Filter + "%"});
            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strAdress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAdress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(18).trim();
                        else
                            strAdress = crCompany.getString(18).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    strAdress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAdress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(9).trim();
                        else
                            strAdress = crCompany.getString(9).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    sb.append("<0x0A>");
                    sb.append("ITEM REPORT<0x0A>");
                    sb.append(seperator);
                    // In godown view the name shown is the same getGodown value bound to godown=? in the
                    // queries.
                    sb.append("Godown : " + (Godown ? dbUtils.getGodown() : "Main Location") + "<0x0A>");
                    sb.append(String.format("%-48s", "DATE TIME : " + dbUtils.getDatabaseNow()));
                    if (Filter.trim().length() > 0)
                        sb.append("Contains : " + Filter + "<0x0A>");
                    sb.append(seperator);
                    // Sln 5, ItemName 35 and Unit 8 fill 48; the detailed godown view adds six
                    // 8-column figures, again 48.
                    sb.append(String.format("%-5s", "Sln"));
                    sb.append(String.format("%-35s", "ItemName"));
                    sb.append(String.format("%8s", "Unit"));
                    if (Godown && !summary) {
                        sb.append(String.format("%8s", "O.STK"));
                        sb.append(String.format("%8s", "S.IN"));
                        sb.append(String.format("%8s", "S.OUT"));
                        sb.append(String.format("%8s", "SALES"));
                        sb.append(String.format("%8s", "S.RT"));
                        sb.append(String.format("%8s", "D.STK") + "<0x0A>");
                        // isItemStockWithValue adds rate and value. 8+12+12+16 is again 48. The same flag also adds
                        // the total line below.
                        if (dbUtils.isItemStockWithValue()) {
                            sb.append(String.format("%8s", ""));
                            sb.append(String.format("%12s", "C.STK"));
                            sb.append(String.format("%12s", "RATE"));
                            sb.append(String.format("%16s", "C.VALUE"));
                        } else
                            sb.append(String.format("%48s", "C.STK") + "<0x0A>");
                    } else {
                        sb.append(String.format("%48s", "C.STK"));
                    }
                    sb.append(seperator);

                    for (int i = 0; i < crItems.getCount(); i++) {
                        crItems.moveToPosition(i);
                        sb.append(String.format("%-5s", (i + 1) + ""));
                        sb.append(String.format("%-35s", crItems.getString(2)));
                        sb.append(String.format("%8s", crItems.getString(3)));
                        if (Godown && !summary) {
                            // Figures print in a different order from the cursor: O.STK is column
                            // 4, S.IN 5, S.OUT 8, SALES 6, S.RT 7 and D.STK 10, each with MUNOD
                            // decimals.
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(4))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(5))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(8))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(6))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(7))));
                            sb.append(String.format("%8s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(10))));
                            if (dbUtils.isItemStockWithValue()) {
                                sb.append(String.format("%8s", ""));
                                sb.append(String.format("%12s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))));
                                sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(12))));
                                // Value is closing quantity times rate: 12.5 with MUNOD 3 and a
                                // rate of 40 print "12.500", "40.00" and "500.00".
                                sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", (crItems.getDouble(9) * crItems.getDouble(12)))));
                                sb.append(seperator);
                            } else {
                                sb.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))) + "<0x0A>");
                                sb.append(seperator);
                            }
                        } else {
                            // In summary or main-location view only the closing quantity is
                            // printed, right-aligned in 48 columns under C.STK.
                            sb.append(String.format("%48s", String.format("%." + crItems.getInt(11) + "f", crItems.getDouble(9))));
                            sb.append(seperator);
                        }
                    }
                    if (dbUtils.isItemStockWithValue()) {
                        crItemsSum.moveToPosition(0);
                        // The total value row is 10+38 = 48 columns, from the single sum row.
                        sb.append(String.format("%-10s", "Total"));
                        sb.append(String.format("%38s", String.format("%." + currencyNOD + "f", crItemsSum.getDouble(0))) + "<0x0A>");
                    }
                }
                crItems.close();
            }
            crItemsSum.close();

            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints one stock request: the master row by _id and company, then each item with its
     * quantity and unit in the two-row layout of creatGRNGRVData. The Godwon line shows
     * fromGodown. A missing master row prints nothing and still returns true.
     */
    private boolean creatStockRequestData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crPrinter = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crPrinterItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crPrinter != null) {
                if (crPrinter.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crPrinter.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strAdress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAdress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(18).trim();
                        else
                            strAdress = crCompany.getString(18).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    strAdress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAdress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(9).trim();
                        else
                            strAdress = crCompany.getString(9).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    sb.append("<0x0A>");
                    sb.append("STOCK REQUEST<0x0A>");
                    sb.append(seperator);
                    sb.append("NO." + crPrinter.getString(0) + "<0x0A>");
                    sb.append(String.format("%-21s", "DATE " + crPrinter.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crPrinter.getString(2)) + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crPrinter.getString(3) + "<0x0A>");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crPrinterItems.getCount() + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "<0x0A>");
                    sb.append(seperator);
                    for (int i = 0; i < crPrinterItems.getCount(); i++) {
                        crPrinterItems.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1) + ""));
                        // Name padded to 48, then 30 blank columns so that Qty (column 2) and Unit
                        // (column 4) sit under their 4+26-column header positions.
                        sb.append(String.format("%-44s", crPrinterItems.getString(1)));
                        sb.append(String.format("%30s", ""));
                        sb.append(String.format("%7s", MRApplication.decimal.format(crPrinterItems.getDouble(2))));
                        sb.append(String.format("%5s", crPrinterItems.getString(4).trim()) + "<0x0A>");
                    }
                    sb.append(seperator);
                    crPrinterItems.close();
                    // Narration is printed only when isNarrationInPrint is set and the narration is not blank. It
                    // has no line end of its own.
                    if (dbUtils.isNarrationInPrint() && crPrinter.getString(4).trim().length() > 0) {
                        sb.append("<0x0A>");
                        sb.append("Narration : " + crPrinter.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("<0x0A>");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
                    }
                }
                crPrinter.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints one stock transfer titled "STOCK " plus its TransferType, with from and to godown and
     * each item's quantity and unit in the two-row item layout. The transfer type decides both
     * whether a destination godown is printed and which quantity columns are used.
     */
    private boolean creatStockTransferData() {
        StringBuilder sb = new StringBuilder();
        try {
            Cursor crPrinter = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crPrinterItems = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (crPrinter != null) {
                if (crPrinter.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crPrinter.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "<0x0A>");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "<0x0A>");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "<0x0A>");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "<0x0A>");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "<0x0A>");
                    String strAdress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        strAdress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(18).trim();
                        else
                            strAdress = crCompany.getString(18).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    strAdress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        strAdress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (strAdress.trim().length() > 0)
                            strAdress = strAdress + "," + crCompany.getString(9).trim();
                        else
                            strAdress = crCompany.getString(9).trim();
                    }
                    if (strAdress.trim().length() > 0) sb.append(strAdress + "<0x0A>");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "<0x0A>");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "<0x0A>");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");
                    sb.append("<0x0A>");
                    sb.append("STOCK " + crPrinter.getString(5).trim() + "<0x0A>");
                    sb.append(seperator);
                    sb.append("NO." + crPrinter.getString(0) + "<0x0A>");
                    sb.append(String.format("%-21s", "DATE " + crPrinter.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crPrinter.getString(2)) + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", "Godwon : "));
                    sb.append(crPrinter.getString(3) + "<0x0A>");
                    // UNLOAD, DAMAGETRANSFER and REPLACE transfers print no To Godown line; every
                    // other type prints the Godown column (6).
                    if (!crPrinter.getString(5).trim().equals("UNLOAD") && !crPrinter.getString(5).trim().equals("DAMAGETRANSFER") && !crPrinter.getString(5).trim().equals("REPLACE")) {
                        sb.append(String.format("%-10s", "To Godown : "));
                        sb.append(crPrinter.getString(6) + "<0x0A>");
                    }
                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crPrinterItems.getCount() + "<0x0A>");
                    sb.append(seperator);
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-26s", "ItemName"));
                    sb.append(String.format("%7s", "Qty"));
                    sb.append(String.format("%5s", "Unit") + "<0x0A>");
                    sb.append(seperator);
                    for (int i = 0; i < crPrinterItems.getCount(); i++) {
                        crPrinterItems.moveToPosition(i);
                        sb.append(String.format("%-4s", (i + 1) + ""));
                        sb.append(String.format("%-44s", crPrinterItems.getString(1)));
                        sb.append(String.format("%30s", ""));
                        // DAMAGETRANSFER and REPLACE print DQty (column 5) with DUnit (column 7);
                        // every other type prints Qty (column 2) with Unit (column 4).
                        if (!crPrinter.getString(5).trim().equals("DAMAGETRANSFER") && !crPrinter.getString(5).trim().equals("REPLACE")) {
                            sb.append(String.format("%7s", MRApplication.decimal.format(crPrinterItems.getDouble(2))));
                            sb.append(String.format("%5s", crPrinterItems.getString(4).trim()) + "<0x0A>");
                        } else {
                            sb.append(String.format("%7s", MRApplication.decimal.format(crPrinterItems.getDouble(5))));
                            sb.append(String.format("%5s", crPrinterItems.getString(7).trim()) + "<0x0A>");
                        }
                    }
                    sb.append(seperator);
                    crPrinterItems.close();
                    if (dbUtils.isNarrationInPrint() && crPrinter.getString(4).trim().length() > 0) {
                        sb.append("<0x0A>");
                        sb.append("Narration : " + crPrinter.getString(4).trim());
                    }
                    if (dbUtils.isPrintDateInBtPrinter()) {
                        sb.append("<0x0A>");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "<0x0A>");
                    }
                }
                crPrinter.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Asks the system to make this device discoverable for 300 seconds, unless it is already
     * connectable and discoverable. Reached from the options menu.
     */
    private void ensureDiscoverable() {
        Log.d("BluetoothChat", "ensure discoverable");
        if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(
                    BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

/**
 * Activity that connects to a Bluetooth printer and sends formatted print data to it.
 */

    private void setupChat() {
        // Initialize the array adapter for the conversation thread
        mConversationArrayAdapter = new ArrayAdapter<String>(BluetoothChat.this, R.layout.message);

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(BluetoothChat.this, mHandler);
        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer();
        // printadd is read from dbUtils.getPrinterAddress() in onCreate. A null or malformed
        // address makes connectDevice throw; the exception is only logged, and the service stays
        // created but unconnected, so Print is not enabled by mHandler.
        try {
            connectDevice(printadd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init true only refreshes the label; false first raises the stored count for Type and ID. The
     * work is posted with runOnUiThread because it updates tvPrintCount. The label reads
     * count/limit, e.g. "2/5", or "2/" when printMaxLimit is 0.
     */
    private void updatePrintCount(final boolean init) {
        final BluetoothChat m = this;
        m.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!init)
                    dbUtils.incrementPrintCount(Type, ID);

                tvPrintCount.setText(dbUtils.getPrintCount(Type, ID) + "/" + (printMaxLimit == 0 ? "" : printMaxLimit));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BluetoothChat", "onActivityResult " + resultCode);
        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:
                // Device chosen in the device list
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Connects to the device picked in DeviceListActivity; printadd keeps the
                    // stored address, so a later setupChat would use that one again.
                    connectDevice(address);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    tvMessage.setText(R.string.bt_not_enabled_leaving);

                }
        }
    }

    @Override
    public void onClick(View v) {

        if (v == btnCancel) {
            BluetoothChat.this.finish();
        } else if (v == btnPrint) {
            // The limit covers SALES, RECEIPT, ORDER, SALESRETURN and PAYMENT. With printMaxLimit
            // 3 and a stored count of 3 the press is refused with a toast and nothing is built;
            // printMaxLimit 0 never refuses.
            if (dbUtils.isLimitPrintCount() && (Type.equals("SALES")
                    || Type.equals("RECEIPT")
                    || Type.equals("ORDER")
                    || Type.equals("SALESRETURN")
                    || Type.equals("PAYMENT"))) {
                if (printMaxLimit > 0 && printMaxLimit <= dbUtils.getPrintCount(Type, ID)) {
                    Utils.showToast("Print Limit Exceeded", 1);
                    return;
                }
            }

            // Each accepted press rebuilds the whole job from the database, so a reprint shows
            // current data and, for invoices, the Copy marker once the count is above zero.
            PrintMposData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the window layout
        setContentView(R.layout.activity_bluetooth);
        // Order matters here: db, dbUtils, permissions, the separator, forcheck and the limits
        // must be set before a Print press, since the builders read them all.
        my_Preferences = getSharedPreferences(Variables.Name, 0);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 47);
        forcheck = new StringBuilder();
        currencyNOD = dbUtils.getCurrencyDecimals();
        printMaxLimit = dbUtils.getPrintCount();
        topTear = dbUtils.getTearGapTop();
        bottomTear = dbUtils.getTearGapBottom();
        // A negative top gap is clamped to 0 and a bottom gap of 0 or less becomes 4, so settings
        // of -1 and 0 give 0 and 4.
        topTear = Math.max(topTear, 0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = (TextView) findViewById(R.id.tvPrinterName);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = findViewById(R.id.vw_PrintCount);
        tvPrintCount = findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        tvPrinter.setText(dbUtils.getPrinter() + (dbUtils.getPrinterModel().trim().length() > 0 ? " (" + dbUtils.getPrinterModel().trim() + ") " : ""));
        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID", 0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);

        // The logo file is named after the company id with .jpg, in a Logo folder under the public
        // Documents directory from API level R on, or under the external storage root's Documents
        // path before that. mkdirs creates the folder when missing.
        if (dbUtils.isLogoInPrint() && dbUtils.getLogoUrl().length() > 0) {
            File file = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/");
            } else {
                String exSdStorage = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Logo/";
                file = new File(exSdStorage);
            }

            if (!file.exists()) {
                file.mkdirs();
            }
            File myImageFile = new File(file, dbUtils.getCompanyId() + ".jpg");
            logoimg = BitmapFactory.decodeFile(myImageFile.getAbsolutePath());
        }

        // Same type list as onClick; init true shows the stored count without changing it.
        if (dbUtils.isLimitPrintCount() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))) {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        } else {
            vw_PrintCount.setVisibility(View.GONE);
        }

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Read before the adapter check, so the address is set even when Bluetooth is missing;
        // without an adapter the method returns before the button listeners are set.
        printadd = dbUtils.getPrinterAddress();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            tvMessage.setText("Bluetooth is not available");
            return;
        }
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return true;
    }

    /**
     * Stops the service and closes the last company cursor opened by PrintMposData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth chat services
        if (mChatService != null)
            mChatService.stop();
        if (crCompany != null)
            crCompany.close();
        Log.e("BluetoothChat", "--- ON DESTROY ---");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent serverIntent = null;
        switch (item.getItemId()) {
            case R.id.insecure_connect_scan:
                // Launch the DeviceListActivity to see devices and do scan
                serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                return true;
            case R.id.discoverable:
                // Ensure this device is discoverable by others
                ensureDiscoverable();
                return true;
        }
        return false;
    }

    /**
     * The service is stopped on pause and again on stop. onResume starts it again only from
     * STATE_NONE, and setupChat does not run again because mChatService already exists.
     */
    @Override
    public synchronized void onPause() {
        super.onPause();
        if (mChatService != null)
            mChatService.stop();
        Log.e("BluetoothChat", "- ON PAUSE -");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService != null) {
            // Only if the state is 0 (not started), start the service
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    /**
     * If Bluetooth is off, the enable request is started and setupChat runs from onActivityResult
     * on success; if it is on, setupChat runs once, while mChatService is still null.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Bluetooth is not supported on this device
        if (mBluetoothAdapter == null) {
            return;
        }
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            if (mChatService == null) setupChat();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the Bluetooth chat services
        if (mChatService != null)
            mChatService.stop();
        Log.e("BluetoothChat", "-- ON STOP --");
    }

    /**
     * Two passes per job. With ifbattery false it stores the text in receivedmsg, sends the
     * battery query and returns; mHandler calls it again after a reply whose level is not zero.
     * That pass waits 1050 ms, shows a toast, writes the text piece by piece, raises the print
     * count for tracked types and clears ifbattery, so every job repeats the battery check.
     */
    public void sendMessageTahi(String message) {
        receivedmsg = message;
        if (!ifbattery) {
            checkbattery();
        } else {

            try {
                Thread.sleep(1050);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // An empty message writes nothing and leaves ifbattery true, because the reset below
            // sits inside this branch.
            if (message.length() > 0) {


                Toast.makeText(this, "  Please wait Printing is in Progress ", Toast.LENGTH_LONG).show();
               // Splitting on "<" and putting "<" back in front makes each piece begin with its
               // tag, as in "<0x0A>Total" for a line-end tag followed by text. Any "<" inside
               // report text is split there as well.
               String[] splitstr = message.split("<");
                String regex = "";
                try {
                    for (int i = 0; i < splitstr.length; i++) {
                        String cmd = "<" + splitstr[i];
                        Pattern patt = Pattern.compile(regex);
                        Matcher matcher = patt.matcher(cmd);
                        if (matcher.find()) {

                            String regex2 = "<" + matcher.group(1) + ">";
                            // The tag is removed from the piece with replace, and the remaining
                            // text is written as bytes in the platform default charset, which is
                            // UTF-8 on Android.
                            String groupdata = cmd.replace(regex2, "");
                            try {

                                if (matcher.group(1).equals("")) {
                                    mChatService.write(new byte[]{});
                                    mChatService.write(new byte[]{});
                                } else if (matcher.group(1).equals("")) {
                                    mChatService.write(new byte[]{});
                                } else if (matcher.group(1).equals("")) {
                                    mChatService.write(new byte[]{});
                                } else if (matcher.group(1).equals("")) {
                                    byte[] command = {};
                                    if (i == 1)
                                        Thread.sleep(1050);
                                    mChatService.write(command);
                                } else if (matcher.group(1).equals("")) {
                                    mChatService.write((byte) 0x0A);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The tag name of this piece is kept in prevCmd after its text is
                            // written.
                            prevCmd = matcher.group(1);
                            byte[] send = groupdata.getBytes();
                            mChatService.write(send);
                        }
                    }
                    // The count rises once per job, after all pieces have been handed to the
                    // service, and only when the builder succeeded for a tracked type.
                    if (counted) updatePrintCount(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    tvMessage.setText(e.toString());
                }
                try {
                    // Cleared so the next job starts with a fresh battery check.
                    ifbattery = false;
                } catch (Exception e) {
                    tvMessage.setText(e.toString().trim());
                }
            }

        }

    }
}
