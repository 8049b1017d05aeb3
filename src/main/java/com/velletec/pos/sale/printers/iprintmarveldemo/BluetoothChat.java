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

public class BluetoothChat extends BaseActivity implements View.OnClickListener {

	private final long mLastClickTime = 0L;
	private View btnPrint;
	private View btnCancel;
	private TextView tvPrinter;
	private View vw_PrintCount;
	private TextView tvPrintCount;
	private DecimalFormat format;
	private StringBuilder forcheck;
	private SharedPreferences my_Preferences;
	private ApplicationPermissions permissions;
	private String FROM, Type;
	private boolean isEstimate = false;
	private int ID;

	private static final boolean D = true;

	private static final String TAG = "BluetoothChat";

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	private int currencyNOD = 2, printMaxLimit = 0;

	private TextView tvMessage;
	private String receivedmsg = "";
	private boolean ifbattery = false;
	private String prevCmd = "";
	private String printmsg = "";
	private String printadd = "";
	private String comparemsg = "";
	private String seperator = "";
	private int topTear;
	private int bottomTear;
	private Bitmap logoimg = null;
	private String INDEIDetails = "No";
	private String INDEIQREncryptedData = "";
	private String INDEIIRNNumber = "";
	private String RTINDEIDetails = "No";
	private String RTINDEIQREncryptedData = "";
	private String RTINDEIIRNNumber = "";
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

	private void PrintMposData() {
		crCompany = db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?",
				new String[] { dbUtils.T() });
		// The godown query replaces the company cursor, with godown fields taking precedence where
		// they are not null. It must run after the plain query.
		if (dbUtils.f2())
			crCompany = BaseActivity.db.rawQuery(
					"Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",
					new String[] { dbUtils.T(), dbUtils.C0() });
		// Switching on a null Type throws. An unmatched Type leaves forcheck with its earlier
		// content.
		switch (Type) {
		case "STOCKITEM":
			creatStockItemData();
			break;

		case "PETTYEXPENSE":
			creatPettyExpenseData();
			break;

		case "SALES":
			creatSalesData();
			// Only sales, sales returns, receipts and non-detailed orders update the print count.
			updatePrintCount(false);
			break;

		case "SALESRETURN":
			creatSalesReturnData();
			updatePrintCount(false);
			break;

		case "RECEIPT":
			creatReceiptData();
			updatePrintCount(false);
			break;

		case "ORDER":
			// The detailed order layout is printed without updating the print count.
			if(dbUtils.P0())
				creatSalesOrderDetailsData();
			else {
				creatSalesOrderData();
				updatePrintCount(false);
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

		// Line-feed tokens are added before and after the body, according to topTear and
		// bottomTear.
		printmsg = "<0x09><0x00>" + Utils.getNextLineCharaters("<0x0A>", topTear) + forcheck.toString()
				+ Utils.getNextLineCharaters("<0x0A>", bottomTear);
		sendMessageTahi(printmsg);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// connected
				case 3:
					mConversationArrayAdapter.clear();
					try {
						// This blocks the thread handling the message for about a second, and
						// printing stays disabled until it returns.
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

				byte[] readBuf = (byte[]) msg.obj;
				// Only the first arg1 bytes of the buffer hold data from this read.
				String readMessage = new String(readBuf, 0, msg.arg1);

				// A reply can arrive split across several reads, so chunks are concatenated until
				// the check below passes.
				comparemsg = comparemsg + readMessage;

				Log.e("ChargeMEssage: ", comparemsg);
				// Fires once the buffered reply is non-blank or at least 5 characters long, then
				// clears the buffer so the next reply starts fresh.
				if (comparemsg.length() >= 5 || (comparemsg.trim().isEmpty()) != true) {
					comparemsg = "";
					// Battery reply: print only when the level is not zero
					String x = readMessage;
					x = x.trim();
					x = x.replace("BL=", "");
					// The level is parsed from the latest chunk only, not the buffer. For example,
					// "BL=45\r\n" becomes "45".
					x = x.replaceAll("[^0-9]", "");
					// A reply with no digits counts as a non-zero level, so printing still goes
					// ahead.
					if (x.equals(""))
						x = "1";
					// Only the exact string "0" suppresses printing. "00" would still print.
					if (!x.equals("0")) {
						ifbattery = true;
						// This resends receivedmsg, not printmsg.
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
		// The reply is handled in the MESSAGE_READ case.
		byte[] print = { 0x1c, 0x62, 0x00 };

		mChatService.write(print);

	}

	private void connectDevice(String address) {
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

		// Attempt to connect to the device
		mChatService.connect(device);
	}

}
