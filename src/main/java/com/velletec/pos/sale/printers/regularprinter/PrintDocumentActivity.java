/*
 * Turns a print request carried in the launching intent into an Android print job. onCreate takes
 * the shared database handle and the settings helper from MRApplication, then branches on the TYPE
 * extra. For a voucher, the branch loads it by ID; for a report, it loads rows by the date range
 * and filter extras. Each branch builds a company-header cursor plus the data cursors and passes
 * them, still open, to a print adapter, which it then gives to PrintManager. The sales, order and
 * sales-return branches pick the adapter class from the device server id and the configured A4
 * format. Any exception inside a branch is caught and printed to standard output, so no print
 * dialog appears.
 */
package com.velletec.pos.sale.printers.regularprinter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.print.PrintManager;
import android.widget.Toast;

import app.data.AppDataStore;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.regularprinter.afiveprint.A5PrintSalesFormat1;
import com.velletec.pos.sale.printers.regularprinter.afourprint.PrintDailyActiveSummaryReportAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.PrintReceiptAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.PrintReceiptReportAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.PrintSalesReportAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters.PrintGRNGRVAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters.PrintLedgerStatementAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters.PrintPhysicalStockAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters.PrintStockRequestAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters.PrintStockTransferAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters.PrintStokItemAdapter;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintDVNFormat6;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesFormat1;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesFormat3;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesFormat4;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesFormat5;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesFormat6;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesFormat7;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesOrderFormat1;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesOrderFormat3;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesOrderFormat4;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesOrderFormat5;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesOrderFormat6;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesOrderFormat7;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesReturnFormat1;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesReturnFormat3;
import com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat.PrintSalesReturnFormat4;

/**
 * Runs all of its work in onCreate: it reads the intent, runs the queries and starts printing, and
 * it keeps no other lifecycle logic. The adapters receive the cursors and read them later, from
 * the print framework's callbacks.
 */
public class PrintDocumentActivity extends BaseActivity
{

	private Cursor curcount, curtotal;

	/**
	 * The TYPE extra, compared with String.matches, so it must equal a branch name exactly. It
	 * must not be null: a missing extra throws at the first comparison, before any try block can
	 * catch it.
	 */
	private String type;
	/**
	 * The ID extra, defaulting to 0. Voucher branches use it as the master row's _id and as MID in
	 * the detail and ledger tables, so details always come from the same voucher as the header.
	 */
	private int ID;
	private String From;
	private final String UserID = "0";

	private final String query = "";
	private final CharSequence Fromd = "";
	private final CharSequence Tod = "";
	private final String filter = "";
	/**
	 * Static, so these four cursors are shared by every instance of the activity and are replaced
	 * by whichever report branch runs last. The sales-report and receipt-report branches assign
	 * them; the ledger-statement branch assigns only crMaster.
	 */
	private static Cursor crMaster = null;
	private static Cursor crTotalMaster = null;
	private static Cursor crItemsTotal = null;
	private static Cursor crSalesModeTotal = null;
	/**
	 * Taken from MRApplication in onCreate. The queries below run against this handle, except for
	 * two stock-item queries, which use a local variable holding the same handle.
	 */
	SQLiteDatabase db;
	AppDataStore dbUtils;
	/**
	 * The number of currency decimals. It starts at 2 and is replaced in onCreate by the stored
	 * setting. It is concatenated straight into the round() calls of the tax-analysis queries, so
	 * it must be a whole number of places.
	 */
	private int currencyNOD = 2;
	/**
	 * Loaded once in onCreate. Only its GSW flag is read here: when GSW is 1, the sales and
	 * receipt reports are limited to the current godown.
	 */
	private ApplicationPermissions permissions;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These must be assigned before any branch runs, because every branch queries db and most
		// also read company id, godown and format settings from dbUtils.
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		// This must come before the tax queries are built, because they embed currencyNOD as text.
		// For example, a setting of 3 produces round(...,3) in each tax total.
		currencyNOD=dbUtils.getCurrencyDecimals();
		permissions = Utils.getApplicationFeatures();
		type = getIntent().getStringExtra("TYPE");
		ID = getIntent().getIntExtra("ID",0);
		From = getIntent().getStringExtra("FROM");

		// The voucher branches repeat the same header logic. When the godown-address setting is
		// off, they print the CompanyMaster row. When it is on, a GodownMaster row LEFT JOINed to
		// CompanyMaster replaces it, and each address and tax field uses the godown value unless
		// that value is NULL.
		if (type.matches("SALES"))
		{
			try
			{
				// The plain company row for the current company id. It becomes the header cursor
				// when the godown-address setting is off.
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});
				// Because the WHERE clause filters on gm.CompanyId and gm.GodownName, this cursor
				// has no rows when the current godown name (compared case-insensitively) has no
				// GodownMaster entry. The ifnull pairs fall back to the company value field by
				// field, so a godown with only Address1 set still shows the company's phone and
				// GSTIN.
				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery(
						"Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
								"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
								" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
								" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				// When the godown query was used, the plain company cursor is not passed on, so it
				// is closed here. When the plain cursor is itself the header, it must stay open
				// for the adapter.
				if (crcompanyL != crcompany) crcompany.close();
				// The CASE uses Party when MailingName is the empty string. A NULL MailingName
				// does not compare equal to '', so that row yields NULL. VoucherDate is selected
				// twice: once raw and once reformatted as day-month-year, next to a separate
				// hour:minute VoucherTime column.
				Cursor cr = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
						"SalesMode,EnteredName,VchType,Narration,_id,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE," +
						"ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
						"ifnull(INDEIACKNumber,'') as INDEIACKNumber,ifnull(INDEIACKDate,'') as INDEIACKDate,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime FROM SalesMaster  where " +
						"_id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// One row per sold item. The LEFT JOIN keeps item lines whose item is missing from
				// ItemMaster; for those lines FirstUnit, SecondUnit and ItemCode come back NULL or
				// empty, and MUNOD and ALTUNOD default to 3. Converted quantities fall back to the
				// entered Qty or fQty when NULL. IncTotalAmt adds VAT and cess to the line total.
				Cursor crdet = db.rawQuery("Select ItemID,d.ItemName,d.HSN,Qty,fQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc," +
						"eneteredQty,enteredfQty,total,MRP,ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
						"ifnull(RateUnit,d.Unit) as RateUnit," +
						"ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
						"ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode," +
						"ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount,total+VatAmt+CESSAmt as IncTotalAmt from SalesDetails d " +
						"LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId " +
						"where MID=?",new String[]{String.valueOf(ID)});

				// Only lines with IGST above zero are included, grouped by HSN and rate set. Each
				// line's tax is rounded to currencyNOD places before summing. For example, a line
				// with total 1000, adddiscVal 100 and CGST 9 gives tot 900 and cgstTot 81.00 at 2
				// decimals. A tiny positive amount is added before rounding, which nudges values
				// that fall exactly on a rounding boundary upward.
				Cursor crTaxAnalysis = db.rawQuery("Select HSN,SUM(total-adddiscVal) tot,CGST,SGST,SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
						"SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total-adddiscVal)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot," +
						"IGST from SalesDetails where MID=?  and IGST>0 group by HSN,CGST,SGST,IGST",new String[]{String.valueOf(ID)});

				// The Amount condition keeps only nonzero ledger lines, so zero-value charges
				// never reach the printout. A NULL Rate is reported as 0.
				Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

				// A one-row, one-column cursor holding a fixed declaration sentence. It lets the
				// adapters read the declaration through the same Cursor interface as the other
				// inputs.
				Cursor crDeclarations = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described " +
						"and that all particulars are true and correct.'",null);

				// Two sums over the voucher's lines: the plain total, and IncTotal, which also
				// adds VAT, cess and excise. If the voucher has no lines, both come back NULL in a
				// single row.
				Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal from SalesDetails where MID=?",new String[]{String.valueOf(ID)});

				// The consignee address rows for this voucher. GSTIN is turned into an empty
				// string when NULL; the other columns are passed through as stored.
				Cursor crConsignee = db.rawQuery("SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State,PinCode,Email,ContactNo," +
						"IFNULL(GSTIN,'') as GSTIN FROM SalesConsigneeAddressDetails where MID=? ",new String[]{String.valueOf(ID)});

				// PrintManager.print returns at once and calls the adapter's layout and write
				// callbacks afterwards. This is why none of the cursors are closed here: the
				// adapter still reads them after onCreate returns.
				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				// Every branch uses the same job name: the app name followed by " Document".
				String jobName = getString(R.string.app_name) + " Document";
				// Server id "26" prints on A5; everything else uses the configured A4 format
				switch (dbUtils.getDeviceServerId())
				{
					case "26":
						// The A5 adapter takes the same nine arguments as the A4 sales formats, so
						// the query set above serves both paper sizes.
						A5PrintSalesFormat1 printAdapterA5SF1 = new A5PrintSalesFormat1(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
						printManager.print(jobName, printAdapterA5SF1, null);
						break;
					default:
						// The A4 format setting maps to adapter classes whose numbers differ from
						// the setting: 3 and 4 use Format3 and Format4, 7 uses Format5, 8 uses
						// Format6 and 9 uses Format7. Any other value, including 1, 2, 5 and 6,
						// falls to Format1.
						switch (dbUtils.getA4Format())
						{
							case 3:
								PrintSalesFormat3 printAdapterSF3 = new PrintSalesFormat3(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSF3, null);
								break;
							case 4:
								PrintSalesFormat4 printAdapterSF4 = new PrintSalesFormat4(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName,printAdapterSF4, null);
								break;
							case 7:
								PrintSalesFormat5 printAdapterSF5 = new PrintSalesFormat5(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSF5, null);
								break;
							case 8:
								PrintSalesFormat6 printAdapterSF6 = new PrintSalesFormat6(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSF6, null);
								break;
							case 9:
								PrintSalesFormat7 printAdapterSF7 = new PrintSalesFormat7(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSF7, null);
								break;
							// The fallback for every format number not listed above.
							default:
								PrintSalesFormat1 printAdapterSF1 = new PrintSalesFormat1(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSF1, null);
								break;
						}
						break;
				}

			}
			catch (Exception p)
			{
				// Only the sales branch shows the exception text to the user; the other branches
				// only print to standard output.
				Utils.showToast("Error"+p.toString(),Toast.LENGTH_LONG);
				System.out.println("Crash");
			}

		}	
		else if (type.matches("ORDER"))
		{
			// Mirrors the sales branch but reads the SalesOrder tables. The order master has no
			// date-formatting, QR or e-invoice columns, so the order adapters must not expect
			// them.
			try
			{
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// The Address2 alias is filled from the Address3 column.
				Cursor cr = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
						"VchType,Narration from SalesOrderMaster  where " +
						"_id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// The same item columns and unit fallbacks as the sales detail query, read from
				// SalesOrderDetails, so the order adapters can share the sales adapters' column
				// names.
				Cursor crdet = db.rawQuery("Select ItemID,d.ItemName,d.HSN,Qty,fQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total,MRP,ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
						"ifnull(RateUnit,d.Unit) as RateUnit," +
						"ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
						"ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode,ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount," +
						"total+VatAmt+CESSAmt as IncTotalAmt  from SalesOrderDetails d " +
						" LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId " +
						"where MID=?",new String[]{String.valueOf(ID)});

				// The same per-line rounding and IGST-above-zero filter as the sales tax analysis,
				// applied to order lines.
				Cursor crTaxAnalysis = db.rawQuery("Select HSN,SUM(total-adddiscVal) tot,CGST,SGST,SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
						"SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total-adddiscVal)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot," +
						"IGST from SalesOrderDetails where MID=? and IGST>0 group by HSN,CGST,SGST,IGST",new String[]{String.valueOf(ID)});

				Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesOrderLedgerDetails where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

				Cursor crDeclarations = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described " +
						"and that all particulars are true and correct.'",null);

				// Order totals. IncTotal adds VAT, cess and excise, as for sales.
				Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});

				Cursor crConsignee = db.rawQuery("SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State,PinCode,Email,ContactNo," +
						"IFNULL(GSTIN,'') as GSTIN FROM SalesOrderConsigneeAddressDetails where MID=? ",new String[]{String.valueOf(ID)});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";
				switch (dbUtils.getDeviceServerId())
				{
					case "26":
						break;
					default:
						// The same format-number-to-class mapping as sales: 7, 8 and 9 select
						// order formats 5, 6 and 7, and any unlisted number selects order format
						// 1.
						switch (dbUtils.getA4Format())
						{
							case 3:
								PrintSalesOrderFormat3 printAdapterSOF3 = new PrintSalesOrderFormat3(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSOF3, null);
								break;
							case 4:
								PrintSalesOrderFormat4 printAdapterSOF4 = new PrintSalesOrderFormat4(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSOF4, null);
								break;
							case 7:
								PrintSalesOrderFormat5 printAdapterSOF5 = new PrintSalesOrderFormat5(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSOF5, null);
								break;
							case 8:
								PrintSalesOrderFormat6 printAdapterSOF6 = new PrintSalesOrderFormat6(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSOF6, null);
								break;
							case 9:
								PrintSalesOrderFormat7 printAdapterSOF7 = new PrintSalesOrderFormat7(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSOF7, null);
								break;
							default:
								PrintSalesOrderFormat1 printAdapterSOF1 = new PrintSalesOrderFormat1(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals,crConsignee);
								printManager.print(jobName, printAdapterSOF1, null);
								break;
						}
						break;
				}

			}
			catch (Exception p)
			{
				System.out.println("Crash");
			}

		}
		else if (type.matches("SALESRETURN"))
		{
			// Sales returns skip the server-id check and choose only by A4 format. Their adapters
			// take eight cursors, since no consignee cursor is queried.
			try
			{
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// Unlike the sales master, this query returns no SalesMode, VchType or formatted
				// date columns. It does include the e-invoice columns, with 'No' and empty-string
				// defaults.
				Cursor cr = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration," +
						"ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
						"ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(INDEIACKNumber,'') as INDEIACKNumber," +
						"ifnull(INDEIACKDate,'') as INDEIACKDate  from SalesReturnMaster  where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// The second quantity combines replacement and damaged quantities: FQty is
				// RPQty+DQty. The entered counterpart (ERPQty+EDQty) is returned without an alias.
				// The alternate-unit conversions default to 0 when NULL, except that RDConvQty
				// falls back to RPQty and DConvQty falls back to DQty.
				Cursor crdet = db.rawQuery("Select ItemID,d.ItemName,d.HSN,Qty,(RPQty+DQty) FQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,(ERPQty+EDQty),total,MRP,ifnull(ConvQty,Qty) as ConvQty," +
						"ifnull(DConvQty,DQty) as DConvQty,ifnull(RPConvQty,0) as RPConvQty," +
						"ifnull(RDConvQty,RPQty) as RDConvQty,ifnull(AConvQty,0) as AConvQty," +
						"ifnull(ADConvQty,0) as ADConvQty,ifnull(ARPConvQty,0) as ARPConvQty,ifnull(ARDConvQty,0) as ARDConvQty," +
						"ifnull(RateUnit,d.Unit) as RateUnit,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
						"ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode " +
						"from SalesReturnDetails d LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId " +
						" where MID=?",new String[]{String.valueOf(ID)});

				// This differs from the sales version in two ways. It taxes the full line total,
				// with no adddiscVal deduction. It has no IGST>0 filter, so every HSN and rate
				// group appears, including zero-rated ones.
				Cursor crTaxAnalysis = db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
						"SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot," +
						"IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",new String[]{String.valueOf(ID)});



				Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesReturnLedgerDetails where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

				Cursor crDeclarations = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described " +
						"and that all particulars are true and correct.'",null);

				// Return totals add RTDExciseAmt instead of ExciseAmt.
				Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",new String[]{String.valueOf(ID)});



				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				// Only formats 3 and 4 have their own return adapters. Every other setting prints
				// return format 1.
				switch (dbUtils.getA4Format())
				{
					case 3:
						PrintSalesReturnFormat3 printAdapterSRF3 = new PrintSalesReturnFormat3(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals);
						printManager.print(jobName, printAdapterSRF3, null);
						break;
					case 4:
						PrintSalesReturnFormat4 printAdapterSRF4 = new PrintSalesReturnFormat4(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals);
						printManager.print(jobName, printAdapterSRF4, null);
						break;
					default:
						PrintSalesReturnFormat1 printAdapterSRF1 = new PrintSalesReturnFormat1(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals);
						printManager.print(jobName, printAdapterSRF1, null);
						break;
				}



			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("RECEIPT"))
		{
			// A receipt needs only the header cursor and the master row; it has no item lines.
			try
			{
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// Mode shows 'Cash' for cash receipts. For any other RMode it shows the Account
				// name.
				Cursor cr = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
						"Case When RMode='Cash' then 'Cash' Else Account End as Mode," +
						"Account,chqdate,chqno,Bankname,Narration," +
						"Discount,ReceivedAmt,_id from ReceiptMaster where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});


				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintReceiptAdapter printAdapter = new PrintReceiptAdapter(PrintDocumentActivity.this,crcompanyL,cr);
				printManager.print(jobName, printAdapter, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("STOCKITEM"))
		{
			// Prints a stock list. The list is not tied to the ID extra; it depends on the
			// ISGODOWN and FILTER extras and on the current godown and company.
			try
			{
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// Defaults to true when the extra is absent, so a caller that sends nothing gets
				// godown-level quantities.
				boolean isGodown = getIntent().getBooleanExtra("ISGODOWN",true);
				getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
				getIntent().getBooleanExtra("AVAILABLESTOCK",false);
				// Used inside LIKE patterns on item name and code. A null extra is concatenated as
				// the text "null", giving "%null%", which matches only names or codes containing
				// that word.
				String filter = getIntent().getStringExtra("FILTER");
				String CLStockConfig;
				String strRate;
				String strQty;
				// Godown stock uses CLQty, overall stock uses MLSTKQty
				if (isGodown)
				{
					CLStockConfig = "ifnull(ims.CLQty,0)";
					strQty = " and ims.CLQty>0 ";
				}
				else
				{
					CLStockConfig = "ifnull(ims.MLSTKQty,0)";
					strQty = " and ims.MLSTKQty>0 ";
				}
				// The valuation rate is LocalLed when it is above zero, and SalesRate otherwise.
				// For example, LocalLed 0 and SalesRate 20 give a rate of 20.
				strRate = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
				// When the sales-rate setting is off, the rate expression is replaced entirely by
				// ClosingRate, ignoring LocalLed.
				if (!dbUtils.isSalesRate())
				{
					strRate = "ifnull(im.ClosingRate,0)";
				}


				Cursor crdetails;
				String strQuery;
				SQLiteDatabase db = MRApplication.db;
				// The quantity and rate expressions are spliced in as SQL text, and strQty keeps
				// only items with positive stock in the chosen column. The stock table is LEFT
				// JOINed on item, company and godown. Because strQty then tests an ims column in
				// WHERE, an item with no stock row has a NULL quantity and is left out.
				strQuery = "SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),ifnull(ims.DQty,0) as DQty,"+CLStockConfig+",ifnull(im.MUNOD,3),"+strRate+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strQty+"  ORDER BY im.ItemName";

				// The parameter order must match the placeholders: godown in the join, then
				// company id, then the name pattern and the code pattern.
				crdetails = db.rawQuery(strQuery,new String[]	{dbUtils.getGodown()	,dbUtils.getCompanyId(),"%" + filter + "%","%" + filter + "%"});
				// Values the listed stock in a single row: the sum of quantity times rate, using
				// the same rate rule and row filter as the list. For example, two items with 5 at
				// 20 and 2 at 50 give 200.
				String finalQuery = "SELECT SUM("+CLStockConfig+"*"+strRate+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strQty+"  ORDER BY im.ItemName";

				// The arguments bind in the same order as the list query, so the total always
				// covers the same rows as the listing.
				Cursor curTot = MRApplication.db.rawQuery(finalQuery,new String[]	{dbUtils.getGodown(),dbUtils.getCompanyId(),"%" + filter + "%","%" + filter + "%"});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				// The adapter receives isGodown, which tells it whether the quantity column holds
				// godown stock or overall stock.
				PrintStokItemAdapter printStockItemAdapter   = new PrintStokItemAdapter(PrintDocumentActivity.this,crcompanyL,crdetails,curTot,isGodown);
				printManager.print(jobName, printStockItemAdapter, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("STOCKTRANSFER"))
		{
			try
			{
				// Prints a transfer voucher. The master row carries both fromGodown and Godown, so
				// the adapter can show both sides of the move.
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// The date is split into a day-month-year column and an hour:minute column. The
				// same pattern is used by the request, physical-stock and GRN masters.
				Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockTransferMaster  where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// Detail lines come straight from StockTransferDetails, with no ItemMaster join.
				// Item names and units print as they were stored on the voucher.
				Cursor crdet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?",new String[]{String.valueOf(ID)});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintStockTransferAdapter printStockTransferAdapter = new PrintStockTransferAdapter(PrintDocumentActivity.this,crcompanyL,cr,crdet);
				printManager.print(jobName, printStockTransferAdapter, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("STOCKREQUEST"))
		{
			try
			{
				// Prints a stock request using the same header and master layout as a transfer.
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from StockRequestMaster  where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// QtyString is passed through as stored. The adapter reads it along with the
				// numeric quantities and conversions.
				Cursor crdet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,ConvQty,AConvQty,QtyString from StockRequestDetails  where MID=?",new String[]{String.valueOf(ID)});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintStockRequestAdapter printStockRequestAdapter = new PrintStockRequestAdapter(PrintDocumentActivity.this,crcompanyL,cr,crdet);
				printManager.print(jobName, printStockRequestAdapter, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("PHYSICALSTOCK"))
		{
			try
			{
				// Prints a physical stock count. Its queries have the same shape as the
				// stock-request queries but read the PhysicalStock tables.
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});


				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();

				Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown from PhysicalStockMaster  where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				Cursor crdet = db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,ConvQty,AConvQty,QtyString from PhysicalStockDetails  where MID=?",new String[]{String.valueOf(ID)});


				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintPhysicalStockAdapter printPhysicalStockAdapter = new PrintPhysicalStockAdapter(PrintDocumentActivity.this,crcompanyL,cr,crdet);
				printManager.print(jobName, printPhysicalStockAdapter, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("GRN/GRV"))
		{
			try
			{
				// Prints a goods receive or return note. The TYPE value contains a slash, which
				// String.matches treats as an ordinary character.
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});


				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// Party naming follows the sales rule: an empty MailingName means Party is used.
				// Address2 is filled from Address3.
				Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,Narration," +
						"CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// GRN lines read eneteredQty, spelled as in the table, rather than an EQty column.
				Cursor crdet = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit,ConvQty,AConvQty,QtyString from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintGRNGRVAdapter printGrnOrGrv = new PrintGRNGRVAdapter(PrintDocumentActivity.this,crcompanyL,cr,crdet);
				printManager.print(jobName, printGrnOrGrv, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("SALESREPORT"))
		{
			try
			{
				// FILTER selects the sales mode. A null value makes the switch below throw, so the
				// catch block runs and no report is printed.
				String filter = getIntent().getStringExtra("FILTER");
				int xRequest = getIntent().getIntExtra("XREQUEST",0);

				int LID = getIntent().getIntExtra("LID",0);
				String LName = getIntent().getStringExtra("LNAME");

				String FROMDATE = getIntent().getStringExtra("FROMDATE");
				String TODATE = getIntent().getStringExtra("TODATE");
				String strFilter;
				// With XREQUEST 1, the report is limited to one party: by PartyID when LID is
				// positive, or else by exact party name. Any other XREQUEST value applies no party
				// limit.
				if (xRequest==1)
				{
					if (LID>0)
					{
						strFilter = " AND PartyID="+ LID +" ";
					}
					else
					{
						// The party name is quoted into the SQL through escapeSql, so a name such
						// as O'Neil becomes 'O''Neil' instead of ending the literal early.
						strFilter = " AND Party='"+ escapeSql(LName) +"' AND (VoucherNo like '%%' OR Party like '%%') ";
					}
				}
				else
				{
					// LIKE '%%' matches any non-NULL value, so this clause drops only rows where
					// both VoucherNo and Party are NULL.
					strFilter = " AND (VoucherNo like '%%' OR Party like '%%') ";
				}

				String strGodown;
				// The godown clause applies only when the GSW permission equals 1. Otherwise it is
				// a single space, so the concatenated SQL stays valid.
				if (permissions.GSW==1)
				{
					strGodown = " AND Godown='"+escapeSql(dbUtils.getGodown())+"' COLLATE NOCASE";
				}
				else
				{
					strGodown = " ";
				}
				String strMode = " ";
				// Only CASH and CREDIT add a condition. Any other non-null filter leaves strMode
				// as a space, and every sales mode is included.
				switch (filter) {
					case "CASH":
						strMode = " AND SalesMode='Cash' ";
						break;
					case "CREDIT":
						strMode = " AND SalesMode='Credit' ";
						break;

				}
				// Reports always use the plain company row, whatever the godown-address setting.
				Cursor crcompanyL = db.rawQuery("select  * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				// A one-row cursor of three text literals: godown, from date and to date. It
				// carries the report heading into the adapter through the same Cursor interface as
				// the data.
				Cursor crfromto = db.rawQuery("Select '"+escapeSql(dbUtils.getGodown())+"','"+escapeSql(FROMDATE)+"','"+escapeSql(TODATE)+"'",null);

				// FROMDATE and TODATE are compared with date(VoucherDate), so they must be in a
				// form that date() returns, such as year-month-day. For cash sales, EnteredName is
				// shown unless it is empty, so a walk-in name appears in place of the word Cash.
				crMaster = db.rawQuery("SELECT _id,_id as ID,VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster " +
								"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown +
								" ORDER BY _id desc",
						new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

				// SUM(1) counts the matching vouchers next to their amount total. With no matches,
				// both come back NULL in a single row.
				crTotalMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster " +
								"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown +
								" ORDER BY _id desc",
						new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
				// Item quantities, including the second quantity, are summed per unit over the
				// vouchers the other queries select. Different units are never added together.
				crItemsTotal = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster " +
								"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown +
								" ORDER BY _id desc) GROUP BY Unit"
						,new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

				// Per-mode subtotals use the same filters as the totals above, so the mode rows
				// add up to the grand total.
				crSalesModeTotal = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster " +
								"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown +
								" GROUP BY SalesMode ORDER BY SalesMode"
						,new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				// All six cursors stay open for the adapter. Four of them are held in the static
				// fields.
				PrintSalesReportAdapter printSR  = new PrintSalesReportAdapter(PrintDocumentActivity.this,crcompanyL,crfromto,crMaster,crTotalMaster,crItemsTotal,crSalesModeTotal);
				printManager.print(jobName, printSR, null);


			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("RECEIPTREPORT"))
		{
			try
			{
				// Built the same way as the sales report, except that the mode filter uses RMode
				// and the totals also sum Discount and ReceivedAmt.
				String filter = getIntent().getStringExtra("FILTER");
				int xRequest = getIntent().getIntExtra("XREQUEST",0);

				int LID = getIntent().getIntExtra("LID",0);
				String LName = getIntent().getStringExtra("LNAME");

				String FROMDATE = getIntent().getStringExtra("FROMDATE");
				String TODATE = getIntent().getStringExtra("TODATE");

				String strFilter;
				if (xRequest==1)
				{
					if (LID>0)
					{
						strFilter = " AND PartyID="+ LID +" ";
					}
					else
					{
						strFilter = " AND Party='"+ escapeSql(LName) +"' AND (VoucherNo like '%%' OR Party like '%%') ";
					}
				}
				else
				{
					strFilter = " AND (VoucherNo like '%%' OR Party like '%%') ";
				}
				String strGodown;
				if (permissions.GSW==1)
				{
					strGodown = " AND Godown='"+escapeSql(dbUtils.getGodown())+"' COLLATE NOCASE";
				}
				else
				{
					strGodown = " ";
				}
				String strMode = " ";
				// CASH, CHEQUE and UPI map to RMode values. Any other non-null FILTER leaves every
				// mode included, and a null FILTER throws into the catch block.
				switch (filter) {
					case "CASH":
						strMode = " AND RMode='Cash' ";
						break;
					case "CHEQUE":
						strMode = " AND RMode='Cheque' ";
						break;
					case "UPI":
						strMode = " AND RMode='UPI' ";
						break;
				}
				Cursor crcompanyL = db.rawQuery("select  * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crfromto = db.rawQuery("Select '"+escapeSql(dbUtils.getGodown())+"','"+escapeSql(FROMDATE)+"','"+escapeSql(TODATE)+"'",null);

				// Blank PaymentMode, 'No' INDEIDetails and empty IRN columns are added so the
				// result has the column set the adapter reads. NULL discounts and received amounts
				// become 0.0.
				crMaster = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,'' as PaymentMode," +
								"'No' as INDEIDetails,'' as INDEIIRNNumber,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt" +
								" FROM ReceiptMaster pm " +
								" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown + " ORDER BY pm._id desc",
						new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

				// A single row holds the amount total, the voucher count, and the discount and
				// collected totals under the same filters as the listing.
				crTotalMaster = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt " +
								"FROM ReceiptMaster pm " +
								" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown,
						new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});
				// The same four aggregates are grouped by receipt mode and ordered by mode name.
				crSalesModeTotal = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
								" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " +
								strFilter + strMode + strGodown +
								" GROUP BY RMode ORDER BY RMode",
						new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getAppUser()});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";
				PrintReceiptReportAdapter printSR  = new PrintReceiptReportAdapter(PrintDocumentActivity.this,crcompanyL,crfromto,crMaster,crTotalMaster,crSalesModeTotal);
				printManager.print(jobName, printSR, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("LSREPORT"))
		{
			try
			{
				// The five balances are not computed here. They arrive through the intent and are
				// passed unchanged to the adapter, each defaulting to 0 when missing.
				double OPENINGBAL,CURRENTBAL,CLOSINGBAL,CRTOTAL,DRTOTAL;

				String filter = getIntent().getStringExtra("FILTER");
				getIntent().getIntExtra("XREQUEST",0);

				getIntent().getIntExtra("LID",0);
				String LName = getIntent().getStringExtra("LNAME");

				String FROMDATE = getIntent().getStringExtra("FROMDATE");
				String TODATE = getIntent().getStringExtra("TODATE");

				OPENINGBAL =getIntent().getDoubleExtra("OPENINGBAL",0);
				CURRENTBAL =getIntent().getDoubleExtra("CURRENTBAL",0);
				CLOSINGBAL =getIntent().getDoubleExtra("CLOSINGBAL",0);

				CRTOTAL =getIntent().getDoubleExtra("CRTOTAL",0);
				DRTOTAL =getIntent().getDoubleExtra("DRTOTAL",0);

				// Statement rows are chosen by date range, company and a FILTER substring of
				// voucher number or type, and they are ordered by VchDate. A null FILTER is
				// concatenated as the text "null". RunningBalance is read as stored, not
				// recalculated.
				crMaster = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " +
								" WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
						new String[]{FROMDATE,TODATE,dbUtils.getCompanyId(),"%"+filter+"%","%"+filter+"%"});

				Cursor crcompanyL = db.rawQuery("select  * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				// The heading cursor carries the ledger name in place of the godown, followed by
				// the two dates.
				Cursor crfromto = db.rawQuery("Select '"+escapeSql(LName)+"','"+escapeSql(FROMDATE)+"','"+escapeSql(TODATE)+"'",null);

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";
				// Unlike the other report adapters, this one receives the balances as plain
				// doubles rather than through a cursor.
				PrintLedgerStatementAdapter printLedgerStatement  = new PrintLedgerStatementAdapter(PrintDocumentActivity.this,crcompanyL,crfromto,crMaster,OPENINGBAL,CURRENTBAL,CLOSINGBAL,CRTOTAL,DRTOTAL);
				printManager.print(jobName, printLedgerStatement, null);

			}
			catch (Exception p)
			{
				System.out.println("Crash  :"+p);
			}

		}
		else if (type.matches("DELIVERYNOTE"))
		{
			try
			{
				// Prints a delivery note. Its queries follow the sales-invoice pattern but read
				// the DeliveryNote tables, and no consignee query is run.
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();
				// The party GSTIN and state come from PartyGSTIN and PartyState. SAQREncryptedData
				// is a constant empty string, so the adapter can read the same column name it uses
				// for sales.
				Cursor cr = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,PartyGSTIN,PartyState," +
						"SalesMode,EnteredParty,VchType,Narration,_id," +
						"'' as SAQREncryptedData  from DeliveryNoteMaster  where _id =? and CompanyId=?",new String[]	{String.valueOf(ID),dbUtils.getCompanyId()});

				// The same item and unit fallbacks as the sales detail query, without the
				// inclusive IncTotalAmt column.
				Cursor crdet = db.rawQuery("Select ItemID,d.ItemName,d.HSN,Qty,fQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total,MRP,ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
						"ifnull(RateUnit,d.Unit) as RateUnit," +
						"ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
						"ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode," +
						"ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount from DeliveryNoteDetails d " +
						"LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId " +
						"where MID=?",new String[]{String.valueOf(ID)});

				// Delivery-note tax analysis follows the sales rule: it deducts adddiscVal, rounds
				// per line to currencyNOD places and keeps only IGST above zero.
				Cursor crTaxAnalysis = db.rawQuery("Select HSN,SUM(total-adddiscVal) tot,CGST,SGST,SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
						"SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total-adddiscVal)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot," +
						"IGST from DeliveryNoteDetails where MID=?  and IGST>0 group by HSN,CGST,SGST,IGST",new String[]{String.valueOf(ID)});

				// Nonzero delivery-note ledger lines are read from the DeliveryNoteLedger table.
				Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from DeliveryNoteLedger where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

				Cursor crDeclarations = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described " +
						"and that all particulars are true and correct.'",null);

				Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal from DeliveryNoteDetails where MID=?",new String[]{String.valueOf(ID)});

				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintDVNFormat6 printAdapterDNF6;
				Utils.showToast("" + dbUtils.getA4Format(), Toast.LENGTH_LONG);
				// Because the switch has only a default arm, every A4 format setting prints with
				// PrintDVNFormat6. A toast showing the configured format number appears first.
				switch (dbUtils.getA4Format())
				{
					default:

						printAdapterDNF6 = new PrintDVNFormat6(PrintDocumentActivity.this,crcompanyL,cr,crdet,crLedgers,crDeclarations,crTaxAnalysis,crTotals);
						printManager.print(jobName, printAdapterDNF6, null);
						break;
				}



			}
			catch (Exception p)
			{
				System.out.println("Crash");
			}

		}
		else if (type.matches("DAILYACTIVITYSUMMARY"))
		{
			try
			{
				// The summary's figures are not queried. They arrive already built in the
				// SUMMARYDATA extra, and this branch adds only the header and the heading.
				String godown = dbUtils.getGodown();
				String FROMDATE = getIntent().getStringExtra("DATADATE");
				String VID = dbUtils.getUserName();
				// The cast assumes SUMMARYDATA holds that summary type. A different object throws
				// ClassCastException, which the catch block absorbs.
				DailyAcitveTransactionSummaryData Obj  = (DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");
				Cursor crcompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]	{dbUtils.getCompanyId()});

				Cursor crcompanyL = (dbUtils.isPrintGodownAddress())?db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName," +
						"ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3," +
						"ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile," +
						"ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN," +
						"Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm " +
						" LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId " +
						" WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ",new String[]	{dbUtils.getCompanyId()	,dbUtils.getGodown()}):crcompany;

				if (crcompanyL != crcompany) crcompany.close();

				// The heading cursor carries godown, report date and the current user name as
				// three quoted literals.
				Cursor crfromto = db.rawQuery("Select '"+escapeSql(godown)+"','"+escapeSql(FROMDATE)+"','"+escapeSql(VID)+"'",null);
				PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
				String jobName = getString(R.string.app_name) + " Document";

				PrintDailyActiveSummaryReportAdapter printAdapterSRF4;

				// With only a default arm, every A4 format prints the same daily summary adapter.
				switch (dbUtils.getA4Format())
				{
					default:

						printAdapterSRF4 = new PrintDailyActiveSummaryReportAdapter(PrintDocumentActivity.this,crcompanyL,crfromto,Obj);
						printManager.print(jobName, printAdapterSRF4, null);
						break;
				}



			}
			catch (Exception p)
			{
				System.out.println("Crash");
			}

		}
		else
		{
			// Reached for any TYPE that matches none of the names above; it shows a toast and
			// starts no print job.
			Utils.showToast("No Printing Format Available",Toast.LENGTH_LONG);
		}

	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value)
	{
		// String.valueOf turns a null argument into the four-character text null. So a missing
		// date or name still yields valid SQL, and the word null is printed in its place.
		return String.valueOf(value).replace("'", "''");
	}

}
