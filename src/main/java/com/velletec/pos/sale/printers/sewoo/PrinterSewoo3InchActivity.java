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
import port.BluetoothPrinterPort;

// Prints sale, receipt, order and report documents to a Sewoo 3-inch printer over Bluetooth.
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PERMISSION = 100;
	private final static int BT_PRINTER = 1536;
	private BluetoothAdapter mBluetoothAdapter;
	private Context mContext = null;
	private BluetoothPrinterPort bluetoothPort;
	private EscPosPrinter printfManager;
	private ApplicationPermissions permissions;
	private int topTear,bottomTear;
	private String Type;
	private String FROM;
	private int ID;
	private boolean isEstimate;
	private View btnPrint,btnCancel;
	private TextView tvPrinter,tvMessage,tvPrintCount;
	private View vw_PrintCount;
	private BroadcastReceiver connectDevice;
	private BroadcastReceiver discoveryResult;
	private final char ESC = 27;
	private final char LF = 10;
	private String seperator = "";
	private String seperator_ = "";
	private Thread btThread;
	private Cursor crCompany=null;

	private int currencyNOD=2;
	private int printMaxLimit=0;
	private Bitmap logoimg=null;

	private String SAQRString="";
	private String INDEIDetails="No";
	private String INDEIQREncryptedData="";
	private String INDEIIRNNumber="";

	private String RTINDEIDetails="No";
	private String RTINDEIQREncryptedData="";
	private String RTINDEIIRNNumber="";

	private void PrintMposData(){
		printfManager.checkPrinter();
		// A nonzero status returns before the company query, the feeds and re-enabling btnPrint.
		if(printfManager.getStatusDefault()!= 0) return;

		// Refers to whichever cursor is assigned last, so the godown query below replaces this one
		// when enabled.
		crCompany = BaseActivity.db.rawQuery("Select * from CompanyMaster WHERE CompanyId=?", new String[]{BaseActivity.dbUtils.getCompanyId()});
		// godown-level details take precedence over the company's when enabled
		if(BaseActivity.dbUtils.isGodownAddressEnabled())
			crCompany = BaseActivity.db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{BaseActivity.dbUtils.getCompanyId(),BaseActivity.dbUtils.getGodownName()});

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
							if (!BaseActivity.dbUtils.isUAEFormat()) creatSalesData();
							else creatSalesDataUAEFormat();
							// The print count is updated only for non-estimate sales, receipts,
							// non-detail orders and sales returns; reports and stock documents
							// never change it.
							updatePrintCount(false);
						} else creatEstimateSalesData();
					}
					else{
						if(!isEstimate) {
							creatSRRData();
							updatePrintCount(false);
						}
						else creatEstimateSalesData();
					}
					break;
				case "RECEIPT":
					creatReceiptData();
					updatePrintCount(false);
					break;
				case "ORDER":
					// The order-details layout skips updatePrintCount, unlike the plain order
					// layouts.
					if(BaseActivity.dbUtils.isSalesOrderDetailsPrint()) creatSalesOrderDetailsData();
					else {
						if(!BaseActivity.dbUtils.isUAEFormat()) creatSalesOrderData();
						else creatSalesOrderDataUAEFormat();
						updatePrintCount(false);
					}
					break;
				case "SALESRETURN":
					creatSalesReturnData();
					updatePrintCount(false);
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

	private void btConn(BluetoothDevice device) {
		new connBT().execute(device);
	}

}
